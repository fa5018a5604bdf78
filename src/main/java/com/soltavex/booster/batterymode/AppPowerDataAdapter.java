/*
 * Backs the battery-usage ListView: holds AppPowerInfo rows, binds each to a recycled row view
 * showing icon, label and a progress bar for its share, and opens the system settings page of a
 * tapped app. AppPowerInfo is Parcelable so the list can travel in an Intent; only package name
 * and percentage are parcelled, and icon and label are reloaded from the PackageManager whenever
 * an instance is created, either way.
 */
package com.soltavex.booster.batterymode;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.device.Log2;
import app.device.SystemUtils;

import com.soltavex.booster.MobileGuardApplication;
import com.soltavex.booster.R;

import java.util.ArrayList;

public class AppPowerDataAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    /**
     * The adapter owns this list; setItems copies elements into it rather than keeping the
     * caller's list.
     */
    public final ArrayList<AppPowerInfo> items = new ArrayList<>();

    public void setItems(ArrayList<AppPowerInfo> items) {
        // A null list is ignored and the current rows stay visible; an empty list clears them.
        if (items == null) {
            return;
        }
        if (!this.items.isEmpty()) {
            this.items.clear();
        }
        this.items.addAll(items);

        AppPowerDataAdapter.this.notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public AppPowerInfo getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across setItems calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        // A new row is inflated and its holder cached in the tag only when no recycled view is
        // offered; later calls reuse the cached lookups.
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.app_battery_use_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.bind(getItem(position));

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // The item is fetched through the AdapterView's adapter, then the app's settings page is
        // opened; failures to open it are ignored.
        AppPowerInfo appPowerInfo = (AppPowerInfo) adapterView.getAdapter().getItem(i);
        if (appPowerInfo != null && appPowerInfo.getPackageName() != null) {
            try {
                SystemUtils.openAppSettings(adapterView.getContext(), appPowerInfo.getPackageName());
            } catch (Exception ex) {/*ignore*/}

        }
    }

    public static class ViewHolder {
        public ImageView iconView;
        public ProgressBar progressView;
        public TextView nameView;

        public ViewHolder(View view) {
            iconView = view.findViewById(R.id.app_icon);
            progressView = view.findViewById(R.id.app_battery_use_progress);
            nameView = view.findViewById(R.id.app_name);
        }

        public void bind(AppPowerInfo appPowerInfo) {
            if (appPowerInfo == null) {
                return;
            }
            nameView.setText(appPowerInfo.getLabel());
            iconView.setImageDrawable(appPowerInfo.getIcon());
            // The cast truncates, e.g. 12.9 shows as 12 on the progress bar.
            int percent = (int) appPowerInfo.getBatteryPercent();
            progressView.setProgress(percent);

        }
    }

    public static class AppPowerInfo implements Parcelable {

        /**
         * Required by Parcelable; rebuilds each entry through the Parcel constructor, which
         * reloads icon and label.
         */
        public static final Parcelable.Creator<AppPowerInfo> CREATOR =
                new Parcelable.Creator<AppPowerInfo>() {

                    @Override
                    public AppPowerInfo createFromParcel(Parcel parcel) {
                        return new AppPowerInfo(parcel);
                    }

                    @Override
                    public AppPowerInfo[] newArray(int size) {
                        return new AppPowerInfo[size];
                    }

                };
        public final String packageName;
        public double batteryPercent;
        public Drawable icon;
        public String label;

        public AppPowerInfo(String packageName, double batteryPercent) {
            this.packageName = packageName;
            this.batteryPercent = batteryPercent;
            // Icon and label are looked up immediately, so construction queries the
            // PackageManager.
            loadIconAndLabel();
        }

        public Drawable getIcon() {
            return icon;
        }

        public String getLabel() {
            return label;
        }

        public String getPackageName() {
            return packageName;
        }

        public double getBatteryPercent() {
            return batteryPercent;
        }

        public void setBatteryPercent(double percent) {
            this.batteryPercent = percent;
        }

        /**
         * If the package is not installed the exception is logged and icon and label stay null, so
         * bind shows an empty name and no icon.
         */
        public final void loadIconAndLabel() {
            PackageManager pm = MobileGuardApplication.getInstance().getPackageManager();
            try {
                ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
                icon = info.loadIcon(pm);
                label = info.loadLabel(pm).toString();
            } catch (PackageManager.NameNotFoundException e) {
                Log2.infoWithTag("error", "AppPowerInfo->setIconAndName(): " + e.getMessage());
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flag) {
            // The write order must match the Parcel constructor's reads; icon and label are not
            // written and are reloaded on the receiving side.
            parcel.writeString(packageName);
            parcel.writeDouble(batteryPercent);
        }

        public AppPowerInfo(Parcel parcel) {
            packageName = parcel.readString();
            batteryPercent = parcel.readDouble();
            loadIconAndLabel();
        }

    }
}
