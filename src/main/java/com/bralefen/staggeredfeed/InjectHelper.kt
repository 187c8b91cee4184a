/*
 * Builds a StaggeredFeedFragment's presenter from replaceable factories: a listener, a live-feed
 * use case and a card use case. listenerFactory has no default and must be set before inject, or
 * the !! throws a NullPointerException; the two service factories default to their Impl classes
 * and can be swapped first.
 */
package com.bralefen.staggeredfeed

import android.content.Context

import com.bralefen.bean.feed.CardBean
import com.bralefen.network.service.live.GetLiveParams
import com.bralefen.topic.model.category.CategoryBean

object InjectHelper {
    var listenerFactory:StaggeredFeedListenerFactory? = null
    var cardServiceFactory:GetServiceFactory<String, CardBean> = GetCardServiceFactoryImpl()
    var liveServiceFactory:GetServiceFactory<GetLiveParams, CategoryBean> = GetLiveServiceFactoryImpl()
    fun inject(fragment:StaggeredFeedFragment, context:Context) {
        val listener = listenerFactory!!.createListener(context)
        val gsluc = GetStaggeredLivesUseCase(liveServiceFactory.createService())
        val gcuc = GetCardUseCase(cardServiceFactory.createService())
        fragment.presenter = StaggeredFeedPresenter(listener, gsluc, gcuc)
    }
}
