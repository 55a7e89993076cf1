/*
 * Lists the available players for choosing a default, with one extra fixed row at the end that
 * stands for no default. selectedPackage holds the current choice as a package name, and an empty
 * string means the extra row. It is reset from getDefaultMusicPackage whenever players is assigned
 * and is changed by taps, and each change rebinds every row so the check mark follows it.
 */
package com.dramebex.smartmusic.ui.setting

import android.content.pm.ResolveInfo
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.dramebex.common.base.BaseApplication
import com.dramebex.smartmusic.R
import com.dramebex.smartmusic.data.context
import com.dramebex.smartmusic.data.getDefaultMusicPackage
import com.dramebex.smartmusic.data.inflater

class PlayerAdapter() : RecyclerView.Adapter<PlayerAdapter.PlayerViewHolder>() {

    var players: List<ResolveInfo>? = null
        set(value) {
            field = value
            // Assigning a list replaces any choice made by tapping with the stored default. A null
            // default becomes the empty string, which selects the extra row.
            selectedPackage = getDefaultMusicPackage() ?: ""
            notifyDataSetChanged()
        }

    var selectedPackage: String = ""
        private set

    /**
     * One row more than there are players: with 3 players, positions 0 to 2 are players and 3 is
     * the extra row. A null list gives a count of 1, so only the extra row shows.
     */
    override fun getItemCount(): Int = (players?.size ?: 0) + 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlayerViewHolder {
        return PlayerViewHolder(parent.inflater.inflate(R.layout.item_select_music, parent, false))
    }

    override fun onBindViewHolder(holder: PlayerViewHolder, position: Int) {
        if (position == itemCount - 1) {
            holder.iconView.setImageResource(R.drawable.ic_directions)
            holder.checkView.visibility = if (selectedPackage.isEmpty()) View.VISIBLE else View.INVISIBLE
            holder.labelView.text = "每次选择"
        } else {
            holder.iconView.setImageDrawable(players!![position].loadIcon(BaseApplication.app.packageManager))
            // Matched by package name, so two entries from one package would both be checked, and
            // a stored package missing from the list checks no row.
            holder.checkView.visibility = if (selectedPackage == players!![position].activityInfo.packageName) View.VISIBLE else View.INVISIBLE
            holder.labelView.text = players!![position].activityInfo.loadLabel(holder.context.packageManager).toString()
        }
    }

    inner class PlayerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iconView = itemView.findViewById<AppCompatImageView>(R.id.icon)
        val checkView = itemView.findViewById<TextView>(R.id.selected_mark)
        val labelView = itemView.findViewById<TextView>(R.id.label)

        init {
            itemView.setOnClickListener {
                if (itemCount > adapterPosition && adapterPosition >= 0) {
                    // The last position maps to the empty string and any other position to that
                    // row's package name.
                    selectedPackage = if (adapterPosition == itemCount - 1) "" else players!![adapterPosition].activityInfo.packageName
                    notifyDataSetChanged()
                }
            }
        }
    }
}
