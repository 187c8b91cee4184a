/*
 * A single member row holding display data, more-menu types and club ids; only avatar, name and
 * uid decide whether two rows are the same.
 */
package com.bralefen.fansgroup.member

class Member(
    val avatar: String,
    val name: String,
    val levelScore: Long,
    val level: Int,
    var clubName: String,
    val uid: String,
    val showMoreEnabled: Boolean,
    val showMoreType: List<Int?>,
    val auncherId: String,
    val groupId: String,
    val hasTarget: Boolean,
    val isTargetSelf: Boolean
) : MemberListItem() {
    /**
     * Level, score, menu flags and club fields are ignored, so a changed level does not make a row
     * count as new.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as Member
        if (avatar != other.avatar) return false
        if (name != other.name) return false
        if (uid != other.uid) return false
        return true
    }

    /**
     * Uses the same three fields as equals, which keeps HashSet lookups in toFeedList consistent.
     */
    override fun hashCode(): Int {
        var result = avatar.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + uid.hashCode()
        return result
    }
}
