/*
 * Tracks whether the device has a connected network and calls a listener only when that state
 * flips. register records the current state and listens for connectivity broadcasts; each
 * broadcast rechecks the network and compares the result with the stored value. register and
 * unregister both do nothing without the network-state permission, and the registered flag turns
 * repeated calls into no-ops.
 */
package app.network;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkMonitor {
    public final Context context;
    public final NetworkListener listener;
    public boolean hasPermission;
    public boolean registered;
    public boolean connected;
    public final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean wasConnected = connected;
            connected = isNetworkConnected(context);
            if (wasConnected != connected) {
                listener.onConnectivityChanged(connected);
            }
        }
    };

    public NetworkMonitor(Context context, NetworkListener networkListener) {
        // Keeps the application context, so the registered receiver is not bound to the lifetime
        // of the component that was passed in.
        this.context = context.getApplicationContext();
        listener = networkListener;
        hasPermission = context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED;
    }

    public void unregister() {
        if (this.registered && this.hasPermission) {
            this.context.unregisterReceiver(this.receiver);
            this.registered = false;
        }
    }

    public void register() {
        if (this.hasPermission && !this.registered) {
            // The baseline is read before registering, so a broadcast reports a change only when
            // the state really differs from it.
            this.connected = isNetworkConnected(this.context);
            this.context.registerReceiver(this.receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            this.registered = true;
        }
    }

    public final boolean isNetworkConnected(Context context) {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network counts as disconnected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    public interface NetworkListener {
        void onConnectivityChanged(boolean networkConnectionStatus);
    }
}
