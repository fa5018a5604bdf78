/*
 * Caches the installed-package list and derives user and system app lists from it, guarding the
 * cache with a shared lock object. updateInstalledList must run first: it reloads the cache, then
 * posts classification to a background handler. The lookup and whitelist methods read only what is
 * cached. Whitelist setup also adds fixed package names and any app that resolves an audio view
 * intent.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.MediaStore;

import app.device.BackgroundHandler;
import app.device.Log2;
import app.device.SystemUtils;
import app.pkgmanager.AppItem;
import app.prefs.AppPrefs;

import com.soltavex.booster.MobileGuardApplication;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PackageUtils {
	
	/**
	 * Entries under this prefix are whitelisted in addDefaultWhiteListEntries by prefix match.
	 */
	public static String antivirusPkg = "com.netqin.antivirustwm";
	public static String nqAntivirusPkg = "com.nqmobile.antivirus";
	
	
	public static String psPkg = "com.netqin.ps";
	public static String controlPkg = "com.netqin.control";
	public static List<AppItem> userApps  = new ArrayList<AppItem>();
	public static List<AppItem> systemApps = new ArrayList<AppItem>();
	public static List<PackageInfo> installedPackages = null;
	/**
	 * Monitor guarding installedPackages and the clearing of userApps and systemApps.
	 */
	public static Object lock = new Object();

    public static void runClassification(){
        classifyInstalledApps();
    }

	/**
	 * Ignores context and searches only the cache, so it reports false before updateInstalledList
	 * has run.
	 */
	public static boolean isVendingInstalled(Context context) {
		return isPackageInstalled("com.android.vending", false);
	}


	public static void updateInstalledList(Context context){
		synchronized(lock){
			Log2.infoWithTag("Too", "ToolsMethod->updateInstalledList():111 " + System.currentTimeMillis());
			if(installedPackages != null){
				installedPackages.clear();
				installedPackages = null;
			}		
			PackageManager packageManager = context.getPackageManager();
			// Flag 0 requests basic package info only.
			installedPackages = packageManager.getInstalledPackages(0);
		}
		// Classification runs after the lock is released, on the background handler, so callers
		// return before userApps and systemApps are rebuilt.
		BackgroundHandler.getInstance().post(new Runnable(){
			@Override
			public void run() {
				runClassification();
			}
		});
	}
		
	/**
	 * With compareDefaultLauncher true, a case-sensitive prefix match also counts, so "a.b"
	 * matches an installed "a.b.c"; otherwise names must be equal ignoring case. A null name or an
	 * unloaded cache gives false.
	 */
	public static boolean isPackageInstalled(final String packagename, boolean compareDefaultLauncher) {
		if(packagename == null)
			return false;

		boolean rst = false;
		synchronized(lock){
			if(installedPackages != null){
				for(PackageInfo packageInfo : installedPackages){
					if(packageInfo.packageName != null){
						if(compareDefaultLauncher){
							if(packageInfo.packageName.startsWith(packagename) || packageInfo.packageName.equalsIgnoreCase(packagename)){
								rst = true;
								break;
							}							
						}else if(packageInfo.packageName.equalsIgnoreCase(packagename)){
							rst = true;
							break;
						}

					}
				}
			}
		}

		return rst;
	}

	public static void classifyInstalledApps(){		
		List<PackageInfo> copyList;
		synchronized(lock){
			// An empty or absent cache returns early and keeps the previous lists.
			if(installedPackages == null || installedPackages.isEmpty())
				return;
			
			userApps.clear();
			systemApps.clear();
			// Iterates a copy of the list, taken under the lock, rather than installedPackages itself.
			copyList = copyList(installedPackages);
		}
		for(PackageInfo info : copyList){
			if(info != null && info.applicationInfo != null){
				AppItem item = new AppItem(info.applicationInfo);
				// Items that are not ready are skipped before any cache-size request.
				if(!item.ready){
					continue;
				}else{
					item.requestCacheSize();
				}
				if(SystemUtils.isSystemApp(info.applicationInfo)){
					systemApps.add(item);
				}else{
					// This app's own package is left out of the user list.
					if(!info.applicationInfo.packageName.equals(MobileGuardApplication.getInstance().getPackageName())){
						userApps.add(item);
					}
				}
			}
		}

	}

	/**
	 * Makes a shallow copy, pre-sized to the source and keeping its iteration order.
	 */
	public static <T> List<T> copyList( Collection<T> collFrom) {
		List<T> list = new ArrayList<T>( collFrom.size());
		for( T e : collFrom) {
			list.add( e);
		}
		return list;
	}

	public static void addDefaultWhiteListEntries(Context context){
		synchronized (lock) {
			AppPrefs.addSelfToWhiteList(context);
			if(installedPackages != null){
				for(PackageInfo packageInfo : installedPackages){
					if(packageInfo.packageName != null){
						// The prefix match on nqAntivirusPkg whitelists every package whose name
						// starts with it; input-method packages are whitelisted as well.
						if(packageInfo.packageName.startsWith(nqAntivirusPkg)){
							AppPrefs.addWhiteListEntry(context, packageInfo.packageName);
						}else if(SystemUtils.hasInputMethodService(context, packageInfo.packageName)){
							AppPrefs.addWhiteListEntry( context,packageInfo.packageName);//skip all input method
						}
					}
				}
			}
		}

		AppPrefs.addWhiteListEntry(context, antivirusPkg);
		AppPrefs.addWhiteListEntry(context, controlPkg);
		AppPrefs.addWhiteListEntry(context, psPkg);
		AppPrefs.addWhiteListEntry(context, "com.android.providers.drm");

		AppPrefs.addWhiteListEntry(context, "com.tencent.qqmusic");
		AppPrefs.addWhiteListEntry(context, "com.whatsapp");

		AppPrefs.addWhiteListEntry(context, "com.cxzh.antivirus");
		AppPrefs.addWhiteListEntry(context, "com.zrgiu.antivirus");
		AppPrefs.addWhiteListEntry(context, "com.netqin.aotkiller");

		AppPrefs.addWhiteListEntry(context, "com.easyx.coolermaster");

		AppPrefs.addWhiteListEntry(context, "com.netqin.mm");
		AppPrefs.addWhiteListEntry(context, "com.picoo.launcher");

		// whitelist the apps that can play audio media
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Any app that can view an internal audio item is treated as a media player and
		// whitelisted.
		intent.setData(Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "1"));

		PackageManager pkgManager = context.getPackageManager();
		List<ResolveInfo> resolveInfos = null;
		try {
			// A failing query leaves resolveInfos null, so no audio apps are added.
			resolveInfos = pkgManager.queryIntentActivities(intent, 0);
		} catch (Exception e) {
			// ignored
		}

		if(resolveInfos != null){
			for (ResolveInfo resolveInfo : resolveInfos) {
				AppPrefs.addWhiteListEntry( context,resolveInfo.activityInfo.packageName);
			}
		}
	}
}
