/*
 * Holds what the use case returns: the card data, club id, raw join status, membership info and
 * fund balance. toString prints the fields in the order they are declared.
 */
package com.bralefen.fansgroup.mygroup

import com.bralefen.fansgroup.FansGroupCardView
import com.bralefen.fansgroup.beanv2.MineJoinInfo

data class PersonalFansGroupInfo(
    val cardClass: FansGroupCardView.FansGroupCardClass,
    val groupId: String,
    val joinedStatus: Int,
    val mineJoinInfo: MineJoinInfo,
    val balance: Long
) {

    override fun toString(): String {
        return "PersonalFansGroupInfo(cardClass=$cardClass, " +
                "groupId=$groupId, joinedStatus=$joinedStatus, " +
                "mineJoinInfo=$mineJoinInfo, balance=$balance)"
    }
}
