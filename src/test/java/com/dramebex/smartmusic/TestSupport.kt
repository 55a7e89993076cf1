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

/** The value that [call] hands to its callback, once the main looper has delivered it. */
fun <T> awaitResult(call: ((T) -> Unit) -> Unit): T {
    var value: T? = null
    call { value = it }
    idleUntil { value != null }
    return value!!
}

/** The port of the app's BACKEND_URL setting. */
fun backendPort(): Int {
    val app = RuntimeEnvironment.getApplication()
    return Uri.parse(app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
        .metaData.getString("BACKEND_URL")).port
}

/** The backend stand-in, on the port of the app's BACKEND_URL setting. */
fun startBackend(): BackendServer = BackendServer(backendPort()).apply { start() }
