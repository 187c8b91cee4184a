package com.bralefen.staggeredfeed

import com.bralefen.bean.feed.CardBean
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.kotlin.UseCase

class GetCardUseCase(val getCardService: GetService<String, CardBean>) : UseCase() {
    override fun run(params: Any?, onResult: (Either<out Failure, *>) -> Unit) {
        // Untyped entry point; params that are not a String throw ClassCastException.
        run(params as String, onResult)
    }

    fun run(cardName: String, onResult: (Either<out Failure, Cards>) -> Unit) {
        // A blank name answers empty Cards without calling the service.
        if (cardName.isBlank()) onResult(Either.Right(Cards(emptyList())))
        else getCardService(cardName, onResult) {
            Cards(it.cards)
        }
    }
}
