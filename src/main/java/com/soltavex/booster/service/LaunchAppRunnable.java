/*
 * Runs on the service's handler and opens the screen mapped to the waiter's command; NEW_TASK is
 * required to start activities from a service.
 */
package com.soltavex.booster.service;

import android.content.Intent;

public class LaunchAppRunnable implements Runnable {
    public final ForegroundWaiter waiter;

    public LaunchAppRunnable(ForegroundWaiter waiter) {
        this.waiter = waiter;
    }

    @Override
    public void run() {
        Intent intent = waiter.service.getBatteryUseIntent(waiter.commandId);
        if (intent == null) {
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        waiter.service.startActivity(intent);
    }
}
