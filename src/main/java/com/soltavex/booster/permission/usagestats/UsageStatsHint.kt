package com.soltavex.booster.permission.usagestats

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import app.analytics.GaLogger
import core.common.app.device.openUsageAccessSettings
import core.common.app.device.showGuideHintOnStop
import app.permission.request.HintDialog
import app.permission.usagestats.UsageStatsPermissionHelper
import com.soltavex.booster.R
import com.soltavex.booster.ad.config.FitWidthImageView

class UsageStatsHint(permissionGuide: UsageStatsPermissionHelper) : HintDialog(permissionGuide) {

    override fun confirmText(): String {
        return "OK"
    }

    override fun iconTint(): Int {
        return Color.WHITE
    }

    override fun onUserConfirmed(activity: Activity) {
        // Set before the settings screen is opened.
        UsageStatsPermissionHelper.shouldShowHint = true
        // 101 is the request code used for the usage access settings launch.
        openUsageAccessSettings(activity, 101)
        GaLogger.logEvent("Cool Down Permission Popup", "Cool Down Permission Popup Click")
        // Registered after settings is opened. The callback runs the usage stats request with the
        // activity it receives.
        activity.showGuideHintOnStop {
            UsageStatsPermissionHelper.requestPermission(it)
        }
    }

    override fun onShown() {
        GaLogger.logEvent("Cool Down Permission Popup", "Cool Down Permission Popup Show")
    }

    override fun bindContent(parent: FrameLayout) {
        // Inflating with a parent attaches the layout, so the header lookup below can find it.
        View.inflate(context, R.layout.dialog_usage_stats_permission_hint, parent)
        findViewById<FitWidthImageView>(R.id.header_image).setRatio(1f)
    }
}
