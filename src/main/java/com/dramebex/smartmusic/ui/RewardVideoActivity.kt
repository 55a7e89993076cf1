/*
 * Loads a reward video ad once the screen's observers are set up and shows it as soon as loading
 * succeeds, with this activity as the listener for every ad callback. Control runs from
 * initObservers to loadAD, then to the SDK's onADLoad, then to showRewardVideo, which calls showAD
 * only if the ad has not been shown and is more than a second from expiry. When the video
 * completes, TaskPrefs refreshes the day's task state and adds to the recognition allowance. Load
 * errors are only reported as a toast.
 */
package com.dramebex.smartmusic.ui

import android.os.SystemClock
import android.util.Log
import android.widget.Toast
import com.dramebex.common.base.BaseCompatActivity
import com.dramebex.common.base.BaseViewModel
import com.dramebex.common.task2.TaskPrefs
import com.dramebex.smartmusic.R
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.qq.e.ads.rewardvideo.RewardVideoADListener
import com.qq.e.comm.util.AdError
import java.util.Locale

class RewardVideoActivity : BaseCompatActivity<BaseViewModel>(), RewardVideoADListener {

    /**
     * Null until initObservers creates it; showRewardVideo treats null as not yet loaded.
     */
    private var rewardVideoAD: RewardVideoAD? = null

    private fun showRewardVideo() {
        if (rewardVideoAD != null) {
            if (!rewardVideoAD!!.hasShown()) {
                val delta = 1000L // 过期前预留的余量，单位ms
                // expireTimestamp is compared on the elapsedRealtime clock with a 1000 ms margin.
                // For example, with an expiry of 60000 and a clock of 59500, 59500 < 59000 is
                // false, so the expired toast is shown instead.
                if (SystemClock.elapsedRealtime() < (rewardVideoAD!!.expireTimestamp - delta)) {
                    rewardVideoAD!!.showAD()
                } else {
                    Toast.makeText(this, "激励视频广告已过期，请再次请求广告后进行广告展示！", Toast.LENGTH_LONG)
                        .show()

                }
            } else {
                Toast.makeText(this, "此条广告已经展示过，请再次请求广告后进行广告展示！", Toast.LENGTH_LONG)
                    .show()
            }
            // Reached whenever an ad object exists, so the activity closes after the show attempt
            // whether or not showAD was called.
            finish()
        } else {
            Toast.makeText(this, "成功加载广告后再进行广告展示！", Toast.LENGTH_LONG)
                .show()
        }
    }

    override fun initObservers() {
        rewardVideoAD = RewardVideoAD(this, "YOUR_APP_ID", "YOUR_POS_ID", this)
        rewardVideoAD!!.loadAD()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_reward_video
    }

    override fun onADClick() {
        Log.i(TAG, "onADClick")
    }


    override fun onADClose() {
        Log.i(TAG, "onADClose")
    }

    override fun onADExpose() {
        Log.i(TAG, "onADExpose")
    }

    override fun onADLoad() {
        Log.i(TAG, "onAdLoad")
        //广告加载成功后进行广告展示
        showRewardVideo()
    }

    override fun onADShow() {
        Log.i(TAG, "onADShow")
    }

    override fun onError(adError: AdError) {
        Toast.makeText(
            this,
            String.format(
                Locale.getDefault(),
                "onError, error code: %d, error msg: %s",
                adError.errorCode,
                adError.errorMsg
            ),
            Toast.LENGTH_LONG
        ).show()

    }

    override fun onReward() {
        Log.i(TAG, "onReward")
    }

    override fun onVideoCached() {
        Log.i(TAG, "onVideoCached")
    }

    override fun onVideoComplete() {
        Log.i(TAG, "onVideoComplete")
        TaskPrefs.refreshDayTask()
        TaskPrefs.addRecognitionSum()
        Toast.makeText(this, "已增加识别上限5次", Toast.LENGTH_SHORT).show()
    }

    companion object {
        private val TAG: String = RewardVideoActivity::class.java.simpleName
    }
}
