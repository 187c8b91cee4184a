/*
 * Builds GET requests and passes them to HttpClient.enqueue. Each method creates a request object,
 * copies the entries of params whose value is not empty onto it as GET parameters, and then
 * enqueues it. request and requestOrigin also attach a listener built from onResult, while
 * createRequest attaches none.
 */
package com.bralefen.kotlin

import com.bralefen.bean.feed.IParser
import com.bralefen.network.HttpClient
import com.bralefen.network.ModelRequestListenerHelper
import com.bralefen.network.Request.ModelAdapterRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.network.Request.OriginalRequest
import okhttp3.Response

object HttpGetHelper {
    /**
     * onResult and transForm are passed together to ModelRequestListenerHelper, and the listener
     * it returns is given to the request; classInfo and parser are set on the request before it is
     * enqueued.
     */
    fun <T : Any, O : Any, S> request(url: String, params: Params, parser: IParser<O>, onResult: (Either<Failure, T>) -> Unit, transForm: (O) -> T, classInfo: Class<S>) {
        // json 解析 transForm
        val listener: ModelRequestListener<O> = ModelRequestListenerHelper.createModelRequestListener(onResult, transForm)
        // 网络请求 http
        val request: ModelAdapterRequest<O> = ModelAdapterRequest(url, listener)
        request.setDataClass(classInfo)
        request.setParser(parser)
        // url

        params.asMap().asSequence().filter { (_, value) -> value.isNotEmpty() }.forEach {
            // Only entries with a non-empty value reach this call, so a key mapped to an empty
            // value is left out of the query.
            request.addGetParameter(it.key, it.value)
        }
        HttpClient.enqueue(request)
    }

    fun <O : Any, S> createRequest(url: String, params: Params, parser: IParser<O>, classInfo: Class<S>) {
        // 网络请求 http
        val request: ModelAdapterRequest<O> = ModelAdapterRequest(url)
        request.setDataClass(classInfo)
        request.setParser(parser)
        // url
        params.asMap().asSequence().filter { (_, value) -> value.isNotEmpty() }.forEach {
            request.addGetParameter(it.key, it.value)
        }
        HttpClient.enqueue(request)
    }


    fun requestOrigin(url: String, params: Params, onResult: (Either<Failure, Response>) -> Unit) {
        val listener: ModelRequestListener<Response> = ModelRequestListenerHelper.createSimpleModelRequestListener<Response, Response>(onResult)
        // 网络请求 http
        val request: OriginalRequest = OriginalRequest(url, listener)
        // url
        params.asMap().asSequence().filter { (_, value) -> value.isNotEmpty() }.forEach {
            request.addGetParameter(it.key, it.value)
        }
        HttpClient.enqueue(request)
    }
}
