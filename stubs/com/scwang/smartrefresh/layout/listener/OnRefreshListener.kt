// Stand-in for SmartRefreshLayout 1.x's OnRefreshListener: onRefresh(layout) runs on the user's pull.
package com.scwang.smartrefresh.layout.listener

import com.scwang.smartrefresh.layout.api.RefreshLayout

interface OnRefreshListener {
    fun onRefresh(refreshLayout: RefreshLayout)
}
