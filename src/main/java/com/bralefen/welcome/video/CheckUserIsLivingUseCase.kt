/*
 * Requests the user feed for the given uid with type 1 and empty offset and repost, then maps the
 * parsed FocusData through checkUserIsLiving, so onResult receives a CheckUserIsLivingResult or a
 * Failure.
 */
package com.bralefen.welcome.video

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase

class CheckUserIsLivingUseCase() : UseCase<CheckUserIsLivingResult, String>() {
    override fun run(params: String, onResult: (Either<Failure, CheckUserIsLivingResult>) -> Unit) {
        val params = GetUserFeedParams(
            offset = "",
            repost = "",
            uid = params,
            type = 1
        )
        GetUserFeedService.fetchUserFeed(
            params,
            onResult,
            ::checkUserIsLiving
        )
    }
}
