/*
 * Banner variant for the optimization result screen; it uses the common native layout and inherits
 * all binding and click handling.
 */
package com.soltavex.booster.ad.nq;

import android.content.Context;

import com.soltavex.booster.R;

public class NqFamilyAdOptimizationResultFullScreenView extends BaseNqFamilyAdView {
    public NqFamilyAdOptimizationResultFullScreenView(Context context) {
        super(context);
    }

    @Override
    public int getViewId() {
        return R.layout.ad_unit_common_native;
    }
}
