// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout): hands on
// to androidx SwipeRefreshLayout; setOnRefreshListener(listener) sets the pull-to-refresh listener,
// finishRefresh() ends the refresh.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout

class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwipeRefreshLayout(context, attrs), RefreshLayout {

    // Named in full: inside this class the bare name is SwipeRefreshLayout's own listener.
    fun setOnRefreshListener(listener: com.scwang.smartrefresh.layout.listener.OnRefreshListener) {
        setOnRefreshListener { listener.onRefresh(this) }
    }

    fun finishRefresh() {
        isRefreshing = false
    }
}
