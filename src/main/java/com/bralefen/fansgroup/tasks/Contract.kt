/*
 * Declares the MVP pair behind the fans-group task screen. The fragment creates neither side
 * itself but drives both through these interfaces. It attaches the ViewManager to the Presenter
 * and forwards lifecycle events to each. The Presenter loads tasks and charge info and pushes the
 * results back as task lists, reward and sign results, or loading, error and empty states.
 */
package com.bralefen.fansgroup.tasks

import android.content.Context
import android.view.View

import com.bralefen.fansgroup.charge.FansGroupRechargeCallback
import com.bralefen.fansgroup.tasks.usecase.ChargeInfoItem
import com.bralefen.fansgroup.tasks.usecase.ClubSignResult
import com.bralefen.fansgroup.tasks.usecase.PickTaskRewardResult
import com.bralefen.fansgroup.tasks.usecase.Task
import com.bralefen.fansgroup.tasks.usecase.TaskListItem
import com.bralefen.kotlin.Failure
import com.bralefen.mvp.BasePresenter
import com.bralefen.mvp.BaseViewManger

class Contract {
    interface ViewManager: BaseViewManger<Presenter> {
        fun showToast(message: String)
        fun showMessage(message: String)
        fun showFailure(message: String)

        fun onAttach(context: Context?)
        fun onViewCreated(view: View)
        /**
         * Called from the fragment's onCreate, before onViewCreated has supplied any view.
         */
        fun initState(isLandscapeVideo: Boolean, isHorizontal: Boolean, joinedStatus: Int, imChatStyle: Int)
        fun getLayoutResId(): Int

        fun showLoading(isShow: Boolean)
        fun showRefreshing()
        fun hideRefreshing()
        fun showContent()
        fun hideContent()
        fun hideLoading()
        fun showError(failure: Failure)
        fun showEmpty()
        fun showRetry()

        /**
         * hasMore and showToast are passed through as given; the list may be null.
         */
        fun showTaskList(taskList: List<TaskListItem>?, hasMore: Boolean, showToast: Boolean)
        fun showRewardResult(result: PickTaskRewardResult, task: Task)
        fun showSignResult(result: ClubSignResult)

        fun release()
    }

    interface Presenter: BasePresenter {
        fun setRechargeCallback(rechargeCallback: FansGroupRechargeCallback)
        fun setTaskCompleteCallback(taskCompleteCallback: TaskCompleteCallback)

        fun onTabSelected(position: Int)
        fun onChargeItemSelected(item: ChargeInfoItem)

        fun onResume()
        fun onDestroy()

        /**
         * Must run before loadTasks, since the fragment calls attachView in onAttach and loadTasks
         * only later, in onCreate.
         */
        fun attachView(viewManager: ViewManager)
        /**
         * joinedStatus takes the fragment's STATUS_NOT_JOINED or STATUS_JOINED values, with 0 when
         * the argument is absent.
         */
        fun loadTasks(anchorId: String, clubId: String, joinedStatus: Int, level: Int, userId: String)
        fun refresh()
        fun loadChargeInfo()
        fun onTaskClick(task: Task)
        fun onTaskReward(task: Task)
    }
}
