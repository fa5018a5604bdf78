/*
 * Runs when the user confirms deleting a battery mode. If the mode was used by the schedule, it
 * first switches the schedule check off, cancels the mode alarms and resets the scheduled mode
 * IDs. It then removes the mode through the activity's controller, refreshes the adapter and shows
 * a toast.
 */
package com.soltavex.booster.batterymode;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Toast;

import app.device.SystemUtils;
import app.prefs.AppPrefs;

import com.soltavex.booster.R;

public class DeleteConfirmListener implements DialogInterface.OnClickListener {
    private final ItemClickHandler handler;
    private final boolean usedTimePeriod;
    private final boolean usedOutsideTime;
    private final BatteryModeItem item;

    public DeleteConfirmListener(ItemClickHandler handler, boolean usedTimePeriod,
                                 boolean usedOutsideTime, BatteryModeItem item) {
        this.handler = handler;
        this.usedTimePeriod = usedTimePeriod;
        this.usedOutsideTime = usedOutsideTime;
        this.item = item;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Deleting a mode that the schedule uses turns the whole plan off, so no alarm switches to
        // a missing mode.
        if (usedTimePeriod || usedOutsideTime) {
            AppPrefs.setPlanCheck(handler.listener.activity, false);
            SystemUtils.cancelModeAlarms(handler.listener.activity);
        }
        if (usedTimePeriod) {
            // The in-period slot falls back to mode ID 1.
            AppPrefs.setTimePeriod(handler.listener.activity, 1);
        }
        if (usedOutsideTime) {
            SharedPreferences sp = handler.listener.activity.getSharedPreferences(
                    "com.netqin.mobileguard.batterymode", Context.MODE_PRIVATE);
            // The outside-period slot takes the ID stored under "selected_bm_id" in this
            // preferences file, or 0 if none is stored.
            AppPrefs.setTimeOutside(handler.listener.activity,
                    sp.getInt("selected_bm_id", 0));
        }
        handler.listener.activity.modeController.removeMode(item.getId());
		handler.listener.activity.modeAdapter.notifyDataSetChanged();
		Toast.makeText(
				handler.listener.activity.getApplicationContext(),
				handler.listener.activity.getString(R.string.bm_delete_confirmed),
				Toast.LENGTH_SHORT).show();
    }
}
