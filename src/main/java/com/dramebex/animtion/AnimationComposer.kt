package com.dramebex.animtion

import android.animation.Animator
import android.animation.ObjectAnimator
import android.view.View
import android.view.animation.Interpolator

object AnimationComposer {

    fun with(type: AnimationType) = Builder(type)

    class Builder(private val type: AnimationType) {
        private var duration = 1000L
        private var repeat = 0
        private var pivotX = Float.MAX_VALUE
        private var pivotY = Float.MAX_VALUE
        private var interpolator: Interpolator? = null

        fun duration(duration: Long) = apply { this.duration = duration }

        /**
         * Extra runs after the first; -1 repeats forever.
         */
        fun repeat(times: Int) = apply { repeat = times }

        /**
         * Float.MAX_VALUE keeps the view's own pivot on that axis.
         */
        fun pivot(x: Float, y: Float) = apply {
            pivotX = x
            pivotY = y
        }

        fun interpolate(interpolator: Interpolator) = apply { this.interpolator = interpolator }

        fun playOn(target: View): Handle {
            if (pivotX != Float.MAX_VALUE) target.pivotX = pivotX
            if (pivotY != Float.MAX_VALUE) target.pivotY = pivotY
            val animator = when (type) {
                AnimationType.Swing -> ObjectAnimator.ofFloat(target, View.ROTATION, 0f, 10f, -10f, 6f, -6f, 3f, -3f, 0f)
            }
            animator.duration = duration
            animator.repeatCount = repeat
            interpolator?.let { animator.interpolator = it }
            animator.start()
            return Handle(target, animator)
        }
    }

    class Handle(private val target: View, private val animator: Animator) {
        /**
         * Cancels the animation and puts the view back at rest.
         */
        fun stop() {
            animator.cancel()
            target.rotation = 0f
        }
    }
}
