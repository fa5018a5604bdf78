/*
 * Waits about 100 ms off the main thread, then posts a ScrollRunnable to the list view, so
 * setSelection runs on the UI thread after the expanded item has had time to lay out.
 */
package com.soltavex.booster.batterymode;

public class ScrollThread extends Thread{

    final ModeItemListener listener;
    final int position;

    public ScrollThread(ModeItemListener itemListener, int position) {
        this.listener = itemListener;
        this.position = position;

    }

    @Override
    public void run() {
        try {
            // If the sleep is interrupted, the exception is ignored and the scroll is still
            // posted.
            Thread.sleep(100);
        } catch (Exception ignored) {
        }
        listener.activity.listView.post(new ScrollRunnable(this));
    }
}
