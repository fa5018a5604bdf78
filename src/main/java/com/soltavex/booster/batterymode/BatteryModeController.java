/*
 * Keeps a list of battery modes loaded from a database, applies a chosen mode's settings to the
 * device, and reacts to connectivity, Bluetooth and locale broadcasts. The constructor seeds or
 * migrates the database, loads the modes into mModesArray, marks the stored selection as checked
 * and registers the object as a receiver, so unregister must be called when the controller is no
 * longer used. Adding, updating and removing a mode write through the DAO first and change the
 * in-memory list only when the write succeeds, holding the lock on the controller. Applying a mode
 * stores its id as the selected one in shared preferences and then writes brightness, timeout,
 * radio, sync and haptic settings.
 */
package com.soltavex.booster.batterymode;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import app.batterymode.data.BatteryModeDao;
import app.device.SystemUtils;
import app.prefs.AppPrefs;

import com.soltavex.booster.R;
import com.soltavex.booster.service.BoosterService;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Extends BroadcastReceiver so that the same object that manages the modes also receives the
 * broadcasts it registers for in its constructor.
 */
public class BatteryModeController extends BroadcastReceiver {
    /**
     * Called by applyModeAndNotify after all of a mode's settings have been written.
     */
    public interface OnModeChangedListener {
        void onModeChanged();
    }

    public Context mContext = null;
    public WifiManager mWifiManager = null;
    /**
     * getModes returns this same list rather than a copy, so callers see later adds and removals;
     * mutations here happen inside synchronized(this).
     */
    public ArrayList<BatteryModeItem> mModesArray = new ArrayList<>();

    /**
     * When mHandlingBMI is non-null, onReceive clears the flag matching each broadcast and applies
     * that mode once neither flag is set.
     */
    public boolean mbHandlingMobileConn = false;
    public boolean mbHandlingBluetooth = false;
    public BatteryModeItem mHandlingBMI = null;
    public OnModeChangedListener mListener;

    public BatteryModeController(Context context) {
        mContext = context;
        mWifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);

        BatteryModeItem customItem = null;
        // First run is decided by a preference flag, not by what the database holds.
        boolean bFirstTime = !AppPrefs.isBatteryModeDbInitialized(context);

        BatteryModeDao dao = new BatteryModeDao(mContext, true);
        if (bFirstTime) {
            // On first run the defaults and a custom mode that snapshots the current device
            // settings are inserted, and the flag is then set so later constructions take the else
            // branch.
            dao.insertDefaults();

            customItem = createCustomMode();
            dao.insert(customItem);

            AppPrefs.markBatteryModeDbInitialized(mContext);
        } else {
            if (dao.hasModeType(BatteryModeItem.MODE_TYPE_SLEEP)) {
                // Drop sleep modes and move a selection of id 2 over to id 1.
                dao.deleteByType(BatteryModeItem.MODE_TYPE_SLEEP);

                // Reads the same key that setSelectedId writes, with 0 when nothing is stored.
                int selectedId = mContext.getSharedPreferences(
                        "com.netqin.mobileguard.batterymode", Context.MODE_PRIVATE)
                        .getInt("selected_bm_id", 0);
                if (selectedId == 2) {
                    setSelectedId(1);
                }
            }
        }

        dao.loadAll(mModesArray);
        // If the table is empty after loading, the defaults and a custom mode are inserted again
        // and the list is loaded a second time so that it includes them.
        if (mModesArray.size() == 0) {
            dao.insertDefaults();

            customItem = createCustomMode();
            dao.insert(customItem);
        }
        dao.loadAll(mModesArray);

        dao.close();

        // Runs before the selection is resolved, so the checked item already carries its renamed
        // name.
        updateLocalizedNames();

        // customItem is non-null only when it was just inserted, so a new or reseeded database
        // selects the custom mode, using the id the item holds after insert.
        if (customItem != null) {
            setSelectedId(customItem.getId());
        }

        // If the stored id matches no mode, no item is marked checked.
        BatteryModeItem selectedItem = getSelectedMode();
        if (null != selectedItem) {
            selectedItem.isChecked = true;
        }

        // Registration comes last, so onReceive and updateLocalizedNames always see a loaded list.
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        mContext.registerReceiver(this, intentFilter);
    }

    public void setListener(OnModeChangedListener listener) {
        mListener = listener;
    }

    /**
     * A connection that is still being set up counts as on; without a TelephonyManager the result
     * is false.
     */
    public boolean isMobileDataOn() {
        TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            int dataState = tm.getDataState();
            return dataState == TelephonyManager.DATA_CONNECTED
                    || dataState == TelephonyManager.DATA_CONNECTING;
        }
        return false;
    }

    /**
     * STATE_TURNING_ON counts as on; a device with no adapter reports false.
     */
    public boolean isBluetoothOn() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return false;
        }
        int state = bluetoothAdapter.getState();
        return (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_TURNING_ON);
    }

    public boolean isWifiOn() {
        return mWifiManager.isWifiEnabled();
    }

    /**
     * Timeout in milliseconds, 15 when the setting is absent.
     */
    public int getScreenTimeout() {
        return Settings.System.getInt(mContext.getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT, 15);
    }

    public boolean isAutoSyncOn() {
        return ContentResolver.getMasterSyncAutomatically();
    }

    public boolean isVibrateFeedbackOn() {
        return Settings.System.getInt(mContext.getContentResolver(),
                Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) == 1;
    }

    /**
     * A missing AIRPLANE_MODE_ON value is read as on.
     */
    public boolean isAirplaneModeOn() {
        return Settings.System.getInt(mContext.getContentResolver(),
                Settings.System.AIRPLANE_MODE_ON, 1) == 1;
    }

    /**
     * A missing brightness mode is read as manual.
     */
    @SuppressLint("InlinedApi")
    public boolean isAutoBrightnessOn() {
        return Settings.System.getInt(mContext.getContentResolver(),
                Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
                == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
    }

    /**
     * Drops the item from the list only if the database delete succeeded; returns false when no
     * mode has that id.
     */
    public boolean removeMode(int id) {
        synchronized (this) {
            for (int i = 0; i < mModesArray.size(); ++i) {
                BatteryModeItem item = mModesArray.get(i);
                if (item.getId() == id) {
                    BatteryModeDao dao = new BatteryModeDao(mContext, true);
                    boolean bRemoved = dao.deleteById(id);
                    if (bRemoved) {
                        mModesArray.remove(i);
                    }
                    dao.close();

                    return bRemoved;
                }
            }
        }

        return false;
    }

    public boolean addMode(BatteryModeItem item) {
        synchronized (this) {
            for (BatteryModeItem battermodeitem : mModesArray) {
                // Names are compared ignoring case, so "Night" is rejected when "NIGHT" already
                // exists.
                if (battermodeitem.getName().equalsIgnoreCase(item.getName())) {
                    return false;
                }
            }

            BatteryModeDao dao = new BatteryModeDao(mContext, true);
            boolean bInserted = dao.insert(item);
            dao.close();
            if (bInserted) {
                mModesArray.add(item);
            }
            return bInserted;
        }
    }

    public boolean updateMode(BatteryModeItem item) {
        synchronized (this) {
            // A clash in name is allowed only with the mode that has the same id, so a mode may
            // change the case of its own name but cannot take another mode's name.
            for (BatteryModeItem battermodeitem : mModesArray) {
                if (battermodeitem.getName().equalsIgnoreCase(item.getName())) {
                    if (battermodeitem.getId() != item.getId()) {
                        return false;
                    }
                }
            }

            BatteryModeDao dao = new BatteryModeDao(mContext, true);
            boolean bUpdated = dao.update(item);
            dao.close();
            if (bUpdated) {
                // The matching list item is updated in place, so references already held by
                // callers see the new values.
                for (BatteryModeItem battermodeitem : mModesArray) {
                    if (battermodeitem.getId() == item.getId()) {
                        battermodeitem.update(item);
                        break;
                    }
                }
            }
            return bUpdated;
        }
    }

    public ArrayList<BatteryModeItem> getModes() {
        return mModesArray;
    }

    /**
     * An item with id 0, as createCustomMode builds, is applied without changing the stored
     * selection.
     */
    public void applyMode(BatteryModeItem bmi) {
        boolean bAirPlaneModeOn = isAirplaneModeOn();
        // When the item's airplane state differs from the device's, Wi-Fi and Bluetooth are left
        // as they are, because their setters run only in the non-airplane branch; airplane mode
        // itself is never written.
        boolean bAirPlaneChanged = (bAirPlaneModeOn != bmi.isAirModeOn());

        SharedPreferences prefs = mContext.getSharedPreferences(
                "com.netqin.mobileguard.batterymode", Context.MODE_PRIVATE);
        int selectedId = prefs.getInt("selected_bm_id", -1);

        if (bmi.getId() != 0) {
            setSelectedId(bmi.getId());
        }

        setScreenLightness(bmi.getScreenLightness());
        setAutoLightness(bmi.isAutoLightness());
        setScreenTimeout(bmi.getScreenTimeout());
        // Wi-Fi is switched only when the airplane states match and the Wi-Fi states differ, e.g.
        // device Wi-Fi on and item Wi-Fi off gives setWifiOn(false).
        if (bAirPlaneChanged || isWifiOn() != bmi.isWifiOn()) {
            if (!bAirPlaneChanged) {
                setWifiOn(bmi.isWifiOn());
            }
        }
        if (bAirPlaneChanged || isBluetoothOn() != bmi.isBluetoothOn()) {
            if (!bAirPlaneChanged) {
                setBluetoothOn(bmi.isBluetoothOn());
            }
        }
        setGprsOn(bmi.isGprsOn());
        setAutoSync(bmi.isAutoSync());
        setVibrateFeedback(bmi.isVibraFeedbackOn());

        // Brightness passed to LightnessChangeActivity is the percent mapped onto 30..255, or 125
        // when automatic brightness is on; e.g. 50 percent gives 225*50/100+30 = 142.
        int brightness = percentToLightness(bmi.getScreenLightness());
        if (bmi.isAutoLightness()) {
            brightness = 125;
        }
        LightnessChangeActivity.start(mContext, brightness);
    }

    /**
     * Runs the same setting sequence as applyMode but does not start LightnessChangeActivity, and
     * then notifies the listener.
     */
    public void applyModeAndNotify(BatteryModeItem modeItem) {
        boolean bAirPlaneModeOn = isAirplaneModeOn();
        boolean bAirPlaneChanged = (bAirPlaneModeOn != modeItem.isAirModeOn());

        SharedPreferences prefs = mContext.getSharedPreferences(
                "com.netqin.mobileguard.batterymode", Context.MODE_PRIVATE);
        int selectedId = prefs.getInt("selected_bm_id", -1);

        if (modeItem.getId() != 0) {
            setSelectedId(modeItem.getId());
        }

        if (!modeItem.isWifiOn() && isWifiOn() && !modeItem.isGprsOn()
                && !isMobileDataOn()) {
            int sdkInt = Build.VERSION.SDK_INT;
        }

        setScreenLightness(modeItem.getScreenLightness());
        setAutoLightness(modeItem.isAutoLightness());
        setScreenTimeout(modeItem.getScreenTimeout());
        if (bAirPlaneChanged || isWifiOn() != modeItem.isWifiOn()) {
            if (!bAirPlaneChanged) {
                setWifiOn(modeItem.isWifiOn());
            }
        }
        if (bAirPlaneChanged || isBluetoothOn() != modeItem.isBluetoothOn()) {
            if (!bAirPlaneChanged) {
                setBluetoothOn(modeItem.isBluetoothOn());
            }
        }
        setGprsOn(modeItem.isGprsOn());
        setAutoSync(modeItem.isAutoSync());
        setVibrateFeedback(modeItem.isVibraFeedbackOn());

        if (mListener != null) {
            mListener.onModeChanged();
        }
    }

    @SuppressWarnings("deprecation")
    public void setGprsOn(boolean bEnable) {
        // On FROYO and earlier, or once a previous switch failed, only the two direct SystemUtils
        // calls are made.
        boolean bStaticSet = (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO || mbGprsSwitchFailed);
        if (bStaticSet) {
            SystemUtils.setTelephonyDataEnabled(bEnable);
            SystemUtils.setMobileDataEnabledDirect(mContext, bEnable);
            return;
        }

        ConnectivityManager connectivityManager = (ConnectivityManager)mContext.
                getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == connectivityManager) {
            return;
        }
        try {
            SystemUtils.setMobileDataEnabledDirect(mContext, bEnable);
            SystemUtils.setMobileDataViaService(mContext, bEnable);
        } catch (Exception e) {
            SystemUtils.setTelephonyDataEnabled(bEnable);
            mbGprsSwitchFailed = true;
            e.printStackTrace();
        }
    }
    /**
     * Once set, it stays true for the lifetime of this controller.
     */
    public boolean mbGprsSwitchFailed = false;

    public void setWifiOn(boolean bEnable) {
        mWifiManager.setWifiEnabled(bEnable);
    }

    public void setBluetoothOn(boolean bEnable) {
        SystemUtils.setBluetoothEnabled(bEnable);
    }

    /**
     * Clamps to 30..255, then maps linearly to 0..100 with integer truncation; e.g. 142 gives
     * 112*100/225 = 49, so a round trip from 50 percent returns 49.
     */
    public final int lightnessToPercent(int lightness) {
        if (lightness < 30) {
            lightness = 30;
        }
        if (lightness > 255) {
            lightness = 255;
        }
        return ((lightness - 30) * 100 / (255 - 30));
    }

    /**
     * Inverse of lightnessToPercent: 0 gives 30 and 100 gives 255, with out-of-range percents
     * clamped first.
     */
    public int percentToLightness(int percent) {
        if (percent < 0) {
            percent = 0;
        } else if (percent > 100) {
            percent = 100;
        }
        return (255 - 30) * percent / 100 + 30;
    }

    public void setScreenLightness(int percent) {
        int lightness = percentToLightness(percent);
        SystemUtils.setScreenBrightness(mContext, lightness);
    }

    /**
     * Returns the raw 0..255 setting clamped to 30..255, using 125 when the value is missing or
     * cannot be read.
     */
    public int getScreenLightness() {
        int brightness = 125;
        try {
            brightness = Settings.System.getInt(mContext.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, 125);
        } catch (Exception e) {
            // Do nothing
        }
        if (brightness < 30) {
            brightness = 30;
        } else if (brightness > 255) {
            brightness = 255;
        }
        return brightness;
    }

    @SuppressLint("InlinedApi")
    public void setAutoLightness(boolean bEnabled) {
        if (bEnabled) {
            Settings.System.putInt(mContext.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        } else {
            Settings.System.putInt(mContext.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        }
    }

    public void setScreenTimeout(int timeoutMs) {
        Settings.System.putInt(mContext.getContentResolver(),
                Settings.System.SCREEN_OFF_TIMEOUT, timeoutMs);
    }

    /**
     * Exceptions from the sync framework are printed and swallowed, so applying a mode continues
     * with the remaining settings.
     */
    public void setAutoSync(boolean bAutoSync) {
        try {
            ContentResolver.setMasterSyncAutomatically(bAutoSync);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setVibrateFeedback(boolean value) {
        if (value) {
            Settings.System.putInt(mContext.getContentResolver(),
                    Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
        } else {
            Settings.System.putInt(mContext.getContentResolver(),
                    Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
        }
    }

    public void setSelectedId(int id) {
        SharedPreferences.Editor editor = mContext.getSharedPreferences(
                "com.netqin.mobileguard.batterymode", Context.MODE_PRIVATE).edit();
        editor.putInt("selected_bm_id", id);
        // commit writes synchronously, so a getSelectedMode call right after sees the new id.
        editor.commit();
    }

    /**
     * Linear search of the list for the stored id, which is 0 when nothing is stored; returns null
     * when no mode matches.
     */
    public BatteryModeItem getSelectedMode() {
        SharedPreferences prefs = mContext.getSharedPreferences(
                "com.netqin.mobileguard.batterymode", Context.MODE_PRIVATE);
        int selectedId = prefs.getInt("selected_bm_id", 0);

        ArrayList<BatteryModeItem> allMode = getModes();
        for (BatteryModeItem item : allMode) {
            if (item.getId() == selectedId) {
                return item;
            }
        }
        return null;
    }

    /**
     * Pairs with the registerReceiver in the constructor; Android throws IllegalArgumentException
     * if the receiver is unregistered twice.
     */
    public void unregister() {
        mContext.unregisterReceiver(this);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Each radio broadcast clears its own flag and applies the pending mode only when the
        // other flag is also clear, so a mode waiting on both changes is applied once, after the
        // second broadcast.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            mbHandlingMobileConn = false;
            if (mbHandlingBluetooth) {
                return;
            }

            if (mHandlingBMI != null) {
                BatteryModeItem bateryModeItem = mHandlingBMI;
                // The pending mode is cleared before it is applied, so broadcasts raised by
                // applyMode itself find nothing pending.
                mHandlingBMI = null;
                applyMode(bateryModeItem);
            }
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
            mbHandlingBluetooth = false;
            if (mbHandlingMobileConn) {
                return;
            }

            if (mHandlingBMI != null) {
                BatteryModeItem bateryModeItem = mHandlingBMI;
                mHandlingBMI = null;
                applyMode(bateryModeItem);
            }
        } else if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
            updateLocalizedNames();
        }
    }

    public void updateLocalizedNames() {
        Locale locale = Locale.getDefault();
        String country = locale.getCountry();
        // Builds a key of language and country, such as "en_US", to compare against the stored
        // value.
        String currentLan = locale.getLanguage() + "_" + country;
        String lastLan = AppPrefs.getBatteryModeLan(mContext);
        // Nothing happens when no language has been stored or it matches the current one. Only
        // long standby and normal modes are renamed, and each rename is written to the database.
        if (lastLan != null && !lastLan.equals(currentLan)) {
            BatteryModeDao dao = new BatteryModeDao(mContext, true);
            for (BatteryModeItem item : mModesArray) {
                if (item.getType() == BatteryModeItem.MODE_TYPE_LONG_STAND_BY) {
                    item.setName(mContext.getResources()
                            .getString(R.string.long_standby_mode));
                    dao.update(item);
                } else if (item.getType() == BatteryModeItem.MODE_TYPE_NORMAL) {
                    item.setName(mContext.getResources()
                            .getString(R.string.normal_mode));
                    dao.update(item);
                }
            }
            dao.close();

            // After renaming, the selected mode's name is sent to BoosterService with command id
            // 4.
            BatteryModeItem modeItem = getSelectedMode();
            if (modeItem != null) {
                Intent service = new Intent(mContext, BoosterService.class);
                service.putExtra("command_id", 4);
                service.putExtra("mode_name", modeItem.getName());
                BoosterService.startWork(mContext, service);
            }
        }
    }

    /**
     * Snapshots the current device settings into a mode with id 0 and type value 3: brightness is
     * stored as a percent through lightnessToPercent, and each on/off state as 1 or 0.
     */
    public BatteryModeItem createCustomMode() {
        String name = mContext.getResources().getString(R.string.custom_mode);
        return new BatteryModeItem(0, name,
                3,
                lightnessToPercent(getScreenLightness()),
                isAutoBrightnessOn() ? 1 : 0,
                getScreenTimeout(),
                isWifiOn() ? 1 : 0,
                isBluetoothOn() ? 1 : 0,
                isMobileDataOn() ? 1 : 0,
                isAutoSyncOn() ? 1 : 0,
                isVibrateFeedbackOn() ? 1 : 0,
                isAirplaneModeOn() ? 1 : 0);
    }
}
