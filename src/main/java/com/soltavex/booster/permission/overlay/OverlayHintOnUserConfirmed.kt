/*
 * Invoked with an activity, this function object asks OverlayPermissionHelper to request the
 * overlay permission.
 */
package com.soltavex.booster.permission.overlay

import android.app.Activity
import app.permission.overlay.OverlayPermissionHelper

object OverlayHintOnUserConfirmed : (Activity) -> Unit {
    override fun invoke(activity: Activity) {
        OverlayPermissionHelper.requestPermission(activity)
    }
}
