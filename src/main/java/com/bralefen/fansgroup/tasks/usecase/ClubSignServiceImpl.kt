/*
 * Reads a club's sign state through FansGroupManagerV2.requestClubInfoV2 and wraps it in a
 * ClubSignResult. It differs from the sign-status check in that a missing body or "data" does not
 * count as a failure, and yields success = false instead. Exceptions raised while parsing or
 * inside transform become Left(ServerError). On a transport failure, a non-empty server message is
 * surfaced as MessageFailure so that the text reaches the caller. Otherwise the failure falls back
 * to ServerError.
 */
package com.bralefen.fansgroup.tasks.usecase

import com.bralefen.fansgroup.FansGroupManagerV2
import com.bralefen.fansgroup.charge.MessageFailure
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequestListener
import org.json.JSONObject

internal class ClubSignServiceImpl : GetService<ClubSignParams, ClubSignResult> {

    override fun <T : Any?> get(params: ClubSignParams,
                                onResult: (Either<Failure, T>) -> Unit,
                                transform: (ClubSignResult) -> T) {

        FansGroupManagerV2.getInstance().requestClubInfoV2(
                params.anchorId,
                params.clubId,
                object : JsonRequestListener {
                    override fun onResponse(jsonObject: JSONObject?) {
                        val either: Either<Failure, T> = try {
                            val dataObject = jsonObject?.optJSONObject("data")
                            // Examples: {"data":{"is_sign":true}} gives true, {"data":{}} gives
                            // false, and {} or a null body gives false.
                            val sign = jsonObject != null && dataObject != null && dataObject.optBoolean("is_sign")
                            // transform runs inside the try, so an exception it throws is reported
                            // as ServerError rather than escaping the listener.
                            Either.Right(transform(ClubSignResult(sign)))
                        } catch (e: Exception) {
                            Either.Left(Failure.ServerError())
                        }
                        onResult(either)
                    }

                    override fun onFailure(httpError: HttpError?, errno: Int, error: String?, jsonObject: JSONObject?) {

                        onResult(
                                if (error != null && error.isNotEmpty()) {
                                    Either.Left(MessageFailure(error))
                                } else {
                                    Either.Left(Failure.ServerError())
                                }
                        )

                    }

                }
        )
    }
}
