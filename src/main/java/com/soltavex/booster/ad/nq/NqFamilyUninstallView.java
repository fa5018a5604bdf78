/*
 * Banner variant that binds the shared NQ family ad into the uninstall layout, which must hold the
 * view ids that BaseNqFamilyAdView looks up.
 */
package com.soltavex.booster.ad.nq;

import android.content.Context;

import com.soltavex.booster.R;

public class NqFamilyUninstallView extends BaseNqFamilyAdView {
    public NqFamilyUninstallView(Context context) {
        super(context);
    }

    @Override
    public int getViewId() {
        return R.layout.ad_native_kika_uninstall;
    }
}
