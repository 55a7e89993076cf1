// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout): hands on
// to androidx SwipeRefreshLayout; a(listener) sets the pull-to-refresh listener, b() ends the refresh.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.scwang.smartrefresh.layout.a.j
import com.scwang.smartrefresh.layout.c.d_2

class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwipeRefreshLayout(context, attrs), j {

    fun a(listener: d_2) {
        setOnRefreshListener { listener.a(this) }
    }

    fun b() {
        isRefreshing = false
    }
}
