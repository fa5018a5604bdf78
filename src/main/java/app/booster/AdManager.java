/*
 * Loads one native ad from the HMS ads SDK into shared static state and later hands it out for
 * display. loadAd starts an asynchronous request whose listeners store the ad in nativeAd and use
 * needLoad to record whether a usable ad is present. showAd passes the stored ad to a caller's
 * listener only after a load has succeeded, the container is empty and ads are enabled. bindAdView
 * then maps the layout's title, media, source and call-to-action views onto a NativeView and
 * attaches the ad.
 */
package app.booster;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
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

public class AdManager {

    /**
     * Last ad delivered by the loader, shared by all callers and replaced by each successful load.
     */
    public static NativeAd nativeAd;

    /**
     * True from the start of a request until it succeeds, and again after a failure; showAd
     * delivers nothing while it is true.
     */
    public static boolean needLoad = true;

    public static NativeAd setNativeAd(NativeAd nativeAd) {
        AdManager.nativeAd = nativeAd;
        return nativeAd;
    }


    public static void loadAd(FragmentActivity activity) {

        // With ads disabled or the activity gone, no request is made and needLoad keeps its
        // current value.
        if (AdSwitch.isAdDisabled() || !SystemUtils.isActivityAlive(activity)) {
            return;
        }
        // Cleared before the request so that showAd cannot hand out the previous ad while this
        // load is pending.
        needLoad = true;
        Log2.infoWithTag("GA_AD", "startLoadAd:" + "YOUR_AD_SLOT_ID");
        NativeAdLoader.Builder builder = new NativeAdLoader.Builder(activity, "YOUR_AD_SLOT_ID");
        NativeAdLoader nativeAdLoader =
                builder.setNativeAdLoadedListener(new NativeAd.NativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd ad) {
                        Log2.infoWithTag("GA_AD", "onNativeAdLoaded");
                        // The ad is stored before needLoad is cleared, so showAd never sees false
                        // with an ad that has not been stored yet.
                        setNativeAd(ad);
                        needLoad = false;
                        ad.setDislikeAdListener(new DislikeAdListener() {
                            @Override
                            public void onAdDisliked() {

                            }
                        });
                    }
                }).setAdListener(new AdListener() {
                    @Override
                    public void onAdFailed(int errorCode) {
                        Log2.infoWithTag("GA_AD", "onAdFailed");
                        // nativeAd keeps any older ad, but showAd will not deliver it until a
                        // later load succeeds.
                        needLoad = true;
                    }
                }).setNativeAdOptions(new NativeAdConfiguration.Builder().setChoicesPosition(
                        2).build()).build();

        // Returns at once; the result arrives only through the listeners registered above.
        nativeAdLoader.loadAd(new AdParam.Builder().build());
    }

    public static void showAd(FrameLayout layout,
                              NativeAd.NativeAdLoadedListener adListener) {

        Log2.infoWithTag("GA_AD", "OptimizationResultAdManager->startLoadAd(): 开始构建广告请求");
        // A container that already has a child is treated as already showing an ad.
        if (layout.getChildCount() > 0 || SystemUtils.isViewActivityDestroyed(layout)) {
            return;
        }

        if (AdSwitch.isAdDisabled()) {
            return;
        }
        if (layout.getChildCount() > 0 || SystemUtils.isViewActivityDestroyed(layout)) {
            return;
        }
        if (adListener == null) {
            return;
        }
        // No load is started here; the caller must have called loadAd and waited for it to
        // succeed.
        if (needLoad) {
            return;
        }
        // The same instance is delivered on every call until a new load replaces it.
        adListener.onNativeAdLoaded(nativeAd);
    }

    /**
     * The layout must contain ad_title as a TextView, ad_media as a MediaView, ad_source as a
     * TextView and ad_call_to_action as a Button, because of the casts below.
     */
    public static void bindAdView(NativeAd nativeAd, NativeView nativeView) {
        if (nativeAd == null) {
            Log2.infoWithTag("GA_AD", "initNativeAdView->return");

            return;
        }
        // Subviews are registered first so the getters below return them.
        nativeView.setTitleView(nativeView.findViewById(R.id.ad_title));
        nativeView.setMediaView((MediaView) nativeView.findViewById(R.id.ad_media));
        nativeView.setAdSourceView(nativeView.findViewById(R.id.ad_source));
        nativeView.setCallToActionView(nativeView.findViewById(R.id.ad_call_to_action));

        ((TextView) nativeView.getTitleView()).setText(nativeAd.getTitle());
        nativeView.getMediaView().setMediaContent(nativeAd.getMediaContent());

        if (nativeAd.getAdSource() != null) {
            ((TextView) nativeView.getAdSourceView()).setText(nativeAd.getAdSource());
        }
        // Visibility is set on every call so that a reused view does not keep the state left by an
        // earlier ad; INVISIBLE keeps the view's space in the layout.
        nativeView.getAdSourceView().setVisibility(nativeAd.getAdSource() != null ? View.VISIBLE : View.INVISIBLE);

        if (nativeAd.getCallToAction() != null) {
            ((Button) nativeView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        nativeView.getCallToActionView().setVisibility(nativeAd.getCallToAction() != null ? View.VISIBLE : View.INVISIBLE);
        nativeAd.getVideoOperator().hasVideo();

        // Attached last, after every subview has been registered and filled.
        nativeView.setNativeAd(nativeAd);
    }
}
