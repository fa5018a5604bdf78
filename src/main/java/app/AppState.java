package app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.PowerManager;

import app.device.ActivityLifecycleAdapter;

import com.soltavex.booster.MobileGuardApplication;

/**
 * Whether the app is on screen (one of its activities is started) and whether the screen is off.
 */
public class AppState extends ActivityLifecycleAdapter {
    private static AppState current;

    private int startedActivities;

    /**
     * Called once by the application; counts the app's started activities from then on.
     */
    public static void register(Application application) {
        current = new AppState();
        application.registerActivityLifecycleCallbacks(current);
    }

    public static boolean isAppInForeground() {
        return current != null && current.startedActivities > 0;
    }

    public static boolean isScreenOff() {
        PowerManager pm = (PowerManager) MobileGuardApplication.getAppContext().getSystemService(Context.POWER_SERVICE);
        return !pm.isInteractive();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }
}
