// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2): asks the system through the
// activity's result registry (ActivityCompat.requestPermissions) and emits each answer.
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import io.reactivex.Observable
import java.util.concurrent.atomic.AtomicInteger

class Permission(
    val name: String,
    val granted: Boolean,
    val shouldShowRequestPermissionRationale: Boolean
)

class RxPermissions(private val activity: FragmentActivity) {

    /** One Permission per name, in order; a held permission is emitted at once. */
    fun requestEach(vararg permissions: String): Observable<Permission> =
        Observable.fromArray(*permissions).concatMap { request(it) }

    /**
     * Each permission not yet held gets its own system request, one after another, unlike
     * RxPermissions, which asks for all missing permissions in a single request.
     */
    private fun request(name: String): Observable<Permission> {
        if (ContextCompat.checkSelfPermission(activity, name) == PackageManager.PERMISSION_GRANTED) {
            return Observable.just(Permission(name, true, false))
        }
        return Observable.create { emitter ->
            var launcher: ActivityResultLauncher<String>? = null
            launcher = activity.activityResultRegistry.register(
                "rxpermissions#" + keys.incrementAndGet(), ActivityResultContracts.RequestPermission()
            ) { granted ->
                launcher?.unregister()
                val rationale = ActivityCompat.shouldShowRequestPermissionRationale(activity, name)
                emitter.onNext(Permission(name, granted == true, rationale))
                emitter.onComplete()
            }
            launcher.launch(name)
        }
    }

    private companion object {
        val keys = AtomicInteger()
    }
}
