/*
 * Shows resolved activities as icon-and-label rows and reports the ResolveInfo of a tapped row
 * through the onclick callback given to the constructor. Assigning resolveInfos rebinds every row,
 * and icons and labels are loaded through the application's package manager at bind time.
 */
package com.dramebex.smartmusic.ui.result

import android.content.pm.ResolveInfo
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.dramebex.common.base.BaseApplication
import com.dramebex.smartmusic.R
import com.dramebex.smartmusic.data.inflater

class ResolveInfoAdapter(val onclick: (resolveInfo: ResolveInfo) -> Unit) : RecyclerView.Adapter<ResolveInfoAdapter.ResolveInfoViewHolder>() {
    /**
     * A null list counts as zero rows.
     */
    var resolveInfos: List<ResolveInfo>? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount(): Int = resolveInfos?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResolveInfoViewHolder {
        return ResolveInfoViewHolder(parent.inflater.inflate(R.layout.item_music, parent, false))
    }

    override fun onBindViewHolder(holder: ResolveInfoViewHolder, position: Int) {
        resolveInfos!![position].let { resolveInfo ->
            holder.iconView.setImageDrawable(resolveInfo.loadIcon(BaseApplication.app.packageManager))
            holder.labelView.text = resolveInfo.loadLabel(BaseApplication.app.packageManager)
        }
    }

    inner class ResolveInfoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iconView = itemView.findViewById<AppCompatImageView>(R.id.appIcon)
        val labelView = itemView.findViewById<TextView>(R.id.appName)

        init {
            itemView.setOnClickListener {
                // adapterPosition is -1 when the holder is no longer bound to a row, and the upper
                // bound keeps the index inside the current list. With a null list itemCount is 0,
                // so the check fails before the list is read.
                if (itemCount > adapterPosition && adapterPosition >= 0) {
                    onclick(resolveInfos!![adapterPosition])
                }
            }
        }
    }
}
