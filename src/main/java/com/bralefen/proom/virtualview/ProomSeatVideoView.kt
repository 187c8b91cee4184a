/*
 * The video area inside a live-room seat. The factory builds it hidden and registers it with its
 * parent ProomSeatView, and createView lays a loading placeholder over the video view.
 * layoutSeatVideo places the video from the seat's rectangle in layoutManager.dataCenter and the
 * video's own layout bean; it runs again on layout and on recycle. updateSeatInfo stores the
 * ProomUser that clicks, the follow button and the loading avatar read, and passes seat data to
 * ISeatInfoChange children, while speaking and mute events go to ISpeakChange children.
 */
package com.bralefen.proom.virtualview

import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.bralefen.proom.ProomLayoutManager
import com.bralefen.proom.bean.ProomUser
import com.bralefen.proom.virtualview.bean.ProomDyLayoutBean
import com.bralefen.proom.virtualview.props.ProomDySeatProps
import com.bralefen.proom.virtualview.props.ProomDySeatVideoProps
import com.bralefen.proom.virtualview.props.ProomDyViewGroupProps
import com.bralefen.utils.LivingLog
import org.json.JSONObject

/**
 * @Description:直播间麦的视频支持的一些功能
 *
 */
class ProomSeatVideoView private constructor(layoutManager: ProomLayoutManager) :
    ProomCommonViewGroup<ProomDySeatVideoProps>(layoutManager) {

    companion object {
        const val VIEW_TYPE = "videoView"

        /**
         * 工厂方法，用于集中调用
         */
        fun create(
            context: Context,
            layoutManager: ProomLayoutManager,
            props: ProomDySeatVideoProps,
            parentGroup: ProomCommonViewGroup<out ProomDyViewGroupProps>?
        ): ProomSeatVideoView {
            // Props are bound before the view is handed to a ProomSeatView parent. The view starts
            // GONE, with its selection background hidden, until something shows it.
            val seatVideoView = ProomSeatVideoView(layoutManager)
            seatVideoView.initProps(context, props, parentGroup)
            if (parentGroup is ProomSeatView) {
                parentGroup.setSeatVideoView(seatVideoView)
            }
            seatVideoView.setBgVisible(false)
            seatVideoView.setVisibility(View.GONE)
            return seatVideoView
        }
    }

    //视频加载前的默认视图
    private var loadingView: ProomSeatVideoLoadingView? = null

    override fun createView(context: Context): View? {
        return super.createView(context)?.also {
            if (it is ConstraintLayout) {
                // Only a ConstraintLayout root gets the placeholder; with any other root,
                // loadingView stays null and showLoadingView has no effect.
                val loadingView: ProomSeatVideoLoadingView = ProomSeatVideoLoadingView(context)
                loadingView.visibility = View.GONE
                // A 0x0 size with all four edges constrained to viewId stretches the placeholder
                // over the video view's bounds.
                val layoutParams: ConstraintLayout.LayoutParams = ConstraintLayout.LayoutParams(0, 0)
                layoutParams.leftToLeft = viewId
                layoutParams.topToTop = viewId
                layoutParams.rightToRight = viewId
                layoutParams.bottomToBottom = viewId
                it.addView(loadingView, layoutParams)
                this.loadingView = loadingView
            }
        }
    }

    override fun bindProps(
        context: Context,
        props: ProomDySeatVideoProps,
        parentGroup: ProomViewGroup<*>?
    ) {
        super.bindProps(context, props, parentGroup)
        val baseView = this.view
        // A click reports the current seat user to the layout manager; before updateSeatInfo has
        // run, seatUser is null and the click does nothing.
        baseView?.setOnClickListener {
            seatUser?.also {
                layoutManager.notifyUserUpdate(it)
            }
        }
    }

    /***
     * 根据麦位限定的区域计算视频的显示区域
     */
    fun layoutSeatVideo(
        layoutManager: ProomLayoutManager,
        seatProps: ProomDySeatProps,
        seatView: ProomSeatView
    ) {
        val surroundRect =
            layoutManager.dataCenter.getSeatRect(seatProps.seat.toString())
        // Any missing input ends the call and leaves the stored seat rectangle as it was.
        if (layoutManager.getBounds() == null || props.layoutBean == null || seatProps.layoutBean == null || surroundRect == null) {
            return
        }
        //麦位动态了，则不刷新区域，默认区域配置无效
        val seatLayoutBean = seatProps.layoutBean
        if (seatLayoutBean!!.isHorizontalDynamic || seatLayoutBean.isVerticalDynamic) {
            return
        }
        props.layoutBean?.also { layoutBean ->
            val seatVideoRect = Rect()
            var width = layoutBean.width
            var height = layoutBean.height
            //如果是自适应
            if (width == Int.MIN_VALUE) {
                width = if (
                    layoutBean.marginLeft > Int.MIN_VALUE && layoutBean.marginRight > Int.MIN_VALUE
                ) {
                    surroundRect.width() - layoutBean.marginLeft - layoutBean.marginRight
                } else {
                    surroundRect.width()
                }
            }
            // Height follows the same rule. With only marginTop 5 set on a seat 150 high, height
            // stays 150, and the rectangle below runs from top+5 to top+155, past the seat's
            // bottom.
            if (height == Int.MIN_VALUE) {
                height = if (
                    layoutBean.marginTop > Int.MIN_VALUE && layoutBean.marginBottom > Int.MIN_VALUE
                ) {
                    surroundRect.height() - layoutBean.marginTop - layoutBean.marginBottom
                } else {
                    surroundRect.height()
                }
            }
            // A left margin wins over a right margin, which wins over centering; if none applies,
            // that side stays at the 0 of a fresh Rect. The vertical block below uses the same
            // order.
            if (layoutBean.marginLeft > Int.MIN_VALUE) {
                seatVideoRect.left = surroundRect.left + layoutBean.marginLeft
                seatVideoRect.right = seatVideoRect.left + width
            } else if (layoutBean.marginRight > Int.MIN_VALUE) {
                seatVideoRect.right = surroundRect.right - layoutBean.marginRight
                seatVideoRect.left = seatVideoRect.right - width
            } else if (layoutBean.isCenterHorizontal) {
                seatVideoRect.left =
                    surroundRect.left + (surroundRect.width() - width) / 2
                seatVideoRect.right = seatVideoRect.left + width
            }
            //动态计算top.bottom,height
            if (layoutBean.marginTop > Int.MIN_VALUE) {
                seatVideoRect.top = surroundRect.top + layoutBean.marginTop
                seatVideoRect.bottom = seatVideoRect.top + height
            } else if (layoutBean.marginBottom > Int.MIN_VALUE) {
                seatVideoRect.bottom = surroundRect.bottom - layoutBean.marginBottom
                seatVideoRect.top = seatVideoRect.bottom - height
            } else if ((layoutBean.isCenterVertical)) {
                seatVideoRect.top =
                    surroundRect.top + (surroundRect.height() - height) / 2
                seatVideoRect.bottom = seatVideoRect.top + height
            }
            // The result is written under the same seat key that supplied surroundRect, so a later
            // call measures from this rectangle rather than from the seat's first area.
            layoutManager.dataCenter.setSeatRect(seatProps.seat.toString(), seatVideoRect)
        }
    }

    override fun onLayoutBean(layoutBean: ProomDyLayoutBean, parentView: ProomViewGroup<*>?) {
        super.onLayoutBean(layoutBean, parentView)
        if (parentView is ProomSeatView) {
            layoutSeatVideo(layoutManager, parentView.props, parentView)
        }
    }

    override fun bindJson(rootView: ProomRootView, pObj: JSONObject) {
        super.bindJson(rootView, pObj)
        // The parent seat is told only when the incoming JSON has a layout key, and only after the
        // base class has applied it.
        if (pObj.has("layout")) {
            (getParentGroup() as? ProomSeatView)?.onVideoLayoutChanged()
        }
    }

    //麦位用户信息
    private var seatUser: ProomUser? = null

    fun updateSeatInfo(index: Int, isMe: Boolean, isMaster: Boolean, puser: ProomUser) {
        // TextUtils.equals treats two null uids as equal, so the placeholder is hidden only when
        // the uid differs; that hide still reloads the previous user's avatar, because seatUser is
        // replaced afterwards.
        if (!TextUtils.equals(
                this.seatUser?.user?.uid,
                puser.user?.uid
            )
        ) {
            LivingLog.e("proom-view", "seatVideo updateSeatInfo hideLoadingView ")
            showLoadingView(false)
        }
        // The user is stored first. ISeatInfoChange children then receive the index, role flags
        // and user, and the follow button is pointed at the new uid.
        this.seatUser = puser
        //更新数据依赖的View
        childViews.toArray().forEach {
            if (it is ISeatInfoChange) {
                it.onSeatInfoChanged(index, isMe, isMaster, puser)
            }
        }
        followButton?.updateSource(this.seatUser?.user?.uid)
    }

    fun setBgVisible(isVisible: Boolean) {
        selectBgView?.setVisibility(if (isVisible) View.VISIBLE else View.GONE)
    }

    fun notifySpeaking(isSpeaking: Boolean) {
        childViews.toArray().forEach {
            if (it is ISpeakChange) {
                it.updateAnimation(isSpeaking)
            }
        }
    }

    fun notifyMuteChanged(isClose: Boolean) {
        childViews.toArray().forEach {
            if (it is ISpeakChange) {
                // The mute flag isClose goes straight to setSpeaking on each ISpeakChange child,
                // whereas notifySpeaking drives updateAnimation instead.
                it.setSpeaking(isClose)
            }
        }
    }

    fun setFollowEnabled(isFollow: Boolean) {
        followButton?.setFollowed(isFollow)
    }

    fun setStampText(licon: String?) {
        stampView?.setStampText(licon)
    }

    fun showLoadingView(isVisible: Boolean) {
        LivingLog.e("proom-view", "seatVideo showLoadingView $isVisible")
        // The avatar is reloaded on every call, for hiding as well as showing, from whichever user
        // is stored at that moment.
        loadingView?.loadImage(this.seatUser?.user?.avatar)
        loadingView?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    override fun recycle() {
        super.recycle()
        (getParentGroup() as? ProomSeatView)?.also {
            layoutSeatVideo(layoutManager, it.props, it)
        }

    }
}
