/*
 * Keeps one process-wide record of a minimized watch session: the room info, a live id, the
 * isMinimized flag, the widget currently on screen and the LinkHolder whose link-mic models keep
 * running while minimized. attachViewGroup puts the floating view group into a container only when
 * isMinimized is true, and minimize stores the room info. handleLinkInvite asks for camera
 * permission and then either applies the invite to the LinkHolder or cancels it. quitMinimize
 * tears the holder down, detaching its model listeners before destroying it, and resets every
 * field, so the next attachViewGroup builds a fresh view group.
 */
package com.bralefen.detail.minimize

import android.app.Activity
import android.widget.FrameLayout
import com.engine.logfile.HLog
import com.bralefen.base.WeakHandler
import com.bralefen.base.permission.PermissionManager
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomLinkBean
import com.bralefen.detail.refactor.livefeature.proom.linkmic.LinkMicData
import com.bralefen.proom.holder.LinkHolder
import com.bralefen.proom.model.GiftModel
import com.bralefen.proom.model.HttpModel
import com.bralefen.proom.model.ImModel
import com.bralefen.proom.model.LinkModel
import com.bralefen.proom.model.SyncPullModel

class WatchesMinimizeManager {
    companion object {
        /**
         * Synchronized lazy init creates the single instance once, on first access from any
         * thread.
         */
        val instance: WatchesMinimizeManager by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { WatchesMinimizeManager() }
    }

    /**
     * In the code shown here it is only logged and cleared by quitMinimize.
     */
    var liveId: String? = null

    /**
     * 只负责显示或隐藏异类元素
     */
    private var minimizeView: WatchesMinimizeViewGroup? = null
    /**
     * Read by attachViewGroup and by WatchesMinimizeView.refresh to decide visibility and
     * rotation; minimize does not set it, and quitMinimize resets it to false.
     */
    var isMinimized: Boolean = false

    fun attachViewGroup(viewGroup: FrameLayout) {
        if (minimizeView == null) {
            minimizeView = WatchesMinimizeViewGroup()
        }

        // Hiding first means that when isMinimized is false the view stays hidden, and when it is
        // true the show call starts from a hidden state.
        minimizeView?.hide()

        if (isMinimized) {
            minimizeView?.show(viewGroup)
        }
    }

    /**
     * Set by minimize; openWatchList reads relativeId from it, so after quitMinimize that id is
     * null.
     */
    var info: WatchesMinimizeInfo? = null
    /**
     * WatchesMinimizeView assigns itself here when attached to a window and clears it when
     * detached.
     */
    var widget: WatchesMinimizeWidget? = null
    /**
     * Owns the link-mic models (link, http, gift, im, sync pull) and their handlers; quitMinimize
     * releases all of them and then nulls this.
     */
    var linkHolder: LinkHolder? = null

    /**
     * Records the room info and logs its relativeId; isMinimized and the view are left unchanged.
     */
    fun minimize(watchesMinimizeInfo: WatchesMinimizeInfo) {
        HLog.info("WatchesMinimizeManager", "relativeId:${watchesMinimizeInfo.relativeId}")
        info = watchesMinimizeInfo
    }

    /**
     * 处理接收连麦邀请
     */
    fun handleLinkInvite(inviteBean: PRoomLinkBean) {
        HLog.info("WatchesMinimizeManager", "minimizePermission:")
        val permissionManager = PermissionManager()
        // The Activity comes from minimizeView's context, so it is null when no view group has
        // been attached since the last quitMinimize.
        permissionManager.requestCameraPermission(
            minimizeView?.context as Activity?,
            object : PermissionManager.PermissionRequstCallBack() {
                override fun onSuccess() {
                    val data = LinkMicData(true, inviteBean)
                    if (linkHolder != null) {
                        val cameraListener = linkHolder?.linkModel
                        // The invite is applied only when the stream model is idle and the http
                        // model is not already connecting; any other state falls through to the
                        // log-and-cancel path below.
                        if (cameraListener != null && cameraListener.isIdle &&
                            !linkHolder?.httpModel?.isConnecting!!
                        ) {
                            linkHolder?.applyLinkMicData(data)
                            return
                        }
                    }

                    val cameraState = linkHolder?.linkModel?.state?.get()
                    val isConnecting = linkHolder?.httpModel?.isConnecting
                    val msg = String.format(
                        "onLinkInvite pass, stream state: %d, isConnecting: %b",
                        cameraState, isConnecting
                    )
                    HLog.info("LinkHolder", msg)
                    // A busy or missing link state declines the invite by its link id, the same
                    // result as a refused camera permission.
                    linkHolder?.httpModel?.cancelLinkById(false, inviteBean.linkid)
                }

                override fun onFail() {
                    HLog.info("LinkHolder", "onLinkInvite onAppCameraPermissionRequest onFail")
                    // 不授权相机权限
                    linkHolder?.httpModel?.cancelLinkById(false, inviteBean.linkid)
                }
            })
    }

    fun quitMinimize() {
        HLog.info(
            "WatchesMinimizeManager",
            "quitMinimize relativeId:${info?.relativeId},liveId:${liveId},isMinimize:${isMinimized}"
        )
        // Pending handler messages are dropped before the models are detached, so no queued
        // callback reaches a model after its listeners are cleared.
        if (null != linkHolder) {
            val mHandler: WeakHandler = linkHolder!!.delayHandler
            val handler: WeakHandler = linkHolder!!.handler
            mHandler?.removeCallbacksAndMessages(null)
            handler?.removeCallbacksAndMessages(null)
            val linkStateDispatcher: HttpModel = linkHolder!!.httpModel
            val streamListener: GiftModel = linkHolder!!.giftModel
            val audioListener: ImModel = linkHolder!!.imModel
            val camera: LinkModel = linkHolder!!.linkModel
            val scorer: SyncPullModel = linkHolder!!.syncPullModel
            if (camera != null) {
                camera.clearListener()
                camera.setListener(null as LinkModel.LinkStreamListener?)
            }
            if (streamListener != null) {
                streamListener.clearListener()
                streamListener.setListener(null)
            }
            if (scorer != null) {
                scorer.setListener(null)
                scorer.clearListener()
            }
            if (linkStateDispatcher != null) {
                linkStateDispatcher.setListener(null)
                linkStateDispatcher.clearListener()
            }
            if (audioListener != null) {
                // The IM model is released before its listeners are removed, unlike the other
                // models, which only have their listeners detached.
                audioListener.release()
                audioListener.setListener(null)
                audioListener.clearListener()
            }
            // onDestroy runs after every listener is detached; roomData is then nulled, so
            // isProomFlag and isConnecting return false from here on.
            linkHolder!!.onDestroy()
            linkHolder!!.roomData = null
            linkHolder = null
        }
        liveId = null
        isMinimized = false
        minimizeView?.hide()
        // Dropping the view group makes the next attachViewGroup create a new one.
        minimizeView = null
        info = null
    }

    /**
     * Returns roomData.isApplying, or false when there is no holder or no room data.
     */
    fun isProomFlag(): Boolean {
        linkHolder?.roomData?.apply {
            return isApplying
        }
        return false
    }

    /**
     * Returns roomData.isOnLinking(), or false when there is no holder or no room data.
     */
    fun isConnecting(): Boolean {
        linkHolder?.roomData?.apply {
            return isOnLinking()
        }
        return false
    }


    /**
     * WatchesMinimizeView implements this contract.
     */
    interface WatchesMinimizeWidget {
        fun onResume()
        fun dismissView()
        fun hideView()
        fun refresh()
    }

}
