/*
 * Settings screen that binds each checkbox and the auto-kill level radio group to its AppPrefs
 * value, then listens to them. A box change stores its pref, and the notification-bar box also
 * sends BoosterService a command. Every change, whether to a box or to the level, ends with a call
 * to SystemUtils.updateBoosterService.
 */
package com.soltavex.booster.settings;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import app.device.SystemUtils;
import app.prefs.AppPrefs;

import com.soltavex.booster.R;
import com.soltavex.booster.service.BoosterService;
import com.soltavex.booster.ui.BaseActivity;

/**
 * The app's switches; each change is stored and BoosterService is started or stopped to match.
 */
public class SettingsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {
    // auto-kill levels 1, 2, 3 (10, 15, 30 minutes in BoosterService)
    public static final int[] levelIds = {R.id.settings_kill_10, R.id.settings_kill_15, R.id.settings_kill_30};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        bind(R.id.settings_notification_bar, AppPrefs.isNotificationBarEnabled(this));
        bind(R.id.settings_recharge_complete, AppPrefs.isWhenRechargeComplete(this));
        bind(R.id.settings_auto_kill, AppPrefs.isAutoKill(this));
        bind(R.id.settings_uninstall_reminder, AppPrefs.isUninstallReminder(this));
        bind(R.id.settings_super_booster, AppPrefs.isOpenSuperBooster(this));
        RadioGroup levels = (RadioGroup) findViewById(R.id.settings_auto_kill_level);
        // The stored level is 1-based, so level 2 checks levelIds[1]. A stored level outside 1 to
        // 3 throws ArrayIndexOutOfBoundsException.
        levels.check(levelIds[AppPrefs.getAutoKillLevel(this) - 1]);
        // Attached after check for the same reason as in bind.
        levels.setOnCheckedChangeListener(this);
    }

    /**
     * Sets the initial state before attaching the listener, so restoring the saved prefs doesn't
     * fire onCheckedChanged and write them back.
     */
    public final void bind(int id, boolean checked) {
        CheckBox box = (CheckBox) findViewById(id);
        box.setChecked(checked);
        box.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton box, boolean checked) {
        switch (box.getId()) {
            case R.id.settings_notification_bar:
                AppPrefs.setNotificationBarEnabled(this, checked);
                // 2 shows the status notification, 3 removes it
                startService(BoosterService.createCommandIntent(this, checked ? 2 : 3));
                break;
            case R.id.settings_recharge_complete:
                AppPrefs.setWhenRechargeComplete(this, checked);
                break;
            case R.id.settings_auto_kill:
                AppPrefs.setAutoKill(this, checked);
                break;
            case R.id.settings_uninstall_reminder:
                AppPrefs.setUninstallReminder(this, checked);
                break;
            case R.id.settings_super_booster:
                AppPrefs.setOpenSuperBooster(this, checked);
                break;
        }
        // Runs for every box, including an id that matches no case.
        SystemUtils.updateBoosterService(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        for (int i = 0; i < levelIds.length; i++) {
            if (levelIds[i] == checkedId) {
                // Maps the checked id back to its 1-based level, so the third button stores 3. An
                // id not in levelIds stores nothing, but the service update below still runs.
                AppPrefs.setAutoKillLevel(this, i + 1);
            }
        }
        SystemUtils.updateBoosterService(this);
    }
}
