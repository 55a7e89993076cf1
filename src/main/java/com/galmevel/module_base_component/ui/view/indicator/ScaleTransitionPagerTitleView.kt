/*
 * A tab title that grows from scale 1 to scaleFactor as it becomes selected and shrinks back as it
 * is left, alongside the parent's color transition. Its pivot is set once, after the first layout.
 */
package com.galmevel.module_base_component.ui.view.indicator

import android.content.Context
import android.view.View
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * 带缩放动画的tab标题
 */
class ScaleTransitionPagerTitleView(context: Context) : ColorTransitionPagerTitleView(context) {

    /**
     * The scale of a fully selected title, so 1.6 means 160% of normal size.
     */
    private var scaleFactor = 1.6f

    init {
        //缩放锚点设为标题水平中心与文字baseline
        this.addOnLayoutChangeListener(object : OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int,
            ) {
                // The pivot needs the measured width and baseline, so it is set after layout. The
                // listener removes itself, so later size changes keep this first pivot.
                pivotX = measuredWidth * 0.5f
                pivotY = baseline.toFloat()

                removeOnLayoutChangeListener(this)
            }
        })
    }

    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
        super.onEnter(index, totalCount, enterPercent, leftToRight)
        // Scale rises linearly from 1.0 to scaleFactor. For example, enterPercent 0.5 gives 1 +
        // 0.6 × 0.5 = 1.3.
        var scale = 1.0f + (scaleFactor - 1.0f) * enterPercent
        scaleX = scale
        scaleY = scale
    }

    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
        super.onLeave(index, totalCount, leavePercent, leftToRight)
        // This mirrors onEnter. For example, leavePercent 0.25 gives 1.6 − 0.6 × 0.25 = 1.45.
        var scale = scaleFactor - (scaleFactor - 1) * leavePercent
        scaleX = scale
        scaleY = scale
    }


}
