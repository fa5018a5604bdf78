/*
 * Scans storage for junk files in four categories (unused package files, downloads, large files
 * and system cache), shows scan progress, then lists the results in a pinned-header expandable
 * list where the user picks what to delete. Scanning runs through the shared JunkManager instance,
 * which is handed this activity as listener and the CacheScanner built in initViews; on Android Q
 * and later a document tree must first be granted (request code 1635), and its uri is kept in
 * SharedPrefs so later launches skip the picker. Two callbacks end the scan: onScanComplete for
 * files and onFilesFound for cache. Each sets its own done flag, and whichever arrives second
 * clears its running flag and posts showCleanResults. Cleanup opens CleanResultActivity, finishes
 * this activity and deletes the checked files on a background thread.
 */
package com.soltavex.booster.junkfilemanager.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.documentfile.provider.DocumentFile;

import app.analytics.GaLogger;
import app.cleaner.AlarmScheduler;
import app.cleaner.CacheScanner;
import app.cleaner.JunkManager;
import app.ads.nativead.NativeAdHelper;
import app.allatix.ui.AllaTixAdapter;
import app.device.AndroidVersion;
import app.device.ListenerRegistry;
import app.device.Log2;
import app.device.SharedPrefs;
import app.device.SystemUtils;
import app.prefs.AppPrefs;
import app.util.SecurityUtils;

import com.soltavex.booster.R;
import com.soltavex.booster.data.NqFile;
import com.soltavex.booster.filemanager.FileManager;
import com.soltavex.booster.junkfilemanager.cleanreslut.CleanResultActivity;
import com.soltavex.booster.permission.overlay.SDCardTipActivity;
import com.soltavex.booster.ui.BaseActivity;
import com.soltavex.booster.ui.widget.TextProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * Acts as the scan listener, the list's child-click and pinned-header source, the sticky layout's
 * touch and scroll handler, and the click handler for the cleanup and cancel buttons.
 */
public class JunkCleanActivity extends BaseActivity
        implements JunkManager.ScanListener, ExpandableListView.OnChildClickListener, PinnedHeaderExpandableListView.OnHeaderUpdateListener, StickyLayout.OnStickyListener, View.OnClickListener {

    public Context context;
    public JunkManager scanner;
    /**
     * Starts as the sdcard root; on Android Q and later handleUriTree replaces it with the granted
     * tree's last path segment. startScan passes it to the scanner and to the background directory
     * count.
     */
    public String path = SecurityUtils.getRootSdcard();

    /**
     * Both start true. scanRunning is cleared only when the file scan ends and cleaning only when
     * the cache scan ends. onScanPath stops updating once scanRunning is false, and finishCleaning
     * and the cancel button reset the scanner instead of cancelling it only when both are false.
     */
    public boolean scanRunning = true, cleaning = true;

    /**
     * Header height in whole pixels, rounded by adding 0.5 before truncating (120.6 becomes 121).
     * It is set from the large header dimension in startScan and from the small one in
     * hideScanViews.
     */
    public static int memoryHeadHeight = 0;

    public TextView junkDataSize;

    /**
     * Last byte count reported by onProgress; hideScanViews shows it in the header when the result
     * list replaces the scan view.
     */
    public double totalSize = 0;

    public TextView activityName;
    public LinearLayout goUpSecond;


    public LinearLayout cleanResultGoBack;

    /**
     * Zero means no directory count is known, which sends onScanPath to its time-based branches.
     * It is written from the counting thread started in startScan and read on the UI thread.
     */
    public long totalDirCount = 0;

    public long startTime = 0;

    /**
     * Stepped or estimated percentage used by the fallback branches of onScanPath. It starts at 1
     * so the ratio branch has a lower bound before any step has run.
     */
    public int progressValue = 1;

    /**
     * Previous scan duration in milliseconds, loaded in startScan; -1 until then. A positive value
     * selects the time-ratio branch of onScanPath.
     */
    public long cacheEstimateMs = -1;

    public TextProgressBar getDataProgress;
    public TextView progressText;

    public Button cancelOrCleanButton;

    public ImageView uselessPkgCheckbox;

    public ImageView systemCacheCheckbox;

    public ImageView largeFileCheckbox;

    public ImageView downloadCatalogCheckbox;

    public TextView junkDataSizeMb;

    public CacheScanner cacheScanner;

    public Animation progressAnim;

    public View gettingDataView;
    public View junkShowDataView;

    /**
     * Set to the intent's "form_clean_push" extra, 0 when absent. It is passed to the ad loader
     * and to CleanResultActivity, and a value of 1 logs a push-click event.
     */
    public int fromPush;
    /**
     * Set by onScanComplete; onFilesFound checks it to decide whether it is the second callback
     * and must show the results.
     */
    public Boolean fileScanDone = false;
    /**
     * Set by onFilesFound; onScanComplete checks it the same way.
     */
    public Boolean cacheScanDone = false;
    /**
     * True only when the cache callback delivers null; an empty list leaves it false.
     */
    public Boolean cacheEmpty = false;



    /**
     * Filled once in showCleanResults, and only with categories that have files, in the order
     * unused packages, system cache, downloads, large files. The adapter, totals and checked-file
     * collection all read from it.
     */
    public ArrayList<NqFileGroup> groups;
    /**
     * Union of both scan results, appended on the UI thread by each end-of-scan callback.
     */
    public ArrayList<NqFile> allFiles;
    //system cache files
    public ArrayList<NqFile> cacheFiles;

    public PinnedHeaderExpandableListView expandableListView;
    public Button cleanupButton;

    public AllaTixAdapter adapter;

    public TextView memoryNumberText, memoryMbText, memorySuggestText;

    public LinearLayout topNumberView;

    public boolean stickyTopReached = false, stickyBottomReached = false;
    /**
     * Sum of the checked sizes across all groups, recomputed by computeTotalSize and
     * onStickyScroll and passed to CleanResultActivity. It stays 0 when the scan found nothing.
     */
    public long cleanedBytes = 0;
    /**
     * Set by the cancel button. The end-of-scan callbacks still show results, but in this case
     * they do not store the scan duration, so an interrupted run never becomes the next progress
     * estimate.
     */
    public boolean cleanCancelled = false;
    /**
     * Set by the back key. showCleanResults then returns without opening the result screen when
     * the scan found nothing, because the activity is already finishing.
     */
    public boolean backPressed = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1635:
                 if (resultCode != Activity.RESULT_OK || data == null ) {
                     finish();
                 } else {
                     Uri treeUri = data.getData();
                     if (treeUri == null) break;
                     handleUriTree(treeUri);
                     // Saved only after handleUriTree returns. If taking the persistable grant
                     // throws, the uri is not stored and the picker is shown again on the next
                     // launch.
                     SharedPrefs.putPref("uriTree", treeUri.toString());
                 }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupIndex, int childIndex, long id) {
        NqFile file = (NqFile) adapter.getChild(groupIndex, childIndex);
        TextView childtextView = (TextView) view.findViewById(R.id.name);

        if (file.getFileType() != NqFile.FileType.CACHEFILE) {
            showFileDetail(this, childtextView.getText().toString(), file);
        }
        cleanCallback.onSelectionChanged();
        adapter.notifyDataSetChanged();

        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        switch (id) {

            case R.id.button_cleanup:
                // Ignores repeated taps within the debounce window so deletion is not started
                // twice.
                if (SystemUtils.isDebounced()) break;


                final ArrayList<NqFile> checkedFiles = collectCheckedFiles();

                final boolean hasChecked = hasCheckedGroups();

                boolean nothingChecked = (!hasChecked && checkedFiles.size() == 0);
                if (nothingChecked) {
                    Toast.makeText(getApplicationContext(), R.string.no_checked_tip, Toast.LENGTH_SHORT).show();
                    return;
                }

                // Updates the package whitelist from the current check states before anything is
                // deleted, so the next scan sees the user's choices.
                applyCleanSelections();

                if (hasChecked) {
                    // The cancel button may have set the cache scanner to null, so it is rebuilt
                    // before storage is freed.
                    if (cacheScanner == null) {
                        cacheScanner = new CacheScanner(context);
                    }
                    cacheScanner.requestFreeStorage(context);
                    AppPrefs.setLastDeleteCacheTime(context, System.currentTimeMillis());
                }

                int cacheDeleted = 0;
                if (cacheFiles != null && !cacheEmpty && cacheFiles.size() > 0) {
                    cacheDeleted = cacheFiles.size();
                }

                // The result screen opens and this activity finishes before deletion starts. The
                // reported size is the checked total computed beforehand, not the bytes actually
                // freed.
                startActivity(CleanResultActivity.newIntent(this, cleanedBytes, fromPush));
                finish();

                // Deletion runs after the activity has finished, using the captured final list and
                // flag and the cacheFiles field. Failures are not reported.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (checkedFiles.size() > 0) {
                            deleteFiles(checkedFiles);
                        }

                        // Per-app cache directories are removed only when at least one group is
                        // fully selected and external storage is mounted, and only for checked
                        // cache entries. Each directory is
                        // <external storage>/android/data/<category>/cache.
                        if (hasChecked && cacheFiles.size() > 0 && Environment.getExternalStorageState().equals(
                                Environment.MEDIA_MOUNTED)) {
                            String cacheDirPath = Environment.getExternalStorageDirectory().getAbsolutePath();
                            String cachePath = "";
                            File dir;

                            for (int i = 0; i < cacheFiles.size(); i++) {
                                if (!cacheFiles.get(i).isChecked()) continue;

                                // For example, with external storage at /storage/emulated/0 and a
                                // category of x, this builds
                                // /storage/emulated/0/android/data/x/cache.
                                cachePath =
                                        cacheDirPath + "/android/data/" + cacheFiles.get(i).getCategory() + "/cache";

                                dir = new File(cachePath);
                                deleteRecursively(dir);
                            }

                            // Emptied so later reads of cacheFiles no longer see the entries just
                            // processed.
                            cacheFiles.clear();
                        }

                    }
                }).start();

                break;

            case R.id.clean_cancelorcleanup:

                // Marks the run as cancelled so the end-of-scan callbacks skip storing the scan
                // duration.
                cleanCancelled = true;

                // After both scans have ended, the scanner is reset and released. The cache
                // scanner is cancelled only inside that branch, and only when the scanner was
                // still present. While a scan runs, both are cancelled instead. In both cases the
                // activity stays open, and results appear once both done flags are set.
                boolean allFinished = !(cleaning || scanRunning);
                if (allFinished) {
                    if (scanner != null) {
                        scanner.reset();
                        scanner = null;

                        if (cacheScanner != null) {
                            cacheScanner.cancel();
                            cacheScanner = null;
                        }
                    }
                } else {
                    if (scanner != null) {
                        scanner.cancel();
                    }
                    if (cacheScanner != null) {
                        cacheScanner.cancel();
                        cacheScanner = null;
                    }
                }

                break;
        }
    }


    /**
     * Handed to the adapter so selection changes made inside the list reach the activity; this
     * activity's version recomputes the checked total.
     */
    public static abstract interface CleanCallback {
        public abstract void onSelectionChanged();
    }

    public CleanCallback cleanCallback = new CleanCallback() {
        @Override
        public void onSelectionChanged() {
            computeTotalSize();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.clean);

        context = this.getApplicationContext();

        initData();

        scanner = JunkManager.getInstance();

        if (AndroidVersion.isAndroidQOrLater()) {
            checkStoragePermission();
        } else {
            startScan();
        }

        AppPrefs.setDidCleanJunk(true);
        NativeAdHelper.loadNativeAd(this, fromPush);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if (adapter != null) {
            adapter.releaseIconCache();
            adapter = null;
        }

        System.gc();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            backPressed = true;
            finishCleaning();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onResume() {
        super.onResume();

        activityName = (TextView) findViewById(R.id.activity_name);
        activityName.setText(R.string.junk_clean_up);

        goUpSecond = (LinearLayout) findViewById(R.id.ic_go_up_second);
        goUpSecond.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishCleaning();
            }
        });

        AppPrefs.setCleanPushClicked(context, true);
        AppPrefs.setShowCleanPush(context, 0);

        final AlarmScheduler scheduler = AlarmScheduler.getInstance(this);
        scheduler.setTriggerTime(true);
        scheduler.schedule();
    }


    /**
     * Both branches finish the activity. They differ only in whether the scanner is reset and
     * released after a completed scan or cancelled during one.
     */
    public final void finishCleaning() {
        boolean allFinished = !(scanRunning || cleaning);
        if (allFinished) {
            if (scanner != null) {
                scanner.reset();
                scanner = null;
                if (cacheScanner != null) {
                    cacheScanner.cancel();
                    cacheScanner = null;
                }
            }
            finish();
        } else {
            if (scanner != null) {
                scanner.cancel();
            }
            if (cacheScanner != null) {
                cacheScanner.cancel();
                cacheScanner = null;
            }
            finish();
        }
    }


    /**
     * Adds each group's checked size. For example, groups with 1,048,576 and 524,288 checked bytes
     * give 1,572,864, which becomes cleanedBytes and is shown in the header. With no groups the
     * total is 0.
     */
    public final void computeTotalSize() {
        long total = 0;
        for (int i = 0; i < groups.size(); i++) {
            total += groups.get(i).getCheckedSize();
        }
        cleanedBytes = total;
        showTotalSize(total, true);
    }



    /**
     * Concatenates the checked files of every group in group order. Groups returning null or empty
     * lists add nothing, so the result is never null.
     */
    public final ArrayList<NqFile> collectCheckedFiles() {
        ArrayList<NqFile> result = new ArrayList<NqFile>();
        for (int i = 0; i < groups.size(); i++) {
            ArrayList<NqFile> list = groups.get(i).getCheckedFiles();
            if (list != null && list.size() > 0) {
                result.addAll(list);
            }
        }
        return result;
    }


    /**
     * start scan
     */
    public final void startScan() {


        Log2.infoWithTag("test", "------------------------path==" + path);
        // Passes this activity as listener and the cache scanner created in initViews, so both
        // scans report to the same callbacks.
        scanner.start(context, path, this, cacheScanner);

        // Taken after start returns. onScanPath measures elapsed time from it, and the end-of-scan
        // callbacks store the total duration from it.
        startTime = Calendar.getInstance().getTimeInMillis();

        // Converts the large header dimension to whole pixels, rounding to nearest.
        memoryHeadHeight = (int) (this.getResources().getDimension(R.dimen.memoryview_headview_height) + 0.5f);


        cacheEstimateMs = AppPrefs.getLastScanCostTime(context);

        // A stored cost of zero or less means there is no estimate, so the directories are counted
        // on a background thread. That count feeds the ratio branch of onScanPath once it
        // arrives.
        if (cacheEstimateMs <= 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    totalDirCount = JunkManager.countDirectories(path);
                }
            }).start();
        }
    }

    /**
     * Shows the results 200 ms later. The Handler binds to the calling thread's looper, which is
     * the main thread because both callers run inside runOnUiThread.
     */
    public final void postShowResults() {
        new Handler().postDelayed(new Runnable() {
            public void run() {
                showCleanResults();
            }
        }, 200);
    }

    /**
     * Releases the scanner first. With no files it either stops (when back was pressed) or goes
     * straight to the result screen. Otherwise it hides the scan views, sorts the files into
     * groups, builds the adapter and switches to the list view.
     */
    public final void showCleanResults() {

        Log2.debugWithTag("test", "----initCleanResultData");

        if (scanner != null) {
            scanner.reset();
            scanner = null;
        }

        if (allFiles == null || allFiles.size() == 0) {
            if (backPressed) {
                return;
            } else {
                startActivity(CleanResultActivity.newIntent(this, cleanedBytes, fromPush));
                finish();
                return;
            }
        }

        hideScanViews();

        // check all the files, split them into 4 catagories
        ArrayList<NqFile> uselessApkFiles = new ArrayList<NqFile>();
        ArrayList<NqFile> downloadFiles = new ArrayList<NqFile>();
        ArrayList<NqFile> largeFiles = new ArrayList<NqFile>();
        ArrayList<NqFile> systemCacheFiles = new ArrayList<NqFile>();

        NqFile.FileType type;

        // Files whose type is none of the four categories are left out of every group.
        for (int i = 0; i < allFiles.size(); i++) {
            type = allFiles.get(i).getFileType();

            if (type == NqFile.FileType.APKFILE) {
                // Whitelisted packages are still listed but start unchecked, so a plain cleanup
                // keeps them.
                if (AppPrefs.isApkInWhiteList(context, allFiles.get(i).getFileName())) {
                    allFiles.get(i).setChecked(false);
                }

                uselessApkFiles.add(allFiles.get(i));
            } else if (type == NqFile.FileType.DOWNLOADFILE) {
                downloadFiles.add(allFiles.get(i));
            } else if (type == NqFile.FileType.LARGEFILE) {
                largeFiles.add(allFiles.get(i));
            } else if (type == NqFile.FileType.CACHEFILE) {
                systemCacheFiles.add(allFiles.get(i));
            }
        }

        NqFileGroup uselessPkgGroup;

        NqFileGroup largeFileGroup;

        NqFileGroup systemCacheGroup;

        NqFileGroup downloadCatalogGroup;


        // Each category is sorted by NqFile's natural ordering, and empty categories get no group.
        if (uselessApkFiles.size() > 0) {
            Collections.sort(uselessApkFiles);
            uselessPkgGroup = new NqFileGroup(getString(R.string.clean_junk_uselesspkg), uselessApkFiles);
            groups.add(uselessPkgGroup);
        }


        //system cache files
        if (systemCacheFiles.size() > 0) {
            Collections.sort(systemCacheFiles);
            systemCacheGroup = new NqFileGroup(getString(R.string.clean_junk_systemcache), systemCacheFiles);
            groups.add(systemCacheGroup);
        }

        if (downloadFiles.size() > 0) {
            Collections.sort(downloadFiles);
            downloadCatalogGroup = new NqFileGroup(getString(R.string.clean_junk_downloadcatalog), downloadFiles);
            groups.add(downloadCatalogGroup);
        }


        if (largeFiles.size() > 0) {
            Collections.sort(largeFiles);
            largeFileGroup = new NqFileGroup(getString(R.string.clean_junk_largefiles), largeFiles);
            groups.add(largeFileGroup);
        }



        // The callback runs before the list is shown, so cleanedBytes and the header already match
        // the initial check states.
        adapter = new AllaTixAdapter(context, groups, cleanCallback);
        cleanCallback.onSelectionChanged();
        expandableListView.setAdapter(adapter);

        //init expand ListView
        for (int i = 0, count = expandableListView.getCount(); i < count; i++) {
            expandableListView.expandGroup(i);
        }
        expandableListView.setOnHeaderUpdateListener(this);
        expandableListView.setOnChildClickListener(this);

        gettingDataView.setVisibility(View.GONE);
        junkShowDataView.setVisibility(View.VISIBLE);

    }


    /**
     * Binds every view the scan and result screens use. A font that fails to load is ignored and
     * the views keep their default typeface.
     */
    public final void initViews() {

        gettingDataView = findViewById(R.id.junkclean_gettingdataview);

        junkShowDataView = findViewById(R.id.junkclean_showdataview);

        topNumberView = (LinearLayout) findViewById(R.id.top_numberView);

        junkDataSize = (TextView) findViewById(R.id.clean_junkdatasize);

        junkDataSizeMb = (TextView) findViewById(R.id.clean_junkdatasize_mb_text);

        getDataProgress = (TextProgressBar) findViewById(R.id.clean_getdata_prgress);

        progressText = (TextView) findViewById(R.id.progress_text);

        cancelOrCleanButton = (Button) findViewById(R.id.clean_cancelorcleanup);

        uselessPkgCheckbox = (ImageView) findViewById(R.id.clean_uselesspkg_checkbox);

        systemCacheCheckbox = (ImageView) findViewById(R.id.clean_systemcache_checkbox);

        downloadCatalogCheckbox = (ImageView) findViewById(R.id.clean_downloadcatalog_checkbox);

        largeFileCheckbox = (ImageView) findViewById(R.id.clean_largefile_checkbox);

        cleanResultGoBack = (LinearLayout) findViewById(R.id.clean_result_goback);

        // Shows zero until the first onProgress update arrives.
        junkDataSize.setText("0.00");

        expandableListView = (PinnedHeaderExpandableListView) findViewById(R.id.expandablelist);

        cleanupButton = (Button) findViewById(R.id.button_cleanup);

        memoryNumberText = (TextView) findViewById(R.id.memort_number_text);
        memoryMbText = (TextView) findViewById(R.id.memort_mb_text);
        memorySuggestText = (TextView) findViewById(R.id.memort_suggest_text);
        try {
            Typeface tf = Typeface.createFromAsset(getResources().getAssets(), "fonts/Roboto-Light.ttf");
            memoryNumberText.setTypeface(tf);
            junkDataSize.setTypeface(tf);
            junkDataSizeMb.setTypeface(tf);
            memoryMbText.setTypeface(tf);
            memorySuggestText.setTypeface(tf);
        } catch (Exception ignore) {

        }

        memoryNumberText.setIncludeFontPadding(false);
        memoryMbText.setIncludeFontPadding(false);
        memorySuggestText.setIncludeFontPadding(false);



        // Created here so the same cache scanner is handed to the scanner in startScan.
        cacheScanner = new CacheScanner(this);

        // Both buttons go to this activity's onClick, which tells them apart by view id.
        cleanupButton.setOnClickListener(this);
        cancelOrCleanButton.setOnClickListener(this);

        cleanResultGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishCleaning();
            }
        });

        // A linear interpolator gives the loading spinner a constant rotation speed.
        progressAnim = AnimationUtils.loadAnimation(this, R.anim.progress_anim);
        progressAnim.setInterpolator(new LinearInterpolator());
    }

    /**
     * Puts the loading image on all four category icons and starts the same Animation instance on
     * each. Each end-of-scan callback later clears the animation on the icons it owns.
     */
    public final void startIconAnimation() {

        uselessPkgCheckbox.setImageResource(R.drawable.sacn_loading);
        systemCacheCheckbox.setImageResource(R.drawable.sacn_loading);
        downloadCatalogCheckbox.setImageResource(R.drawable.sacn_loading);
        largeFileCheckbox.setImageResource(R.drawable.sacn_loading);

        uselessPkgCheckbox.startAnimation(progressAnim);
        systemCacheCheckbox.startAnimation(progressAnim);
        downloadCatalogCheckbox.startAnimation(progressAnim);
        largeFileCheckbox.startAnimation(progressAnim);
    }

    /**
     * Creates the result lists and reads the push extra before building the views. It must run
     * before any scan callback, because those callbacks append to these lists.
     */
    public final void initData() {
        groups = new ArrayList<NqFileGroup>();
        allFiles = new ArrayList<NqFile>();
        cacheFiles = new ArrayList<NqFile>();

        Intent intent = getIntent();
        fromPush = 0;
        if (null != intent) {
            fromPush = intent.getIntExtra("form_clean_push", 0);
        }
        if (fromPush == 1) {
            GaLogger.logEventWithValue(null, "Notification Push Clicks", "Regular Clean Push Click", 0L, null);
        }

        initViews();
        startIconAnimation();
    }

    /**
     * True when at least one group reports SELECTED; all other checked states count as unselected.
     * Only this flag triggers freeing system storage and removing cache directories.
     */
    public final boolean hasCheckedGroups() {
        boolean selected = false;
        NqFileGroup.GroupCheckedType checkedType;

        for (int i = 0; i < groups.size(); i++) {
            checkedType = groups.get(i).getCheckedType(context);
            if (checkedType == NqFileGroup.GroupCheckedType.SELECTED) {
                selected = true;
            }
        }

        return selected;
    }

    /**
     * With no saved tree, it opens the system tree picker and shows a tip screen over it. A saved
     * tree is reused directly, and if reusing it throws SecurityException the picker is shown
     * again.
     */
    public final void checkStoragePermission() {

        String savedUriTree = SharedPrefs.getPref("uriTree", "");
        if (TextUtils.isEmpty(savedUriTree)) {
            startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 1635);
            showTipActivity(SDCardTipActivity.class);
        } else {
            try {
                Uri savedUri = Uri.parse(savedUriTree);
                if (savedUri != null) {
                    handleUriTree(savedUri);
                }
            } catch (SecurityException se) {
                startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), 1635);
                showTipActivity(SDCardTipActivity.class);
            }
        }
    }

    /**
     * Hides the progress views, shows the last reported scan size in the header, and switches the
     * header height to the smaller dimension used by the result list.
     */
    public final void hideScanViews() {
        progressText.setVisibility(View.GONE);
        getDataProgress.setVisibility(View.GONE);
        junkDataSize.setVisibility(View.GONE);
        topNumberView.setVisibility(View.GONE);
        gettingDataView.setVisibility(View.GONE);

        showTotalSize(totalSize, false);

        memoryHeadHeight = (int) (this.getResources().getDimension(R.dimen.junk_show_memory_small_height) + 0.5f);

    }

    /**
     * Walks every file in every group. A file that is hidden and unchecked gets its name added to
     * the package whitelist; any other file has its name removed. An entry therefore survives only
     * while the user keeps that file unchecked.
     */
    public void applyCleanSelections() {
        ArrayList<NqFile> files = new ArrayList<NqFile>();
        for (int i = 0; i < groups.size(); i++) {
            ArrayList<NqFile> list = groups.get(i).getAllFiles();
            if (list != null && list.size() > 0) {
                files.addAll(list);
            }
        }

        if (files.size() == 0) {
            return;
        }

        NqFile file;
        for (int i = 0; i < files.size(); i++) {
            file = files.get(i);
            if (file.isHidden() && !file.isChecked()) {
                AppPrefs.addApkWhiteListEntry(context, file.getFileName());
            } else {
                AppPrefs.removeApkWhiteListEntry(context, file.getFileName());
            }
        }
    }


    @Override
    public void onScanComplete(final ArrayList<NqFile> files) {


        Log2.debugWithTag("test", "----initCleanResultData  onFileScanEnd");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (files != null && files.size() > 0) {
                    allFiles.addAll(files);
                }

                fileScanDone = true;

                uselessPkgCheckbox.clearAnimation();
                downloadCatalogCheckbox.clearAnimation();
                largeFileCheckbox.clearAnimation();

                uselessPkgCheckbox.animate().alpha(0).scaleX(0).scaleY(0).setDuration(100).start();
                downloadCatalogCheckbox.animate().alpha(0).scaleX(0).scaleY(0).setDuration(100).start();
                largeFileCheckbox.animate().alpha(0).scaleX(0).scaleY(0).setDuration(100).start();

                // The 100 ms delay matches the 100 ms fade-out, so the icon is swapped while it is
                // invisible and then scaled back in.
                runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        uselessPkgCheckbox.setImageResource(R.drawable.list_checkbox_on);
                        uselessPkgCheckbox.animate().alpha(1).scaleX(1).scaleY(1).setDuration(100).start();

                        downloadCatalogCheckbox.setImageResource(R.drawable.list_checkbox_on);
                        downloadCatalogCheckbox.animate().alpha(1).scaleX(1).scaleY(1).setDuration(100).start();

                        largeFileCheckbox.setImageResource(R.drawable.list_checkbox_on);
                        largeFileCheckbox.animate().alpha(1).scaleX(1).scaleY(1).setDuration(100).start();
                    }
                }, 100);

                // Only the later of the two end-of-scan callbacks completes the bar and shows
                // results. For example, a start time of 10,000 and an end of 25,000 store 15,000
                // ms as the next estimate.
                if (cleanCancelled) {
                    if (cacheScanDone) {
                        getDataProgress.setProgress(100);
                        scanRunning = false;
                        Log2.debugWithTag("test", "----initCleanResultData file click stop");
                        postShowResults();
                    }

                } else {
                    if (cacheScanDone) {
                        getDataProgress.setProgress(100);
                        scanRunning = false;
                        Log2.debugWithTag("test", "----initCleanResultData file end");
                        AppPrefs.setLastScanCostTime(context, System.currentTimeMillis() - startTime);
                        postShowResults();
                    }

                }
            }
        });

    }

    @Override
    public void onScanPath(final String path, final int dirCount) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!scanRunning) {
                    return;
                }
                if (totalDirCount > 0) {
                    // With a directory count available, the bar follows dirCount / totalDirCount, e.g.
                    // 300 of 1000 gives 30. It moves only once that value has passed 10, only
                    // forward from the stepped value of the fallback branch, and stops at 99 so
                    // that 100 is left for scan completion.
                    int progress = (int) ((float) dirCount / totalDirCount * 100.0f);
                    progressText.setText(getResources().getString(R.string.clean_scaning_data) + path);
                    if (progress > 10) {
                        if (progress >= progressValue) {
                            if (progress < 99) {
                                getDataProgress.setProgress(progress);
                            } else {
                                getDataProgress.setProgress(99);
                            }
                        }
                    }
                } else {
                    // For example, 3,000 ms elapsed against a 10,000 ms estimate gives 30. Values
                    // of 96 or more are stored but not shown, so the bar holds until completion
                    // sets 100.
                    if (cacheEstimateMs > 0) {
                        long cost = System.currentTimeMillis() - startTime;

                        progressValue = (int) ((float) cost / cacheEstimateMs * 100.0f);
                        progressText.setText(getResources().getString(R.string.clean_scaning_data) + path);
                        if (progressValue < 96) {
                            getDataProgress.setProgress(progressValue);
                        }
                    } else {
                        // Each callback adds one until the cap of the current elapsed-time band is
                        // reached, for example at most 5 in the first 3 s and at most 50 before 90
                        // s. After 360 s nothing is added. The speed therefore depends on how
                        // often callbacks arrive.
                        long time = System.currentTimeMillis();

                        if (time - startTime < 3000) {
                            if (progressValue < 5) {
                                progressValue++;
                            }
                        } else if (time - startTime < 6000) {
                            if (progressValue < 10) {
                                progressValue++;
                            }
                        } else if (time - startTime < 10000) {
                            if (progressValue < 15) {
                                progressValue++;
                            }
                        } else if (time - startTime < 20000) {
                            if (progressValue < 20) {
                                progressValue++;
                            }
                        } else if (time - startTime < 40000) {
                            if (progressValue < 26) {
                                progressValue++;
                            }
                        } else if (time - startTime < 60000) {
                            if (progressValue < 35) {
                                progressValue++;
                            }
                        } else if (time - startTime < 90000) {
                            if (progressValue < 50) {
                                progressValue++;
                            }
                        } else if (time - startTime < 180000) {
                            if (progressValue < 75) {
                                progressValue++;
                            }
                        } else if (time - startTime < 360000) {
                            if (progressValue < 90) {
                                progressValue++;
                            }
                        }
                        progressText.setText(getResources().getString(R.string.clean_scaning_data) + path);
                        getDataProgress.setProgress(progressValue);
                    }
                }
            }
        });
    }

    @Override
    public void onProgress(final double bytes) {
        Log2.debugWithTag("test", "OnFileSizeChange--" + bytes + "----" + bytes / 1024);
        this.totalSize = bytes;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String[] sb = NqFile.splitBytes(totalSize);
                junkDataSize.setText(sb[0]);
                junkDataSizeMb.setText(sb[1]);
            }
        });
    }

    @Override
    public void onFilesFound(final ArrayList<NqFile> files) {

        Log2.debugWithTag("test", "----initCleanResultData  OnCacheScanEnd");
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (files != null && files.size() > 0) {
                    allFiles.addAll(files);
                    cacheFiles = files;
                }
                if (files == null) {
                    cacheEmpty = true;
                }
                cacheScanDone = true;

                systemCacheCheckbox.clearAnimation();
                systemCacheCheckbox.animate().alpha(0).scaleX(0).scaleY(0).setDuration(100).start();

                runDelayed(new Runnable() {

                    @Override
                    public void run() {
                        systemCacheCheckbox.setImageResource(R.drawable.list_checkbox_on);
                        systemCacheCheckbox.animate().alpha(1).scaleX(1).scaleY(1).setDuration(100).start();
                    }
                }, 100);

                if (cleanCancelled) {
                    if (fileScanDone) {
                        getDataProgress.setProgress(100);
                        cleaning = false;

                        Log2.debugWithTag("test", "----initCleanResultData cache click stop");
                        postShowResults();
                    }

                } else {
                    if (fileScanDone) {
                        getDataProgress.setProgress(100);
                        cleaning = false;

                        Log2.debugWithTag("test", "----initCleanResultData cache end");

                        AppPrefs.setLastScanCostTime(context, System.currentTimeMillis() - startTime);
                        postShowResults();
                    }

                }

            }
        });
    }

    /**
     * Formats the byte count into number and unit and shows them in the header.
     */
    public final void showTotalSize(double bytes, boolean animate) {
        setSizeTexts(NqFile.splitBytes(bytes));
    }

    /**
     * Expects at least two entries, the number and then its unit.
     */
    public final void setSizeTexts(String[] sbytes) {
        memoryNumberText.setText(sbytes[0]);
        memoryMbText.setText(sbytes[1]);
    }


    @Override
    public void onSizeUpdate(double bytes) {
    }


    @Override
    public void updatePinnedHeader(View header, int groupPosition) {
        NqFileGroup group = adapter.getGroup(groupPosition);
        ((TextView) header.findViewById(R.id.group_title)).setText(group.getTitle());
        boolean isExpanded = expandableListView.isGroupExpanded(groupPosition);
        ImageView arrow = (ImageView) header.findViewById(R.id.arrow);
        if (isExpanded) {
            arrow.setBackgroundResource(R.drawable.list_icon_on_default);
        } else {
            arrow.setBackgroundResource(R.drawable.list_icon_down_default);
        }

        ((TextView) header.findViewById(R.id.group_total)).setText(NqFile.formatSize(group.getTotalSize()));

        // set check box
        ImageButton groupCheckBox = (ImageButton) header.findViewById(R.id.check_box);
        NqFileGroup.GroupCheckedType checkStatus = (adapter.getGroup(groupPosition)).getCheckedType(context);
        if (checkStatus == NqFileGroup.GroupCheckedType.SELECTED) {
            groupCheckBox.setBackgroundResource(R.drawable.list_checkbox_on);
        } else if (checkStatus == NqFileGroup.GroupCheckedType.NONSELECT) {
            groupCheckBox.setBackgroundResource(R.drawable.list_checkbox_off);
        } else {
            groupCheckBox.setBackgroundResource(R.drawable.list_checkbox_off);
        }
    }


    @Override
    public boolean giveUpTouchEvent(MotionEvent ev) {
        if (expandableListView.getFirstVisiblePosition() == 0) {
            View firstChild = expandableListView.getChildAt(0);
            if (firstChild != null && firstChild.getTop() >= 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onStickyScroll(boolean isTop, int scrollY, int memoryHeight) {
        if (isTop) {
            if (!stickyBottomReached) {
                stickyBottomReached = true;
            }
        } else {
            if (!stickyTopReached) {
                stickyTopReached = true;
            }
        }

        if (scrollY > memoryHeight) {
            scrollY = memoryHeight;
        }
        double percent = (double) (memoryHeight - scrollY) / (double) memoryHeight * 100;

        Log2.infoWithTag("StickyLayout", "----heightmMemorySmallHeight percent=" + percent + "--(int)(100 - percent)" + (int) (100 - percent));
        long total = 0;
        for (int i = 0; i < groups.size(); i++) {
            total += groups.get(i).getCheckedSize();
        }
        cleanedBytes = total;

        setSizeTexts(NqFile.splitBytes(total));
    }

    @Override
    public View getPinnedHeader() {
        ViewGroup.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT);
        View header = getLayoutInflater().inflate(R.layout.junk_file_expandable_group, null);
        header.setLayoutParams(lp);
        return header;
    }

    /**
     * On Android Q and later each file is deleted through its document, because access comes from
     * the granted tree; on earlier versions it is deleted by path. Individual failures are
     * ignored.
     */
    public final void deleteFiles(ArrayList<NqFile> files) {
        NqFile file;
        for (int i = 0; i < files.size(); i++) {
            file = files.get(i);
            if (AndroidVersion.isAndroidQOrLater()) {
                deleteDocument(file.getSource());
            } else {
                deleteFileAt(file.getPath());
            }
        }
    }

    @SuppressLint("NewApi")
    public final void handleUriTree(Uri treeUri) {

        // persist read and write access to the picked tree
        final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;

        ContentResolver resolver = getContentResolver();
        resolver.takePersistableUriPermission(treeUri, takeFlags);

        DocumentFile treeDoc = DocumentFile.fromTreeUri(this, treeUri);


        if (treeDoc != null) {
            {

                // Uses the tree uri's last path segment, falling back to "primary:" when there is
                // none.
                path = treeDoc.getUri().getLastPathSegment();
                if (path == null) {
                    path = "primary:";
                }
            }
            scanner.addTask(treeDoc);

            startScan();
        }

    }




    /**
     * The dialog is shown first, and its window is then resized to the full display width,
     * centered, and given the detail layout. Versions before API 13 read the width from the
     * deprecated getWidth. context must be an Activity.
     */
    public final void showFileDetail(Context context, String title, final NqFile file) {
        final AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();

        int width = 0;

        if (Build.VERSION.SDK_INT < 13) {
            Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
            width = d.getWidth();
        } else {
            Display d = ((Activity) context).getWindowManager().getDefaultDisplay();
            Point p = new Point();
            d.getSize(p);
            width = p.x;

        }
        lp.width = (int) (width * 1.0);

        lp.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lp);

        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_file_detail);

        ((TextView) window.findViewById(R.id.dialog_title)).setText(title);
        ((TextView) window.findViewById(R.id.file_size)).setText(getString(R.string.clean_junk_size, file.getSizeText()));

        TextView itemView = (TextView) window.findViewById(R.id.item_view);
        itemView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        itemView.getPaint().setAntiAlias(true);

        // On Android Q and later the file's parent document becomes the browser root. Earlier
        // versions open the browser at the path before the last "/", so "/a/b/c.apk" opens "/a/b".
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AndroidVersion.isAndroidQOrLater()) {
                    ListenerRegistry.getInstance().setDocumentRoot(file.getSource().getParentFile());
                    FileManager.launchFileManagerAtRoot(JunkCleanActivity.this.context);
                } else {
                    String filePath = file.getPath();
                    String lastPath = filePath.substring(0, filePath.trim().lastIndexOf("/"));
                    FileManager.launchFileManagerAt(JunkCleanActivity.this.context, lastPath);
                }
            }
        });

        TextView okButton = (TextView) window.findViewById(R.id.dialog_cancel);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

    }

    /**
     * Returns true only when the document existed and its deletion succeeded; a missing document
     * is not deleted.
     */
    public final boolean deleteDocument(DocumentFile documentFile) {
        return documentFile.exists() && documentFile.delete();
    }

    /**
     * Same rule for a plain path: false when the file is missing or cannot be deleted.
     */
    public final boolean deleteFileAt(String realPath) {
        File file = new File(realPath);

        return file.exists() && file.delete();
    }

    /**
     * Deletes depth-first: children are removed before their directory. An unreadable or empty
     * directory is deleted directly, and failed deletions are ignored, so a directory with
     * leftovers remains.
     */
    public final void deleteRecursively(File file) {
        if (!file.exists()) {
            return;
        }

        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children == null || children.length == 0) {
                file.delete();
            } else {
                for (int i = 0; i < children.length; i++) {
                    deleteRecursively(children[i]);
                }
                file.delete();
            }
        }
    }

}
