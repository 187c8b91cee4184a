/*
 * Dialog-style activity anchored to the bottom of the screen that hosts MyAssignmentFragment. It
 * copies the two live-task flags from its intent into the fragment's arguments. start builds that
 * intent, and a delivered TaskEventBean of the finish type closes the activity.
 */
package com.bralefen.mytask

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import com.bralefen.R
import com.bralefen.base.BaseFragmentActivity
import com.bralefen.detail.refactor.livefeature.actionbar.TaskEventBean
import com.bralefen.utils.DisplayUtils
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyTaskDialogActivity : BaseFragmentActivity() {

    companion object {
        val livingRoomTaskKey = "living_room_task"
        val anchorLivingTaskKey = "anchor_living_task"

        @JvmStatic
        fun start(context: Context?, liveTask: Boolean?, liveRoomTask: Boolean?) {
            val intent = Intent(context, MyTaskDialogActivity::class.java)
            // liveTask goes under the anchor key and liveRoomTask under the live-room key.
            // NEW_TASK lets a context that is not an activity start it.
            intent.putExtra(anchorLivingTaskKey, liveTask)
            intent.putExtra(livingRoomTaskKey, liveRoomTask)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context?.startActivity(intent)
        }
    }

    /**
     * Fraction of screen height the window takes; on a 1920-pixel-high screen the window is 1286
     * pixels tall.
     */
    private val dialogHeightRatio = 0.67f

    override fun onCreate(savedInstanceState: Bundle?) {
        // Window size and the slide-up transition are applied before super.onCreate and
        // setContentView.
        configureWindow()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_my_task_view)
        val bundle = Bundle()
        val intent = intent
        // Defaults when the extras are absent: live-room flag on, anchor flag off.
        var canJoinTake = true
        var canJoinProcess = false
        if (intent != null) {
            canJoinProcess = intent.getBooleanExtra(anchorLivingTaskKey, false)
            canJoinTake = intent.getBooleanExtra(livingRoomTaskKey, true)
        }
        bundle.putBoolean(livingRoomTaskKey, canJoinTake)
        bundle.putBoolean(anchorLivingTaskKey, canJoinProcess)
        val fragment = MyAssignmentFragment.newInstance(bundle)
        // commitAllowingStateLoss commits even when the activity state has already been saved,
        // instead of throwing.
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss()
    }

    private fun configureWindow() {
        setTranslucentStatusBar(false)
        val window = window
        val params = window.attributes
        // Full screen width, a share of the height, pinned to the bottom edge.
        params.width = DisplayUtils.getScreenWidth()
        params.height = (DisplayUtils.getScreenHeight() * dialogHeightRatio).toInt()
        params.gravity = Gravity.BOTTOM
        window.attributes = params
        overridePendingTransition(R.anim.mini_push_up_in, R.anim.mini_push_up_out)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(eventBean: TaskEventBean?) {
        if (eventBean?.type == TaskEventBean.TYPE_MY_TASK_FINISH) {
            finish()
        }
    }
}
