/*
 * Fetches one page of joined clubs through FansGroupManagerV2 and turns the listener callbacks
 * into an Either for the caller. Only start and length are sent. transform runs only on a non-null
 * success, shaping the data into the caller's type T.
 */
package com.bralefen.fansgroup.mine

import com.bralefen.fansgroup.FansGroupManagerV2
import com.bralefen.fansgroup.beanv2.MyJoinedClubListData
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener

class GetFansGroupOfMineServiceImpl : GetService<GetFansGroupOfMineParams, MyJoinedClubListData> {

    override fun <T> fetch(params: GetFansGroupOfMineParams,
                           onResult: (Either<Failure, T>) -> Unit,
                           transform: (MyJoinedClubListData) -> T) {
        FansGroupManagerV2.getInstance().requestMyJoinedClubs(params.start, params.length, object: ModelRequestListener<MyJoinedClubListData> {

            override fun onResponse(data: MyJoinedClubListData?) {
                onResult(
                        if (data == null) {
                            // A response without a body is reported as the same ServerError as a
                            // failed request.
                            Either.Left(Failure.ServerError())
                        } else {
                            Either.Right(transform(data))
                        }
                )
            }

            override fun onAsyncResponse(data: MyJoinedClubListData?) {

            }

            override fun onFailure(e: HttpError?, errno: Int, msg: String?, data: MyJoinedClubListData?) {
                // Every failure becomes a generic ServerError, whatever the HttpError, errno,
                // message or partial data.
                onResult(
                        Either.Left(Failure.ServerError())
                )
            }
        })
    }
}
