/*
 * Loads a paged list of group members through GetMemberUseCase and keeps the pages it has received
 * in members, with cursor holding the next offset. loadMembers, loadData, onRefresh and detachView
 * all go through loadFirstPage, which fetches offset 0 only when uid and groupId are set, page is
 * 1 and no members are held. requestMembers fetches later pages starting from cursor and appends
 * them to members. attachView must run first, since viewManager is lateinit.
 */
package com.bralefen.fansgroup.member

import android.content.Context
import com.bralefen.bean.FeedListWrapper
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.user.UserUtilsLite

class PresenterImpl(private val memberInterface: MemberInterface, private val getMemberUseCase: GetMemberUseCase) : Contract.Presenter {
    lateinit var viewManager: Contract.ViewManager
    var uid: String? = null
    var groupId: String? = null
    var myId = UserUtilsLite.getUserId()

    /**
     * Starts at 0 and changes only in loadMembersAt; loadFirstPage treats any value other than 1
     * as not a member and shows the empty view.
     */
    var page: Int = 0
    var members: List<MemberListItem> = listOf()
    /**
     * Offset text returned by the last successful fetch; empty means the next request starts at 0.
     */
    var cursor: String = ""

    companion object {
        private const val PAGE_SIZE: Int = 50
    }

    override fun attachView(viewManager: Contract.ViewManager) {
        this.viewManager = viewManager
        viewManager.attachPresenter(this)
    }

    override fun detachView() {
        loadFirstPage()
    }

    override fun requestMembers(onResult: (Either<Failure, FeedListWrapper<List<MemberListItem>>>) -> Unit) {
        // A cursor of "50" gives offset 50, and an empty or non-numeric cursor gives 0.
        val offset = cursor.toIntOrNull() ?: 0

        // appends the next page to the list before handing the result on
        val newOnResult: (Either<Failure, FeedListWrapper<List<MemberListItem>>>) -> Unit = { either ->
            when (either) {
                is Either.Right -> {
                    cursor = either.b.offset ?: ""
                    members = members + either.b.data
                }
                is Either.Left -> {}
            }

            onResult(either)
        }

        val theGroupId = groupId
        val theUid = uid

        // Without both ids no request is made and the caller gets an InternalFailure, while cursor
        // and members stay unchanged.
        if (theGroupId != null && theUid != null) {
            val param = GetMemberServiceParams(theUid, theGroupId, offset, PAGE_SIZE)
            getMemberUseCase(GetMemberParams(param, members, myId)) {
                newOnResult(it)
            }
        } else {
            val error = InternalFailure()
            onResult.invoke(Either.Left(error))
        }
    }

    override fun loadData() {
        loadFirstPage()
    }

    override fun onRefresh() {
        // Clearing members is what lets loadFirstPage fetch again, since it skips the fetch while
        // any members are held.
        members = listOf()
        cursor = ""

        loadFirstPage()
    }

    override fun loadMembers(uid: String?, groupId: String?) {
        this.uid = uid
        this.groupId = groupId

        loadFirstPage()
    }

    override fun loadMembersAt(uid: String?, groupId: String?, page: Int) {
        this.uid = uid
        this.groupId = groupId
        this.page = page

        viewManager.showLoading()
    }

    private fun loadFirstPage() {
        val theGroupId = groupId
        val theUid = uid
        if (theGroupId != null && theUid != null) {
            if (this.page == 1) {
                if (members.isEmpty()) {
                    fetchMembers(theGroupId, theUid)
                }
            } else {
                viewManager.showEmpty()
            }
        }
    }

    private fun fetchMembers(groupId: String, uid: String) {
        val param = GetMemberServiceParams(uid, groupId, 0, PAGE_SIZE)
        getMemberUseCase(GetMemberParams(param, listOf(), UserUtilsLite.getUserId())) {
            // A failure shows no data; a success replaces the held members rather than appending,
            // and sets the cursor to the returned offset or to empty.
            it.fold({
                viewManager.showMembers(null, false, false)
            }, {
                cursor = it.offset ?: ""
                members = it.data
                viewManager.showMembers(it.data, true, it.more)
            })
        }
    }

    override fun onLoadMore() {
        viewManager.hideLoading()
    }

    override fun openProfile(context: Context, uid: String) {
        memberInterface.onGroupClick(context, uid)
    }
}
