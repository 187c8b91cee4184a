/*
 * Drives a RecyclerListViewWrapper for a group's member list on behalf of a Contract.Presenter.
 * dataLoader forwards load-more to presenter.requestMembers and refresh to presenter.onRefresh,
 * while the presenter sends the first page back through showMembers or showEmpty. attachPresenter
 * must run before any list callback, and addHeader before any show call, because presenter and rlw
 * are both lateinit. showLoading registers this object with the EventBus and hideLoading
 * unregisters it, so rename events reach the adapter only between those two calls.
 */
package com.bralefen.fansgroup.member

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.bralefen.fansgroup.R
import com.bralefen.fansgroup.beanv2.FansGroupEventBean
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.manager.EventBusManager
import com.bralefen.utils.LivingLog
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 功能描述：群成员列表
 */
class ViewManagerImpl : Contract.ViewManager {
    lateinit var presenter: Contract.Presenter

    var adapter: MemberAdapter? = null
    private var groupFragment: Contract.GroupFragmentMembertInterface? = null
    lateinit var rlw: RecyclerListViewWrapper<List<MemberListItem>, List<MemberListItem>>
    private val dataLoader = object : RecyclerListViewWrapper.RefreshListener<List<MemberListItem>, List<MemberListItem>> {
        // A failure gives a footer result with no data and no further pages; a success passes on
        // the page's data and its more flag.
        override fun requestLoadMore(callback: RecyclerListViewWrapper.RefreshCallback<List<MemberListItem>, List<MemberListItem>>?) {
            presenter.requestMembers {
                it.fold(
                        {
                            callback?.onFootResult(null, false, false)
                        },
                        {
                            callback?.onFootResult(it.data, true, it.more)
                        })
            }
        }

        // The callback is not used here; refreshed data reaches the list through showMembers once
        // the presenter's fetch completes.
        override fun requestRefresh(callback: RecyclerListViewWrapper.RefreshCallback<List<MemberListItem>, List<MemberListItem>>?, isWifi: Boolean) {
            presenter.onRefresh()
        }
    }

    private val memberListener = object : MemberViewHolder.Listener {
        override fun onMemberOperate(member: Member) {
            // An operation on the current user's own entry reloads the whole list, and otherwise
            // the member is added to the list wrapper; in both cases the bound fragment, if any,
            // is then asked to refresh.
            if (member.isTargetSelf) {
                onDialogClosed()
            } else {
                rlw.addData(member)
            }
            groupFragment?.refresh()
        }

        override fun onItemClick(context: Context, position: Int, member: Member) {
            presenter.openProfile(context, member.uid)
        }

        override fun onDialogClosed() {
            presenter.onRefresh()
        }
    }

    companion object {
        val TAG: String = "ViewManagerImpl"
    }

    override fun attachPresenter(presenter: Contract.Presenter) {
        this.presenter = presenter
    }

    override fun showLoading() {
        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBusManager.getInstance().eventBus.isRegistered(this)) {
            EventBusManager.getInstance().eventBus.register(this)
        }
    }

    override fun getItemCount(): Int {
        // Returns the member fragment's layout resource id.
        return R.layout.fragment_fans_group_member
    }

    override fun addHeader(view: View) {
        rlw = view.findViewById<RecyclerListViewWrapper<List<MemberListItem>, List<MemberListItem>>>(R.id.recycler_list_view_wrapper)
        val context = view.context
        rlw.setNoHeaderView()
        rlw.setLoadingWrapContent(context.resources.getDimensionPixelOffset(R.dimen.fans_group_loading_margin))
        rlw.emptyView.setBackgroundColor(Color.WHITE)
        // showEmpty later replaces this text with a different message.
        rlw.emptyView.setEmptyText("团内暂无其他成员")
        rlw.swipeToLoadLayout.setBackgroundColor(Color.WHITE)
        val layoutManager = LinearLayoutManager(context)

        adapter = MemberAdapter(memberListener, rlw, context)
        rlw.setupList(layoutManager, adapter, dataLoader, null)
    }

    override fun showMembers(list: List<MemberListItem>?, isSuccess: Boolean, hasMore: Boolean) {
        rlw.deliverHeadData(list, isSuccess, hasMore)
    }

    override fun showEmpty() {
        rlw.showEmpty()
        rlw.emptyView.setEmptyText("您不是该粉丝团成员，赶快去开通吧")
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(bean: FansGroupEventBean?) {
        LivingLog.e(TAG, "##onEventMainThread##FansGroupEventBean=" + bean)
        // Null events are ignored; for type 1 the adapter renames members only when the club name
        // is present.
        if (bean == null) {
            return
        }
        if (bean.type == 1) {//团粉丝名称修改
            val groupName = bean.mClubInfo?.club_name ?: return
            adapter?.renameMembers(groupName)
        }
    }

    override fun hideLoading() {
        if (EventBusManager.getInstance().eventBus.isRegistered(this)) {
            EventBusManager.getInstance().eventBus.unregister(this)
        }
        // Also drops the reference to the bound fragment, so member operations after this no
        // longer trigger its refresh.
        groupFragment = null
    }

    override fun bindFragment(groupFragmentMembertInterface: Contract.GroupFragmentMembertInterface) {
        groupFragment = groupFragmentMembertInterface
    }
}
