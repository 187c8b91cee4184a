/*
 * Implements RefreshListener over Any data. Both requestRefresh and requestLoadMore have empty
 * bodies, so neither one calls its callback.
 */
package com.bralefen.staggeredfeed

import com.bralefen.main.feed.RecyclerListViewWrapper

class StaggeredFeedDataLoader: RecyclerListViewWrapper.RefreshListener<Any, Any> {

    val dataKey: String = ""

    val dataSource: String = ""

    override fun requestRefresh(callback: RecyclerListViewWrapper.RefreshCallback<Any, Any>?, forceRefresh: Boolean) {

    }

    override fun requestLoadMore(callback: RecyclerListViewWrapper.RefreshCallback<Any, Any>?) {

    }

}
