package com.bralefen.staggeredfeed

import com.bralefen.network.service.live.GetLiveParams
import com.bralefen.topic.model.category.FeedsSetting

/**
 * currentData seeds relateid deduplication on every page, while lastSetting only affects author
 * washing on later pages.
 */
data class GetStaggeredLivesUseCaseParams(val getLiveParams:GetLiveParams, val currentData:List<StaggeredFeedItem>? = null, val lastSetting:FeedsSetting? =null )
