/*
 * Feeds a RecyclerView with a fan group's member list, kept as one flat list of MemberListItem
 * entries. Leader and title placeholders, members and a no-member row each map to their own view
 * type and holder. Head data from the base RefreshAdapter replaces the list, and foot data is
 * appended to it. onDataAdded removes a matching entry and keeps the title and no-member rows
 * consistent. Each change builds a new list rather than editing the old one, and each is followed
 * by a notify call that matches the change.
 */
package com.bralefen.fansgroup.member

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bralefen.fansgroup.R
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.views.common.ViewEmpty

class MemberAdapter(memberListItemListener: MemberViewHolder.Listener, loadingClickListener: AdapterLoadingView.Listener, context: Context) : RecyclerListViewWrapper.RefreshAdapter<List<MemberListItem>, List<MemberListItem>>(loadingClickListener, context) {
    /**
     * Handed to every MemberViewHolder created below, so row taps and dialog actions reach the
     * owner.
     */
    val listener = memberListItemListener

    init {
        setShowNoMore(false)
    }

    var members: List<MemberListItem> = emptyList()
        set(value) {
            field = value
        }

    /**
     * Foot data is added after the current rows, while head data in onHeadData replaces the whole
     * list.
     */
    override fun onFootData(o: List<MemberListItem>?) {
        appendMembers(o)
    }

    override fun onHeadData(o: List<MemberListItem>?) {
        replaceMembers(o)
    }

    override fun getDataCount(): Int {
        return members.size
    }

    /**
     * There is no else branch, so a new MemberListItem subtype needs a case here and a matching
     * holder in createDataViewHolder.
     */
    override fun getDataViewType(position: Int): Int {
        return when (val item = members[position]) {
            is LeaderPlaceHolder -> LEADER_PLACE_HOLDER_TYPE
            is MembersTitlePlaceHolder -> TITLE_PLACE_HOLDER_TYPE
            is Member -> MEMBER_TYPE
            is NoMemberPlaceHolder -> NO_MEMBER_TYPE
        }
    }

    override fun createDataViewHolder(parent: ViewGroup?, viewType: Int): FeedViewHolder {
        val inflater = LayoutInflater.from(context)
        return when(viewType) {
            LEADER_PLACE_HOLDER_TYPE -> {
                val view = inflater.inflate(R.layout.view_fans_group_member_leader_place_holder, parent, false)
                LeaderPlaceHolderViewHolder(view)
            }
            TITLE_PLACE_HOLDER_TYPE -> {
                val view = inflater.inflate(R.layout.view_fans_group_member_title_place_holder, parent, false)
                MemberTitlePlaceHolderViewHolder(view)
            }
            MEMBER_TYPE -> {
                val view = inflater.inflate(R.layout.view_fans_group_member, parent, false)
                MemberViewHolder(view, listener)
            }
            // The empty-state row is built in code rather than inflated, with a white background
            // and the no-other-member text.
            NO_MEMBER_TYPE -> {
                val view = ViewEmpty(context)
                view.setBackgroundColor(Color.WHITE)
                view.setEmptyText(context.resources.getString(R.string.fans_no_other_member))
                NoMemberViewHolder(view)
            }
            else -> {
                val view = View(context)
                FeedViewHolder(view)
            }
        }
    }

    /**
     * A null list leaves the current rows untouched, while an empty list clears them; the items
     * are copied into a fresh list before a full refresh.
     */
    protected fun replaceMembers(list: List<MemberListItem>?) {
        if (list == null) {
            return
        }
        val newMembers = mutableListOf<MemberListItem>()
        newMembers.addAll(list)
        members = newMembers
        notifyDataSetChanged()
    }

    protected fun appendMembers(list: List<MemberListItem>?) {
        if (list == null || list.isEmpty()) {
            return
        }

        val appendSize = list.size
        // oldSize is read before concatenation so the insert range starts at the old end: 5 rows
        // plus 3 new ones gives notifyItemRangeInserted(5, 3).
        val oldSize = members.size
        members = members + list

        notifyItemRangeInserted(oldSize, appendSize)
    }

    /**
     * Removes entries equal to o and then picks a notify call that fits the new shape of the list;
     * every equal entry is dropped, but removePosition keeps only the last match.
     */
    override fun onDataAdded(o: Any?) {
        super.onDataAdded(o)
        if (o !is MemberListItem) {
            return
        }

        var removePosition = -1
        val newMembers = mutableListOf<MemberListItem>()
        for ((index, member) in members.withIndex()) {
            if (member == o) {
                removePosition = index
            }
            if (member != o) {
                newMembers.add(member)
            }
        }
        members = newMembers
        if (removePosition == -1) {
            return
        }
        val titlePlaceHolderPosition = members.indexOf(MembersTitlePlaceHolder)
        // Example: [leader, title, A] minus A becomes [leader, title]. The title is now last, so
        // the no-member row is appended and takes A's old slot, which is why this is a change
        // rather than a removal.
        if (titlePlaceHolderPosition > 0 && titlePlaceHolderPosition == members.size - 1) { // 标题后已无成员，显示无成员占位
            members = members + NoMemberPlaceHolder
            notifyItemChanged(removePosition)
        } else if (titlePlaceHolderPosition == 0 && members.size == 1) {
            members = emptyList()
            notifyDataSetChanged()
        } else {
            notifyItemRemoved(removePosition)
        }
    }

    override fun bindDataViewHolder(holder: FeedViewHolder?, position: Int) {
        val item = getItem(position)
        item ?: return

        // Only Member rows carry data to bind; placeholder pairs show static layouts, and
        // mismatched holder and item pairs are ignored.
        val viewHolder = holder as? AbstractMemberViewHolder
        viewHolder ?: return

        when {
            viewHolder is MemberViewHolder && item is Member -> viewHolder.bindMember(item)
            viewHolder is LeaderPlaceHolderViewHolder && item is LeaderPlaceHolder -> { }
            viewHolder is MemberTitlePlaceHolderViewHolder && item is MembersTitlePlaceHolder -> { }
            viewHolder is NoMemberViewHolder && item is NoMemberPlaceHolder -> { }
        }
    }

    /**
     * Returns null for any position outside 0 until getDataCount, and bindDataViewHolder relies on
     * that.
     */
    fun getItem(position: Int): MemberListItem? {
        val count = getDataCount()
        if (position < 0 || count <= position) {
            return null
        }
        return members[position]
    }

    /**
     * Changes the club name on each Member in place, without replacing the list, and refreshes
     * each such row on its own.
     */
    fun renameMembers(newName: String) {
        members.forEachIndexed { index, any ->
            if (any is Member) {
                any.clubName = newName
                notifyItemChanged(index)
            }
        }
    }

    companion object {
        const val TAG = "MemberAdapter"
        /**
         * View type ids returned by getDataViewType and matched in createDataViewHolder, so they
         * must stay distinct.
         */
        const val LEADER_PLACE_HOLDER_TYPE = 1
        const val TITLE_PLACE_HOLDER_TYPE = 2
        const val MEMBER_TYPE = 3
        const val NO_MEMBER_TYPE = 4
    }

}
