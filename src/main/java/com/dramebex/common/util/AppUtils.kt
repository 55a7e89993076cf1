/*
 * Screen size in pixels, read from the application's current display metrics.
 */
package com.dramebex.common.util

import com.dramebex.common.base.BaseApplication

object AppUtils {
    /**
     * Read on each access, in pixels, so a rotation is seen.
     */
    val screenWidth: Int
        get() = BaseApplication.app.resources.displayMetrics.widthPixels

    /**
     * Like screenWidth, this is re-read on every access.
     */
    val screenHeight: Int
        get() = BaseApplication.app.resources.displayMetrics.heightPixels
}
