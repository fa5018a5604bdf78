/*
 * Builds a plain Android dialog from a content view, a cancelable flag and an optional theme, all
 * collected by the nested DialogBuilder. The builder inflates the layout and wires click listeners
 * onto its views. build() passes the builder to a constructor, which copies the view and flag into
 * fields, and onCreate applies them when the dialog is first created. Because setClickListener
 * looks views up in the inflated layout, setContentLayout must be called before it.
 */
package app.permission;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

public class PermissionDialog extends Dialog {
    public boolean cancelable;
    public View contentView;

    public PermissionDialog(DialogBuilder builder) {
        super(DialogBuilder.getContext(builder));
        this.contentView = DialogBuilder.getView(builder);
        this.cancelable = DialogBuilder.isCancelable(builder);
    }

    public PermissionDialog(DialogBuilder builder, int themeId) {
        super(DialogBuilder.getContext(builder), themeId);
        this.contentView = DialogBuilder.getView(builder);
        this.cancelable = DialogBuilder.isCancelable(builder);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values were copied from the builder at construction, so changing the builder after
        // build() does not affect this dialog.
        setContentView(this.contentView);
        setCancelable(this.cancelable);
    }

    public static final class DialogBuilder {
        public Context context;
        public boolean cancelable;
        public View view;
        /**
         * -1 marks that no theme was chosen; build() then uses the constructor that takes no theme
         * id.
         */
        public int themeId = -1;

        public DialogBuilder(Context context) {
            this.context = context;
        }

        public static Context getContext(DialogBuilder builder) {
            return builder.context;
        }

        public static View getView(DialogBuilder builder) {
            return builder.view;
        }

        public static boolean isCancelable(DialogBuilder builder) {
            return builder.cancelable;
        }

        public DialogBuilder setThemeId(int themeId) {
            this.themeId = themeId;
            return this;
        }

        public DialogBuilder setContentLayout(int layoutId) {
            this.view = View.inflate(this.context, layoutId, null);
            return this;
        }

        public DialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public DialogBuilder setClickListener(int viewId, View.OnClickListener listener) {
            this.view.findViewById(viewId).setOnClickListener(listener);
            return this;
        }

        public PermissionDialog build() {
            if (this.themeId == -1) {
                return new PermissionDialog(this);
            }
            return new PermissionDialog(this, this.themeId);
        }
    }
}
