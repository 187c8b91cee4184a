package com.bralefen.live.hard;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.engine.logfile.LogManager;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkControlBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission;
import com.bralefen.detail.refactor.livefeature.proom.view.ProomVideoCoverView;
import com.bralefen.env.AppEnv;
import com.bralefen.faceu.ILiveFaceu;
import com.bralefen.gift.MountsManager;
import com.bralefen.hjtai.LiveProomMananger;
import com.bralefen.hjtai.LiveProomUtils;
import com.bralefen.kmusic.helper.MusicPlayerDelegate;
import com.bralefen.link.LinkPkAuchorManager;
import com.bralefen.live.BaseCameraPreviewFragment;
import com.bralefen.live.InteractiveGiftManager;
import com.bralefen.live.LiveFragment;
import com.bralefen.live.info.LiveRelayInfo;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.live.layout.bean.ContentsBean;
import com.bralefen.live.layout.bean.FpsInfo;
import com.bralefen.main.BanFinish;
import com.bralefen.main.prepare.CreateRecorderSession;
import com.bralefen.manager.LiveTaskManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.Utils;
import com.bralefen.utils.youke.YoukeHelper;
import com.bralefen.video_render.IVideoRenderViewInterface;
import com.bralefen.wallet.MyWalletCache;
import com.prinono.zego.lianmaipk.LianmaiPkController;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManager;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManagerProvider;
import com.prinono.zego.lianmaipk.callback.LianmaiPkVideoCoverManager;
import com.prinono.zego.widgets.LinkVideoView;
import com.welsatix.effect.MTDrawVideoEffect;
import com.welsatix.utils.MTUtils;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.livecloud.livekit.api.QHVCLiveKitAdvanced;
import com.qihoo.livecloud.livekit.api.QHVCRecorderCallBack;
import com.qihoo.livecloud.livekit.api.QHVCScheduleCallBack;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.MD5;
import com.qihoo.livecloudrefactor.hostin.main.HostInCallback;
import com.qihoo.livecloudrefactor.hostin.main.HostInConstant;
import com.qihoo.livecloudrefactor.hostin.main.WorkerThread;
import com.seldavel.UIControl;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONException;
import org.json.JSONObject;

public class HardLiveActivity extends BaseFragmentActivity implements WeakHandler.IHandler,
        ILiveFaceu, MountsManager.MountCallBack,
        MusicPlayerDelegate, BanFinish.BanFinishCallBack, MyWalletCache.GetMyWalletListener,
        LianmaiPkManager, LianmaiPkManagerProvider, LianmaiPkVideoCoverManager, MTDrawVideoEffect.DrawVEffectListener {

    private static final String TAG =
            HardLiveActivity.class.getSimpleName();

    public static boolean debugEnabled;
    public static final int TYPE_DEFAULT = 1;
    public static final int CODE_NEGATIVE_TWO = -2;
    public static final int CODE_ONE = 1;
    public static final int CODE_TWO = 2;
    public static final int LAYOUT_TWO = 2;
    private CreateRecorderSession recorderSession;
    private WeakHandler handler = new WeakHandler(this);
    private QHVCLiveKitAdvanced liveKit;
    private InteractiveGiftManager giftManager;
    private WorkerThread workerThread;
    // 连麦通道ID
    private String channelId;
    private IVideoRenderViewInterface renderView;
    private View focusView;
    private LiveTaskManager liveTaskManager;
    private int bitrateHigh = 800 * 1024;
    private int minBitrate = 400 * 1024;
    private int bitrateLow = 2 * 1024 * 1024;
    private int audioGain = 0;
    // 布局管理器.
    protected LiveLayoutManager layoutManager = new LiveLayoutManager();
    private boolean isMirrored = false;
    int cameraId = 1;
    public int designWidth = 750;
    public int designHeight = 668;
    private int liveWidth = 360;
    private int liveHeight = 640;
    private AtomicBoolean isAudioRunning = new AtomicBoolean(false);
    private UIControl uiControl = null;
    private AtomicBoolean isEncoding = new AtomicBoolean(false);
    BaseCameraPreviewFragment cameraPreviewFragment;
    LiveFragment liveFragment;
    boolean isPublishing = false;
    LiveCloudConfig cloudConfig = null;
    int frameCount = 0;
    String coverImage = "";
    String currentTopic = "";
    private LiveRelayInfo relayInfo = new LiveRelayInfo();
    boolean isAudioMuted = false;
    boolean norraTroStarted = false;
    boolean norraTroPaused = false;
    // 是否正在进行连麦
    private boolean isInvitePending = false;
    // 是否切换sn
    private boolean isCameraSwitching = false;
    // 是否要混流
    private boolean isLocalVideoOn = true;
    boolean isResetLink = false;
    private boolean isPendingQuit = false;
    // 连麦sn只调度一次
    private boolean isAutoReconnect = true;
    // 混流的流ID
    private String lastChannelId = null;
    LiveCloudConfig cloudConfig2 = null;
    private Vector<QHLiveCloudHostInEngine.QHMixStreamRegion> mixRegions = new Vector<QHLiveCloudHostInEngine.QHMixStreamRegion>();
    private int joinCount = 0;
    // 是否强制切流
    private boolean isForceSwitch = false;
    // 待切换的频道
    private String pendingChannel = null;
    // 触摸时是否收起软键盘
    private boolean isStreamStopping = false;
    private boolean isAutoStart = true;
    private LinkPkAuchorManager linkPkAnchorManager;
    private LianmaiPkController lianmaiPkController;
    private LianmaiPkVideoCoverManager lianmaiPkVideoCoverManager;

    private void restoreNormalLive() {
        LogManager.getInstance().writeLog(TAG + " 恢复普通直播间");
        liveKit = CreateRecorderSession.createLiveKit(getApplicationContext(), true, false);
        if (!isCameraSwitching && relayInfo != null) {
            liveKit.setSn(relayInfo.sn);
        }
        liveKit.setStateCallback(new QHVCRecorderCallBack() {

            @Override
            public void onEncodedMessage(int frameIndex, int type, ByteBuffer data, int size,
                                         long timestamp) {
            }

            @Override
            public void onState(int state, int errorCode, int EventId, String msg) {
                // State changes are forwarded to the handler as what=1, with the error code and
                // event id in the args and the state boxed in obj.
                Message m = new Message();
                m.what = 1;
                m.arg1 = errorCode;
                m.arg2 = EventId;
                m.obj = state;
                handler.sendMessage(m);
            }
        });

        liveKit.setUseSchedule(CreateRecorderSession.isUseSchedule(), new QHVCScheduleCallBack() {
            @Override
            public void scheduleCallback(int sessionId, int protocol, String sn, String key,
                                         String rtmpAddr) {
                LivingLog.d(TAG, "scheduleCallback sessionId : " + sessionId + " proto : "
                        + protocol + " sn : " + sn + " rtmpAddr: " + rtmpAddr);
                // An empty sn means scheduling failed. Nothing is published and no retry is made
                // here.
                if (TextUtils.isEmpty(sn)) {
                    LogManager.getInstance().writeLog(TAG + " 恢复普通直播间，调度失败");
                    // 调度失败
                    return;
                }
                LogManager.getInstance().writeLog(TAG + " 恢复普通直播间，调度成功sn = " + sn + ",key = " + key + ",rtmpAddr = " + rtmpAddr);
                if (relayInfo != null) {
                    relayInfo.sn = sn;
                }
                JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {

                    @Override
                    public void onComplete(Object data) {
                        // liveKit may have been released and nulled between scheduling and this
                        // UI-thread task, so the null check skips publishing in that case.
                        if (liveKit != null) {
                            liveKit.prepare();
                            liveKit.startPublish();
                            // The kit is newly created, so a mute that was active before has to be
                            // applied again.
                            if (isAudioMuted && uiControl != null) {
                                uiControl.setMute(true);
                            }
                        }
                    }
                });
            }

        });

        liveKit.startSchedule();
    }

    public void releaseLive() {
        releaseRecorder();
        stopAudio();
        // Ktv pause and preview stop only run while encoding is active. The fragment's live
        // preview is stopped only if audio is also running.
        if (isEncoding.get()) {
            setKtvPaused(true);
            if (isAudioRunning.get()) {
                isPublishing = true;
                if (cameraPreviewFragment != null) {
                    cameraPreviewFragment.stopLive();
                }
            }
        }
        disableCapture();
        if (liveKit != null) {
            if (renderView != null) {
                renderView.stopLive();
            }
            // The callback is detached before stop so that states produced while stopping never
            // reach the handler.
            liveKit.setStateCallback(null);
            liveKit.stop(0, true);
            liveKit.release();
            // Nulling the kit makes any pending publish task from restoreNormalLive do nothing.
            liveKit = null;
        }
    }

    public void switchLinkStream(boolean isForceSwitch, String channel) {
        // The force flag is cleared on every call, so a forced switch only applies to the join
        // that follows this call.
        this.isForceSwitch = false;
        if (isForceSwitch) {
            this.isForceSwitch = true;
            this.pendingChannel = channel;
            if (isInvitePending) {
                LogManager.getInstance().writeLog(TAG + ",连麦状态强制切流，需要处理");
                // A forced switch while linked takes two calls. The first releases the link
                // through resetLink and returns. The next call sees isResetLink, clears it and
                // goes on to schedule the pending channel.
                if (isResetLink == false) {
                    resetLink();
                    return;
                } else {
                    isResetLink = false;
                    // 如果已经释放掉正在连麦的画面和引擎之后，就无需监听onleaveChannel方法，直接往下走进入连麦频道
                }
            } else {
                LogManager.getInstance().writeLog(TAG + ",非连麦状态强制切流，无须特殊处理");
            }
        } else {
            // A non-forced switch while already linked is ignored.
            if (isInvitePending) {
                // 提示已经在连麦频道中
                LogManager.getInstance().writeLog(TAG + ",异常调用连麦切流");
                return;
            }
        }

        // Only the exact value "0" turns mixing off. An empty or any other value keeps it on.
        String linkvideoMixStream = PreferenceManager.getString("linkvideo_mix_stream", "1");
        if (TextUtils.isEmpty(linkvideoMixStream)) {
            isLocalVideoOn = true;
        } else {
            if (linkvideoMixStream.equals("0")) {
                isLocalVideoOn = false;
            } else {
                isLocalVideoOn = true;
            }
        }
        String linkvideoBackChangeSn = PreferenceManager.getString("linkvideo_back_change_sn", "0");
        if (TextUtils.isEmpty(linkvideoBackChangeSn)) {
            LogManager.getInstance().writeLog(TAG + ",是不是切换sn：false,isNeedMixStream = " + isLocalVideoOn);
            isCameraSwitching = false;
        } else {
            // 0:切流  1:切换sn
            if (linkvideoBackChangeSn.equals("0")) {
                isCameraSwitching = false;
                LogManager.getInstance().writeLog(TAG + ",是不是切换sn：false,isNeedMixStream = " + isLocalVideoOn);
            } else {
                isCameraSwitching = true;
                LogManager.getInstance().writeLog(TAG + ",是不是切换sn：true,isNeedMixStream = " + isLocalVideoOn);
            }
        }
        if (liveFragment != null) {
            liveFragment.setLianmaiState(true);
        }
        scheduleLianmaiSn(channel);
    }

    public void stopLianmai2() {
        isPendingQuit = false;
        if (renderView != null && isInvitePending) {
            renderView.setLiveSurface(null, 0, 0, 15);
        }
        if (workerThread != null) {
            LogManager.getInstance().writeLog(TAG + ",stopLianmai() 释放资源");
            QHLiveCloudHostInEngine engine = workerThread.getHostInEngine();
            if (engine != null) {
                // 先禁音
                engine.muteLocalAudioStream(true);
                engine.stopPreview();
            }
            workerThread.leaveChannel(channelId);
        } else {
            isInvitePending = false;
            LogManager.getInstance().writeLog(TAG + ",isLianmaiState = false");
            if (liveFragment != null) {
                liveFragment.setLianmaiState(false);
            }
        }

        if (handler != null) {
            // Removes the pending switch-to-normal runnable so it cannot fire after the link has
            // stopped.
            handler.removeCallbacks(switchNormalRunnable);
        }
    }

    /*
     * 释放连麦画面和引擎并离开当前频道
     */
    public void resetLink() {
        if (renderView != null) {
            renderView.setLiveSurface(null, 0, 0, 15);
        }
        if (workerThread != null) {
            LogManager.getInstance().writeLog(TAG + ",reSetLink() 释放资源");
            QHLiveCloudHostInEngine engine = workerThread.getHostInEngine();
            if (engine != null) {
                // 先禁音
                engine.muteLocalAudioStream(true);
                engine.stopPreview();
            }
            workerThread.leaveChannel(channelId);
            // Marks that the link engine has already been released, so the next forced switch
            // skips resetLink and joins directly.
            isResetLink = true;
        }
    }

    private void scheduleLianmaiSn(String ssn) {
        LogManager.getInstance().writeLog(TAG + " 调度连麦sn ssn=" + ssn);
        // One-shot guard. Nothing here sets isAutoReconnect back to true, so after the first call
        // this method only logs.
        if (this.isAutoReconnect == false) {
            return;
        }
        isAutoReconnect = false;
        // The session is created once and then reused. A fresh cloud config is built on every
        // scheduling call.
        if (recorderSession == null) {
            recorderSession = new CreateRecorderSession(handler);
        }
        cloudConfig2 = buildCloudConfig();
        recorderSession.scheduleLianmai(this, cloudConfig2, ssn);

    }

    private LiveCloudConfig buildCloudConfig() {
        LiveCloudConfig config = new LiveCloudConfig();
        config.setCid("live_chengdu_v2");
        if (UserUtils.isLogin()) {
            config.setUid(UserUtils.getUserId());
        } else {
            config.setUid(YoukeHelper.getYoukeId());
        }
        config.setVer(AppEnv.getVersionName());
        config.setBid("live_chengdu");
        // Session id is the MD5 of the current millisecond time concatenated with a random int, so
        // each built config gets its own id.
        config.setSid(MD5.encryptMD5(String.valueOf(System.currentTimeMillis())
                + String.valueOf(new Random().nextInt())));
        config.setMid(Utils.getDeviceId());
        config.setNet(HttpUtils.getNetworkType(this));
        config.setSn("");
        config.setSign(MD5.encryptMD5("channel__live_chengdu_v2" + "userid__"
                + UserUtils.getUserId() + "key_YOUR_SIGN_KEY"));
        // Timestamp in seconds, unlike the millisecond value hashed into the session id above.
        config.setTs(String.valueOf(System.currentTimeMillis() / 1000));
        return config;
    }

    /**
     * 互动直播
     */
    protected void startLianmai(String channel, boolean isStartLianmai) {
        // The normal live session is released only on the transition into the link state. Repeated
        // calls skip the release.
        if (!isInvitePending) {
            releaseLive();
            isInvitePending = true;
            LogManager.getInstance().writeLog(TAG + ",isLianmaiState = true");
        }
        setupProomListener(isStartLianmai, channel);
    }

    private void releaseLinkSurface() {
        if (renderView != null) {
            renderView.setLiveSurface(null, 0, 0, 15);
        }
        if (workerThread != null) {
            QHLiveCloudHostInEngine engine = workerThread.getHostInEngine();
            if (engine != null) {
                // 先禁音
                engine.muteLocalAudioStream(true);
                engine.stopPreview();
            }
        }
    }

    private void setupProomListener(boolean isStartLianmai, final String channel) {
        ProomVideoCoverView.ProomCoverListener proportListener = new ProomVideoCoverView.ProomCoverListener() {
            @Override
            public boolean isAnchor() {
                return true;
            }

            // 点击连麦选项
            @Override
            public void onLinkControl(PRoomPermission permission, LinkControlBean control) {
                LivingLog.e(LiveProomUtils.TAG, "LinkControlBean");
                if (liveFragment != null) {
                    liveFragment.onLinkControl(HardLiveActivity.this, permission, control);
                }
            }

            @Override
            public void onPermission(PRoomPermission permission, int code) {

            }

            @Override
            public void setVisibleByUid(String view, boolean userInfo) {
                if (renderView != null) {
                    renderView.setLiveVisibleByUid(view, userInfo);
                }
            }

            @Override
            public void onClickAvatar(ContentsBean content) {
                LivingLog.e(LiveProomUtils.TAG, "onClickAvatar");
                AuchorBean user = content.getContent().getAuthor();
                // Clicking your own avatar does nothing.
                if (TextUtils.equals(user.uid, UserUtils.getUserId())) {
                    // 点击自己返回
                    return;
                }
                // 连麦时点击对方头像
                if (liveFragment != null) {
                    liveFragment.showUserCard(user.uid, user.display_uid, user.getVerifiedName(),
                            "", user);
                }
            }

        };
        if (layoutManager != null
                && layoutManager.getCurrentLayout() != null
                && layoutManager.getCurrentLayout().getCoverView() != null
                && layoutManager.getCurrentLayout().getCoverView().getLinkVideoViews() != null) {
            for (LinkVideoView listener : layoutManager.getCurrentLayout().getCoverView()
                    .getLinkVideoViews()) {
                // The same listener instance is shared by every link video view in the current
                // layout.
                listener.setProomListener(proportListener);
            }
        }

        setupLinkEngine(isStartLianmai);
    }

    private void setupLinkEngine(boolean isStartLianmai) {
        // This blocks until the worker thread is ready. The engine must be configured before it is
        // fetched and before callbacks are registered.
        initWorkerThread();
        configEngine(TYPE_DEFAULT);
        QHLiveCloudHostInEngine engine = workerThread.getHostInEngine();
        HostInCallback.getInstance().addCallBack(hostInCallback);
        boolean isPlaying = false;
        if (liveFragment != null && liveFragment.isPlaying()) {
            isPlaying = true;
        }
        // The local microphone is unmuted only when the fragment is not playing.
        if (!isPlaying) {
            engine.muteLocalAudioStream(false);
        }
        // Mixing is set up only when local video is on and a mix stream id exists. The region list
        // is rebuilt so that the host stream is entry 0 at full frame with zOrder 0.
        if (isLocalVideoOn && !TextUtils.isEmpty(lastChannelId)) {
            if (mixRegions != null) {
                mixRegions.clear();
            }
            QHLiveCloudHostInEngine.QHMixStreamConfig config = new QHLiveCloudHostInEngine.QHMixStreamConfig(
                    liveWidth, liveHeight, lastChannelId);
            // Integer arithmetic, so this passes 2.
            config.setIframeInterval(2000 / 1000);
            config.setVideoBitrate(800);
            engine.setMixStreamInfo(config);
            QHLiveCloudHostInEngine.QHMixStreamRegion mixRegion = new QHLiveCloudHostInEngine.QHMixStreamRegion();
            mixRegion.x = 0;
            mixRegion.y = 0;
            mixRegion.width = liveWidth;
            mixRegion.height = liveHeight;
            mixRegion.streamID = channelId;
            mixRegion.userID = UserUtils.getUserId();
            mixRegion.zOrder = 0;
            mixRegions.add(mixRegion);
            // 重置布局
            refreshMixLayout();
        }
        renderView.setLinkHostInEngine(engine);
        // A new join resets the join counter. Otherwise the existing link surface is reattached
        // and the anchor's own user view is hidden on the handler's thread.
        if (isStartLianmai) {
            // 进入频道
            joinCount = 0;
            joinLianmaiChannel();
        } else {
            // 已经在连麦频道中
            if (workerThread != null && renderView != null) {
                SurfaceTexture surfaceTexture = workerThread.getSurfaceTexture(liveWidth, liveHeight);
                renderView.setLiveSurface(surfaceTexture, liveWidth, liveHeight, 15);
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (linkPkAnchorManager != null) {
                            linkPkAnchorManager.hideUserView(UserUtilsLite.getUserId());
                        }
                    }
                });
            }
        }
    }

    private void addMixRegion(String uid, String streamId) {
        // The new region's zOrder is the list size before insertion. A region is added only when
        // the list already holds at least one entry. With an empty list nothing is added, but the
        // surface size and layout are still refreshed.
        int zOrder = mixRegions.size();
        if (zOrder > 0) {
            QHLiveCloudHostInEngine.QHMixStreamRegion mixRegion2 = null;
            for (int i = 0; i < mixRegions.size(); i++) {
                QHLiveCloudHostInEngine.QHMixStreamRegion mixRegion = mixRegions
                        .elementAt(i);
                if (mixRegion != null && mixRegion.userID.equals(uid)) {
                    mixRegion2 = mixRegion;
                    break;
                }
            }
            // An existing entry for the same uid is reused rather than duplicated. Its zOrder is
            // still overwritten with the current list size.
            if (mixRegion2 == null) {
                mixRegion2 = new QHLiveCloudHostInEngine.QHMixStreamRegion();
                mixRegions.add(mixRegion2);
            }

            mixRegion2.userID = uid;
            mixRegion2.streamID = streamId;
            mixRegion2.zOrder = zOrder;
        }
        // Without mirroring the camera preview width and height are passed swapped.
        if (isMirrored) {
            renderView
                    .setSurfaceSize(
                            UserUtils.getUserId(),
                            renderView.getCameraPreviewWidth(),
                            renderView.getCameraPreviewHeight());
        } else {
            renderView
                    .setSurfaceSize(
                            UserUtils.getUserId(),
                            renderView.getCameraPreviewHeight(),
                            renderView.getCameraPreviewWidth());
        }
        // 重置混流
        refreshMixLayout();
    }

    private void removeMixRegion(String uid) {
        if (!TextUtils.isEmpty(uid)) {
            for (int i = 0; i < mixRegions.size(); i++) {
                QHLiveCloudHostInEngine.QHMixStreamRegion mixRegion = mixRegions
                        .elementAt(i);
                if (mixRegion != null && mixRegion.userID.equals(uid)) {
                    // Only the first region with this uid is removed. An empty uid skips removal
                    // but still refreshes the layout.
                    mixRegions.remove(mixRegion);
                    break;
                }
            }
        }
        // 重置混流
        refreshMixLayout();
    }

    private void refreshMixLayout() {
        // The layout is pushed only when a mix stream id, a worker thread and its engine all
        // exist. Otherwise the region changes stay local.
        if (TextUtils.isEmpty(lastChannelId)) {
            return;
        }
        if (workerThread == null) {
            return;
        }
        QHLiveCloudHostInEngine hostInEngine = workerThread
                .getHostInEngine();
        if (hostInEngine == null) {
            return;
        }
        if (isMirrored) {
            // 横排平分宽度
            if (mixRegions.size() > 0) {
                int size = mixRegions.size();
                // Integer division. With the default width of 360 and 2 regions each is 180 wide.
                // With 7 regions each is 51 wide, and the last 3 pixels on the right stay
                // uncovered.
                int showWidth = liveWidth / size;
                for (int i = 0; i < size; i++) {
                    QHLiveCloudHostInEngine.QHMixStreamRegion region = mixRegions.elementAt(i);
                    region.x = showWidth * i;
                    region.y = 0;
                    region.width = showWidth;
                    region.height = liveHeight;
                }
            }
        } else {
            // 连麦者小窗口靠右依次向上排列
            if (mixRegions.size() > 1) {
                int size = mixRegions.size();
                // Index 0 is skipped, so the first region keeps whatever full-frame geometry it
                // was given when it was added.
                for (int i = 1; i < size; i++) {
                    QHLiveCloudHostInEngine.QHMixStreamRegion region = mixRegions
                            .elementAt(i);
                    region.x = liveWidth - 120 - 10;
                    // Each link region is 120 by 160, its right edge 10 in from the frame's right
                    // edge (x = 360 - 130 = 230 at the default width), and y drops by 170 per
                    // index. At the default height: i=1 gives 430, i=2 gives 260, i=3 gives 90.
                    region.y = liveHeight + 10 - 50 - i * 170;
                    region.width = 120;
                    region.height = 160;
                }
            }
        }

        QHLiveCloudHostInEngine.QHMixStreamRegion[] regions = new QHLiveCloudHostInEngine.QHMixStreamRegion[mixRegions.size()];
        mixRegions.toArray(regions);
        hostInEngine.updateMixStreamConfig(regions);
    }

    public void joinLianmaiChannel() {
        // A pending channel from a forced switch takes precedence over the current channel id.
        if (isForceSwitch && !TextUtils.isEmpty(pendingChannel)) {
            workerThread.joinChannel(pendingChannel, UserUtils.getUserId(), 1);
        } else {
            workerThread.joinChannel(channelId, UserUtils.getUserId(), 1);
        }
    }

    private void configEngine(int type) {
        // Explicit fps, size and rate settings are used only in a proom state that has fps info.
        // In every other case the fixed configuration applies.
        if (liveFragment != null && liveFragment.getProomState() != LiveProomMananger.State.STATE_NONE) {
            FpsInfo tmp = liveFragment.getFpsInfo();
            if (tmp != null) {
                LivingLog.e(TAG, "doConfigEngine " + tmp);
                workerThread
                        .configEngineEx(type, tmp.getWidth(),
                                tmp.getHeight(), tmp.getFps(), tmp.getRate());
                return;
            }
        }
        workerThread.configEngine(type, 38, !isMirrored);
    }

    private void initWorkerThread() {
        if (workerThread == null) {
            workerThread = new WorkerThread(HostInConstant.VideoCapture.RECORD_GPU, false);
        }
        // start and waitForReady run only when the thread is not ready, so repeated calls are
        // cheap. The caller is blocked until the thread is ready.
        if (!workerThread.isReady()) {
            workerThread.start();
            workerThread.waitForReady();

        }

    }

    private void initGiftManager() {
        if (giftManager == null) {
            giftManager = new InteractiveGiftManager();
        }
    }

    private int initCocosRender() {
        return renderView.initCocosRender();
    }

    private int postCocosRequest(final String action, JSONObject params) {
        if (!MTUtils.isValidString(action) || params == null) {
            // Returned for an invalid action or null params.
            return -19; // error code
        }
        try {
            // A missing "apiurl", or any JSON read failure, is caught below. No request is sent,
            // yet the method still returns 0.
            String apiPath = params.getString("apiurl");
            JSONObject apiParam = params.optJSONObject("postParams");
            final HashMap<String, String> postParams = new HashMap<String, String>();
            if (apiParam != null) {
                Iterator<String> iterator = apiParam.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    postParams.put(key, apiParam.getString(key));
                }
            }
            SecurityPostJsonRequest request = new SecurityPostJsonRequest(apiPath, new JsonRequestListener() {
                @Override
                public void onResponse(JSONObject data) {
                    // Success reports errno 0. A null response body is passed on as a null result.
                    String result = null;
                    if (data != null) {
                        result = data.toString();
                    }
                    renderView.callCocosCommonProc(action, 0, "", result, 0);
                }

                @Override
                public void onFailure(HttpError error, int errno, String errmsg, JSONObject data) {
                    String result = null;
                    if (data != null) {
                        result = data.toString();
                    }
                    renderView.callCocosCommonProc(action, errno, errmsg, result, 0);
                }
            });
            request.addPostParams(postParams);
            HttpClient.addRequest(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0; // OK
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The keyboard is hidden for one touch only. The flag is cleared after every touch event,
        // and the event is always consumed.
        if (isStreamStopping) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            if (focusView != null) {
                focusView.requestFocus();
            }
        }
        if (renderView != null) {
            renderView.onCocosTouchEvent(event, isStreamStopping, isAutoStart);
        }
        isStreamStopping = false;
        return true;

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent e) {
        boolean onKeyUpOK = false;
        if (renderView != null) {
            onKeyUpOK = renderView.onCocosKeyUp(keyCode, e);
        }

        // The cocos view gets the key first. The activity's default handling runs only when cocos
        // does not consume the key.
        if (onKeyUpOK) {
            return onKeyUpOK;
        }

        return super.onKeyUp(keyCode, e);
    }

    private void handleProomParams(String s) {
        try {
            JSONObject json = new JSONObject(s);
            JSONObject param = json.optJSONObject("params");
            String info = param.optString("info");
            // An empty info or the literal string "null" hides the hint. Otherwise a missing
            // offset defaults to 0 and a missing delay to 1.
            if (TextUtils.isEmpty(info) || "null".equalsIgnoreCase(info)) {
                hideHint();
            } else {
                double offset_x = param.optDouble("offset_x", 0);
                double offset_y = param.optDouble("offset_y", 0);
                double delay_time = param.optDouble("delay_time", 1);

                showHint(info, offset_x, offset_y, delay_time);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
