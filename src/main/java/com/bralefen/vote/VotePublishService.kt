/*
 * Contract for asynchronous vote publishing; getClosingTimeCode defaults to 2601 and implementers
 * may override it.
 */
package com.bralefen.vote

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure

interface VotePublishService {
    fun getClosingTimeCode(): Int = 2601
    fun publish(params: VotePublishParams, callback: (Either<Failure, VotePublishResult>) -> Unit)
}
