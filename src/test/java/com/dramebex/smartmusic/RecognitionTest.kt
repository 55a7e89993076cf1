/*
 * Runs song recognition end to end under Robolectric: a shadow microphone feeds generated PCM, the
 * RecognitionFragment's view model runs, and the tests check its state, the views, the result
 * intent, the stored history, the reported ranks and the daily quota kept by TaskPrefs. setUp
 * grants network permissions and clears the day-task prefs, which TaskPrefs holds in a static
 * field across tests. tearDown releases the view model, stops the servers and resets the reward ad
 * flag. hear() must run before a tap so the source is in place when recording starts, and start()
 * records the fragment for tearDown.
 */
package com.dramebex.smartmusic

import android.Manifest
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import android.widget.ViewFlipper
import com.dramebex.backend.BackendServer
import com.dramebex.common.api.entry.response.RankDataBean
import com.dramebex.common.request.RankRepository
import com.dramebex.common.task2.TaskPrefs
import com.dramebex.common.util.AppInfo
import com.dramebex.common.util.Digest
import com.dramebex.common.util.setLastVersionCode
import com.dramebex.common.util.setNoLongerHint
import com.dramebex.smartmusic.data.agreePolicy
import com.dramebex.smartmusic.data.queryHistory
import com.dramebex.smartmusic.data.saveHistory
import com.dramebex.smartmusic.entry.HistoryBean
import com.dramebex.smartmusic.ui.RewardVideoActivity
import com.dramebex.smartmusic.ui.main.MainActivity
import com.dramebex.smartmusic.ui.recognition.RecognitionFragment
import com.dramebex.smartmusic.ui.recognition.RecognitionState
import com.dramebex.smartmusic.ui.result.CommonBean
import com.dramebex.smartmusic.ui.result.ResultActivity
import com.dramebex.smartmusic.view.RecordView2
import com.qq.e.ads.rewardvideo.RewardVideoAD
import com.sun.net.httpserver.Headers
import com.sun.net.httpserver.HttpServer
import lib.recognition.core.RecognizerConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlin.math.PI
import kotlin.math.sin

/** Jobs 3 and 4: recognising a song, the daily quota and the reward video. */
@RunWith(RobolectricTestRunner::class)
class RecognitionTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private var backend: BackendServer? = null
    private var fake: HttpServer? = null
    private var frag: RecognitionFragment? = null
    /**
     * The audio source counts reads here while the test thread polls them, so the field is
     * volatile.
     */
    @Volatile private var reads = 0

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.ACCESS_WIFI_STATE,
            Manifest.permission.INTERNET)
        // commit() is synchronous, so the clear has finished before the test begins.
        dayTask().edit().clear().commit()
    }

    @After
    fun tearDown() {
        frag?.viewModel?.release()
        backend?.stop()
        fake?.stop(0)
        RewardVideoAD.filled = false
    }

    /** TaskPrefs' own "Day_Task" prefs (it keeps the ones of the first app it saw). */
    private fun dayTask() = TaskPrefs::class.java.getDeclaredField("prefs").apply { isAccessible = true }
        .get(null) as SharedPreferences

    /** The microphone hears [seconds] of a tone at [hz] (0: silence) in real time, then nothing. */
    private fun hear(hz: Double, seconds: Double = 1.3) {
        // Samples run at 8000 per second, so the default 1.3 s is 10400 samples.
        val total = (seconds * 8000).toLong()
        var pos = 0L
        reads = 0
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(buf: ShortArray, off: Int, size: Int, blocking: Boolean): Int {
                // Serves at most what remains, and once the total is reached every read returns 0.
                val n = minOf(size.toLong(), total - pos).toInt()
                if (n <= 0) return 0
                // A sine of amplitude 8000 at hz; with hz 0 every sample is 0, which makes the
                // silent clip.
                for (i in 0 until n) buf[off + i] = (8000 * sin(2 * PI * hz * (pos + i) / 8000)).toInt().toShort()
                pos += n
                reads++
                Thread.sleep(n / 8L)
                return n
            }
        })
    }

    private fun start(mic: Boolean = true): Pair<MainActivity, RecognitionFragment> {
        // Unless mic is false, the microphone is granted up front; with false, the tap has to ask
        // for it.
        if (mic) shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        agreePolicy()
        setLastVersionCode(AppInfo.getVersionCode())
        setNoLongerHint(true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        frag = main.supportFragmentManager.fragments.filterIsInstance<RecognitionFragment>().single()
        return main to frag!!
    }

    private fun state(f: RecognitionFragment) = f.viewModel!!.state.value?.state
    private fun tap(f: RecognitionFragment) = f.requireView().findViewById<View>(R.id.clickView).performClick()
    private fun recording(f: RecognitionFragment) = f.requireView().findViewById<View>(R.id.recordingView).visibility
    private fun history() = awaitResult<List<HistoryBean>> { cb -> queryHistory(null, cb) }
    /**
     * A failed fetch maps to an empty list, so waits on reported() keep polling instead of
     * failing.
     */
    private fun reported() = awaitResult<List<RankDataBean>> { cb -> RankRepository.fetchRank({ cb(it.data ?: emptyList()) }, { cb(emptyList()) }) }
    /**
     * recognizerConfig is private to the view model, so reflection reads the access key it was
     * built with.
     */
    private fun keyUsed(f: RecognitionFragment) = (f.viewModel!!.javaClass.getDeclaredField("recognizerConfig")
        .apply { isAccessible = true }.get(f.viewModel) as RecognizerConfig).accessKey

    @Test
    fun knownToneReplacesHistoryReportsAndOpensResult() {
        backend = startBackend()
        val acrid = "stub0000000000000000000000000440"
        // Two history rows exist beforehand, one already holding the acrid this recognition
        // returns under the title old.
        awaitResult<Boolean> { saveHistory(CommonBean().apply { this.acrid = acrid; title = "old" }, it) }
        awaitResult<Boolean> { saveHistory(CommonBean().apply { this.acrid = "other"; title = "other" }, it) }
        hear(440.0)
        // With mic false, the permission request path runs.
        val (main, f) = start(mic = false)
        val v = f.requireView()
        val flipper = v.findViewById<ViewFlipper>(R.id.viewFlipper)
        assertEquals(listOf(R.string.flipper_tip_first, R.string.flipper_tip_second).map { app.getString(it) },
            (0 until flipper.childCount).map { (flipper.getChildAt(it) as TextView).text.toString() })
        assertTrue(flipper.isFlipping)
        assertEquals(View.GONE, v.findViewById<View>(R.id.tvUnread).visibility)

        // The tap asks for the microphone; the grant starts the recognition.
        tap(f)
        // The tap only asks for RECORD_AUDIO and leaves the state null; granting it and passing
        // the result to the activity starts grabbing.
        val ask = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), ask.requestedPermissions.toList())
        assertNull(state(f))
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Robolectric ends "infinite" animators after a pass, so the ripple is checked at once.
        assertTrue(v.findViewById<RecordView2>(R.id.recordView).isRippling())
        idleUntil { reads > 0 }
        assertEquals(RecognitionState.STATE_GRABBING, state(f))
        assertEquals(View.INVISIBLE to View.VISIBLE, flipper.visibility to recording(f))
        assertEquals("local-access-key", keyUsed(f))

        idleUntil { state(f) == RecognitionState.STATE_FINAL_RESULT }
        // The result screen is started for a result with request code 1002.
        val result = shadowOf(main).nextStartedActivityForResult
        assertEquals(ResultActivity::class.java.name, result.intent.component!!.className)
        assertEquals(1002, result.requestCode)
        val bean = result.intent.getSerializableExtra("record_result") as CommonBean
        // The clip lasted 1.3 s.
        assertEquals(listOf(acrid, "晨光练习曲", 1), listOf(bean.acrid, bean.title, result.intent.getIntExtra("time_expend", -1)))
        assertEquals(View.VISIBLE to View.INVISIBLE, flipper.visibility to recording(f))
        assertEquals(1, TaskPrefs.getRecognitionTimes())

        // The new save replaces the old row with the same acrid instead of adding one, so two rows
        // remain, with the recognised one first.
        idleUntil { history().size == 2 && history().none { it.title == "old" } }
        assertEquals(listOf(acrid, "other"), history().map { it.acrid })
        idleUntil { reported().isNotEmpty() }
        // The recognition is reported once, with recognition_times 1.
        assertEquals(listOf(Triple(acrid, "晨光练习曲", 1)), reported().map { Triple(it.acrid, it.title, it.recognition_times) })
    }

    @Test
    fun silentClipErrsAndWithBackendDownBuiltInKeysRecordUntilTapStops() {
        // A backend that keeps the signed headers it gets.
        val got = mutableListOf<Headers>()
        // The fake takes the backend's port, so the app's credential request to /v1/acr reaches it
        // and gets k1 as its key.
        fake = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), backendPort()), 0).apply {
            createContext("/v1/acr") { ex ->
                synchronized(got) { got.add(ex.requestHeaders) }
                val bytes = """{"code":0,"data":{"access_key":"k1","access_secret":"s1"},"message":"ok"}""".toByteArray()
                ex.sendResponseHeaders(200, bytes.size.toLong())
                ex.responseBody.use { it.write(bytes) }
            }
            start()
        }
        // Half a second of zeros ends in STATE_ERROR with the Silent audio message, which is also
        // shown as a toast.
        hear(0.0, 0.5)
        val (main, f) = start()
        tap(f)
        idleUntil { state(f) == RecognitionState.STATE_ERROR }
        assertEquals("k1", keyUsed(f))
        assertEquals("Silent audio", f.viewModel!!.state.value!!.errorMsg)
        assertEquals("Silent audio", ShadowToast.getTextOfLatestToast())
        assertEquals(View.INVISIBLE, recording(f))

        // With the fake stopped, the credentials come from elsewhere, and a long tone keeps
        // recording until the second tap.
        fake!!.stop(0)
        hear(620.0, 1000.0)
        tap(f)
        // More than two reads show that recording is under way before the key is checked.
        idleUntil { reads > 2 }
        assertEquals("YOUR_ACCESS_KEY", keyUsed(f))
        tap(f)
        // A tap during recording ends it: the state becomes STATE_CREDENTIALS_REQUEST and the
        // recording view hides.
        assertEquals(RecognitionState.STATE_CREDENTIALS_REQUEST, state(f))
        assertEquals(View.INVISIBLE, recording(f))
        // Recording stops: no more reads, and no result comes.
        val n = reads
        Thread.sleep(300)
        idleUntil { true }
        // One read may be in progress when the stop lands, hence n + 1.
        assertTrue(reads <= n + 1)
        assertNull(shadowOf(main).nextStartedActivity)
        assertTrue(history().isEmpty())
        // Across the silent run and the stopped run, only one recognition is counted.
        assertEquals(1, TaskPrefs.getRecognitionTimes())

        // The credentials request is signed: MD5 of key + X-CurTime + X-Param.
        val h = got.single()
        assertEquals(Digest.checksum(("YOUR_API_KEY" + h.getFirst("X-CurTime") + h.getFirst("X-Param")).toByteArray()), h.getFirst("X-CheckSum"))
    }

    @Test
    fun exhaustedQuotaOffersRewardVideoThatRaisesIt() {
        // After a fresh day the sum is 100, as the last test shows, so 100 increments use up the
        // quota.
        TaskPrefs.refreshDayTask()
        repeat(100) { TaskPrefs.incrementRecognitionTimes() }
        hear(440.0)
        val (main, f) = start()
        tap(f)
        // With the quota used up, the tap reads no audio and starts no recognition; it shows a
        // dialog instead.
        idleUntil { true }
        assertNull(state(f))
        assertEquals(0, reads)
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The dialog's agree button closes it and starts RewardVideoActivity.
        dialog.findViewById<View>(R.id.tv_float_agree).performClick()
        assertFalse(dialog.isShowing)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(RewardVideoActivity::class.java.name, intent.component!!.className)

        // No ad: only a toast, the screen stays and the quota is unchanged.
        val none = Robolectric.buildActivity(RewardVideoActivity::class.java, intent).setup().get()
        idleUntil { ShadowToast.getTextOfLatestToast()?.startsWith("onError") == true }
        assertFalse(none.isFinishing)
        assertEquals(100, TaskPrefs.getRecognitionSum())

        RewardVideoAD.filled = true
        val shown = Robolectric.buildActivity(RewardVideoActivity::class.java, intent).setup().get()
        // With the ad filled, the reward raises the sum from 100 to 105, finishes the activity and
        // shows a toast.
        idleUntil { TaskPrefs.getRecognitionSum() == 105 }
        assertTrue(shown.isFinishing)
        assertEquals("已增加识别上限5次", ShadowToast.getTextOfLatestToast())

        // The raised quota lets a recognition through.
        tap(f)
        // The recognition now counts as 101 of 105.
        idleUntil { state(f) == RecognitionState.STATE_FINAL_RESULT }
        assertEquals(101, TaskPrefs.getRecognitionTimes())
    }

    @Test
    fun newDayResetsCountsAndCarriesTimesModChannel() {
        // A CHANNEL meta-data value is put on the package before TaskPrefs reads it.
        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo
        info.metaData.putString("CHANNEL", "xiaomi")
        TaskPrefs.refreshDayTask()
        // After a refresh, key_start_index lies between 0 and 2.
        assertTrue(dayTask().getInt("key_start_index", -1) in 0 until 3)
        repeat(7) { TaskPrefs.incrementRecognitionTimes() }
        // addRecognitionSum raises the sum from 100 to 105.
        TaskPrefs.addRecognitionSum()
        // Same day: nothing is reset.
        TaskPrefs.refreshDayTask()
        assertEquals(7 to 105, TaskPrefs.getRecognitionTimes() to TaskPrefs.getRecognitionSum())

        // An old day written into key_day_time_zone makes the next refresh see a new day, which
        // resets times to 0 and the sum to 100.
        dayTask().edit().putLong("key_day_time_zone", 20000101L).commit()
        TaskPrefs.refreshDayTask()
        assertEquals(0 to 100, TaskPrefs.getRecognitionTimes() to TaskPrefs.getRecognitionSum())
        // The new start index is the previous day's times mod 3: 7 % 3 = 1.
        assertEquals(7 % 3, dayTask().getInt("key_start_index", -1))
    }
}
