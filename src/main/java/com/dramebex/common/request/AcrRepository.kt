/*
 * Runs the AcrService fetch on the IO scheduler and hands the result or error to the caller's
 * callbacks on the main thread.
 */
package com.dramebex.common.request

import android.annotation.SuppressLint
import com.dramebex.common.http.ServiceManager
import com.dramebex.common.api.entry.response.AcrBean
import com.dramebex.common.api.entry.response.RspResult
import com.dramebex.common.service.AcrService
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object AcrRepository {


    @SuppressLint("CheckResult")
    fun fetchAcr(onNext: ((RspResult<AcrBean>) -> Unit), onError: (Throwable) -> Unit) {
        ServiceManager.getInstance().create(AcrService::class.java).fetchAcr()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onNext.invoke(it)
            }, {
                // The error goes to the caller first and is then printed. The Disposable returned
                // by subscribe is not kept.
                onError.invoke(it)
                it.printStackTrace()
            })

    }

}
