/*
 * Binds the my-fans-groups screen to a RecyclerListViewWrapper and routes the wrapper's refresh
 * and load-more requests to the presenter. attachPresenter must run before the wrapper asks for
 * data. bindView must run before setLoading or showList do anything, because both go through the
 * nullable listWrapper. Presenter results arrive as Either values. They are folded into head
 * results for a refresh and into foot results for load-more, and a Left always becomes an empty,
 * unsuccessful result.
 */
package com.bralefen.fansgroup.mine

import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.bralefen.fansgroup.R
import com.bralefen.main.feed.RecyclerListViewWrapper

class FansGroupOfMineViewManager : FansGroupOfMineContract.ViewManager {

    /**
     * Reading this in dataLoader before attachPresenter has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: FansGroupOfMineContract.Presenter

    /**
     * Stays null until bindView, so setLoading and showList do nothing before the view is bound.
     */
    var listWrapper: RecyclerListViewWrapper<List<FansGroupOfMineListItem>, List<FansGroupOfMineListItem>>? = null

    override fun attachPresenter(presenter: FansGroupOfMineContract.Presenter) {
        this.presenter = presenter
    }

    override val layoutId: Int
        get() = R.layout.fragment_fans_group_of_mine

    override fun bindView(view: View) {
        val wrapper = view.findViewById<RecyclerListViewWrapper<List<FansGroupOfMineListItem>, List<FansGroupOfMineListItem>>>(R.id.recycler_list_view_wrapper)
        wrapper.apply {
            setLoadingWrapContent(context.resources.getDimensionPixelOffset(R.dimen.fans_group_loading_margin))
            setNoHeaderView()
            loadingView.setBackgroundColor(Color.WHITE)
            showLoadingView()
            swipeToLoadLayout.setBackgroundColor(Color.WHITE)
            // The adapter receives the wrapper itself through this, and dataLoader answers the
            // wrapper's requests for data.
            setupList(LinearLayoutManager(context), FansGroupOfMineListAdapter(this, context), dataLoader, null)
        }
        listWrapper = wrapper
    }

    override fun setLoading(isLoading: Boolean) {
        listWrapper?.autoRefresh()
    }

    override fun showList(list: List<FansGroupOfMineListItem>?, isRefresh: Boolean, hasMore: Boolean) {
        listWrapper?.deliverHeadData(list, isRefresh, hasMore)
    }

    /**
     * This is initialised when the object is constructed, so it already exists when bindView
     * passes it to setupList.
     */
    private val dataLoader = object : RecyclerListViewWrapper.RefreshListener<List<FansGroupOfMineListItem>, List<FansGroupOfMineListItem>> {

        override fun requestRefresh(callback: RecyclerListViewWrapper.RefreshCallback<List<FansGroupOfMineListItem>, List<FansGroupOfMineListItem>>?, isRefresh: Boolean) {
            presenter.refreshGroupOfMine {
                it.fold(
                        {
                            // A failure reports no data, no success and no further pages.
                            callback?.onHeadResult(null, false, false)
                        },
                        {
                            // On success the page's data and its more flag go to the wrapper as
                            // the head result.
                            callback?.onHeadResult(it.data, true, it.more)
                        }
                )
            }
        }

        override fun requestLoadMore(callback: RecyclerListViewWrapper.RefreshCallback<List<FansGroupOfMineListItem>, List<FansGroupOfMineListItem>>?) {
            presenter.loadMoreGroupOfMine {
                it.fold(
                        {
                            callback?.onFootResult(null, false, false)
                        },
                        {
                            callback?.onFootResult(it.data, true, it.more)
                        }
                )
            }
        }
    }

}
