/*
 * Holds one ranked recognition entry with its artists and counts, and formats the artist names for
 * display.
 */
package com.dramebex.common.api.entry.response

class RankDataBean {

    var album: AlbumBean? = null
    var label: String? = null
    var score: Int = 0
    var artists: List<ArtistsBean>? = null
    var title: String? = null
    var acrid: String? = null
    var create_time: Long = 0
    var duration_ms: Long = 0
    var play_offset_ms: Long = 0
    var release_date: String? = null
    var recognition_times: Int = 0

    /**
     * Joins names with "/" and keeps the slash even for a blank name, so ["A", null, "C"] gives
     * "A//C". A null or empty list gives "".
     */
    fun artistsString(): String {
        if (!artists.isNullOrEmpty()) {
            val sb = StringBuilder()
            artists!!.forEachIndexed { index, artistsBean ->
                if (!artistsBean.name.isNullOrEmpty()) {
                    sb.append(artistsBean.name)
                }
                if (index < artists!!.size - 1) sb.append("/")
            }

            return sb.toString()
        }
        return ""
    }
}
