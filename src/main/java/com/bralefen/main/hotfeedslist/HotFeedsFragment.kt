/*
 * Shows one hot-feeds section as a scrolling list and handles follow, more-menu and comment clicks
 * on its items. newInstance stores four strings as arguments, which onCreate reads back; onAttach
 * keeps the host as a FragmentListener so onCreate can ask it for a preloaded section.
 * onViewCreated builds the layout manager, adapter, data loader and listeners. The click callbacks
 * in linearFeedListener rely on those fields. onResume fills an empty adapter from the section, or
 * reloads over the network when there is none. Delete callbacks from the popup menu show and hide
 * a loading view.
 */
package com.bralefen.main.hotfeedslist

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.base.BaseFragment
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.main.feed.FeedMorePopupMenu
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.main.feed.linear.LinearFeedListenerImpl
import com.bralefen.main.feed.linear.LinearFeedStateManager
import com.bralefen.main.home.view.VideoDeletePopupMenu
import com.bralefen.network.HttpError
import com.bralefen.network.HttpUtils
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.thread.ThreadUtils
import com.bralefen.user.UserUtils
import com.bralefen.user.net.UserNetHelper
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.ToastUtils
import com.bralefen.video.widget.FeedCommentDialogFragment
import com.bralefen.video.widget.OnBottomSheetDialogFragmentListener
import com.lidroid.xutils.BaseBean

class HotFeedsFragment : BaseFragment(), VideoDeletePopupMenu.DeleteVideoListener {

    companion object {
        /**
         * Values go into the arguments Bundle rather than fields, so the framework restores them
         * when it recreates the fragment.
         */
        fun newInstance(title: String, which: String, name: String, tab: String): HotFeedsFragment {
            val bundle = Bundle()
            bundle.putString(HotFeedsFragment.titleKey, title)
            bundle.putString(HotFeedsFragment.whichKey, which)
            bundle.putString(HotFeedsFragment.nameKey, name)
            bundle.putString(HotFeedsFragment.tabKey, tab)
            val fragment = HotFeedsFragment()
            fragment.arguments = bundle
            return fragment
        }

        /**
         * The same keys are used for writing in newInstance and for reading in onCreate.
         */
        const val titleKey = "KEY_TITLE"
        const val whichKey = "KEY_WHICH"
        const val nameKey = "KEY_NAME"
        const val tabKey = "KEY_TAB"
    }

    var listener: FragmentListener? = null
    @JvmField var title: String = ""
    var which: String = ""
    var name: String = ""
    var tab: String = ""
    /**
     * Null when the host is not a FragmentListener or has no section for which; onResume then
     * reloads instead of reusing data.
     */
    var section: HotFeedsSection? = null

    var listWrapper: RecyclerListViewWrapper<List<BaseFeed>, List<BaseFeed>>? = null
    var layoutManager: LinearLayoutManager? = null
    var adapter: HotFeedsAdapter? = null
    private var popupMenu: FeedMorePopupMenu? = null
    var commentDialog: FeedCommentDialogFragment? = null
    private var loadingView: View? = null
    var recyclerView: RecyclerView? = null

    /**
     * Joined with no separator: name "a" and tab "b" give "ab", which is handed to the adapter.
     */
    val nameAndTab: String
        get() = name + tab

    /**
     * Built when the fragment is constructed, but its callbacks use layoutManager, adapter and
     * recyclerView, which are only set in onViewCreated.
     */
    val linearFeedListener: LinearFeedListenerImpl = object : LinearFeedListenerImpl() {
        override fun onFocusClick(feed: BaseFocusFeed?, v: View) {
            feed ?: return
            // The checks run in order: a missing uid returns silently, no network shows a toast,
            // and a logged-out user is sent to login. Only then is the follow request made.
            if (feed.author?.uid == null) {
                return
            }
            if (!HttpUtils.isNetworkConnected(BaseApplication.getContext())) {
                ToastUtils.showToast(BaseApplication.getContext(), "无网络连接，请检查后重试")
                return
            }
            if (!UserUtils.isLoggedIn()) {
                ActivityJumpUtils.jumpLoginActivity(activity)
                return
            }
            val uid = feed.author.uid
            // The adapter is given the clicked view and feed before the request starts.
            adapter?.rememberFocusFeed(recyclerView!!, v, feed)
            UserNetHelper.follow(uid, "", "", object : ModelRequestListener<BaseBean> {
                override fun onAsyncResponse(response: BaseBean) {
                    // The result arrives through onAsyncResponse, so the adapter update is posted
                    // to the UI thread.
                    ThreadUtils.runOnUiThread(Runnable { adapter?.markFollowed(feed, recyclerView!!) })
                    EventAgentWrapper.onEvent(v.context, "focuse_event", "from", fromSource)
                }

                override fun onResponse(response: BaseBean) {}
                // A failure only shows a toast; nothing here changes the adapter.
                override fun onFailure(e: HttpError, errorNo: Int, msg: String, response: BaseBean) {
                    ToastUtils.showToast(BaseApplication.getContext(), R.string.toast_operation_failed)
                }
            })
        }

        override fun onOperationClick(focusFeed: BaseFocusFeed, v: View) {
            // The menu is created once and reused; the fragment is its delete listener, so the
            // onDelete callbacks below receive its results.
            if (null == popupMenu) {
                popupMenu = FeedMorePopupMenu()
                popupMenu?.setDeleteListener(this@HotFeedsFragment)
            }
            // The menu is told whether the current user owns this feed.
            val isHis = focusFeed.isHis(UserUtils.getUserId())
            popupMenu?.setFeed(focusFeed.relateid, focusFeed, isHis)
            popupMenu?.show(activity)
        }

        override fun onCommentClick(feed: BaseFocusFeed?, view: View?, position: Int) {
            val tmpFeed = feed ?: return
            val tmpLayoutManager = layoutManager ?: return
            // The dialog is created once; later clicks only swap in the new feed's info.
            if (commentDialog == null) {
                commentDialog = FeedCommentDialogFragment.newInstance(tmpFeed.relateid, tmpFeed.type.toString(), 0, tmpFeed.author.uid, "follow")
            } else {
                commentDialog?.setFeedInfo(tmpFeed.relateid, tmpFeed.type.toString(), tmpFeed.author.uid, "follow")
            }
            commentDialog?.show(fragmentManager!!, FeedCommentDialogFragment.getTag())
            // The clicked item must be laid out, because findViewByPosition gives null otherwise
            // and the !! below would throw. For example, with position 5, first visible 3 and top
            // 400, scrollBy(0, 400) lifts the item to the list's top. Dismiss then scrolls by
            // -400. If the item is at or above the first visible row, scrollToPosition is used
            // instead, but dismiss still scrolls by -top.
            val firstPosition = tmpLayoutManager.findFirstVisibleItemPosition()
            val topView = tmpLayoutManager.findViewByPosition(position)
            val top = topView!!.top
            // Bring the clicked item up above the comment sheet; the offset is undone on dismiss
            if (position <= firstPosition) {
                recyclerView?.scrollToPosition(position)
            } else {
                recyclerView?.scrollBy(0, top)
            }
            // The listener is replaced on every click, so dismiss undoes the offset of the latest
            // click.
            commentDialog?.setDismissListener(object : OnBottomSheetDialogFragmentListener {
                override fun onDismiss() {
                    recyclerView?.scrollBy(0, -top)
                }
            })
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // A host that does not implement FragmentListener gives null rather than an exception.
        listener = context as? FragmentListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = arguments
        if (arguments != null) {
            title = arguments.getString(titleKey)
            which = arguments.getString(whichKey)
            name = arguments.getString(nameKey)
            tab = arguments.getString(tabKey)
        }
        // Runs after onAttach, so listener is already set if the host supports it.
        section = listener?.findSection(which)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_hotfeeds, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val listWrapper = view.findViewById<RecyclerListViewWrapper<List<BaseFeed>, List<BaseFeed>>>(R.id.recycler_view_wrapper)
        layoutManager = listWrapper.CleverLoadingLinearLayoutManager(context)
        val feedStateManager = LinearFeedStateManager()
        adapter = HotFeedsAdapter(listWrapper, context!!, linearFeedListener, nameAndTab, feedStateManager)
        // The section's offset is passed on, or null when there is no section.
        val dataLoader = HotFeedsDataLoader(name, tab, which, section?.offset)
        listWrapper.setupList(layoutManager, adapter, dataLoader, null)
        recyclerView = listWrapper.recyclerView
        // Scroll events are forwarded only when the host is a HotFeedsActivity.
        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                (activity as? HotFeedsActivity)?.onScrolled(recyclerView ?: return, dx, dy)
            }
        })
        // The same feedStateManager instance is given to the adapter, so it learns about every
        // view the list recycles.
        recyclerView?.setRecyclerListener(object : RecyclerView.RecyclerListener {
            override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
                feedStateManager.onViewRecycled(holder)
            }
        })
        listWrapper.setOnRefreshCallBack(object : RecyclerListViewWrapper.OnRefreshCallBack<List<BaseFeed>, List<BaseFeed>> {
            // The activity's refreshSwipe is called after every head load, whether it succeeded or
            // not.
            override fun onHeadLoaded(obj: List<BaseFeed>?, success: Boolean, hasMore: Boolean) {
                (activity as? HotFeedsActivity)?.refreshSwipe()
            }

            override fun onFootLoaded(obj: List<BaseFeed>?, success: Boolean, hasMore: Boolean) {

            }
        })
        // scrollToTop and refreshList do nothing until this field is set.
        this.listWrapper = listWrapper
        loadingView = view.findViewById<View>(R.id.progress_delete_loading)
    }

    override fun onResume() {
        super.onResume()
        // If adapter is null, dataCount is null, which is not 0, so nothing happens. A section's
        // feeds are used once, while the adapter is still empty.
        if (adapter?.dataCount == 0) {
            val section = section
            if (section != null) {
                adapter?.updateFeeds(section.feeds, true, section.more)
            } else {
                refreshList()
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the host reference on detach stops a later findSection call from reaching a
        // detached activity.
        listener = null
    }

    fun getPageTitle(): String {
        return title
    }

    fun scrollToTop() {
        if (listWrapper == null) {
            return
        }
        // Offset 0 puts item 0 exactly at the top edge.
        layoutManager?.scrollToPositionWithOffset(0, 0)
    }

    fun refreshList() {
        listWrapper?.reloadAll()
    }

    override fun onDeleteStart() {
        setLoadingVisible(true)
    }

    override fun onDeleteSuccess(`object`: Any?) {
        setLoadingVisible(false)
        listWrapper?.addData(`object`)
    }

    override fun onDeleteFailed(errno: Int, msg: String?) {
        setLoadingVisible(false)
        // For this error code the server's own message is shown
        if ((errno == 1099) && !TextUtils.isEmpty(msg)) {
            ToastUtils.showToast(activity, msg!!)
        } else {
            ToastUtils.showToast(activity, R.string.toast_delete_failure)
        }
    }

    private fun setLoadingVisible(visible: Boolean) {
        // The loading view is not touched when the fragment is no longer valid, which covers
        // callbacks that arrive after teardown.
        if (isFragmentInvalid()) {
            return
        }
        if (visible) {
            loadingView?.visibility = View.VISIBLE
        } else {
            loadingView?.visibility = View.GONE
        }
    }

    /**
     * The host implements this; it is consulted once, in onCreate.
     */
    interface FragmentListener {

        fun findSection(which: String): HotFeedsSection?

    }

}
