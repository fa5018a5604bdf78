/*
 * On each package install it decides whether the new app joins the whitelist: some fixed package
 * names, input methods and apps that can open an audio item are added. After any install or
 * removal the stored installed-apps list is refreshed.
 */
package com.soltavex.booster.appmonitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;

import app.prefs.AppPrefs;
import app.device.SystemUtils;
import app.util.PackageUtils;

import java.util.List;

/**
 * 负责监听应用安装或卸载，
 * 更新已安装应用列表及白名单列表。
 */

public class SWIReceiver extends BroadcastReceiver {
    public String packageName;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Package broadcasts carry a "package:" URI; the data is assumed non-null and the name is
        // kept in a field.
        packageName = intent.getData().getSchemeSpecificPart();
        //监听应用安装、卸载情况，获取包名
        if (packageName == null) {
            return;
        }
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            // Names starting with nqAntivirusPkg match by prefix; the other three must match
            // exactly.
            if (packageName.startsWith(PackageUtils.nqAntivirusPkg) ||
                    packageName.equals(PackageUtils.antivirusPkg) ||
                    packageName.equals(PackageUtils.psPkg) ||
                    packageName.equals(PackageUtils.controlPkg)) {
                AppPrefs.addWhiteListEntry(context, packageName);
            } else if (SystemUtils.hasInputMethodService(context, packageName)) {
                AppPrefs.addWhiteListEntry(context, packageName);
            } else {
                PackageManager pm = context.getPackageManager();
                // Builds a view intent for an internal audio item so the query below returns the
                // activities able to play audio.
                Intent intentMusic = new Intent(Intent.ACTION_VIEW);
                intentMusic.setData(Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "1"));
                List<ResolveInfo> activities = null;
                try {
                    activities = pm.queryIntentActivities(intentMusic, 0);
                } catch (Exception e) {
                }
                if (activities != null) {
                    String pkg;
                    for (ResolveInfo info : activities) {
                        pkg = info.activityInfo.packageName;
                        if (pkg != null && pkg.equals(packageName)) {
                            // Only the new package is whitelisted, and only if one of its
                            // activities handles that audio intent; a failed query leaves
                            // activities null and adds nothing.
                            AppPrefs.addWhiteListEntry(context, info.activityInfo.packageName);
                        }
                    }
                }
            }
            // The installed list is refreshed for every added package, whitelisted or not.
            PackageUtils.updateInstalledList(context);
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            PackageUtils.updateInstalledList(context);
        }
    }
}
