/*
 * Handles the choice in the long-press menu that ModeItemListener shows for one mode. Row 0 opens
 * the editor with that mode, and row 1 asks for delete confirmation. The confirmation is worded
 * differently when the schedule uses the mode, and a DeleteConfirmListener does the actual
 * deletion.
 */
package com.soltavex.booster.batterymode;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.device.PopupHelper;
import app.prefs.AppPrefs;
import app.widget.dialog.AlertDialogFactory;

import com.soltavex.booster.R;

public class ItemClickHandler implements AdapterView.OnItemClickListener {
    final ModeItemListener listener;
    /**
     * Index of the mode in the activity's modeItems. It is separate from the menu row that
     * onItemClick receives.
     */
    final int position;

    public ItemClickHandler(ModeItemListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int listItemPosition, long id) {
        // Menu rows: 0 is edit and 1 is delete. The delete row is only offered for modes that are
        // not checked.
        switch (listItemPosition) {
            case 0: {
                Intent editIntent = new Intent(listener.activity, BatteryModeEditActivity.class);
                editIntent.putExtra("bmi", listener.activity.modeItems.get(position));
                listener.activity.startActivity(editIntent);
            }
            break;
            case 1:
                final BatteryModeItem selectedMode = listener.activity.modeItems.get(position);
                AlertDialogFactory.AlertDialogBuilder builder =
                        new AlertDialogFactory.AlertDialogBuilder(listener.activity);
                // True when this mode is the scheduled mode inside the time period. The next line
                // checks the mode used outside it.
                boolean isPlanAutoChange = (AppPrefs.getTimePeriod(listener.activity) ==
                        selectedMode.getId());
                boolean isPlanAutoReturn = (AppPrefs.getTimeOutside(listener.activity) ==
                        selectedMode.getId());
                if (!isPlanAutoChange && !isPlanAutoReturn){
                    builder.setMessage(R.string.bm_delete_confirm);
                }else{
                    builder.setMessage(R.string.battery_mode_delete_text);
                }
                DialogInterface.OnClickListener positiveButtonListener =
                        new DeleteConfirmListener(this, isPlanAutoChange, isPlanAutoReturn, selectedMode);
                builder.setPositiveButton(
                        listener.activity.getString(R.string.delete),positiveButtonListener);
                DialogInterface.OnClickListener negateListener =
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        };
                builder.setNegativeButton(listener.activity.getString(R.string.dialog_cancel),
                        negateListener);
                builder.create().show();
                break;
        }

        // Runs for every row, so the popup list is dismissed after either choice.
        PopupHelper.dismissAfterDelay();
    }
}
