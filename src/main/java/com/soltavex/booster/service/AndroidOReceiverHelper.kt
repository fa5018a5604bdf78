/*
 * On Android O and later, registers one receiver on the application context for package added and
 * package fully removed broadcasts. The registered flag makes repeated register or unregister
 * calls do nothing.
 */
package com.soltavex.booster.service

import android.annotation.TargetApi
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import app.device.lazyNone
import com.soltavex.booster.MobileGuardApplication
import com.soltavex.booster.appmonitor.GeneralReceiver

@TargetApi(Build.VERSION_CODES.O)
object AndroidOReceiverHelper {

    private val application = MobileGuardApplication.getInstance()

    /**
     * This flag pairs each registerReceiver with at most one unregisterReceiver, which would
     * otherwise throw for a receiver that is not registered.
     */
    private var registered = false

    @JvmStatic
    fun registerPackageReceiver() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !registered) {
            registered = true
            val filter = IntentFilter(Intent.ACTION_PACKAGE_ADDED)
            filter.addAction(Intent.ACTION_PACKAGE_FULLY_REMOVED)
            // Package broadcasts carry package: data URIs. Without this scheme, the filter would
            // not match them.
            filter.addDataScheme("package")
            application.registerReceiver(packageAddReceiver, filter)
        }
    }

    @JvmStatic
    fun unregisterPackageReceiver() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && registered) {
            registered = false
            application.unregisterReceiver(packageAddReceiver)
        }
    }

    /**
     * The GeneralReceiver is created on first access, so the same instance is used for both
     * registering and unregistering.
     */
    private val packageAddReceiver: GeneralReceiver by lazyNone { GeneralReceiver() }
}
