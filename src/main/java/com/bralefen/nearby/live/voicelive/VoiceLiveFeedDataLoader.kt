/*
 * Fetches live rooms for the list. A refresh requests the first page and a load-more passes the
 * saved cursor; both report through the given callback, and a null callback makes no request. Each
 * success stores the returned offset as the next cursor. It also indexes the raw feeds by relateid
 * so that getFeedById can map a tile back to its source feed. A refresh clears that index first,
 * while load-more adds to it.
 */
package com.bralefen.nearby.live.voicelive

import com.bralefen.bean.feed.BaseFeed
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.nearby.live.GetPublicRoomParams

class VoiceLiveFeedDataLoader : RecyclerListViewWrapper.RefreshListener<VoiceLiveFeedWithTitle, FeedListWrapper<VoiceLiveFeed>>
{
    var cursor = ""

    private var feedsById = HashMap<String,BaseFeed>()

    override fun requestRefresh(callback: RecyclerListViewWrapper.RefreshCallback<VoiceLiveFeedWithTitle, FeedListWrapper<VoiceLiveFeed>>?, isLoadMore: Boolean) {
        callback?.apply {
            GetAllVoiceLiveUseCase.execute(GetPublicRoomParams.create()){
                it.fold({
                    // On failure the callback gets no data and false for both success and more.
                    onHeadResult(null, false, false)
                }){
                    cursor = it.feeds.offset ?: ""
                    feedsById.clear()
                    it.originData.forEach {
                        feedsById[it.relateid] = it
                    }
                    onHeadResult(it, true, it.feeds.more)
                }
            }

        }
    }

    override fun requestLoadMore(callback: RecyclerListViewWrapper.RefreshCallback<VoiceLiveFeedWithTitle, FeedListWrapper<VoiceLiveFeed>>?) {
        callback?.apply {
            GetAllVoiceLiveUseCase.execute(GetPublicRoomParams.create(cursor)){
                it.fold({
                    onFootResult(null, false, false)
                }){
                    cursor = it.feeds.offset ?: ""
                    it.originData.forEach {
                        feedsById[it.relateid] = it
                    }
                    onFootResult(it.feeds, true, it.feeds.more)
                }
            }

        }

    }

    fun getFeedById(relateid:String?):BaseFeed?{
        // A null id, or an id not yet loaded, gives null.
        return relateid?.let { feedsById[relateid] }
    }
}
