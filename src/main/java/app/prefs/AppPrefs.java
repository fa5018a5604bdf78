/*
 * Static getters and setters over several SharedPreferences files: a main settings file cached in
 * mainPrefs, lazily opened white-list, APK white-list and process-list files, and an uninstall
 * file opened when the class loads that also holds one state value. Each getter supplies its own
 * default when a key is absent. Most setters use commit(), which writes to disk before returning;
 * a few use apply(), which updates memory at once and writes later. The boolean commit() returns
 * is always ignored. List files store each entry as both key and value, so membership is a key
 * check.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.soltavex.booster.MobileGuardApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;

public class AppPrefs {
    /**
     * Null until the first getMainPrefs call; afterwards every caller gets the same instance, and
     * later calls do not use their Context argument.
     */
    public static SharedPreferences mainPrefs;
    public static final String SOFTVERSION = "soft_version";
    private static final String IS_FIRST_RUN = "first_run";

    //时间段
    public static final String STARTTIME = "start_time";

    /**
     * These three public keys back getFullLevel, getCleanMemory and getLastUsedMemory.
     */
    public static final String FULLLEVEL = "full_level";
    public static final String CLEANMEMORY = "clean_memory";
    public static final String LASTUSEDMEMORY = "last_used_memory";

    private static final String TIMEPERIOD = "time_period";
    private static final String USER_SETMODE_TIME = "user_setmode_time";

    private static final String KEY_CLICK_MAIN_BATTERY = "CLICK_MAIN_BATTERY";
    private static final String KEY_UNINSTALL_REMINDER = "UNINSTALL_REMINDER";
    private static final String KEY_AUTO_BOOST = "AUTO_BOOST";
    private static final String TIMEOUTSIDE = "time_outside";
    private static final String WHEN_RECHARGE_COMPLETE = "when_recharge_complete";
    private static final String TIPS_RINGTONE = "tips_ringtone";

    private static final String BATTERY_MODE_LAN = "battery_mode_db_lan";
    private static final String BATTERY_MODE_DB_INITED = "battery_mode_db_initialized";

    private static final String LASTTIME_NOT_FULL = "lasttime_not_full";
    public static final String LAST_BOOST_TIME = "last_boost_time";
    /**
     * Key for the last ad show time, kept in the main file through getPrefs.
     */
    private static final String ADSHOWTIME = "AdShowTime";

    /**
     * Shared scratch calendar that getTimeOfToday reassigns on every call; after a call it holds
     * the returned time.
     */
    public static Calendar calendar;


    private static final String KEY_OPEN_SUPER_BOOSTER = "KEY_OPEN_SUPER_BOOSTER";
    /**
     * Opens the main file once and caches it. Any Context works for the first call, because
     * getSharedPreferences returns the same app-wide file for a given name.
     */
    public static SharedPreferences getMainPrefs(Context context) {
        if (mainPrefs == null)
            mainPrefs = context.getSharedPreferences("com.netqin.mobileguard_preferences", Context.MODE_PRIVATE);
        return mainPrefs;
    }

    /**
     * Alias of getMainPrefs; the ad show time methods read and write through it.
     */
    public static SharedPreferences getPrefs(Context context) {
        return getMainPrefs(context);
    }

    /**
     * An absent key reads as true, so a fresh install counts as a first run until setFirstRun(…,
     * false) is stored.
     */
    public static boolean isFirstRun(Context context) {
        return getMainPrefs(context).getBoolean(IS_FIRST_RUN, true);
    }

    /**
     * commit() blocks until the value is on disk.
     */
    public static void setFirstRun(Context context, boolean isFirstRun) {
        SharedPreferences.Editor editor = getMainPrefs(context).edit();
        editor.putBoolean(IS_FIRST_RUN, isFirstRun);
        editor.commit();
    }


    public static boolean isUninstallReminder(Context context) {
        return getMainPrefs(context).getBoolean(KEY_UNINSTALL_REMINDER, true);
    }

    /**
     * apply() updates the in-memory value at once and writes to disk in the background.
     */
    public static void setUninstallReminder(Context context, boolean isUninstallReminder) {
        SharedPreferences.Editor editor = getMainPrefs(context).edit();
        editor.putBoolean(KEY_UNINSTALL_REMINDER, isUninstallReminder);
        editor.apply();
    }

    public static boolean isClickMainBattery(Context context) {
        return getMainPrefs(context).getBoolean(KEY_CLICK_MAIN_BATTERY, false);
    }

    public static void setClickMainBattery(Context context, boolean isClickMainBattery) {
        SharedPreferences.Editor editor = getMainPrefs(context).edit();
        editor.putBoolean(KEY_CLICK_MAIN_BATTERY, isClickMainBattery);
        editor.apply();
    }

    public static boolean isAutoBoost(Context context) {
        return getMainPrefs(context).getBoolean(KEY_AUTO_BOOST, false);
    }

    public static void setAutoBoost(Context context, boolean isAutoBoost) {
        SharedPreferences.Editor editor = getMainPrefs(context).edit();
        editor.putBoolean(KEY_AUTO_BOOST, isAutoBoost);
        editor.apply();
    }

    public static boolean isOpenSuperBooster(Context context) {
        return getMainPrefs(context).getBoolean(KEY_OPEN_SUPER_BOOSTER, true);
    }

    public static void setOpenSuperBooster(Context context, boolean isOpenSuperBooster) {
        SharedPreferences.Editor editor = getMainPrefs(context).edit();
        editor.putBoolean(KEY_OPEN_SUPER_BOOSTER, isOpenSuperBooster);
        editor.commit();
    }

    /**
     * When time_outside has never been stored, falls back to selected_bm_id from the separate
     * battery-mode file, or 0 if that is also absent. Once setTimeOutside writes a value, that
     * value wins.
     */
    public static int getTimeOutside(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("com.netqin.mobileguard.batterymode", Context.MODE_PRIVATE);
        int bmId = prefs.getInt("selected_bm_id", 0);
        return getMainPrefs(context).getInt(TIMEOUTSIDE, bmId);
    }

    public static void setTimeOutside(Context context, int timeOutside) {
        SharedPreferences.Editor editor = getMainPrefs(context).edit();
        editor.putInt(TIMEOUTSIDE, timeOutside);
        editor.commit();
    }

    public static boolean isWhenRechargeComplete(Context context) {
        return getMainPrefs(context).getBoolean(WHEN_RECHARGE_COMPLETE, false);
    }

    public static void setWhenRechargeComplete(Context context, boolean isRechargeComplete) {
        SharedPreferences.Editor editor = getMainPrefs(context).edit();
        editor.putBoolean(WHEN_RECHARGE_COMPLETE, isRechargeComplete);
        editor.commit();
    }

    public static String getTipsRingtone(Context context) {
        return getMainPrefs(context).getString(TIPS_RINGTONE, "114");
    }

    public static void setTipsRingtone(Context context, String tipsRingtone) {
        SharedPreferences.Editor editor = getMainPrefs(context).edit();
        editor.putString(TIPS_RINGTONE, tipsRingtone);
        editor.commit();
    }

    public static String getBatteryModeLan(Context context) {
        return getMainPrefs(context).getString(BATTERY_MODE_LAN, "");
    }

    public static boolean isBatteryModeWizard(Context context) {
        return getMainPrefs(context).getBoolean("battery_mode_wizard", true);
    }

    public static void setBatteryModeWizard(Context context, boolean show) {
        getMainPrefs(context).edit().putBoolean("battery_mode_wizard", show).commit();
    }

    public static boolean isNotificationBarEnabled(Context context) {
        return getMainPrefs(context).getBoolean("notification_bar", false);
    }

    public static void setNotificationBarEnabled(Context context, boolean enabled) {
        getMainPrefs(context).edit().putBoolean("notification_bar", enabled).commit();
    }

    public static boolean isRootPermissionSet(Context context) {
        return getMainPrefs(context).getBoolean("set_root_permmision", false);
    }

    public static boolean isGuideScore(Context context) {
        return getMainPrefs(context).getBoolean("guide_score", false);
    }

    public static void setGuideScore(Context context, boolean guideScore) {
        getMainPrefs(context).edit().putBoolean("guide_score", guideScore).commit();
    }

    public static boolean isPlanCheck(Context context) {
        return getMainPrefs(context).getBoolean("plan_check", false);
    }

    public static void setPlanCheck(Context context, boolean planCheck) {
        getMainPrefs(context).edit().putBoolean("plan_check", planCheck).commit();
    }

    /**
     * Each is opened on first use by whichever method needs it and then reused; procListPrefs
     * holds the process names checked by isProcInList.
     */
    public static SharedPreferences whiteListPrefs, procListPrefs, apkWhiteListPrefs;

    /**
     * Adds this app's own package name, stored as key and value like every other entry.
     */
    public static void addSelfToWhiteList(Context context) {
        if (null == whiteListPrefs)
            whiteListPrefs = context.getSharedPreferences("white_list_preference", Context.MODE_PRIVATE);

        Editor editor = whiteListPrefs.edit();
        String self = context.getPackageName();
        editor.putString(self, self);
        editor.commit();
    }

    /**
     * A null path is ignored before the file is opened.
     */
    public static void addApkWhiteListEntry(Context context, String path) {
        if (null == path)
            return;
        // Opening is deferred to the first call that needs the APK white list; later calls reuse
        // the cached handle.
        if (null == apkWhiteListPrefs)
            apkWhiteListPrefs = context.getSharedPreferences("apk_white_list_preference", Context.MODE_PRIVATE);

        Editor editor = apkWhiteListPrefs.edit();
        editor.putString(path, path);
        editor.commit();
    }

    public static void addWhiteListEntry(Context context, String packageName) {
        if (null == packageName)
            return;
        if (null == whiteListPrefs)
            whiteListPrefs = context.getSharedPreferences("white_list_preference", Context.MODE_PRIVATE);

        Editor editor = whiteListPrefs.edit();
        editor.putString(packageName, packageName);
        editor.commit();
    }

    /**
     * Membership is a key lookup; a null name returns false without touching the file.
     */
    public static boolean isInWhiteList(Context context, String packageName) {
        if (null == packageName)
            return false;
        if (null == whiteListPrefs)
            whiteListPrefs = context.getSharedPreferences("white_list_preference", Context.MODE_PRIVATE);

        return whiteListPrefs.contains(packageName);
    }

    public static boolean isApkInWhiteList(Context context, String apkPath) {
        if (null == apkPath)
            return false;
        if (null == apkWhiteListPrefs)
            apkWhiteListPrefs = context.getSharedPreferences("apk_white_list_preference", Context.MODE_PRIVATE);

        return apkWhiteListPrefs.contains(apkPath);
    }

    /**
     * Removing a name that is not present leaves the file unchanged.
     */
    public static void removeWhiteListEntry(Context context, String packageName) {
        if (null == whiteListPrefs)
            whiteListPrefs = context.getSharedPreferences("white_list_preference", Context.MODE_PRIVATE);

        Editor editor = whiteListPrefs.edit();
        editor.remove(packageName);
        editor.commit();
    }

    public static void removeApkWhiteListEntry(Context context, String apkPath) {
        if (null == apkWhiteListPrefs)
            apkWhiteListPrefs = context.getSharedPreferences("apk_white_list_preference", Context.MODE_PRIVATE);

        Editor editor = apkWhiteListPrefs.edit();
        editor.remove(apkPath);
        editor.commit();
    }

    /**
     * Returns the stored values, which equal the keys, copied into a new list in whatever order
     * getAll's map yields them.
     */
    public static ArrayList<String> getWhiteList(Context context) {
        if (null == whiteListPrefs)
            whiteListPrefs = context.getSharedPreferences("white_list_preference", Context.MODE_PRIVATE);

        // The cast assumes every value in the file is a String; any other type would throw
        // ClassCastException in the loop below.
        Collection<String> whiteList = (Collection<String>) whiteListPrefs.getAll().values();
        ArrayList<String> arrayList = new ArrayList<>();
        for (String item : whiteList) {
            arrayList.add(item);
        }
        return arrayList;
    }

    /**
     * 不可关闭进程列表
     */
    public static boolean isProcInList(Context context, String procName) {
        // If resetProcList has never run and nothing else wrote this file, every lookup returns
        // false.
        if (null == procListPrefs)
            procListPrefs = context.getSharedPreferences("key_proc_list_preference", Context.MODE_PRIVATE);

        return procListPrefs.contains(procName);
    }

    public static void resetProcList(Context context) {
        if (null == procListPrefs)
            procListPrefs = context.getSharedPreferences("key_proc_list_preference", Context.MODE_PRIVATE);

        Editor editor = procListPrefs.edit();
        // An editor's clear() is applied before its puts no matter the call order, so the file
        // ends with exactly the four entries below.
        editor.clear();
        // Each name is its own key and value; isProcInList looks only at the keys.
        editor.putString("com.android.phone", "com.android.phone");
        editor.putString("com.android.providers.telephony", "com.android.providers.telephony");
        editor.putString("android.process.acore", "android.process.acore");
        editor.putString("system", "system");
        editor.commit();
    }

    // 取该键保存的时刻（时、分），换算为今天的对应时间；未保存时 start_time 默认 0 点，其余默认 8 点
    public static long getTimeOfToday(Context context, String key) {
        SharedPreferences prefs = getMainPrefs(context);
        // 0 doubles as the "not stored" marker, so a stored value of exactly 0 also takes the
        // default path.
        long time = prefs.getLong(key, 0L);
        calendar = Calendar.getInstance();
        if (time == 0L) {
            int defaultHour = STARTTIME.equals(key) ? 0 : 8;
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR_OF_DAY, defaultHour);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            time = calendar.getTimeInMillis();
        }
        // Only the hour and minute of the stored instant are kept and moved onto today's date.
        // Example: a value saved at 22:30 on an earlier day returns today at 22:30:00.000. With
        // nothing saved and key start_time, the default path makes today at 00:00, which this step
        // reproduces unchanged.
        Calendar saved = Calendar.getInstance();
        saved.setTimeInMillis(time);
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, saved.get(Calendar.HOUR_OF_DAY));
        calendar.set(Calendar.MINUTE, saved.get(Calendar.MINUTE));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Stores the full timestamp, though getTimeOfToday later uses only its hour and minute.
     */
    public static void setTime(Context context, String key, long time) {
        getMainPrefs(context).edit().putLong(key, time).commit();
    }

    /**
     * The mode id is stored as an int; getTimePeriod returns 1 when none was set.
     */
    public static void setTimePeriod(Context context, int modeId) {
        Editor editor = getMainPrefs(context).edit();
        editor.putInt(TIMEPERIOD, modeId);
        editor.commit();
    }

    public static int getTimePeriod(Context context) {
        return getMainPrefs(context).getInt(TIMEPERIOD, 1);
    }

    public static void setUserSetModeTime(Context context, long millis) {
        getMainPrefs(context).edit().putLong(USER_SETMODE_TIME, millis).commit();
    }


    /**
     * 0 when no mode time was ever stored.
     */
    public static long getUserSetModeTime(Context context) {
        return getMainPrefs(context).getLong(USER_SETMODE_TIME, 0L);
    }

    public static void setSoftVersion(Context context, int SoftVersion) {
        Editor editor = getMainPrefs(context).edit();
        editor.putInt(SOFTVERSION, SoftVersion);
        editor.commit();
    }

    public static int getSoftVersion(Context context) {
        return getMainPrefs(context).getInt(SOFTVERSION, 0);
    }

    public static boolean isBatteryModeDbInitialized(Context context) {
        return getMainPrefs(context).getBoolean(BATTERY_MODE_DB_INITED, false);
    }

    /**
     * Only ever writes true; this class has no method that sets the flag back to false.
     */
    public static void markBatteryModeDbInitialized(Context context) {
        getMainPrefs(context).edit().putBoolean(BATTERY_MODE_DB_INITED, true).commit();
    }

    /**
     * Stamps the current wall-clock time in milliseconds; getLastBoostTime returns 0 until the
     * first boost is recorded.
     */
    public static void recordBoostTime(Context context) {
        getMainPrefs(context).edit().putLong(LAST_BOOST_TIME, System.currentTimeMillis()).commit();
    }

    public static long getLastBoostTime(Context context) {
        return getMainPrefs(context).getLong(LAST_BOOST_TIME, 0L);
    }

    public static boolean isLastTimeNotFull(Context context) {
        return getMainPrefs(context).getBoolean(LASTTIME_NOT_FULL, false);
    }

    public static void setLastTimeNotFull(Context context, boolean lastTimeNotFullMode) {
        getMainPrefs(context).edit().putBoolean(LASTTIME_NOT_FULL, lastTimeNotFullMode).commit();
    }

    /**
     * -1 means no level has been stored.
     */
    public static int getFullLevel(Context context) {
        return getMainPrefs(context).getInt(FULLLEVEL, -1);
    }

    public static void setFullLevel(Context context, int level) {
        getMainPrefs(context).edit().putInt(FULLLEVEL, level).commit();
    }

    /**
     * The memory figures are plain ints defaulting to 0; their unit is whatever the callers store.
     */
    public static int getCleanMemory(Context context) {
        return getMainPrefs(context).getInt(CLEANMEMORY, 0);
    }

    public static void setCleanMemory(Context context, int memory) {
        getMainPrefs(context).edit().putInt(CLEANMEMORY, memory).commit();
    }

    public static int getLastUsedMemory(Context context) {
        return getMainPrefs(context).getInt(LASTUSEDMEMORY, 0);
    }

    public static void setLastUsedMemory(Context context, int memory) {
        getMainPrefs(context).edit().putInt(LASTUSEDMEMORY, memory).commit();
    }

    public static int getBoosterClean(Context context) {
        return getMainPrefs(context).getInt("booster_clean", 0);
    }

    public static int getSecondBoosterNum(Context context) {
        return getMainPrefs(context).getInt("second_booster_num", 0);
    }

    public static void setSecondBoosterNum(Context context, int num) {
        Editor editor = getMainPrefs(context).edit();
        editor.putInt("second_booster_num", num);
        editor.commit();
    }

    public static int getFirstCleanJunk(Context context) {
        return getMainPrefs(context).getInt("first_clean_junk", 0);
    }

    public static void setFirstCleanJunk(Context context, int value) {
        Editor editor = getMainPrefs(context).edit();
        editor.putInt("first_clean_junk", value);
        editor.commit();
    }

    /**
     * Returns a boxed Long from the primitive getLong, defaulting to 0.
     */
    public static Long getCleanJunk(Context context) {
        return getMainPrefs(context).getLong("clean_junk", 0L);
    }

    /**
     * The Long is unboxed for putLong, so passing null throws NullPointerException.
     */
    public static void setCleanJunk(Context context, Long size) {
        getMainPrefs(context).edit().putLong("clean_junk", size).commit();
    }

    /**
     * Uses the application context instead of a parameter, and apply(), so the write reaches disk
     * asynchronously.
     */
    public static void setDidCleanJunk(boolean didClean) {
        Editor editor = getMainPrefs(MobileGuardApplication.getAppContext()).edit();
        editor.putBoolean("key_did_clean_junk", didClean);
        editor.apply();
    }

    /**
     * Reads through the application context, so it needs no caller context; returns false until
     * setDidCleanJunk(true) runs.
     */
    public static boolean didCleanJunk() {
        return getMainPrefs(MobileGuardApplication.getAppContext()).getBoolean("key_did_clean_junk", false);
    }

    public static int getShowCleanPush(Context context) {
        return getMainPrefs(context).getInt("key_show_clean_push", 0);
    }

    public static void setShowCleanPush(Context context, int value) {
        Editor editor = getMainPrefs(context).edit();
        editor.putInt("key_show_clean_push", value);
        editor.commit();
    }

    public static boolean isCleanPushClicked(Context context) {
        return getMainPrefs(context).getBoolean("key_clean_push_click", false);
    }

    public static void setCleanPushClicked(Context context, boolean clicked) {
        getMainPrefs(context).edit().putBoolean("key_clean_push_click", clicked).commit();
    }

    public static boolean isAutoKill(Context context) {
        return getMainPrefs(context).getBoolean("key_auto_kill", false);
    }

    public static void setAutoKill(Context context, boolean autoKill) {
        Editor editor = getMainPrefs(context).edit();
        editor.putBoolean("key_auto_kill", autoKill);
        editor.commit();
    }

    /**
     * The level is stored as a String, so it is parsed here; a stored value that is not a decimal
     * integer throws NumberFormatException. The default "2" yields 2.
     */
    public static int getAutoKillLevel(Context context) {
        return Integer.parseInt(getMainPrefs(context).getString("key_auto_kill_level", "2"));
    }

    public static void setAutoKillLevel(Context context, int level) {
        Editor editor = getMainPrefs(context).edit();
        // Written as a decimal string so getAutoKillLevel can parse it back; for example, 3
        // becomes "3".
        editor.putString("key_auto_kill_level", "" + level);
        editor.commit();
    }


    /**
     * -1 marks that no time has been recorded, both here and for the scan cost time below.
     */
    public static long getLastDeleteCacheTime(Context context) {
        return getMainPrefs(context).getLong("key_last_delete_cache_time", -1L);
    }

    public static void setLastDeleteCacheTime(Context context, long time) {
        getMainPrefs(context).edit().putLong("key_last_delete_cache_time", time).commit();
    }

    public static long getLastScanCostTime(Context context) {
        return getMainPrefs(context).getLong("key_lastscan_costtime", -1L);
    }

    public static void setLastScanCostTime(Context context, long time) {
        getMainPrefs(context).edit().putLong("key_lastscan_costtime", time).commit();
    }

    /**
     * -1 when never set; boxed like getCleanJunk.
     */
    public static Long getNextTime(Context context) {
        return getMainPrefs(context).getLong("key_next_time", -1L);
    }

    /**
     * The first call stores and returns the given time; later calls ignore the argument and return
     * the stored value. Example: with no key, getOrInitNextTime(ctx, 1000) writes and returns
     * 1000, and a later call with 5000 still returns 1000.
     */
    public static long getOrInitNextTime(Context context, long time) {
        if (!getMainPrefs(context).contains("key_next_time")) {
            setNextTime(context, time);
        } else {
            time = getNextTime(context);
        }
        return time;
    }

    /**
     * Returns the time it stored.
     */
    public static long setNextTime(Context context, long time) {
        Editor editor = getMainPrefs(context).edit();
        editor.putLong("key_next_time", time);
        editor.commit();
        return time;
    }

    public static void setOldVersionCode(Context context, int versioncode) {
        getMainPrefs(context).edit().putInt("key_old_versioncode", versioncode).commit();
    }

    /**
     * 0 when no version code was stored; the same holds for the current version code.
     */
    public static int getOldVersionCode(Context context) {
        return getMainPrefs(context).getInt("key_old_versioncode", 0);
    }

    public static void setCurrentVersionCode(Context context, int versioncode) {
        getMainPrefs(context).edit().putInt("key_current_versioncode", versioncode).commit();
    }

    public static int getCurrentVersionCode(Context context) {
        return getMainPrefs(context).getInt("key_current_versioncode", 0);
    }

    /**
     * Returns 0 until setWifiDoctorState writes a value.
     */
    public static int getWifiDoctorState() {
        // Kept in the same file as the per-package uninstall sizes, under a fixed key.
        return uninstallPrefs.getInt("WIFI_DOCTOR_STATE", 0);
    }

    /**
     * 设置WIFI状态
     */
    public static void setWifiDoctorState(int state) {
        // Written with apply(), so the disk write is asynchronous.
        Editor edit = uninstallPrefs.edit();
        edit.putInt("WIFI_DOCTOR_STATE", state);
        edit.apply();
    }


    /**
     * Initialized when AppPrefs is first loaded, so the application context must already be
     * available at that point. Unlike the other files, this one is not opened lazily.
     */
    public static final SharedPreferences uninstallPrefs = MobileGuardApplication.getAppContext().getSharedPreferences("uninstall_list_preference", Context.MODE_PRIVATE);

    /**
     * Keyed by package name, with one long per package in the uninstall file.
     */
    public static void setUninstallSize(String packageName, long size) {
        Editor editor = uninstallPrefs.edit();
        editor.putLong(packageName, size);
        editor.commit();
    }

    public static long getUninstallSize(String packageName) {
        // 0 when no size has been recorded for the package.
        return uninstallPrefs.getLong(packageName, 0);
    }

    /**
     * Removing the entry drops the stored size, so getUninstallSize returns 0 for that package
     * again.
     */
    public static void removeFromUninstallList(String packageName) {
        Editor editor = uninstallPrefs.edit();
        editor.remove(packageName);
        editor.commit();
    }


    /**
     * Writes on a new background thread and returns true at once, so the result does not say
     * whether the value was saved. The stored time moves forward only when the new time exceeds it
     * by more than 259,200,000 ms, that is 3 × 24 × 3600 × 1000.
     */
    public static boolean saveAdShowTime(final Context ctx, final long Adtime) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long time = Adtime;
                // With nothing stored this reads 0, so any current epoch time passes the check and
                // is saved.
                long active = getAdShowTime(ctx);
                // 距上次记录超过三天才更新
                if (time - active > 259200000) {
                    SharedPreferences prefs = getPrefs(ctx);
                    Editor editor = prefs.edit();
                    editor.putLong(ADSHOWTIME, time);
                    editor.commit();
                }
            }
        }).start();
        return true;
    }

    /**
     * 0 until saveAdShowTime first writes.
     */
    public static long getAdShowTime(Context ctx) {
        return getPrefs(ctx).getLong(ADSHOWTIME, 0);
    }
}
