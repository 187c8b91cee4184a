/*
 * Defines the contract for the club member list in a model-view-presenter split. The Presenter
 * loads, pages and refreshes members and opens profiles, and the ViewManager shows loading, the
 * header, member rows or an empty state. The presenter receives its view through attachView and
 * gives it up through detachView. requestMembers returns either a Failure or a FeedListWrapper of
 * MemberListItem rows.
 */
package com.bralefen.fansgroup.member

import android.content.Context
import android.view.View
import com.bralefen.bean.FeedListWrapper
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.mvp.BasePresenter
import com.bralefen.mvp.BaseViewManger

class Contract {

    companion object {
        /**
         * 无效值
         */
        const val noneValue = -1

    }

    /**
     * The view manager receives this through bindFragment so that it can ask its hosting fragment
     * to refresh.
     */
    interface GroupFragmentMembertInterface {
        fun refresh()
    }

    interface Presenter : BasePresenter {

        fun attachView(viewManager: ViewManager)

        fun loadData()

        fun loadMembers(anchorId: String?, clubId: String?)

        fun onRefresh()

        fun onLoadMore()

        fun detachView()

        //填装请求的数据
        fun requestMembers(callback: (Either<Failure, FeedListWrapper<List<MemberListItem>>>) -> Unit)

        /**
         * Offset 0 counts as the first page, as set by GetMemberServiceParams.isFirstPage.
         */
        fun loadMembersAt(anchorId: String?, clubId: String?, offset: Int)

        fun openProfile(context: Context, uid: String)
    }

    interface ViewManager : BaseViewManger<Presenter> {
        //显示加载中
        fun showLoading()

        //加载头布局
        fun addHeader(view: View)

        //绑定fragment
        fun bindFragment(fragment: Contract.GroupFragmentMembertInterface)

        //隐藏加载中
        fun hideLoading()

        //填装列表成员
        fun showMembers(feedList: List<MemberListItem>?, more:Boolean, isDataFromServer: Boolean)

        //获取成员数量
        fun getItemCount():Int

        //显示空布局
        fun showEmpty()
    }
}
