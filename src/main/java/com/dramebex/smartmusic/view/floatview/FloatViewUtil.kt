/*
 * Builds default overlay window params for the floating views, with top-left gravity so x and y
 * count from the top-left corner.
 */
package com.dramebex.smartmusic.view.floatview

import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.WindowManager

object FloatViewUtil {
    /*
    * 返回一个默认配置的LayoutParams
    * */
    fun layoutParams(width: Int, height: Int): WindowManager.LayoutParams {
        val params = WindowManager.LayoutParams()
        // From Android O on, overlay windows need TYPE_APPLICATION_OVERLAY.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        } else {
            params.type = WindowManager.LayoutParams.TYPE_PHONE
        }
        // The window takes no key focus and lets touches outside it pass on.
        params.flags =
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
        params.format = PixelFormat.RGBA_8888
        params.width = width
        params.height = height
        params.gravity = Gravity.START or Gravity.TOP
        return params
    }

}
