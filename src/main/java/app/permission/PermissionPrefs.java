/*
 * Persists request state per permission set in the "Permission" preferences: an auto-request
 * counter and a denied flag, each under a key made of a prefix plus the joined permission names.
 */
package app.permission;

import android.content.SharedPreferences;

import app.permission.request.PermissionUtils;
import app.device.SharedPrefs;

public class PermissionPrefs {

    public static final SharedPreferences prefs = SharedPrefs.getPrefs("Permission");

    public static int getAutoRequestCount(String[] permissions) {
        String key = buildKey("AutoRequest_", permissions);
        return SharedPrefs.getValue(prefs, key, 0);
    }

    public static boolean isPermissionDenied(String[] permissions) {
        String key = buildKey("PermissionDenied_", permissions);
        return SharedPrefs.getValue(prefs, key, false);
    }

    /**
     * Read-then-write: the counter is fetched and stored back plus one. An absent key starts from
     * 0, so the first call stores 1.
     */
    public static void incrementAutoRequestCount(String[] permissions) {
        int count = getAutoRequestCount(permissions);
        setAutoRequestCount(permissions, count + 1);
    }

    public static void setAutoRequestCount(String[] permissions, int count) {
        String key = buildKey("AutoRequest_", permissions);
        SharedPrefs.putValue(prefs, key, count);
    }

    /**
     * Order matters: {"a","b"} with prefix "AutoRequest_" gives "AutoRequest_a_b", while {"b","a"}
     * gives a different key.
     */
    public static String buildKey(String prefix, String[] permissions) {
        return prefix + PermissionUtils.joinKeys(permissions);
    }
}
