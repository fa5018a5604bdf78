/*
 * Backs a list view of file entries held in a caller-supplied list, binding each entry's name,
 * formatted size and icon into a recycled row. Changes go through the item first (delete, rename,
 * update file), and the list is changed only when the item reports success. Most changes notify
 * the view at once. removeItem instead posts the notification to the handler and gates it on
 * needsRefresh, which is read when the posted task runs, not when it is posted.
 */
package app.filemanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.device.NamedCount;

import com.soltavex.booster.R;
import com.soltavex.booster.data.NqFile;

import java.io.File;
import java.util.ArrayList;

public class FileListAdapter
        extends BaseAdapter
{
    public LayoutInflater inflater = null;
    public ArrayList<FileItem> items = null;
    public Context context = null;
    /**
     * Every removeItem call sets this, so a later call passing false before a posted task runs
     * cancels that pending refresh.
     */
    public boolean needsRefresh;
    /**
     * Built with no looper argument, so posted tasks run on the looper of the thread that created
     * the adapter.
     */
    public Handler handler = new Handler();

    public FileListAdapter(Context context, ArrayList<FileItem> items)
    {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
    }

    /**
     * A null item or a failed delete returns false and leaves the list as it was; otherwise the
     * first equal entry is removed and a refresh is posted.
     */
    public boolean removeItem(FileItem item, boolean isDelayedRefresh)
    {
        this.needsRefresh = isDelayedRefresh;
        boolean isValid;
        if (item == null || !item.delete())
        {
            isValid = false;
        }
        else
        {
            this.items.remove(item);
            notifyIfNeeded();
            isValid = true;
        }
        return isValid;
    }




    public int getCount()
    {
        return this.items.size();
    }

    public Object getItem(int position)
    {
        return this.items.get(position);
    }

    public long getItemId(int position)
    {
        return position;
    }

    @SuppressLint("InflateParams")
    public View getView(int position, View convertView, ViewGroup group)
    {
        ViewHolder holder = null;
        // A row is inflated only when none is recycled, and its child views are cached in a
        // ViewHolder tag so later binds skip the lookups.
        if (convertView == null)
        {
            holder = new ViewHolder();
            convertView = this.inflater.inflate(R.layout.fmanager_list_items, null);
            holder.nameView = ((TextView) convertView.findViewById(R.id.tv_name));
            holder.sizeView = ((TextView) convertView.findViewById(R.id.tv_size));
            holder.iconView = ((ImageView) convertView.findViewById(R.id.iv_icon));
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }
        FileItem item = this.items.get(position);
        NamedCount namedCount = item.getIconType();
        holder.nameView.setText(item.getName());
        // A recycled row may come from a directory, so files must make the size field visible
        // again.
        if (item.isDirectory())
        {
            holder.sizeView.setVisibility(View.GONE);
        }
        else
        {
            holder.sizeView.setVisibility(View.VISIBLE);
            holder.sizeView.setText(NqFile.formatSize(item.getSize()));
        }

        // The count of the item's icon type is used as the drawable resource id.
        holder.iconView.setImageDrawable(this.context.getResources().getDrawable(namedCount.getCount()));
        return convertView;
    }

    private void notifyIfNeeded()
    {
        this.handler.post(new Runnable()
        {
            public void run()
            {
                if (FileListAdapter.this.needsRefresh) {
                    FileListAdapter.this.notifyDataSetChanged();
                }
            }
        });
    }



    public void addItem(FileItem item)
    {
        this.items.add(item);
        notifyDataSetChanged();
    }

    public void setItems(ArrayList<FileItem> items)
    {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Membership is checked with equals, and the view refreshes whether or not the rename
     * succeeded.
     */
    public boolean updateItemName(FileItem item, String newName)
    {
        boolean isValid = false;
        if (this.items.indexOf(item) >= 0)
        {
            isValid = item.rename(newName);
            notifyDataSetChanged();
        }
        return isValid;
    }

    public boolean renameFile(FileItem item, String newName)
    {
        boolean isValid = false;
        int index = this.items.indexOf(item);
        if (index >= 0)
        {
            // The item's directory is joined to the new name with a slash; for example,
            // /sdcard/docs and a.txt give /sdcard/docs/a.txt.
            File file = new File(item.getFileInfo().getDirectory() + "/" + newName);
            isValid = item.updateFile(file);
            // A failed rename keeps the entry of the file as it still is.
            if (isValid) {
                this.items.set(index, new FileItem(file));
            }
            notifyDataSetChanged();
        }
        return isValid;
    }

    public static class ViewHolder
    {
        public ImageView iconView;
        public TextView nameView;
        public TextView sizeView;
    }
}
