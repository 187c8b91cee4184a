/*
 * Requests the club fund for the anchor uid in the params through FansGroupManagerV2 and reports
 * the outcome to onResult as an Either. The caller supplies transform, which turns a received
 * ClubFundBean into the result type T.
 */
package com.bralefen.fansgroup.mine

import com.bralefen.fansgroup.FansGroupManagerV2
import com.bralefen.fansgroup.bean.ClubFundBean
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener

class GetMyFansGroupFundServiceImpl : GetService<GetMyFansGroupFundParams, ClubFundBean> {

    override fun <T> run(params: GetMyFansGroupFundParams, onResult: (Either<Failure, T>) -> Unit,
            transform: (ClubFundBean) -> T) {
        FansGroupManagerV2.getInstance().requestClubFund(params.anchor_uid, object :ModelRequestListener<ClubFundBean> {
            override fun onAsyncResponse(response: ClubFundBean?) {
            }

            override fun onFailure(error: HttpError?, errorCode: Int, message: String?, response: ClubFundBean?) {
                // The error, code, message and any response body are dropped, so every failure
                // reaches the caller as a ServerError.
                onResult(Either.Left(Failure.ServerError()))
            }

            override fun onResponse(response: ClubFundBean?) {
                // A null body is also reported as a ServerError. Only a non-null bean reaches
                // transform.
                val groupMoneyResult = if (response == null) Either.Left(Failure.ServerError()) else Either.Right(transform(response))
                onResult(groupMoneyResult)
            }
        })
    }
}
