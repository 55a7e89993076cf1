package com.dramebex.animtion

enum class AnimationType {
    /**
     * Turns the view to either side and back, settling at rest.
     */
    Swing
}
