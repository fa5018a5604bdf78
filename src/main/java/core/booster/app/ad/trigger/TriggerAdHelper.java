package core.booster.app.ad.trigger;

import android.app.Activity;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.ads.nativead.NativeAdHelper;

import com.huawei.hms.ads.nativead.NativeAd;
import com.huawei.hms.ads.nativead.NativeView;
import com.soltavex.booster.R;
import com.soltavex.booster.ad.pellevel.main.AnimatorView;
import com.soltavex.booster.ad.pellevel.trigger.AnimatorImageView;

/**
 * The rocket trigger of a screen: a tap plays the rocket scene over the whole screen, and when it
 * ends the cached native ad is shown in the ad container.
 */
public class TriggerAdHelper {
    // RocketTriggerDrawable's run: the fly starts 1400 + 1200 ms in and lives 9000 ms.
    public static final long TRIGGER_RUN_MS = 1400 + 1200 + 9000;

    public final Activity activity;
    public LinearLayout adContainer;
    public AnimatorView scene;

    public TriggerAdHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Spins the trigger in, then leaves the still rocket on it; a tap plays the scene.
     */
    public void attach(final AnimatorImageView trigger, LinearLayout adContainer) {
        this.adContainer = adContainer;
        trigger.beginSpin();
        trigger.postDelayed(new Runnable() {
            @Override
            public void run() {
                trigger.endSpin();
                trigger.showRocket();
            }
        }, TRIGGER_RUN_MS);
        trigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                play(v);
            }
        });
    }

    // The scene covers the content view and takes every touch until it ends.
    public void play(View trigger) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        Rect rect = new Rect();
        trigger.getDrawingRect(rect);
        content.offsetDescendantRectToMyCoords(trigger, rect);
        scene = new AnimatorView(activity);
        content.addView(scene, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scene.setPelleVelHelper(this);
        scene.playEntryAnims(rect);
    }

    public void onAnimationEnd() {
        ((ViewGroup) scene.getParent()).removeView(scene);
        scene = null;
        NativeAdHelper.showCachedAd(adContainer, new NativeAd.NativeAdLoadedListener() {
            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                NativeView adView = (NativeView) LayoutInflater.from(activity).inflate(R.layout.native_video_template, adContainer, false);
                NativeAdHelper.bindAdView(nativeAd, adView);
                adContainer.addView(adView);
            }
        });
    }
}
