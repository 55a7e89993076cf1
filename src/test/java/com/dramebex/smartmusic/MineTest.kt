/*
 * Drives MainActivity under Robolectric to check the Mine tab, the History screen and the
 * Favourites screen against rows saved through the app's own data functions. Each test seeds
 * history or favourite beans, builds MainActivity with the policy agreed and a last version code
 * set, and reads the Mine fragment's RecyclerView by adapter position. Positions 0 and 2 are title
 * rows whose subtitle opens a screen, 1 and 3 hold the history and favourite lists, 5 holds the
 * links and 7 an ad row. A screen is built from the intent main started and later destroyed, and
 * main is restarted and resumed, so each test also checks that the Mine tab reloads.
 */
package com.dramebex.smartmusic

import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.dramebex.common.util.setLastVersionCode
import com.dramebex.smartmusic.data.agreePolicy
import com.dramebex.smartmusic.data.queryFavorites
import com.dramebex.smartmusic.data.queryHistory
import com.dramebex.smartmusic.data.saveFavorite
import com.dramebex.smartmusic.data.saveHistory
import com.dramebex.smartmusic.entry.FavoriteBean
import com.dramebex.smartmusic.entry.HistoryBean
import com.dramebex.smartmusic.ui.favorite.FavoriteActivity
import com.dramebex.smartmusic.ui.favorite.FavoriteAdapter
import com.dramebex.smartmusic.ui.history.HistoryActivity
import com.dramebex.smartmusic.ui.history.SelectHistoryAdapter
import com.dramebex.smartmusic.ui.homemine.BaseMineHolder
import com.dramebex.smartmusic.ui.homemine.MineFragment
import com.dramebex.smartmusic.ui.main.MainActivity
import com.dramebex.smartmusic.ui.privacy.PrivacyActivity
import com.dramebex.smartmusic.ui.result.CommonBean
import com.dramebex.smartmusic.ui.result.ResultActivity
import com.dramebex.smartmusic.ui.setting.SettingActivity
import com.qq.e.ads.nativ.NativeExpressAD
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.TimeZone

/** Jobs 6-8: the Mine tab, the History screen and the Favourites screen. */
// A tall screen, so every row of the Mine tab and of the lists is laid out.
@Config(qualifiers = "h1600dp")
@RunWith(RobolectricTestRunner::class)
class MineTest {

    @Test
    fun mineTabShowsNewestRowsAndOpensScreens() {
        // Saving more rows than the Mine lists hold (25 history, 12 favourites) tests their caps;
        // ids are numbered in saving order, so h24 and f11 are the newest.
        repeat(25) { save(true, "h$it") }
        repeat(12) { save(false, "f$it") }
        val main = startMain().get()
        // The history list at position 1 stops at 20 rows and the favourites list at 3 stops at
        // 10; the wait covers the asynchronous queries that fill both adapters.
        idleUntil { mineList(main, 1).adapter?.itemCount == 20 && mineList(main, 3).adapter?.itemCount == 10 }
        // Newest first: the last saved id heads each list.
        assertEquals("h24", rowTexts(mineList(main, 1), R.id.tvName).first())
        assertEquals("f11", rowTexts(mineList(main, 3), R.id.tvName).first())
        // With rows present, each list row hides its empty view; the delete tests later check the
        // opposite after a reload.
        assertEquals(View.GONE, mineRow(main, 1).findViewById<View>(R.id.emptyView).visibility)
        assertEquals(View.GONE, mineRow(main, 3).findViewById<View>(R.id.emptyView).visibility)

        // Each title row's subtitle starts its screen for a result, History with request code 1000
        // and Favourites with 1001.
        for ((pos, cls, code) in listOf(Triple(0, HistoryActivity::class.java, 1000), Triple(2, FavoriteActivity::class.java, 1001))) {
            mineRow(main, pos).findViewById<View>(R.id.subtitle).performClick()
            val started = shadowOf(main).nextStartedActivityForResult
            assertEquals(cls.name, started.intent.component!!.className)
            assertEquals(code, started.requestCode)
        }
        // Clearing the queue of started activities makes the null check below see only what the
        // feedback tap started.
        shadowOf(main).clearNextStartedActivities()
        // The feedback link starts no activity, while privacy and settings each start their own
        // screen.
        mineRow(main, 5).findViewById<View>(R.id.feedback).performClick()
        assertNull(shadowOf(main).nextStartedActivity)
        mineRow(main, 5).findViewById<View>(R.id.privacy).performClick()
        assertEquals(PrivacyActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        mineRow(main, 5).findViewById<View>(R.id.settings).performClick()
        assertEquals(SettingActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    @Test
    fun historyGroupsByGmt8DaysDeletesSelectedAndMineReloads() {
        // The default zone is kept so that the finally block restores it for later tests.
        val zone = TimeZone.getDefault()
        // Far from GMT+8, so a grouping by the device's midnight would put the rows elsewhere.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-10"))
        try {
            val gmt8 = ZoneOffset.ofHours(8)
            // Today is midnight in GMT+8 in epoch millis, and yesterday lies 24 h earlier. t and
            // y1 sit one millisecond either side of today's boundary, and y2 and e sit either side
            // of yesterday's, so each pair tests one edge.
            val today = LocalDate.now(gmt8).atStartOfDay(gmt8).toInstant().toEpochMilli()
            val yesterday = today - 24 * 3600 * 1000L
            // These beans carry chosen timestamps, unlike save(), which stamps them through
            // saveHistory.
            listOf("t" to today, "y1" to today - 1, "y2" to yesterday, "e" to yesterday - 1).forEach { (id, time) ->
                HistoryBean().apply { acrid = id; title = id; timestamp = time }.saveAsync()
            }
            // A recreated main screen shows the fragments its pager restored; those are the ones refreshed.
            val main = startMain().recreate()
            // All four rows reach the Mine history list of the recreated activity before History
            // is opened.
            idleUntil { mineList(main.get(), 1).adapter?.itemCount == 4 }
            // Position 0's subtitle opens History, and main is paused and stopped as it would be
            // when covered.
            val screen = open(main, 0, HistoryActivity::class.java)
            val h = screen.get()
            val list = h.findViewById<RecyclerView>(R.id.recyclerView)
            // Seven children: three headers and four entries; the headers also use tv_name, so
            // rowTexts reads them together with the titles.
            idleUntil { list.childCount == 7 }
            // t, at today's midnight, counts as today; y1, a millisecond earlier, counts as
            // yesterday; and e, a millisecond before yesterday's midnight, falls under the earlier
            // header.
            assertEquals(listOf("今天", "t", "昨天", "y1", "y2", "更早", "e"), rowTexts(list, R.id.tv_name))

            // Child 1 is entry t; outside select mode a tap opens ResultActivity with its bean
            // under record_result.
            list.getChildAt(1).performClick()
            val result = shadowOf(h).nextStartedActivity
            assertEquals(ResultActivity::class.java.name, result.component!!.className)
            assertEquals("t", (result.getSerializableExtra("record_result") as CommonBean).acrid)

            // The edit item toggles select mode: its title changes to the cancel text, and the
            // bottom bar with the delete button appears.
            val edit = h.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.edit)
            assertTrue(edit.isVisible)
            h.onOptionsItemSelected(edit)
            assertEquals("取消", edit.title.toString())
            assertEquals(View.VISIBLE, h.findViewById<View>(R.id.bottom_layout).visibility)
            // Leaving and coming back ends select mode, and the helper enters it again before rows
            // are picked.
            restartEndsSelectMode(screen, edit, "编辑" to "取消") { (list.adapter as SelectHistoryAdapter).historyList }
            // Edit mode shifts the rows to show their check boxes; taps now select rows instead.
            idleUntil { list.getChildAt(1).scrollX < 0 }
            // Children 3 and 4 are y1 and y2, the whole yesterday section; checking them enables
            // delete and starts no activity.
            list.getChildAt(3).performClick(); list.getChildAt(4).performClick()
            assertTrue(h.findViewById<Button>(R.id.btn_delete).isEnabled)
            assertNull(shadowOf(h).nextStartedActivity)
            h.findViewById<Button>(R.id.btn_delete).performClick()
            // The emptied "yesterday" section is dropped.
            idleUntil { list.childCount == 4 }
            assertEquals(listOf("今天", "t", "更早", "e"), rowTexts(list, R.id.tv_name))
            // storedHistory queries the database, which shows the deletion reached storage and not
            // only the adapter.
            assertEquals(listOf("t", "e"), storedHistory())

            // After that deletion, children 1 and 3 are t and e, so deleting both empties the
            // list.
            list.getChildAt(1).performClick(); list.getChildAt(3).performClick()
            h.findViewById<Button>(R.id.btn_delete).performClick()
            idleUntil { list.childCount == 0 }
            // An empty history shows the no-history group and hides both the bottom bar and the
            // edit item.
            assertEquals(View.VISIBLE, h.findViewById<View>(R.id.no_hist_group).visibility)
            assertEquals(View.GONE, h.findViewById<View>(R.id.bottom_layout).visibility)
            assertFalse(edit.isVisible)
            assertEquals(emptyList<String>(), storedHistory())

            // Destroying History and restarting main makes the Mine tab reload, and it then shows
            // zero rows and its empty view.
            backToMain(screen, main)
            idleUntil { mineList(main.get(), 1).adapter?.itemCount == 0 }
            assertEquals(View.VISIBLE, mineRow(main.get(), 1).findViewById<View>(R.id.emptyView).visibility)
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    @Test
    fun favouritesSelectAllTogglesDeletesAndMineReloads() {
        // Three favourites, f0 to f2, are saved in order, so f2 is the newest.
        repeat(3) { save(false, "f$it") }
        val main = startMain()
        idleUntil { mineList(main.get(), 3).adapter?.itemCount == 3 }
        val screen = open(main, 2, FavoriteActivity::class.java)
        val f = screen.get()
        val list = f.findViewById<RecyclerView>(R.id.recyclerView)
        // Four children: one header and the three favourites, newest first; all were saved today,
        // so they share one section.
        idleUntil { list.childCount == 4 }
        assertEquals(listOf("今天", "f2", "f1", "f0"), rowTexts(list, R.id.tv_title))

        // Child 1 is f2, and a tap outside select mode opens its result.
        list.getChildAt(1).performClick()
        val result = shadowOf(f).nextStartedActivity
        assertEquals(ResultActivity::class.java.name, result.component!!.className)
        assertEquals("f2", (result.getSerializableExtra("record_result") as CommonBean).acrid)

        // The delete item toggles select mode here, and its title changes to the cancel text.
        val delete = f.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_delete_at_any)
        f.onOptionsItemSelected(delete)
        assertEquals("取消删除", delete.title.toString())
        restartEndsSelectMode(screen, delete, "删除" to "取消删除") { (list.adapter as FavoriteAdapter).favorites }
        val selectAll = f.findViewById<Button>(R.id.btn_select_all)
        val btnDelete = f.findViewById<Button>(R.id.btn_delete)
        // Select all checks every box, and a second tap clears them and disables delete, so the
        // button toggles.
        selectAll.performClick()
        // checked() skips the header, which has no check box, so three booleans stand for the
        // three favourites.
        idleUntil { checked(list) == listOf(true, true, true) }
        assertTrue(btnDelete.isEnabled)
        selectAll.performClick()
        idleUntil { checked(list) == listOf(false, false, false) }
        assertFalse(btnDelete.isEnabled)

        // Select all and then delete removes every favourite: the list empties, the empty group
        // shows, the delete item hides, and queryFavorites returns nothing.
        selectAll.performClick()
        btnDelete.performClick()
        idleUntil { list.childCount == 0 }
        assertEquals(View.VISIBLE, f.findViewById<View>(R.id.no_favorite_group).visibility)
        assertFalse(delete.isVisible)
        assertEquals(0, awaitResult<List<FavoriteBean>> { queryFavorites(onNext = it) }.size)

        backToMain(screen, main)
        idleUntil { mineList(main.get(), 3).adapter?.itemCount == 0 }
        assertEquals(View.VISIBLE, mineRow(main.get(), 3).findViewById<View>(R.id.emptyView).visibility)
    }

    @Test
    fun adRowReboundBeforeItsAdArrivesShowsOneAd() {
        // The flag is set only for this test, and finally resets it so other tests run with it
        // false.
        NativeExpressAD.filled = true
        try {
            val main = startMain().get()
            val fragment = main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single()
            // Position 7 of the Mine list must be an AdRow1Holder; the cast fails if the row order
            // changes.
            val row = (fragment.requireView() as RecyclerView).findViewHolderForAdapterPosition(7) as BaseMineHolder.AdRow1Holder
            idleUntil { row.adView != null }
            // Two loads in a row, made before the second ad arrives, act like a rebind; the row
            // must still end with a single child.
            row.loadAd()
            row.loadAd()
            idleUntil { row.adView != null }
            assertEquals(1, (row.itemView as ViewGroup).childCount)
        } finally {
            NativeExpressAD.filled = false
        }
    }

    /** Saves through the app's own save functions, one millisecond apart so the order is known. */
    private fun save(history: Boolean, id: String) {
        // The id is also the title, so rowTexts on tvName returns it.
        val bean = CommonBean().apply { acrid = id; title = id }
        var done = false
        if (history) saveHistory(bean) { done = it } else saveFavorite(bean) { done = it }
        idleUntil { done }
        // Sleeping two milliseconds gives consecutive saves distinct timestamps, which the
        // newest-first checks rely on.
        Thread.sleep(2)
    }

    private fun startMain(): ActivityController<MainActivity> {
        // The policy flag and the last version code are set before the build so MainActivity reads
        // them on create; setup() runs it through to resume.
        agreePolicy()
        setLastVersionCode(Long.MAX_VALUE)
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    private fun mineRow(main: MainActivity, pos: Int): View {
        // single() fails if the fragment manager holds no MineFragment or more than one, and the
        // !! fails for a row that has not been laid out.
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<MineFragment>().single()
        return (fragment.requireView() as RecyclerView).findViewHolderForAdapterPosition(pos)!!.itemView
    }

    /**
     * Rows 1 and 3 hold a nested RecyclerView with the id rootView, which this returns.
     */
    private fun mineList(main: MainActivity, pos: Int): RecyclerView = mineRow(main, pos).findViewById(R.id.rootView)

    private fun rowTexts(list: RecyclerView, id: Int) =
        (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }

    private fun checked(list: RecyclerView) =
        (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<CheckBox>(R.id.checkbox)?.isChecked }

    /**
     * The acrids of the stored history, in the order the query returns them.
     */
    private fun storedHistory() = awaitResult<List<HistoryBean>> { queryHistory(onNext = it) }.map { it.acrid }

    /** Follows the Mine tab's "more" link of the title row at pos into its screen. */
    private fun <T : android.app.Activity> open(main: ActivityController<MainActivity>, pos: Int, cls: Class<T>): ActivityController<T> {
        mineRow(main.get(), pos).findViewById<View>(R.id.subtitle).performClick()
        // Robolectric records a started intent but does not launch it, so the intent is built into
        // a new controller below.
        val intent = shadowOf(main.get()).nextStartedActivity
        main.pause().stop()
        return Robolectric.buildActivity(cls, intent).setup()
    }

    /**
     * Leaves [screen] while it selects and comes back once [shown] (its list) is reloaded: the select mode ends
     * with its bar and [item]'s title (titles: normal to selecting), and [item] starts it again.
     */
    private fun restartEndsSelectMode(screen: ActivityController<out AppCompatActivity>, item: MenuItem, titles: Pair<String, String>, shown: () -> Any?) {
        // The list object is captured so the wait can see a new one after the reload; it compares
        // identity, because the content may be the same.
        val before = shown()
        // A full stop and restart, as when the user leaves the screen and comes back.
        screen.pause().stop().restart().resume()
        idleUntil { shown() !== before }
        val bar = screen.get().findViewById<View>(R.id.bottom_layout)
        // Title and bar visibility are compared as one pair, so a failure reports both.
        assertEquals(titles.first to View.GONE, item.title.toString() to bar.visibility)
        screen.get().onOptionsItemSelected(item)
        assertEquals(titles.second to View.VISIBLE, item.title.toString() to bar.visibility)
    }

    private fun backToMain(screen: ActivityController<*>, main: ActivityController<MainActivity>) {
        // The screen is destroyed, and main is restarted and resumed, which makes the Mine tab
        // reload.
        screen.pause().stop().destroy()
        main.restart().resume()
    }
}
