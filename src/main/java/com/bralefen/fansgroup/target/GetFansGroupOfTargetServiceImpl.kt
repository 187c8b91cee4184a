/*
 * Fetches the target task data for one anchor through FansGroupManagerV2 and reports it through a
 * callback as an Either. A non-null response is passed through the caller's transform and returned
 * as Right. A failed request or a null response becomes Left with a ServerError.
 */
package com.bralefen.fansgroup.target

import com.bralefen.fansgroup.FansGroupManagerV2
import com.bralefen.fansgroup.bean.targetbean.TargetTaskBean
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener

/**
 * desc   :获取团目标
 */
class GetFansGroupOfTargetServiceImpl : GetService<GetFansGroupOfTargetParams, TargetTaskBean> {

    override fun <T> run(params: GetFansGroupOfTargetParams, onResult: (Either<Failure, T>) -> Unit, transform: (TargetTaskBean) -> T) {
        FansGroupManagerV2.getInstance().requestTargetTask(params.anchor_uid, object : ModelRequestListener<TargetTaskBean?> {
            override fun onAsyncResponse(response: TargetTaskBean?) {

            }

            // The error, code and message are dropped, so every failure reaches the caller as the
            // same ServerError.
            override fun onFailure(error: HttpError?, errno: Int, msg: String?, t: TargetTaskBean?) {
                val result = Either.Left(Failure.ServerError())
                onResult(result)
            }

            // transform runs only in the non-null branch, so it never receives null.
            override fun onResponse(response: TargetTaskBean?) {
                if (response == null) {
                    val result = Either.Left(Failure.ServerError())
                    onResult(result)
                }else {
                    val mResult = Either.Right(transform(response))
                    onResult(mResult)
                }
            }

        })
    }
}
