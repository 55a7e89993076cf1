// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator): the view that holds a
// navigator and passes the pager's scrolling and selection on to it.
package net.lucode.hackware.magicindicator

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class MagicIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    var navigator: CommonNavigator? = null
        set(value) {
            field = value
            removeAllViews()
            if (value != null) {
                addView(value, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
                value.build()
            }
        }

    fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        navigator?.onPageScrolled(position, positionOffset)
    }

    fun onPageSelected(position: Int) {
        navigator?.onPageSelected(position)
    }

    fun onPageScrollStateChanged(state: Int) {
        navigator?.onPageScrollStateChanged(state)
    }
}
