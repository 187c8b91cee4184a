package com.bralefen.live.hard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatLink;
import com.bralefen.bean.chat.ChatPk;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.effvideo.LocalVideoInfo;
import com.bralefen.faceu.ILiveFaceu;
import com.bralefen.focuslottery.LotterySettingManager;
import com.bralefen.gift.MountsManager;
import com.bralefen.kmusic.helper.MusicPlayerDelegate;
import com.bralefen.link.LinkPkAuchorManager;
import com.bralefen.link.LivePkPermissionListener;
import com.bralefen.live.LiveFragment;
import com.bralefen.live.info.LiveRelayInfo;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.main.BanFinish;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushChatLinkWraper;
import com.bralefen.push.bean.PushLianmaiBean;
import com.bralefen.push.bean.PushPKAgainBean;
import com.bralefen.push.bean.PushPKMatchBean;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video_render.IGiftShowListener;
import com.bralefen.video_render.IVideoRenderViewInterface;
import com.bralefen.wallet.MyWalletCache;
import com.prinono.zego.SyncPull;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.lianmaipk.LianmaiPkController;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManager;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManagerProvider;
import com.prinono.zego.lianmaipk.callback.LianmaiPkVideoCoverManager;
import com.prinono.zego.lianmaipk.dialog.PKInviteDialog;
import com.prinono.zego.lianmaipk.util.LianmaiPkUtil;
import com.welsatix.effect.MTDrawVideoEffect;
import com.utils.base.BaseEsAACRecord;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Hosts the hard live session. It routes link and PK push messages and chat events to the link
 * manager and the live fragment. It also serves as the PK manager, provider and video cover
 * manager for LianmaiPkController.
 */
public class HardLiveActivity extends BaseFragmentActivity implements WeakHandler.IHandler, ILiveFaceu, MountsManager.MountCallBack, MusicPlayerDelegate, BanFinish.BanFinishCallBack, MyWalletCache.GetMyWalletListener, LianmaiPkManager, LianmaiPkManagerProvider, LianmaiPkVideoCoverManager, MTDrawVideoEffect.DrawVEffectListener {
    public static final int MSG_LIVE_STATUS = 5;
    public static final int MSG_LIVE_INFO = 6;
    public static boolean sLiving;
    public static final int REQUEST_CODE_DEFAULT = 1;
    public static final int MODE_NONE = -1;
    public static final int MODE_ERROR = -2;
    public static final int MODE_NORMAL = 0;
    public static final int MODE_LINK = 1;
    public static final int MODE_PK = 2;
    public static final String HARD_LIVE_ERROR_NUM = "hard_live_error_num";
    public static final int ORIENTATION_PORTRAIT = 0;
    public static final int ORIENTATION_LANDSCAPE = 1;
    int previewWidth;
    int previewHeight;
    ByteBuffer frameBuffer;
    private LinkPkAuchorManager linkPkManager;
    private LianmaiPkController pkController;
    LiveFragment liveFragment;
    private IVideoRenderViewInterface renderView;
    /**
     * Holds one of the MODE_ constants and starts at MODE_NONE (-1).
     */
    private int hardLiveMode = -1;
    private WeakHandler handler = new WeakHandler(this);
    protected LiveLayoutManager layoutManager = new LiveLayoutManager();
    private boolean isLandscape = false;
    int cameraId = 1;
    ScreenBroadcastReceiver screenReceiver = new ScreenBroadcastReceiver();
    public int outputWidth = 750;
    public int outputHeight = 668;
    float cameraZoom = 0.0F;
    boolean firstPreview = true;
    /**
     * 819200 is 800 × 1024.
     */
    int videoBitrate = 819200;
    int errorCount = 0;
    boolean audioRecordStarted = false;
    BaseEsAACRecord aacRecord = null;
    AtomicBoolean audioRunning = new AtomicBoolean(false);
    byte[] audioLock = new byte[1];
    int audioFrameCount = 0;
    String liveTitle = "";
    private LiveRelayInfo liveRelayInfo = new LiveRelayInfo();
    boolean norraTroStarted = false;
    boolean norraTroPaused = false;
    ArrayList<LocalVideoInfo> localVideoList = new ArrayList<>();
    private boolean isLinkBusy = false;

    /**
     * Push messages arrive here on the main thread through EventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BasePushMessage message) {
        // Types in this list are handled below according to the bean class they arrive as. Any
        // other type reaches only the checks for 132, 133 and 103 and is otherwise ignored. A
        // listed type whose message is neither a PushLianmaiBean nor a LinkPkGetPkInfoBean does
        // nothing.
        if(message.mType != 53 && message.mType != 54 && message.mType != 56 && message.mType != 76 && message.mType != 61 && message.mType != 101 && message.mType != 99 && message.mType != 100 && message.mType != 102 && message.mType != 62 && message.mType != 106 && message.mType != 109 && message.mType != 107 && message.mType != 111 && message.mType != 108) {
            if(message.mType == 132) {
                // Passed on only when it arrives as a PushPKMatchBean and a manager exists.
                if((message instanceof PushPKMatchBean) && this.linkPkManager != null) {
                    this.linkPkManager.onPushPkMatch((PushPKMatchBean) message);
                }

                return;
            }

            if(message.mType == 133) {
                // Without a manager or relay info, the push is ignored.
                if((message instanceof PushPKAgainBean) && this.linkPkManager != null && this.liveRelayInfo != null) {
                    PushPKAgainBean bean = (PushPKAgainBean) message;
                    String rand_partner = bean.guest;
                    // The partner is whichever side is not the current user. If we are the guest
                    // it is the author, otherwise it is the guest. An empty partner id starts
                    // nothing.
                    if(TextUtils.equals(rand_partner, UserUtils.getUserId())) {
                        rand_partner = bean.author;
                    }

                    if(!TextUtils.isEmpty(rand_partner)) {
                        this.linkPkManager.quickStartLinkPk(this.liveRelayInfo.liveId, rand_partner);
                    }
                }

                return;
            }

            if(message.mType == 103) {
                LogManager.getInstance().log("LinkPkAuchorManager, push------TYPE_LIANMAI_INVITE_CONNECT");
                if((message instanceof PushChatLinkWraper)) {
                    PushChatLinkWraper wraper = (PushChatLinkWraper) message;
                    if(this.linkPkManager != null) {
                        this.linkPkManager.setQuickPk(wraper.isQuickPk());
                        // For a quick PK, status 2 and the connected flag are set before
                        // tryQuickStartPk runs, so they are already in place when it starts.
                        if(wraper.isQuickPk()) {
                            this.linkPkManager.setPkStatus(2);
                            this.linkPkManager.setLinkConnected(true);
                        }

                        this.linkPkManager.tryQuickStartPk(true);
                    }
                }

                return;
            }
        } else if((message instanceof PushLianmaiBean)) {
            PushLianmaiBean bean = (PushLianmaiBean) message;
            // Pushes for another live are dropped only once our live id is known. While it is
            // empty, every push is accepted.
            if(!TextUtils.isEmpty(this.liveRelayInfo.liveId) && !this.liveRelayInfo.liveId.equals(bean.liveid)) {
                return;
            }

            // Every accepted push refreshes the link state and hides the fly bar first. Type 53
            // then shows the bar again.
            if(this.linkPkManager != null) {
                this.linkPkManager.refreshLinkState();
            }

            if(this.liveFragment != null) {
                this.liveFragment.hideFlyBar();
            }

            switch(message.mType) {
                case 53:
                    if(this.liveFragment != null) {
                        this.liveFragment.showFlyBar();
                    }

                    return;
                default:
                    // Type 56 skips to the cancel handling after this block. Type 54 and the
                    // listed PK-info types end at the inner default and are only logged.
                    if(message.mType != 56) {
                        if(message.mType == 76) {
                            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.live_the_other_party_canceled, new Object[0]));
                            if(bean == null) {
                                return;
                            }

                            // Type 76 removes the pending link by guest and apply id.
                            SlaveLink canceledLink = new SlaveLink();
                            canceledLink.setGuest(bean.guest);
                            canceledLink.setApplyid(bean.applyid);
                            if(this.linkPkManager != null) {
                                this.linkPkManager.removeLink(canceledLink);
                            }

                            return;
                        }

                        switch(message.mType) {
                            case 61:
                                if(this.linkPkManager != null) {
                                    SlaveLink pkLink = new SlaveLink();
                                    pkLink.setGuest(bean.author);
                                    pkLink.setInviteid(bean.inviteid);
                                    pkLink.setTime_limit(bean.time_limit);
                                    pkLink.setTopic(bean.topic);
                                    pkLink.setPunish(bean.punish);
                                    pkLink.setPk_type(bean.pk_type);
                                    pkLink.setAward_percent(bean.award_percent);
                                    // A random PK invite goes through requestApply. It skips the
                                    // lottery permission check and leaves open panels as they are.
                                    if(bean.rand_pk) {
                                        this.linkPkManager.requestApply(pkLink);
                                        return;
                                    } else {
                                        this.linkPkManager.startLinkPk(pkLink, bean.pk, new LivePkPermissionListener() {
                                            @Override
                                            public boolean hasPkPermission() {
                                                // PK is refused while a lottery runs: the tip is
                                                // shown and false is returned.
                                                if(HardLiveActivity.this.liveFragment != null && HardLiveActivity.this.liveFragment.isLotteryRunning()) {
                                                    ToastUtils.showToast(BaseApplication.getContext(), LotterySettingManager.CANT_PK_TIP);
                                                    return false;
                                                } else {
                                                    return true;
                                                }
                                            }
                                        }, this.isLandscape);
                                        if(bean.pk && this.liveFragment != null) {
                                            this.liveFragment.dismissPanels();
                                        }

                                        return;
                                    }
                                }

                                return;
                            case 62:
                                if(this.linkPkManager != null) {
                                    this.linkPkManager.onRemoteStopLink();
                                }

                                return;
                            case 99:
                                ToastUtils.showToast(this, StringUtils.getString(R.string.live_anchor_already_cancel_invitation, new Object[0]));
                                if(bean == null) {
                                    return;
                                }

                                // Type 99 removes the link by author and invite id and closes the
                                // invite dialog.
                                SlaveLink cancelInviteLink = new SlaveLink();
                                cancelInviteLink.setGuest(bean.author);
                                cancelInviteLink.setInviteid(bean.inviteid);
                                if(this.linkPkManager != null) {
                                    this.linkPkManager.removeLink(cancelInviteLink);
                                    this.linkPkManager.dismissInviteDialog();
                                }

                                return;
                            case 100:
                                if(this.linkPkManager != null) {
                                    this.linkPkManager.onLianmaiInvite(bean);
                                }

                                return;
                            case 101:
                                if(!bean.pk) {
                                    ToastUtils.showToast(this, StringUtils.getString(R.string.live_received_invitation, new Object[0]));
                                }

                                SlaveLink invitedLink = new SlaveLink();
                                invitedLink.setGuest(bean.guest);
                                invitedLink.setInviteid(bean.inviteid);
                                invitedLink.setLiveid(bean.liveid);
                                invitedLink.setSn(bean.sn);
                                if(this.linkPkManager != null) {
                                    this.linkPkManager.setQuickPk(bean.pk);
                                    // The PK status is set from the two flags before the busy
                                    // check, so it changes even when the invite is refused. A
                                    // random PK gives 14, another PK gives 2, and no PK gives 0.
                                    if(bean.pk) {
                                        if(bean.rand_pk) {
                                            this.linkPkManager.setPkStatus(14);
                                        } else {
                                            this.linkPkManager.setPkStatus(2);
                                        }
                                    } else {
                                        this.linkPkManager.setPkStatus(0);
                                    }

                                    // While busy, the invite is refused and no link is added or
                                    // panel updated.
                                    if(this.isLinkBusy) {
                                        this.linkPkManager.refuseInvite(invitedLink);
                                    } else {
                                        this.linkPkManager.addLink(invitedLink, 1);
                                        this.updateLinkPanel(false);
                                    }
                                }

                                return;
                            case 102:
                                if(this.linkPkManager != null) {
                                    SlaveLink acceptedLink = new SlaveLink();
                                    // Here the other side is taken from the author, whereas type
                                    // 101 takes the guest.
                                    acceptedLink.setGuest(bean.author);
                                    acceptedLink.setInviteid(bean.inviteid);
                                    acceptedLink.setLiveid(bean.liveid);
                                    acceptedLink.setSn(bean.sn);
                                    this.linkPkManager.setQuickPk(bean.pk);
                                    this.linkPkManager.addLink(acceptedLink, 2);
                                    this.updateLinkView(false, acceptedLink);
                                }

                                return;
                            default:
                                LivingLog.log("lianmai", "BasePushMessage default");
                                return;
                        }
                    }

                    // Reached only for type 56, which falls out of the switch above. It removes
                    // the link by guest and apply id, the same way type 76 does.
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.live_the_other_party_canceled, new Object[0]));
                    if(bean == null) {
                        return;
                    }

                    SlaveLink link = new SlaveLink();
                    link.setGuest(bean.guest);
                    link.setApplyid(bean.applyid);
                    if(this.linkPkManager != null) {
                        this.linkPkManager.removeLink(link);
                    }

                    return;
            }
        } else if((message instanceof LinkPkGetPkInfoBean)) {
            LinkPkGetPkInfoBean bean = (LinkPkGetPkInfoBean) message;
            switch(message.mType) {
                case 106:
                    // Fast-start PK info is applied directly with no dialog. While a PK is already
                    // running, the info is only synced.
                    if(bean.isFastStart()) {
                        if(this.linkPkManager != null) {
                            this.linkPkManager.updatePkInfo(bean);
                        }

                        return;
                    }

                    if(this.linkPkManager != null && this.linkPkManager.isLianmaiPkRunning()) {
                        this.linkPkManager.syncPkInfo(bean);
                        return;
                    }

                    // Otherwise the invite dialog decides. Rejecting only syncs the info.
                    // Accepting applies it and starts the PK, unless a lottery is running, in
                    // which case it only syncs.
                    PKInviteDialog.InvitedListener listener = new PKInviteDialog.InvitedListener() {
                        @Override
                        public void onReject(int errorCode) {
                            if(HardLiveActivity.this.linkPkManager == null) {
                                return;
                            }

                            HardLiveActivity.this.linkPkManager.syncPkInfo(bean);
                        }

                        @Override
                        public void onAccept(int code) {
                            if(HardLiveActivity.this.linkPkManager == null) {
                                return;
                            }

                            if(HardLiveActivity.this.liveFragment != null && HardLiveActivity.this.liveFragment.isLotteryRunning()) {
                                ToastUtils.showToast(BaseApplication.getContext(), LotterySettingManager.CANT_PK_TIP);
                                HardLiveActivity.this.linkPkManager.syncPkInfo(bean);
                                return;
                            }

                            HardLiveActivity.this.linkPkManager.updatePkInfo(bean);
                            HardLiveActivity.this.linkPkManager.onPkAccepted();
                        }
                    };
                    LianmaiPkController.showInviteDialog(this, LianmaiPkUtil.toInvitedInfo(bean), this.liveFragment.getGuestContainer(), listener, this.isLandscape);
                    if(this.liveFragment != null) {
                        this.liveFragment.dismissPanels();
                    }

                    return;
                case 107:
                    // If the PK is not ready, only the layout changes: an equal split in
                    // landscape, different sizes in portrait.
                    if(this.linkPkManager != null && this.linkPkManager.checkPkReady(bean, "pk-livepush-ready")) {
                        this.linkPkManager.onPkStart(bean, true);
                    } else {
                        if(this.layoutManager == null) {
                            return;
                        }

                        if(this.isLandscape) {
                            this.layoutManager.switchLayout(LiveLayoutManager.LayoutType.LAND_SPLIT_EQUAL);
                        } else {
                            this.layoutManager.switchLayout(LiveLayoutManager.LayoutType.PORTAL_DIFFERENT_SIZE);
                        }
                    }

                    return;
                case 108:
                    // Both 108 and 109 hide the PK view even when the bean has no player.
                    this.getPkController().setPkViewShown(false);
                    if(bean != null && bean.getPlayer() != null) {
                        if(this.linkPkManager != null) {
                            SlaveLink pkUser = this.linkPkManager.getLinkByPlayer(bean.getPlayer());
                            if(pkUser != null) {
                                ToastUtils.showCustomToast(this, pkUser.getGuest().nickname + StringUtils.getString(R.string.live_refuse_pk, new Object[0]), false);
                            }

                            // Type 108 resets the PK status as well as cancelling the invite
                            // timeout. Type 109 only cancels the timeout.
                            this.linkPkManager.resetPkStatus();
                            this.linkPkManager.cancelInvitePkTimeout();
                        }

                        return;
                    }

                    return;
                case 109:
                    this.getPkController().setPkViewShown(false);
                    if(bean != null && bean.getPlayer() != null) {
                        if(this.linkPkManager != null) {
                            SlaveLink pkUser = this.linkPkManager.getLinkByPlayer(bean.getPlayer());
                            // No toast is shown in PK-again mode.
                            if(pkUser != null && !this.linkPkManager.isPkAgainMode()) {
                                ToastUtils.showCustomToast(this, pkUser.getGuest().nickname + StringUtils.getString(R.string.live_receive_pk, new Object[0]), false);
                            }

                            this.linkPkManager.cancelInvitePkTimeout();
                        }

                        return;
                    }

                    return;
                case 111:
                    if(this.linkPkManager != null && bean != null) {
                        if(bean.isStopPk()) {
                            this.linkPkManager.onPkFinish(bean, false);
                        } else {
                            // A non-empty dialog uid hides that user's bubble before the finish is
                            // handled.
                            if (!TextUtils.isEmpty(bean.dialog)) {
                                this.linkPkManager.hideBubbleForUid(bean.dialog);
                            }
                            this.linkPkManager.onPkFinish(bean, true);
                        }
                    }

                    // PK info on the fragment is cleared for type 111 even without a manager.
                    if(this.liveFragment != null) {
                        this.liveFragment.setPkInfo((LinkPkGetPkInfoBean) null);
                    }

                    return;
                default:
                    return;
            }
        }

    }

    /**
     * Chat events arrive here on the main thread through EventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BaseChat chat) {
        // A case whose chat is not of the expected class breaks out of the switch and does
        // nothing.
        switch(chat.type) {
            case 55:
            case 103:
                if(chat instanceof ChatLink) {
                    ChatLink chatLink = (ChatLink) chat;
                    if(this.linkPkManager != null) {
                        LogManager.getInstance().log("LinkPkAuchorManager chat -----103--pk:" + chatLink.pk + ", rand_pk:" + chatLink.rand_pk + ", chatType:" + chat.type);
                        this.linkPkManager.setQuickPk(chatLink.pk);
                        // A PK link chat sets status 2 before the connected lists are applied.
                        if(chatLink.pk) {
                            this.linkPkManager.setPkStatus(2);
                        }

                        this.linkPkManager.onLinkListConnected(chatLink.masterList, chatLink.slaveList);
                        this.linkPkManager.refreshLinkState();
                    }

                    this.showChatText(chatLink);
                    return;
                }
                break;
            case 57:
            case 58:
                if(chat instanceof ChatLink) {
                    ChatLink chatLink = (ChatLink) chat;
                    if(this.linkPkManager != null) {
                        this.linkPkManager.onLinkListUpdated(chatLink.masterList, chatLink.slaveList);
                        this.linkPkManager.refreshLinkState();
                    }

                    this.showChatText(chatLink);
                    return;
                }
                break;
            case 107:
                if(chat instanceof ChatPk) {
                    ChatPk chatPk = (ChatPk) chat;

                    if (chatPk != null) {

                        // The link_pk version is synced only when it is non-zero and the PK info
                        // belongs to this live. A missing or different live id skips the sync but
                        // not the start check below.
                        if (chatPk.pkInfoBean != null && chatPk.version != 0 && TextUtils.equals(this.liveRelayInfo.liveId, chatPk.pkInfoBean.getLiveid())) {
                            SyncPull.getInstance().syncVersions(liveRelayInfo.liveId, new ConcurrentHashMap<String, Long>() {
                                {
                                    this.put("link_pk", chatPk.version);
                                }
                            });
                        }

                        if(this.linkPkManager != null && this.linkPkManager.checkPkReady(chatPk.pkInfoBean, "pk-livechat-ready")) {
                            this.linkPkManager.onPkStart(chatPk.pkInfoBean, true);
                        }
                    }
                    return;
                }
                break;
            case 111:
                if(chat instanceof ChatPk && this.linkPkManager != null) {
                    ChatPk chatPk = (ChatPk) chat;

                    if (chatPk != null) {

                        // Same version sync as for type 107. The finish below runs whether or not
                        // the sync happened.
                        if (chatPk.pkInfoBean != null && chatPk.version != 0 && TextUtils.equals(this.liveRelayInfo.liveId, chatPk.pkInfoBean.getLiveid())) {
                            SyncPull.getInstance().syncVersions(liveRelayInfo.liveId, new ConcurrentHashMap<String, Long>() {
                                {
                                    this.put("link_pk", chatPk.version);
                                }
                            });
                        }
                    }

                    if(chatPk.isStopPk()) {
                        this.linkPkManager.onPkFinish(chatPk.pkInfoBean, false);
                    } else {
                        this.linkPkManager.onPkFinish(chatPk.pkInfoBean, true);
                    }
                }

                // Cleared for every type 111 chat, even one that is not a ChatPk or arrives
                // without a manager.
                if(this.liveFragment != null) {
                    this.liveFragment.setPkInfo((LinkPkGetPkInfoBean) null);
                }

                return;
            case 98:
                // Type 98 link chats are handed over whole to the manager.
                if(chat instanceof ChatLink && this.linkPkManager != null) {
                    this.linkPkManager.handleLinkChat((ChatLink) chat);
                }
                return;
            default:
                LivingLog.log("lianmai", "ChatBean default");
        }
    }

    /**
     * The message is dropped when there is no fragment.
     */
    private void showChatText(BaseChatText chatText) {
        if(this.liveFragment != null) {
            this.liveFragment.addChatMessage(chatText);
        }

    }

    /**
     * Built once on first use under the class-wide lock, then wired to this activity as its PK
     * manager.
     */
    private LianmaiPkController getPkController() {

        if (pkController == null) {

            synchronized (HardLiveActivity.class) {
                if (pkController == null) {
                    pkController = new LianmaiPkController();
                    pkController.setManager((LianmaiPkManager) this);
                    pkController.setCountDownOverListener(new LianmaiPkController.OnCountDownOverListener() {
                        private static final int NOTIFY_DELAY_MS = 2000;

                        @Override
                        public void onCountDownOver() {


                            if(HardLiveActivity.this.linkPkManager == null) {
                                return;
                            }
                            // Live status is reported as false 2000 ms after the count-down ends,
                            // using the live id current at that moment.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    linkPkManager.notifyPkLiveStatus(liveRelayInfo.liveId, false);
                                }
                            }, NOTIFY_DELAY_MS);
                        }

                        @Override
                        public void onPkAgain(LinkPkGetPkInfoBean bean) {

                            if (linkPkManager == null || bean == null) {
                                return;
                            }
                            // The PK-again dialog opens only when both a manager and a bean exist.
                            linkPkManager.showPkAgainDialog(bean);
                        }

                        @Override
                        public void onPkStop() {
                            if(HardLiveActivity.this.linkPkManager != null) {
                                HardLiveActivity.this.linkPkManager.stopPkManager();
                            }

                        }
                    });
                }
            }
        }
        return pkController;
    }

    @Override
    public void showMounts(String mounts, IGiftShowListener listener) {
        // The listener is attached before the show starts, so it is in place for the whole show.
        if(this.renderView != null) {
            this.renderView.setMountsListener(listener);
            this.renderView.showMounts(mounts);
        }

    }

    @Override
    public void stopMounts() {
        if(this.renderView != null) {
            this.renderView.stopMounts();
        }

    }


    @Override
    public void onLinkStateChanged(String uid, boolean connected) {

    }

    @Override
    public void onLinkError(int code, String message) {

    }

    /**
     * The activity serves as its own PK manager.
     */
    @Override
    public LianmaiPkManager getPkManager() {
        return this;
    }

    @Override
    public boolean isInPk() {
        return false;
    }

    @Override
    public void resetPk() {

    }

    public void release() {

    }

    @Override
    public boolean isPkEnded() {
        return false;
    }

    @Override
    public String getPkId() {
        return null;
    }

    @Override
    public void onDrawVEffectError(int errorType, String what) {

    }

    /**
     * The activity also serves as its own video cover manager.
     */
    @Override
    public LianmaiPkVideoCoverManager getVideoCoverManager() {
        return this;
    }

    public void onLiveStop() {

    }

    public class PhoneStatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action other than an outgoing call marks audio capture as started.
            if(!intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
                HardLiveActivity.this.norraTroStarted = true;
            }

        }
    }

    class ScreenBroadcastReceiver extends BroadcastReceiver {
        private String action = null;

        private ScreenBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            this.action = intent.getAction();
            if ("android.intent.action.SCREEN_ON".equals(this.action)) {

            } else if ("android.intent.action.SCREEN_OFF".equals(this.action)) {

                // Only PK mode reacts to the screen turning off, by finishing with replay. Other
                // modes do nothing here.
                switch (HardLiveActivity.this.hardLiveMode) {
                    case HardLiveActivity.MODE_NORMAL:

                        break;
                    case HardLiveActivity.MODE_PK:
                        finishWithReplay();

                        break;
                    default:
                        break;
                }
            } else if ("android.intent.action.USER_PRESENT".equals(this.action)) {

            }

        }
    }
}
