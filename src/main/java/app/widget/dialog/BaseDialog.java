/*
 * Base for custom dialogs. onCreate asks the subclass for its view, makes the window transparent
 * and full width with optional side padding, and then hands the view to initView for setup. show
 * calls the onShown hook only when the dialog is actually showing.
 */
package app.widget.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Dialog that builds its content in createContentView and spans the screen width less
 * getDialogPadding() on each side.
 */
public abstract class BaseDialog extends Dialog {

    public BaseDialog(Activity activity) {
        super(activity);
    }

    public int getDialogPadding() {
        return 0;
    }

    public abstract View createContentView();

    public void initView(View contentView) {
    }

    public boolean isCancelOnTouchOutside() {
        return true;
    }

    public void onShown() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before setContentView, which the window requires for feature requests.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View content = createContentView();
        setContentView(content);
        Window window = getWindow();
        // A transparent background lets the content draw its own shape, without the window's
        // default frame around it.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        int padding = getDialogPadding();
        // Example: a padding of 40 on a 1080-pixel-wide screen leaves 1000 pixels for the content.
        window.getDecorView().setPadding(padding, 0, padding, 0);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setCanceledOnTouchOutside(isCancelOnTouchOutside());
        initView(content);
    }

    @Override
    public void show() {
        super.show();
        // onShown runs only if the dialog is showing once show returns.
        if (isShowing()) {
            onShown();
        }
    }
}
