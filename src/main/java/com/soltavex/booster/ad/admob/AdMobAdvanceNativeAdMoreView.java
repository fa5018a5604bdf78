/*
 * AdMob unified native ad view that overrides only layoutIds, returning a one-element array
 * holding the ad_common_more_am layout resource.
 */
package com.soltavex.booster.ad.admob;

import android.content.Context;

import com.soltavex.booster.R;
import com.library.ad.strategy.view.AdMobUnifiedNativeBaseAdView;

public class AdMobAdvanceNativeAdMoreView extends AdMobUnifiedNativeBaseAdView {
	public AdMobAdvanceNativeAdMoreView(Context context) {
		super(context);
	}

	@Override
	public int[] layoutIds() {
		// ad_common_more_am
		return new int[] { R.layout.ad_common_more_am };
	}
}
