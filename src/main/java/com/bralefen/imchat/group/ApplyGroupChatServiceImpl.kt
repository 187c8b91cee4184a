/*
 * Sends a GET request to the group host's applyJoin endpoint, carrying the anchor and trace ids as
 * parameters. The request's listener turns each outcome into an Either: Right with the transformed
 * empty result, or Left with a ServerError. The caller's transform is applied only on success, and
 * onResult is invoked from the listener callbacks, not from run itself.
 */
package com.bralefen.imchat.group

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import org.json.JSONObject

class ApplyGroupChatServiceImpl : GetService<ApplyGroupChatParams, ApplyGroupChatResult> {

    override fun <T> run(
        params: ApplyGroupChatParams,
        onResult: (Either<Failure, T>) -> Unit,
        transform: (ApplyGroupChatResult) -> T
    ) {
        // method 0: GET
        val request =
            JsonRequest(0,
                "http://" + HttpConstant.GROUP_HOST + "/group/applyJoin",
                object : JsonRequestListener {
                    override fun onResponse(jsonRequest: JSONObject?) {
                        // The body's contents are never read. Only its presence matters, so any
                        // non-null JSON counts as success, and a null body becomes ServerError.
                        val result: Either<Failure, T> = if (jsonRequest != null) {
                            Either.Right(transform(ApplyGroupChatResult()))
                        } else {
                            Either.Left(Failure.ServerError())
                        }
                        onResult(result)
                    }

                    // The HTTP error, errno, message and data are all discarded, so callers cannot
                    // tell one failure from another.
                    override fun onFailure(httpError: HttpError?, errno: Int, error: String?, data: JSONObject?) {
                        val result = Either.Left(Failure.ServerError())
                        onResult(result)
                    }
                })
        // The anchor id goes out under the key "author".
        request.addParameter("author", params.anchorId)
        request.addParameter("traceid", params.traceid)
        HttpClient.send(request)
    }
}
