/*
 * Keeps app settings in the private "base_sp" preferences of the application context, fetching
 * them on every call. Writes use apply, so they are queued asynchronously and not committed before
 * the call returns.
 */
@file:JvmName("SettingsStore")

package com.dramebex.smartmusic.data

import android.content.Context
import android.content.SharedPreferences
import com.dramebex.common.base.BaseApplication

fun getPreferences(): SharedPreferences = BaseApplication.app.getSharedPreferences("base_sp", Context.MODE_PRIVATE)

fun isPolicyAgreed(): Boolean = getPreferences().getBoolean("policy_agree", false)

fun agreePolicy() {
    getPreferences().edit().putBoolean("policy_agree", true).apply()
}

/**
 * Defaults to true, so auto copy stays on until it is turned off.
 */
fun isAutoCopyEnabled(): Boolean = getPreferences().getBoolean("key_auto_copy", true)

fun setAutoCopyEnabled(enabled: Boolean) {
    getPreferences().edit().putBoolean("key_auto_copy", enabled).apply()
}

fun getDefaultMusicPackage(): String? = getPreferences().getString("default_music_package", "")

fun setDefaultMusicPackage(packageName: String) {
    getPreferences().edit().putString("default_music_package", packageName).apply()
}
