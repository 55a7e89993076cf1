/*
 * Runs a bound service that owns a floating overlay view and turns recognition states into overlay
 * changes and result handling. When created, it builds the overlay only if the app may draw over
 * other apps. A client binds, gets the service through LocalBinder and assigns
 * recognitionController, which registers a state listener. Overlay button events come back through
 * eventHandler. A final result opens a ResultView and is written to history, unless MainActivity
 * is on top.
 */
package com.dramebex.smartmusic.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import android.widget.Toast
import com.dramebex.common.api.entry.response.RspRecognition
import com.dramebex.common.base.BaseApplication
import com.dramebex.common.util.AppUtils
import com.dramebex.common.util.getDimension
import com.dramebex.common.util.isTopActivity
import com.dramebex.smartmusic.R
import com.dramebex.smartmusic.data.deleteHistory
import com.dramebex.smartmusic.data.saveHistory
import com.dramebex.smartmusic.ui.history.HistoryActivity
import com.dramebex.smartmusic.ui.main.MainActivity
import com.dramebex.smartmusic.ui.recognition.RecognitionState.Companion.STATE_CREDENTIALS_REQUEST
import com.dramebex.smartmusic.ui.recognition.RecognitionState.Companion.STATE_ERROR
import com.dramebex.smartmusic.ui.recognition.RecognitionState.Companion.STATE_FINAL_RESULT
import com.dramebex.smartmusic.ui.recognition.RecognitionState.Companion.STATE_GRABBING
import com.dramebex.smartmusic.ui.recognition.RecognitionViewModel
import com.dramebex.smartmusic.ui.result.CommonBean
import com.dramebex.smartmusic.view.floatview.CLOSE_FLOAT
import com.dramebex.smartmusic.view.floatview.FloatView
import com.dramebex.smartmusic.view.floatview.FloatViewUtil
import com.dramebex.smartmusic.view.floatview.GO_TO_HOME
import com.dramebex.smartmusic.view.floatview.ResultView
import com.dramebex.smartmusic.view.floatview.SHOW_HISTORY
import com.dramebex.smartmusic.view.floatview.TO_RECOGNITION
import org.jetbrains.anko.wrapContent

// 悬浮窗服务
class FloatingWindowService : Service() {
    /**
     * Stays null when overlay permission is missing, which is why every use below goes through a
     * safe call.
     */
    var floatView: FloatView? = null
        private set

    /**
     * One binder instance is returned to every client that binds.
     */
    private val binder = LocalBinder()

    var recognitionController: RecognitionViewModel? = null
        set(value) {
            field = value
            // The listener is registered on each newly assigned model; assigning null only clears
            // the field.
            value?.run {
                setListener {
                    // Only grabbing turns the recording indicator on; final result, credentials
                    // request and error turn it off, and other states are ignored.
                    when {
                        it.state == STATE_FINAL_RESULT -> {
                            floatView?.setRecording(false)
                            showRecognitionResult(it.rspRecognition)
                        }

                        it.state == STATE_CREDENTIALS_REQUEST -> {
                            floatView?.setRecording(false)
                        }

                        it.state == STATE_GRABBING -> {
                            floatView?.setRecording(true)
                        }

                        it.state == STATE_ERROR -> {
                            floatView?.setRecording(false)
                            // Falls back to a fixed message when the error carries none.
                            Toast.makeText(this@FloatingWindowService, it.errorMsg ?: "发生错误", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            }
        }

    /**
     * Invoked after the overlay views are removed, so the owner can decide what happens next, such
     * as unbinding or stopping.
     */
    var completionCallback: (() -> Unit)? = null

    /**
     * Passed into the FloatView constructor, which reports overlay actions as these int codes;
     * unknown codes do nothing.
     */
    private val eventHandler: ((Int) -> Unit) = {
        when (it) {
            CLOSE_FLOAT -> {
                floatView?.removeAllFloatViews()
                completionCallback?.invoke()
            }

            GO_TO_HOME -> {
                Intent(BaseApplication.app, MainActivity::class.java).apply {
                    // NEW_TASK is required because the activity is started from outside an
                    // Activity context.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    floatView?.context?.startActivity(this)
                }
            }

            SHOW_HISTORY -> {
                Intent(BaseApplication.app, HistoryActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    floatView?.context?.startActivity(this)
                }
            }

            TO_RECOGNITION -> {
                // Shows recording right away; the state listener then switches it off or keeps it
                // on as states arrive.
                floatView?.setRecording(true)
                recognitionController?.requestCredentials()
            }
        }
    }

    /**
     * Works only for clients in the same process, since it hands back the service object itself.
     */
    inner class LocalBinder: Binder() {
        fun getService(): FloatingWindowService {
            return this@FloatingWindowService
        }
    }

    override fun onBind(intent: Intent?): IBinder {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        setupFloatView()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return super.onStartCommand(intent, flags, startId)
    }

    private fun setupFloatView() {
        // && binds tighter than ||, so API 23 and above needs canDrawOverlays while older versions
        // always build the view.
        if (Build.VERSION.SDK_INT >= 23 && Settings.canDrawOverlays(this) || Build.VERSION.SDK_INT < 23) {

            floatView = FloatView(eventHandler, baseContext)
            FloatViewUtil.layoutParams(wrapContent, wrapContent).apply {

                // Puts the view's x at the right edge, e.g. a 1080 screen width and a 150 size
                // give 930; y is half the screen height, e.g. 2340 gives 1170.
                x = (AppUtils.screenWidth - getDimension(R.dimen.float_view_size)).toInt()
                y = AppUtils.screenHeight / 2
            }.run {
                floatView?.setupView(this)
            }
        }
    }

    private fun showRecognitionResult(rspRecognition: RspRecognition?) {
        // When MainActivity is in front, the result is neither shown here nor saved to history.
        if (baseContext.isTopActivity(MainActivity::class.java.name)) {
            return
        }

        val commonBean = CommonBean.fromRecognition(rspRecognition)
        if (commonBean == null) {
            Toast.makeText(this@FloatingWindowService, "发生错误!", Toast.LENGTH_SHORT).show()
            return
        }

        ResultView.newInstance(commonBean, BaseApplication.app)

        // The same save runs in both callbacks, so history is saved whichever of the two
        // deleteHistory calls.
        deleteHistory(
            commonBean, {
                saveHistory(commonBean)
            }, {
                saveHistory(commonBean)
            })
    }

}
