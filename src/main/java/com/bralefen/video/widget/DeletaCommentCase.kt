/*
 * Deletes a comment by sending its relate_id and comment_id, added with addPostParameter, through
 * HttpClient, and hands the outcome to the caller's onResult as an Either. execute builds a
 * ModelRequest whose listener turns a response into Right, and turns a null response or a request
 * failure into Left. The HttpTask returned on queueing is kept in task until a result arrives.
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

class DeletaCommentCase: UseCase<FeedCommentItem, DeleteCommentRequestParam>(){
    private var task: HttpTask? = null
    override fun execute(params: DeleteCommentRequestParam, onResult: (Either<Failure, FeedCommentItem>) -> Unit) {
        val request = ModelRequest<FeedCommentItem>(1,HttpConstant.REPLY.DELETE_COMMENT,object : ModelRequestListener<FeedCommentItem>{
            override fun onAsyncResponse(response: FeedCommentItem?) {
                onComplete(response)
            }

            override fun onFailure(e: HttpError?, errno: Int, error: String?,
                                   response: FeedCommentItem?) {
                handleFailure(e, errno, error,response)
            }

            override fun onResponse(response: FeedCommentItem?) {
                handleSuccess(response)
            }

            private fun onComplete(response: FeedCommentItem?){

            }

            private fun handleSuccess(response: FeedCommentItem?){
                // A success callback with no body is reported as a server error rather than being
                // passed on as Right.
                if(response == null){
                    onResult(Either.Left(Failure.ServerError()))
                    return
                }
                onResult(Either.Right(response))
                task = null
            }

            private fun handleFailure(e: HttpError?, errno: Int, error: String?,
                                      response: FeedCommentItem?){

                // The errno and error text from the failure reach the caller inside ErrorFailure;
                // the HttpError and any response body are not used.
                onResult(Either.Left(ErrorFailure(errno,error)))
                task = null
            }
        })

        request.addPostParameter("relate_id",params.relateId)
        request.addPostParameter("comment_id",params.commentId)

        task = HttpClient.addRequest(request)
    }


}
