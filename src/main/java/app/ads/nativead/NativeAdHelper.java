/*
 * Loads one native ad at a time into static fields shared by every caller and hands it out later.
 * loadNativeAd sets adPending to true and starts an asynchronous request. Its success callback
 * stores the ad in loadedAd and clears adPending, and its failure callback sets adPending back to
 * true. showCachedAd delivers loadedAd only after a load has succeeded. bindAdView copies an ad's
 * title, media, source and call to action into a NativeView.
 */
package app.ads.nativead;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import app.core.lib.config.AdSwitch;
import app.device.Log2;
import app.device.SystemUtils;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.nativead.DislikeAdListener;
import com.huawei.hms.ads.nativead.NativeAd;
import com.huawei.hms.ads.nativead.NativeAdConfiguration;
import com.huawei.hms.ads.nativead.NativeAdLoader;
import com.huawei.hms.ads.nativead.NativeView;
import com.soltavex.booster.R;

public class NativeAdHelper {

    // true while no loaded ad is ready to be handed out
    public static boolean adPending = true;
    // the most recently loaded native ad
    public static NativeAd loadedAd = null;

    /**
     * Called from the loader callbacks, and returns the value it was given.
     */
    public static boolean setAdPending(boolean adPending) {
        NativeAdHelper.adPending = adPending;
        return adPending;
    }

    public static NativeAd setLoadedAd(NativeAd loadedAd) {
        NativeAdHelper.loadedAd = loadedAd;
        return loadedAd;
    }

    public static void loadNativeAd(final FragmentActivity activity, final int drawableId) {
        // Returning here leaves adPending and loadedAd as they were, so an ad loaded earlier stays
        // cached.
        if(AdSwitch.isAdFree()){
            return;
        }
        if (!SystemUtils.isActivityAlive(activity)) {
            return;
        }

        // Marks the cache as not ready before the request, so showCachedAd hands out nothing until
        // this load succeeds, even if an older ad is still in loadedAd.
        adPending = true;
        Log2.infoWithTag("GA_AD", "startLoadAd:" + "YOUR_NATIVE_AD_SLOT_ID");
        NativeAdLoader.Builder builder = new NativeAdLoader.Builder(activity, "YOUR_NATIVE_AD_SLOT_ID");
        builder.setNativeAdLoadedListener(new NativeAd.NativeAdLoadedListener() {

            @Override
            public void onNativeAdLoaded(NativeAd nativeAd) {
                // The ad is stored before the flag is cleared, so the flag is false only once the
                // new ad is in place.
                NativeAdHelper.setLoadedAd(nativeAd);
                NativeAdHelper.setAdPending(false);

                nativeAd.setDislikeAdListener(new DislikeAdListener() {

                    @Override
                    public void onAdDisliked() {
                    }
                });
            }

        }).setAdListener(new AdListener() {

            @Override
            public void onAdFailed(int errorCode) {
                // After a failure, loadedAd may still hold an earlier ad, but showCachedAd will
                // not deliver it while adPending is true.
                NativeAdHelper.setAdPending(true);
            }

        });


        NativeAdConfiguration adConfiguration = new NativeAdConfiguration.Builder().setChoicesPosition(2).build();
        NativeAdLoader nativeAdLoader = builder.setNativeAdOptions(adConfiguration).build();
        // The request runs asynchronously, and its result arrives only through the two listeners
        // set above.
        nativeAdLoader.loadAd(new AdParam.Builder().build());
    }
    /**
     * Gives the cached ad to the listener only when ads are enabled, the layout has no children,
     * isViewActivityDestroyed is false for it, the listener is non-null and a load has succeeded; otherwise
     * it does nothing.
     */
    public static void showCachedAd(LinearLayout nativeAdLayout, final NativeAd.NativeAdLoadedListener nativeListener) {
        if(AdSwitch.isAdFree()){
            return;
        }
        if (nativeAdLayout.getChildCount() <= 0 && !SystemUtils.isViewActivityDestroyed(nativeAdLayout)) {
            if(AdSwitch.isAdFree()){
                return;
            }
            // hand the cached ad to the listener only once loading has succeeded
            if (nativeAdLayout.getChildCount() <= 0 && !SystemUtils.isViewActivityDestroyed(nativeAdLayout) && nativeListener != null && !adPending) {
                // Nothing here clears loadedAd or resets adPending, so a later call with an empty
                // layout gets the same ad again.
                nativeListener.onNativeAdLoaded(loadedAd);
            }
        }
    }
    public static void bindAdView(NativeAd nativeAd, NativeView adView) {
        // Each child view is registered with the NativeView first, because the getters below read
        // it back from there. The casts require ad_title to be a TextView and ad_call_to_action a
        // Button.
        adView.setTitleView(adView.findViewById(R.id.ad_title));
        adView.setMediaView(adView.findViewById(R.id.ad_media));
        adView.setAdSourceView(adView.findViewById(R.id.ad_source));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));

        ((TextView)adView.getTitleView()).setText(nativeAd.getTitle());
        adView.getMediaView().setMediaContent(nativeAd.getMediaContent());

        if(null!=nativeAd.getAdSource()){
            ((TextView)adView.getAdSourceView()).setText(nativeAd.getAdSource());
        }
        // INVISIBLE rather than GONE keeps the source view's space in the layout when the ad has
        // no source.
        adView.getAdSourceView().setVisibility(nativeAd.getAdSource()!=null ? View.VISIBLE : View.INVISIBLE);

        if(null!=nativeAd.getCallToAction()){
            ((Button)adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        adView.getCallToActionView().setVisibility(nativeAd.getCallToAction()!=null ? View.VISIBLE : View.INVISIBLE);


        nativeAd.getVideoOperator().hasVideo();

        // The ad is attached last, after every registered view has been filled.
        adView.setNativeAd(nativeAd);
    }
}
