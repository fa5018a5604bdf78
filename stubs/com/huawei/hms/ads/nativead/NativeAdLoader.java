package com.huawei.hms.ads.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;

/**
 * Stand-in for the HMS Ads Kit (com.huawei.hms.ads.nativead.NativeAdLoader), which is not available here.
 * It never serves an ad: every load reports failure (AdParam.NO_AD) to the AdListener, later on
 * the main thread, as the real loader answers; the loaded listener is never called.
 */
public class NativeAdLoader {

    private final AdListener adListener;

    NativeAdLoader(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdParam adParam) {
        if (adListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    adListener.onAdFailed(AdParam.NO_AD);
                }
            });
        }
    }

    public static class Builder {
        private AdListener adListener;

        public Builder(Context context, String slotId) {
        }

        public Builder setNativeAdLoadedListener(NativeAd.NativeAdLoadedListener listener) {
            return this;
        }

        public Builder setAdListener(AdListener adListener) {
            this.adListener = adListener;
            return this;
        }

        public Builder setNativeAdOptions(NativeAdConfiguration configuration) {
            return this;
        }

        public NativeAdLoader build() {
            return new NativeAdLoader(adListener);
        }
    }
}
