/*
 * Decides whether the splash ad may show: always on channels other than "huawei", and on "huawei"
 * only once the current time reaches checkTimeMills.
 */
package com.dramebex.common.util

import android.util.Log
import com.dramebex.common.base.BaseApplication

/**
 * 华为渠道,小于限制时间不显示
 */
fun shouldShowSplashAd(): Boolean {
    val checkTimeMills = 1588437189000L
    Log.i("AdController","checkTimeMills:${checkTimeMills}")
    // The apply block only logs the Boolean and returns it unchanged.
    return (BaseApplication.getChannel() != "huawei" || System.currentTimeMillis() >= checkTimeMills)
        .apply { Log.i("AdController", "shouldShowSplashAd:${this}") }
}
