// Stand-in for RxAndroid's AndroidSchedulers under the name e.a.x.b.a: a() is the main-thread scheduler.
package e.a.x.b

import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers

object a {
    fun a(): Scheduler = AndroidSchedulers.mainThread()
}
