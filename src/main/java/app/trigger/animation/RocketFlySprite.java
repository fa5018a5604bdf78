/*
 * Plays a short rocket launch at a fixed spot: the rocket grows to full size, eases back down and
 * to the left, then accelerates up and to the right. start() resizes baseBounds to the bitmap
 * around their existing centre. Each draw then rebuilds bounds from baseBounds for the current
 * progress, so no offset carries over between frames.
 */
package app.trigger.animation;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;

import androidx.core.content.ContextCompat;

import app.device.SystemUtils;

import core.anim.sprite.engine.AnimatedSprite;

import com.soltavex.booster.MobileGuardApplication;
import com.soltavex.booster.R;

public class RocketFlySprite extends AnimatedSprite {
  public static final int offsetPx;
  public static final TimeInterpolator accelerateInterpolator;
  public static final TimeInterpolator smoothInterpolator;
  public static final BitmapDrawable rocketDrawable;

  @Override
  public void draw(Canvas canvas, Paint paint) {
    updateBounds();

    int state = canvas.save();
    paint.setFilterBitmap(true);
    // Clipping to the unrotated bounds before the 45 degree turn trims the corners of the rotated
    // bitmap.
    canvas.clipRect(bounds);
    canvas.rotate(45f, bounds.centerX(), bounds.centerY());
    canvas.drawBitmap(rocketDrawable.getBitmap(), null, bounds, paint);
    canvas.restoreToCount(state);
  }

  @Override
  public void start() {
    setDuration(1200);
    setInterpolator(new AccelerateInterpolator(2));

    // baseBounds must already be placed before start(); only their centre is kept.
    int centerX = baseBounds.centerX();
    int centerY = baseBounds.centerY();
    int halfWidth = rocketDrawable.getIntrinsicWidth() >> 1;
    int halfHeight = rocketDrawable.getIntrinsicHeight() >> 1;
    baseBounds.set(centerX - halfWidth, centerY - halfHeight, centerX + halfWidth, centerY + halfHeight);
  }

  public final void updateBounds() {
    bounds.set(baseBounds);
    // Three phases: the rocket grows back to full size, then backs off toward the lower left,
    // then flies toward the upper right of view
    float progress = getProgress();
    if (progress < 0.1f) {
      // The inset falls from 20% per side at progress 0, which leaves 60% of the size, to none at
      // 0.1, where the rocket reaches full size.
      float scale = 1f - progress / 0.1f;
      bounds.inset(baseBounds.width() * 0.2f * scale, baseBounds.height() * 0.2f * scale);
    } else if (progress < 0.35f) {
      // starting offset phase
      float offset = (progress - 0.1f) / 0.25f;
      offset = smoothInterpolator.getInterpolation(offset);
      // Negative x and positive y move left and down; when this phase ends the offset is
      // (-offsetPx, offsetPx).
      bounds.offset(-offsetPx * offset, offsetPx * offset);
    } else {
      // accelerate fly away phase
      float offset = (progress - 0.35f) / 0.65f;
      offset = accelerateInterpolator.getInterpolation(offset);
      // Starts at (-offsetPx, offsetPx), where the previous phase stopped, and ends at (offsetPx,
      // -offsetPx); with offsetPx 30, an interpolated offset of 0.5 gives -30 + 60 * 0.5 = 0, back
      // at the base spot.
      bounds.offset(-offsetPx + (offsetPx << 1) * offset, offsetPx - (offsetPx << 1) * offset);
    }
  }

  static {
    final Context context = MobileGuardApplication.getContext();
    offsetPx = SystemUtils.dpToPx(context, 10f);
    accelerateInterpolator = new AccelerateInterpolator(2);
    smoothInterpolator = new AccelerateDecelerateInterpolator();
    rocketDrawable = (BitmapDrawable) ContextCompat.getDrawable(context, R.drawable.icon_trigger_rocket);
  }
}
