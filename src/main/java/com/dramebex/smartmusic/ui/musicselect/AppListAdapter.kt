/*
 * Lists apps with a checkbox each and narrows them by a search keyword. The adapter keeps two
 * lists: the full list from setApps and a filtered view of it that drives the rows. Because
 * filtering reuses the same AppInfo objects, a tap on a row flips isChecked on the shared object.
 * That change therefore shows up in the full list that the caller reads back through allApps.
 */
package com.dramebex.smartmusic.ui.musicselect

import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dramebex.smartmusic.R
import com.dramebex.smartmusic.data.inflate

class AppListAdapter : RecyclerView.Adapter<AppListAdapter.AppViewHolder>() {

    var allApps: List<AppInfo>? = null
        private set
    /**
     * Null until setApps is called, so the item count is zero.
     */
    private var filteredApps: List<AppInfo>? = null

    fun setApps(apps: List<AppInfo>?) {
        allApps = apps
        showApps(apps)
    }

    private fun showApps(apps: List<AppInfo>?) {
        filteredApps = apps
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return filteredApps?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppViewHolder {
        return AppViewHolder(parent.inflate(R.layout.item_app_list_select))
    }

    fun getFilteredApps(): List<AppInfo>? {
        return filteredApps
    }

    /**
     * Matching is case-sensitive, and apps with a null label never match. An empty keyword
     * restores the full list.
     */
    fun filterApps(keyword: String) {
        showApps(
                if (keyword.isEmpty()) {
                    allApps
                } else {
                    allApps?.filter { it.label?.contains(keyword) == true }
                }
        )
    }

    override fun onBindViewHolder(holder: AppViewHolder, position: Int) {
        // Safe to force here because rows only exist when filteredApps is non-null and non-empty.
        val app = filteredApps!![position]
        holder.nameView.text = app.label
        holder.versionView.text = app.versionName
        holder.checkBox.isChecked = app.isChecked
        Glide.with(holder.itemView).load(app.icon).into(holder.iconView)
    }

    inner class AppViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val iconView: AppCompatImageView = itemView.findViewById(R.id.icon)
        val nameView: TextView = itemView.findViewById(R.id.name)
        val versionView: TextView = itemView.findViewById(R.id.version)
        val checkBox: CheckBox = itemView.findViewById(R.id.checkbox)

        init {
            itemView.setOnClickListener {
                // adapterPosition is -1 while the row is detached or being rebound, so taps in
                // that state are ignored.
                if (filteredApps!!.size > adapterPosition && adapterPosition >= 0) {
                    val app = filteredApps!![adapterPosition]
                    val newState = !app.isChecked
                    // The entry found by package name is usually the same object as app, so both
                    // assignments target one item. When a matching package is absent, only app is
                    // updated.
                    allApps?.find { it.packageName == app.packageName }.apply {
                        app.isChecked = newState
                        this?.isChecked = newState
                    }
                    // The checkbox is set directly instead of rebinding the row.
                    checkBox.isChecked = newState
                }
            }
        }
    }

}
