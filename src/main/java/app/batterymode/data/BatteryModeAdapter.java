/*
 * Keeps a list of battery modes on screen, one row per mode, with a radio button for the active
 * mode, a name, an expand arrow and a strip of icons for that mode's settings. getView draws each
 * row from the item's fields and sets that row's click handlers. The handlers change the shared
 * isChecked and isExpanded flags, tell the BatteryModeListener, and call notifyDataSetChanged so
 * every row is drawn again. In this way at most one row ends up checked and at most one ends up
 * expanded.
 */
package app.batterymode.data;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.soltavex.booster.R;
import com.soltavex.booster.batterymode.BatteryModeItem;

import java.util.ArrayList;

public class BatteryModeAdapter extends BaseAdapter {

    /**
     * The list passed in is stored, not copied, so flag changes made by the handlers below show up
     * in the caller's list too.
     */
    public ArrayList<BatteryModeItem> items;
    public LayoutInflater inflater;
    public Context context;
    public BatteryModeListener listener;

    public BatteryModeAdapter(Context context, ArrayList<BatteryModeItem> items, BatteryModeListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public synchronized int getCount() {
        return items.size();
    }

    @Override
    public synchronized Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public synchronized long getItemId(int position) {
        // A row's id is its position, so ids shift whenever setItems swaps in a list in another
        // order.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // A recycled row may still show another item's data, so every widget and listener below is
        // set again on each call.
        if (view == null) {
            // There is no parent, so the row layout gets no parent layout params when it is
            // inflated.
            view = inflater.inflate(R.layout.battery_mode_row, null);
        }

        RadioButton checkBox = view.findViewById(R.id.check);
        TextView name = view.findViewById(R.id.title);
        ImageView expand = view.findViewById(R.id.delete);
        View divider = view.findViewById(R.id.listdivider);

        final BatteryModeItem item = items.get(position);
        checkBox.setChecked(item.isChecked);
        name.setText(item.getName());

        // An expanded row shows its settings strip and hides its divider. A collapsed row does the
        // reverse.
        if (item.isExpanded) {
            expand.setImageResource(R.drawable.list_icon_on_default);
            view.findViewById(R.id.selectors).setVisibility(View.VISIBLE);
            divider.setVisibility(View.GONE);
        } else {
            expand.setImageResource(R.drawable.list_icon_down_default);
            view.findViewById(R.id.selectors).setVisibility(View.GONE);
            divider.setVisibility(View.VISIBLE);
        }

        ImageView wifi = view.findViewById(R.id.wifi);
        ImageView gprs = view.findViewById(R.id.gprs);
        ImageView brightness = view.findViewById(R.id.brightness);
        ImageView bluetooth = view.findViewById(R.id.bluetooth);
        ImageView sync = view.findViewById(R.id.autosync);
        ImageView vibrate = view.findViewById(R.id.vibrate);
        TextView timeout = view.findViewById(R.id.timeout);

        if (item.isWifiOn()) {
            wifi.setImageResource(R.drawable.img_wifi_on);
        } else {
            wifi.setImageResource(R.drawable.img_wifi_off);
        }

        if (item.isGprsOn()) {
            gprs.setImageResource(R.drawable.img_gprs_on);
        } else {
            gprs.setImageResource(R.drawable.img_gprs_off);
        }

        // Auto brightness is checked first and wins over any level. Otherwise 100 shows the full
        // icon, 0 the off icon and any other value the middle icon.
        if (item.isAutoLightness()) {
            brightness.setImageResource(R.drawable.img_brightness_auto);
        } else if (item.getScreenLightness() == 100) {
            brightness.setImageResource(R.drawable.img_brightness_on);
        } else if (item.getScreenLightness() == 0) {
            brightness.setImageResource(R.drawable.img_brightness_off);
        } else {
            brightness.setImageResource(R.drawable.img_brightness_mid);
        }

        if (item.isBluetoothOn()) {
            bluetooth.setImageResource(R.drawable.img_bluetooth_on);
        } else {
            bluetooth.setImageResource(R.drawable.img_bluetooth_off);
        }

        if (item.isAutoSync()) {
            sync.setImageResource(R.drawable.img_sync_on);
        } else {
            sync.setImageResource(R.drawable.img_sync_off);
        }

        if (item.isVibraFeedbackOn()) {
            vibrate.setImageResource(R.drawable.bm_vibrate_on);
        } else {
            vibrate.setImageResource(R.drawable.bm_vibrate_off);
        }

        // The timeout is in milliseconds and is cut to whole seconds here, so 15000 becomes 15 and
        // 15999 also becomes 15.
        int timeoutSec = item.getScreenTimeout() / 1000;
        switch (timeoutSec) {
            case 15:
                timeout.setText("15" + context.getString(R.string.bm_sec));
                break;
            case 30:
                timeout.setText("30" + context.getString(R.string.bm_sec));
                break;
            case 60:
                timeout.setText("1" + context.getString(R.string.bm_min));
                break;
            case 120:
                timeout.setText("2" + context.getString(R.string.bm_min));
                break;
            case 600:
                timeout.setText("10" + context.getString(R.string.bm_min));
                break;
            default:
                // Values that match no case are shown as seconds below 60 and as whole minutes
                // from 60 up, cut down. For example 45000 ms shows 45 seconds, 300000 ms shows 5
                // minutes and 90000 ms shows 1 minute.
                if (timeoutSec < 60) {
                    timeout.setText(timeoutSec + context.getString(R.string.bm_sec));
                } else {
                    timeout.setText(timeoutSec / 60 + context.getString(R.string.bm_min));
                }
        }

        // Checking works as a single choice: every item is cleared, the clicked one is set, the
        // listener is told and then the list redraws.
        View.OnClickListener checkListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (BatteryModeItem modeItem : getItems(BatteryModeAdapter.this)) {
                    modeItem.isChecked = false;
                }
                getItems(BatteryModeAdapter.this).get(position).isChecked = true;
                getListener(BatteryModeAdapter.this).onItemChecked(position);
                notifyDataSetChanged();
            }
        };
        checkBox.setOnClickListener(checkListener);
        // The radio button and the area around it share the same handler, so a tap on either one
        // selects the mode.
        view.findViewById(R.id.check_container).setOnClickListener(checkListener);

        // Expanding works as an accordion. A tap on a collapsed row collapses all rows, expands
        // this one and calls onItemExpanded. A tap on an expanded row only collapses it and does
        // not call the listener.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!getItems(BatteryModeAdapter.this).get(position).isExpanded) {
                    for (BatteryModeItem modeItem : getItems(BatteryModeAdapter.this)) {
                        modeItem.isExpanded = false;
                    }
                    getItems(BatteryModeAdapter.this).get(position).isExpanded = true;
                    getListener(BatteryModeAdapter.this).onItemExpanded(position);
                    notifyDataSetChanged();
                } else {
                    getItems(BatteryModeAdapter.this).get(position).isExpanded = false;
                    notifyDataSetChanged();
                }
            }
        });
        // The arrow icon runs the same toggle as a tap on the row.
        view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!getItems(BatteryModeAdapter.this).get(position).isExpanded) {
                    for (BatteryModeItem modeItem : getItems(BatteryModeAdapter.this)) {
                        modeItem.isExpanded = false;
                    }
                    getItems(BatteryModeAdapter.this).get(position).isExpanded = true;
                    getListener(BatteryModeAdapter.this).onItemExpanded(position);
                    notifyDataSetChanged();
                } else {
                    getItems(BatteryModeAdapter.this).get(position).isExpanded = false;
                    notifyDataSetChanged();
                }
            }
        });

        // A tap on the settings strip goes straight to the listener. No flags change and the list
        // does not redraw.
        view.findViewById(R.id.selectors).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getListener(BatteryModeAdapter.this).onSelectorClick(position);
            }
        });

        // Default modes get no long-click callback. This check reads the item captured when the
        // row was drawn, while the other handlers look up the item by position at click time.
        view.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if (!item.isDefaultMode()) {
                    getListener(BatteryModeAdapter.this).onItemLongClick(position);
                }
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
        return view;
    }

    /**
     * Static accessors that the anonymous click handlers use to reach the adapter's current list
     * and listener.
     */
    public static ArrayList<BatteryModeItem> getItems(BatteryModeAdapter adapter) {
        return adapter.items;
    }

    public static BatteryModeListener getListener(BatteryModeAdapter adapter) {
        return adapter.listener;
    }

    public interface BatteryModeListener {

        void onItemExpanded(int position);

        void onItemChecked(int position);

        void onSelectorClick(int position);

        void onItemLongClick(int position);
    }

    /**
     * Replaces the backing list and redraws at once. The new list's flags are used as they are.
     */
    public void setItems(ArrayList<BatteryModeItem> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }
}
