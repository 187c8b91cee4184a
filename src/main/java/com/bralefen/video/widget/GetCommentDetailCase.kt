/*
 * Fetches one comment's detail with its replies through HttpClient, and pages forward by
 * remembering the offset from each response. execute adds the relate id, first id and stored
 * offset to the request. The listener then reports the item, or a ServerError, through onResult.
 */
package com.bralefen.video.widget

import com.bralefen.bean.comment.FeedCommentItem
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpTask
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener

/**
 * 评论详情
 */
class GetCommentDetailCase : UseCase<FeedCommentItem, CommentDetailRequestParam>() {

    /**
     * Holds the request in flight; it is cleared on failure and after a non-null response.
     */
    var task: HttpTask? = null;

    /**
     * Starts at 0 and is overwritten by each successful response, so if a response carries offset
     * 20, the next execute sends "20"; nothing here resets it.
     */
    var offset = 0

    override fun execute(params: CommentDetailRequestParam, onResult: (Either<Failure, FeedCommentItem>) -> Unit) {
        val request = ModelRequest<FeedCommentItem>(0,
            HttpConstant.REPLY.COMMENT_DETAIL,
            object : ModelRequestListener<FeedCommentItem> {
                override fun onAsyncResponse(item: FeedCommentItem?) {

                }

                override fun onFailure(error: HttpError?, errorCode: Int, message: String?, item: FeedCommentItem?) {
                    onResult(Either.Left(Failure.ServerError()))
                    task = null
                }

                override fun onResponse(item: FeedCommentItem?) {
                    // A null item is reported as a server error.
                    item?.let {
                        offset = it.offset;
                        onResult(Either.Right(it))
                        task = null
                    } ?: onResult(Either.Left(Failure.ServerError()))

                }

            })

        request.addParam("relate_id", params.relate_id)
        request.addParam("first_id", params.first_id)
        // Sends the offset left by the previous response.
        request.addParam("offset", offset.toString())

        task =  HttpClient.addRequest(request)
    }
}
