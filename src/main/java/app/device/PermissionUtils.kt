/*
 * Reports whether the app lacks overlay or usage-stats access, opens the usage access settings
 * screen, and runs a callback once a given activity stops. The overlay check and the usage-stats
 * check each ask the platform directly on every call and cache nothing, so each result reflects
 * the current grant. showGuideHint adds a one-shot lifecycle listener that removes itself on the
 * first stop of its receiver activity and then runs the block.
 */
package app.device

import android.app.Activity
import android.app.AppOpsManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import com.soltavex.booster.MobileGuardApplication

internal val application = MobileGuardApplication.getInstance()

/**
 * Runs the initializer without synchronization, so touch the value from a single thread or it may
 * be built more than once.
 */
internal fun <T> lazyNone(initializer: () -> T): Lazy<T> = lazy(LazyThreadSafetyMode.NONE, initializer)

/**
 * Picks a check by API level: canDrawOverlays on M and later, a reflective app-ops call on KitKat
 * through L, and below KitKat it returns false, so the permission counts as granted.
 */
internal fun isOverlayPermissionDenied(): Boolean {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        return !Settings.canDrawOverlays(application)
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        val manager = application.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        var value: Boolean? = null
        try {
            val method = AppOpsManager::class.java.getMethod(
                    "checkOpNoThrow",
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    String::class.java
            )
            // 24 is the hidden op code for system alert windows
            val mode = method.invoke(
                    manager,
                    24,
                    application.applicationInfo.uid,
                    application.applicationInfo.packageName
            )

            // Any mode other than MODE_ALLOWED counts as denied, for example MODE_IGNORED or
            // MODE_ERRORED.
            value = mode != AppOpsManager.MODE_ALLOWED
        } catch (e: Exception) { }

        return value ?: true
    }

    return false
}

internal fun isUsageStatsAccessDenied(): Boolean {
    // Below O this returns false, so callers on older devices treat usage access as granted.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        val application = MobileGuardApplication.getInstance()
        val manager = application.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager

        return manager.checkOpNoThrow(
                AppOpsManager.OPSTR_GET_USAGE_STATS,
                application.applicationInfo.uid,
                application.applicationInfo.packageName
        ) != AppOpsManager.MODE_ALLOWED
    }

    return false
}

internal fun Activity.openUsageAccessSettings(requestCode: Int) {
    // Below Lollipop no screen starts, so no result ever comes back for requestCode.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        return
    }
    startActivityForResult(Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), requestCode)
}

/**
 * Waits for the receiver activity to stop, for example when a settings screen covers it, then runs
 * block once with that activity; if it never stops, the listener stays registered.
 */
internal fun Activity.showGuideHint(block: (Activity) -> Unit) {
    this.application.registerActivityLifecycleCallbacks(object : ActivityLifecycleAdapter() {
        override fun onActivityStopped(activity: Activity?) {
            // Lifecycle callbacks fire for every activity in the process, so only the stop of the
            // activity that armed the hint is acted on.
            if (this@showGuideHint == activity) {
                this@showGuideHint.application.unregisterActivityLifecycleCallbacks(this)
                if (activity != null) block.invoke(activity)
            }
        }
    })
}
