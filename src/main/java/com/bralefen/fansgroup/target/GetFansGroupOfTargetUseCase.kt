/*
 * Wraps two requests for the fan group target screen. run hands the params and the caller's
 * callback to the injected service. openMissionTask asks FansGroupManagerV2 for the club config
 * and turns its listener callbacks into an Either, so the caller sees one result type for success
 * and failure.
 */
package com.bralefen.fansgroup.target

import com.bralefen.fansgroup.FansGroupManagerV2
import com.bralefen.fansgroup.bean.targetbean.TargetTaskBean
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.kotlin.UseCase
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.lidroid.xutils.BaseBean

class GetFansGroupOfTargetUseCase(val getFansGroupOfTargetService: GetService<GetFansGroupOfTargetParams, TargetTaskBean>)
    : UseCase<TargetTaskBean, GetFansGroupOfTargetParams>(){

    override fun run(params: GetFansGroupOfTargetParams, onResult: (Either<Failure, TargetTaskBean>) -> Unit) {
        // The trailing lambda passes its argument through unchanged, so the service's
        // TargetTaskBean goes to onResult as is.
        return getFansGroupOfTargetService.run(params, onResult) { it }
    }

    fun openMissionTask(onResult: (Either<Failure.MsgFailure, BaseBean>) -> Unit){
        FansGroupManagerV2.getInstance().requestClubConfig(object : ModelRequestListener<BaseBean>{
            override fun onAsyncResponse(response: BaseBean?) {
            }

            override fun onResponse(response: BaseBean?) {
                with(response) {
                    // A null body on the success callback is still reported as Left, so a Right
                    // always carries a non-null BaseBean.
                    val result = if (this == null) Either.Left(Failure.MsgFailure(""))
                    else Either.Right(this)
                    onResult(result)
                }
            }

            override fun onFailure(error: HttpError?, code: Int, message: String?, response: BaseBean?) {
                // The HttpError, code and body are dropped; only the message reaches the caller
                // inside the Left.
                val result = Either.Left(Failure.MsgFailure(message))
                onResult(result)
            }

        })
    }
}
