/*
 * Robolectric tests of the floating button that MainActivity shows while bound to
 * FloatingWindowService. start() prepares a first-run-free, permission-granted state and a
 * pre-built service that answers the bind. The tests then look up overlay views through the shadow
 * window manager and drive them with synthetic touches and clicks. The third test also starts a
 * backend and feeds the shadow microphone a sine wave. stop() tears both down after every test.
 */
package com.dramebex.smartmusic

import android.Manifest
import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.dramebex.backend.BackendServer
import com.dramebex.common.task2.TaskPrefs
import com.dramebex.common.util.AppInfo
import com.dramebex.common.util.AppUtils
import com.dramebex.common.util.setLastVersionCode
import com.dramebex.smartmusic.data.agreePolicy
import com.dramebex.smartmusic.data.queryHistory
import com.dramebex.smartmusic.data.saveHistory
import com.dramebex.smartmusic.entry.HistoryBean
import com.dramebex.smartmusic.service.FloatingWindowService
import com.dramebex.smartmusic.ui.history.HistoryActivity
import com.dramebex.smartmusic.ui.main.MainActivity
import com.dramebex.smartmusic.ui.recognition.RecognitionViewModel
import com.dramebex.smartmusic.ui.result.CommonBean
import com.dramebex.smartmusic.ui.result.ResultActivity
import com.dramebex.smartmusic.view.floatview.FloatBigView
import com.dramebex.smartmusic.view.floatview.FloatView
import com.dramebex.smartmusic.view.floatview.ResultView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadow.api.Shadow
import java.time.Duration
import kotlin.math.PI
import kotlin.math.sin

/** Job 13: the floating button MainActivity binds when overlays are allowed. */
@RunWith(RobolectricTestRunner::class)
class FloatTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Every view added to the window manager and not yet removed; the button, menu panel and
     * result card are looked up here by type.
     */
    private val views: List<View> get() = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(Context.WINDOW_SERVICE)).views
    private lateinit var main: ActivityController<MainActivity>
    private lateinit var service: FloatingWindowService
    /**
     * Only the recognition test sets this, so stop() only stops a backend when one was started.
     */
    private var backend: BackendServer? = null

    @After
    fun stop() {
        backend?.stop()
        // The audio source is held statically by the shadow, so it is cleared to keep later tests
        // from hearing this sine.
        ShadowAudioRecord.clearSource()
    }

    /**
     * MainActivity past its first-run dialogs, with the microphone and overlays allowed. Robolectric
     * creates no bound service, so the service is built here and only a bind of its exact intent gets its binder.
     */
    private fun start() {
        // All of this must happen before setup(), because the activity's create and resume
        // callbacks run inside that call.
        agreePolicy()
        setLastVersionCode(AppInfo.getVersionCode())
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        ShadowSettings.setCanDrawOverlays(true)
        // create() runs only onCreate; binding goes through the mapping registered next.
        service = Robolectric.buildService(FloatingWindowService::class.java).create().get()
        val intent = Intent(app, FloatingWindowService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.component, service.onBind(intent))
        main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // The bind has landed once the service holds a recognition controller, which the test
        // waits for.
        idleUntil { service.recognitionController != null }
    }

    /**
     * single() throws unless exactly one such view is present, so each lookup also asserts a count
     * of one.
     */
    private fun button() = views.filterIsInstance<FloatView>().single()
    private fun panel() = views.filterIsInstance<FloatBigView>().single()

    /**
     * Arguments are downTime 0, eventTime 0, action, x, y and metaState 0.
     */
    private fun touch(v: View, action: Int, x: Float, y: Float) = v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0))

    /**
     * The move ends away from the down point, which makes the gesture a drag rather than a tap.
     */
    private fun drag(v: View, x: Float, y: Float) {
        touch(v, MotionEvent.ACTION_DOWN, 20f, 20f)
        touch(v, MotionEvent.ACTION_MOVE, x, y)
        touch(v, MotionEvent.ACTION_UP, x, y)
    }

    private fun tap(v: View) {
        touch(v, MotionEvent.ACTION_DOWN, 20f, 20f)
        touch(v, MotionEvent.ACTION_UP, 20f, 20f)
    }

    /**
     * Advances the paused main looper's clock by ms, running any posted work that falls due.
     */
    private fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Taps the button to open the menu, then its recognise button. */
    private fun recognise() {
        tap(button())
        assertEquals(View.VISIBLE, panel().visibility)
        // Panel children by index, as the first test shows: 0 closes, 1 opens MainActivity, 2
        // opens HistoryActivity, 3 starts recognition.
        panel().getChildAt(3).performClick()
    }

    /**
     * Makes the activity manager report one running task whose top activity is cls.
     */
    private fun onTop(cls: String) = shadowOf(app.getSystemService(ActivityManager::class.java))
        .setTasks(listOf(ActivityManager.RunningTaskInfo().apply { topActivity = ComponentName(app, cls) }))

    private fun history() = awaitResult<List<HistoryBean>> { queryHistory(onNext = it) }

    @Test
    fun boundServiceShowsButtonWhoseMenuOpensScreensAndCloses() {
        start()
        val tvFloat = main.get().findViewById<View>(R.id.tvFloat)
        assertEquals(View.GONE, tvFloat.visibility)
        // The service's controller is the same instance the activity's provider returns, so both
        // share one recognition state.
        assertSame(ViewModelProviders.of(main.get()).get(RecognitionViewModel::class.java), service.recognitionController)
        val panel = panel()
        assertEquals(View.GONE, panel.visibility)
        tap(button())
        assertTrue(panel.expanded)
        assertEquals(View.VISIBLE, panel.visibility)

        // Clearing the queue lets nextStartedActivity return only what the following clicks start.
        shadowOf(app).clearNextStartedActivities()
        for ((i, cls) in listOf(1 to MainActivity::class.java, 2 to HistoryActivity::class.java)) {
            panel.getChildAt(i).performClick()
            assertEquals(cls.name, shadowOf(app).nextStartedActivity.component!!.className)
        }
        panel.getChildAt(0).performClick()
        // Closing removes both overlay views, shows tvFloat again and unbinds the service.
        assertTrue(views.none { it is FloatView || it is FloatBigView })
        assertEquals(View.VISIBLE, tvFloat.visibility)
        assertTrue(shadowOf(app).unboundServiceConnections.isNotEmpty())
    }

    @Test
    fun dragSticksToNearerEdgeAndTucksAfterPause() {
        start()
        val button = button()
        val params = button.layoutParams as WindowManager.LayoutParams
        drag(button, 100f, 200f)
        idleFor(300)
        // A release at x 100 counts as the left half, so the button snaps to x 0.
        assertEquals(0, params.x)
        val y = params.y
        assertTrue(y in 100..200)
        // A drag is no tap: the menu stays shut.
        assertFalse(panel().expanded)

        // Past the top on the right half: back below the top, at the right edge.
        drag(button, 300f, 10f)
        idleFor(300)
        assertEquals(AppUtils.screenWidth - button.width, params.x)
        assertTrue(params.y > 0)
        idleFor(4000)
        // Integer arithmetic truncates: a width of 101 gives 303 / 5 = 60 px of translation.
        assertEquals((button.width * 3 / 5).toFloat(), button.translationX)

        // MainActivity destroyed: the button goes and the service is unbound.
        main.pause().stop().destroy()
        assertTrue(views.none { it is FloatView || it is FloatBigView })
        assertTrue(shadowOf(app).unboundServiceConnections.isNotEmpty())
    }

    @Test
    fun recogniseShowsCardOverOtherAppsReplacesHistoryAndQuotaStopsIt() {
        // Started before the song is seeded and before start(), so the first recognition already
        // has a backend.
        backend = startBackend()
        // The microphone hears the catalogue's 440 Hz song.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            var n = 0
            override fun readInShortArray(a: ShortArray, offset: Int, size: Int, blocking: Boolean): Int {
                // Amplitude 8000 at 8000 samples per second; n keeps counting across reads, so the
                // wave stays continuous. At n = 5 the sample is 8000 * sin(0.55 * PI), about 7901.
                for (i in 0 until size) a[offset + i] = (8000 * sin(2 * PI * 440 * n++ / 8000)).toInt().toShort()
                return size
            }
        })
        val song = "stub0000000000000000000000000440"
        var saved = false
        // Seeds history with an entry whose acrid equals the song's and whose title is "old", so a
        // later save can be seen replacing it.
        saveHistory(CommonBean().apply { acrid = song; title = "old" }) { saved = it }
        idleUntil { saved }
        start()
        val vm = ViewModelProviders.of(main.get()).get(RecognitionViewModel::class.java)

        // With MainActivity on top the result stays with the screen: no card.
        onTop(MainActivity::class.java.name)
        recognise()
        assertEquals("开始识别，请稍等...", ShadowToast.getTextOfLatestToast())
        // State becomes 1 when recording starts; the test then waits for 2, when the button stops
        // recording.
        assertEquals(1, vm.state.value!!.state)
        assertTrue(button().isRecording())
        idleUntil { vm.state.value!!.state == 2 }
        assertFalse(button().isRecording())
        // With MainActivity reported on top, no result card is added.
        assertTrue(views.none { it is ResultView })
        // The list must hold only the new title, so the saved entry with the same acrid replaced
        // the "old" one instead of adding a second.
        idleUntil { history().map { it.title } == listOf("晨光练习曲") }
        // Kept so the next recognition can be shown to rewrite this same entry.
        val first = history().single().timestamp

        main.pause().stop()
        // MainActivity is stopped and another app is on top, which is the case where the result
        // appears as an overlay card.
        onTop("com.other.Player")
        recognise()
        idleUntil { views.any { it is ResultView } }
        val card = views.filterIsInstance<ResultView>().single()
        assertEquals("晨光练习曲", card.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals("林小雨", card.findViewById<TextView>(R.id.tvSinger).text.toString())
        // Still one entry, but its timestamp has moved past the first one.
        idleUntil { history().let { it.size == 1 && it[0].timestamp > first } }

        shadowOf(app).clearNextStartedActivities()
        // Tapping the card starts ResultActivity with the recognised bean and an Int duration,
        // then removes the card.
        card.performClick()
        val result = shadowOf(app).nextStartedActivity
        assertEquals(ResultActivity::class.java.name, result.component!!.className)
        assertEquals(song, (result.getSerializableExtra("record_result") as CommonBean).acrid)
        assertTrue(result.extras!!.get("time_expend") is Int)
        assertTrue(views.none { it is ResultView })

        // Quota used up: only a toast.
        repeat(TaskPrefs.getRecognitionSum() - TaskPrefs.getRecognitionTimes()) { TaskPrefs.incrementRecognitionTimes() }
        recognise()
        assertEquals("请前往应用内增加识别次数", ShadowToast.getTextOfLatestToast())
        assertFalse(button().isRecording())
        // State stays at 2 from the previous run, showing that no new recording started.
        assertEquals(2, vm.state.value!!.state)
    }
}
