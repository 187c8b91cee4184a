/*
 * Adapts callbacks that take Either<Failure, T> into ModelRequestListener objects. Each listener
 * sends a non-null response to Right. It sends both a null response and onFailure to
 * Left(ServerError), so the error number and message are not passed on. onAsyncResponse does
 * nothing.
 */
package com.bralefen.network

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.network.Request.ModelRequestListener

object ModelRequestListenerHelper {
    /**
     * The default transForm is an unchecked cast from O to T, so it only fits callers where O and
     * T are the same type.
     */
    fun <T, O> createModelRequestListener(
        onResult: ((Either<Failure, T>) -> Unit),
        transForm: ((O) -> T) = { value: O ->
            value as T
        }
    ) = object : ModelRequestListener<O> {
        override fun onResponse(o: O?) {
            o?.let {
                val r = transForm(it)
                onResult(Either.Right(r))
            } ?: onResult(Either.Left(Failure.ServerError()))
        }

        override fun onAsyncResponse(resp: O) {}
        override fun onFailure(result: HttpError?, errno: Int, msg: String?, resp: O?) {
            onResult(Either.Left(Failure.ServerError()))
        }
    }

    /**
     * Unlike createModelRequestListener, transForm here is optional and may return null.
     */
    fun <T, O> createSimpleModelRequestListener(
        onResult: ((Either<Failure, T>) -> Unit),
        transForm: ((O) -> T?)? = null
    ) = object : ModelRequestListener<O> {
        override fun onResponse(o: O?) {
            o?.let {
                // Falls back to the raw response when there is no transform or it yields null
                val r = transForm?.invoke(it) ?: it
                // This cast is unchecked, so the raw O reaches onResult typed as T.
                onResult(Either.Right(r as T))
            } ?: onResult(Either.Left(Failure.ServerError()))
        }

        override fun onAsyncResponse(resp: O) {}
        override fun onFailure(result: HttpError?, errno: Int, msg: String?, resp: O?) {
            onResult(Either.Left(Failure.ServerError()))
        }
    }
}
