/*
 * Rocket sprite. start sizes the bounds to the rocket bitmap's intrinsic size, centred in the
 * area. draw rotates the canvas about that centre by a sine of progress before drawing the bitmap
 * into the bounds.
 */
package core.booster.app.ad.trigger.scene.animation;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.trigger.animation.RocketFlySprite;
import core.anim.sprite.engine.AnimatedSprite;

/**
 * The rocket at the centre of the area, swinging left and right twice per cycle.
 */
public class SwingSprite extends AnimatedSprite {

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // sin(progress × 4π) runs two full periods with a peak of 20 degrees: progress 0.125 gives
        // +20 and 0.375 gives -20.
        float angle = 20f * (float) Math.sin(getProgress() * 4 * Math.PI);
        // Restoring to the saved count keeps the rotation off whatever is drawn later.
        int state = canvas.save();
        canvas.rotate(angle, bounds.centerX(), bounds.centerY());
        canvas.drawBitmap(RocketFlySprite.rocketDrawable.getBitmap(), null, bounds, paint);
        canvas.restoreToCount(state);
    }

    @Override
    public void start() {
        setDuration(4000);
        int halfWidth = RocketFlySprite.rocketDrawable.getIntrinsicWidth() >> 1;
        int halfHeight = RocketFlySprite.rocketDrawable.getIntrinsicHeight() >> 1;
        bounds.set((areaWidth >> 1) - halfWidth, (areaHeight >> 1) - halfHeight,
                (areaWidth >> 1) + halfWidth, (areaHeight >> 1) + halfHeight);
    }
}
