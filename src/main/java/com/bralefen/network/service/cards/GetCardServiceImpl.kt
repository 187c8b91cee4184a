/*
 * Fetches card data for a position. get turns the position string into request parameters and
 * passes them, with the URL, parser, callbacks and CardBean class, to HttpGetHelper, which sends
 * back the transformed result or a Failure through onResult.
 */
package com.bralefen.network.service.cards

import com.bralefen.bean.feed.CardBean
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.kotlin.Params
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpGetHelper

class GetCardServiceImpl : GetService<String, CardBean> {
    companion object {
        private val cardsUrl = "http://${HttpConstant.HOST}/card/getCards"
    }

    override fun <S> get(params: String, onResult: (Either<Failure, S>) -> Unit, transform: (CardBean) -> S) {
        HttpGetHelper.request(cardsUrl, CardParams(params), CardBean.CardBeanParser(),
                onResult, transform, CardBean::class.java)
    }

    data class CardParams(private val position: String) : Params() {
        val positionText: String
            get() = position

        init {
            // Puts the position under the "position" key of the inherited parameter map when the
            // object is built.
            getParams()["position"] = position
        }

    }
}
