/*
 * Issues runtime permission requests and routes each result to the callback that made it. Every
 * request takes a fresh code from a counter, the callback is stored under that code, and the
 * result removes it and passes on a single status: 0 for granted, -1 for denied, -2 for denied
 * forever. Both maps are cleared on destroy.
 */
package app.permission.request

import android.app.Dialog
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.collection.ArrayMap
import java.util.concurrent.atomic.AtomicInteger

internal class PermissionFragment : Fragment() {

    /**
     * Starts at 0x64, which is 100, and getAndIncrement hands out 100, 101, 102 and so on, so
     * pending requests never share a code while this instance lives.
     */
    private val requestCodeCounter = AtomicInteger(0X64)
    /**
     * permission request callbacks
     */
    private val permissionCallbacks = ArrayMap<Int, PermissionCallback?>()

    /**
     * activity result callback
     */
    private val activityResultCallbacks = ArrayMap<Int, ActivityResultCallback?>()

    /**
     * Pending callbacks are dropped here, so a result that arrives after destroy invokes nothing.
     */
    override fun onDestroy() {
        permissionCallbacks.clear()
        activityResultCallbacks.clear()
        super.onDestroy()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Retaining the instance keeps the counter and both maps across configuration changes, so
        // in-flight codes still find their callbacks.
        setRetainInstance(true)
    }

    fun requestPermissionsWithDialog(
        dialog: Lazy<Dialog>?,
        permissions: Array<String>,
        callback: PermissionCallback?
    ) {
        // When a rationale is due and a dialog is given, only the dialog is shown: no request is
        // sent and the callback is neither stored nor invoked here.
        if (PermissionChecker.shouldShowRationale(this, *permissions) && dialog != null) {
            dialog.value.show()
        } else {
            requestPermissionsWithCallback(permissions, callback)
        }
    }

    fun requestPermissionsWithCallback(permissions: Array<String>, callback: PermissionCallback?) {
        val requestCode = requestCodeCounter.andIncrement
        permissionCallbacks[requestCode] = callback
        requestPermissions(permissions, requestCode)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // 0: granted, -2: denied forever, -1: denied
        val result = when {
            PermissionChecker.allGranted(*grantResults) -> 0
            !PermissionChecker.shouldShowRationale(this, *permissions) -> -2
            else -> -1
        }

        // Removing the callback means it fires at most once, and an unknown code does nothing; the
        // second argument passed is always true.
        permissionCallbacks.remove(requestCode)?.let {
            it.invoke(result, true)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        activityResultCallbacks.remove(requestCode)?.let {
            it.invoke(resultCode, data)
        }
    }
}
