package com.dramebex.smartmusic.ui.favorite

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.dramebex.smartmusic.R
import com.dramebex.smartmusic.data.FavoriteGrouper
import com.dramebex.smartmusic.data.FavoriteItem
import com.dramebex.smartmusic.data.deleteFavorite
import com.dramebex.smartmusic.data.inflater
import com.dramebex.smartmusic.entry.FavoriteBean
import com.dramebex.smartmusic.ui.history.thumbnailIds
import com.dramebex.smartmusic.ui.result.CommonBean
import com.dramebex.smartmusic.ui.result.ResultActivity
import org.jetbrains.anko.dip

/**
 * Shows favorites grouped into title rows and favorite rows. onSelectChanged gets (selected,
 * total), with total -1 when no list is set. onResidue gets the remaining count after a delete.
 */
class FavoriteAdapter(
    private val onSelectChanged: (Int, Int) -> Unit,
    private val onResidue: (Int) -> Unit
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    var favorites: MutableList<FavoriteBean>? = null
        set(value) {
            field = value
            // Regrouping assigns items, and its setter refreshes the list. The selection is kept
            // here.
            items = FavoriteGrouper.groupFavorites(value)
        }
    var normalMode = true
        set(value) {
            field = value
            // Every mode change drops the selection and reports (0, total).
            clearSelection()
            notifyDataSetChanged()
        }
    /**
     * The selection is a set, so selecting the same bean twice counts once.
     */
    private val selectedItems = mutableSetOf<FavoriteBean>()
    private var items: List<FavoriteItem>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Returns the number of items in the list.
     *
     * @return The number of items in the list.
     */
    override fun getItemCount(): Int = items?.size ?: 0

    /**
     * Returns the item view type for the item at the specified position.
     *
     * @param position The position of the item within the adapter's data set.
     * @return The view type for the item at the specified position, represented
     * by the [FavoriteItem.type] property.
     */
    override fun getItemViewType(position: Int): Int = items!![position].type

    /**
     * Binds the data to the ViewHolder.
     *
     * @param holder The ViewHolder to bind the data to.
     * @param position The position of the data item to bind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is FavoriteViewHolder -> {
                // A negative scrollX shifts the row content 50dp to the right in select mode.
                // Normal mode resets it to 0 because holders are reused.
                holder.itemView.scrollX = if (normalMode) 0 else -holder.itemView.context.dip(50)
                items!![position].bean?.let {
                    holder.checkBox.isChecked = selectedItems.contains(it)
                    // The cover cycles through four thumbnails by adapter position, title rows
                    // included. Position 0 uses index 3 and position 1 uses index 0.
                    holder.coverView.setImageResource(thumbnailIds[(position + 3) % 4])
                    holder.titleView.text = it.title
                    holder.artistView.text = it.artists
                }
            }
            is TitleViewHolder -> holder.titleView.text = items!![position].title
        }
    }

    /**
     * Creates the view holder for the RecyclerView based on the view type.
     *
     * @param parent   The ViewGroup parent for the view holder.
     * @param viewType The type of the view.
     * @return The view holder for the RecyclerView.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // View type 2 is a favorite row; every other type is a group title
        return when (viewType) {
            2 -> FavoriteViewHolder(parent.inflater.inflate(R.layout.item_favorite, parent, false))
            else -> TitleViewHolder(parent.inflater.inflate(R.layout.item_favorite_title, parent, false))
        }
    }

    fun toggleSelectAll() {
        // When everything is selected, pressing again clears the selection. With no list, the
        // sizes never match and the loop below does nothing.
        if (selectedItems.size == favorites?.size) {
            selectedItems.clear()
            onSelectChanged.invoke(0, favorites?.size ?: -1)
        } else {
            // Each addSelected reports progress, so the last call reports (total, total).
            favorites?.forEach { addSelected(it) }
        }
        notifyDataSetChanged()
    }

    fun deleteSelected() {
        // Only beans with an acrid are deleted from the database. Every selected bean is removed
        // from the in-memory list.
        selectedItems.forEach {
            it.acrid?.let { acrid ->
                deleteFavorite(acrid)
            }
            favorites?.remove(it)
        }
        items = FavoriteGrouper.groupFavorites(favorites)
        // The deleted beans must leave the selection, and the count is reported as zero.
        clearSelection()
        onResidue.invoke(this.favorites?.size ?: 0)
    }

    private fun clearSelection() {
        selectedItems.clear()
        onSelectChanged.invoke(0, favorites?.size ?: -1)
    }

    private fun addSelected(item: FavoriteBean) {
        selectedItems.add(item)
        onSelectChanged.invoke(selectedItems.size, favorites?.size ?: -1)
    }

    private fun removeSelected(item: FavoriteBean) {
        selectedItems.remove(item)
        onSelectChanged.invoke(selectedItems.size, favorites?.size ?: -1)
    }

    /**
     * A ViewHolder representation of a single item in a favorite list.
     */
    inner class FavoriteViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        val checkBox: CheckBox = itemView.findViewById(R.id.checkbox)
        val coverView: AppCompatImageView = itemView.findViewById(R.id.imageView)
        val titleView: TextView = itemView.findViewById(R.id.tv_title)
        val artistView: TextView = itemView.findViewById(R.id.music_item_artist)

        init {
            itemView.setOnClickListener {
                val position = adapterPosition
                // adapterPosition is -1 while a layout is pending. Out-of-range taps are ignored
                // so the list is never indexed with a bad position.
                if (position < 0 || itemCount <= position) return@setOnClickListener
                if (normalMode) {
                    val context = itemView.context
                    items!![position].bean?.let { bean ->
                        val intent = Intent(context, ResultActivity::class.java)
                        intent.putExtra("record_result", CommonBean.fromFavorite(bean))
                        intent.putExtra("time_expend", -1)
                        context.startActivity(intent)
                    }
                } else {
                    // The checkbox is flipped by hand because the whole row takes the click. Title
                    // rows have no bean, so they add nothing.
                    checkBox.isChecked = !checkBox.isChecked
                    if (checkBox.isChecked) {
                        addSelected(items!![position].bean ?: return@setOnClickListener)
                    } else {
                        items!![position].bean?.let { removeSelected(it) }
                    }
                }
            }
        }

    }

    inner class TitleViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = itemView.findViewById(R.id.tv_title)
    }

}
