/*
 * Works like the favorites grouper, but for playback history. Each HistoryBean is bucketed by its
 * timestamp against today's and yesterday's GMT+8 midnight. The result is a header-plus-entries
 * list in the order today, yesterday, earlier, with empty buckets omitted and input order kept.
 */
package com.dramebex.smartmusic.data

import android.util.Log
import com.dramebex.smartmusic.entry.HistoryBean
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

object HistoryGrouper {

    fun groupHistory(history: List<HistoryBean>?): List<HistoryItem> {
        val result = mutableListOf<HistoryItem>()
        // Seeding each bucket with its type-1 header means an empty bucket has size 1, which the
        // checks at 420 to 422 rely on.
        val listToday = mutableListOf<HistoryItem>().apply { add(HistoryItem(1, "今天", null)) }
        val listYesterday = mutableListOf<HistoryItem>().apply { add(HistoryItem(1, "昨天", null)) }
        val listEarlier = mutableListOf<HistoryItem>().apply { add(HistoryItem(1, "更早", null)) }
        // A null history leaves every bucket at size 1, so the result is empty.
        history?.forEach {
            when (getDateLabel(it.timestamp)) {
                "今天" -> {
                    listToday.add(HistoryItem(2, null, it))
                }
                "昨天" -> {
                    listYesterday.add(HistoryItem(2, null, it))
                }
                else -> {
                    listEarlier.add(HistoryItem(2, null, it))
                }
            }
        }
        if (listToday.size > 1) result.addAll(listToday)
        if (listYesterday.size > 1) result.addAll(listYesterday)
        if (listEarlier.size > 1) result.addAll(listEarlier)
        return result
    }

    fun getDateLabel(timestamp: Long): String {
        // The zone is pinned to GMT+8, so "today" is the GMT+8 calendar day rather than the
        // device's.
        val cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"))
        cal.time = Date()

        // 0点的时间
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        cal[Calendar.MILLISECOND] = 0
        val todayMillis: Long = cal.getTimeInMillis()
        Log.d("HistoryUtil", "0点时间戳：" + todayMillis)

        // 前一天0点的时间
        cal[Calendar.HOUR_OF_DAY] = -24
        val yesTodayMillis: Long = cal.getTimeInMillis()
        Log.d("HistoryUtil", "昨天0点的时间戳：" + yesTodayMillis)
        // The ranges are [T, ∞) for today, [T-86400000, T) for yesterday and everything before for
        // earlier, where T is today's midnight.
        return if (timestamp >= todayMillis) {
            "今天"
        } else if (yesTodayMillis <= timestamp && todayMillis > timestamp) {
            "昨天"
        } else {
            "更早"
        }
    }

}
