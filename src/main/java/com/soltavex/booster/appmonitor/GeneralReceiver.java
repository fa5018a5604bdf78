/*
 * Reacts to package install and full-removal broadcasts for other apps when the uninstall reminder
 * preference is on. On install it measures the new app's size on a worker thread; on full removal
 * it waits three seconds, reads the size recorded for that package, drops it from the uninstall
 * list and shows UninstallActivity with the size, either directly or through a full-screen
 * notification on Android Q and later when overlay permission is missing. The preference is read
 * once per broadcast.
 */
package com.soltavex.booster.appmonitor;

import android.annotation.SuppressLint;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import app.prefs.AppPrefs;
import app.device.AndroidVersion;
import app.device.Log2;
import app.popup.ExternalActivityManager;
import app.storage.stats.AppCacheSize;

import com.soltavex.booster.MobileGuardApplication;
import com.soltavex.booster.R;
import com.soltavex.booster.ad.uninstall.UninstallActivity;

/**
 * 接收系统广播，手机上有应用的安装和卸载的时候，执行检查
 */
public class GeneralReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String intentAction = intent.getAction();
        Uri intentData = intent.getData();
        // Package broadcasts carry a "package:" URI, so the scheme-specific part is the affected
        // package name; the data is assumed present.
        final String packageName = intentData.getSchemeSpecificPart();

        //如果是本应用的安装，则不作处理
        if (!TextUtils.isEmpty(packageName) && packageName.contains(context.getPackageName())) {
            return;
        }
        final PackageManager packageManager = MobileGuardApplication.getInstance().getPackageManager();
        final boolean uninstallReminder = AppPrefs.isUninstallReminder(context);
        if (TextUtils.equals(intentAction, Intent.ACTION_PACKAGE_ADDED)) {
            //执行耗时操作尽量放在子线程
            if (uninstallReminder) {
                // The size request queries package info and storage, so it runs off the main
                // thread; any failure, including a package that is already gone, is only printed.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);

                            //记录apk大小
                            AppCacheSize cacheSize = new AppCacheSize(packageInfo.applicationInfo);
                            cacheSize.requestSize();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        } else if (TextUtils.equals(intentAction, Intent.ACTION_PACKAGE_FULLY_REMOVED)) {
            Log2.info("收到卸载广播 uninstall packageName: " + packageName);
            Log2.info("uninstall reminder setting is: " + uninstallReminder);
            // 卸载时要清除卸载列表里的packageName
            if (uninstallReminder) {
                // The Handler binds to the thread that runs onReceive, so the delayed work runs
                // there 3000 ms later, after the receiver call has returned.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The stored size is narrowed to int before being put in the bundle under
                        // "pkgsize".
                        int pkgSize = (int) AppPrefs.getUninstallSize(packageName);
                        Log2.info("uninstall packageName: " + packageName + " , size: " + pkgSize);

                        // 清除已经被记录并卸载过的包
                        AppPrefs.removeFromUninstallList(packageName);

                        Bundle bundle = new Bundle();
                        bundle.putInt("pkgsize", pkgSize);
                        // On Q and later without overlay permission the activity is reached
                        // through the notification's full-screen intent; otherwise it is launched
                        // directly.
                        if (AndroidVersion.isAndroidQOrLater() && !Settings.canDrawOverlays(MobileGuardApplication.getInstance())) {
                            showNotificationFor(GeneralReceiver.this, bundle);
                        } else {
                            ExternalActivityManager.showActivity(UninstallActivity.class, bundle);
                        }
                    }
                }, 3000);
            }
        }
    }

    /**
     * NotificationChannel requires API 26; the only caller shown reaches this method after
     * confirming Android Q or later.
     */
    @SuppressLint("NewApi")
    public final void showUninstallNotification(Bundle extras) {
        Intent resultIntent = new Intent(MobileGuardApplication.getInstance(), UninstallActivity.class);
        resultIntent.putExtras(extras);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each call replaces
        // its extras with the latest bundle.
        PendingIntent pendingIntent = PendingIntent.getActivity(MobileGuardApplication.getInstance(), 0,
                resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notification = (NotificationManager) MobileGuardApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (null == notification)
            return;
        String channelId = "channel_01";
        NotificationChannel channel = new NotificationChannel(channelId, "Unstall", NotificationManager.IMPORTANCE_HIGH);
        notification.createNotificationChannel(channel);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(MobileGuardApplication.getInstance(), channelId);
        builder.setSmallIcon(R.drawable.logo);
        builder.setContentTitle(MobileGuardApplication.getInstance().getString(R.string.app_name));
        builder.setContentText(MobileGuardApplication.getInstance().getString(R.string.deep_cooling_reminder));
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setCategory(NotificationCompat.CATEGORY_CALL);
        builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
        // A high-priority full-screen intent lets the system open UninstallActivity immediately or
        // show it as a heads-up alert, depending on device state.
        builder.setFullScreenIntent(pendingIntent, true);

        // A fixed notification id means a newer uninstall notice replaces any earlier one rather
        // than stacking.
        notification.notify(1000101, builder.build());
    }

    /**
     * Static bridge that the delayed Runnable in onReceive calls with the receiver instance.
     */
    public static void showNotificationFor(GeneralReceiver generalReceiver, Bundle bundle) {
        generalReceiver.showUninstallNotification(bundle);
    }
}
