/*
 * An Application subclass that, after the base onCreate, configures Bugly's upgrade module (Beta)
 * and then initializes Bugly.
 */
package com.dramebex.smartmusic

import android.os.Environment
import com.dramebex.common.base.BaseApplication
import com.dramebex.smartmusic.ui.main.MainActivity
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta

class App : BaseApplication() {
    private fun initBugly() {
        // All Beta settings and the channel are assigned before Bugly.init runs.
        Beta.autoInit = true
        Beta.autoCheckUpgrade = true
        // Upgrade downloads go to the public Downloads directory.
        Beta.storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        Beta.showInterruptedStrategy = true
        // Upgrade prompts are allowed to appear on MainActivity.
        Beta.canShowUpgradeActs.add(MainActivity::class.java)
        Bugly.setAppChannel(applicationContext, getChannel());
        Bugly.init(applicationContext, "YOUR_BUGLY_APP_ID", true)
    }

    override fun onCreate() {
        super.onCreate()
        initBugly()
    }
}
