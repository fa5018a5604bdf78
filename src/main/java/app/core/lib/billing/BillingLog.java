/*
 * Thin wrappers that send billing messages to the Android log at warning and debug level.
 */
package app.core.lib.billing;

import android.util.Log;

public class BillingLog {

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
