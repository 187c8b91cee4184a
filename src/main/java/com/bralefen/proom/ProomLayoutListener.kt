package com.bralefen.proom

import android.graphics.Rect
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkControlBean
import com.bralefen.proom.bean.ProomUser
import com.bralefen.proom.virtualview.bean.ProomDyStreamBean

/**
 * Tells the room page of what happens on the seat layout.
 */
interface ProomLayoutListener {
    fun onLinkControl(bean: LinkControlBean)

    /** 麦位被点击 */
    fun onSeatClick(seatId: String)

    fun onSeatLongClick(seatId: String)

    /** 申请上麦 */
    fun onApplySeat(seatId: String)

    /**
     * 用户上坐标被修改
     */
    fun onUserLocation(proomUser: ProomUser, rect: Rect)

    /**
     * 空麦位被点击
     */
    fun onSeatAction(position: Int, isLeft: Boolean, enable: Boolean)

    fun onStreamChanged(key: String?, bean: ProomDyStreamBean?)

    /**
     * 用户头像被点击
     */
    fun onUserClick(proomUser: ProomUser)
}
