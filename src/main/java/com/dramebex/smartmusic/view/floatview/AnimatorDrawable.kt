/*
 * Wraps one drawable in a LayerDrawable whose rotation, scale and alpha can be animated.
 * ObjectAnimator drives rotation and scale by property name through their setters, and each setter
 * calls invalidateSelf. draw then applies both transforms about the centre of the bounds before
 * drawing the layer.
 */
package com.dramebex.smartmusic.view.floatview

import android.animation.Animator
import android.animation.ObjectAnimator
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable

internal class AnimatorDrawable(drawable: Drawable) : LayerDrawable(arrayOf(drawable)) {
    var rotation: Float = 0F
        set(value) {
            field = value
            invalidateSelf()
        }

    var scale: Float = 1F
        set(value) {
            field = value
            invalidateSelf()
        }

    private var alphaValue = 1F

    /**
     * save and restore keep the rotation and scale from carrying over to whatever the canvas draws
     * next.
     */
    override fun draw(canvas: Canvas) {
        canvas.save()
        canvas.rotate(rotation, bounds.centerX().toFloat(), bounds.centerY().toFloat())
        canvas.scale(scale, scale, bounds.centerX().toFloat(), bounds.centerY().toFloat())
        super.draw(canvas)
        canvas.restore()
    }

    fun startRotateAnimator(start: Float, end: Float) {
        ObjectAnimator.ofFloat(this, "rotation", start, end)
                .setDuration(DRAWABLE_ANIMATION_DURATION)
                .start()
    }

    /**
     * Returns Unit, since start returns nothing. onEnd runs when the animator ends, and on Android
     * that also happens after a cancel.
     */
    fun scaleAnim(start: Float, end: Float, onEnd: (Animator) -> Unit) = ObjectAnimator.ofFloat(this, "scale", start, end)
            .apply {
                duration = DRAWABLE_ANIMATION_DURATION
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator?) {
                    }

                    override fun onAnimationEnd(animation: Animator?) {
                        onEnd(animation!!)
                    }

                    override fun onAnimationCancel(animation: Animator?) {
                    }

                    override fun onAnimationStart(animation: Animator?) {
                    }

                })
            }
            .start()

    /**
     * Overloads the Int setAlpha with a value from 0 to 1, kept in alphaValue for getAlphaValue.
     * For example, 0.5 becomes 127 because toInt truncates 127.5.
     */
    fun setAlpha(alpha: Float) {
        this.alphaValue = alpha
        // The layers draw with it, as 0 to 255.
        super.setAlpha((alpha * 255).toInt())
        invalidateSelf()
    }

    fun getAlphaValue() = alphaValue

}
