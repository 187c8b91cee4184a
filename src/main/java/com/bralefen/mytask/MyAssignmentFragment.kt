/*
 * Shows the user's task sessions as tabs in a pager and keeps the loading, error and empty
 * overlays in step with a presenter. onViewCreated builds the presenter and pager adapter and asks
 * for data. The presenter answers through refresh and the show and hide methods. refresh counts
 * claimable rewards, picks the page to open, hands the sessions to the adapter and marks tabs that
 * have something to claim. A TaskRefreshMessage on the event bus reloads the data and returns to
 * the page of the same session type.
 */
package com.bralefen.mytask

import android.os.Bundle
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bralefen.R
import com.bralefen.base.BaseFragment
import com.bralefen.manager.EventBusManager
import com.bralefen.manager.PreferenceManager
import com.bralefen.mytask.bean.NewMissionBean
import com.bralefen.mytask.bean.TaskSession
import com.bralefen.mytask.slidingTabLayout.OnTabSelectListener
import com.bralefen.mytask.slidingTabLayout.SlidingTabLayout
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.user.UserUtils
import com.bralefen.utils.LivingLog
import com.bralefen.views.common.ViewEmpty
import com.bralefen.views.common.ViewError
import com.bralefen.views.common.ViewLoading
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyAssignmentFragment : BaseFragment(), AllTaskContract.View, TaskArrayListFragment.TaskPageListener {
    companion object {
        /**
         * Bundle keys for the live-room and anchor flags that onViewCreated reads.
         */
        val livingRoomTaskKey = "living_room_task"
        val anchorLivingTaskKey = "anchor_living_task"
        val assignmentKey = "assignment"

        @JvmStatic
        fun newInstance(bundle: Bundle): MyAssignmentFragment {
            val fragment = MyAssignmentFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    var tabLayout: SlidingTabLayout? = null
    var viewPager: ViewPager? = null
    var pagerAdapter: MyAssignmentPagerAdapter? = null
    var presenter: AllTaskPresenter? = null

    var errorView: ViewError? = null
    var emptyView: ViewEmpty? = null
    var loadingView: ViewLoading? = null

    /**
     * Count of rewards that can be claimed across all sessions; updateAwardCount rebuilds it on
     * each refresh and onDestroy resets it.
     */
    var awardCount: Int = 0

    /**
     * Mission id, task type and special tag requested in the arguments. resolveInitialPosition
     * resets each one when it matches, so each steers only the first refresh that matches it.
     */
    var missionId: Int? = 0
    var taskType: Int? = 0
    var taskSpecial: String? = ""

    var livingRoomTask: Boolean = false
    var anchorLivingTask: Boolean = false

    /**
     * Both stay at -1 until a TaskRefreshMessage arrives, so refresh keeps the resolved start
     * page. Once set they are not cleared, so every later refresh also tries to return to the same
     * session type.
     */
    var currentPosition: Int = -1
    var currentTaskType: Int = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The check avoids registering the same subscriber twice, which the bus does not allow.
        if (!EventBusManager.getInstance().eventBus.isRegistered(this)) {
            EventBusManager.getInstance().eventBus.register(this)
        }
        val arguments = arguments
        // With no arguments these become null. A null missionId still counts as set in
        // resolveInitialPosition, and a null taskType matches no session type.
        missionId = arguments?.getInt("task_mission_id", 0)
        taskType = arguments?.getInt("task_type", 0)
        taskSpecial = arguments?.getString("task_special")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_assignment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val bundle = arguments
        if (null != bundle) {
            livingRoomTask = bundle.getBoolean(livingRoomTaskKey)
            anchorLivingTask = bundle.getBoolean(anchorLivingTaskKey)
        }

        errorView = view.findViewById(R.id.error_view)
        emptyView = view.findViewById(R.id.empty_view)
        loadingView = view.findViewById(R.id.loading_view)
        val refreshBtn = view.findViewById<TextView>(R.id.refresh_btn)
        // Retry reruns the same presenter request with the same flags.
        refreshBtn.setOnClickListener {
            requestTasks(livingRoomTask, anchorLivingTask)
        }

        tabLayout = view.findViewById(R.id.tab_layout)
        viewPager = view.findViewById(R.id.viewpager)

        tabLayout?.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                // Tab events can arrive after the fragment is detached, when activity would be
                // null.
                if (isAdded.not()) {
                    return
                }
                val map = HashMap<String, String>()
                // Sends an analytics event with the trimmed title of the selected page.
                map["title"] = pagerAdapter?.getPageTitle(position).toString().trim()
                EventAgentWrapper.onEvent(activity, "xs_task_page_enter", map)
            }

            override fun onTabReselect(position: Int) {
            }

            override fun onTabUpdate() {
            }

        })

        presenter = AllTaskPresenter().apply {
            attachView(this@MyAssignmentFragment)
        }
        // The adapter gets the launch mission id so it can pass it to one page. Its live flag is
        // true when either live flag is set.
        pagerAdapter = MyAssignmentPagerAdapter(childFragmentManager, missionId ?: 0, livingRoomTask || anchorLivingTask).apply {
            setTaskPageListener(this@MyAssignmentFragment)
        }
        viewPager?.adapter = pagerAdapter
        requestTasks(livingRoomTask, anchorLivingTask)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBusManager.getInstance().eventBus.isRegistered(this)) {
            EventBusManager.getInstance().eventBus.unregister(this)
        }
        awardCount = 0
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(msg: TaskRefreshMessage) {
        if (isFragmentInvalid()) {
            return
        }
        // Remember the page and its session type before reloading, so refresh can return to the
        // same type even if the order of sessions changes.
        currentPosition = viewPager?.currentItem ?: 0
        currentTaskType = pagerAdapter?.getSessionType(currentPosition) ?: -1
        requestTasks(livingRoomTask, anchorLivingTask)
    }

    private fun requestTasks(livingRoomTask: Boolean, anchorLivingTask: Boolean) {
        presenter?.refreshData(livingRoomTask, anchorLivingTask)
    }

    /**
     * Called by the presenter with the sessions and a session type that serves as the last
     * fallback for the start page. The award count is updated before the empty check, so an empty
     * list still stores 0.
     */
    override fun refresh(taskSessions: List<TaskSession>?, type: Int?) {
        if (isFragmentInvalid()) {
            return
        }
        updateAwardCount(taskSessions)
        if (taskSessions.isNullOrEmpty()) {
            showEmpty()
            return
        }
        var defaultPosition = resolveInitialPosition(taskSessions, type)
        // pendingPosition must be set before the adapter gets the new list, so the adapter hands
        // the mission id to the fragment of the resolved page and not to another one.
        pagerAdapter?.pendingPosition = defaultPosition
        pagerAdapter?.setTaskSessions(taskSessions)
        tabLayout?.setViewPager(viewPager)
        var tabIndex = 0
        // Dots are only shown here; the only path that hides one is onPageRefresh.
        taskSessions?.forEach {
            if (hasClaimableMission(it)) {
                updateTabDot(tabIndex, true)
            }
            tabIndex++
        }
        // after a refresh, stay on the page that shows the previously selected session type
        if (currentPosition >= 0) {
            defaultPosition = currentPosition
            // Example: the user was on index 1, showing type 5. If type 5 now sits at index 3, the
            // pager moves to 3; if no session has type 5, it stays at index 1.
            val matchedPosition = taskSessions?.indexOfFirst { it.type == currentTaskType } ?: -1
            if (matchedPosition >= 0) {
                defaultPosition = matchedPosition
            }
        }
        viewPager?.currentItem = defaultPosition
    }

    /**
     * A session counts as claimable if one of its missions is finished (status 1) but unrewarded,
     * or is an unrewarded signin mission of any status. The tab dots depend on this.
     */
    private fun hasClaimableMission(taskSession: TaskSession): Boolean {
        taskSession.missions.forEach {
            if (it.mission_status == 1 && it.reward_status == 0) {
                return true
            }
            if (it.reward_status == 0 && !TextUtils.isEmpty(it.special) && it.special == "signin") {
                return true
            }
        }
        return false
    }

    /**
     * Picks the page to open first: the one holding the requested mission, a page with a reward to claim,
     * the requested task type or special mission, and finally the page of the given session type.
     */
    private fun resolveInitialPosition(taskSessions: List<TaskSession>?, type: Int?): Int {
        if (taskSessions == null) {
            return 0
        }

        // A launch mission id wins: open the session that contains it, or else the first session
        // with something to claim. Either way the id is cleared so later refreshes ignore it; if
        // neither matches, the id stays and the type fallback below runs. Example: id 42 found in
        // session 2 returns 2.
        if (missionId != 0) {
            for (i in taskSessions.indices) {
                val dailyMission = taskSessions[i]

                for (mission in dailyMission.missions) {
                    if (missionId == mission.id) {
                        missionId = 0
                        return i
                    }
                }
            }

            var position = 0
            for (taskSession in taskSessions) {
                if (hasClaimableMission(taskSession)) {
                    missionId = 0
                    return position
                }
                position++
            }
        } else if (taskType != null && taskType == 0) {
            // With task type 0, a special tag selects the session holding a mission with that tag.
            // That mission's id goes to the adapter, which gives it to the page at the index
            // returned here.
            if (!TextUtils.isEmpty(taskSpecial)) {
                loop@for (i in taskSessions.indices) {
                    val taskSession = taskSessions[i]
                    val missions = taskSession.missions ?: continue
                    for (mission in missions) {
                        if (TextUtils.equals(taskSpecial, mission.special)) {
                            pagerAdapter?.missionId = mission.id
                            taskSpecial = ""
                            return i
                        }
                    }
                }
            }
        } else {
            // Any other task type opens the first session of that type. taskType is then reset to
            // 0, so later refreshes take the special-tag branch.
            var position = 0
            val dailyMissions = taskSessions
            for (dailyMission in dailyMissions) {
                if (taskType == dailyMission.type) {
                    taskType = 0
                    return position
                }
                position++
            }
        }

        // Last fallback is the presenter's type, skipped when it is null or -1. With no match, the
        // first page opens.
        if (type != null && type != -1) {
            var position = 0
            taskSessions.forEach {
                if (it != null && type == it.type) {
                    return position
                }
                position++
            }
        }

        return 0
    }

    private fun updateTabDot(position: Int, isUpdate: Boolean) {
        if (isUpdate) {
            tabLayout?.showDot(position)
        } else {
            tabLayout?.hideDot(position)
        }

    }

    /**
     * Counts finished unrewarded missions plus unrewarded signin missions still at status 0, and
     * stores the total per user. Example: missions (status 1, reward 0), (status 0, reward 0,
     * signin) and (status 1, reward 1) give 2. A null list leaves the stored count untouched.
     */
    private fun updateAwardCount(taskSessions: List<TaskSession>?) {
        awardCount = 0
        if (taskSessions != null) {
            taskSessions.forEach {
                val missions = it.missions
                val list = ArrayList<NewMissionBean>()
                missions.forEach {
                    if (it.mission_status == 1) {
                        if (it.reward_status == 0) {
                            list.add(it)
                        }
                    } else if (it.mission_status == 0) {
                        if (it.reward_status == 0) {
                            if (!TextUtils.isEmpty(it.special) && it.special == "signin") {
                                list.add(it)
                            }
                        }
                    }
                }
                awardCount += list.size
            }
            LivingLog.d("BaseFragment", "OnRefreshCallBack,awardCanReceivedCount=$awardCount")
            PreferenceManager.setTaskAwardCount(UserUtils.getUserId(), awardCount)
        }
    }

    /**
     * Pages report through TaskPageListener whether their tab should show a dot.
     */
    override fun onPageRefresh(pagePosition: Int, isUpdate: Boolean) {
        updateTabDot(pagePosition, isUpdate)
    }

    /**
     * Each view-state method leaves at most one of the three overlays visible.
     */
    override fun showLoading() {
        emptyView?.visibility = View.GONE
        errorView?.visibility = View.GONE
        loadingView?.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        emptyView?.visibility = View.GONE
        errorView?.visibility = View.GONE
        loadingView?.visibility = View.GONE
    }

    override fun showError() {
        emptyView?.visibility = View.GONE
        errorView?.visibility = View.VISIBLE
        loadingView?.visibility = View.GONE
    }

    override fun showEmpty() {
        emptyView?.visibility = View.VISIBLE
        errorView?.visibility = View.GONE
        loadingView?.visibility = View.GONE
    }
}
