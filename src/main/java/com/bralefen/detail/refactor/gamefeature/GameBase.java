/*
 * Runs the audience-side overlay of a game live room on top of a PlayView: it takes the PlayView's
 * widgets, fills them with room data, and routes their callbacks and incoming chat messages. The
 * expected order is bindRootView to pick up the widgets, initData (later updateData) to install a
 * GameStateBean and push room, anchor and feed into each bound component, then resetListeners to
 * attach the listener objects held in fields. The state bean, screenCleared and the cached room
 * id, anchor and feed are shared by the listeners and handlers, which read them at call time.
 * revertState, releaseRoom and destroyView undo this in stages, clearing per-room data and
 * stopping the screenshot listener.
 */
package com.bralefen.detail.refactor.gamefeature;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.logfile.LogManager;
import com.engine.utils.JSONUtils;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.RedPacketInfo;
import com.bralefen.bean.wallet.GetPocketWorldRedPKGBean;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatAccessDay;
import com.bralefen.bean.chat.ChatFansGroupMemberLevel;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.ChatGiftDelay;
import com.bralefen.bean.chat.ChatGiftWorld;
import com.bralefen.bean.chat.ChatGongmu;
import com.bralefen.bean.chat.ChatLocalTips;
import com.bralefen.bean.chat.ChatMsg;
import com.bralefen.bean.chat.ChatShareJoin;
import com.bralefen.bean.chat.i.IJoinQuit;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.bean.wallet.WorldRedPacketItemBean;
import com.bralefen.chip.ChatChipGift;
import com.bralefen.chip.ChipGiftAnimationContainer;
import com.bralefen.chip.ChipGiftBean;
import com.bralefen.detail.Comment.FlyCommentManager;
import com.bralefen.detail.Comment.IncomeView;
import com.bralefen.detail.fly.FlyItemView;
import com.bralefen.detail.fly.FlyManager;
import com.bralefen.detail.gift.GiftConstant;
import com.bralefen.detail.gift.GiftView;
import com.bralefen.detail.gift.OnGiftCallBack;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.detail.refactor.AudienceFileter;
import com.bralefen.detail.refactor.BaseStateBean;
import com.bralefen.detail.refactor.LiveStateListener;
import com.bralefen.detail.refactor.ModeListener;
import com.bralefen.detail.refactor.dialog.WatchMoreDialog;
import com.bralefen.detail.refactor.livefeature.actionbar.FastGift;
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayBottomAction;
import com.bralefen.detail.refactor.livefeature.actionbar.IPlayGameAction;
import com.bralefen.detail.refactor.livefeature.actionbar.PlayBottomActionManager;
import com.bralefen.detail.refactor.livefeature.gift.GiftGroup;
import com.bralefen.detail.refactor.livefeature.gift.GiftUtil;
import com.bralefen.detail.refactor.livefeature.h5.H5WatchGroup;
import com.bralefen.detail.refactor.livefeature.h5.H5WatchGroupListener;
import com.bralefen.detail.refactor.livefeature.notice.WatchNoticeGroup;
import com.bralefen.detail.refactor.livefeature.notice.WatchNoticeGroupListener;
import com.bralefen.detail.refactor.livefeature.profile.WatchProfileGroup;
import com.bralefen.detail.refactor.livefeature.recorder.RecorderGroup;
import com.bralefen.detail.refactor.livefeature.recorder.RecorderGroupListener;
import com.bralefen.detail.refactor.livefeature.redpacket.RedPacketGroup;
import com.bralefen.detail.refactor.livefeature.share.ScreenShotListenManager;
import com.bralefen.detail.refactor.livefeature.share.WatchShareGroup;
import com.bralefen.detail.refactor.livefeature.share.WatchShareGroupListener;
import com.bralefen.detail.refactor.livefeature.snap.WatchSnaper;
import com.bralefen.detail.refactor.livefeature.snap.WatchSnaperListener;
import com.bralefen.env.AppEnv;
import com.bralefen.env.AppEnvLite;
import com.bralefen.fansgroup.FansGroupDialogFragment;
import com.bralefen.gift.MountsManager;
import com.bralefen.gift.notice.NoticeProvider;
import com.bralefen.gift.view.TuhaoEnterView;
import com.bralefen.guard.GuardManager;
import com.bralefen.h5plugin.H5PluginManager;
import com.bralefen.lashou.nobilityconfiguration.NobilityManager;
import com.bralefen.lashou.view.ActivitySubscriptView;
import com.bralefen.lashou.view.buff.BuffGiftManager;
import com.bralefen.live.layout.LiveLayoutBase;
import com.bralefen.live.layout.LiveLayoutDatas;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.main.message.chatlist.MessagePopupManager;
import com.bralefen.main.message.chatlist.MessageUnReadNumBean;
import com.bralefen.main.message.data.PushDataManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.mytask.MyTaskDialogActivity;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.payment.bean.ChargeResult;
import com.bralefen.profile.ta.PersonalFromVideoDetailActivity;
import com.bralefen.push.PushActiveDialogBean;
import com.bralefen.push.bean.PushSimuBean;
import com.bralefen.push.chat.ChatManager;
import com.bralefen.share.VideoPreviewActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video_render.IVideoRenderViewInterface;
import com.bralefen.views.VoteSurface;
import com.bralefen.views.emojiedit.EditInputView;
import com.bralefen.views.gradual.DanmakuManager;
import com.bralefen.views.gradual.GradualLayout;
import com.bralefen.views.live.HostFocusView;
import com.bralefen.views.live.LiveNoticeView;
import com.bralefen.views.recyclerview.HorizontalUserListRecyclerView;
import com.bralefen.views.recyclerview.UserListAdapter;
import com.bralefen.wallet.WalletManager;
import com.prinono.zego.LiveMode;
import com.prinono.zego.NobleInvisibleHelper;
import com.prinono.zego.PlayView;
import com.prinono.zego.SyncPull;
import com.prinono.zego.bean.HostSyncPullBean;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.bean.LiveRoomConfigBean;
import com.prinono.zego.bean.SyncPullBean;
import com.qihoo.utils.NetworkUtils;

import org.json.JSONObject;

/**
 * Handles clicks on the landscape exit button and the income view, the bottom-bar and game actions
 * that PlayBottomActionManager calls once resetListeners registers this object, and screenshot
 * events after initData registers it with ScreenShotListenManager.
 */
public class GameBase implements View.OnClickListener, IPlayBottomAction, IPlayGameAction, ScreenShotListenManager.OnScreenShotListener {
    private static final String TAG = "GameBase";
    /**
     * Set through setModeListener; onModeSwitch reports to it and does nothing while it is null.
     */
    private ModeListener modeListener;
    /**
     * Room state installed by initData or updateData, which point its data listener at
     * dataChangeListener each time; many callbacks dereference it without a null check, so they
     * must not fire before a state has been accepted.
     */
    protected GameStateBean stateBean;
    /**
     * True while clearScreen(true) is in effect; the buff, chip gift, subscript and live-state
     * callbacks read it to hold back overlays.
     */
    protected boolean screenCleared = false;
    protected ChatManager chatManager;
    protected PlayView playView;
    protected WatchProfileGroup profileGroup;
    protected GradualLayout gradualLayout;
    protected EditInputView inputView;
    protected IncomeView incomeView;
    protected HostFocusView hostFocusView;
    protected GiftView giftView;
    protected TextView countText;
    protected PlayBottomActionManager bottomActionManager;
    protected ImageView actionButton;
    protected HorizontalUserListRecyclerView userListView;
    protected UserListAdapter userListAdapter;
    protected DanmakuManager danmakuManager;
    protected FlyManager flyManager;
    /**
     * Taken from the PlayView's noble invisible button in bindRootView; refreshNobleIcon and
     * showNobleExposureIcon use it without a null check, so they need binding done first.
     */
    public ImageView nobleIcon;
    protected GuardManager guardManager;
    protected ActivitySubscriptView subscriptView;
    protected RecorderGroup recorderGroup;
    protected WatchSnaper snaper;
    protected WatchShareGroup shareGroup;
    protected H5WatchGroup h5WatchGroup;
    protected LiveNoticeView noticeView;
    protected TuhaoEnterView tuhaoEnterView;
    protected BuffGiftManager buffGiftManager;
    protected GiftGroup giftGroup;
    protected WatchNoticeGroup noticeGroup;
    protected RedPacketGroup redPacketGroup;
    protected ChipGiftAnimationContainer chipGiftContainer;
    protected VoteSurface voteSurface;

    /**
     * Per-room copies taken from the state bean in initData or updateData and set to null by
     * releaseRoom; roomId is the feed's relateid.
     */
    private LiveFeed liveFeed;
    private AuchorBean anchorBean;
    private String roomId;
    /**
     * Kept so that a title set before bindRootView is still applied to the profile group when the
     * view gets bound.
     */
    private String roomTitle;
    /**
     * Buff-gift callbacks: disabled while the screen is cleared and never suppressed. Showing or
     * hiding a buff updates the bottom bar, the state bean's buff flag and the PlayView live-state
     * flag together, so the three agree.
     */
    private BuffGiftManager.OnBuffGiftListener buffGiftListener = new BuffGiftManager.OnBuffGiftListener() {
        @Override
        public boolean isDisabled() {
            return screenCleared;
        }

        @Override
        public boolean isSuppressed() {
            return false;
        }

        @Override
        public void onBuffShow(String ratio, GiftEffectModel model) {
            bottomActionManager.setBuffText(ratio);
            stateBean.setBuffShowing(true);
            // The second flag says whether a buff is showing; giftCallBack later passes the same
            // flag, read back from the state bean.
            bottomActionManager.updateWithFlags(false, true);
            playView.setLiveStateFlag(true);
        }

        @Override
        public void onRatioChanged(String ratio) {
            bottomActionManager.setBuffText(ratio);
        }

        @Override
        public void onBuffHide() {
            stateBean.setBuffShowing(false);
            bottomActionManager.updateWithFlags(false, false);
            playView.setLiveStateFlag(false);
        }

        @Override
        public void onBuffReset() {

        }
    };

    /**
     * Handles clicks on fly-screen items: it logs the click, then opens a video preview for type
     * 84 items and the sender's profile for all other types.
     */
    private FlyItemView.OnFlyItemClickListener flyItemClickListener = new FlyItemView.OnFlyItemClickListener() {
        @Override
        public void onFlyStart() {
        }

        @Override
        public void onItemClick(FlyItemView item) {
            // The detailed click event needs the anchor's uid, so it is logged only when an anchor
            // is known; the generic event is logged in every case.
            if (anchorBean != null) {
                EventAgentWrapper.onFlyViewClick(AppEnvLite.getContext(), 2, roomId, anchorBean.uid, UserUtils.getUserId());
            }
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "click_fly_screen");
            // Items without data or without a sender are ignored, after both events have been
            // logged.
            if (item == null || item.item == null) {
                return;
            }
            AuchorBean au = item.item.sender;
            if (au == null) {
                return;
            }

            // 84: video fly item
            if (item.item.type == 84) {
                VideoPreviewActivity.FlyVideoData data = new VideoPreviewActivity.FlyVideoData();
                data.roomId = roomId;
                data.url = item.item.url;
                data.coverUrl = item.item.coverUrl;
                data.videoId = item.item.videoId;
                data.author = item.item.sender.getUid();
                data.nickname = item.item.sender.getVerifiedName();
                // With no anchor bound, the origin fields stay unset, and the report below carries
                // that unset originAuthor.
                if (anchorBean != null) {
                    data.originAuthor = anchorBean.uid;
                    data.origin_nickname = anchorBean.getVerifiedName();
                }
                EventAgentWrapper.onPlayRecordFlyClick(AppEnvLite.getContext(), roomId, data.originAuthor, data.author, data.videoId);
                // The preview opens only with a network connection; otherwise a network error
                // toast is shown.
                if (NetworkUtils.isNetworkConnected(AppEnvLite.getContext())) {
                    VideoPreviewActivity.start(playView.getActivity(), data);
                } else {
                    ToastUtils.show(AppEnvLite.getContext(), StringUtils.getString(R.string.game_net_error));
                }
            } else {
                if (profileGroup != null) {
                    profileGroup.showProfile(au.uid, "", null);
                }
            }
        }
    };

    /**
     * Snapshot callbacks: there is no custom snap view, capture toasts are off while the recorder
     * group is live-streaming, and playing and ended come from the state bean's recording and
     * closed flags. Fullscreen and landscape are always reported false.
     */
    private WatchSnaperListener snaperListener = new WatchSnaperListener() {
        @Override
        public View getSnapView() {
            return null;
        }

        @Override
        public boolean isCaptureToastDisabled() {
            return recorderGroup.isLiveStreaming();
        }

        public boolean isPlaying() {
            return stateBean.isRecording;
        }

        @Override
        public boolean isLiveEnded() {
            return stateBean.closed;
        }

        @Override
        public boolean isFullScreen() {
            return false;
        }

        @Override
        public boolean isLandscape() {
            return false;
        }
    };

    /**
     * Tapping a rich-user entrance banner opens that user's profile, but only when both the author
     * and the profile group exist.
     */
    private TuhaoEnterView.TuhaoEnterClickListener tuhaoClickListener = new TuhaoEnterView.TuhaoEnterClickListener() {
        @Override
        public void onEnterClick(AuchorBean author) {
            if (author != null && profileGroup != null) {
                profileGroup.showProfile(author.uid, "", null);
            }
        }
    };

    /**
     * Bound to the top viewer count by resetListeners; opens the audience list for the current
     * orientation and feed.
     */
    private View.OnClickListener profileClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (profileGroup != null) {
                profileGroup.showAudienceList(stateBean.watchLand, stateBean.feed, false);
            }
        }
    };
    /**
     * chatcomment listener
     */
    private ChatManager.OnItemCommentClickListener commentClickListener = new ChatManager.OnItemCommentClickListener() {
        @Override
        public void onCommentClick(BaseChatText chatText) {
            if (chatText == null) {
                return;
            }
            // Dispatch by chat type: 29 opens the share dialog, 99999 tags comments with the room
            // and anchor uid, 200 handles share-join items, and any other type opens its author's
            // profile. Items without an author are ignored in the last two cases.
            switch (chatText.type) {
                case 29:
                    playView.showShareDialog(true);
                    break;
                case 99999:
                    playView.addTagToComments(roomId, anchorBean.getUid());
                    break;
                case 200:
                    if (chatText.mAuthorBean == null) {
                        return;
                    }
                    if (chatText instanceof ChatShareJoin) {
                        ChatShareJoin chatShareJoin = (ChatShareJoin) chatText;
                        // ShareComeClick picks the target: 1 shows the sharer's profile, 2 shows
                        // the user who came in through the share, and any other value reopens the
                        // share dialog.
                        if (chatShareJoin.ShareComeClick == 1) {
                            showProfile(chatShareJoin.mAuthorBean.getUid(), chatShareJoin.mAuthorBean.getDisplayUid(),
                                    chatShareJoin.mAuthorBean.getVerifiedName(), "", chatShareJoin.mAuthorBean);
                        } else if (chatShareJoin.ShareComeClick == 2) {
                            showProfile(chatShareJoin.mClickUser.uid, chatShareJoin.mClickUser.getDisplayUid(),
                                    chatShareJoin.mClickUser.getVerifiedName(), "", chatShareJoin.mClickUser);
                        } else {
                            playView.showShareDialog(true);
                        }
                    }
                    break;
                default:
                    if (chatText.mAuthorBean == null) {
                        return;
                    }
                    showProfile(chatText.mAuthorBean.getUid(), chatText.mAuthorBean.getDisplayUid(),
                            chatText.mAuthorBean.getVerifiedName(), "", chatText.mAuthorBean);
                    break;
            }
        }

        // A long press copies the comment text into the input box, after the same login and
        // real-name checks that openChatInput applies.
        @Override
        public void onCommentLongClick(BaseChatText chatText) {
            if (inputView == null || playView == null) {
                return;
            }

            if (!UserUtils.isLogin()) {
                ActivityJumpUtils.jumpLoginActivity(playView.getActivity());
                return;
            }

            // The real-name check applies only when the preference requires it; a state of 0
            // together with an unverified user sends them to verification instead of opening the
            // input.
            if (PreferenceManager.isRealNameRequired()) {
                if (stateBean.realNameState == 0 && !UserUtils.isRealNameVerified()) {
                    playView.openRealNameActivity();
                    return;
                }
            }

            // With landscape locked, fullscreen is left before the input box is filled and shown.
            if (playView.isLandscapeLocked()) {
                DisplayUtils.setFullScreen(playView.getActivity(), false);
            }

            // setEditTextText also puts the cursor at the end of the text.
            inputView.setEditTextText(chatText.text);

            // The fly button is set up from the configured amount only when fly comments are
            // enabled.
            if (FlyCommentManager.getInstance().isEnabled()) {
                inputView.setFlyButtonByAmount(FlyCommentManager.getInstance().getAmount());
            }
            inputView.setInputEnabled(true);
            inputView.show(playView.isLandscapeLocked(), null);
        }
    };

    /**
     * Tapping the avatar opens the anchor card; the follow tap only logs an event here, and only
     * in landscape.
     */
    private HostFocusView.OnHostFocusClickListener focusClickListener = new HostFocusView.OnHostFocusClickListener() {
        @Override
        public void onAvatarClick() {
            showAnchorCard(anchorBean);
        }

        @Override
        public void onFollowClick() {
            if (stateBean.watchLand) {
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "horizontal_play_follow");
            }
        }

        @Override
        public void onLotteryClick(long mLotteryNum) {
        }
    };

    /**
     * Callbacks for the H5 watch group. Refresh forces the scroll controller, a room sync starts
     * the link view, the watch-more action ends it, and the H5 callback leaves noble invisible
     * mode. Query and request handlers answer null, and isLiveRoomActive always answers false.
     */
    private H5WatchGroupListener h5Listener = new H5WatchGroupListener() {
        @Override
        public void onH5Refresh() {
            if (playView.scrollController != null) {
                playView.scrollController.forceScroll(false);
            }
        }

        @Override
        public void onProomSynced() {
            playView.onLinkStart(stateBean.isLinking, stateBean.watchLand);
        }

        @Override
        public void onWatchMoreAction() {
            playView.onLinkEnd(stateBean.isLinking, false);
        }

        @Override
        public void onSongSelected(String key, String param) {

        }

        @Override
        public boolean isLiveRoomActive() {
            return false;
        }

        @Override
        public void onH5Action(String url, int left, int top, int width, int height) {
            playView.setViewLayout(url, left, top, width, height, anchorBean);
        }

        @Override
        public void onCallback() {
            exitInvisibleMode();
        }

        @Override
        public void onH5Message(JSONObject msg) {
        }

        @Override
        public void onH5Notify(JSONObject data) {
        }

        @Override
        public JSONObject handleH5Query(JSONObject params) {
            return null;
        }

        @Override
        public JSONObject handleH5Request(JSONObject request) {
            return null;
        }
    };

    /**
     * getCurrentLiveId never returns null; before a room is bound it gives an empty string.
     */
    private WatchNoticeGroupListener noticeListener = new WatchNoticeGroupListener() {
        @Override
        public void onAuthorInfoClick(String userId, String displayUserId, String name, String source, AuchorBean bean) {
            if (profileGroup != null) {
                profileGroup.showProfile(userId, source, null);
            }
        }

        // Gifts that arrive through the notice group take the same path as chat gifts, through
        // handleGift.
        @Override
        public void onGiftReceived(ChatGift gift) {
            handleGift(gift);
        }

        @Override
        public String getCurrentLiveId() {
            if (roomId == null) {
                return "";
            }
            return roomId;
        }
    };

    /**
     * Receives change events from the GameStateBean that initData or updateData registered it on,
     * and mirrors them into the bound views.
     */
    private GameStateBean.OnGameDataChangeListener dataChangeListener = new GameStateBean.OnGameDataChangeListener() {

        @Override
        public void onIncomeChanged(long incomeDay) {
            if (incomeView != null) {
                incomeView.setIncome(incomeDay);
            }
        }

        @Override
        public void onWatchesChanged(long watches) {
            // Shows the viewer count, formatted by NumberUtils, inside the people-unit string.
            if (countText != null) {
                countText.setText(StringUtils.getString(R.string.game_unit_people, NumberUtils.formatCount(watches)));
            }
        }

        // On a follow of the current anchor, a non-zero errno shows the server message (or a
        // generic failure text) and stops; otherwise the follow button updates. The success toast
        // appears for any followed user who did not take that error path. An unfollow only changes
        // the button when it concerns the anchor.
        @Override
        public void onFollowChanged(boolean isSub, UserBean user) {
            if (isSub) {
                if (anchorBean != null && TextUtils.equals(anchorBean.getUid(), user.mUserId)) {
                    // 接口异常
                    if (user.errno != 0) {
                        if (TextUtils.isEmpty(user.errmsg)) {
                            ToastUtils.show(BaseApplication.getContext(), R.string.toast_operation_failed);
                        } else {
                            ToastUtils.show(BaseApplication.getContext(), user.errmsg);
                        }
                        return;
                    }
                    if (hostFocusView != null) {
                        hostFocusView.updateFollowState(true);
                    }
                }
                ToastUtils.show(playView.getActivity(), R.string.toast_focus_success);
            } else {
                if (anchorBean != null && TextUtils.equals(anchorBean.getUid(), user.mUserId)) {
                    if (hostFocusView != null) {
                        hostFocusView.updateFollowState(false);
                    }
                }
            }
        }

        @Override
        public void onUnfollowed(UserBean user) {
            if (anchorBean != null && TextUtils.equals(anchorBean.getUid(), user.mUserId)) {
                if (hostFocusView != null) {
                    hostFocusView.updateFollowState(false);
                }
            }
        }

        @Override
        public void onRoomConfigChanged(LiveRoomConfigBean config) {
            // Only configs with an icon list are applied: sync pull restarts, the subscript view
            // gets the anchor uid (empty if none) as room id and the feed id as source, and it is
            // shown only while the screen is not cleared.
            if (subscriptView != null && config.icon_list != null) {
                SyncPull.getInstance().startNow();
                subscriptView.setRoomId(anchorBean == null ? "" : anchorBean.getUid());
                subscriptView.setSourceId(roomId);
                boolean show = !screenCleared;
                subscriptView.applyConfigAndShow(config, show);
            }
        }

        @Override
        public void onPushActive(PushActiveDialogBean bean) {

        }

        @Override
        public void onPushSimu(PushSimuBean pushSimu) {
            // A simulated push becomes the live title through setLiveTitle, which keeps the notice
            // hidden while the screen is cleared or recording.
            setLiveTitle(pushSimu.user.getVerifiedName(), pushSimu.mText);
        }

        public void onBalanceChanged() {
            if (giftView != null) {
                giftView.refreshBalance();
            }
        }

        // When all chat is read, the message flag is cleared; otherwise the flag is set if unread
        // chats exist, and the bottom action is reset if they do not.
        public void onUnreadChanged(MessageUnReadNumBean unreadModel) {
            if (bottomActionManager != null) {
                if (unreadModel.isChatAllRead) {
                    bottomActionManager.setProomFlag(false);
                } else {
                    if (PushDataManager.getInstance().hasUnreadChat()) {
                        bottomActionManager.setProomFlag(true);
                    } else {
                        playView.resetBottomAction();
                    }
                }
            }
        }

        public void onMessageDotChanged(boolean hasPendingInvite) {
            if (bottomActionManager != null) {
                bottomActionManager.setProomFlag(hasPendingInvite);
            }
        }

        // Maps hint codes onto the PlayView's live-state listener: 7001 and 7002 turn link waiting
        // on and off, 7501 and 7502 turn PK waiting on and off, 11001 turns team PK off, and 11002
        // or 11003 turn it on. Other codes are ignored.
        public void onLinkStateChanged(Integer hintToast) {
            switch (hintToast) {
                case 7001:
                    if (playView.liveStateListener != null) {
                        playView.liveStateListener.onLinkWaiting(true);
                    }
                    break;
                case 7002:
                    if (playView.liveStateListener != null) {
                        playView.liveStateListener.onLinkWaiting(false);
                    }
                    break;
                case 7501:
                    if (playView.liveStateListener != null) {
                        playView.liveStateListener.onPkWaiting(true);
                    }
                    break;
                case 7502:
                    if (playView.liveStateListener != null) {
                        playView.liveStateListener.onPkWaiting(false);
                    }
                    break;
                case 11001:
                    if (playView.liveStateListener != null) {
                        playView.liveStateListener.onTeamPkChanged(false);
                    }
                    break;
                case 11002:
                case 11003:
                    if (playView.liveStateListener != null) {
                        playView.liveStateListener.onTeamPkChanged(true);
                    }
                    break;
            }
        }

        // Passes a user change to the PlayView with the anchor's uid; ignored when no anchor is
        // bound.
        public void onUserChanged() {
            if (anchorBean == null) {
                return;
            }
            playView.handleUserChanged(anchorBean.getUid());
        }

        @Override
        public void onLiveStart() {
        }

        @Override
        public void onLiveStop() {
        }

        @Override
        public void onCardRefresh() {
        }

        @Override
        public void onIntegerChanged(Integer n) {
        }

        @Override
        public void onFollowRefresh() {
        }

        @Override
        public void onGiftTime(long time) {
        }

        @Override
        public void onStartTimeChanged(long startTime) {
        }

        @Override
        public void onEndTimeChanged(long endTime) {
        }
    };
    /**
     * Share callbacks: landscape follows the state bean, sharing is enabled only while a feed is
     * bound, and the screenshot action logs its event and then starts a share with fromEdit false.
     */
    private WatchShareGroupListener shareListener = new WatchShareGroupListener() {
        public boolean isLandscape() {
            return stateBean.watchLand;
        }

        @Override
        public boolean isShareEnabled() {
            // Sharing needs the room's feed.
            return liveFeed != null;
        }

        @Override
        public LiveFeed getFeed() {
            return liveFeed;
        }

        @Override
        public void onAction() {
            EventAgentWrapper.onShareButtonClick(AppEnv.getContext(), "live_play_screenshot");
            showShareDialog(false);
        }
    };

    /**
     * Gift panel callbacks. Recharge turns fling back on and rotates in, dismissing the panel
     * turns fling off and rotates out, and switching to the backpack tab puts the bottom bar into
     * special mode.
     */
    private OnGiftCallBack giftCallBack = new OnGiftCallBack() {
        @Override
        public void onSelectTabChanged(boolean isBackpack) {
            if (bottomActionManager != null) {
                bottomActionManager.setSpecialMode(isBackpack);
                bottomActionManager.updateWithFlags(false, stateBean.isBuffShowing());
            }
        }

        @Override
        public void onRecharge() {
            playView.setCanDoFling(true);
            playView.handleRotateIn(stateBean.isLinking);
        }

        @Override
        public void onDismiss() {
            if (playView.liveStateListener != null) {
                playView.liveStateListener.onGiftPanelChanged(false);
            }
            playView.setCanDoFling(false);
            playView.handleRotateOut(stateBean.isLinking);
        }

        @Override
        public void onGiftItemClick(GiftModel model, View mFirstView) {
            // The vote surface is created on demand before the clicked gift's icon is shown on it.
            playView.initVoteSurface();
            if (voteSurface != null) {
                voteSurface.showGiftIcon(model.icon, mFirstView);
            }
        }

        @Override
        public void onChatGiftSent(ChatGift chatGift, GiftModel model) {
            // A send that lacks the gift, the model, the sender or the receiver is dropped without
            // a report.
            if (chatGift == null || model == null || chatGift.mAuthorBean == null || chatGift.mReceiver == null) {
                return;
            }
            playView.initGiftGroup();

            if (giftGroup != null) {
                // A 'too hot' warning is considered only for effect gifts, and is skipped when
                // both the room and the gift are FaceU.
                boolean mFaceU = liveFeed != null && liveFeed.isFaceU();
                if (model.isEffectGift() && (!mFaceU || !model.isFaceU())) {
                    // The wait estimate is 15 s per queued big gift plus 10 s. A queue of 1 gives
                    // 25, shown in seconds; a queue of 4 gives 70, shown as 70 / 60 = 1 in
                    // minutes, because integer division truncates.
                    int queueSize = giftGroup.getBigGiftQueueSize();
                    if (queueSize > 0 && giftGroup.allowGlobalGift(chatGift.mReceiver.getUid(), UserUtils.getUserId(), false)) {
                        int sec = queueSize * 15 + 10;
                        String time = StringUtils.getString(R.string.game_auchor_too_hot,
                                sec < 60 ?
                                        (sec + StringUtils.getString(R.string.game_unit_second)) :
                                        (sec / 60 + StringUtils.getString(R.string.game_unit_min)));
                        ToastUtils.show(playView.getActivity(),
                                time);
                    }
                }
            }

            // The send is reported whether or not the warning was shown.
            playView.reportGiftSent(chatGift, model, liveFeed);

        }

        @Override
        public void onBackpackClick() {
            playView.showSunShineTask(false);
        }

        @Override
        public void onSendResult(GiftModel model, int sendCount, String logParam) {

        }

        @Override
        public void onPkInfoUpdated(LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkinfo) {

        }

        // Link requests from the gift panel are handed to UserNetHelper together with their
        // source.
        @Override
        public void onJumpUrl(String url, String source) {
            UserNetHelper.requestUrl(url, source);
        }
    };

    /**
     * A recording change updates the state bean, then the PlayView, then the overlay through
     * setRecordMode, in that order.
     */
    private RecorderGroupListener recorderListener = new RecorderGroupListener() {
        @Override
        public void onRecordingChanged(boolean recording) {
            stateBean.setRecording(recording);
            playView.setRecordState(recording);
            setRecordMode(recording);
        }

        @Override
        public void onShareClick() {
            showShareDialog(true);
        }

        // Link state from the recorder group switches the PlayView's play mode.
        @Override
        public void onLinkStateChanged(boolean isLinking) {
            if (playView != null) {
                playView.setPlayMode(isLinking);
            }
        }

        @Override
        public View getPreviewView() {
            return null;
        }

        // Linking is always reported to the recorder group as disabled and inactive, and there is
        // no preview view.
        @Override
        public boolean isLinkEnabled() {
            return false;
        }

        @Override
        public boolean isLinkActive() {
            return false;
        }
    };

    /**
     * A backpack item click shows the item's icon on the vote surface, which is created first; a
     * null item or view is ignored.
     */
    private GiftView.OnBackpackItemCallBack backpackCallBack = new GiftView.OnBackpackItemCallBack() {
        @Override
        public void onBackpackItemClick(BackpackItem item, View itemView) {
            if (itemView == null || item == null) {
                return;
            }
            playView.initVoteSurface();
            if (voteSurface != null) {
                voteSurface.showBackpackIcon(item.icon, itemView);
            }
        }
    };

    /**
     * Shared by the gift view, input view, snapshotter, recorder and share groups, so each of them
     * leaves noble invisible mode through exitInvisibleMode.
     */
    private NobleInvisibleHelper.InvisibleCallBack invisibleCallBack = new NobleInvisibleHelper.InvisibleCallBack() {
        @Override
        public void onCallback() {
            exitInvisibleMode();
        }
    };

    /**
     * Posted 5 s after a noble icon is shown; it hides the icon only if it is still on screen.
     */
    private Runnable hideNobleIconTask = new Runnable() {
        @Override
        public void run() {
            if (nobleIcon != null && nobleIcon.isShown()) {
                nobleIcon.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Avatar taps in the viewer list: the tapped view's tag must hold an AuchorBean, and views
     * without a tag are ignored.
     */
    private View.OnClickListener userTagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag == null) {
                return;
            }
            AuchorBean user = (AuchorBean) tag;
            if (user != null) {
                showProfile(user.uid, user.display_uid, user.getVerifiedName(), "", user);
            }
        }
    };

    // 红包监听
    RedPacketGroup.OnRedPacketListener redPacketListener = new RedPacketGroup.OnRedPacketListener() {
        @Override
        public void onRedPacketReady() {

        }

        // Only world red packet updates are acted on; they are turned into notices through
        // showWorldRedPacket.
        @Override
        public void onWorldRedPacketUpdate(WorldRedPacketItemBean data) {
            showWorldRedPacket(data);
        }

        @Override
        public void onCatching() {

        }

        @Override
        public void onShareRedPacket(boolean grab, String payStyle, WorldRedPacketItemBean worldPacket, RedPacketInfo rp, boolean success) {

        }

        @Override
        public void onRedPacketEnded() {

        }
    };

    /**
     * Full-screen text from chat plays as a big-gift animation, except while linking.
     */
    private ChatManager.ChatBeanListener chatBeanListener = new ChatManager.ChatBeanListener() {
        @Override
        public void onFullScreenText(String text) {
            if (stateBean != null && stateBean.isLinking) {
                return;
            }
            giftGroup.showBigGift(GiftUtil.createAnimGift(text));
        }
    };
    /**
     * Items of the watch-more sheet. Link goes to onLinkStateChangeRoot, tasks and messages open
     * their own screens, and the avatar frame, setting and dismiss items do nothing here.
     */
    private WatchMoreDialog.OnWatchMoreClickListener watchMoreListener = new WatchMoreDialog.OnWatchMoreClickListener() {
        @Override
        public void onLinkClick() {
            onLinkStateChangeRoot();
        }

        // While recording, the item goes to onMoreClick (recorder playback); otherwise it opens
        // the share dialog with fromEdit true.
        @Override
        public void onRecordClick(boolean isRecording) {
            if (isRecording) {
                onMoreClick();
            } else {
                showShareDialog(true);
            }
        }

        @Override
        public void onAvatorFrameClick() {

        }

        // Hides the bottom bar, then opens the task dialog for a logged-in user or the login page
        // otherwise.
        @Override
        public void onTaskClick() {
            if (bottomActionManager != null) {
                bottomActionManager.setBottomInvisible();
            }
            if (UserUtils.isLogin()) {
                MyTaskDialogActivity.start(BaseApplication.getContext(), false, true);
            } else {
                playView.jumpToLogin();
            }
        }

        @Override
        public void onSixinClick() {
            onMessageClick();
        }

        @Override
        public void onDismiss() {

        }

        @Override
        public void onSettingClick() {

        }
    };

    /** The link item of the watch-more sheet: a live room asks to link with its anchor. */
    protected void onLinkStateChangeRoot() {
    }

    /**
     * Field initializers run before this body, so liveFeed is still null and screenCleared false
     * here; the mode given to AudienceFileter reflects only the current orientation, and its
     * special flag is false.
     */
    public GameBase() {
        LiveMode mode;
        mode = new LiveMode(DisplayUtils.isLandscape(), true, false,
                screenCleared, false, false,
                liveFeed != null && liveFeed.isSpecial(),
                false);
        AudienceFileter.updateFilter(mode);
    }

    /**
     * Passed to the bottom action manager and the subscript view in resetListeners. isDisabled and
     * isScreenOccupied both mirror screenCleared, isIndicatorSuppressed mirrors landscape, and
     * isPanelOpen is true while the gift view is shown; with no state bean, the state-based
     * answers are false.
     */
    protected LiveStateListener liveStateListener = new LiveStateListener() {
        @Override
        public boolean isAudience() {
            return true;
        }

        @Override
        public boolean isHost() {
            return false;
        }

        @Override
        public boolean isLinking() {
            return false;
        }

        @Override
        public boolean isRecording() {
            // These answers are fixed for an audience in the game layout, except recording, screen
            // cleared, landscape and game live, which read the current state.
            return stateBean != null ? stateBean.isRecording : false;
        }

        @Override
        public boolean isScreenCleared() {
            return screenCleared;
        }

        @Override
        public boolean isPkMode() {
            return false;
        }

        @Override
        public boolean isLandscape() {
            return stateBean != null ? stateBean.watchLand : false;
        }

        @Override
        public boolean isProomMode() {
            return false;
        }

        @Override
        public boolean isVoiceRoom() {
            return false;
        }

        @Override
        public boolean isVirtualLive() {
            return false;
        }

        @Override
        public boolean isLandscapeSubscriptEnabled() {
            return false;
        }

        @Override
        public boolean isInPk() {
            return false;
        }

        @Override
        public boolean isReplay() {
            return false;
        }

        @Override
        public boolean isGameLive() {
            return liveFeed != null ? liveFeed.isGame() : false;
        }

        @Override
        public boolean isGiftEffectPlaying() {
            return false;
        }

        @Override
        public boolean isDisabled() {
            return screenCleared;
        }

        @Override
        public boolean isInteracting() {
            return false;
        }

        @Override
        public boolean isBeautyOpen() {
            return false;
        }

        @Override
        public boolean isFu3dOpen() {
            return false;
        }

        @Override
        public boolean isBlur() {
            return false;
        }

        @Override
        public boolean isOverlayBusy() {
            return false;
        }

        @Override
        public boolean isSessionBlocked() {
            return false;
        }

        @Override
        public boolean isPanelOpen() {
            return giftView != null && giftView.isShown();
        }

        @Override
        public boolean isDialogShowing() {
            return false;
        }

        @Override
        public boolean isInteractionActive() {
            return false;
        }

        @Override
        public boolean isScreenOccupied() {
            return screenCleared;
        }

        @Override
        public boolean isIndicatorSuppressed() {
            return stateBean != null ? stateBean.watchLand : false;
        }

        @Override
        public boolean isMinimized() {
            return false;
        }

        @Override
        public boolean isLiveEnded() {
            return stateBean != null && stateBean.closed;
        }
    };

    /**
     * 初始化view以及view之间的关系
     */
    public void bindRootView(View playLayout) {
        LivingLog.log(TAG, "setRootLayout playview:" + playView);
        // Binding happens once: later calls are ignored because playView is already set. The
        // layout passed in must be a PlayView, or the cast fails.
        if (playView == null) {
            playView = (PlayView) playLayout;

            hostFocusView = playView.hostFocusView;

            profileGroup = playView.profileGroup;
            // A title stored by setRoomTitle before binding is applied now.
            if (!TextUtils.isEmpty(roomTitle)) {
                profileGroup.refreshProfile(roomTitle);
            }

            //评论区，消息区
            gradualLayout = playView.commentListView;
            chatManager = playView.chatManager;

            //用户列表
            userListView = playView.userListView;
            userListAdapter = playView.userListAdapter;

            //顶部人数
            countText = playView.topPeopleCountText;

            // 底部按钮
            bottomActionManager = playView.bottomActionManager;

            // 全屏状态下的退出按钮
            actionButton = playView.landscapeOutButton;

            //主播收益
            incomeView = playView.incomeView;

            // Several PlayView parts are created on demand, so each init call must come before its
            // field is read: here the fly manager, and below the gift group, snapshotter, share
            // group and vote surface.
            playView.initFlyManager();
            flyManager = playView.flyManager;

            noticeGroup = playView.noticeGroup;

            giftGroup = playView.giftGroup;
            giftView = playView.giftView;
            // initGiftView needs both playView and giftView assigned before it runs.
            initGiftView();
            playView.initGiftGroup();

            guardManager = playView.guardManager;
            guardManager.bindSofaViews(playView.guardSofaContainer, playView.guardPersonView);

            inputView = playView.editInputView;

            tuhaoEnterView = playView.tuhaoEnterView;
            // Mount callbacks are wired only when the host activity implements
            // MountsManager.MountCallBack.
            if (playView.getActivity() instanceof MountsManager.MountCallBack) {
                tuhaoEnterView.setMountCallBack((MountsManager.MountCallBack) playView.getActivity());
            }
            buffGiftManager = playView.buffGiftManager;

            playView.initSnaper();
            snaper = playView.snaper;
            subscriptView = playView.subscriptView;
            recorderGroup = playView.recorderGroup;

            danmakuManager = playView.danmakuManager;
            h5WatchGroup = playView.h5WatchGroup;

            playView.initShareGroup(playView.getActivity(), true);
            shareGroup = playView.shareGroup;

            // H5 views are created only when the H5 plugin is supported, and only then does the
            // gift view report to the H5 watch group.
            if (H5PluginManager.isH5Supported()) {
                playView.initH5Views();
                if (giftView != null) {
                    // 接受H5送礼件gift消息
                    giftView.setObserver(h5WatchGroup);
                }
            }

            redPacketGroup = playView.redPacketGroup;

            nobleIcon = playView.nobleInvisibleButton;
            // Needs nobleIcon from the line above; it also resets the global noble invisible flag
            // before working it out again.
            refreshNobleIcon();

            // 宝箱礼物横幅
            chipGiftContainer = playView.chipGiftContainer;
            noticeView = playView.liveNoticeView;

            // 多人投票
            playView.initVoteSurface();
            voteSurface = playView.voteSurface;
        }
    }

    /**
     * Opens a user's profile card by user id and source; the display id, name and bean are not
     * used. Nothing happens until both a profile group and an anchor with a uid are bound.
     */
    public void showProfile(String userId, String displayUserId, String name, String source, AuchorBean bean) {
        if (profileGroup == null || anchorBean == null || TextUtils.isEmpty(anchorBean.uid)) {
            return;
        }
        profileGroup.showProfile(userId, source, null);
    }

    /**
     * Opens the anchor's own profile card; a null bean or unbound profile group does nothing.
     */
    public void showAnchorCard(AuchorBean bean) {
        if (profileGroup == null || bean == null) {
            return;
        }
        profileGroup.showAnchorProfile(bean, "", null);
    }

    /**
     * 修改显示数据
     */
    public void initData(GameStateBean state) {
        LivingLog.log(TAG, "initData");
        // A state without a feed or an anchor is ignored and the previous state stays in place,
        // but screenshot listening still starts below.
        if (state != null && state.feed != null && state.anchor != null) {
            stateBean = state;
            // The data listener is registered on each bean that is installed, so its change events
            // reach this overlay.
            stateBean.setDataListener(dataChangeListener);
            // The feed's relateid becomes the room id used by every bound component.
            roomId = stateBean.feed.relateid;
            anchorBean = stateBean.anchor;
            liveFeed = stateBean.feed;

            if (userListAdapter != null) {
                userListAdapter.setData(stateBean.audiences);
            }

            bindRoomData(roomId, liveFeed, anchorBean);

            // Local tips and the live title tip are added to chat only when a chat manager is
            // bound, and that field is set only in bindRootView.
            if (chatManager != null) {
                chatManager.setAnchor(anchorBean);
                showLocalTips();
                showLiveTitleTip(liveFeed.title);
            }

            if (bottomActionManager != null) {
                bottomActionManager.bindRelateId(roomId);
            }
        }

        // Listening starts on every call, even when the state was rejected; destroyView and
        // releaseRoom stop it.
        ScreenShotListenManager.getInstance().startListen();
        ScreenShotListenManager.getInstance().setListener(this);
    }

    /**
     * Does the same state swap as initData, but without chat tips, bottom-bar binding or
     * screenshot listening; the user list goes through refreshUserList, which can scroll back to
     * the top.
     */
    public void updateData(GameStateBean state) {
        LivingLog.log(TAG, "updateData");
        if (state == null || state.feed == null || state.anchor == null) {
            return;
        }

        stateBean = state;
        stateBean.setDataListener(dataChangeListener);
        roomId = stateBean.feed.relateid;
        anchorBean = stateBean.anchor;
        liveFeed = stateBean.feed;

        refreshUserList();
        bindRoomData(roomId, liveFeed, anchorBean);
    }

    /**
     * 绑定数据
     */
    private void bindRoomData(String relateId, LiveFeed feed, AuchorBean bean) {
        // Needs stateBean installed; the watch count is seeded from the feed before the widgets
        // are filled.
        stateBean.setWatches(feed.watches);

        if (hostFocusView != null) {
            hostFocusView.setData(feed);
            hostFocusView.updateFollowState(bean.followed);
            hostFocusView.setVisibility(View.VISIBLE);
        }
        if (danmakuManager != null) {
            danmakuManager.setAnchor(bean);
            // The display mode is applied from this path only when a danmaku manager is bound.
            applyDisplayMode(stateBean.visible);
        }
        if (bottomActionManager != null) {
            bottomActionManager.setFastGiftVisible(stateBean.visible);
        }
        if (noticeGroup != null) {
            noticeGroup.setCurrentLiveId(relateId);
            noticeGroup.setReferrer(bean != null ? bean.getUid() : "");
        }
        if (h5WatchGroup != null) {
            h5WatchGroup.setRoomId(relateId);
            h5WatchGroup.setAuthor(bean);
        }
        if (giftView != null) {
            giftView.setInteractive(feed.isInteractive());
            giftView.setAnchorUid(bean, feed.relateid);
            giftView.setSupportTuyaGift(feed.isSupportTuyaGift());
            giftView.setSupport3DGift(feed.isSupport3DGift());
        }
        if (giftGroup != null) {
            // Big gifts are enabled according to whether the feed is FaceU.
            giftGroup.setBigGiftEnabled(feed.isFaceU());
        }
        if (buffGiftManager != null) {
            buffGiftManager.setSenderId(bean.getUid());
            buffGiftManager.setRoomId(relateId);
        }
        if (profileGroup != null) {
            profileGroup.setLiveFeed(feed);
        }
        if (inputView != null) {
            inputView.setInfo(relateId, bean.uid, UserUtils.getUserId());
        }
        if (snaper != null) {
            snaper.setCaptureTag(relateId);
            snaper.setCaptureTitle(bean != null ? bean.getUid() : "");
        }
        if (recorderGroup != null) {
            recorderGroup.setRoomId(relateId);
            recorderGroup.setAnchor(bean);
        }
        if (redPacketGroup != null) {
            redPacketGroup.setFeedId(relateId);
            redPacketGroup.setAuthor(bean);
        }
        if (chipGiftContainer != null) {
            chipGiftContainer.setRelateId(relateId);
            chipGiftContainer.setAuchorId(bean != null ? bean.getUid() : "");
        }
    }

    /**
     * 刷新video布局
     */
    public void updatePlayerLayout() {
        if (playView == null) {
            return;
        }
        // In landscape the danmaku view's height fills the parent and its width is left unchanged;
        // in portrait the width fills the parent and the height is 300 dp converted to pixels.
        // Needs stateBean installed.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playView.danmakuView.getLayoutParams();
        if (stateBean.watchLand) {
            params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        } else {
            params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            params.height = DisplayUtils.dip2px(300);
        }
        playView.danmakuView.setLayoutParams(params);
    }

    /**
     * Shows or hides danmaku, PNG gifts, fly items, rich-user entrances and gift animations
     * together; hiding also clears the gift group.
     */
    protected void applyDisplayMode(boolean visible) {
        if (visible) {
            if (danmakuManager != null) {
                danmakuManager.show();
            }
        } else {
            if (danmakuManager != null) {
                danmakuManager.hide();
            }
        }
        if (playView.videoRenderView != null) {
            playView.videoRenderView.setShowPngGift(visible);
        }
        if (flyManager != null) {
            flyManager.setVisible(visible);
        }
        playView.setTuhaoVisible(visible);
        if (giftGroup != null) {
            giftGroup.setEnabled(visible);

            if (!visible) {
                giftGroup.clearAll();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // The landscape exit button goes to onViewEnlargeClick. The income view opens the
        // contribution page, or the login page when logged out, and does nothing if no anchor is
        // bound.
        switch (view.getId()) {
            case R.id.landspace_btn_out:
                onViewEnlargeClick();
                break;
            case R.id.layout_income:
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "click_coin");
                if (!UserUtils.isLogin()) {
                    playView.jumpToLogin();
                } else if (anchorBean != null) {
                    // The contribution page opens as a transparent, non-fullscreen H5 page with
                    // its top bar, for this anchor and room.
                    JumpUtils.H5Inner inner = JumpUtils.H5Inner.create(StringUtils.getContributionUrl(true))
                            .setAuthorId(anchorBean.uid)
                            .setLiveId(roomId)
                            .setFullScreen(false)
                            .setHideTopbar(false)
                            .setBgTransparent(true);
                    if (stateBean.watchLand) {
                        // In landscape the page takes the rotate helper's current orientation, or
                        // 1 when there is no helper.
                        inner.setScreenOrientation(playView.rotateHelper != null ? playView.rotateHelper.getCurrentOrientation() : 1);
                    }
                    inner.start(playView.getActivity());
                }
                break;
        }
    }

    /**
     * 初始化礼物VIEW
     */
    private void initGiftView() {
        // Called from bindRootView once giftView and playView are assigned.
        giftView.setSource(697);
        giftView.bindPlayView(playView, 15, "live");
    }

    public void refreshNobleIcon() {
        // Starts from visible and works the flag out again: invisible only when low-access
        // nobility is open for the user's noble id and the user has hidden room access.
        NobleInvisibleHelper.setInvisible(false);
        if (NobilityManager.getInstance().isLowAccessOpen(UserUtils.getNobleId())) {
            boolean isNobleInvisible = UserUtils.isHiddenRoomAccess();
            NobleInvisibleHelper.setInvisible(isNobleInvisible);
            if (isNobleInvisible) {
                // An invisible user sees the invisible icon for 5 s; others with the feature get
                // the exposure icon set but hidden.
                nobleIcon.setImageResource(R.drawable.live_noble_invisible_icon);
                nobleIcon.setVisibility(View.VISIBLE);
                nobleIcon.postDelayed(hideNobleIconTask, 5000);
            } else {
                nobleIcon.setImageResource(R.drawable.live_noble_exposure_icon);
                nobleIcon.setVisibility(View.GONE);
            }
        } else {
            nobleIcon.setVisibility(View.GONE);
        }
        // The mystery icon is considered only when the user is not invisible, so the invisible
        // icon wins when both apply.
        if (!NobleInvisibleHelper.isInvisible()) {
            boolean isNobleMystery = NobilityManager.getInstance().isMysteryManOpen(UserUtils.getNobleId()) && UserUtils.isMysteryManEnabled();
            if (isNobleMystery) {
                nobleIcon.setVisibility(View.VISIBLE);
                nobleIcon.setImageResource(R.drawable.live_noble_mystery_icon);
                nobleIcon.postDelayed(hideNobleIconTask, 5000);
            }
        }
    }

    /**
     * 用户关闭隐身
     */
    public void exitInvisibleMode() {
        // Does nothing unless the user is invisible; otherwise it clears the flag, shows the
        // exposure icon for 5 s and reports joining the room.
        if (!NobleInvisibleHelper.isInvisible()) {
            return;
        }
        //关闭隐身激活
        NobleInvisibleHelper.setInvisible(false);
        //显示
        showNobleExposureIcon();
        reportJoinRoom();
    }

    /**
     * 通知服务器：用户取消隐身后进入房间
     */
    public void reportJoinRoom() {
        // Sends the room id and user id; the join source and distance are added only when the
        // state bean has extras.
        JsonRequest request = new JsonRequest(
                1,
                HttpConstant.FEED.cliJoinUrl, null);
        request.addParam("rid", roomId);
        request.addParam("uid", UserUtils.getUserId());
        if (stateBean != null && stateBean.extras != null) {
            String newJoinFrom = stateBean.extras.get("new_join_from");
            // new_join_from is used when it is non-empty, and join_from otherwise.
            String joinFrom = TextUtils.isEmpty(newJoinFrom) ? stateBean.extras.get("join_from") : newJoinFrom;
            String distance = stateBean.extras.get("distance");
            request.addParam("join_from", joinFrom);
            request.addParam("distance", distance);
        }
        HttpClient.send(request);
    }

    /**
     * show noble exposure icon
     */
    protected void showNobleExposureIcon() {
        nobleIcon.setVisibility(View.VISIBLE);
        nobleIcon.setImageResource(R.drawable.live_noble_exposure_icon);
        nobleIcon.postDelayed(hideNobleIconTask, 5000);
    }

    /**
     * 清空UI显示
     */
    public void revertState() {
        LivingLog.log(TAG, "revert");
        // Detaches this object as the game action; resetListeners attaches it again.
        if (bottomActionManager != null) {
            bottomActionManager.setGameAction((IPlayGameAction) null);
        }
        if (snaper != null) {
            snaper.clearCaptureTag();
        }

        if (recorderGroup != null) {
            recorderGroup.clearRoomInfo();
        }

        // Switches the layout to CLIP display mode; resetListeners sets FIT for this overlay.
        applyLayoutMode(IVideoRenderViewInterface.DisplayMode.CLIP);
        if (noticeView != null) {
            noticeView.setVisibility(View.INVISIBLE);
        }

        if (playView.hotWordsMenu != null) {
            playView.hotWordsMenu.dismiss();
        }
        playView.setLandscape(false);
        if (playView.getActivity() instanceof FragmentActivity) {
            FansGroupDialogFragment.dismissFansGroup((FragmentActivity) playView.getActivity());
        }

    }

    private void applyLayoutMode(IVideoRenderViewInterface.DisplayMode mode) {
        // Does nothing without a layout manager; otherwise the current layout's data gets the new
        // mode, is written back and the layout is refreshed.
        LiveLayoutManager layoutManager = playView.getLiveLayoutManager();
        if (layoutManager == null) {
            return;
        }
        LiveLayoutBase layoutBase = layoutManager.getCurrentLayout();
        LiveLayoutDatas layoutDatas = layoutBase.getLayoutDatas();
        layoutDatas.setDisplayMode(mode);
        layoutBase.setLayoutDatas(layoutDatas);
        layoutBase.refresh();
    }

    public void resetListeners() {
        LivingLog.log(TAG, "reset = ");
        // Registers the listener fields on the bound components, and the null checks skip any that
        // were not bound. Calling it again registers the same objects again, apart from a new chip
        // gift permission listener.
        if (hostFocusView != null) {
            hostFocusView.setOnHostFocusClickListener(focusClickListener);
            hostFocusView.setOnLotteryTimeListener(null);
        }
        if (chatManager != null) {
            // 评论区组件listener
            chatManager.setCommentClickListener(commentClickListener);
            chatManager.setChatListener(chatBeanListener);
        }
        if (countText != null) {
            // 人数点击
            countText.setOnClickListener(profileClickListener);
        }
        if (bottomActionManager != null) {
            // This object serves as both the bottom action and the game action; revertState unsets
            // the game action.
            bottomActionManager.setBottomAction((IPlayBottomAction) this);
            bottomActionManager.setGameAction(this);
            bottomActionManager.setWatchMoreClickListener(watchMoreListener);
            bottomActionManager.setLiveStateListener(liveStateListener);
        }
        if (subscriptView != null) {
            subscriptView.setLiveStateListener(liveStateListener);
        }
        if (actionButton != null) {
            // 全屏退出
            actionButton.setOnClickListener(this);
        }
        if (incomeView != null) {
            // 直播收益
            incomeView.setOnClickListener(this);
        }
        if (flyManager != null) {
            // 飞屏点击
            flyManager.setOnItemClickListener(flyItemClickListener);
        }
        if (noticeGroup != null) {
            noticeGroup.setListener(noticeListener);
        }
        if (giftView != null) {
            // 礼物面板回调
            giftView.setOnGiftCallBack(giftCallBack);
            giftView.setOnBackpackItemCallBack(backpackCallBack);
            giftView.setNobleInvisibleCallBack(invisibleCallBack);
        }
        if (userListAdapter != null) {
            // 用户头像点击
            userListAdapter.setClickListener(userTagClickListener);
        }
        if (inputView != null) {
            inputView.setNobleInvisibleCallBack(invisibleCallBack);
        }
        if (tuhaoEnterView != null) {
            // 土豪进场
            tuhaoEnterView.setOnEnterClickListener(tuhaoClickListener);
        }
        if (buffGiftManager != null) {
            // BUFF礼物
            buffGiftManager.setListener(buffGiftListener);
        }
        if (snaper != null) {
            snaper.setInvisibleCallBack(invisibleCallBack);
            snaper.setListener(snaperListener);
        }
        if (recorderGroup != null) {
            recorderGroup.setNobleInvisibleCallBack(invisibleCallBack);
            recorderGroup.setListener(recorderListener);
        }
        if (h5WatchGroup != null) {
            h5WatchGroup.setWatchGroupListener(h5Listener);
        }
        if (shareGroup != null) {
            shareGroup.setListener(shareListener);
            shareGroup.setInvisibleCallBack(invisibleCallBack);
        }

        // Click handling on the PlayView itself is removed.
        playView.setOnClickListener(null);

        if (chipGiftContainer != null) {
            // Chip gift animations may play only while the screen is not cleared and nothing is
            // recording; with no state bean they are always allowed.
            chipGiftContainer.setPermissionListener(new ChipGiftAnimationContainer.ChipGiftPermissionListener() {
                @Override
                public boolean hasPermission() {
                    if (stateBean != null) {
                        return !screenCleared && !stateBean.isRecording;
                    }
                    return true;
                }
            });
        }
        // FIT display mode for this overlay; revertState and releaseRoom switch back to CLIP.
        applyLayoutMode(IVideoRenderViewInterface.DisplayMode.FIT);

        if (danmakuManager != null) {
            danmakuManager.resume();
        }

        if (guardManager != null) {
            // The guard animation and dialog are hidden and its live-state listener removed.
            guardManager.setAnimVisibility(View.GONE);
            guardManager.setLiveStateListener(null);
            guardManager.hideDialog();
        }

        if (giftGroup != null) {
            giftGroup.setProomMode(false);
        }

        if (redPacketGroup != null) {
            redPacketGroup.setListener(redPacketListener);
        }
        if (noticeGroup != null && stateBean != null) {
            // Notices are refreshed for the current orientation, but only when a state bean
            // exists.
            noticeGroup.refreshNotices(stateBean.watchLand);
        }
    }

    /**
     * 展示redpacket
     */
    protected void showWorldRedPacket(final WorldRedPacketItemBean worldRedPacket) {
        // Turns the packet into a notice and pushes it to the PlayView's notice provider, which
        // must exist.
        playView.noticeProvider.push(NoticeProvider.fromRedPacketItem(worldRedPacket));
        LogManager.getInstance().e("notice,play handle worldpacket");
    }

    public void destroyView() {
        LivingLog.log(TAG, "destroy");
        // Destroys danmaku and stops screenshot listening, clearing the listener; other components
        // are reset by releaseRoom.
        if (danmakuManager != null) {
            danmakuManager.destroy();
        }
        ScreenShotListenManager.getInstance().stopListen();
        ScreenShotListenManager.getInstance().setListener(null);
    }

    public void openAnchorPersonal() {
        // Opens the anchor's personal page only in portrait and only when an anchor is bound.
        if (!stateBean.watchLand && anchorBean != null) {
            PersonalFromVideoDetailActivity.start2(playView.getActivity(), anchorBean.getUid(), "live", 0);
        }
    }

    /**
     * Clearing hides the follow button, income, viewer list and count, subscript, rich-user
     * entrances, gift animations (dropping queued ones) and the notice view. Restoring shows them
     * again, except the notice view, which stays as it was.
     */
    protected void clearScreen(boolean clear) {
        LivingLog.log(TAG, "clearScreen:" + clear);
        screenCleared = clear;
        if (screenCleared) {
            if (hostFocusView != null) {
                hostFocusView.setShowFollow(false);
            }
            if (incomeView != null) {
                incomeView.setVisibility(View.GONE);
            }
            if (userListView != null) {
                userListView.setVisibility(View.GONE);
            }
            if (countText != null) {
                countText.setVisibility(View.GONE);
            }
            if (subscriptView != null) {
                subscriptView.setVisibility(false);
            }
            if (tuhaoEnterView != null) {
                tuhaoEnterView.setShowEnabled(false);
            }
            if (giftGroup != null) {
                giftGroup.setEnabled(false);
                giftGroup.clearAll();
            }

            if (noticeView != null) {
                noticeView.setVisibility(View.INVISIBLE);
            }
        } else {
            if (hostFocusView != null) {
                hostFocusView.setShowFollow(true);
            }
            if (incomeView != null) {
                incomeView.setVisibility(View.VISIBLE);
            }
            if (userListView != null) {
                userListView.setVisibility(View.VISIBLE);
            }
            if (countText != null) {
                countText.setVisibility(View.VISIBLE);
            }
            if (subscriptView != null) {
                subscriptView.setVisibility(true);
            }
            if (tuhaoEnterView != null) {
                tuhaoEnterView.setShowEnabled(true);
            }
            if (giftGroup != null) {
                giftGroup.setEnabled(true);
            }
        }
        // The recorder's invisible mode and the snapshot watermark follow the cleared flag; fly
        // items, notices and PNG gifts follow its inverse.
        if (recorderGroup != null) {
            recorderGroup.setInvisibleMode(clear);
        }
        if (snaper != null) {
            snaper.setWatermarkEnabled(clear);
        }
        if (flyManager != null) {
            flyManager.setVisible(!screenCleared);
        }
        setNoticeVisible(!clear);
        if (playView != null) {
            playView.setShowPngGift(!clear);
        }
        if (giftGroup != null) {
            guardManager.runDelayShow();
        }

        if (bottomActionManager != null) {
            // The bottom bar is told the cleared state last, after every view has changed.
            bottomActionManager.setBottomVisibleNotify(screenCleared);
        }
    }

    protected void setNoticeVisible(boolean isVisible) {
        // Enables or disables the notice provider and shows or hides the announcement, each only
        // if bound.
        if (playView != null && playView.noticeProvider != null) {
            playView.noticeProvider.setEnabled(isVisible);
        }
        if (noticeGroup != null) {
            noticeGroup.setAnnouncementVisible(isVisible);
        }
    }

    protected void setRecordMode(boolean start) {
        // Starting to record locks scrolling and hides the bottom bar, host info, income, viewers,
        // count, rich-user entrances and fly items, stops gift receiving, and shows the H5 panel.
        if (start) {
            if (playView.scrollController != null) {
                playView.scrollController.setCanScroll(false);
            }
            if (bottomActionManager != null) {
                bottomActionManager.setVisible(false);
            }
            if (hostFocusView != null) {
                hostFocusView.setVisibility(View.INVISIBLE);
            }
            if (incomeView != null) {
                incomeView.setVisibility(View.GONE);
            }
            if (userListView != null) {
                userListView.setVisibility(View.GONE);
            }
            if (countText != null) {
                countText.setVisibility(View.GONE);
            }
            if (tuhaoEnterView != null) {
                tuhaoEnterView.setShowEnabled(false);
            }
            if (giftGroup != null) {
                giftGroup.setReceiving(false);
            }
            if (h5WatchGroup != null) {
                h5WatchGroup.setPanelVisible(true);
            }
            if (flyManager != null) {
                flyManager.setVisible(false);
            }
        } else {
            // On stop, the parts that clearScreen also hides come back only while the screen is
            // not cleared, so leaving recording does not undo a cleared screen.
            if (!screenCleared) {
                if (incomeView != null) {
                    incomeView.setVisibility(View.VISIBLE);
                }
                if (userListView != null) {
                    userListView.setVisibility(View.VISIBLE);
                }
                if (countText != null) {
                    countText.setVisibility(View.VISIBLE);
                }
                if (tuhaoEnterView != null) {
                    tuhaoEnterView.setShowEnabled(true);
                }
                if (giftGroup != null) {
                    giftGroup.setReceiving(true);
                }
            }
            if (hostFocusView != null) {
                hostFocusView.setVisibility(View.VISIBLE);
            }
            if (playView.scrollController != null) {
                playView.scrollController.setCanScroll(true);
            }
            if (bottomActionManager != null) {
                bottomActionManager.setVisible(true);
            }

            // After recording, the H5 panel's visibility follows the cleared flag and fly items
            // follow its inverse.
            if (h5WatchGroup != null) {
                h5WatchGroup.setPanelVisible(screenCleared);
            }
            if (flyManager != null) {
                flyManager.setVisible(!screenCleared);
            }
        }
        if (bottomActionManager != null) {
            // The bottom bar is told the recording state on both start and stop.
            bottomActionManager.setInteractNotify(start);
        }
    }

    public void setModeListener(ModeListener listener) {
        modeListener = listener;
    }

    public void handleChatMessage(BaseChatText chat) {
        // Routes some types to the fly manager first, then appends every chat, handled or not, to
        // the chat list.
        switch (chat.type) {
            case 9: {
                if (chat instanceof ChatMsg) {
                    ChatMsg commonCommnet = (ChatMsg) chat;
                    // Plain chat messages fly only when they carry a gift level or a gift comment.
                    if (commonCommnet.giftLevel > 0 || commonCommnet.giftComment > 0) {
                        flyManager.addChatMessage(commonCommnet);
                    }
                }
                break;
            }
            case 36: {
                if (chat.type == 36) {
                    if (chat.mAuthorBean != null) {
                        // Type 36 flies when the author's level reaches the preference threshold.
                        // When the author is the current user, a higher level in the message
                        // raises the stored level and never lowers it: stored 10 and message 12
                        // gives 12, while message 8 leaves 10.
                        if (chat.mAuthorBean.level >= PreferenceManager.getFlyLevelThreshold() && flyManager != null) {
                            flyManager.addTextMessage(chat);
                        }
                        if (UserUtils.getUserId().equals(chat.mAuthorBean.getUid())) {
                            if (UserUtils.getLevel() < chat.mAuthorBean.level) {
                                UserUtils.setLevel(chat.mAuthorBean.level);
                            }
                        }
                    }
                } else {
                    if (flyManager != null && chat.mAuthorBean != null) {
                        flyManager.addTextMessage(chat);
                    }
                }
                break;
            }
            case 159: {
                if (chat instanceof ChatFansGroupMemberLevel) {
                    ChatFansGroupMemberLevel fansGroupModel = (ChatFansGroupMemberLevel) chat;
                    if (flyManager != null) {
                        flyManager.addFansGroupLevel(fansGroupModel);
                    }
                }
                break;
            }
        }
        // Appended after routing, for every chat type.
        addChatText(chat);
    }

    public void setLiveTitle(String name, String title) {
        if (noticeView != null) {
            noticeView.setTitle(name, title);
            // The title is updated even while hidden; the notice stays invisible while the screen
            // is cleared or recording.
            if (screenCleared || (stateBean != null && stateBean.isRecording)) {
                noticeView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void handleChatByType(BaseChat chat) {
        // Server chat routed by numeric type; types not listed are ignored.
        switch (chat.type) {
            // 直播结束
            case 3: {
                // Closes the share dialog, tells the live-state listener the live finished and
                // shows the finish data for this room.
                if (shareGroup != null) {
                    shareGroup.dismiss();
                }
                if (playView.liveStateListener != null) {
                    playView.liveStateListener.onLiveFinish();
                }
                playView.setFinishData(roomId, liveFeed, anchorBean, true);
                break;
            }
            // 被踢出房间
            case 37:
                // Type 37, and type 10001 when errno is 1614, both destroy danmaku and screenshot
                // listening, finish the activity and show the kick toast.
                destroyView();
                playView.getActivity().finish();
                ToastUtils.show(AppEnvLite.getContext(), StringUtils.getString(R.string.game_kick_room));
                break;
            case 10001:
                if (chat.errno == 1614) {
                    // 被踢之后需要销毁
                    destroyView();
                    playView.getActivity().finish();
                    ToastUtils.show(AppEnvLite.getContext(), StringUtils.getString(R.string.game_kick_room));
                }
                break;

            // 公木消息
            case 31: {
                if (chat instanceof ChatGongmu) {
                    setLiveTitle(((ChatGongmu) chat).getTitle(), chat.text);
                }
                break;
            }
            // Types 73, 80, 123, 131 and 134 are pushed as notices and logged, but only when a
            // notice provider exists.
            case 73:
            case 80: {
                if (playView.noticeProvider != null) {
                    playView.noticeProvider.push(chat);
                    LogManager.getInstance().e("notice,play receive msg, type:" + chat.type +
                            ", roomId:" + chat.roomId);
                }
                break;
            }
            // 接收世界礼物横幅
            case 68: {
                if (chat instanceof ChatGiftWorld) {
                    ChatGiftWorld gift = (ChatGiftWorld) chat;
                    // World gift banners need a sender, a receiver and a gift bean before being
                    // pushed.
                    if (gift != null && gift.mAuthorBean != null && gift.mReceiver != null &&
                            gift.mGiftBean != null) {
                        if (playView.noticeProvider != null) {
                            playView.noticeProvider.push(gift);
                            LogManager.getInstance().e("world-gift,play receive msg" +
                                    ", sender:" + gift.mAuthorBean.getUid() +
                                    ", relateId:" + gift.getRelateid() +
                                    ", giftName:" + gift.mGiftBean.giftname
                            );
                        }
                    }
                }
                break;
            }
            case 81: {
                if (chat == null) {
                    return;
                }

                if (chat instanceof ChatGiftDelay) {
                    ChatGiftDelay delay = (ChatGiftDelay) chat;
                    // The delay toast shows only when the gift group allows the global gift for
                    // this receiver and the current user.
                    if (giftGroup != null && giftGroup.allowGlobalGift(delay.receiverid, UserUtils.getUserId(), true)) {
                        ToastUtils.show(AppEnvLite.getContext(), chat.text);
                    }
                }
                break;
            }
            case 104:
            case 105:
                // Types 104 and 105 go straight to the H5 watch group.
                h5WatchGroup.dispatchChat(chat);
                break;
            case 123:
            case 131: {
                if (playView.noticeProvider != null) {
                    playView.noticeProvider.push(chat);
                    LogManager.getInstance().e("notice,play receive msg, type:" + chat.type +
                            ", roomId:" + chat.roomId);
                }
                break;
            }
            case 134: {
                if (playView.noticeProvider != null) {
                    playView.noticeProvider.push(chat);
                    LogManager.getInstance().e("notice,play receive msg, type:" + chat.type +
                            ", roomId:" + chat.roomId);
                }
                break;
            }

            case 127: {
                subscriptView.showChat(chat);
                break;
            }
            // 获取礼物通知
            case 110: {
                if (chat instanceof ChatGift) {
                    ChatGift gift = (ChatGift) chat;
                    if (gift.mReceiver != null && gift.mGiftBean != null) {
                        // Income grows only for real gifts to the current anchor. The creation
                        // time becomes an 8-digit yyyyMMdd day number, or DEFAULT_DAY if that does
                        // not parse.
                        if (gift.mGiftBean.isGift() && anchorBean != null
                                && TextUtils.equals(anchorBean.uid, gift.mReceiver.uid)) {
                            long day = NumberUtils.parseLongOr(TimeUtils.formatDateString(gift.creatime, "yyyyMMdd"), GiftConstant.DEFAULT_DAY);
                            if (stateBean != null) {
                                stateBean.updateIncome(day, gift.getIncome());
                            }
                        }
                    }
                }
                break;
            }
            // 当前游戏停止推流
            case 33:
                // Types 33 and 34 set or clear the feed's pause flag and report pause or resume to
                // the live-state listener.
                if (liveFeed != null) {
                    liveFeed.setPause(true);
                }
                if (playView.liveStateListener != null) {
                    playView.liveStateListener.onLivePause();
                }
                break;
            // 当前游戏继续推流
            case 34:
                if (liveFeed != null) {
                    liveFeed.setPause(false);
                }
                if (playView.liveStateListener != null) {
                    playView.liveStateListener.onLiveResume();
                }
                break;

            case 1402: {
                if (anchorBean != null) {
                    // Scrolling is disabled while the first-follow preference holds for this
                    // anchor and room, and enabled otherwise.
                    boolean isFirstFollow = PreferenceManager.isFirstFollow(anchorBean.uid, chat.roomId);
                    boolean canScroll = !isFirstFollow;
                    if (playView.scrollController != null) {
                        playView.scrollController.setCanScroll(canScroll);
                    }
                }
                break;
            }

            case 51:
                if (playView.liveStateListener != null) {
                    playView.liveStateListener.onConnectLink();
                }
                break;

            case 144:
                if (chat instanceof ChatChipGift) {
                    ChatChipGift chipGift = (ChatChipGift) chat;
                    ChipGiftBean chipGiftBean = chipGift.chipGiftBean;
                    if (anchorBean != null) {
                        // The chip gift bean gets the anchor uid, when one is known, and the room
                        // id before it goes to the container.
                        chipGiftBean.uid = anchorBean.uid;
                    }
                    chipGiftBean.roomid = roomId;
                    playView.chipGiftContainer.receiveChipGift(chipGiftBean);
                }
                break;
            case 195:
                if (chat instanceof ChatAccessDay) {
                    ChatAccessDay access = (ChatAccessDay) chat;
                    if (stateBean != null) {
                        // Type 195 updates income with the seven-day figure, keyed by the access
                        // message's day number.
                        long day = NumberUtils.parseLongOr(TimeUtils.formatDateString(access.datetime, "yyyyMMdd"), GiftConstant.DEFAULT_DAY);
                        stateBean.updateIncome(day, access.income_p_seven_days);
                    }
                }
                break;
        }
    }

    public void addChatText(BaseChatText chatText) {
        // Does nothing before bindRootView has set the chat manager.
        if (chatManager != null) {
            chatManager.addChat(chatText);
        }
    }

    private void showLocalTips() {
        // Adds a blank local tip of type 0 and then the safety tip, in that order.
        BaseChatText link = new ChatLocalTips();
        link.type = 0;
        link.text = "  ";
        addChatText(link);

        link = ChatLocalTips.createSafeTip();
        addChatText(link);
    }

    protected void showLiveTitleTip(String title) {
        // Empty or null titles add nothing.
        if (TextUtils.isEmpty(title)) {
            return;
        }
        BaseChatText tip = ChatLocalTips.createLiveTitleTip(title);
        addChatText(tip);
    }

    public void setRoomTitle(String title) {
        // Stored for a later bindRootView, and applied at once if a profile group is already
        // bound.
        roomTitle = title;
        if (profileGroup != null) {
            profileGroup.refreshProfile(title);
        }
    }

    public void refreshUserList() {
        // hasItems reflects the adapter before the new data is set. If it was empty, or the
        // adapter or audience list is missing, the list scrolls to the first item 500 ms later.
        boolean hasItems = false;
        if (userListAdapter != null && stateBean != null && stateBean.audiences != null) {
            hasItems = userListAdapter.hasItems();
            userListAdapter.setData(stateBean.audiences);
        }

        if (!hasItems && userListView != null) {
            userListView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    userListView.scrollToPosition(0);
                }
            }, 500);
        }
    }

    public void handleJoinQuit(IJoinQuit chat) {
        // Only type 10 is handled; other join/quit types are ignored.
        if (chat.getType() == 10) {
            AuchorBean bean = chat.getAuchorBean();
            if (bean == null) {
                return;
            }
            // For the current user, the mount flag is worked out again: enabled exactly when the
            // activity equipment has a mount with a non-empty id.
            if (TextUtils.equals(bean.uid, UserUtils.getUserId())) {
                bean.vehicle_enable = ((bean.equipments != null && bean.equipments.activity != null &&
                        bean.equipments.activity.mounts != null &&
                        !TextUtils.isEmpty(bean.equipments.activity.mounts.id)));
            }
            if (bean != null && tuhaoEnterView != null) {
                // Shown at once for users with a usable mount, or with a rich-user medal above 1
                // who are not official. New nobles are queued with a flag that says whether they
                // are the current user, and newbies are queued only when they are the current
                // user.
                if (bean.isEquipmentMountEnable() || (bean.getTuHaoMedal() > 1 && !bean.isOfficial())) {
                    bean.newbiew = false;
                    bean.isNewNoble = false;
                    tuhaoEnterView.show(bean);
                    LogManager.getInstance().e("play-土豪进场" +
                            ", roomId:" + chat.getRelateid() +
                            ", medal:" + bean.getTuHaoMedal() +
                            ",official:" + bean.isOfficial() +
                            " uid:" + bean.getUid() +
                            ", level:" + bean.level +
                            ", name:" + bean.getVerifiedName() +
                            ", newbie:" + bean.newbiew);
                } else if (bean.isNewNoble) {
                    bean.newbiew = false;
                    tuhaoEnterView.enqueue(bean, TextUtils.equals(bean.getUid(), UserUtils.getUserId()));
                } else if (bean.newbiew && TextUtils.equals(bean.getUid(), UserUtils.getUserId())) {
                    bean.newbiew = true;
                    tuhaoEnterView.enqueue(bean, true);
                }
            }
        }
    }

    public void handleGift(ChatGift gift) {
        // Gifts without a sender, a receiver or a gift bean are dropped.
        if (gift == null) {
            return;
        }

        int mVersion = gift.type;
        if (gift.mAuthorBean == null || gift.mReceiver == null ||
                gift.mGiftBean == null) {
            return;
        }
        if (gift.mGiftBean.isGift()) {
            // A gift to the anchor adds income for its day; a gift to the current user sets the
            // wallet balance from the message and posts a successful ChargeResult with that amount
            // on the event bus.
            if (anchorBean != null && TextUtils.equals(anchorBean.uid, gift.mReceiver.getUid())) {
                long day = NumberUtils.parseLongOr(TimeUtils.formatDateString(gift.creatime, "yyyyMMdd"), GiftConstant.DEFAULT_DAY);
                if (stateBean != null) {
                    stateBean.updateIncome(day, gift.getIncome());
                }
            } else if (TextUtils.equals(UserUtils.getUserId(), gift.mReceiver.getUid())) {
                WalletManager.setBalance(UserUtils.getUserId(), gift.receiverBalance);
                ChargeResult result = new ChargeResult();
                result.success = true;
                result.amount = gift.receiverBalance;
                EventBusManager.getInstance().getBus().post(result);
            }
            // gift group
            playView.initGiftGroup();
            if (giftGroup != null) {
                giftGroup.addGift(gift);
            }
        } else if (gift.mGiftBean.isSunGift()) {
            // sun gift group
            playView.initGiftGroup();
            if (giftGroup != null) {
                giftGroup.addGift(gift);
            }
        }
        // When the buff manager takes the gift, the gift panel is hidden; this check runs for
        // every gift type that got this far.
        if (giftView != null && buffGiftManager.onGiftReceived(gift)) {
            giftView.hideGift(false);
        }
    }

    public void handleFlyComment(BaseChatText chat, int code, String command) {
        // The comment is always added to chat; it flies only with code 250 and a bound fly
        // manager, taking its gift comment and level from FlyCommentManager.
        addChatText(chat);
        if (chat instanceof ChatMsg) {
            ChatMsg commonCommnet = (ChatMsg) chat;
            if (flyManager != null && code == 250) {
                commonCommnet.giftComment = FlyCommentManager.getInstance().getGiftComment();
                commonCommnet.giftLevel = FlyCommentManager.getInstance().getGiftLevel();
                flyManager.addChatMessage(commonCommnet);
                // Command "2" spends one free fly and never goes below zero (3 becomes 2, 0 stays
                // 0), then refreshes the input's count. Any other command charges the price to the
                // local balance, so 100 minus a price of 10 gives 90.
                if (TextUtils.equals("2", command)) {
                    int flyHistory = UserUtils.getFlyCommentCount();
                    if (flyHistory > 0) {
                        --flyHistory;
                        UserUtils.setFlyCommentCount(flyHistory);

                        if (inputView != null) {
                            inputView.refreshFlyCount();
                        }
                    }
                } else {
                    long nowCount = WalletManager.getBalance(UserUtils.getUserId()) - FlyCommentManager.getInstance().getPrice();
                    WalletManager.setBalance(UserUtils.getUserId(), nowCount);
                }
            }
        }
    }

    public void handleSyncPull(String type, SyncPullBean bean) {
        // Only h5_wan pulls are passed on, and only to a bound H5 watch group.
        if (TextUtils.equals(type, "h5_wan") && h5WatchGroup != null) {
            h5WatchGroup.onSyncPull(bean.msg);
        }
    }

    public void handleHostSyncPull(String type, HostSyncPullBean bean) {
        // Pulls without a message are ignored; only buff_price reaches the buff manager.
        if (bean == null || bean.msg == null) {
            return;
        }
        if (TextUtils.equals(type, "buff_price") &&
                buffGiftManager != null) {
            buffGiftManager.onSyncPull(type, bean);
        }
    }

    /**
     * 释放房间资源，退出
     */
    public void releaseRoom() {
        LivingLog.log(TAG, "releaseRoom");
        // Clears per-room state in each bound component and resets the state bean, then sets the
        // user list from the reset bean's audiences.
        applyLayoutMode(IVideoRenderViewInterface.DisplayMode.CLIP);
        if (danmakuManager != null) {
            danmakuManager.clear();
        }
        if (buffGiftManager != null) {
            buffGiftManager.softReset();
        }
        if (snaper != null) {
            snaper.clearCaptureTag();
        }
        if (recorderGroup != null) {
            recorderGroup.clearRoomInfo();
        }
        if (stateBean != null) {
            stateBean.reset();
        }
        if (chipGiftContainer != null) {
            chipGiftContainer.clearAll();
        }
        if (countText != null) {
            countText.setVisibility(View.INVISIBLE);
            countText.setText("");
        }
        if (h5WatchGroup != null) {
            h5WatchGroup.release();
        }
        if (hostFocusView != null) {
            hostFocusView.reset();
            hostFocusView.setVisibility(View.INVISIBLE);
        }
        if (userListAdapter != null && stateBean != null) {
            userListAdapter.setData(stateBean.audiences);
        }
        if (flyManager != null) {
            flyManager.clearQueues();
        }
        if (giftGroup != null) {
            giftGroup.clearAll();
            giftGroup.flushBigGift();
        }
        if (tuhaoEnterView != null) {
            tuhaoEnterView.clear();
        }
        if (playView.noticeProvider != null) {
            playView.noticeProvider.clear();
        }
        if (subscriptView != null) {
            subscriptView.release();
        }
        if (incomeView != null) {
            // Income shows its updating state and stays hidden until it is made visible again.
            incomeView.showUpdating();
            incomeView.setVisibility(View.GONE);
        }
        if (profileGroup != null) {
            profileGroup.dismissProfile();
        }

        if (bottomActionManager != null) {
            // 重置底部按钮
            bottomActionManager.resetState();
            bottomActionManager.setSpecialMode(false);
        }
        // After this, showProfile, onGiftClick and the share paths see no room until initData or
        // updateData runs again.
        anchorBean = null;
        liveFeed = null;
        roomId = null;
        // Screenshot listening stops, but unlike destroyView the listener reference is kept.
        ScreenShotListenManager.getInstance().stopListen();
    }

    public void handleJsonEvent(String type, JSONObject feed) {
        if (redPacketGroup != null) {
            // The event type goes to the red packet group; this needs a non-null feed object, and
            // nothing happens without a red packet group.
            redPacketGroup.watchFeed(type);
            // The pocket's world red packet settings, as the limiting reply carries them.
            redPacketGroup.setPocketBean(JSONUtils.fromJson(GetPocketWorldRedPKGBean.class, String.valueOf(feed.optJSONObject("world_redpacket"))));
        }
    }

    public void startPlayback() {
        // Restores the PlayView layout; does nothing before binding.
        if (playView != null) {
            playView.restoreLayout();
        }
    }

    public void stopPlayback() {
        // Collapses the PlayView layout; does nothing before binding.
        if (playView != null) {
            playView.collapseLayout();
        }
    }

    private void showShareDialog(boolean fromEdit) {
        // A missing anchor or feed becomes an empty string instead of stopping the share; fromEdit
        // is passed through unchanged.
        if (playView != null) {
            String anchorUid = anchorBean != null ? anchorBean.getUid() : "";
            String feedId = liveFeed != null ? liveFeed.relateid : "";
            String anchorName = anchorBean != null ? anchorBean.getVerifiedName() : "";
            playView.snapshotAndShare(feedId, anchorUid, anchorName, fromEdit, false, "");
        }
    }

    /**
     * 聊天
     */
    @Override
    public void openChatInput() {
        // A logged-out user goes to login. A logged-in user passes the real-name check, leaves
        // fullscreen in landscape and gets the input box with the popup tips dismissed.
        if (UserUtils.isLogin()) {
            // 判断是否实名认证
            if (PreferenceManager.isRealNameRequired()) {
                if (stateBean.realNameState == 0 && !UserUtils.isRealNameVerified()) {
                    playView.openRealNameActivity();
                    return;
                }
            }
            if (stateBean.watchLand) {
                DisplayUtils.setFullScreen(playView.getActivity(), false);
            }
            if (inputView != null) {
                if (FlyCommentManager.getInstance().isEnabled()) {
                    inputView.setFlyButtonByAmount(FlyCommentManager.getInstance().getAmount());
                }
                inputView.setInputEnabled(true);
                inputView.show(playView.isLandscapeLocked(), null);
                if (playView.popupTips != null) {
                    playView.popupTips.dismiss();
                }
            }
            if (bottomActionManager != null) {
                // The live button is disabled while input is open.
                bottomActionManager.setLiveBtnEnabled(false);
            }
            // Having any free fly comments marks the feature as used; the landscape comment button
            // is then refreshed.
            int remain = UserUtils.getFlyCommentCount();
            if (remain > 0) {
                PreferenceManager.setFlyCommentUsed(true);
            }
            if (bottomActionManager != null) {
                bottomActionManager.refreshLandCommentBtn();
            }
        } else {
            ActivityJumpUtils.jumpLoginActivity(playView.getActivity());
        }
        // The landscape event is logged even when the user was sent to login.
        if (stateBean.watchLand) {
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "horizontal_play_chat");
        }
    }

    @Override
    public void onMoreClick() {
        // Dismisses the popup tips, then starts playback through the recorder group.
        if (playView.popupTips != null) {
            playView.popupTips.dismiss();
        }

        playView.recorderGroup.startPlayback();
    }

    @Override
    public void onSubscribeClick() {
        // Closes the live through the PlayView's close listener, if one is set.
        if (playView.closeLiveListener != null) {
            playView.closeLiveListener.close();
        }
    }

    @Override
    public void onShareClick() {
        EventAgentWrapper.onShareButtonClick(AppEnvLite.getContext(), "live_play_user");
        if (stateBean.watchLand) {
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "horizontal_play_share");
        }
        playView.showShareDialog(true);
    }

    @Override
    public void onGiftClick() {
        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "audience_gift_btn_click");

        // The gift panel opens only with a room id, an anchor with a uid and a gift view.
        if (!TextUtils.isEmpty(roomId) && anchorBean != null && !TextUtils.isEmpty(anchorBean.uid)
                && playView.giftView != null) {
            giftView.showGift(anchorBean, 15);
        }
    }

    @Override
    public void onMessageClick() {
        if (UserUtils.isLogin()) {
            // A new popup manager is created unless one is already showing, in which case that one
            // is dismissed and reused. Either way it is shown for the current orientation, with
            // the user view hidden.
            if (playView.messagePopupManager == null || !playView.messagePopupManager.isPopupShowing()) {
                playView.messagePopupManager = new MessagePopupManager(
                        (FragmentActivity) playView.getActivity(), 1, stateBean.isLinking, stateBean.watchLand);
                playView.messagePopupManager.setOnShowListener(
                        new MessagePopupManager.OnShowListener() {
                            @Override
                            public void onShow(boolean show) {
                                // The popup's show and hide drive the PlayView's rotate-out and
                                // rotate-in.
                                if (show) {
                                    playView.handleRotateOut(stateBean.isLinking);
                                } else {
                                    playView.handleRotateIn(stateBean.isLinking);
                                }
                            }
                        }
                );
            } else {
                playView.messagePopupManager.dismissPopup();
            }
            if (anchorBean != null) {
                playView.messagePopupManager.setAnchor(anchorBean);
            }
            playView.messagePopupManager.show(stateBean.watchLand, null);
            playView.messagePopupManager.setUserViewVisible(false);
            if (playView.popupTips != null) {
                playView.popupTips.dismiss();
            }
        } else {
            playView.jumpToLogin();
        }
        if (stateBean.watchLand) {
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "horizontal_play_message");
        }
    }

    /**
     * 模式转换
     */
    @Override
    public void onModeSwitch() {
        // Reports a mode change with false to the mode listener, if one is set.
        if (modeListener != null) {
            modeListener.onModeChanged(false);
        }
    }

    @Override
    public void onQuickShare() {
        showShareDialog(false);
    }

    @Override
    public void onGameStart() {
    }

    /**
     * 全屏的截屏按钮
     */
    @Override
    public void onCutScreenClick() {
        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "horizontal_play_cutscreen");
        showShareDialog(false);
    }

    @Override
    public void onFastGift(FastGift gift) {

    }

    @Override
    public void onPlaceholderAction() {

    }

    @Override
    public void onSpareAction() {

    }

    @Override
    public void onGameStop() {
        // Toggles message visibility: the state flag flips, then the fast gift and display mode
        // follow it, and the matching on or off event is logged. Needs both stateBean and
        // bottomActionManager bound.
        stateBean.setVisible(!stateBean.visible);
        bottomActionManager.setFastGiftVisible(stateBean.visible);
        applyDisplayMode(stateBean.visible);
        if (stateBean.visible) {
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "message_on");
        } else {
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), "message_off");
        }
    }

    @Override
    public void onSendText(String text) {
        // Starts a snapshot with the typed text, using empty strings for a missing anchor or feed.
        String anchorUid = anchorBean != null ? anchorBean.getUid() : "";
        String feedId = liveFeed != null ? liveFeed.relateid : "";
        String anchorName = anchorBean != null ? anchorBean.getVerifiedName() : "";
        playView.startSnapshot(text, feedId, anchorUid, anchorName);
    }

    @Override
    public void onViewReduceClick() {
        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "horizontal_play_reduce");
        // Logs the event and rotates with false; onViewEnlargeClick does the same with true.
        playView.toggleRotation(false);
    }

    @Override
    public void onViewEnlargeClick() {
        EventAgentWrapper.onEvent(AppEnvLite.getContext(), "view_enlarge");
        playView.toggleRotation(true);
    }


}
