/*
 * Reports whether this app's ApplicationInfo carries FLAG_DEBUGGABLE, and returns false if the
 * package lookup throws.
 */
package com.dramebex.common.util

import android.content.Context
import android.content.pm.PackageManager

fun Context.isAppDebug(): Boolean {
    return try {
        packageManager.getApplicationInfo(packageName, 0).flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE != 0
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
        false
    }
}
