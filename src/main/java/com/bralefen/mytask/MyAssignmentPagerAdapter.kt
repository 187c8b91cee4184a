/*
 * Pager adapter that builds one TaskArrayListFragment per task session and gives each the host's
 * page listener. Only a non-empty list replaces the sessions. Returning POSITION_NONE makes the
 * pager drop and rebuild every page after notifyDataSetChanged, so the pages follow the latest
 * list.
 */
package com.bralefen.mytask

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.PagerAdapter
import com.bralefen.mytask.bean.TaskSession

class MyAssignmentPagerAdapter(
        fm: FragmentManager?,
        var missionId: Int = 0,
        private val liveTask: Boolean = false
) : FragmentStatePagerAdapter(fm) {

    private val taskSessions = ArrayList<TaskSession>()
    private var pageListener: TaskArrayListFragment.TaskPageListener? = null
    /**
     * Index whose page receives missionId; the host sets it before supplying new sessions.
     */
    var pendingPosition: Int = 0

    fun setTaskSessions(taskSessions: List<TaskSession>?) {
        // A null or empty list is ignored, which leaves the previous pages in place.
        if (!taskSessions.isNullOrEmpty()) {
            this.taskSessions.clear()
            this.taskSessions.addAll(taskSessions)
            notifyDataSetChanged()
        }
    }

    override fun getItem(position: Int): Fragment {
        val fragment = TaskArrayListFragment.newInstance(position, taskSessions[position], takeMissionIdFor(position), liveTask)
        pageListener?.let {
            fragment.setPageListenerNotNull(it)
        }
        return fragment
    }

    override fun getPageTitle(position: Int): CharSequence? {
        val title = taskSessions[position].title
        return title
    }

    // the mission id is handed out only once, to the page at the pending position
    private fun takeMissionIdFor(position: Int): Int {
        if (position != pendingPosition) {
            return 0
        }
        // Clearing missionId after handing it out means a page rebuilt later, even at the same
        // index, gets 0.
        val resolvedMissionId = missionId
        missionId = 0
        return resolvedMissionId
    }

    fun getSessionType(position: Int): Int {
        return taskSessions[position].type
    }

    override fun getCount(): Int {
        return taskSessions.size
    }

    fun setTaskPageListener(taskPageListener: TaskArrayListFragment.TaskPageListener) {
        pageListener = taskPageListener
    }

    override fun getItemPosition(`object`: Any): Int {
        return PagerAdapter.POSITION_NONE
    }
}
