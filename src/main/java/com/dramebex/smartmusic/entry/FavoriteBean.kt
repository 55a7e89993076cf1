/*
 * Stores one recognised song as a favorite in a record that LitePal can save and Java can
 * serialize, with two factories that fill it. One factory copies a CommonBean field by field. The
 * other reads the first music match of a recognition response, stamps the current time and joins
 * the artist names into one string. toString prints all twelve fields.
 */
package com.dramebex.smartmusic.entry

import com.dramebex.common.api.entry.response.RspRecognition
import com.dramebex.smartmusic.ui.result.CommonBean
import org.litepal.crud.LitePalSupport
import java.io.Serializable

class FavoriteBean : LitePalSupport(), Serializable {
    /**
     * Milliseconds since the epoch; the recognition factory sets it to the time the bean was
     * built, not to any time from the response.
     */
    var timestamp: Long = 0
    var timestamp_utc: String? = null
    var label: String? = null
    var artists: String? = null// 歌手：多个使用、分开
    var result_from: Int = -1// 搜索源
    var acrid: String? = null
    var title: String? = null
    var duration_ms: Long = 0// 时长
    var album: String? = null
    var score: Int = 0
    var release_date: String? = null// 发布时间
    var cost_time: Double = 0.0// 使用时长

    companion object {
        /**
         * Copies all twelve fields one to one, with no checks, so nulls in the CommonBean stay
         * null here.
         */
        fun newInstance(commonBean: CommonBean): FavoriteBean {
            return FavoriteBean().apply {
                timestamp = commonBean.timestamp
                cost_time = commonBean.cost_time
                label = commonBean.label
                artists = commonBean.artists
                timestamp_utc = commonBean.timestamp_utc
                result_from = commonBean.result_from
                acrid = commonBean.acrid
                title = commonBean.title
                duration_ms = commonBean.duration_ms
                album = commonBean.album
                score = commonBean.score
                release_date = commonBean.release_date
            }
        }

        /**
         * Returns null when the response, its metadata or its music list is null, or the list is
         * empty; otherwise only the first match is used.
         */
        fun newInstance(recognition: RspRecognition?): FavoriteBean? {
            if (recognition?.metadata?.music.isNullOrEmpty()) {
                return null
            }
            // The bean@ label is needed because inside the music apply below, names such as label
            // and artists resolve to the match's properties, so writes to this bean must go
            // through this@bean.
            return FavoriteBean().apply bean@{
                timestamp = System.currentTimeMillis()
                // A missing cost_time becomes 0.0.
                cost_time = recognition?.cost_time ?: 0.0
                recognition?.metadata?.let {
                    timestamp_utc = it.timestamp_utc
                }
                recognition?.metadata?.music!![0].apply {
                    this@bean.label = label
                    val sbArtist = StringBuilder()
                    // True only when the artist list exists and has at least one entry; otherwise
                    // the bean's artists field stays null.
                    if (artists?.isNullOrEmpty() == false) {
                        for (i in 0 until artists!!.size) {
                            sbArtist.append(artists!![i].name)
                            // The separator goes after every name but the last, so names A, B and
                            // C give "A、B、C".
                            if (i != artists!!.size - 1) {
                                sbArtist.append("、")
                            }
                        }
                        this@bean.artists = sbArtist.toString()
                    }

                    this@bean.result_from = result_from
                    this@bean.acrid = acrid
                    this@bean.title = title
                    this@bean.duration_ms = duration_ms
                    // Only the album's name is kept, and it is null when the match has no album.
                    this@bean.album = album?.name
                    this@bean.score = score
                    this@bean.release_date = release_date
                }
            }
        }
    }

    override fun toString(): String {
        return "FavoriteBean(timestamp=$timestamp, timestamp_utc=$timestamp_utc, label=$label, artists=$artists, result_from=$result_from, acrid=$acrid, title=$title, duration_ms=$duration_ms, album=$album, score=$score, release_date=$release_date, cost_time=$cost_time)"
    }

}
