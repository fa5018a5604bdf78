/*
 * Shows an explanation dialog before the system permission prompt, built on BaseDialog with a
 * confirm button, a tinted close icon and a container that subclasses fill. Constructing one
 * registers it on its PermissionRequester, so the requester's request() shows this dialog instead
 * of going straight to the system prompt. Confirm asks the system for the permissions and then
 * calls onConfirmed. Close notifies the requester's dismiss listener. Both then dismiss the
 * dialog.
 */
package app.permission.request;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import app.widget.dialog.BaseDialog;
import app.device.Log2;
import app.device.SystemUtils;

import com.soltavex.booster.R;

public abstract class HintDialog extends BaseDialog {
    public final PermissionRequester requester;

    public abstract void onConfirmed(Activity activity);

    public abstract void bindContent(FrameLayout contentLayout);

    public abstract String getConfirmText();

    public abstract int getIconTint();


    public HintDialog(PermissionRequester requester) {
        super(requester.activity);
        this.requester = requester;
        // From here on, requester.request() shows this dialog rather than the system prompt, as
        // long as the activity is not finishing.
        requester.setHintDialog(this);
    }

    @Override
    public int getDialogPadding() {
        return SystemUtils.dpToPxSystem(20.0f);
    }

    @Override
    public View createContentView() {
        return View.inflate(getContext(), R.layout.dialog_permission_hint, null);
    }

    @Override
    public void initView(View contentView) {
        ImageView cancelView = (ImageView) findViewById(R.id.permission_cancel);
        FrameLayout contentLayout = (FrameLayout) findViewById(R.id.content_container);
        ((Button) findViewById(R.id.permission_confirm)).setText(getConfirmText());

        // 添加点击事件
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.permission_confirm) {
                    // The system prompt is requested before onConfirmed and dismiss.
                    requester.showSystemRequest();
                    onConfirmed(requester.activity);
                } else {
                    notifyCancelled();
                    Log2.info("用户在权限申请说明对话框中拒绝了");
                }
                dismiss();
            }
        };
        findViewById(R.id.permission_confirm).setOnClickListener(listener);
        cancelView.setOnClickListener(listener);

        Drawable iconDrawable = ContextCompat.getDrawable(contentView.getContext(), R.drawable.permission_hint_close);
        // Wrapping lets DrawableCompat apply the tint from getIconTint across API levels.
        iconDrawable = DrawableCompat.wrap(iconDrawable);
        DrawableCompat.setTint(iconDrawable, getIconTint());
        cancelView.setImageDrawable(iconDrawable);
        bindContent(contentLayout);
    }

    @Override
    public boolean isCancelOnTouchOutside() {
        return false;
    }

    /**
     * Does nothing when the requester has no dismiss listener; otherwise the listener receives
     * this dialog as the DialogInterface.
     */
    public void notifyCancelled() {
        if (requester.dismissListener != null)
            requester.dismissListener.onDismiss(this);
    }
}
