/*
 * Tests the rank tab against a local backend: reports are posted through RankRepository,
 * MainActivity is built, and the RankFragment's list is laid out by hand and read by adapter
 * position. The tests cover the order by report count, the top-three icons, likes stored as
 * favourites, pull to refresh, the error group and retry. Each server a test starts is kept in a
 * field, so stop() shuts it down after the test whether it passed or not.
 */
package com.dramebex.smartmusic

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dramebex.backend.BackendServer
import com.dramebex.common.request.RankRepository
import com.dramebex.common.util.AppInfo
import com.dramebex.common.util.setLastVersionCode
import com.dramebex.smartmusic.data.agreePolicy
import com.dramebex.smartmusic.data.queryFavorites
import com.dramebex.smartmusic.entry.FavoriteBean
import com.dramebex.smartmusic.ui.main.MainActivity
import com.dramebex.smartmusic.ui.rank.RankFragment
import com.dramebex.smartmusic.ui.result.CommonBean
import com.dramebex.smartmusic.ui.result.ResultActivity
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class RankTest {
    private var backend: BackendServer? = null
    private var fake: HttpServer? = null

    @After
    fun stop() {
        backend?.stop()
        // stop(0) closes the fake server without waiting for open exchanges.
        fake?.stop(0)
    }

    // Reports POSTed through the app's repository: song s<i> reported counts[i] times.
    private fun report(counts: List<Int>) {
        var done = 0
        counts.forEachIndexed { i, n ->
            repeat(n) {
                // Each call posts one report for song s<i>, and the callback counts it; [1, 4, 2,
                // 3, 5], for example, posts 15 reports, and the wait ends when all 15 have
                // returned.
                RankRepository.reportJson("""{"acrid":"s$i","title":"Song $i","artists":[{"name":"A$i"}]}""", { done++ })
            }
        }
        idleUntil { done == counts.sum() }
    }

    private fun start(): Pair<MainActivity, RankFragment> {
        agreePolicy()
        // The last version code is set to the app's own before the build.
        setLastVersionCode(AppInfo.getVersionCode())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The rank fragment's view may appear after setup, so the wait ends once it exists.
        idleUntil { activity.supportFragmentManager.fragments.any { it is RankFragment && it.view != null } }
        return activity to activity.supportFragmentManager.fragments.filterIsInstance<RankFragment>().first()
    }

    // Lays the list out and returns the bound rows in adapter order.
    private fun rows(f: RankFragment): List<View> {
        val rv = f.requireView().findViewById<RecyclerView>(R.id.rankRecyclerView)
        // An explicit 480 by 4000 px measure and layout binds the rows, so each adapter position
        // has a holder for the !! below.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 480, 4000)
        return (0 until f.adapter.itemCount).map { rv.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun titles(f: RankFragment) = rows(f).map { it.findViewById<TextView>(R.id.track_name).text.toString() }

    // As a user's pull does: the layout shows the spinner and calls its refresh listener.
    private fun pull(f: RankFragment) {
        val layout = f.requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        layout.isRefreshing = true
        // SwipeRefreshLayout keeps its listener in the private field mListener; calling it through
        // reflection runs the path a drag would take, without a touch gesture.
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (field.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    private fun favourites() = awaitResult<List<FavoriteBean>> { queryFavorites(onNext = it) }

    @Test
    fun ranksByReportsLikesRefreshesAndOpensResult() {
        backend = startBackend()
        // Counts 1, 4, 2, 3 and 5 for s0 to s4 give the order s4 (5), s1 (4), s3 (3), s2 (2) and
        // s0 (1).
        report(listOf(1, 4, 2, 3, 5))
        val (activity, f) = start()
        idleUntil { f.adapter.itemCount == 5 }
        assertEquals(listOf("Song 4", "Song 1", "Song 3", "Song 2", "Song 0"), titles(f))
        rows(f).forEachIndexed { i, row ->
            val number = row.findViewById<TextView>(R.id.rank_number)
            // The first three rows show a rank icon, and the rest show a number with their 1-based
            // rank, here 4 and 5.
            assertEquals(i < 3, row.findViewById<View>(R.id.rank_icon).visibility == View.VISIBLE)
            assertEquals(i >= 3, number.visibility == View.VISIBLE)
            if (i >= 3) assertEquals("${i + 1}", number.text.toString())
        }

        // Like on the top row saves it; a second tap removes it.
        val like = rows(f)[0].findViewById<View>(R.id.image_like)
        like.performClick()
        idleUntil { like.isSelected }
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast())
        // s4 heads the ranking, so liking the top row stores acrid s4.
        assertEquals(listOf("s4"), favourites().map { it.acrid })
        like.performClick()
        idleUntil { !like.isSelected }
        assertTrue(favourites().isEmpty())

        // Like the second row, then more reports and a pull: the new order shows and the liked row
        // is bound as liked.
        rows(f)[1].findViewById<View>(R.id.image_like).performClick()
        // Row 1 is s1, and its like is stored before the refresh.
        idleUntil { favourites().size == 1 }
        // Six more reports give s0 seven, above s4's five, so the order becomes s0, s4, s1, s3,
        // s2, and the liked s1 moves to index 2.
        report(listOf(6))
        pull(f)
        idleUntil { titles(f)[0] == "Song 0" }
        assertEquals(listOf("Song 0", "Song 4", "Song 1", "Song 3", "Song 2"), titles(f))
        // The refresh has ended, so the spinner is off.
        assertFalse(f.requireView().findViewById<SwipeRefreshLayout>(R.id.refreshLayout).isRefreshing)
        idleUntil { rows(f)[2].findViewById<View>(R.id.image_like).isSelected }
        assertFalse(rows(f)[0].findViewById<View>(R.id.image_like).isSelected)

        // A row tap opens ResultActivity with that song.
        rows(f)[1].performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ResultActivity::class.java.name, intent.component!!.className)
        // After the refresh, row 1 is s4.
        assertEquals("s4", (intent.getSerializableExtra("record_result") as CommonBean).acrid)
    }

    @Test
    fun errorsShowErrGroupAndTapRetries() {
        // The server is kept in a local so the test can stop and restart it, and in the field so
        // it is cleaned up.
        val b = startBackend()
        backend = b
        // s0 is reported twice and s1 once, which gives the order Song 0, Song 1.
        report(listOf(2, 1))
        val (_, f) = start()
        idleUntil { f.adapter.itemCount == 2 }
        val err = f.requireView().findViewById<View>(R.id.err_group)
        assertEquals(View.GONE, err.visibility)

        // Backend down: a pull shows the error group and empties the list.
        b.stop()
        pull(f)
        idleUntil(10000) { err.visibility == View.VISIBLE && f.adapter.itemCount == 0 }

        // Backend back: a tap on the error text that the group shows loads the rows and hides it.
        b.start()
        val text = f.requireView().findViewById<TextView>(R.id.tv_err)
        assertEquals(View.VISIBLE, text.visibility)
        text.performClick()
        idleUntil { f.adapter.itemCount == 2 }
        assertEquals(View.GONE, text.visibility)
        assertEquals(listOf("Song 0", "Song 1"), titles(f))

        // A non-zero code shows the error group and keeps the rows.
        b.stop()
        // A plain server on the backend's port answers every path with code 1 and no data; the
        // rows already shown must stay.
        fake = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), backendPort()), 0).apply {
            createContext("/") { ex ->
                val bytes = """{"code":1,"data":null,"message":"busy"}""".toByteArray()
                ex.responseHeaders.add("Content-Type", "application/json")
                ex.sendResponseHeaders(200, bytes.size.toLong())
                ex.responseBody.use { it.write(bytes) }
            }
            start()
        }
        pull(f)
        idleUntil { err.visibility == View.VISIBLE }
        assertEquals(listOf("Song 0", "Song 1"), titles(f))
    }
}
