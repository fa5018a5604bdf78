/*
 * Wraps SharedPreferences in the application's private file named after its package, storing and
 * reading values by dispatching on their runtime type. putPref and getPref use that default file;
 * putValue and getValue take any SharedPreferences, and getValue picks its getter from the default
 * value's type.
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences;

import com.soltavex.booster.MobileGuardApplication;

import java.util.Set;

public class SharedPrefs {

    /**
     * Read when the class first loads, so the application instance must exist before any
     * SharedPrefs use.
     */
    public final static String packageName = MobileGuardApplication.getInstance().getPackageName();

    public static SharedPreferences getPrefs(String name) {
        return MobileGuardApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void putPref(String key, Object value) {
        putValue(getPrefs(packageName), key, value);
    }

    public static <T> T getPref(String key, T defValue) {
        return getValue(getPrefs(packageName), key, defValue);
    }


    /**
     * String, Integer, Boolean, Float, Long and Set values get the matching editor call; any other
     * type, or null, throws before anything is written.
     */
    public static void putValue(SharedPreferences sp, String key, Object value) {
        SharedPreferences.Editor etr = sp.edit();
        if (value instanceof String) {
            etr.putString(key, (String) value);
        } else if (value instanceof Integer) {
            etr.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            etr.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            etr.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            etr.putLong(key, (Long) value);
        } else if (value instanceof Set) {
            etr.putStringSet(key, (Set) value);
        } else {
            throw new RuntimeException("未知类型,无法存储");
        }
        // apply updates memory at once and writes to disk in the background without reporting
        // failure.
        etr.apply();
    }


    @SuppressWarnings("unchecked")
    public static <T> T getValue(SharedPreferences sp, String key, T defValue) {

        T v = null;

        // For example getPref("count", 0) reads with getInt, and a stored value of another type
        // makes that getter throw ClassCastException. A null default returns the raw stored object
        // or null; any other default type, such as Double, returns null.
        if (defValue instanceof String)
            v = (T) sp.getString(key, (String) defValue);
        else if (defValue instanceof Integer)
            v = (T) Integer.valueOf(sp.getInt(key, (Integer) defValue));
        else if (defValue instanceof Boolean)
            v = (T) Boolean.valueOf(sp.getBoolean(key, (Boolean) defValue));
        else if (defValue instanceof Float)
            v = (T) Float.valueOf(sp.getFloat(key, (Float) defValue));
        else if (defValue instanceof Long)
            v = (T) Long.valueOf(sp.getLong(key, (Long) defValue));
        else if (defValue instanceof Set)
            v = (T) sp.getStringSet(key, (Set) defValue);
        else if (defValue == null)
            v = (T) sp.getAll().get(key);

        return v;
    }

}
