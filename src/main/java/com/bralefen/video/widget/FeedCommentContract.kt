/*
 * Defines the contract between a comment-list screen and its presenter. The presenter takes
 * requests to load, favorite, unfavorite, add and delete comments, and the view receives loading
 * state, lists, single-item results and failures.
 */
package com.bralefen.video.widget

import com.bralefen.bean.comment.FeedCommentItem
import com.bralefen.bean.comment.FeedCommentItemList
import com.bralefen.kotlin.Failure

interface FeedCommentContract {
    interface View {
        fun showLoading()

        fun showCommentList(data: FeedCommentItemList)

        fun showError(error: Failure)

        fun showFavoriteUpdate(result: CommentFavoriteUpdate)

        /**
         * The original request parameter is passed along with the failure, so the view can tell
         * which favorite action failed.
         */
        fun showFavoriteError(error: Failure, param: CommentFavoriteParam)

        fun showComments(data: List<FeedCommentItem>?, isRefresh: Boolean, hasMore: Boolean)

        fun showCommentAdded(data: FeedCommentItem?)

        fun showCommentDeleted(param: FeedCommentItem?)
    }

    interface Presenter {
        fun attachView(view: View)

        /**
         * Callers that omit isRefresh pass true.
         */
        fun refreshData(relateId: String, isRefresh: Boolean = true)

        fun favorite(param: CommentFavoriteParam)

        fun unfavorite(param: CommentFavoriteParam)

        fun addComment(param: AddCommentRequestParam)

        fun deleteComment(param: DeleteCommentRequestParam)
    }
}
