/*
 * Sends GET requests to the nearby feed endpoint on the live host, parsing replies as FocusData.
 */
package com.bralefen.nearby.live

import com.bralefen.bean.feed.FocusData
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.network.HttpConstant

object GetNearbyLiveService {
    /**
     * Passes this object's own parser instance and no result callback.
     */
    fun fetch(params: GetNearbyLiveParams) {
        HttpGetHelper.createRequest(
            nearbyUrl,
            params,
            parser,
            FocusData::class.java
        )
    }

    /**
     * Uses the shared FocusDataParser, and the transForm type ties the parsed FocusData to the T
     * reported through onResult.
     */
    fun <T : Any> fetchMapped(
        params: GetNearbyLiveParams,
        onResult: (Either<Failure, T>) -> Unit,
        transForm: (FocusData) -> T
    ) {
        HttpGetHelper.request(
            nearbyUrl,
            params,
            FocusDataParser,
            onResult,
            transForm,
            FocusData::class.java
        )
    }

    /**
     * Built once when the object initializes, from HttpConstant.liveHost.
     */
    private val nearbyUrl = "http://${HttpConstant.liveHost}/feed/getNearby"

    private val parser = FocusData.FocusDataParser()
}
