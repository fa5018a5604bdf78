/*
 * Holds process-wide static ad state, a value callback and an enabled flag assigned by other
 * classes, and hands ad setup to AdInitializer.
 */
package app.core;

import com.library.ad.core.AdInfo;

import app.core.init.AdInitializer;

public class AdManager {
    public static AdValueCallback callback;

    public static AdValueCallback getCallback() {
        return callback;
    }

    public static boolean enabled;

    public static boolean isEnabled() {
        return enabled;
    }

    public static void initAds() {
        AdInitializer.initialize();
    }

    public interface AdValueCallback {
        long getValue(AdInfo tag);
    }
}
