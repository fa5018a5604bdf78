/*
 * Collects per-app cache sizes on Android versions below API 26 and hands them to a
 * JunkManager.ScanListener. scanCache lists the installed apps and, through reflection on the
 * hidden getPackageSizeInfo, asks PackageManager for each app's stats. Results arrive
 * asynchronously in StatsObserver, which counts each callback, turns each package with cache into
 * a CACHEFILE NqFile and adds its size to the static totalCacheSize. When the count equals the
 * number of installed apps, it reports the list, or null if cache was deleted within the last two
 * minutes. cancel sets a flag so that the next callback drops the app list and reports null
 * instead. requestFreeStorage separately calls the hidden freeStorageAndNotify.
 */
package app.cleaner;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Environment;
import android.os.RemoteException;
import android.os.StatFs;

import app.device.ListUtils;
import app.prefs.AppPrefs;

import com.soltavex.booster.data.NqFile;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Scans all installed apps for cache files and reports them
 * as junk files to the caller via a ScanListener.
 * Uses reflection to access hidden PackageManager APIs.
 */
public class CacheScanner {

    /**
     * Monitor that guards totalCacheSize and junkFiles while the observer adds a package's entry.
     */
    public static Object lock = new Object();
    /**
     * Static, so it is shared by every instance; scanCache resets it to zero before sending
     * requests.
     */
    public static long totalCacheSize = 0;

    /**
     * Number of stats callbacks received in the current scan; it is compared with
     * installedApps.size() to detect the end of the scan.
     */
    public int completedCount = 0;
    public PackageManager packageManager;
    public List<ApplicationInfo> installedApps;
    public List<String> pendingPackages;
    public Context context;
    public ArrayList<NqFile> junkFiles = new ArrayList<>();
    public JunkManager.ScanListener callback;
    /**
     * Created lazily and reused for every request, so all packages report to the same counter and
     * list.
     */
    public StatsObserver statsObserver = null;
    public boolean cancelled = false;

    public CacheScanner(Context context) {
        this.context = context;
        this.pendingPackages = new ArrayList<>();
        this.packageManager = context.getPackageManager();
    }

    /**
     * Returns total storage bytes of the data partition (used for freeStorage calculation).
     */
    public final long getTotalStorageBytes() {
        // Total bytes is the block count times the block size; for example, 1,000,000 blocks of
        // 4096 bytes gives 4,096,000,000. totalBlocks is a long, so the product is computed as a
        // long.
        String rootPath = Environment.getDataDirectory().getPath();
        StatFs stats = new StatFs(rootPath);
        long blockSize = stats.getBlockSize();
        long totalBlocks = stats.getBlockCount();
        return totalBlocks * blockSize;
    }

    /**
     * Requests size info for a single package via reflection.
     */
    public void requestPackageSize(String packageName) {
        if (this.context == null) return;
        try {
            // The hidden method is looked up by reflection on each call; any failure is printed
            // and the package is not requested.
            Method method = packageManager.getClass()
                    .getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            if (statsObserver == null) {
                statsObserver = new StatsObserver();
            }
            // Once cancelled, no further requests are sent.
            if (!cancelled) {
                method.invoke(packageManager, packageName, statsObserver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts scanning all installed apps for cache data.
     */
    public void scanCache(JunkManager.ScanListener callback) {
        this.callback = callback;
        if (Build.VERSION.SDK_INT < 26) {
            installedApps = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
            totalCacheSize = 0L;
            completedCount = 0;
            for (ApplicationInfo appInfo : installedApps) {
                if (cancelled) return;
                // Locks the same list the observer locks, so a callback is not processed while a
                // request is being issued.
                synchronized (installedApps) {
                    requestPackageSize(appInfo.packageName);
                }
            }
        } else {
            // On API 26 and later no scan is done; an empty result is reported.
            callback.onFilesFound(null);
        }
    }

    /**
     * Aborts the current scan operation.
     */
    public void cancel() {
        this.cancelled = true;
        ListUtils.reuseList(pendingPackages);
        ListUtils.reuseList(junkFiles);
        // The first callback that arrives after this sees cancelled and reports null instead of
        // results.
        this.statsObserver = null;
    }

    /**
     * Asks the system to free storage up to the total size of the data partition.
     */
    public void requestFreeStorage(Context context) {
        try {
            this.completedCount = 0;
            PackageManager pm = context.getApplicationContext().getPackageManager();
            Method freeStorage = pm.getClass()
                    .getMethod("freeStorageAndNotify", Long.TYPE, IPackageDataObserver.class);
            // Requests freeing up to one byte less than the whole data partition.
            long freeBytes = getTotalStorageBytes() - 1;
            // The observer's completion callback is empty, so the result of the request is not
            // used.
            freeStorage.invoke(pm, Long.valueOf(freeBytes), new IPackageDataObserver.Stub() {
                @Override
                public void onRemoveCompleted(String packageName, boolean succeeded) throws RemoteException {
                }
            });
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Observer that receives package size stats from PackageManager.
     */
    public class StatsObserver extends IPackageStatsObserver.Stub {

        @Override
        public void onGetStatsCompleted(PackageStats packageStats, boolean succeeded) {
            // The first callback after cancel drops the list and reports; later ones find no list.
            List<ApplicationInfo> apps = installedApps;
            // installedApps is null after a cancelled callback has run, so any later callbacks
            // return here without reporting again.
            if (apps == null) return;
            synchronized (apps) {
                if (cancelled) {
                    installedApps = null;
                    callback.onFilesFound(null);
                    return;
                }

                // Counted before the checks below, so packages with null stats, no cache or this
                // app's own package still count toward completion.
                completedCount++;

                if (packageStats != null) {
                    boolean hasCache = packageStats.externalCacheSize > 0;
                    if (!hasCache) {
                        hasCache = packageStats.cacheSize > 0;
                        // On API 17 and later, an internal cache of exactly 12288 bytes with no
                        // external cache is treated as having no cache.
                        if (hasCache && Build.VERSION.SDK_INT > 16 && packageStats.cacheSize == 12288) {
                            hasCache = false;
                        }
                    }
                    if (hasCache) {
                        ApplicationInfo appInfo;
                        try {
                            appInfo = packageManager.getApplicationInfo(
                                    packageStats.packageName, PackageManager.GET_ACTIVITIES);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            // An unknown package name ends this callback early, before the
                            // completion check below runs for it.
                            return;
                        }

                        NqFile junkEntry = new NqFile();
                        junkEntry.setFileType(NqFile.FileType.CACHEFILE);
                        junkEntry.setName(appInfo.loadLabel(packageManager).toString());

                        // For example, 40960 bytes of internal cache plus 8192 bytes of external
                        // cache gives an entry of 49152 bytes.
                        long cacheTotal = packageStats.cacheSize + packageStats.externalCacheSize;
                        junkEntry.setSizeText(cacheTotal);
                        junkEntry.setSize(cacheTotal);
                        junkEntry.setCategory(packageStats.packageName);
                        junkEntry.setChecked(true);

                        synchronized (lock) {
                            // This app's own package is left out of both the list and the total.
                            if (!packageStats.packageName.equals(context.getPackageName())) {
                                totalCacheSize += cacheTotal;
                                junkFiles.add(junkEntry);
                            }
                        }
                    }
                }

                // Check if all apps have been processed
                if (completedCount == installedApps.size()) {
                    long lastDeleteTime = AppPrefs.getLastDeleteCacheTime(context);
                    // The absolute difference is used, so a stored time that lies in the future is
                    // treated the same as one in the past; 120000 ms is two minutes.
                    boolean deletedLongAgo = Math.abs(System.currentTimeMillis() - lastDeleteTime) > 120000;
                    if (deletedLongAgo) {
                        JunkManager.reportProgress(totalCacheSize);
                        callback.onFilesFound(junkFiles);
                    } else {
                        // A recent delete reports zero progress and a null list, even when cache
                        // was found.
                        JunkManager.reportProgress(0);
                        callback.onFilesFound(null);
                    }
                }
            }
        }
    }
}
