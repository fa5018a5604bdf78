/*
 * Keeps the application instance in a static field for global access and runs start-up work in
 * onCreate. That work covers activity tracking, the package receiver, the battery-mode controller,
 * the installed-app list and a one-time first-run setup.
 */
package com.soltavex.booster;

import android.app.Application;
import android.content.Context;

import app.AppState;
import app.core.AppContext;
import app.prefs.AppPrefs;
import app.util.PackageUtils;

import com.soltavex.booster.batterymode.BatteryModeController;
import com.soltavex.booster.service.AndroidOReceiverHelper;

public class MobileGuardApplication extends Application {
    /**
     * Set at the start of onCreate; the static getters return null before then.
     */
    private static MobileGuardApplication instance;

    /** The one battery-mode controller; the service, the screens and SystemUtils read it. */
    public BatteryModeController batteryModeController;

    public static MobileGuardApplication getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    /** Size of an in-memory cache in bytes: an eighth of the heap. */
    public static int getMemoryCacheSize() {
        // Example: a 256 MB heap limit gives 32 MB.
        return (int) (Runtime.getRuntime().maxMemory() / 8);
    }

    @Override
    public void onCreate() {
        // Assigned before super.onCreate and the rest of start-up, so code run there can already
        // reach getInstance and AppContext.
        instance = this;
        AppContext.application = this;
        AppContext.initTime = System.currentTimeMillis();
        super.onCreate();
        // Registered here, before any activity starts, so AppState's count of started activities
        // begins from zero.
        AppState.register(this);
        AndroidOReceiverHelper.registerPackageReceiver();
        batteryModeController = new BatteryModeController(this);
        PackageUtils.updateInstalledList(this);
        // The first-run flag is cleared only after the defaults are written, so an interrupted
        // setup runs again on the next start.
        if (AppPrefs.isFirstRun(this)) {
            AppPrefs.resetProcList(this);
            PackageUtils.addDefaultWhiteListEntries(this);
            AppPrefs.setFirstRun(this, false);
        }
    }
}
