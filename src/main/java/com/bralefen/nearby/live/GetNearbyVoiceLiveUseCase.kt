/*
 * Loads named voice lives and maps them into a VoiceLiveFeedList that holds a titled preview
 * wrapper plus the full feed list.
 */
package com.bralefen.nearby.live

import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase

object GetNearbyVoiceLiveUseCase : UseCase<VoiceLiveFeedList, GetPublicRoomParams>() {
    override fun run(
        params: GetPublicRoomParams,
        onResult: (Either<Failure, VoiceLiveFeedList>) -> Unit
    ) {
        // The lambda receives the NamedFocusData as its receiver, so this is the loaded data.
        GetVoiceLiveService.loadNamedLives(params, onResult) {
            mapFocusDataToVoiceLiveFeed(this)
        }
    }

    const val MAX_PREVIEW_COUNT = 3

    fun mapFocusDataToVoiceLiveFeed(focusData: NamedFocusData): VoiceLiveFeedList {
        // Null feeds give the default wrapper with an empty list.
        return focusData.focusData.feeds?.let { feeds ->
            val focusFeeds = feeds.filterIsInstance<BaseFocusFeed>()
            // Entries that are not BaseFocusFeed are dropped, and if none remain, the default
            // result is returned early.
            val liveFeeds =
                focusFeeds.map { toVoiceLiveFeed(it) }.takeIf { it.isNotEmpty() }
                    ?: return VoiceLiveFeedList(VoiceLiveWrapper.getDefault(), emptyList())
            // Only the first MAX_PREVIEW_COUNT feeds are previewed; the title notes when more exist
            val overflowPreview = liveFeeds.size > MAX_PREVIEW_COUNT
            // Example: 5 feeds give a preview of the first 3 with the overflow flag true, while 2
            // feeds show both with the flag false.
            val previewFeeds = if (overflowPreview) liveFeeds.subList(0, MAX_PREVIEW_COUNT) else liveFeeds
            // The second argument holds every BaseFocusFeed, not only the previewed ones.
            VoiceLiveFeedList(
                VoiceLiveWrapper(
                    VoiceLiveTitle(
                        focusData.name ?: "",
                        overflowPreview
                    ),
                    previewFeeds
                ),
                focusFeeds
            )
        } ?: VoiceLiveFeedList(VoiceLiveWrapper.getDefault(), emptyList())
    }
}
