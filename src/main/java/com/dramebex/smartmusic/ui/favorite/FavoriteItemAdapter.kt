package com.dramebex.smartmusic.ui.favorite

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.dramebex.smartmusic.R
import com.dramebex.smartmusic.data.inflater
import com.dramebex.smartmusic.entry.FavoriteBean
import com.dramebex.smartmusic.ui.history.thumbnailIds
import com.dramebex.smartmusic.ui.result.CommonBean
import com.dramebex.smartmusic.ui.result.ResultActivity

/**
 * A flat list of favorites with no grouping or selection. A tap opens the result screen for that
 * favorite.
 */
class FavoriteItemAdapter : RecyclerView.Adapter<FavoriteItemAdapter.ItemViewHolder>() {
    var favorites: List<FavoriteBean>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Returns the total number of items in the data set held by the adapter.
     *
     * @return The total number of items in the data set.
     */
    override fun getItemCount(): Int = favorites?.size ?: 0

    /**
     * Creates the favorite item view holder.
     *
     * @param parent   The parent view group.
     * @param viewType The view type.
     * @return The newly created [ItemViewHolder].
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(parent.inflater.inflate(R.layout.item_favorite_label, parent, false)) {
            // Taps with no valid position, such as -1 during layout, do nothing.
            if (it < 0 || itemCount <= it) {
                null
            } else {
                parent.context.startActivity(Intent(parent.context, ResultActivity::class.java).apply {
                    // The favorite is read from the current list at tap time, not captured when
                    // the holder is bound.
                    putExtra("record_result", CommonBean.fromFavorite(favorites!![it]))
                    putExtra("time_expend", -1)
                })
            }
        }
    }

    /**
     * Binds the favorite item data to the corresponding view holder.
     *
     * @param holder   The item view holder.
     * @param position The position of the item in the adapter's data set.
     */
    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        holder.bind(favorites!![position], position)
    }

    class ItemViewHolder(view: View, onClickListener: (Int) -> Unit) : RecyclerView.ViewHolder(view) {
        private val coverView: AppCompatImageView = itemView.findViewById(R.id.imageView)
        private val nameView: TextView = itemView.findViewById(R.id.tvName)

        init {
            // The position is looked up on each click, so a reused holder reports its current row.
            itemView.setOnClickListener { onClickListener.invoke(adapterPosition) }
        }

        fun bind(favorite: FavoriteBean, position: Int) {
            nameView.text = favorite.title
            // The cover cycles through four thumbnails by position. Position 0 uses index 3, and
            // positions 1, 2 and 3 use indices 0, 1 and 2.
            coverView.setImageResource(thumbnailIds[(position + 3) % 4])
        }
    }

}
