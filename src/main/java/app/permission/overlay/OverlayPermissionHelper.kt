/*
 * Sends the user to the system overlay settings for this package, then shows a hint activity once
 * the calling activity stops. The shared shouldShowHint flag ties the two steps together:
 * requestPermission sets it, and showPermissionHint clears it as it launches the hint. A hint
 * therefore appears at most once per request. Instances hand request code 102 and the system alert
 * window op string to PermissionRequester.
 */
package app.permission.overlay

import android.annotation.TargetApi
import android.app.Activity
import android.app.AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import app.device.isOverlayPermissionDenied
import app.device.showGuideHint
import app.permission.request.PermissionRequester
import com.soltavex.booster.permission.overlay.OverlayPermissionHintActivity

@TargetApi(Build.VERSION_CODES.M)
class OverlayPermissionHelper(host: Activity) :
    PermissionRequester(host, 102, permissions) {

    companion object OverlayCompanion {

        private val permissions = arrayOf(OPSTR_SYSTEM_ALERT_WINDOW)

        /**
         * Shared by all instances and callers; it is true only between a request and the first
         * hint shown after it.
         */
        var shouldShowHint: Boolean = false

        @JvmStatic
        fun isOverlayPermissionMissing(): Boolean = isOverlayPermissionDenied()

        fun requestPermission(activity: Activity) {
            // Uses the same request code, 102, that the class passes to its superclass
            // constructor.
            activity.startActivityForResult(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.packageName)), 102)
            // Set before the stop listener is armed, so showPermissionHint finds it true when the
            // activity stops.
            shouldShowHint = true
            activity.showGuideHint { showPermissionHint(it) }
        }

        fun showPermissionHint(activity: Activity) {
            if (shouldShowHint) {
                shouldShowHint = false

                activity.startActivity(Intent(activity, OverlayPermissionHintActivity::class.java))
            }
        }
    }

    override fun canRequestAgain(): Boolean = false
}
