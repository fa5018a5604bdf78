/*
 * Holds one battery-saving mode: a name, a type code and a set of device settings stored as ints,
 * with 0/1 flags for the on/off ones. Boolean getters and setters translate those flags.
 * fillContentValues copies the settings into a ContentValues keyed by column names, and update
 * overwrites the settings from another item. Equality and hashing go by the trimmed, lower-cased
 * name, so two items that differ only in case or surrounding spaces count as the same mode.
 */
package com.soltavex.booster.batterymode;

import android.content.ContentValues;

import java.io.Serializable;

public class BatteryModeItem implements Serializable {
	public static final long serialVersionUID = 1L;
	/**
	 * Type codes run from 256 to 258. isDefaultMode returns true for the long-standby and normal
	 * codes, and false for sleep or any other value.
	 */
	public static final int MODE_TYPE_LONG_STAND_BY = 256;
	public static final int MODE_TYPE_SLEEP = 257;
	public static final int MODE_TYPE_NORMAL = 258;
	/**
	 * Neither fillContentValues nor update touches the id, so it stays whatever the constructor or
	 * setId gave it.
	 */
	public int mId;
	// name of the mode(eg. power saving)
	public String mName;
	// mode type: long standby, sleep, normal
	public int mModeType;
	public int mScreenLightness;
	// auto light ness: 0 == off, 1 == on
	public int mAutoLightness;
	public int mScreenTimeout;
	// 0 == off, 1 == on
	public int mWifi;
	// 0 == off, 1 == on
	public int mBlueTooth;
	// 0 == off, 1 == on
	public int mGprs;
	// 0 == off, 1 == on
	public int mAutoSync;
	// 0 == off, 1 == on
	public int mVibraFeedback;
	// 0 == off, 1 == on
	public int mAirMode;

	/**
	 * These are UI state only: both start false and are left out of the constructor, equals,
	 * hashCode, fillContentValues and update.
	 */
	public boolean isChecked = false;
	public boolean isExpanded = false;

	public BatteryModeItem(int id, String name, int modeType,
			int screenLightness, int autoLightness, int screenTimeout,
			int wifi, int blueTooth, int gprs, int autoSync, int vibraFeedback,
			int airMode) {
		mId = id;
		mName = name;
		mModeType = modeType;
		mScreenLightness = screenLightness;
		mAutoLightness = autoLightness;
		mScreenTimeout = screenTimeout;
		mWifi = wifi;
		mBlueTooth = blueTooth;
		mGprs = gprs;
		mAutoSync = autoSync;
		mVibraFeedback = vibraFeedback;
		mAirMode = airMode;
	}

	/**
	 * Names are compared after trim and toLowerCase, so " Sleep" equals "sleep ". When either name
	 * is null, the comparison falls back to Object identity.
	 */
	@Override
	public boolean equals(Object item) {
		BatteryModeItem modeItem = (BatteryModeItem) item;
		if (modeItem == null || getName() == null || modeItem.getName() == null) {
			return super.equals(item);
		} else {
			return this.getName().trim().toLowerCase()
					.equals(modeItem.getName().trim().toLowerCase());
		}
	}

	public void fillContentValues(ContentValues values) {
		if (values == null) {
			return;
		}
		// Clearing first means keys left from an earlier use of the same ContentValues do not
		// survive; mId is never put.
		values.clear();
		values.put("f_mode_name", mName);
		values.put("f_mode_type", mModeType);
		values.put("f_screen_light_ness", mScreenLightness);
		values.put("f_auto_lightness", mAutoLightness);
		values.put("f_screen_timeout", mScreenTimeout);
		values.put("f_wifi", mWifi);
		values.put("f_bluetooth", mBlueTooth);
		values.put("f_gprs", mGprs);
		values.put("f_auto_sync", mAutoSync);
		values.put("f_vibra_feedback", mVibraFeedback);
		values.put("f_air_mode", mAirMode);
	}

	public int getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public int getScreenLightness() {
		return mScreenLightness;
	}

	public int getScreenTimeout() {
		return mScreenTimeout;
	}

	public int getType() {
		return mModeType;
	}

	@Override
	public int hashCode() {
		if (mName != null) {
			// Hashes the same trimmed, lower-case name that equals compares.
			return mName.trim().toLowerCase().hashCode();
		}
		// Without a name, the first five on/off flags are hashed as decimal digits. For example,
		// air 1, auto-lightness 0, sync 1, Bluetooth 1 and GPRS 0 give 10110.
		return mAirMode * 10000 + mAutoLightness * 1000 + mAutoSync * 100
				+ mBlueTooth * 10 + mGprs;
	}

	public boolean isAirModeOn() {
		// Only the value 1 counts as on; 0 or any other number reads as off.
		return mAirMode == 1 ? true : false;
	}

	public boolean isAutoLightness() {
		return mAutoLightness == 1 ? true : false;
	}

	public boolean isAutoSync() {
		return mAutoSync == 1 ? true : false;
	}

	public boolean isBluetoothOn() {
		return mBlueTooth == 1 ? true : false;
	}

	public boolean isDefaultMode() {
		if (mModeType == MODE_TYPE_LONG_STAND_BY
				|| mModeType == MODE_TYPE_NORMAL) {
			return true;
		}
		return false;
	}

	public boolean isGprsOn() {
		return mGprs == 1 ? true : false;
	}

	public boolean isVibraFeedbackOn() {
		return mVibraFeedback == 1 ? true : false;
	}

	public boolean isWifiOn() {
		return mWifi == 1 ? true : false;
	}

	/**
	 * Each boolean setter stores 1 for true and 0 for false, the same encoding the is...On getters
	 * read.
	 */
	public void setAirModeOn(boolean cb) {
		if (cb) {
			mAirMode = 1;
		} else {
			mAirMode = 0;
		}
	}

	public void setAutoLightness(boolean cb) {
		if (cb) {
			mAutoLightness = 1;
		} else {
			mAutoLightness = 0;
		}
	}

	public void setAutoSync(boolean cb) {
		if (cb) {
			mAutoSync = 1;
		} else {
			mAutoSync = 0;
		}
	}

	public void setBluetoothOn(boolean cb) {
		if (cb) {
			mBlueTooth = 1;
		} else {
			mBlueTooth = 0;
		}
	}

	public void setGprsOn(boolean cb) {
		if (cb) {
			mGprs = 1;
		} else {
			mGprs = 0;
		}
	}

	public void setId(int id) {
		mId = id;
	}

	public void setName(String name) {
		mName = name;
	}

	public void setScreenLightness(int screenLightness) {
		mScreenLightness = screenLightness;
	}

	public void setScreenTimeout(int screenTimeout) {
		mScreenTimeout = screenTimeout;
	}

	public void setVibraFeedbackOn(boolean cb) {
		if (cb) {
			mVibraFeedback = 1;
		} else {
			mVibraFeedback = 0;
		}
	}

	public void setWifiOn(boolean cb) {
		if (cb) {
			mWifi = 1;
		} else {
			mWifi = 0;
		}
	}

	/**
	 * Copies the name and every setting from item but keeps this item's own id and mode type; item
	 * must not be null.
	 */
	public void update(BatteryModeItem item) {
		mName = item.mName;
		mScreenLightness = item.mScreenLightness;
		mAutoLightness = item.mAutoLightness;
		mScreenTimeout = item.mScreenTimeout;
		mWifi = item.mWifi;
		mBlueTooth = item.mBlueTooth;
		mGprs = item.mGprs;
		mAutoSync = item.mAutoSync;
		mVibraFeedback = item.mVibraFeedback;
		mAirMode = item.mAirMode;
	}
}
