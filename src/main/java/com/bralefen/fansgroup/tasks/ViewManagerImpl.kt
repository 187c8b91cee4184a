/*
 * Implements the view side of a task list screen, used by a presenter that calls back into the
 * show and hide methods. onAttach supplies the context, initState sets the flags, and
 * onViewCreated builds a RecyclerListViewWrapper from a TaskAdapter, the taskListener callbacks,
 * dataLoader and an ItemDecoration. Clicks in rows flow back to the presenter through
 * taskListener. Several methods act differently than their names suggest: hideLoading reports a
 * recharge success, showEmpty opens a payment dialog, and showLoading drives the decoration
 * header. release drops the context and the header bitmap.
 */
package com.bralefen.fansgroup.tasks

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.bralefen.fansgroup.R
import com.bralefen.fansgroup.charge.ChargeInterface
import com.bralefen.fansgroup.charge.NoEnoughDialog
import com.bralefen.fansgroup.tasks.usecase.ChargeInfo
import com.bralefen.fansgroup.tasks.usecase.ChargeInfoItem
import com.bralefen.fansgroup.tasks.usecase.ClubSignResult
import com.bralefen.fansgroup.tasks.usecase.GroupChat
import com.bralefen.fansgroup.tasks.usecase.PickTaskRewardResult
import com.bralefen.fansgroup.tasks.usecase.Task
import com.bralefen.fansgroup.tasks.usecase.TaskListItem
import com.bralefen.imchat.ui.ImChatDialog
import com.bralefen.kotlin.Failure
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.mvp.BasePresenter
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.JobWorker
import com.bralefen.utils.StringUtilsLite
import com.bralefen.utils.ToastUtils

/**
 * chargeInterface serves showEmpty and showContent, and groupChatInterface serves openGroupChat.
 */
class ViewManagerImpl(private val chargeInterface: ChargeInterface,
                      private val groupChatInterface: GroupChatInterface) : Contract.ViewManager {

    companion object {

        /**
         * With MODE_OPEN, a click on an open group chat enters it through groupChatInterface. With
         * MODE_DIALOG (matched by the literal 2 below), the click shows an ImChatDialog instead.
         */
        const val MODE_OPEN = 1

        const val MODE_DIALOG = 2
    }

    /**
     * Assigned only in onViewCreated, so showTaskList must not run before it.
     */
    private lateinit var rlw: RecyclerListViewWrapper<List<TaskListItem>, List<TaskListItem>>

    /**
     * Must be set through attachPresenter before any listener callback or refresh fires, or the
     * lateinit access throws.
     */
    lateinit var presenter: Contract.Presenter

    /**
     * Set by onAttach and cleared by release. Most uses are guarded by a null check, so they do
     * nothing after release.
     */
    var context: Context? = null

    /**
     * Made clickable in onViewCreated. It is visible from showRefreshing until hideRefreshing.
     */
    private var actingView: View? = null

    var taskAdapter: TaskAdapter? = null

    var itemDecoration: ItemDecoration? = null

    var imChatDialog: ImChatDialog? = null

    /**
     * Read only when onViewCreated builds the TaskAdapter. initState must therefore run first for
     * a new value to take effect.
     */
    var adapterType = 1

    private var isAdmin = false

    private var isFreezeMode = false

    /**
     * Any value other than 1 or 2 makes a click on a state-1 group chat do nothing.
     */
    private var chatMode = 1

    private val taskListener = object : TaskAdapter.Listener {
        override fun onGroupChatClick(groupChat: GroupChat) {
            // State 2 reloads through the presenter, and state 1 enters the chat. Any other state
            // is ignored.
            when (groupChat.state) {
                2 -> {
                    presenter.refresh()
                }
                1 -> {
                    when (chatMode) {
                        MODE_OPEN -> {
                            openGroupChat(groupChat)
                        }
                        2 -> {
                            showImChatDialog(groupChat)
                        }
                    }
                }
            }
        }

        override fun onRechargeClick(context: Context, chargeInfo: ChargeInfo) {
            // A failed charge info is not reloaded. Any other value asks the presenter for fresh
            // charge info.
            if (chargeInfo.isFailure) {
                return
            }
            presenter.loadChargeInfo()
        }

        override fun onTaskClick(task: Task, view: View) {
            // Tasks with the default id go to onTaskClick. All others are treated as a reward
            // claim.
            if (task.isDefaultTaskId()) {
                presenter.onTaskClick(task)
            } else {
                presenter.onTaskReward(task)
            }
        }

        override fun onPriceSelected(chargeInfoItem: ChargeInfoItem) {
            presenter.onChargeItemSelected(chargeInfoItem)
        }
    }

    /**
     * Load-more fetches nothing. A refresh (the error view's Retry) asks the presenter to load the
     * tasks again until one load succeeds. Rows arrive only through showTaskList.
     */
    val dataLoader = object : RecyclerListViewWrapper.RefreshListener<List<TaskListItem>, List<TaskListItem>> {

        override fun requestLoadMore(callback: RecyclerListViewWrapper.RefreshCallback<List<TaskListItem>, List<TaskListItem>>?) {
        }

        override fun requestRefresh(callback: RecyclerListViewWrapper.RefreshCallback<List<TaskListItem>, List<TaskListItem>>?, readCache: Boolean) {
            // The callback is ignored, and the presenter's onResume does the reload instead.
            presenter.onResume()
        }
    }

    fun bindPresenter(presenter: Contract.Presenter) {
        this.presenter = presenter
    }

    override fun attachPresenter(presenter: Contract.Presenter) {
        bindPresenter(presenter)
    }

    private fun openGroupChat(chat: GroupChat) {
        context?.let {
            groupChatInterface.onEnterGroupChat(it, chat.chatId)
        }
    }

    private fun showImChatDialog(chat: GroupChat) {
        val screenMode = DisplayUtils.getScreenMode()
        // A dialog that is still showing is dismissed, with any exception printed and swallowed,
        // before it is replaced. A dialog that is not showing is simply overwritten.
        imChatDialog?.takeIf { it.isShowing }?.apply {
            try {
                dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            imChatDialog = null
        }
        (context as? FragmentActivity)?.let {
            // Takes isAdmin and isFreezeMode from initState, the chat id as a string, and the
            // screen mode read before the old dialog is dismissed.
            imChatDialog = ImChatDialog(it, 4, null, 1, isAdmin, isFreezeMode,
                    1, chat.chatId.toString(), screenMode).apply {
                updateChat(3)
                show()
            }
        }
    }

    override fun getLayoutResId() = R.layout.fragment_fans_group_tasks

    override fun onViewCreated(view: View) {
        rlw = view.findViewById(R.id.recycler_list_view_wrapper)
        val ctx: Context = view.context
        rlw.run {
            setNoHeaderView()
            setLoadingWrapContent(ctx.resources.getDimensionPixelOffset(R.dimen.fans_group_loading_margin))
            swipeToLoadLayout.setBackgroundColor(Color.WHITE)
            // The adapter and decoration are kept in fields so that later notify calls and header
            // changes reach the same instances.
            setupList(LinearLayoutManager(ctx),
                    TaskAdapter(taskListener, this, ctx, adapterType).also { taskAdapter = it },
                    dataLoader,
                    ItemDecoration(false,
                            ctx.resources.getColor(R.color.alpha50_black),
                            ctx.resources.getColor(R.color.fans_group_chat_divider),
                            2).also { itemDecoration = it })
        }
        actingView = view.findViewById<View>(R.id.acting_view).apply {
            isClickable = true
        }
    }

    override fun onAttach(context: Context?) {
        this.context = context
    }

    override fun initState(isAdmin: Boolean, isFreezeMode: Boolean, adapterType: Int, chatMode: Int) {
        this.isAdmin = isAdmin
        this.isFreezeMode = isFreezeMode
        this.adapterType = adapterType
        this.chatMode = chatMode
    }

    override fun showTaskList(list: List<TaskListItem>?, hasMore: Boolean, sameCache: Boolean) {
        // The list is handed to the wrapper as head data, so each call replaces what the list
        // shows.
        rlw.deliverHeadData(list, hasMore, sameCache)
    }

    override fun showEmpty() {
        context?.let {
            // Opens the not-enough dialog, with chargeInterface as its payment handler.
            NoEnoughDialog(it).apply {
                // ChargeInterface extends NoEnoughDialog.RequestPaymentInterface.
                paymentInterface = chargeInterface
                show()
            }
        }
    }

    override fun showToast(msg: String) {
        ToastUtils.showToast(context, msg)
    }

    override fun showError(failure: Failure) {
        // The failure's details are not used, so every failure shows the same retry message.
        StringUtilsLite.getString(R.string.fans_net_error_retry2).apply {
            showToast(this)
        }
    }

    override fun hideLoading() {
        // Shows the recharge success string.
        StringUtilsLite.getString(R.string.fans_group_recharge_success).apply {
            showToast(this)
        }
    }

    override fun showMessage(msg: String) {
        showToast(msg)
    }

    override fun showSignResult(clubSignResult: ClubSignResult) {
        // On success, the adapter updates the daily check row. Otherwise a fixed failure toast is
        // shown.
        if (clubSignResult.success) {
            taskAdapter?.notifyDailyCheckChanged()
        } else {
            showToast("打卡失败请稍后重试")
        }
    }

    override fun showFailure(msg: String) {
        showToast(msg)
    }

    override fun showRewardResult(result: PickTaskRewardResult, task: Task) {
        // On success, only the matching task row is updated in the adapter.
        if (result.result) {
            taskAdapter?.notifyTaskReceived(task)
        } else {
            showToast("领取任务奖励失败，请稍后重试")
        }
    }

    override fun hideContent() {
        showToast("申请加入失败，请稍后重试")
    }

    override fun showRetry() {
        // Shows the submitted-and-waiting message, then the adapter marks the group chat as
        // applied.
        context?.resources?.getString(R.string.fans_commit_success_wait)?.let {
            showToast(it)
        }
        taskAdapter?.notifyGroupChatApplied()
    }

    override fun release() {
        context = null
        // Frees the header bitmap. A decode still pending in showLoading sees the null context and
        // drops its result.
        itemDecoration?.also {
            it.clearHeaderBitmap()
        }
    }


    override fun showContent() {
        // Starts the charge flow, but only while a context is attached.
        context?.let {
            chargeInterface.charge(it)
        }
    }

    override fun showRefreshing() {
        actingView?.visibility = View.VISIBLE
    }

    override fun hideRefreshing() {
        actingView?.visibility = View.GONE
    }

    /**
     * headerEnabled is set even without a context. The icon is decoded only when the header is
     * enabled, a context exists and no bitmap is held yet.
     */
    override fun showLoading(showFrozenTask: Boolean) {
        itemDecoration?.also {
            it.headerEnabled = showFrozenTask
            context?.resources?.also { res ->
                if (showFrozenTask) {
                    if (it.headerBitmap == null) {
                        // decode the frozen-task icon off the main thread
                        JobWorker.submit_IO(Runnable {
                            val decodeResource = BitmapFactory.decodeResource(res, R.drawable.icon_ydj)
                            // The decoded bitmap is posted back to the main looper and stored only
                            // if the view has not been released.
                            Handler(Looper.getMainLooper()).post {
                                if (context != null) {
                                    it.headerBitmap = decodeResource
                                }
                            }
                        })
                    }
                }
            }
        }
    }
}
