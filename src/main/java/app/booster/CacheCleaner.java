/*
 * Frees memory and measures app caches. cleanRunningTasks kills the selected running tasks and
 * records the estimated memory left in use. loadPackageSizes asks the package manager, through
 * reflection on the hidden getPackageSizeInfo method, for the size of every non-system app except
 * this one. The answers arrive asynchronously in one shared CacheSizeObserver that adds them up,
 * and takeTotalCacheSize reads and resets that sum under the observer's lock. A total taken before
 * every answer has arrived covers only part of the apps. freeStorage asks the hidden
 * freeStorageAndNotify method to clear caches and ignores its outcome.
 */
package app.booster;

import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import app.device.AppInfoUtils;
import app.device.FilterTarget;
import app.device.SystemUtils;
import app.item.AppInfo;
import app.prefs.AppPrefs;

import com.soltavex.booster.MobileGuardApplication;
import com.soltavex.booster.service.TaskManagerService;

import rx.functions.Func1;

import java.lang.reflect.Method;
import java.util.List;

public class CacheCleaner {

    public static final PackageManager packageManager = MobileGuardApplication.getInstance().getPackageManager();
    
    /**
     * The single accumulator shared by every size request; its monitor guards cacheSize.
     */
    public static final CacheSizeObserver sizeObserver = new CacheSizeObserver();

    static public CacheSizeObserver getSizeObserver() {
        return sizeObserver;
    }

    /**
     * Sums the memory of each task flagged selected, rounded to two decimals, kills it, and
     * returns that sum.
     */
    public static double cleanRunningTasks() {
        FilterTarget filterTarget = new FilterTarget();
        filterTarget.flags = 1;
        double totalRelease = 0L;
        List<AppInfo> infos = TaskManagerService.filterTasks(MobileGuardApplication.getInstance(), filterTarget, true, true);
        for (AppInfo info : infos) {
            if (info.selected) {
                totalRelease += AppInfoUtils.roundTo(info.getMemory(), 2);
                SystemUtils.killProcess(MobileGuardApplication.getInstance(), info, false);
            }
        }
        // The released total is divided by 1024 before it is subtracted from the used-memory
        // figure in MB, e.g. 2048 - 512000 / 1024 = 1548; the cast to int drops any fraction.
        AppPrefs.setLastUsedMemory(MobileGuardApplication.getInstance(), (int) (SystemUtils.getUsedMemoryMb(MobileGuardApplication.getInstance()) - totalRelease / 1024.0));
        return totalRelease;
    }

    // 依次查询每个应用的缓存大小，并累计
    public static void loadPackageSizes() {
        // Starts a new round from zero; this write is made without taking the observer's lock.
        CacheSizeObserver.setCacheSize(sizeObserver,0);
        List<ApplicationInfo> appInfos = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
        final String self = MobileGuardApplication.getInstance().getPackageName();
        // Create obserable from non-system apps
        rx.Observable.from(appInfos).filter(new Func1<ApplicationInfo, Boolean>() {
            @Override
            public Boolean call(ApplicationInfo applicationInfo) {
                // Leaves out system apps and this app itself.
                return !SystemUtils.isSystemApp(applicationInfo) && !applicationInfo.packageName.equals(self);
            }
        }).map(new Func1<ApplicationInfo, String>() {
            @Override
            public String call(ApplicationInfo info) {
                return info.packageName;
            }
        }).subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.schedulers.Schedulers.io())
                .subscribe(new rx.functions.Action1<String>() {
                    @Override
                    public void call(String packageName) {
                        // Each query only starts a request, and its result is added to the shared
                        // observer later.
                        CacheCleaner.requestPackageSize(packageName, getSizeObserver());
                    }
                });
    }

    // 调用内部的hide的freeStorage方法清理应用缓存
    public static void freeStorage(){
        try {
            PackageManager pm = MobileGuardApplication.getInstance().getApplicationContext().getPackageManager();
            // The method is looked up on the runtime class of the package manager; Long.MAX_VALUE
            // is passed as the number of bytes requested.
            Method pmFreeSpaceMethod = pm.getClass().getMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class);
            pmFreeSpaceMethod.invoke(pm, Long.MAX_VALUE, new IPackageDataObserver.Stub() {
                @Override
                public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException {
                }
            });
        } catch (Exception e) {
        }

    }

    public static long takeTotalCacheSize(){
        // Takes the same lock as onGetStatsCompleted, so no result can be added between the read
        // and the reset.
        synchronized (sizeObserver) {
            long size = CacheSizeObserver.getCacheSize(sizeObserver);
            CacheSizeObserver.setCacheSize(sizeObserver, 0L);
            return size;
        }
    }

    public static void requestPackageSize(String packageName, IPackageStatsObserver.Stub obs) {
        invokeSizeQuery(packageName, obs);
    }

    public static void invokeSizeQuery(String packageName, IPackageStatsObserver.Stub obs){
        try {
            Method getPackageSizeInfoMethod = PackageManager.class.getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            // When the lookup or the call fails, that package adds nothing to the total.
            getPackageSizeInfoMethod.invoke(packageManager, packageName, obs);
        } catch (Exception ignored) { }
    }

    public static class CacheSizeObserver extends IPackageStatsObserver.Stub {
        public long cacheSize = 0;

        public CacheSizeObserver() {
        }

        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
            // Locks the shared static observer rather than this instance, which matches the lock
            // in takeTotalCacheSize.
            synchronized (getSizeObserver()){
                if (pStats != null && succeeded) {
                    // Only successful results count, and both internal and external cache are
                    // added, e.g. 1000 + 500 makes the total 1500 larger.
                    cacheSize += pStats.cacheSize + pStats.externalCacheSize;
                }
            }
        }

        public static long getCacheSize(CacheSizeObserver sizeObserver) {
            return sizeObserver.cacheSize;
        }

        /**
         * This setter takes no lock itself; takeTotalCacheSize wraps its call in the lock.
         */
        public static long setCacheSize(CacheSizeObserver sizeObserver, long size) {
            sizeObserver.cacheSize = size;
            return size;
        }
    }
}
