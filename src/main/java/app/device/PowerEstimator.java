/*
 * Estimates battery drain from Android's hidden BatteryStats and the device PowerProfile:
 * device-wide Wi-Fi, Bluetooth and radio figures, and per-UID figures from CPU time per speed
 * step, network bytes and sensor time. getBatteryStats rebuilds a BatteryStats from the system
 * service's parcelled snapshot, which callers pass back in with a stats type and realtime. All
 * power lookups share one lazily built PowerProfile, and getCostPerByte caches its first nonzero
 * result in a static field that later per-UID network estimates reuse. getTotalPower sums the
 * per-UID parts over every UID the optional filter keeps.
 */
package app.device;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.BatteryStats;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.util.SparseArray;

import com.android.internal.app.IBatteryStats;
import com.android.internal.os.PowerProfile;

import java.util.Map;

/**
 * Estimates the amount of cost per battery stats type.
 */
public class PowerEstimator {

    /**
     * Multiplies power by time over 1000; for example 150 and 2000 give 300. The Wi-Fi and radio
     * totals divide once more by 1000.
     */
    public static double computeEnergy(long time, double power) {
        return power * (time / 1000.0);
    }

    /**
     * Returns 0 whatever the profile holds, because the on time and the ping count are both fixed
     * at 0.
     */
    public static double getBluetoothPower(Context context, long realTime, BatteryStats stats, int statsType) {
        double total = 0.0;
        // Bluetooth On Time
        long bluetoothOnTime = 0; // Android 15's BatteryStats keeps no Bluetooth on time or ping count
        double bluetoothOnPower = getBluetoothOnPower(context);
        total += computeEnergy(bluetoothOnTime, bluetoothOnPower);
        long batteryPingCount = 0;
        double energyPerPing = getAveragePower(context, PowerProfile.POWER_BLUETOOTH_AT_CMD);
        total += (batteryPingCount * energyPerPing);
        return total / 1000.0;
    }


    /**
     * Built from the first context passed to getPowerProfile and then shared by every lookup here.
     */
    public static PowerProfile powerProfile;

    public static double getBluetoothOnPower(Context context) {
        return getAveragePower(context, PowerProfile.POWER_BLUETOOTH_ON);
    }

    public static double getWifiOnPower(Context context) {
        return getAveragePower(context, PowerProfile.POWER_WIFI_ON);
    }

    /**
     * Prices only the global Wi-Fi running time; catching Error as well as Exception turns a
     * linkage error from a hidden method missing on the device into a result of 0 instead of a
     * crash.
     */
    public static double getWifiPower(Context context, long realTime, BatteryStats stats, int statsType) {
        double total = 0.0;
        try {
            // Wifi on time
            long wifiOnTime = stats.getGlobalWifiRunningTime(realTime, statsType);
            double wifiOnPower = getWifiOnPower(context);
            total += computeEnergy(wifiOnTime, wifiOnPower);
        } catch (Exception ex) {
            ex.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return total / 1000.0;
    }

    /**
     * Holds the last nonzero cost per byte; any value above 1e-7 is returned as is by later calls,
     * whatever stats or statsType they pass.
     */
    public static double cachedBytePower;

    public static double getCostPerByte(Context context, BatteryStats stats, int statsType) {
        // Reuse the value computed before, if any
        double cached = cachedBytePower;
        if (cached > 1.0e-7) {
            return cached;
        }
        // Per-hour costs of the wifi and the radio
        double wifiCost = getWifiActivePower(context) / 3600.0;
        double radioCost = getRadioActivePower(context) / 3600.0;
        // Get RADIO TCP bytes for the specified statsType
        long mobileTcpBytes = stats.getNetworkActivityBytes(BatteryStats.NETWORK_MOBILE_RX_DATA, statsType)
                + stats.getNetworkActivityBytes(BatteryStats.NETWORK_MOBILE_TX_DATA, statsType);
        // Everything else counts as WIFI data TCP bytes
        long wifiTcpBytes = stats.getNetworkActivityBytes(BatteryStats.NETWORK_WIFI_RX_DATA, statsType)
                + stats.getNetworkActivityBytes(BatteryStats.NETWORK_WIFI_TX_DATA, statsType);
        // Get radio uptime
        long radioUptimeMs = stats.getMobileRadioActiveTime(SystemClock.elapsedRealtime() * 1000, statsType) / 1000L;
        // Bits per second of mobile data, assuming 200000 when no radio uptime is recorded or the
        // rate would come out as 0 (no or too few mobile bytes), which would divide by zero below.
        // The division is done on longs, so it truncates before conversion. Example: 1000000 bytes
        // over 40000 gives 8*1000000*1000/40000 = 200000.
        double mobileBps = radioUptimeMs != 0L && 8L * mobileTcpBytes * 1000L >= radioUptimeMs
                ? 8L * mobileTcpBytes * 1000L / radioUptimeMs : 200000L;
        // For example, a radio cost of 0.1 at the default 200000 bits, or 25000 bytes, per second
        // gives 0.000004 per byte.
        double mobilePowerPerByte = radioCost / (mobileBps / 8.0);
        // 125 kB per second over wifi
        double wifiPowerPerByte = wifiCost / 125000.0;
        // The result is the byte-weighted average of both rates, also cached; 1000 mobile bytes at
        // 0.000004 and 3000 Wi-Fi bytes at 0.000001 give (0.004 + 0.003) / 4000 = 0.00000175.
        long totalBytes = wifiTcpBytes + mobileTcpBytes;
        if (totalBytes != 0L) {
            return cachedBytePower = (mobilePowerPerByte * mobileTcpBytes
                    + wifiPowerPerByte * wifiTcpBytes) / totalBytes;
        }
        // With no traffic, 0 is returned but not cached, so the next call computes again.
        return 0.0;
    }

    /**
     * Computes the cost per byte once before the loop; a null filter keeps every UID. Device-wide
     * Wi-Fi, Bluetooth and radio figures are not added, and realTime is used only for sensor time.
     */
    public static double getTotalPower(Context context, long realTime, BatteryStats stats,
                                       int statsType, UidFilter filter) {
        final double mCostPerByte = getCostPerByte(context, stats, statsType);
        double total = 0.0;
        SparseArray<? extends BatteryStats.Uid> uidStats = stats.getUidStats();
        for (int i = 0; i < uidStats.size(); i++) {
            BatteryStats.Uid uid = uidStats.valueAt(i);
            if (filter != null && filter.isExcluded(uid)) {
                continue;
            }
            double myOnCPUSEC = getUidCpuPower(context, uid, statsType);
            double myDataSec = getUidNetworkPower(context, stats, uid, statsType, mCostPerByte);
            double mySensorsSec = getUidSensorPower(context, realTime, uid, statsType);
            Log2.debug(String.format("(:CPU %f :NET %f :SEN %f :SUM %f)", myOnCPUSEC, myDataSec,
                    mySensorsSec, myOnCPUSEC + myDataSec + mySensorsSec));
            total += myOnCPUSEC + myDataSec + mySensorsSec;
        }
        return total;
    }

    /**
     * Gives the same sum as one pass of the getTotalPower loop, for a single UID with no filter.
     */
    public static double getUidPower(Context context, BatteryStats.Uid uid, long realTime, BatteryStats stats,
                                     int statsType) {
        final double costPerByte = getCostPerByte(context, stats, statsType);
        double cpuPower = getUidCpuPower(context, uid, statsType);
        double networkPower = getUidNetworkPower(context, stats, uid, statsType, costPerByte);
        double sensorPower = getUidSensorPower(context, realTime, uid, statsType);
        Log2.debug(String.format("(:CPU %f :NET %f :SEN %f :SUM %f)", cpuPower, networkPower,
                sensorPower, cpuPower + networkPower + sensorPower));
        return cpuPower + sensorPower + networkPower;
    }

    public static double getWifiActivePower(Context c) {
        return getAveragePower(c, PowerProfile.POWER_WIFI_ACTIVE);
    }

    /**
     * Prices the time at each of the five signal strength levels 0 to 4 at that level's radio-on
     * power, adds scanning time, and scales the sum by 1/1000 like getWifiPower.
     */
    public static double getMobileRadioPower(Context context, long realtime, BatteryStats stats, int type) {
        double total = 0.0;
        for (int i = 0; i < 5; i++) {
            long strengthTime = stats.getPhoneSignalStrengthTime(i, realtime, type);
            double strengthPower = getRadioOnPower(context, i);
            total += computeEnergy(strengthTime, strengthPower);
        }
        long scanningTime = stats.getPhoneSignalScanningTime(realtime, type);
        double scanningPower = getRadioScanningPower(context);
        total += computeEnergy(scanningTime, scanningPower);
        return total / 1000.0;
    }

    public static double getRadioOnPower(Context c, int signalLevel) {
        return getAveragePowerAtLevel(c, PowerProfile.POWER_RADIO_ON, signalLevel);
    }

    public static double getRadioScanningPower(Context c) {
        return getAveragePower(c, PowerProfile.POWER_RADIO_SCANNING);
    }

    public static double getRadioActivePower(Context c) {
        return getAveragePower(c, PowerProfile.POWER_RADIO_ACTIVE);
    }

    public static final double getGpsOnPower(Context context) {
        return getAveragePower(context, PowerProfile.POWER_GPS_ON);
    }

    /**
     * Only CPU cluster 0 is counted, and getUidCpuPower reads step times for that cluster alone.
     */
    public static final int getCpuSpeedStepCount(Context context) {
        return getPowerProfile(context).getNumSpeedStepsInCpuCluster(0);
    }

    public static final double getCpuActivePower(Context context, int speedStep) {
        return getAveragePowerAtLevel(context, PowerProfile.POWER_CPU_ACTIVE, speedStep);
    }

    /**
     * Splits each process's user plus system time across speed steps in proportion to the UID's
     * time at each step, weighted by step power. For example, step times 30 and 10 give shares
     * 0.75 and 0.25; a process time of 100 becomes 1000, and step powers 100 and 200 add 75000 +
     * 50000, returned as 125. No process stats give 0.
     */
    public static double getUidCpuPower(Context context, BatteryStats.Uid uid, int type) {
        final int steps = getCpuSpeedStepCount(context);
        double[] powerUsage = new double[steps];
        long[] timeUsage = new long[steps];
        for (int i = 0; i < steps; i++) {
            powerUsage[i] = getCpuActivePower(context, i);
        }
        double total = 0.0;
        int totalTime = 0;
        Map<String, ? extends BatteryStats.Uid.Proc> processStats = uid.getProcessStats();
        if (processStats.size() > 0) {
            for (Map.Entry<String, ? extends BatteryStats.Uid.Proc> procEntry : processStats.entrySet()) {
                Log2.warn("Process name = " + procEntry.getKey());
                BatteryStats.Uid.Proc proc = procEntry.getValue();
                // Get the total time specified by this procEntry stats type
                long upTime = proc.getUserTime(type);
                long sysTime = proc.getSystemTime(type);
                long myTime = (upTime + sysTime);
                // The step times belong to the UID, so every process of the UID gets the same
                // shares.
                totalTime = 0;
                for (int i = 0; i < steps; i++) {
                    timeUsage[i] = uid.getTimeAtCpuSpeed(0, i, type);
                    totalTime = (int) (totalTime + timeUsage[i]);
                }
                // Make sure we don't divide by zero
                if (totalTime == 0) {
                    // With no recorded step time every share is 0, so the process adds nothing
                    // instead of dividing by zero.
                    totalTime = 1;
                }
                double cpuTime = myTime * 10;
                double powerForProc = 0.0;
                for (int i = 0; i < steps; i++) {
                    powerForProc += (timeUsage[i] / (double) totalTime) * cpuTime * powerUsage[i];
                }
                total += (powerForProc);
            }
        }
        return (total / 1000.0);
    }

    /**
     * Each sensor's time is divided by 1000 and priced at the profile's GPS power for the GPS
     * handle, or at the power SensorManager reports for the sensor looked up by that handle, or 0
     * when that lookup returns null. For example, power 0.5 over 4000000 becomes 4000 and adds
     * 2.0.
     */
    public static double getUidSensorPower(Context context, long realTime, BatteryStats.Uid uid, int type) {
        double total = 0;
        SparseArray<? extends BatteryStats.Uid.Sensor> sensorStats = uid.getSensorStats();
        SensorManager sensorManager = ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        for (int i = 0; i < sensorStats.size(); i++) {
            BatteryStats.Uid.Sensor sensor = sensorStats.valueAt(i);
            int sensorHandle = sensor.getHandle();
            BatteryStats.Timer timer = sensor.getSensorTime();
            long sensorTime = timer.getTotalTimeLocked(realTime, type) / 1000;
            double multiplier = 0.0;
            switch (sensorHandle) {
                case BatteryStats.Uid.Sensor.GPS:
                    multiplier = getGpsOnPower(context);
                    break;
                default:
                    Sensor s = sensorManager.getDefaultSensor(sensorHandle);
                    if (s != null) {
                        multiplier = s.getPower();
                        Log2.warn("Got sensor " + s.getName() + " with power = " + multiplier);
                    }
            }
            total += (multiplier * sensorTime) / 1000.0;
        }
        return total;
    }

    /**
     * Prices all mobile and Wi-Fi bytes received and sent at one shared cost; 4000 bytes at
     * 0.00000175 give 0.007.
     */
    public static double getUidNetworkPower(Context context, BatteryStats stats, BatteryStats.Uid uid, int type, double costPerByte) {
        double total = 0.0;
        // Net power computation
        long rcvdBytes = uid.getNetworkActivityBytes(BatteryStats.NETWORK_MOBILE_RX_DATA, type)
                + uid.getNetworkActivityBytes(BatteryStats.NETWORK_WIFI_RX_DATA, type);
        long sentBytes = uid.getNetworkActivityBytes(BatteryStats.NETWORK_MOBILE_TX_DATA, type)
                + uid.getNetworkActivityBytes(BatteryStats.NETWORK_WIFI_TX_DATA, type);
        long myTotalData = (rcvdBytes + sentBytes);
        total = myTotalData * costPerByte;
        return total;
    }

    public static double getAveragePower(Context context, String type) {
        PowerProfile p = getPowerProfile(context);
        return p.getAveragePower(type);
    }

    public static double getAveragePowerAtLevel(Context context, String type, int level) {
        PowerProfile p = getPowerProfile(context);
        return p.getAveragePower(type, level);
    }

    public static PowerProfile getPowerProfile(Context context) {
        if (powerProfile == null) {
            powerProfile = new PowerProfile(context);
        }
        return powerProfile;
    }

    /**
     * The snapshot bytes are unmarshalled into a fresh Parcel, rewound to position 0 so the
     * creator reads from the start, then recycled. Any failure returns null, which callers must
     * check before using the estimators above.
     */
    public static BatteryStats getBatteryStats() {
        BatteryStats mStats = null;
        // With no service registered, asInterface yields null and getStatistics then throws. That
        // is caught below, so the method returns null. getStatistics and BatteryStatsImpl are
        // reached by reflection, as the SDK built against lacks them; where the system lacks
        // them too, the lookup throws and is caught the same way.
        IBatteryStats bs = IBatteryStats.Stub.asInterface(ServiceManager.getService(getBatteryStatsServiceName()));
        try {
            byte[] data = (byte[]) IBatteryStats.class.getMethod("getStatistics").invoke(bs);
            Parcel p = Parcel.obtain();
            p.unmarshall(data, 0, data.length);
            p.setDataPosition(0);
            Parcelable.Creator<?> creator = (Parcelable.Creator<?>) Class
                    .forName("com.android.internal.os.BatteryStatsImpl").getField("CREATOR").get(null);
            mStats = (BatteryStats) creator.createFromParcel(p);
            p.recycle();
        } catch (Exception e) {
            Log2.debug("RemoteException:" + e);
            mStats = null;
        }
        return mStats;
    }

    public static String getBatteryStatsServiceName() {
        // Uses "batterystats" above JELLY_BEAN_MR2, API 18, and "batteryinfo" at or below it.
        return SystemUtils.getSdkVersion() > Build.VERSION_CODES.JELLY_BEAN_MR2 ? "batterystats" : "batteryinfo";
    }

    /**
     * Returning true for a UID drops it from getTotalPower's sum.
     */
    public interface UidFilter {
        public boolean isExcluded(BatteryStats.Uid uid);
    }

}
