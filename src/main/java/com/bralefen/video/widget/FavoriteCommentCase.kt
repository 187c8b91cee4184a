/*
 * Sends a comment favorite request with relate_id, comment_id and favorite_count, added with
 * addGetParameter, and reports the result to onResult as an Either of Failure or BaseBean. execute
 * builds the listener, attaches the parameters and queues the request through HttpClient, keeping
 * the returned HttpTask in task. Responses go through onResponse into handleSuccess, and failures
 * go through onFailure into handleFailure.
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
import com.lidroid.xutils.BaseBean

class FavoriteCommentCase: UseCase<BaseBean, CommentFavoriteParam>(){
    private var task: HttpTask? = null
    override fun execute(params: CommentFavoriteParam, onResult: (Either<Failure, BaseBean>) -> Unit) {
        val request = ModelRequest<BaseBean>(0,HttpConstant.REPLY.FAVORITE_COMMENT,object : ModelRequestListener<BaseBean>{
            override fun onAsyncResponse(response: BaseBean?) {
                onComplete(response)
            }

            override fun onFailure(e: HttpError?, errno: Int, error: String?,
                                   response: BaseBean?) {
                handleFailure(e, errno, error,response)
            }

            override fun onResponse(response: BaseBean?) {
                handleSuccess(response)
            }

            private fun onComplete(response: BaseBean?){

            }

            private fun handleSuccess(response: BaseBean?){
                // A null body on success becomes Failure.ServerError instead of a Right.
                if(response == null){
                    onResult(Either.Left(Failure.ServerError()))
                    return
                }
                onResult(Either.Right(response))
                task = null
            }

            private fun handleFailure(e: HttpError?, errno: Int, error: String?,
                                      response: BaseBean?){

                // Only errno and the error text reach the caller.
                onResult(Either.Left(ErrorFailure(errno,error)))
                task = null
            }
        })

        request.addGetParameter("relate_id",params.relateId)
        request.addGetParameter("comment_id",params.commentId)
        // favoriteCount is a Long, so it is sent as its decimal string; for example, 12 becomes
        // "12".
        request.addGetParameter("favorite_count",params.favoriteCount.toString())

        task = HttpClient.addRequest(request)
    }
}
