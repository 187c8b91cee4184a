/*
 * Passes join-group parameters straight to the injected service with an identity transform, so
 * callers get the service's Either unchanged.
 */
package com.bralefen.imchat.group

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.kotlin.UseCase

class ApplyGroupChatUseCase(val service: GetService<ApplyGroupChatParams, ApplyGroupChatResult>) :
    UseCase<ApplyGroupChatResult, ApplyGroupChatParams>() {

    override fun run(
        params: ApplyGroupChatParams,
        onResult: (Either<Failure, ApplyGroupChatResult>) -> Unit
    ) {
        service.run(params, onResult) { it }
    }
}
