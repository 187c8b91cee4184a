/*
 * Binds one group-chat entry in the task list to a FansGroupGroupView and reports taps to a
 * Listener. bind keeps the GroupChat so that clicks and resetState act on it.
 */
package com.bralefen.fansgroup.tasks

import android.view.View

import com.bralefen.fansgroup.R
import com.bralefen.fansgroup.tasks.usecase.GroupChat
import com.bralefen.fansgroup.view.FansGroupGroupView

class GroupChatViewHolder(private val groupView: FansGroupGroupView, private val listener: Listener): TaskListItemViewHolder(groupView) {
    companion object {
        val layoutResId = R.layout.view_fans_group_task_item_group_chat
    }

    private var chat: GroupChat? = null

    /**
     * Taps before the first bind are ignored, because chat is still null.
     */
    init {
        groupView.setOnClickListener {
            chat?.let { listener.onGroupChatClick(it) }
        }
    }
    fun bind(groupChat: GroupChat) {
        this.chat = groupChat
        groupView.setData(groupChat.groupAvatar, groupChat.groupName)
        groupView.setState(groupChat.state)
    }

    /**
     * Writes state 3 to both the stored GroupChat and the view, so later reads of that object see
     * it; does nothing before bind.
     */
    fun resetState() {
        chat?.run {
            state = 3
            groupView.setState(3)
        }
    }

    interface Listener {
        fun onGroupChatClick(groupChat: GroupChat)
    }
}
