/*
 * Scrolls the activity's mode list so the item stored in the given ScrollThread becomes the
 * selected row. It runs on the UI thread after ScrollThread posts it to the list.
 */
package com.soltavex.booster.batterymode;

public class ScrollRunnable implements Runnable {
    private final ScrollThread thread;

    public ScrollRunnable(ScrollThread scrollThread) {
        this.thread = scrollThread;
    }

    @Override
    public void run() {
        thread.listener.activity.listView.setSelection(thread.position);
    }
}
