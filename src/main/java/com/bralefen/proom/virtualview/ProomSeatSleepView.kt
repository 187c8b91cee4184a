/*
 * Seat group registered as sleepView that places a ProomMusicView over its content and otherwise
 * mirrors the audio seat. updateSeatInfo stores the user and passes seat data to ISeatInfoChange
 * children, and the speaking setters forward to ISpeakChange children. Unlike the audio view, it
 * keeps no mic or speaking state of its own and is not hidden when created. The music view is made
 * in createView and can be replaced or read through setMusicView and getMusicView.
 */
package com.bralefen.proom.virtualview

import android.content.Context
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.bralefen.detail.refactor.livefeature.proom.view.ProomMusicView
import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.bean.ProomUser
import com.bralefen.proom.virtualview.props.ProomDySeatSleepProps
import com.bralefen.proom.virtualview.props.ProomDyViewGroupProps

class ProomSeatSleepView private constructor(manager: ProomLayoutManager) : ProomCommonViewGroup<ProomDySeatSleepProps>(manager) {

    private var user: ProomUser? = null

    private var musicView: ProomMusicView? = null;

    fun setMusicView(view: ProomMusicView?) {
        // Only swaps the reference; the view is not added to any layout here.
        musicView = view;
    }

    /**
     * The overlay is added only when the inherited content view is a ConstraintLayout. Otherwise
     * musicView stays null unless setMusicView supplies one.
     */
    override fun createView(context: Context): View? {
        val contentView: View? = super.createView(context)
        if (contentView is ConstraintLayout) {
            val view: ProomMusicView = ProomMusicView(context)
            // In ConstraintLayout a size of 0 by 0 means match constraints, so with all four sides
            // tied to viewId the music view stretches over that element's bounds.
            val layoutParams: ConstraintLayout.LayoutParams = ConstraintLayout.LayoutParams(0, 0)
            layoutParams.leftToLeft = viewId
            layoutParams.topToTop = viewId
            layoutParams.rightToRight = viewId
            layoutParams.bottomToBottom = viewId
            contentView.addView(view, layoutParams)
            musicView = view
        }
        return contentView
    }

    override fun bindProps(context: Context, props: ProomDySeatSleepProps, group: ProomViewGroup<*>?) {
        super.bindProps(context, props, group)
        view?.setOnClickListener {
            // A tap does nothing until updateSeatInfo has stored a user.
            user?.let {
                layoutManager.notifyUserUpdate(it)
            }
        }
    }

    fun updateSeatInfo(seat: Int, micOn: Boolean, speaking: Boolean, puser: ProomUser) {
        user = puser
        // Iterating over an array copy keeps the loop stable if a child changes childViews.
        childViews.toTypedArray().forEach {
            if (it is ISeatInfoChange) it.onSeatInfoChanged(seat, micOn, speaking, puser)
        }
        followButton?.updateSource(puser.user?.uid)
    }

    fun setBgVisible(visible: Boolean) {
        selectBgView?.setVisibility(if (visible) View.VISIBLE else View.GONE)
    }

    fun setMicSpeaking(value: Boolean) {
        childViews.toTypedArray().forEach {
            if (it is ISpeakChange) it.updateAnimation(value)
        }
    }

    fun setSpeakingState(value: Boolean) {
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
        const val VIEW_TYPE: String = "sleepView"

        fun create(
            context: Context,
            layoutManager: ProomLayoutManager,
            props: ProomDySeatSleepProps,
            group: ProomCommonViewGroup<out ProomDyViewGroupProps>?
        ): ProomSeatSleepView {
            val view = ProomSeatSleepView(layoutManager)
            view.initProps(context, props, group)
            if (group is ProomSeatView) {
                group.register(view)
            }
            view.applyData(props.data)
            return view
        }
    }

    fun getMusicView(): ProomMusicView? {
        return musicView;
    }
}
