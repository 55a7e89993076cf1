// Stand-in for SmartRefreshLayout 1.x's OnRefreshListener under the name d_2: a(layout) runs on the user's pull.
package com.scwang.smartrefresh.layout.c

import com.scwang.smartrefresh.layout.a.j

interface d_2 {
    fun a(refreshLayout: j)
}
