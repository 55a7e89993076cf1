/*
 * Turns a flat favorites list into a sectioned display list. Each favorite is labeled today,
 * yesterday or earlier by getDateLabel, using midnights in GMT+8. It is then emitted as a type-2
 * item under a type-1 header. Sections come in a fixed order, input order is kept within each
 * section, and sections without entries are left out.
 */
package com.dramebex.smartmusic.data

import android.util.Log
import com.dramebex.smartmusic.entry.FavoriteBean
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

object FavoriteGrouper {

    fun groupFavorites(favorites: List<FavoriteBean>?): List<FavoriteItem> {
        val result = mutableListOf<FavoriteItem>()
        // Each section starts with its header, so a size above 1 at 349 means it holds at least
        // one favorite.
        val listToday = mutableListOf<FavoriteItem>().apply { add(FavoriteItem(1, "今天", null)) }
        val listYesterday = mutableListOf<FavoriteItem>().apply { add(FavoriteItem(1, "昨天", null)) }
        val listEarlier = mutableListOf<FavoriteItem>().apply { add(FavoriteItem(1, "更早", null)) }
        // A null list skips the loop and yields an empty result.
        favorites?.forEach {
            when (getDateLabel(it.timestamp)) {
                "今天" -> {
                    listToday.add(FavoriteItem(2, null, it))
                }
                "昨天" -> {
                    listYesterday.add(FavoriteItem(2, null, it))
                }
                else -> {
                    listEarlier.add(FavoriteItem(2, null, it))
                }
            }
        }
        if (listToday.size > 1) result.addAll(listToday)
        if (listYesterday.size > 1) result.addAll(listYesterday)
        if (listEarlier.size > 1) result.addAll(listEarlier)
        return result
    }


    fun getDateLabel(timestamp: Long): String {
        // Uses a fixed GMT+8 zone whatever the device zone is, so the day boundaries do not follow
        // the local clock.
        val cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"))
        cal.time = Date()

        // 0点的时间
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        cal[Calendar.MILLISECOND] = 0
        val todayMillis: Long = cal.getTimeInMillis()
        Log.d("FavoriteUtil", "0点时间戳：" + todayMillis)

        // 前一天0点的时间
        cal[Calendar.HOUR_OF_DAY] = -24
        val yesTodayMillis: Long = cal.getTimeInMillis()
        Log.d("FavoriteUtil", "昨天0点的时间戳：" + yesTodayMillis)
        // With today's midnight T, a timestamp of T-1 gives "昨天", T-86400001 gives "更早", and any
        // future timestamp gives "今天".
        return if (timestamp >= todayMillis) {
            "今天"
        } else if (yesTodayMillis <= timestamp && todayMillis > timestamp) {
            "昨天"
        } else {
            "更早"
        }
    }

}
