/*
 * Runs the join service with an identity transform, so callers receive the JoinClubBean result
 * unchanged.
 */
package com.bralefen.fansgroup.charge

import com.bralefen.fansgroup.bean.JoinClubBean
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.kotlin.UseCase

class JoinClubUseCase(val joinClubService: GetService<JoinClubParams,JoinClubBean>) : UseCase<JoinClubBean, JoinClubParams>() {
    override fun run(
        params: JoinClubParams,
        onResult: (Either<Failure, JoinClubBean>) -> Unit
    ) {
        joinClubService.run(params,onResult){
            it
        }
    }
}
