/*
 * Keeps at most one incoming invite in a single shared instance that is created on first use.
 * setInvite stores the invite, cancelInvite clears it only when the cancel carries the same
 * inviteid, and clearInvite drops it in every case. ensureInstance is reached only through the
 * synchronized getInstance, so concurrent first calls still create one instance.
 */
package com.bralefen.p2pvideo.push.bean

import com.bralefen.push.bean.P2PVideoInviteBean

/**
 * 存储用户是否收到过连麦邀请
 */
class P2PVideoMessageSaver private constructor() {

    // 此字段不为空代表用户收到过连麦邀请
    private var invite: P2PVideoInviteBean? = null

    fun setInvite(invite: P2PVideoInviteBean) {
        this.invite = invite
    }

    fun cancelInvite(cancel: P2PVideoUserCancelBean) {
        // A cancel whose inviteid differs from the stored one leaves that invite in place.
        if (cancel.inviteid.equals(invite?.inviteid)) {
            invite = null
        }
    }

    fun getInvite(): P2PVideoInviteBean? {
        return invite
    }

    // 清除之前记录的邀请消息
    fun clearInvite() {
        invite = null
    }

    companion object {

        private var instance: P2PVideoMessageSaver? = null

        private fun setInstance(saver: P2PVideoMessageSaver?) {
            instance = saver
        }

        private fun ensureInstance() = instance
            ?: P2PVideoMessageSaver().apply { setInstance(this) }

        @Synchronized
        fun getInstance(): P2PVideoMessageSaver {
            return ensureInstance()
        }
    }
}
