package com.bralefen.proom

import android.graphics.Rect
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkControlBean
import com.bralefen.proom.bean.ProomUser
import com.bralefen.proom.virtualview.bean.ProomDyStreamBean

/**
 * userId may be null in onUserMuted and onStreamChanged but never in onUserRemoved or
 * onUserClicked, so only the first two need null handling.
 */
interface ProomLayoutListener {
    /**
     * 用户状态改变回调
     * @param user ProomUser
     */
    fun onUserChanged(user: ProomUser?)

    /**
     * 用户上坐标被修改
     */
    fun onUserPositionChanged(myStreamerUser: ProomUser?, seatRect: Rect)

    /**
     * 用户和被移除
     * @param userId String
     */
    fun onUserRemoved(userId: String)

    /**
     * 麦位背景变化
     */
    fun updateLayoutState(every: Int, showBgCover: Boolean, showEffect: Boolean)

    /**
     * 用户头像被点击
     * @param userId String
     */
    fun onUserClicked(userId: String)

    /**
     * 用户麦被闭麦
     * @param userId String
     */
    fun onUserMuted(userId: String?)

    fun onLinkControl(bean: LinkControlBean)

    fun onStreamChanged(userId: String?, stream: ProomDyStreamBean?)
}
