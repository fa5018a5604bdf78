/*
 * Loads per-app battery usage in the background and hands the list to a PowerLoadListener on
 * completion. loadPowerInfos picks a source by SDK level: BatteryInfoSource on API 19 and above,
 * and StatsPowerSource below that. It then drops this app's own entry. StatsPowerSource walks
 * every uid through PowerEstimator with a UidPowerCollector that records each app with non-trivial
 * power. It then scales each value against the largest consumer and sorts from largest to
 * smallest. A null result from the stats source reaches onLoadFinished unchanged.
 */
package app.batterymode.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.BatteryStats;
import android.os.Build;
import android.os.SystemClock;

import app.device.PowerEstimator;
import app.device.SystemUtils;

import com.soltavex.booster.MobileGuardApplication;
import com.soltavex.booster.batterymode.AppPowerDataAdapter;
import com.soltavex.booster.batterymode.BatteryInfo;
import com.soltavex.booster.util.AsyncTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PowerUsageLoader extends AsyncTask<Void, Void, ArrayList<AppPowerDataAdapter.AppPowerInfo>> {

    public final Context context;
    public PowerLoadListener listener;

    public PowerUsageLoader(PowerLoadListener listener) {
        // The application instance is used, so the loader holds no reference to an activity's
        // context.
        this.context = MobileGuardApplication.getInstance();
        this.listener = listener;
    }

    @Override
    public void onProgressUpdate(Void... values) {
        if (listener != null) {
            listener.onLoadStart();
        }
    }

    /**
     * API 19 and above read BatteryInfo; older versions read BatteryStats directly. Returns
     * null when the stats source has nothing.
     */
    public final ArrayList<AppPowerDataAdapter.AppPowerInfo> loadPowerInfos() {
        PowerUsageSource source;
        if (SystemUtils.getSdkVersion() >= Build.VERSION_CODES.KITKAT) {
            source = new BatteryInfoSource();
        } else {
            source = new StatsPowerSource();
        }

        ArrayList<AppPowerDataAdapter.AppPowerInfo> infos = source.getPowerInfos();
        // the stats source yields null when battery stats are unavailable
        if (infos == null) {
            return null;
        }
        // Only one entry for this app's own package is removed. If the package appears more than
        // once, the loop keeps the last match and the earlier ones stay in the list.
        AppPowerDataAdapter.AppPowerInfo myPowerInfo = null;
        for (AppPowerDataAdapter.AppPowerInfo info: infos) {
            if (context.getPackageName().equals(info.getPackageName())) {
                myPowerInfo = info;
            }
        }
        if (myPowerInfo != null) {
            infos.remove(myPowerInfo);
        }
        return infos;
    }

    @Override
    public ArrayList<AppPowerDataAdapter.AppPowerInfo> doInBackground(Void... voids) {
        return loadPowerInfos();
    }

    @Override
    public void onPostExecute(ArrayList<AppPowerDataAdapter.AppPowerInfo> infos) {
        // infos may be null when the stats source had no battery stats, so the listener must
        // handle null.
        if (listener != null) {
            listener.onLoadFinished(infos);
        }
    }

    public interface PowerUsageSource {
        ArrayList<AppPowerDataAdapter.AppPowerInfo> getPowerInfos();
    }

    public class BatteryInfoSource implements PowerUsageSource {
        @Override
        public ArrayList<AppPowerDataAdapter.AppPowerInfo> getPowerInfos() {
            BatteryInfo info = new BatteryInfo(context);
            // Each app usage becomes one entry that carries its package name and its percent as
            // reported.
            info.loadUsage(0.01);

            ArrayList<AppPowerDataAdapter.AppPowerInfo> powerInfos = new ArrayList<AppPowerDataAdapter.AppPowerInfo>();
            for (AppPowerUsage appInfo : info.getAppUsages()) {
                powerInfos.add(new AppPowerDataAdapter.AppPowerInfo(appInfo.getPackageName(), appInfo.getPercent()));
            }
            return powerInfos;
        }
    }

    public class StatsPowerSource implements PowerUsageSource {
        /**
         * This stats type is passed unchanged to every BatteryStats and PowerEstimator call, so
         * all values come from the same accounting period.
         */
        public int statsType = 3;
        public BatteryStats batteryStats;
        public PackageManager packageManager;

        public StatsPowerSource() {
            // This can be null. In that case getPowerInfos returns null.
            this.batteryStats = PowerEstimator.getBatteryStats();
            packageManager = context.getPackageManager();
        }

        public class UidPowerCollector implements PowerEstimator.UidFilter {

            public long realtime;
            public double totalPower = 0;
            public double maxPower = 0;
            public ArrayList<AppPowerDataAdapter.AppPowerInfo> powerInfos =
                    new ArrayList<AppPowerDataAdapter.AppPowerInfo>();

            public UidPowerCollector(long realtime) {
                this.realtime = realtime;
            }

            @Override
            public boolean isExcluded(BatteryStats.Uid uid) {
                // Each uid's power is worked out here and added to the total. The method is used
                // only for this side effect on the collector.
                double power = PowerEstimator.getUidPower(context, uid, realtime, batteryStats, statsType);
                totalPower += power;
                // Values at or below this tiny threshold count as zero, so those uids add no entry
                // and cannot become the maximum.
                if (power > 0.0000001) {
                    String[] packageNames = packageManager.getPackagesForUid(uid.getUid());
                    // A uid shared by several packages is credited only to the first name
                    // returned. A uid with no packages adds no entry but can still set maxPower.
                    if (packageNames != null && packageNames.length > 0) {
                        powerInfos.add(new AppPowerDataAdapter.AppPowerInfo(packageNames[0], power));
                    }

                    if (power - maxPower > 0.0000001) {
                        maxPower = power;
                    }
                }
                // No uid is ever excluded.
                return false;
            }

            public ArrayList<AppPowerDataAdapter.AppPowerInfo> sortedResults() {
                // scale each entry relative to the largest consumer
                for (AppPowerDataAdapter.AppPowerInfo info: powerInfos) {
                    // Values become percent of the largest consumer. With powers 2.0 and 0.5, the
                    // entries become 100 and 25. When the largest uid had no package, the top
                    // entry falls below 100. maxPower is positive whenever the list has any entry.
                    info.setBatteryPercent(info.getBatteryPercent() * 100 / maxPower);
                }
                Collections.sort(powerInfos, new Comparator<AppPowerDataAdapter.AppPowerInfo>() {
                    @Override
                    public int compare(AppPowerDataAdapter.AppPowerInfo first, AppPowerDataAdapter.AppPowerInfo second) {
                        // Largest first; Collections.sort is stable, so equal entries keep their
                        // collection order.
                        return Double.compare(second.getBatteryPercent(), first.getBatteryPercent());
                    }
                });
                return powerInfos;
            }
        }

        @Override
        public ArrayList<AppPowerDataAdapter.AppPowerInfo> getPowerInfos() {
            if (batteryStats == null) {
                return null;
            }
            // elapsedRealtime is in milliseconds, and the product gives microseconds for
            // computeBatteryRealtime.
            long rawRealTime = SystemClock.elapsedRealtime() * 1000;
            long batteryRealTime = batteryStats.computeBatteryRealtime(rawRealTime, statsType);

            UidPowerCollector collector = new UidPowerCollector(batteryRealTime);

            // This walk over every uid fills the collector through isExcluded. It must run before
            // sortedResults reads the collected entries.
            PowerEstimator.getTotalPower(context, batteryRealTime, batteryStats, statsType, collector);
            return collector.sortedResults();
        }
    }

    public interface PowerLoadListener {

        void onLoadStart();

        void onLoadFinished(ArrayList<AppPowerDataAdapter.AppPowerInfo> appPowerInfos);
    }
}
