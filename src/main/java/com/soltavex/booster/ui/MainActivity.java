/*
 * Main screen: onCreate wires each feature entry to its screen or action and attaches
 * TriggerAdHelper to the ad trigger and its container. The optimize button starts its own
 * animation and opens the result screen at once, and onStop stops those animations.
 */
package com.soltavex.booster.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;

import app.prefs.AppPrefs;
import core.booster.app.ad.trigger.TriggerAdHelper;

import com.soltavex.booster.R;
import com.soltavex.booster.ad.nq.NqFamilyNativeView;
import com.soltavex.booster.ad.pellevel.trigger.AnimatorImageView;
import com.soltavex.booster.batterymode.BatteryModeActivity;
import com.soltavex.booster.boostbilling.BoostBillingActivity;
import com.soltavex.booster.junkfilemanager.ui.JunkCleanActivity;
import com.soltavex.booster.optimization.OptimizationButton;
import com.soltavex.booster.optimization.OptimizationResultActivity;
import com.soltavex.booster.packagemanager.PackageExList;
import com.soltavex.booster.settings.SettingsActivity;
import com.soltavex.booster.taskmanager.TaskList;

/** The main screen: one entry per feature. */
public class MainActivity extends BaseActivity {
    /**
     * Kept as a field so onStop can reach it.
     */
    private OptimizationButton optimizeButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        optimizeButton = findViewById(R.id.main_optimize);
        optimizeButton.setOnClickListener(v -> {
            optimizeButton.start();
            startActivity(OptimizationResultActivity.createIntent(this));
        });
        // The helper is not stored here. It stays alive through the click listener it sets on the
        // trigger, which refers back to it.
        new TriggerAdHelper(this).attach((AnimatorImageView) findViewById(R.id.main_ad_trigger),
                (LinearLayout) findViewById(R.id.main_ad_container));
        findViewById(R.id.main_junk_clean).setOnClickListener(v -> startActivity(new Intent(this, JunkCleanActivity.class)));
        findViewById(R.id.main_boost).setOnClickListener(v -> startActivity(TaskList.newIntent(this)));
        findViewById(R.id.main_battery).setOnClickListener(v -> {
            // Records that the battery entry was opened before the battery screen starts.
            AppPrefs.setClickMainBattery(this, true);
            startActivity(new Intent(this, BatteryModeActivity.class));
        });
        findViewById(R.id.main_app_manager).setOnClickListener(v -> startActivity(new Intent(this, PackageExList.class)));
        findViewById(R.id.main_remove_ads).setOnClickListener(v -> startActivity(new Intent(this, BoostBillingActivity.class)));
        findViewById(R.id.main_more_apps).setOnClickListener(v -> {
            // More apps opens a full-screen dialog holding a NqFamilyNativeView, rather than
            // starting an activity.
            Dialog page = new Dialog(this, android.R.style.Theme_Holo_Light_NoActionBar_Fullscreen);
            page.setContentView(new NqFamilyNativeView(this));
            page.show();
        });
        findViewById(R.id.main_settings).setOnClickListener(v -> startActivity(new Intent(this, SettingsActivity.class)));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Animations start only on a click, and they are stopped whenever this screen is no longer
        // visible.
        optimizeButton.stopAnimations();
    }
}
