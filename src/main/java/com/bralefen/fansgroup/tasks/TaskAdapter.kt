/*
 * Feeds a refreshable recycler list of three item kinds (tasks, group chats and charge info) into
 * matching view holders. Head data replaces the whole list, and foot data appends to it. The three
 * notify methods at the end find an item and post a payload. The payload-aware onBindViewHolder
 * turns that payload into markChecked, markReceived or resetState on the existing holder. One
 * Listener object is handed to every holder and receives clicks from all kinds.
 */
package com.bralefen.fansgroup.tasks

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import com.bralefen.fansgroup.tasks.usecase.ChargeInfo
import com.bralefen.fansgroup.tasks.usecase.GroupChat
import com.bralefen.fansgroup.tasks.usecase.Task
import com.bralefen.fansgroup.tasks.usecase.TaskListItem
import com.bralefen.fansgroup.view.FansGroupGroupView
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.RecyclerListViewWrapper

class TaskAdapter(
    val listener: Listener,
    loadingClickListener: AdapterLoadingView.Listener,
    context: Context,
    var mode: Int = 1
) : RecyclerListViewWrapper.RefreshAdapter<List<TaskListItem>, List<TaskListItem>>(loadingClickListener, context) {

    companion object {
        const val TAG = "TaskAdapter"
        const val TYPE_TASK = 1
        const val TYPE_GROUP_CHAT = 2
        const val TYPE_CHARGE_INFO = 3
    }

    /**
     * Payload markers matched in a when by object identity; each stands for one kind of partial
     * update.
     */
    private object PickRewardSuccessPayLoad
    private object ApplyGroupChatSuccess

    init {
        setShowNoMore(false)
    }

    /**
     * Assigning this directly sends no change notification; onHeadData and onFootData notify for
     * their own changes.
     */
    var items: List<TaskListItem> = emptyList()

    override fun getDataCount(): Int = items.size

    override fun getDataViewType(position: Int): Int {
        // The when has no else branch, so every TaskListItem subtype must be listed here.
        return when (items[position]) {
            is Task -> TYPE_TASK
            is GroupChat -> TYPE_GROUP_CHAT
            is ChargeInfo -> TYPE_CHARGE_INFO
        }
    }

    override fun createDataViewHolder(group: ViewGroup?, viewType: Int): FeedViewHolder {
        val inflater = LayoutInflater.from(context)
        // Unknown view types fall back to a plain task holder.
        return when (viewType) {
            TYPE_TASK -> TaskViewHolder(
                    inflater.inflate(TaskViewHolder.layoutRes, group, false),
                    listener
            )
            TYPE_GROUP_CHAT -> GroupChatViewHolder(
                    inflater.inflate(GroupChatViewHolder.layoutResId, group, false) as FansGroupGroupView,
                    listener
            )
            TYPE_CHARGE_INFO -> ChargeInfoViewHolder(
                    inflater.inflate(ChargeInfoViewHolder.layoutResId, group, false),
                    listener,
                    mode
            )
            else -> TaskViewHolder(
                    inflater.inflate(TaskViewHolder.layoutRes, group, false),
                    listener
            )
        }
    }

    /**
     * Combines the three holder listeners so one object can serve every holder kind.
     */
    interface Listener : TaskViewHolder.Listener, GroupChatViewHolder.Listener,
        ChargeInfoViewHolder.Listener

    override fun onHeadData(newItems: List<TaskListItem>?) {
        // Null is ignored, but an empty list clears everything.
        if (newItems == null) return
        items = newItems
        notifyDataSetChanged()
    }

    override fun onFootData(newItems: List<TaskListItem>?) {
        // Null or empty pages are ignored; with 5 items and 3 new ones, positions 5 to 7 are
        // announced as inserted.
        if (newItems.isNullOrEmpty()) {
            return
        }
        val newItemCount = newItems.size
        val startInsertPosition = items.size
        items = items + newItems
        notifyItemRangeInserted(startInsertPosition, newItemCount)
    }

    override fun bindDataViewHolder(holder: FeedViewHolder?, position: Int) {
        // Each branch binds only when the item has the type the holder expects; a mismatch leaves
        // the holder untouched.
        when(holder) {
            is TaskViewHolder -> {
                val task = items[position] as? Task
                if (task != null) {
                    holder.bind(task)
                }
            }
            is GroupChatViewHolder -> {
                val chat = items[position] as? GroupChat
                if (chat != null) {
                    holder.bind(chat)
                }
            }
            is ChargeInfoViewHolder -> {
                val info = items[position] as? ChargeInfo
                if (info != null) {
                    holder.bind(info)
                }
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any?>) {
        // Only the first payload is read: true comes from notifyDailyCheckChanged, and the marker
        // objects come from notifyTaskReceived and notifyGroupChatApplied.
        if (payloads.isNullOrEmpty().not() && isValidPosition(position)) {
            val payload = payloads[0]
            when (payload) {
                true -> (holder as? TaskViewHolder)?.takeIf { items[position] is Task }?.markChecked()
                PickRewardSuccessPayLoad -> (holder as? TaskViewHolder)?.takeIf { items[position] is Task }?.markReceived()
                ApplyGroupChatSuccess -> (holder as? GroupChatViewHolder)?.resetState()
            }
        }
        // The two-argument bind runs on every call, with or without payloads.
        super.onBindViewHolder(holder, position)
    }

    private fun isValidPosition(position: Int): Boolean = position >= 0 && items.size > position

    fun notifyDailyCheckChanged() {
        var idx = items.indexOfFirst { (it as? Task)?.run{ isDefaultTaskId() } == true }
        if (idx != -1) {
            notifyItemChanged(idx, true)
        }
    }

    fun notifyTaskReceived(task: Task) {
        // Matched by equality, so the first item equal to the given task is updated.
        val position = items.indexOfFirst { it == task }
        if (position != -1) {
            notifyItemChanged(position, PickRewardSuccessPayLoad)
        }
    }

    fun notifyGroupChatApplied() {
        val position = items.indexOfFirst { it is GroupChat }
        if (position != -1) {
            notifyItemChanged(position, ApplyGroupChatSuccess)
        }
    }
}
