/*
 * Requests cards for a comma-joined position list through HttpClient, parses them into a CardBean
 * and reports either Right with the bean or Left with ServerError through onResult. The in-flight
 * HttpTask is kept in task and cleared after a non-null response or a failure.
 */
package com.bralefen.mytask

import com.bralefen.bean.feed.CardBean
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.HttpTask
import com.bralefen.network.Request.ModelAdapterRequest
import com.bralefen.network.Request.ModelRequestListener

class GetAllTaskCardsUseCase: UseCase<CardBean, TaskCardsParam>() {

    private var task: HttpTask? = null
    private val parser: CardBean.CardBeanParser = CardBean.CardBeanParser()

    override fun execute(params: TaskCardsParam, onResult: (Either<Failure, CardBean>) -> Unit) {

        val request: ModelRequestListener<CardBean> = object : ModelRequestListener<CardBean> {
            // Async responses are ignored; only onResponse and onFailure deliver a result to
            // onResult.
            override fun onAsyncResponse(response: CardBean?) {

            }

            override fun onFailure(error: HttpError?, errorCode: Int, message: String?, response: CardBean?) {
                handleFailure(error, errorCode, message, response)
            }

            override fun onResponse(response: CardBean?) {
                handleResponse(response)
            }

            private fun handleResponse(bean: CardBean?) {
                // A missing parsed body is reported as a server error rather than an empty
                // success.
                if (bean == null) {
                    onResult(Either.Left(Failure.ServerError()))
                    return
                }
                onResult(Either.Right(bean))
                task = null
            }

            private fun handleFailure(error: HttpError?, errorCode: Int, message: String?, bean: CardBean?) {
                // The error, code and message are dropped, so callers cannot tell one failure from
                // another.
                onResult(Either.Left(Failure.ServerError()))
                task = null
            }


        }
        val httpRequest = ModelAdapterRequest<CardBean>(0, HttpConstant.HOME.CARDS, request, parser)
        // position carries the comma-separated banner names built in AllTaskPresenter.loadCards.
        httpRequest.addParam("position", params.position)
        task = HttpClient.send(httpRequest)
    }
}
