/*
 * Sends a join request for an anchor, club and day count through FansGroupManagerV2 and turns the
 * listener callbacks into one Either result. onResponse yields the transformed bean, or
 * ServerError when the bean is null. onFailure maps the error to a typed failure. onAsyncResponse
 * delivers nothing, so the caller's result comes from one of the other two callbacks.
 */
package com.bralefen.fansgroup.charge

import com.bralefen.fansgroup.FansGroupManagerV2
import com.bralefen.fansgroup.bean.JoinClubBean
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener

class JoinClubServiceImpl : GetService<JoinClubParams, JoinClubBean> {
    override fun <T> run(
        params: JoinClubParams,
        onResult: (Either<Failure, T>) -> Unit,
        transform: (JoinClubBean) -> T
    ) {
        FansGroupManagerV2.getInstance().requestJoinClub(params.anchorId, params.clubId, params.day,
            object : ModelRequestListener<JoinClubBean> {
                override fun onAsyncResponse(bean: JoinClubBean?) {
                    handleAsyncResponse(bean)
                }

                override fun onResponse(bean: JoinClubBean?) {
                    handleResponse(bean)
                }

                override fun onFailure(error: HttpError?, errno: Int, msg: String?, bean: JoinClubBean?) {
                    handleFailure(error, errno, msg, bean)
                }

                private fun handleAsyncResponse(data: JoinClubBean?) {

                }

                private fun handleResponse(data: JoinClubBean?) {
                    // The transform runs only on a non-null bean.
                    val result = data?.let {
                        Either.Right(transform(it))
                    } ?: Either.Left(Failure.ServerError())

                    onResult(result)
                }

                // 2202 means the balance is too low
                private fun handleFailure(error: HttpError?, errno: Int, msg: String?, data: JoinClubBean?) {

                    // Any other errno keeps the server message when there is one: errno 500 with
                    // "Busy" gives MessageFailure("Busy"), while an empty or null message gives
                    // ServerError.
                    val failure = if (errno == 2202) {
                        NotEnoughMoneyFailure()
                    }else {
                        if (!msg.isNullOrEmpty() && msg.isNotEmpty()) MessageFailure(msg) else Failure.ServerError()
                    }
                    onResult(Either.Left(failure))
                }

            })
    }

}
