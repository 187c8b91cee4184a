/*
 * Factory whose createService returns a new GetCardServiceImpl on every call, typed as a
 * String-to-CardBean GetService.
 */
package com.bralefen.staggeredfeed

import com.bralefen.bean.feed.CardBean
import com.bralefen.kotlin.GetService
import com.bralefen.network.service.cards.GetCardServiceImpl

class GetCardServiceFactoryImpl : GetServiceFactory<String, CardBean> {
    override fun createService(): GetService<String, CardBean> {
        return GetCardServiceImpl()
    }
}
