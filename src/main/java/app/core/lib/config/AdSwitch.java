package app.core.lib.config;

import app.device.SharedPrefs;

/**
 * Ads are off once the user has subscribed; the flag is kept in the preferences.
 */
public class AdSwitch {

    private static final String KEY_SUBSCRIBED = "ad_free_subscribed";

    public static boolean isAdFree() {
        return SharedPrefs.getPref(KEY_SUBSCRIBED, false);
    }

    public static boolean isAdDisabled() {
        return isAdFree();
    }

    public static void setSubscribed(boolean subscribed) {
        SharedPrefs.putPref(KEY_SUBSCRIBED, subscribed);
    }
}
