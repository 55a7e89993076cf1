package com.dramebex.smartmusic.data

import com.dramebex.smartmusic.entry.FavoriteBean

/**
 * type 1为日期，2为歌曲
 */
class FavoriteItem(val type: Int, val title: String? = null, val bean: FavoriteBean? = null)
