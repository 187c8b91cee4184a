/*
 * Builds the party-room page UI out of a set of view holders and wires them to each other, to the
 * shared room data and to the page host. initView creates each holder and registers it through
 * addHolder, which hands it the room data and controllers, binds it to the root view, calls
 * onCreate(0) and appends it to holders. Holders never call each other directly; the anonymous
 * listeners here route one holder's event to another, for example a chat tap to the profile card
 * or a seat tap to a link request. The page lifecycle calls and onEvent reach every registered
 * holder in registration order. Room pushes arrive through newMessageListener and
 * dataChangeListener, which initView sets on the state bean and destroy clears. Leaving,
 * finishing, entering another room and sync updates go to the MyListener set by setListener.
 */
package com.bralefen.proom.controller;

import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.view.View;
import android.view.ViewGroup;

import com.engine.logfile.HLog;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatBagHotCardBean;
import com.bralefen.bean.chat.ChatCollectPrommBean;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.ChatJoinQuit;
import com.bralefen.bean.chat.ChatPRoomBean;
import com.bralefen.bean.chat.ChatPRoomInComeBean;
import com.bralefen.bean.chat.ChatPiaopingBean;
import com.bralefen.bean.chat.ChatStatus;
import com.bralefen.bean.chat.ChatSyncBean;
import com.bralefen.bean.chat.ChatSyncNowBean;
import com.bralefen.bean.chat.DesignationCardChat;
import com.bralefen.bean.chat.DynamicSeatChat;
import com.bralefen.bean.chat.ProomBossSeatBean;
import com.bralefen.bean.chat.RankChatBean;
import com.bralefen.bean.chat.SwitchMusicBean;
import com.bralefen.bean.chat.i.IJoinQuit;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.detail.gift.GiftConstant;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.minimize.WatchesMinimizeManager;
import com.bralefen.detail.refactor.BaseStateBean;
import com.bralefen.detail.refactor.livefeature.h5.H5WatchGroup;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomCardBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomH5Message;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomLinkBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission;
import com.bralefen.env.AppEnv;
import com.bralefen.env.AppEnvLite;
import com.bralefen.gift.Task.UserJoinTaskManager;
import com.bralefen.h5Dialog.H5DialogInterceptImpl;
import com.bralefen.h5Dialog.H5DialogManager;
import com.bralefen.h5Dialog.H5PropertyManager;
import com.bralefen.h5Dialog.PRoomH5Bean;
import com.bralefen.imchat.newVersion.baseUtil.MessageUtils;
import com.bralefen.live.layout.bean.ContentsBean;
import com.bralefen.network.HttpConstant;
import com.bralefen.party.dialog.LoadingNoBgDialog;
import com.bralefen.proom.ProomEnterDialog;
import com.bralefen.proom.ProomErrorActivity;
import com.bralefen.proom.effect.manager.BigGiftBean;
import com.bralefen.proom.event.EventData;
import com.bralefen.proom.holder.BagHotCardHolder;
import com.bralefen.proom.holder.BaseViewHolder;
import com.bralefen.proom.holder.BindMobileHolder;
import com.bralefen.proom.holder.BottomRoomSettingHolder;
import com.bralefen.proom.holder.ChatPanelHolder;
import com.bralefen.proom.holder.GiftAnimHolder;
import com.bralefen.proom.holder.GiftFlyAnimHolder;
import com.bralefen.proom.holder.GiftPanelHolder;
import com.bralefen.proom.holder.H5Holder;
import com.bralefen.proom.holder.H5LiveHolder;
import com.bralefen.proom.holder.IBaseMicHolder;
import com.bralefen.proom.holder.LinkHolder;
import com.bralefen.proom.holder.LiveBgHolder;
import com.bralefen.proom.holder.MicHolder;
import com.bralefen.proom.holder.MicOldHolder;
import com.bralefen.proom.holder.MiddlerRoomHolder;
import com.bralefen.proom.holder.NamingHolder;
import com.bralefen.proom.holder.TopRoomInfoHolder;
import com.bralefen.proom.holder.TuhaoEnterHolder;
import com.bralefen.proom.holder.UserProfileHolder;
import com.bralefen.proom.holder.VisitorHolder;
import com.bralefen.proom.manage.ProomGiftTagsManager;
import com.bralefen.proom.page.ProomData;
import com.bralefen.proom.view.GiftListPagerView;
import com.bralefen.proom.view.ProomGiftPanelView;
import com.bralefen.proom.view.ShowGiftPannelParams;
import com.bralefen.push.PushActiveDialogBean;
import com.bralefen.push.bean.PushSimuBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.NumberUtils;
import com.bralefen.bean.chat.BossSeatUserInfoBean;
import com.bralefen.proom.bean.ProomUser;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.wallet.MyWalletCache;
import com.bralefen.yuewan.dynamic.stream.DynamicEnterDialog;
import com.bralefen.yuewan.message.chat.group.RoomEmotionBean;
import com.bralefen.yuewan.view.worldnotice.RollNoticeView;
import com.bralefen.yuewan.worldNotice.WorldNoticeBean;
import com.fentavex.noble.NoblePushBean;
import com.pelmevio.giftrecord.GiftRecordHolder;
import com.pelmevio.giftrecord.GiftRecordItemBean;
import com.prinono.zego.MultiSyncData;
import com.prinono.zego.bean.LiveRoomConfigBean;
import com.prinono.zego.widgets.LinkVideoView;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller for one room page. initView must run before any lifecycle fan-out method, because
 * holders is only created by the first addHolder call.
 */
public class ProomUiController extends IController {
    public static final String TAG = "ProomItemPage";
    /**
     * Wall-clock start of the watch session in milliseconds. reportWatchTime sends it divided by
     * 1000 as the start timestamp in seconds.
     */
    private long startWallTime;
    /**
     * Notice channel keys handed to rollNoticeView.bindView, both in initView and again on every
     * resumeHolders.
     */
    private String[] viewTypes;
    /**
     * Monotonic start of the watch session, taken from elapsedRealtime so the reported duration is
     * not affected by clock changes on the device.
     */
    private long startElapsedTime;
    /**
     * Page host callbacks. It is null until setListener is called and is set back to null in
     * destroy, so every notify method here does nothing outside that window.
     */
    private MyListener listener;
    protected LoadingNoBgDialog loadingDialog;
    private UserProfileHolder userProfileHolder;
    private LiveBgHolder liveBgHolder;
    private TopRoomInfoHolder topRoomInfoHolder;
    private ChatPanelHolder chatPanelHolder;
    private GiftAnimHolder giftAnimHolder;
    private TuhaoEnterHolder tuhaoEnterHolder;
    private GiftPanelHolder giftPanelHolder;
    private VisitorHolder visitorHolder;
    private MiddlerRoomHolder middlerRoomHolder;
    private BottomRoomSettingHolder bottomRoomSettingHolder;
    private BindMobileHolder bindMobileHolder;
    private LinkHolder linkHolder;
    /**
     * Either a MicHolder or a MicOldHolder, picked from ProomData.useNewMic when it is built.
     * isOldMic records which of the two is in use.
     */
    private IBaseMicHolder micHolder;
    private BagHotCardHolder bagHotCardHolder;
    private NamingHolder namingHolder;
    private H5Holder h5Holder;
    private H5LiveHolder h5LiveHolder;
    private GiftRecordHolder giftRecordHolder;
    private RollNoticeView rollNoticeView;
    /**
     * Records which mic holder class is live. replaceMicHolder compares it with
     * ProomData.useNewMic to detect that the mode has flipped since the holder was built.
     */
    private boolean isOldMic = true;
    /**
     * Highest version accepted for type 209 income chats. The check is strict, so a chat carrying
     * the same version is still applied. Example: after version 12, a version 11 is dropped and a
     * later 12 or 13 passes.
     */
    private long lastChatVersion;
    private GiftFlyAnimHolder giftFlyAnimHolder;
    /**
     * Every registered holder, in registration order. onEvent and the lifecycle methods walk this
     * list in that order. destroy empties it.
     */
    private List<BaseViewHolder> holders;

    public LinkHolder getLinkHolder() {
        return linkHolder;
    }

    /**
     * Link holder handed in from outside before initView. initView uses it in place of a new
     * LinkHolder and then clears this field, so it is consumed only once.
     */
    private LinkHolder pendingLinkHolder;

    /**
     * Only takes effect when called before initView, which is where pendingLinkHolder is read.
     */
    public void setPendingLinkHolder(LinkHolder holder) {
        this.pendingLinkHolder = holder;
    }

    @Override
    public void initView(ViewGroup parent) {
        super.initView(parent);
        // Both entry routes, the party-find entry and any other, end up with the same three
        // channel keys.
        if (TextUtils.equals("form_party_find", getProomData().from)) {
            viewTypes =new String[]{"room","channel.party","world"};
        } else {
            viewTypes =new String[]{"room","channel.party","world"};
        }
        giftRecordHolder = new GiftRecordHolder();
        // Tapping a gift record opens the sender's profile card. A record with no sender is
        // ignored.
        giftRecordHolder.setItemListener(new GiftRecordHolder.OnGiftRecordItemListener() {
            @Override
            public void onGiftItemClick(GiftRecordItemBean item) {
                if (userProfileHolder != null) {
                    if (item == null || item.sender == null) {
                        return;
                    }
                    // The sender counts as an anchor when its noble privilege map holds a non-null
                    // entry under key "12". The piaoping click below applies the same rule.
                    boolean isAnchor = false;
                    if (item != null && item.sender != null
                            && item.sender.new_noble != null
                            && item.sender.new_noble.my_privilege != null
                            && item.sender.new_noble.my_privilege.get("12") != null) {
                        isAnchor = true;
                    }
                    userProfileHolder.isAnchor = isAnchor;
                    userProfileHolder.isLinked = false;
                    userProfileHolder.showProfile(item.sender.uid);
                }
            }
        });

        addHolder(giftRecordHolder);

        bagHotCardHolder = new BagHotCardHolder();
        // Using a hot card from the bag updates the top room info display with the used gift's id.
        bagHotCardHolder.setListener(new BagHotCardHolder.OnBagHotCardHolderListener() {
            @Override
            public void onHotCardUsed(long giftId) {
                if (topRoomInfoHolder != null) {
                    topRoomInfoHolder.setDisplayCount(giftId);
                }
            }
        });
        addHolder(bagHotCardHolder);

        // The naming holder is shown when a GiftModel is picked in the gift panel and hidden when
        // the gift panel closes; both listeners are set further down in initView.
        namingHolder = new NamingHolder();
        addHolder(namingHolder);

        giftFlyAnimHolder = new GiftFlyAnimHolder();
        addHolder(giftFlyAnimHolder);
        // The piaoping view keeps the last shown bean and its user id. A tap opens that user's
        // profile card, with the anchor flag taken from the bean's privilege map.
        giftFlyAnimHolder.piaopingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userProfileHolder != null) {
                    ChatPiaopingBean bean = giftFlyAnimHolder.piaopingView.piaopingBean;
                    boolean isAnchor = bean != null && bean.new_noble != null && bean.new_noble.my_privilege != null
                            && bean.new_noble.my_privilege.get("12") != null;
                    String uid = giftFlyAnimHolder.piaopingView.userId;
                    userProfileHolder.isAnchor = isAnchor;
                    userProfileHolder.isLinked = false;
                    userProfileHolder.showProfile(uid);
                }
            }
        });

        bindMobileHolder = new BindMobileHolder();
        addHolder(bindMobileHolder);

        // Profile card actions lead back into chat (mention a user), link control, or the gift
        // panel.
        userProfileHolder = new UserProfileHolder(new UserProfileHolder.IUserProfileListener() {
            @Override
            public void onProfileAction(String path, String extra) {
                if (chatPanelHolder != null) {
                    chatPanelHolder.atUser(path, extra);
                }
            }

            @Override
            public void onLinkClick(String uid) {
                // In pr_mode 4 both link clicks and profile checks are refused with a toast.
                // onProfileCheck returns false in that case so the card does not go ahead with the
                // action.
                if (getProomData().liveFeed != null && getProomData().liveFeed.pr_mode == 4) {
                    ToastUtils.showToastText(getActivity(), getActivity().getString(R.string.nL));
                    return;
                }
                // Ends the current link, passing the "MyProfileLinkEnd" extra to the link
                // controller.
                getLinkController().stopLink("MyProfileLinkEnd");
            }

            @Override
            public void onAnchorClick(AuchorBean anchor) {
                if (giftPanelHolder != null) {
                    // Before opening the panel, logs a gift-panel-open event with source
                    // "minicard". The live status comes from roomInfo in new-mic mode and from
                    // linkRoomInfo's extra in old-mic mode, with "not" when that object is absent.
                    if (ProomData.useNewMic) {
                        if (getProomData().roomInfo == null) {
                            EventAgentWrapper.onOpenGiftPanel(AppEnv.getContext(), getProomData().isPartyMode(), getProomData().isOwner(), "not", "minicard");
                        } else {
                            EventAgentWrapper.onOpenGiftPanel(AppEnv.getContext(), getProomData().isPartyMode(), getProomData().isOwner(), getProomData().roomInfo.live_status, "minicard");
                        }
                    } else {
                        if (getProomData().linkRoomInfo == null || getProomData().linkRoomInfo.getExtra() == null) {
                            EventAgentWrapper.onOpenGiftPanel(AppEnv.getContext(), getProomData().isPartyMode(), getProomData().isOwner(), "not", "minicard");
                        } else {
                            EventAgentWrapper.onOpenGiftPanel(AppEnv.getContext(), getProomData().isPartyMode(), getProomData().isOwner(), getProomData().linkRoomInfo.getExtra().live_status, "minicard");
                        }
                    }
                    giftPanelHolder.showGiftPanelForAuthor(anchor, new ShowGiftPannelParams(0));
                }
            }

            @Override
            public boolean onProfileCheck(String path, String extra) {
                if (getProomData().liveFeed != null && getProomData().liveFeed.pr_mode == 4) {
                    ToastUtils.showToastText(getActivity(), getActivity().getString(R.string.nL));
                    return false;
                }
                return true;
            }
        });

        // Marks profile cards opened from this page with the "live" source.
        userProfileHolder.sourceId = "live";
        addHolder(userProfileHolder);

        liveBgHolder = new LiveBgHolder();
        addHolder(liveBgHolder);
        // Closing from the background layer leaves the page through the host, the same as the top
        // bar's exit.
        liveBgHolder.setListener(new LiveBgHolder.MyListener() {
            @Override
            public void onClose() {
                HLog.log(TAG, "--->setFinishPage");
                notifyLeavePage();
            }
        });

        chatPanelHolder = new ChatPanelHolder(new ChatPanelHolder.IChatPanelListener() {
            @Override
            public boolean canSend() {
                // isPageActive returns true in every case, so this check passes whenever the chat
                // panel asks.
                return isPageActive();
            }

            @Override
            public void onAnchorEvent(AuchorBean bean) {
                if (userProfileHolder != null) {
                    userProfileHolder.isLinked = false;
                    userProfileHolder.showProfileOf(bean);
                }
            }

            @Override
            public void onUserClick(String uid, boolean isAuchor) {
                if (userProfileHolder != null) {
                    userProfileHolder.isAnchor = isAuchor;
                    userProfileHolder.isLinked = false;
                    userProfileHolder.showProfile(uid);
                }
            }

            @Override
            public void onAtNotice(String senderId, int totalWatchUserCount, boolean isAnchor) {
                if (userProfileHolder != null) {
                    userProfileHolder.isAnchor = isAnchor;
                    userProfileHolder.isLinked = false;
                    userProfileHolder.showProfileAt(senderId, totalWatchUserCount);
                }
            }

            @Override
            public void onKeyboardChanged(boolean isOpen, int keyboardHeight) {
                if (giftFlyAnimHolder != null) {
                    giftFlyAnimHolder.onKeyboardChanged(isOpen, keyboardHeight);
                }
                if (tuhaoEnterHolder != null) {
                    tuhaoEnterHolder.animateOffset(isOpen, keyboardHeight);
                }
            }
        });

        addHolder(chatPanelHolder);

        giftAnimHolder = new GiftAnimHolder();
        addHolder(giftAnimHolder);

        // Tapping a rich-user entry banner opens that user's profile card.
        tuhaoEnterHolder = new TuhaoEnterHolder(new TuhaoEnterHolder.OnTuhaoEnterListener() {
            @Override
            public void onEnter(AuchorBean anchor) {
                if (userProfileHolder != null) {
                    userProfileHolder.isLinked = false;
                    userProfileHolder.showProfileOf(anchor);
                }
            }
        });
        addHolder(tuhaoEnterHolder);

        // A link holder handed over through setPendingLinkHolder keeps its state; without one a
        // fresh holder is created.
        if (pendingLinkHolder != null) {
            linkHolder = pendingLinkHolder;
        } else {
            linkHolder = new LinkHolder();
        }
        pendingLinkHolder = null;
        addHolder(linkHolder);

        // The mic holder class is fixed by the mode at creation time. replaceMicHolder swaps it
        // later if ProomData.useNewMic changes.
        if (ProomData.useNewMic) {
            micHolder = new MicHolder(micLinkListener);
            isOldMic = false;
        } else {
            micHolder = new MicOldHolder(micLinkListener);
            isOldMic = true;
        }
        addHolder(micHolder);

        giftPanelHolder = new GiftPanelHolder(new GiftPanelHolder.OnInfoCardListener() {
            @Override
            public void onAnchorSelected(AuchorBean anchor) {
                if (userProfileHolder != null) {
                    userProfileHolder.isLinked = false;
                    userProfileHolder.showProfileOf(anchor);
                }
            }

            @Override
            public void onContentsUpdated(List<ContentsBean> contents) {
                if (micHolder != null) {
                    micHolder.onContents(contents);
                }
            }
        });
        addHolder(giftPanelHolder);
        giftPanelHolder.setItemClickListener(new GiftListPagerView.OnItemClickGiftListener() {
            @Override
            public void onGiftClicked(Object itemGiftModel) {
                // Only GiftModel items open the naming holder; other item types are ignored.
                if (itemGiftModel instanceof GiftModel) {
                    GiftModel giftModel = (GiftModel) itemGiftModel;
                    if (namingHolder != null && giftModel != null) {
                        namingHolder.setGiftId(giftModel.giftid);
                        namingHolder.show();
                    }
                }
            }
        });
        giftPanelHolder.setGiftPanelListener(new ProomGiftPanelView.OnGiftPanelListener() {
            @Override
            public void onPanelClosed() {
                if (namingHolder != null) {
                    namingHolder.hide();
                }
            }
        });

        visitorHolder = new VisitorHolder();
        addHolder(visitorHolder);

        topRoomInfoHolder = new TopRoomInfoHolder(this, new TopRoomInfoHolder.IRoomInfoListener() {
            @Override
            public void onMinimize() {
                HLog.log(TAG, "--->ProomUiController finishProom");
                finishProom();
            }

            @Override
            public void onExit() {
                notifyLeavePage();
            }

            @Override
            public void onStateChanged(int stopStatus) {
                if (giftPanelHolder != null && giftPanelHolder.giftPanel != null && giftPanelHolder.giftPanel.isPanelVisible()) {
                    giftPanelHolder.giftPanel.dismissPanel();
                    if (stopStatus == 0) {
                        return;
                    }
                }
                notifyFinishProom();
            }

            @Override
            public void onCollected(ChatCollectPrommBean chat) {
                if (chatPanelHolder != null) {
                    chatPanelHolder.addChatText(chat, false);
                }
            }

            @Override
            public void onAutoLink(String extra) {
                if (getLinkController() != null) {
                    getLinkController().stopLink(extra);
                }
                if (listener != null) {
                    listener.onLinkChanged();
                }
            }

            @Override
            public void onOpenUrl(String url) {
                // The url is passed to micLinkListener.onLinkMessage, which compares its argument
                // with the current user id: a match opens the owner's profile card, anything else
                // opens the gift panel for the owner.
                if (micLinkListener != null) {
                    micLinkListener.onLinkMessage(url);
                }
            }
        });

        addHolder(topRoomInfoHolder);

        // Profiles opened from the live H5 layer are flagged as linked, unlike most other entry
        // points here.
        h5LiveHolder = new H5LiveHolder(new H5LiveHolder.IH5LiveListener() {
            @Override
            public void onUserProfile(H5Holder.UserProfileEvent event) {
                if (userProfileHolder != null) {
                    userProfileHolder.isAnchor = event.enabled;
                    userProfileHolder.isLinked = true;
                    userProfileHolder.showProfile(event.userId);
                }
            }

            @Override
            public void onGiftPanel(ShowGiftPannelParams payload) {
                if (giftPanelHolder != null) {
                    // buildCurrentAnchor yields the room owner in party mode and null otherwise.
                    giftPanelHolder.openGiftPanel(buildCurrentAnchor(), payload, false);
                }
            }

            @Override
            public void onClose() {
                if (giftPanelHolder != null && giftPanelHolder.giftPanel != null && giftPanelHolder.giftPanel.isPanelVisible()) {
                    giftPanelHolder.giftPanel.dismissPanel();
                }
            }
        });
        addHolder(h5LiveHolder);

        middlerRoomHolder = new MiddlerRoomHolder(this, middlerClickListener);
        addHolder(middlerRoomHolder);

        bottomRoomSettingHolder = new BottomRoomSettingHolder(getActivity(), new BottomRoomSettingHolder.IBottomBtnListener() {
            @Override
            public void onSendMessage(String msg) {
                if (chatPanelHolder != null) {
                    chatPanelHolder.showInput(msg);
                }
            }

            @Override
            public void onRoomTabClick() {
                if (ProomData.useNewMic) {
                    if (getProomData().roomInfo == null) {
                        EventAgentWrapper.onOpenGiftPanel(AppEnv.getContext(), getProomData().isPartyMode(), getProomData().isOwner(), "not", "gift");
                    } else {
                        EventAgentWrapper.onOpenGiftPanel(AppEnv.getContext(), getProomData().isPartyMode(), getProomData().isOwner(), getProomData().roomInfo.live_status, "gift");
                    }
                } else {
                    if (getProomData().linkRoomInfo == null || getProomData().linkRoomInfo.getExtra() == null) {
                        EventAgentWrapper.onOpenGiftPanel(AppEnv.getContext(), getProomData().isPartyMode(), getProomData().isOwner(), "not", "gift");
                    } else {
                        EventAgentWrapper.onOpenGiftPanel(AppEnv.getContext(), getProomData().isPartyMode(), getProomData().isOwner(), getProomData().linkRoomInfo.getExtra().live_status, "gift");
                    }
                }
                // Opens the panel with no preset anchor and the show flag set. giftPanelHolder is
                // already assigned by the time this listener can fire.
                giftPanelHolder.openGiftPanel(null, new ShowGiftPannelParams(0), true);
            }

            @Override
            public void onMicClick() {
                if (linkHolder != null) {
                    linkHolder.resumeLinkView();
                }
            }

            @Override
            public void onEmoticonPick() {
                if (h5Holder != null) {
                    h5Holder.stopWatch();
                }
            }
        });
        addHolder(bottomRoomSettingHolder);

        // Set after bottomRoomSettingHolder exists so that mic-state changes can toggle its tip.
        linkHolder.setStateListener(new LinkHolder.LinkStateListener() {
            @Override
            public boolean isOnMic() {
                // Whether the user is on the mic is answered by the room data's linking state, not
                // by the link holder itself.
                return getProomData().isOnLinking();
            }

            @Override
            public void onAnchorClick(AuchorBean anchor) {
                if (userProfileHolder != null) {
                    userProfileHolder.isLinked = false;
                    userProfileHolder.showProfileOf(anchor);
                }
            }

            @Override
            public void onLinkEnded() {
                if (listener != null) {
                    listener.onLinkChanged();
                }
            }

            @Override
            public void onMicStateChanged(boolean visibile) {
                if (bottomRoomSettingHolder != null) {
                    bottomRoomSettingHolder.setTipVisible(visibile);
                }
            }
        });


        // Bridges the H5 layer to the mic holder. The JSON request and response handlers return
        // null when there is no mic holder.
        h5Holder = new H5Holder(new H5Holder.IH5Listener() {
            @Override
            public void onWatchGroupCreated(H5WatchGroup group) {
                if (giftPanelHolder != null) {
                    giftPanelHolder.setWatchGroup(group);
                }
            }

            @Override
            public void onShowH5(String uid, int videoWidth, int videoHeight, int xInContainer, int yOfContainerInScreen, AuchorBean anchor) {

            }

            @Override
            public List<LinkVideoView> getLinkVideoViews() {
                if (micHolder != null) {
                    return micHolder.getLinkVideoViews();
                }
                return null;
            }

            @Override
            public void onUserProfile(H5Holder.UserProfileEvent event) {
                if (userProfileHolder != null) {
                    userProfileHolder.isAnchor = event.enabled;
                    userProfileHolder.isLinked = true;
                    userProfileHolder.showProfile(event.userId);
                }
            }

            @Override
            public void showGiftPanel(ShowGiftPannelParams startModel) {
                if (giftPanelHolder != null) {
                    // A null start model opens the panel without the show flag.
                    boolean showPanel = startModel != null ? startModel.showPanel : false;
                    giftPanelHolder.openGiftPanel(buildCurrentAnchor(), startModel, showPanel);
                }
            }

            @Override
            public void showRichGodPanel() {
                // The rich-user panel request resets the link view, which rebuilds the gift panel
                // contents in onLinkReset.
                if (micLinkListener != null){
                    micLinkListener.onLinkReset();
                }
            }

            @Override
            public void hideGiftPanel() {
                if (giftPanelHolder != null && giftPanelHolder.giftPanel != null && giftPanelHolder.giftPanel.isPanelVisible()) {
                    giftPanelHolder.giftPanel.dismissPanel();
                }
            }

            @Override
            public void onJson(JSONObject msg) {
                if (micHolder != null) {
                    micHolder.onJson(msg);
                }
            }

            @Override
            public JSONObject handleJsonRequest(JSONObject object) throws JSONException {
                if (micHolder != null) {
                    return micHolder.handleJsonRequest(object);
                }
                return null;
            }

            @Override
            public JSONObject handleJsonResponse(JSONObject object) throws JSONException {
                if (micHolder != null) {
                    return micHolder.handleJsonResponse(object);
                }
                return null;
            }

            @Override
            public void onJsonEvent(JSONObject object) {
                if (micHolder != null) {
                    micHolder.onJsonEvent(object);
                }
            }
        });
        addHolder(h5Holder);

        // The state bean pushes room messages and data changes into these two listeners until
        // destroy clears them.
        getProomData().stateBean.setPRoomListener(newMessageListener);
        getProomData().stateBean.setDataListener(dataChangeListener);

        // The notice view is looked up in the parent passed in, not in a holder's view.
        rollNoticeView = (RollNoticeView) parent.findViewById(R.id.Ik);
        rollNoticeView.setLiveId(true,getProomData().liveId);
        rollNoticeView.setMyListener(new RollNoticeView.RollNoticeListener() {
            @Override
            public void onClickView(WorldNoticeBean worldNotice) {
                String liveId = worldNotice.liveid;
                String worldNoticeTip = StringUtils.getFormattedString(R.string.tD);
                // The day on which the user last turned the notice tip off. A value of 0 or less
                // means the tip was never turned off.
                long mLastShowTime = DynamicEnterDialog.getNotTipTime(UserUtils.getUserId());
                // The confirmation tip shows unless it was turned off earlier today. Example: a
                // stored time from yesterday, or 0, shows the tip; a time from today skips it.
                boolean isShowTip = mLastShowTime > 0 && MessageUtils.isToday(mLastShowTime) ? false : true;
                if (isShowTip) {
                    // Messages are picked in priority order: already in this room, then on the
                    // mic, then waiting in the mic queue. In the same-room case the id is emptied
                    // so confirming passes an empty live id.
                    if (TextUtils.equals(getProomData().liveFeed.relateid, liveId)) {
                        worldNoticeTip = "您已经在本房间了哦～";
                        liveId = "";
                    } else if (getProomData().isOnMic()) {
                        worldNoticeTip = StringUtils.getFormattedString(R.string.tC);
                    }  else if(getProomData().isApplying){
                        worldNoticeTip = "切换房间将取消当前房间排麦，确认切换？";
                    }
                    ProomEnterDialog proomEnterDialog = new ProomEnterDialog(getActivity());
                    proomEnterDialog.setMessage(worldNoticeTip);
                    String finalLiveId = liveId;
                    // The dialog listener is built with the target live id and gift animation
                    // JSON. On OK it forwards its own getLiveId() and getGiftAnimJson() to the
                    // host.
                    proomEnterDialog.setDismissListener(new WatchesListActivity.DismissListener(finalLiveId, worldNotice.giftAnimJson) {
                        @Override
                        public void onCLickOk() {
                            if (listener != null) {
                                listener.onEnterRoom(getLiveId(), getGiftAnimJson());
                            }
                        }

                        @Override
                        public void Trigger(Object o) {

                        }

                        @Override
                        public void onBackPressed() {

                        }

                        @Override
                        public void onClickCancel() {

                        }
                    });
                    proomEnterDialog.show();
                } else {
                    // Without the tip, the room switch goes straight to the host with the notice's
                    // live id.
                    if (listener != null) {
                        listener.onEnterRoom(liveId, worldNotice.giftAnimJson);
                    }
                }
            }
        });
        rollNoticeView.bindView(viewTypes);

        // Starts the watch-time clock and the background tap handler, then registers for H5 dialog
        // messages with this live's id.
        setupRoomClick(parent);
        registerH5DialogListener();
    }

    /**
     * Builds a mic holder for the current mode and registers it through addHolder. It does not
     * remove the previous holder; replaceMicHolder destroys and removes that one before calling
     * this.
     */
    public void refreshMicHolder() {
        if (ProomData.useNewMic) {
            micHolder = new MicHolder(micLinkListener);
            isOldMic = false;
        } else {
            micHolder = new MicOldHolder(micLinkListener);
            isOldMic = true;
        }
        addHolder(micHolder);
    }

    public void replaceMicHolder(){
        // the old-mic flag equal to the new-mic mode means the wrong holder is in use
        if (ProomData.useNewMic == isOldMic){
            if (holders != null && micHolder != null){
                // The old holder is destroyed and taken out of holders before its replacement is
                // added, so lifecycle and event loops reach only the new one.
                micHolder.onDestroy();
                holders.remove(micHolder);
                refreshMicHolder();
            }
        }
    }

    /**
     * Returns a bean for the room owner only in party mode, filled from the live feed when there
     * is one; outside party mode it returns null, and the gift panel then opens without a preset
     * anchor.
     */
    private AuchorBean buildCurrentAnchor() {
        if (getProomData() != null && getProomData().isPartyMode()) {
            AuchorBean bean = new AuchorBean();
            bean.uid = getProomData().getOwnerUid();
            if (getProomData().liveFeed != null) {
                bean.followed = getProomData().liveFeed.is_followed;
                bean.avatar = getProomData().liveFeed.pr_cover;
                bean.nickname = getProomData().liveFeed.owner_nickname;
            }
            return bean;
        }
        return null;
    }

    /**
     * Registers for H5 messages of this live. Returning false leaves the message unhandled here.
     * destroy registers type 1 with this live's id and a null listener.
     */
    public void registerH5DialogListener() {
        H5DialogManager.getInstance().register(0, getProomData().liveId, new H5DialogManager.MyListener() {
            @Override
            public boolean onH5Message(PRoomH5Bean bean) {
                // A visible gift panel blocks H5 messages: the method returns false without
                // touching them.
                boolean giftPanelShown = false;
                if (giftPanelHolder != null && giftPanelHolder.giftPanel != null) {
                    giftPanelShown = giftPanelHolder.giftPanel.isPanelVisible();
                }
                if (giftPanelShown) {
                    return false;
                }
                // When another H5 dialog has priority the message is left unhandled. Otherwise
                // location 0 goes to the live H5 layer on this page and any other location goes to
                // the intercept handler, whose result is returned.
                boolean isH5DialogPrior = H5PropertyManager.getInstance().hasPriorDialog();
                if (!isH5DialogPrior) {
                    if (bean.message_location == 0) {
                        handleH5Message(bean);
                        return true;
                    } else {
                        return new H5DialogInterceptImpl().intercept(bean);
                    }
                }
                return false;
            }
        });
    }

    private void handleH5Message(PRoomH5Bean bean) {
        if (h5LiveHolder != null && bean != null && getProomData() != null) {
            // A live id of "0" matches any room; any other id must equal this room's live id.
            if (bean.liveid.equals("0") || bean.liveid.equals(getProomData().liveId)) {
                h5LiveHolder.updateData(bean);
            }
        }
    }

    private void setupRoomClick(ViewGroup parent) {
        EventAgentWrapper.onEvent(AppEnv.getContext(), "pelmevio_room_click_all");
        // Both clocks are taken together so the duration and the start timestamp describe the same
        // session.
        startElapsedTime = SystemClock.elapsedRealtime();
        startWallTime = System.currentTimeMillis();
        // Tapping empty space on the page closes a visible gift panel.
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (giftPanelHolder != null && giftPanelHolder.giftPanel != null && giftPanelHolder.giftPanel.isPanelVisible()) {
                    giftPanelHolder.giftPanel.dismissPanel();
                }
            }
        });
    }

    /**
     * Returns true only when it actually dismissed the panel, so a caller can treat that tap as
     * consumed, as onPermissionChanged does.
     */
    public boolean dismissGiftPanelIfShown() {
        if (giftPanelHolder != null && giftPanelHolder.giftPanel != null && giftPanelHolder.giftPanel.isPanelVisible()) {
            giftPanelHolder.giftPanel.dismissPanel();
            return true;
        }
        return false;
    }

    @Override
    public void dismissAll() {
        if (userProfileHolder != null) {
            userProfileHolder.dismissProfile();
        }
    }

    /**
     * The room data and controllers are set before bindView and onCreate(0), so a holder can use
     * them while creating itself. The holder joins the list only after onCreate returns.
     */
    private void addHolder(BaseViewHolder holder) {
        if (holders == null) {
            holders = new ArrayList<BaseViewHolder>();
        }
        holder.setRoomData(getProomData());
        holder.setLinkController(getLinkController());
        holder.setPlayerController(getPlayerController());
        holder.setEventSender(getEventSender());
        holder.bindView(getRootView());
        holder.setPageManager(getPageManager());
        holder.setWatchController(getWatchController());
        holder.onCreate(0);
        holders.add(holder);
    }

    @Override
    public int getLayoutId() {
        return R.layout.jg;
    }

    @Override
    public void destroy() {
        super.destroy();
        dismissLoadingDialog();
        reportWatchTime();
        for (BaseViewHolder holder : holders) {
            if (holder instanceof LinkHolder && WatchesMinimizeManager.Companion.getInstance().isMinimized()) {
                // the link stays alive while the room is minimized
            } else {
                holder.onDestroy();
            }
        }
        if (rollNoticeView != null){
            rollNoticeView.setMyListener(null);
            rollNoticeView = null;
        }
        // After clearing, the fan-out methods loop over an empty list and reach no holder.
        holders.clear();
        getProomData().stateBean.setPRoomListener((BaseStateBean.OnNewPRoomMessageListener) null);
        getProomData().stateBean.setDataListener((BaseStateBean.OnDataChangeListener) null);
        listener = null;
        // Type 1 with this live's id takes this controller out of H5 dialog delivery; a room
        // registered since then keeps it.
        H5DialogManager.getInstance().register(1, getProomData().liveId, null);
        UserJoinTaskManager.getInstance().release();
        ProomGiftTagsManager.getInstance().release();
    }

    private void reportWatchTime() {
        // Whole seconds since setupRoomClick, using integer division. Example: 65,900 ms elapsed
        // reports 65.
        long duration = (SystemClock.elapsedRealtime() - startElapsedTime) / 1000;
        String trackId = "";
        String feedId = "";
        // Without a live feed, the track id, feed id, extra and room id are all sent as empty
        // strings and the public-room flag is false.
        LiveFeed feed = getProomData().liveFeed;
        if (feed != null) {
            feedId = feed.tjdot;
            if (feed.author != null && feed.author.getUid() != null) {
                trackId = feed.author.getUid();
            }
        }
        String extra = feed != null ? feed.publicroom : "";
        String roomId = feed != null ? feed.relateid : "";
        boolean fromPublicRoom = feed != null && TextUtils.equals(feed.fromWhere, "publicroom");
        EventAgentWrapper.onProomWatchTimeEvent(BaseApplication.getContext(), "", startWallTime / 1000L, duration, roomId, "", 0, trackId, 0, "", fromPublicRoom, extra, "", feedId);
    }

    @Override
    public void onEvent(int event, EventData data) {
        // Each holder receives every event; each holder filters by event id itself.
        for (BaseViewHolder holder : holders) {
            holder.onEvent(event, data);
        }
    }

    public void playBigGift(String giftId) {
        // giftAnimHolder is created in initView, so this may only be called after it.
        BigGiftBean bigGiftBean = BigGiftBean.create(getProomData().liveId, giftId);
        giftAnimHolder.playBigGift(bigGiftBean);
    }

    public void resumeHolders() {
        for (BaseViewHolder holder : holders) {
            holder.onResume();
        }
        // Paired with pauseHolders, which unbinds the notice view.
        rollNoticeView.bindView(viewTypes);
    }

    public void startHolders() {
        for (BaseViewHolder holder : holders) {
            holder.onStart();
        }
    }

    /**
     * The room's data came: the loading dialog goes.
     */
    public void onMainDataLoaded() {
        dismissLoadingDialog();
    }

    /**
     * The entry gift the room was opened with ({"giftid": ...}) plays as a big gift.
     */
    public void showEnterGiftAnim(String giftAnimJson) {
        try {
            // optString returns an empty string when the key is missing, which skips playback.
            // Example: {"giftid":"123"} plays big gift 123, while input that is not JSON is only
            // logged.
            String giftId = new JSONObject(giftAnimJson).optString("giftid");
            if (!TextUtils.isEmpty(giftId)) {
                playBigGift(giftId);
            }
        } catch (JSONException e) {
            HLog.log("ProomUiController", "enter gift anim: " + e.getMessage());
        }
    }

    public void pauseHolders() {
        for (BaseViewHolder holder : holders) {
            holder.onPause();
        }
        rollNoticeView.unBindView();
    }

    public void stopHolders() {
        for (BaseViewHolder holder : holders) {
            holder.onStop();
        }
        // Refreshes the wallet cache once every holder has stopped.
        MyWalletCache.getInstance().refresh();
    }

    public void detachHolders() {
        for (BaseViewHolder holder : holders) {
            holder.onDetach();
        }
        // Any open profile card is closed when the page detaches.
        if (userProfileHolder != null) {
            userProfileHolder.dismissProfile();
        }
    }

    public void finishHolders() {
        for (BaseViewHolder holder : holders) {
            holder.onFinish();
        }
    }

    /**
     * Back is consumed by the first step that applies: closing a visible gift panel, then the link
     * holder's live-exit confirmation, then its room-exit confirmation. Returns false when none of
     * them applies.
     */
    public boolean handleBackPressed() {
        if (giftPanelHolder != null && giftPanelHolder.giftPanel != null && giftPanelHolder.giftPanel.isPanelVisible()) {
            giftPanelHolder.giftPanel.dismissPanel();
            return true;
        }
        if (linkHolder != null && linkHolder.confirmExitLive(true)) {
            return true;
        }
        if (linkHolder != null && linkHolder.confirmExitRoom()) {
            return true;
        }
        return false;
    }

    @Override
    public void finishProom() {
        if (listener != null) {
            listener.onFinishProom();
        }
    }

    public void notifyFinishProom() {
        if (listener != null) {
            listener.onCloseRoom();
        }
    }

    public void notifyLeavePage() {
        if (listener != null) {
            listener.onLeavePage();
        }
    }

    public boolean isLeavePending() {
        // Without a host this returns false, so onLiveStart then goes ahead with leaving.
        if (listener != null) {
            return listener.isLeavePending();
        }
        return false;
    }

    private boolean isPageActive() {
        return true;
    }

    public void setListener(MyListener listener) {
        this.listener = listener;
    }

    /**
     * Does nothing when no dialog is showing, which lets destroy, onMainDataLoaded and
     * showLoadingDialog all call it.
     */
    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void showLoadingDialog() {
        // Any earlier dialog is dismissed first, so at most one loading dialog is shown by this
        // controller.
        dismissLoadingDialog();
        loadingDialog = new LoadingNoBgDialog(getActivity());
        loadingDialog.show();
    }

    /**
     * Listener for the middle room area: setting a notice closes the gift panel, and entering
     * shows an H5 dialog at 0.85 of the screen for the feed's room and live ids.
     */
    MiddlerRoomHolder.MiddlerClickListener middlerClickListener = new MiddlerRoomHolder.MiddlerClickListener() {
        @Override
        public void onNoticeSet(String content, String id) {
            if (giftPanelHolder != null && giftPanelHolder.giftPanel != null && giftPanelHolder.giftPanel.isPanelVisible()) {
                giftPanelHolder.giftPanel.dismissPanel();
            }
        }

        @Override
        public void onRoomEnter(LiveFeed feed){
            if (feed == null){
                return;
            }
            // Rooms in pr_mode 6 open the online page; every other mode, or a missing feed, opens
            // the rank list page.
            if (getProomData() != null && getProomData().liveFeed  != null && getProomData().liveFeed.pr_mode == 6){
                JumpUtils.H5Inner.open(HttpConstant.H5_URL.onlineUrl).setRoomId(feed.publicroom).setLiveId(feed.relateid).setDialogRatio(0.85f).setShare(false).setHideBack(true).setHideTopbar(true).setSupportDialog(true).start();
            }else{
                JumpUtils.H5Inner.open(HttpConstant.H5_URL.rankListUrl).setRoomId(feed.publicroom).setLiveId(feed.relateid).setDialogRatio(0.85f).setShare(false).setHideBack(true).setHideTopbar(true).setSupportDialog(true).start();
            }
        }
    };

    /**
     * Listener for the mic holder. It turns seat and link events into link requests, gift panel
     * openings and profile cards.
     */
    IBaseMicHolder.OnMicLinkListener micLinkListener = new IBaseMicHolder.OnMicLinkListener() {
        @Override
        public void onLinkStatus(boolean success, String message) {
            if (h5Holder != null) {
                h5Holder.updateStatus(success, message);
            }
        }

        @Override
        public void onLinkJson(JSONObject payload) {
            if (h5Holder != null) {
                h5Holder.dispatchJson(payload);
            }
        }

        @Override
        public void onPermissionChanged(PRoomPermission perm, int can_linkmic, boolean enable_blacklist, boolean mic_open) {
            // A tap that closes the gift panel goes no further, so the next tap is the one that
            // requests the mic.
            if (dismissGiftPanelIfShown()) {
                return;
            }
            if (linkHolder != null) {
                // In party mode the mic state is refreshed first; then a user on the mic, or a
                // non-owner who is linking, gets a toast instead of a new request. Outside party
                // mode a user already linking in link mode is ignored without a toast.
                if (getProomData().isPartyMode()) {
                    getProomData().refreshMicState();
                    if (getProomData().isOnMic() || (!getProomData().isOwner() && getProomData().isOnLinking())) {
                        ToastUtils.showToastText(AppEnvLite.getAppContext(), "您已经在麦上了");
                        return;
                    }
                } else {
                    if (getProomData().isLinkMode() && getProomData().isOnLinking()) {
                        return;
                    }
                }
                linkHolder.requestMic(can_linkmic, enable_blacklist, mic_open);
            }
        }

        @Override
        public void onAnchorLinked(AuchorBean anchor) {
            if (anchor != null) {
                // Tapping your own seat closes a visible gift panel, or else opens your own
                // profile card.
                if (TextUtils.equals(anchor.uid, UserUtils.getUserId())) {
                    if (giftPanelHolder != null && giftPanelHolder.giftPanel != null && giftPanelHolder.giftPanel.isPanelVisible()) {
                        giftPanelHolder.giftPanel.dismissPanel();
                        return;
                    }
                    if (userProfileHolder != null) {
                        userProfileHolder.isLinked = false;
                        userProfileHolder.showProfileOf(anchor);
                    }
                    return;
                }

                // For another user in new-mic mode, the open event with source "micro_order" is
                // logged only when the panel is not yet visible. The panel is then opened for that
                // anchor and the seat click is logged either way.
                if (ProomData.useNewMic) {
                    if (giftPanelHolder != null && giftPanelHolder.giftPanel != null) {
                        if (!giftPanelHolder.giftPanel.isPanelVisible()) {
                            if (getProomData().roomInfo == null) {
                                EventAgentWrapper.onOpenGiftPanel(AppEnv.getContext(), getProomData().isPartyMode(), getProomData().isOwner(), "not", "micro_order");
                            } else {
                                EventAgentWrapper.onOpenGiftPanel(AppEnv.getContext(), getProomData().isPartyMode(), getProomData().isOwner(), getProomData().roomInfo.live_status, "micro_order");
                            }
                        }
                        giftPanelHolder.openGiftPanel(anchor, new ShowGiftPannelParams(0), false);
                    }
                    EventAgentWrapper.onProomLinkWindowClick(BaseApplication.getContext(), anchor.uid);
                } else {
                    // In old-mic mode the gift panel opens only when link room info exists;
                    // without it the anchor's profile card is shown.
                    if (!ProomData.useNewMic && getProomData().linkRoomInfo != null) {
                        if (giftPanelHolder != null && giftPanelHolder.giftPanel != null) {
                            if (!giftPanelHolder.giftPanel.isPanelVisible()) {
                                if (getProomData().linkRoomInfo == null || getProomData().linkRoomInfo.getExtra() == null) {
                                    EventAgentWrapper.onOpenGiftPanel(AppEnv.getContext(), getProomData().isPartyMode(), getProomData().isOwner(), "not", "micro_order");
                                } else {
                                    EventAgentWrapper.onOpenGiftPanel(AppEnv.getContext(), getProomData().isPartyMode(), getProomData().isOwner(), getProomData().linkRoomInfo.getExtra().live_status, "micro_order");
                                }
                            }
                            giftPanelHolder.openGiftPanel(anchor, new ShowGiftPannelParams(0), false);
                        }
                        EventAgentWrapper.onProomLinkWindowClick(BaseApplication.getContext(), anchor.uid);
                    } else {
                        if (userProfileHolder != null) {
                            userProfileHolder.isLinked = false;
                            userProfileHolder.showProfileOf(anchor);
                        }
                    }
                }
            }
        }

        @Override
        public void onVideoViewsReady(List<LinkVideoView> videoViews) {
            if (giftPanelHolder != null) {
                giftPanelHolder.setLinkVideoViews(videoViews);
            }
            if (h5Holder != null) {
                h5Holder.applyLayout();
            }
            if (chatPanelHolder != null) {
                chatPanelHolder.observeKeyboardHeight();
            }

        }

        @Override
        public void onLinkMessage(String mode) {
            // The owner bean is filled from the live feed; without a feed it stays empty. The
            // argument is compared with the current user id: a match opens the owner's profile
            // card, otherwise the gift panel opens for the owner with the usual open event.
            AuchorBean anchor = new AuchorBean();
            if (getProomData().liveFeed != null) {
                anchor.uid = getProomData().liveFeed.owner_uid;
                anchor.nickname = getProomData().liveFeed.owner_nickname;
                anchor.avatar = getProomData().liveFeed.pr_cover;
            }
            if (mode.equals(UserUtils.getUserId())) {
                if (userProfileHolder != null) {
                    userProfileHolder.isLinked = false;
                    userProfileHolder.showProfileOf(anchor);
                }
            } else {
                if (giftPanelHolder != null) {
                    if (ProomData.useNewMic) {
                        if (getProomData().roomInfo == null) {
                            EventAgentWrapper.onOpenGiftPanel(AppEnv.getContext(), getProomData().isPartyMode(), getProomData().isOwner(), "not", "micro_order");
                        } else {
                            EventAgentWrapper.onOpenGiftPanel(AppEnv.getContext(), getProomData().isPartyMode(), getProomData().isOwner(), getProomData().roomInfo.live_status, "micro_order");
                        }
                    } else {
                        if (getProomData().linkRoomInfo == null || getProomData().linkRoomInfo.getExtra() == null) {
                            EventAgentWrapper.onOpenGiftPanel(AppEnv.getContext(), getProomData().isPartyMode(), getProomData().isOwner(), "not", "micro_order");
                        } else {
                            EventAgentWrapper.onOpenGiftPanel(AppEnv.getContext(), getProomData().isPartyMode(), getProomData().isOwner(), getProomData().linkRoomInfo.getExtra().live_status, "micro_order");
                        }
                    }
                    giftPanelHolder.openGiftPanel(anchor, new ShowGiftPannelParams(0), false);
                }
            }

        }

        @Override
        public void onAnchorUnlinked(AuchorBean anchor) {
            // With no users in the panel, other contents are shown with the flag pair false, true;
            // with users, the same contents are shown with true, false, and the follow state is
            // refreshed in both cases.
            if (giftPanelHolder.getUserCount() == 0) {
                giftPanelHolder.showGiftPanel(null, giftPanelHolder.getOtherContents(), new ShowGiftPannelParams(0), false, true);
            } else {
                giftPanelHolder.showGiftPanel(null, giftPanelHolder.getOtherContents(), new ShowGiftPannelParams(0), true, false);
            }
            giftPanelHolder.refreshFollowState(giftPanelHolder.getOtherContents());
        }

        @Override
        public void onLinkReset() {
            // Unlike onAnchorUnlinked, a non-empty panel is rebuilt from buildContents with no
            // anchor instead of the other contents.
            if (giftPanelHolder.getUserCount() == 0) {
                giftPanelHolder.showGiftPanel(null, giftPanelHolder.getOtherContents(), new ShowGiftPannelParams(0), false, true);
            } else {
                giftPanelHolder.showGiftPanel(null, giftPanelHolder.buildContents((AuchorBean) null), new ShowGiftPannelParams(0), true, false);
            }
        }

        @Override
        public void onSeatChanged(int newSeat) {
            // The new seat value is used directly as the chat height input.
            if (chatPanelHolder != null) {
                chatPanelHolder.updateChatHeight(newSeat);
            }
        }

        @Override
        public void onApplySeat(boolean apply, String seatId) {
            if (apply && linkHolder != null) {
                linkHolder.requestMic(NumberUtils.parseInt(seatId, -1), false, false);
            }
        }

        @Override
        public void onSeatAction(ProomUser user, int position, boolean isLeft, boolean enable) {
            // Seat actions request the mic at the tapped position only when the action is enabled.
            if (enable && linkHolder != null) {
                linkHolder.requestMic(position, false, false);
            }
        }

        @Override
        public void onUserClick(AuchorBean user) {
            if (userProfileHolder != null && user != null) {
                userProfileHolder.isAnchor = false;
                userProfileHolder.isLinked = true;
                userProfileHolder.showProfileOf(user);
            }
        }

        @Override
        public void onAnchorClick(String uid) {
            if (userProfileHolder != null && !TextUtils.isEmpty(uid)) {
                userProfileHolder.isAnchor = true;
                userProfileHolder.isLinked = false;
                userProfileHolder.showProfile(uid);
            }
        }

        /**
         * The room's H5 panel follows the sync data too.
         */
        @Override
        public void onSyncChanged(JSONObject changedData) {
            if (h5Holder != null && changedData != null) {
                h5Holder.dispatchJson(changedData);
            }
        }

        /**
         * The boss seat asked for from its dialog: a link request for the boss position.
         */
        @Override
        public void onBossSeatClick(BossSeatUserInfoBean bean) {
            if (linkHolder != null) {
                linkHolder.requestMic(-1, false, true);
            }
        }

        /**
         * The chat list takes the height the seats leave.
         */
        @Override
        public void onLayoutHeightChanged(int height) {
            if (chatPanelHolder != null) {
                chatPanelHolder.updateChatHeight(height);
            }
        }
    };

    /**
     * Room pushes routed to holders. linkHolder and h5Holder are used without null checks in some
     * callbacks; both are assigned in initView before this listener is set on the state bean.
     */
    private BaseStateBean.OnNewPRoomMessageListener newMessageListener = new BaseStateBean.OnNewPRoomMessageListener() {
        @Override
        public void onPRoomLinkMessage(PRoomLinkBean payload) {
            linkHolder.handlePushMessage(payload);
            h5Holder.handleLink(payload);
        }

        @Override
        public void onPRoomCardMessage(PRoomCardBean bean) {
            // Card messages are handled only when their room number equals this room's public room
            // number.
            if (h5Holder != null && getProomData().liveFeed != null && TextUtils.equals(getProomData().liveFeed.publicroom, bean.roomNumber)) {
                h5Holder.sendMessage(bean.from, getProomData().liveFeed.publicroom, bean.roomNumber);
            }
        }

        @Override
        public void onPRoomH5(PRoomH5Message h5) {
            if (h5Holder != null && h5.extendObj != null) {
                h5Holder.sendPayload(h5.extendObj);
            }
        }

        @Override
        public void onPRoomNoble(NoblePushBean nobleBean) {
            if (chatPanelHolder != null) {
                chatPanelHolder.onNobleStatus(nobleBean);
            }
        }

        @Override
        public void onPRoomPushActive(PushActiveDialogBean bean) {
            // The active-push dialog opens only for feeds that are not PRooms, while the app is in
            // the foreground, and for a valid URL scheme with a known author.
            if (getProomData().liveFeed == null || getProomData().liveFeed.isPRoom == true) {
                return;
            }
            if (BaseApplication.getInstance().isBackground()) {
                return;
            }
            if (bean != null && !TextUtils.isEmpty(bean.scheme) && URLUtil.isValidUrl(bean.scheme)) {
                if (getProomData().author != null) {
                    JumpUtils.H5Dialog.openDialog(bean.scheme).setFinishLiveEnd(true).setAuthorId(getProomData().author.getUid()).setLiveId(getProomData().liveFeed.relateid).start();
                }
            }
        }

        @Override
        public void onPRoomChat(BaseChat chat) {
            // Every chat reaches the link holder and the H5 layer first, whatever its type; the
            // switch below adds the type-specific handling.
            linkHolder.handleChatMessage(chat);
            h5Holder.dispatchChat(chat);
            switch (chat.type) {
                case 3: {
                    // Type 3 stores the author's charm level and experience, stops playback, shows
                    // the error page unless the room is minimized, shows a toast and leaves the
                    // page.
                    if (chat instanceof ChatStatus && getProomData().author != null) {
                        AuchorBean author = getProomData().author;
                        author.charmlevel = ((ChatStatus) chat).charmlevel;
                        getProomData().author.charmexp = ((ChatStatus) chat).charmexp;
                    }
                    if (getPlayerController().isPlaying()) {
                        getPlayerController().stopPlay();
                    }
                    if (!WatchesMinimizeManager.Companion.getInstance().isMinimized()) {
                        ProomErrorActivity.launch(getActivity(), getProomData().liveId, getProomData().enterType, 1);
                    }
                    ToastUtils.showToastAndCancelPrevious(BaseApplication.getContext(), "直播间已关闭", false);
                    HLog.log(ProomUiController.TAG, "--->dispatchOtherChatBean type:3");
                    notifyLeavePage();
                    break;
                }
                case 10: {
                    // Type 10 join messages show the rich-user entry banner.
                    if (chat instanceof ChatJoinQuit) {
                        tuhaoEnterHolder.showEnter((ChatJoinQuit) chat);
                    }
                    break;
                }
                case 37: {
                    // Type 37 shows a fixed toast and leaves the page.
                    ToastUtils.showToastText(AppEnvLite.getAppContext(), StringUtils.getFormattedString(R.string.dS));
                    HLog.log(ProomUiController.TAG, "--->dispatchOtherChatBean type:37");
                    notifyLeavePage();
                    break;
                }
                case 104:
                case 105: {
                    // Types 104 and 105 are passed to the H5 layer a second time, through
                    // sendChat.
                    if (h5Holder != null) {
                        h5Holder.sendChat(chat);
                    }
                    break;
                }
                case 110: {
                    if (chat instanceof ChatGift) {
                        ChatGift gift = (ChatGift) chat;
                        // Only real gifts to the room author count. The creation time is formatted
                        // as a yyyyMMdd number for the income day, and GiftConstant.DEFAULT_DATE
                        // is used when that cannot be parsed.
                        if (gift.mReceiver != null && gift.mGiftBean != null && gift.mGiftBean.isGift()) {
                            if (getProomData().author  != null && TextUtils.equals(getProomData().author.uid, gift.mReceiver.uid)) {
                                long time = NumberUtils.parseLongOr(TimeUtils.formatDateString(gift.creatime, "yyyyMMdd"), GiftConstant.DEFAULT_DATE);
                                if (getProomData().stateBean != null) {
                                    getProomData().stateBean.updateIncome(time, gift.getIncome());
                                }
                            }
                        }
                    }
                    break;
                }
                case 119: {
                    final BaseChat chatBean = chat;
                    if (chatBean == null) {
                        break;
                    }

                    if (chatPanelHolder != null) {
                        chatPanelHolder.addBaseChat(chatBean);
                    }
                    break;
                }
                case 176:
                    // The two type checks are independent: a ChatPRoomBean adds income to the
                    // current income day, and a ChatPRoomInComeBean updates the mic and top bar
                    // income.
                    if (chat instanceof ChatPRoomBean) {
                        ChatPRoomBean chatPRoom = (ChatPRoomBean) chat;
                        if (chatPRoom != null) {
                            getProomData().stateBean.updateIncome(getProomData().stateBean.incomeDay, chatPRoom.getIncome());
                        }
                    }
                    if (chat instanceof ChatPRoomInComeBean) {
                        if (micHolder != null) {
                            micHolder.onIncomeChat((ChatPRoomInComeBean) chat);
                        }
                        if (topRoomInfoHolder != null){
                            topRoomInfoHolder.updateIncome((ChatPRoomInComeBean) chat);
                        }
                    }
                    break;
                case 209:
                    if (chat instanceof ChatPRoomInComeBean) {
                        // Returns rather than breaks, which also ends this call; nothing runs
                        // after the switch in either case.
                        if (lastChatVersion > chat.version) {
                            return;
                        }
                        lastChatVersion = chat.version;
                        if (micHolder != null) {
                            micHolder.onIncomeChat((ChatPRoomInComeBean) chat);
                        }
                        if (topRoomInfoHolder != null){
                            topRoomInfoHolder.updateIncome((ChatPRoomInComeBean) chat);
                        }
                    }
                    break;
                case 249: {
                    if (chat instanceof RankChatBean && getProomData().liveFeed != null) {
                        RankChatBean bean = (RankChatBean) chat;
                        // Rank avatars are shown only for the live this room's feed points to.
                        if (bean.getLiveid().equals(getProomData().liveFeed.relateid) && middlerRoomHolder != null){
                            middlerRoomHolder.showRankAvatars(bean.getList());
                        }
                    }
                    // falls through to the music switch check
                }
                case 255:
                    if(chat instanceof SwitchMusicBean){
                        if(micHolder!=null){
                            micHolder.onSwitchMusic((SwitchMusicBean)chat);
                        }
                    }
                    break;
                case 258: {
                    boolean isDesignationCard = chat instanceof DesignationCardChat;
                    break;
                }
                // Types 259, 263 and 266 go to the mic holder and type 267 to the bag hot card
                // holder, each only when the chat has the expected class.
                case 259:
                    if(chat instanceof DynamicSeatChat){
                        if(micHolder!=null){
                            micHolder.onDynamicSeat((DynamicSeatChat)chat);
                        }
                    }
                    break;
                case 263:
                    if(chat instanceof RoomEmotionBean){
                        if (micHolder != null) {
                            micHolder.onEmotion((RoomEmotionBean) chat);
                        }
                    }
                    break;
                case 266:
                    if(chat instanceof ProomBossSeatBean){
                        if (micHolder != null) {
                            micHolder.onBossSeat((ProomBossSeatBean) chat);
                        }
                    }
                    break;
                case 267: {
                    if (chat instanceof ChatBagHotCardBean && bagHotCardHolder != null){
                        bagHotCardHolder.onHotCardChat((ChatBagHotCardBean)chat);
                    }
                    break;
                }
                case 268:
                case 270:
                {
                    // Types 268 and 270 show the piaoping banner for ChatPiaopingBean chats.
                    if (chat instanceof ChatPiaopingBean){
                        boolean bFromCurrentRoom = TextUtils.equals(getProomData().getRoomId(),chat.roomId);
                        if(giftFlyAnimHolder!=null){
                            giftFlyAnimHolder.showPiaoping((ChatPiaopingBean)chat);
                        }
                    }
                }
                break;
                case 300:
                    // Sync data goes to the host only when both the host and the data are present.
                    if (chat instanceof ChatSyncBean) {
                        ChatSyncBean chatSync = (ChatSyncBean) chat;
                        MultiSyncData syncData = chatSync.syncData;
                        if (listener != null && syncData != null) {
                            listener.onSyncData(syncData);
                        }
                    }
                    break;
                case 302:
                    if (chat instanceof ChatSyncNowBean&&listener!=null) {
                        listener.onSyncNow();
                    }
                    break;
                case 10001: {
                    // Only error 1614 acts: the room is finished through the host and a toast is
                    // shown; other error numbers are ignored.
                    if (chat.errno == 1614) {
                        HLog.log(ProomUiController.TAG, "--->dispatchOtherChatBean type:10001");
                        finishProom();
                        ToastUtils.showToastText(AppEnvLite.getAppContext(), StringUtils.getFormattedString(R.string.dS));
                    }
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onPRoomGift(ChatGift gift) {
            giftAnimHolder.playGift(gift);
            if (giftFlyAnimHolder != null) {
                giftFlyAnimHolder.onGift(gift);
            }
        }

        @Override
        public void onPRoomBossSeat(ProomBossSeatBean bean) {

        }

        @Override
        public void onPRoomTick(long tick) {

        }

        @Override
        public void onPRoomRefresh() {

        }

        @Override
        public void onPRoomJoinQuit(IJoinQuit quit) {
            if (getProomData().stateBean != null) {
                // Watch counts and fever from join/quit pushes go into the state bean.
                getProomData().stateBean.setWatches((long) quit.getWatches());
                getProomData().stateBean.setFever(quit.getFever());
            }
        }

        @Override
        public void onPRoomText(BaseChatText chat) {
            // Join messages always reach the fly animation. They appear in chat only when the
            // current user's id is in mShowJoinMsgUid. Every other text type is added to chat
            // unconditionally.
            if (chat.type == 10) {
                if(giftFlyAnimHolder!=null) {
                    giftFlyAnimHolder.onJoinQuit((ChatJoinQuit) chat);
                }
                List<String> mShowJoinMsgUid = ((ChatJoinQuit) chat).mShowJoinMsgUid;
                if (mShowJoinMsgUid != null && !mShowJoinMsgUid.isEmpty() && mShowJoinMsgUid.contains(UserUtils.getUserId())){
                    chatPanelHolder.addChatText(chat, false);
                }
            } else {
                chatPanelHolder.addChatText(chat, false);
            }

            // Type 60 texts also go into the gift record list, after being added to chat.
            if (chat.type == 60 && giftRecordHolder != null) {
                giftRecordHolder.addChatMessage(chat);
            }
        }
    };

    /**
     * State bean data changes, several of which take no action on this page.
     */
    private BaseStateBean.OnDataChangeListener dataChangeListener = new BaseStateBean.OnDataChangeListener() {
        @Override
        public void onLiveStart() {

            // Posted to the UI thread; when the host already has a leave pending, no second leave
            // is requested.
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isLeavePending()) {
                        return;
                    }
                    HLog.log(ProomUiController.TAG, "--->onDataChangeListener leavePage");
                    notifyLeavePage();
                }
            });
        }

        @Override
        public void onLiveStop() {
            // Rejoins the live with the entry source, position and extra stored in the room data,
            // and also joins the room unless the feed's pr_mode is 5.
            getLinkController().joinLive(getProomData().liveId, getProomData().from, getProomData().fromPosition, getProomData().fromExtra);
            if (getProomData().liveFeed == null || getProomData().liveFeed.pr_mode != 5){
                getLinkController().joinRoom(getProomData().getRoomId());
            }
        }

        @Override
        public void onUnfollowed(UserBean user) {

        }

        @Override
        public void onFollowRefresh() {

        }

        @Override
        public void onGiftTime(long remaing) {

        }

        @Override
        public void onStartTimeChanged(long startTime) {
            // The start time goes to the same setDisplayCount that the hot card listener uses.
            if (topRoomInfoHolder != null) {
                topRoomInfoHolder.setDisplayCount(startTime);
            }
        }

        @Override
        public void onEndTimeChanged(long stopTime) {

        }

        @Override
        public void onCardRefresh() {
        }

        @Override
        public void onFollowChanged(boolean followed, UserBean user) {
        }

        @Override
        public void onIntegerChanged(Integer event) {
            // The changed integer is passed to the link holder as the live mode.
            if (linkHolder != null) {
                linkHolder.onLiveModeChanged(event);
            }
        }

        @Override
        public void onPushActive(PushActiveDialogBean active) {

        }

        @Override
        public void onPushSimu(PushSimuBean simuBean) {

        }

        @Override
        public void onRoomConfigChanged(LiveRoomConfigBean config) {

        }
    };

    /**
     * Implemented by the page host. onEnterRoom receives a live id and the gift animation JSON
     * from the roll notice; onSyncData receives the sync payload from type 300 chats, and
     * onSyncNow is called for type 302.
     */
    public interface MyListener {
        void onFinishProom();

        void onLeavePage();

        boolean isLeavePending();

        void onCloseRoom();

        void onLinkChanged();

        void onEnterRoom(String mode, String extra);

        void onSyncData(@NotNull MultiSyncData syncData);

        void onSyncNow();
    }
}
