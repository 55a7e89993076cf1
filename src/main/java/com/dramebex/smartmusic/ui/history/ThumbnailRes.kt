/*
 * Four thumbnail drawables that both history adapters cycle through by row position.
 */
package com.dramebex.smartmusic.ui.history

import com.dramebex.smartmusic.R

val thumbnailIds = listOf(
    R.drawable.thumbnail1,
    R.drawable.thumbnail2,
    R.drawable.thumbnail3,
    R.drawable.thumbnail4
)
