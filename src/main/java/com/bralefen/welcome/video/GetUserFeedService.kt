/*
 * Sends the params to the user-feed URL through HttpGetHelper, which parses the response as
 * FocusData. The caller's transForm then turns that FocusData into the caller's own result type T,
 * delivered to onResult.
 */
package com.bralefen.welcome.video

import com.bralefen.bean.feed.FocusData
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.HttpGetHelper
import com.bralefen.network.HttpConstant

object GetUserFeedService {

    fun <T : Any> fetchUserFeed(params: GetUserFeedParams,
                          onResult: (Either<Failure, T>) -> Unit,
                          transForm: (FocusData) -> T) {
        HttpGetHelper.request(
            HttpConstant.FEED.userFeedsUrl,
            params,
            FocusData.FocusDataParser(),
            onResult,
            transForm,
            FocusData::class.java
        )
    }

}
