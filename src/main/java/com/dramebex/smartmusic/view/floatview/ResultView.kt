/*
 * Shows a recognition result as a card overlay near the top of the screen, with the song title and
 * artists. newInstance builds and shows the card, and it removes itself after five seconds. A tap
 * removes it at once, opens ResultActivity with the result and its cost time, and logs an
 * analytics event.
 */
package com.dramebex.smartmusic.view.floatview

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.dramebex.common.base.BaseApplication
import com.dramebex.smartmusic.R
import com.dramebex.smartmusic.ui.result.CommonBean
import com.dramebex.smartmusic.ui.result.ResultActivity
import com.umeng.analytics.MobclickAgent
import org.jetbrains.anko.dip

@SuppressLint("ViewConstructor")
class ResultView(private val commonBean: CommonBean, context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : CardView(context, attrs, defStyleAttr) {
    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_float_window_result, this)
        setOnClickListener {
            removeSelfInWindow()
            context.startActivity(Intent(context, ResultActivity::class.java).apply {
                // Needed because the context may not be an Activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                putExtra("record_result", commonBean)
                putExtra("time_expend", commonBean.cost_time.toInt())
            })
            MobclickAgent.onEvent(BaseApplication.app, "float_recognition_result")
        }

        findViewById<TextView>(R.id.tvTitle).text = commonBean.title
        findViewById<TextView>(R.id.tvSinger).text = commonBean.artists
    }

    private val removeRunnable = Runnable { removeSelfInWindow() }

    private fun removeSelfInWindow() {
        // Cancels the pending timed removal so that a tapped card is not removed a second time
        // after it has left the window.
        removeCallbacks(removeRunnable)
        windowManager.removeView(this)
    }

    fun show() {
        val params = FloatViewUtil.layoutParams(context.dip(320), context.dip(70))
        params.gravity = Gravity.TOP or Gravity.CENTER
        params.y = context.dip(80)
        windowManager.addView(this, params)
        // Five seconds after showing, removeRunnable takes the card away unless a tap already has.
        postDelayed(removeRunnable, 5000)
    }

    companion object {
        fun newInstance(commonBean: CommonBean, context: Context) {
            ResultView(
                commonBean,
                context
            ).show()
        }
    }
}
