/*
 * Fetches one anchor's club card through FansGroupManagerV2 and parses the response's data object
 * into ClubCardData. On success it reports the caller's transformed result through onResult, and
 * otherwise a ServerError. The transform runs inside the response callback, so any side effects it
 * has happen there.
 */
package com.bralefen.fansgroup.mygroup

import com.engine.utils.JSONUtils
import com.bralefen.fansgroup.FansGroupManagerV2
import com.bralefen.fansgroup.beanv2.ClubCardData
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequestListener
import org.json.JSONObject

class GetPersonalFansGroupServiceImpl : GetService<GetPersonalFansGroupParams, ClubCardData> {

    override fun <T> run(
        params: GetPersonalFansGroupParams,
        onResult: (Either<Failure, T>) -> Unit,
        transform: (ClubCardData) -> T
    ) {
        // Only anchorUid is passed to the request; the param map and uid are not read here.
        FansGroupManagerV2.getInstance().requestClubInfo(
            params.anchorUid,
            object : JsonRequestListener {
                override fun onResponse(json: JSONObject?) {
                    val dataJson = json?.optJSONObject("data")
                    // If json or its data object is missing, dataJson is null, and Kotlin's
                    // toString turns that into the string "null" instead of throwing.
                    val data = JSONUtils.fromJson(ClubCardData::class.java, dataJson.toString())
                    val either = if (data == null) {
                        Either.Left(Failure.ServerError())
                    } else {
                        Either.Right(transform(data))
                    }
                    onResult(either)
                }

                override fun onFailure(
                    httpError: HttpError?,
                    errno: Int,
                    errmsg: String?,
                    json: JSONObject?
                ) {
                    // Every transport or server error becomes the same ServerError, and errno,
                    // errmsg and json are dropped.
                    onResult(Either.Left(Failure.ServerError()))
                }
            }
        )
    }
}
