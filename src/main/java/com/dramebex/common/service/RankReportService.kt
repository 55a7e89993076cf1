/*
 * Retrofit declarations that return RxJava Observables. One GETs the ranking list and one POSTs a
 * report body, and both wrap their results in RspResult.
 */
package com.dramebex.common.service

import com.dramebex.common.api.entry.response.RankDataBean
import com.dramebex.common.api.entry.response.RspResult

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface RankReportService {

    /**
     * The wrapper's list may be null.
     */
    @GET("/v1/ranklist")
    fun fetchRankList(): Observable<RspResult<MutableList<RankDataBean>>>

    /**
     * Sends the given RequestBody as the POST body, and the reply's data is a String.
     */
    @POST("/v1/report")
    fun submitReport(@Body img: RequestBody?): Observable<RspResult<String>>

}
