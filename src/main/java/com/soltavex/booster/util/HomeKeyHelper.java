/*
 * Listens for ACTION_CLOSE_SYSTEM_DIALOGS and maps its reason extra to listener calls. register
 * and unregister go in pairs on the same context, because unregistering a receiver that was never
 * registered throws. The listener can be set or cleared at any time.
 */
package com.soltavex.booster.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports the Home and Recents keys, which the system announces by closing its dialogs with a
 * "reason" extra.
 */
public class HomeKeyHelper {

    public interface HomeKeyListener {
        void onHomePressed();

        void onRecentAppsPressed();
    }

    public HomeKeyListener listener;

    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            // Broadcasts with no reason, or those that arrive with no listener set, are ignored,
            // as are reasons other than the two below.
            if (listener == null || reason == null) {
                return;
            }
            if (reason.equals("homekey")) {
                listener.onHomePressed();
            } else if (reason.equals("recentapps")) {
                listener.onRecentAppsPressed();
            }
        }
    };

    public void setListener(HomeKeyListener listener) {
        this.listener = listener;
    }

    public void register(Context context) {
        context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    public void unregister(Context context) {
        context.unregisterReceiver(receiver);
    }
}
