package app.alarm;

import android.content.Context;

import java.util.ArrayList;

/**
 * Process-wide list of tasks. A task runs by turning its delay into a wake-up alarm.
 */
public class ScheduledTaskManager {

    public interface ScheduledTask {
        int getId();

        boolean isEnabled();

        long getDelay();
    }

    public ArrayList<ScheduledTask> tasks = new ArrayList<ScheduledTask>();
    public Context context;
    public static ScheduledTaskManager instance;

    public ScheduledTaskManager(Context context) {
        // Keeps the application context so this singleton never holds on to an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * The context of the first caller creates the instance. Later contexts are ignored.
     */
    public static synchronized ScheduledTaskManager getInstance(Context context) {
        if (instance == null) {
            instance = new ScheduledTaskManager(context);
        }
        return instance;
    }

    /**
     * Only the first task with a matching id is considered. Unknown ids and disabled tasks do
     * nothing.
     */
    public synchronized void runTask(int taskId) {
        for (ScheduledTask task: tasks) {
            if (task.getId() == taskId) {
                if (task.isEnabled()) {
                    scheduleTask(task);
                }
                break;
            }
        }
    }

    public final void scheduleTask(ScheduledTask task) {
        // A delay of 0 or less sets no alarm. The task id serves as both the check type and the
        // request code. The delay counts from now, as scheduleAlarm takes a wall-clock time.
        if (task.getDelay() > 0) {
            AlarmScheduler.scheduleAlarm(context, task.getId(), task.getId(), System.currentTimeMillis() + task.getDelay());
        }
    }
}
