/*
 * Turns a recognition response into a single report record. The companion parser copies the first
 * music match's fields into a new ReportBean. The result holds plain values plus the album and
 * artist objects taken from that match.
 */
package com.dramebex.common.api.entry.request

import com.dramebex.common.api.entry.response.AlbumBean
import com.dramebex.common.api.entry.response.ArtistsBean
import com.dramebex.common.api.entry.response.RspRecognition

class ReportBean {

    var label: String? = null
    var score: Int = 0
    var acrid: String? = null
    var title: String? = null
    var duration_ms: Long = 0
    var album: AlbumBean? = null
    var release_date: String? = null
    var play_offset_ms: Long = 0

    var artists: List<ArtistsBean>? = null

    companion object {

        /**
         * Returns null for null input. Otherwise metadata and its music list must be present and
         * non-empty, or the !! or [0] throws.
         */
        fun parseRspRecognition(recognition: RspRecognition?): ReportBean? {
            recognition ?: return null
            val bean = ReportBean()

            val music = recognition.metadata?.music!![0]
            bean.label = music.label
            bean.artists = music.artists
            bean.acrid = music.acrid
            bean.title = music.title
            bean.duration_ms = music.duration_ms
            bean.album = music.album
            bean.score = music.score
            bean.release_date = music.release_date
            bean.play_offset_ms = music.play_offset_ms.toLong()

            return bean
        }
    }
}
