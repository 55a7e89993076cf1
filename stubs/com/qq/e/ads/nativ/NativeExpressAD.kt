// Stand-in for the ad SDK's native express ad (com.qq.e.ads.nativ.NativeExpressAD and its listener).
// Callbacks come on the main thread after the call returns. No ad is served (loadAD → onNoAD) unless a
// test sets `filled`: then loadAD gives onADLoaded with `count` plain NativeExpressADView views of the
// asked size.
package com.qq.e.ads.nativ

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import com.qq.e.ads.cfg.VideoOption
import com.qq.e.comm.util.AdError

class NativeExpressAD(
    private val context: Context,
    private val adSize: ADSize?,
    appId: String,
    posId: String,
    private val listener: NativeExpressADListener
) {

    // The stand-in views play no video, so the option is not used.
    fun setVideoOption(option: VideoOption?) {
    }

    fun loadAD(count: Int) {
        Handler(Looper.getMainLooper()).post {
            if (filled) {
                listener.onADLoaded(MutableList(count) {
                    NativeExpressADView(context, listener).apply {
                        adSize?.let { layoutParams = ViewGroup.LayoutParams(it.width, it.height) }
                    }
                })
            } else {
                listener.onNoAD(AdError(5004, "No ad"))
            }
        }
    }

    interface NativeExpressADListener {

        fun onADLoaded(list: MutableList<NativeExpressADView>?)

        fun onNoAD(error: AdError?)

        fun onRenderSuccess(view: NativeExpressADView?)

        fun onRenderFail(view: NativeExpressADView?)

        fun onADExposure(view: NativeExpressADView?)

        fun onADClicked(view: NativeExpressADView?)

        fun onADClosed(view: NativeExpressADView?)

        fun onADLeftApplication(view: NativeExpressADView?)

        fun onADOpenOverlay(view: NativeExpressADView?)

        fun onADCloseOverlay(view: NativeExpressADView?)
    }

    companion object {
        // Set only by tests; the app never fills ads.
        var filled = false
    }
}
