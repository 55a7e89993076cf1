// Stand-in for the ad SDK's reward video (com.qq.e.ads.rewardvideo.RewardVideoAD). Callbacks come on
// the main thread after the call returns. No ad is served (loadAD → onError) unless a test sets
// `filled`: then loadAD gives onADLoad and onVideoCached, the ad stays valid for 30 minutes
// (expireTimestamp, on the SystemClock.elapsedRealtime clock), and showAD plays it through:
// onADShow, onADExpose, onReward, onVideoComplete, onADClose.
package com.qq.e.ads.rewardvideo

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.qq.e.comm.util.AdError

class RewardVideoAD(context: Context, appId: String, posId: String, private val listener: RewardVideoADListener) {

    private val main = Handler(Looper.getMainLooper())
    private var loaded = false
    private var shown = false

    var expireTimestamp: Long = 0
        private set

    fun loadAD() {
        main.post {
            if (filled) {
                loaded = true
                shown = false
                expireTimestamp = SystemClock.elapsedRealtime() + 30 * 60 * 1000
                listener.onADLoad()
                listener.onVideoCached()
            } else {
                listener.onError(AdError(5004, "No ad"))
            }
        }
    }

    fun hasShown(): Boolean = shown

    fun showAD() {
        if (!loaded || shown) return
        shown = true
        main.post {
            listener.onADShow()
            listener.onADExpose()
            listener.onReward()
            listener.onVideoComplete()
            listener.onADClose()
        }
    }

    companion object {
        // Set only by tests; the app never fills ads.
        var filled = false
    }
}
