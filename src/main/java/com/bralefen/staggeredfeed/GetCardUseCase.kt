/*
 * Use case that resolves a String parameter to Cards. A blank string, such as "" or " ", answers
 * at once with an empty Right and never calls the service. Any other value runs the service and
 * maps its CardBean to its cards list.
 */
package com.bralefen.staggeredfeed

import com.bralefen.bean.feed.CardBean
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.kotlin.UseCase

class GetCardUseCase(val getCardService: GetService<String, CardBean>) : UseCase<Cards, String>() {
    override fun run(params: String, onResult: (Either<Failure, Cards>) -> Unit) {
        if (params.isBlank()) onResult(Either.Right(Cards(emptyList())))
        else getCardService.execute(params, onResult) {
            Cards(it.cards)
        }
    }
}
