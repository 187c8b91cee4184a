package com.bralefen.mytask

import android.os.Bundle
import android.view.View
import com.bralefen.R
import com.bralefen.base.BaseFragmentActivity
import com.bralefen.utils.JumpUtils
import com.bralefen.views.TopBarView

class MyAssignmentActivity: BaseFragmentActivity() {

    var topBar: TopBarView? = null
    var missionId: Int = 0
    var taskType: Int = 0
    var special: String = ""
    companion object {
        const val EXTRA_MISSION_ID = "task_mission_id"
        const val EXTRA_TYPE = "task_type"
        const val TASK_SPECIAL = "task_special"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_assignment_container)

        // Each extra is read only when present, so absent keys keep the defaults of 0 and an empty
        // string.
        if (intent.hasExtra(EXTRA_MISSION_ID)) {
            missionId = intent.getIntExtra(EXTRA_MISSION_ID, 0)
        }

        if (intent.hasExtra(EXTRA_TYPE)) {
            taskType = intent.getIntExtra(EXTRA_TYPE, 0)
        }
        if (intent.hasExtra(TASK_SPECIAL)) {
            special = intent.getStringExtra(TASK_SPECIAL)
        }
        topBar = findViewById(R.id.top_bar_view)

        topBar?.titleView?.text = "我的任务"
        topBar?.mRightImage?.visibility = View.VISIBLE
        topBar?.mRightImage?.setImageResource(R.drawable.iv_task_tip)
        // The tip icon on the top bar opens the rules page.
        topBar?.mRightImage?.setOnClickListener {
            showRules()
        }
        val fragment = MyAssignmentFragment()
        // The fragment gets the same keys, so it reads its arguments with these constants.
        val bundle = Bundle()
        bundle.putInt(EXTRA_MISSION_ID, missionId)
        bundle.putInt(EXTRA_TYPE, taskType)
        bundle.putString(TASK_SPECIAL, special)
        fragment.arguments = bundle

        // replace keeps a single fragment in the container; commitAllowingStateLoss lets the
        // commit go through even after state is saved.
        supportFragmentManager.beginTransaction().replace(R.id.fl_container,fragment).commitAllowingStateLoss()
    }

    private fun showRules() {
        JumpUtils.H5Inner.url("http://activity.app.example/aj/index/pagenew/yhrwgz/index").showTitle(true).title("花音任务-规则说明").start()
    }
}
