/*
 * Holds one entry of app power usage: a power figure, a percent share, and a label and icon looked
 * up through PackageManager. The two package-name constructors call loadAppInfo directly. The uid
 * constructor calls loadUidInfo, which first checks the per-instance cache keyed by the uid as a
 * decimal string. On a miss for a uid that owns packages, it hands off to resolveUidLabel, which
 * sets label, icon and sourcePackage and stores them back into that cache. compareTo orders
 * entries by power, largest first, so a sorted list starts with the biggest drains.
 */
package app.batterymode.data;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.BatteryStats;

import com.soltavex.booster.batterymode.BatteryInfo;

import java.util.HashMap;

public class AppPowerUsage implements Comparable<AppPowerUsage>
{
    /**
     * The value compareTo sorts on; set by a constructor or setPower.
     */
    public double power;
    public double totalPower;
    public double percent;
    public final Context context;
    public String label;
    public String packageName;
    public Drawable icon;
    public String sourcePackage;
    /**
     * Keyed by Integer.toString of the uid, so uid 10023 is stored under "10023". It belongs to
     * this instance, so only repeated lookups on the same object reuse it.
     */
    public final HashMap<String, CachedAppInfo> cache =
            new HashMap<String, CachedAppInfo>();
    public BatteryStats.Uid uid;
    public long cpuTime;
    public long wakeLockTime;
    public long mobileTime;
    public long wifiTime;
    public long bluetoothTime;
    public long foregroundTime;
    public long backgroundTime;
    
    public static class CachedAppInfo {
        public String packageName;
        public String label;
        public Drawable icon;
    }
    
    public AppPowerUsage(Context context, String packageName, double power){
        this.context=context;
        this.power = power;
        BatteryInfo.DrainType type = BatteryInfo.DrainType.APP;
        this.packageName =packageName;

        loadAppInfo(this.packageName);
    }
    
    
    public void setPercent(double percent) {
        this.percent = percent;
    }

    public void setPower(double power){
        this.power = power;
    }

    public String getPackageName(){
        return this.packageName;
    }
    
    public double getPower(){
        return this.power;
    }

    /**
     * Example: this.power 2.0 and another.power 5.0 give a positive result, so this entry sorts
     * after the larger one.
     */
    @Override
    public int compareTo(AppPowerUsage another) {
        // Sorts by power in descending order.
        return Double.compare(another.getPower(), this.getPower());
    }
    
    
    public double getPercent() {
        return this.percent;
    }
    
    /**
     * Final, so constructors can call it without a subclass override running on a half-built
     * object. If the package is not installed, the exception is printed and label and icon keep
     * their previous values, which are null when this runs from a constructor.
     */
    public final void loadAppInfo(String packageName){

        PackageManager pm = context.getPackageManager();
        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            
            this.icon = info.loadIcon(pm);
            this.label = info.loadLabel(pm).toString();
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }
    
    
    /**
     * Builds the entry the same way as the two-argument constructor.
     */
    public AppPowerUsage(Context context, String packageName, int residentSetSize, double power) {
        this.context= context;
        this.power = power;
        this.packageName =packageName;
        BatteryInfo.DrainType type = BatteryInfo.DrainType.APP;

        loadAppInfo(this.packageName);
    }
    
    
    /**
     * Reads the uid from the argument, but resolveUidLabel reads this.uid, so this.uid must be set
     * before this is called; the uid constructor does so. A cache hit copies the three fields and
     * skips PackageManager entirely. When the uid owns no packages, label, icon and sourcePackage
     * are left as they were.
     */
    public final void loadUidInfo(BatteryStats.Uid uid) {
        int uId = uid.getUid();
        final String uidString = Integer.toString(uId);

        if (this.cache.containsKey(uidString)) {
            final CachedAppInfo info = this.cache.get(uidString);
            sourcePackage = info.packageName;
            label = info.label;
            icon = info.icon;
            return;
        }

        final PackageManager pm = this.context.getPackageManager();
        final String[] pkgs = pm.getPackagesForUid(uId);
        if (pkgs == null) {
            if (uId == 0) {
                BatteryInfo.DrainType type = BatteryInfo.DrainType.KERNEL;
            } else if ("mediaserver".equals(label)) {
                BatteryInfo.DrainType type = BatteryInfo.DrainType.MEDIASERVER;
            }
        } else {
            resolveUidLabel();
        }
    }
    
    /**
     * Power comes from values[0]; with null values it stays at 0.0. With a null uid no lookup
     * happens and label and icon stay null.
     */
    public AppPowerUsage(Context context, BatteryInfo.DrainType type, BatteryStats.Uid uid, double[] values) {
        this.context =context;
        if(values != null){
            this.power = values[0];
        }
        
        this.uid = uid;
        if( this.uid != null )
        {
            loadUidInfo(this.uid);
        }

    }
    
    public final void resolveUidLabel() {
        final PackageManager pm = context.getPackageManager();
        final int uid = this.uid.getUid();

        final Drawable unknownIcon = pm.getDefaultActivityIcon();
        final String[] packages = pm.getPackagesForUid(uid);

        // Fallback label is the bare uid number, for example "1013".
        if (packages == null) {
            label = Integer.toString(uid);
            return;
        }

        final int nPackages = packages.length;
        final String[] packageLabels = new String[nPackages];
        // Labels are filled into a copy so that packages[i] still holds the real package name when
        // sourcePackage is set below.
        System.arraycopy(packages, 0, packageLabels, 0, nPackages);

        // Convert package names to user-facing labels where possible
        for (int i = 0; i < nPackages; i++) {
            try {
                final ApplicationInfo ai = pm.getApplicationInfo(packageLabels[i], 0);
                CharSequence label = ai.loadLabel(pm);
                if (label != null) {
                    packageLabels[i] = label.toString();
                }
                // A nonzero icon resource id means the package declares its own icon. The first
                // such package supplies icon and sourcePackage, and the loop stops, so packages
                // after it keep their raw names in packageLabels.
                if (ai.icon != 0) {
                    sourcePackage =packages[i];
                    icon =ai.loadIcon(pm);
                    break;
                }
            } catch (final PackageManager.NameNotFoundException e) {

            }
        }

        // When no package supplied an icon, the platform's default activity icon is used.
        if (icon == null) {
            icon = unknownIcon;
        }

        // With one package, the label is its app label if it resolved, otherwise its package name.
        if (nPackages == 1) {
            label = packageLabels[0];
        } else {
            // Look for an official name for this UID.
            for (final String pkgName : packages) {
                try {
                    final PackageInfo pi = pm.getPackageInfo(pkgName, 0);
                    // With several packages sharing the uid, the first one that declares a
                    // shared-user label names the whole uid. If none does, label keeps its earlier
                    // value.
                    if (pi.sharedUserLabel != 0) {
                        final CharSequence nm = pm.getText(pkgName,
                                pi.sharedUserLabel, pi.applicationInfo);
                        if (nm != null) {
                            label =nm.toString();
                            if (pi.applicationInfo.icon != 0) {
                                sourcePackage = pkgName;
                                icon =pi.applicationInfo.loadIcon(pm);
                            }
                            break;
                        }
                    }
                } catch (PackageManager.NameNotFoundException e) {}
            }
        }

        // Caches the result under the same uid key that loadUidInfo checks.
        CachedAppInfo info = new CachedAppInfo();
        info.label = label;
        info.icon = icon;
        info.packageName = sourcePackage;
        this.cache.put(Integer.toString(this.uid.getUid()), info);
    }
    
}
