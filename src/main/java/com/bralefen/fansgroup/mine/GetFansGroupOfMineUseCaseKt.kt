/*
 * Maps a joined-club record onto a GroupItem row. Logo, name, status and stage settings come from
 * the nested club, and the verified name comes from its anchor info.
 */
package com.bralefen.fansgroup.mine

import com.bralefen.fansgroup.beanv2.MyJoinedClubInfo

fun MyJoinedClubInfo.toGroupItem(): GroupItem {
    return GroupItem(
            club.club_logo,
            level,
            club.club_name,
            club.anchor_info.verifiedName,
            club.status,
            expire_time,
            club_id,
            anchor_uid,
            club.stageConfig
    )
}
