/*
 * Lets at most one external popup activity be shown at a time, using a process-wide map of
 * registered popups keyed by class name. registerActivity and unregisterActivity add and remove
 * entries in that map. launchActivity skips the launch, only logging, while any entry remains,
 * while the app is in the foreground, or while the screen is off. Launches use the application
 * context, optionally placing the main activity beneath the popup in a fresh task.
 */
package app.popup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.AppState;
import app.device.Log2;

import com.soltavex.booster.MobileGuardApplication;
import com.soltavex.booster.external.BaseExternalActivity;
import com.soltavex.booster.ui.MainActivity;

import java.util.HashMap;
import java.util.Map;

public class ExternalActivityManager
{
    public final Map<String, BaseExternalActivity> activities;

    public ExternalActivityManager()
    {
        this.activities = new HashMap();
    }

    public static ExternalActivityManager getInstance()
    {
        return InstanceHolder.getInstance();
    }

    /**
     * Removes by class name, so it drops whichever instance of that class is stored.
     */
    public static void unregisterActivity(BaseExternalActivity activity)
    {
        String key = activity.getClass().getName();
        getInstance().activities.remove(key);
    }

    /**
     * A second instance of the same class replaces the first, so one unregister empties that slot.
     */
    public static void registerActivity(BaseExternalActivity activity)
    {
        String key = activity.getClass().getName();
        getInstance().activities.put(key, activity);
    }

    public static void showActivity(Class<?> activity, Bundle params)
    {
        launchActivity(activity, params, false);
    }

    public static void launchActivity(Class<?> activity, Bundle params, boolean needMainPage)
    {
        if ((AppState.isAppInForeground()) || (AppState.isScreenOff()))
        {
            Log2.infoWithTag("ExternalActivity", "Cooler主程序正在前台显示或屏幕已熄灭,本次" + activity.getSimpleName() + "不再弹窗");
            return;
        }
        // Only one external popup may be shown at a time
        if (!getInstance().activities.isEmpty())
        {
            Log2.infoWithTag("ExternalActivity", "已经存在正在显示的弹窗,本次" + activity.getSimpleName() + "不再弹窗");
            return;
        }
        Context context = MobileGuardApplication.getAppContext();
        Intent intent = new Intent(context, activity);
        if (params != null) {
            intent.putExtras(params);
        }
        if (context == null)
        {
            return;
        }
        Log2.infoWithTag("ExternalActivity", "即将跳转: " + activity.getSimpleName());
        if (needMainPage)
        {
            Intent mainIntent = new Intent(context, MainActivity.class);
            // Together with NEW_TASK, CLEAR_TASK discards the existing task, so the main activity
            // becomes its root and the popup, started last by startActivities, sits on top.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            try
            {
                Intent[] intentQueue = new Intent[2];
                intentQueue[0] = mainIntent;
                intentQueue[1] = intent;
                context.startActivities(intentQueue);
            } catch (Exception e) {
                Log2.infoWithTag("ExternalActivity", "界面跳转异常");
                e.printStackTrace();
            }
        }
        else
        {
            try
            {
                // NEW_TASK is required because the start comes from the application context rather
                // than an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                Log2.infoWithTag("ExternalActivity", "界面跳转异常");
                e.printStackTrace();
            }
        }
    }

    /**
     * The holder class is initialized on the first getInstance call, and JVM class initialization
     * makes that creation thread-safe.
     */
    public static final class InstanceHolder
    {
        public static final ExternalActivityManager INSTANCE = new ExternalActivityManager();

        public static ExternalActivityManager getInstance()
        {
            return INSTANCE;
        }
    }
}
