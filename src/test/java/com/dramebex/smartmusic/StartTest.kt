/*
 * Checks how the app starts under Robolectric. It covers the splash screen's permission request
 * and skip button, and the dialogs MainActivity shows on start: the policy dialog, the version
 * notice and the overlay prompt. It also checks how saved flags keep those dialogs from coming
 * back, along with the three tabs, the back key, the privacy toolbar and two test screens. Each
 * test first sets the stored flags it needs, through agreePolicy and setLastVersionCode, so that
 * only the dialog under test appears. ShadowDialog keeps every dialog ever shown, closed ones
 * included, so the lookups filter on isShowing and on a view the dialog holds.
 */
package com.dramebex.smartmusic

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.dramebex.common.util.AppInfo
import com.dramebex.common.util.getLastVersionCode
import com.dramebex.common.util.isNoLongerHint
import com.dramebex.common.util.setLastVersionCode
import com.dramebex.smartmusic.data.agreePolicy
import com.dramebex.smartmusic.data.isPolicyAgreed
import com.dramebex.smartmusic.ui.dialog.KnowDialog
import com.dramebex.smartmusic.ui.homemine.MineFragment
import com.dramebex.smartmusic.ui.main.MainActivity
import com.dramebex.smartmusic.ui.privacy.PrivacyActivity
import com.dramebex.smartmusic.ui.rank.RankFragment
import com.dramebex.smartmusic.ui.recognition.RecognitionFragment
import com.dramebex.smartmusic.ui.splash.SplashActivity
import com.dramebex.smartmusic.ui.test.Test2Activity
import com.dramebex.smartmusic.ui.test.TestActivity
import com.dramebex.smartmusic.view.RecordView2
import com.galmevel.module_base_component.ui.view.indicator.ScaleTransitionPagerTitleView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs the full setup, so the start dialogs are already showing when it returns.
     */
    private fun main() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Dialogs shown so far that hold the view [id] and are still on screen. */
    private fun shownWith(id: Int): List<Dialog> =
        ShadowDialog.getShownDialogs().filter { it.isShowing && it.findViewById<View>(id) != null }

    /**
     * A depth-first search that returns a match without looking inside it, so views of the class
     * nested under a match are not collected. Results follow child order.
     */
    private fun <T : View> find(v: View, cls: Class<T>): List<T> =
        if (cls.isInstance(v)) listOf(cls.cast(v)!!)
        else (v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { find(g.getChildAt(it), cls) } } ?: emptyList()

    @Test
    fun grantedPermissionsAndNoAdGoOnToMain() {
        // Both permissions are granted up front, so the splash screen makes no request at all.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idleUntil { splash.isFinishing }
        assertEquals(null, shadowOf(splash).lastRequestedPermission)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component!!.className)
    }

    @Test
    fun refusedPermissionOpensAppSettingsAndSkipLeavesAtOnce() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Only READ_PHONE_STATE is held, so the request asks for just the missing storage
        // permission, with code 1024.
        val request = shadowOf(splash).lastRequestedPermission
        assertEquals(1024, request.requestCode)
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        // The denial is delivered by calling the callback directly.
        splash.onRequestPermissionsResult(1024, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        // generateSequence keeps taking started intents until the first null, which drains the
        // queue.
        val started = generateSequence { shadowOf(splash).nextStartedActivity }.toList()
        val settings = started.first()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.action)
        assertEquals(Uri.parse("package:${app.packageName}"), settings.data)
        assertTrue(started.none { it.component?.className == MainActivity::class.java.name })
        assertTrue(ShadowToast.getTextOfLatestToast().contains("权限"))
        assertTrue(splash.isFinishing)

        // While the request is still open, the skip button goes to MainActivity at once.
        val waiting = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        waiting.findViewById<View>(R.id.btn_skip).performClick()
        assertTrue(waiting.isFinishing)
        assertEquals(MainActivity::class.java.name, shadowOf(waiting).nextStartedActivity.component!!.className)
    }

    @Test
    fun policyDialogUntilAgreedAndCancelCloses() {
        // The version code is already recorded, so the version notice stays away and only the
        // policy dialog shows.
        setLastVersionCode(AppInfo.getVersionCode())
        val first = main()
        val dialog = shownWith(R.id.tv_Policy_agree).single()
        // The policy link in the text opens the privacy screen.
        val intro = dialog.findViewById<TextView>(R.id.tv_policy_intro)
        (intro.text as Spanned).getSpans(0, intro.text.length, ClickableSpan::class.java).single().onClick(intro)
        assertEquals(PrivacyActivity::class.java.name, shadowOf(first).nextStartedActivity.component!!.className)
        dialog.findViewById<View>(R.id.tv_cancel).performClick()
        // Cancel finishes the activity and leaves the policy unagreed.
        assertTrue(first.isFinishing)
        assertFalse(isPolicyAgreed())

        val second = main()
        // The first activity's dialog is excluded by identity in case it still counts as showing.
        val again = shownWith(R.id.tv_Policy_agree).single { it !== dialog }
        again.findViewById<View>(R.id.tv_Policy_agree).performClick()
        assertTrue(isPolicyAgreed())
        assertFalse(again.isShowing)
        assertFalse(second.isFinishing)

        // Once the policy is agreed, a third start adds no new dialog at all.
        val count = ShadowDialog.getShownDialogs().size
        main()
        assertEquals(count, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun knowDialogOncePerNewVersionCode() {
        // With the policy agreed but no version code stored, the version notice is the dialog that
        // appears.
        agreePolicy()
        val version = AppInfo.getVersionCode()
        main()
        val know = ShadowDialog.getShownDialogs().filterIsInstance<KnowDialog>().single()
        assertTrue(know.isShowing)
        // The version code is recorded while the notice is still showing, before it is dismissed.
        assertEquals(version, getLastVersionCode())
        know.findViewById<View>(R.id.tv_know).performClick()
        assertFalse(know.isShowing)
        main()
        // Still one, so the second start did not show the notice again.
        assertEquals(1, ShadowDialog.getShownDialogs().filterIsInstance<KnowDialog>().size)
    }

    @Test
    fun overlayPromptWithDontRemindKept() {
        agreePolicy()
        setLastVersionCode(AppInfo.getVersionCode())
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val first = main()
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.tvFloat).visibility)
        val prompt = shownWith(R.id.tv_float_cancel).single()
        // Ticking the box before cancel is what stores the don't-remind flag.
        prompt.findViewById<CheckBox>(R.id.checkbox).performClick()
        prompt.findViewById<View>(R.id.tv_float_cancel).performClick()
        assertFalse(prompt.isShowing)
        assertTrue(isNoLongerHint())

        val second = main()
        // With the flag stored, a new start shows no prompt, though the bar stays visible.
        assertTrue(shownWith(R.id.tv_float_cancel).isEmpty())
        assertEquals(View.VISIBLE, second.findViewById<View>(R.id.tvFloat).visibility)
        // Tapping the bar asks anyway, with the box ticked; agreeing opens the overlay settings.
        second.findViewById<View>(R.id.tvFloat).performClick()
        val asked = shownWith(R.id.tv_float_cancel).single()
        assertTrue(asked.findViewById<CheckBox>(R.id.checkbox).isChecked)
        asked.findViewById<View>(R.id.tv_float_agree).performClick()
        val settings = shadowOf(second).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.action)
        // Agreeing opens the overlay settings for a result with request code 1, and it also clears
        // the don't-remind flag.
        assertEquals(1, settings.requestCode)
        assertFalse(isNoLongerHint())
    }

    @Test
    fun threeTabsWithPagerAndBackGoesHome() {
        agreePolicy()
        setLastVersionCode(AppInfo.getVersionCode())
        // The backend runs for the whole test and is stopped in finally, so a failed assertion
        // does not leave it running.
        val backend = startBackend()
        try {
            val main = main()
            val titles = find(main.findViewById(R.id.magicIndicator), ScaleTransitionPagerTitleView::class.java)
            assertEquals(listOf("识别", "排行", "我的"), titles.map { it.text.toString() })
            val pager = main.findViewById<ViewPager>(R.id.viewPager)
            // Tapping the third title moves the pager to page 2.
            titles[2].performClick()
            idleUntil { pager.currentItem == 2 }
            val pages = main.supportFragmentManager.fragments
            assertTrue(pages.any { it is RecognitionFragment } && pages.any { it is RankFragment } && pages.any { it is MineFragment })

            // Back sends the app home through a HOME-category intent and does not finish the
            // activity.
            main.onBackPressed()
            val home = shadowOf(main).nextStartedActivity
            assertEquals(Intent.ACTION_MAIN, home.action)
            assertTrue(home.hasCategory(Intent.CATEGORY_HOME))
            assertFalse(main.isFinishing)
        } finally {
            backend.stop()
        }
    }

    @Test
    fun privacyShowsToolbarThatCloses() {
        val privacy = Robolectric.buildActivity(PrivacyActivity::class.java).setup().get()
        val toolbar = privacy.findViewById<Toolbar>(R.id.toolbar)
        assertNotNull(privacy.supportActionBar)
        assertNotNull(toolbar.navigationIcon)
        // The toolbar's navigation button is its only ImageButton, and tapping it finishes the
        // activity.
        find(toolbar, ImageButton::class.java).single().performClick()
        assertTrue(privacy.isFinishing)
    }

    @Test
    fun testScreens() {
        val test2 = Robolectric.buildActivity(Test2Activity::class.java).setup().get()
        val record = test2.findViewById<RecordView2>(R.id.recordView1111)
        // Each click toggles the ripple: first on, then off again.
        assertFalse(record.isRippling())
        record.performClick()
        assertTrue(record.isRippling())
        record.performClick()
        assertFalse(record.isRippling())

        val test = Robolectric.buildActivity(TestActivity::class.java).setup().get()
        // The test screen's content holds a single TextView.
        assertEquals("测试页面", find(test.findViewById(android.R.id.content), TextView::class.java).single().text.toString())
    }
}
