/*
 * Requests the lives feed. get passes the caller's GetLiveParams straight to HttpGetHelper with a
 * CategoryBean parser, so the response is parsed into a CategoryBean, run through transform and
 * reported through onResult.
 */
package com.bralefen.network.service.live

import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpGetHelper
import com.bralefen.topic.model.category.CategoryBean

class GetLiveServiceImpl : GetService<GetLiveParams, CategoryBean> {

    companion object {
        private val livesUrl = "http://${HttpConstant.HOST}/feed/getLives"
    }

    override fun <S> get(params: GetLiveParams, onResult: (Either<Failure, S>) -> Unit, transform: (CategoryBean) -> S) {
        HttpGetHelper.request(livesUrl, params,
                CategoryBean.CategoryBeanParser(), onResult, transform, CategoryBean::class.java)
    }
}
