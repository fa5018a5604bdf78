/*
 * Scans running apps on a background task, shows them in a selectable grid with the total memory
 * of the selected ones, and stops the selected processes when the boost button is tapped. It then
 * animates to a result screen with an ad below it. ScanTask loads the list off the main thread,
 * and 2 seconds later onScanComplete either builds the grid or goes straight to the result. That
 * happens when the last boost is under a minute old or no apps were found. A boost either attaches
 * a full-screen BoosterView overlay through WindowManager or kills processes in the background via
 * boostApps. The overlay path ends when message 100 reaches dispatchMessage through the
 * WeakHandler. Fields such as selectedSize, isStale, adLoading and canFinishOnBack carry state
 * between these steps, so showResult depends on values set earlier by updateUsedSize and
 * onScanComplete.
 */
package com.soltavex.booster.taskmanager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.core.ads.AdItemView;
import app.analytics.GaLogger;
import app.boost.AppListAdapter;
import app.boost.BoostAdManager;
import app.boost.BoosterView;
import app.device.BackgroundRunner;
import app.device.FilterTarget;
import app.device.Log2;
import app.device.AppInfoUtils;
import app.device.SystemUtils;
import app.item.AppInfo;
import app.prefs.AppPrefs;
import app.util.SecurityUtils;
import rx.functions.Action0;

import com.huawei.hms.ads.nativead.NativeAd;
import com.huawei.hms.ads.nativead.NativeView;
import com.soltavex.booster.MobileGuardApplication;
import com.soltavex.booster.R;
import com.soltavex.booster.data.NqFile;
import com.soltavex.booster.service.AccessibilityMonitor;
import com.soltavex.booster.service.TaskManagerService;
import com.soltavex.booster.ui.BaseActivity;
import com.soltavex.booster.util.AsyncTask;
import com.soltavex.booster.util.HomeKeyHelper;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registers itself in bindViews as the click listener for both boost_btn and ic_go_up_second;
 * onClick tells them apart by view id.
 */
public class TaskList extends BaseActivity implements View.OnClickListener {
    public TextView usedText;
    public TextView usedPercentText;
    public TextView cleanText;
    public FrameLayout boostButton;
    public GridView appGrid;
    public AppListAdapter appAdapter;
    public FilterTarget processFilter;
    public ArrayList<AppInfo> apps;
    public Context appContext;
    /**
     * Read from the "call_type" extra, defaulting to 0; while it is 0, loadTaskList always starts
     * a fresh TaskManagerService scan.
     */
    public int callType;
    /**
     * True when more than 60 seconds have passed since the last recorded boost; set in
     * onScanComplete and read by showResult to decide whether to store the last used memory.
     */
    public boolean isStale;
    public View adLayout;
    public TextView scanningDesc;
    public TextView resultText;
    /**
     * Gates both onKeyDown and the on-screen back button; it is false while a boost is running and
     * becomes true once the grid or the result view is showing.
     */
    public boolean canFinishOnBack = false;
    public BoosterLoading loadingView;
    public LinearLayout backButton;
    public TextView titleText;
    /**
     * Cleared when a native ad is delivered; while it is true, showResultView slides the result
     * text up and the ad container is not animated in.
     */
    public boolean adLoading;
    public LinearLayout adContainer;
    public ScanTask scanTask;
    public TextView boosterMbText;
    public WindowManager wm;
    public BoosterView boosterView;
    public Handler handler;
    /**
     * Set only after addView succeeds and cleared after removeView, so removal and message 100 act
     * only while the overlay is attached.
     */
    public boolean isBoosterViewAdded = false;
    public ImageView boosterGray;
    public ImageView boosterBlackBg;
    public ImageView boosterBlack;
    public ImageView boosterRocket;
    public boolean isSUSupported;
    public LinearLayout atfLayout;
    public final HomeKeyHelper homeKeyHelper = new HomeKeyHelper();
    public boolean isHomeKeyListening = false;
    /**
     * Set when an accessibility-driven boost is aborted by home or recents, and cleared on the
     * next onResume.
     */
    public boolean pendingAccessibilityComplete = false;
    public FrameLayout bgFrame;
    /**
     * Filled by NqFile.splitKb: index 0 goes to usedPercentText and index 1 to boosterMbText.
     */
    public String[] selectedSizeText;
    public RelativeLayout usedNumberLayout;
    /**
     * Used memory from SystemUtils in MB; updateMemoryText overwrites it with a GB value when it
     * is 1000 or more.
     */
    public double memUsed;
    public String memoryText;
    /**
     * Read from the application's resources when the class is initialised; the panels start at
     * this translationY so that they slide up from below the screen.
     */
    public static final int screenHeight = MobileGuardApplication.getInstance().getResources().getDisplayMetrics().heightPixels;
    /**
     * Sum of the selected apps' memory, treated as kilobytes: showResult divides it by 1024 before
     * comparing it with MB figures.
     */
    public double selectedSize;

    /**
     * Attached to the grid's collapse in showResult; when that ends it fades out the usage number
     * and the background, then runs animateOut after 300 ms.
     */
    public final Animator.AnimatorListener hideListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(final Animator animation) {
            usedNumberLayout.animate().alpha(0f).setDuration(400).start();
            bgFrame.animate().alpha(0f).setDuration(400).start();
            runDelayed(TaskList.this::animateOut, 300);
        }
    };

    /**
     * Last stage of the animated path, fired when the boost button has flown off in animateOut; it
     * does the same reveal as the no-animation branch of showResult.
     */
    public final Animator.AnimatorListener transitionToAdListener = new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(final Animator animation) {
            adLayout.setVisibility(View.VISIBLE);
            if (!adLoading) {
                showAdContainer();
            }
            showResultView(adLoading);
        }
    };

    /**
     * Holds the activity through a WeakReference so that queued messages do not keep it reachable;
     * messages go to TaskList.dispatchMessage and are dropped once the reference is cleared.
     */
    public static class WeakHandler extends Handler {
        public WeakReference<TaskList> activity;

        public WeakHandler(final TaskList a) {
            activity = new WeakReference<TaskList>(a);
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            if (activity.get() == null) return;
            activity.get().dispatchMessage(msg);
        }
    }

    /**
     * Sets no "call_type" extra, so callType becomes 0 and a fresh scan is always started.
     */
    public static Intent newIntent(final Context context) {
        final Intent intent = new Intent();
        intent.setClass(context, TaskList.class);
        return intent;
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish() so the close uses a fade rather than the default transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    /**
     * Dims the rocket images, then lifts the boost button by two thirds of the screen while
     * shrinking and fading it. On a 1920-pixel display, -1920 / 3 * 2 = -640 * 2 = -1280 pixels;
     * the integer division truncates first, so 2000 gives -666 * 2 = -1332.
     */
    public final void animateOut() {
        DisplayMetrics dm = new DisplayMetrics();
        TaskList.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        boosterBlack.animate().alpha(0.3f).setDuration(200).start();
        boosterRocket.animate().alpha(0.3f).setDuration(200).start();
        boostButton.animate().translationY(-dm.heightPixels / 3 * 2).alpha(0f).scaleX(0).scaleY(0).setDuration(550).setStartDelay(100L).setListener(transitionToAdListener).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 133 returns control to AccessibilityMonitor so it continues with
        // processNext; if no monitor instance exists, nothing happens.
        if (requestCode == 133) {
            AccessibilityMonitor monitor = AccessibilityMonitor.getInstance();
            if (monitor == null) return;
            monitor.processNext(this);
        }
    }

    @Override
    public void onBackPressed() {
        // While AccessibilityMonitor reports ready, back is ignored so that the
        // accessibility-driven boost keeps the activity in front.
        if (AccessibilityMonitor.isReady()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.boost_btn:
                canFinishOnBack = false;
                // When SystemUtils.isDebounced returns true the tap is dropped, although
                // canFinishOnBack has already been cleared.
                if (SystemUtils.isDebounced()) {
                    return;
                }
                // The ad is requested on every accepted tap, before a boost path is chosen; the
                // view is inserted 4 seconds after the ad loads.
                loadNativeAd();
                if (appAdapter != null) {
                    final ArrayList<AppInfo> checkedApps = appAdapter.getCheckedApps();
                    if (checkedApps.size() == 0) { //toast here
                        Toast.makeText(getApplicationContext(), R.string.please_choose_app, Toast.LENGTH_SHORT).show();
                    } else {
                        // The overlay boost runs only when super boost is enabled in preferences
                        // and accessibility is on; every other combination kills the processes
                        // directly.
                        final boolean isOpenSuperBoost = AppPrefs.isOpenSuperBooster(this);

                        if (isOpenSuperBoost) {
                            if (SystemUtils.isAccessibilityEnabled(appContext)) {
                                showBoostView(checkedApps);
                            } else {
                                boostApps(checkedApps);
                            }
                        } else {
                            boostApps(checkedApps);
                        }
                    }
                } else {
                    // A null adapter means setupAppGrid never ran (a recent boost or an empty
                    // list), so the cached result is shown without touching the adapter.
                    showResult(false, true);
                }
                break;
            case R.id.ic_go_up_second:
                if (canFinishOnBack) {
                    finish();
                }
                break;
            default:
                break;

        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, as Android requires window features to be requested
        // first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.boost_app_list);
        // Created before the scan and before any boost, because showBoostView hands it to
        // BoosterView and finishBoostViaAccessibility sends message 100 through it.
        handler = new WeakHandler(this);
        appContext = getApplicationContext();
        callType = getIntent().getIntExtra("call_type", 0);
        // Checked once here; boostApps combines it with the root preference to choose the batch
        // root kill.
        isSUSupported = SecurityUtils.hasSuBinary();
        bindViews();
        // Preloads an ad so that loadNativeAd can later show the cached one through showCachedAd.
        BoostAdManager.loadAd(this);
        (scanTask = new ScanTask()).execute();
        // Home and recents both end a running overlay boost and jump to the result.
        homeKeyHelper.setListener(new HomeKeyHelper.HomeKeyListener() {
            @Override
            public void onHomePressed() {
                finishBoostViaAccessibility();
            }

            @Override
            public void onRecentAppsPressed() {
                finishBoostViaAccessibility();
            }
        });
        // Lets onDestroy unregister the home-key listener exactly once.
        isHomeKeyListening = true;
        homeKeyHelper.register(this);
    }

    @Override
    public void onDestroy() {
        // Removes pending messages and delayed runnables so that message 100 and queued animations
        // stop reaching this activity after destroy.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (scanTask != null) {
            // Cancels the running scan and drops the reference.
            scanTask.cancel(true);
            scanTask = null;
        }
        if (isHomeKeyListening) {
            isHomeKeyListening = false;
            homeKeyHelper.unregister(this);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Only back with canFinishOnBack set finishes the activity and reports the key as handled;
        // every other case returns false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (canFinishOnBack) { //don't allow going back when boosting.
                finish();
                return true;
            }
            return false;
        }
        return false;
    }

    @Override
    public void onNewIntent(final Intent intent) {
        // Re-reads call_type and starts a new ScanTask, so the list is reloaded for the new
        // intent.
        callType = intent.getIntExtra("call_type", 0);
        scanTask = new ScanTask();
        scanTask.execute();
        super.onNewIntent(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the flag that finishBoostViaAccessibility sets when the activity returns to the
        // front.
        if (pendingAccessibilityComplete) {
            pendingAccessibilityComplete = false;
        }
    }

    /**
     * Runs on the main thread 2 seconds after the scan; it stops the loader and then picks between
     * the grid and the result.
     */
    public final void onScanComplete() {
        scanningDesc.setVisibility(View.GONE);
        loadingView.stopLoading();
        loadingView.setVisibility(View.GONE); //loading animation done.
        usedNumberLayout.setVisibility(View.VISIBLE);
        boostButton.setVisibility(View.VISIBLE);
        // Stale means more than 60,000 ms since the last boost. A boost 90 seconds ago gives true,
        // and the grid is shown; one 30 seconds ago gives false, and the screen goes straight to
        // the "nothing to clean" result.
        isStale = System.currentTimeMillis() - AppPrefs.getLastBoostTime(MobileGuardApplication.getInstance()) > 1000 * 60;

        // Both the not-stale case and the empty-list case show the result with size 0, hide the
        // usage number and leave appAdapter null.
        if (!apps.isEmpty() && apps.size() != 0) {
            if (isStale) {
                canFinishOnBack = true;
                refreshUsedSize();
                setupAppGrid();
            } else {
                canFinishOnBack = false;
                showResultText(0);
                usedNumberLayout.setVisibility(View.INVISIBLE);
                bgFrame.animate().alpha(0f).setDuration(400).start();
                loadNativeAd();
                // isFromCache true stops showResult from reading the adapter, which is still null
                // on this path.
                showResult(false, true);
            }
        } else {
            canFinishOnBack = false;
            showResultText(0);
            usedNumberLayout.setVisibility(View.INVISIBLE);
            bgFrame.animate().alpha(0f).setDuration(400).start();
            loadNativeAd();
            showResult(false, true);
        }

        // isTask is false here, so the memory text is always refreshed.
        updateMemoryText(true, false);
    }

    /**
     * Any exception from removeView is printed and swallowed, leaving the flag unchanged.
     */
    public final void removeBoostView() {
        try {
            // If addView failed, the flag is still false and removal is skipped. It is cleared once
            // the overlay is removed.
            if (isBoosterViewAdded) {
                wm.removeView(boosterView);
                isBoosterViewAdded = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the adapter's change listener and from grid item clicks to recompute the
     * selected total.
     */
    public void refreshUsedSize() {
        updateUsedSize(true);
    }

    /**
     * Starts the container one screen height below and slides it to 0 with a slight overshoot;
     * once it lands, it calls checkIsShow on the first child, cast to AdItemView, if any child
     * exists.
     */
    public final void showAdContainer() {
        adContainer.setTranslationY(screenHeight);
        adContainer.animate().translationY(0).setInterpolator(new OvershootInterpolator(1f)).setListener(
                new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(final Animator animation) {
                        if (adContainer.getChildCount() > 0) {
                            final AdItemView adView = (AdItemView) adContainer.getChildAt(0);
                            adView.checkIsShow();
                        }
                    }
                }
        ).start();
    }

    /**
     * Slides the panel up from one screen height below, after a 100 ms delay.
     */
    public final void showAtfLayout() {
        atfLayout.setTranslationY(screenHeight);
        atfLayout.animate().translationY(0).setStartDelay(100L).start();
    }

    /**
     * SystemUtils.totalMemory is treated as bytes and converted to MB, and the format is chosen
     * from that total. With 3072 MB the total is 3.0 GB; used 1500 MB becomes 1500/1024 = 1.4648,
     * which rounds to 1.46 with fmt_gb_status; used 800 MB stays in MB with fmt_mgb_status. Below
     * 1024 MB total, both figures are shown in MB.
     */
    public final void updateMemoryText(final boolean savedOrReleased, final boolean isTask) {
        // With isTask true the method returns without reading memory or touching the text.
        if (isTask) {
            return;
        }

        memUsed = SystemUtils.getUsedMemoryMb(this);
        long memory = SystemUtils.totalMemory;
        long memoryMb = memory / 1024 / 1024;

        if (memoryMb < 1024) {
            memoryText = String.format(getString(R.string.fmt_mem_status), String.valueOf(memUsed), String.valueOf(memoryMb));
        } else {
            double memoryGB = 1.0 * memoryMb / 1024;
            BigDecimal totalGb = new BigDecimal(memoryGB);
            totalGb = totalGb.setScale(2, BigDecimal.ROUND_HALF_UP);
            double roundedTotalGb = totalGb.doubleValue();//得到所需要的double型数据
            String memoryTextGb;

            // The switch happens at 1000 rather than 1024, so 1010 MB is shown as 1010/1024 = 0.99
            // GB.
            if (memUsed >= 1000) {
                double memUsedGB = 1.0 * memUsed / 1024;
                BigDecimal memUsedG = new BigDecimal(memUsedGB);
                memUsedG = memUsedG.setScale(2, BigDecimal.ROUND_HALF_UP);
                memUsed = memUsedG.doubleValue();    //得到所需要的double型数据

                memoryTextGb = String.format(getString(R.string.fmt_gb_status), String.valueOf(memUsed), String.valueOf(roundedTotalGb));
            } else {
                memoryTextGb = String.format(getString(R.string.fmt_mgb_status), String.valueOf(memUsed), String.valueOf(roundedTotalGb));
            }

            memoryText = memoryTextGb;
        }

        usedText.setText(memoryText);
    }

    /**
     * Commits the selection, logs it, and attaches a full-screen BoosterView overlay locked to
     * portrait; the boost itself starts 500 ms after the overlay is attached.
     */
    public final void showBoostView(final ArrayList<AppInfo> checkedApps) {
        appAdapter.applySelection();
        appAdapter.onItemsChanged();
        GaLogger.logEventWithValue(TaskList.class.getSimpleName(), "BoostClick",
                "Super Boost Button", checkedApps.size(), null);
        boosterView = new BoosterView(this, checkedApps, handler);
        wm = (WindowManager) MobileGuardApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);

        // TYPE_PHONE is a system overlay type, and FLAG_NOT_FOCUSABLE keeps the overlay from
        // taking key input focus.
        final WindowManager.LayoutParams lp =
                new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_FULLSCREEN
                                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                        PixelFormat.TRANSLUCENT);
        lp.windowAnimations = android.R.style.Animation_Activity;
        lp.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        try {

            // If adding fails, isBoosterViewAdded stays false and the apps are killed directly.
            wm.addView(boosterView, lp);
            isBoosterViewAdded = true;
        } catch (Exception ignored) {
            boostApps(checkedApps);
            return;
        }

        // Posting through the overlay view runs startBoost on the main thread, half a second after
        // the view was added.
        boosterView.postDelayed(new Runnable() {
            @Override
            public void run() {
                boosterView.startBoost();
            }
        }, 500);

    }

    /**
     * Starts the result animation immediately while the kill task runs on a background thread, so
     * the two proceed at the same time.
     */
    public final void boostApps(final ArrayList<AppInfo> checkedApps) {
        if (checkedApps.size() > 0) {
            appAdapter.applySelection();
            appAdapter.onItemsChanged();
            GaLogger.logEventWithValue(TaskList.class.getSimpleName(), "BoostClick",
                    "BoostButton", checkedApps.size(), null);
            Action0 boostTask = new Action0() {
                @Override
                public void call() {
                    // Refreshes the ignored-task set before any process is killed.
                    TaskManagerService.ensureIgnoredTasks(appContext);
                    // With an su binary and root permission enabled, every app is killed in a
                    // single call with the flag true; otherwise each app is killed on its own with
                    // the flag false.
                    if (isSUSupported && AppPrefs.isRootPermissionSet(appContext)) {
                        SystemUtils.killProcesses(appContext, checkedApps, true);
                    } else {
                        for (int i = 0; i < checkedApps.size(); i++) {
                            AppInfo info = checkedApps.get(i);
                            SystemUtils.killProcess(appContext, info, false);
                        }
                    }
                }
            };

            // Called before the background task starts, so showResult reads selectedSize and the
            // checked apps while the adapter still reflects this selection.
            showResult(false, false);
            BackgroundRunner.runInBackground(boostTask);
        } else {
            showResult(false, false);
        }
    }

    /**
     * When neither the ATF panel nor the super-boost prompt is visible, the result text's parent
     * is given height 0 and weight 1 so that it fills the remaining space. The parameters are
     * changed in place, so a posted requestLayout applies them.
     */
    public final void adjustResultLayout() {
        final View superbooster_layout = findViewById(R.id.superbooster_layout);
        if (atfLayout.getVisibility() != View.VISIBLE && superbooster_layout.getVisibility() != View.VISIBLE) {
            FrameLayout resultLayout = (FrameLayout) resultText.getParent();
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) resultLayout.getLayoutParams();
            layoutParams.height = 0;
            layoutParams.weight = 1f;

            resultText.post(new Runnable() {
                @Override
                public void run() {
                    resultText.requestLayout();
                }
            });
        }
    }


    /**
     * Asks BoostAdManager to show a cached ad in adContainer. When an ad loads, it clears
     * adLoading, inflates and binds the native template, then adds the view to the container on
     * the UI thread 4000 ms later.
     */
    public final void loadNativeAd() {
        TaskList.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BoostAdManager.showCachedAd(adContainer, new NativeAd.NativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(final NativeAd nativeAd) {
                        Log2.infoWithTag("GA_AD", "TaskList onNativeAdLoaded:");
                        adLoading = false;
                        NativeView adView = (NativeView) LayoutInflater.from(getBaseContext()).inflate(R.layout.native_video_template, null);
                        BoostAdManager.bindAdView(nativeAd, adView);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                TaskList.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        adContainer.addView(adView);
                                    }
                                });
                            }
                        }, 4000);
                    }

                });
            }
        });
    }

    /**
     * Runs on ScanTask's background thread. It builds a new filter, asks TaskManagerService for
     * the filtered list, and starts a scan when callType is 0 or the list is null or empty.
     */
    public final void loadTaskList() {
        createFilter();
            apps = TaskManagerService.filterTasks(this, processFilter, true,true);
            if (callType == 0 || apps == null || apps.size() == 0) {
                TaskManagerService.startScan(this, 0);
            }
    }

    /**
     * Sorts apps by AppInfo's natural order before handing them to the adapter, and wires the
     * change listener and item clicks to refresh the selected total.
     */
    public final void setupAppGrid() {
        Collections.sort(apps);
        appAdapter = new AppListAdapter(this, apps, processFilter, new AppChangeListener() {
            @Override
            public void onAppsChanged() {
                refreshUsedSize();
            }
        });
        appGrid.setAdapter(appAdapter);
        appGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                if (appAdapter == null) return;
                final AppInfo info = appAdapter.getApp(position);
                // The app's own package cannot be toggled, so it never enters or leaves the
                // selection.
                if (info.packageName.equals(getPackageName())) return;
                appAdapter.setChecked(position, !info.selected);
                refreshUsedSize();
            }
        });
    }

    /**
     * A new filter is created on every scan, with flags set to 1.
     */
    public final void createFilter() {
        processFilter = new FilterTarget();
        processFilter.flags = 1;
    }

    /**
     * Must run after setContentView. It caches the views, registers the click targets, and starts
     * the loading animation that onScanComplete later stops.
     */
    public final void bindViews() {
        appGrid = (GridView) findViewById(R.id.listview);
        boostButton = (FrameLayout) findViewById(R.id.boost_btn);
        boosterGray = (ImageView) findViewById(R.id.booster_light_gray);
        boosterBlackBg = (ImageView) findViewById(R.id.booster_light_black);
        boosterBlack = (ImageView) findViewById(R.id.booster_black);
        boosterRocket = (ImageView) findViewById(R.id.booster_rocket);
        boostButton.setOnClickListener(this);
        usedText = (TextView) findViewById(R.id.used);
        usedPercentText = (TextView) findViewById(R.id.usedpercent);
        boosterMbText = (TextView) findViewById(R.id.booster_mb_text);

        cleanText = (TextView) findViewById(R.id.boost_clean_text);
        backButton = (LinearLayout) findViewById(R.id.ic_go_up_second);
        backButton.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.activity_name);
        titleText.setText(R.string.main_memory_speed);
        bgFrame = (FrameLayout) findViewById(R.id.bg_frame_layout);
        usedNumberLayout = (RelativeLayout) findViewById(R.id.used_number);
        adLayout = findViewById(R.id.ad_layout);
        atfLayout = (LinearLayout) findViewById(R.id.atf_layout);
        adContainer = (LinearLayout) findViewById(R.id.ad_container);
        scanningDesc = (TextView) findViewById(R.id.scanning_desc);

        loadingView = (BoosterLoading) findViewById(R.id.booster_loading);
        loadingView.startLoading();


        // If the font asset cannot be loaded, the exception is ignored and the default typeface
        // stays.
        try {
            final AssetManager assets = getResources().getAssets();
            final Typeface typeface = Typeface.createFromAsset(assets, "fonts/Roboto-Light.ttf");
            usedPercentText.setTypeface(typeface);
            cleanText.setTypeface(typeface);
            boosterMbText.setTypeface(typeface);
        } catch (Exception ignored) {
        }
    }

    /**
     * Does nothing from API 24 up. Below that, the prompt appears only when super boost is on and
     * accessibility is off; tapping it shows the masking dialog, logs the click and finishes the
     * activity.
     */
    public final void setupSuperBoostLayout() {
        if (Build.VERSION.SDK_INT >= 24) {
            return;
        }
        LinearLayout superbooster_layout = (LinearLayout) findViewById(R.id.superbooster_layout);

        superbooster_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                SystemUtils.showMaskingDialog(TaskList.this);
                GaLogger.logEventWithValue(null, "Super Boost Popup", "Super Boost Click Open", 1L, null);
                finish();
            }
        });
        // Parked one screen height below so that the visible case can slide it up after 100 ms.
        superbooster_layout.setTranslationY(screenHeight);
        if (AppPrefs.isOpenSuperBooster(this) && !SystemUtils.isAccessibilityEnabled(appContext)) {
            superbooster_layout.setVisibility(View.VISIBLE);
            superbooster_layout.animate().translationY(0).setStartDelay(100L).start();
        } else {
            superbooster_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on home or recents. If an accessibility boost is active, it is aborted and
     * pendingAccessibilityComplete is set.
     */
    public final void finishBoostViaAccessibility() {
        if (AccessibilityMonitor.getInstance() != null && AccessibilityMonitor.isReady()) {
            AccessibilityMonitor.getInstance().abort();
            pendingAccessibilityComplete = true;
        }
        // Message 100 makes dispatchMessage remove the overlay and show the result without
        // animation; it is sent only while the boost overlay is up.
        if (isBoosterViewAdded) {
            handler.sendEmptyMessage(100);
        }
    }

    /**
     * Only message 100 has an effect: it removes the overlay and shows the result with
     * toSkipAnimation true. Every other message is ignored.
     */
    public final void dispatchMessage(final Message message) {
        switch (message.what) {
            case 100:
                removeBoostView();
                showResult(true, false);

                break;
            default:
                break;
        }
    }

    /**
     * Passed to AppListAdapter; setupAppGrid implements it to recompute the selected total.
     */
    public interface AppChangeListener {
        void onAppsChanged();
    }

    /**
     * doInBackground loads the list off the main thread, and onPostExecute waits 2000 ms through
     * runDelayed before calling onScanComplete.
     */
    public class ScanTask extends AsyncTask<Void, Integer, Void> {

        @Override
        public Void doInBackground(final Void... params) {
            loadTaskList();
            return null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(final Void aVoid) {
            TaskList.this.runDelayed(new Runnable() {
                @Override
                public void run() {
                    onScanComplete();
                    // Runs after onScanComplete so that it reads the adapter built there; when no
                    // grid was built, appAdapter is null and nothing changes.
                    if (!apps.isEmpty() || apps.size() > 0) {
                        updateUsedSize(false);
                    }
                }
            }, 2000);

            super.onPostExecute(aVoid);
        }
    }

    /**
     * Resets selectedSize to 0 before summing the selected apps, each passed through
     * AppInfoUtils.roundTo with 2, so repeated calls do not accumulate. Without an adapter the
     * total stays 0 and the labels are left as they were.
     */
    public final void updateUsedSize(Boolean updateMemory) {
        selectedSize = 0;
        if (appAdapter != null) {

            for (final AppInfo info : appAdapter.getApps()) {
                if (info.selected) {
                    selectedSize += AppInfoUtils.roundTo(info.getMemory(), 2);
                }
            }

            selectedSizeText = NqFile.splitKb(selectedSize);

            if (updateMemory) {
                usedPercentText.setText(selectedSizeText[0]);
            } else {
                usedPercentText.setText(selectedSizeText[0]);
            }

            boosterMbText.setText(selectedSizeText[1]);
        }
    }

    /**
     * Scales the result text to 0 so that showResultView can grow it to full size; the icon is
     * drawn at 60% of its intrinsic size, so 100x80 becomes 60x48.
     */
    public final void showResultText(double size) {
        titleText.setText(R.string.boost_completed);
        resultText = (TextView) findViewById(R.id.result_text);
        resultText.setScaleX(0f);
        resultText.setScaleY(0f);

        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.icon_king);
        float scale = 0.6f;
        drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * scale), (int) (drawable.getIntrinsicHeight() * scale));
        resultText.setCompoundDrawablePadding(SystemUtils.dpToPxSystem(5f));
        resultText.setCompoundDrawables(null, drawable, null, null);

        // A positive size is rounded half-up to 2 decimals (1.234 becomes 1.23), shown coloured
        // with "released", and recorded as the boost time and as the cleaned amount truncated to
        // int (1.99 stores 1). Zero or a negative size shows clean_junk_no and records nothing.
        if (size > 0) {
            BigDecimal sizeDecimal = new BigDecimal(size);
            sizeDecimal = sizeDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);
            double roundedSize = sizeDecimal.doubleValue();    //得到所需要的double型数据
            resultText.setText(Html.fromHtml("<font color=#d8ff00>" + roundedSize + "</font>"));
            resultText.append(" ");
            resultText.append(getString(R.string.released));
            AppPrefs.recordBoostTime(getApplicationContext());
            AppPrefs.setCleanMemory(getApplicationContext(), (int) size);
        } else {
            resultText.setText(R.string.clean_junk_no);
        }
    }

    /**
     * toSkipAnimation is true only for the overlay end through message 100; isFromCache is true
     * when no grid exists. When both are false and selectedSize is still 0, the checked apps are
     * summed.
     */
    public final void showResult(boolean toSkipAnimation, boolean isFromCache) {
        if (!toSkipAnimation && !isFromCache) {
            List<AppInfo> checked = appAdapter.getCheckedApps();
            if (selectedSize == 0 && checked != null) {
                for (final AppInfo info : checked) {
                    selectedSize += AppInfoUtils.roundTo(info.getMemory(), 2);
                }
            }
        }
        if (isStale) {
            // Stores used MB minus the freed amount. With 2500 MB used and selectedSize 204800,
            // that is 2500 - 204800/1024 = 2500 - 200 = 2300.
            AppPrefs.setLastUsedMemory(appContext, (int) (SystemUtils.getUsedMemoryMb(MobileGuardApplication.getInstance()) - selectedSize / 1024));
        }

        showResultText(selectedSize / 1024);
        if (!toSkipAnimation) {
            boosterBlackBg.animate().alpha(0f).setDuration(600).start();
            boosterGray.animate().alpha(1).setDuration(800).start();
            boosterBlack.animate().alpha(1).setDuration(800).start();
            boosterRocket.animate().scaleX(1.2f).scaleY(1.2F).setDuration(800).start();
            // After 800 ms, collapses the grid toward the boost button by the on-screen distance
            // between their tops; with the grid at y=300 and the button at y=1500, it moves 1200
            // px. hideListener then continues the sequence.
            runDelayed(new Runnable() {
                @Override
                public void run() {
                    boosterGray.animate().scaleX(0).scaleY(0).setDuration(500).start();
                    boosterBlack.animate().scaleX(1.2F).scaleY(1.2F).setDuration(500).start();
                    boosterRocket.animate().alpha(0.7F).scaleX(1.1F).scaleY(1.1F).setDuration(500).start();

                    int[] gridLocation = new int[]{0, 0};
                    appGrid.getLocationOnScreen(gridLocation);
                    int top = gridLocation[1];

                    int[] buttonLocation = new int[]{0, 0};
                    boostButton.getLocationOnScreen(buttonLocation);
                    int bottom = buttonLocation[1];
                    int height = bottom - top;

                    appGrid.animate().translationY(height).alpha(0f).scaleX(0).scaleY(0).setDuration(500).setListener(hideListener).start();
                }
            }, 800);
        } else {
            // The skip path hides the grid, the button and the usage number immediately, then
            // reveals the ad area as transitionToAdListener does.
            usedNumberLayout.setVisibility(View.GONE);
            bgFrame.setVisibility(View.GONE);
            appGrid.setVisibility(View.GONE);
            boostButton.setVisibility(View.GONE);
            adLayout.setVisibility(View.VISIBLE);
            if (!adLoading) {
                showAdContainer();
            }
            showResultView(adLoading);
        }
    }

    /**
     * Swaps the back icon for a close icon and grows the result text from scale 0; with hasAd it
     * also slides up from its own height. It then shows the panels, re-enables back and adjusts
     * the layout.
     */
    public final void showResultView(boolean hasAd) {
        backButton.getChildAt(0).setBackgroundResource(R.drawable.close);

        if (hasAd) {
            resultText.setTranslationY(resultText.getHeight());
            resultText.animate().setDuration(200).translationY(0).scaleX(1).scaleY(1).start();
        } else {
            resultText.animate().setDuration(200).scaleX(1).scaleY(1).start();
        }

        showAtfLayout();
        setupSuperBoostLayout();
        canFinishOnBack = true;
        adjustResultLayout();
    }
}
