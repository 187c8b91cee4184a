/*
 * Implements BattleReportBoardService by building a model request typed to BattleReportBoardEntity
 * and attaching a listener that receives that model through its response and failure callbacks.
 */
package com.bralefen.pk.competition

import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelAdapterRequest
import com.bralefen.network.Request.ModelRequestListener

class BattleReportBoardServiceImpl : BattleReportBoardService{
    /**
     * The method returns Unit, so any loaded board has to reach callers through the listener
     * rather than a return value.
     */
    override fun loadAuthorBattle(authorID: String) {
        val url = ""
        // The type argument fixes the model class that every listener callback below receives.
        val request = ModelAdapterRequest<BattleReportBoardEntity>(url)
        // The listener has three hooks, an async response, a failure and a plain response, and
        // each is handed a nullable BattleReportBoardEntity.
        request.setListener(object : ModelRequestListener<BattleReportBoardEntity> {
            override fun onAsyncResponse(data: BattleReportBoardEntity?) {

            }

            // Besides the nullable model, a failure supplies the HttpError, a numeric errno and
            // the error text.
            override fun onFailure(e: HttpError?, errno: Int, error: String?, data: BattleReportBoardEntity?) {

            }

            override fun onResponse(data: BattleReportBoardEntity?) {

            }

        })
    }
}
