package com.library.ad.strategy.request.admob;

/**
 * Stand-in for the ad-mediation library (com.library.ad.strategy.request.admob.AdMobBannerBaseRequest),
 * which is not available here. It loads nothing.
 */
public class AdMobBannerBaseRequest {

    public AdMobBannerBaseRequest(String unitId) {
    }
}
