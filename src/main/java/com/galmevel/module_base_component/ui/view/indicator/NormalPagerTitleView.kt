/*
 * A tab title that switches its paint to fake bold once it is at least half entered and back to
 * regular once it is at least half left. The parent's color transition still runs.
 */
package com.galmevel.module_base_component.ui.view.indicator

import android.content.Context
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

/**
 * 选中过半时文字加粗的标题
 */
class NormalPagerTitleView(context: Context) : ColorTransitionPagerTitleView(context) {


    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
        super.onEnter(index, totalCount, enterPercent, leftToRight)
        // Below 0.5 nothing changes, so the boldness flips midway through a swipe and otherwise
        // keeps its last state.
        if (enterPercent >= 0.5f) paint.isFakeBoldText = true
    }

    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
        super.onLeave(index, totalCount, leavePercent, leftToRight)
        if (leavePercent >= 0.5f) paint.isFakeBoldText = false
    }

}
