// Stand-in for MagicIndicator's CommonNavigator
// (net.lucode.hackware.magicindicator.buildins.commonnavigator): the adapter's titles in a
// horizontally scrolling row with its indicator drawn over them, following the pager.
package net.lucode.hackware.magicindicator.buildins.commonnavigator

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import androidx.viewpager.widget.ViewPager
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class CommonNavigator(context: Context) : FrameLayout(context) {
    /**
     * The library sets this through setAdapter, which also registers for the adapter's
     * notifyDataSetChanged and rebuilds the row; here a new adapter takes effect only when build
     * runs again.
     */
    var adapter: CommonNavigatorAdapter? = null

    /** Where across the width the selected title is kept while scrolling: 0 left, 0.5 centre. */
    var scrollPivotX = 0.5f

    private val scrollView = HorizontalScrollView(context)
    private val titles = ArrayList<IPagerTitleView>()
    private var indicator: IPagerIndicator? = null
    private var selected = 0
    private var scrollState = ViewPager.SCROLL_STATE_IDLE
    private var lastScroll = 0f

    /** Builds the row from the adapter; MagicIndicator calls it when this becomes its navigator. */
    internal fun build() {
        removeAllViews()
        titles.clear()
        val adapter = adapter ?: return
        val row = LinearLayout(context)
        for (i in 0 until adapter.getCount()) {
            val title = adapter.getTitleView(context, i)
            titles.add(title)
            // Titles here always wrap their content; the library's adjust mode, which spreads
            // titles across the width by weight, has no counterpart.
            row.addView(title as View, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        }
        val content = FrameLayout(context)
        content.addView(row, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        indicator = adapter.getIndicator(context)?.also {
            it.onPositionDataProvide(titles.map { title -> title as View })
            content.addView(it as View, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        scrollView.removeAllViews()
        scrollView.isHorizontalScrollBarEnabled = false
        scrollView.isFillViewport = true
        scrollView.addView(content, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        addView(scrollView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        onPageScrolled(selected, 0f)
    }

    /** The titles at position and position + 1 trade places by positionOffset; the rest are left. */
    fun onPageScrolled(position: Int, positionOffset: Float) {
        // The library's version also takes positionOffsetPixels and calls onSelected and
        // onDeselected on the titles; this stub makes neither.
        val count = titles.size
        if (position !in 0 until count) return
        val leftToRight = position + positionOffset >= lastScroll
        lastScroll = position + positionOffset
        titles.forEachIndexed { i, title ->
            when {
                i == position && leftToRight -> title.onLeave(i, count, positionOffset, true)
                i == position -> title.onEnter(i, count, 1 - positionOffset, false)
                i == position + 1 && leftToRight -> title.onEnter(i, count, positionOffset, true)
                i == position + 1 -> title.onLeave(i, count, 1 - positionOffset, false)
                else -> title.onLeave(i, count, 1f, leftToRight)
            }
        }
        indicator?.onPageScrolled(position, positionOffset)
        val current = titles[position] as View
        val next = (titles.getOrNull(position + 1) ?: titles[position]) as View
        val center = (current.left + current.right) / 2f +
            ((next.left + next.right) - (current.left + current.right)) / 2f * positionOffset
        scrollView.scrollTo((center - scrollView.width * scrollPivotX).toInt(), 0)
    }

    /** A jump without scrolling moves at once; otherwise onPageScrolled carries it. */
    fun onPageSelected(position: Int) {
        selected = position
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) onPageScrolled(position, 0f)
    }

    fun onPageScrollStateChanged(state: Int) {
        scrollState = state
        if (state == ViewPager.SCROLL_STATE_IDLE) onPageScrolled(selected, 0f)
    }
}
