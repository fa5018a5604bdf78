/*
 * A hint dialog that invites the user to grant usage access. It logs a show event when displayed
 * and a click event when confirmed. Confirming opens the usage access settings and then registers
 * a guide hint that shows the usage stats hint screen.
 */
package com.soltavex.booster.permission.usagestats

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import app.analytics.GaLogger
import app.device.openUsageAccessSettings
import app.device.showGuideHint
import app.permission.request.HintDialog
import app.permission.usagestats.UsageStatsPermissionHelper
import com.soltavex.booster.R
import com.soltavex.booster.ad.config.FitWidthImageView

class UsageStatsHint(permissionGuide: UsageStatsPermissionHelper) : HintDialog(permissionGuide) {

    override fun getConfirmText(): String {
        return "OK"
    }

    override fun getIconTint(): Int {
        return Color.WHITE
    }

    override fun onConfirmed(activity: Activity) {
        // This flag is set before settings opens, so any code that reads
        // UsageStatsPermissionHelper.shouldShowHint sees it as soon as the user arrives there.
        UsageStatsPermissionHelper.shouldShowHint = true
        // The value 101 is passed along with the call that opens the usage access settings screen.
        activity.openUsageAccessSettings(101)
        GaLogger.logEvent("Cool Down Permission Popup", "Cool Down Permission Popup Click")
        // Registered after settings is opened. The callback shows the usage stats hint screen
        // from the activity it receives.
        activity.showGuideHint {
            UsageStatsPermissionHelper.showUsageStatsHint(it)
        }
    }

    override fun onShown() {
        GaLogger.logEvent("Cool Down Permission Popup", "Cool Down Permission Popup Show")
    }

    override fun bindContent(parent: FrameLayout) {
        // The layout is inflated directly into parent, so the findViewById below can locate
        // header_image. The header is then given a ratio of 1f.
        View.inflate(context, R.layout.dialog_usage_stats_permission_hint, parent)
        findViewById<FitWidthImageView>(R.id.header_image).setRatio(1f)
    }
}
