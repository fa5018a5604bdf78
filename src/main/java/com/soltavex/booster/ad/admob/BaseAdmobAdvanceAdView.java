package com.soltavex.booster.ad.admob;

import android.content.Context;

import com.library.ad.strategy.view.AdMobUnifiedNativeBaseAdView;

/**
 * AdMob native view with a single layout, named by the subclass.
 */
public abstract class BaseAdmobAdvanceAdView extends AdMobUnifiedNativeBaseAdView {

	public BaseAdmobAdvanceAdView(Context context) {
		super(context);
	}

	public abstract int getViewId();

	@Override
	public int[] layoutIds() {
		return new int[] { getViewId() };
	}
}
