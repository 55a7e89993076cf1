package com.dramebex.smartmusic

/**
 * Held in memory only, so every field resets when the process restarts.
 */
object AppState {
    var isReady = false
    var isActive = false
    val items = mutableListOf<String>()
}
