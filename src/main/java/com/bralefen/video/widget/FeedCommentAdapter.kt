/*
 * Keeps an in-memory list of comments for a RecyclerView and turns every change to it into the
 * matching adapter notification. Data from the base refresh adapter either replaces the list or is
 * appended to it after duplicates are filtered out. Callers then edit the same list in place: they
 * add top-level comments or replies, remove or overwrite comments, and toggle favorites. Replies
 * and favorite toggles rebind only part of a row through the payload constants. Adding or removing
 * comments posts a CommentTotalNumberUpdate on the event bus, and the wrapper's view status is
 * switched when the list becomes empty or gains its first item.
 */
package com.bralefen.video.widget

import android.app.Activity
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.Log
import android.view.ViewGroup
import com.bralefen.bean.comment.FeedCommentItem
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.manager.EventBusManager
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.video.view.CommentListener
import com.bralefen.video.view.FeedCommentView

class FeedCommentAdapter(
    var viewType: Int = 0,
    var loadingListener2: AdapterLoadingView.Listener?,
    var context: Context?,
    private val commentListener: CommentListener
) : RecyclerListViewWrapper.RefreshAdapter<List<FeedCommentItem>, List<FeedCommentItem>>(
    loadingListener2,
    context
) {
    /**
     * Construction requires the loading listener to be a RecyclerListViewWrapper; a null or any
     * other listener makes this cast throw.
     */
    val listWrapper: RecyclerListViewWrapper<List<FeedCommentItem>, List<FeedCommentItem>> =
        loadingListener2 as RecyclerListViewWrapper<List<FeedCommentItem>, List<FeedCommentItem>>
    val recyclerView = listWrapper.recyclerView
    /**
     * Single source of truth for rows: getDataCount, binding and every mutator below read or edit
     * this list.
     */
    val list = ArrayList<FeedCommentItem>()
    var relateId: String? = null
    override fun onFootData(t: List<FeedCommentItem>?) {
        appendComments(t)
    }

    override fun onHeadData(t: List<FeedCommentItem>?) {
        replaceComments(t)
    }

    /**
     * Payloaded binds are routed to bindWithPayloads so that partial updates can skip a full
     * rebind.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any?>) {
        bindWithPayloads(holder as FeedViewHolder, position, payloads as MutableList<Any>)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        onItemAttached(holder as FeedViewHolder)

    }

    override fun getDataCount(): Int {
        return list.size
    }

    /**
     * The viewType argument is ignored; every row uses the adapter's own viewType property.
     */
    override fun createDataViewHolder(parent: ViewGroup?, viewType: Int): FeedViewHolder {
        val feedView = FeedCommentView(parent?.context, this.viewType)
        return FeedViewHolder(feedView)

    }

    override fun bindDataViewHolder(holder: FeedViewHolder?, position: Int) {
        val feedCommentItem = list[position]
        val commentView = holder?.itemView as FeedCommentView
        commentView.setOnFeedCommentReplyClickListener(commentListener)
        // context must be an Activity here, or the cast throws.
        commentView.updateView(context as Activity, feedCommentItem)
        commentView.setOnFeedCommentClickListener(commentListener)
    }

    protected fun replaceComments(data: List<FeedCommentItem>?) {
        // 检查参数.
        data ?: return

        list.clear()
        list.addAll(data)

        // 通知界面更新.
        notifyDataSetChanged()
    }

    protected fun appendComments(data: List<FeedCommentItem>?) {
        // 检查参数.
        data ?: return

        // 列表中出现相同项直接丢弃.
        val newItems = excludeDuplicateComments(list, data)

        // 添加到列表中.
        val itemCount = list.size
        list.addAll(newItems)

        // 通知界面更新.
        val insertedCount = list.size - itemCount
        if (insertedCount > 0) {
            // Positions start at the old size, so only the new tail is inserted. For example, with
            // 10 rows and 3 items left after filtering, this notifies range (10, 3).
            notifyItemRangeInserted(itemCount, insertedCount)
        }
    }

    override fun onItemAttached(holder: FeedViewHolder) {
        super.onItemAttached(holder)
        val position = holder.adapterPosition
        // Logs exposure only for positions 0 to 49 that are still inside the list. A NO_POSITION
        // holder (-1) is skipped.
        if (position in 0 until list.size && position < 50) {
            val statsMap = HashMap<String, String>()
            statsMap["position"] = position.toString()
            // A missing relateId is reported as an empty value rather than omitted.
            statsMap["relate_id"] = if (relateId != null) relateId as String else ""
            EventAgentWrapper.onEvent(context, "Commentlist_Top50_Exposure", statsMap)
        }


    }

    fun bindWithPayloads(holder: FeedViewHolder, position: Int, payloads: MutableList<Any>) {
        // With no payload the row gets a full bind. Otherwise only the first payload is inspected,
        // and values other than the two constants change nothing.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            when (payloads[0]) {
                PAYLOAD_COMMENT -> {
                    val view = holder.itemView as FeedCommentView
                    view.updateReplies(list[position])
                }
                PAYLOAD_FAVORITE -> {
                    val view = holder.itemView as FeedCommentView
                    view.updateFavorite(list[position])
                }
            }
        }
    }
    companion object {
        const val PAYLOAD_COMMENT = 0
        const val PAYLOAD_FAVORITE = 1

    }

    fun onFavoriteUpdate(favoriteInfo: CommentFavoriteUpdate) {
        Log.e("FeedComment", "updateFavorite")
    }

    fun addComment(comment: FeedCommentItem?) {
        // 检查参数.
        comment ?: return

        // 更新评论总数.
        val eventBus = EventBusManager.getInstance()
        // The total is raised by 1 for both replies and top-level comments, before the kind of
        // comment is known.
        eventBus.getBus().post(CommentTotalNumberUpdate(1))

        // 检查是否为回复.
        for (i in list.indices) {
            // A comment whose first_id equals a listed comment_id is a reply to that row.
            if (TextUtils.equals(list[i].comment_id, comment.first_id)) {
                // 找到了前一级评论，这是第二楼评论.
                val first = list[i]
                // total counts this row's replies, and removeComment relies on it when adjusting
                // the total.
                first.total += 1

                // 增加第二楼评论.
                var comments = first.comments_second
                if (comments == null) {
                    comments = java.util.ArrayList()
                }
                (comments as java.util.ArrayList<FeedCommentItem>).add(0, comment)
                first.comments_second = comments
                // Only the replies area of that row is rebound, through PAYLOAD_COMMENT.
                notifyItemChanged(i, PAYLOAD_COMMENT)
                return
            }
        }

        // Checked before insertion, so the status changes only when the first item arrives in an
        // empty list.
        if (list.size == 0) {
            listWrapper.setViewStatus(1)
        }

        // 如果没有找到原始评论则为第一楼评论，往最前面插入.
        recyclerView.scrollToPosition(0)
        list.add(0, comment)
        notifyDataSetChanged()
    }

    fun removeComment(uniqId: String?) {
        // 检查参数.
        if (TextUtils.isEmpty(uniqId)) {
            return
        }
        val iter = list.iterator()
        while (iter.hasNext()) {
            val item = iter.next()
            if (TextUtils.equals(item.comment_id, uniqId)) {
                // The index is read before iter.remove() so the removal notification points at the
                // old position.
                val index = list.indexOf(item)
                // The comment plus its counted replies: a comment with total 4 lowers the overall
                // count by 5.
                val count = item.total + 1
                iter.remove()
                notifyItemRangeRemoved(index, 1)

                // 更新列表状态.
                if (list.size == 0) {
                    listWrapper.setViewStatus(2)
                }

                // 通知界面更新总评论数量.
                val eventBus = EventBusManager.getInstance()
                eventBus.getBus().post(CommentTotalNumberUpdate(-count))
                return
            }
        }
    }

    fun updateComment(
        removed: Boolean,
        commentSecond: List<FeedCommentItem>,
        commentId: String,
        total: Int,
        favorite: Long,
        isFav: Boolean
    ) {
        // Only the first row with this commentId is updated; when none matches, index stays -1 and
        // the method returns without changes.
        var index = -1
        for (i in list.indices) {
            if (list[i].comment_id == commentId) {
                index = i
                break
            }
        }

        if (index !in 0 until list.size) {
            return
        }

        if (removed) {
            list.removeAt(index)

            // 更新显示状态.
            if (list.size == 0) {
                listWrapper.setViewStatus(2)
            }
            notifyItemRemoved(index)
        } else {
            // 更新评论.
            val item = list[index]
            item.comments_second = commentSecond
            item.total = total
            item.favorite = favorite
            item.isfavorite = isFav
            // Without a payload the whole row is rebound, since replies, counts and favorite state
            // may all have changed.
            notifyItemChanged(index)
        }
    }

    /**
     * Flips the favorite flag and moves the count by one. For example, favorite 7 becomes 8 when
     * favoriting and 6 when unfavoriting. Every row with a matching id is toggled, because the
     * loop does not stop at the first match.
     */
    fun toggleFavorite(commentId: String?) {
        for (i in list.indices) {
            val item = list[i]
            if (TextUtils.equals(item.comment_id, commentId)) {
                if (item.isfavorite) {
                    item.isfavorite = false
                    item.favorite += -1
                } else {
                    item.isfavorite = true
                    item.favorite += 1
                }
                notifyItemChanged(i, PAYLOAD_FAVORITE)
            }
        }
    }

    fun indexOfComment(feedCommentItem: FeedCommentItem): Int {
        var index = -1
        for (i in list.indices) {
            val item = list[i]
            // Uses equals, not identity, and returns -1 when nothing matches.
            if (item == feedCommentItem) {
                index = i
                break
            }
        }
        return index
    }

    override fun getDataViewType(position: Int): Int {
        // All data rows share one view type.
        return 0
    }
}
