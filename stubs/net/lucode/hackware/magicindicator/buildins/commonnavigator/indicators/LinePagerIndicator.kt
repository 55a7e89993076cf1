// Stand-in for MagicIndicator's LinePagerIndicator
// (net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators): a rounded line along
// the bottom under the selected title, moving with the pager.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators

import android.animation.ArgbEvaluator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.View
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator

class LinePagerIndicator(context: Context) : View(context), IPagerIndicator {
    /**
     * The library also has MODE_WRAP_CONTENT (1), which fits the line to the title's text, and x
     * and y offsets; none exist here.
     */
    companion object {
        /** The line spans the title. */
        const val MODE_NORMAL = 0
        /** The line is lineWidth wide, centred under the title. */
        const val MODE_EXACTLY = 2
    }

    var mode = MODE_NORMAL
    /**
     * lineWidth and lineHeight start at 0 here, so the line is invisible until they are set; the
     * library defaults lineHeight to 3dp and lineWidth to 10dp.
     */
    var lineWidth = 0f
    var lineHeight = 0f
    var roundRadius = 0f
    /** Moves the line's left end, endInterpolator its right end. */
    var startInterpolator: Interpolator = LinearInterpolator()
    var endInterpolator: Interpolator = LinearInterpolator()

    private var colors = intArrayOf(Color.BLACK)
    private var titles: List<View> = emptyList()
    private var position = 0
    private var positionOffset = 0f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()

    /** One colour per title, cycling; blended while moving between titles. */
    fun setColors(vararg colors: Int) {
        this.colors = colors
    }

    override fun onPositionDataProvide(titles: List<View>) {
        this.titles = titles
    }

    override fun onPageScrolled(position: Int, positionOffset: Float) {
        this.position = position
        this.positionOffset = positionOffset
        invalidate()
    }

    private fun left(title: View) = if (mode == MODE_EXACTLY) (title.left + title.right - lineWidth) / 2 else title.left.toFloat()

    private fun right(title: View) = if (mode == MODE_EXACTLY) (title.left + title.right + lineWidth) / 2 else title.right.toFloat()

    override fun onDraw(canvas: Canvas) {
        val current = titles.getOrNull(position) ?: return
        val next = titles.getOrNull(position + 1) ?: current
        rect.left = left(current) + (left(next) - left(current)) * startInterpolator.getInterpolation(positionOffset)
        rect.right = right(current) + (right(next) - right(current)) * endInterpolator.getInterpolation(positionOffset)
        rect.top = height - lineHeight
        rect.bottom = height.toFloat()
        paint.color = ArgbEvaluator().evaluate(
            positionOffset, colors[position % colors.size], colors[(position + 1) % colors.size]
        ) as Int
        canvas.drawRoundRect(rect, roundRadius, roundRadius, paint)
    }
}
