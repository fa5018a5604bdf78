/*
 * Registers a single receiver for package install, replace and remove broadcasts, and unregisters
 * it. The registered flag keeps both calls idempotent under the instance lock.
 */
package app.monitor;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;

import com.soltavex.booster.appmonitor.SWIReceiver;

public class ReceiverRegistrar {
    public boolean registered = false;
    public SWIReceiver receiver;
    public ContextWrapper context;

    public ReceiverRegistrar(ContextWrapper context, Context appContext) {
        this.context = context;
    }

    public synchronized void unregister() {
        if (registered) {
            // One unregisterReceiver call removes all three filter registrations of this receiver.
            context.unregisterReceiver(receiver);
            receiver = null;
            registered = false;
        }
    }

    public synchronized void register() {
        if (registered) {
            return;
        }
        // The flag is set before the receivers are registered, so a second call returns early.
        registered = true;

        receiver = new SWIReceiver();

        IntentFilter addFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // Package broadcasts carry package: data, so a filter without this scheme would not match
        // them.
        addFilter.addDataScheme("package");

        IntentFilter updateFilter = new IntentFilter(Intent.ACTION_PACKAGE_REPLACED);
        updateFilter.addDataScheme("package");

        IntentFilter uninstallFilter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        uninstallFilter.addDataScheme("package");

        // All three filters are given the same priority.
        addFilter.setPriority(1666);
        updateFilter.setPriority(1666);
        uninstallFilter.setPriority(1666);

        context.registerReceiver(receiver, addFilter);
        context.registerReceiver(receiver, updateFilter);
        context.registerReceiver(receiver, uninstallFilter);
    }
}
