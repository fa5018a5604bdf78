/*
 * Keeps the Application and process details in static fields set elsewhere; getApplication throws
 * rather than return null before the Application is stored.
 */
package app.core;

import android.app.Application;

public class AppContext {
    public static long initTime;

    public static String processName;

    public static Application application;

    public static Application getApplication() {
        if (application == null) {
            throw new RuntimeException("Can not get the application context,do you have initialized it in the main process's application?");
        }
        return application;
    }

    public static boolean isInitialized() {
        return application != null;
    }

    public static int channelId;
}
