/*
 * An ImageView that normally shows a RocketTriggerDrawable, resized to the view on each size
 * change. beginSpin and endSpin start and stop that drawable. Once showRocket is called, onDraw
 * stops drawing the drawable and instead draws a static, rotated and shrunken rocket bitmap.
 * Nothing sets rocketVisible back to false.
 */
package com.soltavex.booster.ad.pellevel.trigger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import app.trigger.rocket.RocketTriggerDrawable;

import com.soltavex.booster.MobileGuardApplication;
import com.soltavex.booster.R;

public class AnimatorImageView extends ImageView {
    public final RocketTriggerDrawable animDrawable = new RocketTriggerDrawable();

    /**
     * The bitmap is decoded from the application's resources once, when each instance is built.
     */
    public final Bitmap rocketBitmap = BitmapFactory.decodeResource(MobileGuardApplication.getInstance().getResources(), R.drawable.icon_trigger_rocket_ad);
    public boolean animating;

    public boolean rocketVisible = false;

    public AnimatorImageView(Context context) {
        super(context);
    }

    public AnimatorImageView(Context context, AttributeSet atts) {
        super(context, atts);
    }
    
    public void showRocket() {
        rocketVisible = true;
        invalidate();
    }

    public void beginSpin() {
        // This guard stops repeated calls from starting the drawable again while it is already
        // running.
        if (animating) {
            return;
        }

        animDrawable.start();
        animating = true;
    }

    public void endSpin() {
        animDrawable.stop();
        animating = false;
    }

    // 显示火箭时绘制旋转并缩小的火箭图，否则按默认方式绘制
    @Override
    public void onDraw(Canvas canvas) {
        if (rocketVisible) {
            canvas.save();
            // Rotation and scale pivot on the bitmap's centre, not the view's. A 100x100 bitmap
            // turns 45 degrees about (50,50) and shrinks to span 17.5 to 82.5.
            canvas.rotate(45.0f, rocketBitmap.getWidth() >> 1, rocketBitmap.getHeight() >> 1);
            canvas.scale(0.65f, 0.65f, rocketBitmap.getWidth() >> 1, rocketBitmap.getHeight() >> 1);
            canvas.drawBitmap(rocketBitmap, 0, 0, null);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The drawable is resized and set again on every size change, so it always matches the
        // view.
        animDrawable.setSize(w, h);
        setImageDrawable(animDrawable);
    }
}
