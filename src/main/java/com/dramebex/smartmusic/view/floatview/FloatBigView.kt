/*
 * Holds four ExpandedView buttons that fan out in an arc and reports taps through onClick with one
 * of the codes at the end of the file. setupView must run first, giving each button its arc offset
 * and adding it as a child. expand and collapse run ValueAnimators whose progress sets every
 * button's alpha and translation. The view becomes VISIBLE when expanding starts and GONE when
 * collapsing ends. A tap on the background calls onCollapse.
 */
package com.dramebex.smartmusic.view.floatview

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import com.dramebex.common.base.BaseApplication
import com.dramebex.common.task2.TaskPrefs
import com.dramebex.smartmusic.R
import com.umeng.analytics.MobclickAgent
import kotlin.math.cos
import kotlin.math.sin

@SuppressLint("ViewConstructor")
class FloatBigView(
    private val onCollapse: () -> Unit,
    onClick: (Int) -> Unit,
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * This is set as soon as expand or collapse is called, before the animation finishes.
     */
    var expanded = false
        private set


    /**
     * List order is arc order: index 0 sits at START_ANGLE, and the last index sits at the far end
     * of the arc.
     */
    internal val expandedViews: List<ExpandedView> = listOf(
        ExpandedView(context).apply {
            setColorNormalResId(R.color.colorMusicLogo)
            setColorPressedResId(R.color.colorMusicLogo)
            setIcon(R.drawable.float_close)
            // Unlike the other three buttons, this one does not call onCollapse before onClick.
            setOnClickListener {
                onClick(CLOSE_FLOAT)
                MobclickAgent.onEvent(BaseApplication.app,"float_close_click")
            }
        },
        ExpandedView(context).apply {
            setColorNormalResId(R.color.colorMusicLogo)
            setColorPressedResId(R.color.colorMusicLogo)
            setIcon(R.drawable.float_open_menu)
            setOnClickListener {
                onCollapse()
                onClick(GO_TO_HOME)
                MobclickAgent.onEvent(BaseApplication.app,"float_open_click")
            }
        },
        ExpandedView(context).apply {
            setColorNormalResId(R.color.colorMusicLogo)
            setColorPressedResId(R.color.colorMusicLogo)
            setIcon(R.drawable.ic_history_white_24dp)
            setOnClickListener {
                onCollapse()
                onClick(SHOW_HISTORY)
                MobclickAgent.onEvent(BaseApplication.app,"float_history_click")
            }
        },
        ExpandedView(context).apply {
            // This runs once, when the view is built, not on each tap.
            TaskPrefs.refreshDayTask()
            setColorNormalResId(R.color.colorMusicLogo)
            setColorPressedResId(R.color.colorMusicLogo)
            setIcon(R.drawable.ic_search_white_24dp)
            setOnClickListener {
                onCollapse()
                // Once the used count reaches the allowed sum, only a toast is shown and
                // TO_RECOGNITION is not sent. The analytics event below is logged either way.
                if (TaskPrefs.getRecognitionTimes() >= TaskPrefs.getRecognitionSum()){
                    Toast.makeText(context,"请前往应用内增加识别次数",Toast.LENGTH_LONG)
                        .show()
                }else {
                    onClick(TO_RECOGNITION)
                    Toast.makeText(context, "开始识别，请稍等...", Toast.LENGTH_SHORT).show()
                }
                MobclickAgent.onEvent(BaseApplication.app,"float_recognition_click")
            }
        }
    )

    init {
        setOnClickListener { onCollapse() }
    }

    /**
     * Offsets are read on every frame, so unless setupView has set them, the buttons only fade
     * without moving.
     */
    private val expandAnimation = ValueAnimator.ofFloat(0F, 1F).apply {
        duration = ANIMATION_DURATION
        addUpdateListener { it ->
            val translationValue = it.animatedValue as Float
            expandedViews.forEach {
                it.alpha = translationValue
                it.translationX = it.animatorTranslationX(translationValue)
                it.translationY = it.animatorTranslationY(translationValue)
            }
        }
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {

            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
                this@FloatBigView.visibility = View.VISIBLE
            }
        })
    }

    private val collapseAnimation = ValueAnimator.ofFloat(1F, 0F).apply {
        duration = ANIMATION_DURATION

        addUpdateListener { it ->
            val translationValue = it.animatedValue as Float
            expandedViews.forEach {
                it.alpha = translationValue
                it.translationX = it.animatorTranslationX(translationValue)
                it.translationY = it.animatorTranslationY(translationValue)
            }
        }
        addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {

            }

            override fun onAnimationEnd(animation: Animator?) {
                this@FloatBigView.visibility = View.GONE
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
            }
        })
    }

    fun collapse() {
        expanded = false
        expandAnimation.cancel()
        collapseAnimation.start()
    }

    fun expand() {
        expanded = true
        // The cancel comes first because a cancelled animator also fires onAnimationEnd, so the
        // collapse's GONE must land before this start sets VISIBLE.
        collapseAnimation.cancel()
        expandAnimation.start()
    }

    /**
     * Call this once per instance, because addView throws if a button already has a parent. The
     * step is TOTAL_ANGLE over 3 gaps for four buttons. sin gives the x offset and cos gives the y
     * offset, and animatorTranslationY negates y, so a positive cosine moves a button up.
     */
    fun setupView(llMarginX: Int, llMarginY: Int) {
        expandedViews.forEachIndexed { index, floatingActionButton ->
            // 从约 10° 开始，在约 160° 的弧上均匀分布
            floatingActionButton.setExpandOffset(
                (sin(
                    TOTAL_ANGLE / (expandedViews.size - 1F) * index + START_ANGLE
                ) * EXPAND_RADIUS).toFloat(),
                (cos(
                    TOTAL_ANGLE / (expandedViews.size - 1F) * index + START_ANGLE
                ) * EXPAND_RADIUS).toFloat()
            )


            // The margin is the given position plus half of EXPAND_VIEW_WIDTH minus
            // ExpandedViewSize. If those were 60 and 50 px, a position of 100 would give 105.
            val layoutParams = LayoutParams(EXPAND_VIEW_WIDTH, EXPAND_VIEW_WIDTH).apply {
                gravity = Gravity.TOP or Gravity.START
                setMargins(
                    llMarginX + ((EXPAND_VIEW_WIDTH - ExpandedViewSize) / 2),
                    llMarginY + ((EXPAND_VIEW_WIDTH - ExpandedViewSize) / 2),
                    0,
                    0
                )
            }
            addView(floatingActionButton, layoutParams)
        }
    }

    /**
     * Each margin is start plus half of end minus the button's height, so startX 100, endX 60 and
     * height 50 give 105. height stays 0 until the button is laid out.
     */
    fun updateViewPosition(startX: Int, startY: Int, endX: Int, endY: Int) {
        expandedViews.forEach {
            with(it.layoutParams as LayoutParams) {
                setMargins(startX + (endX - it.height) / 2, startY + (endY - it.height) / 2, 0, 0)
            }
        }
    }
}

/**
 * Length in milliseconds of both the expand and collapse animators.
 */
const val ANIMATION_DURATION = 300L

/**
 * Codes passed to onClick, one per button.
 */
const val CLOSE_FLOAT = 1
const val GO_TO_HOME = 2
const val SHOW_HISTORY = 3
const val TO_RECOGNITION = 4
