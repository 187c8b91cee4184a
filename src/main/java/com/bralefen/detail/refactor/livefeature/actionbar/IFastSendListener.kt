/*
 * Gives FastGiftSendHelper its activity, anchor, room id and extra, and receives its success
 * callback.
 */
package com.bralefen.detail.refactor.livefeature.actionbar

import android.app.Activity
import com.bralefen.bean.AuchorBean

interface IFastSendListener {

    fun getActivity(): Activity

    fun getAnchor(): AuchorBean

    fun getRoomId(): String

    fun getExtra(): String?

    fun onGiftSent(icon: String?, iconSize: Int)
}
