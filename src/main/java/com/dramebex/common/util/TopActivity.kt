/*
 * Tests whether the top activity of the most recent task has a class name containing the given
 * text.
 */
package com.dramebex.common.util

import android.app.ActivityManager
import android.content.Context

fun Context.isTopActivity(className: String): Boolean {
    val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    val info = manager.getRunningTasks(1)[0].topActivity
    // This is a substring match, so "Main" also matches "MainActivity".
    return info?.className?.contains(className) == true
}
