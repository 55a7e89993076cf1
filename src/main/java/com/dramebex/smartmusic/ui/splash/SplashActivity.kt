/*
 * Launch screen that leads to MainActivity by one of two paths, chosen in initObservers. When
 * shouldShowSplashAd is true, it makes sure the phone-state and storage permissions are granted,
 * asking for them if needed. It then loads a SplashAD into ad_container and waits for the listener
 * to report dismissal or no ad. Otherwise a two-second CountDownTimer runs instead. Both paths,
 * and the skip button, end in goToMain, which cancels the timer and finishes this activity,
 * starting MainActivity unless launched with isRestart.
 */
package com.dramebex.smartmusic.ui.splash

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.CountDownTimer
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.dramebex.common.base.BaseCompatActivity
import com.dramebex.common.base.BaseViewModel
import com.dramebex.common.util.shouldShowSplashAd
import com.dramebex.smartmusic.R
import com.dramebex.smartmusic.data.filterDeniedPermissions
import com.dramebex.smartmusic.data.hasAllPermissionGranted
import com.dramebex.smartmusic.ui.main.MainActivity
import com.qq.e.ads.splash.SplashAD
import com.qq.e.ads.splash.SplashADListener
import com.qq.e.comm.util.AdError
import kotlinx.android.synthetic.main.activity_splash.*

class SplashActivity : BaseCompatActivity<BaseViewModel>() {
    // Before each request these are filtered down to the entries still denied, so permissions
    // already granted are not asked for again.
    private val permissions = listOf(
        Manifest.permission.READ_PHONE_STATE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    // Only dismissal and no-ad move on, and every other callback just logs. A failed fetch
    // therefore still reaches MainActivity instead of leaving the splash on screen.
    private val adListener = object : SplashADListener {
        override fun onADPresent() {
            Log.i(tag, "onADPresent")
        }

        override fun onADClicked() {
            Log.i(tag, "onADClicked")
        }

        override fun onADTick(millisUntilFinished: Long) {
            Log.i(tag, "onADTick")
        }

        override fun onADExposure() {
            Log.i(tag, "onADExposure")
        }

        override fun onADDismissed() {
            Log.i(tag, "onADDismissed")
            goToMain()
        }

        override fun onNoAD(error: AdError?) {
            Log.i(tag, "onNoAD,code:${error?.errorCode},msg:${error?.errorMsg}")
            goToMain()
        }
    }

    override fun getLayoutId() = R.layout.activity_splash

    // Created only on the no-ad path. On the ad path it stays null, and the cancel in goToMain
    // does nothing.
    private var timer: CountDownTimer? = null

    private fun goToMain() {
        // A skip before the timer ends cancels it, so MainActivity is not started twice.
        timer?.cancel()
        // With isRestart true the activity just finishes, with the exit transition disabled, and
        // starts nothing.
        if (intent.getBooleanExtra("isRestart", false)) {
            overridePendingTransition(0, 0)
        } else {
            startActivity(Intent(this, MainActivity::class.java))
            overridePendingTransition(R.anim.anim_push_left_in, R.anim.anim_push_left_out)
        }
        finish()
    }

    private fun checkPermissions() {
        val deniedPermissions = filterDeniedPermissions(permissions)
        // Below API 23 permissions are granted at install time, so the ad is shown straight away
        // whatever the list holds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && deniedPermissions.isNotEmpty()) {
            // Request code 1024 must match the branch in onRequestPermissionsResult. Any other
            // code is ignored there, and neither the ad nor MainActivity would follow.
            ActivityCompat.requestPermissions(
                this,
                deniedPermissions,
                1024
            )
        } else {
            showSplashAd(this, ad_container, btn_skip)
        }
    }

    override fun setTransparentStatusBar() {
        try {
            window.statusBarColor = Color.BLACK
        } catch (ignore: Exception) {
        }
    }

    override fun setFullscreenUi() {
        // Above Lollipop the immersive flag is added. Both variants hide the status and navigation
        // bars and lay the content out behind them.
        window.decorView.systemUiVisibility =
            (if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE
            else View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN)
        setTransparentStatusBar() // 设置StatusBar颜色
    }

    override fun initObservers() {
        if (shouldShowSplashAd()) {
            checkPermissions()
        } else {
            // Runs two seconds in total with one-second ticks that are ignored; only onFinish
            // acts.
            timer = object : CountDownTimer(2000, 1000) {
                override fun onFinish() {
                    goToMain()
                }

                override fun onTick(millisUntilFinished: Long) {}
            }.start()
        }

        // Wired on both paths. On the ad path btn_skip is also handed to SplashAD as its skip
        // view.
        btn_skip.setOnClickListener { goToMain() }
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            1024 -> {
                // Every requested permission must be granted. Any refusal opens this app's details
                // page in system settings and closes the splash without opening MainActivity.
                if (grantResults.hasAllPermissionGranted()) {
                    showSplashAd(this, ad_container, btn_skip)
                } else {
                    Toast.makeText(
                        this,
                        "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。",
                        Toast.LENGTH_LONG
                    ).show()
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    val uri = Uri.parse("package:$packageName")
                    intent.data = uri
                    startActivity(intent)
                    finish()
                }
            }
        }
    }

    /**
     * 开屏广告
     */
    private fun showSplashAd(activity: Activity, container: ViewGroup, skipContainer: View) {
        val splashAD = SplashAD(
            activity,
            skipContainer,
            "YOUR_GDT_APP_ID",
            "YOUR_GDT_SPLASH_POS_ID",
            adListener,
            0
        )
        splashAD.fetchAndShowIn(container)
    }
}
