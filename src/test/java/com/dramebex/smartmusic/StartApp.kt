/*
 * Walks the app's screens in one run. It builds the launcher activity, lets the main looper and
 * background threads run for a while, then prints the visible view tree and any dialog still
 * showing. It then follows the next started intent that names a component and stops when there is
 * none. A backend from startBackend runs throughout and is stopped in finally, even if a screen
 * throws.
 */
package com.dramebex.smartmusic

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * Starts the app as a user does, under Robolectric, with the backend stand-in running: the launcher
 * activity, then each activity that a screen starts, printing every screen's views and texts.
 * Not part of `mvn test`; run it with `mvn test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val backend = startBackend()
        try {
            val app = RuntimeEnvironment.getApplication()
            // The user grants what the splash screen asks for.
            shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
            while (intent != null) {
                // Only intents with an explicit component reach this point. The class is loaded by
                // its name, so any activity the app starts can be built.
                val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
                val activity = Robolectric.buildActivity(cls, intent).setup().get()
                // Twenty rounds of 200 ms of looper time, each with a short real sleep, give both
                // posted work and background threads a chance to fill the screen before it is
                // printed.
                repeat(20) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); Thread.sleep(20) }
                dump(activity.window.decorView, cls.name)
                (ShadowDialog.getLatestDialog() as? Dialog)?.takeIf { it.isShowing }?.let { dump(it.window!!.decorView, "dialog") }
                // An intent without a component, such as one for system settings, ends the walk,
                // as does an empty queue.
                intent = shadowOf(activity).nextStartedActivity?.takeIf { it.component != null }
            }
        } finally {
            backend.stop()
        }
    }

    private fun dump(root: View, title: String) {
        // Measured and laid out at a fixed 1080 by 1920, so views get sizes even though nothing
        // draws them.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, 1080, 1920)
        println("== $title")
        dump(root, 0)
    }

    private fun dump(v: View, depth: Int) {
        // Views that are not visible are skipped together with their whole subtree.
        if (v.visibility != View.VISIBLE) return
        // Ids that are not above zero skip the lookup, and ids with no resource name print without
        // a tag.
        val id = if (v.id > 0) try { v.resources.getResourceEntryName(v.id) } catch (e: Exception) { "" } else ""
        val text = (v as? TextView)?.text?.let { " \"$it\"" } ?: ""
        println("  ".repeat(depth) + v.javaClass.simpleName + (if (id.isNotEmpty()) " #$id" else "") + text)
        if (v is ViewGroup) for (i in 0 until v.childCount) dump(v.getChildAt(i), depth + 1)
    }
}
