/*
 * Turns an anchor's club card into PersonalFansGroupInfo for the viewer given by params.uid. The
 * work happens inside the service's transform. The transform first syncs ClubBeanCache with the
 * viewer's membership and then builds the result. The cache update therefore happens before the
 * conversion, and only on a successful response.
 */
package com.bralefen.fansgroup.mygroup

import com.bralefen.bean.ClubBean
import com.bralefen.fansgroup.ClubBeanCache
import com.bralefen.fansgroup.FansGroupCardView
import com.bralefen.fansgroup.beanv2.ClubCardData
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.kotlin.UseCase

class GetPersonalFansGroupUseCase(
    val getPersonalFansGroupService: GetService<GetPersonalFansGroupParams, ClubCardData>
) : UseCase<PersonalFansGroupInfo, GetPersonalFansGroupParams>() {

    override fun run(
        params: GetPersonalFansGroupParams,
        onResult: (Either<Failure, PersonalFansGroupInfo>) -> Unit
    ) {
        // onResult is passed straight through, so failures reach the caller unchanged.
        getPersonalFansGroupService.run(params, onResult) {
            cacheClub(it)
            toPersonalFansGroupInfo(it, params.uid)
        }
    }

    // Keeps the cached club of the anchor in line with the viewer's membership.
    private fun cacheClub(data: ClubCardData) {
        // Without an anchor uid, the cache is neither updated nor cleared.
        val uid = data.anchor?.uid ?: return
        // A null mine counts as not a member, so the anchor's entry is removed.
        if (data.mine?.isValidMember() == true) {
            val club = data.club ?: return
            val clubBean = ClubBean()
            clubBean.anchor_uid = uid
            clubBean.club_id = club.club_id
            clubBean.club_name = club.club_name
            // A member with no level info is cached at level 0.
            clubBean.member_level = data.mine?.member?.level ?: 0
            ClubBeanCache.getInstance().putBean(uid, clubBean)
        } else {
            ClubBeanCache.getInstance().removeBean(uid)
        }
    }

    fun toPersonalFansGroupInfo(clubCardData: ClubCardData, uid: String): PersonalFansGroupInfo = with(clubCardData) {
        // The last argument is the viewer's uid, not the anchor's, which is anchor.uid.
        val cardClass = FansGroupCardView.FansGroupCardClass(
            anchor.uid,
            club.club_id,
            anchor.verifiedName,
            anchor.avatar,
            club.stageConfig,
            club.members,
            club.club_description,
            club.level,
            club.level_score,
            club.colonel_uid,
            club.target_level_score,
            club.isMaxLevel,
            club_rank.month_level_score.toLong(),
            club_rank.month_rank.toLong(),
            club.club_name,
            uid
        )
        // joinedStatus is the raw mine.joined value; the whole mine object is kept as well.
        PersonalFansGroupInfo(
            cardClass,
            club.club_id,
            mine.joined,
            mine,
            fund_balance
        )
    }
}
