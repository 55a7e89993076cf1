/*
 * Reads and writes the "sp_common" preferences: a set of custom player package names, a flag for
 * suppressing a hint, and the last recorded version code. Every write uses apply.
 */
package com.dramebex.common.util

import android.content.Context
import android.content.SharedPreferences
import com.dramebex.common.base.BaseApplication

private fun getPrefs(name: String): SharedPreferences {
    return BaseApplication.app.getSharedPreferences(name, Context.MODE_PRIVATE)
}

fun getCustomPlayers(): MutableSet<String> {
    // The Elvis fallback keeps the result non-null; the returned set may be the preferences' own
    // instance, which is why addCustomPlayers copies it.
    return getPrefs("sp_common").getStringSet("custom_player", mutableSetOf()) ?: mutableSetOf()
}

/**
 * 本次使用后不再提示
 */
fun isNoLongerHint(): Boolean {
    return getPrefs("sp_common").getBoolean("key_no_longer_hint", false)
}

/**
 * 设置本次使用后不再提示
 */
fun setNoLongerHint(value: Boolean) {
    getPrefs("sp_common").edit().putBoolean("key_no_longer_hint", value).apply()
}

fun setCustomPlayers(packages: Set<String>) {
    // An empty set is ignored, so this function cannot clear the stored players.
    if (packages.isNullOrEmpty()) {
        return
    }
    getPrefs("sp_common").edit()
        .putStringSet("custom_player", packages).apply()
}

fun getLastVersionCode(): Long {
    // Returns 0 when no version code has been stored yet.
    return getPrefs("sp_common").getLong("key_last_version_code", 0L)
}

fun setLastVersionCode(value: Long) {
    getPrefs("sp_common").edit().putLong("key_last_version_code", value).apply()
}

fun addCustomPlayers(packages: Set<String>){
    // 复制一份，避免修改 SharedPreferences 返回的实例导致无法保存
    val customPlayers: MutableSet<String> = getCustomPlayers().toMutableSet()
    customPlayers.addAll(packages)
    setCustomPlayers(customPlayers)
}
