/*
 * Models a recognition response as a Serializable tree. Metadata holds a list of music matches,
 * and a status carries a code and message, alongside cost time and result type. Each level
 * overrides toString to print its fields, so printing the root shows the whole nested tree.
 */
package com.dramebex.common.api.entry.response

import java.io.Serializable

class RspRecognition: Serializable {

    var metadata: MetadataBean? = null
    var cost_time: Double = 0.0
    var status: StatusBean? = null
    var result_type: Int = 0

    override fun toString(): String {
        return "RspRecognition(metadata=$metadata, cost_time=$cost_time, status=$status, result_type=$result_type)"
    }

    class MetadataBean: Serializable {

        var music: List<MusicBean>? = null
        var timestamp_utc: String? = null

        override fun toString(): String {
            return "MetadataBean(timestamp_utc=$timestamp_utc, music=$music)"
        }

        /**
         * One matched track. play_offset_ms is an Int here, and ReportBean widens it to Long when
         * copying.
         */
        class MusicBean: Serializable {

            var label: String? = null
            var play_offset_ms: Int = 0
            var external_ids: ExternalIdsBean? = null
            var result_from: Int = 0
            var acrid: String? = null
            var title: String? = null
            var duration_ms: Long = 0
            var album: AlbumBean? = null
            var score: Int = 0
            var external_metadata: ExternalMetadataBean? = null
            var release_date: String? = null

            var artists: List<ArtistsBean>? = null

            /**
             * The external ids and metadata classes declare no fields, so they hold none of those
             * keys' contents.
             */
            class ExternalIdsBean: Serializable

            class ExternalMetadataBean: Serializable

            override fun toString(): String {
                return "MusicBean(label=$label, play_offset_ms=$play_offset_ms, external_ids=$external_ids, result_from=$result_from, acrid=$acrid, title=$title, duration_ms=$duration_ms, album=$album, score=$score, external_metadata=$external_metadata, release_date=$release_date, artists=$artists)"
            }
        }
    }

    /**
     * Reports the outcome through a numeric code plus msg and version strings, and toString prints
     * all three.
     */
    class StatusBean: Serializable {

        var msg: String? = null
        var version: String? = null
        var code: Int = 0

        override fun toString(): String {
            return "StatusBean(msg=$msg, version=$version, code=$code)"
        }
    }
}
