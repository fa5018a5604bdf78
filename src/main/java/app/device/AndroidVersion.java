/*
 * Reports whether the device runs Android 10 (API 29, Q) or later.
 */
package app.device;

import android.os.Build;

public class AndroidVersion {

    public static boolean isAndroidQOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

}
