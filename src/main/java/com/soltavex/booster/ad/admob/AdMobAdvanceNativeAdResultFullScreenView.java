/*
 * AdMob unified native ad view whose layoutIds returns a one-element array with ad_common_more_am,
 * the same layout AdMobAdvanceNativeAdMoreView uses.
 */
package com.soltavex.booster.ad.admob;

import android.content.Context;

import com.soltavex.booster.R;
import com.library.ad.strategy.view.AdMobUnifiedNativeBaseAdView;

public class AdMobAdvanceNativeAdResultFullScreenView extends AdMobUnifiedNativeBaseAdView {

	public AdMobAdvanceNativeAdResultFullScreenView(Context context) {
		super(context);
	}

	@Override
	public int[] layoutIds() {
		// ad_common_more_am
		return new int[] { R.layout.ad_common_more_am };
	}
}
