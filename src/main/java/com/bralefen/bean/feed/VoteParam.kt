/*
 * Plain holder for a vote id, option ids and owning feed id.
 */
package com.bralefen.bean.feed

data class VoteParam(
        var voteid: String?,//投票id
        var options: String?,//选项id
        var feedId: String?//该投票所属的feed的id
)
