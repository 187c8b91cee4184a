/*
 * Lets a host toggle bottom visibility, interaction and gifting, and hear when the bottom shows or
 * hides.
 */
package com.bralefen.detail.refactor.livefeature.actionbar

import android.app.Activity

interface IPlayBottomListener {
    fun getActivity(): Activity

    fun setBottomVisible(visible: Boolean)

    fun setInteractEnabled(enable: Boolean)

    fun setGiftEnabled(enable: Boolean)

    fun onBottomShown()

    fun onBottomHidden()
}
