package com.huawei.hms.ads;

/**
 * Stand-in for the HMS Ads Kit (com.huawei.hms.ads.AdParam), which is not available here. Carries nothing.
 */
public class AdParam {

    /**
     * Load failure code: no ad to serve.
     */
    public static final int NO_AD = 3;

    public static class Builder {
        public AdParam build() {
            return new AdParam();
        }
    }
}
