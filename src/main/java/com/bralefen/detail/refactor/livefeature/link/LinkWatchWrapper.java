package com.bralefen.detail.refactor.livefeature.link;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatLink;
import com.bralefen.bean.chat.ChatPk;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.detail.refactor.livefeature.link.pk.PKViewsGroup;
import com.bralefen.env.AppEnv;
import com.bralefen.link.LinkWatchManager;
import com.bralefen.live.config.HardwareSupport;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.main.prepare.CreateRecorderSession;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpUtils;
import com.bralefen.push.bean.PushLianmaiBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.utils.youke.YoukeHelper;
import com.bralefen.video_render.IVideoRenderViewInterface;
import com.bralefen.video_render.RenderItemInfo;
import com.prinono.zego.SyncPull;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.bean.SyncPullBean;
import com.prinono.zego.lianmaipk.LianmaiPkController;
import com.prinono.zego.lianmaipk.dialog.PKInviteDialog;
import com.prinono.zego.lianmaipk.util.LianmaiPkUtil;
import com.prinono.zego.lianmaipk.view.LianmaiPkVideoCoverView;
import com.prinono.zego.linkutils.LinkPkManager;
import com.prinono.zego.widgets.LinkVideoView;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.MD5;
import com.qihoo.livecloudrefactor.hostin.main.HostInCallBackEvent;
import com.qihoo.livecloudrefactor.hostin.main.HostInCallback;
import com.qihoo.livecloudrefactor.hostin.main.HostInConstant;
import com.qihoo.livecloudrefactor.hostin.main.WorkerThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves as the callback of its own WeakHandler, as the LinkFlowListener for link and PK pushes,
 * as the control listener that createLinkWatchManager sets on linkViewsGroup, and as a
 * PlayViewListener.
 */
public class LinkWatchWrapper implements WeakHandler.IHandler,LinkFlowListener,LinkViewControlListener,PlayViewListener{
    private static final String TAG = "LinkWatchWrapper";

    /**
     * Message id that scheduleAutoQuit sends 30 s later. resumeLinking removes it, and
     * handleMessage treats it in the default branch because 11 and 12 are taken by the recorder
     * session's answers.
     */
    private static final int AUTO_QUIT_WHAT = 3002;

    private static final int DEFAULT_LINK_MODE = 1;
    /**
     * Read once at class load. playVideoInPos throws when it lays out a non-link view and this is
     * false, so that path requires LiveGL hardware.
     */
    private static final boolean LIVE_GL_SUPPORTED = HardwareSupport.isHardwareSupported();
    /**
     * Chooses GPU capture or preview-frame capture in ensureWorkerReady, LinkGL or LinkGuest
     * rendering for link-controlled views, and whether a SurfaceTexture is handed to the render
     * view. isLinkActive also reports it as is.
     */
    private static final boolean IS_API_21_OR_LATER = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;

    private LinkWatchWrapperListener listener;
    private IVideoRenderViewInterface renderView;
    private LinkWatchManager watchManager;
    private LinkPkManager pkManager;
    /**
     * Delivers recorder-session messages and the auto-quit message to handleMessage, and runs the
     * Runnables that the engine, PK and link callbacks post instead of acting directly.
     */
    private WeakHandler handler = new WeakHandler(this);
    private CreateRecorderSession recorderSession;
    private LinkViewsGroup linkViewsGroup;
    private PKViewsGroup pkViewsGroup;
    private LiveLayoutManager layoutManager;

    /**
     * Sn of the current user's published stream, set in handleMessage from the recorder session's
     * answer and cleared by onLinkClosed and by auto-quit. A non-empty value lets
     * onJoinChannelSuccess connect the link, lets resumeLinking reconnect and lets
     * scheduleAutoQuit arm.
     */
    private String linkSn;
    /**
     * Lets only one recorder-session request run at a time. startRecorderSession clears it and
     * messages 11 and 12 set it again, so a request with no answer blocks any further request.
     */
    private boolean recorderIdle = true;
    private WorkerThread worker;
    /**
     * True from onJoinChannelSuccess until joinChannel or onLeaveChannel resets it. playVideoInPos
     * uses the host-in engine (PlayerLink) only while it is true.
     */
    private boolean joined = false;
    /**
     * Capture and surface size, 360x640 by default. playVideoInPos rewrites it to 640x360 when the
     * listener is muted while it lays out a view, and the SurfaceTexture requests use whatever
     * value was set last.
     */
    private int videoWidth = 360;
    private int videoHeight = 640;
    /**
     * Speakerphone state saved when a phone call starts and written back when it ends; true until
     * the first call is recorded.
     */
    private boolean mSpeakerPhoneEnabled = true;

    /**
     * Reacts to the PK view group: when the countdown ends it reloads PK info for the stream, and
     * on reset it drops the manager's current PK.
     */
    private PKViewsGroup.OnPKViewGroupListener pkGroupListener = new PKViewsGroup.OnPKViewGroupListener() {
        @Override
        public void onCountDownFinished() {
            if (pkManager == null) {
                return;
            }
            // Waits 2000 ms before reloading and checks listener again inside, because release may
            // have cleared it during the delay.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        pkManager.loadPkInfoForLive(listener.getStreamId(), false);
                    }
                }
            }, 2000);
        }

        @Override
        public void onPkReset() {
            if (pkManager != null) {
                pkManager.clearCurrentPk();
            }
        }
    };

    /**
     * Engine event sink, added to HostInCallback by each startLinkEngine call and removed in
     * release.
     */
    private HostInCallBackEvent mHostInCallBack =new HostInCallBackEvent(){
        @Override
        public void onLeaveChannel() {
            // Exits and clears the worker so that the next startLinkEngine builds a new one
            // through ensureWorkerReady, and resets joined before the posted re-render runs.
            if (worker != null) {
                worker.exit(true);
                worker = null;
            }
            joined = false;
            // A zero delay still defers the work to the handler. Because joined is already false,
            // playVideoInPos skips the PlayerLink branch and falls through to Player360, so the
            // room's own stream returns to full-screen slot 0.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listener == null) {
                        return;
                    }
                    listener.onPlayStarted();
                    // The Rect covers the whole render view, from (0,0) to its current width and
                    // height.
                    playVideoInPos(0, listener.getCoverUrl(), listener.getUserId(), listener.getLiveId(), getCurrentUid(),
                            new Rect(0, 0, renderView.getViewWidth(), renderView.getViewHeight()), true,false,false);
                    if (watchManager != null) {
                        watchManager.relayoutVisibleViews();
                    }
                }
            }, 0);
        }

        @Override
        public void onRtcStats(QHLiveCloudEngineEventHandler.RtcStats rtcStats) {

        }

        @Override
        public void onNetworkQuality(String uid, int txQuality, int rxQuality) {

        }

        @Override
        public void onError(int err, int errType) {
            Log.e(TAG, "HostInCallBackEvent onError " + err + " code=" + errType);
        }

        @Override
        public void onAudioVolumeIndication(Map<String, Integer> speakers) {

        }

        @Override
        public void onConnectionLost(int reason) {
            Log.e(TAG, "HostInCallBackEvent onConnectionLost " + reason);
            if (listener == null) {
                return;
            }
            ToastUtils.showToast(listener.getContext(),listener.getContext().getResources().getString(R.string.link_disconnected_retry));
        }

        @Override
        public void onRtmpStreamingStateChanged(String url, int state, int errCode) {

        }

        @Override
        public void onUserOffline(String uid, int reason) {
            Log.e(TAG, "HostInCallBackEvent onUserOffline uid=" + uid + " reason=" + reason);
        }

        @Override
        public void onFirstRemoteVideoFrame(String uid, int width, int height,
                                            int elapsed) {
            LivingLog.e(TAG, "onFirstRemoteVideoFrame" + " uid=" + uid + " width=" + width + " height=" + height);
            // A first frame from the room's own uid turns off barrage; frames from other guests
            // only size their surface and hide that uid's user view in the manager.
            if (TextUtils.equals(getCurrentUid(), uid) && listener != null) {
                listener.setBarrageEnabled(false);
            }
            renderView.setSurfaceSize(uid, width, height);
            if (watchManager != null)
                watchManager.hideUserView(uid);
        }

        @Override
        public void onJoinChannelSuccess(String channel, String uid, int elapsed) {
            // Set before anything is posted, so the posted playVideoInPos sees joined true and, if
            // the current user is linked and a worker exists, chooses PlayerLink with the worker's
            // engine.
            joined = true;
            handler.post(new Runnable(){
                @Override
                public void run() {
                    if(listener!=null)
                        listener.onPlayStarted();

                }
            });
            LivingLog.e(TAG, "onJoinChannelSuccess ");
            // On API 21 and later the worker's SurfaceTexture at the current video size, 360x640
            // unless a muted layout changed it, is handed to the render view as the live surface.
            if (IS_API_21_OR_LATER && worker != null) {
                SurfaceTexture surfaceTexture =
                        worker.getSurfaceTexture(videoWidth, videoHeight);
                LivingLog.d(TAG, "mWorker.getSurfaceTexture " + surfaceTexture);
                renderView.setLiveSurface(surfaceTexture, videoWidth, videoHeight, 15);
            }
            handler.post(new Runnable(){
                @Override
                public void run() {
                        if(listener!=null)
                         playVideoInPos(0, listener.getCoverUrl(), listener.getUserId(), listener.getLiveId(), getCurrentUid(),
                                new Rect(0, 0, renderView.getViewWidth(), renderView.getViewHeight()), true,false,false);
                }
             });

            if (watchManager != null) {
                watchManager.relayoutVisibleViews();
            }

            // Connects only when an sn exists. handleMessage stores linkSn before startPublish
            // joins the channel, so a join that follows a recorder answer connects with that sn.
            if (!TextUtils.isEmpty(linkSn) && watchManager != null) {
                watchManager.connectLink(linkSn);
            }

        }
    };

    /**
     * Handles "link" sync data. It does nothing while the listener is missing or reports link
     * enabled, and applies the master and slave lists only when bean.key equals the current stream
     * id, so data for another room is dropped.
     */
    private SyncPull.OnSyncPullListener linkSyncListener = new SyncPull.OnSyncPullListener() {

        @Override
        public void onSyncPull(SyncPullBean bean) {
            if (listener == null || listener.isLinkEnabled()) {
                return;
            }
            String liveId = listener.getStreamId();
            listener.getAnchorInfo();
            if (bean.msg != null && bean.msg.link != null && bean.msg.link.link != null) {
                if (watchManager != null && liveId.equals(bean.key)) {
                    watchManager.addLinks(bean.msg.link.link.master, bean.msg.link.link.slave);
                }
            }
        }
    };

    /**
     * Handles "link_pk" sync data for the current stream id. Status 1 starts a PK, but only when
     * the watch manager already holds links, and the bean's time is copied into the PK first.
     * Status 4 is ignored when its pkid differs from the current PK's; otherwise, unless finished,
     * a punishment entry goes to punishPk and any other entry to handlePkInfo.
     */
    private SyncPull.OnSyncPullListener pkSyncListener = new SyncPull.OnSyncPullListener() {

        @Override
        public void onSyncPull(SyncPullBean bean) {
            if (listener == null || listener.isLinkEnabled()) {
                return;
            }

            String liveId = listener.getStreamId();
            if (bean.msg != null && bean.msg.link_pk != null) {
                if (pkManager != null && liveId.equals(bean.key)) {
                    LinkPkGetPkInfoBean pk = bean.msg.link_pk;
                    // new_status 5 marks the PK finished. For example, status 4, new_status 5 and
                    // a matching pkid skips both punishPk and handlePkInfo and then calls
                    // onPlayCompleted; a mismatched pkid returns before that call.
                    boolean finished = pk.getNew_status() == 5;
                    switch (pk.getStatus()) {
                        case 1:
                            if (watchManager != null && watchManager.hasLinks() && pkManager != null) {
                                pk.time = bean.time;
                                pkManager.startPk(pk, false);
                            }
                            break;
                        case 4:
                            if (pkManager != null && pkManager.getCurrentPk() != null) {
                                if (!TextUtils.equals(pkManager.getCurrentPk().getPkid(), pk.getPkid())) {
                                    return;
                                }
                            }

                            if (pkManager != null && !finished) {
                                if (pk.isPunishment()) {
                                    pkManager.punishPk(pk);
                                } else {
                                    pkManager.handlePkInfo(pk);
                                }
                            }
                            break;
                        default:
                            break;
                    }

                    if (finished) {
                        listener.onPlayCompleted();
                    }
                }
            }
        }
    };


    /**
     * Sync listeners are registered here, before initManagers, so sync events can arrive while
     * both managers are still null; each listener checks for that.
     */
    public LinkWatchWrapper(LinkWatchWrapperListener listener) {
        this.listener = listener;
        registerSyncListeners();
    }

    public void setRenderView(IVideoRenderViewInterface renderView) {
        this.renderView = renderView;
    }

    public void registerSyncListeners() {
        SyncPull.getInstance().addListener("link", linkSyncListener);
        SyncPull.getInstance().addListener("link_pk", pkSyncListener);
    }

    /**
     * createLinkWatchManager returns without a manager when the listener has no anchor info, while
     * createPkManager still runs, so pkManager can exist while watchManager is null.
     */
    public void initManagers() {
        createLinkWatchManager();
        createPkManager();
    }

    /**
     * Releases both managers but keeps the references, unlike releaseWatchManager, which also
     * nulls watchManager.
     */
    public void pauseLinks() {
        if(watchManager != null) {
            watchManager.release();
        }
        if(pkManager != null) {
            pkManager.release();
        }
    }


    /**
     * pkViewsGroup must not be null, since its listener is set at once; createLinkWatchManager and
     * getCoverView later use it as well.
     */
    public void bindViews(LinkViewsGroup group, PKViewsGroup pkViewsGroup) {
        linkViewsGroup = group;
        this.pkViewsGroup = pkViewsGroup;
        pkViewsGroup.setPkViewGroupListener(pkGroupListener);
    }

    public void setLayoutManager(LiveLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    /**
     * Builds the link manager around the anchor, wires linkViewsGroup, the render view, the
     * current layout and the PK cover into it, and installs the callbacks that turn link events
     * into render and teardown work.
     */
    private void createLinkWatchManager() {
        if (listener == null) {
            return;
        }
        // 主播信息
        AuchorBean anchor = listener.getAnchorInfo();
        if (anchor == null) {
            return;
        }

        LivingLog.e("linkplayview", "linkManager = new ");
        watchManager = new LinkWatchManager(listener.getContext(), listener.getStreamId());
        linkViewsGroup.setControlListener(this);
        linkViewsGroup.setWatchManager(watchManager);
        linkViewsGroup.setRenderView(renderView);

        List<LinkVideoView> viewList = linkViewsGroup.getVideoViews();
        // The full view list, including index 0, goes to the current layout's data, and each view
        // also gets the PK view group.
        layoutManager.getCurrentLayout().getLayoutDatas().setVideoViews(viewList);
        if (viewList != null) {
            for (LinkVideoView v : viewList) {
                if (v != null) {
                    v.setLianmaiPkManager(pkViewsGroup);
                }
            }
        }

        LianmaiPkVideoCoverView coverView = getCoverView(anchor.getUid());
        layoutManager.getCurrentLayout().setCoverView(coverView);

        watchManager.setLayoutManager(layoutManager);
        watchManager.setPkCoverView(coverView);
        watchManager.setAnchor(anchor);

        // The manager gets every view except index 0, and positions it reports back are shifted by
        // one in playVideoInPos: manager position 0 is render slot 1, and slot 0 is kept for the
        // room's own stream. This needs a non-null list with at least one view.
        ArrayList<LinkVideoView> watchList = new ArrayList<>(viewList);
        watchList.remove(0);

        watchManager.addVideoViews(watchList);
        // The manager is locked while the listener reports link mode.
        watchManager.setLocked(listener.isLinkMode());
        watchManager.setWatchListener(new LinkWatchManager.OnWatchLinkListener() {
            @Override
            public void onLinkRemoved(SlaveLink link, int position) {
                if (linkViewsGroup != null && link != null && link.guest != null
                        && TextUtils.equals(link.guest.getUid(), UserUtils.getUserId())) {
                    linkViewsGroup.resetLinkUser();
                }
                if (link != null && link.guest != null) {
                    renderView.removeLiveByUid(link.guest.getUid(), 5);
                }
            }

            @Override
            public void onGuestApply(SlaveLink link) {
                if (listener != null) {
                    listener.onPlayUrlChanged(link.sn, link.relay.getUsign());
                }
                doRenderRemoteUi(getCurrentUid(), link.sn, !(watchManager != null && watchManager.isCurrentUserLinked()));
            }

            @Override
            public boolean isLandSplit() {
                return listener != null ? listener.isLinkMode() : false;
            }

            @Override
            public void onLinkClosed(SlaveLink link) {
                linkSn = null;
                if (linkViewsGroup != null){
                    linkViewsGroup.endLinkSession();
                }
                if (link != null && link.guest != null) {
                    if (pkManager != null && pkManager.handleAuthorExit(link.guest)) {
                        if (watchManager != null) {
                            watchManager.hidePkCover();
                        }
                    }
                    renderView.removeLiveByUid(link.guest.getUid(), 5);
                }
                if (renderView != null) {
                    renderView.setLiveSurface(null, 0, 0, 15);
                    renderView.setLinkHostInEngine(null);
                }

                // Only leaves the channel here. When the engine reports onLeaveChannel, that
                // handler exits the worker and redraws the room stream.
                if (worker != null && listener != null) {
                    worker.leaveChannel(listener.getUserId());
                }

                if (recorderSession != null)
                    recorderSession.stopUserStats();

                if (linkViewsGroup != null)
                    linkViewsGroup.dismissAllDialogs();

                if (listener != null) {
                    listener.setVideoVisible(false);
                    listener.onLinkStopped();
                }
            }


            @Override
            public void onLinkPositionChanged(SlaveLink link, int position, Rect newBounds) {
                renderView.setAutoCalcLayoutWhenLandscapeVideo(true);
                String relayPhone = null;

                if (link.relay != null && link.relay.getUsign() != null) {
                    relayPhone = link.relay.getUsign();
                }
                if (listener != null) {
                    playVideoInPos(position + 1, listener.getCoverUrl(), link.sn, relayPhone, link.guest.getUid(), newBounds, false,false,false);
                }
            }

            @Override
            public void onVideoViewMoved(SlaveLink link, int position, Rect newBounds) {
                renderView.setAutoCalcLayoutWhenLandscapeVideo(true);
                if (linkViewsGroup != null){
                    linkViewsGroup.notifyLinkStopped();
                }

                String relayPhone = null;
                if (link.relay != null && link.relay.getUsign() != null) {
                    relayPhone = link.relay.getUsign();
                }

                playVideoInPos(position + 1, listener.getCoverUrl(), link.sn, relayPhone, link.guest.getUid(), newBounds,false,true,true);
            }

            @Override
            public void onGuestApplyConfirmed(PushLianmaiBean bean) {

                if (listener != null) {
                    EventAgentWrapper.onEvent(listener.getContext(), "visual_invitation_viewer_link");
                }
                startRecorderSession(bean.sn);
            }

        });

    }

    /**
     * Creates the PK manager, whose callbacks fill in player info from known links and move the PK
     * view group and the layout through start, resume, update and exit.
     */
    private void createPkManager() {
        if (listener == null) {
            return;
        }
        pkManager = new LinkPkManager(listener.getContext());
        pkManager.setListener(new LinkPkManager.OnLinPkListener() {

            @Override
            public void onPkStarted() {

            }

            @Override
            public LinkPkGetPkInfoBean mergePkInfo(LinkPkGetPkInfoBean pkinfo) {
                if (listener == null) {
                    return pkinfo;
                }
                // 先合并用户信息
                AuchorBean anchor = listener.getAnchorInfo();
                if (pkinfo != null&&pkinfo.getContext()!=null&&pkinfo.getContext().getPkinfo()!=null) {
                    for (LinkPkGetPkInfoBean.ContextBean.PkinfoBean player : pkinfo.getContext().getPkinfo()) {
                        if (player != null && anchor != null &&
                                TextUtils.equals(anchor.getUid(), player.getUid())) {
                            player.setAuchorBean(anchor);
                        }
                        LinkWatchManager manager = getWatchManager();
                        if (manager != null) {
                            SlaveLink link = manager.getLinkByUid(player.getUid());
                            if (link != null) {
                                player.setAuchorBean(link.getGuest());
                                player.setLinkid(link.getLinkid());
                            }
                        }
                    }
                }

                return pkinfo;
            }

            @Override
            public void onPkStart(LinkPkGetPkInfoBean pk, boolean fromSync) {
                LinkWatchManager manager = getWatchManager();
                if (manager != null) {
                    manager.layoutSplitEqual();
                }
                handler.post(new Runnable() {
                    private String liveId;

                    // Runnable cannot take a constructor argument here, so this method stores the
                    // live id at post time and returns the same Runnable to handler.post.
                    public Runnable withLiveId(String liveId) {
                        this.liveId = liveId;
                        return this;
                    }

                    @Override
                    public void run() {
                        // Skips the work when the room changed before the Runnable ran: posted
                        // with "A" and run after the stream id became "B" it returns. With no
                        // listener the id check is skipped and only the pkViewsGroup check
                        // remains.
                        if (listener != null && !TextUtils.equals(liveId, getCurrentLiveId())) {
                            return;
                        }
                        if (pkViewsGroup == null) {
                            return;
                        }
                        pkViewsGroup.setCoverControllers(linkViewsGroup.getCoverControllers());
                        pkViewsGroup.startPk(pk, fromSync);

                        // With the PK now running, updateLayout chooses PORTAL_SPLIT_EQUAL unless
                        // the listener is muted.
                        updateLayout(false, true);
                    }
                }.withLiveId(getCurrentLiveId()));
                if (listener != null) {
                    listener.onLinkCancelled();
                }
                if (pk == null) {
                    return;
                }

                if (pkViewsGroup == null) {
                    return;
                }
                boolean isExist = pkViewsGroup.isUidInPk(UserUtils.getUserId());
                LivingLog.e(TAG, "自己是否正在PK:" + isExist);
                //正在pk
                if (isExist && listener != null) {
                    ToastUtils.showToastById(listener.getContext(), R.string.link_pk_player_cant_gift);
                    if (listener != null) {
                        listener.onLinkSwitched();
                    }
                }
            }

            @Override
            public void onPkUpdated(LinkPkGetPkInfoBean pk) {
                if (pkViewsGroup != null) {
                    pkViewsGroup.setPkInfo(pk);
                    pkViewsGroup.stopPk();
                }

                onPlayViewReady();
            }

            @Override
            public void onPkPunished(final LinkPkGetPkInfoBean pk) {
                if (pkViewsGroup != null && pkViewsGroup.isSamePk(pk)) {
                    return;
                }

                LinkWatchManager manager = getWatchManager();
                if (manager != null) {
                    manager.layoutSplitEqual();
                }

                handler.post(new Runnable() {
                    private String liveId;

                    public Runnable withLiveId(String liveId) {
                        this.liveId = liveId;
                        return this;
                    }

                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onLinkSwitched();
                            if (!TextUtils.equals(liveId, getCurrentLiveId())) {
                                return;
                            }
                        }
                        if (pkViewsGroup == null) {
                            return;
                        }
                        pkViewsGroup.setCoverControllers(linkViewsGroup.getCoverControllers());
                        pkViewsGroup.resumePk(pk);
                        updateLayout(false, true);
                    }
                }.withLiveId(getCurrentLiveId()));
                if (listener != null) {
                    listener.onLinkCancelled();
                }
                if (pk == null) {
                    return;
                }

                if (pkViewsGroup == null) {
                    return;
                }
                boolean isExist = pkViewsGroup.isUidInPk(UserUtils.getUserId());
                LivingLog.e(TAG, "自己是否正在PK:" + isExist);
                //正在pk
                if (isExist && listener != null) {
                    ToastUtils.showToastById(listener.getContext(), R.string.link_pk_player_cant_gift);
                    if (listener != null) {
                        listener.onLinkSwitched();
                    }
                }


            }

            @Override
            public void onPkStartFailed(List<String> uids) {

            }

            @Override
            public void onAuthorExit(AuchorBean anchor) {

                if (listener != null) {
                    if (anchor == null) {
                        //无法获取到对方主播的信息
                        ToastUtils.showToast(listener.getContext(),StringUtils.getString(R.string.link_get_result_fail));
                    } else {
                        LivingLog.e(TAG, "onInterruptPk:mIsPageScrolling:"+listener.isWatching());
                        if (pkViewsGroup != null && pkViewsGroup.isPkRunning() && !listener.isFinishing() && !listener.isWatching()) {
                            ToastUtils.showToast(listener.getContext(),StringUtils.getString(R.string.link_pk_interruption));
                        }

                    }

                }
                if (pkViewsGroup != null) {
                    pkViewsGroup.stopPk(true);
                }

                onPlayViewReady();
            }

            @Override
            public String getCurrentLiveId() {
                return listener != null ? listener.getStreamId() : "";
            }
        });
    }

    /**
     * Binds the PK cover to the anchor's uid inside the PK view group, and that cover is given to
     * both the layout and the watch manager.
     */
    private LianmaiPkVideoCoverView getCoverView(String uid) {
        return pkViewsGroup.bindWatchesCover(uid);
    }

    @Override
    public boolean isLinkActive() {
        return IS_API_21_OR_LATER;
    }

    @Override
    public void releaseLink() {
        if (watchManager != null) {
            watchManager.exitPrepareLink();
        }
    }

    @Override
    public void onPlayViewReady() {
        updateLayout(false,false);
    }

    /**
     * Layout priority: free mode is never changed, muted gives LAND_SPLIT_EQUAL, then a running PK
     * gives PORTAL_SPLIT_EQUAL, link mode gives LAND_SPLIT_EQUAL, and anything else gives
     * PORTAL_DIFFERENT_SIZE. For example, muted with a PK running yields LAND_SPLIT_EQUAL, because
     * muted is checked first.
     */
    public void updateLayout(boolean animate, boolean immediately) {
        if (layoutManager == null) {
            return;
        }
        if (layoutManager.getLayoutType() == LiveLayoutManager.LayoutType.PORTAL_FREE_MODE) {
            return;
        }

        if (listener != null && listener.isMuted()) {
            layoutManager.switchLayout(LiveLayoutManager.LayoutType.LAND_SPLIT_EQUAL, animate, immediately);
        } else if (pkViewsGroup != null && pkViewsGroup.isPkRunning()) {
                layoutManager.switchLayout(LiveLayoutManager.LayoutType.PORTAL_SPLIT_EQUAL, animate, immediately);
        } else if (listener != null && listener.isLinkMode()) {
            layoutManager.switchLayout(LiveLayoutManager.LayoutType.LAND_SPLIT_EQUAL, animate, immediately);
        } else {
            layoutManager.switchLayout(LiveLayoutManager.LayoutType.PORTAL_DIFFERENT_SIZE, animate, immediately);
        }
    }

    public LinkWatchManager getWatchManager() {
        return watchManager;
    }

    /**
     * Returns false after opening the quit dialog when the current user is linked, and true
     * otherwise; linkViewsGroup must be bound for the linked case.
     */
    public boolean interceptBack(Activity activity) {
        if (watchManager != null && watchManager.isCurrentUserLinked()) {
            linkViewsGroup.showQuitLiveDialog(activity, false, null);
            return false;
        }
        return true;
    }

    /**
     * watchManager becomes null here, but pkManager is only released, so later PK callbacks can
     * still reach it.
     */
    public void releaseWatchManager() {
        if (watchManager != null) {
            watchManager.release();
            watchManager = null;
            LivingLog.e("linkplayview", "linkManager = null ");
        }
        if(pkManager != null) {
            pkManager.release();
        }
    }

    /**
     * Detaches the engine and unregisters callbacks and sync listeners first, then shuts down the
     * worker. The listener is still needed for getUserId in leaveChannel, so it is cleared only
     * afterwards.
     */
    public void release() {
        if (renderView != null) {
            renderView.setLinkHostInEngine(null);
        }
        HostInCallback.getInstance().removeCallBack(mHostInCallBack);

        SyncPull.getInstance().removeListener("link", linkSyncListener);
        SyncPull.getInstance().removeListener("link_pk", pkSyncListener);
        if(worker != null){
            worker.setWorkerEvent(null);
            worker.leaveChannel(listener.getUserId());
            worker.exit(true);
            worker=null;
        }
        if (watchManager != null) {
            watchManager.release();
            watchManager = null;
            LivingLog.e("linkplayview", "linkManager = null ");
        }

        clearLinkViews();
        // After this every callback that checks listener becomes a no-op, getCurrentUid returns
        // null, and getRoomId falls back to 0.
        listener = null;
        if (linkViewsGroup != null)
            linkViewsGroup.release();
    }

    /**
     * Starts the engine, then records the current user as a local SlaveLink with the published sn
     * and the stream id, so the manager can report the current user as linked.
     */
    private void startLink(boolean deferJoin, String sn) {

        startLinkEngine(deferJoin);
        if (watchManager != null && listener != null) {
            SlaveLink linkBean = new SlaveLink();
            linkBean.guest = UserUtils.getUserBean();
            linkBean.sn = sn;
            linkBean.liveid = listener.getStreamId();
            watchManager.setLink(linkBean, false);
        }
    }

    /**
     * Clears joined until the engine reports onJoinChannelSuccess, and joins with the listener's
     * user id and the logged-in user's id.
     */
    private void joinChannel() {
        LivingLog.d(TAG, "joinChannel");
        joined = false;
        if (worker != null && listener != null) {
            worker.joinChannel(listener.getUserId(), UserUtils.getUserId(), 1);
        }
    }

    /**
     * Builds the worker once, with its capture mode chosen by API level, and starts it and waits
     * for ready only when it is not ready yet; a worker that already ran is reused.
     */
    private void ensureWorkerReady(){
        if (worker == null) {
            worker = new WorkerThread(IS_API_21_OR_LATER ?
                    HostInConstant.VideoCapture.RECORD_GPU :
                    HostInConstant.VideoCapture.RECORD_ONPREVIEWFRAME, false);
        }

        if (!worker.isReady()) {
            worker.start();
            worker.waitForReady();
        }
    }



    /**
     * The third argument is true unless the listener is muted. Nothing happens without a worker
     * and a listener.
     */
    private void configureEngine(int profileIndex){
        if (worker != null && listener != null) {
            worker.configEngine(profileIndex,
                    38,
                    !listener.isMuted());
        }
    }

    /**
     * Computes channelViewFirst from the current user's link state and passes it to
     * doRenderRemoteUi.
     */
    public void renderRemoteUi(String userId, String sn) {
        boolean channelViewFirst = !(watchManager != null && watchManager.isCurrentUserLinked());
        doRenderRemoteUi(userId, sn, channelViewFirst);
    }

    /**
     * Draws the given uid at slot 0 over the full render view, using the listener's cover URL,
     * user id and live id, with the channel view flag set to true.
     */
    private void doRenderRemoteUi(String userId, String sn, boolean channelViewFirst) {
        LivingLog.e(TAG, "doRenderRemoteUi, uid: " + userId + " streamId=" + sn + " useCloudPlayer=" + channelViewFirst);
        // 绑定视频窗口
        if (listener == null) {
            return;
        }
        playVideoInPos(0, listener.getCoverUrl(), listener.getUserId(), listener.getLiveId(), userId,
                new Rect(0, 0, renderView.getViewWidth(), renderView.getViewHeight()), true,false,false);
    }

    /**
     * The render type has three branches. Layouting resets the video size and chooses LinkGL or
     * LinkGuest for link control, or LiveGL otherwise. Without layouting, a joined and linked user
     * with a worker gets PlayerLink. Every other case plays through Player360.
     */
    private void playVideoInPos(int pos, String cid,String sn, String usign, String uid, Rect areaRect,
                                boolean useChannelView,boolean isLayouting,boolean isLinkControl) {
        LivingLog.e(TAG, "playVideoInPos pos=" + pos +" sn=" + sn+" uid="+ uid);
        RenderItemInfo info = new RenderItemInfo();
        if(isLayouting) {
            // Muted gives 640x360 and anything else 360x640, and the render view receives the new
            // size right away.
            if (listener != null && listener.isMuted()) {
                videoWidth = 640;
                videoHeight = 360;
            } else {
                videoWidth = 360;
                videoHeight = 640;
            }
            LivingLog.e(TAG, "islinking = " + (watchManager != null && watchManager.isCurrentUserLinked()));
            renderView.setLiveVideoSize(videoWidth, videoHeight);
            if (linkViewsGroup != null) {
                info.frontCamera = linkViewsGroup.isFrontCamera();
            }
            if(isLinkControl){
                if (IS_API_21_OR_LATER){
                    info.renderType = RenderItemInfo.RenderType.LinkGL;
                }else {
                    info.renderType = RenderItemInfo.RenderType.LinkGuest;
                }
            }else {
                if (LIVE_GL_SUPPORTED) {
                    info.renderType = RenderItemInfo.RenderType.LiveGL;
                } else {
                    // Non-link layouting requires LiveGL; without it the view is not added and the
                    // exception reaches the caller.
                    throw new IllegalArgumentException("this phone not support LiveGL");
                }
            }
        }else if (joined && watchManager != null && watchManager.isCurrentUserLinked() && worker != null){
            QHLiveCloudHostInEngine hostInEngine = worker.getHostInEngine();
            if (hostInEngine == null) {
                LivingLog.report(TAG, "playVideoInPos hostInEngine==null");
                // The PlayerLink branch cannot run without the worker's engine; the report goes
                // out before the throw.
                throw new NullPointerException("hostInEngine==null");
            }
            renderView.setLinkHostInEngine(hostInEngine);
            info.renderType = RenderItemInfo.RenderType.PlayerLink;
        }else{
            info.renderType = RenderItemInfo.RenderType.Player360;
        }


        if(listener != null)
            info.channel = listener.getCoverUrl();
        info.usign = usign;
        info.sn = sn;
        info.uid = uid;
        // The room id is the live id parsed into a non-negative int, computed by getRoomId.
        info.roomID = getRoomId();
        // On API 21 and later, hard decoding is on when the listener is playing, otherwise the
        // stored preference decides, and force-soft always wins. For example, playing with
        // force-soft set gives false. Below API 21 it is always false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            info.isHardDecoding = listener != null && listener.isPlaying();
            if (!info.isHardDecoding) {
                info.isHardDecoding = PreferenceManager.isPlayerHardDecode();
            }
            if(info.isHardDecoding && PreferenceManager.isForceSoftDecode()) {
                info.isHardDecoding = false;
            }

        } else {
            info.isHardDecoding = false;
        }
        renderView.addLive(info, pos, areaRect, useChannelView);
        // Only layouting calls turn mirroring off, and only after the slot has been added.
        if (isLayouting)
            renderView.setLiveMirror(false);
    }

    /**
     * Does nothing while a request is running. The session is created once, bound to this handler,
     * so its answers arrive as messages 11 and 12, and nothing is sent without a listener.
     */
    public void startRecorderSession(String id) {
        if (recorderIdle) {
            recorderIdle = false;
            if (recorderSession == null) {
                recorderSession = new CreateRecorderSession(handler);
            }
            if (listener != null) {
                recorderSession.initSessionLink(listener.getContext(), buildLiveCloudConfig(), id);
            }
        }
    }


    /**
     * Shows the video area and mutes the listener's audio before starting the link; stopLinking
     * unmutes it.
     */
    private void startPublish(String sn, boolean deferJoin) {
        if (listener != null) {
            listener.setVideoVisible(true);
        }
        LivingLog.e(TAG, "startPublish, mPublishStreamID:" + sn);
        if (listener != null) {
            listener.setAudioMuted(true);
        }
        startLink(deferJoin,sn);
    }

    /**
     * Builds the cloud config for the recorder session. cid is the listener's cover URL, or a
     * fixed id when that is empty. uid is the logged-in id or the guest id, and sid is the MD5 of
     * the current millis joined with a random int, so each call gets a new session id.
     */
    private LiveCloudConfig buildLiveCloudConfig() {
        LiveCloudConfig liveCloudConf = new LiveCloudConfig();
        if (listener != null) {
            if(TextUtils.isEmpty(listener.getCoverUrl())){
                liveCloudConf.setCid("live_chengdu_v2");
            }else{
                liveCloudConf.setCid(listener.getCoverUrl());
            }
        }
        if (UserUtils.isLoggedIn()) {
            liveCloudConf.setUid(UserUtils.getUserId());
        } else {
            liveCloudConf.setUid(YoukeHelper.getGuestId());
        }
        liveCloudConf.setVer(AppEnv.getVersionName());
        liveCloudConf.setBid("live_chengdu");
        liveCloudConf.setSid(MD5.encryptMD5(String.valueOf(System.currentTimeMillis()) + String.valueOf(new Random().nextInt())));
        liveCloudConf.setMid(Utils.getDeviceId());
        if (listener != null) {
            String netTpye = String.valueOf(HttpUtils.getNetworkType(listener.getContext()));
            liveCloudConf.setNet(netTpye);
        }
        liveCloudConf.setSn("");
        // The signed string joins fixed text with UserUtils.getUserId, and its MD5 becomes the
        // sign.
        String signStr = "channel__live_chengdu_v2userid__" + UserUtils.getUserId() + "key_SIGN_SECRET_PLACEHOLDER";
        String sign = MD5.encryptMD5(signStr);
        liveCloudConf.setSign(sign);
        // ts is in whole seconds: 12345678 ms gives "12345".
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        liveCloudConf.setTs(ts);
        return liveCloudConf;
    }

    /**
     * Only quiets the link: it unmutes the player audio, stops user stats, detaches the surface,
     * and mutes the local mic and stops preview. The channel and the worker are kept, so
     * reconnectLink can resume on them.
     */
    private void stopLinking(boolean removeLinkviews) {
        if (listener != null) {
            listener.setAudioMuted(false);
        }

        if (recorderSession != null)
            recorderSession.stopUserStats();

        if (removeLinkviews) {
            clearLinkViews();
        }

        if (renderView != null) {
            renderView.setLiveSurface(null, 0, 0, 15);
        }
        if (worker != null) {
            QHLiveCloudHostInEngine hostInEngine = worker.getHostInEngine();
            if (hostInEngine != null) {
                hostInEngine.muteLocalAudioStream(true);
                hostInEngine.stopPreview();
            }
        }
    }

    /**
     * Needs a non-null render view, and the worker's engine must exist after ensureWorkerReady,
     * since both are used without checks. With deferJoin the channel is joined and the surface
     * arrives in onJoinChannelSuccess; without it the surface is attached at once and no join
     * happens.
     */
    private void startLinkEngine(boolean deferJoin) {
        ensureWorkerReady();
        configureEngine(8);

        QHLiveCloudHostInEngine hostInEngine = worker.getHostInEngine();
        HostInCallback.getInstance().addCallBack(mHostInCallBack);
        renderView.setLinkHostInEngine(hostInEngine);
        hostInEngine.muteLocalAudioStream(false);
        if (deferJoin) {
            joinChannel();
        } else {
            if (IS_API_21_OR_LATER) {
                if (worker != null && renderView != null) {
                    SurfaceTexture surfaceTexture =
                            worker.getSurfaceTexture(videoWidth, videoHeight);
                    renderView.setLiveSurface(surfaceTexture, videoWidth, videoHeight, 15);
                }
            }
        }
    }

    public LinkPkManager getPkManager() {
        return pkManager;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 11:
                // the recorder session answered with a stream sn
                recorderIdle = true;
                // recorderSession is set whenever message 11 can arrive, because only the session
                // created in startRecorderSession holds this handler.
                String sn = recorderSession.getSn();
                // An empty sn ends the attempt: the user sees the failure toast and the manager
                // disconnects the link, with linkSn left unchanged.
                if (TextUtils.isEmpty(sn)) {
                    if (listener != null) {
                        ToastUtils.showToast(listener.getContext(),StringUtils.getString(R.string.link_sn_fail));
                    }
                    if (watchManager != null) {
                        watchManager.disconnectLink();
                    }
                    return;
                }
                linkSn = sn;
                // deferJoin true, so startLinkEngine joins the channel, and onJoinChannelSuccess
                // later connects the link with this linkSn.
                startPublish(linkSn,true);
                break;
            case 12:
                // Only makes the recorder available again; no link state changes.
                recorderIdle = true;
                break;
            default:
                // Fires 30 s after scheduleAutoQuit unless resumeLinking removed it; it clears
                // linkSn so later resumes won't reconnect.
                if (msg.what == AUTO_QUIT_WHAT) {
                    LivingLog.d(TAG, "AUTO_QUIT_LINK");
                    linkSn = null;
                    if (watchManager != null) {
                        watchManager.exitPrepareLink();
                    }
                }
                break;
        }
    }

    public void resumeLinking(){
        // Cancels any pending auto-quit first, so a resume within 30 s of scheduleAutoQuit keeps
        // the link.
        handler.removeMessages(AUTO_QUIT_WHAT);
        // A linked user with no worker or no engine cannot resume, so the link is quieted and its
        // dialogs dismissed.
        if (watchManager != null && watchManager.isCurrentUserLinked()) {
            if (worker == null) {
                LivingLog.report(TAG, "onStart mIsInLinking and mWorker == null");
                stopLinking(true);
            } else {
                QHLiveCloudHostInEngine hostInEngine = worker.getHostInEngine();
                if (hostInEngine == null) {
                    LivingLog.report(TAG, "onStart mIsInLinking and mWorker.getHostInEngine() == null");
                    stopLinking(true);
                }
            }

        }

        if (watchManager != null && watchManager.isCurrentUserLinked()) {
            if (listener!=null) {
                listener.setBarrageEnabled(true);
            }
            // Redraws the room stream at slot 0 before the engine is restarted.
            doRenderRemoteUi(getCurrentUid(), listener.getUserId(), false);
            if (!TextUtils.isEmpty(linkSn)) {
                // Reconnects 1000 ms later, and only when a published sn is still known.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        reconnectLink();
                    }
                }, 1000);
            }
        } else {
            if(listener!=null) {
                listener.onLinkStopped();
            }
        }
    }

    public void scheduleAutoQuit(){
        // Arms only while linkSn is set: it quiets the link but keeps dialogs, stops the camera,
        // and leaves 30 s for resumeLinking to cancel the quit.
        if (!TextUtils.isEmpty(linkSn)) {
            stopLinking(false);
            handler.sendEmptyMessageDelayed(AUTO_QUIT_WHAT, 30 * 1000);
            if (renderView != null) {
                renderView.stopCamera();
            }
        }
    }

    /**
     * Mutes the player audio and restarts the engine without rejoining, which reattaches the
     * surface on API 21 and later, then refreshes the manager's views.
     */
    private void reconnectLink() {
        if (listener != null) {
            listener.setAudioMuted(true);
        }
        startLinkEngine(false);
        if (watchManager != null) {
            watchManager.refreshViews();
        }
    }

    public void removeAllLinkViews() {
        // Removes the room stream's render slot, then closes all of the manager's views.
        LivingLog.e(TAG, "removeAllLinkViews BEGIN");
        if (renderView != null) {
            renderView.removeLiveByUid(getCurrentUid(), 5);
        }

        if (watchManager != null) {
            watchManager.closeAllViews();
        }
        LivingLog.e(TAG, "removeAllLinkViews end");
    }

    /**
     * Only dismisses the view group's dialogs; render slots stay.
     */
    private void clearLinkViews() {
        if (linkViewsGroup != null)
            linkViewsGroup.dismissAllDialogs();
    }

    /**
     * Acts only while the current user is linked and the engine exists. A call start stores the
     * speakerphone state and a call end writes it back, so a call that starts while unlinked
     * leaves the earlier value, true by default.
     */
    public void onPhoneStateChanged(boolean inPhone) {
        if (inPhone) {
            if (watchManager != null && watchManager.isCurrentUserLinked()) {
                if (worker == null) {
                    return;
                }
                QHLiveCloudHostInEngine hostInEngine = worker.getHostInEngine();
                if (hostInEngine != null) {
                    mSpeakerPhoneEnabled = hostInEngine.isSpeakerphoneEnabled();
                    LivingLog.d(TAG, "phoneState PHONING=" + inPhone + "  SpeakerPhoneEnabled=" + mSpeakerPhoneEnabled);
                }
            }
        } else {
            if (watchManager != null && watchManager.isCurrentUserLinked()) {
                if (worker == null) {
                    return;
                }
                QHLiveCloudHostInEngine hostInEngine = worker.getHostInEngine();
                if (hostInEngine != null) {
                    hostInEngine.setEnableSpeakerphone(mSpeakerPhoneEnabled);
                    LivingLog.d(TAG, "phoneState PHONING=" + inPhone + "  setEnableSpeakerphone=" + mSpeakerPhoneEnabled);
                }
            }

        }
    }

    /**
     * Passes a camera frame to the worker with a millisecond timestamp; with no worker the frame
     * is dropped.
     */
    public void pushFrame(byte[] data, int width, int height) {
        if (worker == null) {
            return;
        }
        worker.onFrameAvailable(data, width, height, 0, System.currentTimeMillis(), 1);
    }
 /**
  * The current uid is the listener's room (live) id; null once released.
  */
 private String getCurrentUid() {
        return listener!=null? listener.getLiveId():null;
    }

    /**
     * Parses the live id as a long with 0 as the fallback, narrows it to int, keeping the low 32
     * bits, and takes the absolute value. For example, "123" gives 123, and 4294967297 narrows to
     * 1.
     */
    public int getRoomId() {
        return Math.abs((int) NumberUtils.parseLongOr(getCurrentUid(), 0L));
    }


    @Override
    public void onLianmaiPushReceived(final PushLianmaiBean pushBean) {
        if (listener == null) {
            return;
        }
        String currentLiveId = listener.getStreamId();
        // A push for another live id is dropped, but only when the current stream id is non-empty.
        if(!TextUtils.isEmpty(currentLiveId)&&!currentLiveId.equals(pushBean.liveid)) {
            return;
        }
            // A sync pull is requested only when the push carries a sync key, a non-zero version
            // and this stream's live id; the request map holds that single key-to-version pair.
            if(pushBean!=null&& !TextUtils.isEmpty(pushBean.sync)&&pushBean.version!=0&& TextUtils.equals(currentLiveId,pushBean.liveid)){
                listener.onTitleChanged(currentLiveId);
                // The double-brace block makes an anonymous ConcurrentHashMap subclass that fills
                // itself as it is constructed.
                SyncPull.getInstance().pull(currentLiveId, new ConcurrentHashMap<String, Long>() {
                    {
                        put(pushBean.sync, pushBean.version);
                    }
                });
            }
            // A push with an applyid opens the manager's guest-apply dialog.
            if(pushBean!=null && !TextUtils.isEmpty(pushBean.applyid)&& watchManager!=null) {
                watchManager.showGuestApplyDialog(pushBean);
            }
    }

    /**
     * 连麦开启
     */
    @Override
    public void onLinkStarted(final ChatLink chatbean) {
        if (listener == null) {
            return;
        }
        // Uses the same live-id filter and sync pull as the other push handlers, then adds the
        // master and slave lists, and a PK flag also splits the layout equally.
        String currentLiveId = listener.getStreamId();
        if (!TextUtils.isEmpty(currentLiveId)&&!currentLiveId.equals(chatbean.liveid)) {
            return;
        }
        if(chatbean!=null&&!TextUtils.isEmpty(chatbean.sync)&&chatbean.version!=0&& TextUtils.equals(currentLiveId,chatbean.liveid)){
            listener.onTitleChanged(currentLiveId);
            SyncPull.getInstance().pull(currentLiveId, new ConcurrentHashMap<String, Long>() {
                {
                    put(chatbean.sync, chatbean.version);
                }
            });
        }
        if(chatbean!=null&& watchManager!=null) {
            watchManager.addLinks(chatbean.masterList, chatbean.slaveList);
            if(chatbean.pk) {
                watchManager.layoutSplitEqual();
            }
        }
    }

    @Override
    public void onLinkClosed(final ChatLink chatbean) {
            LivingLog.e(TAG,"onLianmaiSwitchStream"+"  chatbean="+chatbean);
            if (listener == null) {
                return;
            }
            // Applies the same filter and sync pull. A link author who was in the PK also hides
            // the PK cover, and the whole event then goes to the manager's onChatLink.
            String currentLiveId = listener.getStreamId();
       if(!TextUtils.isEmpty(currentLiveId)&&!currentLiveId.equals(chatbean.liveid)) {
            return;
       }
       if(chatbean!=null && !TextUtils.isEmpty(chatbean.sync)&&chatbean.version!=0&& TextUtils.equals(currentLiveId,chatbean.liveid)){
        listener.onTitleChanged(currentLiveId);
        SyncPull.getInstance().pull(currentLiveId, new ConcurrentHashMap<String, Long>() {
            {
                put(chatbean.sync, chatbean.version);
            }
        });
       }
     if(watchManager!=null) {
          if (pkManager != null && pkManager.handleAuthorExit(chatbean.author)) {
                  watchManager.hidePkCover();
          }
            watchManager.onChatLink(chatbean);

     }
    }

    @Override
    public boolean isPkAllowed(ChatPk chatbean) {
        // Refreshes the title for a PK on this stream, returns false when either manager is
        // missing, and otherwise starts the PK with true, where the sync path passes false.
        if (listener != null) {
            String currentLiveId = listener.getStreamId();
            if(chatbean!=null && chatbean.pkInfoBean!=null && TextUtils.equals(currentLiveId,chatbean.pkInfoBean.getLiveid())) {
                listener.onTitleChanged(currentLiveId);
            }
        }
            if (pkManager == null || watchManager == null) {
                return false;
            }
            pkManager.startPk(chatbean.pkInfoBean, true);
        return true;
    }

    @Override
    public void onPkStarted(ChatPk chatbean, boolean isNextRound) {
        if (listener != null) {
            String currentLiveId = listener.getStreamId();
            if(chatbean!=null && chatbean.pkInfoBean!=null && TextUtils.equals(currentLiveId,chatbean.pkInfoBean.getLiveid())) {
                listener.onTitleChanged(currentLiveId);
            }
        }

            // A next round resets the PK views and returns the manager to the different-size
            // layout; a first round hands the info to the PK manager.
            if (isNextRound) {
                if (pkViewsGroup != null) {
                    pkViewsGroup.resetPk();
                }
                if(watchManager!=null) {
                    watchManager.layoutDifferentSize();
                }
            } else {
                LinkPkManager manager = getPkManager();
                if (manager != null) {
                    manager.handlePkInfo(chatbean.pkInfoBean);
                }
            }
    }

    @Override
    public void onPkInfoReceived(final LinkPkGetPkInfoBean pkInfo) {
        if (pkInfo == null) {
            return;
        }
        if (pkViewsGroup == null) {
            return;
        }
        // onAccept returns when a watch manager exists and the current user is not linked, and
        // with no watch manager it goes on to accept in the live room.
        PKInviteDialog.InvitedListener invitedListener = new PKInviteDialog.InvitedListener() {
            @Override
            public void onReject(int count) {
                LinkPkManager manager = getPkManager();
                if (manager != null) {
                    manager.acceptPkInvite(pkInfo);
                }
            }

            @Override
            public void onAccept(int time) {
                LinkPkManager manager = getPkManager();
                if(watchManager != null && !watchManager.isCurrentUserLinked()) {
                    return;
                }
                if (manager != null) {
                    manager.acceptPkInviteInLive(pkInfo);
                }
            }
        };
        if (listener != null) {
            // The muted state is passed to the invite dialog as its blacklist flag.
            boolean isBlackList = listener != null ? listener.isMuted() : false;
            LianmaiPkController.showInviteDialog(listener.getContext(), LianmaiPkUtil.toInvitedInfo(pkInfo), pkViewsGroup.getInvitedContainer(), invitedListener, isBlackList);
        }
    }

    @Override
    public void onLinkEnded(final ChatLink chatbean) {
        if (listener == null) {
            return;
        }
        // Applies the same filter and sync pull. With a guest present, a guest who was a PK author
        // hides the PK cover, and the manager then syncs to the given master and slave lists.
        String currentLiveId = listener.getStreamId();
        if(!TextUtils.isEmpty(currentLiveId)&&!currentLiveId.equals(chatbean.liveid)) {
            return;
        }
        if(chatbean!=null&& !TextUtils.isEmpty(chatbean.sync)&&chatbean.version!=0&& TextUtils.equals(currentLiveId,chatbean.liveid)){
            listener.onTitleChanged(currentLiveId);
            SyncPull.getInstance().pull(currentLiveId, new ConcurrentHashMap<String, Long>() {
                {
                    put(chatbean.sync, chatbean.version);
                }
            });
        }

        LivingLog.e(TAG, "onLianmaiKickPepole, chatBean:" + chatbean);
        if (chatbean.guest != null && watchManager != null) {
            if (pkManager != null && pkManager.handleAuthorExit(chatbean.guest)) {
                watchManager.hidePkCover();
            }
            watchManager.syncLinks(chatbean.masterList, chatbean.slaveList);
        }
    }

    /**
     * 连麦更新
     */
    @Override
    public void onLinkUpdated(final ChatLink chatbean) {
        if (listener == null) {
            return;
        }
        // Uses the same filtering, PK cover handling and list sync as onLinkEnded, but for an
        // update event.
        String currentLiveId = listener.getStreamId();
        if(!TextUtils.isEmpty(currentLiveId)&&!currentLiveId.equals(chatbean.liveid)) {
            return;
        }
       if(chatbean!=null && !TextUtils.isEmpty(chatbean.sync)&&chatbean.version!=0&& TextUtils.equals(currentLiveId,chatbean.liveid)){
           listener.onTitleChanged(currentLiveId);
           SyncPull.getInstance().pull(currentLiveId, new ConcurrentHashMap<String, Long>() {
            {
                put(chatbean.sync, chatbean.version);
            }
        });
     }

        if (chatbean.guest != null && watchManager != null) {
            if (pkManager != null && pkManager.handleAuthorExit(chatbean.guest)) {
                watchManager.hidePkCover();
            }
            watchManager.syncLinks(chatbean.masterList, chatbean.slaveList);
        }


    }

    /**
     * 主播取消我的邀请
     */
    @Override
    public void onLianmaiPushEnded(final PushLianmaiBean bean) {
        if (listener == null) {
            return;
        }
        // Applies the same filter and sync pull, then removes the link built from the current
        // user's bean and shows the cancelled-invitation toast.
        String currentLiveId = listener.getStreamId();
        if(!TextUtils.isEmpty(currentLiveId)&&!currentLiveId.equals(bean.liveid)) {
            return;
        }
       if(bean!=null && !TextUtils.isEmpty(bean.sync)&&bean.version!=0&& TextUtils.equals(currentLiveId,bean.liveid)){
           listener.onTitleChanged(currentLiveId);
           SyncPull.getInstance().pull(currentLiveId, new ConcurrentHashMap<String, Long>() {
            {
                put(bean.sync, bean.version);
            }
         });
     }
        if (watchManager != null) {
            watchManager.removeLink(new SlaveLink(UserUtils.getUserBean()));
        }
        ToastUtils.showToast(listener.getContext(),StringUtils.getString(R.string.live_anchor_already_cancel_invitation));
    }

    @Override
    public void onFlowReset() {
        if(watchManager != null){
            watchManager.closeAllViews();
        }
    }

    public void applyFeedLink(final LiveFeed liveFeed) {
        // Applies only when the feed has at least one master or slave link; the PK info load then
        // uses the feed's relateid with true.
        if (watchManager != null && liveFeed != null&& liveFeed.link!=null&&((liveFeed.link.master!=null&&liveFeed.link.master.size()>0)
                ||(liveFeed.link.slave!=null&&liveFeed.link.slave.size()>0))) {
            watchManager.addLinks(liveFeed.link.master, liveFeed.link.slave);
            pkManager.loadPkInfoForLive(liveFeed.relateid,true);
        }
    }

    public void stopPk() {
        // Resets the PK views and relayouts, and with no PK running updateLayout chooses a
        // link-mode, muted or different-size layout.
        if(pkViewsGroup != null) {
            pkViewsGroup.resetPk();
            onPlayViewReady();
        }
    }
}
