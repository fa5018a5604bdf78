/*
 * Shows the device's launchable apps in an expandable list split into a third-party group and a
 * system group, with a native ad above it. On every resume, loadPackages either reuses the shared
 * PackageUtils lists after dropping disabled entries, or starts LoadPackagesTask, whose background
 * scan (scanLaunchableGroups) returns the groups to setGroups through onPostExecute. Each scanned
 * AppItem receives the PackageHandler, and any message that handler gets makes the adapter redraw.
 * Tapping an app opens a popup to launch it, open its settings page, add a home-screen shortcut
 * or, for non-system apps, uninstall it. groupIndex remembers the last expanded group so each
 * reload re-expands it.
 */
package com.soltavex.booster.packagemanager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.ExpandableListActivity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.core.lib.config.AdSwitch;

import app.device.Log2;
import app.device.PopupHelper;
import app.device.SystemUtils;
import app.pkgmanager.AppGroup;
import app.pkgmanager.AppItem;
import app.pkgmanager.AppListAdapter;
import app.util.PackageUtils;

import com.huawei.hms.ads.AdListener;
import com.huawei.hms.ads.AdParam;
import com.huawei.hms.ads.nativead.DislikeAdListener;
import com.huawei.hms.ads.nativead.NativeAd;
import com.huawei.hms.ads.nativead.NativeAdConfiguration;
import com.huawei.hms.ads.nativead.NativeAdLoader;
import com.huawei.hms.ads.nativead.NativeView;
import com.soltavex.booster.R;
import com.soltavex.booster.util.AsyncTask;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PackageExList extends ExpandableListActivity {

    /**
     * Kept so onDestroy can cancel a scan still in progress; it stays null when the cached lists
     * were used instead of a scan.
     */
    public LoadPackagesTask loadTask;
    public AppListAdapter adapter = null;
    /**
     * Position of the last expanded group, which setGroups re-expands. Both group builders put
     * third-party apps at 0 and system apps at 1, so the default shows the third-party group.
     */
    public int groupIndex = 0;
    public View progressBar;
    public View goUpButton;
    /**
     * Passed to every AppItem built in scanLaunchableGroups; it is created in onCreate, so it
     * already exists when onResume starts the first scan.
     */
    public PackageHandler handler;
    /**
     * Holds the inflated ad view; loadAd checks its child count so a second call does not request
     * another ad.
     */
    public LinearLayout adContainer;

    // Refreshes the list whenever an AppItem posts a message.
    public static class PackageHandler extends Handler {

        /**
         * A weak reference, so a queued message does not hold the activity strongly; once the
         * activity has been collected, messages are ignored.
         */
        public WeakReference<PackageExList> activityRef;

        public PackageHandler(PackageExList act) {
            activityRef = new WeakReference<PackageExList>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            // The message contents are never read: any message only triggers a full adapter
            // refresh.
            if (activityRef.get() != null) {
                refreshAdapter(activityRef.get());
            }
        }
    }


    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // The layout must provide activity_name, ad_container and progress_bar, which are used
        // without null checks; only ic_go_up is optional.
        setContentView(R.layout.soft_manager);
        goUpButton = findViewById(R.id.ic_go_up);
        if (goUpButton != null) {
            goUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        TextView activity_name = findViewById(R.id.activity_name);
        adContainer = findViewById(R.id.ad_container);
        activity_name.setText(R.string.package_manager_title);
        registerForContextMenu(getExpandableListView());
        progressBar = findViewById(R.id.progress_bar);
        // Starts fully transparent so loadPackages can fade it in from zero.
        progressBar.setAlpha(0.0f);
        groupIndex = 0;
        adapter = new AppListAdapter(PackageExList.this);
        setListAdapter(adapter);
        handler = new PackageHandler(this);
        loadAd();
    }

    public final void loadAd() {
        // Requests an ad only when ads are enabled and no ad view is showing yet.
        if (!AdSwitch.isAdDisabled() && adContainer.getChildCount() <= 0) {
            final String adId = "YOUR_AD_SLOT_ID";
            Log2.infoWithTag("GA_AD", "startLoadAd:" + adId);
            NativeAdLoader.Builder builder = new NativeAdLoader.Builder(PackageExList.this, adId);
            builder.setNativeAdLoadedListener(new NativeAd.NativeAdLoadedListener() {

                @Override
                public void onNativeAdLoaded(NativeAd ad) {
                    // showNativeAd swaps the container contents for the new ad view.
                    showNativeAd(ad);
                    ad.setDislikeAdListener(new DislikeAdListener() {
                        @Override
                        public void onAdDisliked() {
                        }
                    });
                }

            }).setAdListener(new AdListener() {
                // A failed load leaves the container empty; only onCreate calls loadAd, so it is
                // not retried.
                @Override
                public void onAdFailed(int errorCode) {
                }
            });
            NativeAdConfiguration adConfiguration = new NativeAdConfiguration.Builder().setChoicesPosition(2).build();
            NativeAdLoader nativeAdLoader = builder.setNativeAdOptions(adConfiguration).build();
            AdParam adParam = new AdParam.Builder().build();
            nativeAdLoader.loadAd(adParam);
        }
    }

    /**
     * Reached through refreshAdapter whenever PackageHandler receives a message.
     */
    public final void notifyAdapterChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume lets the list catch up after the user returns from an
        // uninstall or the settings page.
        loadPackages();
    }

    public void loadPackages() {
        // Cached path: when the shared third-party list already has items, groups are built at
        // once with no progress bar. When it is empty, for example on a device with no third-party
        // apps, a scan runs on every resume.
        if (!PackageUtils.userApps.isEmpty()) {
            setGroups(loadInstalledGroups());
        } else {
            loadTask = new LoadPackagesTask();
            loadTask.execute(new Void[0]);

            progressBar.setVisibility(View.VISIBLE);
            // setListener(null) clears the fade-out listener left by an earlier onPostExecute;
            // otherwise that listener would set the bar to GONE at the end of this fade-in.
            progressBar.animate().alpha(1.0f).setDuration(200).setListener(null).start();
        }
    }

    public class LoadPackagesTask extends AsyncTask<Void, Void, ArrayList<AppGroup>> {
        @Override
        public void onProgressUpdate(Void... values) {

        }
        @Override
        public ArrayList<AppGroup> doInBackground(Void... params) {
            // The package query runs here, off the method that shows results.
            return getGroups(PackageExList.this);
        }
        @Override
        public void onPostExecute(ArrayList<AppGroup> result) {
            // Fades the bar out over 200 ms, then sets it to GONE so it stops taking layout space.
            // The groups are shown right away rather than after the fade.
            getProgressBar(PackageExList.this).animate().alpha(0.0f).setDuration(200).setListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    getProgressBar(PackageExList.this).setVisibility(View.GONE);
                }

            });
            showGroups(PackageExList.this, result);
        }
    }

    /**
     * These static helpers let the nested task and handler classes reach instance members of the
     * activity.
     */
    public static View getProgressBar(PackageExList packageExList) {
        return packageExList.progressBar;
    }

    public static void showGroups(PackageExList packageExList,
                                   ArrayList<AppGroup> result) {
        packageExList.setGroups(result);
    }

    public static void refreshAdapter(PackageExList packageExList) {
        packageExList.notifyAdapterChanged();
    }

    public static ArrayList<AppGroup> getGroups(PackageExList packageExList) {
        return packageExList.scanLaunchableGroups();
    }

    /**
     * groupIndex must be a valid position in the new list; both builders produce exactly two
     * groups, so 0 and 1 are always valid.
     */
    public final void setGroups(final ArrayList<AppGroup> groups) {
        adapter.setGroups(groups);
        getExpandableListView().expandGroup(groupIndex);
        // hide expand arrows
        getExpandableListView().setGroupIndicator(null);
    }

    /**
     * @see android.app.ExpandableListActivity#onGroupExpand(int)
     */
    @Override
    public void onGroupExpand(int groupPosition) {
        // Stored so the next setGroups call, after a reload, expands the same group again.
        groupIndex = groupPosition;
        super.onGroupExpand(groupPosition);

    }

    @Override
    public boolean onChildClick(final ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        final ApplicationInfo appInfo = ((AppItem) adapter.getChild(groupPosition, childPosition)).getAppInfo();
        String[] menuItems;
        // Both menus share positions 0 to 2, so the switch below works for either. Position 3
        // (uninstall) exists only for non-system apps.
        if (!SystemUtils.isSystemApp(appInfo)) {
            menuItems = new String[]{getString(R.string.qc_start_app), getString(R.string.qc_view_detail), getString(R.string.qc_shortcut), getString(R.string.qc_uninstall)};
        } else {
            menuItems = new String[]{getString(R.string.qc_start_app), getString(R.string.qc_view_detail), getString(R.string.qc_shortcut)};
        }
        PopupHelper.showListDialog(this, menuItems, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // An app with no launch intent makes startActivity fail; the exception is
                        // caught and logged, so the activity does not crash.
                        try {
                            Intent intent = PackageExList.this.getPackageManager().getLaunchIntentForPackage(appInfo.packageName);
                            PackageExList.this.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A package: URI with the app's name opens that app's own details screen.
                        intent.setData(Uri.fromParts("package", appInfo.packageName, null));
                        try {
                            PackageExList.this.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 2:
                        addShortcutFor(PackageExList.this, appInfo);
                        break;
                    case 3:
                        Uri packageURI = Uri.fromParts("package", appInfo.packageName, null);
                        Intent uninstallIntent = new Intent(
                                Intent.ACTION_DELETE, packageURI);
                        // The system handles the uninstall; the list updates on the next onResume.
                        PackageExList.this.startActivity(uninstallIntent);
                    default:
                        break;
                }
                // Every menu choice ends by dismissing the popup after a delay.
                PopupHelper.dismissAfterDelay();
            }
        }, goUpButton);
        return super.onChildClick(parent, v, groupPosition, childPosition,
                id);
    }

    public static void addShortcutFor(PackageExList packageExList,
                                       final ApplicationInfo appInfo) {
        packageExList.installShortcut(appInfo);
    }

    public final ArrayList<AppGroup> scanLaunchableGroups() {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        // Matches only activities declared as MAIN with the LAUNCHER category, so apps without a
        // launcher icon never appear.
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        PackageManager pm = getPackageManager();
        // Returns one entry per launcher activity; an app with several launcher activities is
        // listed once.
        final List<ResolveInfo> apps = pm.queryIntentActivities(intent, 0);
        List<AppItem> system = new ArrayList<AppItem>();
        List<AppItem> userapps = new ArrayList<AppItem>();
        Set<String> listed = new HashSet<String>();
        // Entries with no activity or application info are skipped.
        for (ResolveInfo app: apps) {
            if(app==null) {
                continue;
            }
            if(app.activityInfo==null) {
                continue;
            }
            if(app.activityInfo.applicationInfo==null) {
                continue;
            }
            // Set.add returns false for a package it has already seen. For example, an app with
            // two launcher activities gets an item for the first one, and the second is skipped.
            if(!listed.add(app.activityInfo.applicationInfo.packageName)) {
                continue;
            }

            AppItem appItem = new AppItem(app.activityInfo.applicationInfo);
            // Items not marked ready are left out of both groups.
            if (!appItem.ready) {
                continue;
            }
            // The handler is attached before requestCacheSize so that a message arriving later can
            // reach the list.
            appItem.setHandler(handler);
            appItem.requestCacheSize();
            // System apps go to the system group. Among non-system apps, this activity's own
            // package is excluded.
            if(SystemUtils.isSystemApp(app.activityInfo.applicationInfo)) {
                system.add(appItem);
            } else if(!app.activityInfo.applicationInfo.packageName.equals(getPackageName()))
            {
                userapps.add(appItem);
            }
        }
        // Third-party apps come first and system apps second, matching loadInstalledGroups so
        // groupIndex means the same group on both paths.
        ArrayList<AppGroup> groups = new ArrayList<AppGroup>();
        AppGroup group = null;
        group = new AppGroup(getString(R.string.package_group_3rd), userapps);
        groups.add(group);

        group = new AppGroup(getString(R.string.package_group_sys), system);
        groups.add(group);
        return groups;
    }

    /**
     * Builds the groups from the shared PackageUtils lists instead of querying the package
     * manager. Disabled entries are removed from the third-party list first.
     */
    public final ArrayList<AppGroup> loadInstalledGroups() {
        try {
            // Removes items whose package is no longer enabled from the shared PackageUtils.userApps
            // in place. If the list changes concurrently, the loop stops early and the remaining
            // items stay unfiltered.
            for(Iterator<AppItem> iter = PackageUtils.userApps.iterator(); iter.hasNext();) {
                AppItem appItem = iter.next();
                if(!appItem.isEnabled()) {
                    iter.remove();
                }
            }
        } catch (ConcurrentModificationException e) {
        }
        ArrayList<AppGroup> groups = new ArrayList<AppGroup>();
        AppGroup group = null;
        group = new AppGroup(getString(R.string.package_group_3rd), PackageUtils.userApps);
        groups.add(group);

        group = new AppGroup(getString(R.string.package_group_sys), PackageUtils.systemApps);
        groups.add(group);
        return groups;
    }

    /**
     *
     * Add a shortcut for a specific package.
     *
     * @param pkgInfo
     *            Package info
     */
    public final void installShortcut(final ApplicationInfo pkgInfo) {
        // Returns without a broadcast when the package name is null or the package has no launch
        // intent.
        if (pkgInfo.packageName == null) {
            return;
        }
        PackageManager pm = getPackageManager();
        CharSequence label = pkgInfo.loadLabel(pm);
        // Builds the launcher's shortcut-install broadcast, carrying the app's launch intent, its
        // label, and the extra named duplicate set to false.
        Intent i = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        Intent launchIntent = pm.getLaunchIntentForPackage(pkgInfo.packageName);
        if (launchIntent == null) {
            return;
        }
        Intent shortcutIntent = new Intent(launchIntent);

        i.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        i.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
        i.putExtra("duplicate", false);

        Intent.ShortcutIconResource iconResource = new Intent.ShortcutIconResource();
        iconResource.packageName = pkgInfo.packageName;
        // If the icon name cannot be resolved, the exception is logged and the broadcast is still
        // sent with the resource name left unset.
        try {
            iconResource.resourceName = pm
                    .getResourcesForApplication(
                            iconResource.packageName)
                    .getResourceName(pkgInfo.icon);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        i.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        sendBroadcast(i);
    }
    @Override
    public void onDestroy() {
        // Cancels a scan still running and clears the reference before the activity is torn down.
        if(loadTask != null) {
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroy();
        System.gc();
    }

    public final void showNativeAd(NativeAd nativeAd) {
        // The view is inflated without a parent; binding happens before the container's old
        // children are removed, so the container keeps at most this one ad view.
        NativeView nativeView = (NativeView) getLayoutInflater().inflate(R.layout.native_video_template, null);
        bindNativeAdView(nativeAd, nativeView);
        adContainer.removeAllViews();
        adContainer.addView(nativeView);
    }
    /**
     * Each subview is registered with the NativeView before its content is set.
     */
    public final void bindNativeAdView(NativeAd nativeAd, NativeView nativeView) {
        nativeView.setTitleView(nativeView.findViewById(R.id.ad_title));
        nativeView.setMediaView(nativeView.findViewById(R.id.ad_media));
        nativeView.setAdSourceView(nativeView.findViewById(R.id.ad_source));
        nativeView.setCallToActionView(nativeView.findViewById(R.id.ad_call_to_action));
        ((TextView) nativeView.getTitleView()).setText(nativeAd.getTitle());
        nativeView.getMediaView().setMediaContent(nativeAd.getMediaContent());
        if (null != nativeAd.getAdSource()) {
            ((TextView) nativeView.getAdSourceView()).setText(nativeAd.getAdSource());
        }
        // The source and call-to-action views are hidden as INVISIBLE rather than GONE when the ad
        // has no value for them, so they keep their space in the layout.
        nativeView.getAdSourceView().setVisibility(null != nativeAd.getAdSource() ? View.VISIBLE : View.INVISIBLE);
        if (null != nativeAd.getCallToAction()) {
            ((Button) nativeView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        nativeView.getCallToActionView().setVisibility(null != nativeAd.getCallToAction() ? View.VISIBLE : View.INVISIBLE);
        nativeAd.getVideoOperator().hasVideo();
        // Attached last, after every subview is registered and filled.
        nativeView.setNativeAd(nativeAd);
    }
}
