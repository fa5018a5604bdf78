/*
 * Feeds an expandable list of junk-file groups, where each group row and file row carries a
 * checkbox bound to the files' checked flags. How a file row is drawn depends on its type. APK
 * rows show their install state and a label and icon from iconCache, keyed by path. Cache-file
 * rows show an icon keyed by category. Download and large-file rows show a category derived from
 * the extension. On a cache miss an AppIconLoader is started on the row's views, and it writes
 * back into the same map. Every check toggle updates the flags, notifies selectionListener and
 * then calls notifyDataSetChanged, so the group checkboxes are recomputed from the files.
 */
package app.allatix.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soltavex.booster.R;
import com.soltavex.booster.data.NqFile;
import com.soltavex.booster.junkfilemanager.ui.JunkCleanActivity;
import com.soltavex.booster.junkfilemanager.ui.NqFileGroup;

import java.util.ArrayList;
import java.util.HashMap;

public class AllaTixAdapter extends BaseExpandableListAdapter {
    public LayoutInflater inflater;
    /**
     * APK entries map a path to {label, icon}, and cache-file entries map a category to an array
     * whose slot 0 is the icon. The map is shared with every AppIconLoader this adapter starts.
     */
    public HashMap<String, Object[]> iconCache;
    /**
     * Called after every file or group toggle, so it must be non-null before any checkbox is
     * clicked.
     */
    public JunkCleanActivity.CleanCallback selectionListener;

    public Context context;
    /**
     * The caller's list is stored by reference, so changes the caller makes appear after the next
     * notifyDataSetChanged.
     */
    public ArrayList<NqFileGroup> groups;

    public AllaTixAdapter(Context context, ArrayList<NqFileGroup> groups, JunkCleanActivity.CleanCallback callback) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.groups = groups;
        this.selectionListener = callback;
        iconCache = new HashMap<String, Object[]>();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // getGroup returns null only when groups is null. A position out of range throws from
        // ArrayList.get instead.
        NqFileGroup nqFileGroup = getGroup(groupPosition);
        if (nqFileGroup == null) {
            return null;
        } else {
            return nqFileGroup.getFile(childPosition);
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @SuppressLint("NewApi")
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        ChildViewHolder holder;

        // Child views are looked up once per inflated row and kept in the tag, so recycled rows
        // reuse the holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.junk_file_list_item, null);
            holder = new ChildViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.memoryView = (TextView) convertView.findViewById(R.id.memory);
            holder.typeView = (TextView) convertView.findViewById(R.id.type);
            holder.checkBox = (ImageButton) convertView.findViewById(R.id.check_box);
            holder.checkBoxLayout = (LinearLayout) convertView.findViewById(R.id.check_box_layout);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        // CACHEFILE rows hide the checkbox and type view, so both are made visible again before a
        // recycled row is rebound.
        holder.checkBox.setVisibility(View.VISIBLE);
        final NqFile file = (NqFile) getChild(groupPosition, childPosition);
        final NqFile.FileType type = file.getFileType();
        holder.typeView.setVisibility(View.VISIBLE);
        // A loader started for the row's earlier file draws only while its key is still the tag.
        holder.iconView.setTag(null);

        if (type == NqFile.FileType.APKFILE) {
            if (file.isHidden()) { //use isHidden represent file installed
                holder.typeView.setText(R.string.apk_installed);
            } else {
                holder.typeView.setText(R.string.apk_not_installed);
            }

            String path = file.getPath();
            // On a cache hit the row is drawn at once. On a miss the row shows the apk icon and
            // file name until an AppIconLoader fills the views and the cache. After
            // releaseIconCache the cache is null and this lookup is skipped.
            if (iconCache != null && iconCache.containsKey(path)) {
                // setBackground exists from API 16 onward, and older versions use
                // setBackgroundDrawable instead.
                if (Build.VERSION.SDK_INT >= 16) {
                    // Slot 1 holds the icon and may be null when the archive had none, so the
                    // generic apk drawable is used instead. Slot 0 holds the label.
                    if(iconCache.get(path)[1] == null){
                        holder.iconView.setBackgroundResource(R.drawable.mime_type_apk);
                    }else{
                        holder.iconView.setBackground((Drawable)iconCache.get(path)[1]);
                    }
                    holder.nameView.setText((String) iconCache.get(path)[0]);
                } else {
                    if (iconCache.get(path)[1] == null) {
                        holder.iconView.setBackgroundResource(R.drawable.mime_type_apk);
                    } else {
                        holder.iconView.setBackgroundDrawable((Drawable)iconCache.get(path)[1]);
                    }
                    holder.nameView.setText((String) iconCache.get(path)[0]);
                }
            } else {
                holder.iconView.setBackgroundResource(R.drawable.mime_type_apk);
                holder.nameView.setText(file.getFileName());
                // The tag is set to the path after the reset above, so the loader's result is
                // drawn only if this row still shows this path when it finishes.
                holder.iconView.setTag(path);
                AppIconLoader iconLoader = new AppIconLoader(holder.iconView, holder.nameView,
                        context, iconCache, type);
                iconLoader.execute(path);
            }

            holder.memoryView.setText(file.getSizeText());
            if (file.isChecked()) {
                holder.checkBox.setBackgroundResource(R.drawable.list_checkbox_on);
            } else {
                holder.checkBox.setBackgroundResource(R.drawable.list_checkbox_off);
            }
        } else if (type == NqFile.FileType.DOWNLOADFILE) {
            holder.iconView.setBackgroundResource(R.drawable.mime_type_default);
            holder.nameView.setText(file.getFileName());
            holder.memoryView.setText(file.getSizeText());
            // For example, "Song.MP3" yields "mp3", which maps to the music label. A name without
            // an extension gets the generic file label.
            holder.typeView.setText(getExtensionCategory(file.getFileName()));
            if (file.isChecked()) {
                holder.checkBox.setBackgroundResource(R.drawable.list_checkbox_on);
            } else {
                holder.checkBox.setBackgroundResource(R.drawable.list_checkbox_off);
            }

        } else if (type == NqFile.FileType.LARGEFILE) {
            holder.iconView.setBackgroundResource(R.drawable.mime_type_default);
            holder.nameView.setText(file.getFileName());
            holder.memoryView.setText(file.getSizeText());
            holder.typeView.setText(getExtensionCategory(file.getFileName()));
            if (file.isChecked()) {
                holder.checkBox.setBackgroundResource(R.drawable.list_checkbox_on);
            } else {
                holder.checkBox.setBackgroundResource(R.drawable.list_checkbox_off);
            }

        } else if (type == NqFile.FileType.CACHEFILE) {
            holder.typeView.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.INVISIBLE);
            // The category serves as the cache key and as the package name for the loader. Entries
            // under it keep the icon in slot 0, unlike APK entries, which keep it in slot 1.
            if (iconCache != null && iconCache.containsKey(file.getCategory())) {
                if (Build.VERSION.SDK_INT >= 16) {
                    holder.iconView
                            .setBackground((Drawable) iconCache.get(file.getCategory())[0]);
                } else {
                    holder.iconView.setBackgroundDrawable((Drawable) iconCache.get(
                            file.getCategory())[0]);
                }
            } else {
                holder.iconView.setBackgroundResource(R.drawable.mime_type_apk);
                holder.iconView.setTag(file.getCategory());
                AppIconLoader iconLoader = new AppIconLoader(holder.iconView, holder.nameView,
                        context, iconCache, type);
                iconLoader.execute(file.getCategory());
            }

            // Cache rows show getName, while the other types show getFileName.
            holder.nameView.setText(file.getName());
            holder.memoryView.setText(file.getSizeText());
        }

        // This final copy lets both click listeners below reach the holder of the row they were
        // set on.
        final ChildViewHolder holderRef = holder;
        // The layout and the button get the same toggle. Each one flips the file's flag and
        // redraws this checkbox at once. It then notifies the listener and refreshes the list, so
        // the group checkbox reflects the new state.
        holder.checkBoxLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (file.isChecked()) {
                    holderRef.checkBox.setBackgroundResource(R.drawable.list_checkbox_off);
                    file.setChecked(false);
                } else {
                    holderRef.checkBox.setBackgroundResource(R.drawable.list_checkbox_on);
                    file.setChecked(true);
                }

                selectionListener.onSelectionChanged();
                notifyDataSetChanged();
            }
        });

        holder.checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (file.isChecked()) {
                    holderRef.checkBox.setBackgroundResource(R.drawable.list_checkbox_off);
                    file.setChecked(false);
                } else {
                    holderRef.checkBox.setBackgroundResource(R.drawable.list_checkbox_on);
                    file.setChecked(true);
                }

                selectionListener.onSelectionChanged();
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return getGroup(groupPosition).getFileCount();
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
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.junk_file_expandable_group, null);
        }

        TextView title = (TextView) convertView.findViewById(R.id.group_title);
        // Group views are not given a holder, so the views are looked up on every call.
        title.setText(getGroup(groupPosition).getTitle());
        ImageView arrow = (ImageView) convertView.findViewById(R.id.arrow);
        if (isExpanded) {
            arrow.setBackgroundResource(R.drawable.list_icon_on_default);
        } else {
            arrow.setBackgroundResource(R.drawable.list_icon_down_default);

        }

        TextView total = (TextView) convertView.findViewById(R.id.group_total);
        total.setText(NqFile.formatSize(getGroup(groupPosition).getTotalSize()));
        final ImageButton checkBox = (ImageButton) convertView.findViewById(R.id.check_box);
        LinearLayout checkBoxLayout = (LinearLayout) convertView.findViewById(R.id.check_box_layout);
        // Any type other than SELECTED or NONSELECT, such as UNCHECKED, is also drawn as off.
        final NqFileGroup.GroupCheckedType checkType = getGroup(groupPosition).getCheckedType(context);
        if (checkType == NqFileGroup.GroupCheckedType.SELECTED) {
            checkBox.setBackgroundResource(R.drawable.list_checkbox_on);
        } else if (checkType == NqFileGroup.GroupCheckedType.NONSELECT) {
            checkBox.setBackgroundResource(R.drawable.list_checkbox_off);
        } else {
            checkBox.setBackgroundResource(R.drawable.list_checkbox_off);
        }

        checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                toggleGroupSelection(view, groupPosition);
            }
        });

        checkBoxLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Clicks on the surrounding layout pass the checkbox, not the layout, so the
                // drawable change lands on the button.
                toggleGroupSelection(checkBox, groupPosition);
            }
        });
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * When the group is NONSELECT or UNCHECKED, every file is checked. Any other type, including
     * SELECTED, unchecks every file. The clicked view is repainted at once, and the refresh then
     * redraws it from the files' state.
     */
    public void toggleGroupSelection(View view, int groupPosition) {
        boolean selected = false;
        NqFileGroup.GroupCheckedType checkType = getGroup(groupPosition).getCheckedType(context);
        if (checkType == NqFileGroup.GroupCheckedType.NONSELECT
                || checkType == NqFileGroup.GroupCheckedType.UNCHECKED) {

            selected = true;
            view.setBackgroundResource(R.drawable.list_checkbox_on);
        } else {
            selected = false;
            view.setBackgroundResource(R.drawable.list_checkbox_off);
        }
        setGroupChecked(groupPosition, selected);

        selectionListener.onSelectionChanged();
        notifyDataSetChanged();
    }

    // maps a file name to a localized category label by its extension
    public String getExtensionCategory(String name) {
        String string = getFileExtension(name);
        if (string != null) {
            // The extension is lowercased so that "JPG" and "jpg" match alike. A null extension
            // skips this step and falls to the generic label below.
            string = string.toLowerCase();
        }

        if (string == null) {
            string = context.getString(R.string.file_extension_file);
        } else {
            // Music needs an exact match, but the later groups use endsWith and are tested in
            // order. For example, "gz" and "tgz" end with "z" and count as archives. An extension
            // that matches no group is returned as the lowercased extension itself, so "notes.md"
            // yields "md".
            if (string.equals("mp3") || string.equals("wave")
                    || string.equals("wav") || string.equals("aiff")
                    || string.equals("au") || string.equals("midi")
                    || string.equals("wma") || string.equals("vqf")
                    || string.equals("realaudio")
                    || string.equals("oggvorbis")
                    || string.equals("aac")
                    || string.equals("ape")) {
                string = context.getString(R.string.file_extension_music);
            } else if (string.endsWith("rm") || string.endsWith("rmvb")
                    || string.endsWith("wmv") || string.endsWith("avi")
                    || string.endsWith("mp4") || string.endsWith("3gp")
                    || string.endsWith("mkv")) {
                string = context.getString(R.string.file_extension_vedio);
            } else if (string.endsWith("jpg") || string.endsWith("jpeg")
                    || string.endsWith("gif") || string.endsWith("png")
                    || string.endsWith("bmp") || string.endsWith("wbmp")) {
                string = context.getString(R.string.file_extension_pictrue);
            } else if (string.endsWith("txt") || string.endsWith("doc")
                    || string.endsWith("docx")
                    || string.endsWith("xls")
                    || string.endsWith("xlsx")
                    || string.endsWith("pdf")
                    || string.endsWith("ppt")
                    || string.endsWith("pptx")) {
                string = context.getString(R.string.file_extension_document);
            } else if (string.endsWith("rar") || string.endsWith("zip")
                    || string.endsWith("tar")
                    || string.endsWith("cab")
                    || string.endsWith("uue")
                    || string.endsWith("jar")
                    || string.endsWith("iso")
                    || string.endsWith("7-zip")
                    || string.endsWith("ace")
                    || string.endsWith("lzh")
                    || string.endsWith("arj")
                    || string.endsWith("gzip")
                    || string.endsWith("bz2")
                    || string.endsWith("z")) {
                string = context.getString(R.string.file_extension_archive);
            }

        }

        return string;
    }

    public final String getFileExtension(String name) {
        String extension = null;

        if (name != null && name.length() > 0) {
            // The text after the last dot is taken. "a.tar.gz" gives "gz", ".nomedia" gives
            // "nomedia", and "file." or "README" gives null.
            int index = name.lastIndexOf('.');
            if ((index > -1) && (index < (name.length() - 1))) {
                extension = name.substring(index + 1);
            }
        }

        return extension;
    }

    @Override
    public NqFileGroup getGroup(int groupPosition) {
        // A null groups list gives null, while an index out of range throws.
        return groups == null ? null : groups.get(groupPosition);
    }

    public void setGroupChecked(int groupPosition, Boolean checked) {
        for (int i = 0; i < getGroup(groupPosition).getFileCount(); i++) {
            // The loop reads the group's files list directly and unboxes checked for each file, so
            // a null Boolean would throw.
            getGroup(groupPosition).files.get(i).setChecked(checked);
        }
    }

    public void releaseIconCache() {
        if (iconCache != null) {
            // Clearing the map before dropping the reference empties it for any loader that still
            // holds the same map.
            iconCache.clear();
            iconCache = null;
        }
    }

    /**
     * Holds one child row's views and is kept as the row's tag between binds.
     */
    public static class ChildViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public TextView memoryView;
        public TextView typeView;
        public ImageButton checkBox;
        public LinearLayout checkBoxLayout;
    }
}
