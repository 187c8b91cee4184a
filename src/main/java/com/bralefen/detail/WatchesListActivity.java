package com.bralefen.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.bralefen.R;
import com.bralefen.base.AppPageManager;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.ChatGuard;
import com.bralefen.bean.chat.ChatLink;
import com.bralefen.bean.chat.ChatPk;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.refactor.ChatPushSupport;
import com.bralefen.detail.refactor.DataSupport;
import com.bralefen.detail.refactor.LayoutDispatchBase;
import com.bralefen.detail.refactor.ModeDispatch;
import com.bralefen.detail.refactor.SyncPullSupport;
import com.bralefen.detail.refactor.livefeature.link.LinkWatchWrapper;
import com.bralefen.detail.refactor.livefeature.link.LinkWatchWrapperListener;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.guard.callbacks.GuardListener;
import com.bralefen.link.LinkManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.proom.ProomEnterDialog;
import com.bralefen.proom.ProomPlayActivity;
import com.bralefen.push.notification.PushBeanNew;
import com.bralefen.redpacket.request.WorldRedPackageManager;
import com.bralefen.utils.StringUtils;
import com.prinono.zego.HostSyncPull;
import com.prinono.zego.LivingRoomRequestManager;
import com.prinono.zego.MaixuManager;
import com.prinono.zego.PlayView;
import com.prinono.zego.SyncPull;
import com.prinono.zego.bean.HostSyncPullBean;
import com.prinono.zego.bean.LiveRoomConfigBean;
import com.prinono.zego.bean.SyncPullBean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The live room a viewer watches. Feeds, pushes, H5 links and jumps open it through WatchIntent,
 * with either the room's feed or its live id; the room's layouts run through ModeDispatch and
 * show the room in its PlayView.
 */
public class WatchesListActivity extends BaseFragmentActivity {

    public static final String EXTRA_FEED = "feed";
    public static final String EXTRA_LIVE_ID = "relateid";
    public static final String EXTRA_FEED_ID = "feed_id";
    public static final String EXTRA_SOURCE = "source";
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_FROM_MAIN = "from_main";
    public static final String EXTRA_AUTO_PLAY = "auto_play";
    public static final String EXTRA_AUTHOR_NAME = "author_name";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_COVER = "cover";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_WORLD_GIFT = "world_gift";
    public static final String EXTRA_SKILL_NAME = "skill_name";
    public static final String EXTRA_EXTRA_FLAG = "extra_flag";
    public static final String EXTRA_PUSH = "push";
    public static final String EXTRA_POSITION = "position";
    public static final String EXTRA_CHANNEL = "channel";
    public static final String EXTRA_POS_NUM = "pos_num";
    public static final String EXTRA_SHOW_LIVE = "show_live";
    public static final String EXTRA_JUMP_MAIN = "jump_main";
    public static final String EXTRA_KEYWORD = "keyword";
    public static final String EXTRA_ROLL = "roll";
    public static final String EXTRA_CATE = "cate";
    public static final String EXTRA_SLIDE = "slide";

    private ModeDispatch modeDispatch;
    private PlayView playView;
    private LinkManager linkManager;
    private LiveFeed liveFeed;
    private String liveId;
    private ChatPushSupport chatPushSupport;
    private SyncPullSupport syncPullSupport;
    private DataSupport dataSupport;
    private LinkWatchWrapper linkWatchWrapper;
    private LivingRoomRequestManager roomRequestManager;
    private MaixuManager maixuManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watches_list);
        playView = (PlayView) findViewById(R.id.play_view);
        readIntent(getIntent());
        modeDispatch = new ModeDispatch();
        modeDispatch.switchMode(false);
        LayoutDispatchBase layout = modeDispatch.getCurrentLayout();
        if (liveFeed != null) {
            layout.onLiveFeedChanged(liveFeed, false);
        }
        layout.showView(playView);
        layout.onLiveFeed(liveFeed);
        buildRoomSupports();
        if (liveFeed != null && liveFeed.author != null) {
            enterRoom();
        } else {
            // Opened by its live id only: the room's feed and anchor come first.
            dataSupport.requestFeed(liveId, false);
        }
    }

    /** The room's chat, sync pull, data, link and room-info parts, joined to the current layout. */
    private void buildRoomSupports() {
        maixuManager = new MaixuManager();
        chatPushSupport = new ChatPushSupport(this);
        chatPushSupport.setMaixuManager(maixuManager);
        chatPushSupport.setDispatchManager(modeDispatch.getMessageDispatcher());
        chatPushSupport.registerEventBus();
        // The world red packets of the room's chat (type 145) go to the packet manager.
        WorldRedPackageManager.getInstance().registerChatBus();
        syncPullSupport = new SyncPullSupport(new SyncPullSupport.SyncSupportListener() {
            @Override
            public void onSyncPull(String key, SyncPullBean bean) {
                if (modeDispatch.getCurrentLayout() != null) {
                    modeDispatch.getCurrentLayout().onSync(key, bean);
                }
            }
        }, new SyncPullSupport.HostSyncSupportListener() {
            @Override
            public void onHostSyncPull(String key, HostSyncPullBean bean) {
                if (modeDispatch.getCurrentLayout() != null) {
                    modeDispatch.getCurrentLayout().onHostSync(key, bean);
                }
            }
        });
        syncPullSupport.registerListeners();
        dataSupport = new DataSupport();
        dataSupport.setFeedInfoListener(new DataSupport.OnGetFeedInfoListener() {
            @Override
            public void onFeedStarted() {
            }

            @Override
            public void onFeedFailed(int errno, String error, boolean isFirst) {
            }

            @Override
            public void onFeedLoaded(BaseFocusFeed feed, String relateId, boolean isFirst) {
                if (feed instanceof LiveFeed && ((LiveFeed) feed).author != null && modeDispatch.getCurrentLayout() != null) {
                    liveFeed = (LiveFeed) feed;
                    modeDispatch.getCurrentLayout().onLiveFeedChanged(liveFeed, false);
                    modeDispatch.getCurrentLayout().onLiveFeed(liveFeed);
                    enterRoom();
                }
            }
        });
        // The anchor's pocket reply goes to the layout as its json data: its red packet group watches the anchor's packets.
        dataSupport.setPocketListener(new DataSupport.OnGetPocketListener() {
            @Override
            public void onPocketLoaded(String uid, JSONObject jsonObject) {
                if (modeDispatch.getCurrentLayout() != null) {
                    modeDispatch.getCurrentLayout().onJsonData(uid, jsonObject);
                }
            }

            @Override
            public void onPocketFailed(int errno, String error, String uid) {
            }
        });
        roomRequestManager = new LivingRoomRequestManager();
        roomRequestManager.setCallBack(new LivingRoomRequestManager.RequestManagerCallBack() {
            @Override
            public void onConfigLoaded(LiveRoomConfigBean liveRoomConfigBean) {
                if (modeDispatch.getCurrentLayout() != null && liveRoomConfigBean != null) {
                    modeDispatch.getCurrentLayout().onRoomConfig(liveRoomConfigBean);
                }
            }

            @Override
            public void onConfigFailed() {
            }
        });
        linkWatchWrapper = new LinkWatchWrapper(linkListener);
        linkWatchWrapper.setRenderView(playView.videoRenderView);
        linkWatchWrapper.bindViews(playView.linkViewsGroup, playView.pkViewsGroup);
        linkWatchWrapper.setLayoutManager(playView.getLiveLayoutManager());
        // The room's link and PK messages go to the link wrapper (onEventMainThread).
        EventBusManager.getInstance().getEventBus().register(this);
        playView.videoRenderView.init(this);
    }

    /**
     * Joins the room of the known feed: its chat room and audience pull, its sync pull, its
     * room-info request, the guard of its anchor and the anchor's stream in the player.
     */
    private void enterRoom() {
        chatPushSupport.setLiveState(modeDispatch.getCurrentLayout().getStateBean());
        chatPushSupport.joinRoom(null);
        maixuManager.start(liveId, 0L);
        syncPullSupport.setRelateId(liveId);
        syncPullSupport.setHostRelateId(liveFeed.author.uid);
        startSyncPull();
        roomRequestManager.setLiveId(liveId);
        roomRequestManager.setAuthorId(liveFeed.author.uid);
        roomRequestManager.requestLiveRoomConfig();
        dataSupport.requestPocket(liveFeed.author.uid);
        playView.guardManager.setCurrentUid(liveFeed.author.uid);
        playView.guardManager.setGuardListener(guardListener);
        playView.guardManager.requestGuardInfo(liveFeed.author);
        // The link and PK managers need the anchor; a switched room gets new ones.
        linkWatchWrapper.releaseWatchManager();
        linkWatchWrapper.initManagers();
        linkWatchWrapper.renderRemoteUi(liveFeed.author.uid, liveFeed.getSn());
    }

    /** The room's sync pull for its live id (the types SyncPull hands on) and the host's, keyed by the anchor. */
    private void startSyncPull() {
        Map<String, Long> types = new HashMap<String, Long>();
        types.put(SyncPull.SyncPullType.H5_WAN, 0L);
        types.put(SyncPull.SyncPullType.ROOM_NOTICE, 0L);
        types.put(SyncPull.SyncPullType.LINK_MIC, 0L);
        SyncPull.getInstance().start(liveId, types);
        Map<String, Long> hostTypes = new HashMap<String, Long>();
        hostTypes.put(HostSyncPull.SyncPullType.BUFF_PRICE, 0L);
        HostSyncPull.getInstance().updateKey(liveFeed.author.uid, hostTypes);
    }

    /**
     * This room's link (98) and PK (107 start, 111 update or end) messages go to the link wrapper,
     * as the broadcasting screen hands them to its link manager.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BaseChat chat) {
        if (linkWatchWrapper == null || !TextUtils.equals(chat.roomId, liveId)) {
            return;
        }
        if (chat.type == 98 && chat instanceof ChatLink) {
            linkWatchWrapper.onLinkClosed((ChatLink) chat);
        } else if (chat.type == 107 && chat instanceof ChatPk) {
            linkWatchWrapper.isPkAllowed((ChatPk) chat);
        } else if (chat.type == 111 && chat instanceof ChatPk) {
            linkWatchWrapper.onPkStarted((ChatPk) chat, false);
        }
    }

    /** A tap on the guard sofa's occupy button opens the gift panel, where the guard is bought. */
    private final GuardListener guardListener = new GuardListener() {
        @Override
        public void onGuardReceived(ChatGuard bean) {
        }

        @Override
        public void onGuardUpdated(ChatGuard bean) {
        }

        @Override
        public void onGuardExpired(ChatGuard bean) {
        }

        @Override
        public void onOccupyClicked() {
            openGiftPanel();
        }

        @Override
        public void onOccupyChanged(boolean shown) {
        }

        @Override
        public void onShown() {
        }

        @Override
        public void onDismissed() {
        }
    };

    /** What the link wrapper asks of the watched room: its stream (sn, usign, channel), its anchor and state. */
    private final LinkWatchWrapperListener linkListener = new LinkWatchWrapperListener() {
        @Override
        public void onPlayStarted() {
        }

        @Override
        public void onPlayCompleted() {
        }

        @Override
        public boolean isLinkMode() {
            return false;
        }

        @Override
        public boolean isLinkEnabled() {
            return true;
        }

        @Override
        public boolean isHostLive() {
            return false;
        }

        @Override
        public boolean isMuted() {
            return false;
        }

        @Override
        public void setAudioMuted(boolean isMuted) {
        }

        @Override
        public void onLinkStopped() {
        }

        @Override
        public void onLinkSwitched() {
        }

        @Override
        public void onLinkCancelled() {
        }

        @Override
        public String getUserId() {
            return liveFeed != null ? liveFeed.getSn() : "";
        }

        @Override
        public String getLiveId() {
            return liveFeed != null && liveFeed.relay != null ? liveFeed.relay.getUsign() : "";
        }

        @Override
        public String getStreamId() {
            return liveId;
        }

        @Override
        public String getLinkId() {
            return liveId;
        }

        @Override
        public void onPlayUrlChanged(String url, String backgroundUrl) {
        }

        @Override
        public AuchorBean getAnchorInfo() {
            return liveFeed != null ? liveFeed.author : null;
        }

        @Override
        public void setLoading(boolean bLoading) {
        }

        @Override
        public void setVideoVisible(boolean bVisible) {
        }

        @Override
        public void setBarrageEnabled(boolean isEnabled) {
        }

        @Override
        public void onTitleChanged(String title) {
        }

        @Override
        public String getCoverUrl() {
            return liveFeed != null && liveFeed.relay != null ? liveFeed.relay.channel : "";
        }

        @Override
        public Context getContext() {
            return WatchesListActivity.this;
        }

        @Override
        public boolean isPlaying() {
            return true;
        }

        @Override
        public boolean isFinishing() {
            return WatchesListActivity.this.isFinishing();
        }

        @Override
        public boolean isWatching() {
            return true;
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        chatPushSupport.leaveRoom();
        readIntent(intent);
        modeDispatch.getCurrentLayout().onLiveFeedSwitched(liveFeed);
        if (liveFeed != null && liveFeed.author != null) {
            enterRoom();
        } else {
            dataSupport.requestFeed(liveId, false);
        }
    }

    private void readIntent(Intent intent) {
        liveFeed = (LiveFeed) intent.getParcelableExtra(EXTRA_FEED);
        liveId = liveFeed != null ? liveFeed.relateid : intent.getStringExtra(EXTRA_LIVE_ID);
    }

    public String getLiveId() {
        return liveId;
    }

    public LiveFeed getLiveFeed() {
        return liveFeed;
    }

    public LinkManager getLinkManager() {
        return linkManager;
    }

    /** Opens the room's gift panel (the fans-group panel's gift button): the current layout's reset does that. */
    public void openGiftPanel() {
        if (modeDispatch != null) {
            modeDispatch.reset();
        }
    }

    @Override
    public void onBackPressed() {
        if (!playView.recorderGroup.canRecord()) {
            return;
        }
        if (modeDispatch != null) {
            modeDispatch.onBackPressed();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (chatPushSupport != null) {
            chatPushSupport.unregisterEventBus();
            chatPushSupport.resetRoom();
            chatPushSupport.release();
        }
        if (maixuManager != null) {
            maixuManager.stop();
            maixuManager.release();
        }
        if (syncPullSupport != null) {
            syncPullSupport.unregisterListeners();
            SyncPull.getInstance().release();
            HostSyncPull.getInstance().reset();
        }
        if (dataSupport != null) {
            dataSupport.release();
        }
        if (roomRequestManager != null) {
            roomRequestManager.setCallBack(null);
        }
        EventBusManager.getInstance().getEventBus().unregister(this);
        if (linkWatchWrapper != null) {
            linkWatchWrapper.release();
        }
        if (modeDispatch != null) {
            modeDispatch.release();
        }
        if (linkManager != null) {
            linkManager.release();
        }
        super.onDestroy();
    }

    /**
     * While the viewer is on the mic in a party room, asks before leaving it for another room and
     * returns true; the listener then starts the room. Returns false when no question is needed.
     */
    public static boolean showDismissDialogIfNeeded(Context context, String liveId, DismissListener listener) {
        Activity proom = AppPageManager.getInstance().getProomPlayActivity();
        if (!(proom instanceof ProomPlayActivity) || !((ProomPlayActivity) proom).isItemPageMicOn()) {
            return false;
        }
        ProomEnterDialog dialog = new ProomEnterDialog(context);
        dialog.setMessage(StringUtils.getFormattedString(R.string.tC));
        dialog.setDismissListener(listener);
        dialog.show();
        return true;
    }

    public static boolean showDialogIfNeeded(Context context, String liveId, DismissListener listener) {
        return showDismissDialogIfNeeded(context, liveId, listener);
    }

    /** A dismiss listener that keeps the room it is about. */
    public abstract static class DismissListener extends CustomDialogNew.DismissListener {
        private final String liveId;
        private final String giftAnimJson;

        public DismissListener(String liveId) {
            this(liveId, "");
        }

        public DismissListener(String liveId, String giftAnimJson) {
            this.liveId = liveId;
            this.giftAnimJson = giftAnimJson;
        }

        public String getLiveId() {
            return liveId;
        }

        public String getGiftAnimJson() {
            return giftAnimJson;
        }
    }

    /** Builds the intent that opens the room. */
    public static class WatchIntent {
        private final Bundle extras = new Bundle();

        public WatchIntent setFeed(LiveFeed feed) {
            extras.putParcelable(EXTRA_FEED, feed);
            return this;
        }

        public WatchIntent setRelateId(String relateId) {
            extras.putString(EXTRA_LIVE_ID, relateId);
            return this;
        }

        public WatchIntent setFeedId(String feedId) {
            extras.putString(EXTRA_FEED_ID, feedId);
            return this;
        }

        public WatchIntent setAutoPlay(boolean autoPlay) {
            extras.putBoolean(EXTRA_AUTO_PLAY, autoPlay);
            return this;
        }

        public WatchIntent setAuthorName(String authorName) {
            extras.putString(EXTRA_AUTHOR_NAME, authorName);
            return this;
        }

        public WatchIntent setCover(String cover) {
            extras.putString(EXTRA_COVER, cover);
            return this;
        }

        public WatchIntent setFrom(String from) {
            extras.putString(EXTRA_FROM, from);
            return this;
        }

        public WatchIntent setTitle(String title) {
            extras.putString(EXTRA_TITLE, title);
            return this;
        }

        public WatchIntent setPushBean(PushBeanNew pushBean) {
            extras.putSerializable(EXTRA_PUSH, pushBean);
            return this;
        }

        WatchIntent putString(String key, String value) {
            extras.putString(key, value);
            return this;
        }

        WatchIntent putInt(String key, int value) {
            extras.putInt(key, value);
            return this;
        }

        WatchIntent putBoolean(String key, boolean value) {
            extras.putBoolean(key, value);
            return this;
        }

        /** A party feed opens the party room, which reads its feed as "focusinfo" and the party list's roll and category. */
        public Intent build(Context context) {
            LiveFeed feed = extras.getParcelable(EXTRA_FEED);
            boolean party = feed != null && feed.isPRoom;
            Intent intent = new Intent(context, party ? ProomPlayActivity.class : WatchesListActivity.class);
            intent.putExtras(extras);
            if (party) {
                intent.putExtra("focusinfo", feed).putExtra(ProomPlayActivity.KEY_PROOM_PLAY_ROOM_ROLL, extras.getInt(EXTRA_ROLL))
                        .putExtra(ProomPlayActivity.KEY_PROOM_PLAY_CATE, extras.getString(EXTRA_CATE));
            }
            if (!(context instanceof Activity)) {
                // Starting an activity from a context that is not an Activity requires NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            return intent;
        }

        private void launch(Context context) {
            if (context != null) {
                context.startActivity(build(context));
            }
        }

        private static WatchIntent byLiveId(String liveId, String source, boolean fromMain, boolean autoPlay) {
            return new WatchIntent().setRelateId(liveId).putString(EXTRA_SOURCE, source)
                    .putBoolean(EXTRA_FROM_MAIN, fromMain).setAutoPlay(autoPlay);
        }

        private static WatchIntent byFeed(LiveFeed feed, String from, int position, String channel, int posNum) {
            WatchIntent watchIntent = new WatchIntent().setFeed(feed).setFrom(from).putInt(EXTRA_POSITION, position)
                    .putString(EXTRA_CHANNEL, channel).putInt(EXTRA_POS_NUM, posNum);
            if (feed != null && !TextUtils.isEmpty(feed.relateid)) {
                watchIntent.setRelateId(feed.relateid);
            }
            return watchIntent;
        }

        public static void start(Context context, String liveId, String source, boolean fromMain, boolean autoPlay) {
            byLiveId(liveId, source, fromMain, autoPlay).launch(context);
        }

        public static void startWithLiveId(Context context, String liveId, String source, boolean fromMain, boolean autoPlay) {
            start(context, liveId, source, fromMain, autoPlay);
        }

        public static void start(Context context, String liveId, String source, boolean fromMain, boolean autoPlay,
                                 String from, String authorName, String skillName) {
            byLiveId(liveId, source, fromMain, autoPlay).setFrom(from).setAuthorName(authorName)
                    .putString(EXTRA_SKILL_NAME, skillName).launch(context);
        }

        public static void start(Context context, String liveId, String source, boolean fromMain, boolean autoPlay,
                                 String from, String userId, String title, String extraFlag) {
            start(context, liveId, source, fromMain, autoPlay, from, userId, title, "", "", extraFlag);
        }

        public static void start(Context context, String liveId, String source, boolean fromMain, boolean autoPlay,
                                 String from, String userId, String title, String worldGift, String authorName) {
            start(context, liveId, source, fromMain, autoPlay, from, userId, title, worldGift, authorName, "");
        }

        public static void start(Context context, String liveId, String source, boolean fromMain, boolean autoPlay,
                                 String from, String userId, String title, String worldGift, String authorName,
                                 String extraFlag) {
            byLiveId(liveId, source, fromMain, autoPlay).setFrom(from).putString(EXTRA_USER_ID, userId)
                    .setTitle(title).putString(EXTRA_WORLD_GIFT, worldGift).setAuthorName(authorName)
                    .putString(EXTRA_EXTRA_FLAG, extraFlag).launch(context);
        }

        public static void start(Context context, LiveFeed feed, String from, int position, String channel, int posNum) {
            byFeed(feed, from, position, channel, posNum).launch(context);
        }

        public static void start(Context context, LiveFeed feed, String from, int position, String channel, int posNum,
                                 String worldGift, boolean showLive, int jumpMain, String keyword) {
            byFeed(feed, from, position, channel, posNum).putString(EXTRA_WORLD_GIFT, worldGift)
                    .putBoolean(EXTRA_SHOW_LIVE, showLive).putInt(EXTRA_JUMP_MAIN, jumpMain)
                    .putString(EXTRA_KEYWORD, keyword).launch(context);
        }

        public static void start(Context context, LiveFeed feed, String from, int position, String channel, int posNum,
                                 String worldGift, boolean showLive, int jumpMain, String keyword,
                                 boolean autoPlay, boolean slide, boolean fromMain) {
            startWatch(context, feed, from, position, channel, posNum, worldGift, showLive, jumpMain, keyword,
                    autoPlay, slide, fromMain);
        }

        public static void startWatch(Context context, LiveFeed feed, String from, int position, String channel, int posNum,
                                      String worldGift, boolean showLive, int jumpMain, String keyword,
                                      boolean autoPlay, boolean slide, boolean fromMain) {
            byFeed(feed, from, position, channel, posNum).putString(EXTRA_WORLD_GIFT, worldGift)
                    .putBoolean(EXTRA_SHOW_LIVE, showLive).putInt(EXTRA_JUMP_MAIN, jumpMain)
                    .putString(EXTRA_KEYWORD, keyword).setAutoPlay(autoPlay).putBoolean(EXTRA_SLIDE, slide)
                    .putBoolean(EXTRA_FROM_MAIN, fromMain).launch(context);
        }

        public static void startWithFeed(Context context, LiveFeed feed, String from, int position, String channel, int posNum,
                                         String worldGift, boolean showLive, int jumpMain, String keyword,
                                         boolean autoPlay, boolean slide, boolean fromMain) {
            startWatch(context, feed, from, position, channel, posNum, worldGift, showLive, jumpMain, keyword,
                    autoPlay, slide, fromMain);
        }

        /** Opens a room from a party feed's list: roll 1 lets the party room swipe through its category cate. */
        public static void start(Context context, int roll, String cate, LiveFeed feed, String from, int position,
                                 String channel, int posNum, String worldGift, boolean showLive, int jumpMain,
                                 String keyword, boolean autoPlay, boolean slide, boolean fromMain) {
            byFeed(feed, from, position, channel, posNum).putInt(EXTRA_ROLL, roll).putString(EXTRA_CATE, cate)
                    .putString(EXTRA_WORLD_GIFT, worldGift).putBoolean(EXTRA_SHOW_LIVE, showLive)
                    .putInt(EXTRA_JUMP_MAIN, jumpMain).putString(EXTRA_KEYWORD, keyword).setAutoPlay(autoPlay)
                    .putBoolean(EXTRA_SLIDE, slide).putBoolean(EXTRA_FROM_MAIN, fromMain).launch(context);
        }
    }

    /** A view laid over the room; while it shows, the playback tips (PopupTipsPlay) wait. */
    public View overlayView;
}
