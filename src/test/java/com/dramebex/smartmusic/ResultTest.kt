/*
 * Drives the result screen, the settings screen and the app-list chooser under Robolectric. The
 * tests check the shown texts, the clipboard, toasts, started intents and what ends up in the
 * saved settings and in the history and favourites stores. player registers fake launcher apps on
 * the shadow package manager, and song builds the record that open hands to ResultActivity through
 * the record_result and time_expend extras. Within a test the order of clicks matters, because
 * each step reads what the previous ones saved. The static ad-fill flag outlives a test, so noAd
 * puts it back after each one.
 */
package com.dramebex.smartmusic

import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dramebex.common.util.getCustomPlayers
import com.dramebex.common.util.setCustomPlayers
import com.dramebex.smartmusic.data.getDefaultMusicPackage
import com.dramebex.smartmusic.data.isAutoCopyEnabled
import com.dramebex.smartmusic.data.queryFavorites
import com.dramebex.smartmusic.data.queryHistory
import com.dramebex.smartmusic.data.saveHistory
import com.dramebex.smartmusic.data.setAutoCopyEnabled
import com.dramebex.smartmusic.data.setDefaultMusicPackage
import com.dramebex.smartmusic.entry.FavoriteBean
import com.dramebex.smartmusic.entry.HistoryBean
import com.dramebex.smartmusic.ui.musicselect.AppListSelectActivity
import com.dramebex.smartmusic.ui.result.CommonBean
import com.dramebex.smartmusic.ui.result.ResultActivity
import com.dramebex.smartmusic.ui.setting.SettingActivity
import com.dramebex.smartmusic.view.ResultMusicSelectDialog
import com.dramebex.smartmusic.view.SettingSelectDialog
import com.qq.e.ads.nativ.NativeExpressAD
import com.qq.e.ads.nativ.NativeExpressADView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** Jobs 9-11: the result screen, the settings and the player chooser. */
@RunWith(RobolectricTestRunner::class)
class ResultTest {
    /**
     * Read through a getter on every use, so each test gets the application Robolectric created
     * for it.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val clipboard get() = app.getSystemService(ClipboardManager::class.java)

    /**
     * Runs after every test. NativeExpressAD.filled is static, and the first test sets it to true
     * so that an ad is served; without this reset later tests would also get an ad.
     */
    @After
    fun noAd() {
        NativeExpressAD.filled = false
    }

    /** A launcher app; one not installed is still listed by the launcher query but no longer resolves. */
    private fun player(pkg: String, label: CharSequence, installed: Boolean = true) {
        // The same launcher ResolveInfo is added whether or not the app is installed, so every
        // player shows up in the launcher query.
        val pm = shadowOf(app.packageManager)
        val activity = ActivityInfo().apply {
            // The label goes in nonLocalizedLabel, so loading it needs no resources, and the
            // CharSequence given is the very object the app reads; the chooser test depends on
            // that to watch its toString call.
            packageName = pkg; name = "$pkg.Main"; nonLocalizedLabel = label
            applicationInfo = ApplicationInfo().apply { packageName = pkg }
        }
        pm.addResolveInfoForIntent(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), ResolveInfo().apply { activityInfo = activity })
        // Skipped when installed is false, so no PackageInfo exists for that name. The activities
        // array ties the package record back to the launcher activity.
        if (installed) pm.installPackage(PackageInfo().apply {
            packageName = pkg; versionName = "1.0"; applicationInfo = activity.applicationInfo; activities = arrayOf(activity)
        })
    }

    /**
     * The score of 85 is shown as "8.5 分", as the first test asserts, and the artists string is
     * shown unchanged.
     */
    private fun song(id: String = "s1") = CommonBean().apply { acrid = id; title = "Song $id"; artists = "A、B"; album = "Alb"; score = 85 }

    /** As RecognitionFragment starts it; lists start it with a time of -1. */
    private fun open(bean: CommonBean, seconds: Int = 7) = Robolectric.buildActivity(ResultActivity::class.java,
        Intent(app, ResultActivity::class.java).putExtra("record_result", bean).putExtra("time_expend", seconds)).setup()

    /**
     * Same as open, but it returns only the activity, for tests that never drive the lifecycle
     * further.
     */
    private fun result(bean: CommonBean, seconds: Int = 7) = open(bean, seconds).get()

    /**
     * If the id is absent, findViewById yields null and the test fails with a NullPointerException
     * instead of reading some text.
     */
    private fun text(root: View, id: Int) = root.findViewById<TextView>(id).text.toString()

    /**
     * Null when the clipboard holds no clip, or when its first item has no text.
     */
    private fun clip() = clipboard.primaryClip?.getItemAt(0)?.text?.toString()

    /**
     * Covers only the rows the RecyclerView has laid out as children, not every adapter item, so
     * tests wait on childCount before reading rows.
     */
    private fun rows(list: RecyclerView) = (0 until list.childCount).map { list.getChildAt(it) }

    /**
     * Removes and returns the next intent from the application's started-activity queue, so each
     * call uses up one intent. It returns null once the queue is empty, which is how the tests
     * assert that nothing was started.
     */
    private fun started() = shadowOf(app).nextStartedActivity

    @Test
    fun resultShowsRecordTogglesFavouriteCopiesDeletesSharesAndShowsAd() {
        // The record is stored in history first, so that the delete tap near the end has a row to
        // remove. saveHistory reports through a callback, which is why the test waits on the flag.
        var saved = false
        saveHistory(song()) { saved = it }
        idleUntil { saved }
        val r = result(song())
        val root = r.window.decorView
        // Traced from song() and the extras: the album gets a prefix, the score 85 becomes 8.5,
        // and the time_expend of 7 becomes the time line.
        assertEquals(listOf("Song s1", "A、B", "专辑：Alb", "8.5 分", "用时 7 秒"),
            listOf(R.id.tvSong, R.id.tvSinger, R.id.tvAlbum, R.id.tvScore, R.id.tv_time).map { text(root, it) })
        // Auto copy is on until turned off.
        assertEquals("Song s1", clip())

        // Toggling the favourite is asynchronous, so the test waits for the label change before
        // checking the toast and the store.
        val fav = r.findViewById<TextView>(R.id.tvFavorite)
        fav.performClick()
        idleUntil { fav.text.toString() == "已收藏" }
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast())
        // Favourites are compared by acrid only, so the stored list must hold exactly the one id
        // s1.
        assertEquals(listOf("s1"), awaitResult<List<FavoriteBean>> { queryFavorites(onNext = it) }.map { it.acrid })
        // With filled false, no ad view is ever added to the container.
        assertEquals(0, r.findViewById<ViewGroup>(R.id.adContainer).childCount)

        // Lists start it with -1: no time and no delete. With auto copy off nothing is copied. An ad shows when served.
        setAutoCopyEnabled(false)
        // The clipboard is seeded with other text, so an unchanged clip proves the second screen
        // copied nothing.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "other"))
        NativeExpressAD.filled = true
        // This opens the same acrid that the first screen just saved as a favourite, which is why
        // this screen starts out marked as favourite.
        val r2 = result(song(), -1)
        assertEquals("other", clip())
        assertEquals(listOf(View.GONE, View.GONE), listOf(R.id.tv_time, R.id.tvDelete).map { r2.findViewById<View>(it).visibility })
        val ad = r2.findViewById<ViewGroup>(R.id.adContainer)
        // The ad view is added after setup rather than during it, hence the wait.
        idleUntil { ad.childCount == 1 && ad.getChildAt(0) is NativeExpressADView }
        // This screen starts as favourite, and a tap removes it.
        val again = r2.findViewById<TextView>(R.id.tvFavorite)
        idleUntil { again.text.toString() == "已收藏" }
        again.performClick()
        idleUntil { again.text.toString() == "收藏" }
        assertTrue(awaitResult<List<FavoriteBean>> { queryFavorites(onNext = it) }.isEmpty())

        // The first screen stays alive and its buttons still act after the second screen has
        // changed the stores.
        r.findViewById<View>(R.id.tvCopy).performClick()
        assertEquals("Song s1", clip())
        assertEquals("已复制歌名到剪贴板", ShadowToast.getTextOfLatestToast())

        // Delete is visible here because r was opened with a time of 7, not -1.
        r.findViewById<View>(R.id.tvDelete).performClick()
        idleUntil { ShadowToast.getTextOfLatestToast() == "删除成功" }
        assertTrue(awaitResult<List<HistoryBean>> { queryHistory(onNext = it) }.isEmpty())

        r.findViewById<View>(R.id.tvShare).performClick()
        // The share tap starts a chooser, and the actual send intent travels inside it as
        // EXTRA_INTENT, so it is unwrapped before its action and type are checked.
        val send = started().getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND to "text/plain", send.action to send.type)
    }

    @Test
    fun leavingAtOnceRunsNoRevealOnTheGoneScreen() {
        // The test passes if nothing throws. The screen is backed out of and destroyed at once,
        // and then 600 ms of delayed main-looper work runs against views that are already gone.
        val c = open(song(), -1)
        c.get().onBackPressed()
        c.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600))
    }

    @Test
    fun playStartsDefaultOrOpensChooserThatCanSetIt() {
        val r = result(song())
        val play = r.findViewById<View>(R.id.tvPlay)
        // No custom players and no default exist yet, so play only shows a hint and starts
        // nothing.
        play.performClick()
        assertEquals("请在我的-设置-选择默认播放器中添加播放器~", ShadowToast.getTextOfLatestToast())
        assertNull(started())

        // Only com.a and com.b are installed; com.gone appears in the launcher query but has no
        // package record.
        player("com.a", "Alpha"); player("com.b", "Beta"); player("com.gone", "Gone", installed = false)
        setCustomPlayers(setOf("com.a", "com.b"))
        setDefaultMusicPackage("com.a")
        clipboard.setPrimaryClip(ClipData.newPlainText("", "other"))
        // The clip was reset to other text just before, so the song title appearing on the
        // clipboard shows that play copies it even though the copy tap was never used.
        play.performClick()
        assertEquals(ComponentName("com.a", "com.a.Main"), started().component)
        assertEquals("Song s1", clip())
        assertEquals("已复制歌名,可直接搜索！", ShadowToast.getTextOfLatestToast())

        // A default that no longer resolves is cleared and the chooser opens instead.
        setDefaultMusicPackage("com.gone")
        play.performClick()
        assertEquals("", getDefaultMusicPackage())
        assertNull(started())
        val chooser = ShadowDialog.getLatestDialog() as ResultMusicSelectDialog
        val list = chooser.findViewById<RecyclerView>(R.id.recyclerView)!!
        // The list fills after setup, with one row for each of the two custom players.
        idleUntil { list.childCount == 2 }
        assertEquals(listOf("Alpha", "Beta"), rows(list).map { text(it, R.id.appName) })
        // A pick without the box ticked starts the app but saves nothing.
        rows(list)[0].performClick()
        assertEquals(ComponentName("com.a", "com.a.Main"), started().component)
        assertFalse(chooser.isShowing)
        // The checkbox was left unticked, so the pick is launched but the default stays empty.
        assertEquals("", getDefaultMusicPackage())

        play.performClick()
        // Play shows the same dialog instance again, so the list and checkbox references taken
        // above stay valid.
        assertTrue(chooser.isShowing)
        chooser.findViewById<CheckBox>(R.id.checkbox)!!.isChecked = true
        rows(list)[1].performClick()
        assertEquals(ComponentName("com.b", "com.b.Main"), started().component)
        // With the box ticked, the picked package becomes the default.
        assertEquals("com.b", getDefaultMusicPackage())
        // From now on play starts it at once.
        play.performClick()
        assertEquals(ComponentName("com.b", "com.b.Main"), started().component)
    }

    @Test
    fun settingsKeepSwitchAndSaveDefaultPlayerWithOk() {
        player("com.a", "Alpha"); player("com.b", "Beta")
        setCustomPlayers(setOf("com.a", "com.b"))
        val s = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        // The version text is shown with a v prefix.
        assertEquals("v1.0", text(s.window.decorView, R.id.tvAppVersion))
        val switch = s.findViewById<Switch>(R.id.autoCopySwitch)
        // Auto copy starts out on when nothing has been stored.
        assertTrue(switch.isChecked)
        switch.performClick()
        assertFalse(isAutoCopyEnabled())
        // A fresh SettingActivity reads the stored flag, so the turned-off switch survives a
        // restart.
        assertFalse(Robolectric.buildActivity(SettingActivity::class.java).setup().get().findViewById<Switch>(R.id.autoCopySwitch).isChecked)

        s.findViewById<View>(R.id.tvSelectPlayerContainer).performClick()
        val d = ShadowDialog.getLatestDialog() as SettingSelectDialog
        // As the system does when the dialog's window gains focus.
        d.onWindowFocusChanged(true)
        val list = d.findViewById<RecyclerView>(R.id.recyclerView)
        // Three rows: the two custom players, then the fixed entry 每次选择 last.
        idleUntil { list.childCount == 3 }
        fun marked() = rows(list).filter { it.findViewById<View>(R.id.selected_mark).visibility == View.VISIBLE }.map { text(it, R.id.label) }
        assertEquals(listOf("Alpha", "Beta", "每次选择"), rows(list).map { text(it, R.id.label) })
        // With no default stored, the fixed entry carries the mark.
        assertEquals(listOf("每次选择"), marked())
        d.findViewById<View>(R.id.btn_add).performClick()
        // The add button starts the app-list chooser, and the dialog keeps being used afterwards.
        assertEquals(AppListSelectActivity::class.java.name, started().component!!.className)
        rows(list)[0].performClick()
        // Tapping a row only moves the mark; the default is read back only after OK.
        idleUntil { marked() == listOf("Alpha") }
        d.findViewById<View>(R.id.btn_ok).performClick()
        assertFalse(d.isShowing)
        assertEquals("com.a", getDefaultMusicPackage())
    }

    @Test
    fun chooserListsAppsOffMainThreadFiltersAndSavesChecked() {
        // The label is read while listing the apps; its reader waits here until let go.
        var reader: Thread? = null
        val letGo = CountDownLatch(1)
        // Every CharSequence member is delegated to the string except toString. The moment the app
        // turns the label into a String is therefore recorded, and off the main thread it is held
        // until letGo is counted down.
        val alpha = object : CharSequence by "Alpha Player" {
            override fun toString(): String {
                reader = Thread.currentThread()
                // The main thread is never blocked, since the test drives that thread itself. The
                // 5-second timeout ends the wait if the latch is never released.
                if (reader != Looper.getMainLooper().thread) letGo.await(5, TimeUnit.SECONDS)
                return "Alpha Player"
            }
        }
        player("com.x.alpha", alpha); player("com.x.beta", "Beta Radio")
        player("com.netease.cloudmusic", "网易云音乐"); player("com.kugou.android", "酷狗音乐")
        // com.x.beta is saved beforehand, so its row starts out ticked.
        setCustomPlayers(setOf("com.x.beta"))

        val a = Robolectric.buildActivity(AppListSelectActivity::class.java).setup().get()
        val list = a.findViewById<RecyclerView>(R.id.recyclerView)
        val search = a.findViewById<EditText>(R.id.et_search)
        // The label read starts during setup; once a reader thread is recorded, the list is known
        // to be loading off the main thread.
        idleUntil { reader != null }
        assertNotEquals(Looper.getMainLooper().thread, reader)
        idleUntil { true }
        // The reader is still held, so the screen must be in its loading state: empty adapter,
        // visible progress bar and disabled search.
        assertEquals(0, list.adapter!!.itemCount)
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.progress_bar).visibility)
        assertFalse(search.isEnabled)
        letGo.countDown()
        // After the release, all four launcher apps are listed and the loading state ends.
        idleUntil { list.childCount == 4 }
        assertEquals(View.GONE, a.findViewById<View>(R.id.progress_bar).visibility)
        assertTrue(search.isEnabled)
        fun shown() = rows(list).map { text(it, R.id.name) to it.findViewById<CheckBox>(R.id.checkbox).isChecked }
        assertEquals(listOf("Alpha Player" to false, "Beta Radio" to true, "网易云音乐" to false, "酷狗音乐" to false), shown())

        // The filter matches substrings of the label: "音乐" keeps the two Chinese labels, so row 1
        // here is 酷狗音乐, which this tap ticks.
        search.setText("音乐")
        idleUntil { list.childCount == 2 }
        rows(list)[1].performClick()
        // "Player" keeps only Alpha Player, and the tap below ticks it.
        search.setText("Player")
        idleUntil { list.childCount == 1 }
        rows(list)[0].performClick()
        search.setText("")
        idleUntil { list.childCount == 4 }
        // Ticks made under different filters persist: alpha and 酷狗 were ticked here, beta was
        // ticked from the start, and 网易云音乐 was never touched.
        assertEquals(listOf(true, true, false, true), shown().map { it.second })
        // Checked apps that the search text hides are saved too.
        search.setText("Player")
        idleUntil { list.childCount == 1 }
        // The done menu item saves the ticked set and finishes the activity.
        shadowOf(a).clickMenuItem(R.id.action_done)
        assertTrue(a.isFinishing)
        // Installed default players are saved with the checked ones; QQ Music is not installed.
        val saved = setOf("com.netease.cloudmusic", "com.kugou.android", "com.x.alpha", "com.x.beta")
        assertEquals(saved, getCustomPlayers())

        // With nothing checked, back saves nothing.
        val b = Robolectric.buildActivity(AppListSelectActivity::class.java).setup().get()
        val list2 = b.findViewById<RecyclerView>(R.id.recyclerView)
        // The new screen starts with the rows ticked from the set saved above.
        idleUntil { list2.childCount == 4 }
        // Each ticked row is tapped once, which unticks it.
        rows(list2).filter { it.findViewById<CheckBox>(R.id.checkbox).isChecked }.forEach { it.performClick() }
        assertTrue(rows(list2).none { it.findViewById<CheckBox>(R.id.checkbox).isChecked })
        b.onBackPressed()
        // Back with nothing ticked leaves the stored set exactly as the done action saved it.
        assertEquals(saved, getCustomPlayers())
    }
}
