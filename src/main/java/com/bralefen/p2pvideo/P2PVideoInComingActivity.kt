/*
 * Shows an incoming one-to-one video call: it rings, shows the caller's avatar and nickname from
 * the "invite" extra, and previews the local camera once the render view has a size. The launch
 * method first closes camera screens, clears the saved invite and then starts the screen. onCreate
 * asks for video permissions, and only on success wires the views, the render view and a sync
 * poller keyed by the invite id. Accept hands the invite to P2PVideoActivity, while refuse or back
 * sends a reject request and finishes when it answers. Peer cancels and timeouts come from the
 * poller or as EventBus pushes; each sets hangUp and lastVersion, then finishes after a delay.
 */
package com.bralefen.p2pvideo

import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.TextView

import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.R
import com.bralefen.base.BaseFragmentActivity
import com.bralefen.base.permission.PermissionManager
import com.bralefen.gesturemagic.manager.GestureManager
import com.bralefen.manager.EventBusManager
import com.bralefen.manager.PreferenceManager
import com.bralefen.p2pvideo.bean.P2PVideoSyncPullBean
import com.bralefen.p2pvideo.push.bean.P2PVideoAcceptedAckTimeOutBean
import com.bralefen.p2pvideo.push.bean.P2PVideoInviteTimeOutBean
import com.bralefen.p2pvideo.push.bean.P2PVideoMessageSaver
import com.bralefen.p2pvideo.push.bean.P2PVideoUserCancelBean
import com.bralefen.push.bean.BasePushMessage
import com.bralefen.push.bean.P2PVideoInviteBean
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.user.UserUtils
import com.bralefen.utils.CloseCameraActivityBroadCastReceiver
import com.bralefen.utils.ToastUtils
import com.bralefen.video_render.IVideoRenderListener
import com.bralefen.video_render.IVideoRenderViewInterface
import com.bralefen.video_render.RenderItemInfo
import com.lidroid.xutils.BaseBean

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class P2PVideoInComingActivity : BaseFragmentActivity(), View.OnClickListener {

    companion object {

        /**
         * A flag shared by all instances in the process: onCreate sets it to true and onDestroy
         * sets it back to false.
         */
        private var isShowing = false
        fun isShowing(): Boolean {
            return isShowing
        }

        fun setShowing(isShowing: Boolean) {
            this.isShowing = isShowing
        }

        /**
         * Because of SINGLE_TOP, a launch while this screen is already on top of its task reaches
         * the existing instance instead of creating a new one.
         */
        @JvmStatic
        fun launch(ctx: Context, invite: P2PVideoInviteBean) {
            CloseCameraActivityBroadCastReceiver.sendClose(ctx.applicationContext, "p2pvideo")
            P2PVideoMessageSaver.getInstance().clearInvite()
            val intent = Intent(ctx, P2PVideoInComingActivity::class.java)
            intent.putExtra("invite", invite)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            ctx.startActivity(intent)
        }

    }

    /**
     * These views are assigned only in initViews, which runs only after permissions are granted,
     * so reading one earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var btnAccept: View
    private lateinit var btnRefuse: View
    private lateinit var ivUserNameAvatar: SimpleDraweeView
    private lateinit var tvUserName: TextView
    private lateinit var videoView: View

    private var videoRender: IVideoRenderViewInterface? = null
    private var ringtonePlayer: MediaPlayer? = null
    /**
     * Stops a second reject request while one is in flight; either callback clears it.
     */
    private var cancelSent = false
    /**
     * Set once the call has ended from either side; it blocks accept, blocks restarting the
     * ringtone in onResume and blocks further sync updates.
     */
    private var hangUp = false
    /**
     * The size last passed to startLive; 0 means the preview has not started yet.
     */
    private var videoWidth = 0
    private var videoHeight = 0
    private var syncPull: P2pVideoSyncPull? = null
    private var invite: P2PVideoInviteBean? = null
    /**
     * A sync update is applied only if its version is greater than this; push messages also store
     * their version here.
     */
    private var lastVersion: Int = 0
    /**
     * Holds the pending delayed finish, so it can be cleared by the finish helpers and in
     * onDestroy.
     */
    private var handler = Handler(Looper.getMainLooper())
    private var httpManager = P2PVideoHTTPManager()

    /**
     * The delay, in milliseconds, that both finish helpers wait before closing the screen.
     */
    private var timeoutMillis = 3000L

    private val channel = "live_chengdu_v2"
    private var frontCamera = true
    /**
     * Picks which shapes of layout may start the preview; while false, only sizes whose width is
     * not above their height qualify.
     */
    private var landscape = false
    /**
     * Casts the layout view to the render interface, which throws ClassCastException if it does
     * not implement it. Of all the callbacks, only the first-frame one does work: it applies the
     * saved mirror and beauty settings, with defaults false and 0.0f.
     */
    fun initVideoView() {
        videoRender = videoView as IVideoRenderViewInterface
        videoRender?.init(this)
        videoRender?.setRenderListener(object : IVideoRenderListener {
            override fun onFirstFrameAvailable(id: String?, isFirstFrame: Int, frame: String?) {
                if (videoRender != null) {
                    videoRender?.setLiveMirror(PreferenceManager.getBoolean("live_more_mirror_switch", false))
                    videoRender?.setBeauty(PreferenceManager.getFloat("save_nenfu_key", 0.0f), PreferenceManager.getFloat("save_beauty_key", 0.0f), PreferenceManager.getFloat("save_shoulian_key", 0.0f), PreferenceManager.getFloat("save_dayan_key", 0.0f))
                }
            }

            override fun notifyToast(text: String?, code: Int) {
            }

            override fun onError(id: Int, exp: Long) {
            }

            override fun onInfo(id: Int, exp: Long) {
            }

            override fun onCompletion() {
            }

            override fun onSizeChanged(width: Int, height: Int) {

            }

            override fun onCocosInited(text: String?) {
            }

            override fun onCocosError(text: String?) {
            }

            override fun onCocosCommonNotify(text: String?, code: Int) {
            }

            override fun onCocosCallSecureAPI(text: String?, json: JSONObject?): Int {
                TODO("not implemented")
            }

            override fun onCocosStop(code: String?) {
            }

            override fun onBufferingStart() {
            }

            override fun onBufferingProgress(percent: Int) {
            }

            override fun onBufferingStop() {
            }

            override fun onTargetFrame(yuv: ByteArray?, left: Int, top: Int) {
            }

            override fun onItemSizeChanged(posX: Int, posy: Rect?) {
            }
        })
    }

    fun setFrontCamera(frontCamera: Boolean) {
        this.frontCamera = frontCamera
    }

    fun isFrontCamera(): Boolean {
        return frontCamera
    }

    /**
     * Builds a LiveGL item from the channel, the current user id, the camera side and the gesture
     * settings, then adds it at position 0 with a rect of the given size; accept, refuse and
     * onDestroy call removeLiveByPos(0, 0).
     */
    fun startLive(videoWidth: Int, videoHeight: Int) {
        val renderItemInfo = RenderItemInfo()
        with(renderItemInfo) {
            this.renderType = RenderItemInfo.RenderType.LiveGL
            this.channel = this@P2PVideoInComingActivity.channel
            this.uid = UserUtils.getUserId()
            this.frontCamera = this@P2PVideoInComingActivity.frontCamera
            this.gestureModelPath = GestureManager.getModelPath()
            isGestureFind = GestureManager.getInstance().isEnabled
        }
        videoRender?.addLive(renderItemInfo, 0, Rect(0, 0, videoWidth, videoHeight), false)
    }

    /**
     * The listener is never removed, so every layout pass checks the size again and may restart
     * the preview with a new size.
     */
    private fun observeLayout(view: View?) {
        if (view == null) return

        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (view == null) {
                    return
                }
                val w = view.width
                val h = view.height
                // The preview starts only once the view has a non-zero size. A new size must
                // differ from the stored one in width or height, and must match the
                // orientation branch below. For example, after 1080x1920, a 1080x1700 layout is
                // applied.
                if (w != 0 && h != 0 && (w != videoWidth || h != videoHeight)) {
                    // With landscape false, a 1920x1080 layout is ignored, while 1080x1920 or
                    // 1080x1080 reaches startLive through the second branch.
                    if (landscape && w >= h) {
                        if (w != videoWidth || h != videoHeight) {
                            videoWidth = w
                            videoHeight = h
                            startLive(videoWidth, videoHeight)
                        }
                    } else if (w <= h) {
                        if (w != videoWidth || h != videoHeight) {
                            videoWidth = w
                            videoHeight = h
                            startLive(videoWidth, videoHeight)
                        }

                    }
                }
            }
        })
    }

    /**
     * If the extra is missing, finish() only requests closing and the lines below still run with
     * null values; any exception here also finishes the screen.
     */
    fun loadInvite() {
        try {
            invite = intent.getParcelableExtra<P2PVideoInviteBean>("invite")
            if (invite == null) {
                finish()
            }
            FrescoImageLoader.getInstance().loadImage(ivUserNameAvatar, invite?.userinfo?.avatar)
            tvUserName.text = invite?.userinfo?.nickname
        } catch (e: Exception) {
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_p2p_video_incoming)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        isShowing = true
        val permissionManager = PermissionManager()
        permissionManager.requestVideoPermissions(this, object : PermissionManager.PermissionRequstCallBack() {
            override fun onFail() {
                finish()
            }

            override fun onSuccess() {
                initViews()
            }
        })
        // This runs right after the permission request, without waiting for its result.
        playRingtone()
    }

    fun playRingtone() {
        val ring = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
        // MediaPlayer.create returns null when it cannot prepare the URI; the safe calls then skip
        // start, pause and release.
        ringtonePlayer = MediaPlayer.create(applicationContext, ring)
        ringtonePlayer?.start()
    }

    fun initViews() {
        btnAccept = findViewById(R.id.iv_incoming_accept)
        btnRefuse = findViewById(R.id.iv_incoming_refuse)
        ivUserNameAvatar = findViewById(R.id.avatar_layout)
        tvUserName = findViewById(R.id.text_host_icon)
        videoView = findViewById(R.id.gl2_video_view)
        btnAccept.setOnClickListener(this)
        btnRefuse.setOnClickListener(this)
        loadInvite()
        initVideoView()
        observeLayout(videoView)
        // The listener is attached before setHostId is given the invite id.
        syncPull = P2pVideoSyncPull.create()
        syncPull?.addSyncListener(object : P2pVideoSyncPull.P2PVideoSyncListener {
            override fun onSyncUpdate(json: String?, bean: P2PVideoSyncPullBean?) {
                val chat1v1 = bean?.msg?.chat_1v1
                // A missing version throws inside the listener, and the update is not applied.
                val ver = chat1v1?.version ?: throw KotlinNullPointerException()
                // Status 1 finishes with a peer-cancel toast, and statuses 6 and 7 finish without
                // one. For example, with lastVersion 3, an update with version 4 and status 6 sets
                // lastVersion to 4 and finishes after 3000 ms; a later update with version 5 and
                // status 1 is ignored because hangUp is now set. Other statuses leave lastVersion
                // unchanged.
                if (ver > lastVersion && !hangUp) {
                    when (chat1v1.status) {
                        1 -> {
                            hangUp = true
                            lastVersion = ver
                            finishAfterPeerCancel()
                        }

                        6 -> {
                            hangUp = true
                            lastVersion = ver
                            finishAfterTimeout()
                        }

                        7 -> {
                            hangUp = true
                            lastVersion = ver
                            finishAfterTimeout()
                        }

                    }
                }
            }
        })
        syncPull?.setHostId(invite?.inviteid)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_incoming_accept -> {
                // Once the call has ended, accept does nothing. Otherwise the local preview is
                // removed before the call screen starts with the same invite.
                if (!hangUp) {
                    EventAgentWrapper.onEvent(this@P2PVideoInComingActivity, "click_answer_answerpage_1v1")
                    videoRender?.removeLiveByPos(0, 0)
                    P2PVideoActivity.startWithInvite(this, true, invite)
                    finish()
                }
            }
            R.id.iv_incoming_refuse -> {
                EventAgentWrapper.onEvent(this@P2PVideoInComingActivity, "click_hangup_answerpage_1v1")
                cancelInvite()
            }
        }
    }

    /**
     * Sets hangUp at once, so accept and later sync updates are ignored while the reject is
     * pending. Both success and failure remove the preview and finish the screen.
     */
    fun cancelInvite() {
        if (!cancelSent) {
            hangUp = true
            cancelSent = true
            ToastUtils.show(this, "通话已取消")
            httpManager.anchorReject(invite?.inviteid, object : P2PVideoHTTPManager.P2PRequestCallBack<BaseBean>() {
                override fun onSuccess(result: BaseBean) {
                    cancelSent = false
                    videoRender?.removeLiveByPos(0, 0)
                    finish()
                }

                override fun onFailure(errno: String?, errmsg: Int) {
                    cancelSent = false
                    videoRender?.removeLiveByPos(0, 0)
                    finish()
                }
            })
        }
    }

    override fun onStart() {
        super.onStart()
        // Push events arrive only between onStart or onResume and onPause. The ringtone also pauses on pause.
        if (!EventBusManager.getInstance().eventBus.isRegistered(this)) {
            EventBusManager.getInstance().eventBus.register(this)
        }
    }

    override fun onResume() {
        super.onResume()
        EventBusManager.getInstance().register(this)
        // The ringtone resumes only while the call is still open.
        if (!hangUp) {
            ringtonePlayer?.start()
        }
    }

    override fun onPause() {
        super.onPause()
        if (EventBusManager.getInstance().eventBus.isRegistered(this)) {
            EventBusManager.getInstance().eventBus.unregister(this)
        }
        ringtonePlayer?.pause()
    }

    /**
     * Clearing the handler stops a pending delayed finish from running after destroy; the sync
     * poller is stopped as well.
     */
    override fun onDestroy() {
        super.onDestroy()
        isShowing = false
        videoRender?.removeLiveByPos(0, 0)
        ringtonePlayer?.stop()
        ringtonePlayer?.release()
        handler.removeCallbacksAndMessages(null)
        syncPull?.stop()
    }

    /**
     * Clears any pending finish first, so only one stays queued; a repeated call starts the 3000
     * ms wait again.
     */
    fun finishAfterTimeout() {
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            finish()
        }, timeoutMillis)
    }

    /**
     * Works like finishAfterTimeout, but shows the cancel toast first.
     */
    fun finishAfterPeerCancel() {
        ToastUtils.show(this, "对方取消了与您的1对1邀请")
        handler.removeCallbacksAndMessages(null)
        handler.postDelayed({
            finish()
        }, timeoutMillis)
    }


    /**
     * Handles only types 190, 191 and 185, and casts each to its bean, so a message with one of
     * these types but another class throws ClassCastException. Unlike sync updates, these do not
     * compare versions or check hangUp.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(pushMessage: BasePushMessage) {
        when (pushMessage.mType) {
            190 -> {
                //邀请超时
                hangUp = true
                lastVersion = (pushMessage as P2PVideoInviteTimeOutBean).version
                finishAfterTimeout()
            }
            191 -> {
                //接受超时
                hangUp = true
                val beanAcceptTimeout = pushMessage as P2PVideoAcceptedAckTimeOutBean
                lastVersion = beanAcceptTimeout.version
                // Shows the server-supplied text from the push instead of a fixed message.
                ToastUtils.show(this, beanAcceptTimeout.author_msg)
                finishAfterTimeout()
            }
            185 -> {
                hangUp = true
                lastVersion = (pushMessage as P2PVideoUserCancelBean).version
                finishAfterPeerCancel()
            }
        }
    }


    /**
     * Runs the base back behavior, then the same reject path as the refuse button.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        cancelInvite()
    }
}
