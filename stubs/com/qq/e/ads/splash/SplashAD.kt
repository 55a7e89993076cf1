// Stand-in for the ad SDK's splash ad (com.qq.e.ads.splash.SplashAD): no ad is served, so
// fetchAndShowIn answers onNoAD on the main thread after it returns.
package com.qq.e.ads.splash

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.qq.e.comm.util.AdError

class SplashAD(
    activity: Activity,
    skipContainer: View,
    appId: String,
    posId: String,
    private val listener: SplashADListener,
    fetchDelay: Int
) {

    fun fetchAndShowIn(container: ViewGroup) {
        Handler(Looper.getMainLooper()).post { listener.onNoAD(AdError(5004, "No ad")) }
    }
}
