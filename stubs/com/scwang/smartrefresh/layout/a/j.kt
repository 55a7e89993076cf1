// Stand-in for SmartRefreshLayout 1.x's RefreshLayout interface under the name j.
package com.scwang.smartrefresh.layout.a

interface j
