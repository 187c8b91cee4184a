/*
 * Fetches one page of live feeds through the injected service and turns its sections into pairs of
 * a grid display item and the source feed for a staggered layout. execute treats an empty offset
 * as the first page. Its callback wraps the mapped list with the response's more and offset
 * values, together with the first section's setting. On the first page every section is washed and
 * sections get titles when there are several; on later pages only the first section is used,
 * optionally deduplicated by authors already shown. Across sections and already shown data, items
 * are deduplicated by relateid.
 */
package com.bralefen.staggeredfeed

import com.bralefen.bean.FeedListWrapper
import com.bralefen.bean.feed.ActivityInfo
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.bean.feed.ReplayFeed
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.kotlin.UseCase
import com.bralefen.network.service.live.GetLiveParams
import com.bralefen.topic.model.category.CategoryBean
import com.bralefen.topic.model.category.Feeds
import com.bralefen.topic.model.category.FeedsSetting

class GetStaggeredLivesUseCase(val livesService: GetService<GetLiveParams, CategoryBean>) : UseCase<GetStaggeredLivesUseCase.GetStaggeredLivesUseCaseResult, GetStaggeredLivesUseCaseParams>() {
    /**
     * Carries the mapped page and the first section's setting, which is the type that the
     * later-page branch reads back through params.lastSetting.
     */
    inner class GetStaggeredLivesUseCaseResult(val listWrapper:FeedListWrapper<List<Pair<StaggeredFeedItem, BaseFeed?>>>, val setting:FeedsSetting? = null)
    
    override fun execute(params:GetStaggeredLivesUseCaseParams, onResult:(Either<Failure, GetStaggeredLivesUseCaseResult>)->Unit) {
        /**
         * An empty offset marks the first request; any non-empty offset means a follow-up page,
         * which changes washing and title rules below.
         */
        val firstPage = params.getLiveParams.offset.isEmpty()
        livesService.execute(params.getLiveParams, onResult) {
            // When the response has no sections, the list comes back empty and the setting is
            // null, but more and offset are still passed through.
            FeedListWrapper(it.more, it.offset, mapCategoryToStaggeredFeedItems(it, params, firstPage)).let { wrapper ->
                GetStaggeredLivesUseCaseResult(wrapper, it.sections?.firstOrNull()?.setting)
            }
        }
    }
    
    private fun mapCategoryToStaggeredFeedItems(categoryBean:CategoryBean, params:GetStaggeredLivesUseCaseParams, firstPage:Boolean):List<Pair<StaggeredFeedItem, BaseFeed?>> {
        categoryBean.sections?.let {sections->
            if (sections.isEmpty()) {
                return emptyList()
            }
            val staggeredFeedList = mutableListOf<Pair<StaggeredFeedItem, BaseFeed?>>()
            val needWashedSectionList = mutableListOf<Feeds>()
            if (firstPage) {
                categoryBean.washData()
                needWashedSectionList.addAll(sections)
            } else {
                // On later pages only the first section is processed and any further sections in
                // the response are ignored.
                val lastSection = sections.first()
                //设置了不允许作者重复且已有数据时，按已有数据的作者对本次接口返回的数据去重
                if (params.lastSetting != null && !params.lastSetting.allow_author_duplicate && params.currentData != null)
                    // Author ids come only from BaseFeedItem entries in currentData, with
                    // duplicates removed before they are passed to washData.
                    lastSection.washData(params.currentData.asSequence().filterIsInstance<BaseFeedItem>().map { it.authorId }.distinct())
                else
                    lastSection.washData()
                needWashedSectionList.add(lastSection)
            }
            // 第一页且有多个分区时添加分区标题
            val showSectionTitle = firstPage && (needWashedSectionList.size > 1)
            // Seeded with items already shown, so a feed repeated from an earlier page is dropped.
            // A null relatedId may be added, but it is never looked up because feeds with a null
            // relateid skip the check.
            val checkedItemIds = hashSetOf<String?>()
            params.currentData?.forEach {
                if(it is BaseFeedItem)
                    checkedItemIds.add(it.relatedId)
            }
            needWashedSectionList.forEach {
                if (showSectionTitle) {
                    staggeredFeedList.add(Pair(SectionTitle(it.title, it.setting?.show_more
                            ?: false,it.name), null))
                }
                val showFeedBottomTitle = it.setting?.isShowFeedBottomTitle() ?: false
                // The sequence is lazy, so the filter adds ids while forEach consumes it; this
                // deduplicates within a section and against later sections. For example, relateids
                // a, b, a with b already shown keep only the first a.
                val filteredSequence = it.feeds.asSequence().filter { feed ->
                    //按 relateid 去重，relateid 为空的数据不参与去重
                    if(feed.relateid!=null&&checkedItemIds.contains(feed.relateid)){
                        return@filter false
                    }else{
                        if(feed.relateid!=null)
                        checkedItemIds.add(feed.relateid)
                        return@filter true
                    }
                }
                // Only BaseFocusFeed and ActivityInfo produce rows; feeds of other types are
                // dropped, though their relateid was already recorded by the filter.
                filteredSequence.forEach { feed ->
                    if (feed is BaseFocusFeed) {
                        // Missing or non-numeric sizes fall back to 0, so an ss_width of "abc"
                        // becomes 0.
                        val item = BaseFeedItem(feed.relateid, feed.image, feed.corner_full, feed.watches,
                                feed.author?.verifiedName ?: "", feed.corner_small, (feed as? LiveFeed)?.corner_text
                                ?: "", feed.title, showFeedBottomTitle, feed.rtop,
                                feed.ss_width.toIntOrNull() ?: 0, feed.ss_height.toIntOrNull()
                        ?: 0, feed.authorId ?: "")
                        // LiveFeed also copies sn, the relay channel and usign, tjdot and the game
                        // flag, while ReplayFeed copies only the game flag.
                        if (feed is LiveFeed) {
                            item.sn = feed.sn
                            feed.relay?.let { item.channel = it.channel;item.usign=it.usign }
                            item.tjdot = feed.tjdot
                            item.isGame = feed.isGame()
                        }
                        if(feed is ReplayFeed){
                            item.isGame=feed.isGame()
                        }
                        staggeredFeedList.add(Pair(item, feed))
                    }else if(feed is ActivityInfo){
                        val item = ActivityItem(feed.background, feed.url)
                        staggeredFeedList.add(Pair(item, feed))
                    }
                }
            }
            return staggeredFeedList
        }
        // A null sections list also yields an empty page.
        return emptyList()
    }
}
