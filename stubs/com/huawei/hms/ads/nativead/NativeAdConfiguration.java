package com.huawei.hms.ads.nativead;

/**
 * Stand-in for the HMS Ads Kit (com.huawei.hms.ads.nativead.NativeAdConfiguration), which is not available here.
 */
public class NativeAdConfiguration {

    public static class Builder {
        public Builder setChoicesPosition(int choicesPosition) {
            return this;
        }

        public NativeAdConfiguration build() {
            return new NativeAdConfiguration();
        }
    }
}
