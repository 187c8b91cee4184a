/*
 * Wraps a GetService so callers get the ClubFundBean itself. The identity transform passes the
 * bean through unchanged, and onResult receives the service's Either as is.
 */
package com.bralefen.fansgroup.mine

import com.bralefen.fansgroup.bean.ClubFundBean
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.kotlin.UseCase

class GetMyFansGroupFundUseCase(val service: GetService<GetMyFansGroupFundParams, ClubFundBean>) : UseCase<ClubFundBean, GetMyFansGroupFundParams>() {
    override fun run(params: GetMyFansGroupFundParams, onResult: (Either<Failure, ClubFundBean>) -> Unit) {
        service.run(params, onResult) { it }
    }
}
