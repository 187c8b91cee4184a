/*
 * Fetches one focus feed from the feed-info endpoint and reports the outcome as an Either. Right
 * holds the parsed BaseFocusFeed; Left holds an ErrorFailure when the HTTP request fails, or a
 * ServerError when the response is null. execute builds the request, adds the parameters and the
 * FocusFeedParser, and keeps the in-flight task in httpTask. The listener sets httpTask back to
 * null after a failure or a non-null response.
 */
package com.bralefen.main.feed

import com.bralefen.bean.comment.ErrorFailure
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.VoteParam
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpTask
import com.bralefen.network.Request.ModelAdapterRequest
import com.bralefen.network.Request.ModelRequestListener

class GetFeedInfoUseCase : UseCase<BaseFocusFeed, VoteParam>() {

    var httpTask: HttpTask? = null

    override fun execute(params: VoteParam, onResult: (Either<Failure, BaseFocusFeed>) -> Unit) {
        val focusFeedRequest = ModelAdapterRequest<BaseFocusFeed>(0, HttpConstant.FEED.feedInfoUrl, object : ModelRequestListener<BaseFocusFeed> {
            override fun onAsyncResponse(response: BaseFocusFeed?) {
                onFocusFeedAsync(response)
            }

            override fun onFailure(id: HttpError?, errno: Int, error: String?, response: BaseFocusFeed?) {
                handleFocusFeedError(id, errno, error, response)
            }

            override fun onResponse(response: BaseFocusFeed?) {
                handleFocusFeed(response)
            }

            // onAsyncResponse does nothing; results reach onResult only through onResponse or
            // onFailure.
            private fun onFocusFeedAsync(response: BaseFocusFeed?) {}

            private fun handleFocusFeedError(id: HttpError?, errno: Int, error: String?, response: BaseFocusFeed?) {
                // errno and the error text are wrapped unchanged, while id and response are not
                // used.
                onResult(Either.Left(ErrorFailure(errno, error)))
                httpTask = null
            }

            private fun handleFocusFeed(response: BaseFocusFeed?) {
                // A null body is reported as Failure.ServerError rather than as a success.
                response?.let {
                    response.let {
                        onResult(Either.Right(it))
                        httpTask = null
                        return
                    }
                }
                onResult(Either.Left(Failure.ServerError()))
            }
        })
        // The relateid is the VoteParam's feedId.
        focusFeedRequest.addParameter("relateid", params.feedId)
        focusFeedRequest.addParameter("flush", "1")
        focusFeedRequest.setParser(BaseFocusFeed.FocusFeedParser())
        httpTask = HttpClient.send(focusFeedRequest)
    }
}
