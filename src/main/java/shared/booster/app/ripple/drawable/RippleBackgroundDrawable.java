package shared.booster.app.ripple.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A view's background with a ripple on top: the inner drawable (the view's own background) is
 * drawn first, then a translucent circle growing from the touch point.
 */
public class RippleBackgroundDrawable extends Drawable {
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Drawable innerDrawable;
    public float centerX;
    public float centerY;
    /**
     * 0 hides the ripple; 1 covers the bounds.
     */
    public float progress;

    public RippleBackgroundDrawable() {
        paint.setColor(0x33000000);
    }

    public void setInnerDrawable(Drawable drawable) {
        innerDrawable = drawable;
        if (drawable != null) {
            drawable.setBounds(getBounds());
        }
        invalidateSelf();
    }

    public void setRipple(float x, float y, float progress) {
        centerX = x;
        centerY = y;
        this.progress = progress;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        if (innerDrawable != null) {
            innerDrawable.draw(canvas);
        }
        if (progress > 0) {
            Rect b = getBounds();
            // The radius reaches the farthest corner when progress is 1.
            float dx = Math.max(centerX - b.left, b.right - centerX);
            float dy = Math.max(centerY - b.top, b.bottom - centerY);
            canvas.save();
            canvas.clipRect(b);
            canvas.drawCircle(centerX, centerY, progress * (float) Math.hypot(dx, dy), paint);
            canvas.restore();
        }
    }

    @Override
    public void onBoundsChange(Rect bounds) {
        if (innerDrawable != null) {
            innerDrawable.setBounds(bounds);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
