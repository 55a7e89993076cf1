/*
 * Dialog that inflates the given layout, then sizes, places and animates its window from the
 * constructor arguments. By default it wraps its content, is centered and uses the InfoDialog
 * theme.
 */
package com.dramebex.smartmusic.view

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import com.dramebex.smartmusic.R
import org.jetbrains.anko.wrapContent

open class AnimatedDialog @JvmOverloads constructor(
    context: Context,
    layoutResId: Int,
    resId: Int = R.style.InfoDialog,
    width: Int = wrapContent,
    height: Int = wrapContent,
    gravity: Int = Gravity.CENTER,
    animStyle: Int = 0
) : Dialog(context, resId) {
    init {
        this.setContentView(layoutResId)
        val window = this.window!!
        val attributes = window.attributes
        attributes.width = width
        attributes.height = height
        attributes.gravity = gravity
        // Writing the attributes back makes the window apply the new size and gravity.
        window.attributes = attributes
        window.setWindowAnimations(animStyle)
    }
}
