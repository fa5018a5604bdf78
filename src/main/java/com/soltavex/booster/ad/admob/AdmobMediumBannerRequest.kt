/*
 * Names an AdMob banner request type that adds no behavior to its base class.
 */
package com.soltavex.booster.ad.admob

import com.library.ad.strategy.request.admob.AdMobBannerBaseRequest

class AdmobMediumBannerRequest(unitId: String) : AdMobBannerBaseRequest(unitId)
