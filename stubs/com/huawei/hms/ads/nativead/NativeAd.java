package com.huawei.hms.ads.nativead;

import com.huawei.hms.ads.VideoOperator;

/**
 * Stand-in for the HMS Ads Kit (com.huawei.hms.ads.nativead.NativeAd), which is not available here.
 * The stand-in loader never makes one.
 */
public abstract class NativeAd {

    public abstract void setDislikeAdListener(DislikeAdListener listener);

    public abstract String getTitle();

    public abstract String getAdSource();

    public abstract String getCallToAction();

    public abstract MediaContent getMediaContent();

    public abstract VideoOperator getVideoOperator();

    public interface NativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
