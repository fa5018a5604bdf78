/*
 * Shows the battery screen: a level gauge, an estimated time until the battery is empty or full,
 * and the list of saved battery modes from the application-wide controller. A receiver for
 * battery, screen-on and screen-off broadcasts keeps the level, scale, charging and screen state
 * in fields. handleBatteryChanged records usage and redraws through updateTimeLeft. Estimates come
 * first from per-percent durations in the "battery_usage_counter" preferences, which
 * adjustTimeForUsage shortens for discharge according to the mode's radios, brightness and
 * timeout. A background loader fills appPowerInfos, which the usage clicks pass to the per-app
 * screen, and list callbacks go to ModeItemListener.
 */
package com.soltavex.booster.batterymode;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.BatteryStats;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.analytics.GaLogger;
import app.batterymode.data.BatteryModeAdapter;
import app.batterymode.data.PowerUsageLoader;
import app.device.FilterTarget;
import app.device.Log2;
import app.device.PowerEstimator;
import app.device.SystemUtils;
import app.prefs.AppPrefs;

import com.soltavex.booster.MobileGuardApplication;
import com.soltavex.booster.R;
import com.soltavex.booster.service.TaskManagerService;
import com.soltavex.booster.ui.BaseActivity;

import java.util.ArrayList;

public class BatteryModeActivity
        extends BaseActivity
        implements BatteryModeController.OnModeChangedListener {

    /**
     * Static, so it is shared by every instance of this activity; it throttles how often ordinary
     * battery broadcasts are processed.
     */
    public static Long lastActionTime = 0L;
    public ArrayList<AppPowerDataAdapter.AppPowerInfo> appPowerInfos;
    public BatteryLevelView levelView;
    public ListView listView = null;
    public ArrayList<BatteryModeItem> modeItems = null;
    public BatteryModeAdapter modeAdapter = null;
    public ImageView planButton;
    public BatteryModeController modeController = null;
    public TextView timeLeftDescView = null;
    public TextView timeLeftView = null;
    public boolean screenOn = true;
    public long lastChangeTime = 0l;
    public boolean charging = false;
    public int batteryLevel = 0;
    public int batteryScale = 100;
    public ViewGroup adContainer;
    public PowerUsageLoader powerLoader;
    public LinearLayout addModeButton;
    /**
     * Screen broadcasts only update screen state. Any other action it receives is treated as a
     * battery change.
     */
    public final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (TextUtils.equals(action, Intent.ACTION_SCREEN_OFF)) {
                screenOn = false;
                // This timestamp is later passed to recordBatteryUsage together with screenOn.
                lastChangeTime = System.currentTimeMillis();
            } else if (TextUtils.equals(action, Intent.ACTION_SCREEN_ON)) {
                screenOn = true;
            } else {
                // A change in charging state is handled at once. Other battery broadcasts are
                // handled at most once every 180000 ms (three minutes) since the last handled one.
                if (updateChargingState(intent)) {
                    handleBatteryChanged(context, intent);
                    setLastActionTime(System.currentTimeMillis());
                } else if (System.currentTimeMillis() - getLastActionTime() > 180000L) {
                    handleBatteryChanged(context, intent);
                    setLastActionTime(System.currentTimeMillis());
                }
            }
        }
    };

    public static Long getLastActionTime() {
        return lastActionTime;
    }

    /**
     * Called by the shared controller when its mode list changes. It reloads the list into the
     * adapter so the screen shows the new set.
     */
    @Override
    public void onModeChanged() {
        modeItems = modeController.getModes();
        modeAdapter.setItems(modeItems);
    }

    // 计算电池用完的剩余时间
    public final int getDischargeTimeLeft() {
        // Passing a null receiver only returns the current sticky battery intent and does not
        // register anything.
        Intent batteryIntent = registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int rawlevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Level as a fraction of the scale, for example 45 of 100 gives 0.45. estimateTimeLeft
        // receives it as a whole percent, here 45.
        float level = rawlevel / (float) scale;
        int estimatedTime = estimateTimeLeft(false, (int) (level * 100));
        if (estimatedTime != -1)
            return estimatedTime;
        // Fallback estimate, used only when estimateTimeLeft returns -1.
        long curTime = SystemClock.elapsedRealtime() * 1000;
        BatteryStats stats = PowerEstimator.getBatteryStats();
        if (stats == null)
            return 0;
        long batteryRealTime = stats.computeBatteryRealtime(curTime, 3);
        double wifiPower = PowerEstimator.getWifiPower(this, batteryRealTime, stats, 3);
        double bluePower = PowerEstimator.getBluetoothPower(this, batteryRealTime, stats, 3);
        double cellPower = PowerEstimator.getMobileRadioPower(this, batteryRealTime, stats, 3);
        BatteryModeItem selectedMode = modeController.getSelectedMode();
        // reduce the estimate for each radio that the selected mode keeps on
        if (selectedMode != null && !selectedMode.isAirModeOn()) {
            if (selectedMode.isWifiOn()) {
                level = (float) (level * 0.9);
            }
        }
        if (selectedMode != null && !selectedMode.isAirModeOn()) {
            if (selectedMode.isGprsOn()) {
                level = (float) (level * 0.8);
            }
        }
        if (selectedMode != null && !selectedMode.isAirModeOn()) {
            if (selectedMode.isBluetoothOn()) {
                level = (float) (level * 0.97);
            }
        }
        // The fraction is scaled to two days in seconds (172800). For example, 0.5 with Wi-Fi and
        // GPRS on becomes 0.5 × 0.9 × 0.8 = 0.36, which gives 62208 seconds.
        return (int) (level * (2 * 24 * 60 * 60));
    }

    // 计算充满电的剩余时间
    public final int getChargeTimeLeft() {
        Intent batteryIntent = registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // With no usable scale, a full charge is assumed to take four hours. For example, level 50
        // gives 50 × 14400 / 100 = 7200 seconds.
        if (scale <= 0) {
            return (int) ((100 - level) * 4 * 60 * 60 / 100.0F);
        }
        if (level == scale)
            return 0;
        // Converts the level to a percent. For example, level 150 on scale 200 gives 75.
        int percentLevel = (int) (level * 100.0F / scale);
        int estimatedTime = estimateTimeLeft(true, percentLevel);
        if (estimatedTime != -1)
            return estimatedTime;
        // Same four-hour linear fallback, based on the percent. At 75 it gives 3600 seconds.
        return (100 - percentLevel) * 4 * 60 * 60 / 100;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Opening this screen clears the wizard flag, so the flag only stays set until the first
        // visit.
        if (AppPrefs.isBatteryModeWizard(this)) {
            AppPrefs.setBatteryModeWizard(this, false);
        }

        setContentView(R.layout.battery_mode);
        Log2.debugWithTag("acmeapps", "BatteryModeActivity onCreate start");
        ((TextView) findViewById(R.id.activity_name)).setText(R.string.title_battery_mgr);
        // The controller is owned by the application and outlives this activity. The listener is
        // cleared in onDestroy so callbacks stop reaching a destroyed screen.
        modeController = ((MobileGuardApplication) getApplication()).batteryModeController;
        modeController.setListener(this);

        addModeButton = findViewById(R.id.add_mode);
        listView = findViewById(R.id.battery_mode_list);
        levelView = findViewById(R.id.blv);
        timeLeftDescView = findViewById(R.id.time_left_desc);
        timeLeftView = findViewById(R.id.time_left);
        timeLeftDescView.setText(getString(R.string.time_left, ""));
        planButton = findViewById(R.id.planbtn);
        // Order matters here. registerBatteryReceiver immediately runs handleBatteryChanged and
        // updateTimeLeft, which use modeController, levelView and the time views, so all of them
        // must be assigned first.
        setupList();
        setupClickListeners();
        registerBatteryReceiver();
        Log2.debugWithTag("acmeapps", "BatteryModeActivity onCreate stop");

        // Loads per-app power data in the background. onLoadFinished stores the result for the
        // usage screen clicks.
        powerLoader = new PowerUsageLoader(
                new PowerUsageLoader.PowerLoadListener() {
                    @Override
                    public void onLoadStart() {
                    }

                    @Override
                    public void onLoadFinished(ArrayList<AppPowerDataAdapter.AppPowerInfo> powerInfos) {
                        appPowerInfos = powerInfos;
                        Log2.info("BatteryModeActivity->onGetData(): " + powerInfos.size());
                    }
                });
        powerLoader.execute();
    }

    @Override
    public void onDestroy() {
        // Releases what onCreate acquired: the receiver, the gauge bitmaps, the controller
        // listener and the running loader.
        unregisterReceiver(batteryReceiver);
        levelView.releaseBitmaps();
        modeController.setListener(null);
        cancelPowerLoading();
        finish();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            finish();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the list so changes made on other screens, such as the edit activity, appear on
        // return.
        modeAdapter.notifyDataSetChanged();

        // Hides the ad header's children once the promoted package is enabled, since the header
        // was added in setupList before that was known.
        if (adContainer != null && SystemUtils.isApplicationEnabled(this, "com.nqmobile.battery")) {
            for (int i = 0; i < adContainer.getChildCount(); i++) {
                View child = adContainer.getChildAt(i);
                child.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Setting the field to null makes repeated calls do nothing.
     */
    public final void cancelPowerLoading() {
        if (powerLoader != null) {
            powerLoader.cancel(true);
            powerLoader = null;
        }
    }

    public final void addAdCard() {
        // Builds the promotion header. Its text includes the number of tasks that
        // TaskManagerService.filterTasks returns.
        adContainer = (ViewGroup) View.inflate(this, R.layout.ad_battery_layout, null);
        FilterTarget filter = new FilterTarget();
        filter.flags = 1;
        String description = getString(R.string.battery_ad_description,
                String.valueOf(TaskManagerService.filterTasks(this, filter, true, false).size()));
        SpannableStringBuilder builder = new SpannableStringBuilder(description);
        ForegroundColorSpan orangeSpan = new ForegroundColorSpan(0xFFFF7800);
        // The orange color and bold style cover only the first character of the description.
        builder.setSpan(orangeSpan, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        builder.setSpan(styleSpan, 0, 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ((TextView) adContainer.findViewById(R.id.ad_description)).setText(builder);
        // The header is added before setAdapter in setupList, which older ListView versions
        // require.
        listView.addHeaderView(adContainer);
        GaLogger.logEventWithValue(null, "Ad Impressions",
                "Battery Saver Page Green Battery Banner Ad Show", 0, null);

        adContainer.findViewById(R.id.ad_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemUtils.openMarketPage(BatteryModeActivity.this, "com.nqmobile.battery",
                        "&referrer=utm_source%3DBooster%26utm_medium%3DBatterySaver%26utm_campaign%3DGBBanner");
                GaLogger.logEventWithValue(null, "Ad Clicks",
                        "Battery Saver Page Green Battery Banner Ad Click", 0, null);
            }
        });
    }

    /**
     * Pushes the current level and charging state to the gauge, then shows either the charge time
     * or the discharge time in seconds, formatted by SystemUtils.
     */
    public final void updateTimeLeft() {
        // A level of 0 or less, including -1 when the extra is missing, leaves the gauge at its
        // previous level.
        if (batteryLevel > 0) {
            levelView.setLevel(batteryLevel);
        }
        levelView.setCharging(charging);
        int timeLeft;
        levelView.invalidate();
        if (charging) {
            timeLeft = getChargeTimeLeft();
        } else {
            timeLeft = getDischargeTimeLeft();
        }

        if (!charging) {
            timeLeftDescView.setText(getString(R.string.time_left, ""));
            timeLeftView.setText(SystemUtils.formatDuration(timeLeft, this));
        } else {
            // For example, level 100 on scale 100 gives 100, which is above 99, so "fully charged"
            // replaces the formatted time.
            int realLevel = (int) (batteryLevel / (float) batteryScale * 100);

            timeLeftDescView.setText(getString(R.string.charging_time_left, ""));
            timeLeftView.setText(SystemUtils.formatDuration(timeLeft, this));
            // shown as fully charged above 99% or when no time is left
            if (realLevel > 99 || timeLeft == 0) {
                timeLeftView.setText(getString(R.string.bm_fully_charged));
            }
        }
    }

    public final void setupList() {
        listView.setSelector(R.drawable.list_selector);
        modeItems = modeController.getModes();
        // The ad header is only added when the promoted package is not enabled.
        if (!SystemUtils.isApplicationEnabled(this, "com.nqmobile.battery")) {
            addAdCard();
        }
        modeAdapter = new BatteryModeAdapter(this, modeItems, new ModeItemListener(this));
        listView.setAdapter(modeAdapter);
        planButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BatteryModeActivity.this, BatteryModePlan.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Reads the global airplane-mode setting. ModeItemListener compares it with a mode to see
     * whether applying that mode changes airplane mode.
     */
    public boolean isAirplaneModeOn() {
        return Settings.System.getInt(
                getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1) == 1;
    }

    public final void registerBatteryReceiver() {
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // registerReceiver returns the current sticky battery intent, and handling it right away
        // fills the screen before the next broadcast arrives.
        handleBatteryChanged(this, registerReceiver(batteryReceiver, intentFilter));
    }

    public final void setupClickListeners() {
        findViewById(R.id.battery_usage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BatteryModeActivity.this, AppBatteryUse.class);
                // If nothing has loaded yet, the loader is stopped and the usage screen opens
                // without a list.
                if (appPowerInfos == null || appPowerInfos.isEmpty()) {
                    cancelPowerLoading();
                } else {
                    intent.putParcelableArrayListExtra("appPowerInfoList", appPowerInfos);
                }
                startActivity(intent);
            }
        });
        findViewById(R.id.blv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BatteryModeActivity.this, AppBatteryUse.class);
                if (appPowerInfos != null && !appPowerInfos.isEmpty()) {
                    intent.putParcelableArrayListExtra("appPowerInfoList", appPowerInfos);
                }
                startActivity(intent);
            }
        });
        findViewById(R.id.add_mode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores rapid repeated taps so only one edit screen is started.
                if (SystemUtils.isDebounced())
                    return;
                Intent intent = new Intent(BatteryModeActivity.this, BatteryModeEditActivity.class);
                startActivity(intent);
            }
        });
    }

    // 设置最后一次被改变的时间
    public static void setLastActionTime(Long lastActionTime) {
        BatteryModeActivity.lastActionTime = lastActionTime;
    }

    /**
     * Shortens a per-percent discharge time by a usage score, using the selected mode's settings
     * or the live device state when no mode is selected. Radios and vibration add fixed points.
     */
    public final long adjustTimeForUsage(long time) {
        int usage = 0;
        BatteryModeItem selectedMode = modeController.getSelectedMode();
        if (selectedMode == null) {
            if (modeController.isWifiOn()) {
                usage += 5;
            }

            if (!modeController.isAirplaneModeOn()) {
                usage += 20;
            }
            if (modeController.isBluetoothOn()) {
                usage += 1;
            }
            if (modeController.isMobileDataOn()) {
                usage += 5;
            }
            if (modeController.isVibrateFeedbackOn()) {
                usage += 1;
            }

            // Brightness 0–255 maps to 0–20 points. For example, 128 gives 2560 / 255 = 10.
            usage += (modeController.getScreenLightness() * 20) / 255;
            // Adds five points for each 600000 ms (ten minutes) of screen timeout. With integer
            // division, 60000 ms adds 0.
            usage += (modeController.getScreenTimeout() * 5) / 600000;
        } else {
            if (selectedMode.isWifiOn()) {
                usage += 5;
            }

            if (!selectedMode.isAirModeOn()) {
                usage += 20;
            }
            if (selectedMode.isBluetoothOn()) {
                usage += 1;
            }
            if (selectedMode.isGprsOn()) {
                usage += 5;
            }
            if (selectedMode.isVibraFeedbackOn()) {
                usage += 1;
            }

            usage += (selectedMode.getScreenLightness() * 20) / 255;
            usage += (selectedMode.getScreenTimeout() * 5) / 600000;
        }
        // The cap means the time is cut by at most half.
        if (usage > 50) {
            usage = 50;
        }

        // For example, usage 30 on 1232125 ms gives 1232125 − 369637 = 862488 ms.
        return time - ((usage * time) / 100);
    }

    /**
     * Returns seconds, computed from per-percent times in milliseconds that are stored in
     * preferences. The discharge time is first adjusted for usage, and both branches clamp to a
     * minimum per-percent value.
     */
    public int estimateTimeLeft(boolean charging, int currentLevel) {
        SharedPreferences sp = getSharedPreferences("battery_usage_counter", Context.MODE_PRIVATE);
        if (charging) {
            long chargePerPercentTime = sp.getLong("battery_charge_ms_per_percent_shown",
                    183672L);
            if (chargePerPercentTime < 62481) {
                chargePerPercentTime = 62481;
            }
            // For example, the stored default 183672 ms at 60 percent gives 183672 × 40 / 1000 =
            // 7346 seconds.
            return (int) ((chargePerPercentTime * ((100 - currentLevel))) / 1000);
        } else if (!charging) {
            long perPercentTime = sp.getLong("battery_discharge_ms_per_percent_shown",
                    1232125L);
            perPercentTime = adjustTimeForUsage(perPercentTime);

            // The floor only applies when the adjusted value is lower. The default, adjusted at
            // the maximum 50 points, is 616063 ms and stays above it.
            if (perPercentTime < 613824) {
                perPercentTime = 613824;
            }
            // For discharge, the remaining percent is the current level. For example, 613824 ms at
            // 50 percent gives 30691 seconds.
            return (int) ((perPercentTime * ((currentLevel))) / 1000);
        }
        return -1;
    }

    /**
     * Ignores screen intents. It stores the level and scale, updates the saved full level and the
     * charging flag from the status, then records usage and redraws.
     */
    public final void handleBatteryChanged(Context context, Intent intent) {
        final String action = intent.getAction();
        if (!Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            return;
        }
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        // Compared before batteryLevel is overwritten. recordBatteryUsage receives whether the
        // level moved.
        final boolean levelChanged = batteryLevel != level;
        batteryLevel = level;
        batteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int fullLevel = AppPrefs.getFullLevel(this);
        // A negative stored full level counts as unset, so the scale is used instead.
        if (fullLevel < 0) {
            fullLevel = batteryScale;
        }
        if (batteryLevel < fullLevel) {
            AppPrefs.setLastTimeNotFull(this, true);
        }
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                BatteryManager.BATTERY_STATUS_UNKNOWN);
        // A status of unknown, or full below the saved full level, leaves charging as it was.
        if (status == BatteryManager.BATTERY_STATUS_FULL && batteryLevel >= fullLevel) {
            AppPrefs.setFullLevel(this, batteryLevel);
            charging = false;
        } else if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
            charging = true;
        } else if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
            charging = false;
        } else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
            charging = false;
        }
        SystemUtils.recordBatteryUsage(this, charging, levelChanged, lastChangeTime, screenOn);
        updateTimeLeft();
    }

    /**
     * Works out the charging state the status would give without changing the charging field. It
     * returns true only when that state differs from the current one, but may still update the
     * saved full level.
     */
    public final boolean updateChargingState(Intent intent) {
        boolean chargeState = charging;
        int fullLevel = AppPrefs.getFullLevel(this);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                BatteryManager.BATTERY_STATUS_UNKNOWN);
        if (status == BatteryManager.BATTERY_STATUS_FULL && batteryLevel >= fullLevel) {
            AppPrefs.setFullLevel(this, batteryLevel);
            chargeState = false;
        } else if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
            chargeState = true;
        } else if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING
                || status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
            chargeState = false;
        }

        return charging != chargeState;
    }
}
