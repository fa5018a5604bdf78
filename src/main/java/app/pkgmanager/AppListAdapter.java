/*
 * Feeds a list of AppGroup into an expandable list. Group rows show the group's "title (count)"
 * text and an arrow that reflects whether the group is expanded. Child rows show an app's icon,
 * label, size text and an uninstall button, and reuse their views through a ViewHolder stored in
 * the row's tag. setGroups replaces all content and tells the list to redraw, and positions serve
 * as ids because ids are declared unstable.
 */
package app.pkgmanager;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soltavex.booster.R;
import com.soltavex.booster.packagemanager.CacheInfoView;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends BaseExpandableListAdapter {
    public Context context;
    public LayoutInflater inflater;
    public ArrayList<AppGroup> groups = new ArrayList<>();

    public AppListAdapter(Context context) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // Inflated without a parent the first time; later calls reuse the recycled row and its
            // tagged holder.
            convertView = inflater.inflate(R.layout.pkglist_item, null);
            holder = new ViewHolder();

            holder.uninstallButton = convertView.findViewById(R.id.btn_uninstall);
            holder.iconView = convertView.findViewById(R.id.icon);
            holder.nameView = convertView.findViewById(R.id.name);
            holder.cacheView = convertView.findViewById(R.id.cache);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Looked up on every bind because a recycled row may have shown another app.
        final AppItem item = groups.get(groupPosition).getItem(childPosition);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Hidden on Android O and later because AppItem never queries a size there.
            holder.cacheView.setVisibility(View.GONE);
        } else {
            // Size text is set only once a nonzero size has arrived; until then it is blank.
            if (item.hasCacheSize()) {
                holder.cacheView.setText(
                        context.getString(R.string.size_info,
                        Formatter.formatFileSize(context, item.getCacheSize())));
            } else {
                // Cleared so a recycled row does not show the previous app's size.
                holder.cacheView.setText("");
            }
        }

        holder.nameView.setText(item.getLabel());
        Drawable ico = item.getIcon();
        if (ico == null) {
            // Apps whose icon could not be loaded get a generic package icon.
            holder.iconView.setImageResource(R.drawable.mime_type_apk);
        } else {
            holder.iconView.setImageDrawable(ico);
        }
        if (item.isSystemApp()) {
            // System apps get no uninstall button.
            holder.uninstallButton.setVisibility(View.GONE);
        } else {
            holder.uninstallButton.setVisibility(View.VISIBLE);
            // The listener is set again on each bind so a recycled row uninstalls the current
            // item's package.
            holder.uninstallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri packageURI = Uri.fromParts("package", item.getPackageName(), null);
                    // ACTION_DELETE with a package: URI opens the system uninstall prompt for that
                    // app.
                    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
                    context.startActivity(uninstallIntent);
                }
            });
        }

        // Kept unfocusable so the row itself can still receive focus and clicks in the list.
        holder.uninstallButton.setFocusable(false);

        return convertView;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Positions serve as ids, which matches hasStableIds returning false.
        return childPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        AppGroup group = (AppGroup) getGroup(groupPosition);
        if (group == null)
            return null;
        else
            return group.getItem(childPosition);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return ((AppGroup) getGroup(groupPosition)).getItemCount();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups == null ? null : groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated with the parent for layout params, but not attached to it.
            convertView = inflater.inflate(R.layout.pkg_expandable_list_group, parent, false);
        }

        TextView title = convertView.findViewById(R.id.tv_group_title);
        ImageView arrow = convertView.findViewById(R.id.arrow);

        if (isExpanded) {
            arrow.setBackgroundResource(R.drawable.list_icon_on_default);
        } else {
            arrow.setBackgroundResource(R.drawable.list_icon_down_default);
        }

        // Uses AppGroup.toString, e.g. "Apps (12)".
        title.setText(getGroup(groupPosition).toString());
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setGroups(List<AppGroup> groups) {
        // The groups are copied into this adapter's own list, so later changes to the passed list
        // show only after another call.
        this.groups.clear();
        this.groups.addAll(groups);
        notifyDataSetChanged();
    }

    /**
     * Holds a row's child views so binding skips repeated findViewById lookups.
     */
    public static class ViewHolder {
        public Button uninstallButton;
        public ImageView iconView;
        public CacheInfoView cacheView;
        public TextView nameView;
    }
}
