/*
 * Shows one recognition result passed in the launching intent and wires its actions: copy the
 * title, toggle favorite, delete from history, open a music player and share. Favorite and history
 * changes go through the data-layer helpers and are also flagged on AppState. The play action
 * launches the saved default player when it still resolves, otherwise it clears that default and
 * opens a picker dialog. On every start a native ad is requested into adContainer. That container
 * gets a circular reveal after its first layout, and each loaded ad view is faded in.
 */
package com.dramebex.smartmusic.ui.result

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.View
import android.view.ViewAnimationUtils
import android.view.Window
import android.view.animation.AccelerateInterpolator
import android.widget.Toast
import com.dramebex.common.base.BaseApplication
import com.dramebex.common.base.BaseCompatActivity
import com.dramebex.common.base.BaseViewModel
import com.dramebex.common.util.AppInfo
import com.dramebex.common.util.getCustomPlayers
import com.dramebex.common.util.getString
import com.dramebex.smartmusic.R
import com.dramebex.smartmusic.data.deleteFavorite
import com.dramebex.smartmusic.data.deleteHistory
import com.dramebex.smartmusic.data.getDefaultMusicPackage
import com.dramebex.smartmusic.data.isAutoCopyEnabled
import com.dramebex.smartmusic.data.queryFavorites
import com.dramebex.smartmusic.data.saveFavorite
import com.dramebex.smartmusic.data.setDefaultMusicPackage
import com.dramebex.smartmusic.data.copyToClipboard
import com.dramebex.smartmusic.AppState
import com.dramebex.smartmusic.view.ResultMusicSelectDialog
import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.nativ.ADSize
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import com.qq.e.comm.util.AdError
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_result2.*
import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.longToast
import org.jetbrains.anko.toast
import kotlin.math.sqrt

class ResultActivity : BaseCompatActivity<BaseViewModel>() {
    /**
     * Set once in initObservers and read by toggleFavorite and unfavorite; while null, those two
     * do nothing.
     */
    private var currentRecord: CommonBean? = null

    override fun getLayoutId(): Int = R.layout.activity_result2

    @SuppressLint("SetTextI18n")
    override fun initObservers() {
        MobclickAgent.onEvent(BaseApplication.app, "enter_result")
        // A missing extra yields null, so the whole block below is skipped: the record views keep
        // their layout text, and copy, favorite, delete and play get no listeners.
        currentRecord = intent.getSerializableExtra("record_result") as CommonBean?
        val timeExpend = intent.getIntExtra("time_expend", 0)
        currentRecord?.let { record ->
            tvSong.text = record.title
            tvSinger.text = record.artists
            tvAlbum.text = "专辑：${record.album ?: ""}"
            // The stored score is shown divided by ten, for example 87 becomes "8.7 分".
            tvScore.text = "${record.score / 10f} 分"
            tv_time.text = String.format(getString(R.string.str_expend), timeExpend)
            // The initial label comes from whether the favorites query returns any match; a failed
            // query is shown the same as not favorited.
            queryFavorites(record, {
                if (it.isNotEmpty()) {
                    tvFavorite.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_favorite, 0, 0)
                    tvFavorite.text = "已收藏"
                } else {
                    tvFavorite.text = "收藏"
                }
            }, { tvFavorite.text = "收藏" })

            // Copying here happens on every opening of the screen, separate from the copy and play
            // buttons.
            if (isAutoCopyEnabled()) {
                copyToClipboard(record.title ?: "")
            }

            // A time of -1 hides the elapsed-time and delete views and leaves
            // AppState.historyChanged untouched; a missing extra defaults to 0, so it still counts
            // as a timed result.
            if (timeExpend == -1) {
                tv_time.visibility = View.GONE
                tvDelete.visibility = View.GONE
            } else {
                AppState.historyChanged = true
            }
            tvCopy.setOnClickListener {
                toast("已复制歌名到剪贴板")
                copyToClipboard(record.title ?: "")
                MobclickAgent.onEvent(BaseApplication.app, "copy_music_name_click")
            }
            tvFavorite.setOnClickListener {
                // The store is queried again on each tap rather than trusting the label: a match
                // removes the favorite, no match saves it, and a failed query does nothing. The
                // AppState flags below are set right away, before either async result arrives.
                queryFavorites(record, { if (it.isNotEmpty()) unfavorite() else toggleFavorite() }, {})
                AppState.run {
                    // favoritesChanged is set before the acrid check, so a record without an acrid
                    // still sets it but adds nothing to changedAcrids.
                    favoritesChanged = true
                    changedAcrids.add(record.acrid ?: return@setOnClickListener)
                }
            }
            tvDelete.setOnClickListener {
                deleteHistory(record, { toast("删除成功") }, { toast("删除失败") })
                MobclickAgent.onEvent(BaseApplication.app, "delete_history_click")
            }
            tvPlay.setOnClickListener {
                MobclickAgent.onEvent(BaseApplication.app, "play_music_click")
                val defaultPkg = getDefaultMusicPackage()
                val players = getCustomPlayers()
                // Without any configured player the saved default is not even checked; the user is
                // told where to add one.
                if (players.isNullOrEmpty()) {
                    longToast("请在我的-设置-选择默认播放器中添加播放器~")
                    return@setOnClickListener
                }

                // Launch the default player directly if it can still be started, otherwise fall back to the dialog
                if (!defaultPkg.isNullOrEmpty()) {
                    // The default counts as usable only if some launcher activity still belongs to
                    // that package.
                    val info = AppInfo.getLauncherActivities().firstOrNull { it.activityInfo.packageName == defaultPkg }
                    if (info != null) {
                        if (isAutoCopyEnabled()) {
                            copyToClipboard(record.title ?: "")
                            longToast("已复制歌名,可直接搜索！")
                        }
                        val launchIntent = Intent()
                        launchIntent.component = ComponentName(info.activityInfo.packageName, info.activityInfo.name)
                        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        // If the explicit component cannot be resolved, the saved default is
                        // cleared and control falls through to the picker dialog.
                        if (AppInfo.canResolveIntent(launchIntent)) {
                            startActivity(launchIntent)
                            return@setOnClickListener
                        }
                        setDefaultMusicPackage("")
                    } else setDefaultMusicPackage("")
                }
                // The dialog is built once with the title and reused on later taps; the record
                // does not change within this activity.
                if (dialog == null) dialog = ResultMusicSelectDialog(this@ResultActivity, record.title ?: "")
                dialog?.show()
            }
        }
        backImage.setOnClickListener { onBackPressed() }

        tvShare.setOnClickListener {
            shareText()
            MobclickAgent.onEvent(BaseApplication.app, "share_click")
        }

        addLayoutListener()
    }

    private fun addLayoutListener() {
        // The listener removes itself on the first layout pass, so the reveal is scheduled only
        // once, 500 ms later.
        adContainer.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(view: View, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                adContainer.removeOnLayoutChangeListener(this)
                adContainer.postDelayed(this@ResultActivity::revealAdContainer, 500)
            }
        })
    }

    private fun revealAdContainer() {
        // A screen left before the delay has detached the container; there is nothing to reveal.
        if (!adContainer.isAttachedToWindow) return
        val cx = adContainer.width / 2
        val cy = adContainer.height / 2
        // The radius is the half-diagonal, so the circle reaches the corners from the centre: a
        // 1080×600 container gives cx 540, cy 300 and sqrt(291600 + 90000) ≈ 617.7.
        val finalRadius = sqrt((cx * cx + cy * cy).toDouble()).toFloat()
        val reveal = ViewAnimationUtils.createCircularReveal(adContainer, cx, cy, 0f, finalRadius)
        reveal.duration = 600L
        reveal.start()
    }

    /**
     * saveFavorite reports a Boolean: true shows the filled icon and a success toast, false shows
     * the outline icon and a failure toast.
     */
    private fun toggleFavorite() {
        currentRecord?.let {
            saveFavorite(it) {
                if (it) {
                    tvFavorite.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_favorite, 0, 0)
                    Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show()
                    tvFavorite.text = getString(R.string.str_load_fail)
                } else {
                    tvFavorite.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_favorite1, 0, 0)
                    Toast.makeText(this, "收藏失败", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun createAdSize(): ADSize? {
        return ADSize(-1, -1)
    }

    /**
     * Any exception during ad setup is swallowed, so an ad failure leaves the rest of the screen
     * working. The previous NativeExpressAD reference is dropped before a new one is built.
     */
    private fun loadAd() {
        try {
            nativeAd = null
            nativeAd = NativeExpressAD(this, createAdSize(), "YOUR_GDT_APP_ID", "YOUR_GDT_POS_ID", adListener)
            nativeAd?.let {
                val builder = VideoOption.Builder().setAutoPlayPolicy(0)
                        .setAutoPlayMuted(true).build()
                it.setVideoOption(builder)
                // Asks for one ad; onADLoaded uses only the first view in the list.
                it.loadAD(1)
            }
        } catch (e: Throwable) {
        }
    }

    private var adView: NativeExpressADView? = null
    private var nativeAd: NativeExpressAD? = null
    /**
     * The chooser always shares the same fixed text, whatever record is shown.
     */
    private fun shareText() {
        val shareIntent = Intent()
        shareIntent.action = Intent.ACTION_SEND
        shareIntent.putExtra(Intent.EXTRA_TEXT, "This is my text to send.")
        shareIntent.type = "text/plain"
        startActivity(Intent.createChooser(shareIntent, "听歌识曲神器"))
    }

    private fun unfavorite() {
        currentRecord?.let {
            // Only a successful delete resets the icon and label; a failure leaves them as they
            // were.
            deleteFavorite(it, {
                tvFavorite.setCompoundDrawablesRelativeWithIntrinsicBounds(0, R.drawable.ic_favorite1, 0, 0)
                tvFavorite.text = getString(R.string.str_favorite)
            }, {})
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the current ad view and drops both ad references so they are not held past the
        // activity.
        adView?.destroy()
        nativeAd = null
        adView = null
    }

    override fun onStart() {
        super.onStart()
        // Because this runs in onStart, each return to the foreground requests a fresh ad, and
        // onADLoaded replaces the view shown before.
        loadAd()
    }

    private var dialog: ResultMusicSelectDialog? = null

    override fun setTransparentStatusBar() {
        try {
            val window: Window = this.getWindow()
            // Any exception while setting the status bar colour is ignored.
            window.setStatusBarColor(Color.BLACK)
        } catch (e: java.lang.Exception) {
        }
    }

    override fun setFullscreenUi() {
        // These flags let content lay out under the status bar while keeping the insets stable
        // across system UI changes.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        setTransparentStatusBar()
    }

    /**
     * All callbacks only log, apart from onADClosed and onADLoaded, which change the container and
     * the ad references.
     */
    private val adListener = object : NativeExpressAD.NativeExpressADListener {
        override fun onADClicked(view: NativeExpressADView?) {
            Log.d(tag, "onADClicked")
        }

        override fun onADCloseOverlay(view: NativeExpressADView?) {
            Log.d(tag, "onAdCloseOverlay")
        }

        override fun onADExposure(view: NativeExpressADView?) {
            Log.d(tag, "onADExposure")
        }

        override fun onNoAD(error: AdError?) {
            Log.d(tag, "onNoAD");
        }

        override fun onADLeftApplication(view: NativeExpressADView?) {
            Log.d(tag, "onADLeftApplication")
        }

        override fun onRenderFail(view: NativeExpressADView?) {
            Log.d(tag, "onRenderFail")
        }

        override fun onADClosed(view: NativeExpressADView?) {
            Log.d(tag, "onADClosed")
            // Closing empties the container and releases the ad, so nothing is shown until the
            // next onStart loads again.
            adContainer?.removeAllViews()
            adView?.destroy()
            nativeAd = null
            adView = null
        }

        @SuppressLint("ObjectAnimatorBinding")
        override fun onADLoaded(list: MutableList<NativeExpressADView>?) {
            Log.d(tag, "onADLoaded")
            if (null == list || list.size < 1) {
                return
            }
            // The previous ad view is removed and destroyed before the new one is taken, so these
            // callbacks leave at most one ad view in the container.
            if (adView != null) {
                adContainer?.removeView(adView)
            }
            adView?.destroy()
            adView = null

            adView = list[0]

            adContainer.addView(adView, 0)

            // Alpha is zeroed before rendering, so the fade runs from invisible to opaque over 600
            // ms after a 100 ms delay.
            adView?.alpha = 0f
            adView?.render()
            val animator = ObjectAnimator.ofFloat(adView, "alpha", 0f, 1f)
            animator.duration = 600
            animator.startDelay = 100
            animator.interpolator = AccelerateInterpolator()
            animator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    // The container turns white only once the fade has finished, so no white box
                    // shows while the ad is still transparent.
                    adContainer.backgroundColor = Color.WHITE
                }
            })
            animator.start()

        }

        override fun onRenderSuccess(view: NativeExpressADView?) {
            Log.d(tag, "onRenderSuccess")
        }

        override fun onADOpenOverlay(view: NativeExpressADView?) {
            Log.d(tag, "onADOpenOverlay")
        }
    }

}
