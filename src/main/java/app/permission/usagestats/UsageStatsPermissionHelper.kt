/*
 * Holds the usage access permission state and hint logic for the usage-stats flow. Instances pass
 * request code 101 and the usage-stats op string to PermissionRequester, and each new instance
 * builds a UsageStatsHint bound to itself. The companion's shared shouldShowHint flag gates
 * showUsageStatsHint, which launches the hint activity and clears the flag.
 */
package app.permission.usagestats

import android.annotation.TargetApi
import android.app.Activity
import android.app.AppOpsManager.OPSTR_GET_USAGE_STATS
import android.content.Intent
import android.os.Build
import app.device.isUsageStatsAccessDenied
import app.permission.request.PermissionRequester
import com.soltavex.booster.permission.usagestats.UsageStatsHint
import com.soltavex.booster.permission.usagestats.UsageStatsPermissionHintActivity

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class UsageStatsPermissionHelper(host: Activity) :
    PermissionRequester(host, 101, permissions) {

    companion object UsageStatsCompanion {

        private val permissions = arrayOf(OPSTR_GET_USAGE_STATS)

        /**
         * Public and shared by all instances; nothing in this class sets it to true.
         */
        var shouldShowHint: Boolean = false

        @JvmStatic
        fun isUsageStatsPermissionMissing(): Boolean = isUsageStatsAccessDenied()

        fun showUsageStatsHint(activity: Activity) {
            // Clearing the flag before launching means repeated calls start at most one hint
            // activity until the flag is set again.
            if (shouldShowHint) {
                shouldShowHint = false

                activity.startActivity(Intent(activity, UsageStatsPermissionHintActivity::class.java))
            }
        }
    }

    fun onPermissionHintResult(result: Int) { }

    override fun canRequestAgain(): Boolean = false

    /**
     * Every new helper registers its own UsageStatsHint, bound to itself, as its hint dialog.
     */
    init {
        UsageStatsHint(this)
    }
}
