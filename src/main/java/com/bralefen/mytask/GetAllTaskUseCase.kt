/*
 * Fetches the task list for one page through HttpClient, parsing the body into a TaskList and
 * reporting Right with the list or Left with ServerError through onResult. The request handle
 * lives in task until a non-null response or a failure resets it.
 */
package com.bralefen.mytask

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.Params
import com.bralefen.kotlin.UseCase
import com.bralefen.mytask.bean.TaskList
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpTask
import com.bralefen.network.Request.ModelAdapterRequest
import com.bralefen.network.Request.ModelRequestListener

class GetAllTaskUseCase: UseCase<TaskList, Params>() {

    private var task:HttpTask? = null
    /**
     * One parser instance is reused by every request this use case sends.
     */
    private val parser: TaskList.TaskListParse = TaskList.TaskListParse()

    override fun execute(params: Params, onResult: (Either<Failure, TaskList>) -> Unit) {

        val request: ModelRequestListener<TaskList> = object : ModelRequestListener<TaskList> {
            // Nothing happens here; results arrive only through onResponse or onFailure.
            override fun onAsyncResponse(response: TaskList?) {

            }

            override fun onFailure(error: HttpError?, errorCode: Int, message: String?, response: TaskList?) {
                handleFailure(error, errorCode, message, response)
            }

            override fun onResponse(response: TaskList?) {
                handleResponse(response)
            }

            private fun handleResponse(list: TaskList?) {
                // A null list after parsing becomes a ServerError instead of reaching the
                // presenter.
                if (list == null) {
                    onResult(Either.Left(Failure.ServerError()))
                    return
                }
                onResult(Either.Right(list))
                task = null
            }

            private fun handleFailure(error: HttpError?, errorCode: Int, message: String?, list: TaskList?) {
                // HttpError, errorCode and message are not forwarded; callers only learn that the
                // request failed.
                onResult(Either.Left(Failure.ServerError()))
                task = null
            }


        }

        val httpRequest = ModelAdapterRequest<TaskList>(0, HttpConstant.Mission.LIST, request, parser)
        // page is living, anchor or mission as set by the presenter.
        httpRequest.addParam("page", params.paramMap()["page"])
        // The returned HttpTask is kept so the request stays referenced while it is pending.
        task = HttpClient.send(httpRequest)
    }
}
