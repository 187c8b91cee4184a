/*
 * Holds what one joined fans group row needs. GroupItemHolder uses status, expireTime and
 * leaderName to choose its text.
 */
package com.bralefen.fansgroup.mine

import com.bralefen.fansgroup.beanv2.ClubInfo

data class GroupItem(
        val clubLogo: String,
        val memberLevel: Int,
        val groupName: String,
        val leaderName: String,
        val status:Int,
        val expireTime:String,
        val groupID:String,
        val anchorId:String,
        val stageConfig: ClubInfo.StageConfig
) : FansGroupOfMineListItem()
