package core.anim.sprite.engine;

import android.animation.TimeInterpolator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.SystemClock;

import java.util.Random;

/**
 * One sprite of a scene played by AnimHelper: waits its start delay, runs for its duration, then
 * ends or, when repeating, starts again after its repeat delay until cancelled.
 */
public abstract class AnimatedSprite {
    public static final Random random = new Random();
    public static int sequence;

    public final RectF bounds = new RectF();
    public final Rect baseBounds = new Rect();
    public int areaWidth, areaHeight;
    // per-instance sequence number
    public final int counter = sequence++;

    public long duration = 1000;
    public TimeInterpolator interpolator;
    public long startDelay, repeatDelay;
    public boolean repeat, running, cancelled;
    // when the next cycle is due, and when the running one began (SystemClock.uptimeMillis)
    public long dueTime, startTime;
    public Callback callback = new Callback();

    public static AnimatedSprite create(Class<? extends AnimatedSprite> cls) {
        try {
            return cls.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException(cls.getName(), e);
        }
    }

    public abstract void draw(Canvas canvas, Paint paint);

    /**
     * Called as each cycle begins, with the area size and baseBounds set.
     */
    public void start() {
    }

    public float getProgress() {
        float t = duration > 0 ? Math.min(1f, (SystemClock.uptimeMillis() - startTime) / (float) duration) : 1f;
        return interpolator == null ? t : interpolator.getInterpolation(t);
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setStartDelay(long startDelay) {
        this.startDelay = startDelay;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public void setRepeatDelay(long repeatDelay) {
        this.repeatDelay = repeatDelay;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setBounds(Rect rect) {
        baseBounds.set(rect);
    }

    public void cancel() {
        cancelled = true;
    }

    // in [0, max)
    public float randomUpTo(float max) {
        return random.nextFloat() * max;
    }

    public float randomBetween(float from, float to) {
        return from + random.nextFloat() * (to - from);
    }

    public static class Callback {
        public void onRepeat() {
        }

        public void onEnd() {
        }
    }
}
