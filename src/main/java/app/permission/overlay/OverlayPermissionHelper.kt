package app.permission.overlay

import android.annotation.TargetApi
import android.app.Activity
import android.app.AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW
import android.content.Intent
import android.os.Build
import app.device.isOverlayPermissionDenied
import app.permission.request.PermissionRequester
import com.soltavex.booster.permission.overlay.OverlayPermissionHintActivity

@TargetApi(Build.VERSION_CODES.M)
class OverlayPermissionHelper(host: Activity) :
    PermissionRequester(host, 102, permissions) {

    /**
     * The flag is cleared before the hint starts, so setting shouldShowHint once gives at most one
     * hint screen.
     */
    companion object OverlayCompanion {

        private val permissions = arrayOf(OPSTR_SYSTEM_ALERT_WINDOW)

        var shouldShowHint: Boolean = false

        @JvmStatic
        fun isOverlayPermissionMissing(): Boolean = !isOverlayPermissionDenied()

        fun showPermissionHint(activity: Activity) {
            if (shouldShowHint) {
                shouldShowHint = false

                activity.startActivity(Intent(activity, OverlayPermissionHintActivity::class.java))
            }
        }
    }

    /**
     * This requester never offers a repeat request.
     */
    override fun canRequestAgain(): Boolean = false
}
