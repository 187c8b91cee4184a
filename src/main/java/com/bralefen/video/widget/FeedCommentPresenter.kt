/*
 * Drives the comment panel of a feed item. refreshData and the list wrapper's refresh and
 * load-more hooks all fetch through one shared comment use case. Like, unlike, delete and add each
 * go through their own use case. Every result is an Either: the left branch goes to the view's or
 * callback's error form, and the right branch carries the data. feedId is set only by refreshData,
 * so list fetches made before it send an empty id, and view calls are skipped until attachView has
 * run.
 */
package com.bralefen.video.widget

import android.util.Log
import com.bralefen.bean.comment.FeedCommentItem
import com.bralefen.main.feed.RecyclerListViewWrapper

/**
 * 评论的详情
 */
class FeedCommentPresenter : RecyclerListViewWrapper.RefreshListener<List<FeedCommentItem>, List<FeedCommentItem>>, FeedCommentContract.Presenter {

    private val feedUseCase = GetFeedCommentUseCase()

    private val addCommentCase = AddCommentCase()

    private val deleteCommentCase = DeletaCommentCase()

    private val unFavoriteCase = UnFavoriteCommentCase()

    private val favoriteCase = FavoriteCommentCase()

    /**
     * Stays null until refreshData runs; the list-wrapper fetches send an empty string while it is
     * null.
     */
    private var feedId: String? = null

    private var view: FeedCommentContract.View? = null

    /**
     * Public, and read here only by requestLoadMore, which sends an empty string when it is null.
     */
    var offset: String? = null;

    private fun setFeedId(value: String) {
        Log.d("feedId", "value " + value)
        feedId = value
    }

    /**
     * Head fetch for the list wrapper: on failure it reports no items with both flags false, and
     * on success it reports the first-level comments and the server's more flag.
     */
    override fun requestRefresh(callback: RecyclerListViewWrapper.RefreshCallback<List<FeedCommentItem>, List<FeedCommentItem>>?, refresh: Boolean) {
        val param = FeedCommentRequestParam(feedId?:"")
        feedUseCase.execute(param) {
            it.either(
                {
                    callback?.onHeadResult(null, false, false)
                },
                {
                    callback?.onHeadResult(it.comments_first, true, it.more)
                })
        }
    }

    /**
     * Same shape as requestRefresh, but it reports through onFootResult and adds the offset to the
     * request.
     */
    override fun requestLoadMore(callback: RecyclerListViewWrapper.RefreshCallback<List<FeedCommentItem>, List<FeedCommentItem>>?) {
        val param = FeedCommentRequestParam(feedId?:"", offset?:"")
        feedUseCase.execute(param) {
            it.either(
                {
                    callback?.onFootResult(null, false, false)
                },
                {
                    callback?.onFootResult(it.comments_first, true, it.more)
                })
        }
    }

    /**
     * Stores the id first so later list-wrapper fetches reuse it, then requests the first page
     * with the default offset.
     */
    override fun refreshData(feedId: String, refresh: Boolean) {
        setFeedId(feedId)
        val param = FeedCommentRequestParam(feedId)
        feedUseCase.offset = 0   // 重置offset
        feedUseCase.execute(param) {
            it.either(
                {
                    // TODO 需要处理这个err.
                    view?.showComments(null, false, false)
                },
                {
                    // The whole result goes to showCommentList before the first-level items go to
                    // showComments.
                    view?.showCommentList(it)
                    view?.showComments(it.comments_first, true, it.more)
                })
        }
    }

    override fun attachView(view: FeedCommentContract.View) {
        this.view = view
    }

    /**
     * 评论点赞
     */
    override fun favorite(favoriteParam: CommentFavoriteParam) {
        favoriteCase.execute(favoriteParam) {
            it.either({
                // On failure the original param is handed back so the view can tell which comment
                // failed.
                view?.showFavoriteError(it, favoriteParam)
            }, {
                // The update is built from the request, not from the response: liked true, the
                // comment id, and 1.
                view?.showFavoriteUpdate(
                    CommentFavoriteUpdate(true, favoriteParam.commentId, 1))
            })
        }
    }

    /**
     * 取消点赞
     */
    override fun unfavorite(favoriteParam: CommentFavoriteParam) {
        unFavoriteCase.execute(favoriteParam) {
            it.either({
                view?.showFavoriteError(it, favoriteParam)
            }, {
                // Mirrors favorite, but with liked set to false.
                view?.showFavoriteUpdate(
                    CommentFavoriteUpdate(false, favoriteParam.commentId, 1))
            })
        }
    }

    /**
     * 删除评论
     */
    override fun deleteComment(deleteCommentParam: DeleteCommentRequestParam) {
        deleteCommentCase.execute(deleteCommentParam) {
            it.either({
                // Delete and add both report failures through showError.
                view?.showError(it)
            }, {
                view?.showCommentDeleted(it)
            })
        }
    }

    /**
     * 添加评论
     */
    override fun addComment(addCommentParam: AddCommentRequestParam) {
        addCommentCase.execute(addCommentParam) {
            it.either({
                view?.showError(it)
            }, {
                view?.showCommentAdded(it)
            })
        }
    }

}
