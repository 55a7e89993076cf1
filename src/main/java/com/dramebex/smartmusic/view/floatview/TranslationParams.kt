package com.dramebex.smartmusic.view.floatview

import android.view.View
import android.view.WindowManager

/**
 * Exposes x and y for property animators; setting either moves the view in the window
 * by updating its layout params.
 */
class TranslationParams(
    val view: View,
    val windowManager: WindowManager,
    val params: WindowManager.LayoutParams
) {
    /**
     * Values start as copies of params. Each set pushes the change to the window, so every
     * animation frame costs one updateViewLayout call.
     */
    var x: Int = params.x
        set(value) {
            field = value
            params.x = value
            windowManager.updateViewLayout(view, params)
        }

    var y: Int = params.y
        set(value) {
            field = value
            params.y = value
            windowManager.updateViewLayout(view, params)
        }
}
