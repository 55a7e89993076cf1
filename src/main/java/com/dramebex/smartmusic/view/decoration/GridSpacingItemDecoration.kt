/*
 * Item offsets for RecyclerView, applied per item from its adapter position.
 */
package com.dramebex.smartmusic.view.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * spacing is in pixels. With spanCount columns every item gets spacing around it, shared evenly
 * between neighbouring columns; with spanCount 0 (a horizontal strip) items only get spacing
 * between each other.
 */
class GridSpacingItemDecoration(private val spanCount: Int, private val spacing: Int) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // For a view with no adapter position this returns -1. With columns, -1 % spanCount is -1
        // in Kotlin.
        val position = parent.getChildAdapterPosition(view)
        if (spanCount <= 0) {
            if (position > 0) outRect.left = spacing
            return
        }
        val column = position % spanCount
        // With spanCount 3 and spacing 30: column 0 gets left 30 and right 10, column 1 gets 20
        // and 20, column 2 gets 10 and 30. Each inner gap is then 10 + 20 = 30.
        outRect.left = spacing - column * spacing / spanCount
        outRect.right = (column + 1) * spacing / spanCount
        // Only the first row gets a top offset; every row gets a bottom one, which keeps vertical
        // gaps equal to spacing.
        if (position < spanCount) outRect.top = spacing
        outRect.bottom = spacing
    }
}
