/*
 * Requests the read and write external storage permissions and keeps a persisted "denied forever"
 * flag in step with the outcome. A -2 result sets the flag before the caller's callback runs. A
 * later check that finds both permissions granted clears it, for example after the user grants
 * access in system settings. So the flag reflects the latest known state.
 */
package com.soltavex.booster.permission

import android.Manifest
import androidx.fragment.app.FragmentActivity
import app.device.SharedPrefs
import app.permission.request.PermissionChecker

object BoosterPermissionsHelper {
    // region -- external storage

    private val storagePermissions = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    @JvmStatic
    fun requestStoragePermissionsInActivity(activity: FragmentActivity, callback: HostPermissionCallback?) {
        // The second callback argument is ignored; only the result code is forwarded, after the
        // flag has been written.
        PermissionChecker.requestPermissions(activity, *storagePermissions) { result, _ ->
            // -2: denied forever
            if (result == -2) {
                SharedPrefs.putPref("EXTERNAL_STORAGE_PERMISSION_DENIED_FOREVER", true)
            }
            callback?.invoke(result)
        }
    }

    @JvmStatic
    fun isStoragePermissionDeniedForever(): Boolean =
            SharedPrefs.getPref("EXTERNAL_STORAGE_PERMISSION_DENIED_FOREVER", false)

    @JvmStatic
    fun hasStoragePermissions(): Boolean {
        // Clearing here lets a grant made outside the app reset the stored flag the next time this
        // check runs.
        val hasPermissions = PermissionChecker.hasPermissions(*storagePermissions)

        if (hasPermissions) {
            SharedPrefs.putPref("EXTERNAL_STORAGE_PERMISSION_DENIED_FOREVER", false)
        }

        return hasPermissions
    }

    // endregion
}
