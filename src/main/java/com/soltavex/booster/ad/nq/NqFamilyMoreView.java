/*
 * Banner variant that binds the shared NQ family ad into the common native layout.
 */
package com.soltavex.booster.ad.nq;

import android.content.Context;

import com.soltavex.booster.R;

public class NqFamilyMoreView extends BaseNqFamilyAdView {
    public NqFamilyMoreView(Context context) {
        super(context);
    }

    @Override
    public int getViewId() {
        return R.layout.ad_unit_common_native;
    }
}
