/*
 * Drives one permission request for a fixed activity, request code and permission set. request()
 * first runs checkRequest, which stops when the permissions are already held, when they are
 * recorded as denied, or when a passive request is past the limit decided by a subclass's
 * canRequestAgain. Otherwise it shows the registered HintDialog, or goes straight to the system
 * prompt with requestCode.
 */
package app.permission.request;

import android.app.Activity;
import android.content.DialogInterface;

import app.permission.PermissionPrefs;
import app.device.Log2;

import java.util.ArrayList;
import java.util.List;

public abstract class PermissionRequester {
    public final Activity activity;
    public HintDialog hintDialog;
    public final List<PermissionListener> listeners;
    public DialogInterface.OnDismissListener dismissListener;
    public final String[] permissions;
    public final int requestCode;

    // 权限唯一key，用于区分是什么权限
    public final String permissionKey;

    public PermissionRequester(Activity activity, int requestCode, String[] permissions) {
        this.listeners = new ArrayList<>();
        this.activity = activity;
        this.requestCode = requestCode;
        this.permissions = permissions;

        // Joined with "_" in array order; in this class it is used only as a log tag.
        this.permissionKey = PermissionUtils.joinKeys(permissions);
        addListener(new PermissionListener() {});
    }

    public abstract boolean canRequestAgain();

    public void setHintDialog(HintDialog hintDialog) {
        this.hintDialog = hintDialog;
    }

    public void showSystemRequest() {
        PermissionUtils.requestPermissions(activity, requestCode, permissions);
        Log2.infoWithTag("显示系统权限申请对话框", permissionKey);
    }

    public void addListener(PermissionListener listener) {
        listeners.add(listener);
    }

    public final void request(boolean isPassive) {
        if (!checkRequest(isPassive, permissions)) return;

        if (hintDialog != null && !activity.isFinishing()) {
            this.hintDialog.show();
            Log2.infoWithTag("显示权限申请说明对话框", permissionKey);
        } else {
            showSystemRequest();
        }
    }

    // 检查是否需要申请权限
    public boolean checkRequest(boolean isPassive, String[] permissions) {
        if (PermissionUtils.hasPermissions(permissions)) {
            Log2.infoWithTag("已经拥有权限", permissionKey);
            return false;
        }

        if (PermissionPrefs.isPermissionDenied(this.permissions)) {
            Log2.infoWithTag("用户永久拒绝授予该权限", permissionKey);
            return false;
        }

        // Passive requests are limited by canRequestAgain. Each accepted one increments the stored
        // counter before anything is shown, so a prompt the user ignores still counts. Non-passive
        // requests skip both the limit and the counter.
        if (isPassive) {
            if (canRequestAgain()) {
                PermissionPrefs.incrementAutoRequestCount(this.permissions);
                return true;
            }
            Log2.infoWithTag("已经达到非用户发起权限申请的最大次数", permissionKey);
            return false;
        }
        return true;
    }

}
