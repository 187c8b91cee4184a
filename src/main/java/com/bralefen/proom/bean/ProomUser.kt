/*
 * Describes one participant as parcelable data: identity strings, a relay, a user profile, an
 * avatar frame and an av_flags bit mask. The four read-only flag getters test bits through
 * support. The allow and open setters change bits through update, and each setter touches a single
 * bit. Parcel read and write use the same field order (three ints, five strings, three
 * parcelables), so any new field must be added to both at the same position.
 */
package com.bralefen.proom.bean

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

import com.bralefen.bean.AuchorBean
import com.bralefen.bean.Relay
import com.bralefen.live.layout.bean.AvatarFrame
import com.bralefen.user.UserUtils

import kotlin.jvm.JvmField

open class ProomUser : Parcelable {
    /**
     * 会话id.
     */
    var link_id: String? = ""

    /**
     * user位置.
     */
    var seat: String? = ""

    var sn: String? = ""

    /**
     * 角色(host,guest).
     */
    var role: String? = ""

    /**
     * 该用户目前音视频模式.
     */
    var mode: String? = ""

    /**
     * 所在等级.
     */
    var feature_level = 0

    /**
     * 音视频授权状态掩码.
     */
    var av_flags = 0

    /**
     * 是否在线.
     */
    var is_online = 0

    /**
     * 中继状态.
     */
    var relay: Relay? = null

    var user: AuchorBean? = null

    /**
     * 头像框.
     */
    var avatar_frame: AvatarFrame? = null

    constructor()

    /**
     * Reads in exactly the order writeToParcel writes. Any mismatch would shift every later field.
     */
    constructor(source: Parcel) : this() {
        feature_level = source.readInt()
        av_flags = source.readInt()
        is_online = source.readInt()
        link_id = source.readString()
        seat = source.readString()
        sn = source.readString()
        mode = source.readString()
        role = source.readString()
        // Each nested object is read with its own class's loader, and a null written on the other
        // side comes back as null.
        relay = source.readParcelable(Relay::class.java.classLoader)
        user = source.readParcelable(AuchorBean::class.java.classLoader)
        avatar_frame = source.readParcelable(AvatarFrame::class.java.classLoader)
    }

    // 是否允许打开视频
    val isAllowVideo: Boolean
        get() = support(VIDEO_AUTH)

    // 视频是否打开
    val isOpenVideo: Boolean
        get() = support(VIDEO_OPEN)

    // 是否允许打开音频
    val isAllowAudio: Boolean
        get() = support(AUDIO_AUTH)

    // 音频是否打开
    val isOpenAudio: Boolean
        get() = support(AUDIO_OPEN)


    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(feature_level)
        dest.writeInt(av_flags)
        dest.writeInt(is_online)
        dest.writeString(link_id)
        dest.writeString(seat)
        dest.writeString(sn)
        dest.writeString(mode)
        dest.writeString(role)
        dest.writeParcelable(relay, flags)
        dest.writeParcelable(user, flags)
        dest.writeParcelable(avatar_frame, flags)
    }

    /**
     * Returns false when user or its uid is null, because the uid passed in cannot be null.
     */
    fun sameUser(uid: String): Boolean {
        return TextUtils.equals(user?.uid, uid)
    }

    val isMe: Boolean
        get() = TextUtils.equals(user?.uid, UserUtils.getUid())

    /**
     * Kotlin infix precedence makes this (av_flags and flag) == flag. For example, with av_flags
     * 10 (binary 1010), VIDEO_AUTH 8 gives true and AUDIO_OPEN 1 gives false.
     */
    private fun support(flag: Int): Boolean {
        return av_flags and flag == flag
    }

    /**
     * This is an exact, case-sensitive match against "host", and a null role gives false.
     */
    val isHostRole: Boolean
        get() = TextUtils.equals(HOST_ROLE, role)

    // 设置是否允许访问视频.
    fun allowVideo(allow: Boolean) {
        update(allow, VIDEO_AUTH)
    }

    // 设置是否允许访问音频.
    fun allowAudio(allow: Boolean) {
        update(allow, AUDIO_AUTH)
    }

    // 设置是否打开视频.
    fun openVideo(open: Boolean) {
        update(open, VIDEO_OPEN)
    }

    // 设置是否打开音频.
    fun openAudio(open: Boolean) {
        update(open, AUDIO_OPEN)
    }

    // 更新用户的av权限标志.
    private fun update(enable: Boolean, flags: Int) {
        // Enabling ORs the bits in, and disabling ANDs with their inverse, so other bits are left
        // as they were. For example, av_flags 15 with VIDEO_OPEN 4 cleared becomes 11.
        if (enable) {
            av_flags = av_flags or flags
        } else {
            av_flags = av_flags and flags.inv()
        }
    }

    companion object {
        private const val HOST_ROLE = "host"
        private const val GUEST_ROLE = "guest"
        /**
         * The bit values are VIDEO_AUTH 8, VIDEO_OPEN 4, AUDIO_AUTH 2 and AUDIO_OPEN 1, so
         * av_flags 15 means all four are set.
         */
        private const val VIDEO_AUTH = 1 shl 3
        private const val VIDEO_OPEN = 1 shl 2

        private const val AUDIO_AUTH = 1 shl 1
        private const val AUDIO_OPEN = 1

        @JvmField
        val CREATOR: Parcelable.Creator<ProomUser> = object : Parcelable.Creator<ProomUser> {
            override fun createFromParcel(source: Parcel): ProomUser {
                return ProomUser(source)
            }

            override fun newArray(size: Int): Array<ProomUser?> {
                return arrayOfNulls(size)
            }
        }
    }
}
