// Stand-in for SmartRefreshLayout's RefreshLayout interface (com.scwang.smart.refresh.layout.api):
// the layout handed to the refresh and load-more listeners.
package com.scwang.smart.refresh.layout.api

interface RefreshLayout {
    fun finishRefresh()

    fun finishLoadMore()
}
