/*
 * Saves, looks up and deletes favorite and history rows in the LitePal database, matching rows by
 * an acrid. The acrid comes either from a CommonBean or from the first music entry of a
 * recognition response. Each public function checks its input first, and when the input is
 * unusable it reports failure at once through its callback, as false or as an error string.
 * Otherwise it hands off to LitePal's async save, where or deleteAllAsync call, whose listener
 * passes the result on. Lookups and deletes go through private helpers that build the
 * parameterised "acrid = ?" condition.
 */
@file:JvmName("MusicRecordRepository")

package com.dramebex.smartmusic.data

import com.dramebex.common.api.entry.response.RspRecognition
import com.dramebex.smartmusic.entry.FavoriteBean
import com.dramebex.smartmusic.entry.HistoryBean
import com.dramebex.smartmusic.ui.result.CommonBean
import org.litepal.LitePal
import org.litepal.crud.callback.FindMultiCallback
import org.litepal.crud.callback.SaveCallback
import org.litepal.crud.callback.UpdateOrDeleteCallback

// Returns the acrid of the first recognized music entry, or null when there is none.
fun RspRecognition.findAcrid(): String? {
    // A null metadata and a null or empty music list both return here, and the non-null assertions
    // on the next return depend on this check.
    if (metadata?.music.isNullOrEmpty()) {
        return null
    }
    return metadata!!.music!![0].acrid
}

/**
 * Stamps the new history row with the current time in milliseconds, which queryHistory sorts on,
 * newest first. A null bean or acrid reports false at once; otherwise onSuccess gets the result of
 * the async save.
 */
fun saveHistory(commonBean: CommonBean?, onSuccess: ((Boolean) -> Unit)? = null) {
    if (commonBean == null || commonBean.acrid == null) {
        onSuccess?.invoke(false)
        return
    }
    val history = HistoryBean.newInstance(commonBean)
    history.timestamp = System.currentTimeMillis()
    history.saveAsync()?.listen(object : SaveCallback {
        override fun onFinish(success: Boolean) {
            onSuccess?.invoke(success)
        }
    })
}

/**
 * Returns every favorite row that shares this bean's acrid, so an empty list means no match. A
 * null bean reports "null" here, and a null acrid is reported by the helper.
 */
fun queryFavorites(commonBean: CommonBean?, onFinish: (List<FavoriteBean>) -> Unit, onError: (String) -> Unit) {
    if (commonBean == null) {
        onError("null")
        return
    }
    findAllByAcrid(commonBean, FavoriteBean::class.java, onFinish, onError)
}

/**
 * Three early exits each report false: a null response, a response with no music acrid, and a null
 * bean from HistoryBean.newInstance.
 */
fun saveRecognitionHistory(recognition: RspRecognition?, onSuccess: ((Boolean) -> Unit)? = null) {
    if (recognition == null) {
        onSuccess?.invoke(false)
        return
    }
    if (recognition.findAcrid() == null) {
        onSuccess?.invoke(false)
        return
    }
    val history = HistoryBean.newInstance(recognition)
    if (history == null) {
        onSuccess?.invoke(false)
        return
    }
    history.saveAsync()?.listen(object : SaveCallback {
        override fun onFinish(success: Boolean) {
            onSuccess?.invoke(success)
        }
    })
}

/**
 * onFinish receives the number of history rows removed, which is 0 when no row has the acrid.
 */
fun deleteHistory(recognition: RspRecognition?, onFinish: (Int) -> Unit, onError: (String) -> Unit) {
    if (recognition == null) {
        onError("null")
        return
    }
    deleteByAcrid(recognition, HistoryBean::class.java, onFinish, onError)
}

fun deleteHistory(commonBean: CommonBean?, onFinish: (Int) -> Unit, onError: (String) -> Unit) {
    if (commonBean == null) {
        onError("null")
        return
    }
    deleteByAcrid(commonBean, HistoryBean::class.java, onFinish, onError)
}

/**
 * Generic, so any table with an acrid column can share this query. A null acrid fails at once,
 * while matching rows arrive later through LitePal's async listener.
 */
private fun <T> findAllByAcrid(commonBean: CommonBean, beanClass: Class<T>, onSuccess: (List<T>) -> Unit, onError: (String) -> Unit) {
    val acrid = commonBean.acrid
    if (acrid == null) {
        onError("acrid is null")
        return
    }
    LitePal.where("acrid = ?", acrid)
        .findAsync(beanClass)
        .listen(object : FindMultiCallback<T> {
            override fun onFinish(allDates: List<T>) {
                onSuccess(allDates)
            }
        })
}

/**
 * Does for favorites what saveHistory does for history: it stamps the row with the current time
 * before the async save and reports false at once for a null bean or acrid.
 */
fun saveFavorite(commonBean: CommonBean?, onFinish: (Boolean) -> Unit) {
    if (commonBean == null || commonBean.acrid == null) {
        onFinish(false)
        return
    }
    val favoriteBean = FavoriteBean.newInstance(commonBean)
    favoriteBean.timestamp = System.currentTimeMillis()
    favoriteBean.saveAsync()?.listen(object : SaveCallback {
        override fun onFinish(success: Boolean) {
            onFinish(success)
        }
    })
}

fun deleteFavorite(commonBean: CommonBean?, onFinish: (Int) -> Unit, onError: (String) -> Unit) {
    if (commonBean == null) {
        onError("null")
        return
    }
    deleteByAcrid(commonBean, FavoriteBean::class.java, onFinish, onError)
}

/**
 * Deletes every beanClass row whose acrid equals the first music entry's acrid. The two error
 * strings tell a null response apart from a response with no music entry.
 */
private fun deleteByAcrid(rspRecognition: RspRecognition?, beanClass: Class<*>, onSuccess: (Int) -> Unit, onError: (String) -> Unit) {
    if (rspRecognition == null) {
        onError("null")
        return
    }
    val acrid = rspRecognition.findAcrid()
    if (acrid == null) {
        onError("acrid is null")
        return
    }
    LitePal.deleteAllAsync(beanClass, "acrid = ?", acrid)
        .listen(object : UpdateOrDeleteCallback {
            override fun onFinish(rowsAffected: Int) {
                onSuccess(rowsAffected)
            }
        })
}

/**
 * Does the same as the response overload but takes the acrid from the bean. Both helpers are
 * private to this file, so the same name in RecordQueries does not clash.
 */
private fun deleteByAcrid(commonBean: CommonBean?, beanClass: Class<*>, onSuccess: (Int) -> Unit, onError: (String) -> Unit) {
    if (commonBean == null) {
        onError("null")
        return
    }
    val acrid = commonBean.acrid
    if (acrid == null) {
        onError("acrid is null")
        return
    }
    LitePal.deleteAllAsync(beanClass, "acrid = ?", acrid)
        .listen(object : UpdateOrDeleteCallback {
            override fun onFinish(rowsAffected: Int) {
                onSuccess(rowsAffected)
            }
        })
}
