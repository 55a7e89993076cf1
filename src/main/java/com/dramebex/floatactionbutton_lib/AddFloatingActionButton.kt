/*
 * Extends the floating button with a plus icon drawn in code instead of loaded from resources.
 * setDrawableState stores the state and calls the base updateBackground, which asks
 * getIconDrawable for the icon; this class overrides that method to return a fresh PlusDrawable
 * for the state. The drawable has no intrinsic size, so ImageView stretches it over the content
 * area the base class leaves inside its padding. The stroke width is given in dp and converted
 * with the screen density.
 */
package com.dramebex.floatactionbutton_lib

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.drawable.Drawable
import android.util.AttributeSet

/**
 * A floating button whose icon is a drawn plus.
 */
open class AddFloatingActionButton(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    FloatingActionButton(context, attrs, defStyleAttr) {

    /**
     * Starts collapsed, so the first icon built is the thick white plus.
     */
    private var plusState = STATE_COLLAPSED

    /**
     * 0 expanded: a thin light-grey plus (turned into a close sign by the caller); 1 collapsed: a
     * thick white plus.
     */
    fun setDrawableState(state: Int) {
        plusState = state
        updateBackground()
    }

    override fun getIconDrawable(): Drawable {
        // Thickness is in dp. At density 2 the expanded stroke is 4 px and the collapsed stroke is
        // 6 px.
        val density = resources.displayMetrics.density
        // Any value other than 0 draws the collapsed look.
        return if (plusState == STATE_EXPANDED) {
            PlusDrawable(Color.LTGRAY, 2 * density)
        } else {
            PlusDrawable(Color.WHITE, 3 * density)
        }
    }

    /**
     * No intrinsic size: the plus fills the bounds it is given.
     */
    private class PlusDrawable(color: Int, thickness: Float) : Drawable() {
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.color = color
            strokeWidth = thickness
            strokeCap = Paint.Cap.ROUND
        }

        override fun draw(canvas: Canvas) {
            val cx = bounds.exactCenterX()
            val cy = bounds.exactCenterY()
            // The arm is shortened by a full stroke width so the round caps, which reach half a
            // stroke past each end, stay inside the bounds. For 50x50 bounds with a 4 px stroke:
            // half = 25 - 4 = 21, and the caps end at 23.
            val half = minOf(bounds.width(), bounds.height()) / 2f - paint.strokeWidth
            canvas.drawLine(cx - half, cy, cx + half, cy, paint)
            canvas.drawLine(cx, cy - half, cx, cy + half, paint)
        }

        /**
         * invalidateSelf makes the host view redraw with the new alpha.
         */
        override fun setAlpha(alpha: Int) {
            paint.alpha = alpha
            invalidateSelf()
        }

        override fun setColorFilter(colorFilter: ColorFilter?) {
            paint.colorFilter = colorFilter
            invalidateSelf()
        }

        /**
         * Everything outside the two lines is transparent, so the drawable reports itself as
         * translucent.
         */
        @Deprecated("Deprecated in Java")
        override fun getOpacity() = PixelFormat.TRANSLUCENT
    }

    companion object {
        const val STATE_EXPANDED = 0
        const val STATE_COLLAPSED = 1
    }
}
