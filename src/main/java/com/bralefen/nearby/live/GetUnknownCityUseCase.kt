/*
 * Exposes the feed request as a UseCase whose run delegates to GetUnknownCityLiveService, so
 * callers get an Either of Failure or NearbyLiveFeedList through onResult.
 */
package com.bralefen.nearby.live

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase

object GetUnknownCityUseCase : UseCase<NearbyLiveFeedList, GetUnknownCityLiveParams>() {

    /**
     * Each FocusData response becomes a NearbyLiveFeedList through toNearbyLiveFeedList.
     */
    override fun run(params: GetUnknownCityLiveParams, onResult: (Either<Failure, NearbyLiveFeedList>) -> Unit) {
        GetUnknownCityLiveService.loadFeedsTransformed(params, onResult, ::toNearbyLiveFeedList)
    }

}
