/*
 * Shows one page of tasks from a TaskSession passed in through the arguments, in a
 * RecyclerListViewWrapper backed by a NewTaskAdapter. newInstance packs the position, session,
 * target mission id and assignment flag into a Bundle, and onCreate unpacks it. onCreateView
 * builds the list and wires the award listener, and onActivityCreated then calls loadTasks once
 * the views exist. Reward changes leave the page in two ways: a TaskPageListener callback that
 * carries this page's position, and EventBus posts.
 */
package com.bralefen.mytask

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.detail.refactor.livefeature.actionbar.TaskEventBean
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.manager.EventBusManager
import com.bralefen.manager.PreferenceManager
import com.bralefen.mytask.bean.NewMissionBean
import com.bralefen.mytask.bean.TaskSession
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.user.UserUtils
import com.bralefen.utils.JumpUtils
import com.bralefen.utils.LivingLog

class TaskArrayListFragment : BaseFragment() {

    private var recyclerWrapper: RecyclerListViewWrapper<TaskSession, TaskSession>? = null
    private var adapter: NewTaskAdapter? = null
    private var layoutManager: LinearLayoutManager? = null
    /**
     * Session shown by this page, read from the arguments in onCreate; null or empty missions make
     * updateEmptyView show the empty state.
     */
    var taskSession: TaskSession? = null

    private var assignment: Boolean = false

    var pageListener: TaskPageListener? = null
    /**
     * Index of this page, passed back unchanged in onPageRefresh so the listener can tell which
     * page changed.
     */
    var position: Int = 0
    /**
     * Mission to scroll to on load; scrollToMission resets it to 0, so the jump happens at most
     * once.
     */
    var toMissionId: Int = 0
    var emptyContainer: FrameLayout? = null
    var emptyTipView: TextView? = null
    var emptyButton: SimpleDraweeView? = null

    interface TaskPageListener {

        fun onPageRefresh(position: Int, hasClaimableReward: Boolean)
    }

    companion object {

        private const val taskKey = "task"

        private const val missionIdKey = "to_mission_id"

        private const val positionKey = "position"

        const val INVALID_POSITION = -1

        /**
         * Arguments go in a Bundle so they come back in onCreate; the assignment flag reuses the
         * key defined by MyAssignmentFragment.
         */
        fun newInstance(position: Int, task: TaskSession, toMissionId: Int, assignment: Boolean): TaskArrayListFragment {
            val fragment = TaskArrayListFragment()
            val bundle = Bundle()
            bundle.putInt(positionKey, position)
            bundle.putParcelable(taskKey, task)
            bundle.putInt(missionIdKey, toMissionId)
            bundle.putBoolean(MyAssignmentFragment.assignmentKey, assignment)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (!EventBusManager.getInstance().eventBus.isRegistered(activity)) {
            EventBusManager.getInstance().eventBus.register(activity)
        }
        // Without arguments the fields keep their defaults: position 0, no session, no scroll
        // target and assignment false.
        val arg = arguments
        if (arg != null) {
            position = arg.getInt(positionKey)
            taskSession = arg.getParcelable(taskKey)
            toMissionId = arg.getInt(missionIdKey)
            assignment = arg.getBoolean(MyAssignmentFragment.assignmentKey)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_task_array_list, container, false)
        recyclerWrapper = view.findViewById(R.id.mytask_fragment_recycler_view_wrapper)
        emptyContainer = view.findViewById(R.id.fl_empty_container)
        emptyTipView = view.findViewById(R.id.tv_empty_tip)
        emptyButton = view.findViewById(R.id.sdv_empty_btn)

        layoutManager = LinearLayoutManager(activity)
        // The assignment flag read in onCreate is passed to the adapter here, so onCreate must run
        // before this.
        adapter = NewTaskAdapter(recyclerWrapper, activity, assignment)
        adapter?.setAwardListener(object : NewTaskAdapter.ITaskAdatperReceivedAwardListener {
            override fun onAwardReceived() {
                LivingLog.d("BaseFragment", "TaskItemContentView已经领取奖励成功!")
                // Stores the received-award flag under the current user id, then posts an
                // indicator event for other listeners.
                PreferenceManager.setTaskAwardReceived(UserUtils.getUserId())
                EventBusManager.getInstance().eventBus.post(TaskEventBean(TaskEventBean.TYPE_MY_TASK_INDICATOR))
            }

            override fun onAwardDismissed() {
                LivingLog.d("BaseFragment", "TaskItemContentView已经领取奖励失败!")
            }

            // The listener gets a fresh hasClaimableReward() result on every refresh;
            // TaskRefreshMessage is posted only when refreshAll is true.
            override fun onRewardRefresh(refreshAll: Boolean) {
                LivingLog.e("task", "refreshAllData")
                if (pageListener != null) {
                    pageListener?.onPageRefresh(position, hasClaimableReward())
                }
                if (refreshAll) {
                    EventBusManager.getInstance().eventBus.post(TaskRefreshMessage())
                }
            }
        })
        recyclerWrapper?.swipeToLoadLayout?.setNoHeaderView()
        // The adapter is cast to the wrapper's RefreshAdapter type with both type parameters set
        // to TaskSession, so the cast is unchecked.
        @Suppress("UNCHECKED_CAST")
        recyclerWrapper?.setupList(layoutManager, adapter as RecyclerListViewWrapper.RefreshAdapter<TaskSession, TaskSession>?, null, null)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Loading waits until here so the wrapper, adapter and empty views from onCreateView
        // already exist.
        loadTasks()
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBusManager.getInstance().eventBus.isRegistered(this)) {
            EventBusManager.getInstance().eventBus.unregister(this)
        }
    }

     /**
      * The session is delivered before scrollToMission, so the adapter lookup runs after the data
      * has been handed over.
      */
     fun loadTasks() {
        recyclerWrapper?.deliverHeadData(taskSession, true, false)
        scrollToMission(toMissionId)
        updateEmptyView()
    }

    /**
     * Scans the adapter's items and returns true at the first NewMissionBean that qualifies; a
     * null adapter or container gives false.
     */
    fun hasClaimableReward(): Boolean {
        val container = adapter?.container
        if (container != null) {
            for (bean in container.items) {
                if (bean is NewMissionBean) {
                    // A bean qualifies with mission_status 1 and reward_status 0, or with
                    // reward_status 0 and special equal to "signin"; items of any other type are
                    // skipped.
                    if (bean.mission_status == 1 && bean.reward_status == 0) {
                        return true
                    }else if (bean.reward_status == 0 && !TextUtils.isEmpty(bean.special) && bean.special== "signin") {
                        return true
                    }
                }
            }
        }
        return false
    }


    private fun updateEmptyView() {
        // Elvis binds tighter than != here, so a null session or null mission list counts as size
        // 0 and shows the empty state.
        if (taskSession?.missions?.size ?: 0 != 0) {
            emptyContainer?.visibility = View.GONE
            return
        }
        emptyContainer?.visibility = View.VISIBLE
        emptyTipView?.text = taskSession?.tips?.content
        FrescoImageLoader.getInstance().loadImage(emptyButton, taskSession?.tips?.btn_img)
        emptyButton?.setOnClickListener {
            // The logged url falls back to an empty string when btn_uri is null; the listener
            // reads taskSession when the button is clicked.
            val pair = hashMapOf("url" to (taskSession?.tips?.btn_uri ?: ""))
            EventAgentWrapper.onEvent(activity, "sqpj_btn_click",pair)
            JumpUtils.H5Inner.create(taskSession?.tips?.btn_uri).start(context)
        }
    }

    fun scrollToMission(missionId: Int) {
        // Checks the stored toMissionId rather than the argument; a value of 0 means no scroll is
        // pending.
        if (toMissionId == 0) {
            return
        }
        if (adapter != null) {
            // The mission's index in the adapter container becomes the scroll position.
            val index = adapter!!.container.indexOfMissionId(missionId)
            recyclerWrapper?.recyclerView?.scrollToPosition(index)
        }
        toMissionId = 0
    }


    fun setPageListenerNotNull(taskPageListener: TaskPageListener) {
        this.pageListener = taskPageListener
    }

}
