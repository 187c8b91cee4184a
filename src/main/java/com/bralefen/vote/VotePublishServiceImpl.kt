/*
 * Sends a VotePublishParams to the vote/add endpoint and reports the outcome through one Either
 * callback. publish builds the request with a listener, copies the non-empty parameters, attaches
 * VotePublishResultParser and queues it on HttpClient. The parsed result then arrives in
 * onResponse, and errors arrive in onFailure.
 */
package com.bralefen.vote

import com.bralefen.bean.feed.IParser
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelAdapterRequestLite
import com.bralefen.network.Request.ModelRequestListener

import org.json.JSONObject

class VotePublishServiceImpl : VotePublishService {
    companion object {
        val PUBLISH_URL = "http://${HttpConstant.HOST}/vote/add"
    }

    override fun publish(params: VotePublishParams, onResult: (Either<Failure, VotePublishResult>) -> Unit) {
        val request = ModelAdapterRequestLite<VotePublishResult>(
            1,
            PUBLISH_URL, object : ModelRequestListener<VotePublishResult> {
                override fun onResponse(result: VotePublishResult?) {
                    onResult(
                        when (result) {
                            // A null parsed result, for example from a null JSON body, is reported
                            // as a server error, not as success.
                            null -> Either.Left(Failure.ServerError())
                            else -> Either.Right(result)
                        }
                    )
                }

                override fun onFailure(httpError: HttpError?, errorNo: Int, error: String?, result: VotePublishResult?) {
                    onResult(
                        when (errorNo) {
                            // Only the closing-time code keeps the server message, through
                            // ClosingTimeError; any other code, and the HttpError, becomes
                            // ServerError.
                            getClosingTimeCode() -> Either.Left(ClosingTimeError(error))
                            else -> Either.Left(Failure.ServerError())
                        }
                    )
                }

                override fun onAsyncResponse(result: VotePublishResult?) = Unit
            })
        // Empty values are dropped here, so a blank content or options string is not sent at all.
        params.getParamMap()
            .asSequence()
            .filter { it.value.isNotEmpty() }
            .forEach { (key, value) ->
                request.addParam(key, value)
            }
        request.setParser(VotePublishResultParser)
        HttpClient.addRequest(request)
    }

    object VotePublishResultParser : IParser<VotePublishResult> {
        override fun parse(json: JSONObject?): VotePublishResult? = when (json) {
            null -> {
                null
            }
            else -> {
                // A missing voteid becomes 0, so the result holds "0" and does not fail.
                val voteid = json.optInt("voteid", 0)
                VotePublishResult(voteid.toString())
            }
        }
    }
}
