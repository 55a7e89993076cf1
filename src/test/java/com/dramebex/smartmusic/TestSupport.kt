package com.dramebex.smartmusic

import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import com.dramebex.backend.BackendServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until [done] holds; storage and network answers arrive from other threads. */
fun idleUntil(timeoutMs: Long = 5000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(10)
    }
}

/** The backend stand-in, on the port of the app's BACKEND_URL setting. */
fun startBackend(): BackendServer {
    val app = RuntimeEnvironment.getApplication()
    val url = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
        .metaData.getString("BACKEND_URL")
    return BackendServer(Uri.parse(url).port).apply { start() }
}
