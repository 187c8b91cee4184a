/*
 * Converts a VotePublishBean into VotePublishParams and hands them to the injected service,
 * passing the caller's callback through unchanged. Two private extensions derive the image and
 * image-size fields from the bean's pictures, and both return null when there are none.
 */
package com.bralefen.vote

import com.engine.utils.JSONUtils
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.UseCase

class VotePublishUseCase(private val service: VotePublishService) : UseCase<VotePublishResult, VotePublishBean>() {

    override fun execute(bean: VotePublishBean, onResult: (Either<Failure, VotePublishResult>) -> Unit) {
        service.publish(toParams(bean), onResult)
    }

    fun toParams(bean: VotePublishBean): VotePublishParams {
        // content | options | endtime | multi
        val content = bean.subject
        val options = JSONUtils.toJson(bean.options)
        // closingTime must be non-null, or !! throws before any request is made; milliseconds
        // become whole seconds, e.g. 90500 becomes 90.
        val endtime = bean.closingTime!!.time / 1000
        val multi = bean.voteType
        // images
        val images = bean.getPicString()
        // extend
        val extend = bean.getPicSizesJson()
        // position
        val position = if (bean.isAnonymous) VotePublishParams.YES_FLAG else VotePublishParams.NO_FLAG
        return VotePublishParams(content, options, endtime, multi, images, extend, position)
    }
}

/**
 * 组装图片
 */
private fun VotePublishBean.getPicString(): String? = when {
    // pic size = 0
    this.pics.isEmpty() -> {
        null
    }
    // pics.uri | join (',')
    else -> {
        // Picture URIs are joined with commas, e.g. a and b give "a,b", in pics order, which the
        // size list below also follows.
        this.pics.asSequence().map { pic -> pic.uri }.joinToString(",")
    }
}

/**
 * 组装图片宽高
 */
private fun VotePublishBean.getPicSizesJson(): String? = when {
    // pic size = 0
    this.pics.isEmpty() -> {
        null
    }
    // {"size":[w, h]}
    else -> {
        val list = this.pics.map { pic -> SimpleSize(pic.width, pic.height) }
        JSONUtils.toJson(VotePublishParamsExtend(list))
    }
}
