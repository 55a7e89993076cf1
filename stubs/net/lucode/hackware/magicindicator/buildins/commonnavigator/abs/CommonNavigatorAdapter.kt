// Stand-in for MagicIndicator's CommonNavigatorAdapter, IPagerTitleView and IPagerIndicator
// (net.lucode.hackware.magicindicator.buildins.commonnavigator.abs).
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs

import android.content.Context
import android.view.View

abstract class CommonNavigatorAdapter {
    abstract fun getCount(): Int

    /** A View implementing IPagerTitleView; its own click listener is left to it. */
    abstract fun getTitleView(context: Context, index: Int): IPagerTitleView

    /** A View implementing IPagerIndicator, or null for none. */
    abstract fun getIndicator(context: Context): IPagerIndicator?
}

/** enterPercent / leavePercent run from 0 to 1 as the title becomes / stops being the selected one. */
interface IPagerTitleView {
    /**
     * The library's IPagerTitleView also declares onSelected and onDeselected.
     */
    fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean)
    fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean)
}

/**
 * The library's indicator gets PositionData, not views, and a three-argument onPageScrolled.
 */
interface IPagerIndicator {
    /** The title views, laid out in the same frame as the indicator. */
    fun onPositionDataProvide(titles: List<View>)
    fun onPageScrolled(position: Int, positionOffset: Float)
}
