/*
 * Asks whether a club is signed, through FansGroupManagerV2.requestClubInfoV2, and reports a
 * Boolean through the GetService callback. The listener parses "data.is_sign" from the reply. A
 * parsed value is passed through transform and delivered as Right. An unparseable reply, or any
 * transport failure, is delivered as Left(ServerError). The callback runs whenever the listener is
 * invoked.
 */
package com.bralefen.fansgroup.tasks.usecase

import com.bralefen.fansgroup.FansGroupManagerV2
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequestListener
import org.json.JSONObject

internal class ClubIsSignServiceImpl : GetService<ClubIsSignParams, Boolean> {

    override fun <T : Any?> get(params: ClubIsSignParams,
                                onResult: (Either<Failure, T>) -> Unit,
                                transform: (Boolean) -> T) {

        FansGroupManagerV2.getInstance().requestClubInfoV2(
                params.anchorUid,
                params.clubId,
                object : JsonRequestListener {
                    override fun onResponse(jsonObject: JSONObject?) {
                        // A null here means the reply could not be read, which is distinct from a
                        // false sign status.
                        val isSign = parseIsSign(jsonObject)
                        onResult(
                                if(isSign == null) {
                                    Either.Left(Failure.ServerError())
                                } else {
                                    Either.Right(transform(isSign))
                                }
                        )
                    }

                    // Every error detail (httpError, errno, message, body) is discarded, so
                    // callers see only ServerError.
                    override fun onFailure(httpError: HttpError?, errno: Int, error: String?, jsonObject: JSONObject?) {
                        onResult(Either.Left(Failure.ServerError()))
                    }

                }
        )
    }

    // Returns null when the response or its "data" object is missing
    private fun parseIsSign(jsonObject: JSONObject?): Boolean? {
        if(jsonObject == null) {
            return null
        }
        var isSign: Boolean? = null
        try {
            // When "data" is absent, optJSONObject returns null and the chained call throws. The
            // catch then leaves isSign null. A missing or non-boolean "is_sign" instead yields
            // false, for example {"data":{}} gives false.
            isSign = jsonObject.optJSONObject("data").optBoolean("is_sign")
        }catch (e: Exception) {
        }
        return isSign
    }
}
