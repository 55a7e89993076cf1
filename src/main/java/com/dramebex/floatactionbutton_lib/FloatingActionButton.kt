/*
 * A circular image button drawn entirely in code. Each setter stores one value and calls
 * updateBackground. That method rebuilds a two-state oval background, sets the padding to a
 * quarter of the circle size, installs a fresh icon from getIconDrawable, and requests layout.
 * onMeasure ignores the parent's measure specs and reports the circle size for both sides. Until a
 * setter runs, the view keeps the background ImageButton gives it.
 */
package com.dramebex.floatactionbutton_lib

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.widget.ImageButton
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat

/**
 * A round button in its colour (the pressed colour while pressed) showing its icon in the middle.
 * It is always as large as its size says: 50dp normal, 40dp mini.
 */
open class FloatingActionButton @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ImageButton(context, attrs, defStyleAttr) {

    private var fabSize = SIZE_NORMAL
    /**
     * A value of 0 here is fully transparent ARGB, so the circle is invisible until a colour is
     * set.
     */
    private var colorNormal = 0
    private var colorPressed = 0
    /**
     * 0 means no icon: getIconDrawable then returns a transparent ColorDrawable.
     */
    private var iconRes = 0

    /**
     * 0 normal, 1 mini.
     */
    fun setSize(size: Int) {
        // Any value other than SIZE_MINI measures as normal.
        fabSize = size
        updateBackground()
    }

    fun setColorNormalResId(@ColorRes colorRes: Int) {
        // The colour resource is resolved right away, so later theme changes do not update it.
        colorNormal = ContextCompat.getColor(context, colorRes)
        updateBackground()
    }

    fun setColorPressedResId(@ColorRes colorRes: Int) {
        colorPressed = ContextCompat.getColor(context, colorRes)
        updateBackground()
    }

    fun setIcon(@DrawableRes icon: Int) {
        iconRes = icon
        updateBackground()
    }

    /**
     * Asked afresh on every change of size, colour, icon or state.
     */
    open fun getIconDrawable(): Drawable {
        return if (iconRes != 0) ContextCompat.getDrawable(context, iconRes)!! else ColorDrawable(Color.TRANSPARENT)
    }

    protected fun updateBackground() {
        // StateListDrawable uses the first state set that matches, and the empty set matches
        // everything, so the pressed entry has to be added first.
        background = StateListDrawable().apply {
            // Without a pressed colour the button keeps its normal colour when pressed.
            addState(intArrayOf(android.R.attr.state_pressed), circle(if (colorPressed != 0) colorPressed else colorNormal))
            addState(intArrayOf(), circle(colorNormal))
        }
        // The icon fits in the middle half of the circle.
        val padding = circleSize() / 4
        // Example: normal size at density 3 gives 150 px, so padding is 37 and the icon gets 76 x
        // 76 px.
        setPadding(padding, padding, padding, padding)
        setImageDrawable(getIconDrawable())
        // A size change alters the measured dimension, so layout must run again.
        requestLayout()
    }

    private fun circle(color: Int) = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(color)
    }

    private fun circleSize(): Int {
        val dp = if (fabSize == SIZE_MINI) 40 else 50
        // The +0.5 rounds to the nearest pixel: mini at density 1.5 gives 60.5, which becomes 60;
        // normal gives 75.5, which becomes 75.
        return (dp * resources.displayMetrics.density + 0.5f).toInt()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val size = circleSize()
        // setMeasuredDimension is the required outcome of onMeasure; layout_width and
        // layout_height have no effect on this view.
        setMeasuredDimension(size, size)
    }

    companion object {
        const val SIZE_NORMAL = 0
        const val SIZE_MINI = 1
    }
}
