// Stand-in for RxJava 2's Schedulers under the name e.a.f0.b_2: b() is the I/O scheduler.
package e.a.f0

import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

object b_2 {
    fun b(): Scheduler = Schedulers.io()
}
