/*
 * Fetches one page of comments for a post id through HttpClient and passes the outcome to one
 * callback. execute builds a reply-list ModelRequest with relate_id, offset and direct params, and
 * keeps the running task in requestTask. The listener turns a null body or a failure into
 * ServerError. On success it stores the server's offset and hands the list on, so the next execute
 * on this instance continues from there.
 */
package com.bralefen.video.widget

import com.bralefen.R
import com.bralefen.bean.comment.FeedCommentItemList
import com.bralefen.blacklist.BlackManager
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpTask
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.utils.StringUtils

/**
 * 根据PID分页获取评论
 *
 */
class GetFeedCommentUseCase : UseCase<FeedCommentItemList, FeedCommentRequestParam>() {

    var requestTask: HttpTask? = null
    val blackManager: BlackManager = BlackManager.getInstance()
    val blockedTip = StringUtils.getAppString(R.string.comment_this_user_be_blocked)
    /**
     * Paging cursor kept across calls on this instance. It starts at 0 and is replaced only by the
     * offset of a successful response.
     */
    var offset: Int = 0

    override fun execute(params: FeedCommentRequestParam,
                         onResult: (Either<Failure, FeedCommentItemList>) -> Unit) {
        requestTask = HttpClient.addRequest(ModelRequest<FeedCommentItemList>(0,
                HttpConstant.REPLY.LIST, object : ModelRequestListener<FeedCommentItemList> {

            override fun onAsyncResponse(response: FeedCommentItemList?) {

            }

            override fun onResponse(response: FeedCommentItemList?) {
                if (response == null) {
                    onResult(Either.Left(Failure.ServerError()))
                    return
                }
                // Stored before onResult, so a caller that asks for the next page from inside the
                // callback already sends the new offset.
                offset = response.offset
                onResult(Either.Right(response))
                requestTask = null
            }

            override fun onFailure(e: HttpError?, errno: Int, error: String?, response: FeedCommentItemList?) {

                onResult(Either.Left(Failure.ServerError()))
                requestTask = null
            }
        }).apply {
            addParam("relate_id", params.pid)
            // Read when the request is built, so it sends the offset left by the last successful
            // response.
            addParam("offset", offset.toString())
            addParam("direct", params.getFetchType())
        })
    }
}
