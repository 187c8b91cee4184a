/*
 * Fetches one page of club members through FansGroupManagerV2 and reports the outcome as an
 * Either. If the response's data object parses into FansMemberListBean, it passes through the
 * caller's transform and arrives as Right. A missing or unparseable body and any network failure
 * both give Left(ServerError), so callers cannot tell the two apart.
 */
package com.bralefen.fansgroup.member

import com.engine.utils.JSONUtils
import com.bralefen.fansgroup.FansGroupManagerV2
import com.bralefen.fansgroup.beanv2.FansMemberListBean
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequestListener
import org.json.JSONObject

class GetMemberServiceImpl : GetService<GetMemberServiceParams, FansMemberListBean> {
    override fun <T> get(params: GetMemberServiceParams, onResult: (Either<Failure, T>) -> Unit, transform: (FansMemberListBean) -> T) {
        // params.count is not sent; only the anchor uid, the club id and the offset reach the
        // request.
        FansGroupManagerV2.getInstance().requestClubMembers(params.anchorUid, params.clubId, params.offset, object : JsonRequestListener {
            override fun onResponse(json: JSONObject?) {
                val result = parseMemberList(json)
                if (result != null) {
                    onResult(Either.Right(transform(result)))
                } else {
                    onResult(Either.Left(Failure.ServerError()))
                }
            }

            override fun onFailure(error: HttpError?, errorCode: Int, msg: String?, json: JSONObject?) {
                onResult(Either.Left(Failure.ServerError()))
            }
        })
    }

    /**
     * Returns null instead of throwing when json is null, has no data object or fails to map; the
     * exception is only printed.
     */
    fun parseMemberList(json:JSONObject?):FansMemberListBean? {
        if (json == null) {
            return null
        }
        try {
            val data = json.optJSONObject("data")
            if (data != null) {
                return JSONUtils.fromJson(FansMemberListBean::class.java, data.toString())
            }
        } catch (e:Exception) {
            e.printStackTrace()
        }
        return null
    }
}
