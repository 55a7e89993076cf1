/*
 * Helpers for runtime permissions: one checks every grant result, the other lists the permissions
 * not yet granted.
 */
package com.dramebex.smartmusic.data

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

/**
 * 是否全部授权
 */
fun IntArray.hasAllPermissionGranted(): Boolean {
    // An empty array counts as all granted.
    return all { it == PackageManager.PERMISSION_GRANTED }
}

/**
 * 过滤未授权权限
 */
fun Context.filterDeniedPermissions(permissions: List<String>): Array<String> {
    return permissions.filter {
        // Keeps the input order of the permissions that are still denied.
        ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
    }.toTypedArray()
}
