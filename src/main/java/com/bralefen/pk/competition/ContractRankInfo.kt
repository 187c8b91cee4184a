package com.bralefen.pk.competition

//榜单信息
data class ContractRankInfo(
        val pos: String?,//排名
        val base_pos :Int?,//基础排名
        val score: Int?,
        val badge_id: Int?,
        val badge: String?,
        val total_count: Float?,
        val have_count: Float?,
        val rank_url: String?  //url,有可能为null
)
