/*
 * Holds process-wide mutable change flags and a list of changed acrids, kept in memory only.
 */
package com.dramebex.smartmusic

object AppState {
    var favoritesChanged = false
    var historyChanged = false
    val changedAcrids = mutableListOf<String>()
}
