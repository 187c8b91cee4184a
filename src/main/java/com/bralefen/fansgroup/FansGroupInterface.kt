/*
 * Combines the card, follow, charge, member, target and group chat callbacks into one contract,
 * and adds requestUserHttp, which takes an integer request type.
 */
package com.bralefen.fansgroup

import com.bralefen.fansgroup.charge.ChargeInterface
import com.bralefen.fansgroup.member.MemberInterface
import com.bralefen.fansgroup.target.TargetInterface
import com.bralefen.fansgroup.tasks.GroupChatInterface

interface FansGroupInterface : FansGroupCardView.FansGroupCardInterface, FollowHelperV2.FollowHelperV2Interface,
        ChargeInterface, MemberInterface, TargetInterface,
        GroupChatInterface {
    fun requestUserHttp(requestType: Int)
}
