/*
 * Builds a fixed list of rows for the personal page and renders each one by the viewType that its
 * MineData row carries. loadItems installs four title rows, two of them with hasMore set, each
 * followed by its content row. It then starts the history and favorites queries. Their callbacks
 * find their row by type, store the result in it and redraw only that position. Clicks on the
 * history and favorites headers open those screens for a result.
 */
package com.dramebex.smartmusic.ui.homemine

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dramebex.common.base.BaseApplication
import com.dramebex.smartmusic.data.queryFavorites
import com.dramebex.smartmusic.data.queryHistory
import com.dramebex.smartmusic.ui.favorite.FavoriteActivity
import com.dramebex.smartmusic.ui.history.HistoryActivity
import com.umeng.analytics.MobclickAgent

class MineAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Stays null until loadItems runs. Until then getItemCount reports 0, so the RecyclerView asks
     * for no rows.
     */
    private var items: List<MineData>? = null

    private fun setItems(items: List<MineData>) {
        this.items = items
        // The whole list is replaced, so every position is invalidated rather than a single range.
        notifyDataSetChanged()
    }

    fun loadItems() {
        val list = mutableListOf<MineData>()
        list.add(MineData.TitleData(title = "识别历史", hasMore = true))
        list.add(MineData.HistoryData())
        list.add(MineData.TitleData(title = "喜欢", hasMore = true))
        list.add(MineData.FavoriteData())
        list.add(MineData.TitleData(title = "个人服务", hasMore = false))
        list.add(MineData.DividerData())
        list.add(MineData.TitleData(title = "推广", hasMore = false))
        list.add(MineData.PromoData())

        setItems(list)
        // Started only after setItems, so the History and Favorite rows already exist when the
        // query callbacks look them up.
        loadHistories()
        loadFavorites()
    }

    /** 加载喜欢 */
    fun loadFavorites() {
        queryFavorites(10) { favorites ->
            val favoriteData = items?.firstOrNull { it is MineData.FavoriteData } as? MineData.FavoriteData
            if (favoriteData != null) {
                favoriteData.favorites = favorites
                // With the list built by loadItems this index is 3, so only the favorites row
                // rebinds; the history row is likewise found at index 1.
                val index = items?.indexOf(favoriteData) ?: return@queryFavorites
                notifyItemChanged(index)
            }
        }
    }

    /** 加载识别历史 */
    fun loadHistories() {
        queryHistory(20) { histories ->
            val historyData = items?.firstOrNull { it is MineData.HistoryData } as? MineData.HistoryData
            if (historyData != null) {
                historyData.histories = histories
                val index = items?.indexOf(historyData) ?: return@queryHistory
                notifyItemChanged(index)
            }
        }
    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun getItemViewType(position: Int): Int {
        return items!![position].viewType
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        when (val lm = recyclerView.layoutManager) {
            is GridLayoutManager -> {
                // Every position returns a span of 2, so in MineFragment's two-column grid each
                // row fills the full width.
                lm.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        items!![position]
                        return 2
                    }
                }
            }
        }
    }

    /**
     * Each branch casts the row at this position to the type that onCreateViewHolder paired with
     * the holder, so the row's viewType must map to that holder for the cast to hold.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is BaseMineHolder.TagHolder -> {
                val data = items!![position] as MineData.TitleData
                holder.bind(data.title, data.hasMore)
            }
            is BaseMineHolder.HistoryHolder -> {
                val data = items!![position] as MineData.HistoryData
                holder.bind(data.histories)
            }
            is BaseMineHolder.FavoriteHolder -> {
                val data = items!![position] as MineData.FavoriteData
                holder.bind(data.favorites)
            }
            is BaseMineHolder.MenuHolder -> {
                holder.bind()
            }
            is BaseMineHolder.LinkHolder -> {
                val data = items!![position] as MineData.PinDDRecommendData
                holder.bind(data)
            }
            is BaseMineHolder.AdRow1Holder -> {
                // Promo rows (viewType 6) arrive here; they carry no data, so the holder only
                // loads its ad.
                holder.loadAd()
            }
            is BaseMineHolder.AdRow2Holder -> {
                holder.loadAd()
            }
            else -> {
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            // The click callback receives the adapter position and the header text, and positions
            // outside 0 until itemCount are ignored. Navigation is chosen by matching the title
            // strings set in loadItems, so renaming a title there needs the same change here. The
            // personal service and promotion titles match no branch and do nothing.
            1 -> BaseMineHolder.TagHolder.create(parent) { position, title ->
                if (position < 0 || itemCount <= position) {
                    return@create
                }
                when (title) {
                    "识别历史" -> {
                        MobclickAgent.onEvent(BaseApplication.app, "enter_history")
                        // startActivityForResult needs an Activity, so any other context skips
                        // navigation. The result returns to that activity with request code 1000.
                        when (val context = parent.context) {
                            is Activity -> {
                                context.startActivityForResult(
                                    Intent(
                                        parent.context,
                                        HistoryActivity::class.java
                                    ), 1000
                                )
                            }
                        }

                    }
                    "喜欢" -> {
                        MobclickAgent.onEvent(BaseApplication.app, "enter_favorite")
                        when (val context = parent.context) {
                            is Activity -> {
                                // Request code 1001 separates the favorites result from the
                                // history one.
                                context.startActivityForResult(
                                    Intent(
                                        parent.context,
                                        FavoriteActivity::class.java
                                    ), 1001
                                )
                            }
                        }
                    }
                }
            }
            2 -> BaseMineHolder.HistoryHolder.create(parent)
            3 -> BaseMineHolder.FavoriteHolder.create(parent)
            4 -> BaseMineHolder.MenuHolder.create(parent)
            // viewType 5 and, through else, PinDDRecommendData's viewType 0 both become
            // LinkHolder, which onBindViewHolder binds with a PinDDRecommendData.
            5 -> BaseMineHolder.LinkHolder.create(parent)
            6 -> BaseMineHolder.AdRow1Holder.create(parent)
            7 -> BaseMineHolder.AdRow2Holder.create(parent)
            else -> BaseMineHolder.LinkHolder.create(parent)
        }
    }


}
