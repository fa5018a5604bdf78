/*
 * Runs a long-lived battery service that listens for screen and battery broadcasts, keeps an
 * ongoing status-bar notification with level, selected mode name and an estimated time left, and
 * carries out numbered commands sent as intent extras. Battery intents pass a throttle in
 * batteryReceiver and reach handleBatteryChangeIntent, which sets the shared isCharging,
 * batteryLevel and batteryScale fields that updateNotification and estimateRemainingTime read.
 * Screen-off pauses battery updates and may start a Timer that calls
 * SystemUtils.killBackgroundTasks; screen-on resumes updates and stops that timer. Alarm commands
 * go through shouldSwitchMode before switchBatteryMode applies a mode, and commands 7 and 8 hand
 * off to ForegroundWaiter, which may open a screen once a package's process has stopped.
 */
package com.soltavex.booster.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import app.alarm.AlarmScheduler;
import app.alarm.ScheduledTaskManager;
import app.cleaner.CleanNotifier;
import app.device.Log2;
import app.device.SystemUtils;
import app.monitor.ReceiverRegistrar;
import app.prefs.AppPrefs;

import com.soltavex.booster.MobileGuardApplication;
import com.soltavex.booster.R;
import com.soltavex.booster.batterymode.AppBatteryUse;
import com.soltavex.booster.batterymode.BatteryModeController;
import com.soltavex.booster.batterymode.BatteryModeItem;
import com.soltavex.booster.ui.MainActivity;
import com.soltavex.booster.ui.splash.SplashScreen;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class BoosterService extends JobIntentService {
    /**
     * Used both as the channel id and as the channel's visible name when channels are created on
     * Android O and later.
     */
    public static String notificationChannelId = "BOOSTER_NOTIFICATION";
    /**
     * Static, so it is shared by every instance and kept while the process lives; batteryReceiver
     * compares against it to throttle refreshes to one per 180 seconds.
     */
    public static Long lastCheckTime = 0L;
    /**
     * Status of the last intent that passed the throttle; only batteryReceiver updates it, not the
     * direct calls from registerBatteryReceiver.
     */
    public static int batteryStatus = BatteryManager.BATTERY_STATUS_UNKNOWN;
    public boolean isCharging = false;
    /**
     * Zero means no battery intent has been handled yet, in which case updateNotification asks
     * SystemUtils for the percentage instead.
     */
    public int batteryLevel = 0;
    /**
     * Becomes -1 when a battery intent lacks EXTRA_SCALE; updateNotification guards the percentage
     * division for that case.
     */
    public int batteryScale = 100;
    public String modeName = "";
    /**
     * Null means no ongoing notification is wanted, and updateNotification then does nothing.
     */
    public Notification notification = null;
    public NotificationManager notificationManager = null;
    /**
     * Created in onCreate on the main thread, so runnables posted by ForegroundWaiter run on the
     * main looper.
     */
    public Handler handler;
    public ReceiverRegistrar batteryMonitor;
    public Context appContext;
    public Timer timer;
    public long intervalMs;
    /**
     * Set by startOptimizationThread and read by ForegroundWaiter as the start of its 30-second
     * polling window.
     */
    public long startTime;
    /**
     * 截取屏幕状态改变的广播
     */
    public final BroadcastReceiver screenReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Screen-off stops battery updates and may start auto-optimization; screen-on restores
            // updates and stops it. Wi-Fi state changes are in the filter but lead to no action.
            String action = intent.getAction();
            if (TextUtils.equals(action, WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                // do nothing
            } else if (TextUtils.equals(action, Intent.ACTION_SCREEN_OFF)) {
                // 关闭屏幕
                screenOn = false;
                try {
                    // Unregistering a receiver that is not registered throws, so the exception is
                    // caught so that a repeated screen-off does not crash the service.
                    unregisterReceiver(batteryReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Screen-off moment, later handed to SystemUtils.recordBatteryUsage with each
                // battery update.
                timeBase = System.currentTimeMillis();
                if (AppPrefs.isAutoKill(context)) {
                    scheduleAutoOptimize();
                }
            } else if (TextUtils.equals(action, Intent.ACTION_SCREEN_ON)) {
                screenOn = true;
                // Re-registering also handles the current sticky battery intent, so the
                // notification catches up on changes missed while the screen was off.
                registerBatteryReceiver();
                cancelTimer();
            }
        }
    };
    /**
     * 截取充电的广播
     */
    public final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 需要对充电提醒进行设置
            if (!AppPrefs.isNotificationBarEnabled(context) && !AppPrefs.isWhenRechargeComplete(context)) {
                // With neither feature enabled nothing uses the battery state, so the intent is
                // dropped without touching lastCheckTime.
                return;
            }
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            // 获取当前电量
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            // 判断是否超过180秒才提醒一次
            if (System.currentTimeMillis() - BoosterService.getLastCheckTime() <= 3 * 60 * 1000
                    && System.currentTimeMillis() - BoosterService.getLastCheckTime() >= 0
                    && !hasChargeStateChanged(intent) && BoosterService.getBatteryStatus() == status
                    && batteryLevel == level) {
                // Drops the intent when at most 180 s have passed since the last handled one, the
                // clock has not gone backwards, and charge state, status and level all match; e.g.
                // handled at t, the same level and status at t+60 s is dropped, but a level change
                // at t+60 s or any intent at t+181 s goes through.
                return;
            }
            handleBatteryChangeIntent(context, intent);
            // Time and status are recorded only after handling, so they describe the state the
            // notification now shows.
            BoosterService.setLastCheckTime(Long.valueOf(System.currentTimeMillis()));
            BoosterService.setBatteryStatus(status);
        }

    };
    public boolean screenOn = true;
    public long timeBase = 0;
    public boolean isPluggedIn = false;

    /**
     * Builds an intent addressed to this service with one of the command numbers that
     * handleCommand switches on.
     */
    public static Intent createCommandIntent(Context context, int command) {
        Intent intent = new Intent(context, BoosterService.class);
        // handleCommand reads this extra; when it is missing the value is -1 and nothing happens.
        intent.putExtra("command_id", command);
        return intent;
    }

    public static void startWork(Context context, Intent work) {
        // JobIntentService needs the same job id every time for the same service class; the work
        // then reaches onHandleWork on a background thread.
        enqueueWork(context, BoosterService.class, 10111, work);
    }

    /**
     * Returns the value it stored so callers can chain it.
     */
    public static Long setLastCheckTime(Long lastCheckTime) {
        BoosterService.lastCheckTime = lastCheckTime;
        return lastCheckTime;
    }

    public static Long getLastCheckTime() {
        return lastCheckTime;
    }

    public static int setBatteryStatus(int batteryStatus) {
        BoosterService.batteryStatus = batteryStatus;
        return batteryStatus;
    }

    public static int getBatteryStatus() {
        return batteryStatus;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log2.debug("BoosterService onCreate start");
        appContext = getApplicationContext();
        BatteryModeController boostController = ((MobileGuardApplication) getApplication())
                .batteryModeController;
        // With no selected mode, modeName stays empty and the notification title shows empty
        // parentheses.
        if (boostController.getSelectedMode() != null) {
            modeName = boostController.getSelectedMode().getName();
        }
        handler = new Handler();
        // Must be set before showNotification, updateNotification and removeNotification, which
        // all use it.
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        batteryMonitor = new ReceiverRegistrar(this, this);
        batteryMonitor.register();
        final IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Screen on and off broadcasts are only delivered to receivers registered at runtime like
        // this one.
        registerReceiver(screenReceiver, filter);
        // Runs before the notification exists, so the update it triggers is skipped;
        // showNotification below registers again once the notification is built.
        registerBatteryReceiver();
        if (AppPrefs.isNotificationBarEnabled(this)) {
            showNotification();
        }
        Log2.debugWithTag("guardlog", "BoosterService onCreate end");
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        // Commands delivered by startService are handled here directly on the main thread instead
        // of through onHandleWork; the start id is then stopped unless SystemUtils reports an
        // active mode, and START_NOT_STICKY keeps the system from restarting the service after it
        // is killed.
        handleCommand(intent);
        if (!SystemUtils.isAnyModeActive(getApplicationContext()))
            stopSelf(startId);
        return START_NOT_STICKY;
    }

    public final void registerBatteryReceiver() {
        try {
            // Dropping any earlier registration first keeps the receiver registered once; the
            // exception thrown when it was not registered is ignored.
            unregisterReceiver(batteryReceiver);
        } catch (Exception e) {

        }
        if (AppPrefs.isNotificationBarEnabled(this) || AppPrefs.isWhenRechargeComplete(this)) {
            Intent batteryIntent = null;
            try {
                // ACTION_BATTERY_CHANGED is sticky, so registerReceiver returns the latest battery
                // intent, and handling it at once fills the battery fields and refreshes the
                // notification without waiting for the next broadcast.
                batteryIntent = registerReceiver(batteryReceiver, new IntentFilter(
                        Intent.ACTION_BATTERY_CHANGED));
                if (AppPrefs.isNotificationBarEnabled(this)
                        || AppPrefs.isWhenRechargeComplete(this)) {
                    handleBatteryChangeIntent(this, batteryIntent);
                }
            } catch (Exception e) {
                // Any failure in registering or handling is printed and not passed on.
                e.printStackTrace();
            }

        }
    }

    /**
     * 判断是插入还是拔电池，充电状态改变时返回true
     */
    public final boolean hasChargeStateChanged(Intent intent) {
        // Works out what the charging flag would be for this intent without changing isCharging
        // and reports whether it differs; it compares against batteryLevel from the last handled
        // intent, not this one. E.g. isCharging false with status CHARGING gives true, and an
        // unknown status keeps the old value and gives false.
        boolean charging = isCharging;
        int fullLevel = AppPrefs.getFullLevel(this);
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                BatteryManager.BATTERY_STATUS_UNKNOWN);
        if (status == BatteryManager.BATTERY_STATUS_FULL
                && batteryLevel >= fullLevel) {
            charging = false;
            // Side effect: a full reading at or above the stored full level saves that level as
            // the new full level.
            AppPrefs.setFullLevel(this, batteryLevel);
        } else if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
            charging = true;
        } else if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING
                || status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
            charging = false;
        }
        return (isCharging != charging);
    }

    public final void scheduleAutoOptimize() {
        // Cancelling first means at most one auto-optimize timer runs.
        cancelTimer();
        int level = AppPrefs.getAutoKillLevel(this);
        // Level 1 gives 10 minutes, 2 gives 15 and 3 gives 30; any other level keeps intervalMs
        // from an earlier call.
        switch (level) {
            case 1:
                intervalMs = 600000;
                break;
            case 2:
                intervalMs = 15 * 60000;
                break;
            case 3:
                intervalMs = 30 * 60000;
                break;
            default:
                break;
        }
        // A fresh Timer is needed each time because a cancelled Timer cannot schedule new tasks.
        timer = new Timer();
        // First run is 5 seconds after screen-off, then every intervalMs on the Timer's own thread
        // until screen-on or onDestroy cancels it.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Log2.warn("autoTime" + intervalMs);
                Log2.warn("autoOptimizationStart");
                SystemUtils.killBackgroundTasks(BoosterService.this);
                Log2.warn("autoOptimizationEnd");
            }
        }, 5000, intervalMs);
    }

    public int estimateRemainingTime() {
        // Registering a null receiver only returns the current sticky battery intent without
        // registering anything.
        final Intent batteryIntent = registerReceiver(null, new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED));
        if (batteryIntent == null) {
            return 0;
        }
        final int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // Being plugged in is judged from the status (charging or full), not from EXTRA_PLUGGED.
        final boolean isPluggedIn = (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL);
        // updateNotification reads this field right after calling here to pick the charging or
        // discharging text.
        this.isPluggedIn = isPluggedIn;
        final int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        final int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        if (scale <= 0) {
            // Without a usable scale the level is treated as a percentage of 14400; e.g. level 40
            // gives 60 * 14400 / 100 = 8640.
            return (100 - level) * 14400 / 100;
        }
        if (level == scale && isPluggedIn) {
            // A full battery on the charger gives 0, which updateNotification shows as fully
            // charged.
            return 0;
        }
        // E.g. level 45 on scale 50 gives 90.
        final int levelPercent = level * 100 / scale;
        final SharedPreferences stats = this.getSharedPreferences("battery_usage_counter",
                Context.MODE_PRIVATE);
        if (isPluggedIn) {
            long chargeMsPerPercent = stats.getLong(
                    "battery_charge_ms_per_percent_shown", 183672L);
            if (chargeMsPerPercent < 62481L) {
                chargeMsPerPercent = 62481L;
            }
            // Charging uses a stored per-percent figure, 183672 by default and never below 62481,
            // times the percent still missing, divided by 1000; e.g. 40 percent gives 183672 * 60
            // / 1000 = 11020.
            return (int) (chargeMsPerPercent * (100 - levelPercent) / 1000L);
        }
        if (isPluggedIn) {
            return -1;
        }
        long dischargeMsPerPercent = stats.getLong(
                "battery_discharge_ms_per_percent_shown", 1232125L);
        // The stored discharge figure is shortened according to the selected mode or current
        // device settings before the floor is applied.
        dischargeMsPerPercent = this.estimateDischargeTime(dischargeMsPerPercent);
        if (dischargeMsPerPercent < 613824L) {
            dischargeMsPerPercent = 613824L;
        }
        // E.g. 1232125 reduced by 31 usage points becomes 850167, and at 40 percent gives 850167 *
        // 40 / 1000 = 34006.
        return (int) (dischargeMsPerPercent * levelPercent / 1000L);
    }

    public final void cancelTimer() {
        // Calling this with no timer does nothing, so screen-on and onDestroy may call it freely.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public final void showNotification() {
        // Refreshes the battery fields before the notification is built so the first update shows
        // current values.
        registerBatteryReceiver();
        // Any notification already shown under this id is removed before it is posted again.
        notificationManager.cancel(10608);
        // The base notification is built once and reused; later calls only replace its custom
        // view.
        if (null == notification) {

            int icon = R.drawable.note_logo;
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                icon = R.drawable.note_logo_notification;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && null != notificationManager) {
                //版本兼容
                NotificationChannel channel = new NotificationChannel(notificationChannelId, notificationChannelId, NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(channel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    getApplication(), notificationChannelId);
            // Text fields stay empty because the visible content comes from the custom view set in
            // updateNotification.
            builder.setContentTitle("");
            builder.setContentText("");
            builder.setTicker("");
            builder.setWhen(System.currentTimeMillis());
            builder.setSmallIcon(icon);
            notification = builder.build();
        }

        updateNotification();
    }

    /**
     * 电池模式选择通知的显示
     */
    public final void updateNotification() {
        // After removeNotification this does nothing, so battery and mode updates do not bring the
        // notification back until showNotification runs. Read once, as the work thread may clear it.
        final Notification notification = this.notification;
        if (null == notification)
            return;
        // Build the notification
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification);
        if (batteryLevel == 0) {
            batteryLevel = SystemUtils.getBatteryPercent(this);
        }
        contentView.setProgressBar(R.id.battery_progress, batteryScale, batteryLevel, false);
        // Must run before isPluggedIn is read below, since this call sets it.
        final int time = estimateRemainingTime();
        contentView.setTextViewText(R.id.app_name, SystemUtils.getAppName(this)
                + " (" + modeName + ")");
        contentView.setImageViewResource(R.id.image, R.drawable.nq_notification_icon);
        contentView.setTextViewText(R.id.mode_name, this.getString(R.string.time_left,
                SystemUtils.formatDuration(time, this)));
        if (isPluggedIn) {
            contentView.setTextViewText(R.id.mode_name, this.getString(R.string.charging_time_left,
                    SystemUtils.formatDuration(time, this)));
        } else {
            contentView.setTextViewText(R.id.mode_name, this.getString(R.string.time_left,
                    SystemUtils.formatDuration(time, this)));
        }
        // Zero time while plugged in comes from a full battery on the charger and replaces the
        // time text.
        if (time == 0 && isPluggedIn) {
            contentView.setTextViewText(R.id.mode_name, getString(R.string.bm_fully_charged));
        }
        contentView.setTextColor(R.id.battery_level_text, getResources().getColor(R.color.nq_ffffff));
        Intent notificationIntent = new Intent(this, SplashScreen.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // Tapping opens the splash screen as a launcher start would; FLAG_UPDATE_CURRENT refreshes
        // the extras of the pending intent kept for request code 0.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The charging icon shows only while charging and below the scale, so a full battery on
        // the charger hides it.
        if (isCharging && batteryLevel < batteryScale) {
            contentView.setViewVisibility(R.id.charging_image, View.VISIBLE);
        } else {
            contentView.setViewVisibility(R.id.charging_image, View.GONE);
        }
        String progress;
        if (batteryScale > 0) {
            // E.g. level 45 on scale 50 shows "90%"; a zero or -1 scale shows "0%".
            progress = "" + batteryLevel * 100 / batteryScale + "%";
        } else {
            progress = "0%";
        }
        contentView.setTextViewText(R.id.battery_level_text, progress);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            notification.icon = R.drawable.note_logo_notification;
        else
            notification.icon = R.drawable.note_logo;
        // Ongoing and no-clear flags keep the notification in the status bar until
        // removeNotification cancels it.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;

        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.contentView = contentView;
        notification.contentIntent = contentIntent;
        // Same id as the cancel calls, so each update replaces the shown notification.
        notificationManager.notify(10608, notification);
    }

    public final void removeNotification() {
        // Registration handles the sticky intent and reposts the notification, so the cancel and
        // the null that disable further updates must come after it.
        registerBatteryReceiver();
        notificationManager.cancel(10608);
        notification = null;
    }

    @Override
    public void onHandleWork(Intent intent) {
        // Work enqueued through startWork arrives here on a background thread and uses the same
        // dispatch as onStartCommand.
        handleCommand(intent);
    }

    public void handleCommand(Intent intent) {
        if (intent == null) {
            return;
        }
        // A missing extra gives -1, which matches no case.
        int command = intent.getIntExtra("command_id", -1);
        switch (command) {
            // Command 5 only logs; the package name it reads is not used.
            case 5:
                String packageName = intent.getStringExtra("packagename");
                Log2.infoWithTag("MobileGuard", "BoosterService->handleCommand(): 收到应用安装的广播");
                break;
            case 7:
            // Both commands start a waiter, but only command 8 maps to a screen in
            // getBatteryUseIntent, so for 7 nothing opens.
            case 8:
                String pkgName = intent.getStringExtra("packagename");
                startOptimizationThread(pkgName, command);
                break;
            case 4:
                // A null name becomes empty so the title does not show "null".
                modeName = intent.getStringExtra("mode_name");
                if (modeName == null)
                    modeName = "";
                updateNotification();
                break;
            case 2:
                showNotification();
                break;
            case 3:
                removeNotification();
                break;
            case 10:
                // Lets callers apply changed notification preferences by registering again.
                registerBatteryReceiver();
                break;
            default:
                break;
            case 9:
                Log2.debugWithTag("guardlog", "COMMOND_ALARM_ACTION");
                // The mode id is read as an int from the "mode_name" extra, defaulting to 1; a
                // missing alarm time is 0.
                int bmId = intent.getIntExtra("mode_name", 1);
                long alarmTime = intent.getLongExtra("alarm_start_time", 0);
                if (shouldSwitchMode(getApplicationContext(), bmId, alarmTime)) {
                    switchBatteryMode(getApplicationContext(), bmId, alarmTime);
                }
                break;
            case 11:
                int checkType = intent.getIntExtra(AlarmScheduler.checkTypeKey, 0);
                // The check type is forwarded to ScheduledTaskManager as it is, 0 when absent.
                ScheduledTaskManager.getInstance(appContext).runTask(checkType);
                break;
            case 12:
                Log.e("Booster Service", "handleCommand:COMMAND_CLEAN_ALARM ");
                new CleanNotifier(BoosterService.this).startScan();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log2.debugWithTag("guardlog", "BoosterService onDestroy");
        // Listeners and the timer stop before the notification is removed so none of them can
        // repost it.
        batteryMonitor.unregister();
        cancelTimer();
        try {
            if (screenReceiver != null) {
                this.unregisterReceiver(screenReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        removeNotification();
        // removeNotification registers the battery receiver again, so it is dropped last.
        try {
            unregisterReceiver(batteryReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * 电量获取，包括充电完成通知的显示
     */
    public final void handleBatteryChangeIntent(Context context, Intent intent) {
        // Other actions are ignored; the sticky intent from registerBatteryReceiver and the
        // broadcasts to batteryReceiver both carry ACTION_BATTERY_CHANGED.
        if (!Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
            return;
        }
        Log2.infoWithTag("Booster Service", "handeBatteryChangeIntent");
        final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        // Compared against the last handled level and passed to recordBatteryUsage.
        final boolean levelChanged = (batteryLevel != level);
        batteryLevel = level;
        batteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        int fullLevel = AppPrefs.getFullLevel(this);
        // A negative stored full level counts as not yet known, and the reported scale is used
        // instead.
        if (fullLevel < 0) {
            fullLevel = batteryScale;
        }
        if (batteryLevel < fullLevel) {
            // Marks that the battery dropped below full, so the next full reading gives exactly
            // one recharge alert.
            AppPrefs.setLastTimeNotFull(this, true);
        }

        final int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                BatteryManager.BATTERY_STATUS_UNKNOWN);
        if (batteryLevel >= fullLevel) {
            if (AppPrefs.isLastTimeNotFull(this)) {
                // E.g. with full level 100, a reading of 99 sets the flag, 100 shows the alert and
                // clears it, and further readings of 100 show nothing.
                showRechargeCompletedNotification(context);
                AppPrefs.setLastTimeNotFull(this, false);
            }
            // A full reading takes precedence over status, so isCharging becomes false even when
            // the status still says charging.
            AppPrefs.setFullLevel(this, batteryLevel);
            isCharging = false;
            Log2.infoWithTag("Booster Service", "battery full");
        } else if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
            isCharging = true;
            Log2.infoWithTag("Booster Service", "battery charging");
        } else if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
            Log2.infoWithTag("Booster Service", "battery not charging");
            isCharging = false;
        } else if (status == BatteryManager.BATTERY_STATUS_DISCHARGING) {
            isCharging = false;
        } else {
            // Unknown status leaves isCharging as it was.
            Log2.infoWithTag("Booster Service", "unknown state");
        }

        // Screen state and the screen-off time go along so usage can be recorded per screen state.
        SystemUtils.recordBatteryUsage(this, isCharging, levelChanged, timeBase, screenOn);
        updateNotification();
    }

    public final boolean shouldSwitchMode(Context context, int bmId, long alarmTime) {
        long tempAlarmStartTime = AppPrefs.getTimeOfToday(
                context, "start_time");
        long tempAlarmEndTime = AppPrefs.getTimeOfToday(
                context, "end_time");
        long startTime, endTime;
        // Start and end are swapped when needed so start is never after end.
        if (tempAlarmStartTime > tempAlarmEndTime) {
            startTime = tempAlarmEndTime;
            endTime = tempAlarmStartTime;
        } else {
            startTime = tempAlarmStartTime;
            endTime = tempAlarmEndTime;
        }
        long currentTime = System.currentTimeMillis();
        Log2.infoWithTag("guardlog", "Start Alarm time====" + SystemUtils.formatDateTime(startTime));
        Log2.infoWithTag("guardlog", "end Alarm time====" + SystemUtils.formatDateTime(endTime));
        Log2.infoWithTag("guardlog",
                "now time====" + SystemUtils.formatDateTime(System.currentTimeMillis()));
        Log2.infoWithTag("guardlog", "now alarmTime====" + SystemUtils.formatDateTime(alarmTime));

        if (alarmTime == startTime) {
            Log2.infoWithTag("guardlog", "Start Alarm start==" + (currentTime < endTime));
            // A start alarm switches only while the end has not been reached; otherwise it is
            // re-armed as a repeating alarm and nothing switches.
            if (currentTime < endTime) {
                return true;
            } else {
                SystemUtils.scheduleRepeatingAlarm(context, bmId, alarmTime);
                return false;
            }
        } else if (alarmTime == endTime) {
            // An end alarm that fired before its time is re-armed for that same time and nothing
            // switches.
            if (alarmTime > currentTime) {
                Log2.infoWithTag("guardlog", "reset end alarm");
                SystemUtils.scheduleAlarmAt(context, bmId, alarmTime);
                return false;
            }
            Log2.infoWithTag("guardlog", "end Alarm start==" + true);
            return true;
        } else {
            Log2.infoWithTag(
                    "guardlog",
                    "zero Alarm start=="
                            + (currentTime >= SystemUtils.getTodayStartMillis() && currentTime < startTime));
            // Any other alarm switches only between the start of today and startTime; e.g. with
            // start 08:00, an alarm handled at 00:01 switches, while one at 09:00 is re-armed.
            if (currentTime >= SystemUtils.getTodayStartMillis() && currentTime < startTime) {
                return true;
            } else {
                SystemUtils.scheduleRepeatingAlarm(context, bmId, alarmTime);
                return false;
            }
        }

    }

    /**
     * 闹钟触发时切换到指定的电池模式，并在状态栏提示
     */
    @SuppressWarnings({"deprecation", "deprecation"})
    public final void switchBatteryMode(Context context, int bmId, long alarmTime) {
        long tempAlarmStartTime = AppPrefs.getTimeOfToday(
                context, "start_time");
        long tempAlarmEndTime = AppPrefs.getTimeOfToday(
                context, "end_time");
        long startTime, endTime;
        // Same swap as in shouldSwitchMode so both methods use the same window.
        if (tempAlarmStartTime > tempAlarmEndTime) {
            startTime = tempAlarmEndTime;
            endTime = tempAlarmStartTime;
        } else {
            startTime = tempAlarmStartTime;
            endTime = tempAlarmEndTime;
        }
        long currentTime = System.currentTimeMillis();
        long userInputEndTime = AppPrefs.getUserSetModeTime(context);

        // A user-set time is cleared once the current time has passed a boundary that the stored
        // time was before; e.g. stored 09:00, start 08:00, end 22:00, now 22:05 clears it at the
        // second test.
        if (userInputEndTime < startTime && currentTime >= startTime) {
            AppPrefs.setUserSetModeTime(context, 0);
            userInputEndTime = 0;
        } else if (userInputEndTime < endTime && currentTime >= endTime) {
            AppPrefs.setUserSetModeTime(context, 0);
            userInputEndTime = 0;
        }
        // A user-set time still in force blocks the scheduled switch.
        if (userInputEndTime != 0) {
            return;
        }

        BatteryModeController controller = ((MobileGuardApplication) getApplicationContext())
                .batteryModeController;
        ArrayList<BatteryModeItem> modeList = controller.getModes();
        SharedPreferences sp = context.getSharedPreferences(
                "com.netqin.mobileguard.batterymode", Context.MODE_PRIVATE);
        for (int i = 0; i < modeList.size(); i++) {
            BatteryModeItem item = modeList.get(i);
            // Only the item with the alarm's id goes further.
            if (item.getId() != bmId)
                continue;
            int oldBmId = sp.getInt("selected_bm_id", 0);
            // If that mode is already selected nothing changes and no alarm is re-armed here.
            if (oldBmId == item.getId())
                continue;
            for (BatteryModeItem oldMode : modeList) {
                // Exactly one item is left checked, the target mode.
                oldMode.isChecked = false;
            }
            modeList.get(i).isChecked = true;
            // Applies the settings of the mode through the controller.
            controller.applyModeAndNotify(item);
            NotificationManager nm = (NotificationManager) context
                    .getSystemService(NOTIFICATION_SERVICE);
            String info = item.getName() + " " + getString(R.string.bm_changed);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && null != notificationManager) {
                //版本兼容
                NotificationChannel channel = new NotificationChannel(notificationChannelId, notificationChannelId, NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(channel);
            }
            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    context, notificationChannelId);
            int icon = 0;
            if (SystemUtils.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP)
                icon = R.drawable.note_logo_notification;
            else
                icon = R.drawable.note_logo;
            Intent notificationIntent = new Intent(this, MainActivity.class);
            PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, 0);
            builder.setContentIntent(contentIntent);
            builder.setContentTitle(SystemUtils.getAppName(context));
            builder.setContentText(info);
            builder.setWhen(System.currentTimeMillis());
            builder.setSmallIcon(icon);
            Notification notification = builder.build();
            // Assignment replaces all flags, leaving only auto-cancel so tapping dismisses the
            // alert.
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            // Uses the id from getAppNameResId, not the ongoing notification's id, so the ongoing
            // one is not replaced.
            nm.notify(SystemUtils.getAppNameResId(this), notification);
            modeName = item.getName();
            // The ongoing notification picks up the new mode name in its title.
            updateNotification();
            Log2.infoWithTag("guardlog",
                    "set tommorrow alarmTime==" + SystemUtils.formatDateTime(alarmTime));
            // Re-arms the alarm only after a switch has actually been made.
            SystemUtils.scheduleRepeatingAlarm(
                    getApplicationContext(), bmId, alarmTime);
            // Ids are expected to be unique in the list, so the loop stops after the first match.
            break;
        }
    }

    public final void showRechargeCompletedNotification(Context context) {
        NotificationManager restNotif = (NotificationManager) context
                .getSystemService(NOTIFICATION_SERVICE);

        // Uses the same resource id as the notification id below, so repeated alerts replace each
        // other.
        CharSequence text = getText(R.string.recharge_completed);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && null != notificationManager) {
            //版本兼容
            NotificationChannel channel = new NotificationChannel(notificationChannelId, notificationChannelId, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(
                context, notificationChannelId);
        int icon;
        if (SystemUtils.getSdkVersion() >= Build.VERSION_CODES.LOLLIPOP)
            icon = R.drawable.note_logo_notification;
        else
            icon = R.drawable.note_logo;

        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);
        builder.setContentIntent(contentIntent);
        builder.setContentTitle(SystemUtils.getAppName(context));
        builder.setContentText(text);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(icon);
        Notification notification = builder.build();
        // Assignment leaves only auto-cancel, so tapping dismisses the alert.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // Sound is added only when the recharge alert is enabled; when the alert comes while only
        // the notification bar is enabled it is silent.
        if (AppPrefs.isWhenRechargeComplete(context)) {
            String uri = AppPrefs.getTipsRingtone(context);
            // A stored tone equal to "114" uses the default sound; any other value is parsed as a
            // sound URI.
            if (!uri.equals("114")) {
                notification.sound = Uri.parse(uri);
            } else {
                notification.defaults = Notification.DEFAULT_SOUND;
            }
        }

        // Send the notification.
        restNotif.notify(R.string.recharge_completed, notification);
    }

    public final long estimateDischargeTime(long dischargeMsPerPercent) {
        // 获取当前选中的电池模式以得到当前电池模式对应的参数
        BatteryModeController boostController = ((MobileGuardApplication) getApplication())
                .batteryModeController;
        BatteryModeItem curSelectedModeItem = boostController.getSelectedMode();
        // Usage points shorten the discharge figure by that many percent.
        int usage = 0;
        if (null == curSelectedModeItem) {
            // 对没有启用电池模式的情况进行处理
            if (boostController.isWifiOn())
                usage += 5;
            if (!boostController.isAirplaneModeOn())
                usage += 20;
            if (boostController.isBluetoothOn())
                usage += 1;
            if (boostController.isMobileDataOn())
                usage += 5;
            if (boostController.isVibrateFeedbackOn())
                usage += 1;
            // Brightness from 0 to 255 adds up to 20 points; e.g. 128 gives 2560 / 255 = 10.
            usage += boostController.getScreenLightness() * 20 / 255;
            // Each 600000 of screen timeout adds 5 points, so shorter timeouts add nothing after
            // integer division.
            usage += boostController.getScreenTimeout() * 5 / 600000;
        } else {
            if (curSelectedModeItem.isWifiOn())
                usage += 5;
            if (!curSelectedModeItem.isAirModeOn())
                usage += 20;
            if (curSelectedModeItem.isBluetoothOn())
                usage += 1;
            if (curSelectedModeItem.isGprsOn())
                usage += 5;
            if (curSelectedModeItem.isVibraFeedbackOn())
                usage += 1;
            usage += curSelectedModeItem.getScreenLightness() * 20 / 255;
            usage += curSelectedModeItem.getScreenTimeout() * 5 / 600000;
        }
        // The cap limits the reduction to half; e.g. Wi-Fi 5, radio 20 and brightness 128 at 10
        // give 35.
        if (usage > 50)
            usage = 50;
        // E.g. 1232125 with 31 points gives 1232125 - 381958 = 850167.
        return dischargeMsPerPercent - dischargeMsPerPercent * usage / 100;

    }

    public final void startOptimizationThread(String packageName, int command) {
        // Resets the 30-second window for every waiter, as they all read this one field.
        startTime = System.currentTimeMillis();
        // A new thread per command, so the polling does not hold up the caller.
        new Thread(new ForegroundWaiter(this, packageName, command))
                .start();
    }

    public final Intent getBatteryUseIntent(int command) {
        Intent intent = null;
        switch (command) {
            // Only command 8 maps to a screen; any other command gives null, which
            // LaunchAppRunnable treats as nothing to open.
            case 8:
                intent = new Intent(this,
                        AppBatteryUse.class);
                break;
        }
        return intent;
    }


}
