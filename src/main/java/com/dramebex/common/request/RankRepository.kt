/*
 * Wraps the RankReportService calls for the ranking list and for report submission. Each call is
 * subscribed on the IO scheduler and delivers its result on the main thread. reportRecognition
 * turns a recognition result into a ReportBean and serializes it with Gson. It passes the JSON to
 * reportJson, which sends it as a UTF-8 JSON request body. reportRecognition sets no callbacks, so
 * its outcome is seen only through printed errors.
 */
package com.dramebex.common.request

import android.annotation.SuppressLint
import com.dramebex.common.http.ServiceManager
import com.dramebex.common.api.entry.request.ReportBean
import com.dramebex.common.api.entry.response.RankDataBean
import com.dramebex.common.api.entry.response.RspRecognition
import com.dramebex.common.api.entry.response.RspResult
import com.dramebex.common.service.RankReportService
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType
import okhttp3.RequestBody

object RankRepository {

    /**
     * 获取排行榜数据
     *
     */
    @SuppressLint("CheckResult")
    fun fetchRank(onNext: ((RspResult<MutableList<RankDataBean>>) -> Unit), onError: (Throwable) -> Unit) {
        ServiceManager.getInstance().create(RankReportService::class.java).fetchRankList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                onNext.invoke(it)
            }, {
                onError.invoke(it)
                it.printStackTrace()
            })

    }

    /**
     * 上报json
     * @param json
     * @param onNext
     * @param onError
     */
    @SuppressLint("CheckResult")
    fun reportJson(json: String, onNext: ((RspResult<String>) -> Unit)? = null, onError: ((Throwable) -> Unit)? = null) {
        // The string is sent as given and is not checked as JSON here.
        val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        val rankReportService = ServiceManager.getInstance().create(RankReportService::class.java)
        rankReportService.submitReport(body)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // With null callbacks the result is dropped, and a failure is only printed below.
                onNext?.invoke(it)
            }, {
                onError?.invoke(it)
                it.printStackTrace()
            })
    }

    fun reportRecognition(recognition: RspRecognition?) {
        // A null recognition sends nothing.
        if (null == recognition) {
            return
        }
        val reportBean = ReportBean.parseRspRecognition(recognition)
        // If parseRspRecognition yields null, no report is sent.
        reportBean?.let {
            val reportJson = Gson().toJson(it)
            reportJson(reportJson)
        }
    }
}
