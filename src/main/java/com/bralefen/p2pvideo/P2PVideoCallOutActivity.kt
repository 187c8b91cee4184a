package com.bralefen.p2pvideo

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.R
import com.bralefen.base.BaseFragmentActivity
import com.bralefen.gesturemagic.manager.GestureManager
import com.bralefen.live.commnet.bean.AuthorInfo
import com.bralefen.manager.EventBusManager
import com.bralefen.manager.PreferenceManager
import com.bralefen.p2pvideo.bean.P2PVideoSyncPullBean
import com.bralefen.p2pvideo.push.bean.P2PVideoAcceptedAckTimeOutBean
import com.bralefen.p2pvideo.push.bean.P2PVideoAcceptedBean
import com.bralefen.p2pvideo.push.bean.P2PVideoInviteTimeOutBean
import com.bralefen.p2pvideo.push.bean.P2PVideoRefusedBean
import com.bralefen.push.bean.BasePushMessage
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.user.UserUtils
import com.bralefen.utils.CloseCameraActivityBroadCastReceiver
import com.bralefen.utils.LivingLog
import com.bralefen.utils.ToastUtils
import com.bralefen.video_render.IVideoRenderListener
import com.bralefen.video_render.IVideoRenderViewInterface
import com.bralefen.video_render.RenderItemInfo
import com.lidroid.xutils.BaseBean
import com.qihoo.utils.NetworkUtils

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.jvm.JvmStatic

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class P2PVideoCallOutActivity : BaseFragmentActivity(), View.OnClickListener {

    private lateinit var incomingHitText: TextView
    private lateinit var dropIcon: ImageView
    private lateinit var remoteUserName: TextView
    private lateinit var remoteUserIcon: SimpleDraweeView
    private lateinit var videoView: View
    private var urlImage: String? = null
    private var renderView: IVideoRenderViewInterface? = null
    private var inviteId: String? = null
    private var authorInfo: AuthorInfo? = null
    private var landscapeLocked: Boolean = false
    private lateinit var bgImage: SimpleDraweeView
    private var acceptedBean: P2PVideoAcceptedBean? = null
    private var callActive = false // 已经接通
    private var syncPull: P2pVideoSyncPull? = null
    private var syncVersion = 0
    private var callEnded = false
    private var renderWidth = 0
    private var renderHeight = 0
    private var logTag = "p2pvideo"
    private var httpManager: P2PVideoHTTPManager = P2PVideoHTTPManager()
    private var handler = Handler(Looper.getMainLooper())
    private var hangUpDelay = 3000L
    private val channel = "live_chengdu_v2"

    var frontCamera = true

    fun loadIntentExtras() {
        try {
            urlImage = intent.getStringExtra("urlImage")
            inviteId = intent.getStringExtra("inviteid")
            if (inviteId == null) {
                finish()
            }
            authorInfo = intent.getParcelableExtra("authorinfo")
            if (authorInfo == null) {
                finish()
            }
        } catch (e: Exception) {
            //ignore
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_p2p_video_callout)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        dropIcon = findViewById(R.id.iv_callout_drop)
        remoteUserName = findViewById(R.id.text_host_icon)
        remoteUserIcon = findViewById(R.id.avatar_layout)
        videoView = findViewById(R.id.gl2_video_view)
        incomingHitText = findViewById(R.id.tv_incoming_hit_text)
        dropIcon.setOnClickListener(this)
        loadIntentExtras()
        updateRemoteUser(authorInfo?.nickname, authorInfo?.avatar)
        bgImage = findViewById(R.id.iv_bg_image)
        if (!urlImage.isNullOrBlank()) {
            FrescoImageLoader.getInstance().loadImage(bgImage, urlImage)
        } else {
            FrescoImageLoader.getInstance().loadImage(bgImage, authorInfo?.avatar)
        }
        bgImage.visibility = View.GONE

        syncPull = P2pVideoSyncPull.create()
        syncPull?.addSyncListener(object : P2pVideoSyncPull.P2PVideoSyncListener {
            override fun onSyncUpdate(hostId: String?, bean: P2PVideoSyncPullBean?) {
                val chatOneToOne = bean?.msg?.chat_1v1
                LivingLog.e(logTag, String.format("onSync invitedid:%s,chatOneToOne.status:%d", inviteId, chatOneToOne?.status))
                if (chatOneToOne?.version!! <= syncVersion) {
                    return
                }
                syncVersion = chatOneToOne.version!!
                when (chatOneToOne.status) {
                    2 -> {
                        acceptedBean = P2PVideoAcceptedBean(chatOneToOne, inviteId)
                        onCallAccepted()
                    }
                    3 -> {
                        onCallRefused()
                    }
                    7 -> {
                        onCallTimeout(true)
                    }
                    else -> {

                    }
                }
            }
        })

        initRenderView()
        observeLayoutChanges(videoView)
    }

    fun initRenderView() {
        renderView = videoView as IVideoRenderViewInterface
        renderView?.init(this)
        renderView?.setRenderListener(object : IVideoRenderListener {
            override fun onSizeChanged(width: Int, height: Int) {

            }

            override fun onFirstFrameAvailable(urn: String?, index: Int, type: String?) {
                if (renderView != null) {
                    renderView?.setLiveMirror(PreferenceManager.getBoolean("live_more_mirror_switch", false))
                    renderView?.setBeauty(PreferenceManager.getFloat("save_nenfu_key", 0.0f), PreferenceManager.getFloat("save_beauty_key", 0.0f),
                            PreferenceManager.getFloat("save_shoulian_key", 0.0f), PreferenceManager.getFloat("save_dayan_key", 0.0f))
                }
            }

            override fun onError(what: Int, position: Long) {

            }

            override fun onInfo(what: Int, extra: Long) {
            }

            override fun onCompletion() {
            }

            override fun onCocosInited(category: String?) {
            }

            override fun notifyToast(text: String?, type: Int) {
            }

            override fun onBufferingProgress(bufferProgress: Int) {
            }

            override fun onBufferingStart() {
            }

            override fun onBufferingStop() {
            }

            override fun onCocosError(errorMsg: String?) {
            }

            override fun onCocosStop(category: String?) {
            }

            override fun onCocosCallSecureAPI(category: String?, param: JSONObject?): Int {
                TODO("not implemented")
            }

            override fun onCocosCommonNotify(category: String?, notifyId: Int) {
            }

            override fun onItemSizeChanged(index: Int, rect: Rect?) {
            }

            override fun onTargetFrame(buffer: ByteArray?, width: Int, height: Int) {
            }
        })
    }

    fun startLiveRender(width: Int, height: Int) {
        val item = RenderItemInfo()
        item.renderType = RenderItemInfo.RenderType.LiveGL
        item.channel = channel
        item.uid = UserUtils.getUserId()
        item.frontCamera = frontCamera
        item.gestureModelPath = GestureManager.getModelPath()
        item.isGestureFind = GestureManager.getInstance().isEnabled
        renderView?.addLive(item, 0, Rect(0, 0, width, height), false)
    }

    private fun observeLayoutChanges(view: View?) {
        if (view == null) {
            return
        }
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (view == null) {
                    return
                }
                val w = view.width
                val h = view.height
                if (w == 0 || h == 0 || (w == renderWidth && h == renderHeight)) {
                    return
                }
                if (landscapeLocked && w >= h) {
                    if (w != renderWidth || h != renderHeight) {
                        renderWidth = w
                        renderHeight = h
                        startLiveRender(renderWidth, renderHeight)
                    }
                    return
                } else if (w <= h) {
                    if (w != renderWidth || h != renderHeight) {
                        renderWidth = w
                        renderHeight = h
                        startLiveRender(renderWidth, renderHeight)
                    }
                    return
                }
            }
        })
    }

    fun updateRemoteUser(name: String?, icon: String?) {
        remoteUserName.text = name
        FrescoImageLoader.getInstance().loadImage(remoteUserIcon, icon)
    }

    override fun onStart() {
        super.onStart()
        val bus = EventBusManager.getInstance().eventBus
        if (!bus.isRegistered(this)) {
            bus.register(this)
        }
    }

    override fun onPause() {
        super.onPause()
        val bus = EventBusManager.getInstance().eventBus
        if (bus.isRegistered(this)) {
            bus.unregister(this)
        }

        syncPull?.stop()
        if (pauseFlag.get()) {
            renderView?.onPause()
            renderPausedFlag.set(true)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_callout_drop -> {
                if (!callActive) {
                    if (NetworkUtils.isNetworkConnected(this)) {
                        cancelCall()
                    } else {
                        finish()
                    }
                    EventAgentWrapper.onEvent(this, "click_hangup_dailpage_1v1")
                }
            }
        }
    }

    fun cancelCall() {
        httpManager.userCancle(inviteId, object : P2PVideoHTTPManager.P2PRequestCallBack<BaseBean>() {
            override fun onSuccess(data: BaseBean) {
                ToastUtils.showToast(this@P2PVideoCallOutActivity, "通话已取消")
                callActive = false
                LivingLog.e("p2pvideo", "user cancel onSuccess")
                finish()
            }

            override fun onFailure(msg: String?, code: Int) {
                LivingLog.e("p2pvideo", "user cancel onFailure")
                callActive = false
                ToastUtils.showToast(this@P2PVideoCallOutActivity, msg)
                finish()
            }
        })
    }

    fun onCallAccepted() {
        if (callEnded) {
            return
        }
        LivingLog.e(logTag, "TYPE_P2P_CITY_VIDEO_ACCEPTED 主播确认 author_sn:" + acceptedBean?.author_sn)
        renderView?.removeLiveByPos(0, 0)
        P2PVideoActivity.startWithAccepted(this, false, acceptedBean, authorInfo)
        finish()
    }

    fun onCallRefused() {
        callEnded = true
        ToastUtils.showToast(this, "对方拒绝了您的1对1邀请~")
        incomingHitText.text = "对方拒绝了您的1对1邀请~"
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(object : Runnable {
            override fun run() {
                renderView?.removeLiveByPos(0, 0)
                finish()
            }
        }, hangUpDelay)
    }

    fun onCallTimeout(needNotify: Boolean) {
        callEnded = true
        if (needNotify) {
            ToastUtils.showToast(this, "对方无应答")
        }
        incomingHitText.text = "对方无应答"
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed(object : Runnable {
            override fun run() {
                renderView?.removeLiveByPos(0, 0)
                finish()
            }

        }, hangUpDelay)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(pushBean: BasePushMessage) {
        LivingLog.e("p2pvideo", "recv peer msg type:" + pushBean.mType)
        // push types: accepted, refused, invite timeout, accepted-ack timeout
        when (pushBean.mType) {
            187 -> {
                acceptedBean = pushBean as P2PVideoAcceptedBean
                syncVersion = acceptedBean?.version!!
                onCallAccepted()
            }
            188 -> {
                syncVersion = (pushBean as P2PVideoRefusedBean).version
                onCallRefused()
            }
            190 -> {
                syncVersion = (pushBean as P2PVideoInviteTimeOutBean).version
                onCallTimeout(true)
            }
            191 -> {
                syncVersion = (pushBean as P2PVideoAcceptedAckTimeOutBean).version
                ToastUtils.showToast(this, pushBean.author_msg)
                onCallTimeout(false)
            }

            else -> {

            }
        }
    }

    private fun stopRender() {
        renderView?.stopCamera()
        renderView?.stopLive(0)
        renderView?.onPause()
    }

    var pauseFlag = AtomicBoolean(false)
    private val renderPausedFlag = AtomicBoolean(false)

    private val cameraCloseReceiver = CloseCameraActivityBroadCastReceiver()

    override fun onResume() {
        pauseFlag.set(false)
        EventBusManager.getInstance().register(this)
        if (renderPausedFlag.get()) {
            renderView?.onResume()
            renderPausedFlag.set(false)
        }
        syncPull?.setHostId(inviteId)
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        renderView?.removeLiveByPos(0, 0)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        cancelCall()
    }

    companion object {
        @JvmStatic
        fun launch(ctx: Context, inviteid: String, authorInfo: AuthorInfo, urlImage: String) {
            CloseCameraActivityBroadCastReceiver.sendClose(ctx.applicationContext, "p2pvideo")
            val intent = Intent(ctx, P2PVideoCallOutActivity::class.java)
            intent.putExtra("inviteid", inviteid)
            intent.putExtra("authorinfo", authorInfo as Parcelable)
            intent.putExtra("urlImage", urlImage)
            ctx.startActivity(intent)
        }
    }
}
