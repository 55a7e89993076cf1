package com.dramebex.smartmusic.view.floatview

/**
 * Length of both the expand and collapse animations, in milliseconds.
 */
const val ANIMATION_DURATION = 300L

/**
 * Action codes passed to FloatBigView's onClick.
 */
const val CLOSE_FLOAT = 1
const val GO_TO_HOME = 2
const val SHOW_HISTORY = 3
const val TO_RECOGNITION = 4
