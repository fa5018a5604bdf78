/*
 * AdMob interstitial request that registers a fixed test device identifier on its base request
 * when constructed.
 */
package com.soltavex.booster.ad.admob

import com.library.ad.strategy.request.admob.AdMobInterstitialAdBaseRequest

class AdmobInterstitialTestDevicesRequest(unitId: String) : AdMobInterstitialAdBaseRequest(unitId) {

    init {
        testDevices("YOUR_TEST_DEVICE_ID")
    }
}
