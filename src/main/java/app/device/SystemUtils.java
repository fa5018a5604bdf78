/*
 * Static helpers for an Android app that reads device state and acts on it. It reads memory from
 * /proc/meminfo and ActivityManager, and it also reads storage, battery, screen metrics and
 * installed packages. It can kill processes, through a su shell if asked, and it can change
 * brightness, Bluetooth and mobile data. It also opens store, settings and accessibility pages.
 * Two static fields are shared: totalMemory, read once when the class loads, and lastClickTime,
 * which isDebounced uses to throttle showMaskingDialog. The alarm helpers build service intents
 * through buildAlarmIntent and register them under request codes 0, 1 and 2, so scheduling and
 * cancelling all address the same three slots.
 */
package app.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.StatFs;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.android.internal.telephony.ITelephony;
import com.soltavex.booster.MobileGuardApplication;
import com.soltavex.booster.R;
import com.soltavex.booster.batterymode.BatteryModeController;
import com.soltavex.booster.service.BoosterService;
import com.soltavex.booster.service.TaskManagerService;

import app.item.AppInfo;
import app.prefs.AppPrefs;
import app.util.MarketLinks;
import app.util.PackageUtils;
import app.util.SecurityUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * A util class for general purpose methods related to system.
 */
public class SystemUtils {

    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    /**
     * Delegates to killCurrentProcess, which ends this process at once; nothing after the call
     * runs.
     */
    public static void exitApp(Context ctx) {
        killCurrentProcess(ctx);
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context such as a service start the viewer. Any
     * failure, such as no app being able to handle the URI, is swallowed, so the call may silently
     * do nothing.
     */
    public static void openUrl(Context ctx, String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(it);
        } catch (Exception e) {
            // pass
        }
    }

    /**
     * No FLAG_ACTIVITY_NEW_TASK is set, so the caller should pass an Activity context; exceptions
     * are not caught here.
     */
    public static void openAppSettings(Context ctx, String packageName) {
        Intent i = new Intent();
        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.fromParts("package", packageName, null));
        ctx.startActivity(i);
    }

    /**
     * Opens the Google Play page of the recommended antivirus app.
     * If Google Play is not installed, the http link of the page is opened.
     * @param context Context of activity.
     */
    public static void openRecommendedAppPage(final Context context) {
        // With no active network, a toast is shown and nothing opens; the same guard heads
        // openRateApp and openMarketPage.
        if (isNetworkConnected(context) == false) {
            Toast.makeText(context.getApplicationContext(), R.string.send_receive_error, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            // The URI is resolved against every matching activity, and the intent is pinned to one
            // from the Play Store package so that another handler cannot take it. The start goes
            // through the application context, hence FLAG_ACTIVITY_NEW_TASK; if several store
            // activities match, each one is started in turn.
            if (PackageUtils.isPackageInstalled("com.android.vending", false)) {
                final Uri uri = Uri.parse(MarketLinks.boosterMarketUrl);
                final Intent it1 = new Intent(Intent.ACTION_VIEW, uri);
                final PackageManager pckman = context.getPackageManager();
                List<ResolveInfo> resInfo = new ArrayList<ResolveInfo>();
                resInfo = pckman.queryIntentActivities(it1, 0);
                for (int num = 0; num < resInfo.size(); num++) {
                    if (resInfo.get(num).activityInfo.packageName.equals("com.android.vending")) {
                        it1.setComponent(new ComponentName("com.android.vending", resInfo.get(num).activityInfo.name));
                        it1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.getApplicationContext().startActivity(it1);
                    }
                }
            } else {
                // Without the store app, the web page is opened through openUrl with the referrer
                // suffix appended to the query.
                openUrl(context, "https://play.google.com/store/apps/details?id=com.cxzh.antivirus"
                        + MarketLinks.referrerSuffix);
            }
        } catch (Exception e) {
            // Failures are logged under the "market" tag and the call returns without opening
            // anything.
            Log2.warnWithTag("market", "--------" + e.getMessage());
        }
    }

    /**
     * Opens Google Play and the application page for this app.
     * If Google Play is not installed, the http link of the page is opened.
     * @param context Context of activity.
     */
    public static void openRateApp(final Context context) {
        if (isNetworkConnected(context) == false) {
            Toast.makeText(context.getApplicationContext(), R.string.send_receive_error, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            if (PackageUtils.isPackageInstalled("com.android.vending", false)) {
                final Uri uri = Uri.parse(MarketLinks.marketUrl);
                final Intent it1 = new Intent(Intent.ACTION_VIEW, uri);
                final PackageManager pckman = context.getPackageManager();
                List<ResolveInfo> resInfo = new ArrayList<ResolveInfo>();
                resInfo = pckman.queryIntentActivities(it1, 0);
                for (int num = 0; num < resInfo.size(); num++) {
                    if (resInfo.get(num).activityInfo.packageName.equals("com.android.vending")) {
                        it1.setComponent(new ComponentName("com.android.vending", resInfo.get(num).activityInfo.name));
                        it1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.getApplicationContext().startActivity(it1);
                    }
                }
            } else {
                // Falls back to the web page for this app's own package name; unlike the other two
                // store helpers, exceptions here are dropped without a log.
                openUrl(context, "http://play.google.com/store/apps/details?id=" + context.getPackageName());
            }
        } catch (Exception e) {
            // ignore
        }
    }

    /**
     * Opens Google Play and the page of the given package with the given referrer suffix.
     * If Google Play is not installed, the http link of the page is opened.
     */
    public static void openMarketPage(final Context context, String packageName, String referrer) {
        if (isNetworkConnected(context) == false) {
            Toast.makeText(context.getApplicationContext(), R.string.send_receive_error, Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            if (PackageUtils.isPackageInstalled("com.android.vending", false)) {
                // referrer is appended directly after the package name, so it must carry its own
                // leading separator to form a separate query parameter.
                final String marketLink = "market://details?id=" + packageName + referrer;
                Log2.info("GP market: " + marketLink);
                final Uri uri = Uri.parse(marketLink);
                final Intent it1 = new Intent(Intent.ACTION_VIEW, uri);
                final PackageManager pckman = context.getPackageManager();
                List<ResolveInfo> resInfo = new ArrayList<ResolveInfo>();
                resInfo = pckman.queryIntentActivities(it1, 0);
                for (int num = 0; num < resInfo.size(); num++) {
                    if (resInfo.get(num).activityInfo.packageName.equals("com.android.vending")) {
                        it1.setComponent(new ComponentName("com.android.vending", resInfo.get(num).activityInfo.name));
                        it1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.getApplicationContext().startActivity(it1);
                    }
                }
            } else {
                // The web fallback builds the same id-plus-referrer query as the market link
                // above.
                openUrl(context, "http://play.google.com/store/apps/details?id=" + packageName + referrer);
            }
        } catch (Exception e) {
            Log2.warnWithTag("market", "--------" + e.getMessage());
        }
    }

    /**
     * Returns whether the given app is a system app.
     */
    public static boolean isSystemApp(ApplicationInfo app) {
        // FLAG_SYSTEM is bit 0 with value 1, so the masked value is either 1 or 0 and the
        // comparison works as a bit test.
        return (app.flags & ApplicationInfo.FLAG_SYSTEM) == 1;
    }

    /**
     * Returns the free RAM reported by ActivityManager, in bytes; getUsedMemoryMb subtracts it
     * from totalMemory.
     */
    public static long getAvailableMemory(Context context) {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager mAm = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        mAm.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    /**
     * Total RAM in bytes, read once when the class loads; it is never refreshed afterwards.
     */
    public static long totalMemory = readTotalMemory();

    public static long readTotalMemory() {
        // A fallback of 512 MiB (536870912 bytes) is used when the file cannot be read, has no
        // MemTotal entry in its first 1024 bytes, or yields no number.
        long fallbackValue = 512 * 1024 * 1024l;
        try {
            FileInputStream stream = new FileInputStream("/proc/meminfo");
            int size = 1024;
            byte[] buffer = new byte[size];
            // A single read of at most 1024 bytes is enough because MemTotal is normally the first
            // line of /proc/meminfo. If read returns -1, the loop is skipped and the fallback is
            // returned.
            int length = stream.read(buffer);
            stream.close();
            for (int i = 0; i < length; i++) {
                if (bytesMatchAt(buffer, i, "MemTotal")) {
                    // Moves to the last letter of "MemTotal"; parseNumberKb then skips the colon
                    // and spaces up to the first digit. For "MemTotal:  3848764 kB" it returns
                    // 3848764 * 1024 = 3941134336 bytes.
                    i += 7;
                    long memKb = parseNumberKb(buffer, i);
                    return memKb > 0 ? memKb : fallbackValue;
                }
            }
        } catch (IOException e) {}
        return fallbackValue;
    }

    /**
     * Scans from offset for the first run of ASCII digits on the current line and returns it
     * multiplied by 1024, turning a kB figure into bytes. Returns 0 when a newline or the buffer
     * end comes before any digit.
     */
    public static long parseNumberKb(byte[] buffer, int offset) {
        for (int i = offset; i < buffer.length; i++) {
            if (buffer[i] == '\n') {
                return 0;
            }
            if (buffer[i] >= '0' && buffer[i] <= '9') {
                int i1;
                for (i1 = i + 1; i1 < buffer.length; i1++) {
                    if (buffer[i1] < '0' || buffer[i1] > '9') {
                        break;
                    }
                }
                // The String(byte[], hibyte, offset, count) constructor with hibyte 0 maps each
                // byte to the char of the same value; the digits span i through i1 - 1.
                String numStr = new String(buffer, 0, i, i1 - i);
                // The multiplication by 1024L is done in long, so a large kB count does not
                // overflow once scaled.
                return Integer.parseInt(numStr) * 1024L;
            }
        }
        return 0;
    }

    /**
     * Returns the number of launcher activities that belong to non-system apps.
     */
    public static int getLauncherUserAppCount(Context context) {
        // Counts launcher activities rather than packages, so an app with two launcher entries
        // adds two. Entries lacking activity info, process name or application info are skipped.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        PackageManager pm = context.getPackageManager();
        int count = 0;
        for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
            ActivityInfo activityInfo = info.activityInfo;
            if (activityInfo != null && activityInfo.processName != null) {
                ApplicationInfo appInfo = activityInfo.applicationInfo;
                if (appInfo != null && !isSystemApp(appInfo)) {
                    count++;
                }
            }
        }
        return count;
    }

    public static int getStatusBarHeight(Context context) {
        Resources resources = context.getResources();
        // getIdentifier returns 0 when the platform has no such dimension, and
        // getDimensionPixelSize then throws Resources.NotFoundException. getNavigationBarHeight
        // guards that case; this method does not.
        return resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"));
    }

    /**
     * Any lookup failure, including an unknown package, gives false.
     */
    public static boolean isPackageEnabled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            if (pm.getPackageInfo(packageName, 0).applicationInfo.enabled) {
                return true;
            }
        } catch (Exception e) {}
        return false;
    }

    /**
     * Checks the enabled flag through getApplicationInfo; an unknown package gives false, and only
     * NameNotFoundException is caught.
     */
    public static boolean isApplicationEnabled(Context context, String packageName) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            if (appInfo != null && appInfo.enabled) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {}
        return false;
    }

    /**
     * @return the current MIUI version, or null if not MIUI.
     */
    public static String getMiuiVersion() {
        BufferedReader br = null;
        try {
            // Reads the system property through the getprop command and returns the first output
            // line. readLine gives null if nothing is printed, and an IOException also maps to
            // null.
            Process p = Runtime.getRuntime().exec("getprop ro.miui.ui.version.name");
            br = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            return br.readLine();
        } catch (IOException e) {
            return null;
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {}
            }
        }
    }

    /**
     * Returns the used memory in MB, or the value saved at the last boost if that boost was recent.
     */
    public static long getUsedMemoryMb(Context context) {
        // Within 60 seconds of a boost, the figure saved at that boost is returned instead of a
        // fresh reading. A stored value of 0 or less falls through to the live calculation.
        if (isRecentlyBoosted(context)) {
            long lastUsedMemory = AppPrefs.getLastUsedMemory(context);
            if (lastUsedMemory > 0) {
                return lastUsedMemory;
            }
        }
        // totalMemory and availMem are both in bytes, and dividing twice by 1024 gives MB.
        // Example: 4294967296 total and 1610612736 free gives 2560.
        return (totalMemory - getAvailableMemory(context)) / 1024 / 1024;
    }

    public static long getStorageTotalMb() {
        try {
            // StatFs is opened on the path from SecurityUtils.getRootSdcard(); any failure, such
            // as a missing path, returns 0.
            StatFs stat = new StatFs(SecurityUtils.getRootSdcard());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            // Both factors are long, so the product does not overflow. Example: 7864320 blocks of
            // 4096 bytes give 30720 MB.
            return totalBlocks * blockSize / 1024 / 1024;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static long getAvailableStorageMb() {
        try {
            StatFs stat = new StatFs(SecurityUtils.getRootSdcard());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            // Counts only the blocks available to apps, and scales them the same way as
            // getStorageTotalMb.
            return availableBlocks * blockSize / 1024 / 1024;
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int getNavigationBarHeight(Activity activity) {
        // Returns 0 when no on-screen bar is detected or when the platform defines no
        // navigation_bar_height dimension (resource id 0).
        if (hasNavigationKeys(activity)) {
            Resources resources = activity.getResources();
            int id = resources.getIdentifier("navigation_bar_height", "dimen", "android");
            if (id > 0) {
                return resources.getDimensionPixelSize(id);
            }
        }
        return 0;
    }

    public static boolean hasNavigationKeys(Activity activity) {
        // From API 17, the full display height is compared with the height left to apps, and a
        // difference is taken as an on-screen navigation bar. A bar at the side in landscape
        // changes only the width, so the result is then false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            WindowManager wm = activity.getWindowManager();
            Display d = wm.getDefaultDisplay();

            Point realDisplaySize = new Point();
            Point displaySize = new Point();
            d.getSize(displaySize);
            d.getRealSize(realDisplaySize);
            return realDisplaySize.y != displaySize.y;
        } else {
            // Before API 17, an on-screen bar is assumed when the device has neither a permanent
            // menu key nor a back key.
            boolean hasMenuKey = ViewConfiguration.get(activity).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            return !hasMenuKey && !hasBackKey;
        }
    }

    public static int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    // 单位dip
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. For
        // example, 10 dp at density 1.5 is 15.0 + 0.5 = 15.5, cast to 15, while 3 dp gives 4.5 +
        // 0.5 = 5.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public static int dpToPxSystem(float dp) {
        // Uses the density of the system resources, so no Context is needed; rounding is the same
        // as in dpToPx.
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Integer-input variant of dpToPx with the same density source and rounding.
     */
    public static int dpIntToPx(Context context, int dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public static String getAppName(Context context) {
        return context.getString(R.string.app_name);
    }

    public static int getAppNameResId(Context context) {
        return R.string.app_name;
    }

    /**
     * Reports whether any declared service of the package requires BIND_INPUT_METHOD, the
     * permission that guards input-method services. An unknown package or any other failure is
     * printed and gives false.
     */
    public static boolean hasInputMethodService(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SERVICES);
            ServiceInfo[] services = packageInfo.services;
            if (services != null) {
                for (int index = 0, len = services.length; index < len; index++) {
                    ServiceInfo svi = services[index];
                    if (svi.permission != null
                            && svi.permission.equals(Manifest.permission.BIND_INPUT_METHOD)) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * @return the current screen width
     */
    public static int getScreenWidth() {
        // Reads the width from the application singleton's display metrics, so no Context is
        // needed and the value follows the current orientation.
        return MobileGuardApplication.getInstance().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getBatteryPercent(Context context) {
        // Passing a null receiver registers nothing and returns the last sticky
        // ACTION_BATTERY_CHANGED broadcast, so this is a one-off read.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = -1;
        int scale = -1;
        if (batteryIntent != null) {
            level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        }
        // Level 0 short-cuts to 0; otherwise level/scale is scaled to a percent and truncated. For
        // example, level 45 of scale 100 gives 45, and level 2 of scale 3 gives 66.
        float batteryPct = level == 0 ? 0 : ((float)level / (float)scale);
        return (int)(batteryPct * 100.0f);
    }

    /**
     * Returns the running tasks that may be killed.
     */
    public static ArrayList<AppInfo> getKillableTasks(Context context) {
        FilterTarget target = new FilterTarget();
        target.flags = 3;
        ArrayList<AppInfo> tasks = TaskManagerService.filterTasks(context, target, true, false);
        // selfInfo supplies this app's own package name for the exclusion below.
        AppInfo selfInfo = AppInfoUtils.getAppInfo(context);
        ArrayList<AppInfo> killableTasks = new ArrayList<AppInfo>();
        for (AppInfo task : tasks) {
            // Skips a fixed package name, whitelisted packages, any package ending in ".fm" and
            // this app itself, so the returned list never holds the caller's own package.
            if (task.packageName.equals("com.cxzh.antivirus")
                    || AppPrefs.isInWhiteList(context, task.packageName)
                    || task.packageName.endsWith(".fm")
                    || task.packageName.equals(selfInfo.packageName)) {
                continue;
            }
            killableTasks.add(task);
        }
        return killableTasks;
    }

    /**
     * @return Number of tasks killed.
     */
    public static int killBackgroundTasks(Context context) {
        // Kills without root; the count returned is the size of the candidate list, not a
        // confirmed number of processes that ended.
        ArrayList<AppInfo> killableTasks = getKillableTasks(context);
        killProcesses(context, killableTasks, false);
        return killableTasks.size();
    }

    /**
     * With killWithRoot, one shell command per package runs in a single su session. The
     * per-package ActivityManager kill runs only when that session did not exit with 0, and it
     * always runs without root because rootRet stays -1.
     */
    public static void killProcesses(Context context, ArrayList<AppInfo> tasks, boolean killWithRoot) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        String[] commands;
        int rootRet = -1;
        if (killWithRoot) {
            commands = new String[tasks.size()];
            for (int i = 0; i < tasks.size(); i++) {
                // The command text goes to the root shell verbatim, with the package name
                // appended.
                commands[i] = "service call activity 79 s16 " + tasks.get(i).packageName;
            }
            rootRet = runRootCommands(commands);
        }
        String ourPkgName = context.getPackageName();
        for (AppInfo task : tasks) {
            if (rootRet != 0) {
                am.killBackgroundProcesses(task.packageName);
            }
            // If this app is in the list, the process is ended 1.5 seconds later on a background
            // thread, so the loop can finish and the remaining tasks are still passed to
            // ignoreTask.
            if (ourPkgName.equalsIgnoreCase(task.packageName)) {
                // delay kill current process
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        exitApp(context);
                    }
                }).start();
            }
            // Every task is handed to TaskManagerService.ignoreTask, whether or not its kill
            // worked.
            TaskManagerService.ignoreTask(context, task);
        }
    }

    /**
     * Single-task form of killProcesses, with the same root attempt, fallback and delayed
     * self-exit.
     */
    public static void killProcess(Context context, AppInfo task, boolean killWithRoot) {
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        String[] commands;
        int rootRet = -1;
        if (killWithRoot) {
            commands = new String[1];
            commands[0] = "service call activity 79 s16 " + task.packageName;
            rootRet = runRootCommands(commands);
        }
        if (rootRet != 0) {
            // killBackgroundProcesses exists from API 8; older releases only offer restartPackage.
            if (AppInfoUtils.isApi8OrLater()) {
                am.killBackgroundProcesses(task.packageName);
            } else {
                am.restartPackage(task.packageName);
            }
        }
        String ourPkgName = context.getPackageName();
        if (ourPkgName.equalsIgnoreCase(task.packageName)) {
            // delay kill current process
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    exitApp(context);
                }
            }).start();
        }
        TaskManagerService.ignoreTask(context, task);
    }

    /**
     * Runs the given commands in a root shell.
     *
     * @return the exit code of the shell, 255 if it could not be run.
     */
    public static int runRootCommands(String... commands) {
        // The result stays 255 when su cannot be started or when an IOException or other exception
        // occurs; a NumberFormatException is mapped to -1 instead.
        int exitCode = 255;
        Process process = null;
        try {
            // stderr is merged into stdout. Commands are written one per line, and then "exit"
            // closes the shell, so waitFor returns the shell's own exit code.
            process = new ProcessBuilder().command("su").redirectErrorStream(true).start();
            DataOutputStream os = new DataOutputStream(process.getOutputStream());
            for (String command : commands) {
                os.writeBytes(command + "\n");
            }
            os.writeBytes("exit\n");
            os.flush();
            exitCode = process.waitFor();
        } catch (NumberFormatException e) {
            e.printStackTrace();
            exitCode = -1;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                // The process is destroyed in every path, including after a failure partway
                // through writing.
                process.destroy();
            }
        }
        return exitCode;
    }

    public static boolean isRecentlyBoosted(Context context) {
        // True only when the last boost was strictly between 0 and 60000 ms ago; a boost time in
        // the future, exactly now, or a minute or more ago gives false.
        return System.currentTimeMillis() - AppPrefs.getLastBoostTime(context) > 0
            && System.currentTimeMillis() - AppPrefs.getLastBoostTime(context) < 60000L;
    }

    /**
     * The service runs only while at least one of auto kill, notification bar or "when recharge
     * complete" is on. Otherwise it is stopped.
     */
    public static void updateBoosterService(Context context) {
        // The number passed to createCommandIntent selects the service command, and startWork is
        // called on every update whether or not the service is already running.
        if (isAnyModeActive(context)) {
            BoosterService.startWork(context, BoosterService.createCommandIntent(context, 10));
        } else {
            context.stopService(new Intent(context, BoosterService.class));
        }
    }

    /**
     * True when any one of the three settings is on; updateBoosterService uses this to start or
     * stop the service.
     */
    public static boolean isAnyModeActive(Context context) {
        return AppPrefs.isAutoKill(context)
                || AppPrefs.isNotificationBarEnabled(context)
                || AppPrefs.isWhenRechargeComplete(context);
    }

    /**
     * Ends this process immediately by its own pid, so any unsaved state is lost.
     */
    public static void killCurrentProcess(Context context) {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(android.os.Process.myUid());
    }

    @SuppressLint("InlinedApi")
    public static void setScreenBrightness(Context context, int scrBrightness) {
        // Brightness mode is switched to manual first, since automatic mode would otherwise keep
        // adjusting the level. This write is outside the try block, so a missing WRITE_SETTINGS
        // permission surfaces to the caller.
        Settings.System.putInt(context.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        try {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, scrBrightness);
            // The value is then written again through setBrightnessSetting, which also notifies
            // observers of the brightness URI.
            setBrightnessSetting(context.getContentResolver(), scrBrightness);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setBrightnessSetting(ContentResolver resolver, int value) {
        Uri baseUri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, value);
        // notifyChange on the setting's URI tells registered ContentObservers that the value
        // changed.
        resolver.notifyChange(baseUri, null);
    }

    /**
     * @return True if the operation succeed, otherwise false.
     */
    public static boolean setBluetoothEnabled(boolean enable) {
        // Returns false when the device has no Bluetooth adapter.
        BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
        if (btAdapter == null) {
            return false;
        }
        // Immediately returns success or failure.
        if (enable) {
            return btAdapter.enable();
        } else {
            return btAdapter.disable();
        }
    }

    public static void setMobileDataEnabledDirect(Context context, boolean enable) {
        try {
            ConnectivityManager conMan = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Calls the hidden setMobileDataEnabled method of ConnectivityManager by reflection.
            // If the method is missing or access is refused, the exception is printed and nothing
            // changes.
            Method m = ConnectivityManager.class.getDeclaredMethod("setMobileDataEnabled", boolean.class);
            m.setAccessible(true);
            m.invoke(conMan, enable);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setMobileDataViaService(Context context, boolean enable) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Class<?> cmClass = cm.getClass();
        Class<?> iConnectivityManagerClass;
        try {
            // Class.forName on the manager's own class name yields that class. Its private
            // mService field holds the binder interface, and setMobileDataEnabled is looked up on
            // that object's runtime class and called; each reflective failure is printed.
            iConnectivityManagerClass = Class.forName(cmClass.getName());
            Field iCmField = iConnectivityManagerClass.getDeclaredField("mService");
            iCmField.setAccessible(true);
            Object iCm = iCmField.get(cm);
            Class<?> iCmClass = Class.forName(iCm.getClass().getName());
            Method setMobileDataEnabledMethod = iCmClass.getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
            setMobileDataEnabledMethod.setAccessible(true);
            setMobileDataEnabledMethod.invoke(iCm, enable);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    public static void setTelephonyDataEnabled(boolean enable) {
        // Gets the telephony binder directly from the hidden ServiceManager. A null result does
        // nothing, remote failures are printed, and the calling package name is passed with each
        // request.
        ITelephony phony = ITelephony.Stub.asInterface(ServiceManager.getService(Context.TELEPHONY_SERVICE));
        if (phony != null) {
            if (enable) {
                try {
                    phony.enableDataConnectivity(MobileGuardApplication.getInstance().getPackageName());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    phony.disableDataConnectivity(MobileGuardApplication.getInstance().getPackageName());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Re-registers a mode alarm for a later day under the same request code, so it replaces the
     * slot's pending intent rather than adding a new one.
     */
    public static void scheduleRepeatingAlarm(Context context, int mode, long modeAlarmTime) {
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        long startTime = AppPrefs.getTimeOfToday(context, "start_time");
        long endTime = AppPrefs.getTimeOfToday(context, "end_time");

        int cancelAlarmId = -1;
        // The slot is chosen by comparing the alarm time with today's configured start and end: 0
        // for the start, 1 for the end and 2 for anything else, such as the midnight repeater.
        // These match the codes used by scheduleModeAlarms.
        if (modeAlarmTime == startTime) {
            cancelAlarmId = 0;
        } else if (modeAlarmTime == endTime) {
            cancelAlarmId = 1;
        } else {
            cancelAlarmId = 2;
        }

        // schedule next day
        modeAlarmTime += 86400000L;
        // The time moves forward in whole days until it lies beyond today's end at 23:59:59. For
        // example, an 08:30 alarm from today moves once to tomorrow 08:30, while one from three
        // days ago moves once before the loop and three times in it.
        while (modeAlarmTime < getTodayEndMillis()) {
            modeAlarmTime += 86400000L;
        }

        PendingIntent repeaterPIntent = PendingIntent.getService(context, cancelAlarmId,
                buildAlarmIntent(context, modeAlarmTime, mode, cancelAlarmId), PendingIntent.FLAG_CANCEL_CURRENT);

        // The old pending intent is cancelled before the new alarm is set. RTC alarms do not wake
        // the device and are delivered at the next wake-up after the time passes.
        am.cancel(repeaterPIntent);
        am.set(AlarmManager.RTC, modeAlarmTime, repeaterPIntent);
    }

    /**
     * Uses the same slot choice as scheduleRepeatingAlarm, but sets the alarm at modeAlarmTime as
     * given, without moving it to a later day.
     */
    public static void scheduleAlarmAt(Context context, int mode, long modeAlarmTime) {
        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        long startTime = AppPrefs.getTimeOfToday(context, "start_time");
        long endTime = AppPrefs.getTimeOfToday(context, "end_time");

        int cancelAlarmId = -1;
        if (modeAlarmTime == startTime) {
            cancelAlarmId = 0;
        } else if (modeAlarmTime == endTime) {
            cancelAlarmId = 1;
        } else {
            cancelAlarmId = 2;
        }

        PendingIntent repeaterPIntent = PendingIntent.getService(context, cancelAlarmId,
                buildAlarmIntent(context, modeAlarmTime, mode, cancelAlarmId), PendingIntent.FLAG_CANCEL_CURRENT);

        am.cancel(repeaterPIntent);
        am.set(AlarmManager.RTC, modeAlarmTime, repeaterPIntent);
    }

    /**
     * Clears the three slots first. Slot 0 is set at today's start time carrying the in-period
     * mode, slot 1 at today's end time carrying the outside mode, and slot 2 at midnight when
     * needed.
     */
    public static void scheduleModeAlarms(Context context) {
        cancelModeAlarms(context);

        long startTime = AppPrefs.getTimeOfToday(context, "start_time");
        long endTime = AppPrefs.getTimeOfToday(context, "end_time");

        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent startPIntent;
        PendingIntent stopPIntent;
        PendingIntent repeaterPIntent = null;

        startPIntent = PendingIntent.getService(context, 0,
                buildAlarmIntent(context, startTime, AppPrefs.getTimePeriod(context), 0), PendingIntent.FLAG_CANCEL_CURRENT);
        stopPIntent = PendingIntent.getService(context, 1,
                buildAlarmIntent(context, endTime, AppPrefs.getTimeOutside(context), 1), PendingIntent.FLAG_CANCEL_CURRENT);

        // A start later than the end means the window spans midnight, for example 23:30 to 08:30.
        // Midnight then falls inside the window, so the slot-2 repeater applies the in-period mode
        // at today's start, unless the end is exactly midnight.
        if (startTime > endTime) {
            // start at p.m. 23:30, stop at a.m. 8:30
            if (endTime != getTodayStartMillis()) {
                repeaterPIntent = PendingIntent.getService(context, 2,
                        buildAlarmIntent(context, getTodayStartMillis(), AppPrefs.getTimePeriod(context), 2), PendingIntent.FLAG_CANCEL_CURRENT);
            }
            // Times and intents are swapped together, so startTime and startPIntent now hold the
            // earlier alarm (the 08:30 switch to the outside mode) and the stop pair holds the
            // later one. Each intent still fires at its own time.
            long tmp = startTime;
            startTime = endTime;
            endTime = tmp;

            PendingIntent pi = startPIntent;
            startPIntent = stopPIntent;
            stopPIntent = pi;
        } else {
            // For a same-day window such as 08:00 to 18:00, midnight lies outside it. The repeater
            // therefore applies the outside mode at today's start, unless the window itself starts
            // at midnight.
            if (startTime != getTodayStartMillis()) {
                repeaterPIntent = PendingIntent.getService(context, 2,
                        buildAlarmIntent(context, getTodayStartMillis(), AppPrefs.getTimeOutside(context), 2), PendingIntent.FLAG_CANCEL_CURRENT);
            }
        }

        if (repeaterPIntent != null) {
            am.cancel(repeaterPIntent);
            // Today's midnight is already past, so AlarmManager delivers the repeater as soon as
            // possible.
            am.set(AlarmManager.RTC, getTodayStartMillis(), repeaterPIntent);
        }

        am.cancel(startPIntent);
        am.cancel(stopPIntent);

        // A start or end time already past today is also delivered right away by AlarmManager.
        am.set(AlarmManager.RTC, startTime, startPIntent);
        am.set(AlarmManager.RTC, endTime, stopPIntent);
    }

    /**
     * Every alarm targets the same service command. The action "0intent", "1intent" or "2intent"
     * makes the three intents differ under Intent.filterEquals, so each request code keeps its own
     * PendingIntent; the extras play no part in that comparison.
     */
    public static Intent buildAlarmIntent(Context context, long alarmTime, int timePeriod, int id) {
        Intent intent = BoosterService.createCommandIntent(context, 9);
        intent.setAction(id + "intent");
        intent.putExtra("alarm_start_time", alarmTime);
        intent.putExtra("mode_name", timePeriod);
        return intent;
    }

    /**
     * Rebuilds the three pending intents only to match the scheduled ones. A match depends on
     * request code and action, not extras, so the times and modes used here need not equal those
     * of the live alarms.
     */
    public static void cancelModeAlarms(Context context) {
        long startTime = AppPrefs.getTimeOfToday(context, "start_time");
        long endTime = AppPrefs.getTimeOfToday(context, "end_time");

        AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent stopPIntent = PendingIntent.getService(context, 2, buildAlarmIntent(context, startTime,
                AppPrefs.getTimePeriod(context), 2), PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent startPIntent = PendingIntent.getService(context, 0, buildAlarmIntent(context, startTime,
                AppPrefs.getTimePeriod(context), 0), PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent endPIntent = PendingIntent.getService(context, 1, buildAlarmIntent(context, endTime,
                AppPrefs.getTimeOutside(context), 1), PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(startPIntent);
        am.cancel(endPIntent);
        am.cancel(stopPIntent);
    }

    /**
     * Returns local midnight at the start of the current day, in the default time zone used by
     * Calendar.getInstance().
     */
    public static long getTodayStartMillis() {
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(System.currentTimeMillis());
        current.set(Calendar.HOUR_OF_DAY, 0);
        current.set(Calendar.MINUTE, 0);
        current.set(Calendar.SECOND, 0);
        current.set(Calendar.MILLISECOND, 0);
        return current.getTimeInMillis();
    }

    /**
     * Returns 23:59:59.000 local time today; scheduleRepeatingAlarm pushes alarms beyond this
     * point.
     */
    public static long getTodayEndMillis() {
        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(System.currentTimeMillis());
        current.set(Calendar.HOUR_OF_DAY, 23);
        current.set(Calendar.MINUTE, 59);
        current.set(Calendar.SECOND, 59);
        current.set(Calendar.MILLISECOND, 0);
        return current.getTimeInMillis();
    }

    /**
     * Returns the given time formatted as date, hours and minutes.
     *
     * @param time Time in milliseconds.
     */
    public static String formatDateTime(long time) {
        // A new SimpleDateFormat is made per call, so no instance is shared between threads; it
        // uses the default locale and time zone. java.sql.Date extends java.util.Date, so format
        // accepts it.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(new Date(time));
    }

    /**
     * Returns a formatted string of the time span in hours and minutes.
     */
    public static String formatDuration(int seconds, Context context) {
        int days = seconds / 24 / 3600;
        // Hours are not reduced modulo 24, so 90060 seconds gives 25 hours and 1 minute, and any
        // seconds short of a full minute are dropped. The unit strings come from resources and are
        // appended without spaces.
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        return hours + context.getString(R.string.bm_ihours) + minutes + context.getString(R.string.bm_iminutes);
    }

    /**
     * Saves a baseline for the given direction as JSON holding time, charging flag and level, and
     * commits at once. The stored level is moved one step in the direction of travel, clamped to
     * 0..100: charging 50 becomes 51, and discharging 50 becomes 49.
     */
    public static void recordBatteryState(int batteryLevel,
            boolean isCharging, SharedPreferences.Editor prefEditor) {
        if (isCharging) {
            batteryLevel = (batteryLevel < 100) ? batteryLevel + 1 : batteryLevel;
        } else {
            batteryLevel = (batteryLevel > 0) ? batteryLevel - 1 : batteryLevel;
        }
        JSONObject curState = new JSONObject();
        long currentTime = System.currentTimeMillis();
        try {
            curState.put("time", currentTime);
            curState.put("charging", isCharging);
            curState.put("level", batteryLevel);
        } catch (Exception e) {
            // Won't happen
        }
        // Charging and discharging baselines are kept under separate keys, so a change of
        // direction leaves the other baseline in place.
        if (isCharging) {
            prefEditor.putString("last_battery_state_charging", curState.toString());
        } else {
            prefEditor.putString("last_battery_state_discharging", curState.toString());
        }
        prefEditor.commit();
    }

    /**
     * Keeps running averages of milliseconds per battery percent, one for charging and one for
     * discharging. Each sample is the time and level change since the stored baseline of the same
     * direction.
     */
    public static void recordBatteryUsage(final Context context, final boolean isCharging,
            final boolean isSwitchComplete,
            final long lastSaveSuccessBatteryModeTime,
            final boolean lastSaveSuccessBatteryMode) {
        SharedPreferences pref = context.getSharedPreferences("battery_usage_counter", Context.MODE_PRIVATE);
        // A call counts as a continuation only if the previous call saw the same charging state
        // and a baseline for this direction exists. Otherwise a new baseline is recorded and
        // nothing is averaged.
        boolean chargingStatusSame = pref.contains("last_status_charging")
                && pref.getBoolean("last_status_charging", false) == isCharging;
        int batteryLevel = getBatteryPercent(context);
        SharedPreferences.Editor prefEditor = pref.edit();

        if (!pref.contains("last_battery_state_charging") && isCharging) {
            chargingStatusSame = false;
        } else if (!pref.contains("last_battery_state_discharging") && !isCharging) {
            chargingStatusSame = false;
        }

        // The current state is stored before any early return, so the next call compares against
        // it.
        prefEditor.putBoolean("last_status_charging", isCharging);
        prefEditor.commit();
        // The context must be an Activity or a Service whose application is
        // MobileGuardApplication; any other context type fails the cast.
        BatteryModeController controller = (context instanceof Activity)
                ? ((MobileGuardApplication)((Activity)context).getApplication()).batteryModeController
                : ((MobileGuardApplication)((Service)context).getApplication()).batteryModeController;
        if (!chargingStatusSame) {
            recordBatteryState(batteryLevel, isCharging, prefEditor);
            return;
        }

        if (isCharging) {
            try {
                JSONObject prevState = new JSONObject(pref.getString("last_battery_state_charging", "{}"));
                long currentTime = System.currentTimeMillis();
                long timePassed = currentTime - prevState.getLong("time");
                int levelDiff = batteryLevel - prevState.getInt("level");
                // A drop of two or more while charging resets the baseline. A change of 0 or -1
                // leaves the baseline alone and returns; because the baseline was stored one step
                // ahead, an unchanged level reads as -1 here.
                if (levelDiff < -1) {
                    recordBatteryState(batteryLevel, isCharging, prefEditor);
                    return;
                }
                if (levelDiff <= 0) {
                    return;
                }
                // Without isSwitchComplete, no sample is taken and the baseline is left unchanged,
                // so the elapsed time keeps counting.
                if (!isSwitchComplete) {
                    // 非充满 断开充电，不能算 电量统计
                    return;
                }
                // The per-percent time is clamped to 62481..628158 ms, and a sample outside that
                // range also resets the baseline. A sample inside the range keeps the old
                // baseline, so later samples span from the same start.
                long timePerBatteryPercent = timePassed / levelDiff;
                if (timePerBatteryPercent < 62481L) {
                    recordBatteryState(batteryLevel, isCharging, prefEditor);
                    timePerBatteryPercent = 62481L;
                }
                Log2.infoWithTag("#timePerBatteryPercent", timePerBatteryPercent + " ");
                if (timePerBatteryPercent > 628158L) {
                    recordBatteryState(batteryLevel, isCharging, prefEditor);
                    timePerBatteryPercent = 628158L;
                }
                // Weighted running average: new = (old * span + sample) / (span + 1), with old
                // defaulting to 183672 and span to 1. For example, old 183672, span 1 and sample
                // 120000 give 151836, and span becomes 2.
                int chargeSpan = pref.getInt("battery_charge_ms_span", 1);
                if (chargeSpan < 1) {
                    chargeSpan = 1;
                }
                long miliPerBattery = pref.getLong("battery_charge_ms_per_percent", 183672L)
                        * chargeSpan + timePerBatteryPercent;
                miliPerBattery = miliPerBattery / (chargeSpan + 1);
                // The _shown key is refreshed only when span is a multiple of 5.
                if ((chargeSpan % 5) == 0) {
                    prefEditor.putLong("battery_charge_ms_per_percent_shown", miliPerBattery);
                }
                // Span grows by one per sample up to 100, then resets to 96, so it cycles through
                // 96..100 and the old average never outweighs a sample by more than 100 to 1.
                prefEditor.putInt("battery_charge_ms_span", chargeSpan < 100 ? (chargeSpan + 1) : 96);
                prefEditor.putLong("battery_charge_ms_per_percent", miliPerBattery);
                prefEditor.commit();
            } catch (Exception ignore) {
            }
        } else {
            try {
                JSONObject prevState = new JSONObject(pref.getString("last_battery_state_discharging", "{}"));
                long currentTime = System.currentTimeMillis();
                long timePassed = currentTime - prevState.getLong("time");
                // Discharging measures the fall in level; the baseline checks and early returns
                // mirror the charging branch.
                int levelDiff = prevState.getInt("level") - batteryLevel;
                if (levelDiff < -1) {
                    recordBatteryState(batteryLevel, isCharging, prefEditor);
                    return;
                }
                if (levelDiff <= 0) {
                    return;
                }
                if (!isSwitchComplete) {
                    // 非充满 断开充电，不能算 电量统计
                    return;
                }
                long timePerBatteryPercent = timePassed / levelDiff;
                // Builds an estimated share, in percent, of drain from active features: Wi-Fi,
                // airplane mode being off, Bluetooth, mobile data and vibration add points;
                // brightness adds up to 20 at 255; screen timeout adds 5 per 10 minutes; and the
                // total is capped at 50. For example, Wi-Fi on, airplane mode off and brightness
                // 128 give (int)(25 + 10.04) = 35, and a 60000 ms timeout then adds 0.5, truncated
                // back to 35.
                int percentageModify = 0;
                if (controller.isWifiOn()) {
                    percentageModify += 5; // wifi 5%
                }
                if (!controller.isAirplaneModeOn()) {
                    percentageModify += 20; // 离线模式 20%
                }
                if (controller.isBluetoothOn()) {
                    percentageModify += 1; // 蓝牙 1%
                }
                if (controller.isMobileDataOn()) {
                    percentageModify += 5; // 移动网络 5%
                }
                if (controller.isVibrateFeedbackOn()) {
                    percentageModify += 1; // 震动反馈 1 %
                }
                percentageModify = (int)(percentageModify + (float)controller.getScreenLightness() / 255.0f * 20.0f); // 屏幕亮度最高 20%
                percentageModify = (int)(percentageModify + (float)controller.getScreenTimeout() / (10 * 60 * 1000) * 5.0f); // 待机长度最高 5%
                if (percentageModify > 50) {
                    percentageModify = 50;
                }
                Log2.infoWithTag("#percModify", percentageModify + " ");
                // timePerBatteryPercent是在percentageModify%的时候的时间，归一化，组成100%的时间就是(* 100) / (100 - percentageModify)
                timePerBatteryPercent = (timePerBatteryPercent * 100) / (100 - percentageModify);
                // With a modifier of 35, a sample of 900000 ms becomes 90000000 / 65 = 1384615 ms.
                // The result is clamped to 613824..1885881; only a too-small value resets the
                // baseline, while a too-large one is just capped.
                if (timePerBatteryPercent < 613824L) {
                    recordBatteryState(batteryLevel, isCharging, prefEditor);
                    timePerBatteryPercent = 613824L;
                }
                if (timePerBatteryPercent > 1885881L) {
                    timePerBatteryPercent = 1885881L;
                }
                // Uses the same running average as charging, with a default of 1232125. Span
                // cycles through 271..300 once it reaches 300, and the _shown value is written
                // only by the ten-minute check below.
                int dischargeSpan = pref.getInt("battery_discharge_ms_span", 1);
                if (dischargeSpan < 1) {
                    dischargeSpan = 1;
                }
                long miliPerBattery = pref.getLong("battery_discharge_ms_per_percent", 1232125L)
                        * dischargeSpan + timePerBatteryPercent;
                miliPerBattery = miliPerBattery / (dischargeSpan + 1);
                prefEditor.putInt("battery_discharge_ms_span",
                        (dischargeSpan < 300) ? (dischargeSpan + 1) : 271);
                prefEditor.putLong("battery_discharge_ms_per_percent", miliPerBattery);
                prefEditor.commit();
                Log2.infoWithTag("#timePerBatteryPercent", timePerBatteryPercent + " ");

                // 每次到十分钟的时间的时候写上次计算结果
                if (!lastSaveSuccessBatteryMode && lastSaveSuccessBatteryModeTime != 0) {
                    // Reached only when lastSaveSuccessBatteryMode is false and a nonzero time was
                    // passed in. The _shown discharge value is written once more than 600000 ms
                    // have passed since that time, and the other two branches do nothing.
                    long nMs = System.currentTimeMillis();
                    if (nMs - lastSaveSuccessBatteryModeTime > 10 * 60 * 1000) {
                        // 写入结果
                        prefEditor.putLong("battery_discharge_ms_per_percent_shown", miliPerBattery);
                        prefEditor.commit();
                    } else if (nMs < lastSaveSuccessBatteryModeTime) {
                    } else if (nMs == lastSaveSuccessBatteryModeTime) {
                    }
                }
            } catch (Exception ignore) {
            }
        }
    }

    public static boolean isAccessibilityEnabled(Context ctx) {

        // Starts at 0, so a missing setting is treated as disabled.
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(
                    ctx.getApplicationContext().getContentResolver(),
                    android.provider.Settings.Secure.ACCESSIBILITY_ENABLED);
            Log2.infoWithTag("accessibilitySwitch",
                    "accessibilityEnabled = " + accessibilityEnabled);
        } catch (Settings.SettingNotFoundException e) {
            Log2.infoWithTag("accessibilitySwitch",
                    "Error finding setting, default accessibility to not found: "
                            + e.getMessage());
        }
        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        // With the global switch on, the colon-separated list of enabled services is searched for
        // this app.
        if (accessibilityEnabled == 1) {
            Log2.infoWithTag("accessibilitySwitch", "***ACCESSIBILIY IS ENABLED*** -----------------");
            String settingValue = Settings.Secure.getString(ctx.getApplicationContext()
                    .getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessabilityService = mStringColonSplitter.next();

                    Log2.infoWithTag("accessibilitySwitch", "-------------- > accessabilityService :: " + accessabilityService);
                    // Each entry is a flattened component name, and the test is a substring match
                    // on the whole entry.
                    if (accessabilityService.contains(ctx.getPackageName())) {
                        Log2.infoWithTag("accessibilitySwitch",
                                "We've found the correct setting - accessibility is switched on!");
                        return true;
                    }
                }
            }
        } else {
            Log2.infoWithTag("accessibilitySwitch", "***ACCESSIBILIY IS DISABLED***");
        }

        return false;
    }

    /**
     * The context is cast to Activity to ask for a result with request code 100. With any other
     * context the cast fails and the exception is swallowed, so nothing opens.
     */
    public static void openAccessibilitySettings(Context activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_ACCESSIBILITY_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        try {
            ((Activity)activity).startActivityForResult(intent, 100);
        } catch (Exception ignore) {
            // ignore
        }
    }

    /**
     * @return true if network connected, or false otherwise
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager conn = (ConnectivityManager)context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Treats the presence of any active network as connected, without checking that network's
        // state.
        return conn.getActiveNetworkInfo() != null;
    }

    /**
     * Compares the bytes at index with match char by char. The >= test requires at least one byte
     * after the match, which keeps every read inside the array for a non-negative index.
     */
    public static boolean bytesMatchAt(byte[] bytes, int index, String match) {
        int length = match.length();
        if (index + length >= bytes.length) {
            return false;
        }
        for (int i = 0; i < length; i++) {
            if (bytes[index + i] != match.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows a guide image as a system overlay and then opens the accessibility settings, so the
     * image sits above them. The context must be an Activity, and the call must run on a thread
     * with a Looper because the Handler binds to it.
     */
    public static void showMaskingDialog(final Context context) {
        // The debounce runs before the null check, so even a null call updates lastClickTime when
        // let through.
        if (isDebounced()) {
            return;
        }

        WindowManager windowManager;

        if (context == null) {
            return;
        }
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();

        final View dialogView = inflater.inflate(R.layout.masking_setting_dialog, null);
        ImageView imageViewMaskingSetting = (ImageView)dialogView
                .findViewById(R.id.masking_setting_dialog_imageView);
        windowManager = (WindowManager)((Activity)context).getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Two manufacturer checks pick an image, and the fallback uses the same image as the
        // second check. On API 21 and later, a third image replaces whichever one was chosen.
        String manufacturer = android.os.Build.MANUFACTURER;
        if (manufacturer.equalsIgnoreCase("HUAWEI")) {
            imageViewMaskingSetting.setImageDrawable(
                    context.getResources().getDrawable(
                    R.drawable.masking_setting_dialog_huawei));
        } else if (manufacturer.equalsIgnoreCase("samsung")) {
            imageViewMaskingSetting.setImageDrawable(
                    context.getResources().getDrawable(
                    R.drawable.masking_setting_dialog_samsung));
        } else {
            imageViewMaskingSetting.setImageDrawable(
                    context.getResources().getDrawable(
                    R.drawable.masking_setting_dialog_samsung));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            imageViewMaskingSetting.setImageDrawable(
                    context.getResources().getDrawable(
                    R.drawable.masking_setting_dialog_google));
        }
        final Handler handler = new Handler();
        // The delayed removal is wrapped in try because a touch or the back key may already have
        // removed the view.
        final Runnable removeViewRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    windowManager.removeView(dialogView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // TYPE_TOAST is used from KitKat on and TYPE_PHONE before it. The transparent window sits
        // at the top, and FLAG_WATCH_OUTSIDE_TOUCH lets the touch listener also receive
        // ACTION_OUTSIDE events.
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                ? WindowManager.LayoutParams.TYPE_TOAST
                : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.TRANSPARENT;
        params.gravity = Gravity.TOP;
        params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        windowManager.addView(dialogView, params);
        dialogView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    // Any touch event removes the overlay and cancels the pending timed removal.
                    windowManager.removeView(dialogView);
                    handler.removeCallbacks(removeViewRunnable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
        });
        // The view is made focusable in touch mode so it can receive the back key; the listener
        // returns false, so the key is not consumed.
        dialogView.setFocusableInTouchMode(true);
        dialogView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    try {
                        windowManager.removeView(dialogView);
                        handler.removeCallbacks(removeViewRunnable);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
        // The overlay removes itself after 10 seconds unless it was dismissed earlier.
        handler.postDelayed(removeViewRunnable, 10000L);
        openAccessibilitySettings(context);
    }

    /**
     * Time of the last call to isDebounced that was let through, shared by all callers in the
     * process.
     */
    public static long lastClickTime;

    public static boolean isDebounced() {
        boolean debounced = true;
        long curTime = System.currentTimeMillis();
        long timeSinceLastClick = curTime - lastClickTime;
        // A call less than 800 ms after the last accepted one is rejected and does not move
        // lastClickTime; a later call, or one made after the clock went backwards, is accepted and
        // recorded. For example, a call accepted at t means t+500 is rejected and t+900 is
        // accepted.
        if ((0 < timeSinceLastClick) && (timeSinceLastClick < 800)) {
            debounced = true;
        } else {
            debounced = false;
            lastClickTime = curTime;
        }
        return debounced;
    }

    public static boolean isActivityAlive(FragmentActivity activity) {
        // Activity.isDestroyed exists from API 17; before that, the support FragmentManager's
        // destroyed state is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return !activity.isDestroyed();
        } else {
            return !activity.getSupportFragmentManager().isDestroyed();
        }
    }

    /**
     * Returns true if the activity of the view is no longer alive.
     */
    public static boolean isViewActivityDestroyed(View view) {
        // The view's context must itself be a FragmentActivity; a wrapped context fails the cast.
        return !isActivityAlive((FragmentActivity)view.getContext());
    }
}
