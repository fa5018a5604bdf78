/*
 * Polls on its own thread for up to 30 seconds after the service's startTime until the package's
 * process is no longer running, then posts a LaunchAppRunnable to the service's main-thread
 * handler.
 */
package com.soltavex.booster.service;

public class ForegroundWaiter implements Runnable {

    public final BoosterService service;
    public final String packageName;
    public final int commandId;

    public ForegroundWaiter(BoosterService service, String packageName, int commandId) {
        this.service = service;
        this.packageName = packageName;
        this.commandId = commandId;
    }

    @Override
    public void run() {
        while (System.currentTimeMillis() - service.startTime <= 30000) {
            if (!TaskManagerService.isProcessRunning(packageName)) {
                service.handler.post(new LaunchAppRunnable(this));
                break;
            }
        }

    }

}
