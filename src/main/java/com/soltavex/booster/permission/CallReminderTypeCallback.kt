/*
 * Permission callback that stores the call reminder type from the request outcome. A -2 result
 * also records that the phone permission was denied forever. A grant whose fromDialog flag is true
 * chains a contacts permission request. The caller's callback then receives the same result.
 */
package com.soltavex.booster.permission

import android.Manifest
import androidx.fragment.app.FragmentActivity
import app.call.reminder.CallReminderSettings
import app.device.SharedPrefs
import app.permission.request.PermissionCallback
import app.permission.request.PermissionChecker

/**
 * type is stored only on a grant; for example, type 1 with result -1 stores 2 instead.
 */
class CallReminderTypeCallback internal constructor(
    private val type: Int,
    private val activity: FragmentActivity,
    private val callback: HostPermissionCallback?
) : PermissionCallback {
    override fun invoke(result: Int, fromDialog: Boolean) {
        // any result other than granted (0) falls back to type 2
        CallReminderSettings.setCallReminderType(if (result != 0) 2 else type)

        if (result == -2) {
            SharedPrefs.putPref("PHONE_PERMISSION_DENIED_FOREVER", true)
        } else if (result == 0 && fromDialog) {
            PermissionChecker.requestPermissions(activity, Manifest.permission.READ_CONTACTS)
        }

        callback?.invoke(result)
    }
}
