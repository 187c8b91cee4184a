package com.bralefen.proom.virtualview

import android.content.Context
import android.graphics.Rect
import android.view.View
import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.bean.ProomUser
import com.bralefen.proom.virtualview.props.ProomDySeatProps
import com.bralefen.proom.virtualview.props.ProomDyViewGroupProps

/**
 * One seat of the room. It holds a view for each of the seat's states (empty, audio, sleep,
 * video) and shows the one that fits the user sitting on it, when the data center's users change.
 */
class ProomSeatView private constructor(layoutManager: ProomLayoutManager) : ProomCommonViewGroup<ProomDySeatProps>(layoutManager) {

    private var emptyView: ProomSeatEmptyView? = null
    private var audioView: ProomSeatAudioView? = null
    private var sleepView: ProomSeatSleepView? = null
    private var videoView: ProomSeatVideoView? = null
    private var linking = false

    fun register(view: ProomSeatEmptyView) {
        emptyView = view
    }

    fun register(view: ProomSeatAudioView) {
        audioView = view
    }

    fun register(view: ProomSeatSleepView) {
        sleepView = view
    }

    fun setSeatVideoView(view: ProomSeatVideoView) {
        videoView = view
    }

    /** The sleep state's view, which holds the music view of a music room. */
    fun getMusicHolder(): ProomSeatSleepView? {
        return sleepView
    }

    /** The seat's area on screen; empty while it is not shown. */
    fun getRect(): Rect {
        val rect = Rect()
        view?.getGlobalVisibleRect(rect)
        return rect
    }

    /** The state view shown now. */
    fun getContentView(): ProomSeatAudioView? {
        return audioView
    }

    fun setLinking(linking: Boolean) {
        this.linking = linking
        videoView?.showLoadingView(linking)
    }

    fun setSpeaking(speaking: Boolean) {
        audioView?.updateSpeaking(speaking)
        sleepView?.setSpeakingState(speaking)
        videoView?.notifyMuteChanged(speaking)
    }

    /** The video area moved: the seat's users are placed again. */
    fun onVideoLayoutChanged() {
        onDataChanged()
    }

    override fun onDataChanged() {
        super.onDataChanged()
        val seat = props.seat.toString()
        val user: ProomUser? = layoutManager.dataCenter.getUsers().firstOrNull { it.seat == seat }
        val video = user != null && props.video != 0 && user.isOpenVideo
        val sleep = user != null && !video && !user.isOpenAudio && sleepView != null
        emptyView?.setVisibility(if (user == null) View.VISIBLE else View.GONE)
        audioView?.setVisibility(if (user != null && !video && !sleep) View.VISIBLE else View.GONE)
        sleepView?.setVisibility(if (sleep) View.VISIBLE else View.GONE)
        videoView?.setVisibility(if (video) View.VISIBLE else View.GONE)
        if (user != null) {
            val followed = user.user?.uid?.let { layoutManager.dataCenter.getFollowed(it) } ?: true
            audioView?.updateSeatInfo(props.seat, user.isOpenAudio, audioView?.speaking ?: false, user)
            audioView?.setFollowVisible(followed)
            sleepView?.updateSeatInfo(props.seat, user.isOpenAudio, false, user)
            sleepView?.setFollowVisible(followed)
            videoView?.updateSeatInfo(props.seat, user.isOpenAudio, false, user)
            videoView?.setFollowEnabled(followed)
        }
    }

    companion object {
        fun create(
            context: Context,
            layoutManager: ProomLayoutManager,
            props: ProomDySeatProps,
            group: ProomCommonViewGroup<out ProomDyViewGroupProps>?
        ): ProomSeatView {
            val view = ProomSeatView(layoutManager)
            view.initProps(context, props, group)
            view.applyData(props.data)
            layoutManager.dataCenter.addObserver(view)
            view.onDataChanged()
            return view
        }
    }
}
