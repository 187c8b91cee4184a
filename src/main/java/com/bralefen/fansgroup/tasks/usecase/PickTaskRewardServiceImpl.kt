/*
 * Submits a club task through the FansGroupManagerV2 singleton and turns the JSON callback into an
 * Either. On a successful response, data.result is wrapped in a PickTaskRewardResult, passed
 * through the caller's transform and reported as Right. A failure is reported as Left.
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

class PickTaskRewardServiceImpl : GetService<PickTaskRewardParams, PickTaskRewardResult> {
    override fun <T> run(
        params: PickTaskRewardParams,
        onResult: (Either<Failure, T>) -> Unit,
        transform: (PickTaskRewardResult) -> T
    ) {
        // The four ids are passed to submitClubTask in the same order as in params.
        FansGroupManagerV2.getInstance().submitClubTask(
            params.anchorId,
            params.clubId,
            params.taskId,
            params.uid,
            object : JsonRequestListener {
                override fun onResponse(obj: JSONObject?) {
                    val either: Either<Failure, T> = try {
                        val data = obj?.optJSONObject("data")
                        // A null body, a missing data object or a missing key each give false, not
                        // a failure.
                        val result = data?.optBoolean("result") ?: false
                        Either.Right(transform(PickTaskRewardResult(result)))
                    } catch (e: Exception) {
                        // Only an exception in the block above becomes a ServerError here, such as
                        // one thrown by transform.
                        Either.Left(Failure.ServerError())
                    }
                    onResult(either)
                }

                override fun onFailure(e: HttpError?, errno: Int, errmsg: String?, obj: JSONObject?) {
                    var failure: Failure
                    // A non-empty server message is kept for the caller, and a null or empty one
                    // falls back to ServerError.
                    if (!errmsg.isNullOrEmpty()) {
                        failure = MessageFailure(errmsg)
                    } else {
                        failure = Failure.ServerError()
                    }
                    onResult(Either.Left(failure))
                }
            })
    }
}
