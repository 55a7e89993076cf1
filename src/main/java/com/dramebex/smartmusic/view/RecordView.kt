/*
 * Custom FrameLayout that centers an ic_record image and draws three concentric rings around it
 * that grow outward without end. Each ring fades from its start color to its end color as it
 * grows. onLayout sizes the rings once, from the child's size and the view's height, then starts
 * one animator per ring. The animator listeners write radius, paint color and clip circle into the
 * shared RecordRing objects, and onDraw reads them. Each ring is clipped so only the part outside
 * the ring within it shows.
 */
package com.dramebex.smartmusic.view

import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Region
import android.os.Build
import android.util.AttributeSet
import android.view.Gravity
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.dramebex.common.util.getColor
import com.dramebex.smartmusic.R
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.wrapContent
import kotlin.math.sqrt

class RecordView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    init {
        // Swing animation is configured here but never played
        val composer = YoYo.with(Techniques.Swing)
        composer.duration(2000L)
        composer.repeat(YoYo.INFINITE)
        composer.pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
        composer.interpolate(AccelerateDecelerateInterpolator())
    }

    private val imageView = AppCompatImageView(context)
    /**
     * Ordered inner to outer; each paint starts at its ring's start color.
     */
    private val rings = listOf(RecordRing(
        Paint(Paint.ANTI_ALIAS_FLAG).apply { color = getColor(R.color.gl_blue4) },
        startColor = getColor(R.color.gl_blue4),
        endColor = getColor(R.color.gl_blue3)
    ), RecordRing(
        Paint(Paint.ANTI_ALIAS_FLAG).apply { color = getColor(R.color.gl_blue6) },
        startColor = getColor(R.color.gl_blue6),
        endColor = getColor(R.color.gl_blue5)
    ), RecordRing(
        Paint(Paint.ANTI_ALIAS_FLAG).apply { color = getColor(R.color.gl_blue8) },
        startColor = getColor(R.color.gl_blue8),
        endColor = getColor(R.color.gl_blue7)
    ))
    /**
     * Zero means the rings have not been sized yet.
     */
    private var baseRadius = 0f

    private var firstAnimator: ValueAnimator? = null
    private var secondAnimator: ValueAnimator? = null
    private var thirdAnimator: ValueAnimator? = null

    init {
        imageView.backgroundResource = R.drawable.ic_record
        clipChildren = false
        addView(imageView, LayoutParams(wrapContent, wrapContent).apply {
            gravity = Gravity.CENTER
        })
        // A ViewGroup without a background skips onDraw by default, so without this the rings
        // would not be drawn.
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        rings.forEach { ring ->

            canvas.save()
            // The clip is saved and restored around each ring so it does not carry over to the
            // next. Before API 26 the difference clip op is used; from API 26 on, clipOutPath cuts
            // the circle out.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                canvas.clipPath(ring.clipPath, Region.Op.DIFFERENCE)
            } else {
                canvas.clipOutPath(ring.clipPath)
            }
            // Each ring is a filled circle at the view's center. The clip leaves only the band
            // outside its clip circle visible.
            canvas.drawCircle(measuredWidth / 2f, measuredHeight / 2f, ring.radius, ring.paint)
            canvas.restore()
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (childCount > 0) {
            // After this block baseRadius is at least 10, so sizing and startAnimators run on the
            // first layout only. Later size changes leave the rings as they are.
            if (baseRadius == 0f) {
                val child = getChildAt(0)
                // Adds 10 px to half the child's diagonal, so the first ring clears the image's
                // corners. A 100 x 100 child gives 10 + 70.71 = 80.71.
                baseRadius = 10f + sqrt(
                    child.measuredWidth * child.measuredWidth / 4f + child.measuredHeight * child.measuredHeight / 4f
                ).toFloat()
                // The room left between that circle and the view's top edge; measuredHeight / 2 is
                // integer division. A 300 px tall view gives 150 - 80.71 = 69.29.
                val gap = measuredHeight / 2 - baseRadius
                // The rings end at 30%, 60% and 100% of the gap: 101.5, 122.3 and 150 in the
                // example. Each clip circle has the radius of the ring inside it, and the
                // innermost uses baseRadius.
                rings[0].radius = baseRadius + 3 * gap / 10
                rings[0].offset = rings[0].radius
                rings[0].clipPath.reset()
                rings[0].clipPath.addCircle(
                    measuredWidth / 2f,
                    measuredHeight / 2f,
                    baseRadius,
                    Path.Direction.CW
                )
                rings[1].radius = baseRadius + 6 * gap / 10
                rings[1].offset = rings[1].radius
                rings[1].clipPath.reset()
                rings[1].clipPath.addCircle(
                    measuredWidth / 2f,
                    measuredHeight / 2f,
                    baseRadius + 3 * gap / 10,
                    Path.Direction.CW
                )
                rings[2].radius = baseRadius + gap
                rings[2].offset = rings[2].radius
                rings[2].clipPath.reset()
                rings[2].clipPath.addCircle(
                    measuredWidth / 2f,
                    measuredHeight / 2f,
                    baseRadius + 6 * gap / 10,
                    Path.Direction.CW
                )
                startAnimators()
            }
        }
    }

    private fun startAnimators() {
        val argbEvaluator = ArgbEvaluator()
        // Each animator runs from offset to 3.5 times offset. Up to range (2.5 times offset) the
        // ring grows and changes color. Past it the radius restarts at value minus range, from 0
        // to offset, in the start color.
        val firstRange = rings[0].offset * 2.5f
        firstAnimator = ValueAnimator.ofFloat(rings[0].offset, rings[0].offset + firstRange).apply {
            duration = 2000L
            repeatCount = ValueAnimator.INFINITE
            startDelay = 400L
            addUpdateListener( object : ValueAnimator.AnimatorUpdateListener{
                override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                    val value = valueAnimator.animatedValue as Float
                    if (value <= firstRange) {
                        rings[0].radius = value
                        // f plus half of f2 maps offset to 0 and range to 1. With offset 101.5 and
                        // range 253.75, f2 is -4/3, so value 177.6 gives 1.167 - 0.667 = 0.5,
                        // halfway between the colors.
                        val f = (value  / (firstRange - rings[0].offset))
                        val f2 = (1 - (firstRange + rings[0].offset) / (firstRange - rings[0].offset))
                        val fraction = f + f2 * 0.5f
                        rings[0].paint.color = argbEvaluator.evaluate(fraction, rings[0].startColor, rings[0].endColor) as Int
                    } else {
                        rings[0].radius = value - firstRange
                        rings[0].paint.color = rings[0].startColor
                    }
                }
            })
        }

        val secondRange = rings[1].offset * 2.5f
        secondAnimator = ValueAnimator.ofFloat(rings[1].offset, rings[1].offset + secondRange).apply {
            duration = 2000L
            repeatCount = ValueAnimator.INFINITE
            // Start delays of 400, 200 and 0 ms stagger the rings so the outer ones move first.
            startDelay = 200L
            addUpdateListener(object :ValueAnimator.AnimatorUpdateListener{
                override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                    val value = valueAnimator.animatedValue as Float
                    if (value <= secondRange) {
                        rings[1].radius = value

                    val fraction = value / (secondRange - rings[1].offset) + (1 - (secondRange + rings[1].offset) / (secondRange - rings[1].offset)) * 0.5f
                        rings[1].paint.color = argbEvaluator.evaluate(fraction, rings[1].startColor, rings[1].endColor) as Int
                    } else {
                        rings[1].radius = value - secondRange
                        rings[1].paint.color = rings[1].startColor
                    }
                    // Ring 1's clip follows ring 0's current radius, so ring 1 is never painted
                    // inside ring 0's current circle.
                    rings[1].clipPath.reset()
                    rings[1].clipPath.addCircle(measuredWidth / 2f, measuredHeight / 2f, rings[0].radius, Path.Direction.CCW)
                }

            })
        }

        val thirdRange = rings[2].offset * 2.5f
        thirdAnimator = ValueAnimator.ofFloat(rings[2].offset, rings[2].offset + thirdRange).apply {
            duration = 2000L
            repeatCount = ValueAnimator.INFINITE
            addUpdateListener(object : ValueAnimator.AnimatorUpdateListener{
                override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
                    val value = valueAnimator.animatedValue as Float
                    if (value <= thirdRange) {
                        rings[2].radius = value

                        val fraction = ((value) / (thirdRange - rings[2].offset)
                                + (1 - (thirdRange + rings[2].offset) / (thirdRange - rings[2].offset)) * 0.5f)
                        rings[2].paint.color = argbEvaluator.evaluate(fraction, rings[2].startColor, rings[2].endColor) as Int
                    } else {
                        rings[2].radius = value - thirdRange
                        rings[2].paint.color = rings[2].startColor
                    }
                    // Likewise, ring 2 is cut out inside ring 1's current circle.
                    rings[2].clipPath.reset()
                    rings[2].clipPath.addCircle(measuredWidth / 2f, measuredHeight / 2f, rings[1].radius, Path.Direction.CCW)
                    // Only this listener invalidates. Changes from the other two show on the
                    // redraws it triggers.
                    invalidate()
                }

            })
        }
        firstAnimator?.start()
        secondAnimator?.start()
        thirdAnimator?.start()
    }
}
