/*
 * Holds one recognized song in a single Serializable shape, so result screens can show it whatever
 * its source. The companion factories fill it from a recognition response, a rank entry, a stored
 * history row or a stored favorite. The first two stamp timestamp with the current time and join
 * the artist list into one string. The last two copy already-flat stored fields as they are.
 */
package com.dramebex.smartmusic.ui.result

import com.dramebex.common.api.entry.response.RankDataBean
import com.dramebex.common.api.entry.response.RspRecognition
import com.dramebex.smartmusic.entry.FavoriteBean
import com.dramebex.smartmusic.entry.HistoryBean
import java.io.Serializable

class CommonBean : Serializable {
    /**
     * Milliseconds since the epoch, set to the current time for new recognition and rank results
     * and copied unchanged from history and favorite rows.
     */
    var timestamp: Long = 0L

    //样本时间
    var cost_time: Double = 0.0
    var timestamp_utc: String? = null

    var label: String? = null

    //歌手
    var artists: String? = null

    //来自于哪里
    var result_from: Int = -1

    //当前数据的唯一ID
    var acrid: String? = null

    //歌曲名
    var title: String? = null

    //最长时间
    var duration_ms: Long = 0

    //专辑
    var album: String? = null

    //评分
    var score: Int = 0

    //专辑发布时间
    var release_date: String? = null

    override fun toString(): String {
        return "CommonBean(timestamp=$timestamp, timestamp_utc=$timestamp_utc, label=$label, artists=$artists, result_from=$result_from, acrid=$acrid, title=$title, duration_ms=$duration_ms, album=$album, score=$score, release_date=$release_date, cost_time=$cost_time)"
    }

    companion object {
        /**
         * Returns null when the response, its metadata or its music list is null, or when the list
         * is empty. Otherwise only the first match is used and any further matches are dropped.
         */
        fun fromRecognition(recognition: RspRecognition?): CommonBean? {
            val musicList = recognition?.metadata?.music
            if (musicList.isNullOrEmpty()) return null

            val common = CommonBean()
            common.timestamp = System.currentTimeMillis()
            common.cost_time = recognition?.cost_time ?: 0.0
            common.timestamp_utc = recognition?.metadata?.timestamp_utc

            val music = musicList[0]
            common.label = music.label
            // Puts 、 between artist names and none after the last one, so names A, B and C give
            // A、B、C and a single name gives just that name. A null or empty list leaves artists
            // null.
            if (!music.artists.isNullOrEmpty()) {
                val builder = StringBuilder()
                for ((index, it) in music.artists!!.withIndex()) {
                    builder.append(it.name)
                    if (index != music.artists!!.size - 1) {
                        builder.append("、")
                    }
                }
                common.artists = builder.toString()
            }
            common.result_from = music.result_from
            common.acrid = music.acrid
            common.title = music.title
            common.duration_ms = music.duration_ms
            // A missing album object leaves album null rather than failing.
            common.album = music.album?.name
            common.score = music.score
            common.release_date = music.release_date
            return common
        }

        /**
         * Never returns null. cost_time is set to -1.0 instead of a measured value, and
         * timestamp_utc and result_from keep their defaults of null and -1.
         */
        fun fromRankData(rankDataBean: RankDataBean): CommonBean {
            val common = CommonBean()
            common.timestamp = System.currentTimeMillis()
            common.cost_time = -1.0
            if (!rankDataBean.artists.isNullOrEmpty()) {
                val builder = StringBuilder()
                for ((index, it) in rankDataBean.artists!!.withIndex()) {
                    builder.append(it.name)
                    if (index != rankDataBean.artists!!.size - 1) {
                        builder.append("、")
                    }
                }
                common.artists = builder.toString()
            }

            common.label = rankDataBean.label

            common.acrid = rankDataBean.acrid
            common.title = rankDataBean.title
            common.duration_ms = rankDataBean.duration_ms
            common.album = rankDataBean.album?.name

            common.score = rankDataBean.score
            common.release_date = rankDataBean.release_date
            return common
        }

        /**
         * Copies every field one to one and keeps the stored timestamp, so the entry shows its
         * original time. Artists and album arrive as already-flattened strings.
         */
        fun fromHistory(historyBean: HistoryBean): CommonBean {
            val common = CommonBean()
            common.timestamp = historyBean.timestamp
            common.cost_time = historyBean.cost_time

            common.label = historyBean.label

            common.artists = historyBean.artists

            common.timestamp_utc = historyBean.timestamp_utc
            common.result_from = historyBean.result_from

            common.acrid = historyBean.acrid
            common.title = historyBean.title
            common.duration_ms = historyBean.duration_ms
            common.album = historyBean.album
            common.score = historyBean.score
            common.release_date = historyBean.release_date
            return common
        }

        /**
         * Same one-to-one copy as fromHistory, with the stored timestamp kept instead of the
         * current time.
         */
        fun fromFavorite(favoriteBean: FavoriteBean): CommonBean {
            val common = CommonBean()
            common.timestamp = favoriteBean.timestamp
            common.cost_time = favoriteBean.cost_time
            common.label = favoriteBean.label
            common.artists = favoriteBean.artists
            common.timestamp_utc = favoriteBean.timestamp_utc
            common.result_from = favoriteBean.result_from
            common.acrid = favoriteBean.acrid
            common.title = favoriteBean.title
            common.duration_ms = favoriteBean.duration_ms
            common.album = favoriteBean.album
            common.score = favoriteBean.score
            common.release_date = favoriteBean.release_date
            return common
        }
    }
}
