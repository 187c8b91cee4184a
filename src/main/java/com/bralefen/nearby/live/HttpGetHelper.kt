/*
 * Builds GET requests and queues them on HttpClient. Each method copies the non-empty Params
 * entries into query parameters. request and createRequest parse the body with the given IParser
 * and response class, while requestOrigin passes the raw OkHttp Response to its callback.
 */
package com.bralefen.nearby.live

import com.bralefen.bean.feed.IParser
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.Params
import com.bralefen.network.HttpClient
import com.bralefen.network.Request.ModelAdapterRequestLite
import com.bralefen.network.Request.OriginalRequest
import okhttp3.Response

object HttpGetHelper {

    /**
     * O is what the parser yields and transForm consumes, T is what onResult receives, and S is
     * used only for setResponseClass.
     */
    fun <T : Any, O : Any, S : Any> request(url: String, params: Params, parser: IParser<O>, onResult: (result: Either<Failure, T>) -> Unit, transForm: O.() -> T, classInfo: Class<S>) {

        val modelRequestListener = ModelRequestListenerHelper.createModelRequestListener(onResult, transForm)
        val request = ModelAdapterRequestLite<O>(url, modelRequestListener)
        request.setResponseClass(classInfo)
        request.setParser(parser)

        // Empty values are skipped, so a district left at "" is never sent in the query string.
        params.paramMap.asSequence()
                .filter { it.value.isNotEmpty() }
                .forEach { entry -> request.addGetParameter(entry.key, entry.value) }

        HttpClient.addRequest(request)
    }

    fun <O : Any, S : Any> createRequest(url: String, params: Params, parser: IParser<O>, classInfo: Class<S>) {
        val request = ModelAdapterRequestLite<O>(url)
        request.setResponseClass(classInfo)
        request.setParser(parser)

        params.paramMap.asSequence()
                .filter { it.value.isNotEmpty() }
                .forEach { entry -> request.addGetParameter(entry.key, entry.value) }

        HttpClient.addRequest(request)
    }

    fun requestOrigin(url: String, params: Params, onResult: (result: Either<Failure, Response>) -> Unit) {
        // Response is the result type and no transform is given, so the listener casts the
        // received object itself to Response.
        val modelRequestListener = ModelRequestListenerHelper.createSimpleModelRequestListener<Response, Nothing>(onResult)
        val request = OriginalRequest(url, modelRequestListener)
        params.paramMap.asSequence()
                .filter { it.value.isNotEmpty() }
                .forEach { entry -> request.addGetParameter(entry.key, entry.value) }

        HttpClient.addRequest(request)
    }

}
