package com.soltavex.booster.service;

import android.accessibilityservice.AccessibilityService;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;

import app.item.AppInfo;
import app.device.SystemUtils;

import com.soltavex.booster.MobileGuardApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Automates the Settings app-details screen for each queued package. Status moves DEFAULT, then
 * OPEN_DETAILS, then SETTINGS_PKG, then CANCEL, then back to DEFAULT. Nothing here moves on to the
 * next package; the caller must call processNext again.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class AccessibilityMonitor extends AccessibilityService {

    /**
     * Fallback labels, tried only when no label read from the Settings resources matches.
     */
    public static final String[] forceStopTexts = new String[]{
            "结束运行",
            "强行停止",
            "强制停止",
            "فرض الإيقاف",
            "Beenden erzwingen",
            "Forzar detención",
            "Forcer l'arrêt",
            "Termina",
            "強制停止",
            "Forçar parada",
            "Durmaya zorla"
    };

    /**
     * Last fallback for the confirm dialog, after the event's own text and forceStopLabels find
     * nothing.
     */
    public static final String[] confirmTexts = new String[]{
            "是", "ok", "确定", "موافق", "Aceptar", "Oke", "Tamam", "yes",
            "ОК", "Да", "Во ред", "ΘĶ", "\u200fنعم", "Ja", "Sí", "Oui", "Ya", "Si",
            "はい", "Sim", "Evet", "예", "យល់ព្រម", "လုပ်မည်", "ใช่", "ඔව්", "ಹೌದು", "Bəli", "Da", "Ano", "Bai",
            "Já", "Ndiyo", "\u200fبەڵێ", "Jā", "Taip", "Igen", "Ha", "Tak", "Áno", "Kyllä", "Có", "Ναι", "Иә", "Так",
            "დიახ", "Այո", "\u200fبله", "አዎ", "ठीक छ", "होय", "हो", "हाँ", "হ্যাঁ", "ਹਾਂ", "હા", "ஆம்", "Oldu", "Onartu",
            "კარგი"
    };

    /**
     * Resolved in the Settings package and read once into forceStopLabels, so they come out in the
     * device's language.
     */
    public static final String[] forceStopResourceNames = new String[]{
            "force_stop",
            "common_force_stop",
            "finish_application"
    };

    /**
     * The numbers do not follow the flow order: OPEN_DETAILS (10), then SETTINGS_PKG (11), then
     * CANCEL (12).
     */
    private static final int STATUS_DEFAULT = 0;
    private static final int STATUS_OPEN_DETAILS = 10;
    private static final int STATUS_CANCEL = 12;
    private static final int STATUS_SETTINGS_PKG = 11;

    /**
     * Package in progress. It is null when no run is active, and isReady depends on that.
     */
    public String targetPackage;

    /**
     * Can still return null right after startService, because instance is set only in
     * onServiceConnected.
     */
    public static AccessibilityMonitor getInstance() {
        if (instance == null && SystemUtils.isAccessibilityEnabled(MobileGuardApplication.getInstance())) {
            MobileGuardApplication.getInstance().startService(new Intent(MobileGuardApplication.getInstance(), AccessibilityMonitor.class));
        }
        return instance;
    }

    /**
     * Filled on the first force-stop search and never cleared, so it keeps the labels read at that
     * time.
     */
    public final ArrayList<String> forceStopLabels = new ArrayList<>(forceStopResourceNames.length);
    public final LinkedList<AppInfo> pendingApps = new LinkedList<>();
    public static AccessibilityMonitor instance;
    public boolean finished;
    public ArrayList<Listener> listeners = new ArrayList<>();
    public int status = STATUS_DEFAULT;

    public interface Listener {
        void onStart();

        void onAppOpened(String packageName);

        void onAppFinished(String packageName, boolean wasForceStopped);

        void onAbort();

        void onFinish();

        /**
         * onFinish is left abstract, so every subclass has to implement it.
         */
        abstract class ListenerAdapter implements Listener {
            @Override
            public void onStart() {
            }

            @Override
            public void onAppOpened(String packageName) {
            }

            @Override
            public void onAppFinished(String packageName, boolean wasForceStopped) {
            }

            @Override
            public void onAbort() {
            }
        }
    }

    /**
     * An empty list returns at once and leaves state and listeners untouched. Listeners are
     * replaced only when some are passed.
     */
    public void start(Activity activity, List<AppInfo> appInfos, Listener... listeners) {
        if (appInfos.isEmpty()) {
            return;
        }
        // Clears the flag left by abort, so a new run can start after an abort.
        finished = false;
        if (!pendingApps.isEmpty()) {
            pendingApps.clear();
        }
        if (listeners != null && listeners.length > 0) {
            this.listeners.clear();
            Collections.addAll(this.listeners, listeners);
        }
        pendingApps.addAll(appInfos);
        if (!this.listeners.isEmpty()) {
            for (int i = 0; i < this.listeners.size(); i++) {
                this.listeners.get(i).onStart();
            }
        }
        processNext(activity);
    }

    public static boolean isReady() {
        return instance != null && !instance.finished && instance.targetPackage != null;
    }

    /**
     * finished is set first, so window events caused by the global actions below are ignored. The
     * action is issued once from the details screen and twice once the confirm step is expected.
     */
    public void abort() {
        finished = true;
        switch (status) {
            case STATUS_OPEN_DETAILS:
                performGlobalAction(GLOBAL_ACTION_BACK);
                break;
            case STATUS_SETTINGS_PKG:
                performGlobalAction(GLOBAL_ACTION_BACK);
                performGlobalAction(GLOBAL_ACTION_BACK);
                break;
        }
        status = STATUS_DEFAULT;
        onInterrupt();
    }

    /**
     * Does nothing after abort. An empty queue ends the run through notifyFinished.
     */
    public void processNext(Activity activity) {
        if (finished) return;
        if (pendingApps.isEmpty()) {
            notifyFinished();
        } else {
            openAppDetails(activity);
        }
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (finished || event.getSource() == null || event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
            return;
        }
        int statusNow = status;
        // While a Settings screen is expected, events from other packages are dropped. In CANCEL,
        // a window from any package completes the step.
        if (statusNow != STATUS_DEFAULT &&
                statusNow != STATUS_CANCEL &&
                !event.getPackageName().equals("com.android.settings")
                ) {
            return;
        }
        dispatchEvent(event);
    }

    /**
     * Also reached through abort. Listeners are cleared, so later events never reach them.
     */
    @Override
    public void onInterrupt() {
        if (!listeners.isEmpty()) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onAbort();
            }
        }
        pendingApps.clear();
        listeners.clear();
        targetPackage = null;
    }

    @Override
    public void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    @Override
    public void onServiceConnected() {
        instance = this;
    }

    /**
     * Listeners are dropped after onFinish, so the next start must pass them again.
     */
    public final void notifyFinished() {
        if (!listeners.isEmpty()) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onFinish();
            }
            listeners.clear();
        }
        targetPackage = null;
    }

    public final void dispatchEvent(AccessibilityEvent event) {
        switch (status) {
            case STATUS_OPEN_DETAILS:
                clickForceStopButton(event);
                break;

            case STATUS_SETTINGS_PKG:
                clickConfirmButton(event);
                break;

            case STATUS_CANCEL:
                completeFlow(true);
                break;
        }
    }

    /**
     * Precondition: pendingApps is not empty, because removeFirst throws otherwise. Status is set
     * before launching, so the first Settings window goes to clickForceStopButton.
     */
    public final void openAppDetails(Activity activity) {
        targetPackage = pendingApps.removeFirst().packageName;
        status = STATUS_OPEN_DETAILS;
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        intent.setData(Uri.parse("package:" + targetPackage));
        activity.startActivityForResult(intent, 0x85);
        activity.overridePendingTransition(0, 0);
        if (!listeners.isEmpty()) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onAppOpened(targetPackage);
            }
        }
    }

    /**
     * Does not clear targetPackage and does not advance the queue.
     */
    public final void completeFlow(boolean wasForceStopped) {
        performGlobalAction(GLOBAL_ACTION_BACK);
        status = STATUS_DEFAULT;
        if (!listeners.isEmpty()) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onAppFinished(targetPackage, wasForceStopped);
            }
        }
    }

    /**
     * Only the first enabled Button is clicked. Every path ends in STATUS_CANCEL, so the next
     * window change reports wasForceStopped as true.
     */
    public final void clickConfirmButton(AccessibilityEvent event) {
        try {
            List<AccessibilityNodeInfo> nodes = findConfirmNodes(event);

            boolean success = false;
            if (nodes != null && !nodes.isEmpty()) {
                for (AccessibilityNodeInfo node : nodes) {
                    if (!node.isEnabled() || !node.getClassName().equals(Button.class.getName())) {
                        continue;
                    }
                    success = node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                    status = STATUS_CANCEL;
                    break;
                }
            }
            if (!success) {
                performGlobalAction(GLOBAL_ACTION_BACK);
                status = STATUS_CANCEL;
            }
        } catch (PackageManager.NameNotFoundException exc) {
            performGlobalAction(GLOBAL_ACTION_BACK);
            status = STATUS_CANCEL;
        }
    }

    public final List<AccessibilityNodeInfo> findConfirmNodes(AccessibilityEvent event) throws PackageManager.NameNotFoundException {
        List<AccessibilityNodeInfo> nodes;

        // With exactly four text entries, the fourth one is used as the button label to search
        // for. Each findNodesByText miss can cost up to 1.5 s.
        if (event.getText() != null && event.getText().size() == 4) {
            String confirmStr = event.getText().get(3).toString();
            nodes = event.getSource().findAccessibilityNodeInfosByText(confirmStr);
        } else {
            nodes = findNodesByText(event, forceStopLabels);
        }

        if (nodes == null || nodes.isEmpty()) {
            nodes = findNodesByText(event, Arrays.asList(confirmTexts));
        }
        return nodes;
    }

    /**
     * A disabled or missing button, or any exception, ends this package with wasForceStopped
     * false.
     */
    public final void clickForceStopButton(AccessibilityEvent event) {
        try {
            List<AccessibilityNodeInfo> nodes = findForceStopNodes(event);

            boolean success = false;
            if (nodes != null && !nodes.isEmpty()) {
                for (AccessibilityNodeInfo node : nodes) {
                    if (!node.isEnabled() || !node.getClassName().equals(Button.class.getName())) {
                        continue;
                    }
                    success = node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
                    status = STATUS_SETTINGS_PKG;
                    break;
                }
            }
            if (!success) {
                completeFlow(false);
            }
        } catch (Exception exc) {
            completeFlow(false);
        }
    }

    public final List<AccessibilityNodeInfo> findForceStopNodes(AccessibilityEvent event) throws Exception {
        if (forceStopLabels.isEmpty()) {
            // Throws if the Settings package cannot be found, and clickForceStopButton treats that
            // as not stopped.
            Context context = createPackageContext("com.android.settings", CONTEXT_IGNORE_SECURITY);
            for (String name : forceStopResourceNames) {
                int resId = getStringResId(context, "com.android.settings", name);
                // getIdentifier returns 0 for a missing name, so that name is skipped.
                if (resId > 0) {
                    forceStopLabels.add(context.getString(resId));
                }
            }
        }
        List<AccessibilityNodeInfo> nodes = findNodesByText(event, forceStopLabels);

        if (nodes == null || nodes.isEmpty()) {
            nodes = findNodesByText(event, Arrays.asList(forceStopTexts));
        }
        return nodes;
    }

    // Keeps searching for up to 1.5 seconds until a node matching one of the texts is found.
    public final List<AccessibilityNodeInfo> findNodesByText(AccessibilityEvent event, List<String> texts) {
        long startTime = System.currentTimeMillis();
        AccessibilityNodeInfo src = event.getSource();

        List<AccessibilityNodeInfo> nodes;
        do {
            for (String text : texts) {
                if (src == null) break;
                nodes = src.findAccessibilityNodeInfosByText(text);
                if (nodes != null && !nodes.isEmpty()) {
                    return nodes;
                }
            }
        } while (System.currentTimeMillis() - startTime < 1500);

        return null;
    }

    public final int getStringResId(Context ctx, String pkgName, String resName) {
        return ctx.getResources().getIdentifier(resName, "string", pkgName);
    }
}
