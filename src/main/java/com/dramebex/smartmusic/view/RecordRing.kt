/*
 * Mutable drawing state for one ring, written by RecordView's animators and read by its onDraw.
 */
package com.dramebex.smartmusic.view

import android.graphics.Paint
import android.graphics.Path

data class RecordRing(val paint: Paint,
                      var radius: Float = 0f,
                      var offset: Float = 0f,
                      var clipPath: Path = Path(),
                      val startColor: Int = -1,
                      val endColor: Int = -1)
