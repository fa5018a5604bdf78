package app.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.soltavex.booster.service.BoosterService;

public class AlarmScheduler {

    public static String checkTypeKey = "check_type";

    /**
     * The trigger time is passed straight to set() with RTC_WAKEUP, so it is read as an absolute
     * wall-clock time in milliseconds, not an offset from now.
     */
    public static void scheduleAlarm(Context context, int checkType, int id, long triggerAtMillis) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = BoosterService.createCommandIntent(context, 11);
        intent.putExtra(checkTypeKey, checkType);
        PendingIntent operation = PendingIntent.getService(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Cancelling first drops any alarm already pending under the same request id before the
        // new one is set.
        am.cancel(operation);
        am.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
    }
}
