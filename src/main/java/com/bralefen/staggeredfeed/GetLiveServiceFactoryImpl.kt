/*
 * Factory whose createService builds a new GetLiveServiceImpl each time, exposed as a GetService
 * that takes GetLiveParams and yields a CategoryBean.
 */
package com.bralefen.staggeredfeed

import com.bralefen.kotlin.GetService
import com.bralefen.network.service.live.GetLiveParams
import com.bralefen.network.service.live.GetLiveServiceImpl
import com.bralefen.topic.model.category.CategoryBean

class GetLiveServiceFactoryImpl : GetServiceFactory<GetLiveParams, CategoryBean> {
    override fun createService(): GetService<GetLiveParams, CategoryBean> {
        return GetLiveServiceImpl()
    }
}
