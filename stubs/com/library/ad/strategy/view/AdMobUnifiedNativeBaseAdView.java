package com.library.ad.strategy.view;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad-mediation library's AdMob native ad view, which cannot be had here.
 * Nothing loads, so no ad is ever bound into the layouts a subclass names.
 */
public abstract class AdMobUnifiedNativeBaseAdView extends FrameLayout {

    public AdMobUnifiedNativeBaseAdView(Context context) {
        super(context);
    }

    public abstract int[] layoutIds();
}
