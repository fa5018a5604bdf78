/*
 * Unified native AdMob ad view that only overrides layoutIds, returning a one-element array
 * holding the ad_banner_view layout.
 */
package com.soltavex.booster.ad.admob;

import android.content.Context;

import com.soltavex.booster.R;
import com.library.ad.strategy.view.AdMobUnifiedNativeBaseAdView;

public class AdMobBannerAdView extends AdMobUnifiedNativeBaseAdView {
	public AdMobBannerAdView(Context context) {
		super(context);
	}

	@Override
	public int[] layoutIds() {
		return new int[] { R.layout.ad_banner_view };
	}
}
