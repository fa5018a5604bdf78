/*
 * Provides one process-wide handler thread at maximum priority, made when the holder class is
 * first used; posted Runnables run on it in order.
 */
package app.device;

import android.os.Handler;
import android.os.HandlerThread;

public class BackgroundHandler {


    public static final class BackgroundHandlerHolder {
        public static final BackgroundHandler instance = new BackgroundHandler();

        public static BackgroundHandler getInstance() {
            return instance;
        }
    }

    public static BackgroundHandler getInstance() {
        return BackgroundHandlerHolder.getInstance();
    }

    public final HandlerThread thread = new HandlerThread(BackgroundHandler.class.getSimpleName());
    public Handler handler;

    {
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
        // getLooper blocks until the started thread's looper exists and returns null for a thread
        // never started, so start must come first.
        handler = new Handler(thread.getLooper());
    }

    public void post(Runnable run) {
        handler.post(run);
    }

}
