/*
 * Drawable that hands all drawing to a SpriteAnimator and queues two rocket sprite entries: a spin
 * entry and a fly entry that starts after a delay. start() rebuilds the queue, stop() empties it,
 * and setSize stores the size for the intrinsic dimensions as well as passing it to the animator.
 */
package app.trigger.rocket;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import app.trigger.rocket.anim.RocketFlyAnimator;
import app.trigger.rocket.anim.RocketSpinAnimator;
import lib.drawable.sprite.anim.SpriteAnimator;
import lib.drawable.sprite.anim.SpriteEntry;

public class RocketTriggerDrawable extends Drawable {

    public SpriteAnimator animator;

    public int width;
    public int height;

    public RocketTriggerDrawable() {
        animator = new SpriteAnimator(this);
    }

    public void start() {
        animator.clear();

        SpriteEntry spin = SpriteEntry.of(RocketSpinAnimator.class);
        spin.setLifetime(0);
        animator.add(spin);

        SpriteEntry fly = SpriteEntry.of(RocketFlyAnimator.class);
        fly.setLifetime(9000);
        // The fly entry is delayed by 1400 + 1200 = 2600, and its lifetime of 9000 equals the
        // duration RocketFlyAnimator.prepare sets.
        fly.setStartDelay(1400 + 1200);
        animator.add(fly);
    }

    public void stop() {
        animator.clear();
    }

    @Override
    public void draw(Canvas canvas) {
        animator.draw(canvas);
    }

    @Override
    public int getIntrinsicHeight() {
        // A size of zero or less falls back to Drawable's default intrinsic size of -1, so no size
        // is reported until setSize gives a positive value.
        return height <= 0 ? super.getIntrinsicHeight() : height;
    }

    @Override
    public int getIntrinsicWidth() {
        return width <= 0 ? super.getIntrinsicWidth() : width;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        animator.setSize(width, height);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
