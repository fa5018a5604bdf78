/*
 * Re-arms alarms after a reboot or a wall-clock change. On boot it schedules a one-off
 * BoosterService start, then schedules or cancels the mode alarms according to the plan-check
 * preference. On a time change it resets the AlarmScheduler trigger time, reschedules it and makes
 * the same mode-alarm choice.
 */
package com.soltavex.booster.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import app.cleaner.AlarmScheduler;
import app.device.SystemUtils;
import app.prefs.AppPrefs;

/**
 * receive boot complete and time set. 
 */
public class CommonReceiver extends BroadcastReceiver {
    /**
     * Does nothing unless SystemUtils reports a mode as active. The wakeup alarm fires 10000 ms
     * (ten seconds) after now on the elapsed-realtime clock and starts BoosterService with
     * command_id -1.
     */
    public final void scheduleBoosterAlarm(Context ctx) {
        if (!SystemUtils.isAnyModeActive(ctx)) {
            return;
        }
        AlarmManager am = (AlarmManager)ctx.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ctx, BoosterService.class);
        intent.putExtra("command_id", -1);
        // Request code 0 with flags 0 returns the same PendingIntent for an equal intent, so a
        // later call replaces the pending alarm instead of adding a second one.
        PendingIntent pintent = PendingIntent.getService(ctx, 0, intent, 0);
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 10000, pintent);
    }
    
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            scheduleBoosterAlarm(context);
            boolean isPlanCheck = AppPrefs.isPlanCheck(context);
            if (isPlanCheck) {
                SystemUtils.scheduleModeAlarms(context);
            } else {
                SystemUtils.cancelModeAlarms(context);
            }
        } else if (Intent.ACTION_TIME_CHANGED.equals(action)) {
            AlarmScheduler scheduler = AlarmScheduler.getInstance(context);
            scheduler.setTriggerTime(true);
            scheduler.schedule();
           
            boolean isPlanCheck = AppPrefs.isPlanCheck(context);
            if (isPlanCheck) {
                SystemUtils.scheduleModeAlarms(context);
            } else {
                SystemUtils.cancelModeAlarms(context);
            }
        }
    }
}
