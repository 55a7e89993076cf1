/*
 * Shows a draggable mini floating button in its own overlay window, paired with a full-screen
 * FloatBigView panel that a tap expands or collapses. setupView must run first: it stores the
 * shared WindowManager.LayoutParams and adds both windows. While the panel is collapsed, dragging
 * moves the button. On release the button snaps to the nearest side edge at a clamped height, and
 * a four-second timer starts that tucks it partly off-screen. The icon drawable is wrapped so that
 * expand, collapse and the recording pulse can scale or rotate it.
 */
package com.dramebex.smartmusic.view.floatview

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.CountDownTimer
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import com.dramebex.common.base.BaseApplication
import com.dramebex.common.util.AppUtils
import com.dramebex.common.util.getDimension
import com.dramebex.floatactionbutton_lib.AddFloatingActionButton
import com.dramebex.smartmusic.R
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import kotlin.math.cos

@SuppressLint("ViewConstructor")
class FloatView(onClick: (event: Int) -> Unit, context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AddFloatingActionButton(context, attrs, defStyleAttr) {
    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    /**
     * Where the finger pressed inside the view at ACTION_DOWN; subtracting it from screen
     * coordinates keeps the same grab offset while dragging.
     */
    private var xInView = 0f
    private var yInView = 0f
    /**
     * Screen point at ACTION_DOWN and the latest screen point; if they still match on ACTION_UP,
     * the gesture counts as a tap. The y values have the status bar height removed.
     */
    private var xDownInScreen = 0f
    private var yDownInScreen = 0f
    private var xInScreen = 0f
    private var yInScreen = 0f
    private lateinit var params: WindowManager.LayoutParams
    private val floatBigView = FloatBigView({ collapse() }, onClick, context).also {
        it.visibility = View.GONE
    }
    private var isRecording = false
    private var touching = false
    private var animatorDrawable: AnimatorDrawable? = null
    private var recognitionAnim: ObjectAnimator? = null
    /**
     * Tucks the button after four idle seconds and ignores the ticks. It is restarted on release,
     * by setupView and when recording stops.
     */
    private val countDownTimer = object : CountDownTimer(4000, 1000) {
        override fun onTick(millisUntilFinished: Long) {

        }

        override fun onFinish() {
            if (!floatBigView.expanded && !touching && !isRecording()) {
                // Shifts the button outward by three fifths of its width, so a width of 100 moves
                // it 60 px and leaves 40 px on screen. The direction follows which half of the
                // screen params.x is in.
                val x = width * 3 / 5
                translationX = if (params.x > AppUtils.screenWidth / 2) x.toFloat() else -x.toFloat()
            }
        }
    }

    init {
        setSize(SIZE_MINI)
        setColorNormalResId(R.color.colorAccent)
        setDrawableState(STATE_COLLAPSED)
    }

    private fun cancelRecognitionAnim() {
        recognitionAnim?.cancel()
    }

    /**
     * Reverses expand: rotates the icon back to 0 degrees, then switches to the collapsed drawable
     * state and scales it from 0.4 back to full size, resuming the pulse if recording. The panel
     * collapses at once, alongside the icon animation.
     */
    private fun collapse() {
        animatorDrawable?.run {
            ObjectAnimator.ofFloat(this, "rotation", EXPANDED_PLUS_ROTATION, COLLAPSED_PLUS_ROTATION)
                .setDuration(DRAWABLE_ANIMATION_DURATION)
                .apply {
                    this.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animator: Animator) {

                        }

                        override fun onAnimationEnd(animator: Animator) {
                            setDrawableState(STATE_COLLAPSED)
                            animatorDrawable!!.scaleAnim(0.4f, 1f) {
                                if (isRecording()) {
                                    startRecognitionAnim()
                                }
                            }
                        }

                        override fun onAnimationCancel(animator: Animator) {

                        }

                        override fun onAnimationStart(animator: Animator) {

                        }
                    })
                    start()
                }
        }
        floatBigView.collapse()
    }

    /**
     * Shrinks the icon to 0.4 scale, then switches to the expanded drawable state and rotates it
     * from 0 to 135 degrees. If no drawable has been built yet, only the panel changes.
     */
    private fun expand() {
        animatorDrawable?.run {
            ObjectAnimator.ofFloat(this, "scale", 1f, 0.4f)
                .setDuration(DRAWABLE_ANIMATION_DURATION)
                .apply {
                    this.addListener(object : Animator.AnimatorListener {
                        override fun onAnimationRepeat(animator: Animator) {

                        }

                        override fun onAnimationEnd(animator: Animator) {
                            setDrawableState(STATE_EXPANDED)
                            animatorDrawable!!.startRotateAnimator(
                                COLLAPSED_PLUS_ROTATION,
                                EXPANDED_PLUS_ROTATION
                            )
                        }

                        override fun onAnimationCancel(animator: Animator) {

                        }

                        override fun onAnimationStart(animator: Animator) {

                        }
                    })
                    start()
                }
        }
        floatBigView.expand()
    }

    private var statusBarHeight: Int = 0

    @SuppressLint("PrivateApi")
    private fun getStatusBarHeight(): Int {
        // Zero means not read yet. A successful lookup is cached; a failed one leaves 0, so it is
        // retried on the next call and positions meanwhile use 0.
        if (statusBarHeight == 0) {
            try {
                val dimenClass = Class.forName("com.android.internal.R\$dimen")
                val dimens = dimenClass.newInstance()
                val field = dimenClass.getField("status_bar_height")
                val resourceId = field.get(dimens) as Int
                statusBarHeight = resources.getDimensionPixelSize(resourceId)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return statusBarHeight
    }

    private fun startRecognitionAnim() {
        Log.i("float_view", "startRecognitionAnim,recognitionAnim == null?${recognitionAnim == null}")
        recognitionAnim?.start()
    }

    /**
     * Picks the snap target: x goes to 0 or to screenWidth - width depending on which half
     * params.x is in, and y is clamped into a band that leaves room for the expanded panel, 10 dp
     * looser at each end. With screenWidth 1080, width 120 and params.x 600, the button snaps to x
     * 960. coerceIn throws if topY exceeds bottomY.
     */
    private fun toEdgePosition() {
        val size = getDimension(R.dimen.float_expanded_size).toInt()
        val x: Int = (cos(START_ANGLE) * EXPAND_RADIUS).toInt()
        val leftX = 0
        val rightX = AppUtils.screenWidth - width
        val topY = x + size / 2 - width / 2 + getStatusBarHeight() - context.dip(10)
        val bottomY = AppUtils.screenHeight - size - x - width + context.dip(10)
        val y = params.y
        val moveX: Int = if (params.x < AppUtils.screenWidth / 2) leftX else rightX
        val moveY = y.coerceIn(
            topY,
            bottomY
        )
        // The panel is placed at the final spot before the animation starts, so it lines up once
        // the button arrives.
        floatBigView.updateViewPosition(moveX, moveY, width, height)

        if (topY <= params.y && bottomY >= params.y && params.x == leftX && params.x == rightX) {
            return
        }

        // Both coordinates animate together over 200 ms. Each frame goes through the
        // TranslationParams setters, which write params and call updateViewLayout.
        val animatorSet = AnimatorSet().setDuration(200)
        val newParams = TranslationParams(this, windowManager, params)
        val xAnim = ObjectAnimator.ofInt(
            newParams,
            "x",
            params.x,
            moveX
        )

        val yAnim = ObjectAnimator.ofInt(
            newParams,
            "y",
            params.y,
            moveY
        )

        animatorSet.playTogether(xAnim, yAnim)
        animatorSet.start()
    }

    private fun toggle() {
        if (floatBigView.expanded) {
            collapse()
        } else {
            expand()
        }
    }

    private fun updateViewPosition() {
        // Keeps the grab offset: a finger at screen x 300 that pressed 20 px into the view puts
        // the window at x 280.
        params.x = (xInScreen - xInView).toInt()
        params.y = (yInScreen - yInView).toInt()
        windowManager.updateViewLayout(this, params)
    }

    /**
     * Each call wraps the base icon in a new AnimatorDrawable and builds a new endless five-second
     * pulse on its scale. These replace the earlier pair that expand, collapse and
     * startRecognitionAnim use.
     */
    override fun getIconDrawable(): Drawable {
        val iconDrawable = super.getIconDrawable()
        animatorDrawable = AnimatorDrawable(iconDrawable)
        recognitionAnim = ObjectAnimator.ofFloat(
            animatorDrawable!!,
            "scale", 1.0f, 1.2f, 0.8f, 1.2f, 0.8f, 1.2f, 0.8f, 1.0f
        ).setDuration(5000)
        recognitionAnim?.repeatCount = ValueAnimator.INFINITE
        return animatorDrawable!!
    }

    fun isRecording(): Boolean {
        return isRecording
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touching = true
                // Brings a tucked button back and stops the timer so it cannot hide during a drag.
                translationX = 0f
                countDownTimer.cancel()
                xInView = event.x
                yInView = event.y
                xDownInScreen = event.rawX
                yDownInScreen = event.rawY - getStatusBarHeight()
                xInScreen = event.rawX
                yInScreen = event.rawY - getStatusBarHeight()
            }
            MotionEvent.ACTION_MOVE -> {
                xInScreen = event.rawX
                yInScreen = event.rawY - getStatusBarHeight()
                if (!floatBigView.expanded) {
                    updateViewPosition()
                }
            }
            MotionEvent.ACTION_UP -> {
                touching = false
                toEdgePosition()
                countDownTimer.start()
                // 如果手指离开屏幕时，xDownInScreen和xInScreen相等，且yDownInScreen和yInScreen相等，则视为触发了单击事件。
                if (xDownInScreen == xInScreen && yDownInScreen == yInScreen) {
                    // The comparison is exact, so any ACTION_MOVE that shifted the point by even
                    // one pixel turns the release into a drag without a toggle.
                    toggle()
                }
            }
            // A gesture the system cancels ends like a release, without the tap.
            MotionEvent.ACTION_CANCEL -> {
                touching = false
                toEdgePosition()
                countDownTimer.start()
            }
            else -> {
            }
        }
        // Every event is consumed, so the whole gesture keeps arriving here and the base class
        // never handles it.
        return true
    }

    /**
     * Both windows must have been added by setupView first. The pulse and the tuck timer stop
     * with them.
     */
    fun removeAllFloatViews() {
        cancelRecognitionAnim()
        countDownTimer.cancel()
        windowManager.removeView(floatBigView)
        windowManager.removeView(this)
    }

    /**
     * Turning recording on starts nothing here; the pulse only starts when collapse finishes.
     * Turning it off stops the pulse and rearms the tuck timer, unless the panel is open or a
     * finger is down.
     */
    fun setRecording(recording: Boolean) {
        this.isRecording = recording
        if (!recording) {
            cancelRecognitionAnim()
            if (!floatBigView.expanded) {
                if (!touching) {
                    countDownTimer.start()
                }
            }
        }
    }

    fun setupView(lp: WindowManager.LayoutParams) {
        params = lp
        // The panel is added first as a full-screen window, and the button window is added after
        // it.
        floatBigView.setupView(lp.x, lp.y)
        windowManager.addView(floatBigView, FloatViewUtil.layoutParams(matchParent, matchParent))
        windowManager.addView(this, lp)
        countDownTimer.start()
    }
}

val EXPAND_VIEW_WIDTH = BaseApplication.app.dip(30)
const val EXPANDED_PLUS_ROTATION = 135f
const val COLLAPSED_PLUS_ROTATION = 0f
const val DRAWABLE_ANIMATION_DURATION = 200L
/**
 * Panel radius in pixels; toEdgePosition uses its cosine at START_ANGLE to keep room for the panel
 * above and below.
 */
val EXPAND_RADIUS = BaseApplication.app.dip(95)
const val START_ANGLE = 0.17453292649980456
const val TOTAL_ANGLE = Math.PI - START_ANGLE * 2
