/*
 * Builds and drives a two-column staggered feed screen. addView finds the category tab strip and
 * the list wrapper in an inflated view, creates the adapter and a two-span vertical layout
 * manager, and hands both to the wrapper. Item events from the adapter and refresh or load-more
 * requests from the wrapper go to the attached presenter, and the presenter pushes categories,
 * loading states and item lists back through the contract methods. Scroll, layout and
 * adapter-change events are passed on to each plugin in pluginList. Every forward to the presenter
 * is skipped while it is null, and the view methods do nothing until addView has run.
 */
package com.bralefen.staggeredfeed

import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.bralefen.R

import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.main.home.bean.CardInfo

class StaggeredFeedViewManager : StaggeredFeedContract.ViewManager {

    var tabLayout: CategoryTabLayout? = null
    var recyclerWrapper: RecyclerListViewWrapper<List<StaggeredFeedItem>, List<StaggeredFeedItem>>? = null
    var adapter: StaggeredFeedAdapter? = null
    var presenter: StaggeredFeedContract.Presenter? = null
    var layoutManager: StaggeredGridLayoutManager? = null

    /**
     * Read by the scroll listener, data observer and layout manager at event time, so replacing it
     * in setPlugins takes effect on the next event without registering anything again.
     */
    var pluginList: List<StaggeredFeedPlugin> = emptyList()

    var scrollListener: RecyclerView.OnScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            for (plugin in pluginList) {
                plugin.onScrollStateChanged(recyclerView, newState)
            }
        }

        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            for (plugin in pluginList) {
                plugin.onScrolled(recyclerView, dx, dy)
            }
        }
    }

    var dataObserver: RecyclerView.AdapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        // A whole-data change gives no ranges to pass on, so each plugin is released instead.
        override fun onChanged() {
            for (plugin in pluginList) {
                plugin.release()
            }
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            for (plugin in pluginList) {
                plugin.onItemRangeChanged(positionStart, itemCount)
            }
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int, payload: Any?) {
            for (plugin in pluginList) {
                plugin.onItemRangeChanged(positionStart, itemCount, payload)
            }
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            for (plugin in pluginList) {
              plugin.onItemRangeInserted(positionStart, itemCount)
            }
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            for (plugin in pluginList) {
                plugin.onItemRangeRemoved(positionStart, itemCount)
            }
        }

        override fun onItemRangeMoved(fromPosition: Int, toPosition: Int, itemCount: Int) {
            for (plugin in pluginList) {
                plugin.onItemRangeMoved(fromPosition, toPosition, itemCount)
            }
        }
    }

    /**
     * Each callback is dropped when no presenter is attached.
     */
    val adapterListener: StaggeredAdapterListener = object : StaggeredAdapterListener {

        override fun onBannerClick(item: CardInfo?, position: Int) {
            presenter?.onBannerClick(item, position)
        }

        override fun onBannerShow(feed: CardInfo?, position: Int) {
            presenter?.onBannerShow(feed, position)
        }

        override fun onItemClick(v: View, position: Int) {
            presenter?.onItemClick(v, position)
        }

        override fun onItemClick4(v: View, position: Int) {
            presenter?.onItemClick4(v, position)
        }
    }

    val refreshListener: RecyclerListViewWrapper.RefreshListener<List<StaggeredFeedItem>, List<StaggeredFeedItem>> =
            object : RecyclerListViewWrapper.RefreshListener<List<StaggeredFeedItem>, List<StaggeredFeedItem>> {

        // With no presenter the request is dropped and the callback is never invoked.
        override fun requestRefresh(callback: RecyclerListViewWrapper.RefreshCallback<List<StaggeredFeedItem>, List<StaggeredFeedItem>>?, needOnCache: Boolean) {
            presenter?.requestRefresh(callback, needOnCache)
        }

        override fun requestLoadMore(callback: RecyclerListViewWrapper.RefreshCallback<List<StaggeredFeedItem>, List<StaggeredFeedItem>>?) {
            presenter?.requestLoadMore(callback)
        }
    }

    override fun attach(presenter: StaggeredFeedContract.Presenter) {
        attachPresenter(presenter)
    }

    override fun getRecyclerView(): RecyclerView? {
        return recyclerWrapper?.getRecyclerView()
    }

    override fun getColumnCount(): Int {
        return R.layout.fragment_staggered_feed
    }

    override fun addView(v: View, pool: RecyclerView.RecycledViewPool?) {
        val tabLayout = v.findViewById<CategoryTabLayout>(R.id.category_layout)
        this.tabLayout = tabLayout
        val recyclerWrapper = v.findViewById<RecyclerListViewWrapper<List<StaggeredFeedItem>, List<StaggeredFeedItem>>>(R.id.recycler_view_wrapper)

        // The shared pool goes onto the inner RecyclerView before setupList, so view holders can
        // be reused from it from the first layout.
        pool?.let {
            recyclerWrapper.getRecyclerView().setRecycledViewPool(pool)
        }
        val verticalDecorationWidth = recyclerWrapper.resources.getDimensionPixelOffset(R.dimen.staggered_vertical_decoration_width)
        val horizontalDecorationWidth = recyclerWrapper.resources.getDimensionPixelOffset(R.dimen.staggered_horizontal_decoration_width)
        val adapter = StaggeredFeedAdapter(adapterListener, recyclerWrapper, recyclerWrapper.context)
        // The observer is registered before the adapter reaches the wrapper, so plugins see every
        // change from the first one.
        adapter.registerAdapterDataObserver(dataObserver)
        adapter.plugins = pluginList

        // Two vertical columns; plugins are told about each finished layout pass
        val layoutManager = object : RecyclerListViewWrapper.CleverLoadingStaggeredLayoutManagerStatic(recyclerWrapper, 2, StaggeredGridLayoutManager.VERTICAL) {
            // super runs first so the layout is finished before plugins get the state; a null
            // state skips the plugins.
            override fun onLayoutCompleted(state: RecyclerView.State?) {
                super.onLayoutCompleted(state)
                state?.let {
                    for (plugin in pluginList) {
                        plugin.onPreLayout(state)
                    }
                }
            }
        }
        this.layoutManager = layoutManager
        recyclerWrapper.getRecyclerView().addOnScrollListener(scrollListener)
        // The decoration takes the same column count, 2, as the layout manager's span count.
        recyclerWrapper.setupList(layoutManager, adapter, refreshListener, adapter.ItemDecoration(horizontalDecorationWidth,
                verticalDecorationWidth, 2)
        )
        this.adapter = adapter
        recyclerWrapper.getSwipeToLoadLayout().setBackgroundColor(Color.WHITE)
        this.recyclerWrapper = recyclerWrapper
    }

    override fun setCategories(feedCategoryList: List<FeedCategory>, currentIndex: Int) {
        // Only a list of exactly one category hides the strip; any other size, empty included,
        // goes to the visible branch.
        if (feedCategoryList.size == 1) {
            tabLayout?.visibility = View.GONE
        } else {
            tabLayout?.let {
                it.visibility = View.VISIBLE
                val inflater = LayoutInflater.from(it.context)
                // Builds one tab per category; only the tab whose index equals currentIndex starts
                // selected.
                it.updateCategory(feedCategoryList.size) { index, tabView ->
                    val isSelected = index == currentIndex
                    val textView = inflater.inflate(R.layout.sub_tab_item, tabView, false) as TextView
                    textView.text = feedCategoryList[index].title
                    textView.isSelected = isSelected
                    textView
                }
                it.onCategoryClick = object : CategoryTabLayout.OnCategoryClick {
                    override fun onTabClick(index: Int, v: View) : Boolean {
                        // With no presenter the tab counts as full span, so the items are cleared;
                        // the same flag is returned to the tab layout.
                        val isItemFullSpan = presenter?.isFullSpanItem(index) ?: true
                        if (isItemFullSpan) {
                            adapter?.clearItems()
                        }
                        return isItemFullSpan
                    }
                }
            }
        }
    }

    override fun showLoading(needClear: Boolean) {
        recyclerWrapper?.let {
            it.showLoadingView()
            // Scrolling to the top before reloadHead makes the reloaded list start from the first
            // item.
            if (needClear) {
                layoutManager?.scrollToPositionWithOffset(0, 0)
                it.reloadHead()
            }
        }
    }

    override fun showError() {
        // Moves to the top first, so the automatic refresh starts from the list head.
        layoutManager?.scrollToPositionWithOffset(0, 0)
        recyclerWrapper?.autoRefresh()
    }

    override fun showEmpty() {
        this.presenter = null
    }

    override fun setPlugins(plugins: List<StaggeredFeedPlugin>) {
        this.pluginList = plugins
        // The adapter holds its own reference, so both places must be updated together.
        adapter?.plugins = plugins
    }

    fun attachPresenter(presenter: StaggeredFeedContract.Presenter) {
        this.presenter = presenter
    }

    /**
     * Takes the first visible position of the first span and the last visible position of the last
     * span. Example: first positions [3, 4] and last positions [9, 10] give 3..10. Without a
     * layout manager the range is empty.
     */
    override fun getSpanRange(): IntRange {
        val layoutManager = layoutManager
        if (layoutManager != null) {
            val startIndex = layoutManager.findFirstVisibleItemPositions(null).firstOrNull() ?: 0
            val endIndex = layoutManager.findLastVisibleItemPositions(null).lastOrNull() ?: 0
            return IntRange(startIndex, endIndex)
        }
        return IntRange.EMPTY
    }

    override fun showItems(feedList: List<StaggeredFeedItem>, hasMore: Boolean, isRefreshing: Boolean) {
        recyclerWrapper?.let {
            // Status 2 is chosen for an empty list and 1 otherwise.
            it.setViewStatus(if (feedList.isEmpty()) 2 else 1)
            it.hasMore = hasMore
            it.isFirstLoad = isRefreshing
        }
        // The wrapper state is set before the adapter gets the new list.
        adapter?.setFeedList(feedList, hasMore, isRefreshing)
    }
}
