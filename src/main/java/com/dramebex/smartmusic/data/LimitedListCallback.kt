/*
 * Wraps a lambda as a LitePal FindMultiCallback that passes the rows it finds straight through.
 */
package com.dramebex.smartmusic.data

import org.litepal.crud.callback.FindMultiCallback

class LimitedListCallback<T>(private val callback: (List<T>) -> Unit) : FindMultiCallback<T> {
    override fun onFinish(datas: List<T>) {
        callback(datas)
    }
}
