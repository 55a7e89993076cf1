/*
 * The application object stores itself in a shared static field as it is created, then starts the
 * LitePal store. Code elsewhere reaches the app context through that field instead of being handed
 * one, and getChannel reads manifest meta-data through it.
 */
package com.dramebex.common.base

import android.app.Application
import android.content.pm.PackageManager
import org.litepal.LitePal

open class BaseApplication : Application() {

    override fun onCreate() {
        // Set before anything else, since the storage library and every helper read it.
        app = this
        super.onCreate()
        LitePal.initialize(this)
    }

    companion object {
        /**
         * It has no default, so reading it before onCreate has run throws
         * UninitializedPropertyAccessException.
         */
        lateinit var app: Application

        /**
         * The distribution channel, from the manifest meta-data "CHANNEL"; "" when it is absent.
         */
        fun getChannel(): String {
            val info = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA)
            return info.metaData?.getString("CHANNEL") ?: ""
        }
    }
}
