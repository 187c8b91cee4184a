/*
 * Sends a request that removes a like from a comment and reports the outcome through one callback.
 * The request carries relate_id and comment_id from the params, plus the user id, and the running
 * task is held in requestTask until a response or failure arrives.
 */
package com.bralefen.video.widget

import com.bralefen.bean.comment.ErrorFailure
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpTask
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.user.UserUtils
import com.lidroid.xutils.BaseBean

/**
 * 取消赞评论
 *
 */
class UnFavoriteCommentCase : UseCase<BaseBean, CommentFavoriteParam>() {

    private var requestTask: HttpTask? = null

    override fun execute(params: CommentFavoriteParam, onResult: (Either<Failure, BaseBean>) -> Unit) {

        requestTask = HttpClient.addRequest(ModelRequest<BaseBean>(0,
                HttpConstant.REPLY.UNFAVORITE_COMMENT, object : ModelRequestListener<BaseBean> {

            override fun onAsyncResponse(response: BaseBean?) {
            }

            override fun onResponse(response: BaseBean?) {
                // A success with no parsed body is still reported as a plain ServerError.
                if (response == null) {
                    onResult(Either.Left(Failure.ServerError()))
                    return
                }
                onResult(Either.Right(response))
                requestTask = null
            }

            // Unlike the null-body case, a request failure keeps its errno and message by wrapping
            // them in ErrorFailure.
            override fun onFailure(e: HttpError?, errno: Int, error: String?, response: BaseBean?) {
                onResult(Either.Left(ErrorFailure(errno, error)))
                requestTask = null
            }
        }).apply {
            addParam("relate_id", params.relateId)
            addParam("comment_id", params.commentId)
            // The user id comes from UserUtils.getUserId() when the request is built, not from params.
            addParam("user_id", UserUtils.getUserId())
        })
    }
}
