/*
 * Fetches the price list for an anchor's club through FansGroupManagerV2 and delivers it as an
 * Either. On success the "data" string is parsed into FansGroupPriceBean objects and the caller's
 * transform is applied to them. Any parse exception, missing body or HTTP failure becomes
 * ServerError instead.
 */
package com.bralefen.fansgroup.charge

import com.engine.utils.JSONUtils
import com.bralefen.fansgroup.FansGroupManagerV2
import com.bralefen.fansgroup.beanv2.FansGroupPriceBean
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequestListener
import org.json.JSONObject

class GetChargeServiceImpl : GetService<GetChargeParams, List<FansGroupPriceBean>> {
    override fun <T> run(
        params: GetChargeParams,
        onResult: (Either<Failure, T>) -> Unit,
        transform: (List<FansGroupPriceBean>) -> T
    ) {
        FansGroupManagerV2.getInstance().requestClubDetail(params.anchorId,
            object : JsonRequestListener {
                override fun onResponse(json: JSONObject?) {
                    var array: List<FansGroupPriceBean>? = null
                    // A missing "data" key throws and is swallowed here, which leaves array null,
                    // so the result below is a ServerError.
                    try {
                        array = JSONUtils.parseList(
                            Array<FansGroupPriceBean>::class.java,
                            json?.getString("data")
                        )
                    } catch (e: Exception) {
                    }
                    val result = array?.let {
                        Either.Right(transform(it))
                    } ?: Either.Left(Failure.ServerError())
                    onResult(result)
                }

                override fun onFailure(
                    error: HttpError?,
                    errno: Int,
                    msg: String?,
                    json: JSONObject?
                ) {
                    // The error, errno and message are dropped, so callers get only ServerError
                    // from this path.
                    onResult(Either.Left(Failure.ServerError()))
                }

            })
    }
}
