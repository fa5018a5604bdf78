package com.soltavex.booster.permission

/**
 * Told the request result: 0 granted, -1 denied, -2 denied forever.
 */
typealias HostPermissionCallback = (Int) -> Unit
