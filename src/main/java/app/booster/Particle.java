/*
 * One particle of a radial burst, moving from a random offset toward the canvas origin while it
 * shrinks and fades. reset chooses a random radius, a start delay and a starting point within this
 * particle's angle sector, and records the start time. getProgress maps the animation clock to
 * 0..1 over the lifetime once that delay has passed. draw uses that progress to set alpha,
 * position and radius, so reset must run before the first draw, and isFinished tells the caller
 * when to reset again.
 */
package app.booster;

import android.animation.FloatEvaluator;
import android.animation.TimeInterpolator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;

public class Particle {

    /**
     * Chooses both the delay slot and the angle sector used in reset.
     */
    public final int delayIndex;
    public final int maxRadius;
    public final int maxDistance;
    /**
     * The number of equal angle sectors the circle is split into.
     */
    public final int segments;
    /**
     * The time unit used to scale the start delay.
     */
    public final long duration;
    /**
     * The time the particle takes to travel from its offset to the origin.
     */
    public final long lifetime;
    public PointF center = new PointF();
    public int radius;
    public long delay;
    public long startTime;
    public final int maxAlpha;

    public static FloatEvaluator evaluator = new FloatEvaluator();
    public static TimeInterpolator interpolator = new DecelerateInterpolator();

    public Particle(int delayIndex, int maxRadius, int maxDistance, int segments, long duration,
                    long lifetime) {
        this(delayIndex, maxRadius, maxDistance, segments, duration, lifetime, 100);
    }

    public Particle(int delayIndex, int maxRadius, int maxDistance, int segments, long duration,
                                              long lifetime, int maxAlpha) {
        this.delayIndex = delayIndex;
        this.maxRadius = maxRadius;
        this.maxDistance = maxDistance;
        this.segments = segments;
        this.duration = duration;
        this.lifetime = lifetime;
        this.maxAlpha = maxAlpha;
    }

    /**
     * Progress is (now - startTime - delay) / lifetime, clamped to 0..1; e.g. delay 200, lifetime
     * 1000 and 700 ms after reset gives 0.5.
     */
    public final float getProgress() {
        return Math.min(Math.max(((AnimationUtils.
                currentAnimationTimeMillis() - startTime - delay) * 1f) / lifetime, 0), 1);
    }

    public boolean isFinished() {
        return getProgress() == 1;
    }

    public void draw(Canvas canvas, Paint outerPaint) {
        float progress = getProgress();
        // Nothing is drawn until the delay has passed.
        if (progress == 0) {
            return;
        }

        // Alpha falls linearly from maxAlpha, e.g. 100 at progress 0.25 gives 75.
        outerPaint.setAlpha((int) (maxAlpha * (1 - progress)));
        float x = interpolate(center.x, 0, progress);
        float y = interpolate(center.y, 0, progress);
        // The radius shrinks linearly to zero at the end of the lifetime.
        canvas.drawCircle(x, y, radius * (1 - progress), outerPaint);
    }

    public static float interpolate(float a, float b, float proportion) {

        // The decelerate curve is applied before the linear blend, so motion is fast at first and
        // slows near the origin.
        float value = interpolator.getInterpolation(proportion);
        return evaluator.evaluate(value, a, b);
    }

    public final void setOffset(int distance, PointF result, int delayIndex) {
        // The angle falls in sector delayIndex, e.g. with 8 segments index 2 gives an angle
        // between π/2 and 3π/4.
        double angle = (float) ((delayIndex + Math.random()) * (Math.PI * 2 / segments));
        result.x = (float) (distance * Math.cos(angle));
        result.y = (float) (distance * Math.sin(angle));
    }

    public void reset() {
        // Radius is between half of maxRadius and just under the full maxRadius.
        radius = (int) ((maxRadius >> 1) + (maxRadius >> 1) * Math.random());
        // The delay lies from delayIndex * duration up to below twice (delayIndex + 1) * duration,
        // e.g. index 1 and duration 100 give 100 to under 400 ms.
        delay = (long) ((delayIndex + Math.random()) * duration * (1f + Math.random()));
        startTime = AnimationUtils.currentAnimationTimeMillis();
        // Distance is between 85% and 100% of maxDistance.
        int distance = (int) (maxDistance * .85f + maxDistance * Math.random() * 0.15f);
        setOffset(distance, center, delayIndex);
    }
}
