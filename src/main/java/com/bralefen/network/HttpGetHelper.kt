/*
 * Builds GET requests from a Params map and enqueues them on HttpClient, dropping every entry
 * whose value is empty before it becomes a query parameter. request pairs a parsed model request
 * with a listener that maps the parsed object through transForm into an Either. createRequest
 * enqueues the same kind of request built from the url alone, so no result callback is passed.
 * requestOrigin sends an OriginalRequest and hands back the raw okhttp Response.
 */
package com.bralefen.network

import com.bralefen.bean.feed.IParser
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.Params
import com.bralefen.network.Request.ModelAdapterRequestLite
import com.bralefen.network.Request.OriginalRequest
import okhttp3.Response

object HttpGetHelper {


    /**
     * The response class and parser are set on the request before the parameters are added and the
     * request is enqueued. The listener turns a parsed O into T through transForm and passes Right
     * to onResult, or Left on a null response or a failure.
     */
    fun <T, O, S> request(
        url: String,
        params: Params,
        parser: IParser<O>,
        onResult: ((Either<Failure, T>) -> Unit),
        transForm: ((O) -> T),
        classInfo: Class<S>
    ) {
        ModelRequestListenerHelper.createModelRequestListener(onResult, transForm).let { listener ->
            ModelAdapterRequestLite<O>(url, listener).apply {
                setResponseClass(classInfo)
                setParser(parser)
            }.also {
                // Only non-empty values are sent as query parameters
                val filter = params.map.asSequence().filter { (_, v) ->
                    v.isNotEmpty()
                }
                // For example, the map {page=1, tag=""} adds only page=1 to the request.
                filter.forEach { (k, v) ->
                    it.addGetParameter(k, v)
                }
                HttpClient.enqueue(it)
            }
        }
    }



    fun <O, S> createRequest(
        url: String,
        params: Params,
        parser: IParser<O>,
        classInfo: Class<S>
    ) {
        ModelAdapterRequestLite<O>(url).apply {
            setResponseClass(classInfo)
            setParser(parser)
        }.also {
            val filter = params.map.asSequence().filter { (_, v) ->
                v.isNotEmpty()
            }
            filter.forEach { (k, v) ->
                it.addGetParameter(k, v)
            }
            HttpClient.enqueue(it)
        }
    }

    /**
     * Uses the simple listener with no transform, so the Response itself becomes the Right value,
     * while a null response or a failure becomes ServerError.
     */
    fun requestOrigin(
        url: String,
        params: Params,
        onResult: ((Either<Failure, Response>) -> Unit)
    ) {
        ModelRequestListenerHelper.createSimpleModelRequestListener<Response, Nothing>(onResult).let { listener ->
            OriginalRequest(url, listener).also {
                val filter = params.map.asSequence().filter { (_, v) ->
                    v.isNotEmpty()
                }
                filter.forEach { (k, v) ->
                    it.addGetParameter(k, v)
                }
                HttpClient.enqueue(it)
            }
        }
    }
}
