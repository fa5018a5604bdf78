/*
 * Draws an animated circular button centred in the view: a background circle, a centre icon, a
 * rotating scanning icon, a stroked ring and white particles. start() runs a 2.5-second keyframe
 * spin whose updates go through updateFrame into applyAnimationFrame, which writes the shared
 * fields scale, iconAlpha, rotation, radius and rocketAlpha before each invalidate; onDraw only
 * reads those fields. When the spin ends, startPulse runs a 6-second pulse that repeats forever,
 * fading the centre icon, holding the ring at maxRadius and restarting six particles on every
 * repeat. All drawables are centred on the origin once in the constructor, so onDraw must
 * translate to the view centre before drawing anything.
 */
package com.soltavex.booster.optimization;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.Keyframe;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.booster.Particle;
import app.device.SystemUtils;

import com.soltavex.booster.MobileGuardApplication;
import com.soltavex.booster.R;

import java.util.ArrayList;

/**
 *
 * 优化按钮自定义布局，界面上那个一点的脉冲扩散效果的按钮
 *
 */
public class OptimizationButton extends View {

    /**
     * Sizes in pixels, computed once when the class loads and passed to every Particle built in
     * startPulse.
     */
    public final static int PARTICLE_SIZE = SystemUtils.dpToPxSystem(8.0F);
    public final static int PARTICLE_SPREAD = SystemUtils.dpToPxSystem(32.0F);

    // 级别，决定圆环的颜色
    public int level;
    // 绘制图标缩放比例
    public float scale;
    // 宽度和高度
    public int width, height;
    // 绘制图标的透明度
    public int iconAlpha;
    // 绘制图标的旋转角度
    public int rotation;
    // 绘制过程中的半径
    public float radius;
    // 绘制粒子时的旋转角度
    public int startAngle;
    // 是否正在运动中
    public boolean running;
    // 中心优化图标的透明度
    public int rocketAlpha = 100;

    public final Paint paint;
    public final Drawable circleBackground;
    public final Drawable scanIcon;
    public final Drawable rocketIcon;
    public final int colorRed = Color.parseColor("#eb6970");
    public final int colorOrange = Color.parseColor("#f2b24e");
    public final int colorTeal = Color.parseColor("#00bfcc");
    /**
     * Tint sequence for the scanning icon in the middle spin phase; applyAnimationFrame indexes it
     * by progress, so this order is the colour progression.
     */
    public final int[] gradientColors = new int[]{colorTeal, colorOrange, colorRed};
    // 按钮中心那个圆圈半径的最小值
    public final int minRadius;
    // 按钮中心那个圆圈半径的最大值
    public final int maxRadius;
    // 旋转动画对象
    public ValueAnimator spinAnimator;
    // 脉动动画对象
    public ValueAnimator pulseAnimator;
    // 差值器
    public final TimeInterpolator interpolator;
    /**
     * Holds six particles once the first pulse has started; later pulses reuse them instead of
     * rebuilding.
     */
    public final ArrayList<Particle> particles;

    public OptimizationButton(final Context context) {
        this(context, null);
    }

    public OptimizationButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        interpolator = new DecelerateInterpolator();
        // 外层圆圈背景
        circleBackground = ContextCompat.getDrawable(MobileGuardApplication.getInstance(), R.drawable
                .icon_optimization_circle_bg);
        // 扫描图标
        scanIcon = DrawableCompat.wrap(ContextCompat.getDrawable(MobileGuardApplication.getInstance(),
                R.drawable.icon_optimization_scanning));
        // 中心图标
        rocketIcon = ContextCompat.getDrawable(MobileGuardApplication.getInstance(), R.drawable.icon_optimization_rocket);

        // The ring starts at a quarter of the background's width and ends at half the scanning
        // icon's width, its edge; e.g. a 200 px background gives 50 and a 160 px scan icon gives
        // 80.
        minRadius = circleBackground.getIntrinsicWidth() >> 2;
        maxRadius = scanIcon.getIntrinsicWidth() >> 1;
        particles = new ArrayList<>(6);
        // Bounds must be set before the first draw; each drawable is centred on (0,0) to match the
        // translate in onDraw.
        setupDrawables();
    }

    /**
     * 开始优化，执行旋转动画
     */
    public void start() {
        startSpin();
        // onDraw skips the scanning icon, ring and particles while this flag is false.
        running = true;
    }

    /**
     * 设置级别，划分成两个级别，按钮的颜色不同而已
     */
    public void setLevel(final int level) {
        this.level = level;
    }

    /**
     * 停止所有动画
     */
    public void stopAnimations() {
        // With radius 0 and running false, the next draw shows only the background and centre
        // icon; each animator is cancelled only if it exists and is running, so a call before
        // start() just resets and redraws.
        radius = 0;
        running = false;
        if (spinAnimator != null && spinAnimator.isRunning()) {
            spinAnimator.cancel();
        }
        if (pulseAnimator != null && pulseAnimator.isRunning()) {
            pulseAnimator.cancel();
        }
        invalidate();
    }

    @Override
    public void onDraw(final Canvas canvas) {
        // width and height come from onSizeChanged; until it runs they are 0 and the drawing sits
        // at the top-left corner.
        canvas.save();
        // 将图标中心位置是处控件中间
        canvas.translate(width >> 1, height >> 1);

        // draw icon
        if (iconAlpha != 0 && scale > 0.5f && running) {
            // The scanning icon needs alpha, running and a scale above 0.5; in the shrink phase
            // scale is (1 - fraction) / 0.2, so it vanishes once fraction reaches 0.9.
            canvas.save();
            // Rotation and scale stay inside this save/restore, so the ring, background and
            // particles are drawn unrotated.
            canvas.rotate(rotation);
            canvas.scale(scale, scale);
            scanIcon.setAlpha(iconAlpha);
            scanIcon.draw(canvas);
            canvas.restore();
        }

        // draw ring 优化过程中中心的红色或黄色圆圈
        if (radius > 0 && running) {
            // The ring appears only in the last spin phase and through the pulse; level 0 draws it
            // orange, any other level red.
            paint.setStrokeWidth(SystemUtils.dpToPxSystem(2.0F));
            paint.setStyle(Paint.Style.STROKE);
            // 根据级别显示不同的颜色
            paint.setColor(level == 0 ? colorOrange : colorRed);
            paint.setAlpha(255);
            canvas.drawCircle(0, 0, radius, paint);
        }

        // draw background
        circleBackground.draw(canvas);

        // draw rocket 中心图标
        rocketIcon.setAlpha(rocketAlpha);
        // Later draws cover earlier ones, so the background and centre icon paint over the
        // scanning icon and ring where they overlap, and particles end on top.
        rocketIcon.draw(canvas);

        // draw particles
        drawParticles(canvas);
        canvas.restore();
    }

    @Override
    public void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        // Only caches the size for centring; no redraw is requested here.
        width = w;
        height = h;
    }

    /**
     * 背景圆圈的动画过程
     */
    public final void startSpin() {
        /*
         * 是一个关键帧动画，总共2.5秒，0~0.1 为优化图标放大
		 * 0.1 ~ 0.8 为优化图标旋转并切换颜色
		 * 0.8 ~ 1 为优化图标缩小，并且继续旋转，圆环的半径逐渐变大
		 */
        final PropertyValuesHolder frames = PropertyValuesHolder.ofKeyframe("", Keyframe.ofInt(0f, 0),
                Keyframe.ofInt(0.1f, 0), Keyframe.ofInt(0.8f, -1080),
                Keyframe.ofInt(1f, -1440));

        // The keyframes hold the angle at 0 until 0.1, turn it to -1080 (three turns) by 0.8, then
        // one more turn to -1440; the empty property name is fine because the value is read with
        // getAnimatedValue, not set on a target.
        spinAnimator = ValueAnimator.ofPropertyValuesHolder(frames);
        spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                // The phase boundaries 0.1 and 0.8 match the keyframe times above.
                updateFrame(OptimizationButton.this, valueAnimator, 0.1f, 0.8f);
                invalidate();
            }
        });
        // 2500 ms gives a 250 ms grow phase, 1750 ms of tinting and a 500 ms shrink.
        spinAnimator.setDuration(2500);
        spinAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator animation) {
                // The pulse follows the spin directly; it sets running itself.
                startPulse();
            }
        });
        spinAnimator.start();
    }

    /***
     * 循环的脉动动画：中心图标的透明度变化，并显示动态粒子效果
     */
    public void startPulse() {
        running = true;
        // The values 1 and 0 are never read; only the animated fraction drives each update, and
        // the infinite repeat means only cancel ends it.
        pulseAnimator = ValueAnimator.ofInt(1, 0);
        pulseAnimator.setRepeatCount(ValueAnimator.INFINITE);
        pulseAnimator.setDuration(6000);
        pulseAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                final float fraction = animation.getAnimatedFraction();
                // For the first 15% (900 ms) the centre alpha drops from 255 to 100 with
                // deceleration, then climbs linearly back; e.g. fraction 0.575 gives (0.425 /
                // 0.85) * 155 + 100 = 177.
                if (fraction <= 0.15f) {
                    setRocketAlpha(OptimizationButton.this, (int) (100 + (1 - interpolator.getInterpolation(fraction / 0.15f)) * 155));
                } else {
                    setRocketAlpha(OptimizationButton.this, (int) (100 + (fraction - 0.15f) / 0.85f * 155));
                }

                // Every pulse frame pins the ring at maxRadius and hides the scanning icon,
                // overriding what the spin left.
                setRadius(OptimizationButton.this, maxRadius);
                setIconAlpha(OptimizationButton.this, 0);
                invalidate();
            }
        });

        pulseAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(final Animator finishedAnimator) {
                // Runs once the repeating pulse is cancelled, hiding the ring and particles.
                setRunning(OptimizationButton.this, false);
            }

            @Override
            public void onAnimationRepeat(final Animator animator) {
                // Each repeat gives the particles a new random angle and restarts them.
                restartParticles();
            }

            @Override
            public void onAnimationStart(final Animator animator) {
                // The first argument is the loop index 0 to 5; the other values are passed to
                // Particle as they stand.
                if (particles.size() == 6) {
                    restartParticles();
                } else {
                    particles.clear();
                    for (int i = 0; i < 6; i++) {
                        final Particle p = new Particle(i, getParticleSize(), getParticleSpread(), 6, 100, 600, 60);
                        p.reset();
                        particles.add(p);
                    }
                }
            }
        });
        pulseAnimator.start();
    }

    public final void restartParticles() {
        // One random angle from 0 to 359 degrees, applied in drawParticles as a single rotation
        // for all particles.
        startAngle = (int) (Math.random() * 360);
        for (final Particle p : particles) {
            p.reset();
        }
    }

    public final void drawParticles(final Canvas c) {
        if (!particles.isEmpty() && running) {
            // The paint is shared with the ring, which sets stroke style, so style and colour are
            // set again here on every draw.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            c.save();
            c.rotate(startAngle);
            for (final Particle p : particles) {
                if (!p.isFinished()) {
                    p.draw(c, paint);
                }
            }
            c.restore();
        }
    }

    /**
     * 初始化每个图标的参数设置
     */
    public final void setupDrawables() {
        centerDrawable(circleBackground);
        centerDrawable(rocketIcon);
        centerDrawable(scanIcon);
    }

    // 计算动画特定情况下的参数
    public final void applyAnimationFrame(final ValueAnimator animation, final float f1,
                                          final float f2) {
        // 获取当前进度
        final float fraction = animation.getAnimatedFraction();
        // 获取当前的角度
        final int angle = (Integer) animation.getAnimatedValue();

        // Cleared each frame so the ring only shows in the last phase.
        radius = 0;
        // Example for the grow phase: fraction 0.05 gives scale 0.5 and iconAlpha 127, still
        // hidden by onDraw's scale check.
        if (fraction < f1) {
            // 图标逐渐放大
            scale = fraction / f1;
            // 图标的alpha逐渐从0~255
            iconAlpha = (int) (255 * scale);
        } else if (fraction < f2) {
            // 计算颜色的过度
            final int index = (int) ((fraction - f1) / (f2 - f1) * (level == 0 ? gradientColors.length - 1
                    : gradientColors.length));
            // The index stays below the multiplier because fraction is below f2; level 0
            // multiplies by 2 and so reaches only teal and orange, other levels by 3 and reach
            // red, e.g. fraction 0.45 gives 0.5 * 3 = 1.5, index 1.
            DrawableCompat.setTint(scanIcon, gradientColors[index]);

            scale = 1;
            iconAlpha = 255;
        } else {
            // 图标逐渐从1开始变小
            scale = (1 - fraction) / (1 - f2);
            // 图标的alpha逐渐从255变为0，图标逐渐消失
            iconAlpha = (int) (255 * scale);

            // 圆环的半径从最小值逐渐变大到最大值
            radius = minRadius + (maxRadius - minRadius) * interpolator.getInterpolation(1 - scale);
        }

        // Rotation is the keyframe value as is, and the centre alpha rises linearly from 100 to
        // 255 across the spin, e.g. 177 at fraction 0.5; in the last phase the ring grows from
        // minRadius to maxRadius as 1 - scale runs from 0 to 1 through the decelerate curve.
        rotation = angle;
        rocketAlpha = (int) (100 + (155 * fraction));
    }

    public static void centerDrawable(final Drawable d) {
        // The shift halves by truncation, so an odd 25 px width gives bounds -12 to 12, one pixel
        // narrower.
        final int halfW = d.getIntrinsicWidth() >> 1;
        final int halfH = d.getIntrinsicHeight() >> 1;
        d.setBounds(-halfW, -halfH, +halfW, +halfH);
    }

    public static int getParticleSpread() {
        return PARTICLE_SPREAD;
    }

    public static int getParticleSize() {
        return PARTICLE_SIZE;
    }

    /**
     * These static helpers write the field on the given instance and return the assigned value;
     * the anonymous listeners call them.
     */
    public static boolean setRunning(final OptimizationButton instance,
                                     final boolean value) {
        return instance.running = value;
    }

    public static float setRadius(final OptimizationButton instance, final float value) {
        return instance.radius = value;
    }

    public static int setIconAlpha(final OptimizationButton instance, final int value) {
        return instance.iconAlpha = value;
    }

    public static int setRocketAlpha(final OptimizationButton instance, final int value) {
        return instance.rocketAlpha = value;
    }

    public static void updateFrame(final OptimizationButton instance, final ValueAnimator animation,
                                   final float f1, final float f2) {
        // Forwards the spin's update to the instance with its phase boundaries.
        instance.applyAnimationFrame(animation, f1, f2);
    }
}
