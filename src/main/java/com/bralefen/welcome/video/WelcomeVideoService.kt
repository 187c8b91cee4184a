package com.bralefen.welcome.video

import com.bralefen.bean.feed.FocusData
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.HttpGetHelper
import com.bralefen.network.HttpConstant

object WelcomeVideoService {

    /**
     * The parsed FocusData is turned into T by transForm. The outcome is
     * delivered to onResult as an Either.
     */
    fun <T : Any> fetchWelcomeVideos(
        params: WelcomeVideoRequestParams,
        onResult: (result: Either<Failure, T>) -> Unit,
        transForm: (t: FocusData) -> T
    ) {
        HttpGetHelper.request(
            HttpConstant.Welcome.welcomeUrl,
            params, FocusData.FocusDataParser(), onResult, transForm, FocusData::class.java
        )
    }
}
