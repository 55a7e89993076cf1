/*
 * MainActivity hosts three tab fragments in a ViewPager with a MagicIndicator title strip, handles
 * the overlay permission and keeps a binding to FloatingWindowService. The base-class hooks do the
 * setup. initData checks the permission quietly, schedules an upgrade check and may show a
 * what's-new dialog. initObservers builds the indicator, shows the policy dialog until the user
 * agrees, and wires the float button. Once RECORD_AUDIO is granted and overlays are allowed, the
 * activity binds the service, passes it this activity's RecognitionViewModel and an unbind
 * callback, and hides tvFloat; unbinding shows tvFloat again. On restart it re-checks the
 * permission and refreshes the rank and mine tabs from the flags in AppState.
 */
package com.dramebex.smartmusic.ui.main

import android.Manifest
import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.lifecycle.ViewModelProviders
import com.galmevel.module_base_component.ui.view.indicator.ScaleTransitionPagerTitleView
import com.dramebex.common.base.BaseApplication
import com.dramebex.common.base.BaseCompatActivity
import com.dramebex.common.base.BaseViewModel
import com.dramebex.common.util.AppInfo
import com.dramebex.common.util.getString as getString2
import com.dramebex.common.util.getLastVersionCode
import com.dramebex.common.util.isNoLongerHint
import com.dramebex.common.util.setLastVersionCode
import com.dramebex.common.util.setNoLongerHint
import com.dramebex.smartmusic.R
import com.dramebex.smartmusic.data.agreePolicy
import com.dramebex.smartmusic.data.isPolicyAgreed
import com.dramebex.smartmusic.service.FloatingWindowService
import com.dramebex.smartmusic.AppState
import com.dramebex.smartmusic.ui.dialog.KnowDialog
import com.dramebex.smartmusic.ui.homemine.MineFragment
import com.dramebex.smartmusic.ui.privacy.PrivacyActivity
import com.dramebex.smartmusic.ui.rank.RankFragment
import com.dramebex.smartmusic.ui.recognition.RecognitionFragment
import com.dramebex.smartmusic.ui.recognition.RecognitionViewModel
import com.dramebex.smartmusic.view.AnimatedDialog
import com.tencent.bugly.beta.Beta
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_main.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import org.jetbrains.anko.dip
import org.jetbrains.anko.wrapContent

/**
 * Deprecation warnings are silenced for the whole class, which uses deprecated APIs such as
 * ViewModelProviders.of, the one-argument FragmentStatePagerAdapter constructor and
 * startActivityForResult.
 */
@Suppress("DEPRECATION")
class MainActivity: BaseCompatActivity<BaseViewModel>() {

    override fun getLayoutId() = R.layout.activity_main

    /**
     * Each title is paired with its fragment, so one index selects both the indicator title and
     * the pager page. The fragments are created once per activity instance and handed to the
     * adapter; a recreated activity shows the fragments the pager restored instead.
     */
    private val tabs = listOf(
        Pair(getString2(R.string.recog), RecognitionFragment.newInstance()),
        Pair(getString2(R.string.rank), RankFragment.newInstance()),
        Pair(getString2(R.string.mine), MineFragment.newInstance())
    )

    /**
     * This is non-null only between onServiceConnected and unbindAction, and
     * bindFloatingServiceIfNeeded uses null to mean that no binding is held.
     */
    private var floatingService: FloatingWindowService? = null

    override fun initData() {
        // With force = false, the permission dialog is skipped if the user ticked the
        // no-longer-hint box.
        checkFloatPermission(false)

        // UpgradeCheckTask runs about two seconds later on the main thread, through the content
        // view's message queue.
        findViewById<View>(android.R.id.content).postDelayed(UpgradeCheckTask, 2000L)

        showUpgradeDialog()
    }

    override fun initListeners() {
        // With three tabs, a limit of 2 keeps every page's fragment alive once created, so the
        // refresh methods can find them in the fragment manager.
        viewPager.offscreenPageLimit = 2
        viewPager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager) {

            override fun getCount() = tabs.size

            // Returns the instances held in tabs; the refresh methods find the fragments on screen
            // in the fragment manager, restored ones included.
            override fun getItem(position: Int): Fragment = tabs[position].second

        }
        ViewPagerHelper.bind(magicIndicator, viewPager)

        viewPager.addOnPageChangeListener(NoOpPageChangeListener())

    }

    override fun initObservers() {
        initMagicIndicator()

        // The dialog cannot be cancelled, so the user leaves it only by agreeing, which records
        // consent and dismisses it, or by cancelling, which finishes the activity.
        if (!isPolicyAgreed()) {
            val dialog = AnimatedDialog(this, R.layout.dialog_policy, width = wrapContent, height = wrapContent, gravity = Gravity.CENTER)
            dialog.setCancelable(false)

            val tvIntro = dialog.findViewById<TextView>(R.id.tv_policy_intro)
            tvIntro.movementMethod = LinkMovementMethod.getInstance()
            tvIntro?.text = buildPrivacyText()

            dialog.findViewById<TextView>(R.id.tv_cancel)?.setOnClickListener {
                finish()
            }

            dialog.findViewById<TextView>(R.id.tv_Policy_agree)?.setOnClickListener {
                agreePolicy()
                dialog.dismiss()
            }

            dialog.show()
        }

        // This passes force = true, so the permission dialog appears even after the user ticked
        // the no-longer-hint box.
        tvFloat.setOnClickListener {
            checkFloatPermission(true)
        }

    }

    /**
     * Lists are reloaded only for the flags that are set: historyChanged = true with
     * favoritesChanged = false reloads histories only. Both flags are then cleared even when no
     * MineFragment exists.
     */
    fun refreshMineTab() {
        supportFragmentManager.fragments.firstOrNull { it is MineFragment }
            ?.let {
                val fragment = (it as MineFragment)
                fragment.adapter.run {
                    if (AppState.historyChanged) {
                        loadHistories()
                    }

                    if (AppState.favoritesChanged) {
                        loadFavorites()
                    }
                }

            }

        AppState.run {
            historyChanged = false
            favoritesChanged = false
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 comes from the overlay settings screen opened in checkFloatPermission. If
        // canDrawOverlays is still false after the 5000 ms wait, nothing changes and tvFloat stays
        // visible.
        if (requestCode == 1) {
            // Re-check the overlay permission some time after returning from the settings screen
            viewPager.postDelayed({
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.canDrawOverlays(this)) {
                        bindFloatingServiceIfNeeded()
                        tvFloat.visibility = View.GONE
                    }
                }
            }, 5000L)
        }

    }

    // Moves the app to the background instead of finishing the activity
    override fun onBackPressed() {
        val homeIntent = Intent(Intent.ACTION_MAIN)
        homeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        homeIntent.addCategory(Intent.CATEGORY_HOME)
        startActivity(homeIntent)
    }

    override fun onRestart() {
        super.onRestart()
        checkFloatPermission(false)
        // Order matters: refreshRankTab reads AppState.favoritesChanged, and refreshMineTab resets
        // it to false, so swapping these calls would stop the rank tab from refreshing.
        refreshRankTab()
        refreshMineTab()
    }

    override fun onDestroy() {
        // Closes the floating views and unbinds, as the float menu's close does, so the service
        // keeps no connection to this activity.
        floatingService?.floatView?.removeAllFloatViews()
        unbindAction()
        super.onDestroy()
    }

    /**
     * Rank items are refreshed only when favourites changed, and AppState.changedAcrids is emptied
     * in every case. favoritesChanged itself is left for refreshMineTab to clear.
     */
    private fun refreshRankTab() {
        supportFragmentManager.fragments.firstOrNull { it is RankFragment }
            ?.let {
                val fragment = (it as RankFragment)
                fragment.adapter.run {
                    if (AppState.favoritesChanged) {
                        refreshChangedItems()
                    }
                }

            }

        AppState.changedAcrids.clear()
    }

    @SuppressLint("InlinedApi")
    private fun checkFloatPermission(force: Boolean) {

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(this)) {
                    bindFloatingServiceIfNeeded()
                    tvFloat.visibility = View.GONE
                    return
                } else {
                    tvFloat.visibility = View.VISIBLE
                    if (!force && isNoLongerHint()) return
                }
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                bindFloatingServiceIfNeeded()
                tvFloat.visibility = View.GONE
                return
            }

            val dialog = AnimatedDialog(this, R.layout.dialog_float_permission, width = wrapContent, height = wrapContent, gravity = Gravity.CENTER)
            dialog.setCancelable(false)
            dialog.findViewById<TextView>(R.id.tv_float_agree).setOnClickListener {
                // This opens the system overlay settings for this package, and the result returns
                // to onActivityResult with request code 1.
                val intent = Intent("android.settings.action.MANAGE_OVERLAY_PERMISSION", Uri.parse("package:$packageName"))
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                startActivityForResult(intent, 1)
                dialog.dismiss()

                Toast.makeText(this, "开启显示悬浮窗权限", Toast.LENGTH_SHORT).show()
                // Agreeing clears the opt-out, so later quiet checks show the dialog again while
                // the permission is still missing.
                setNoLongerHint(false)
                
                MobclickAgent.onEvent(BaseApplication.app,"agree_open_float_permission")
            }

            // Only a ticked box changes the stored flag; an unticked box writes nothing.
            dialog.findViewById<TextView>(R.id.tv_float_cancel).setOnClickListener {
                val checkBox = dialog.findViewById<CheckBox>(R.id.checkbox)
                if (checkBox.isChecked) {
                    setNoLongerHint(true)
                }
                MobclickAgent.onEvent(BaseApplication.app,"reject_open_float_permission")
                dialog.dismiss()

            }

            val checkBox = dialog.findViewById<CheckBox>(R.id.checkbox)
            // The box starts ticked only when the user opted out earlier, which with this dialog
            // can happen only through force = true.
            checkBox.isChecked = isNoLongerHint()
            dialog.show()
        }
    }

    /**
     * Being a stateless object, the delayed post holds no reference to the activity.
     */
    private object UpgradeCheckTask: Runnable {
        override fun run() {
            Beta.checkUpgrade(false,false);
        }
    }

    /**
     * The stored code is updated before the dialog is shown, so it appears once per new version.
     * For example, installed 12 against stored 11 shows it and stores 12, and later launches
     * compare 12 > 12 and skip it.
     */
    private fun showUpgradeDialog() {
        val latestVersionCode = AppInfo.getVersionCode()
        if (latestVersionCode > getLastVersionCode()) {
            setLastVersionCode(latestVersionCode)
            KnowDialog(this).show()
        }
    }

    private fun bindFloatingServiceIfNeeded() {
        if (floatingService == null) {
            val intent = Intent(this, FloatingWindowService::class.java)
            // BIND_AUTO_CREATE starts the service if it is not running. onServiceConnected then
            // receives the binder.
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
        }
    }

    private val serviceConnection = object: ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
        }

        override fun onServiceConnected(name: ComponentName?, binder: IBinder) {
            // The safe cast leaves floatingService null if the binder is not a LocalBinder, and
            // the two lines below then do nothing.
            floatingService = (binder as? FloatingWindowService.LocalBinder)?.getService()
            // The service gets the RecognitionViewModel scoped to this activity, the same instance
            // returned to any other lookup through ViewModelProviders.of on this activity.
            floatingService?.recognitionController = ViewModelProviders.of(this@MainActivity).get(RecognitionViewModel::class.java)
            // The service can call this to unbind itself, and onDestroy calls the same lambda.
            floatingService?.completionCallback = unbindAction
        }
    }

    /**
     * This shows tvFloat, unbinds and clears floatingService so that a later check binds again.
     * unbindService throws if no binding is held, for example when onDestroy runs after the
     * service already called this. That exception is caught before floatingService is cleared.
     */
    private val unbindAction: () -> Unit = {
        try {
            tvFloat.visibility = View.VISIBLE
            unbindService(serviceConnection)
            floatingService = null
        } catch (e: Throwable) {

        }
    }

    /**
     * There is one title per tab, and tapping one scrolls the pager to that index with animation.
     * Normal and selected colours are both black, so the line indicator, not the colour, marks the
     * selected tab.
     */
    private fun initMagicIndicator() {
        val commonNavigator = CommonNavigator(this)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount() = tabs.size

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = ScaleTransitionPagerTitleView(this@MainActivity)
                titleView.paint.isFakeBoldText = true
                titleView.setPadding(titleView.context.dip(15), 0, titleView.context.dip(15), 0)
                titleView.normalColor = com.dramebex.common.util.getColor(android.R.color.black)
                titleView.selectedColor = com.dramebex.common.util.getColor(android.R.color.black)
                titleView.text = tabs[index].first
                titleView.textSize = 16f
                titleView.setOnClickListener {
                    viewPager?.setCurrentItem(index, true)
                }
                return titleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                // MODE_EXACTLY draws the line at the fixed lineWidth of 10 dp, not at the title's
                // width. The negative translationY raises it by 6 dp.
                indicator.mode = LinePagerIndicator.MODE_EXACTLY
                indicator.lineWidth = indicator.context.dip(10f).toFloat()
                indicator.lineHeight = indicator.context.dip(5f).toFloat()
                indicator.translationY = -indicator.context.dip(6).toFloat()
                indicator.startInterpolator = AccelerateInterpolator()
                indicator.endInterpolator = DecelerateInterpolator()
                indicator.roundRadius = indicator.context.dip(5).toFloat()
                indicator.setColors(com.dramebex.common.util.getColor(R.color.text_color_dark_red))
                return indicator
            }
        }
        // A pivot of 0.5 keeps the selected title centred when the strip scrolls.
        commonNavigator.scrollPivotX = 0.5f
        magicIndicator?.navigator = commonNavigator
    }

    /**
     * This finds the first case-sensitive match of app_policy inside policy_intro and makes that
     * range coloured and clickable, opening PrivacyActivity. For example, a 6-character link found
     * at index 10 spans [10, 16).
     */
    private fun buildPrivacyText(): SpannableString {
        val link = getString2(R.string.app_policy)
        val origin = getString2(R.string.policy_intro)
        val spannable = SpannableString(origin)

        val startIndex = origin.indexOf(link, 0, false)
        val endIndex = startIndex + link.length
        spannable.setSpan(ForegroundColorSpan(Color.parseColor("#07acfe")), startIndex, endIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        spannable.setSpan(object: ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(this@MainActivity, PrivacyActivity::class.java)
                startActivity(intent)
            }

            // Not calling super skips ClickableSpan's default link colour and underline, so the
            // ForegroundColorSpan colour shows with no underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }

        }, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }
}
