/*
 * A use case that fetches a ClubSignResult from the injected service and forwards it to the
 * callback unchanged.
 */
package com.bralefen.fansgroup.tasks.usecase

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.kotlin.UseCase

class ClubSignUseCase(
        private val service: GetService<ClubSignParams, ClubSignResult>
) : UseCase<ClubSignResult, ClubSignParams>() {

    override fun run(params: ClubSignParams,
            onResult: (Either<Failure, ClubSignResult>) -> Unit) {
        service.get(
                params,
                onResult,
                { it }
        )
    }
}
