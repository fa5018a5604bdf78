package app.device;

import android.content.Context;
import android.os.Build;

import app.item.AppInfo;

import java.util.ArrayList;

public class AppInfoUtils {

    public static AppInfo appInfo;
    public static Integer sdkVersion;
    
    public static ArrayList<String> whitelist;

    /**
     * Rounds a double value to the desired precision.
     *
     * @param decimalPlaces number of decimal places to keep
     * @return the rounded value
     */
    public static double roundTo(double value, int decimalPlaces) {
        int accuracy = 1;
        for (int i = 0; i < decimalPlaces; i++) {
            accuracy *= 10;
        }
        value = value * accuracy;
        value = (int) Math.round(value);
        return value / accuracy;
    }

    /**
     * Checks if the SDK version is 8 or later.
     *
     * @return true if and only if the SDK version >= 8
     */
    public static boolean isApi8OrLater() {
        // Parsed from the string field once, then cached for later calls.
        if (sdkVersion == null) {
            sdkVersion = Integer.parseInt(Build.VERSION.SDK);
        }
        return sdkVersion >= Build.VERSION_CODES.FROYO;
    }

    /**
     * Returns false for a null appInfo. The list is built on the first call and holds only the
     * package of the context given then.
     */
    public static boolean isWhitelisted(Context context, AppInfo appInfo) {
        if (appInfo == null) {
            return false;
        }
        if (whitelist == null) {
            whitelist = new ArrayList<String>();
            whitelist.add(context.getPackageName());
        }
        if (whitelist.contains(appInfo.packageName)) {
            return true;
        }
        return false;
    }

    /**
     * Returns null for a null context. Otherwise the object built on the first call is returned to
     * every later caller.
     */
    public static AppInfo getAppInfo(Context context) {
        if (context == null) {
            return null;
        }
        if (appInfo == null) {
            String packageName = context.getPackageName();
            appInfo = new AppInfo(packageName);
        }
        return appInfo;
    }
}
