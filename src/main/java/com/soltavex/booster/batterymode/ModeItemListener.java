/*
 * Receives the mode list's callbacks and acts on the activity's shared fields. Checking a mode
 * applies it through the controller and notifies BoosterService. If a schedule is active, it also
 * shows when the next scheduled switch happens. Long-pressing opens an edit/delete menu handled by
 * ItemClickHandler, and expanding an item scrolls the list to it through ScrollThread.
 */
package com.soltavex.booster.batterymode;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.widget.Toast;

import app.analytics.GaLogger;
import app.batterymode.data.BatteryModeAdapter;
import app.device.AndroidVersion;
import app.device.PopupHelper;
import app.prefs.AppPrefs;

import com.soltavex.booster.R;
import com.soltavex.booster.service.BoosterService;

import java.text.SimpleDateFormat;

public class ModeItemListener
        implements BatteryModeAdapter.BatteryModeListener {

    protected final BatteryModeActivity activity;

    public ModeItemListener(BatteryModeActivity act) {
        activity = act;
    }

    /**
     * Builds the toast text for the next scheduled switch. It returns the switchMessage passed in,
     * which is null from every caller, when no mode has modeId; if several match, the last one
     * wins.
     */
    public final String formatSwitchMessage(long time, String switchMessage, int modeId) {
        // Formats the switch time as a 24-hour clock time in the default time zone.
        SimpleDateFormat formator = new SimpleDateFormat("HH:mm");
        String switchTime = formator.format(time);
        String modeName;
        for (int i = 0; i < activity.modeItems.size(); i++) {
            BatteryModeItem tempItem = activity.modeItems.get(i);
            if (tempItem.getId() == modeId) {
                modeName = tempItem.getName();
                switchMessage = activity.getString(R.string.battery_mode_text,
                        switchTime, modeName);
            }
        }
        return switchMessage;
    }

    @Override
    public void onSelectorClick(final int position) {
        final Intent editIntent = new Intent(activity, BatteryModeEditActivity.class);
        editIntent.putExtra("bmi", activity.modeItems.get(position));
        activity.startActivity(editIntent);
    }

    @Override
    public void onItemExpanded(int position) {
        // Waits briefly on a separate thread so the list can lay out the expanded item before
        // scrolling to it.
        new ScrollThread(this, position).start();
    }

    @Override
    public void onItemChecked(int position) {
        final BatteryModeItem info = activity.modeItems.get(position);
        // Apply mode
        long currentTime = System.currentTimeMillis();
        long startTime = AppPrefs.getTimeOfToday(activity, "start_time");
        long endTime = AppPrefs.getTimeOfToday(activity, "end_time");
        activity.modeController.applyMode(info);
        // From Android 10, apps cannot switch Wi-Fi directly, so the system Wi-Fi panel is opened
        // when the mode's Wi-Fi state differs. This is skipped when airplane mode is also
        // changing.
        if (AndroidVersion.isAndroidQOrLater()) {
            WifiManager wifiManager = (WifiManager) activity.
                    getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            boolean airModeEvent = activity.isAirplaneModeOn() != info.isAirModeOn();
            if (null != wifiManager && wifiManager.isWifiEnabled() != info.isWifiOn()
                    && !airModeEvent) {
                Intent panelIntent = new Intent(Settings.Panel.ACTION_WIFI);
                activity.startActivity(panelIntent);
            }
        }

        Intent serviceIntent = new Intent(activity, BoosterService.class);
        // Command 4 tells BoosterService that a mode was applied, passing the mode's name.
        serviceIntent.putExtra("command_id", 4);
        serviceIntent.putExtra("mode_name", info.getName());
        activity.startService(serviceIntent);
        Toast.makeText(activity.getApplicationContext(),
                info.getName() + " " + activity.getString(R.string.bm_changed),
                Toast.LENGTH_SHORT).show();
        // mode schedule check
        if (AppPrefs.isPlanCheck(activity)) {
            // If start is before end, the window lies within one day. Before start or after end,
            // the next switch is to the in-period mode at start; inside the window, it is to the
            // outside mode at end. If start equals end, no toast appears.
            if (startTime < endTime) {
                if (currentTime < startTime) {
                    String switchMessage = formatSwitchMessage(startTime, null,
                            AppPrefs.getTimePeriod(activity));
                    Toast.makeText(activity.getApplicationContext(), switchMessage,
                            Toast.LENGTH_SHORT).show();
                } else if (currentTime >= startTime && currentTime < endTime) {
                    String switchMessage = formatSwitchMessage(endTime, null,
                            AppPrefs.getTimeOutside(activity));
                    Toast.makeText(activity.getApplicationContext(), switchMessage,
                            Toast.LENGTH_SHORT).show();
                } else if (currentTime > endTime) {

                    String switchMessage = formatSwitchMessage(startTime, null,
                            AppPrefs.getTimePeriod(activity));
                    Toast.makeText(activity.getApplicationContext(), switchMessage,
                            Toast.LENGTH_SHORT).show();
                }
            } else if (startTime > endTime) {
                if (currentTime >= endTime && currentTime < startTime) {
                    String switchMessage = formatSwitchMessage(startTime, null,
                            AppPrefs.getTimePeriod(activity));
                    Toast.makeText(activity.getApplicationContext(), switchMessage,
                            Toast.LENGTH_SHORT).show();
                } else {
                    String switchMessage = formatSwitchMessage(endTime, null,
                            AppPrefs.getTimeOutside(activity));
                    Toast.makeText(activity.getApplicationContext(), switchMessage,
                            Toast.LENGTH_SHORT).show();

                }

            }

            // update the user setting mode time
            AppPrefs.setUserSetModeTime(activity, currentTime);
        }
        String parameter;
        // Maps list positions to analytics labels. Position 2 counts as "Custom" only when its
        // name matches the custom mode string.
        switch (position) {
            case 0:
                parameter = "Super Saving";
                break;
            case 1:
                parameter = "Normal";
                break;
            case 2:
                parameter = info.getName().equals(
                        activity.getResources().getString(R.string.custom_mode)) ? "Custom" : "New Mode";
                break;
            default:
                parameter = "New Mode";
                break;
        }
        GaLogger.logEventWithValue(BatteryModeActivity.class.getSimpleName(),
                "ModeSave", "BatteryMode", 0, parameter);
    }

    @Override
    public void onItemLongClick(final int position) {
        String[] itemNames = {activity.getString(R.string.bm_edit_mode),
                activity.getString(R.string.delete)};
        // A checked mode is offered only the edit entry, so the active mode cannot be deleted from
        // this menu.
        if (activity.modeItems.get(position).isChecked) {
            itemNames = new String[]{activity.getString(R.string.bm_edit_mode)};
        }
        ItemClickHandler itemOnClickListener = new ItemClickHandler(this, position);
        PopupHelper.showListDialog(activity, itemNames, itemOnClickListener, activity.levelView);
    }
}
