/*
 * Draws a star bitmap at a random spot that fades over its run, is smaller the higher it sits, and
 * on some starts spins. The constructor fixes which bitmap a star uses. start() picks a new
 * position, size and spin on each run.
 */
package app.trigger.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.OvershootInterpolator;

import androidx.core.content.ContextCompat;

import core.anim.sprite.engine.AnimatedSprite;

import com.soltavex.booster.MobileGuardApplication;
import com.soltavex.booster.R;

public class StarSprite extends AnimatedSprite {
  // order: most commonly to less
  public static final int[] starDrawableIds = {
      R.drawable.icon_trigger_star_white, R.drawable.icon_trigger_star_white,
      R.drawable.icon_trigger_star_white, R.drawable.icon_trigger_star_white,
      R.drawable.icon_trigger_star_white, R.drawable.icon_trigger_star_orange
  };
  public float spin = 0;
  public Drawable starDrawable;

  public StarSprite() {
    // Five of the six entries are the white star, so a uniform index picks white five times in
    // six.
    final int index = (int) randomUpTo(starDrawableIds.length);
    starDrawable = ContextCompat.getDrawable(MobileGuardApplication.getContext(), starDrawableIds[index]);
  }

  @Override
  public void draw(Canvas canvas, Paint paint) {
    paint.setAlpha(getAlpha());
    Bitmap bitmap = ((BitmapDrawable) starDrawable).getBitmap();
    int state = canvas.save();
    if (spin != 0) {
      canvas.rotate(getRotation(), bounds.centerX(), bounds.centerY());
    }
    canvas.drawBitmap(bitmap, null, bounds, paint);
    canvas.restoreToCount(state);
  }

  @Override
  public void start() {
    resetBounds();
    // shrinkBounds reads bounds.top, so it must follow resetBounds.
    shrinkBounds();

    // Cleared first, so a reused star does not keep the spin from an earlier start.
    spin = 0;
    if (counter % 5 == 2) {
      spin = randomBetween(360, 180);
    }
  }

  public final int getAlpha() {
    // Alpha falls from 255 at progress 0 to 85 at progress 1.
    return (int) ((1 - getProgress()) * 170 + 85);
  }

  public final float getRotation() {
    // With spin 270, the star has turned 135 degrees at progress 0.5.
    return spin * getProgress();
  }

  public final void shrinkBounds() {
    float scale = 1f * (areaHeight - bounds.top) / areaHeight;
    // With areaHeight 1000 and top 600, scale is 0.4 halved to 0.2, which cuts 20% from each side
    // and leaves 60% of the size.
    scale /= 2;
    bounds.inset(bounds.width() * scale, bounds.height() * scale);
  }

  public final void resetBounds() {
    setInterpolator(new OvershootInterpolator());

    int itemWidth = starDrawable.getIntrinsicWidth();
    int itemHeight = starDrawable.getIntrinsicHeight();
    bounds.set(-itemWidth >> 1, -itemHeight >> 1, itemWidth >> 1, itemHeight >> 1);

    float x = randomUpTo(areaWidth);
    float y = randomUpTo(areaHeight);
    bounds.offset(x, y);
  }
}
