/*
 * Binds a list of RankDataBean entries into ranking rows. The first three positions show medal
 * images and later ones a printed rank, and each row shows title, artists, a rotating thumbnail
 * and a favourite toggle. Tapping a row opens ResultActivity with the bean converted to a
 * CommonBean. Tapping the heart saves or deletes the favourite, then sets
 * AppState.favoritesChanged and asks MainActivity to refresh its Mine tab. The items setter
 * redraws every row.
 */
package com.dramebex.smartmusic.ui.rank

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.dramebex.common.api.entry.response.RankDataBean
import com.dramebex.smartmusic.R
import com.dramebex.smartmusic.AppState
import com.dramebex.smartmusic.data.context
import com.dramebex.smartmusic.data.deleteFavorite
import com.dramebex.smartmusic.data.inflate
import com.dramebex.smartmusic.data.isFavorite
import com.dramebex.smartmusic.data.saveFavorite
import com.dramebex.smartmusic.ui.history.thumbnailIds
import com.dramebex.smartmusic.ui.main.MainActivity
import com.dramebex.smartmusic.ui.result.CommonBean
import com.dramebex.smartmusic.ui.result.ResultActivity

class RankAdapter : RecyclerView.Adapter<RankAdapter.RankViewHolder>() {

    /**
     * Assigning a new list, or null, redraws every row; getItemCount treats null as zero rows.
     */
    var items: List<RankDataBean>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Rebinds only the rows whose acrid appears in AppState.changedAcrids, so the other rows keep
     * their binding. Does nothing when the list is null or empty.
     */
    fun refreshChangedItems() {
        val list = items

        if (list == null || list.isEmpty()) {
            return
        }

        // Rebind every row whose acrid is listed in AppState.changedAcrids
        for ((index, bean) in list.withIndex()) {
            if (AppState.changedAcrids.contains(bean.acrid)) {
                notifyItemChanged(index)
            }
        }

    }

    override fun getItemCount(): Int {
        return items?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RankViewHolder {
        return RankViewHolder(parent.inflate(R.layout.item_ranking))
    }

    override fun onBindViewHolder(holder: RankViewHolder, position: Int) {
        // The !! holds because getItemCount reports zero rows while items is null, so no bind
        // happens then.
        var bean = items!![position]

        // Both views are reset on every bind because holders are recycled: a holder last used at
        // position 7 with the icon hidden must show it again when rebound at position 0.
        holder.rankIcon.visibility = View.VISIBLE
        holder.rankNumber.visibility = View.INVISIBLE

        when (position) {
            0 -> holder.rankIcon.setImageResource(R.drawable.number_1)
            1 -> holder.rankIcon.setImageResource(R.drawable.number_2)
            2 -> holder.rankIcon.setImageResource(R.drawable.number_3)
            else -> {
                // From position 3 on, the icon is hidden and the number shows position plus one,
                // so position 3 prints 4.
                holder.rankIcon.setImageResource(R.drawable.number_3)
                holder.rankIcon.visibility = View.INVISIBLE
                holder.rankNumber.visibility = View.VISIBLE
                holder.rankNumber.text = (position + 1).toString()
            }
        }

        holder.titleText.text = bean.title
        holder.artistText.text = bean.artistsString()

        // Covers cycle through the first four thumbnailIds entries: position 5 uses index 1,
        // position 8 index 0.
        holder.coverImage.setImageResource(thumbnailIds[position % 4])

        // The heart's selected state comes from this callback, and the click handler below reads
        // it to choose between delete and save.
        isFavorite(bean.acrid) {
            holder.favoriteButton.isSelected = it
        }
    }

    inner class RankViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rankIcon: AppCompatImageView = itemView.findViewById(R.id.rank_icon)
        val rankNumber: AppCompatTextView = itemView.findViewById(R.id.rank_number)
        val coverImage: AppCompatImageView = itemView.findViewById(R.id.image_album_cover)
        val titleText: TextView = itemView.findViewById(R.id.track_name)
        val artistText: TextView = itemView.findViewById(R.id.album_name)
        val favoriteButton: AppCompatImageView = itemView.findViewById(R.id.image_like)

        init {
            itemView.setOnClickListener {
                val list = this@RankAdapter.items
                // adapterPosition is -1 when the holder no longer maps to a row, and it may exceed
                // the list if the list was swapped for a shorter one, so both ends are checked
                // before indexing.
                if (list == null || list.isEmpty() || items!!.size <= adapterPosition || adapterPosition < 0) {
                    return@setOnClickListener
                }

                val context = itemView.context
                val intent = Intent(itemView.context, ResultActivity::class.java)
                intent.putExtra("record_result", CommonBean.fromRankData(list[adapterPosition]))
                intent.putExtra("time_expend", -1)
                context.startActivity(intent)
            }

            favoriteButton.setOnClickListener {
                val list = items
                if (list == null || list.isEmpty() || items!!.size <= adapterPosition || adapterPosition < 0) {
                    return@setOnClickListener
                }

                val record = CommonBean.fromRankData(list[adapterPosition])
                // A selected heart means the track is stored, so the tap removes it; a deletion
                // failure is shown as a toast with the message passed back.
                if (favoriteButton.isSelected) {
                    deleteFavorite(
                        record,
                        { favoriteButton.isSelected = false },
                        { Toast.makeText(itemView.context, it, Toast.LENGTH_SHORT).show() }
                    )
                } else {
                    // The heart becomes selected only when the save reports success; a failed save
                    // leaves it unchanged and shows nothing.
                    saveFavorite(record) { success ->
                        if (success) {
                            Toast.makeText(itemView.context, "收藏成功", Toast.LENGTH_SHORT).show()
                            favoriteButton.isSelected = true
                        }
                    }
                }
                // The flag and the Mine-tab refresh run right after the request is issued,
                // whatever its outcome.
                AppState.favoritesChanged = true
                val activity = this@RankViewHolder.context
                if (activity is MainActivity) activity.refreshMineTab()
            }

        }
    }

}
