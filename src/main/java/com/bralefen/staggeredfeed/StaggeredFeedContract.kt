/*
 * Declares the presenter and view-manager interfaces of the staggered feed screen inside one
 * holder class. The presenter answers refresh and load-more requests for lists of
 * StaggeredFeedItem and handles item clicks through StaggeredAdapterListener. It also manages
 * categories, plugins and saved state, and attachView ties it to a ViewManager. The ViewManager
 * receives lists along with hasMore and refreshing flags, shows loading, error or empty states,
 * and reports its span range and column count.
 */
package com.bralefen.staggeredfeed

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import com.bralefen.bean.TitleCategoryBean
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.mvp.BasePresenter
import kotlin.ranges.IntRange

class StaggeredFeedContract {

    interface Presenter: RecyclerListViewWrapper.RefreshListener<List<StaggeredFeedItem>, List<StaggeredFeedItem>>,
        BasePresenter, StaggeredAdapterListener {
        fun refreshIfEmpty()
        fun setCategories(categories: List<FeedCategory>, index: Int)
        fun setPlugins(plugins: List<StaggeredFeedPlugin>)
        fun selectCategory(category: TitleCategoryBean?, index: Int)
        fun saveState(state: Bundle)
        fun loadFeed(categories: List<FeedCategory>, index: Int, contentVersion: Long, state: Bundle?)
        fun setRefreshing(refreshing: Boolean)
        fun getCurrentCategory(): FeedCategory
        fun getItems(): List<StaggeredFeedItem>
        fun getItemCount(): Int
        /**
         * Returns a nullable item, so callers must handle a position that has no item.
         */
        fun getItem(position: Int): StaggeredFeedItem?
        fun isFullSpanItem(position: Int): Boolean
        fun loadMore()
        fun attachView(manager: ViewManager)
    }

    interface ViewManager: BaseViewManger<Presenter> {
        fun setCategories(categories: List<FeedCategory>, index: Int)
        fun setPlugins(plugins: List<StaggeredFeedPlugin>)
        fun showItems(feedList: List<StaggeredFeedItem>,
                      hasMore: Boolean,
                      refreshing: Boolean)
        fun showLoading(loading: Boolean = true)
        fun showError()
        fun showEmpty()
        fun getSpanRange(): IntRange
        fun getColumnCount(): Int
        fun addView(view: View, watcher: RecyclerView.RecycledViewPool?)
        fun getRecyclerView(): RecyclerView?
    }
}
