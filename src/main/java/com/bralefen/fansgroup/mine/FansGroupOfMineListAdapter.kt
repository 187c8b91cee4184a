/*
 * Feeds a refreshable recycler list with a mixed list of rows. Each row type maps to a view-type
 * constant, which decides the holder to build, and binding casts the row back to its own type. The
 * first page replaces the whole list, while later pages are appended and reported as an inserted
 * range.
 */
package com.bralefen.fansgroup.mine

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import com.bralefen.fansgroup.R
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.views.common.ViewEmpty

class FansGroupOfMineListAdapter(loadingClickListener: AdapterLoadingView.Listener,
                                 context: Context)
    : RecyclerListViewWrapper.RefreshAdapter<List<FansGroupOfMineListItem>, List<FansGroupOfMineListItem>>(loadingClickListener, context) {
    companion object {
        const val TAG = "FansGroupOfMineListAdapter"
        const val GROUP_MONEY = 0
        const val GROUP_TITLE = 1
        const val GROUP_ITEM = 2
        const val NO_JOINED_GROUP = 3
    }

    init {
        setShowNoMore(false)
    }

    private var items: List<FansGroupOfMineListItem> = listOf()

    override fun getDataCount(): Int {
        return items.size
    }

    /**
     * The when has no else branch, so it must cover every subclass of the sealed
     * FansGroupOfMineListItem. A new row type needs a constant here and a case in
     * createDataViewHolder.
     */
    override fun getDataViewType(position: Int): Int {
        return when (items[position]) {
            is GroupMoneyItem -> GROUP_MONEY
            is GroupTitleHolder -> GROUP_TITLE
            is GroupItem -> GROUP_ITEM
            is NoJoinedGroupHolder -> NO_JOINED_GROUP
        }
    }

    override fun createDataViewHolder(parent: ViewGroup?, viewType: Int): FeedViewHolder {
        val layoutInflater = LayoutInflater.from(context)
        // An unknown view type gets a bare TextView holder, which bindDataViewHolder skips because
        // it is not a FansGroupOfMineListItemViewHolder.
        return when (viewType) {
            GROUP_MONEY -> {
                // The cast requires the root of the money layout to be a TextView; any other root
                // throws ClassCastException.
                val view = layoutInflater.inflate(GroupMoneyViewHolder.layoutId, parent, false) as TextView
                GroupMoneyViewHolder(view)
            }
            GROUP_TITLE -> {
                val itemView = layoutInflater.inflate(GroupItemTitleViewHolder.layoutId, parent, false)
                GroupItemTitleViewHolder(itemView)
            }
            GROUP_ITEM -> {
                val itemView = layoutInflater.inflate(GroupItemHolder.layoutId, parent, false)
                GroupItemHolder(itemView)
            }
            NO_JOINED_GROUP -> {
                val emptyView = ViewEmpty(context).apply {
                    // 背景设置为白色
                    setBackgroundColor(0xFFFFFFFF.toInt())
                    setEmptyText(this@FansGroupOfMineListAdapter.context.resources.getString(R.string.no_joined_fans_group))
                }
                NoJoinedGroupViewHolder(emptyView)
            }
            else -> FeedViewHolder(TextView(context))
        }
    }

    override fun onHeadData(newItems: List<FansGroupOfMineListItem>?) {
        if (newItems == null) {
            return
        }
        // A null list is ignored and keeps the current rows, while an empty list clears them. The
        // copy keeps the caller's list separate from the adapter's list.
        items = ArrayList(newItems)
        notifyDataSetChanged()
    }

    override fun onFootData(newItems: List<FansGroupOfMineListItem>?) {
        if (newItems.isNullOrEmpty()) {
            return
        }
        // Example: with 20 rows shown and 20 new ones arriving, positions 20 to 39 are reported as
        // inserted. Null or empty pages change nothing.
        val start = items.size
        val itemCount = newItems.size
        this.items = this.items + newItems
        notifyItemRangeInserted(start, itemCount)
    }

    override fun bindDataViewHolder(holder: FeedViewHolder?, position: Int) {
        if (holder !is FansGroupOfMineListItemViewHolder) {
            return
        }
        // If the row does not match the holder's type, the safe casts below leave the holder
        // unbound. Empty-state holders also receive no binding.
        val item = items[position]
        if (holder is GroupMoneyViewHolder) {
            (item as? GroupMoneyItem)?.run {
                holder.bind(this)
            }
        } else if (holder is GroupItemTitleViewHolder) {
            // title rows carry no data to bind
        } else if (holder is GroupItemHolder) {
            (item as? GroupItem)?.run {
                holder.bind(this)
            }
        }
    }
}
