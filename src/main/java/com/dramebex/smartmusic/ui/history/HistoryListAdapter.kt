/*
 * Lists history entries as plain rows with a title and a rotating local thumbnail, without
 * grouping or selection. setHistory replaces the list and redraws everything. A tap on a row opens
 * ResultActivity for that entry with request code 1000.
 */
package com.dramebex.smartmusic.ui.history

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.dramebex.smartmusic.R
import com.dramebex.smartmusic.data.inflater
import com.dramebex.smartmusic.entry.HistoryBean
import com.dramebex.smartmusic.ui.result.CommonBean
import com.dramebex.smartmusic.ui.result.ResultActivity

internal class HistoryListAdapter :
    RecyclerView.Adapter<HistoryListAdapter.HistoryItemViewHolder>() {

    var historyList: List<HistoryBean>? = null
        private set

    /**
     * No list set means no rows, so onBindViewHolder's non-null assertion is never reached without
     * a list.
     */
    override fun getItemCount(): Int = historyList?.size ?: 0

    fun setHistory(list: List<HistoryBean>?) {
        historyList = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryItemViewHolder {
        val view = parent.inflater.inflate(R.layout.item_history, parent, false)
        return HistoryItemViewHolder(view) { pos: Int ->
            val count = itemCount
            // adapterPosition is -1 for a row that is no longer bound, and the count check drops
            // positions past the current list.
            if (pos < 0 || count <= pos) return@HistoryItemViewHolder
            (parent.context as Activity).apply {
                startActivityForResult(
                    Intent(parent.context, ResultActivity::class.java).apply {
                        putExtra(
                            "record_result",
                            CommonBean.fromHistory(historyList!![pos])
                        )
                        putExtra(
                            "time_expend",
                            -1
                        )
                    }, 1000
                )
            }
        }
    }


    override fun onBindViewHolder(holder: HistoryItemViewHolder, position: Int) {
        holder.bind(historyList!![position], position)
    }

    class HistoryItemViewHolder(
        view: View,
        onClickListener: (pos: Int) -> Unit
    ) :
        RecyclerView.ViewHolder(view) {

        private val thumbnail: AppCompatImageView = itemView.findViewById(R.id.imageView)
        private val nameView: TextView = itemView.findViewById(R.id.tvName)

        init {
            // The position is read at click time, so a row moved by later updates reports where it
            // is now.
            itemView.setOnClickListener { onClickListener(adapterPosition) }
        }

        /**
         * Thumbnails repeat every four rows: position 5 uses index 1, thumbnail2.
         */
        fun bind(history: HistoryBean, position: Int) {
            nameView.text = history.title
            // FIXME 未使用网络图片，使用本地Resource
            thumbnail.setImageResource(thumbnailIds[position % 4])
        }

    }
}
