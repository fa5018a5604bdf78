/*
 * Plays a ten-second boost transition on a single view: two dashed rings, ten spoke icons, a
 * rotating glow band, a central icon that swaps a rocket for a check mark, bursts of particles and
 * two stage labels. startAnimation posts a delayed ValueAnimator, and each frame updateFrame turns
 * its fraction into the shared scale, rotation and alpha fields before invalidating. onDraw then
 * moves the origin to the view center and calls the draw helpers in a fixed back-to-front order.
 * One Paint is shared by every helper, so each helper restores the style, shader, path effect or
 * alpha it changes. The owner's listener gets the animator's start, but the end is reported from
 * updateFrame once the fraction passes 0.97.
 */
package com.soltavex.booster.optimization;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;

import app.booster.Particle;
import app.device.SystemUtils;

import com.soltavex.booster.MobileGuardApplication;
import com.soltavex.booster.R;

import java.util.ArrayList;

public class OptimizationTransition extends View {
    public static final int RING_COLOR   = Color.parseColor("#99eeeeee");
    /**
     * Indexed in step with dashEffects: entry 0 is the inner ring at 51 dp with a 10 dp stroke,
     * entry 1 the outer ring at 60 dp with a 2 dp stroke.
     */
    public static final int[] RING_RADII = {SystemUtils.dpToPxSystem(51.0F), SystemUtils.dpToPxSystem(60.0F)};
    public static final int[] RING_STROKE_WIDTHS = {SystemUtils.dpToPxSystem(10.0F), SystemUtils.dpToPxSystem(2.0F)};
    /**
     * Distance from the center at which spokes are placed; drawLabels also measures from it.
     */
    public static final int ICON_RADIUS = SystemUtils.dpToPxSystem(105.0F);
    public static final int GLOW_RADIUS = SystemUtils.dpToPxSystem(75.0F);
    /**
     * Stroked at radius 75 dp with width 68 dp, the glow is a band covering 41 dp to 109 dp from
     * the center.
     */
    public static final int GLOW_STROKE_WIDTH = SystemUtils.dpToPxSystem(68.0F);

    /**
     * White at alpha 0x80, which is half opacity.
     */
    public static final int LABEL_COLOR = ColorUtils.setAlphaComponent(0xFFFFFFFF, 0x80);
    public static final int PARTICLE_SIZE = SystemUtils.dpToPxSystem(10.0F);
    public static final int PARTICLE_SPREAD = SystemUtils.dpToPxSystem(100.0F);

    public final Drawable circleBgDrawable = ContextCompat.getDrawable(MobileGuardApplication.getInstance(), R.drawable.icon_optimization_circle_bg_large);
    public final Drawable rocketDrawable = ContextCompat.getDrawable(MobileGuardApplication.getInstance(), R.drawable.icon_optimization_rocket_large);
    public final Drawable checkDrawable = ContextCompat.getDrawable(MobileGuardApplication.getInstance(), R.drawable.icon_optimization_check);
    /**
     * One wrapped instance is shared by all ten spokes, so each spoke sets the bounds again before
     * drawing it.
     */
    public final Drawable outerItemDrawable = DrawableCompat.wrap(ContextCompat.getDrawable(MobileGuardApplication.getInstance(), R.drawable.icon_optimization_outer_item));

    public final TimeInterpolator decelerateInterpolator = new DecelerateInterpolator();
    public final TimeInterpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();
    public final TimeInterpolator accelerateInterpolator = new AccelerateInterpolator();
    public final TimeInterpolator overshootInterpolator = new OvershootInterpolator();

    public final Paint paint = new Paint();
    public final Path ringPath = new Path();
    /**
     * The inner ring uses 1 dp dashes with 1 dp gaps; the outer ring uses 60 dp dashes with 15 dp
     * gaps.
     */
    public final DashPathEffect[] dashEffects = new DashPathEffect[] {
            new DashPathEffect(new float[]{SystemUtils.dpToPxSystem(1.0F), SystemUtils.dpToPxSystem(1.0F)}, 0),
            new DashPathEffect(new float[]{SystemUtils.dpToPxSystem(60.0F), SystemUtils.dpToPxSystem(15.0F)}, 0)
    };

    /**
     * Centered on (0,0), which is the view center after onDraw's translate. Around the circle it
     * runs from white at alpha 10 to opaque white, so the rotated band fades along its length.
     */
    public final Shader sweepShader = new SweepGradient(0, 0, ColorUtils.setAlphaComponent(0xFFFFFFFF, 10), 0xFFFFFFFF);

    /**
     * Position and tilt of one spoke icon, relative to the view center.
     */
    public static class Spoke {
        public Drawable icon;
        public int x, y;
        public float angle;

        /**
         * Rotates about the spoke's own center, then bounds the icon to its intrinsic size
         * centered on (x, y). The bounds must be set on every call because the drawable is shared.
         */
        public void draw(Canvas canvas, final int i) {
            canvas.save();
            canvas.rotate(angle, x, y);
            icon.setBounds(x - (icon.getIntrinsicWidth() >> 1), y - (icon.getIntrinsicHeight() >> 1)
                    , x + (icon.getIntrinsicWidth() >> 1), y + (icon.getIntrinsicHeight() >> 1));
            icon.draw(canvas);
            canvas.restore();
        }
    }

    public final Spoke[] spokes = new Spoke[10];
    public final ArrayList<Particle> particles = new ArrayList<>(6);

    /**
     * angle is in radians. Adding 90 degrees turns the icon's top outward: at angle 0 the spoke
     * sits at (radius, 0) with a 90 degree clockwise turn, and at PI/2 it sits at (0, radius),
     * below the center, turned 180 degrees.
     */
    public static void placeSpoke(final int radius, final float angle, final Spoke spoke) {
        spoke.x = (int) (Math.cos(angle) * radius);
        spoke.y = (int) (Math.sin(angle) * radius);
        spoke.angle = (float) (90f + angle * (180d / Math.PI));
    }

    public final void initSpokes() {
        // 2*PI / 10, which spaces the spokes 36 degrees apart.
        double step = Math.PI * 2d / spokes.length;
        for (int i = 0; i < spokes.length; ++i) {
            final Spoke spoke = new Spoke();
            spoke.icon = outerItemDrawable;
            int color = Color.rgb((int)(Math.random() * 255), (int)(Math.random() * 255), (int)(Math.random() * 255));
            spokes[i] = spoke;
            placeSpoke(ICON_RADIUS, (float) (i * step), spoke);
        }
    }

    public final void refreshParticles() {
        // A random 0 to 359 degree turn for the whole burst, applied by drawParticles.
        sparkRotation = (int)(Math.random() * 360);

        for (Particle particle : particles) {
            particle.reset();
        }
    }

    /**
     * Reuses the list when it already holds six particles; otherwise it rebuilds exactly six.
     */
    public final void resetParticles() {
        if (particles.size() == 6) {
            refreshParticles();
        } else {
            particles.clear();
            for (int i = 0; i < 6; ++i) {
                Particle particle = new Particle(i, PARTICLE_SIZE, PARTICLE_SPREAD, 6, 50, 600);
                particle.reset();
                particles.add(particle);
            }
        }
    }

    /**
     * Written by updateFrame and read by the draw helpers. A zero scale or alpha makes the
     * matching helper return without drawing.
     */
    public int ringRotation, ringAlpha;
    public int spokeRotation;
    public int glowRotation, glowAlpha;
    public int sparkRotation;
    public float ringScale, spokeScale;
    public float iconScale, iconOffsetY;
    public int iconAlpha;
    public float rocketScale;
    public float checkScale;
    /**
     * labelIndex indexes labelResIds, and -1 hides both label lines.
     */
    public int labelIndex = -1, scanningLabelRes = R.string.scanning;
    public int[] labelResIds = new int[]{R.string.memory_junk, R.string.system_junk};
    public boolean showParticles;

    /**
     * Used to center the drawing and to set how far the icon rises at the end.
     */
    public int viewWidth, viewHeight;

    public ValueAnimator animator;

    public OptimizationTransition(Context context) {
        this(context, null);
    }

    public OptimizationTransition(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    /**
     * True until the end of the current run has been reported to animatorListener.
     */
    public boolean endNotified = true;
    public Animator.AnimatorListener animatorListener;

    /**
     * Recomputes all phase fields from the fraction, then requests a redraw.
     */
    public final ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            updateFrame(animation);

            invalidate();
        }
    };

    public void startAnimation(long delay) {
        // Stopping first leaves at most one animator alive.
        stopAnimation();
        // Each run notifies its end once.
        endNotified = true;
        // The int values are never read; only the animated fraction drives updateFrame. Over 10000
        // ms with the null (linear) interpolator, a fraction step of 0.01 equals 100 ms.
        animator = ValueAnimator.ofInt(0, 1);
        animator.setDuration(10000);
        animator.setInterpolator(null);
        animator.addUpdateListener(updateListener);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (animatorListener != null) {
                    animatorListener.onAnimationStart(animation);
                }
            }
        });

        // If stopAnimation runs during the delay, the animator field is null when this fires, so
        // the posted run skips the start.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // Null once stopAnimation ran before the delay passed.
                if (animator != null) {
                    animator.start();
                }
            }
        }, delay);
    }

    public void stopAnimation() {
        if (animator != null) {
            // Listeners are removed before cancel so that cancel triggers none of them.
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }

        // Redraws with the last computed field values; nothing is reset here.
        invalidate();
    }

    public void setAnimatorListener(Animator.AnimatorListener listener) {
        // Receives onAnimationStart from the animator and onAnimationEnd, with a null argument,
        // from updateFrame.
        animatorListener = listener;
    }

    @Override
    public void onDetachedFromWindow() {
        // Stops the animation and drops the owner's listener so neither runs nor is held after
        // the view leaves the window.
        stopAnimation();
        animatorListener = null;

        super.onDetachedFromWindow();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();
        // Every helper below draws around this origin, the view center.
        canvas.translate(viewWidth >> 1, viewHeight >> 1);

        // Helpers called later paint over earlier ones.
        drawDashedRings(canvas);
        drawSpokes(canvas);
        drawIcons(canvas);
        drawRing(canvas);
        drawParticles(canvas);
        drawLabels(canvas);

        canvas.restore();
    }

    public final void drawDashedRings(Canvas canvas) {
        if (ringScale == 0 || ringAlpha == 0) {
            return;
        }

        canvas.save();
        // Both the rotation and the scale are about the center.
        canvas.rotate(ringRotation);
        canvas.scale(ringScale, ringScale);

        paint.setColor(RING_COLOR);
        // Replaces the alpha of RING_COLOR with ringAlpha.
        paint.setAlpha(ringAlpha);
        for (int i = 0; i < dashEffects.length; ++i) {
            ringPath.rewind();
            ringPath.addCircle(0, 0, RING_RADII[i], Path.Direction.CCW);

            paint.setStrokeWidth(RING_STROKE_WIDTHS[i]);
            // A round cap adds half the stroke width to each dash end; on the 10 dp inner ring
            // that would be 5 dp per end and would close the 1 dp gaps.
            paint.setStrokeCap(0 == i ? Paint.Cap.BUTT : Paint.Cap.ROUND);
            paint.setPathEffect(dashEffects[i]);
            canvas.drawPath(ringPath, paint);
        }

        // Later helpers would otherwise inherit the dash effect and alpha.
        paint.setPathEffect(null);
        paint.setAlpha(255);

        canvas.restore();
    }

    public final void drawSpokes(Canvas canvas) {
        if (spokeScale == 0) {
            return;
        }

        canvas.save();
        canvas.scale(spokeScale, spokeScale);
        // spokeRotation is the negated glowRotation, so the spokes turn against the glow.
        canvas.rotate(spokeRotation);
        for (int i = 0; i < spokes.length; ++i) {
            spokes[i].draw(canvas, i);
        }

        canvas.restore();
    }

    public final void drawIcons(Canvas canvas) {
        if (iconScale == 0) {
            return;
        }

        canvas.save();

        if (iconOffsetY != 0) {
            // Applied before scaling, so the offset is in unscaled pixels.
            canvas.translate(0, iconOffsetY);
        }

        canvas.scale(iconScale, iconScale);
        circleBgDrawable.setAlpha(iconAlpha);
        circleBgDrawable.draw(canvas);

        // Scales compound: the rocket draws at iconScale*rocketScale, and the check is scaled
        // further only after that.
        if (rocketScale > 0) {
            canvas.scale(rocketScale, rocketScale);
            rocketDrawable.draw(canvas);
        }

        if (checkScale > 0) {
            canvas.scale(checkScale, checkScale);
            checkDrawable.setAlpha(iconAlpha);
            checkDrawable.draw(canvas);
        }
        canvas.restore();
    }

    public final void drawParticles(Canvas canvas) {
        if (!showParticles) {
            return;
        }

        // Particles are filled; the STROKE style is restored after the loop.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffffffff);

        canvas.save();
        canvas.rotate(sparkRotation);
        for (Particle particle : particles) {
            if (!particle.isFinished()) {
                particle.draw(canvas, paint);
            }
        }

        paint.setStyle(Paint.Style.STROKE);
        canvas.restore();
    }

    public final void drawLabels(Canvas canvas) {
        if (labelIndex < 0 || labelIndex >= labelResIds.length) {
            return;
        }

        String text = MobileGuardApplication.getInstance().getString(labelResIds[labelIndex]);
        // Text is filled; the STROKE style the rings use is restored at the end.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(LABEL_COLOR);
        paint.setStrokeWidth(0);
        float width = paint.measureText(text, 0, text.length());
        // Places the first line below the spokes: ICON_RADIUS, plus half a spoke icon's height,
        // plus two text heights. The scanning line sits 1.5 text heights lower.
        float y = ICON_RADIUS + (outerItemDrawable.getIntrinsicHeight() >> 1) + paint.getTextSize() * 2;

        canvas.drawText(text, -width / 2, y, paint);

        String scanningText = MobileGuardApplication.getInstance().getString(scanningLabelRes);
        float scanningWidth = paint.measureText(scanningText, 0, scanningText.length());
        canvas.drawText(scanningText, -scanningWidth / 2, y + paint.getTextSize() * 3 / 2, paint);
        paint.setStyle(Paint.Style.STROKE);
    }

    public final void drawRing(Canvas canvas) {
        if (glowAlpha == 0) {
            return;
        }

        canvas.save();
        canvas.rotate(glowRotation);
        // With the STROKE style set in init, this circle draws as a band, not a disk.
        paint.setStrokeWidth(GLOW_STROKE_WIDTH);
        paint.setShader(sweepShader);
        // Set after the shader, so the alpha scales the gradient.
        paint.setAlpha(glowAlpha);
        canvas.drawCircle(0, 0, GLOW_RADIUS, paint);
        paint.setShader(null);
        paint.setAlpha(255);
        canvas.restore();
    }

    // Every phase of the transition is driven by a slice of the animator's fraction.
    public final void updateFrame(ValueAnimator animation) {
        float fraction = animation.getAnimatedFraction();

        if (fraction < 0.09f) {
            if (fraction < 0.018000001f) {
                iconScale = accelerateDecelerateInterpolator.getInterpolation(fraction / 0.018000001f);
            }
            if (fraction >= 0.015000001f && fraction < 0.045f) {
                ringScale = 0.7f + overshootInterpolator.getInterpolation((fraction - 0.015000001f) / 0.030000001f) * 0.3f;
            }
            if (fraction >= 0.030000001f && fraction < 0.063f) {
                // Between 300 ms and 630 ms the spokes grow from 0.6 to full size, with
                // deceleration.
                spokeScale = 0.6f + decelerateInterpolator.getInterpolation((fraction - 0.030000001f) / 0.033f) * 0.4f;
            }
            if (fraction > 0.045f) {
                // Fades the glow in over 450 ms: at fraction 0.0675 the alpha is (0.0225 * 255 /
                // 0.045) = 127.
                glowAlpha = (int)((fraction - 0.045f) * 0xff / 0.045f);
            }
        }

        if (fraction > 0.045f && fraction <= 0.555f) {
            // From 450 ms to 5550 ms the glow turns 2160 degrees, which is six full turns, easing
            // in and out.
            glowRotation = (int) (2160 * accelerateDecelerateInterpolator.getInterpolation((fraction - 0.045f) / 0.51f));
            spokeRotation = -glowRotation;

            if (fraction >= 0.47175002f && fraction < 0.555f) {
                // Spokes shrink linearly from 1 to 0 over the last 0.08325 of that window. The
                // glow alpha is spokeScale squared times 255, so at spokeScale 0.5 it is 63.
                spokeScale = 1 - ((fraction - 0.47175002f) / 0.083249986f);
                glowAlpha = (int) (accelerateInterpolator.getInterpolation(spokeScale) * 255);
            }
        }

        if (fraction >= 0.555f) {
            // Forced to zero so that nothing stays visible if no frame landed inside the fade
            // window.
            if (glowAlpha != 0) {
                glowAlpha = 0;
            }

            if (spokeScale != 0) {
                spokeScale = 0;
            }
        }

        if (fraction > 0.444f && fraction <= 0.9f) {
            showParticles = true;
            final float duration = 650f * 1 / 10000f;
            final float from = fraction - 0.444f;
            // Java's % keeps the dividend's sign. During the first 0.065 (650 ms) the remainder is
            // zero or negative, so the burst refreshes on every frame. After that it refreshes in
            // the first 0.01 (100 ms) of each 650 ms period.
            if (((from - duration) % duration) <= 0.01f) {
                refreshParticles();
            }
        }

        // Over the whole run the rings turn 8640 degrees counterclockwise, which is 24 turns.
        ringRotation = -(int)(8640 * accelerateDecelerateInterpolator.getInterpolation(fraction));

        if (fraction >= 0.9f) {
            showParticles = false;
            // scaleFraction runs from 0 to 1 over 0.9 to 0.97. At fraction 0.935 it is 0.5, so
            // ringScale is 0.5 and ringAlpha is 127.
            float scaleFraction = (fraction - 0.9f) / 0.07000005f;
            ringScale = 1.0f - scaleFraction;
            ringAlpha = (int) (ringScale * 255);

            if (scaleFraction < 0.6f && scaleFraction > 0.3f) {
                // Between scaleFraction 0.3 and 0.6 the rocket shrinks from 1 to 0. At 0.5 the
                // input is 1/3, and the decelerate curve 1-(1-t)^2 gives about 0.556.
                rocketScale = decelerateInterpolator.getInterpolation(1.0f - (scaleFraction - 0.3f) / 0.3f);
            } else if (scaleFraction > 0.6f) {
                rocketScale = 0.0f;
            }

            if (scaleFraction >= 0.6f) {
                // Above scaleFraction 0.6 the check grows from 0 toward 1.
                checkScale = decelerateInterpolator.getInterpolation((scaleFraction - 0.6f) / 0.39999998f);
            }
        } else {
            // Before 0.9 every frame restores the steady state: full rings and icon, rocket shown,
            // check hidden.
            ringAlpha = 255;
            ringScale = 1.0f;
            iconAlpha = 255;
            iconScale = 1.0f;
            rocketScale = 1.0f;
            checkScale = 0.0f;
            iconOffsetY = 0;
        }

        if (fraction > 0.97f) {
            // Reported at most once per run, on the first frame past 0.97.
            if (endNotified && animatorListener != null) {
                endNotified = false;
                animatorListener.onAnimationEnd(null);
            }

            float riseFraction = (fraction - 0.97f) / 0.029999971f;
            ringScale = 0.0f;
            checkScale = 1.0f;

            // In the last 300 ms the icon halves in size, fades and rises by up to a quarter of
            // the view height. At riseFraction 0.5 the interpolation is 0.75, giving iconScale
            // 0.625 and alpha 63.
            float interpolation = decelerateInterpolator.getInterpolation(riseFraction);
            iconScale = 1.0f - 0.5f * interpolation;
            iconAlpha = (int) ((1.0f - interpolation) * 255);
            iconOffsetY = - interpolation * (viewHeight >> 2);
        }

        // The first label shows from 900 ms to 1800 ms and the second from then until the spokes
        // start to shrink.
        if (fraction < 0.09f || fraction > 0.47175002f) {
            labelIndex = -1;
        } else {
            if (fraction < 0.18f) {
                labelIndex = 0;
            } else {
                labelIndex = 1;
            }
        }
    }

    public final void init() {
        // Centered on the origin, these line up with the center translate in onDraw.
        setCenteredBounds(circleBgDrawable);
        setCenteredBounds(rocketDrawable);
        setCenteredBounds(checkDrawable);

        // STROKE is the default style that the helpers return the paint to.
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getContext().getResources().getDisplayMetrics()));

        initSpokes();
        resetParticles();
    }

    // Centers the drawable's bounds on the origin.
    public static void setCenteredBounds(Drawable drawable) {
        int halfWidth = drawable.getIntrinsicWidth() >> 1;
        int halfHeight = drawable.getIntrinsicHeight() >> 1;
        // A right shift drops odd pixels: an intrinsic width of 25 gives a half of 12 and bounds
        // 24 pixels wide.
        drawable.setBounds(-halfWidth, -halfHeight, halfWidth, halfHeight);
    }
}
