/*
 * Wraps one installed app's ApplicationInfo with its label and icon, loaded through the package
 * manager. Before Android O, requestCacheSize calls the hidden getPackageSizeInfo method by
 * reflection. StatsCallback then stores the result in cacheSize, which holds cache plus code plus
 * data size, and sends message 0 to the handler set by setHandler so the UI can refresh.
 */
package app.pkgmanager;

import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;

import app.device.SystemUtils;

import com.soltavex.booster.MobileGuardApplication;

import java.lang.reflect.Method;

public class AppItem {
	public Handler handler;
	/**
	 * Set true only when a non-null ApplicationInfo was given.
	 */
	public boolean ready = false;
	public final PackageManager pkm;
	public Drawable icon;
	public String label;
	public String packageName;
	public long cacheSize;
	public ApplicationInfo appInfo;

	public AppItem(ApplicationInfo info) {
		pkm = MobileGuardApplication.getInstance().getPackageManager();
		if (info!=null) {
			packageName = info.packageName;

			try {
				// If loading fails, label and icon stay null but the item is still marked ready.
				label = info.loadLabel(pkm).toString();
				icon = info.loadIcon(pkm);
			} catch (Exception ex) {
			}
			appInfo = info;
			ready = true;
		}
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getLabel() {
		return label;
	}

	public String getPackageName() {
		return packageName;
	}

	public long getCacheSize() {
		return cacheSize;
	}
	
	public boolean hasCacheSize(){
		return cacheSize > 0;
	}

	public boolean isEnabled() {
		return SystemUtils.isPackageEnabled(MobileGuardApplication.getInstance(), packageName);
	}
	
	public boolean isSystemApp(){
		return SystemUtils.isSystemApp(appInfo);
	}
	public void requestCacheSize() {

        // Skipped when a nonzero size is already known or on Android O and later, where the size
        // stays 0.
        if (!hasCacheSize() && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Needs an item built from a non-null ApplicationInfo.
            final String packageName = this.appInfo.packageName;
            // use reflect method to get package cache size
            try {
                Class<?> packageManagerClass = Class.forName("android.content.pm.PackageManager");
                Method metPackageSizeInfo = packageManagerClass.getDeclaredMethod("getPackageSizeInfo",
                        String.class, IPackageStatsObserver.class);
                // The result arrives later through the callback, not as a return value.
                metPackageSizeInfo.invoke(pkm, packageName, new StatsCallback(this));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

    public void setCacheSize(long cacheSize) {
        this.cacheSize = cacheSize;
    }

    public ApplicationInfo getAppInfo() {
        return appInfo;
    }

    public class StatsCallback extends IPackageStatsObserver.Stub {
        public AppItem item;

        public StatsCallback(AppItem item){
            this.item = item;
        }

        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
            // A failed query leaves the size at 0, so a later requestCacheSize tries again.
            if (!succeeded) {
                return;
            }
            // total size: cache + code + data
            final long totalSize = pStats.cacheSize + pStats.codeSize + pStats.dataSize;
            item.setCacheSize(totalSize);
            // Uses the enclosing item's handler; if none is set yet, the size is stored but no
            // refresh message is sent.
            if (null != handler){
                handler.sendEmptyMessage(0);
            }
        }
    }
}
