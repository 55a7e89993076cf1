/*
 * Draws four concentric circles that grow and fade around a small image placed at 40% of the
 * view's height, plus a white disc behind that image. A linear, endlessly repeating ValueAnimator
 * counts milliseconds through one cycle. On each tick, applyFrame interpolates every ring's alpha
 * and radius from per-ring keyframe tables into the shared ripples array and the ring paints, and
 * onDraw then paints from that state. startRipple also sets the image swinging; finishRipple
 * cancels the cycle and eases the rings back to their first keyframes over one second. initPaints
 * must run before any frame, since the animator and onDraw read the arrays it fills.
 */
package com.dramebex.smartmusic.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.dramebex.common.util.getColor
import com.dramebex.smartmusic.R
import org.jetbrains.anko.dip
import kotlin.math.max

/**
 * Vertical center of the rings as a fraction of height; onMeasure offsets the image by the gap to
 * 0.5 so both share this center.
 */
private const val yRatio = 0.4f

class RecordView2 : FrameLayout{
    private lateinit var centerImage: AppCompatImageView
    private lateinit var haloPaint: Paint
    /**
     * One paint per ring, matched by index with the keyframe tables and ripples; only the fourth
     * strokes, the other three fill.
     */
    private lateinit var ringPaints: Array<Paint>
    /**
     * Per-ring radius keyframes in pixels, spaced evenly over duration, so six frames give five
     * equal segments.
     */
    private lateinit var radiusKeyframes: Array<ArrayHolder<Int>>
    /**
     * Per-ring alpha keyframes; the first ring has only four frames, so its segments are
     * duration/3 long, and all its values are 255, so it never fades.
     */
    private lateinit var alphaKeyframes: Array<ArrayHolder<Int>>
    /**
     * Live state per ring: first is alpha, second is radius in pixels, rewritten by applyFrame and
     * by the finishRipple animation.
     */
    private lateinit var ripples: Array<IntPair>

    private val timeAnimator = ValueAnimator()

    private var swingAnimation: YoYo.YoYoString? = null
    private lateinit var animBuilder: YoYo.AnimationComposer

    /**
     * Cycle length in ms; the setter keeps the animator's value range equal to it, so animated
     * values stay in milliseconds.
     */
    var duration = 2500L
        set(value) {
            field = value
            timeAnimator.setIntValues(0, field.toInt())
            timeAnimator.duration = field
        }

    constructor(context: Context) : super(context) {
        // The swing on the image runs on its own 2000 ms period, independent of the ripple cycle.
        animBuilder = YoYo.with(Techniques.Swing).apply {
            duration(2000L)
            repeat(YoYo.INFINITE)
            pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
            interpolate(AccelerateDecelerateInterpolator())
        }
        initImage()
        initPaints()
        initAnimator()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        animBuilder = YoYo.with(Techniques.Swing).apply {
            duration(2000L)
            repeat(YoYo.INFINITE)
            pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
            interpolate(AccelerateDecelerateInterpolator())
        }
        initImage()
        initPaints()
        initAnimator()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        animBuilder = YoYo.with(Techniques.Swing).apply {
            duration(2000L)
            repeat(YoYo.INFINITE)
            pivot(YoYo.CENTER_PIVOT, YoYo.CENTER_PIVOT)
            interpolate(AccelerateDecelerateInterpolator())
        }
        initImage()
        initPaints()
        initAnimator()
    }

    private fun initAnimator() {
        timeAnimator.setIntValues(0, duration.toInt())
        timeAnimator.duration = duration
        timeAnimator.repeatCount = ValueAnimator.INFINITE
        timeAnimator.interpolator = LinearInterpolator()
        timeAnimator.addUpdateListener {
            // The values run from 0 to the current duration, read as milliseconds into the
            // cycle.
            val timeMillis = it.animatedValue as Int
            try {
                applyFrame(timeMillis)
                postInvalidate()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun initImage() {
        centerImage = AppCompatImageView(context)
        centerImage.setImageResource(R.mipmap.ic_launcher_round)
        // Lets children draw outside their own bounds, so the swinging image is not cut off at its
        // 42dp box.
        clipChildren = false
        val params = LayoutParams(context.dip(42), context.dip(42))
        params.gravity = Gravity.CENTER
        addView(centerImage, params)
        //容器如果不绘制，onDraw不会调用
        setWillNotDraw(false)
    }

    private fun initPaints() {

        ringPaints = arrayOf(
            Paint(Paint.ANTI_ALIAS_FLAG),
            Paint(Paint.ANTI_ALIAS_FLAG),
            Paint(Paint.ANTI_ALIAS_FLAG),
            Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.STROKE
                strokeWidth = context.dip(6).toFloat()
            }
        )

        val radiusFrames1 = arrayOf(50, 65, 80, 65, 50, 50).map {
            context.dip(it)
        }.toTypedArray()

        val radiusFrames2 = arrayOf(70, 110, 150, 110, 70, 70).map {
            context.dip(it)
        }.toTypedArray()

        val radiusFrames3 = arrayOf(130, 185, 240, 185, 130, 130).map {
            context.dip(it)
        }.toTypedArray()

        val radiusFrames4 = arrayOf(200, 250, 300, 400, 500, 500).map {
            context.dip(it)
        }.toTypedArray()

        radiusKeyframes = arrayOf(
            ArrayHolder(radiusFrames1),
            ArrayHolder(radiusFrames2),
            ArrayHolder(radiusFrames3),
            ArrayHolder(radiusFrames4)
        )

        val alphaFrames1 = arrayOf(255, 255, 255,255)
        val alphaFrames2 = arrayOf(100,125,150,125,100,100)
        val alphaFrames3 = arrayOf(0,35,70,35, 0,  0)
        val alphaFrames4 = arrayOf(0,40, 40, 40, 40,  40)


        alphaKeyframes = arrayOf(
            ArrayHolder(alphaFrames1),
            ArrayHolder(alphaFrames2),
            ArrayHolder(alphaFrames3),
            ArrayHolder(alphaFrames4)
        )

        // Each ring starts at its first keyframe; rings 3 and 4 start at alpha 0, so onDraw skips
        // them until a cycle raises their alpha.
        ripples =  arrayOf(
            IntPair(alphaKeyframes[0].elements[0],radiusKeyframes[0].elements[0]),
            IntPair(alphaKeyframes[1].elements[0],radiusKeyframes[1].elements[0]),
            IntPair(alphaKeyframes[2].elements[0],radiusKeyframes[2].elements[0]),
            IntPair(alphaKeyframes[3].elements[0],radiusKeyframes[3].elements[0])
        )

        // Colors are set before alphas because setColor also replaces alpha; reversing the order
        // would lose the start alphas.
        ringPaints[0].color = getColor(R.color.play_color)
        ringPaints[1].color = getColor(R.color.play_color)
        ringPaints[2].color = getColor(R.color.play_color)
        ringPaints[3].color = getColor(R.color.play_color)

        ringPaints[0].alpha = ripples[0].first
        ringPaints[1].alpha = ripples[1].first
        ringPaints[2].alpha = ripples[2].first
        ringPaints[3].alpha = ripples[3].first

        haloPaint = Paint(Paint.ANTI_ALIAS_FLAG).also {
            it.color = Color.WHITE
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Drawn in index order, so each larger, fainter ring is painted over the smaller ones.
        ripples.forEachIndexed { index, pair ->
            if (pair.first != 0){
                canvas.drawCircle(width/2f,height*yRatio, pair.second.toFloat(), ringPaints[index])
            }
        }
        // The halo is drawn after the rings, and a ViewGroup draws its children after onDraw, so
        // the white disc covers the rings but stays behind the image; with the 42dp image its
        // radius is 21dp + 10dp.
        val radius = max(centerImage.width/2, centerImage.height/2).toFloat()
        canvas.drawCircle(width/2f, height*yRatio, radius+ context.dip(10),haloPaint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val params = centerImage.layoutParams as LayoutParams
        // Example: a measured height of 1000 gives bottomMargin 100, which moves the centered
        // image up from y=500 toward y=400, where onDraw centers the rings.
        if (yRatio > 0.5){
            params.topMargin = (measuredHeight * (yRatio - 0.5)).toInt()
        }else{
            params.bottomMargin = (measuredHeight * (0.5 - yRatio)).toInt()
        }
        centerImage.layoutParams = params
    }

    fun startRipple(){
        swingAnimation = animBuilder.playOn(centerImage)

        // Reassigning runs the setter, which reapplies the value range before the animator starts.
        duration = duration
        timeAnimator.duration = duration
        timeAnimator.repeatCount = ValueAnimator.INFINITE
        timeAnimator.start()

    }

    fun finishRipple(){
        swingAnimation?.stop()
        // Cancel leaves the rings at the values of the last frame, and the snapshot below records
        // these as the start of the fade.
        timeAnimator.repeatCount = 1
        timeAnimator.cancel()
        // Copies are needed because the loop below overwrites the live pairs on every tick.
        val startRipples = ripples.map { it.copy() }
        val finishAnimator = ValueAnimator.ofFloat(0f,1f)
        finishAnimator.duration = 1000
        finishAnimator.addUpdateListener {
            val ratio = it.animatedValue as Float
            ripples.forEachIndexed { index, pair ->
                if (index == ripples.size-1){
                    pair.first = 0
                    return@addUpdateListener
                }
                val targetAlpha = alphaKeyframes[index].elements[0]
                val targetRadius = radiusKeyframes[index].elements[0]
                val startAlpha = startRipples[index].first
                val startRadius = startRipples[index].second
                // Linear blend from the snapshot to the first keyframe; for example, start alpha
                // 140, target 100 and ratio 0.25 give 130.
                pair.first = (startAlpha + (targetAlpha - startAlpha)*ratio).toInt()
                pair.second = (startRadius + (targetRadius - startRadius)*ratio).toInt()
                ringPaints[index].alpha = pair.first
                postInvalidate()
            }
        }
        finishAnimator.start()

    }
    /**
     * Reports only the cycle animator, so it returns false during the one-second fade of
     * finishRipple.
     */
    fun isRippling():Boolean{
        return timeAnimator.isRunning
    }

    /**
     * 利用关键帧计算当前时间的波纹属性（透明度和半径）
     */
   private fun applyFrame(timeMills:Int){

       ripples.forEachIndexed{index, ripple ->
           // alpha
           run {
               val alphaFrames = alphaKeyframes[index].elements
               // Example with duration 2500 and six frames: period is 500; timeMills 1200 fails
               // the 500 and 1000 checks and matches 1500, so i=2.
               val period = duration.toFloat() / (alphaFrames.size - 1)
               for (i in alphaFrames.indices) {
                   // Reached only if timeMills exceeds duration, since (size-1)*period equals
                   // duration.
                   if (i == alphaFrames.size - 1) {
                       //最后一帧之后不再插值
                       return@run
                   }
                   if (timeMills <= (i + 1) * period) {
                       //线性插值
                       val ratio = (timeMills - 0.01f) % period / period
                       ripple.first =
                           (alphaFrames[i] + (alphaFrames[i + 1] - alphaFrames[i]) * ratio + 0.5f).toInt()
                       if (index == ripples.size - 1) {
                           Log.i("ripple", "timeMills:$timeMills,last setAlpha:${ripple.first}")
                       }
                       return@run
                   }
               }
           }

           // radius
           run {
               val radiusFrames = radiusKeyframes[index].elements
               // Uses the same stepping as alpha. The first two radius tables end on two equal
               // frames, so the last fifth of the cycle holds their radius still.
               val period = duration.toFloat() / (radiusFrames.size - 1)
               for (i in radiusFrames.indices) {
                   if (i == radiusFrames.size - 1) {
                       //最后一帧之后不再插值
                       return@run
                   }
                   if (timeMills <= (i + 1) * period) {
                       //线性插值
                       val ratio = (timeMills-0.01f) % period / period
                       ripple.second =
                           (radiusFrames[i] + (radiusFrames[i + 1] - radiusFrames[i]) * ratio + 0.5f).toInt()
                       if (index == 0) {
                           Log.i("ripple", "timeMills:$timeMills, setRadius:${ripple.second}")
                       }else if (index == ripples.size-1){
                           Log.i("ripple", "timeMills:$timeMills,last setRadius:${ripple.second}")
                       }
                       return@run
                   }
               }
           }
       }
       // Copies the alphas into the paints so onDraw uses them; onDraw reads the radius straight
       // from ripples.
       ringPaints.forEachIndexed { index, paint ->
           paint.alpha = ripples[index].first
       }
   }
}
