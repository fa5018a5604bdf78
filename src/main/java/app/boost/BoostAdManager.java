/*
 * Loads one native ad through the HMS ads SDK, keeps it in static state, and later hands it to a
 * caller for display. loadAd clears the availability flag and starts a request. The loaded
 * callback stores the ad and marks it available, while a failure marks it unavailable.
 * showCachedAd passes the stored ad to the supplied listener only when ads are enabled, the
 * container is empty, its activity is alive and a load has succeeded. bindAdView wires a
 * NativeView's title, media, source and call-to-action views to an ad's content.
 */
package app.boost;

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
import com.huawei.hms.ads.nativead.MediaView;
import com.huawei.hms.ads.nativead.NativeAd;
import com.huawei.hms.ads.nativead.NativeAdConfiguration;
import com.huawei.hms.ads.nativead.NativeAdLoader;
import com.huawei.hms.ads.nativead.NativeView;
import com.soltavex.booster.R;

public class BoostAdManager {
    public static NativeAd cachedAd;
    /**
     * Stays true until a load succeeds, so showCachedAd does nothing before the first loaded ad.
     */
    public static boolean noCachedAd = true;

    public static boolean setAdUnavailable(boolean adUnavailable) {
        noCachedAd = adUnavailable;
        return adUnavailable;
    }

    public static NativeAd setAd(NativeAd ad) {
        cachedAd = ad;
        return ad;
    }

    public static void loadAd(final FragmentActivity activity) {
        if (!AdSwitch.isAdDisabled() && SystemUtils.isActivityAlive(activity)) {
            // Reset before each request, so a previously stored ad is not shown while a new one is
            // loading or after the new request fails.
            noCachedAd = true;
            Log2.infoWithTag("GA_AD", "startLoadAd:" + "YOUR_AD_SLOT_ID");
            NativeAdLoader.Builder builder = new NativeAdLoader.Builder(activity, "YOUR_AD_SLOT_ID");
            builder.setNativeAdLoadedListener(new NativeAd.NativeAdLoadedListener() {
                public void onNativeAdLoaded(NativeAd ad) {
                    Log2.infoWithTag("GA_AD", "BoostResultAdManager onNativeAdLoaded");
                    BoostAdManager.setAd(ad);
                    setAdUnavailable(false);
                    ad.setDislikeAdListener(new DislikeAdListener() {
                        public void onAdDisliked() {

                        }
                    });
                }
            }).setAdListener(new AdListener() {
                public void onAdFailed(int errorCode) {
                    setAdUnavailable(true);
                }
            });
            // The loader is built and the request is started in one chain; results arrive only
            // through the two listeners set above.
            builder.setNativeAdOptions(new NativeAdConfiguration.Builder().setChoicesPosition(2).build()).build().loadAd(new AdParam.Builder().build());
        }
    }

    public static void showCachedAd(LinearLayout linearLayout, NativeAd.NativeAdLoadedListener loadedListener) {
        // The empty-container check keeps an ad from being added to a layout that already holds a
        // child.
        if (!AdSwitch.isAdDisabled() && linearLayout.getChildCount() <= 0 && !SystemUtils.isViewActivityDestroyed(linearLayout) && loadedListener != null && !noCachedAd) {
            loadedListener.onNativeAdLoaded(cachedAd);
        }
    }

    public static void bindAdView(NativeAd nativeAd, NativeView nativeView) {
        nativeView.setTitleView(nativeView.findViewById(R.id.ad_title));
        nativeView.setMediaView((MediaView) nativeView.findViewById(R.id.ad_media));
        nativeView.setAdSourceView(nativeView.findViewById(R.id.ad_source));
        nativeView.setCallToActionView(nativeView.findViewById(R.id.ad_call_to_action));
        ((TextView) nativeView.getTitleView()).setText(nativeAd.getTitle());
        nativeView.getMediaView().setMediaContent(nativeAd.getMediaContent());
        // Source and call-to-action are optional: when absent, their views become invisible rather
        // than gone, so the layout keeps their space.
        if (nativeAd.getAdSource() != null) {
            ((TextView) nativeView.getAdSourceView()).setText(nativeAd.getAdSource());
        }
        nativeView.getAdSourceView().setVisibility(nativeAd.getAdSource() != null ? View.VISIBLE : View.INVISIBLE);
        if (nativeAd.getCallToAction() != null) {
            ((Button) nativeView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        nativeView.getCallToActionView().setVisibility(nativeAd.getCallToAction() == null ? View.INVISIBLE : View.VISIBLE);
        nativeAd.getVideoOperator().hasVideo();
        // setNativeAd comes last, after every asset view has been registered and filled.
        nativeView.setNativeAd(nativeAd);
    }
}
