/*
 * Carries the post id and paging offset for a comment fetch, and derives the fetch type from
 * whether the offset is empty.
 */
package com.bralefen.video.widget

import android.text.TextUtils

data class FeedCommentRequestParam(val pid: String, val offset:String = DEFAULT_OFFSET) {

    companion object {
        const val TYPE_HEAD = "1"

        //默认刷新头部首次拉取的类型，也是所有服务器拉取数据的首次请求的类型
        const val DEFAULT_OFFSET = "0"

        const val DEFAULT_TYPE = "0"
    }

    /**
     * 偏移量为空时返回头部类型，否则返回默认类型
     */
    fun getFetchType(): String {
        // The default offset "0" is not empty, so it gives type "0"; only an empty offset gives
        // "1".
        return if(TextUtils.isEmpty(offset)) TYPE_HEAD else DEFAULT_TYPE
    }

}
