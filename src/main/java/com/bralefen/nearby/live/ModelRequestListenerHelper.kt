/*
 * Adapts Either callbacks to the network layer's ModelRequestListener. Both factories ignore
 * onAsyncResponse and report a failure or a null parsed body as Left(ServerError); a non-null body
 * goes to onResult as Right after the optional transform.
 */
package com.bralefen.nearby.live

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener

@Suppress("MemberVisibilityCanBePrivate")
object ModelRequestListenerHelper {

    /**
     * ok网络请求拓展
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : Any, O : Any> createModelRequestListener(onResult: (result: Either<Failure, T>) -> Unit, transForm: O.() -> T = { this as T }) =
            object : ModelRequestListener<O> {

                override fun onAsyncResponse(modelRequest: O?) {
                    //Noop
                }

                // The HTTP error, code, message and extra body are dropped; callers only see a
                // generic ServerError.
                override fun onFailure(e: HttpError?, responseCode: Int, msg: String?, extra: O?) {
                    onResult(Either.Left(Failure.ServerError()))
                }

                override fun onResponse(modelRequest: O?) {
                    if (modelRequest == null) {
                        onResult(Either.Left(Failure.ServerError()))
                    } else {
                        onResult(Either.Right(transForm(modelRequest)))
                    }
                }
            }

    /**
     * ok网络请求拓展
     */
    fun <T : Any, O : Any> createSimpleModelRequestListener(onResult: (result: Either<Failure, T>) -> Unit, transForm: (O.() -> T)? = null) =
            object : ModelRequestListener<O> {

                override fun onAsyncResponse(modelRequest: O?) {
                    //Noop
                }

                override fun onFailure(e: HttpError?, responseCode: Int, msg: String?, extra: O?) {
                    onResult(Either.Left(Failure.ServerError()))
                }

                override fun onResponse(modelRequest: O?) {
                    if (modelRequest == null) {
                        onResult(Either.Left(Failure.ServerError()))
                    } else {
                        // Since T is non-null, the elvis falls back only when transForm is null,
                        // in which case the parsed object itself is cast to T.
                        onResult(Either.Right(transForm?.invoke(modelRequest) ?: modelRequest as T))
                    }
                }
            }

}
