/*
 * Backs a list of apps, each with a checkbox, whose selection decides which packages go on or come
 * off a whitelist in AppPrefs. getView binds each row's icon and checkbox, writes checkbox clicks
 * straight into AppInfo.selected, then tells the optional AppChangeListener. notifyDataSetChanged
 * reloads the list from TaskManagerService.filterTasks unless frozen is set, and applySelection
 * persists the current choices. The app's own package is kept out of the selection: getView hides
 * its checkbox and clears its flag, and getCheckedApps skips it. Most accessors synchronize on the
 * adapter, so a reload swaps the list while no other synchronized read is running.
 */
package app.boost;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import app.item.AppInfo;

import app.device.FilterTarget;
import app.prefs.AppPrefs;

import com.soltavex.booster.R;
import com.soltavex.booster.service.TaskManagerService;
import com.soltavex.booster.taskmanager.TaskList;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends BaseAdapter {
    public Context context;
    public FilterTarget filter;
    public List<AppInfo> apps;
    public TaskList.AppChangeListener callback;
    public LayoutInflater inflater;
    /**
     * When true, notifyDataSetChanged only redraws and keeps the current list instead of reloading
     * it.
     */
    public boolean frozen;

    public static class ViewHolder {
        public CheckBox checkBox;
        public ImageView icon;
    }

    public AppListAdapter(Context context, ArrayList<AppInfo> list, FilterTarget filterTarget, TaskList.AppChangeListener callback) {
        this.inflater = LayoutInflater.from(context);
        this.apps = list;
        this.context = context;
        this.filter = filterTarget;
        this.callback = callback;
    }

    /**
     * Returns selected entries other than this app's own package, in list order.
     */
    public synchronized ArrayList<AppInfo> getCheckedApps() {
        ArrayList<AppInfo> arrayList;
        arrayList = new ArrayList<>(getCount());
        for (AppInfo next : apps) {
            if (!next.packageName.equals(this.context.getPackageName())) {
                if (next.selected) {
                    arrayList.add(next);
                }
            }
        }
        return arrayList;
    }

    /**
     * Turns the selection into whitelist entries: unselected apps are added to the whitelist and
     * selected ones are removed from it. Does nothing for a null or empty list.
     */
    public synchronized void applySelection() {
        if (apps != null && getCount() != 0) {
            for (AppInfo next : apps) {
                if (!next.selected) {
                    AppPrefs.addWhiteListEntry(this.context, next.packageName);
                } else {
                    AppPrefs.removeWhiteListEntry(this.context, next.packageName);
                }
            }
        }
    }

    /**
     * A null list counts as empty, so the list view shows no rows rather than failing.
     */
    public synchronized int getCount() {
        if (apps == null) {
            return 0;
        }
        return apps.size();
    }

    public synchronized Object getItem(int position) {
        return apps.get(position);
    }

    public synchronized long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // Rows are recycled: a row is inflated and its holder stored as the tag only when no old
        // view is passed in.
        if (view == null) {
            view = inflater.inflate(R.layout.boost_app_item, null);
            viewHolder = new ViewHolder();
            viewHolder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            viewHolder.icon = (ImageView) view.findViewById(R.id.app_icon);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final AppInfo app = getApp(position);

        viewHolder.icon.setImageDrawable(app.getIcon(context));
        // The app's own package gets no checkbox and is forced to unselected, so it can't end up
        // among the checked apps.
        if (app.packageName.equals(context.getPackageName())) {
            viewHolder.checkBox.setVisibility(View.GONE);
            app.selected = false;
        } else {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
        }
        viewHolder.checkBox.setChecked(app.selected);
        final ViewHolder finalViewHolder = viewHolder;
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The checkbox has already toggled when onClick runs, so its new state is copied
                // into the model.
                if (finalViewHolder.checkBox.isChecked()) {
                    app.selected = true;
                } else {
                    app.selected = false;
                }
                if (callback != null) {
                    callback.onAppsChanged();
                }
            }
        });
        view.setVisibility(View.VISIBLE);
        return view;
    }

    public void onItemsChanged() {
    }

    public synchronized void notifyDataSetChanged() {
        if (!frozen) {
            // Reload failures are swallowed: the old list stays in place and the view is still
            // redrawn.
            try {
                apps = TaskManagerService.filterTasks(this.context, this.filter, false, true);
            } catch (Exception e) {
            }
        }
        super.notifyDataSetChanged();
    }

    public synchronized List<AppInfo> getApps() {
        return apps;
    }

    public synchronized AppInfo getApp(int position) {
        return apps.get(position);
    }

    /**
     * Calls the superclass notify directly, so a selection change redraws the rows without
     * triggering the reload in this class's notifyDataSetChanged.
     */
    public synchronized void setChecked(int position, boolean checked) {
        apps.get(position).selected = checked;
        super.notifyDataSetChanged();
    }

}
