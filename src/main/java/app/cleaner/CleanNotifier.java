/*
 * Waits for two scans before showing a low-importance "clean" notification. startScan starts the
 * junk scan through JunkManager with this object as the listener, and passes its own CacheScanner.
 * onFilesFound handles the cache result and onScanComplete handles the junk result. Each adds its
 * entries' sizes to its own total, sets its done flag and calls maybeNotify. The notification
 * appears only when both flags are set and the combined size is positive. Showing it also updates
 * the push counters and reschedules the seven-day alarm through AlarmScheduler.
 */
package app.cleaner;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.widget.RemoteViews;

import app.device.AndroidVersion;
import app.device.SharedPrefs;
import app.device.SystemUtils;
import app.prefs.AppPrefs;
import app.util.SecurityUtils;

import androidx.core.app.NotificationCompat;
import androidx.documentfile.provider.DocumentFile;

import com.soltavex.booster.R;
import com.soltavex.booster.data.NqFile;
import com.soltavex.booster.junkfilemanager.ui.JunkCleanActivity;

import java.util.ArrayList;

/**
 * Shows a clean notification once both the cache scan and the junk scan
 * have finished and found something to clean.
 */
public class CleanNotifier implements JunkManager.ScanListener {

    public Context context;
    /**
     * Each done flag is set to true once and never reset, so a second callback from either scan
     * can trigger another notification.
     */
    public Boolean junkScanDone = false;
    public CacheScanner cacheScanner;
    public Boolean cacheScanDone = false;
    public double cacheBytes = 0;
    public double junkBytes = 0;

    public static String CHANNEL_ID = "CLEAN_NOTIFICATION";

    public CleanNotifier(Context context) {
        this.context = context;
        this.cacheScanner = new CacheScanner(context);
    }

    @Override
    public void onFilesFound(ArrayList<NqFile> entries) {
        // A null or empty result adds nothing but still marks the cache scan done, so a null
        // report still lets the junk result alone trigger the notification.
        if (entries != null && entries.size() > 0) {
            for (NqFile entry : entries) {
                cacheBytes += entry.getSize();
            }
        }
        cacheScanDone = true;
        maybeNotify();
    }

    public void startScan() {
        // The scan path defaults to the SD card root and is replaced on Android Q and later when a
        // saved tree URI exists.
        String scanPath = SecurityUtils.getRootSdcard();
        JunkManager jm = JunkManager.getInstance();
        if (AndroidVersion.isAndroidQOrLater()) {
            String savedUri = SharedPrefs.getPref("uriTree", "");
            if (!TextUtils.isEmpty(savedUri)) {
                try {
                    Uri uri = Uri.parse(savedUri);
                    if (uri != null) {
                        // Takes persistable read and write permission again on the saved tree URI;
                        // a SecurityException skips the rest, and the scan still starts from the
                        // default path.
                        context.getContentResolver().takePersistableUriPermission(uri,
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        DocumentFile docFile = DocumentFile.fromTreeUri(context, uri);
                        if (docFile != null) {
                            Uri docUri = docFile.getUri();
                            String lastSegment = docUri.getLastPathSegment();
                            // The last path segment of the tree URI becomes the scan path, with
                            // "primary:" as the fallback when there is none.
                            scanPath = lastSegment != null ? lastSegment : "primary:";
                            try {
                                jm.addTask(docFile);
                            } catch (SecurityException se) {
                                // ignore
                            }
                        }
                    }
                } catch (SecurityException e) {
                    // ignore
                }
            }
        }
        jm.start(context, scanPath, this, cacheScanner);
    }

    public final void maybeNotify() {
        double totalBytes = cacheBytes + junkBytes;
        // With a zero total, nothing is shown even if both scans are done.
        if (totalBytes <= 0) return;
        if (cacheScanDone && junkScanDone) {
            showCleanNotification(context, totalBytes);
        }
    }

    public final void showCleanNotification(Context context, double totalBytes) {
        int smallIcon = R.drawable.note_logo;
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channel creation is needed only on API 26 and later; recreating a channel with the same
        // ID does not create a duplicate.
        if (Build.VERSION.SDK_INT >= 26 && nm != null) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_ID,
                    NotificationManager.IMPORTANCE_LOW);
            nm.createNotificationChannel(channel);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        RemoteViews customView = new RemoteViews(context.getPackageName(), R.layout.clean_notification);
        String[] sizeParts = NqFile.splitBytes(totalBytes);
        // The size text is wrapped in a font colour tag, inserted into the string resource and
        // rendered with Html.fromHtml.
        String sizeText = "<font color=#ff9b00>" + sizeParts[0] + sizeParts[1] + "</font>";
        customView.setTextViewText(R.id.clean_notification_text,
                Html.fromHtml(this.context.getString(R.string.clean_notification, sizeText)));
        Intent junkIntent = new Intent(this.context, JunkCleanActivity.class);
        junkIntent.putExtra("form_clean_push", 1);
        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so the tap
        // always carries the current extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, junkIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        if (SystemUtils.getSdkVersion() >= 21) {
            smallIcon = R.drawable.note_logo_notification;
        }
        builder.setContent(customView);
        builder.setContentIntent(contentIntent);
        builder.setWhen(0L);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setAutoCancel(true);
        builder.setSound(null);
        builder.setOngoing(true);
        builder.setSmallIcon(smallIcon);
        Notification notification = builder.build();
        // Assigning the flags replaces every flag set by the builder, so only FLAG_AUTO_CANCEL
        // remains; the ongoing flag from setOngoing(true) is dropped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // The fixed ID means each new notification replaces the previous one.
        nm.notify(10610, notification);
        AppPrefs.setCleanPushClicked(this.context, false);
        // AlarmScheduler.schedule cancels the alarm once this count reaches 2 while the clicked
        // flag is still false, so the flag is reset before the count is raised.
        int prevPushCount = AppPrefs.getShowCleanPush(this.context);
        AppPrefs.setShowCleanPush(this.context, prevPushCount + 1);
        AlarmScheduler scheduler = AlarmScheduler.getInstance(this.context);
        // Stores now plus one week as the next time, then sets the alarm for it.
        scheduler.setTriggerTime(true);
        scheduler.schedule();
    }

    @Override
    public void onScanPath(String currentPath, int processedCount) {
        // no-op
    }

    @Override
    public void onScanComplete(ArrayList<NqFile> entries) {
        if (entries != null && entries.size() > 0) {
            for (NqFile entry : entries) {
                junkBytes += entry.getSize();
            }
        }
        junkScanDone = true;
        maybeNotify();
    }

    @Override
    public void onSizeUpdate(double readSize) {
        // no-op
    }

    @Override
    public void onProgress(double totalSize) {
        // no-op
    }
}
