/*
 * Adapts a Kotlin lambda to LitePal's FindMultiCallback and passes the found rows on unchanged.
 */
package com.dramebex.smartmusic.data

import org.litepal.crud.callback.FindMultiCallback

class UnlimitedListCallback<T>(private val callback: (List<T>) -> Unit) : FindMultiCallback<T> {
    override fun onFinish(allDates: MutableList<T>) {
        callback(allDates)
    }
}
