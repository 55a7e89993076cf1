/*
 * Reads and deletes favorite and history rows through LitePal's async API, taking plain values
 * instead of beans. Both list queries sort by timestamp, newest first, and apply a row limit only
 * when one is passed. They choose LimitedListCallback or UnlimitedListCallback to pass the rows to
 * onNext. isFavorite checks whether any favorite row has the acrid, and both deletes share one
 * private helper whose callback is optional.
 */
@file:JvmName("RecordQueries")

package com.dramebex.smartmusic.data

import com.dramebex.smartmusic.entry.FavoriteBean
import com.dramebex.smartmusic.entry.HistoryBean
import org.litepal.LitePal
import org.litepal.crud.callback.FindCallback
import org.litepal.crud.callback.UpdateOrDeleteCallback

/**
 * For example, queryFavorites(3) gives at most the three most recently stamped favorites, and null
 * gives all of them.
 */
fun queryFavorites(limit: Int? = null, onNext: (List<FavoriteBean>) -> Unit) {
    if (limit != null) {
        LitePal.limit(limit).order("timestamp desc").findAsync(FavoriteBean::class.java).listen(LimitedListCallback(onNext))
    } else {
        LitePal.order("timestamp desc").findAsync(FavoriteBean::class.java).listen(UnlimitedListCallback(onNext))
    }
}

fun queryHistory(limit: Int? = null, onNext: (List<HistoryBean>) -> Unit) {
    if (limit != null) {
        LitePal.limit(limit).order("timestamp desc").findAsync(HistoryBean::class.java).listen(LimitedListCallback(onNext))
    } else {
        LitePal.order("timestamp desc").findAsync(HistoryBean::class.java).listen(UnlimitedListCallback(onNext))
    }
}

/**
 * A null or empty acrid answers false without a query. Otherwise only the first match is fetched,
 * because the answer only needs to know that a row exists.
 */
fun isFavorite(acrid: String?, onNext: (Boolean) -> Unit) {
    if (acrid.isNullOrEmpty()) {
        onNext(false)
        return
    }
    LitePal.where("acrid = ?", acrid)
        .findFirstAsync(FavoriteBean::class.java)
        .listen(object : FindCallback<FavoriteBean> {
            override fun onFinish(t: FavoriteBean?) {
                onNext(t != null)
            }
        })
}

fun deleteFavorite(acrid: String, onSuccess: ((Int) -> Unit)? = null) {
    deleteByAcrid(acrid, FavoriteBean::class.java, onSuccess)
}

fun deleteHistory(acrid: String, onSuccess: ((Int) -> Unit)? = null) {
    deleteByAcrid(acrid, HistoryBean::class.java, onSuccess)
}

/**
 * The acrid is non-null by type, so there is no error path, and a null onSuccess lets the delete
 * run with no reply.
 */
private fun deleteByAcrid(acrid: String, beanClass: Class<*>, onSuccess: ((Int) -> Unit)?) {
    LitePal.deleteAllAsync(beanClass, "acrid = ?", acrid)
        .listen(object : UpdateOrDeleteCallback {
            override fun onFinish(rowsAffected: Int) {
                onSuccess?.invoke(rowsAffected)
            }
        })
}
