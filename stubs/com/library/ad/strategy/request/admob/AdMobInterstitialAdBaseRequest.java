package com.library.ad.strategy.request.admob;

/**
 * Stand-in for the ad-mediation library (com.library.ad.strategy.request.admob.AdMobInterstitialAdBaseRequest),
 * which is not available here. It loads nothing.
 */
public class AdMobInterstitialAdBaseRequest {

    public AdMobInterstitialAdBaseRequest(String unitId) {
    }

    public void testDevices(String... deviceIds) {
    }
}
