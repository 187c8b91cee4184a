/*
 * Sends GET requests to the feed endpoint on the configured host, handing the query params and a
 * FocusData parser to HttpGetHelper.
 */
package com.bralefen.nearby.live

import com.bralefen.bean.feed.FocusData
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.network.HttpConstant

object GetUnknownCityLiveService {

    private val feedUrl = "http://" + HttpConstant.HOST + "/feed/getFeeds"

    /**
     * 未知星球接口
     */
    fun loadFeeds(params: GetUnknownCityLiveParams) {
        HttpGetHelper.createRequest(feedUrl, params, FocusDataParser, FocusData::class.java)
    }

    /**
     * The parsed FocusData is mapped by transForm and delivered through onResult; failures arrive
     * as a Left.
     */
    fun <T : Any> loadFeedsTransformed(params: GetUnknownCityLiveParams, onResult: (result: Either<Failure, T>) -> Unit, transForm : FocusData.() -> T) {
        HttpGetHelper.request(feedUrl, params, FocusDataParser, onResult, transForm, FocusData::class.java)
    }

}
