/*
 * Loads the nearby live feed and turns each returned FocusData into a NearbyLiveFeedList through
 * toNearbyLiveFeedList before it reaches onResult.
 */
package com.bralefen.nearby.live

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase

object GetNearbyLiveUseCase : UseCase<NearbyLiveFeedList, GetNearbyLiveParams>() {
    override fun run(
        params: GetNearbyLiveParams,
        onResult: (Either<Failure, NearbyLiveFeedList>) -> Unit
    ) {
        GetNearbyLiveService.fetchMapped(params, onResult) { focusData ->
            toNearbyLiveFeedList(focusData)
        }
    }
}
