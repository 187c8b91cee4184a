/*
 * Feeds a RecyclerView with one comment thread: an optional review at position 0, then the replies
 * in data. Every reply position maps into data by subtracting getReviewSize(). The base
 * RefreshAdapter delivers pages through onHeadData, which replaces data, and onFootData, which
 * appends to it. addComment, removeComment, toggleFavorite and resetWithReview keep data, review
 * and the notified positions in step. Favorite changes are notified with payload 0, so
 * bindItemWithPayloads redraws only the like state.
 */
package com.bralefen.video.widget

import android.app.Activity
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.ViewGroup
import com.bralefen.R
import com.bralefen.bean.comment.FeedCommentItem
import com.bralefen.main.feed.AdapterLoadingView
import com.bralefen.main.feed.FeedViewHolder
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.utils.StringUtils
import com.bralefen.video.view.FeedCommentView

/**
 * 评论详情adapter
 * @param style 评论style
 * @param loading [AdapterLoadingView.Listener]
 * @param relateId 评论id
 * @param context [Context]
 * @param commentListener 评论内部点击事件
 */
class CommentDetailAdapter(

        /**
         * 评论view样式
         */
        var style: Int = 0,

        loading: AdapterLoadingView.Listener?,

        context: Context?,

        var relateId: String?,

        commentListener: FeedCommentView.OnFeedCommentClickListener) :

        RecyclerListViewWrapper.RefreshAdapter<List<FeedCommentItem>?, List<FeedCommentItem>?>(loading, context) {


    companion object {

        const val VIEW_TYPE_HEADER = 0

        const val VIEW_TYPE_ITEM = 1

        /**
         * VIEW_TYPE_REVIEW equals VIEW_TYPE_HEADER (both 0), so the header checks in
         * createDataViewHolder and bindDataViewHolder match the review row.
         */
        const val VIEW_TYPE_REVIEW = 0

    }

    /**
     * When review is non-null it takes adapter position 0 and getReviewSize() returns 1, which
     * shifts every reply down one row. Assigning it directly sends no notification.
     */
    var review: FeedCommentItem? = null

    /**
     * Replies in display order; data index i is shown at adapter position i + getReviewSize().
     */
    var data = ArrayList<FeedCommentItem>()

    /**
     * Read once at construction, so loading must be a RecyclerListViewWrapper; a null or any other
     * listener makes this cast throw. addComment uses it to scroll to the top.
     */
    val recyclerView = (loading as RecyclerListViewWrapper<List<FeedCommentItem>, List<FeedCommentItem>>).recyclerView

    /**
     * Applied to each row in bindDataViewHolder, so a new listener reaches only rows bound after
     * the change.
     */
    var commentClickListener: FeedCommentView.OnFeedCommentClickListener = commentListener

    /**
     * 头部评论的条数
     */
    fun getReviewSize(): Int {
        return if (review != null) 1 else 0
    }

    override fun getDataCount(): Int {
        return getReviewSize() + data.size
    }

    override fun getDataViewType(position: Int): Int {
        return if (review != null && position == VIEW_TYPE_HEADER) {
            VIEW_TYPE_REVIEW
        } else {
            VIEW_TYPE_ITEM
        }
    }

    /**
     * Header rows get a FeedCommentView built with 0 as its third argument, and other rows get one
     * built with 1. Both use the adapter's style.
     */
    override fun createDataViewHolder(parent: ViewGroup?, viewType: Int): FeedViewHolder {
        val firstFeedCommentView = FeedCommentView(parent?.context, style, 1, true)
        val commentView = if (viewType == VIEW_TYPE_HEADER) {
            FeedCommentView(parent?.context, style, 0, true)
        } else {
            firstFeedCommentView
        }
        return FeedViewHolder(commentView)
    }

    /**
     * The review is used only at position 0 while it is set. Otherwise the reply comes from the
     * shifted index; for example, with a review set, position 3 gives data[2].
     */
    override fun bindDataViewHolder(holder: FeedViewHolder?, position: Int) {
        val viewType = getDataViewType(position)
        val feedCommentView = holder?.itemView as FeedCommentView
        val feedCommentItem = if (viewType == VIEW_TYPE_HEADER && position == VIEW_TYPE_HEADER && review != null) {
            review!!
        } else {
            data[position - getReviewSize()]
        }
        feedCommentView.updateView(feedCommentView.context as Activity, feedCommentItem)
        feedCommentView.setOnFeedCommentClickListener(commentClickListener)
    }

    override fun onHeadData(model: List<FeedCommentItem>?) {
        replaceComments(model)
    }

    override fun onFootData(model: List<FeedCommentItem>?) {
        appendComments(model)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any?>) {
        bindItemWithPayloads(holder as FeedViewHolder, position, payloads as List<Any>)
    }

    /**
     * Reports by adapterPosition, which can be RecyclerView.NO_POSITION (-1); the range check in
     * the private overload then skips it.
     */
    override fun onItemAttached(holder: FeedViewHolder) {
        super.onItemAttached(holder)
        onItemAttached(holder.adapterPosition, holder)
    }

    /**
     * 绑定评论条目, payload为0时只刷新点赞
     * @param dataViewHolder [FeedViewHolder]
     * @param position 位置
     * @param payloads 点赞的一些信息
     */
    private fun bindItemWithPayloads(dataViewHolder: FeedViewHolder, position: Int, payloads: List<Any>) {
        // No payload means a full rebind through the base two-argument onBindViewHolder. A first
        // payload of 0 refreshes only the favorite state, and any other payload leaves the row as
        // is.
        if (payloads.isEmpty()) {
            onBindViewHolder(dataViewHolder, position)
        } else {
            val type = payloads[0]
            if (type == 0) {
                val feedCommentView = dataViewHolder.itemView as FeedCommentView
                if (position == 0 && review != null) {
                    feedCommentView.updateFavorite(review!!)
                } else {
                    feedCommentView.updateFavorite(data[position - getReviewSize()])
                }
            }
        }
    }

    /**
     * 评论详情回复 用户看到的第多少条的评论, 只统计前50条,
     */
    private fun onItemAttached(position: Int, viewHolder: FeedViewHolder?) {
        // Only reply rows are reported, by their index in data (position minus getReviewSize()),
        // and only the first 50.
        val index = position - getReviewSize()
        if (index in 0 until data.size) {
            if (index < 50) {
                val param = HashMap<String, String>()
                param["position"] = index.toString()
                param["relate_id"] = relateId ?: ""
                EventAgentWrapper.onEvent(context, "Commentlist_Top50_Reply", param)
            }
        }
    }

    /**
     * 刷新评论数据
     *
     * @param list 评论数据
     */
    private fun replaceComments(list: List<FeedCommentItem>?) {
        // A null list keeps the current replies. The review is not touched here, and the whole
        // list is redrawn.
        if (list == null) {
            return
        }
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }

    /**
     * 添加评论
     *
     * @param list 评论数据
     */
    private fun appendComments(list: List<FeedCommentItem>?) {
        if (list == null) {
            return
        }
        // Only what excludeDuplicateComments returns is appended, and the inserted count is how
        // much data grew. Example: with a review set, 10 replies and 3 new items,
        // notifyItemRangeInserted(11, 3) inserts rows 11 to 13. Nothing is notified if nothing was
        // added.
        val excludeDuplicateComments = excludeDuplicateComments(data, list)
        val startIndex = data.size
        data.addAll(excludeDuplicateComments)
        val insertedItemCount = data.size - startIndex
        if (insertedItemCount > 0) {
            notifyItemRangeInserted(startIndex + getReviewSize(), insertedItemCount)
        }
    }

    /**
     * 删除评论
     *
     * @param deletedComment 被删除的评论
     */
    fun removeComment(deletedComment: FeedCommentItem?) {

        val commentId = deletedComment?.comment_id
        // A null comment or an empty id leaves the list unchanged and also skips the footer update
        // below.
        if (TextUtils.isEmpty(commentId)) {
            return
        }
        val iterator = data.iterator()
        while (iterator.hasNext()) {
            val comment = iterator.next()
            if (TextUtils.equals(commentId, comment.comment_id)) {
                // The index is taken before iterator.remove(), so it names the row's old position.
                // Only the first matching reply is removed, and the review is never searched.
                val idx = data.indexOf(comment)
                iterator.remove()
                notifyItemRangeRemoved(idx + getReviewSize(), 1)
                break
            }
        }
        // The footer text is reset even when no reply matched. An empty list shows no_reply_yet,
        // otherwise comment_reply_loading, and the last adapter row is redrawn to show it.
        if (data.size == 0) {
            setNoMoreText(StringUtils.getString(R.string.no_reply_yet))
        } else {
            setNoMoreText(StringUtils.getString(R.string.comment_reply_loading))
        }
        notifyItemChanged(itemCount - 1)
    }

    /**
     * 添加评论
     *
     * @param addComment 要添加的评论
     */
    fun addComment(addComment: FeedCommentItem) {
        // This must be checked before the insert, because it decides whether the footer text is
        // switched to comment_reply_loading afterwards.
        val isLoadToEndAndEmpty = data.size == 0
        recyclerView.scrollToPosition(0)
        // Data index 0 sits just below the review, which is why the insert is notified at
        // getReviewSize().
        data.add(0, addComment)
        val changeCount = 1
        notifyItemRangeInserted(getReviewSize(), changeCount)
        if (isLoadToEndAndEmpty) {
            setNoMoreText(StringUtils.getString(R.string.comment_reply_loading))
            notifyItemChanged(itemCount - 1)
        }
    }

    /**
     * 更新评论赞的数量
     *
     * @param cancelComment 要更新赞的评论
     */
    fun toggleFavorite(cancelComment: FeedCommentItem) {
        val id = cancelComment.comment_id
        val review = review
        // The review is matched first, by comment_id with TextUtils.equals. A match flips
        // isfavorite and moves favorite by one; for example, liked with 5 becomes unliked with 4.
        // Otherwise the first reply with that id changes, and an unknown id changes nothing.
        if (TextUtils.equals(id, review?.comment_id)) {
            val itemCard = review
            if (itemCard?.isfavorite == true) {
                itemCard.isfavorite = false
                itemCard.favorite = itemCard.favorite - 1
            } else {
                itemCard!!.isfavorite = true
                itemCard.favorite = itemCard.favorite + 1
            }
            // Payload 0 makes bindItemWithPayloads call updateFavorite instead of rebinding the
            // whole row.
            notifyItemChanged(0, 0)

        } else {
            val len = data.size
            for (i in 0 until len) {
                if (TextUtils.equals(id, data[i].comment_id)) {
                    val item = data[i]
                    if (item.isfavorite) {
                        item.isfavorite = false
                        item.favorite = item.favorite - 1
                    } else {
                        item.isfavorite = true
                        item.favorite = item.favorite + 1
                    }
                    notifyItemChanged(i + getReviewSize(), 0)
                    break
                }
            }
        }

    }

    /**
     * 返回评论个数
     */
    fun getCommentCount(): Int {
        return data.size
    }

    /**
     * 获得该项评论在列表中的位置
     *
     * @param feedCommentItem [FeedCommentItem]
     */
    fun getPositionOf(feedCommentItem: FeedCommentItem): Int {
        // Matches with equals, not by id. The review gives 0, a reply gives its index plus
        // getReviewSize(), and no match gives -1.
        if (feedCommentItem == review) {
            return 0
        }
        var index = -1
        for (i in data.indices) {
            if (data[i].equals(feedCommentItem)) {
                index = i
                break
            }
        }
        return if (index >= 0) {
            index + getReviewSize()
        } else {
            -1
        }
    }

    /**
     * 获得position位置的评论
     */
    fun getItemAt(position: Int): FeedCommentItem? {
        var entity: FeedCommentItem? = null
        // Position 0 gives review while one is set. Other positions map to data shifted by
        // getReviewSize(), or null when out of range.
        if (review != null && position == VIEW_TYPE_HEADER) {
            entity = review
        } else {
            val temp = position - getReviewSize()
            if (temp >= 0 && temp < data.size) {
                entity = data[temp]
            }
        }
        return entity
    }

    /**
     * 重置评论显示
     *
     * @param review 评论首条
     */
    fun resetWithReview(review: FeedCommentItem) {
        // Unlike replaceComments, this changes the review slot, so getDataCount() is 1 until
        // onHeadData or onFootData adds replies.
        this.review = review
        // Any data is dropped and the list is always notified.
        data.clear()
        notifyDataSetChanged()
    }

}
