/*
 * Fetches hot feeds: run passes the /HotFeeds URL on HttpConstant.HOST, the params and
 * HotFeedsParser to HttpGetHelper.request, and onResult receives either a Failure or HotFeeds.
 */
package com.bralefen.main.hotfeedslist

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.HttpGetHelper
import com.bralefen.kotlin.UseCase
import com.bralefen.network.HttpConstant

class HotFeedsUseCase : UseCase<HotFeeds, HotFeedsParams>() {

    companion object {
        val url = "http://" + HttpConstant.HOST + "/HotFeeds"
    }

    override fun run(
        params: HotFeedsParams,
        onResult: (Either<Failure, HotFeeds>) -> Unit
    ) {
        HttpGetHelper.request(url, params, HotFeedsParser, onResult, { it }, HotFeeds::class.java)
    }
}
