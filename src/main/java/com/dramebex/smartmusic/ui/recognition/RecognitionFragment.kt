/*
 * Drives the home recognition screen. A tap checks runtime permissions, then either stops a
 * capture in progress or, if today's count is below the allowed sum, asks the view model for
 * credentials; otherwise it offers a reward video. The view model's state LiveData then switches
 * the UI between the announcement flipper and the recording view, runs the ripple animation, and
 * on a final result saves history and opens ResultActivity. The recognizer is created in initViews
 * and released in onDestroy, and the unread feedback count is refreshed on every onStart.
 */
package com.dramebex.smartmusic.ui.recognition

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.alibaba.sdk.android.feedback.impl.FeedbackAPI
import com.alibaba.sdk.android.feedback.util.IUnreadCountCallback
import com.dramebex.common.base.BaseApplication
import com.dramebex.common.base.BaseFragment
import com.dramebex.common.task2.TaskPrefs
import com.dramebex.common.util.getString as getString2
import com.dramebex.smartmusic.R
import com.dramebex.smartmusic.data.deleteHistory
import com.dramebex.smartmusic.data.saveRecognitionHistory
import com.dramebex.smartmusic.ui.RewardVideoActivity
import com.dramebex.smartmusic.ui.recognition.RecognitionState.Companion.STATE_CREDENTIALS_REQUEST
import com.dramebex.smartmusic.ui.recognition.RecognitionState.Companion.STATE_ERROR
import com.dramebex.smartmusic.ui.recognition.RecognitionState.Companion.STATE_FINAL_RESULT
import com.dramebex.smartmusic.ui.recognition.RecognitionState.Companion.STATE_GRABBING
import com.dramebex.smartmusic.ui.result.CommonBean
import com.dramebex.smartmusic.ui.result.ResultActivity
import com.dramebex.smartmusic.view.AnimatedDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.fragment_recognition.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.wrapContent

/**
 * Description: 语音识别界面
 */
class RecognitionFragment : BaseFragment<RecognitionViewModel>() {

    companion object {
        fun newInstance() = RecognitionFragment()
    }

    /**
     * Checked in array order by hasAllPermissions. Only the first missing one is requested per
     * tap, and a grant re-enters tryStartRecognition to check the rest.
     */
    private val permissions = arrayOf(
        Manifest.permission.ACCESS_NETWORK_STATE,
        Manifest.permission.ACCESS_WIFI_STATE,
        Manifest.permission.INTERNET,
        Manifest.permission.RECORD_AUDIO
    )

    override fun getLayoutId(): Int {
        return R.layout.fragment_recognition
    }

    override fun initViews() {
        viewModel?.createRecognizer()
    }

    override fun initData() {
        clickView.setOnClickListener {
            tryStartRecognition()
            MobclickAgent.onEvent(BaseApplication.app, "home_recognition_click")
        }
        tvUnread.setOnClickListener {
            FeedbackAPI.openFeedbackActivity()
            MobclickAgent.onEvent(BaseApplication.app, "feedback_click")
        }
        setupAddTimesLink()
        setupAnnouncementFlipper()
    }

    override fun initObservers() {
        // Every branch except grabbing restores the idle layout and stops the ripple only if it is
        // running, so repeated emissions never finish a ripple twice.
        viewModel?.state?.observe(this, Observer { state ->
            when (state.state) {
                STATE_CREDENTIALS_REQUEST -> {
                    viewFlipper.visibility = View.VISIBLE
                    recordingView.visibility = View.INVISIBLE
                    if (recordView.isRippling()) {
                        recordView.finishRipple()
                    }
                }
                // Guarded so a repeated grabbing emission does not restart an animation that is
                // already running.
                STATE_GRABBING -> if (!recordView.isRippling()) {
                    recordView.startRipple()
                }
                STATE_FINAL_RESULT -> {
                    viewFlipper.visibility = View.VISIBLE
                    recordingView.visibility = View.INVISIBLE
                    if (recordView.isRippling()) {
                        recordView.finishRipple()
                    }

                    // The recognition is saved from either callback of deleteHistory, so history
                    // is written whichever path that call takes; nothing is saved when
                    // rspRecognition is null.
                    deleteHistory(state.rspRecognition, {
                        state.rspRecognition?.apply {
                            saveRecognitionHistory(this)
                        }
                    }, {
                        state.rspRecognition?.apply {
                            saveRecognitionHistory(this)
                        }
                    })

                    activity?.apply {
                        val intent = Intent(this, ResultActivity::class.java).apply {
                            putExtra("record_result", CommonBean.fromRecognition(state.rspRecognition))
                            // Elapsed time is in milliseconds and is sent as whole seconds by
                            // integer division, e.g. 4500 gives 4; a missing value sends 0.
                            val elapsedTime = viewModel?.elapsedTime?.value ?: 0L
                            putExtra("time_expend", ((elapsedTime / 1000).toInt()))
                        }
                        // Called on the host activity with request code 1002, so any result is
                        // delivered to the activity rather than to this fragment.
                        startActivityForResult(intent, 1002)
                    }

                }
                STATE_ERROR -> {
                    viewFlipper.visibility = View.VISIBLE
                    recordingView.visibility = View.INVISIBLE
                    if (recordView.isRippling()) {
                        recordView.finishRipple()
                    }
                    Toast.makeText(requireActivity(), state.errorMsg ?: "error!", Toast.LENGTH_SHORT)
                        .show()
                }
            }
        })

        viewModel?.elapsedTime?.observe(this, Observer {
            if (it == null) return@Observer
            if (viewModel?.state?.value?.state == STATE_GRABBING) {
            }
        })
    }

    /**
     * Pairs with createRecognizer in initViews so the recognizer does not outlive the fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel?.release()
    }

    /**
     * The same click both starts and stops: while grabbing it calls stop, otherwise it gates a new
     * session on the daily quota.
     */
    private fun tryStartRecognition() {
        if (!hasAllPermissions()) {
            return
        }
        if (viewModel?.state?.value?.state == STATE_GRABBING) {
            viewModel?.stop()
        } else {
            // Day counters are refreshed first so the comparison uses the current day's quota. For
            // example, with a sum of 3, counts 0 to 2 allow a start and 3 opens the reward dialog.
            TaskPrefs.refreshDayTask()
            if (TaskPrefs.getRecognitionTimes() < TaskPrefs.getRecognitionSum()) {
                // The layout switches to the recording view before credentials are requested, and
                // the state observer switches it back.
                viewFlipper.visibility = View.INVISIBLE
                recordingView.visibility = View.VISIBLE
                viewModel?.requestCredentials()
            } else {
                showRewardVideoDialog()
            }
        }
    }

    private fun setupAddTimesLink() {
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                MobclickAgent.onEvent(BaseApplication.app, "add_recognition_click")
                startActivity(Intent(activity, RewardVideoActivity::class.java))
                activity?.overridePendingTransition(0, 0)
            }
        }
        val spanString = SpannableString(getString2(R.string.add_recognition_times))
        spanString.setSpan(clickableSpan, 0, getString2(R.string.add_recognition_times).length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // LinkMovementMethod lets the TextView pass touches to the ClickableSpan; without it the
        // link would do nothing.
        tv_add_times.movementMethod = LinkMovementMethod.getInstance()
        tv_add_times.text = spanString
    }

    private fun setupAnnouncementFlipper() {
        // Given a root and no attach flag, inflate attaches to viewFlipper and returns the flipper
        // itself, so findViewById finds the first child's TextView.
        val announcementView1 = LayoutInflater.from(activity)
            .inflate(R.layout.flipper_text_view, viewFlipper)
            .findViewById<TextView>(R.id.tv_announcement)
        announcementView1.text = getString2(R.string.flipper_tip_first)
        // Inflated with attachToRoot false, so the new view is returned, added by hand and
        // searched on its own, which keeps the second text off the first child.
        val announcementView2 = LayoutInflater.from(activity)
            .inflate(R.layout.flipper_text_view, viewFlipper, false).also { viewFlipper.addView(it) }
            .findViewById<TextView>(R.id.tv_announcement)
        announcementView2.text = getString2(R.string.flipper_tip_second)
        viewFlipper.flipInterval = 3000
        viewFlipper.startFlipping()
    }

    /**
     * Shown only for a denial with no rationale to show, which Android reports once the user has
     * chosen not to be asked again.
     */
    private fun showPermissionDeniedDialog() {
        Log.i("guolong", "alert")
        activity?.apply {
            alert {
                title = "\u83b7\u53d6\u6743\u9650"
                message = "\u6743\u9650\u88ab\u6c38\u4e45\u7981\u6b62\uff0c\u8bf7\u524d\u5f80\u8bbe\u7f6e\u6388\u6743\u3002"
                isCancelable = false
                positiveButton("\u53bb\u8bbe\u7f6e") { it.dismiss() }
                negativeButton(getString2(R.string.cancel)) { it.dismiss() }
            }.show()
        }
    }

    /**
     * Offered when the daily quota is used up. It cannot be cancelled, so the user must pick a
     * button, and each button logs its own event before dismissing.
     */
    private fun showRewardVideoDialog() {
        val dialog = AnimatedDialog(
            activity!!,
            R.layout.dialog_reward_video,
            width = wrapContent,
            height = wrapContent,
            gravity = Gravity.CENTER
        )
        dialog.setCancelable(false)
        dialog.findViewById<TextView>(R.id.tv_float_agree).setOnClickListener {
            MobclickAgent.onEvent(BaseApplication.app, "agree_watch_reward_video")
            startActivity(Intent(activity, RewardVideoActivity::class.java))
            activity?.overridePendingTransition(0, 0)
            dialog.dismiss()
        }
        dialog.findViewById<TextView>(R.id.tv_float_cancel).setOnClickListener {
            MobclickAgent.onEvent(BaseApplication.app, "reject_watch_reward_video")
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Returns true only when every permission is already granted. On the first missing one it
     * starts an asynchronous request and returns false at once; the subscription re-runs
     * tryStartRecognition on a grant, shows the settings dialog on a permanent denial, and does
     * nothing on a plain denial.
     */
    @SuppressLint("AutoDispose", "CheckResult")
    private fun hasAllPermissions(): Boolean {
        permissions.forEach { permission ->
            val granted = ContextCompat.checkSelfPermission(activity!!, permission) == PackageManager.PERMISSION_GRANTED
            if (!granted) {
                RxPermissions(activity!!)
                    .requestEach(permission)
                    .subscribe {
                        if (it.granted) {
                            tryStartRecognition()
                        } else if (!it.shouldShowRequestPermissionRationale) {
                            showPermissionDeniedDialog()
                        }
                    }
                return false
            }
        }
        return true
    }

    /**
     * Queries the unread feedback count each time the fragment starts, hiding the label on an
     * error or a count of zero and showing the formatted count otherwise.
     */
    override fun onStart() {
        super.onStart()
        FeedbackAPI.getFeedbackUnreadCount(object : IUnreadCountCallback {
            override fun onError(errorCode: Int, errorMessage: String?) {
                requireActivity().runOnUiThread {
                    tvUnread.visibility = View.GONE
                }
            }

            override fun onSuccess(unreadCount: Int) {
                if (unreadCount == 0) {
                    tvUnread.visibility = View.GONE
                } else {
                    tvUnread.visibility = View.VISIBLE
                    tvUnread.text = String.format("%d条未读消息", unreadCount)
                }
            }
        })
    }
}
