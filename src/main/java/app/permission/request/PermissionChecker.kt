/*
 * Requests runtime permissions through a headless PermissionFragment kept in the activity's
 * fragment manager, and evaluates grant results and rationale flags.
 */
package app.permission.request

import android.content.Intent
import android.content.pm.PackageManager
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Result of a permission request: 0 granted, -1 denied, -2 denied forever; then whether the
 * system prompt was shown.
 */
typealias PermissionCallback = (Int, Boolean) -> Unit

typealias ActivityResultCallback = (Int, Intent?) -> Unit

object PermissionChecker {

    private const val FRAGMENT_TAG = "PermissionFragment"

    /**
     * Requests through the activity's retained PermissionFragment, adding it on first use.
     */
    fun requestPermissions(activity: FragmentActivity, vararg permissions: String, callback: PermissionCallback? = null) {
        val manager = activity.supportFragmentManager
        // Looked up by tag, so repeated requests reuse one fragment instead of adding another each
        // time.
        var fragment = manager.findFragmentByTag(FRAGMENT_TAG) as PermissionFragment?
        if (fragment == null) {
            fragment = PermissionFragment()
            // commitNow attaches the fragment synchronously, so it can request permissions
            // straight afterwards.
            manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNow()
        }
        fragment.requestPermissionsWithCallback(arrayOf(*permissions), callback)
    }

    fun hasPermissions(vararg permissions: String): Boolean = PermissionUtils.hasPermissions(*permissions)

    /**
     * True when at least one of the permissions needs a rationale; false for none given.
     */
    fun shouldShowRationale(fragment: Fragment, vararg permissions: String): Boolean =
            permissions.any { fragment.shouldShowRequestPermissionRationale(it) }

    /**
     * An empty array counts as all granted, since all is true when there are no elements.
     */
    fun allGranted(vararg grantResults: Int): Boolean =
            grantResults.all { it == PackageManager.PERMISSION_GRANTED }
}
