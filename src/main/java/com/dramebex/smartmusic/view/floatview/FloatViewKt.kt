@file:JvmName("FloatViewKt")

package com.dramebex.smartmusic.view.floatview

import com.dramebex.common.base.BaseApplication
import org.jetbrains.anko.dip

val EXPAND_VIEW_WIDTH = BaseApplication.app.dip(30)
const val EXPANDED_PLUS_ROTATION = 135f
const val COLLAPSED_PLUS_ROTATION = 0f
const val DRAWABLE_ANIMATION_DURATION = 200L
val EXPAND_RADIUS = BaseApplication.app.dip(95)
/**
 * Angle in radians. TOTAL_ANGLE is a half turn with START_ANGLE trimmed from both ends.
 */
const val START_ANGLE = 0.17453292649980456
const val TOTAL_ANGLE = Math.PI - START_ANGLE * 2
