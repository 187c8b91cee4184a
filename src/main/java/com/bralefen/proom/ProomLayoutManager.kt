package com.bralefen.proom

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkControlBean
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission
import com.bralefen.env.AppEnv
import com.bralefen.proom.bean.ProomUser
import com.bralefen.proom.virtualview.ProomAudioAnimView
import com.bralefen.proom.virtualview.ProomAvatarFrameView
import com.bralefen.proom.virtualview.ProomBaseView
import com.bralefen.proom.virtualview.ProomCommonViewGroup
import com.bralefen.proom.virtualview.ProomFollowButton
import com.bralefen.proom.virtualview.ProomGenderView
import com.bralefen.proom.virtualview.ProomImageView
import com.bralefen.proom.virtualview.ProomKeyFrameView
import com.bralefen.proom.virtualview.ProomLabelView
import com.bralefen.proom.virtualview.ProomLottieAnimView
import com.bralefen.proom.virtualview.ProomMuteButton
import com.bralefen.proom.virtualview.ProomOnlineView
import com.bralefen.proom.virtualview.ProomRootView
import com.bralefen.proom.virtualview.ProomSeatAudioView
import com.bralefen.proom.virtualview.ProomSeatEmptyView
import com.bralefen.proom.virtualview.ProomSeatSleepView
import com.bralefen.proom.virtualview.ProomSeatVideoView
import com.bralefen.proom.virtualview.ProomSeatView
import com.bralefen.proom.virtualview.ProomSelectBgView
import com.bralefen.proom.virtualview.ProomStampView
import com.bralefen.proom.virtualview.props.*
import com.bralefen.utils.DisplayUtils
import org.json.JSONObject

/**
 * Builds the room's seat layout from its JSON ("setter" of "p_layout"), keeps its views by id and
 * seat, and tells the room page of clicks on them.
 */
class ProomLayoutManager private constructor() {

    companion object {
        private var seatOffset = 0

        fun create(): ProomLayoutManager {
            return ProomLayoutManager()
        }

        fun setSeatOffset(offset: Int) {
            seatOffset = offset
        }

        fun statusBarHeight(): Int {
            return DisplayUtils.getStatusBarHeight(AppEnv.getContext()) + seatOffset
        }

        /** Parses and builds the whole layout of a root setter into the manager. */
        fun parse(context: Context, setter: JSONObject, manager: ProomLayoutManager) {
            val rootProps = ProomDyRootProps.create(setter)
            manager.rootView = ProomRootView.create(context, manager, rootProps)
        }

        /** The props of one layout node, by its "name"; null for a name that is not known. */
        fun parseProps(json: JSONObject): ProomDyBaseViewProps? {
            return when (json.optString(ProomDyBaseViewProps.nameKey)) {
                ProomDyRootProps.TYPE -> ProomDyRootProps.create(json)
                ProomDySeatProps.SEAT_VIEW -> ProomDySeatProps.create(json)
                ProomDyViewGroupProps.VIEW_NAME -> ProomDyViewGroupProps.create(json)
                ProomDyImageProps.TYPE -> ProomDyImageProps.create(json)
                ProomDyLabelProps.TYPE -> ProomDyLabelProps.create(json)
                ProomDyOnlineViewProps.TYPE -> ProomDyOnlineViewProps.create(json)
                ProomGenderView.TYPE -> ProomDyGenderProps.create(json)
                ProomDyLottieAnimProps.TYPE, ProomAudioAnimView.TYPE_NAME -> ProomDyLottieAnimProps.create(json)
                ProomKeyFrameView.TYPE_KEYFRAME -> ProomDyFrameProps.create(json)
                ProomAvatarFrameView.KEYFRAME_TYPE -> ProomDyAvatarFrameProps.create(json)
                ProomFollowButton.TYPE_NAME -> ProomDyFollowButtonProps.create(json)
                ProomDyMuteButtonProps.TYPE -> ProomDyMuteButtonProps.create(json)
                else -> null
            }
        }

        /** Builds the view of one node's props under its group; null for props no view shows. */
        fun createChildView(
            isDynamic: Boolean,
            context: Context,
            layoutManager: ProomLayoutManager,
            props: ProomDyBaseViewProps,
            viewGroup: ProomCommonViewGroup<out ProomDyViewGroupProps>?
        ): ProomBaseView<out ProomDyBaseViewProps>? {
            return when (props) {
                is ProomDySeatProps -> ProomSeatView.create(context, layoutManager, props, viewGroup)
                is ProomDySeatEmptyProps -> ProomSeatEmptyView.create(context, layoutManager, props, viewGroup)
                is ProomDySeatAudioProps -> ProomSeatAudioView.create(context, layoutManager, props, viewGroup)
                is ProomDySeatSleepProps -> ProomSeatSleepView.create(context, layoutManager, props, viewGroup)
                is ProomDySeatVideoProps -> ProomSeatVideoView.create(context, layoutManager, props, viewGroup)
                is ProomDyViewGroupProps -> if (props.name == ProomSelectBgView.VIEW_TYPE)
                    ProomSelectBgView.create(context, layoutManager, props, viewGroup)
                else ProomCommonViewGroup.create(context, layoutManager, props, viewGroup)
                is ProomDyImageProps -> if (props.name == ProomStampView.VIEW_TYPE)
                    ProomStampView.create(context, layoutManager, props, viewGroup)
                else ProomImageView.create(context, layoutManager, props, viewGroup)
                is ProomDyLabelProps -> ProomLabelView.create(context, layoutManager, props, viewGroup)
                is ProomDyOnlineViewProps -> ProomOnlineView.create(context, layoutManager, props, viewGroup)
                is ProomDyGenderProps -> ProomGenderView.create(context, layoutManager, props, viewGroup)
                is ProomDyLottieAnimProps -> if (props.name == ProomAudioAnimView.TYPE_NAME)
                    ProomAudioAnimView.create(context, layoutManager, props, viewGroup)
                else ProomLottieAnimView.create(context, layoutManager, props, viewGroup)
                is ProomDyFrameProps -> ProomKeyFrameView.create(context, layoutManager, props, viewGroup)
                is ProomDyAvatarFrameProps -> ProomAvatarFrameView.create(context, layoutManager, props, viewGroup)
                is ProomDyFollowButtonProps -> ProomFollowButton.create(context, layoutManager, props, viewGroup)
                is ProomDyMuteButtonProps -> ProomMuteButton.create(context, layoutManager, props, viewGroup)
                else -> null
            }
        }
    }

    val dataCenter: ProomDataCenter = ProomDataCenter.create()

    /** The viewer's room permission, for the seat buttons. */
    var permission: PRoomPermission? = null

    private var listener: ProomLayoutListener? = null
    private var rootView: ProomRootView? = null
    private val viewMap = HashMap<String, ProomBaseView<*>>()
    private val seatViews = HashMap<String, ProomSeatView>()

    fun init() {
        dataCenter.init()
    }

    fun setListener(listener: ProomLayoutListener?) {
        this.listener = listener
    }

    /** Keeps a built view under its id, and a seat under its seat number. */
    fun register(id: String, view: ProomBaseView<*>) {
        viewMap[id] = view
        if (view is ProomSeatView) {
            seatViews[view.props.seat.toString()] = view
        }
    }

    fun getViewMap(): Map<String, ProomBaseView<*>> {
        return viewMap
    }

    fun getSeatView(seat: String?): ProomSeatView? {
        return seatViews[seat]
    }

    fun getRootView(): ProomRootView? {
        return rootView
    }

    /** The root's height in dp, without the status bar. */
    fun getDesignHeight(): Int {
        return ((rootView?.getLayoutHeight() ?: 0) / Resources.getSystem().displayMetrics.density).toInt()
    }

    /**
     * The page's answer to this layout's request: its values for the layout's sync keys become the
     * keys' new values. Nothing is answered back.
     */
    fun handleResponse(activity: Activity, response: JSONObject): JSONObject? {
        if (activity.isFinishing) {
            return null
        }
        val keys = response.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            val value = response.optJSONObject(key)
            if (value != null && dataCenter.isSyncKey(key)) {
                dataCenter.putSyncObject(key, value, true)
            }
        }
        return null
    }

    fun getLayoutHeight(): Int {
        return (rootView?.getLayoutHeight() ?: 0) + statusBarHeight()
    }

    /** The root's area on screen. */
    fun getBounds(): Rect? {
        val layoutBean = rootView?.props?.layoutBean ?: return null
        return Rect(layoutBean.left, layoutBean.top, layoutBean.left + layoutBean.width, layoutBean.top + layoutBean.height)
    }

    /** Re-applies sizes and data to every view. */
    fun refresh() {
        rootView?.applyLayoutParams()
        rootView?.onRefresh()
        dataCenter.notifyRefresh()
    }

    fun setSeatLinking(seat: String?, linking: Boolean) {
        getSeatView(seat)?.setLinking(linking)
    }

    fun clearSeatLinking() {
        seatViews.values.forEach { it.setLinking(false) }
    }

    /** Views and data of the old layout are dropped before a new one is parsed. */
    fun clear() {
        rootView?.release()
        rootView = null
        viewMap.clear()
        seatViews.clear()
    }

    fun destroy() {
        clear()
        listener = null
        dataCenter.clearAll()
    }

    fun notifyLinkControl(bean: LinkControlBean) {
        listener?.onLinkControl(bean)
    }

    fun notifyLayoutChanged(seat: Int, asHost: Boolean, asGuest: Boolean) {
        listener?.onSeatAction(seat, asHost, asGuest)
    }

    fun notifyUserUpdate(user: ProomUser) {
        listener?.onUserClick(user)
    }

    fun notifyUserEnter(uid: String) {
        dataCenter.findByUid(uid)?.let { listener?.onUserClick(it) }
    }
}
