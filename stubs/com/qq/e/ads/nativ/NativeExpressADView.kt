// Stand-in for the ad SDK's native express ad view (com.qq.e.ads.nativ.NativeExpressADView): a plain
// FrameLayout; render() reports onRenderSuccess on the main thread, destroy() detaches it.
package com.qq.e.ads.nativ

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.FrameLayout

class NativeExpressADView(context: Context, private val listener: NativeExpressAD.NativeExpressADListener) :
    FrameLayout(context) {

    fun render() {
        Handler(Looper.getMainLooper()).post { listener.onRenderSuccess(this) }
    }

    fun destroy() {
        (parent as? ViewGroup)?.removeView(this)
    }
}
