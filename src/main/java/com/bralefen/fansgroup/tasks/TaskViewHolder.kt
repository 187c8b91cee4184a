/*
 * Shows one Task as a list row and keeps the Task it last bound, so clicks and partial updates act
 * on it. bind sets the whole row from the task's enabled flag and its missionStatus and
 * rewardStatus, and shows the default task as a check-in. markChecked and markReceived are reached
 * through the adapter's payloads. They change that same Task and only the views that differ, so a
 * later full bind shows the same state.
 */
package com.bralefen.fansgroup.tasks

import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.fansgroup.R
import com.bralefen.fansgroup.tasks.usecase.Task
import com.bralefen.utils.StringUtilsLite

class TaskViewHolder(view: View, val listener: Listener) : TaskListItemViewHolder(view) {

    companion object {
        val layoutRes = R.layout.view_fans_group_task_item
    }

    /**
     * This is the same object held in the adapter's list, so changes from markChecked and
     * markReceived are seen there too; it is null until the first bind, so clicks before that do
     * nothing.
     */
    private var task: Task? = null
    private val iconView: SimpleDraweeView = view.findViewById(R.id.task_icon_sdv)
    private val titleView = view.findViewById<TextView>(R.id.task_title_tv)
    private val descView = view.findViewById<TextView>(R.id.task_desc_tv)
    /**
     * Clicks report the bound task and the whole row view, not the button.
     */
    private val actionButton = view.findViewById<TextView>(R.id.task_btn).apply {
        setOnClickListener {
            task?.also { listener.onTaskClick(it, itemView) }
        }
    }
    private val scoreView = view.findViewById<TextView>(R.id.task_score_tv)
    private val statusView = view.findViewById<ImageView>(R.id.task_status)
    private val progressView = view.findViewById<TextView>(R.id.task_progress)
    /**
     * Both labels are read from resources once per holder.
     */
    private val receiveText = view.context.resources.getText(R.string.fans_group_task_receive)
    private val receivedText = view.context.resources.getText(R.string.fans_group_task_received)

    fun bind(task: Task) {
        val enabled = task.enabled
        this.task = task
        // Reset on every bind, because the default-task branch below swaps in another image and a
        // recycled holder would keep it.
        statusView.setImageResource(R.drawable.fans_group_has_reveived)
        // Disabled tasks show a fixed expiry image instead of their own icon, plus a normal-weight
        // title.
        if (enabled) {
            FrescoImageLoader.getInstance().loadImage(
                iconView,
                task.icon
            )
            titleView.setTypeface(titleView.typeface, Typeface.BOLD)
        } else {
            titleView.setTypeface(titleView.getTypeface(), Typeface.NORMAL)
            FrescoImageLoader.getInstance().loadImage(
                iconView,
                FrescoImageLoader.getResourceUrl(R.drawable.fans_group_member_task_expire)
            )
        }
        titleView.isEnabled = enabled
        descView.isEnabled = enabled
        actionButton.isEnabled = enabled
        scoreView.isEnabled = enabled
        progressView.isEnabled = enabled
        descView.text = task.desc
        titleView.text = task.title
        val integer = task.awardNum
        // A null award leaves the score blank; 20 shows as + 20.
        scoreView.text = if(integer==null) "" else "+ $integer"
        // Reads (2/5) for progressNum 2 and progressGoal 5.
        progressView.text = "(${task.progressNum}/${task.progressGoal})"

        // Status 0 disables the button; status 1 with reward 0 lets the button follow enabled; 1
        // with reward 1 hides it behind the received mark; any other pair leaves text and
        // visibility as they were.
        when (task.missionStatus) {
            0 -> {
                actionButton.isEnabled = false
                actionButton.text = receiveText
                statusView.visibility = View.GONE
            }
            1 -> when (task.rewardStatus) {
                0 -> {
                    actionButton.text = receiveText
                    actionButton.isEnabled = enabled
                    actionButton.visibility = View.VISIBLE
                    statusView.visibility = View.INVISIBLE
                }
                1 -> {
                    actionButton.text = receivedText
                    actionButton.isEnabled = false
                    actionButton.visibility = View.INVISIBLE
                    statusView.visibility = View.VISIBLE
                }
            }
        }
        // 默认任务为签到任务
        if (task.isDefaultTaskId()) {
            // For the default task, missionStatus 1 alone counts as checked in, whatever
            // rewardStatus holds, and this block overrides the button and status set above.
            val checked = task.missionStatus == 1
            actionButton.text = StringUtilsLite.getString(if (checked) R.string.fans_already_check else R.string.fans_check)
            actionButton.isEnabled = checked.not() && enabled
            actionButton.visibility = if (checked) View.INVISIBLE else View.VISIBLE
            statusView.visibility = if (checked) View.VISIBLE else View.INVISIBLE
            statusView.setImageResource(R.drawable.fans_group_has_daka)
            actionButton.isEnabled = enabled
            progressView.visibility = View.GONE
        } else {
            progressView.visibility = View.VISIBLE
        }
    }

    fun markChecked() {
        // Does nothing unless the bound task is the default one; it then marks mission and reward
        // done and fills progress, so goal 1 shows (1/1).
        if (task?.isDefaultTaskId() == true) {
            task?.also {
                it.missionStatus = 1
                it.rewardStatus = 1
                it.progressNum = it.progressGoal
                progressView.text = "(${it.progressNum}/${it.progressGoal})"
            }
            actionButton.text = StringUtilsLite.getString(R.string.fans_already_check)
            actionButton.isEnabled = false
            actionButton.visibility = View.INVISIBLE
            statusView.visibility = View.VISIBLE
            statusView.setImageResource(R.drawable.fans_group_has_daka)
        }
    }

    fun markReceived() {
        // Sets the same state that bind's missionStatus 1, rewardStatus 1 case shows, so a later
        // full bind matches.
        task?.also {
            it.missionStatus = 1
            it.rewardStatus = 1
        }
        actionButton.text = receivedText
        actionButton.isEnabled = false
        actionButton.visibility = View.INVISIBLE
        statusView.visibility = View.VISIBLE
    }

    interface Listener {
        fun onTaskClick(task: Task, view: View)
    }
}
