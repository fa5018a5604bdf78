/*
 * Subclass of BaseAdmobAdvanceAdView whose only override, getViewId, returns the ad_baike_view
 * layout resource.
 */
package com.soltavex.booster.ad.admob;

import android.content.Context;

import com.soltavex.booster.R;

public class AdMobAdvanceNativeAdViewBaike extends BaseAdmobAdvanceAdView {

	public AdMobAdvanceNativeAdViewBaike(Context context) {
		super(context);
	}

	@Override public int getViewId() {
		return R.layout.ad_baike_view;
	}
}
