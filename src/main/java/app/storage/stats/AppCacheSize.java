/*
 * Finds an app's total storage size (cache, code and data) by calling PackageManager's hidden
 * getPackageSizeInfo through reflection, on SDK versions below O only. The result comes back on a
 * StatsObserver, which stores it on the owner. For apps that are not system apps, the observer
 * also saves it with AppPrefs under the package name.
 */
package app.storage.stats;

import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.RemoteException;

import app.device.SystemUtils;
import app.prefs.AppPrefs;

import com.soltavex.booster.MobileGuardApplication;

import java.lang.reflect.Method;

public class AppCacheSize {

    public String packageName;
    public boolean hasSize = false;
    public long size;
    public ApplicationInfo appInfo;
    public final PackageManager packageManager = MobileGuardApplication.getInstance().getPackageManager();

    public AppCacheSize(ApplicationInfo appInfo) {
        // A null ApplicationInfo leaves the package name and appInfo null.
        if (appInfo != null) {
            this.packageName = appInfo.packageName;
            this.appInfo = appInfo;
            hasSize = true;
        }
    }

    public long getSize() {
        return size;
    }

    public boolean hasSize() {
        // A size of 0, which is the start value, counts as no size. So a result of exactly 0 lets
        // requestSize ask again.
        return size > 0;
    }

    public void requestSize() {
        if (!hasSize()) {
            // On O and later nothing is requested and the size stays 0. appInfo is read here,
            // outside the try, so it must be non-null.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                String pkgName = appInfo.packageName;
                try {
                    // getPackageSizeInfo is a hidden API, reached through reflection
                    Class<?> packageManagerClass = Class.forName("android.content.pm.PackageManager");
                    Method getPackageSizeInfo = packageManagerClass.getDeclaredMethod("getPackageSizeInfo", new Class[]{String.class, IPackageStatsObserver.class});
                    // The call returns before the size arrives. Any reflection failure is printed
                    // and ignored, and the size stays unchanged.
                    getPackageSizeInfo.invoke(packageManager, new Object[]{pkgName, new StatsObserver(this)});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class StatsObserver extends IPackageStatsObserver.Stub {

        public AppCacheSize owner;

        public StatsObserver(AppCacheSize owner) {
            this.owner = owner;
        }

        @Override
        public void onGetStatsCompleted(final PackageStats stats,
                                        boolean succeeded) throws RemoteException {
            // A failed query leaves the owner's size unchanged.
            if (!succeeded) {
                return;
            }
            // For example, cache 1000, code 20000 and data 5000 give 26000.
            long size = stats.cacheSize + stats.codeSize + stats.dataSize;
            owner.setSize(size);
            // Only apps that are not system apps are written to AppPrefs. System apps keep the
            // size in memory only.
            if (!SystemUtils.isSystemApp(getAppInfo(owner))) {
                AppPrefs.setUninstallSize(owner.getPackageName(), owner.getSize());
            }
        }
    }

    public static ApplicationInfo getAppInfo(AppCacheSize owner) {
        return owner.appInfo;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
