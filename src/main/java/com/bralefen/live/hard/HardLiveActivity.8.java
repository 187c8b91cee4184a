package com.bralefen.live.hard;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.engine.logfile.LogManager;
import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.effvideo.LocalVideoInfo;
import com.bralefen.faceu.ILiveFaceu;
import com.bralefen.gesturemagic.manager.GestureManager;
import com.bralefen.gift.MountsManager;
import com.bralefen.hjtai.LiveProomUtils;
import com.bralefen.kmusic.helper.MusicPlayerDelegate;
import com.bralefen.link.LinkAuchorManager;
import com.bralefen.link.LinkManager;
import com.bralefen.link.LinkPkAuchorManager;
import com.bralefen.live.LiveFragment;
import com.bralefen.live.info.LiveRelayInfo;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.main.BanFinish;
import com.bralefen.manager.EventBusManager;
import com.bralefen.ogre.Ogre3DController;
import com.bralefen.pk.competition.model.PKCompetitionInviteInfo;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.CloseCameraActivityBroadCastReceiver;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.video_render.IVideoRenderViewInterface;
import com.bralefen.video_render.RenderItemInfo;
import com.bralefen.wallet.MyWalletCache;
import com.prinono.zego.LianMaiListDialog;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.lianmaipk.bean.LinkPkEvent;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManager;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManagerProvider;
import com.prinono.zego.lianmaipk.callback.LianmaiPkVideoCoverManager;
import com.prinono.zego.lianmaipk.view.LianmaiPkVideoCoverView;
import com.prinono.zego.linkutils.LinkPkManager;
import com.prinono.zego.widgets.LinkBubbleView;
import com.prinono.zego.widgets.LinkVideoView;
import com.welsatix.effect.MTDrawVideoEffect;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloudrefactor.hostin.main.WorkerThread;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class HardLiveActivity extends BaseFragmentActivity
        implements WeakHandler.IHandler, ILiveFaceu, MountsManager.MountCallBack, MusicPlayerDelegate, BanFinish.BanFinishCallBack, MyWalletCache.GetMyWalletListener, LianmaiPkManager, LianmaiPkManagerProvider, LianmaiPkVideoCoverManager, MTDrawVideoEffect.DrawVEffectListener {

    private static final String TAG;
    public static boolean debugEnabled;

    public static final int TYPE_DEFAULT = 1;
    public static final int CODE_NEGATIVE_ONE = -1;
    public static final int CODE_NEGATIVE_TWO = -2;
    public static final int RESULT_OK = 0;
    public static final int CODE_ONE = 1;
    public static final int CODE_TWO = 2;
    public static final String ERROR_NUM_KEY = "hard_live_error_num";
    public static final int LAYOUT_TWO = 2;
    public static final int REQUEST_CODE_1001 = 1001;
    // view ids of the link video views, in render position order
    private static final int[] sSizeTable;

    int currentMode;
    private WorkerThread workerThread;
    private LinkPkAuchorManager linkPkAnchorManager;
    private LianmaiPkVideoCoverManager lianmaiPkVideoCoverManager;
    LiveFragment liveFragment;
    private CustomDialogNew customDialog;

    private int sliceIndex;
    private int sliceCount;
    private WeakHandler handler = new WeakHandler(this);
    protected LiveLayoutManager layoutManager = new LiveLayoutManager();
    private CloseCameraActivityBroadCastReceiver closeCameraReceiver = new CloseCameraActivityBroadCastReceiver();
    private boolean isFrontCamera = true;
    private IVideoRenderViewInterface renderView;
    private Ogre3DController ogreController = new Ogre3DController();
    private boolean isMirrored = false;
    int cameraId = 1;
    boolean isDestroyed = false;
    public boolean frontCamera = true;
    private View focusView;

    public int previewHeightLarge = 896;
    boolean faceuEnabled = false;
    float beautySmooth = 0;
    int stateFlag = 0;
    boolean isRestarting = false;
    boolean isPublishing = false;
    byte[] tempBuffer = new byte[1];
    LiveCloudConfig cloudConfig = null;
    String coverImage = "";
    private LiveRelayInfo relayInfo = new LiveRelayInfo();
    boolean isPkEnded = false;
    private AtomicBoolean isSyncing = new AtomicBoolean(true);
    private boolean isNormalStart;

    boolean norraTroPaused = false;
    int captureFrames = 0;
    ArrayList<LocalVideoInfo> localVideoInfos = new ArrayList<>();
    private boolean isInvitePending = false;
    private boolean isLocalVideoOn = true;

    /**
     * Places msg at a point given as fractions of focusView's size: sliceIndex takes the view
     * width once, while it is still 0, and sliceCount only ever grows to the largest height seen.
     * For example, width 720 with xRatio 0.5 gives x = 360. If the view is not yet measured (width
     * 0), nothing is shown and the next call tries again.
     */
    private void showTimedHudongMsg(String msg, double xRatio, double yRatio, double delay) {
        if (sliceIndex==0&&focusView!=null) {
            sliceIndex = focusView.getWidth();
            int h = focusView.getHeight();
            if (h>sliceCount) {
                sliceCount = h;
            }
        }
        if (liveFragment != null && sliceIndex > 0 && sliceCount > 0) {
            int x = (int) (sliceIndex * xRatio);
            int y = (int) (sliceCount * yRatio);
            liveFragment.showHudongMsg(msg, x, y);
            // Drops any pending hide first, so only the latest message's timer can hide it.
            handler.removeMessages(12001);
            // The delay is in seconds and is raised to at least 1 second. For example, 0.3 becomes
            // 1000 ms and 2.5 becomes 2500 ms.
            delay = delay < 1 ? 1 : delay;
            handler.sendEmptyMessageDelayed(12001, (long) (delay * 1000));
        }
    }
    private void cancelHudongMsg() {
        if (liveFragment != null) {
            // Cancels the pending delayed hide so it cannot fire after the message is already
            // gone.
            handler.removeMessages(12001);
            liveFragment.hideHudongMsg();
        }
    }

    @Override
    public void showInviteDialog(PKCompetitionInviteInfo pkCompetitionInviteInfo, List<AuchorBean> list) {
        // A PK that is already launched blocks a new invite, and the user is told so.
        if (getPkController().isPkLaunched()) {
            ToastUtils.showToast(this, StringUtils.getString(R.string.live_already_launched));
            return;
        }
        if (linkPkAnchorManager != null && linkPkAnchorManager.hasLinks()) {
            // The manager must hold the current controller before the invite request goes out.
            linkPkAnchorManager.setPkController(getPkController());
            List<String> uids = new ArrayList<>();
            List<String> liveIds = new ArrayList<>();
            for (AuchorBean authorBean : list) {
                uids.add(authorBean.getUid());
                if (UserUtils.getUserId().equals(authorBean.getUid())) {
                    // The host's own entry uses relayInfo.title as its live id, the same value
                    // getCurrentLiveId reports.
                    liveIds.add(relayInfo.title);
                } else {
                    SlaveLink slaveLink = linkPkAnchorManager.getLinkByUid(authorBean.getUid());
                    if (slaveLink != null && slaveLink.getGuest() != null && !TextUtils.isEmpty(slaveLink.getLinkid())) {
                        // A guest with a usable link but no live id is sent as "0".
                        String liveId = slaveLink.getLiveid() == null ? "0" : slaveLink.getLiveid();
                        liveIds.add(liveId);
                    }
                }
            }
            if (linkPkAnchorManager != null) {
                linkPkAnchorManager.startPkInviteRequest(pkCompetitionInviteInfo, relayInfo.title, liveIds, uids, 0);
            }
        } else {
            ToastUtils.showToastRes(this, R.string.link_pk_not_linking);
        }
    }

    @Override
    public void startPkTimer() {
        getPkController().startTimer();
    }

    @Override
    public void setPkState(int end) {
        getPkController().setState(end);
    }

    @Override
    public boolean isPkLoading() {
        return getPkController().isPkRunning();
    }

    @Override
    public void setVideoEnabled(boolean enabled) {
        getPkController().setVideoEnabled(enabled);
    }

    @Override
    public View getPkView() {
        return getPkController().getPkView();
    }

    @Override
    public boolean isVoteOpen() {
        if (linkPkAnchorManager != null) {
            return linkPkAnchorManager.isPkReady();
        } else {
            return false;
        }
    }

    @Override
    public void pausePk() {
        getPkController().pause();
    }

    @Override
    public void addPkInfo(LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkinfoBean) {
        getPkController().onPkUserClick(this, pkinfoBean.getUid());
    }

    @Override
    public void updatePkInfo(LinkPkGetPkInfoBean linkPkGetPkInfoBean) {
        getPkController().updatePkInfo(linkPkGetPkInfoBean);
    }

    @Override
    public boolean isUidInPk(String uid) {
        return getPkController().containsUid(uid);
    }

    @Override
    public void removeUser(String uid) {
        LivingLog.log(TAG, "showPlayerMiniCard:uid:", uid);
        // An empty uid shows nothing. The host's own uid shows the own card directly and does not
        // need the link manager.
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        if (TextUtils.equals(uid, UserUtils.getUserId()) && liveFragment != null) {
            liveFragment.showUserCard(UserUtils.getUserId(), UserUtils.getDisplayUid(), UserUtils.getVerifiedName(), UserUtils.getUserBean());
            return;
        }
        if (linkPkAnchorManager == null) {
            return;
        }
        showPlayerMiniCardForLink(linkPkAnchorManager.getLinkByUid(uid));
    }

    @Override
    public void resumePk() {
        if (getPkController() == null || getPkController().getPkData() == null) {
            return;
        }
        // Restores from the stored PK id and stage before resuming; without stored PK data this
        // does nothing.
        getPkController().restorePk(getPkController().getPkData().getPkId(), getPkController().getPkData().getPkStage());
        getPkController().resume();
    }

    @Override
    public void showPkResult() {
        if (getPkController() == null) {
            return;
        }
        getPkController().showResult();
    }

    @Override
    public LinkPkAuchorManager getAnchorManager() {
        return linkPkAnchorManager;
    }

    @Override
    public boolean isHost() {
        if (liveFragment == null) {
            return false;
        }
        return liveFragment.isHost();
    }

    @Override
    public List<LinkPkGetPkInfoBean.ContextBean.PkinfoBean> getPkInfoList() {
        return getPkController().getPkInfoList();
    }

    @Override
    public LinkManager getLinkManager() {
        return linkPkAnchorManager;
    }

    private void showPlayerMiniCardForLink(SlaveLink slaveLink) {
        LivingLog.e(TAG, "showPlayerMiniCard:slaveLink:" + slaveLink);
        if (isMirrored) {
            if (slaveLink != null && slaveLink.guest != null) {
                if (liveFragment != null) {
                    liveFragment.showUserCard(slaveLink.guest.uid, slaveLink.guest.display_uid, slaveLink.guest.getVerifiedName(), slaveLink.guest);
                }
            }
        } else {

            if (slaveLink != null && slaveLink.guest != null && liveFragment != null) {
                liveFragment.showUserCard(slaveLink.guest.uid, slaveLink.guest.display_uid, slaveLink.guest.getVerifiedName(), slaveLink.guest);
            }
        }
    }

    private void showSlaveProfile(SlaveLink link) {
        LivingLog.e(TAG, "onShowSlaveProfile:slaveLink:" + link);
        // In mirrored mode every guest except the user itself gets a card. Otherwise a card
        // appears only during a PK link, and only for a link that is not the user's own.
        if (isMirrored) {
            if (link != null && link.guest != null) {
                if (liveFragment != null && !TextUtils.equals(UserUtils.getUserId(), link.getGuest().getUid())) {
                    liveFragment.showUserCard(link.guest.uid, link.guest.display_uid, link.guest.getVerifiedName(), link.guest);
                }
            }
        } else {

            if (link != null && link.guest != null && liveFragment != null) {
                if (linkPkAnchorManager.isPkLinking() && !linkPkAnchorManager.isSelfLink(link)) {
                    liveFragment.showUserCard(link.guest.uid, link.guest.display_uid, link.guest.getVerifiedName(), link.guest);
                }
            }
        }
    }

    /**
     * Every id in sSizeTable must resolve to a LinkVideoView, because each one is dereferenced.
     * Each view's render position equals its index in the table.
     */
    private List<LinkVideoView> collectLinkVideoViews() {
        List<LinkVideoView> views = new ArrayList<>();
        for (int i = 0; i < sSizeTable.length; i++) {
            LinkVideoView videoView = findViewById(sSizeTable[i]);
            videoView.setRenderPos(i);
            videoView.setSmallVideoControlListener(smallVideoListener);
            views.add(videoView);
        }
        // The layout receives all views, but the returned list leaves out position 0. The link
        // manager therefore only gets the guest views from position 1 onward.
        layoutManager.getLayoutHelper().getVideoLayout().setVideoViews(views);
        List<LinkVideoView> linkVideoViewList = new ArrayList<>(views);
        linkVideoViewList.remove(0);
        return linkVideoViewList;
    }

    /**
     * A null link is ignored without a dialog. The dialog cannot be dismissed by touching outside,
     * so closing needs an explicit choice.
     */
    private void confirmCloseLink(final SlaveLink link) {
        if (link == null) {
            return;
        }
        CustomDialogNew deleteDialog = new CustomDialogNew(this);
        deleteDialog.setContent(StringUtils.getString(R.string.live_confirm_close_live_link));
        deleteDialog.setCanceledOnTouchOutside(false);
        deleteDialog.setDismissListener(new CustomDialogNew.DismissListener() {

            @Override
            public void onConfirm() {
                if (linkPkAnchorManager != null) {
                    // The sticky LinkPkEvent is posted before the link changes, so subscribers
                    // that register later still receive it.
                    EventBusManager.getInstance().getEventBus().postSticky(new LinkPkEvent(1));
                    linkPkAnchorManager.handleLinkChange(link);
                }
            }

            @Override
            public void onResult(Object result) {

            }

            @Override
            public void onCancel() {

            }
        });
        deleteDialog.show();
    }

    private List<LinkBubbleView> buildBubbleViews() {
        List<LinkBubbleView> bubbleViews = new ArrayList<>();
        final LinkBubbleView bubbleView1 = findViewById(R.id.link_bubble_view1);
        bubbleView1.setOnCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The link is read at click time, so the close button acts on whatever link the
                // bubble holds at that moment.
                confirmCloseLink(bubbleView1.getSlaveLink());
            }
        });
        final LinkBubbleView bubbleView2 = findViewById(R.id.link_bubble_view2);
        bubbleView2.setOnCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmCloseLink(bubbleView2.getSlaveLink());
            }
        });

        bubbleViews.add(bubbleView1);
        bubbleViews.add(bubbleView2);
        return bubbleViews;
    }

    private LianmaiPkVideoCoverView buildCoverView() {
        LianmaiPkVideoCoverView coverView = findViewById(R.id.author_video_rect);
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only in mirrored mode does tapping the host's own video open the own card.
                if (isMirrored) {
                    liveFragment.showUserCard(UserUtils.getUserId(), UserUtils.getDisplayUid(), UserUtils.getUserBean().getVerifiedName(), UserUtils.getUserBean());
                }
            }
        });
        return coverView;
    }

    private void initLinkPkManager() {
        linkPkAnchorManager = new LinkPkAuchorManager(this, relayInfo.title);
        LianmaiPkVideoCoverView coverView = buildCoverView();
        layoutManager.getLayoutHelper().setCoverView(coverView);
        linkPkAnchorManager.setLayoutManager(layoutManager);
        linkPkAnchorManager.setPkCoverView(coverView);
        linkPkAnchorManager.setRoomId(relayInfo.coverUrl);
        linkPkAnchorManager.setAnchor(UserUtils.getUserBean());
        linkPkAnchorManager.addBubbleViews(buildBubbleViews());
        linkPkAnchorManager.addVideoViews(collectLinkVideoViews());
        // The lock state is copied from isMirrored once, at setup. isLocked() below reads it live.
        linkPkAnchorManager.setLocked(isMirrored);
        linkPkAnchorManager.setLinkPkPrepareListener(new LianMaiListDialog.OnLinkPkPrepareListener() {
            @Override
            public boolean onPrepare() {
                // A PK needs existing links and no PK link already in progress.
                if (linkPkAnchorManager == null || !linkPkAnchorManager.hasLinks()) {
                    ToastUtils.showToastRes(HardLiveActivity.this, R.string.link_pk_not_linking);
                    return false;
                }
                if (linkPkAnchorManager.isPkLinking()) {
                    ToastUtils.showToast(HardLiveActivity.this, StringUtils.getString(R.string.live_link_user_can_pk));
                    return false;
                }

                List<AuchorBean> pkAuthors = new ArrayList<>();
                List<SlaveLink> links = linkPkAnchorManager.getLinkedSlaves();
                if (links != null && links.size() > 0) {
                    // Guests are ordered by SlaveLink's own ordering before they become PK
                    // participants.
                    Collections.sort(links);
                    for (SlaveLink slaveLink : links) {
                        pkAuthors.add(slaveLink.getGuest());
                    }
                }
                // The host is put in front only when fewer than two guests are linked. One guest
                // gives [host, guest]; two or more guests leave the host out; no guests leaves
                // only [host], which the next check rejects.
                if (pkAuthors.size() < 2) {
                    pkAuthors.add(0, UserUtils.getUserBean());
                }
                if (Utils.getSize(pkAuthors) < 2) {
                    ToastUtils.showToastRes(HardLiveActivity.this, R.string.link_pk_not_linking);
                    return false;
                }
                getPkController().preparePk(HardLiveActivity.this, pkAuthors);
                return true;
            }
        });
        linkPkAnchorManager.setPkClickListener(new LinkAuchorManager.OnLinkPkClickListener() {
            @Override
            public boolean onPkClick() {
                // Returning true consumes the click and blocks inviting a link while PK info
                // exists.
                if (linkPkAnchorManager != null && linkPkAnchorManager.getPkInfo() != null) {
                    ToastUtils.showToast(HardLiveActivity.this, StringUtils.getString(R.string.link_gift_pking_cant_invite_link));
                    return true;
                } else {
                    return false;
                }
            }
        });
        linkPkAnchorManager.setAuchorLinkListener(new LinkAuchorManager.OnAuchorLinkListener() {

            @Override
            public void onAuthorPrepareSn(boolean isSwitchNormal) {
                handleAuthorPrepareSn(isSwitchNormal);
            }

            @Override
            public void onInvitedAuthorPrepareSn(boolean isSwitchNormal, SlaveLink slaveLink) {
                handleInvitedPrepareSn(isSwitchNormal, slaveLink);
            }

            @Override
            public ViewGroup getContainer() {
                if (liveFragment == null) {
                    return null;
                } else {
                    return liveFragment.getLinkContainer();
                }
            }

            @Override
            public void onCloseFaceu() {
                if (faceuController != null) {
                    faceuController.close();
                }
            }

            @Override
            public void onStopPlay(SlaveLink slaveLink, int renderPos) {
                if (slaveLink != null && slaveLink.guest != null) {
                    if (linkPkAnchorManager != null) {
                        linkPkAnchorManager.onPkAuchorRefused(slaveLink.guest);
                    }
                    if (renderView != null) {
                        renderView.removeLiveByUid(slaveLink.guest.getUid(), 5);
                    }
                    // The mix region is removed under the same isLocalVideoOn condition under
                    // which onStartPlay adds it.
                    if (isLocalVideoOn) {
                        removeMixRegion(slaveLink.guest.getUid());
                    }
                }
            }

            @Override
            public void onStartPlay(SlaveLink slaveLink, int renderPos, Rect rect) {
                String usign = null;
                // usign stays null when the link has no relay or the relay has no usign.
                if (slaveLink.relay != null && slaveLink.relay.getUsign() != null) {
                    usign = slaveLink.relay.getUsign();
                }
                LogManager.getInstance().writeLog(TAG + "onStartPlay() sn = " + slaveLink.sn + ",usign = " + usign);
                if (isLocalVideoOn) {
                    addMixRegion(slaveLink.getGuest().getUid(), slaveLink.sn);
                }
                // Positions from the link manager count from the list without view 0, so adding 1
                // maps them back to the render view's position.
                playVideoInPos(renderPos + 1, "live_chengdu_v2", slaveLink.sn, usign, slaveLink.guest.getUid(), rect, false, false);
                if (renderView != null) {
                    // Sync and sticker stay off while a guest stream plays. The switch-to-normal
                    // paths turn them back on.
                    isSyncing.set(false);
                    renderView.setShowSticker(false);
                }
            }

            @Override
            public boolean isLocked() {
                return isMirrored;
            }
        });
    }

    private void handleAuthorPrepareSn(boolean isSwitchNormal) {
        // Any pending switch back to normal is cancelled on every call, including when a finished
        // PK returns early just below.
        handler.removeCallbacks(switchNormalRunnable);
        LogManager.getInstance().writeLog(TAG + " onAuthorPrepareSn() isSwitchNormal = " + isSwitchNormal);
        if (isPkEnded) {
            return;
        }
        if (!isSwitchNormal) {
            // With an invite pending, queued actions are flushed instead of switching the stream.
            if (isInvitePending) {
                if (linkPkAnchorManager != null) {
                    linkPkAnchorManager.flushPendingActions();
                }
            } else {
                switchLinkStream(false, null);
            }
        } else {
            // Switching back to normal is scheduled after 5 * 60 * 1000 = 300000 ms, which is five
            // minutes.
            handler.postDelayed(switchNormalRunnable, 5 * 60 * 1000);
            if (renderView != null) {
                isSyncing.set(true);
                renderView.setShowSticker(true);
            }
        }
    }

    private void handleInvitedPrepareSn(boolean isSwitchNormal, SlaveLink slaveLink) {
        // A switch to normal is ignored unless an invite is pending. In that case the scheduled
        // runnable is also left in place.
        if (isSwitchNormal && !isInvitePending) {
            return;
        }
        handler.removeCallbacks(switchNormalRunnable);
        boolean ret = true;
        if (!isSwitchNormal) {
            if (slaveLink == null || TextUtils.isEmpty(slaveLink.sn)) {
                // ret is true only when the link itself is null, so the log tells a missing link
                // apart from an empty sn.
                ret = slaveLink == null;
                LogManager.getInstance().writeLog(TAG + " onInvitedAuthorPrepareSn()错误  slaveLink ==null? " + ret);
                return;
            }
            String sn = slaveLink.sn;
            LogManager.getInstance().writeLog(TAG + " onInvitedAuthorPrepareSn() isSwitchNormal = " + isSwitchNormal + ",sn = " + sn);
            switchLinkStream(true, sn);

        } else {
            // Marks the start as a normal one before the link session ends.
            isNormalStart = true;
            LogManager.getInstance().writeLog(TAG + " onInviteAuthorPrepareSn startHardLive()");
            endLinkMicSession();
            if (renderView != null) {
                isSyncing.set(true);
                renderView.setShowSticker(true);
            }
        }
    }

    /**
     * renderView must be set, since it is used without a check. With a worker thread the link
     * engine is required, and a null engine throws instead of falling back to the Player360 type.
     */
    private void playVideoInPos(int currentRenderPos, String channel, String sn, String playUsign, String uid, Rect rect, boolean isVideo, boolean isStream) {
        LivingLog.e(TAG, "playVideoInPos pos=" + currentRenderPos + " sn=" + sn + " uid=" + uid);
        RenderItemInfo itemInfo = new RenderItemInfo();
        if (workerThread != null) {
            QHLiveCloudHostInEngine hostInEngine = workerThread.getHostInEngine();
            if (hostInEngine == null) {
                LivingLog.log(TAG, "playVideoInPos hostInEngine==null");
                throw new NullPointerException("hostInEngine==null");
            }
            renderView.setLinkHostInEngine(hostInEngine);
            itemInfo.renderType = RenderItemInfo.RenderType.PlayerLink;
        } else {
            itemInfo.renderType = RenderItemInfo.RenderType.Player360;
        }
        itemInfo.channel = channel;
        itemInfo.usign = playUsign;
        itemInfo.sn = sn;
        itemInfo.uid = uid;
        renderView.addLive(itemInfo, currentRenderPos, rect, isVideo, isStream);
    }

    private void playPreviewVideoInPos(int currentRenderPos, String channel, String sn, String playUsign, String uid, Rect rect, boolean isVideo, boolean isFrontCamera, boolean isStream) {
        LivingLog.e(LiveProomUtils.TAG, String.format("playPreviewVideoInPos"));
        RenderItemInfo itemInfo = new RenderItemInfo();
        // A local camera preview: the camera facing and the gesture model settings travel with the
        // item.
        itemInfo.renderType = RenderItemInfo.RenderType.LiveGL;
        itemInfo.channel = channel;
        itemInfo.uid = uid;
        itemInfo.frontCamera = isFrontCamera;
        itemInfo.gestureModelPath = GestureManager.getModelPath();
        itemInfo.isGestureFind = GestureManager.getInstance().isEnabled();

        renderView.addLive(itemInfo, currentRenderPos, rect, isVideo, isStream);
    }

    private void initLinkPkListener() {
        linkPkAnchorManager.setPkListener(new LinkPkManager.OnLinPkListener() {

            @Override
            public LinkPkGetPkInfoBean mergePkInfo(LinkPkGetPkInfoBean pkInfoBean) {
                // Incomplete PK info yields null, and liveFragment is not updated.
                if (pkInfoBean == null || pkInfoBean.getContext() == null || pkInfoBean.getContext().getPkinfo() == null) {
                    return null;
                }
                for (LinkPkGetPkInfoBean.ContextBean.PkinfoBean pk : pkInfoBean.getContext().getPkinfo()) {
                    // The host's entry gets the user bean. A matching link, looked up next,
                    // replaces it with the guest bean and link id.
                    if (pk != null && UserUtils.getUserBean() != null && TextUtils.equals(UserUtils.getUserBean().getUid(), pk.getUid())) {
                        pk.setAuchorBean(UserUtils.getUserBean());
                    }
                    if (linkPkAnchorManager != null) {
                        SlaveLink slaveLink = linkPkAnchorManager.getLinkByUid(pk.getUid());
                        if (slaveLink != null) {
                            pk.setAuchorBean(slaveLink.getGuest());
                            pk.setLinkid(slaveLink.getLinkid());
                        }
                    }
                }
                if (liveFragment != null) {
                    liveFragment.setPkInfo(pkInfoBean);
                }
                return pkInfoBean;
            }

            @Override
            public void onAuthorExit(AuchorBean authorBean) {
                // A null author means the result could not be fetched. The interruption toast only
                // appears while a PK is running, and the PK is finished in both cases.
                if (authorBean == null) {
                    ToastUtils.showToast(HardLiveActivity.this, StringUtils.getString(R.string.link_get_result_fail));
                } else {
                    if (getPkController().isPkRunning()) {
                        ToastUtils.showToast(HardLiveActivity.this, StringUtils.getString(R.string.link_pk_interruption));
                    }
                }
                getPkController().finishPk(true);
            }

            @Override
            public void onPkStart(final LinkPkGetPkInfoBean pkInfoBean, boolean tag) {
                // An empty PK info list is ignored, so neither the controller nor the close
                // buttons are touched.
                if (pkInfoBean == null || pkInfoBean.getContext() == null || pkInfoBean.getContext().getPkinfo() == null || pkInfoBean.getContext().getPkinfo().size() <= 0) {
                    return;
                }
                getPkController().startPk(HardLiveActivity.this, pkInfoBean, liveFragment, true);
                if (linkPkAnchorManager != null) {
                    linkPkAnchorManager.setPkController(getPkController());
                    linkPkAnchorManager.hideAllCloseButtons();
                }
            }

            @Override
            public void onPkPunished(final LinkPkGetPkInfoBean pkInfoBean) {
                if (pkInfoBean == null || pkInfoBean.getContext() == null || pkInfoBean.getContext().getPkinfo() == null || pkInfoBean.getContext().getPkinfo().size() <= 0) {
                    return;
                }
                boolean hasProgressBar = getPkController().showPunishment(HardLiveActivity.this, pkInfoBean, liveFragment);
                // The manager takes the controller and hides close buttons only when the
                // punishment view has a progress bar.
                if (hasProgressBar) {
                    if (linkPkAnchorManager != null) {
                        linkPkAnchorManager.setPkController(getPkController());
                        linkPkAnchorManager.hideAllCloseButtons();
                    }
                }
            }

            @Override
            public void onPkUpdated(LinkPkGetPkInfoBean pkInfoBean) {
                getPkController().setPkInfo(pkInfoBean);
                getPkController().refreshViews();
            }

            @Override
            public void onPkStarted() {
                // Marks the controller as inviting and starts the manager's invite timeout
                // together.
                getPkController().setInviting(true);
                if (linkPkAnchorManager != null) {
                    linkPkAnchorManager.startInvitePkTimeout();
                }
            }

            @Override
            public void onPkStartFailed(List<String> failedLives) {
                if (linkPkAnchorManager != null) {
                    linkPkAnchorManager.onInvitePkRequestFailed(failedLives);
                }
            }

            @Override
            public String getCurrentLiveId() {
                return relayInfo.title;
            }
        });
    }
}
