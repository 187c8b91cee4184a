/*
 * Sends the dislike by passing NotLikeParams to HttpGetHelper.requestOrigin for the DISLIKECOVER
 * endpoint, and hands the OkHttp Response or the failure to onResult.
 */
package com.bralefen.main.exploretag.negativefeedback

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.HttpGetHelper
import com.bralefen.kotlin.UseCase
import com.bralefen.network.HttpConstant
import okhttp3.Response

object PostNotLikeUseCase : UseCase<Response, NotLikeParams>() {

    override fun execute(params: NotLikeParams, onResult: (Either<Failure, Response>) -> Unit) {
        HttpGetHelper.requestOrigin(HttpConstant.HotCard.DISLIKECOVER, params, onResult)
    }
}
