/*
 * Defines the view and presenter pair for the user's fans-group list. The presenter holds the
 * query parameters and loads the first page and later pages. It reports each result to a callback
 * as an Either of Failure or a page wrapper. The view renders rows together with refresh and
 * has-more flags.
 */
package com.bralefen.fansgroup.mine

import android.view.View
import com.bralefen.bean.FeedListWrapper
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.mvp.BasePresenter
import com.bralefen.mvp.BaseViewManger

class FansGroupOfMineContract {
    interface ViewManager : BaseViewManger<Presenter> {
        val layoutId: Int

        fun bindView(view: View)
        fun showList(items: List<FansGroupOfMineListItem>?, refresh: Boolean, hasMore: Boolean)
        fun setLoading(loading: Boolean)
    }

    interface Presenter : BasePresenter {
        fun updateParams(balance: Long, level: Int, showGroupOfMine: Boolean)
        fun attachView(viewManager: ViewManager)
        fun onResume()
        fun refreshGroupOfMine(onResult: (Either<Failure, FeedListWrapper<List<FansGroupOfMineListItem>>>) -> Unit)
        fun loadMoreGroupOfMine(onResult: (Either<Failure, FeedListWrapper<List<FansGroupOfMineListItem>>>) -> Unit)
    }
}
