/*
 * Resolves colors, dimensions and strings through the application context, so callers need no
 * Context of their own.
 */
package com.dramebex.common.util

import androidx.annotation.ColorRes
import androidx.annotation.DimenRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.dramebex.common.base.BaseApplication

fun getColor(@ColorRes color: Int): Int {
    return ContextCompat.getColor(BaseApplication.app, color)
}

fun getDimension(@DimenRes dimen: Int): Float {
    // Returns the value in pixels, scaled by the current display metrics, as a float.
    return BaseApplication.app.resources.getDimension(dimen)
}

fun getString(@StringRes resId: Int): String {
    return BaseApplication.app.getString(resId)
}
