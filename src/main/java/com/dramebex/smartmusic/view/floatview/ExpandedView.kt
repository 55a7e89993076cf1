/*
 * A floating action button that knows how far it travels when its menu fans out. setExpandOffset
 * stores the full offset, and the two animatorTranslation methods scale it by the animation's
 * progress from 0 to 1.
 */
package com.dramebex.smartmusic.view.floatview

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.dramebex.common.base.BaseApplication
import com.dramebex.common.util.AppUtils
import com.dramebex.floatactionbutton_lib.FloatingActionButton
import org.jetbrains.anko.dip

class ExpandedView : FloatingActionButton {
    private var dx = 0F
    private var dy = 0F

    constructor(context: Context) : super(context) {
        setSize(SIZE_NORMAL)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setSize(SIZE_NORMAL)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setSize(SIZE_NORMAL)
    }

    fun animatorTranslationX(translateValue: Float): Float {
        val layoutParams = layoutParams as FrameLayout.LayoutParams
        // Mirrors the x offset when the button sits right of screen centre, so it fans inward.
        // With dx 100 at progress 0.5, the result is 50, or -50 on the right half.
        return (if (layoutParams.marginStart > AppUtils.screenWidth / 2) -translateValue else translateValue)
                .times(dx)
    }

    fun animatorTranslationY(translateValue: Float): Float = -translateValue.times(dy)

    fun setExpandOffset(dx: Float, dy: Float) {
        this.dx = dx
        this.dy = dy
    }
}

/**
 * Initialized when this file's class loads, so BaseApplication.app must already be set.
 */
val ExpandedViewSize = BaseApplication.app.dip(50)
