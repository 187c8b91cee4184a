/*
 * Sends an add-comment request and reports the outcome through onResult as an Either. execute
 * builds a ModelRequest whose listener maps a non-null model to Right, a null model to
 * Left(ServerError) and a failure callback to Left(ErrorFailure(code, errno)). It then adds the
 * request parameters and passes the request to HttpClient.send, keeping the returned HttpTask in
 * task. The listener clears task after a Right or a failure callback. onAsyncResponse does
 * nothing, so only onResponse and onFailure produce a result.
 */
package com.bralefen.video.widget

import com.bralefen.bean.comment.ErrorFailure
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
import com.bralefen.user.UserUtils

class AddCommentCase : UseCase<FeedCommentItem, AddCommentRequestParam>() {

    private var task: HttpTask? = null

    override fun execute(params: AddCommentRequestParam, onResult: (Either<out Failure, FeedCommentItem>) -> Unit) {
        // 第一个参数为请求方式
        val request = ModelRequest<FeedCommentItem>(1, HttpConstant.REPLY.ADD, object : ModelRequestListener<FeedCommentItem> {
            override fun onResponse(model: FeedCommentItem?) {
                if (model == null) {
                    onResult(Either.Left(Failure.ServerError()))
                } else {
                    onResult(Either.Right(model))
                    task = null
                }
            }

            override fun onFailure(httpTask: HttpError?, code: Int, errno: String?, object1: FeedCommentItem?) {
                onResult(Either.Left(ErrorFailure(code, errno)))
                task = null
            }

            override fun onAsyncResponse(model: FeedCommentItem?) {

            }

        })
        // isbind reflects the current user's phone binding at the moment execute runs, and is sent
        // as "Y" or "N".
        val isBind = if (UserUtils.isBindPhone()) {
            "Y"
        } else {
            "N"
        }
        // Keys come from property references, so renaming a property of AddCommentRequestParam
        // also changes the key that is sent.
        request.addParameter(AddCommentRequestParam::relate_id.name, params.relate_id)
        request.addParameter(AddCommentRequestParam::first_id.name, params.first_id)
        request.addParameter(AddCommentRequestParam::second_id.name, params.second_id)
        request.addParameter(AddCommentRequestParam::comment_type.name, AddCommentRequestParam.VALUE_ZERO)
        request.addParameter(AddCommentRequestParam::extend.name, params.extend)
        request.addParameter(AddCommentRequestParam::content.name, params.content)
        request.addParameter("isbind", isBind)
        request.addParameter(AddCommentRequestParam::type.name, params.type)
        task = HttpClient.send(request)
    }

}
