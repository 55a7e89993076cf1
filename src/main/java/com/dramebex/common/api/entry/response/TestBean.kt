/*
 * Flat list-response shape. Its DataBean stores album and artists as plain strings and times as
 * Int, unlike RankDataBean's nested beans and Long times.
 */
package com.dramebex.common.api.entry.response

class TestBean {

    var code: Int = 0
    var message: String? = null
    var data: List<DataBean>? = null

    class DataBean {

        var acrid: String? = null
        var album: String? = null
        var artists: String? = null
        var createTime: Int = 0
        var durationMs: Int = 0
        var id: Int = 0
        var label: String? = null
        var playOffsetMs: Int = 0
        var recognitionTimes: Int = 0
        var releaseDate: String? = null
        var score: Int = 0
        var title: String? = null
    }
}
