/*
 * Presenter for a fan-club task page. It keeps the ids passed to loadTasks and runs use cases to
 * fetch tasks, join the club with a chosen charge option, sign in, claim rewards and apply to a
 * group chat, then reports each outcome to the attached view manager. Call attachView and
 * loadTasks before onResume or any action, because viewManager, anchorId, clubId and uid are
 * lateinit and throw until they are set. Each result is split with fold: the first lambda handles
 * failure and the second handles success.
 */
package com.bralefen.fansgroup.tasks

import com.bralefen.fansgroup.charge.FansGroupRechargeCallback
import com.bralefen.fansgroup.charge.JoinClubParams
import com.bralefen.fansgroup.charge.JoinClubUseCase
import com.bralefen.fansgroup.charge.MessageFailure
import com.bralefen.fansgroup.charge.NotEnoughMoneyFailure
import com.bralefen.fansgroup.tasks.usecase.ChargeInfo
import com.bralefen.fansgroup.tasks.usecase.ChargeInfoItem
import com.bralefen.fansgroup.tasks.usecase.ClubSignParams
import com.bralefen.fansgroup.tasks.usecase.ClubSignUseCase
import com.bralefen.fansgroup.tasks.usecase.GetTaskParams
import com.bralefen.fansgroup.tasks.usecase.GetTaskUseCase
import com.bralefen.fansgroup.tasks.usecase.PickTaskRewardParams
import com.bralefen.fansgroup.tasks.usecase.PickTaskRewardUseCase
import com.bralefen.fansgroup.tasks.usecase.Task
import com.bralefen.imchat.group.ApplyGroupChatParams
import com.bralefen.imchat.group.ApplyGroupChatUseCase
import com.bralefen.user.UserUtilsLite
import com.bralefen.wallet.MyWalletCache
import com.qihoo.qchat.utils.CommonUtils

class PresenterImpl constructor(
    val getTaskUseCase: GetTaskUseCase,
    val joinClubUseCase: JoinClubUseCase,
    val signUseCase: ClubSignUseCase,
    val pickRewardUseCase: PickTaskRewardUseCase,
    val applyGroupChatUseCase: ApplyGroupChatUseCase
) : Contract.Presenter {

    /**
     * Set to true only after a successful fetch, so refreshPage sends no further requests once
     * tasks are shown. A failed fetch leaves it false, so the next onResume or qualifying tab
     * change retries.
     */
    var loaded = false

    lateinit var viewManager: Contract.ViewManager

    /**
     * onResume passes joinStatus != 1 to showLoading, so 0 gives true and 1 gives false. The value
     * is also sent with the task request.
     */
    var joinStatus: Int = 0
    private var rechargeCallback: FansGroupRechargeCallback? = null
    private var taskCompleteCallback: TaskCompleteCallback? = null

    lateinit var anchorId: String
    lateinit var clubId: String
    lateinit var uid: String

    /**
     * Supplies the duration for the join request. While it is null, loadChargeInfo shows
     * refreshing but then returns without sending a request.
     */
    var chargeInfoItem: ChargeInfoItem? = null

    var pageIndex = 1

    override fun attachView(viewManager: Contract.ViewManager) {
        this.viewManager = viewManager
        viewManager.attachPresenter(this)
    }

    override fun loadTasks(
        anchorId: String,
        clubId: String,
        joinStatus: Int,
        pageIndex: Int,
        uid: String
    ) {
        this.anchorId = anchorId
        this.clubId = clubId
        this.joinStatus = joinStatus
        this.pageIndex = pageIndex
        this.uid = uid
    }

    override fun onResume() {
        refreshPage()
        viewManager.showLoading(joinStatus != 1)
    }

    private fun refreshPage() {
        if (!loaded) {
            // This local uid shadows the field, so the fetch uses the currently logged-in id
            // rather than the one given to loadTasks. onTaskReward still uses the field.
            val uid = UserUtilsLite.getUserId()
            getTaskUseCase.run(GetTaskParams(anchorId, clubId, uid, joinStatus, pageIndex)) {
                it.fold({
                    viewManager.showTaskList(null, false, false)
                }, {
                    loaded = true
                    // preselect the charge option of the first charge info entry
                    val item = it.firstOrNull{ it is ChargeInfo && !it.isFailure }
                    if (item != null) {
                        val chargeInfo = item as ChargeInfo
                        // selectedIndex indexes itemList, so a selectedIndex of 2 takes the third
                        // entry. That entry stays selected until onChargeItemSelected replaces it.
                        chargeInfoItem = chargeInfo.itemList[chargeInfo.selectedIndex] as ChargeInfoItem
                    }
                    viewManager.showTaskList(it, true, false)
                })
            }
        }
    }

    override fun onChargeItemSelected(chargeInfoItem: ChargeInfoItem) {
        this@PresenterImpl.chargeInfoItem = chargeInfoItem
    }

    override fun loadChargeInfo() {
        // A logged-out user gets the content view, and no join request is made.
        if (!UserUtilsLite.isLoggedIn()) {
            viewManager.showContent()
            return
        }
        viewManager.showRefreshing()
        val chargeInfoItem = this.chargeInfoItem ?: return
        val params = JoinClubParams(anchorId, clubId, chargeInfoItem.duration)
        joinClubUseCase.run(params) {
            it.fold({
                // The failure type picks the view reaction. For every failure, the recharge
                // callback is still notified and refreshing is hidden.
                when (it) {
                    is NotEnoughMoneyFailure -> viewManager.showEmpty()
                    is MessageFailure -> viewManager.showToast(it.message)
                    else -> viewManager.showError(it)
                }
                rechargeCallback?.onRechargeFailed(it)
                viewManager.hideRefreshing()
            }, {
                // The wallet cache is refreshed after a successful join, before the callback is
                // told of success.
                MyWalletCache.getInstance().refresh()
                viewManager.hideLoading()
                viewManager.hideRefreshing()
                rechargeCallback?.onRechargeSuccess(it)
            })
        }
    }

    override fun onTaskClick(task: Task) {
        viewManager.showRefreshing()
        signUseCase.run(ClubSignParams(anchorId, clubId)) {
            it.fold({
                viewManager.hideRefreshing()
                if (it is MessageFailure) {
                    viewManager.showMessage(it.message)
                } else {
                    viewManager.showError(it)
                }
            }, {
                viewManager.hideRefreshing()
                // The task-complete callback is always told true before the sign result is shown.
                // onTaskReward follows the same order.
                taskCompleteCallback?.onComplete(true)
                viewManager.showSignResult(it)
            })
        }
    }

    override fun setRechargeCallback(rechargeCallback: FansGroupRechargeCallback) {
        this.rechargeCallback = rechargeCallback
    }

    override fun onTaskReward(task: Task) {
        viewManager.showRefreshing()
        pickRewardUseCase.run(PickTaskRewardParams(anchorId, clubId, task.taskId, uid)) {
            it.fold({
                viewManager.hideRefreshing()
                if (it is MessageFailure) {
                    viewManager.showFailure(it.message)
                } else {
                    viewManager.showError(it)
                }
            }, {
                viewManager.hideRefreshing()
                taskCompleteCallback?.onComplete(true)
                viewManager.showRewardResult(it, task)
            })
        }
    }

    override fun setTaskCompleteCallback(taskCompleteCallback: TaskCompleteCallback) {
        this.taskCompleteCallback = taskCompleteCallback
    }

    override fun onTabSelected(tab: Int) {
        // Selecting tab 1 never refetches. Any other tab calls refreshPage, which does nothing
        // once loaded is true.
        if (tab != 1) {
            refreshPage()
        }
    }

    override fun onDestroy() {
        // Only the recharge callback is cleared here. The task-complete callback stays set.
        rechargeCallback = null
    }

    override fun refresh() {
        // A new trace id is generated on every call and sent with anchorId.
        val req = CommonUtils.genTraceId()
        applyGroupChatUseCase.run(ApplyGroupChatParams(anchorId, req)) {
            // Failure hides the content, while success shows the retry view.
            it.fold({
                viewManager.hideContent()
            }, {
                viewManager.showRetry()
            })
        }
    }
}
