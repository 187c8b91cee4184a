/*
 * Requests a member's club tasks through the FansGroupManagerV2 singleton and reports them to the
 * caller as an Either. A non-null bean from onResponse is passed through transform and sent as
 * Right. A null bean or any failure is sent as Left ServerError.
 */
package com.bralefen.fansgroup.tasks.usecase

import com.bralefen.fansgroup.FansGroupManagerV2
import com.bralefen.fansgroup.bean.ClubMemberTaskBean
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener

class TaskServiceImpl : GetService<GetTaskParams, ClubMemberTaskBean> {
    override fun <T> run(
        params: GetTaskParams,
        onResult: (Either<Failure, T>) -> Unit,
        transform: (ClubMemberTaskBean) -> T
    ) {
        FansGroupManagerV2.getInstance().requestMemberTask(
            params.anchorId,
            params.clubId,
            params.uid,
            object : ModelRequestListener<ClubMemberTaskBean> {
                // This is left empty, so within this listener only onResponse and onFailure call
                // onResult.
                override fun onAsyncResponse(clubMemberTaskBean: ClubMemberTaskBean?) {

                }

                override fun onFailure(
                    e: HttpError?,
                    i: Int,
                    s: String?,
                    clubMemberTaskBean: ClubMemberTaskBean?
                ) {
                    // The error code and message are dropped, so every failure maps to
                    // ServerError.
                    onResult(Either.Left(Failure.ServerError()))
                }

                override fun onResponse(clubMemberTaskBean: ClubMemberTaskBean?) {
                    onResult(
                        if (clubMemberTaskBean == null) {
                            Either.Left(Failure.ServerError())
                        } else {
                            Either.Right(transform(clubMemberTaskBean))
                        }
                    )
                }
            })
    }
}
