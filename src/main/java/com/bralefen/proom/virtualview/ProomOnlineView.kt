/*
 * Shows one avatar image in a seat and switches it between an online and an offline picture when
 * the seat's user changes. The companion create builds the instance through the inherited
 * initProps and applyData. createView makes the SimpleDraweeView that every later step reads, so
 * rounding and image loading do nothing until it exists. onSeatInfoChanged first builds a
 * LinkControlBean and loads images only when that bean is non-null. applyProps casts its props to
 * ProomDyOnlineViewProps and sets corner rounding and a border on the same drawee hierarchy.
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
import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.ProomStateUtils
import com.bralefen.proom.bean.ProomUser
import com.bralefen.proom.virtualview.bean.ProomDyColorBean
import com.bralefen.proom.virtualview.props.ProomDyBaseViewProps
import com.bralefen.proom.virtualview.props.ProomDyOnlineViewProps
import com.bralefen.proom.virtualview.props.ProomDyViewGroupProps
import org.json.JSONObject

class ProomOnlineView private constructor(manager: ProomLayoutManager) : ProomBaseView<ProomDyBaseViewProps>(manager), ISeatInfoChange {

    private var avatarView: SimpleDraweeView? = null
    private var position: Int = 0
    /**
     * Rebuilt on every seat update, and null while the ProomUser carries no user, which also
     * blocks image loading.
     */
    private var linkControl: LinkControlBean?= null

    override fun bindProps(context: Context, props: ProomDyBaseViewProps, group: ProomViewGroup<*>?) {
        handleCustomProps(context, props as ProomDyOnlineViewProps, group)
    }

    override fun applyProps(props: ProomDyBaseViewProps) {
        applyRoundCorners(props as ProomDyOnlineViewProps)
    }

    override fun createView(context: Context): View? {
        avatarView = SimpleDraweeView(context)
        return avatarView
    }

    /**
     * Returns early when roundBean, its radius or its borderWidth is null, or before createView
     * has run. For radius 8 and borderWidth 2 the corners round at 8f. The 2f border is drawn only
     * if borderColor is also set; otherwise the corners are rounded with no border.
     */
    protected fun applyRoundCorners(props: ProomDyOnlineViewProps) {
        if (props.roundBean == null) return
        var radius = props.roundBean?.radius ?: return
        var borderWidth = props.roundBean?.borderWidth ?: return
        var borderColor: ProomDyColorBean? = props.roundBean?.borderColor
        val roundingParams = avatarView?.hierarchy ?: return
        val roundingparams = RoundingParams.fromCornersRadius(radius.toFloat())
        borderColor?.let { roundingparams.setBorder(it.color,borderWidth.toFloat()) }
        roundingParams.roundingParams = roundingparams
    }

    fun handleCustomProps(context: Context, props: ProomDyOnlineViewProps, group: ProomViewGroup<*>?) {
        avatarView?.setOnClickListener {
        }
    }

    override fun onPropertyChanged(prop: String, value: String?) {
        super.onPropertyChanged(prop, value)
    }

    override fun bindJson(rootView: ProomRootView, pObj: JSONObject) {
        super.bindJson(rootView, pObj)
    }

    override fun onSeatInfoChanged(seat: Int, micOn: Boolean, speaking: Boolean, puser: ProomUser) {
        // A ProomUser without user gives null, so the let block is skipped and the avatar keeps
        // its previous image.
        linkControl = if (puser.user!=null) {buildLinkControl(seat, micOn, speaking, puser, layoutManager.dataCenter.getLiveId(), layoutManager.dataCenter.getProomId())}
        else null
        linkControl?.let {
            val onlineProps = props as ProomDyOnlineViewProps
            // An is_online of 1 picks the on image, and any other value, 0 included, picks the off
            // image. With an empty source the bundled drawable is loaded directly. Otherwise that
            // drawable becomes the placeholder and failure image, so it shows until the URL loads
            // and stays if loading fails.
            if (puser.is_online == 1) {
                if (TextUtils.isEmpty(onlineProps.onSrc)) {
                    FrescoImageLoader.getInstance().loadResourceId(avatarView, R.drawable.ua)
                } else {
                    setPlaceholderImage(R.drawable.ua)
                    FrescoImageLoader.getInstance().loadImage(avatarView, onlineProps.onSrc)
                }
            } else {
                if (TextUtils.isEmpty(onlineProps.offSrc)) {
                    FrescoImageLoader.getInstance().loadResourceId(avatarView, R.drawable.tZ)
                } else {
                    setPlaceholderImage(R.drawable.tZ)
                    FrescoImageLoader.getInstance().loadImage(avatarView, onlineProps.offSrc)
                }
            }
        }
    }

    /**
     * Sets one drawable as both placeholder and failure image, and does nothing when avatarView
     * has not been created.
     */
    private fun setPlaceholderImage(drawableRes: Int) {
        var hierarchy = avatarView?.hierarchy ?: return
        hierarchy.setFailureImage(drawableRes)
        hierarchy.setPlaceholderImage(drawableRes)
    }

    override fun release() {
    }

    companion object {
        const val VIEW_TYPE: String = "onlineView"
        const val MODE_DEFAULT: Int = 0
        const val MODE_ALT: Int = 1
        const val MODE_ONLINE: Int = 2
        fun create(
            context: Context,
            layoutManager: ProomLayoutManager,
            props: ProomDyOnlineViewProps,
            group: ProomCommonViewGroup<out ProomDyViewGroupProps>?
        ): ProomOnlineView {
            val view = ProomOnlineView(layoutManager)
            view.initProps(context, props, group)
            view.applyData(props.data)
            return view
        }

        /**
         * Copies av_flags, link_id, liveId and the user's uid into a new bean. Speakable is false
         * exactly when ProomStateUtils.hasBitTwoAlt(seat) is true.
         */
        fun buildLinkControl(
            seat: Int,
            micOn: Boolean,
            speaking: Boolean,
            puser: ProomUser,
            liveId: String?,
            roomId: String?
        ): LinkControlBean {
            val link = LinkControlBean()
            link.setAvFlags(puser.av_flags)
            link.setLinkId(puser.link_id)
            val uid = puser.user?.uid ?: ""
            link.setUid(uid)
            link.setLiveId(liveId)
            link.setSpeakable(!ProomStateUtils.hasBitTwoAlt(seat))
            return link
        }
    }
}
