package com.bralefen.bean

/**
 *
 * 对于接口返回的数据，常见的是一种键值对，如:
 * {
 *     "more":true,
 *     "recom":{},
 *     "offset":"dbcd7",
 * }
 *
 * 也就是说，有一个公共节点存储一些额外的数据(如更多，偏移等)
 * 将data字段剥离出向上取，额外数据合并为一个新的结构
 *
 * 统一{"more":true,"data":{},"offset":"dbcd7"},这样的结构为一个 FeedListWrapper
 * @param more 是否加载更多
 * @param offset 偏移
 * @param data 实际数据
 */
data class FeedListWrapper<T>(val more: Boolean,
                              val offset: String?,
                              val data: T)
