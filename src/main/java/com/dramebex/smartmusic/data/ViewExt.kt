/*
 * Extensions that shorten inflating item views and reaching a context from views and view holders.
 */
package com.dramebex.smartmusic.data

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

fun ViewGroup.inflate(layoutId: Int): View {
    // attachToRoot is false, so the parent supplies layout params but the caller, such as a
    // RecyclerView adapter, adds the view.
    return inflater.inflate(layoutId, this, false)
}

val View.inflater: LayoutInflater
    get() = LayoutInflater.from(context)

val RecyclerView.ViewHolder.context: Context
    get() = itemView.context
