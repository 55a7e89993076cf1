// Stand-in for the ad SDK's splash listener (com.qq.e.ads.splash.SplashADListener).
package com.qq.e.ads.splash

import com.qq.e.comm.util.AdError

interface SplashADListener {

    fun onADPresent()

    fun onADClicked()

    fun onADTick(millisUntilFinished: Long)

    fun onADExposure()

    fun onADDismissed()

    fun onNoAD(error: AdError?)
}
