/*
 * Small static helpers: joining permission names into a key, checking grants against the
 * application context, and asking an activity for permissions through ActivityCompat.
 */
package app.permission.request;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.soltavex.booster.MobileGuardApplication;

public class PermissionUtils {

    public static String joinKeys(String... keys) {
        return TextUtils.join("_", keys);
    }

    public static boolean hasPermissions(String... permissions) {
        // Before Android 6.0, permissions are granted at install time, so there is nothing to
        // check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        // Stops at the first permission not granted; an empty list leaves the result true.
        boolean hasPermission = true;
        for (String permission : permissions) {
            int permissionCheck = ContextCompat.checkSelfPermission(MobileGuardApplication.getAppContext(), permission);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                hasPermission = false;
                break;
            }
        }
        return hasPermission;
    }

    public static void requestPermissions(Activity activity, int requestCode, String... permissions) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
