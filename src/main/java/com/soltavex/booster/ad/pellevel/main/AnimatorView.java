/*
 * Chains sprite animations through one AnimHelper that draws them and tracks the view size.
 * playEntryAnims starts a repeating overlay, and each repeat of the overlay replays the star and
 * meteor sprites. At the same time it starts a 2-second rocket flight inside the given rect. When
 * the flight ends, a repeating fade and the repeating trail and swing sprites start. The first
 * repeat of the swing calls finishAnims, which cancels the trail and swing and then notifies the
 * TriggerAdHelper.
 */
package com.soltavex.booster.ad.pellevel.main;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import core.anim.sprite.engine.AnimHelper;
import core.anim.sprite.engine.AnimatedSprite;
import core.booster.app.ad.trigger.TriggerAdHelper;
import app.trigger.animation.FadeOverlaySprite;
import core.booster.app.ad.trigger.scene.animation.FadeSprite;
import app.trigger.animation.MeteorSprite;
import app.trigger.animation.RocketFlySprite;
import app.trigger.animation.StarSprite;
import core.booster.app.ad.trigger.scene.animation.SwingSprite;
import app.trigger.animation.TrailRocketSprite;

public class AnimatorView extends View {
    public TriggerAdHelper pelleVelHelper;
    /**
     * The helper is bound to this view so it can draw and invalidate it, and it gets its size from
     * onSizeChanged.
     */
    public AnimHelper animHelper = new AnimHelper(this);

    /**
     * These are kept so finishAnims can cancel them, and they stay null until playSwingAnims has
     * run.
     */
    public AnimatedSprite trailAnim, swingAnim;
    
    public AnimatorView(Context context) {
        this(context, null);
    }

    public AnimatorView(Context context, AttributeSet atts) {
        super(context, atts);
    }

    @Override
    public void onDraw(Canvas canvas) {
        animHelper.draw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        animHelper.setSize(w, h);
    }

    public void setPelleVelHelper(TriggerAdHelper pelleVelHelper) {
        this.pelleVelHelper = pelleVelHelper;
    }

    public void playEntryAnims(Rect rect) {
        AnimatedSprite overlay = AnimatedSprite.create(FadeOverlaySprite.class);
        overlay.setStartDelay(0L);
        overlay.setRepeat(true);
        // The overlay repeats, and on every repeat the intro sprites are created and played again.
        overlay.setCallback(new AnimatedSprite.Callback() {
            @Override
            public void onRepeat() {
                playIntroAnims();
            }
        });
        animHelper.play(overlay);

        AnimatedSprite sprite = AnimatedSprite.create(RocketFlySprite.class);
        sprite.setBounds(rect);
        sprite.setDuration(2000L);
        sprite.setStartDelay(0L);
        // The swing stage starts only after the rocket flight has finished its 2000 ms.
        sprite.setCallback(new AnimatedSprite.Callback() {
            @Override
            public void onEnd() {
                playFadeAnim();
                playSwingAnims();
            }
        });
        
        animHelper.play(sprite);
    }

    /**
     * This starts the swing stage directly, without the overlay or the rocket flight.
     */
    public void startSwingAnims() {
        playSwingAnims();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true consumes every touch, so views underneath never receive it.
        return true;
    }

    public final void playSwingAnims() {
        AnimatedSprite trail = AnimatedSprite.create(TrailRocketSprite.class);
        trail.setStartDelay(0L);
        trail.setRepeat(true);
        trailAnim = trail;
        animHelper.play(trail);

        AnimatedSprite swing = AnimatedSprite.create(SwingSprite.class);
        swing.setStartDelay(0L);
        swing.setRepeat(true);
        // The swing loops, but its first repeat ends the whole sequence through finishAnims.
        swing.setCallback(new AnimatedSprite.Callback() {
            @Override
            public void onRepeat() {
                finishAnims();
            }
        });
        
        swingAnim = swing;
        animHelper.play(swing);
    }

    public final void playFadeAnim() {
        AnimatedSprite fade = AnimatedSprite.create(FadeSprite.class);
        // There is a 200 ms pause between loops of the fade.
        fade.setRepeatDelay(200L);
        fade.setStartDelay(0L);
        fade.setRepeat(true);
        animHelper.play(fade);
    }

    public final void playIntroAnims() {
        AnimatedSprite star = AnimatedSprite.create(StarSprite.class);
        // The star starts 100 ms in and the meteor 1000 ms in, so they appear one after the other.
        star.setStartDelay(100L);

        AnimatedSprite meteor = AnimatedSprite.create(MeteorSprite.class);
        meteor.setStartDelay(1000L);

        animHelper.play(star);
        animHelper.play(meteor);
    }

    // 停止循环动画，稍后通知 helper 动画结束
    public final void finishAnims() {
        // Needs playSwingAnims to have run and setPelleVelHelper to have been called. The helper
        // hears about the end 100 ms after cancelling, on the UI thread.
        swingAnim.cancel();
        trailAnim.cancel();

        postDelayed(new Runnable() {
            @Override
            public void run() {
                // The helper field is read when this runs, not when the Runnable is posted.
                pelleVelHelper.onAnimationEnd();
            }
        }, 100L);
    }
}
