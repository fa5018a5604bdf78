package app.core.config;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Stand-in for the ad SDK's debug settings (app.core.config.DebugConfig), which are not available.
 * Holds only the members the app calls.
 */
public class DebugConfig {
    public static boolean debug = false;

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
