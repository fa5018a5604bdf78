package app.device;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread from any thread.
 */
public class ThreadUtils {

    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runOnUiThread(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
