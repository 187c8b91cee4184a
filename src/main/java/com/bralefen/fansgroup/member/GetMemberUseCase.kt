/*
 * Turns one fetched member page into rows for the list. run hands the service params to the
 * service and maps the result bean through toFeedList. toFeedList takes the colonel out of the
 * ordinary list and, on the first page, puts leader and title placeholders before it. It then
 * converts the entries into Member rows and drops rows already in currentData. Each Member also
 * carries the entries of its more menu, as computed by getShowMoreTypes.
 */
package com.bralefen.fansgroup.member

import android.text.TextUtils
import com.bralefen.bean.FeedListWrapper
import com.bralefen.fansgroup.beanv2.ClubInfo
import com.bralefen.fansgroup.beanv2.FansMemberListBean
import com.bralefen.fansgroup.beanv2.MemberInfo
import com.bralefen.kotlin.Either
import com.bralefen.kotlin.Failure
import com.bralefen.kotlin.GetService
import com.bralefen.kotlin.UseCase

class GetMemberUseCase(val service: GetService<GetMemberServiceParams, FansMemberListBean>) :
    UseCase<FeedListWrapper<List<MemberListItem>>, GetMemberParams>() {

    companion object {

        const val roleMember: String = "1"
        const val roleAdmin: String = "2"

        const val typeOne: Int = 1
        const val typeTwo: Int = 2
        const val typeThree: Int = 3
        const val typeFour: Int = 4

        /**
         * True exactly when getShowMoreTypes returns at least one entry.
         */
        fun hasShowMore(anchorId:String, myId:String, memberId:String, role:String, targetUid:String? = null):Boolean {
            return getShowMoreTypes(anchorId, myId, memberId, role, targetUid).isNotEmpty()
        }

        fun getShowMoreTypes(anchorId:String, myId:String, memberId:String, role:String, targetUid:String?):List<Int> {
            //是否是主播
            val isAnchor = myId == anchorId
            //targetUid = memberId
            val targetIsMember = targetUid == memberId
            //targetUid = self uid
            val targetIsSelf = targetUid == myId
            //memberId = self uid
            val meIsMember = myId == memberId
            //anchorId = memberId
            val anchorIsMember = anchorId == memberId
            // Anchor "a" viewing member "m" with targetUid "m" gets [typeThree, typeTwo], and with
            // targetUid null gets [typeTwo, typeOne]. Viewer "u" with targetUid "u" looking at
            // ordinary member "m" of roleMember gets [typeTwo]. Every other case gets an empty
            // list, including the viewer's own row.
            if (isAnchor && !meIsMember) {
                //自身是主播，且列表用户不是本人
                return if (targetIsMember) {
                    listOf(typeThree, typeTwo)
                } else {
                    listOf(typeTwo, typeOne)
                }
            } else if (targetIsSelf && !meIsMember && !anchorIsMember && role == roleMember) {
                //目标用户是自身，列表用户既不是本人也不是主播，且角色为roleMember
                return listOf(typeTwo)
            }
            return emptyList()
        }
    }

    override fun run(
        params: GetMemberParams,
        onResult: (Either<Failure, FeedListWrapper<List<MemberListItem>>>) -> Unit
    ) {
        service.get(params.serviceParams, onResult) {
            toFeedList(it, params)
        }
    }

    /**
     * Deduplication relies on Member.equals, so a row with the same avatar, name and uid counts as
     * already shown even if its level or score changed.
     */
    fun toFeedList(memberList: FansMemberListBean, params: GetMemberParams): FeedListWrapper<List<MemberListItem>> {
        //已展示的数据
        val shownItems = HashSet(params.currentData)
        //实际添加的数据
        val newItems = LinkedHashSet<MemberListItem>()
        //是否是第一页数据
        val isFirstPage = params.serviceParams.isFirstPage()
        val anchorId = memberList.colonel?.uid
        // The colonel is filtered out of the ordinary list so the leader shows only once, in the
        // leader section.
        val filterAnchorList: List<MemberInfo>? = if (anchorId != null) {
            ArrayList<MemberInfo>(memberList.list.filter {
                it?.user_info?.uid != anchorId
            })
        } else {
            memberList.list
        }
        //第一页添加主播，成员标题
        if (isFirstPage) {
            // With no colonel, the title is added only if the raw list is non-empty. With a
            // colonel, the leader header, the leader row and the title come first, then
            // NoMemberPlaceHolder if no other members remain.
            memberList.colonel.let {
                if (it == null) {
                    if (memberList.list != null && memberList.list.isNotEmpty()) {
                        newItems.add(MembersTitlePlaceHolder)
                    }
                } else {
                    newItems.add(LeaderPlaceHolder)
                    newItems.add(toMember(it, memberList.club, params.myId, anchorId))
                    newItems.add(MembersTitlePlaceHolder)
                    if (filterAnchorList.isNullOrEmpty()) {
                        //显示空布局
                        newItems.add(NoMemberPlaceHolder)
                        //不加载数据
                        return@let
                    }
                }
            }
        }
        //添加普通成员
        filterAnchorList?.forEach { member ->
            newItems.add(toMember(member, memberList.club, params.myId, anchorId))
        }
        //筛选未添加的数据，根据hashcode、equals方法判定
        val changedItems = newItems.asSequence().filterNot { shownItems.contains(it) }.toList()
        // The server's offset is passed on as a string, together with its more flag.
        return FeedListWrapper(memberList.more, memberList.offset.toString(), changedItems)
    }

    /**
     * anchorId here is the colonel uid from toFeedList and serves as targetUid: without a colonel
     * hasTarget is false, and isTargetSelf marks the colonel's own row.
     */
    private fun toMember(member: MemberInfo, club: ClubInfo, myId:String, anchorId:String? = null): Member {
        val userInfo = member.user_info
        return Member(
            avatar = userInfo.avatar,
            name = userInfo.getVerifiedName(),
            levelScore = member.level_score,
            level = member.level,
            clubName = club.club_name,
            uid = userInfo.getUid(),
            showMoreEnabled = hasShowMore(club.anchor_uid, myId, userInfo.getUid(), member.role, anchorId),
            showMoreType = getShowMoreTypes(club.anchor_uid, myId, userInfo.getUid(), member.role, anchorId),
            auncherId = club.anchor_uid,
            groupId = club.club_id,
            hasTarget = !TextUtils.isEmpty(anchorId),
            isTargetSelf = (anchorId == userInfo.uid)
        )
    }
}
