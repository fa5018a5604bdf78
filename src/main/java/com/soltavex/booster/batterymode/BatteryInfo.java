/*
 * Builds the per-app battery list from BatteryStats. loadUsage reads the stats since the last
 * charge, asks PowerEstimator for each uid's power, and turns each app's power into a share of the
 * summed power before it filters and sorts. The result lives in appUsages. getAppUsages returns
 * that same list, so callers see it change on the next load.
 */
package com.soltavex.booster.batterymode;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.BatteryStats;
import android.os.SystemClock;
import android.util.SparseArray;

import app.batterymode.data.AppPowerUsage;
import app.device.PowerEstimator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Per-app battery use since the last charge, as shares of the power used by all uids. The stats
 * come from PowerEstimator.getBatteryStats(), so the list stays empty where they can't be read.
 */
public class BatteryInfo {

    public enum DrainType { IDLE, CELL, PHONE, WIFI, BLUETOOTH, SCREEN, APP, KERNEL, MEDIASERVER }

    private final Context context;
    private final List<AppPowerUsage> appUsages = new ArrayList<AppPowerUsage>();

    public BatteryInfo(Context context) {
        this.context = context;
    }

    /**
     * Keeps the apps whose share is at least minPercent, the largest first.
     */
    public void loadUsage(double minPercent) {
        // Cleared first, so a failed read leaves an empty list rather than the previous results.
        appUsages.clear();
        BatteryStats stats = PowerEstimator.getBatteryStats();
        if (stats == null) {
            return;
        }
        int statsType = BatteryStats.STATS_SINCE_CHARGED;
        // elapsedRealtime is in milliseconds, while computeBatteryRealtime takes microseconds,
        // hence the factor 1000.
        long realtime = stats.computeBatteryRealtime(SystemClock.elapsedRealtime() * 1000, statsType);
        PackageManager pm = context.getPackageManager();
        List<AppPowerUsage> usages = new ArrayList<AppPowerUsage>();
        double totalPower = 0;
        SparseArray<? extends BatteryStats.Uid> uids = stats.getUidStats();
        for (int i = 0; i < uids.size(); i++) {
            BatteryStats.Uid uid = uids.valueAt(i);
            double power = PowerEstimator.getUidPower(context, uid, realtime, stats, statsType);
            // Every uid's power counts toward the total, even a uid with no package, so the kept
            // shares can sum below 100. Example: powers 30, 10 and 60, with the 60 on a
            // package-less uid, give 30% and 10%.
            totalPower += power;
            String[] packages = pm.getPackagesForUid(uid.getUid());
            if (power > 0 && packages != null && packages.length > 0) {
                // Only the first package name stands for a uid that several packages share.
                usages.add(new AppPowerUsage(context, packages[0], power));
            }
        }
        for (AppPowerUsage usage : usages) {
            usage.setPercent(usage.getPower() / totalPower * 100);
            // With the example above, a minPercent of 15 keeps only the 30% app.
            if (usage.getPercent() >= minPercent) {
                appUsages.add(usage);
            }
        }
        Collections.sort(appUsages);
    }

    public List<AppPowerUsage> getAppUsages() {
        return appUsages;
    }
}
