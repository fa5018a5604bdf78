package com.soltavex.booster.external;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import app.popup.ExternalActivityManager;

/**
 * Base of the popups shown over other apps. Each one is registered with ExternalActivityManager
 * while it exists, so that only one popup is shown at a time.
 */
public class BaseExternalActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ExternalActivityManager.registerActivity(this);
    }

    @Override
    public void onDestroy() {
        ExternalActivityManager.unregisterActivity(this);
        super.onDestroy();
    }
}
