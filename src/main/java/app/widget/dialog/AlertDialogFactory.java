/*
 * Builds the app's standard dialog on a fixed layout. The builder collects texts, a view,
 * listeners and flags. create then fills the layout, hides each text or button whose text is null
 * and wires the buttons. The dialog is only built, not shown, so the caller must call show on the
 * returned object.
 */
package app.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.soltavex.booster.R;

/**
 * The app's dialog: optional title and message, an optional content view and up to three
 * buttons. A button calls its listener, then closes the dialog.
 */
public class AlertDialogFactory extends Dialog {

    /**
     * Package-private: dialogs are made through AlertDialogBuilder.create.
     */
    AlertDialogFactory(Context context) {
        super(context);
    }

    public static class AlertDialogBuilder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private View view;
        private CharSequence positiveText, negativeText, buttonText;
        private DialogInterface.OnClickListener positiveListener, negativeListener, buttonListener;
        /**
         * Both default to true, so the dialog closes on back and on an outside touch unless the
         * builder turns them off.
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        /**
         * Takes effect only when a view has been set.
         */
        private boolean scrollable;

        public AlertDialogBuilder(Context context) {
            this.context = context;
        }

        public AlertDialogBuilder setTitle(int titleId) {
            // The string is resolved at once against the builder's context.
            return setTitle(context.getString(titleId));
        }

        /** A null title shows no title row. */
        public AlertDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public AlertDialogBuilder setMessage(int messageId) {
            return setMessage(context.getString(messageId));
        }

        public AlertDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public AlertDialogBuilder setView(View view) {
            this.view = view;
            return this;
        }

        public AlertDialogBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(textId), listener);
        }

        public AlertDialogBuilder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            // A later call replaces both text and listener, since each button keeps one pair.
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public AlertDialogBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(textId), listener);
        }

        public AlertDialogBuilder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /** A single button; a null listener makes it only close the dialog. */
        public AlertDialogBuilder setButton(String text, DialogInterface.OnClickListener listener) {
            // Bound to the neutral slot and reported to its listener as BUTTON_NEUTRAL.
            buttonText = text;
            buttonListener = listener;
            return this;
        }

        public AlertDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public AlertDialogBuilder setCanceledOnTouchOutside(boolean cancel) {
            this.canceledOnTouchOutside = cancel;
            return this;
        }

        /** Gives the content a fixed height (60% of the screen) so that a long list scrolls in it. */
        public AlertDialogBuilder setScrollable(boolean scrollable) {
            this.scrollable = scrollable;
            return this;
        }

        public AlertDialogFactory create() {
            AlertDialogFactory dialog = new AlertDialogFactory(context);
            // The window feature has to be requested before setContentView, which Dialog requires.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.alert_dialog_factory);
            // Set after the content, so the window spans the screen width while its height follows
            // the content.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            showText(dialog, R.id.dialog_title, title);
            showText(dialog, R.id.dialog_message, message);
            if (view != null) {
                FrameLayout content = dialog.findViewById(R.id.dialog_content);
                content.addView(view);
                if (scrollable) {
                    // Example: on a 2000-pixel-high screen the content box gets 1200 pixels,
                    // however large the view is.
                    content.getLayoutParams().height =
                            (int) (context.getResources().getDisplayMetrics().heightPixels * 0.6f);
                }
            }
            // Each button is shown only when its text is not null; anyButton records whether any
            // of the three was.
            boolean anyButton = bindButton(dialog, R.id.dialog_negative, negativeText, negativeListener,
                    DialogInterface.BUTTON_NEGATIVE);
            anyButton |= bindButton(dialog, R.id.dialog_neutral, buttonText, buttonListener,
                    DialogInterface.BUTTON_NEUTRAL);
            anyButton |= bindButton(dialog, R.id.dialog_positive, positiveText, positiveListener,
                    DialogInterface.BUTTON_POSITIVE);
            // With no button text the whole bar is hidden, and the dialog then closes only by back
            // or outside touch, where those are allowed.
            dialog.findViewById(R.id.dialog_buttons).setVisibility(anyButton ? View.VISIBLE : View.GONE);
            return dialog;
        }

        private static void showText(Dialog dialog, int id, CharSequence text) {
            TextView textView = dialog.findViewById(id);
            textView.setText(text);
            // Only null hides the row; an empty string still shows an empty one.
            textView.setVisibility(text == null ? View.GONE : View.VISIBLE);
        }

        private static boolean bindButton(final Dialog dialog, int id, CharSequence text,
                                          final DialogInterface.OnClickListener listener, final int which) {
            showText(dialog, id, text);
            // The click handler is set even on hidden buttons, which take no clicks while GONE.
            dialog.findViewById(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The listener gets the dialog and the matching DialogInterface BUTTON_
                        // constant, as with a platform AlertDialog.
                        listener.onClick(dialog, which);
                    }
                    // The dismiss comes after the listener, so a listener cannot keep the dialog
                    // open.
                    dialog.dismiss();
                }
            });
            return text != null;
        }
    }
}
