/*
 * Loads the nearby live list for a refreshable recycler view. A head refresh sends a live-feed
 * request and a voice-room request side by side and joins both into one page. Load-more pages
 * through the live feed alone by offset. The location captured at refresh picks the nearby or
 * unknown-city use case, and feeds from delivered results are kept by relateid for getFeed.
 */
package com.bralefen.nearby.live

import android.annotation.SuppressLint
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.main.feed.RecyclerListViewWrapper

class NearbyLiveDataLoader : RecyclerListViewWrapper.RefreshListener<NearbyLivePageWrapper, List<NearbyLiveFeed>> {
    // head refresh and load-more results that arrive after this value changed are dropped
    var page = 0
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0
    private var cityName: String? = null
    /**
     * Paging cursor from the latest successful live result, sent with load-more; null until one
     * arrives.
     */
    private var offset: String? = null
    val locationHelper = LocationHelper
    /**
     * A later feed with the same relateid replaces the earlier one; only a successful live refresh
     * clears it, so load-more pages accumulate.
     */
    private var feedMap: HashMap<String, BaseFeed> = hashMapOf()
    @SuppressLint("CheckResult")
    override fun requestRefresh(listener: RecyclerListViewWrapper.RefreshCallback<NearbyLivePageWrapper, List<NearbyLiveFeed>>?,
                                keepCache: Boolean) {
        captureLocation()
        // Two responses are awaited, live and voice; each callback calls deliverResult once, and
        // only the call the latch reports as final builds the page.
        val latch = Counter(2)
        // Shared by both callbacks: each stores its result before calling deliverResult, so the
        // final call sees both values.
        var feedList: NearbyLiveFeedList? = null
        var voiceLiveFeedList: VoiceLiveFeedList? = null
        val currentPage = page
        if (hasLocation()) {
            GetNearbyLiveUseCase.execute(
                    GetNearbyLiveParams(gender = page)) {
                // Returning early skips deliverResult, so the latch is not counted down and no
                // head result is sent for a stale page.
                if (currentPage != page) {
                    return@execute
                }
                it.fold(
                    {
                        deliverResult(latch, feedList, voiceLiveFeedList, listener)
                    },
                    {
                        // Reset only when new live data arrives, so a failed refresh keeps earlier
                        // entries.
                        feedMap.clear()
                        feedList = it
                        offset = feedList?.offset

                        deliverResult(latch, feedList, voiceLiveFeedList, listener)
                    }
            ) }
        } else {
            GetUnknownCityUseCase.execute(GetUnknownCityLiveParams(gender = page)) {
                if (currentPage != page) {
                    return@execute
                }
                it.fold(
                    {
                        deliverResult(latch, feedList, voiceLiveFeedList, listener)
                    },
                    {
                        feedMap.clear()
                        feedList = it
                        offset = feedList?.offset

                        deliverResult(latch, feedList, voiceLiveFeedList, listener)
                    }
            ) }
        }
        GetNearbyVoiceLiveUseCase.execute(GetPublicRoomParams.getDefault()) {
            if (currentPage != page) {
                return@execute
            }
            it.fold(
                    {
                        deliverResult(latch, feedList, voiceLiveFeedList, listener)
                    },
                    {
                        voiceLiveFeedList = it
                        deliverResult(latch, feedList, voiceLiveFeedList, listener)
                    })
        }
    }

    private fun deliverResult(latch: Counter,
                              nearbyLiveFeedList: NearbyLiveFeedList?,
                              voiceLiveFeedList: VoiceLiveFeedList?,
                              listener: RecyclerListViewWrapper.RefreshCallback<NearbyLivePageWrapper, List<NearbyLiveFeed>>?) {
        // With no listener nothing is delivered and the latch is not counted down.
        if (listener == null || !latch.decrementAndCheckZero()) {
            return
        }
        // The page hinges on the live list: if it failed, the head result reports failure even
        // when voice rooms loaded, while a missing voice list only leaves that section null.
        if (nearbyLiveFeedList != null) {
            val nearbyLiveWrapper = NearbyLiveWrapper(NearbyLiveTitle.getDefault(),
                    nearbyLiveFeedList.data)
            for (e in nearbyLiveFeedList.originData) {
                val relateid = e.relateid
                feedMap[relateid] = e
            }
            val pageWrapper = NearbyLivePageWrapper(voiceLiveFeedList?.voiceLiveWrapper,
                    nearbyLiveWrapper)
            // Voice feeds are indexed only here, so they are not findable after a failed live
            // request.
            if (null != voiceLiveFeedList?.originData) {
                for (e in voiceLiveFeedList?.originData!!) {
                    val relateid = e.relateid
                    feedMap[relateid] = e
                }
            }

            listener.onHeadResult(
                    pageWrapper,
                    true,
                    nearbyLiveFeedList.more)
        } else {
            listener.onHeadResult(null, false, false)
        }
    }

    @SuppressLint("CheckResult")
    override fun requestLoadMore(listener: RecyclerListViewWrapper.RefreshCallback<NearbyLivePageWrapper, List<NearbyLiveFeed>>?) {
        // Reuses the offset and location from the last refresh; before any refresh the coordinates
        // are 0.0, so the unknown-city case is taken.
        val params = GetNearbyLiveParams(gender = page, offset = offset)
        val currentPage = page
        if (hasLocation()) {
            GetNearbyLiveUseCase.execute(
                    params) { if (currentPage == page) it.onFooterResult(listener) }
        } else {
            GetUnknownCityUseCase.execute(GetUnknownCityLiveParams(gender = page, offset = offset)) {
                if (currentPage == page) it.onFooterResult(listener)
            }
        }
    }

    /**
     * On success it advances offset and adds feeds to the map without clearing it; on failure it
     * keeps the offset, so the same page can be asked for again.
     */
    private fun Either<Failure, NearbyLiveFeedList>.onFooterResult(listener: RecyclerListViewWrapper.RefreshCallback<NearbyLivePageWrapper, List<NearbyLiveFeed>>?) =
            fold(
                    {
                        listener?.onFootResult(null, false, false)
                    },
                    {
                        offset = it.offset
                        for (e in it.originData) {
                            val relateid = e.relateid
                            feedMap[relateid] = e
                        }
                        listener?.onFootResult(
                                it.data,
                                true,
                                it.more
                        )
                    }
            )


    /**
     * Captured once per refresh so the refresh and later load-more requests decide on the same
     * location.
     */
    private fun captureLocation() {
        latitude = locationHelper.latitude
        longitude = locationHelper.longitude

        cityName = locationHelper.city
    }

    /**
     * An exact 0.0 in either coordinate counts as no fix: latitude 0.0 with longitude 12.5 is
     * treated as missing.
     */
    private fun hasLocation(): Boolean {
        return !(latitude == 0.0 || longitude == 0.0)
    }


    /**
     * Null if no delivered result contained a feed with this relateid.
     */
    public fun getFeed(id: String): BaseFeed? {
        return feedMap.get(id)

    }
}
