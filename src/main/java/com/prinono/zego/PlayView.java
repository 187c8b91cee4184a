package com.prinono.zego;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.CreateAuthorBeanHelper;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.ChatMsg;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.chip.ChipGiftAnimationContainer;
import com.bralefen.detail.ActivityRotateHelper;
import com.bralefen.detail.Comment.IncomeView;
import com.bralefen.detail.fly.FlyManager;
import com.bralefen.detail.fly.FlyView;
import com.bralefen.detail.gift.GiftView;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.RenderGiftInfo;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.refactor.livefeature.gift.BigGiftWrapper;
import com.bralefen.gift.anim.AnimCaptureCallback;
import com.bralefen.gift.anim.EffectAnimCallback;
import com.bralefen.video_render.IGiftInfo;
import com.bralefen.video_render.IGiftShowListener;
import com.bralefen.detail.gift.send.GiftAnimManager;
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayBottomListener;
import com.bralefen.detail.refactor.livefeature.actionbar.PlayBottomActionManager;
import com.bralefen.detail.refactor.livefeature.proom.linkmic.LinkMicGroup;
import com.bralefen.detail.gift.send.GiftSendLayout;
import com.bralefen.detail.refactor.livefeature.gift.GiftGroup;
import com.bralefen.detail.refactor.livefeature.h5.H5WatchGroup;
import com.bralefen.detail.refactor.livefeature.link.LinkViewsGroup;
import com.bralefen.detail.refactor.livefeature.link.pk.PKViewsGroup;
import com.bralefen.detail.refactor.livefeature.notice.WatchNoticeGroup;
import com.bralefen.detail.refactor.livefeature.profile.ProfileListener;
import com.bralefen.detail.refactor.livefeature.profile.WatchProfileGroup;
import com.bralefen.detail.refactor.livefeature.recorder.RecorderGroup;
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroup;
import com.bralefen.detail.refactor.livefeature.share.WatchShareGroup;
import com.bralefen.detail.refactor.livefeature.snap.WatchSnaper;
import com.bralefen.detail.view.ScrollController;
import com.bralefen.dialog.user.userprofile.UserProfileStateFactory;
import com.bralefen.gift.notice.NoticeProvider;
import com.bralefen.gift.view.TuhaoEnterView;
import com.bralefen.guard.GuardManager;
import com.bralefen.lashou.view.ActivitySubscriptView;
import com.bralefen.lashou.view.buff.BuffGiftManager;
import com.bralefen.link.LinkWatchManager;
import com.bralefen.live.PopupTips;
import com.bralefen.live.layout.LiveLayoutDatas;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.main.message.chatlist.MessagePopupManager;
import com.bralefen.me.realname.UnApplyRealNameActivity;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.push.chat.ChatManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.video_render.IVideoRenderViewInterface;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.VoteSurface;
import com.bralefen.views.emojiedit.EditInputView;
import com.bralefen.views.gradual.DanmakuManager;
import com.bralefen.views.gradual.GradualLayout;
import com.bralefen.views.live.HostFocusView;
import com.bralefen.views.live.LiveNoticeView;
import com.bralefen.views.recyclerview.HorizontalUserListRecyclerView;
import com.bralefen.views.recyclerview.UserListAdapter;
import com.prinono.zego.lianmaipk.LianmaiPkController;

import java.util.ArrayList;

/**
 * The view of a watched live room. It holds the room's parts as public fields, which the room's
 * layout classes (GameBase, LiveBase and their subclasses) take over when they bind to it, and the
 * room's view state (landscape, link, PK, record, panels) that they set.
 */
public class PlayView extends RelativeLayout implements IPlayBottomListener, BigGiftWrapper.BigGiftWrapperListener {

    /** What the screen around the room hears of it: link and PK waits, the gift panel, the live's pause and end. */
    public interface LiveStateListener {

        boolean isLandscapeLocked();

        void onLinkWaiting(boolean waiting);

        void onPkWaiting(boolean waiting);

        void onTeamPkChanged(boolean teamPk);

        void onGiftPanelChanged(boolean showing);

        void onConnectLink();

        void onLivePause();

        void onLiveResume();

        void onLiveFinish();
    }

    /** Closes the live screen. */
    public interface CloseLiveListener {

        void close();
    }

    public CloseLiveListener closeLiveListener;
    public HostFocusView hostFocusView;
    public WatchProfileGroup profileGroup;
    public GradualLayout commentListView;
    public ChatManager chatManager;
    public HorizontalUserListRecyclerView userListView;
    public UserListAdapter userListAdapter;
    public TextView topPeopleCountText;
    public PlayBottomActionManager bottomActionManager;
    public LinkMicGroup linkMicGroup;
    public GiftSendLayout giftSendLayout;
    public ImageView landscapeOutButton;
    public IncomeView incomeView;
    public FlyManager flyManager;
    public WatchNoticeGroup noticeGroup;
    public GiftGroup giftGroup;
    public GiftView giftView;
    public GuardManager guardManager;
    public View guardSofaContainer;
    public GoldBorderRoundedView guardPersonView;
    public EditInputView editInputView;
    public TuhaoEnterView tuhaoEnterView;
    public BuffGiftManager buffGiftManager;
    public WatchSnaper snaper;
    public ActivitySubscriptView subscriptView;
    public RecorderGroup recorderGroup;
    public DanmakuManager danmakuManager;
    public View danmakuView;
    public H5WatchGroup h5WatchGroup;
    public WatchShareGroup shareGroup;
    public RedPacketGroup redPacketGroup;
    public ImageView nobleInvisibleButton;
    public ChipGiftAnimationContainer chipGiftContainer;
    public LiveNoticeView liveNoticeView;
    public VoteSurface voteSurface;
    public LinkViewsGroup linkViewsGroup;
    public PKViewsGroup pkViewsGroup;
    public LianmaiPkController pkManager;
    public View linkContainer;
    public View topLayout;
    public IVideoRenderViewInterface videoRenderView;
    public IVideoRenderViewInterface giftEffectView;
    public LiveStateListener liveStateListener;
    public MessagePopupManager messagePopupManager;
    public NoticeProvider noticeProvider;
    public ScrollController scrollController;
    public PopupTips popupTips;
    public PopupWindow giftPopup;
    public GiftAnimManager giftAnimManager;
    public ActivityRotateHelper rotateHelper;
    public HotWordsPopMenu hotWordsPopMenu;
    public HotWordsPopMenu hotWordsMenu;
    public LiveFeed liveFeed;

    private LiveLayoutManager liveLayoutManager;
    private LinkWatchManager linkWatchManager;

    private boolean liveStateFlag;
    private boolean giftShowing;
    private boolean canDoFling;
    private boolean landscape;
    private boolean normalMode = true;
    private boolean linking;
    private boolean recording;
    private boolean tuhaoVisible = true;
    private boolean showPngGift = true;
    private boolean collapsed;

    public PlayView(Context context) {
        super(context);
        init();
    }

    public PlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /** The gift animations play over this view; the room's tips bubble belongs to its activity. */
    private void init() {
        giftAnimManager = GiftAnimManager.create(this);
        Activity activity = getActivity();
        if (activity != null) {
            popupTips = new PopupTips(activity);
        }
    }

    /** The room's parts that its layout holds; the guard sofa's manager and the link and PK groups are made here. */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        hostFocusView = (HostFocusView) findViewById(R.id.host_focus_view);
        giftView = (GiftView) findViewById(R.id.gift_view);
        giftSendLayout = (GiftSendLayout) findViewById(R.id.gift_send_layout);
        nobleInvisibleButton = (ImageView) findViewById(R.id.noble_invisible_button);
        guardSofaContainer = findViewById(R.id.guard_sofa_container);
        guardPersonView = (GoldBorderRoundedView) findViewById(R.id.guard_person_view);
        // A viewer may occupy the sofa: its occupy dialog offers the button that opens the gift panel.
        guardManager = new GuardManager(getActivity(), null, true);
        linkViewsGroup = new LinkViewsGroup();
        pkViewsGroup = new PKViewsGroup();
        // The room has no link-mic seats; the gift animations read its empty seat list.
        linkMicGroup = new LinkMicGroup();
        videoRenderView = (IVideoRenderViewInterface) findViewById(R.id.video_render_view);
        // The screen recording's panel records the render view.
        recorderGroup = new RecorderGroup();
        recorderGroup.bindView(getActivity(), this, videoRenderView);
        commentListView = (GradualLayout) findViewById(R.id.comment_list_view);
        chatManager = new ChatManager(getContext(), commentListView, false);
        userListView = (HorizontalUserListRecyclerView) findViewById(R.id.user_list_view);
        userListAdapter = new UserListAdapter(getContext());
        userListView.setAdapter(userListAdapter);
        topPeopleCountText = (TextView) findViewById(R.id.top_people_count);
        // The anchor's income under the anchor: its tap opens the contribution list.
        incomeView = (IncomeView) findViewById(R.id.layout_income);
        // The bottom bar's manager tells its buttons apart by their ids.
        bottomActionManager = new PlayBottomActionManager(null);
        findViewById(R.id.btn_comment).setOnClickListener(bottomActionManager);
        findViewById(R.id.btn_present_gift).setOnClickListener(bottomActionManager);
        findViewById(R.id.btn_share).setOnClickListener(bottomActionManager);
        // The more button opens the watch-more sheet (its link item among them), which this view hosts.
        findViewById(R.id.btn_more).setOnClickListener(bottomActionManager);
        bottomActionManager.setBottomListener(this);
        editInputView = (EditInputView) findViewById(R.id.edit_input_view);
        editInputView.setReplyParas(new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                if (msg.what == EditInputView.SEND_REPLY_CODE) {
                    sendComment((String) msg.obj, msg.arg1 == EditInputView.TEXT_FLY);
                }
                return true;
            }
        }), null);
        // The user card of a tapped name: Mention puts "@name " into the comment box, its gift link opens the gift panel.
        profileGroup = new WatchProfileGroup(new ProfileListener() {
            @Override
            public void onClickToSay(String nickName, String uid) {
                editInputView.setInputEnabled(true);
                editInputView.show(isLandscapeLocked(), "@" + nickName + " ");
            }

            @Override
            public void onKickUser(String uid) {
            }

            @Override
            public boolean checkKick(String uid, String targetUid) {
                return false;
            }
        });
        profileGroup.setActivity(getActivity());
        profileGroup.setLinkListener(new UserProfileStateFactory.IUserProfileState.ILinkListener() {
            @Override
            public void onLinkUser(String uid) {
            }

            @Override
            public void onLinkAnchor(AuchorBean bean) {
                giftView.showGift(bean, 15);
            }

            @Override
            public String queryUserTag(String uid) {
                return null;
            }
        });
        tuhaoEnterView = (TuhaoEnterView) findViewById(R.id.tuhao_enter_view);
        buffGiftManager = BuffGiftManager.getInstance();
        subscriptView = (ActivitySubscriptView) findViewById(R.id.activity_subscript_view);
        chipGiftContainer = (ChipGiftAnimationContainer) findViewById(R.id.chip_gift_container);
        // The red packet group shows the room's packets in the subscript strip and their rain in the chip container.
        redPacketGroup = new RedPacketGroup();
        redPacketGroup.bind(getActivity(), subscriptView, null, chipGiftContainer);
        // The H5 group plays its pages in this view's wQ strip; the layouts take it before they ask initH5Views.
        h5WatchGroup = new H5WatchGroup();
        h5WatchGroup.attachView(getActivity(), this);
        // The link views and the PK views of the layout; the layout manager lays the link views over
        // the render view, as the broadcasting screen's does.
        linkContainer = findViewById(R.id.linkContainer);
        linkViewsGroup.initVideoViews(this, scrollController);
        pkViewsGroup.bindViews(getActivity(), this);
        liveLayoutManager = new LiveLayoutManager();
        LiveLayoutDatas layoutDatas = new LiveLayoutDatas();
        layoutDatas.setRenderView(videoRenderView);
        liveLayoutManager.switchLayout(LiveLayoutManager.LayoutType.PORTAL_DIFFERENT_SIZE).setLayoutDatas(layoutDatas);
        // The room's layouts take the gift group when they bind, before they ask initGiftGroup.
        initGiftGroup();
    }

    /** Sends a typed comment to the room; a fly comment goes out on the floating screen. */
    private void sendComment(String text, boolean fly) {
        if (liveFeed == null || liveFeed.author == null) {
            return;
        }
        JsonRequest request = new JsonRequest(1, HttpConstant.FEED.chatSendUrl, null);
        request.addParam("liveid", liveFeed.relateid);
        request.addParam("content", text);
        request.addParam("hostuid", liveFeed.author.uid);
        request.addParam("level", String.valueOf(UserUtils.getLevel()));
        if (fly) {
            request.addParam("floating_screen", "1");
        }
        HttpClient.send(request);
        // The server's echo of one's own comment is dropped (ChatPushSupport), so the sender adds its row.
        ChatMsg chat = new ChatMsg();
        chat.type = 9;
        chat.roomId = liveFeed.relateid;
        chat.text = text;
        chat.isSender = true;
        chat.mAuthorBean = CreateAuthorBeanHelper.createFromUser(true);
        chatManager.addChat(chat);
    }

    /** The activity the view is shown in, unwrapping the context wrappers around it. */
    public Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public Activity getHostActivity() {
        return getActivity();
    }

    public GiftView getGiftView() {
        return giftView;
    }

    /** The layout manager of the room's link views. */
    public LiveLayoutManager getLiveLayoutManager() {
        return liveLayoutManager;
    }

    public LinkWatchManager getLinkWatchManager() {
        if (linkWatchManager == null && liveFeed != null) {
            linkWatchManager = new LinkWatchManager(getContext(), liveFeed.relateid);
        }
        return linkWatchManager;
    }

    public void initFlyManager() {
        if (flyManager == null) {
            ArrayList<FlyView> flyViews = new ArrayList<FlyView>();
            collectFlyViews(this, flyViews);
            flyManager = new FlyManager(flyViews);
        }
    }

    private static void collectFlyViews(View view, ArrayList<FlyView> out) {
        if (view instanceof FlyView) {
            out.add((FlyView) view);
        } else if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectFlyViews(group.getChildAt(i), out);
            }
        }
    }

    /** The vote surface is made once and laid over the room. */
    public void initVoteSurface() {
        if (voteSurface == null) {
            voteSurface = new VoteSurface(getContext());
            addView(voteSurface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    /** The gift group needs the left animation views of the room layout. */
    public void initGiftGroup() {
        if (giftGroup == null && findViewById(R.id.left_anim_view_1) != null) {
            initVoteSurface();
            giftGroup = new GiftGroup(this, voteSurface, null);
            giftGroup.setBigGiftListener(this);
        }
    }

    /** The snapshot part captures this view and its render view. */
    public void initSnaper() {
        if (snaper == null) {
            snaper = new WatchSnaper();
            snaper.attach(getActivity(), this, videoRenderView);
        }
    }

    /** The share panel is made once, for the activity that shows the room. */
    public void initShareGroup(Activity activity, boolean watching) {
        if (shareGroup == null && activity != null) {
            shareGroup = new WatchShareGroup();
            shareGroup.prepare(activity);
            shareGroup.setWatching(watching);
        }
    }

    /** The H5 plugin's page view, in the wQ strip. */
    public void initH5Views() {
        h5WatchGroup.initPluginManager(getActivity());
    }

    @Override
    public void setBottomVisible(boolean visible) {
    }

    @Override
    public void setInteractEnabled(boolean enable) {
    }

    @Override
    public void setGiftEnabled(boolean enable) {
    }

    @Override
    public void onBottomShown() {
    }

    @Override
    public void onBottomHidden() {
    }

    public void setLiveStateFlag(boolean flag) {
        liveStateFlag = flag;
    }

    public void setGiftShowing(boolean showing) {
        giftShowing = showing;
    }

    public void setCanDoFling(boolean canDoFling) {
        this.canDoFling = canDoFling;
        if (scrollController != null) {
            scrollController.setCanScroll(canDoFling);
        }
    }

    public boolean isLandscapeLocked() {
        // Without a rotate helper nothing can turn the screen.
        return rotateHelper == null || (liveStateListener != null && liveStateListener.isLandscapeLocked());
    }

    /** A gift, message or input panel is open over the room. */
    public boolean isAnyPanelShowing() {
        return giftShowing || (messagePopupManager != null && messagePopupManager.isPopupShowing());
    }

    public void handleRotateIn(boolean isLinking) {
        linking = isLinking;
        landscape = true;
    }

    public void handleRotateOut(boolean isLinking) {
        linking = isLinking;
        landscape = false;
    }

    public void toggleRotation(boolean toLandscape) {
        if (rotateHelper != null) {
            rotateHelper.toggleOrientation();
        }
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
    }

    public void setLandscapeMode(boolean landscape) {
        this.landscape = landscape;
        refreshLayout();
    }

    public void setPortrait(boolean portrait) {
        setLandscapeMode(!portrait);
    }

    public void setNormalMode(boolean normal) {
        normalMode = normal;
    }

    public void setPlayMode(boolean isLinking) {
        linking = isLinking;
    }

    public void onLinkStart(boolean isLinking, boolean watchLand) {
        linking = isLinking;
        landscape = watchLand;
    }

    public void onLinkEnd(boolean isLinking, boolean watchLand) {
        linking = isLinking;
        landscape = watchLand;
    }

    /** Linking asks for a portrait room. */
    public boolean checkLinkPermission(boolean watchLand) {
        return !watchLand;
    }

    /** The room links in PK mode (setPlayMode, onLinkStart); the PK group shows its bar only outside it. */
    public boolean isPkEnabled() {
        return linking;
    }

    public void setRecordState(boolean recording) {
        this.recording = recording;
    }

    public void setTuhaoVisible(boolean visible) {
        tuhaoVisible = visible;
        if (tuhaoEnterView != null) {
            tuhaoEnterView.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void setShowPngGift(boolean show) {
        showPngGift = show;
        if (videoRenderView != null) {
            videoRenderView.setShowPngGift(show);
        }
    }

    public void onPopupShown(boolean videoLand) {
        if (topLayout != null && !videoLand) {
            topLayout.setVisibility(INVISIBLE);
        }
    }

    public void onPopupHidden(boolean videoLand) {
        if (topLayout != null && !collapsed) {
            topLayout.setVisibility(VISIBLE);
        }
    }

    public void collapseLayout() {
        collapsed = true;
        if (topLayout != null) {
            topLayout.setVisibility(GONE);
        }
    }

    public void restoreLayout() {
        collapsed = false;
        if (topLayout != null) {
            topLayout.setVisibility(VISIBLE);
        }
    }

    public void refreshLayout() {
        requestLayout();
    }

    public void resetBottomAction() {
    }

    public void refreshMyLevel() {
    }

    public void showUserCard() {
    }

    public void showSunShineTask(boolean show) {
    }

    public void showShareDialog(boolean fromEdit) {
        if (shareGroup != null) {
            shareGroup.show(null);
        }
    }

    public void jumpToLogin() {
        ActivityJumpUtils.jumpLoginActivity(getActivity());
    }

    public void openRealNameActivity() {
        Activity activity = getActivity();
        if (activity != null) {
            activity.startActivity(new Intent(activity, UnApplyRealNameActivity.class));
        }
    }

    public void handleUserChanged(String uid) {
    }

    public void addTagToComments(String roomId, String anchorUid) {
    }

    public void setViewLayout(String url, int left, int top, int width, int height, AuchorBean anchor) {
    }

    public void setFinishData(String roomId, LiveFeed feed, AuchorBean anchor, boolean watching) {
        liveFeed = feed;
    }

    public void reportGiftSent(ChatGift chatGift, GiftModel model, LiveFeed feed) {
    }

    public void startSnapshot(String text, String feedId, String anchorUid, String anchorName) {
    }

    public void snapshotAndShare(String feedId, String anchorUid, String anchorName, boolean fromEdit, boolean video, String text) {
        if (snaper != null) {
            snaper.startCapture(false, false, null);
        }
    }

    /** The gift group's big gifts: their png and video effects play on the render view, as the 1v1 screen's do. */
    @Override
    public void onGiftReadyListener(IGiftInfo giftInfo, String url) {
        if (videoRenderView != null) {
            videoRenderView.showPngGift(giftInfo, url);
        }
    }

    @Override
    public void onGiftPlayedListener(IGiftInfo giftInfo, String url, int giftCount) {
        if (videoRenderView != null) {
            videoRenderView.showVideoGift(giftInfo, url, giftCount);
        }
    }

    @Override
    public void onGiftFailedListener(IGiftInfo giftInfo, String giftId, int playType) {
    }

    @Override
    public void setShowListener(IGiftShowListener listener) {
        if (videoRenderView != null) {
            videoRenderView.setGiftListener(listener);
        }
    }

    @Override
    public boolean isPlaying() {
        return true;
    }

    @Override
    public boolean isFaceUEnabled() {
        return false;
    }

    @Override
    public void setAudienceVisible(boolean show) {
        if (videoRenderView != null) {
            videoRenderView.setShowPngGift(show && showPngGift);
            videoRenderView.setShowVideoGift(show);
        }
    }

    @Override
    public void onPlaybackChanged() {
        if (videoRenderView != null) {
            videoRenderView.stopCurrentPngGift();
            videoRenderView.stopCurrentVideoGift();
        }
    }

    @Override
    public void playEffectModel(GiftEffectModel model, EffectAnimCallback callback, AnimCaptureCallback captureCallback, int repeatCount) {
    }

    @Override
    public void playRenderGift(RenderGiftInfo info, EffectAnimCallback callback, AnimCaptureCallback captureCallback) {
    }
}
