/*
 * Callback for a comment list update: refresh flag, comments, relate id, position, total and
 * whether loading reached the end.
 */
package com.bralefen.video.widget

import com.bralefen.bean.comment.FeedCommentItem

interface CommentDetailChangeAware {

    fun onCommentsChanged(isRefresh: Boolean,
                          comments: List<FeedCommentItem>,
                          relateId: String,
                          position: Int,
                          total: Long,
                          isLoadToEnd: Boolean)

}
