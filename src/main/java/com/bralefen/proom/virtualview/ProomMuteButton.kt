/*
 * Shows an icon that reflects one seat's link and audio state and forwards taps to the layout
 * manager as a LinkControlBean. onSeatInfoChanged drives it: it rebuilds linkControl from the
 * seat's user, picks one of three states and loads the matching image and click behavior. bindJson
 * re-parses props and redraws the image for the state left by the last seat update, so only the
 * empty state can show before seat info arrives. applyRounding and applyPlaceholder prepare the
 * Fresco hierarchy that the image loads draw into.
 */
package com.bralefen.proom.virtualview

import android.content.Context
import android.text.TextUtils
import android.view.View
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.R
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkControlBean
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission
import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.ProomStateUtils
import com.bralefen.proom.bean.ProomUser
import com.bralefen.proom.virtualview.props.ProomDyMuteButtonProps
import com.bralefen.proom.virtualview.props.ProomDyViewGroupProps
import org.json.JSONObject

class ProomMuteButton private constructor(manager: ProomLayoutManager) : ProomBaseView<ProomDyMuteButtonProps>(manager), ISeatInfoChange {

    private var iconView: SimpleDraweeView? = null
    private var linkControl: LinkControlBean? = null
    /**
     * state is STATE_EMPTY (no image), STATE_IMAGE (onSrc, linked with audio on) or STATE_ICON
     * (offSrc). bindJson reads it to redraw.
     */
    var state = STATE_EMPTY

    companion object {

        const val VIEW_TYPE = "muteButton"

        const val STATE_EMPTY = 0
        const val STATE_IMAGE = 1
        const val STATE_ICON = 2

        fun create(mContext: Context, virtualView: ProomLayoutManager, props: ProomDyMuteButtonProps, parent: ProomCommonViewGroup<out ProomDyViewGroupProps>?): ProomMuteButton {
            val view = ProomMuteButton(virtualView)
            view.initProps(mContext, props, parent)
            view.applyData(props.data)
            return view
        }

        /**
         * The bean copies the user's av flags, link id, uid (an empty string when the seat has no
         * user) and inviteId. enabled is the negation of
         * ProomStateUtils.hasBitTwoAlt(layoutIndex).
         */
        fun buildLinkControl(layoutIndex: Int, hasBitTwoAlt: Boolean, invite_enabled: Boolean, itemUser: ProomUser, inviteId: String?, specialSkin: String?): LinkControlBean {
            return LinkControlBean().also {
                it.setAvFlags(itemUser.av_flags)
                it.setLinkId(itemUser.link_id)
                it.setUid(itemUser.user?.uid ?: "")
                it.setInviteId(inviteId)
                it.setEnabled(ProomStateUtils.hasBitTwoAlt(layoutIndex).not())
            }
        }

    }

    override fun applyProps(props: ProomDyMuteButtonProps) {
        applyRounding(props)
    }

    override fun createView(context: Context): View? {
        iconView = SimpleDraweeView(context)
        return iconView
    }

    protected fun applyRounding(props: ProomDyMuteButtonProps) {
        // Rounding is applied only when roundBean is present. A border is added only when
        // borderColor is set, and it uses borderWidth.
        if (props.roundBean == null) return
        val radius = props.roundBean?.radius
        val borderWidth = props.roundBean?.borderWidth
        val borderColor = props.roundBean?.borderColor
        iconView?.hierarchy?.run {
            setRoundingParams(RoundingParams.fromCornersRadius(radius!!).also { params ->
                borderColor?.let {
                    params.setBorder(it.color, borderWidth!!)
                }
            })
        }
    }

    override fun bindProps(mContext: Context, props: ProomDyMuteButtonProps, parent: ProomViewGroup<*>?) {
        // A tap before the first seat update does nothing, because linkControl is still null.
        iconView?.setOnClickListener {
            linkControl?.let {
                layoutManager.notifyLinkControl(it)
            }
        }
    }

    override fun onPropertyChanged(key: String, value: String?) {
        super.onPropertyChanged(key, value)
    }

    override fun bindJson(root: ProomRootView, pObj: JSONObject) {
        super.bindJson(root, pObj)
        props.parseProps(pObj)
        // The image follows the state left by the last onSeatInfoChanged. An empty src falls back
        // to the bundled drawable for that state.
        when (state) {
            STATE_EMPTY -> {
                // Resource id 0 clears whatever image the view showed.
                iconView?.setImageResource(0)
            }
            STATE_IMAGE -> {
                if (TextUtils.isEmpty(props.onSrc)) {
                    FrescoImageLoader.getInstance().loadResourceId(iconView, R.drawable.kZ)
                } else {
                    applyPlaceholder(R.drawable.kZ)
                    FrescoImageLoader.getInstance().loadImage(iconView, props.onSrc)
                }
            }
            STATE_ICON -> {
                if (TextUtils.isEmpty(props.offSrc)) {
                    FrescoImageLoader.getInstance().loadResourceId(iconView, R.drawable.nG)
                } else {
                    applyPlaceholder(R.drawable.nG)
                    FrescoImageLoader.getInstance().loadImage(iconView, props.offSrc)
                }
            }
        }
    }

    override fun onSeatInfoChanged(layoutIndex: Int, hasPeopleInSeat: Boolean, meBeenInvited: Boolean, puser: ProomUser) {
        // A seat without a user clears linkControl and resets state and image to empty. The let
        // block below is then skipped.
        linkControl = if (puser.user != null) {
            buildLinkControl(layoutIndex, hasPeopleInSeat, meBeenInvited, puser, layoutManager.dataCenter.inviteId, layoutManager.dataCenter.specialSkin)
        } else {
            state = STATE_EMPTY
            iconView?.setImageResource(0)
            null
        }
        // hidePermission is true when the seat belongs to someone else and the current user is
        // neither host nor admin. Such viewers get no click action.
        val hidePermission = puser.isMe.not() && !PRoomPermission.isHost(layoutManager?.permission) && PRoomPermission.isAdmin(layoutManager?.permission).not()
        var handled = false
        linkControl?.let {
            val prop = props
            // Example: for a linked user with audio on, that user or a host or admin sees onSrc
            // and can tap it, but any other viewer sees no image and cannot tap.
            if (it.isLinked && it.isAudioOn) {
                if (hidePermission == false) {
                    state = STATE_IMAGE
                    if (TextUtils.isEmpty(prop.onSrc)) {
                        FrescoImageLoader.getInstance().loadResourceId(iconView, R.drawable.kZ)
                    } else {
                        applyPlaceholder(R.drawable.kZ)
                        FrescoImageLoader.getInstance().loadImage(iconView, prop.onSrc)
                    }
                    // The listener is set again here because an earlier update through the hidden
                    // branch may have removed it.
                    iconView?.setOnClickListener {
                        linkControl?.let {
                            layoutManager.notifyLinkControl(it)
                        }
                    }
                    handled = true
                } else {
                    state = STATE_EMPTY
                    iconView?.setImageResource(0)
                    iconView?.setOnClickListener(null)
                    iconView?.isClickable = false
                    handled = true
                }
            }
            // Every other case, such as audio off or no link, shows offSrc. It is tappable unless
            // hidePermission is set.
            if (handled == false) {
                state = STATE_ICON
                if (TextUtils.isEmpty(prop.offSrc)) {
                    FrescoImageLoader.getInstance().loadResourceId(iconView, R.drawable.nG)
                } else {
                    applyPlaceholder(R.drawable.nG)
                    FrescoImageLoader.getInstance().loadImage(iconView, prop.offSrc)
                }
                if (hidePermission == true) {
                    iconView?.setOnClickListener(null)
                    iconView?.isClickable = false
                } else {
                    iconView?.setOnClickListener {
                        linkControl?.let {
                            layoutManager.notifyLinkControl(it)
                        }
                    }
                }
            }
        }
    }

    /**
     * The same drawable serves as placeholder and failure image, so a slow or failed load still
     * shows the default icon for the state.
     */
    private fun applyPlaceholder(res: Int) {
        iconView?.hierarchy?.run {
            setFailureImage(res)
            setPlaceholderImage(res)
        }
    }

    override fun release() {
    }

}
