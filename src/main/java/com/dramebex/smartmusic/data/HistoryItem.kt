package com.dramebex.smartmusic.data

import com.dramebex.smartmusic.entry.HistoryBean

/**
 * type 1为日期，2为歌曲
 */
class HistoryItem(val type: Int, val title: String? = null, val bean: HistoryBean? = null)
