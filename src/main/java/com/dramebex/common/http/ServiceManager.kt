/*
 * Builds one app-wide Retrofit on first use. Its base address comes from manifest meta-data, every
 * request goes through RequestHeaderInterceptor, bodies are converted with Gson, and calls can
 * return RxJava 2 types. Callers get service interfaces from create().
 */
package com.dramebex.common.http

import android.content.pm.PackageManager
import com.dramebex.common.base.BaseApplication
import com.dramebex.common.header.RequestHeaderInterceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * One Retrofit for the backend, whose address is the manifest meta-data "BACKEND_URL".
 */
class ServiceManager private constructor() {

    /**
     * Built during construction, so BaseApplication.app must already be set when getInstance is
     * first called.
     */
    private val retrofit: Retrofit = Retrofit.Builder()
        .baseUrl(backendUrl())
        .client(OkHttpClient.Builder().addInterceptor(RequestHeaderInterceptor()).build())
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()

    /**
     * Retrofit returns a proxy implementing the given interface; its methods make the HTTP calls.
     */
    fun <T> create(service: Class<T>): T = retrofit.create(service)

    private fun backendUrl(): String {
        val app = BaseApplication.app
        val info = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
        // Retrofit rejects a base URL whose path does not end in '/'.
        return info.metaData.getString("BACKEND_URL")!!
    }

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so concurrent first calls still build only one
         * manager.
         */
        private val manager by lazy { ServiceManager() }

        fun getInstance(): ServiceManager = manager
    }
}
