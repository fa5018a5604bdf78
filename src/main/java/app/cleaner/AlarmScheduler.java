package app.cleaner;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;

import app.device.Log2;
import app.prefs.AppPrefs;

import com.soltavex.booster.service.BoosterService;

/**
 * Schedules periodic junk-clean notification alarms (7-day interval).
 */
public class AlarmScheduler {

    /**
     * Lazily created, unsynchronized singleton; it keeps the application context of the first
     * caller.
     */
    public static AlarmScheduler instance;
    public final AlarmManager alarmManager;
    public final Context appContext;
    public long triggerTime = -1;

    public AlarmScheduler(Context context) {
        this.appContext = context.getApplicationContext();
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    public static AlarmScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new AlarmScheduler(context);
        }
        return instance;
    }

    /**
     * Schedules or cancels the alarm based on notification counts.
     * If the clean notification was shown twice and not clicked, cancel further alarms.
     */
    public void schedule() {
        PendingIntent alarmIntent = createPendingIntent();
        int showCount = AppPrefs.getShowCleanPush(this.appContext);

        // After two shows with no click the alarm is cancelled and none is set again.
        if (showCount >= 2 && !AppPrefs.isCleanPushClicked(this.appContext)) {
            this.alarmManager.cancel(alarmIntent);
        } else {
            // triggerTime stays -1 until setTriggerTime() runs, and until then nothing is
            // scheduled.
            if (this.triggerTime == -1) {
                Log2.debug("没有调用injectTime()设置time");
                return;
            }
            // Cancelling first leaves at most one pending alarm; RTC does not wake the device.
            this.alarmManager.cancel(alarmIntent);
            this.alarmManager.set(AlarmManager.RTC, this.triggerTime, alarmIntent);
        }
    }

    /**
     * Sets the next trigger time to 7 days from now.
     * If reset is true, forces a new time; otherwise uses the stored value.
     */
    public AlarmScheduler setTriggerTime(boolean reset) {
        long sevenDays = DateUtils.WEEK_IN_MILLIS;
        long targetTime = System.currentTimeMillis() + sevenDays;
        if (reset) {
            AppPrefs.setNextTime(this.appContext, targetTime);
        } else {
            // Without reset, the time returned by AppPrefs is used and may differ from now plus
            // seven days.
            targetTime = AppPrefs.getOrInitNextTime(this.appContext, targetTime);
        }
        this.triggerTime = targetTime;
        return this;
    }

    public final PendingIntent createPendingIntent() {
        Intent serviceIntent = BoosterService.createCommandIntent(this.appContext, 12);
        // The same request code and intent yield a matching PendingIntent on each call, which is
        // what lets cancel() in schedule() remove the earlier alarm.
        return PendingIntent.getService(this.appContext, 3, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
