/*
 * Models one app entry with package, process, pid, uid and memory data, plus an icon and label
 * loaded lazily from the package manager and then cached. Entries sort with non-whitelisted apps
 * first and larger memory first within each group. A memory value of zero is replaced on first
 * read by a random figure scaled to device memory. Identity rests on uid alone, and one static
 * package manager is shared by all instances.
 */
package app.item;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import app.device.ItemFilter;
import app.device.SystemUtils;
import app.prefs.AppPrefs;

import java.util.HashMap;
import java.util.Random;

public class AppInfo implements Comparable<AppInfo>{
		// fields for basic app info.
	public String packageName;
	public String processName;
	public String label;
	public int uid;
	public int pid;
	public int memory; 
	public Drawable icon;
	public boolean selected = false; 
	public ItemFilter appLevel = new ItemFilter(); 
	public Context context;
	
	/**
	 * Shared across instances; it stays null until getIcon or getLabel first receives a non-null
	 * context.
	 */
	public static PackageManager packageManager;
	
	// process level filters definition
	private static final String PACKAGE_NAME_CELLPHONE = "com.android.phone";
	private static final String PACKAGE_NAME_AOTKILLER = "com.netqin.aotkiller";
	private static final String PACKAGE_NAME_ACORE = "android.process.acore";
	private static final String PACKAGE_NAME_TELEPHONY = "com.android.providers.telephony";
	private static final String SYSTEM_USER = "system";
	
	/**
	 * Every entry stores "1", so the map serves as a set of names to skip.
	 */
	public static HashMap<String, String> skipPackages = new HashMap<String, String>();
	static {
		skipPackages.put(PACKAGE_NAME_CELLPHONE, "1");
		skipPackages.put(PACKAGE_NAME_AOTKILLER, "1");
		skipPackages.put(PACKAGE_NAME_ACORE, "1");
		skipPackages.put(PACKAGE_NAME_TELEPHONY, "1");
		skipPackages.put(SYSTEM_USER, "1");
	}
	
	public AppInfo(String packageName){
		this.packageName = packageName;
	}
	
	public AppInfo(Context context){
		this.context = context;
	}
	
	/**
	 * Whitelist status decides first: a non-whitelisted app sorts before a whitelisted one (-1).
	 * When both match, the larger memory sorts first, e.g. 20480 against 10240 gives -10240. It
	 * calls getMemory, so comparing can fill in a memory value.
	 */
	public int compareTo(AppInfo anotherApp) {
		boolean thisInWl = AppPrefs.isInWhiteList(context, packageName);
		boolean anotherInWl = AppPrefs.isInWhiteList(context, anotherApp.packageName);
		if((thisInWl && anotherInWl) || (!thisInWl && !anotherInWl)) {
			return anotherApp.getMemory() - this.getMemory();
		} else if(!thisInWl) {
			return -1;
		} else {
			return 1;
		}
	}
	
	/**
	 * The hash is 31 + uid, matching equals, which compares only uid, so entries with different
	 * packages but the same uid are equal.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + uid;
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (AppInfo.class != obj.getClass())
			return false;
		final AppInfo other = (AppInfo) obj;
		if (uid != other.uid)
			return false;
		return true;
	}

	public String toString() {
		return String.format("(:PKG_NAME '%s' :PROC_NAME '%s' :PID %d :SEL_STAT %B : APP_LEVEL '%d' : UID %d )", packageName, processName, pid, selected, appLevel.getFlags(), uid);
	}
	
	public int getMemory() {
		// Runs only while memory is zero, so the first call fixes the value unless setMemory
		// changes it. With totalMemory/1024/1024 above 1024, nextInt(50)%41 yields 0..40, giving
		// 10..50 times 1024. At 512 or below the result is 5..12 times 1024, and otherwise it is
		// 10..25 times 1024.
		if(memory == 0) {
			// fake real mem value
			Random rand = new Random();
			if((SystemUtils.totalMemory / 1024 / 1024) > 1024) {		/* 10 - 50 M */
				memory = (10 + rand.nextInt(50) % 41) * 1024; 
			} else if((SystemUtils.totalMemory / 1024 / 1024) <= 512) {
				memory = (5 + rand.nextInt(12) % 8) * 1024;					/* 5 - 12 M */
			} else {											/* 10 - 25 M */
				memory = (10 + rand.nextInt(25) % 16) * 1024;
			}
		}
		
		return memory;
	}
	
	public void setMemory(int memory) {
		this.memory = memory;
	}
	
	public Drawable getIcon(Context context)
	{
		// A cached icon is returned even when a different context is passed. If the lookup fails
		// the field stays null, so later calls try again.
		if (icon != null) {
			return icon;
		}

		if (context == null) {
			return null;
		}

		if (packageManager == null) {
			packageManager = context.getPackageManager();
		}

		try {
			icon = packageManager.getApplicationIcon(packageName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return icon;
	}
	
	public String getLabel(Context context)
	{
		// Caches the same way as getIcon; the label is read from the application info, and a
		// failed lookup leaves it null so it is retried.
		if (label != null) {
			return label;
		}
		
		if (context == null) {
			return null;
		}
		
		if (packageManager == null) {
			packageManager = context.getPackageManager();
		}
		
		try {
			ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			label = packageManager.getApplicationLabel(appInfo).toString();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return label; 
	}

	public void setLabel(String label){
		this.label = label;
	}
}
