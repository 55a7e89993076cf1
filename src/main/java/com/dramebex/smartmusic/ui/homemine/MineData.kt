/*
 * Sealed row types for the personal page, each fixing the viewType MineAdapter uses to pick a
 * holder. History and favorite lists start null and are filled in place by the adapter's query
 * callbacks.
 */
package com.dramebex.smartmusic.ui.homemine

import com.dramebex.smartmusic.entry.FavoriteBean
import com.dramebex.smartmusic.entry.HistoryBean

sealed class MineData(val viewType: Int) {
    class TitleData(
        val title: String,
        val hasMore: Boolean
    ) : MineData(1)

    class HistoryData(var histories: List<HistoryBean>? = null) : MineData(2)

    class FavoriteData(var favorites: List<FavoriteBean>? = null) : MineData(3)

    class DividerData() : MineData(4)

    /**
     * viewType 0 has no case of its own in MineAdapter and falls through to LinkHolder.
     */
    class PinDDRecommendData protected constructor() : MineData(0) {
        var position = 0
            private set
        var title: String? = null
            private set
        var subtitle: String? = null
            private set
    }

    class PromoData() : MineData(6)

    companion object
}
