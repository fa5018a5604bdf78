/*
 * Shows cancelable list dialogs for an activity and keeps the last created dialog in a static
 * field so dismissAfterDelay can close it later. Both show methods inflate the same list layout,
 * attach a MenuAdapter and hand the view to the AlertDialogFactory builder. Each new dialog
 * overwrites the stored reference, so only the most recent one is reachable through getDialog.
 */
package app.device;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.soltavex.booster.R;

import app.widget.dialog.AlertDialogFactory;

public class PopupHelper {
    public static Dialog dialog;
    public static PopupWindow popupWindow;

    public static Dialog getDialog() {
        return dialog;
    }

    public static PopupWindow getPopupWindow() {
        return popupWindow;
    }

    /**
     * Close pops after a delay
     */
    public static void dismissAfterDelay() {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one. The fields are read when the 250 ms delay expires, not when scheduling, so
        // whatever is stored at that moment is dismissed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PopupHelper.getDialog() != null)
                    PopupHelper.getDialog().dismiss();
                if (PopupHelper.getPopupWindow() != null)
                    PopupHelper.getPopupWindow().dismiss();
            }
        }, 250);
    }

    /**
     * Every row, recycled or new, gets the pop_menu_selector background; binding the text is left
     * to ArrayAdapter.
     */
    public static class MenuAdapter extends ArrayAdapter<String> {

        public MenuAdapter(Context context, int resource, String[] objects) {
            super(context, resource, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            view.setBackgroundResource(R.drawable.pop_menu_selector);
            return view;
        }
    }

    /**
     * The parent argument is not used. The click listener receives item positions that match the
     * order of list.
     */
    public static void showListDialogWithTitle(Activity activity, String[] list, AdapterView.OnItemClickListener listener, View parent, String title) {
        MenuAdapter menuAdapter = new MenuAdapter(activity, R.layout.simple_list_item, list);
        View view = activity.getLayoutInflater().inflate(R.layout.action_more_list, null);
        ListView moreListView = view.findViewById(R.id.listView);
        moreListView.setAdapter(menuAdapter);
        // Removing the divider and setting a title are the only differences from showListDialog.
        moreListView.setDivider(null);
        moreListView.setOnItemClickListener(listener);
        AlertDialogFactory.AlertDialogBuilder builder = new AlertDialogFactory.AlertDialogBuilder(activity);
        builder.setCancelable(true);
        builder.setCanceledOnTouchOutside(true);
        builder.setView(view);
        builder.setTitle(title);

        // With ten or more items, for example 12, the builder is made scrollable; with 9 items or
        // a null list it is not.
        if (list != null && list.length >= 10)
            builder.setScrollable(true);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Same flow as showListDialogWithTitle but with no title and the list's default divider;
     * parent is likewise unused.
     */
    public static void showListDialog(Activity activity, String[] list, AdapterView.OnItemClickListener listener, View parent) {
        MenuAdapter menuAdapter = new MenuAdapter(activity, R.layout.simple_list_item, list);
        View view = activity.getLayoutInflater().inflate(R.layout.action_more_list, null);
        ListView moreListView = view.findViewById(R.id.listView);
        moreListView.setAdapter(menuAdapter);
        moreListView.setOnItemClickListener(listener);
        AlertDialogFactory.AlertDialogBuilder builder = new AlertDialogFactory.AlertDialogBuilder(activity);
        builder.setCancelable(true);
        builder.setCanceledOnTouchOutside(true);

        if (list != null && list.length >= 10)
            builder.setScrollable(true);
        builder.setView(view);
        dialog = builder.create();
        dialog.show();
    }
}
