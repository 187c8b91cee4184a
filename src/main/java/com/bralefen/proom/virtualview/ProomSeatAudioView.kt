/*
 * Seat group registered as audioView. create registers it with a parent ProomSeatView and starts
 * it hidden with GONE. updateSeatInfo records the user and mic state and passes the seat data to
 * children that implement ISeatInfoChange. notifyMicChange and updateSpeaking push animation and
 * speaking state to ISpeakChange children. The follow button, select background and stamp come
 * from the inherited group and are updated only when present.
 */
package com.bralefen.proom.virtualview

import android.content.Context
import android.view.View
import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.bean.ProomUser
import com.bralefen.proom.virtualview.props.ProomDySeatAudioProps
import com.bralefen.proom.virtualview.props.ProomDyViewGroupProps

class ProomSeatAudioView private constructor(manager: ProomLayoutManager) : ProomCommonViewGroup<ProomDySeatAudioProps>(manager) {

    var speaking: Boolean = false
    private var micOn: Boolean = false
    private var user: ProomUser? = null

    override fun bindProps(context: Context, props: ProomDySeatAudioProps, group: ProomViewGroup<*>?) {
        super.bindProps(context, props, group)
        // A tap reports the last user given to updateSeatInfo, and before the first update it does
        // nothing.
        view?.setOnClickListener {
            user?.let {
                layoutManager.notifyUserUpdate(it)
            }
        }
    }

    fun updateSeatInfo(seat: Int, micOn: Boolean, speaking: Boolean, puser: ProomUser) {
        user = puser
        this.micOn = micOn
        // Iterates over an array copy, so a child that changes childViews during the callback does
        // not disturb the loop.
        childViews.toTypedArray().forEach {
            if (it is ISeatInfoChange) it.onSeatInfoChanged(seat, micOn, speaking, puser)
        }
        followButton?.updateSource(puser.user?.uid)
    }

    fun isMicOn(): Boolean {
        return micOn
    }

    fun setVisibilityBg(visible: Boolean) {
        selectBgView?.setVisibility(if (visible) View.VISIBLE else View.GONE)
    }

    /**
     * Forwards to the children only and leaves the stored micOn unchanged, so isMicOn still
     * reports the value from the last updateSeatInfo.
     */
    fun notifyMicChange(value: Boolean) {
        childViews.toTypedArray().forEach {
            if (it is ISpeakChange) it.updateAnimation(value)
        }
    }

    fun updateSpeaking(value: Boolean) {
        speaking = value
        childViews.toTypedArray().forEach {
            if (it is ISpeakChange) it.setSpeaking(value)
        }
    }

    fun setFollowVisible(value: Boolean) {
        followButton?.setFollowed(value)
    }

    fun setStamp(s: String?) {
        stampView?.setStampText(s)
    }

    companion object {
        const val VIEW_TYPE: String = "audioView"

        fun create(
            context: Context,
            layoutManager: ProomLayoutManager,
            props: ProomDySeatAudioProps,
            group: ProomCommonViewGroup<out ProomDyViewGroupProps>?
        ): ProomSeatAudioView {
            val view = ProomSeatAudioView(layoutManager)
            view.initProps(context, props, group)
            if (group is ProomSeatView) {
                group.register(view)
            }
            view.applyData(props.data)
            view.setVisibility(View.GONE)
            return view
        }
    }
}
