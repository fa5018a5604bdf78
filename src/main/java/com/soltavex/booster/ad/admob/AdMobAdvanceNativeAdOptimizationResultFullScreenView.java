/*
 * AdMob unified native ad view that only overrides layoutIds, returning the same single
 * ad_common_more_am layout that AdMobAdvanceNativeAdMoreView returns.
 */
package com.soltavex.booster.ad.admob;

import android.content.Context;

import com.soltavex.booster.R;
import com.library.ad.strategy.view.AdMobUnifiedNativeBaseAdView;

public class AdMobAdvanceNativeAdOptimizationResultFullScreenView extends AdMobUnifiedNativeBaseAdView {

	public AdMobAdvanceNativeAdOptimizationResultFullScreenView(Context context) {
		super(context);
	}

	@Override
	public int[] layoutIds() {
		// ad_common_more_am
		return new int[] { R.layout.ad_common_more_am };
	}
}
