package com.dramebex.common.service

import com.dramebex.common.api.entry.response.AcrBean
import com.dramebex.common.api.entry.response.RspResult

import io.reactivex.Observable

import retrofit2.http.GET

/**
 * description: 接口获取 Acr 的 key 及 secret
 */
interface AcrService {

    /**
     * The wrapper's data is nullable, so callers check it.
     */
    @GET("/v1/acr")
    fun fetchAcr(): Observable<RspResult<AcrBean>>

}
