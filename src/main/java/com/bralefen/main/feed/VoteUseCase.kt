/*
 * Submits a vote to the vote endpoint using voteid and options from VoteParam. It reports
 * Either.Right with the VoteResult, Either.Left(ErrorFailure) when the HTTP request fails, or
 * ServerError when the result is null. The running request is kept in httpTask, and the listener
 * sets it back to null after a failure or a non-null result.
 */
package com.bralefen.main.feed

import com.bralefen.bean.comment.ErrorFailure
import com.bralefen.bean.feed.VoteParam
import com.bralefen.bean.feed.VoteResult
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpTask
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener

class VoteUseCase : UseCase<VoteResult, VoteParam>() {

    var httpTask: HttpTask? = null

    override fun execute(params: VoteParam, onResult: (Either<Failure, VoteResult>) -> Unit) {
        val voteRequest = ModelRequest<VoteResult>(0, HttpConstant.Vote.VOTE, object : ModelRequestListener<VoteResult> {

            override fun onAsyncResponse(response: VoteResult?) {
                onVoteAsync(response)
            }

            override fun onFailure(id: HttpError?, errno: Int, error: String?, response: VoteResult?) {
                handleVoteError(id, errno, error, response)
            }

            override fun onResponse(response: VoteResult?) {
                handleVoteResult(response)
            }

            // Only a non-null result is passed on as Right; a null one becomes
            // Failure.ServerError.
            private fun handleVoteResult(response: VoteResult?) {
                response?.let {
                    onResult(Either.Right(response))
                    httpTask = null
                    return
                }
                onResult(Either.Left(Failure.ServerError()))
            }

            // onAsyncResponse does nothing; onResult is called only from onResponse or onFailure.
            private fun onVoteAsync(response: VoteResult?) {}

            private fun handleVoteError(id: HttpError?, errno: Int, error: String?, response: VoteResult?) {
                // errno and the error text are wrapped as ErrorFailure, and id and response are
                // dropped.
                onResult(Either.Left(ErrorFailure(errno, error)))
                httpTask = null
            }
        })
        voteRequest.addParameter("voteid", params.voteid)
        voteRequest.addParameter("options", params.options)
        httpTask = HttpClient.send(voteRequest)
    }
}
