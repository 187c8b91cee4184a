/*
 * Shows a full-screen mini profile dialog for another user in a live room, or hands the current
 * user's own profile to UserProfileManager. A show call records the target uid and runs
 * loadProfile. loadProfile inflates fresh views, binds placeholder data from any stored bean,
 * shows the dialog and starts two requests whose callbacks are dropped once targetUid has moved
 * on. Follow, unfollow and notice results arrive as EventBus events, while kick, manager and
 * praise actions go through the more menu and confirm dialogs. Shared fields such as targetUid,
 * anchorBean and hasSentGreeting tie these paths together, and destroy() ends the bus registration
 * and the helper managers.
 */
package com.bralefen.dialog.user;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import android.support.v4.app.FragmentActivity;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.NewNobleBean;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.blacklist.BlackManager;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dialog.ProgressDialog;
import com.bralefen.dialog.user.userprofile.UserProfileMgr;
import com.bralefen.dialog.user.userprofile.UserProfileStateFactory;
import com.bralefen.env.AppEnvLite;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.imchat.api.OpenAppNotificationApi;
import com.bralefen.live.KickUserListManager;
import com.bralefen.main.home.bean.BaseJumpData;
import com.bralefen.main.home.bean.CommonJumpUtils;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.utils.ViewUtils;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.RoundedImageView;
import com.bralefen.yuewan.level.AppResLocalMgr;
import com.bralefen.yuewan.level.UserLevelViewNew;
import com.bralefen.yuewan.message.chat.common.PrivateMsgDialog;
import com.bralefen.yuewan.net.HttpNetHelper;
import com.bralefen.yuewan.user.UserDetailActivity;
import com.fentavex.noble.MysteryCardView;
import com.pelmevio.guard.dialog.GuardDialogManager;
import com.pelmevio.guard.view.GiftWallMiniCardView;
import com.pelmevio.guard.view.GuardMiniCardView;
import com.pelmevio.xinyuan.WishGiftManager;
import com.pelmevio.xinyuan.WishUserMiniView;
import com.lidroid.xutils.BaseBean;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 弹框的UserProfile
 */
public class DialogUserProfileManager implements View.OnClickListener {
    /**
     * True when the shown user is presented anonymously. showProfile copies its issecret argument
     * here, and showAnchorProfile sets it when the bean's privilege map has an entry under key
     * "12". When it is set, bindAnchorData shows the mystery card, and say, link and private chat
     * pass a fixed placeholder name or a true flag instead of the real data.
     */
    public boolean isNobleUser;
    /**
     * Read by bindAnchorData, where a key "12" privilege alone switches to the mystery card while
     * this is true; it is also copied to UserProfileManager.hasNobleMystery for the self view.
     */
    public boolean showNobleCard;
    /**
     * Second id from setSourceInfo. It is sent as prid by the warn page and praise calls, and
     * given to WishGiftManager as its wish id.
     */
    private String secondaryId;
    /**
     * Room owner uid from showAnchorProfile; it is only compared with the current uid when
     * building the state for the self profile.
     */
    private String ownerUid;
    /**
     * Values for setMode. Only MODE_HIDE_ACTIONS and MODE_HIDE_ALL change visibility in
     * loadProfile and bindProfileData. MODE_DEFAULT, MODE_COMPACT and the initial 0 all take the
     * branch that shows the say area and the hideable layout.
     */
    public static final int MODE_DEFAULT = 1;
    public static final int MODE_COMPACT = 2;
    public static final int MODE_HIDE_ACTIONS = 3;
    public static final int MODE_HIDE_ALL = 4;
    private static final String TAG = "DialogUserProfileManager";
    /**
     * Starts at 0, which matches no constant, so nothing is hidden until setMode is called.
     */
    private int mode = 0;
    private GoldBorderRoundedView avatarFrame;
    private TextView nicknameText;
    private ImageView genderIcon;//性别标记
    private UserLevelViewNew levelView;
    private UserLevelViewNew audioLevelView;
    private SimpleDraweeView designationView;
    private SimpleDraweeView audioDesignationView;
    private TextView timbreText;
    private LinearLayout timbreLayout;
    private SimpleDraweeView nobleIcon;
    private SimpleDraweeView audioNobleIcon;

    private WishUserMiniView wishMiniView;
    private WishGiftManager wishGiftManager;

    private TextView signatureText;
    private TextView followText;
    private TextView followButton;
    private LinearLayout followLayout;
    private TextView titleText;
    private TextView idText;
    private ImageView idIcon;
    private TextView chatText;
    private View sayArea;
    private LinearLayout hideableLayout;
    private LinearLayout linkLayout;
    private TextView statusText;

    /**
     * Set only by showAnchorProfile from the bean, and sent as displayUid in the role page URL.
     */
    private String displayUid;
    private String roomName;
    private KickUserListener kickListener;
    private ReportAuchorListener reportListener;
    private ProgressDialog progressDialog;
    private CustomDialogNew blackDialog;
    private CustomDialogNew confirmDialog;

    /**
     * Rebuilt on every showMoreMenu call. It is kept here so updateRoomName can push a new name
     * into an open menu and release can close it.
     */
    DialogSelectMore moreDialog = null;

    /**
     * Single click handler for the views wired in initViews with setOnClickListener(this). The
     * mystery card's own buttons use separate anonymous listeners that call the same private
     * handlers.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ki:
                dismissProfile();
                break;
            case R.id.zZ:
                showMoreMenu();
                break;
            case R.id.uv:
                onLinkClick();
                break;
            case R.id.Uz:
                onPrivateChatClick();
                break;
            case R.id.uG:
                onSayClick();
                break;
            case R.id.vs:
            case R.id.We:
            case R.id.WQ:
                // Only HOST_LOOK_AT_USER blocks the detail page; every other type, and a null
                // type, opens it for targetUid.
                if (mProfileType != ProfileType.HOST_LOOK_AT_USER) {
                    openUserDetail(targetUid);
                }
                break;
            case R.id.Vp:
                // Copies the raw targetUid rather than the text on screen, which may be a pretty
                // number or carry an ID prefix.
                UserUtils.copyToClipboard(targetUid, "已复制到剪贴板");
                break;
            case R.id.uu: // 点击关注按钮
                onFollowClick();
                break;
            case R.id.qe:
                // Needs both a live guard manager (destroy sets it to null) and a bound uid on the
                // card. The click event is logged before the dialog is chosen.
                if (guardDialogManager != null && guardCard != null
                        && !TextUtils.isEmpty(guardCard.getUid())) {

                    EventAgentWrapper.onEvent(
                            AppEnvLite.getAppContext(),
                            "pelmevio_guard_entrance_click",
                            "source",
                            "mini");


                    // Guardable cards get the open dialog and others the info dialog, both built
                    // from the card's uid, name and avatar.
                    if (guardCard.isGuardable()) {
                        guardDialogManager.showOpenDialog(guardCard.getUid(),
                                guardCard.getAnchorName(), guardCard.getAvatarUrl(), false);
                    } else {
                        guardDialogManager.showInfoDialog(guardCard.getUid(),
                                guardCard.getAnchorName(), guardCard.getAvatarUrl());
                    }
                }
                break;
            case R.id.pD:
                // Opens only when the card carries a more url; the page opens with sharing off and
                // the top bar and back button hidden.
                if (giftWallCard != null && !TextUtils.isEmpty(giftWallCard.getMoreUrl())) {

                    JumpUtils.H5Inner.open(giftWallCard.getMoreUrl())
                            .setShare(false)
                            .setHideTopbar(true)
                            .setTranslate(true)
                            .setHideBack(true)
                            .launch();

                }
                break;
            case R.id.Ln:
                dismissProfile();
                break;
        }
    }

    private String nickname;

    /**
     * Returns targetUid only while this class's own dialog is showing, and null once that dialog
     * is dismissed or was never built. The self profile, shown by UserProfileManager, does not
     * open this dialog.
     */
    public String getShownUid() {
        if (profileDialog != null && profileDialog.isShowing()) {
            return targetUid;
        }
        return null;
    }

    /**
     * Closes every dialog, unregisters from the bus and releases both helper managers. Afterwards
     * guard card clicks do nothing because guardDialogManager is null, while a later load would
     * still build a new WishGiftManager in initViews.
     */
    public void destroy() {
        dismissAll();
        if (EventBusManager.getInstance().getBus().isRegistered(this)) {
            EventBusManager.getInstance().getBus().unregister(this);
        }
        if (wishGiftManager != null) {
            wishGiftManager.release();
            wishGiftManager = null;
        }
        kickListener = null;
        reportListener = null;
        clickToSayListener = null;

        if (guardDialogManager != null) {
            guardDialogManager.release();
            guardDialogManager = null;
        }

    }

    private void updateAvatar() {
    }

    /**
     * Only the emptiness of url matters here: an empty string picks one fixed drawable and any
     * other value picks the other, and the url itself is not loaded.
     */
    private void setFrameImage(String url) {
        frameIcon.setImageResource(TextUtils.isEmpty(url) ? R.drawable.Gm : R.drawable.Gn);
    }

    /**
     * Compared in onClick and onFollowClick. HOST_LOOK_AT_USER blocks the detail page, and
     * USER_LOOK_AT_HOST adds the notification prompt and the follow event.
     */
    public enum ProfileType {
        USER_LOOK_AT_USER,    // 用户看其他用户 0
        USER_LOOK_AT_HOST,    // 用户看主播 1
        HOST_LOOK_AT_USER,    // 主播看用户 2
        PROOM_USER_LOOK_AT_HOST
    }

    private SimpleDraweeView seatBoxView;
    /**
     * Stores the source and second id and pushes them at once into whichever helpers exist.
     * bindAnchorData sets the wish id again from secondaryId after each anchor fetch, so a
     * WishGiftManager rebuilt later still gets it.
     */
    public void setSourceInfo(String source, String id) {
        sourceFrom = source;
        secondaryId = id;
        if (userProfileManager != null) {
            userProfileManager.setWish(sourceFrom, id);
        }
        if (wishGiftManager != null) {
            wishGiftManager.setWishId(id);
        }

    }

    private ProfileType mProfileType;

    private Activity activity = null;
    private AuchorBean anchorBean;
    /**
     * Last room type and invariable id given to kickUser or a manager request. putRoomParams reads
     * these fields, so each request writes them before building its params.
     */
    private String invariableId, roomType;
    private boolean hasAudio = false;
    private String pendingRoomId;
    private String fromPage;

    public void setPendingRoomId(String pendingRoomId) {
        this.pendingRoomId = pendingRoomId;
    }

    public void setFromPage(String fromPage) {
        this.fromPage = fromPage;
    }
    private RelativeLayout mainLayout;
    private MysteryCardView mysteryCard;
    /**
     * Passed to PrivateMsgDialog.start as the chat source.
     */
    public String fromSource;

    private View contentView;
    /**
     * Replaced with a new Dialog on every showDialog. Several paths dismiss it directly, which,
     * unlike dismissProfile, leaves UserProfileManager untouched.
     */
    public Dialog profileDialog = null;

    private UserUtils userUtils;
    /**
     * The guard manager is built once here and not in initViews, so it survives reloads. Both its
     * create and destroy callbacks refetch the profile, so bindAnchorData rebinds the guard card
     * afterwards.
     */
    public DialogUserProfileManager(Activity context) {
        this.activity = context;
        userUtils = UserUtils.getInstance();
        guardDialogManager = new GuardDialogManager(context);
        guardDialogManager.setListener(new GuardDialogManager.OnGuardDialogManagerListener() {
            @Override
            public void onCreate() {
                refreshProfile(true);
            }

            @Override
            public void onDestroy() {
                refreshProfile(true);
            }
        });
    }

    private boolean pendingLoad = false;
    /**
     * Room id for the kick, manager and mini profile requests. Kick and manager requests stop
     * silently when it is empty, and the follow call and the role page's live id also use it.
     */
    private String roomId = "";

    /**
     * The link listener serves link clicks, supplies the per-user tag shown in the more menu, and
     * is passed into every UserProfileMgr state.
     */
    public void setLinkListener(UserProfileStateFactory.IUserProfileState.ILinkListener mLinkListener) {
        this.linkListener = mLinkListener;
    }

    private SimpleDraweeView miniFrame;

    /**
     * Inflates a new content view on every load, so all view fields point at the latest copy and
     * earlier visibility changes are lost. The loading layout starts visible and both the main
     * layout and the mystery card start hidden. Later, bindAnchorData or a failed anchor fetch
     * reveals one of them.
     */
    private void initViews() {
        contentView = LayoutInflater.from(activity).inflate(
                R.layout.kZ, null);
        loadingLayout = (RelativeLayout) contentView.findViewById(R.id.xz);
        loadingLayout.setVisibility(View.VISIBLE);
        mainLayout = (RelativeLayout) contentView.findViewById(R.id.Ba);
        mysteryCard = (MysteryCardView) contentView.findViewById(R.id.AB);
        mysteryCard.setVisibility(View.GONE);
        mainLayout.setVisibility(View.GONE);
        // The mystery card's buttons call the same handlers as the main layout, so both cards
        // behave alike.
        mysteryCard.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreMenu();
            }
        });
        mysteryCard.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissProfile();
            }
        });
        mysteryCard.followLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFollowClick();
            }
        });
        mysteryCard.linkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLinkClick();
            }
        });
        mysteryCard.chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPrivateChatClick();
            }
        });
        mysteryCard.sayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSayClick();
            }
        });

        frameIcon = (ImageView) contentView.findViewById(R.id.zZ);
        miniFrame = (SimpleDraweeView) contentView.findViewById(R.id.Ti);
        closeView = (ImageView) contentView.findViewById(R.id.ki);
        bgIcon = (ImageView) contentView.findViewById(R.id.Wd);
        seatBoxView = (SimpleDraweeView) contentView.findViewById(R.id.GN);
        avatarFrame = (GoldBorderRoundedView) contentView.findViewById(R.id.We);
        nicknameText = (TextView) contentView.findViewById(R.id.WQ);
        genderIcon = (ImageView) contentView.findViewById(R.id.Wb);
        levelView = (UserLevelViewNew) contentView.findViewById(R.id.Wp);
        audioLevelView = (UserLevelViewNew) contentView.findViewById(R.id.Wq);
        designationView = (SimpleDraweeView) contentView.findViewById(R.id.kf);
        audioDesignationView = (SimpleDraweeView) contentView.findViewById(R.id.kg);
        timbreText = (TextView) contentView.findViewById(R.id.RQ);
        timbreLayout = (LinearLayout) contentView.findViewById(R.id.vs);
        nobleIcon = (SimpleDraweeView) contentView.findViewById(R.id.zc);
        audioNobleIcon = (SimpleDraweeView) contentView.findViewById(R.id.zd);

        // Any previous WishGiftManager is released before a fresh one is attached to the new mini
        // view, so only one is bound at a time.
        wishMiniView = (WishUserMiniView) contentView.findViewById(R.id.Yp);
        if (wishGiftManager != null) {
            wishGiftManager.release();
        }
        wishGiftManager = new WishGiftManager(activity);
        wishGiftManager.attachMiniView(wishMiniView);
        wishMiniView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // askWish always runs; the whole dialog set closes only when the manager reports
                // ready afterwards.
                wishGiftManager.askWish();
                if (wishGiftManager.isReady()) {
                    dismissAll();
                }
            }
        });
        wishGiftManager.setListener(new WishGiftManager.OnWishGiftManagerListener() {
            @Override
            public void onUpdateWishGift() {
                // A wish gift update refetches the anchor and mini profile, so bindAnchorData
                // refills the wish view.
                refreshProfile(true);
            }

            @Override
            public void onUpdateGiftWishstatus(int status) {

            }
        });

        signatureText = (TextView) contentView.findViewById(R.id.OH);
        followButton = (TextView) contentView.findViewById(R.id.Wa);
        followLayout = (LinearLayout) contentView.findViewById(R.id.uu);
        titleText = (TextView) contentView.findViewById(R.id.UY);
        idText = (TextView) contentView.findViewById(R.id.Vp);
        idIcon = (ImageView) contentView.findViewById(R.id.yZ);
        chatText = (TextView) contentView.findViewById(R.id.Uz);
        sayArea = contentView.findViewById(R.id.uG);
        hideableLayout = (LinearLayout) contentView.findViewById(R.id.uA);
        linkLayout = (LinearLayout) contentView.findViewById(R.id.uv);
        // Link layouts start visible on each inflation; MODE_HIDE_ALL hides them again in
        // loadProfile and bindProfileData.
        linkLayout.setVisibility(View.VISIBLE);
        mysteryCard.linkLayout.setVisibility(View.VISIBLE);
        statusText = (TextView) contentView.findViewById(R.id.Wc);
        guardCard = (GuardMiniCardView) contentView.findViewById(R.id.qe);
        giftWallCard = (GiftWallMiniCardView) contentView.findViewById(R.id.pD);

        // These views route to onClick(View). The listener has to be set on each new inflation
        // because initViews runs once per load.
        guardCard.setOnClickListener(this);
        giftWallCard.setOnClickListener(this);
        contentView.findViewById(R.id.Ln).setOnClickListener(this);
        closeView.setOnClickListener(this);
        followLayout.setOnClickListener(this);
        avatarFrame.setOnClickListener(this);
        nicknameText.setOnClickListener(this);
        idText.setOnClickListener(this);
        sayArea.setOnClickListener(this);
        chatText.setOnClickListener(this);
        frameIcon.setOnClickListener(this);
        linkLayout.setOnClickListener(this);
        bgIcon.setVisibility(View.VISIBLE);

    }

    private boolean blacked = false;
    /**
     * Tracks whether this screen made the target a manager. A successful set-manager call sets it;
     * a successful remove clears it, and so does a show call that picks a different uid.
     * sendGreeting uses it with miniProfile to choose remove over set, and the more menu receives
     * it in setState.
     */
    private boolean hasSentGreeting = false;

    private OnClickToSayListener clickToSayListener;
    public boolean forceRefresh = false;
    private String pendingTag = "";

    private GuardMiniCardView guardCard;
    private GiftWallMiniCardView giftWallCard;
    /**
     * Confirms kicks in showMuteConfirm and is reused until its Trigger callback clears the field;
     * dismissAll closes it too.
     */
    private CustomDialogNew followDialog;
    private ImageView frameIcon;
    private ImageView closeView;
    private RelativeLayout loadingLayout;
    private ImageView bgIcon;
    private GuardDialogManager guardDialogManager;

    public void setRoomId(String rid) {
        roomId = rid;
    }

    /**
     * Takes effect on the next load, since visibility is applied in loadProfile and
     * bindProfileData.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * When a feed is set, kicks and manager changes send the public_room type with its publicroom
     * id, and the role page uses publicroom. The self view also checks the feed's pr_mode for 5 or
     * 6.
     */
    public void setLiveFeed(LiveFeed feed) {
        liveFeed = feed;
    }


    public void setReportListener(ReportAuchorListener listener) {
        reportListener = listener;
    }

    public void setClickToSayListener(OnClickToSayListener listener) {
        clickToSayListener = listener;
    }

    public void setKickListener(KickUserListener listener) {
        kickListener = listener;
    }

    /**
     * Seeds anchorBean so bindProfileData can fill the card at once, before the fetch returns. The
     * greeting flag resets only when the uid differs from the current target, so reopening the
     * same user keeps it. The nickname comes from the bean, and ownerid is kept for the self
     * profile state.
     */
    public void showAnchorProfile(AuchorBean bean, String roomName, String ownerid, PRoomPermission permission) {
        this.roomPermission = permission;
        this.roomName = roomName;
        anchorBean = bean;
        if (!TextUtils.equals(targetUid, bean.uid)) {
            hasSentGreeting = false;
        }
        targetUid = bean.uid;
        displayUid = bean.display_uid;
        isNobleUser = false;
        // isNobleUser is cleared first and set again only when the bean's privilege map holds key
        // "12", so a previous user's state does not carry over.
        if (bean != null && bean.new_noble != null && bean.new_noble.my_privilege != null) {
            NewNobleBean.PrivilegeBean privilege = bean.new_noble.my_privilege.get("12");
            if (privilege != null)
                isNobleUser = true;
        }
        nickname = bean.nickname;
        ownerUid = ownerid;
        loadProfile(true);
    }

    public void setForceRefresh(boolean refresh) {
        forceRefresh = refresh;
    }

    /**
     * Takes only a uid and sets the anonymous flag straight from issecret. anchorBean is not reset
     * here, so loadProfile and bindProfileData see whatever bean was last stored until
     * refreshProfile replaces it.
     */
    public void showProfile(String uid, String key, PRoomPermission permission, boolean issecret) {
        isNobleUser = issecret;
        roomPermission = permission;
        roomName = key;
        if (!TextUtils.equals(targetUid, uid)) {
            hasSentGreeting = false;
        }
        targetUid = uid;
        loadProfile(true);
    }

    /**
     * Nothing happens when the activity is gone or the stored bean has no_reg_user equal to 1. The
     * self branch hands the profile to UserProfileManager with a state from UserProfileMgr.create.
     * The other branch binds placeholders before showDialog so the card is filled when it appears,
     * then starts the fetches and registers for bus events.
     */
    private void loadProfile(final boolean refresh) {
        if (isActivityGone()) {
            return;
        }
        if (anchorBean != null && anchorBean.no_reg_user == 1) {
            return;
        }
        // Runs in both branches, so the wish manager is rebuilt even when UserProfileManager shows
        // the self profile.
        initViews();
        if (TextUtils.equals(UserUtils.getUid(), targetUid)) {
            userProfileManager = new UserProfileManager(activity, new UserProfileManager.OnProfileCallbck() {
                @Override
                public void onClickToSay(String mark) {

                }
            });
            userProfileManager.hasNobleMystery = showNobleCard;
            userProfileManager.showProfile(targetUid, isNobleUser);
            String key = roomName;
            // The third argument is true only for a feed whose pr_mode is 5 or 6; without a feed
            // it is false.
            if (liveFeed != null) {
                UserProfileMgr.create(true, TextUtils.equals(UserUtils.getUid(),
                        ownerUid),
                        liveFeed.pr_mode == 5 || liveFeed.pr_mode == 6, key,
                        sourceFrom, roomPermission, linkListener).bind(userProfileManager).show();
            } else {
                UserProfileMgr.create(true, TextUtils.equals(UserUtils.getUid(), ownerUid), false, key,
                        sourceFrom, roomPermission, linkListener).bind(userProfileManager).show();
            }
        } else {
            // Hidden here and again in bindProfileData. Because bindProfileData returns early when
            // no bean is stored, this step keeps MODE_HIDE_ALL applied even then.
            if (mode == MODE_HIDE_ALL) {
                linkLayout.setVisibility(View.GONE);
                mysteryCard.linkLayout.setVisibility(View.GONE);
                sayArea.setVisibility(View.GONE);
                mysteryCard.sayButton.setVisibility(View.GONE);
                frameIcon.setVisibility(View.INVISIBLE);
                mysteryCard.moreButton.setVisibility(View.INVISIBLE);
            }
            bindProfileData();
            UserProfileMgr.create(false, false, false, this.roomName, this.sourceFrom, roomPermission, linkListener).bind(this).show();
            showDialog();
            // The caller's flag decides whether the cached anchor bean can be reused: show calls
            // pass true and release passes false.
            refreshProfile(refresh);
            // The check matters because loadProfile runs on every show, and EventBus throws when
            // the same subscriber registers twice.
            if (!EventBusManager.getInstance().getBus().isRegistered(this)) {
                EventBusManager.getInstance().getBus().register(this);
            }
        }
    }

    /**
     * Closes a dialog still on screen before building a new one around the freshly inflated view,
     * so only one is shown. The window is stretched to match the parent in both directions, and a
     * touch outside cancels it.
     */
    private void showDialog() {
        if (profileDialog != null && profileDialog.isShowing()) {
            profileDialog.dismiss();
        }
        profileDialog = new Dialog(activity, R.style.hf);
        profileDialog.setCanceledOnTouchOutside(true);
        profileDialog.setContentView(contentView);
        if (profileDialog.getWindow() != null) {
            profileDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        profileDialog.show();
    }

    /**
     * Closes the profile and every confirm dialog this class may have open. Each one is checked
     * for null and visibility first because they are created lazily.
     */
    public void dismissAll() {
        dismissProfile();

        if (blackDialog != null && blackDialog.isShowing()) {
            blackDialog.dismiss();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.hideProgress();
        }
        if (confirmDialog != null && confirmDialog.isShowing()) {
            confirmDialog.dismiss();
        }
        if (followDialog != null && followDialog.isShowing()) {
            followDialog.dismiss();
        }
    }

    /**
     * Records whether the profile was on screen, tears everything down, then rebuilds it with
     * refresh false. Example: with the card open and anchorBean loaded, loadProfile(false) rebinds
     * the cached bean at once. Only the mini profile is fetched again, because bindProfileData has
     * cleared miniProfile.
     */
    public void release() {
        boolean isShowing = profileDialog != null && profileDialog.isShowing();

        if (userProfileManager != null) {
            userProfileManager.dismiss();
        }
        dismissAll();

        if (isShowing) {
            loadProfile(false);
        }
        // The more menu is closed last, after the reload, since dismissAll does not touch it.
        if (moreDialog != null) {
            moreDialog.dismiss();
        }
    }


    /**
     * Closes both the dialog built here and the self profile shown by UserProfileManager, so
     * callers need not know which branch loadProfile took.
     */
    public void dismissProfile() {
        if (profileDialog != null && profileDialog.isShowing()) {
            profileDialog.dismiss();
        }
        if (userProfileManager != null) {
            userProfileManager.dismiss();
        }
    }

    /**
     * The uid being shown. Request callbacks capture it when they are sent and drop their results
     * if it has changed, so it must be assigned before loadProfile starts the fetches.
     */
    public String targetUid;// 目标用户id
    /**
     * Source tag from setSourceInfo. It is passed to the profile state, the more menu and the
     * guard card, and sent as liveid by the warn page and praise calls.
     */
    private String sourceFrom;
    private UserProfileManager userProfileManager;
    private PRoomPermission roomPermission;

    /**
     * A logged-in user closes the card; if a listener is set and the bean has an at-nickname, the
     * say callback gets that name, or the placeholder for anonymous users. Without a token the
     * login page opens and the dialog closes.
     */
    private void onSayClick() {
        if (UserUtils.hasToken()) {
            dismissProfile();
            if (clickToSayListener != null) {
                if (anchorBean != null && !TextUtils.isEmpty(anchorBean.getAtNickName())) {
                    String mark = anchorBean.getAtNickName();
                    if (isNobleUser) {
                        clickToSayListener.onClickToSay2("神秘人", targetUid);
                    } else {
                        clickToSayListener.onClickToSay2(mark, targetUid);
                    }
                }
            }
        } else {
            jumpToLogin();
            if (profileDialog != null) {
                profileDialog.dismiss();
            }
        }
    }

    private LiveFeed liveFeed;

    /**
     * The chat opens before the dialog is dismissed. Both the logged-in path and the login path
     * close only profileDialog, not UserProfileManager.
     */
    private void onPrivateChatClick() {
        if (isActivityGone()) {
            return;
        }
        if (UserUtils.hasToken()) {
            startPrivateChat();
            if (profileDialog != null) {
                profileDialog.dismiss();
            }
        } else {
            jumpToLogin();
            if (profileDialog != null) {
                profileDialog.dismiss();
            }
        }
    }

    private AuchorBean lastAnchor;
    private UserProfileStateFactory.IUserProfileState.ILinkListener linkListener;

    /**
     * For anonymous users the placeholder replaces the bean's nickname before the callback. The
     * change stays on the shared anchorBean until the next fetch replaces it.
     */
    private void onLinkClick() {
        if (linkListener != null && anchorBean != null) {
            if (isNobleUser) {
                anchorBean.nickname = "神秘人";
            }
            linkListener.onLinkAnchor(anchorBean);
            dismissAll();
        }

    }

    /**
     * Builds a new menu each time. The room name is the link listener's tag for the target when
     * that tag is not empty, otherwise roomName; e.g. tag "" with roomName "R" gives "R". setState
     * runs after show with the current block, manager, follow and notice flags.
     */
    private void showMoreMenu() {
        moreDialog = new DialogSelectMore(activity);
        String rn;
        if (linkListener != null) {
            rn = linkListener.queryUserTag(targetUid);
        } else {
            rn = "";
        }
        if (TextUtils.isEmpty(rn)) {
            rn = roomName;
        }
        moreDialog.setLiveFeed(liveFeed);
        moreDialog.setRoomName(rn);
        moreDialog.setUid(targetUid);
        moreDialog.setSource(sourceFrom);
        moreDialog.setDialogClickListener(new DialogSelectMore.DialogClickListener() {
            @Override
            public void onManagerClick() {
                // Toggles the target's manager status through sendGreeting and logs the action
                // with the room, own and target uids.
                sendGreeting();
                EventAgentWrapper.onRecordCommentsBlock(activity, roomId, UserUtils.getUid(), targetUid);
                if (moreDialog != null && moreDialog.isShowing()) {
                    moreDialog.dismiss();
                }
            }

            @Override
            public void onKickTemporaryClick() {
                // Flag "1" asks for a temporary kick and "0" for a full one; both go through the
                // confirm dialog first.
                showMuteConfirm("1");
                if (moreDialog != null && moreDialog.isShowing()) {
                    moreDialog.dismiss();
                }
            }

            @Override
            public void onKickClick() {
                showMuteConfirm("0");
                if (moreDialog != null && moreDialog.isShowing()) {
                    moreDialog.dismiss();
                }
            }

            @Override
            public void onBlackClick() {
                if (UserUtils.hasToken()) {
                    // An already blocked user is unblocked at once without asking; blocking needs
                    // confirmation.
                    if (BlackManager.getInstance().isBlacked(targetUid)) {
                        blacked = false;
                        BlackManager.getInstance().removeBlack(targetUid);
                    } else {
                        showBlackConfirm();
                    }
                } else {
                    jumpToLogin();
                    if (profileDialog != null) {
                        profileDialog.dismiss();
                    }
                }

                if (moreDialog != null && moreDialog.isShowing()) {
                    moreDialog.dismiss();
                }
            }

            @Override
            public void onReportClick() {
                if (UserUtils.hasToken()) {
                    reportAnchor();
                } else {
                    jumpToLogin();
                    if (profileDialog != null) {
                        profileDialog.dismiss();
                    }
                }
                if (moreDialog != null && moreDialog.isShowing()) {
                    moreDialog.dismiss();
                }
            }

            @Override
            public void onNoticeClick() {
                if (anchorBean != null) {
                    // The value sent is the opposite of the current state: a bean with notice true
                    // sends "N". The local flag flips right away, without a callback, and the
                    // profile dialog closes.
                    String notice = anchorBean.notice ? "N" : "Y";
                    UserHttpManager.getInstance().setLiveNotice(anchorBean.uid, notice, null);
                    anchorBean.notice = !anchorBean.notice;
                }
                if (moreDialog != null && moreDialog.isShowing()) {
                    moreDialog.dismiss();
                }
                if (profileDialog != null) {
                    profileDialog.dismiss();
                }
            }

            @Override
            public void onWarnClick() {
                if (moreDialog != null && moreDialog.isShowing()) {
                    moreDialog.dismiss();
                }
                openLiveWebPage(sourceFrom, secondaryId, targetUid);
            }

            @Override
            public void onPraiseClick() {
                sendPraise(sourceFrom, secondaryId, targetUid);
                if (moreDialog != null && moreDialog.isShowing()) {
                    moreDialog.dismiss();
                }
            }

            @Override
            public boolean shouldBlock(String roomid, String uid) {
                if (kickListener != null) {
                    return kickListener.shouldBlock(roomid, uid);
                }
                return false;
            }

            @Override
            public void onRoleClick() {
                // The room id is the current feed's public room, the same value the kick and
                // manager requests send.
                JumpUtils.H5Inner.open(HttpConstant.Proom.roleHtmlUrl
                        + "?roomId=" + (liveFeed != null ? liveFeed.publicroom : "")
                        + "&uid=" + targetUid
                        + "&displayUid=" + displayUid)
                        .setLiveId(roomId)
                        .setShare(false)
                        .setHideTopbar(false)
                        .launch();
                if (profileDialog != null) {
                    profileDialog.dismiss();
                }
            }
        });
        moreDialog.show();
        boolean followed = false, notice = false;
        if (anchorBean != null) {
            followed = anchorBean.followed;
            notice = anchorBean.notice;
        }
        // The block flag is read from BlackManager, not from the blacked field, so blocks made
        // elsewhere are shown as well.
        moreDialog.setState(BlackManager.getInstance().isBlacked(targetUid), hasSentGreeting, followed, notice, roomPermission);
    }

    /**
     * Builds an h5 jump from the warn url plus liveid, prid, uid and the current user as adminUid.
     * It also asks for a hidden toolbar, a hidden back button and a transparent background.
     */
    public void openLiveWebPage(String eventTag, String prid, String uid) {
        BaseJumpData jumpData = new BaseJumpData();
        jumpData.type = "h5";
        jumpData.data = new HashMap<>();
        Map<String, String> params = new HashMap<>();
        params.put("liveid", eventTag);
        params.put("prid", prid);
        params.put("uid", uid);
        params.put("adminUid", UserUtils.getUid());
        String warnUrl = JumpUtils.H5Inner.appendParams(H5UrlConstants.PUBLIC_ROOM_WARN_URL, params);
        jumpData.data.put("url", warnUrl);
        jumpData.data.put("is_hidden_toolbar", "true");
        jumpData.data.put("hideBack", "true");
        jumpData.data.put("Bgtransparent", "true");
        CommonJumpUtils.getInstance().jump(activity, jumpData);
    }

    /**
     * Fire-and-forget request. Success toasts the response's errmsg; failure toasts the response's
     * errmsg when a response exists and the error message otherwise.
     */
    public void sendPraise(String eventTag, String prid, String uid) {

        HttpNetHelper.managePraise(eventTag, prid, uid, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean response) {

            }

            @Override
            public void onResponse(BaseBean response) {
                ToastUtils.showToastText(BaseApplication.getContext(), response.errmsg);

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                ToastUtils.showToastText(BaseApplication.getContext(), response != null ? response.errmsg : msg);
            }
        });
    }

    /**
     * Also updates an open more menu, so it shows the new name without being reopened.
     */
    public void updateRoomName(String roomName) {
        this.roomName = roomName;
        if (moreDialog != null && moreDialog.isShowing()) {
            moreDialog.refreshRoomName(roomName);
        }
    }

    /**
     * Adds both room keys together or neither. Example: after kickUser("1", "public_room", "") the
     * id is empty, so only rid, uid and is_temporary are sent.
     */
    private void putRoomParams(HashMap<String, String> params) {
        if (!TextUtils.isEmpty(roomType) && !TextUtils.isEmpty(invariableId)) {
            params.put("room_type", roomType);
            params.put("invariable_id", invariableId);
        }
    }

    /**
     * Needs both a loaded bean and a FragmentActivity, otherwise it does nothing. The event stamps
     * sendtime in whole seconds; e.g. 12345678 ms becomes "12345".
     */
    private void startPrivateChat() {
        if (anchorBean != null && activity instanceof FragmentActivity) {
            FragmentActivity frActivity = (FragmentActivity) activity;
            HashMap<String, String> map = new HashMap<>();
            map.put("senderID", UserUtils.getUid());
            map.put("receiverID", anchorBean.uid);
            map.put("sendtime", String.valueOf(System.currentTimeMillis() / 1000));

            EventAgentWrapper.onEvent(BaseApplication.getContext(), "pelmevio_room_privatechat", map);
            NewNobleBean new_noble = anchorBean.new_noble;
            boolean showNoble13 = false;
            if (new_noble != null && new_noble.my_privilege != null) {
                NewNobleBean.PrivilegeBean bean = new_noble.my_privilege.get("12");
                if (bean != null) {
                    showNoble13 = true;
                }
            }
            // The last flag is true for anonymous users or when the bean holds a key "12"
            // privilege.
            PrivateMsgDialog.start(frActivity, anchorBean.uid, anchorBean.nickname, anchorBean.avatar, fromSource, isNobleUser ? true : showNoble13);
        }
    }

    /**
     * The dialog object is reused while it exists, but its title and listener are set again on
     * each call, so the captured flag is always the latest one.
     */
    private void showMuteConfirm(final String flag) {
        if (followDialog == null) {
            followDialog = new CustomDialogNew(activity);
        }
        String message = StringUtils.getFormattedString(TextUtils.equals("1", flag) ? R.string.cO : R.string.cM);
        followDialog.setTitleText(message);
        followDialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void onCLickOk() {
                // With a feed, the kick carries the public room type and id; without one both are
                // empty and putRoomParams adds nothing.
                if (liveFeed != null) {
                    kickUser(flag, "public_room", liveFeed.publicroom);
                } else {
                    kickUser(flag, "", "");
                }
            }

            @Override
            public void onClickCancel() {

            }

            @Override
            public void Trigger(Object p1) {
                followDialog = null;
            }
        });
        followDialog.show();
    }

    /**
     * Checks the network, then login, then a non-empty roomId; a missing roomId ends silently. The
     * uid is copied into a final local so that a later target change does not alter which user is
     * recorded as kicked.
     */
    private void kickUser(String is_temp, String roomType, String invariableId) {
        if (!HttpUtils.isNetworkConnected(BaseApplication.getContext())) {
            ToastUtils.showToastText(BaseApplication.getContext(), BaseApplication.getContext().getString(R.string.jO));
            return;
        }
        if (!UserUtils.hasToken()) {
            jumpToLogin();
            return;
        }
        String id = roomId;
        if (TextUtils.isEmpty(id)) {
            return;
        }
        final String uid = targetUid;
        // roomType and invariableId are stored only after the roomId check passes, just before
        // putRoomParams reads them.
        this.roomType = roomType;
        this.invariableId = invariableId;
        ModelRequestListener listener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean response) {
            }

            @Override
            public void onResponse(BaseBean response) {
                if (isActivityGone()) {
                    return;
                }
                // The kicked user is recorded before the listener is told, so the listener can
                // already find it in KickUserListManager.
                KickUserListManager.getInstance().addKickedUser(uid);
                String message = StringUtils.getFormattedString(R.string.cN);
                ToastUtils.showToastText(BaseApplication.getContext(), message);
                dismissProfile();
                if (kickListener != null) {
                    kickListener.onKicked(uid);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                if (isActivityGone()) {
                    return;
                }
                if (!TextUtils.isEmpty(msg)) {
                    LivingLog.e("ywl", msg);
                }
                LivingLog.e("wzt-user", "onFail, errno:" + errno + ", msg:" + msg);
                // errno 1621 always gets one fixed string. For 1613 and every other code, the
                // server message is shown, or a fallback string when the message is empty.
                if (errno == 1621) {
                    ToastUtils.showToastText(BaseApplication.getContext(), StringUtils.getFormattedString(R.string.cp));
                } else if (errno == 1613) {
                    if (TextUtils.isEmpty(msg)) {
                        ToastUtils.showToastText(BaseApplication.getContext(), StringUtils.getFormattedString(R.string.cL));
                    } else {
                        ToastUtils.showToastText(BaseApplication.getContext(), msg);
                    }
                } else {
                    if (TextUtils.isEmpty(msg)) {
                        ToastUtils.showToastText(BaseApplication.getContext(), TextUtils.isEmpty(msg) ?
                                StringUtils.getFormattedString(R.string.cL) : msg);
                    } else {
                        ToastUtils.showToastText(BaseApplication.getContext(), msg);
                    }
                }
            }
        };
        HashMap<String, String> params = new HashMap<>();
        params.put("rid", id);
        params.put("uid", uid);
        params.put("is_temporary", is_temp);
        putRoomParams(params);
        String url = HttpUtils.appendQueryParams(HttpConstant.Login.kickUrl, params);
        ModelRequest request = new ModelRequest(0, url, listener);
        HttpClient.enqueue(request);
    }

    /**
     * Same guards as kickUser. Success sets hasSentGreeting, so the next menu action removes the
     * role instead of setting it.
     */
    private void requestSetManager(String roomType, String invariableId) {
        if (!HttpUtils.isNetworkConnected(BaseApplication.getContext())) {
            ToastUtils.showToastText(BaseApplication.getContext(), BaseApplication.getContext().getString(R.string.jO));
            return;
        }
        if (!UserUtils.hasToken()) {
            jumpToLogin();
            return;
        }
        String id = roomId;
        this.roomType = roomType;
        this.invariableId = invariableId;
        if (TextUtils.isEmpty(id)) {
            return;
        }
        ModelRequestListener listener = new ModelRequestListener<BaseBean>() {

            @Override
            public void onAsyncResponse(BaseBean response) {

            }

            @Override
            public void onResponse(BaseBean response) {
                if (isActivityGone()) {
                    return;
                }
                String msg = StringUtils.getFormattedString(R.string.cS);
                ToastUtils.showToastText(BaseApplication.getContext(), msg);
                hasSentGreeting = true;
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                if (isActivityGone()) {
                    return;
                }
                if (!TextUtils.isEmpty(msg)) {
                    LivingLog.e("ywl", msg);
                }
                if (errno == 1613) {
                    if (TextUtils.isEmpty(msg)) {
                        ToastUtils.showToastText(BaseApplication.getContext(),
                                StringUtils.getFormattedString(R.string.cR));
                    } else {
                        ToastUtils.showToastText(BaseApplication.getContext(), msg);
                    }
                } else {
                    ToastUtils.showToastText(BaseApplication.getContext(),
                            TextUtils.isEmpty(msg) ? StringUtils.getFormattedString(R.string.cR) : msg);
                }
            }
        };
        HashMap<String, String> params = new HashMap<>();
        params.put("rid", id);
        params.put("uid", targetUid);
        putRoomParams(params);
        String url = HttpUtils.appendQueryParams(HttpConstant.Login.setManagerUrl, params);
        ModelRequest request = new ModelRequest(0, url, listener);
        HttpClient.enqueue(request);
    }

    /**
     * Like requestSetManager, but it also sends the current user's uid as userid and clears
     * hasSentGreeting on success.
     */
    private void requestRemoveManager(String roomType, String invariableId) {
        if (!HttpUtils.isNetworkConnected(BaseApplication.getContext())) {
            ToastUtils.showToastText(BaseApplication.getContext(), BaseApplication.getContext().getString(R.string.jO));
            return;
        }
        if (!UserUtils.hasToken()) {
            jumpToLogin();
            return;
        }
        String id = roomId;
        this.roomType = roomType;
        this.invariableId = invariableId;
        if (TextUtils.isEmpty(id)) {
            return;
        }
        ModelRequestListener listener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean response) {

            }

            @Override
            public void onResponse(BaseBean response) {
                if (isActivityGone()) {
                    return;
                }
                hasSentGreeting = false;
                String msg = StringUtils.getFormattedString(R.string.cu);
                ToastUtils.showToastText(BaseApplication.getContext(), msg);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                if (isActivityGone()) {
                    return;
                }
                if (!TextUtils.isEmpty(msg)) {
                    LivingLog.e("ywl", msg);
                }
                if (errno == 1613) {
                    if (TextUtils.isEmpty(msg)) {
                        ToastUtils.showToastText(BaseApplication.getContext(),
                                StringUtils.getFormattedString(R.string.ct));
                    } else {
                        ToastUtils.showToastText(BaseApplication.getContext(), msg);
                    }
                } else {
                    ToastUtils.showToastText(BaseApplication.getContext(),
                            TextUtils.isEmpty(msg) ? StringUtils.getFormattedString(R.string.ct) : msg);
                }
            }
        };
        HashMap<String, String> params = new HashMap<>();
        params.put("rid", id);
        params.put("uid", targetUid);
        params.put("userid", UserUtils.getUid());
        putRoomParams(params);
        String url = HttpUtils.appendQueryParams(HttpConstant.Login.removeManagerUrl, params);
        ModelRequest request = new ModelRequest(0, url, listener);
        HttpClient.enqueue(request);
    }

    ///////////////////////////////////////////////////////////////////////
    // Refresh Data
    ///////////////////////////////////////////////////////////////////////
    private MiniProfileBean miniProfile = null;
    private RoundedImageView avatarView;
    /**
     * Opens the detail page with an empty third argument; the profile dialog stays open behind it.
     */
    private void openUserDetail(final String uid) {
        if (isActivityGone()) {
            return;
        }
        UserDetailActivity.start(activity, uid, "");
    }

    /**
     * Sends the follow request only when a bean is loaded. The button is not changed here;
     * onEventMainThread changes it when a type 3 event for this uid arrives. When a user views a
     * host, the notification prompt and a follow event tagged with fromPage are also triggered.
     */
    private void onFollowClick() {
        if (!HttpUtils.isNetworkConnected(BaseApplication.getContext())) {
            ToastUtils.showToastText(BaseApplication.getContext(), BaseApplication.getContext().getString(R.string.jO));
            return;
        }
        if (UserUtils.hasToken()) {
            if (anchorBean != null) {
                UserNetHelper.follow(targetUid, roomId);
                if (mProfileType == ProfileType.USER_LOOK_AT_HOST) {
                    OpenAppNotificationApi.getInstance().notifyIfNeeded(activity);
                    EventAgentWrapper.onEvent(activity, "focuse_event", "from", fromPage);
                }
            }
        } else {
            jumpToLogin();
            if (profileDialog != null) {
                profileDialog.dismiss();
            }
        }
    }


    /**
     * Skipped when the activity is gone, since the login page is started from it.
     */
    private void jumpToLogin() {
        if (isActivityGone()) {
            return;
        }
        ActivityJumpUtils.jumpLoginActivity(activity);
    }

    /**
     * Fetches the full user info and the mini profile. The user info is reused from the stored
     * bean when onCreate is false, and the mini profile is reused when it is already loaded. myUid
     * pins the uid this call was for, and each callback drops its result if another user was shown
     * meanwhile. Example: open A, then B before A's reply arrives; A's reply sees targetUid B and
     * is ignored.
     */
    private void refreshProfile(boolean onCreate) {
        String myUid = targetUid;
        ModelRequestListener anchorListener = new ModelRequestListener<AuchorBean>() {
            @Override
            public void onAsyncResponse(AuchorBean response) {

            }

            @Override
            public void onResponse(AuchorBean response) {
                if (isActivityGone()) {
                    return;
                }
                if (!TextUtils.equals(myUid, targetUid)) {
                    return;
                }

                // Replacing anchorBean before binding means later menu actions and follow checks
                // use the fresh server copy.
                anchorBean = response;
                bindAnchorData();
                // The loading layout hides only after binding, which has already made the main
                // layout or the mystery card visible.
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, AuchorBean response) {
                if (isActivityGone() || !TextUtils.equals(myUid, targetUid)) {
                    return;
                }
                loadingLayout.setVisibility(View.GONE);
                // On failure the main layout is shown with the placeholders bindProfileData set,
                // so a card still appears.
                mainLayout.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(msg)) {
                    ToastUtils.showToastRes(BaseApplication.getContext(), R.string.rl);
                } else {
                    ToastUtils.showToastText(BaseApplication.getContext(), msg);
                }
            }
        };
        // A null bean forces a fetch even when onCreate is false.
        if (onCreate || anchorBean == null) {
            UserHttpManager.getInstance().getUserInfo(myUid, anchorListener);
        } else {
            bindAnchorData();
        }
        ModelRequestListener miniListener = new ModelRequestListener<MiniProfileBean>() {
            @Override
            public void onAsyncResponse(MiniProfileBean response) {

            }

            @Override
            public void onResponse(MiniProfileBean response) {
                if (isActivityGone()) {
                    return;
                }
                if (!TextUtils.equals(myUid, targetUid)) {
                    return;
                }
                if (response != null) {
                    miniProfile = response;
                    LivingLog.e("ywl", miniProfile.toString());
                } else {
                    // A null body is routed to onFailure, which only logs.
                    onFailure(null, -1, "", response);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, MiniProfileBean response) {
                if (isActivityGone()) {
                    return;
                }
                if (!TextUtils.equals(myUid, targetUid)) {
                    return;
                }
                if (!TextUtils.isEmpty(msg)) {
                    LivingLog.e("ywl", msg);
                }
            }
        };
        // The mini profile request posts the current uid as userid, the target as uid and the room
        // id as rid.
        if (onCreate || miniProfile == null) {
            HashMap<String, String> params = new HashMap<>();
            params.put("userid", UserUtils.getUid());
            params.put("uid", myUid);
            params.put("rid", roomId);
            ModelRequest request = new ModelRequest(1, HttpConstant.AreaController.userInfoUrl, miniListener);
            request.setPostParameters(params);
            HttpClient.enqueue(request);
        }
    }

    /**
     * Fills the card with placeholders and whatever the stored bean holds before the fetch
     * returns. miniProfile is cleared first, so a previous user's mini profile cannot steer
     * sendGreeting before the new one arrives. Returns early when the activity is gone or no bean
     * is stored, leaving the views as inflated.
     */
    private void bindProfileData() {
        miniProfile = null;
        if (isActivityGone() || anchorBean == null) {
            return;
        }
        avatarFrame.loadData(null, FrescoImageLoader.getResourceUrl(R.drawable.kA), 0, 0);
        if (!TextUtils.isEmpty(nickname)) {
            nicknameText.setText(nickname);
        } else {
            nicknameText.setText("");
        }
        // Gender "F" and "M" pick their icons; any other value, or none, hides the icon.
        if (!TextUtils.isEmpty(anchorBean.gender)) {
            if (TextUtils.equals(anchorBean.gender, "F")) {
                genderIcon.setImageResource(R.drawable.sD);
                ViewUtils.showView(genderIcon);
            } else if (TextUtils.equals(anchorBean.gender, "M")) {
                genderIcon.setImageResource(R.drawable.sE);
                ViewUtils.showView(genderIcon);
            } else {
                ViewUtils.hideView(genderIcon);
            }
        } else {
            ViewUtils.hideView(genderIcon);
        }

        // 音效
        if (anchorBean.audio != null && !TextUtils.isEmpty(anchorBean.audio.audio_url)) {
            // An audio url switches to the audio row: the timbre name is shown and the plain level
            // and designation views are hidden. Later steps then use the audio copies of the
            // level, designation and noble icon views.
            hasAudio = true;
            timbreLayout.setVisibility(View.VISIBLE);
            if (anchorBean.audio.main_timbre != null && !TextUtils.isEmpty(anchorBean.audio.main_timbre.name)) {
                timbreText.setText(anchorBean.audio.main_timbre.name);
            } else {
                timbreText.setText("");
            }
            levelView.setVisibility(View.GONE);
            designationView.setVisibility(View.GONE);
        } else {
            hasAudio = false;
            timbreLayout.setVisibility(View.GONE);
            levelView.setVisibility(View.VISIBLE);
            designationView.setVisibility(View.VISIBLE);
        }

        NewNobleBean new_noble = anchorBean.new_noble;
        nobleIcon.setVisibility(View.GONE);
        audioNobleIcon.setVisibility(View.GONE);
        // The shader is cleared first, so a gradient from a previous user does not stay on the
        // nickname.
        nicknameText.getPaint().setShader(null);
        if (new_noble != null && new_noble.my_privilege != null) {
            NewNobleBean.PrivilegeBean bean = new_noble.my_privilege.get("1");
            if (bean != null && !TextUtils.isEmpty(bean.icon)) {
                if (hasAudio) {
                    FrescoImageLoader.getInstance().loadImage(audioNobleIcon, bean.icon);
                    audioNobleIcon.setVisibility(View.VISIBLE);
                } else {
                    FrescoImageLoader.getInstance().loadImage(nobleIcon, bean.icon);
                    nobleIcon.setVisibility(View.VISIBLE);
                }
            }

            NewNobleBean.PrivilegeBean maozi_bean = new_noble.my_privilege.get("9");
            if (maozi_bean != null) {
                // The gradient spans the text size times the character count. Example: 40 px text
                // and a 5-character name give a 200 px span with colors at 0, 100 and 200 px, and
                // CLAMP keeps the last color past the end.
                int[] colors = {Color.parseColor("#FFF6A70C"), Color.parseColor("#FFFF7611"), Color.parseColor("#FFFF4B4B")};
                float[] positions = {0, 0.5F, 1};
                float textSize = nicknameText.getPaint().getTextSize();
                Shader shader = new LinearGradient(0, 0, textSize * nicknameText.getText().length(), 0, colors, positions, Shader.TileMode.CLAMP);
                nicknameText.getPaint().setShader(shader);
            }
        }
        // Here a level of 0 or less still shows the plain level view; bindAnchorData hides it in
        // that case.
        if (anchorBean != null && anchorBean.level > 0) {
            if (hasAudio) {
                audioLevelView.setLevel(anchorBean.level);
                ViewUtils.showView(audioLevelView);
            } else {
                levelView.setLevel(anchorBean.level);
                ViewUtils.showView(levelView);
            }
        } else {
            if (hasAudio) {
                ViewUtils.hideView(audioLevelView);
            } else {
                ViewUtils.showView(levelView);
            }
        }
        if (anchorBean != null && !TextUtils.isEmpty(anchorBean.designation_card)) {
            if (hasAudio) {
                AppResLocalMgr.getInstance().displayDesignationView(audioDesignationView, anchorBean.designation_card, anchorBean.designation_card_hash);
                ViewUtils.showView(audioDesignationView);
            } else {
                AppResLocalMgr.getInstance().displayDesignationView(designationView, anchorBean.designation_card, anchorBean.designation_card_hash);
                ViewUtils.showView(designationView);
            }
        } else {
            if (hasAudio) {
                ViewUtils.hideView(audioDesignationView);
            } else {
                ViewUtils.hideView(designationView);
            }
        }

        if (!TextUtils.isEmpty(anchorBean.new_seat_box_url)) {
            ViewUtils.showView(seatBoxView);
            FrescoImageLoader.getInstance().loadImage(seatBoxView, anchorBean.new_seat_box_url);
        } else {
            ViewUtils.hideView(seatBoxView);
        }

        // Signature, follow state and avatar frame start in their empty, unfollowed form until
        // bindAnchorData runs.
        setSignature("");

        setFollowState(false);

        if (Utils.isActivityDestroyed(activity)) {
            updateAvatar();
        } else {
            setFrameImage("");
        }

        setSignatureStyle(false);

        // A pretty number other than "0" is shown bold and colored, with its icon. Otherwise the
        // raw uid is shown in grey, without the ID prefix that bindAnchorData adds.
        if (anchorBean != null && !TextUtils.isEmpty(anchorBean.beautiful_number)
                && !TextUtils.equals("0", anchorBean.beautiful_number)) {
            idText.setText(anchorBean.beautiful_number);
            idIcon.setVisibility(View.VISIBLE);
            idText.setTextColor(Color.parseColor("#FFFE481E"));
            idText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            idIcon.setVisibility(View.GONE);
            idText.setText(anchorBean.uid);
            idText.setTextColor(Color.parseColor("#b0b0b0"));
            idText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        // MODE_HIDE_ACTIONS hides the say buttons and hideable layouts. MODE_HIDE_ALL hides link
        // and say and makes the more buttons invisible, which keeps their layout space. Any other
        // mode restores the say and hideable views.
        if (mode == MODE_HIDE_ACTIONS) {
            sayArea.setVisibility(View.GONE);
            mysteryCard.sayButton.setVisibility(View.GONE);
            hideableLayout.setVisibility(View.GONE);
            mysteryCard.hideableLayout.setVisibility(View.GONE);
        } else if (mode == MODE_HIDE_ALL) {
            linkLayout.setVisibility(View.GONE);
            mysteryCard.linkLayout.setVisibility(View.GONE);
            sayArea.setVisibility(View.GONE);
            mysteryCard.sayButton.setVisibility(View.GONE);
            frameIcon.setVisibility(View.INVISIBLE);
            mysteryCard.moreButton.setVisibility(View.INVISIBLE);
        } else {
            sayArea.setVisibility(View.VISIBLE);
            mysteryCard.sayButton.setVisibility(View.VISIBLE);
            hideableLayout.setVisibility(View.VISIBLE);
            mysteryCard.hideableLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fills the card from the fetched bean and picks which card is visible. Unlike
     * bindProfileData, it prefixes the uid with an ID label, hides a zero level, and binds the
     * guard card, gift wall and wish view.
     */
    private void bindAnchorData() {
        if (anchorBean == null) {
            return;
        }
        avatarFrame.loadData(anchorBean, null, 0,0);
        nicknameText.setText(anchorBean.nickname);
        setSignature(anchorBean.getVerifiedDes());
        setSignatureStyle(anchorBean.signature_style);

        if (anchorBean != null && !TextUtils.isEmpty(anchorBean.beautiful_number)
                && !TextUtils.equals("0", anchorBean.beautiful_number)) {
            idText.setText(anchorBean.beautiful_number);
            idIcon.setVisibility(View.VISIBLE);
            idText.setTextColor(Color.parseColor("#FFFE481E"));
            idText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        } else {
            idIcon.setVisibility(View.GONE);
            idText.setText("ID：" + anchorBean.uid);
            idText.setTextColor(Color.parseColor("#b0b0b0"));
            idText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        if (anchorBean.audio != null && !TextUtils.isEmpty(anchorBean.audio.audio_url)) {
            hasAudio = true;
            timbreLayout.setVisibility(View.VISIBLE);
            if (anchorBean.audio.main_timbre != null && !TextUtils.isEmpty(anchorBean.audio.main_timbre.name)) {
                timbreText.setText(anchorBean.audio.main_timbre.name);
            } else {
                timbreText.setText("");
            }
            levelView.setVisibility(View.GONE);
            designationView.setVisibility(View.GONE);
        } else {
            hasAudio = false;
            timbreLayout.setVisibility(View.GONE);
            levelView.setVisibility(View.VISIBLE);
            designationView.setVisibility(View.VISIBLE);
        }

        // The mini frame's bottom margin is 205 dp when the audio row is present and 190 dp
        // otherwise; the params are changed in place.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) miniFrame.getLayoutParams();
        if (hasAudio) {
            lp.bottomMargin = DisplayUtils.dip2px(205);
        } else {
            lp.bottomMargin = DisplayUtils.dip2px(190);
        }
        FrescoImageLoader.getInstance().loadImage(miniFrame, anchorBean.mini_frame);

        NewNobleBean new_noble = anchorBean.new_noble;
        nobleIcon.setVisibility(View.GONE);
        audioNobleIcon.setVisibility(View.GONE);
        nicknameText.getPaint().setShader(null);
        // The main layout is the default. The mystery card replaces it for anonymous users or,
        // when showNobleCard is set, for a bean with a key "12" privilege.
        mysteryCard.setVisibility(View.GONE);
        mainLayout.setVisibility(View.VISIBLE);
        if (isNobleUser) {
            mysteryCard.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.GONE);
        } else if (new_noble != null && new_noble.my_privilege != null) {
            NewNobleBean.PrivilegeBean bean = new_noble.my_privilege.get("1");
            NewNobleBean.PrivilegeBean maozi_bean = new_noble.my_privilege.get("9");
            NewNobleBean.PrivilegeBean card_bean = new_noble.my_privilege.get("12");
            if (bean != null && !TextUtils.isEmpty(bean.icon)) {
                if (hasAudio) {
                    FrescoImageLoader.getInstance().loadImage(audioNobleIcon, bean.icon);
                    audioNobleIcon.setVisibility(View.VISIBLE);
                } else {
                    FrescoImageLoader.getInstance().loadImage(nobleIcon, bean.icon);
                    nobleIcon.setVisibility(View.VISIBLE);
                }
            }

            // The nickname gradient is skipped when key "12" is also present.
            if (maozi_bean != null && card_bean == null) {
                int[] colors = new int[]{Color.parseColor("#FFF6A70C"), Color.parseColor("#FFFF7611"), Color.parseColor("#FFFF4B4B")};
                float[] positions = new float[]{0, 0.5F, 1};
                float textSize = nicknameText.getPaint().getTextSize();
                Shader shader = new LinearGradient(0, 0, textSize * nicknameText.getText().length(), 0, colors, positions, Shader.TileMode.CLAMP);
                nicknameText.getPaint().setShader(shader);
            }

            if (showNobleCard) {
                if (card_bean != null) {
                    mysteryCard.setVisibility(View.VISIBLE);
                    mainLayout.setVisibility(View.GONE);
                }
            } else {
                if (card_bean != null && isNobleUser) {
                    mysteryCard.setVisibility(View.VISIBLE);
                    mainLayout.setVisibility(View.GONE);
                }
            }
        }
        if (anchorBean != null && anchorBean.level > 0) {
            if (hasAudio) {
                audioLevelView.setLevel(anchorBean.level);
                ViewUtils.showView(audioLevelView);
            } else {
                levelView.setLevel(anchorBean.level);
                ViewUtils.showView(levelView);
            }
        } else {
            if (hasAudio) {
                ViewUtils.hideView(audioLevelView);
            } else {
                ViewUtils.hideView(levelView);
            }
        }
        if (anchorBean != null && !TextUtils.isEmpty(anchorBean.designation_card)) {
            if (hasAudio) {
                AppResLocalMgr.getInstance().displayDesignationView(audioDesignationView, anchorBean.designation_card, anchorBean.designation_card_hash);
                ViewUtils.showView(audioDesignationView);
            } else {
                AppResLocalMgr.getInstance().displayDesignationView(designationView, anchorBean.designation_card, anchorBean.designation_card_hash);
                ViewUtils.showView(designationView);
            }
        } else {
            if (hasAudio) {
                ViewUtils.hideView(audioDesignationView);
            } else {
                ViewUtils.hideView(designationView);
            }
        }

        if (!TextUtils.isEmpty(anchorBean.new_seat_box_url)) {
            ViewUtils.showView(seatBoxView);
            FrescoImageLoader.getInstance().loadImage(seatBoxView, anchorBean.new_seat_box_url);
        } else {
            ViewUtils.hideView(seatBoxView);
        }

        setFollowState(anchorBean.followed);

        refreshAvatarFrame();
        if (guardCard != null) {
            guardCard.bindData(anchorBean, sourceFrom);
        }
        if (giftWallCard != null) {
            giftWallCard.bindAnchor(anchorBean);
        }
        // The wish view is refilled on every anchor bind with the receiver uid, its avatar as
        // background, the latest wish id and the bean's gift wish.
        if (wishGiftManager != null && anchorBean != null) {
            wishGiftManager.setReceiverUid(anchorBean.uid);
            wishGiftManager.setBackgroundUrl(anchorBean.avatar);
            wishGiftManager.setWishId(secondaryId);
            wishGiftManager.fillMiniView(anchorBean.gift_wish);
        }
    }

    /**
     * Only a bean with an empty display_uid passes its border_style on. Example: display_uid ""
     * and border_style "x" pick the drawable for a non-empty url, while any non-empty display_uid
     * picks the one for an empty url.
     */
    private void refreshAvatarFrame() {
        if (Utils.isActivityDestroyed(activity)) {
            updateAvatar();
        } else {
            setFrameImage(TextUtils.isEmpty(anchorBean.display_uid)  ? anchorBean.border_style : "");
        }
    }

    private void setSignatureStyle(boolean style) {
    }

    /**
     * An empty signature falls back to the default text from PreferenceManager; otherwise a fixed
     * label is put before it.
     */
    private void setSignature(String sign) {
        if (TextUtils.isEmpty(sign)) {
            signatureText.setText(PreferenceManager.getDefaultSignature());
        } else {
            signatureText.setText("个性签名:" + sign);
        }
    }

    /**
     * Followed disables the follow button and layout on both cards, so onFollowClick cannot be
     * reached from them until an unfollow event resets them.
     */
    private void setFollowState(boolean followed) {
        if (followed) {
            followButton.setText(StringUtils.getFormattedString(R.string.co));
            followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zq, 0, 0, 0);
            followButton.setEnabled(false);
            followButton.setTextColor(Color.parseColor("#4a4a4a"));
            followLayout.setEnabled(false);
            mysteryCard.followText.setText(StringUtils.getFormattedString(R.string.co));
            mysteryCard.followText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.zq, 0, 0, 0);
            mysteryCard.followText.setEnabled(false);
            mysteryCard.followLayout.setEnabled(false);

        } else {
            followButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.Gi, 0, 0, 0);
            followButton.setText(StringUtils.getFormattedString(R.string.cE));
            followButton.setTextColor(activity.getResources().getColorStateList(R.color.al));
            followButton.setEnabled(true);
            followLayout.setEnabled(true);
            mysteryCard.followText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.Gj, 0, 0, 0);
            mysteryCard.followText.setText(StringUtils.getFormattedString(R.string.cE));
            mysteryCard.followText.setEnabled(true);
            mysteryCard.followLayout.setEnabled(true);
        }
    }

    /**
     * Registered in loadProfile and unregistered only in destroy, so events keep arriving while
     * the dialog is hidden.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean userBean) {
        if (isActivityGone()) {
            return;
        }
        // Events for other targets also land here. Types 3, 4 and 28 compare the uid before
        // changing anchorBean.
        switch (userBean.type) {
            case 3:
                // On type 3 with errno 0 and an anchor loaded, the follow state is marked when the
                // event is for the shown user. Any other outcome only toasts.
                if (userBean.errno == 0 && anchorBean != null) {
                    if (TextUtils.equals(anchorBean.getUid(), userBean.mUserId)) {
                        anchorBean.followed = true;
                        setFollowState(true);
                    }
                } else if (TextUtils.isEmpty(userBean.errmsg)) {
                    ToastUtils.showToastRes(BaseApplication.getContext(), R.string.rl);
                } else {
                    ToastUtils.showToastText(BaseApplication.getContext(), userBean.errmsg);
                }
                break;
            case 4:
                // On success for the shown user, type 4 clears the follow state; any failure shows
                // a generic string.
                if (userBean.errno == 0 && anchorBean != null) {
                    if (TextUtils.equals(anchorBean.getUid(), userBean.mUserId)) {
                        anchorBean.followed = false;
                        setFollowState(false);
                    }
                } else {
                    ToastUtils.showToastRes(BaseApplication.getContext(), R.string.rl);
                }
                break;
            case 32:
                if (anchorBean != null) {
                    // Type 32 sets the notice flag from the event's "Y" value without checking the
                    // uid, then toasts success or a generic error by errno.
                    anchorBean.notice = TextUtils.equals("Y", userBean.notice);
                }
                switch (userBean.errno) {
                    case 0:
                        ToastUtils.showToastText(BaseApplication.getContext(), StringUtils.getFormattedString(R.string.cU));
                        break;
                    default:
                        ToastUtils.showToastRes(BaseApplication.getContext(), R.string.rl);
                        break;
                }
                break;
            case 28:
                // Type 28 clears the follow state for the shown user, with no errno check and no
                // toast.
                if (anchorBean != null && TextUtils.equals(anchorBean.getUid(), userBean.mUserId)) {
                    anchorBean.followed = false;
                    setFollowState(false);
                }
                break;
        }
    }

    /**
     * Counts a null or finishing activity as gone. Most actions and callbacks check it before
     * touching views or starting screens.
     */
    private boolean isActivityGone() {
        if (activity == null || activity.isFinishing()) {
            return true;
        }
        return false;
    }

    /**
     * Needs the network, then both a report listener and a loaded bean; the report itself is left
     * to the listener.
     */
    private void reportAnchor() {
        if (!HttpUtils.isNetworkConnected(activity)) {
            ToastUtils.showToastText(activity, activity.getString(R.string.jO));
            return;
        }
        if (reportListener != null && anchorBean != null) {
            reportListener.onReport(anchorBean.uid);
        }
    }

    /**
     * The dialog and its listener are built once and reused until Trigger clears the field.
     * Confirming blocks targetUid as read at click time, so the current target is the one blocked.
     */
    private void showBlackConfirm() {
        if (isActivityGone()) {
            return;
        }
        if (!HttpUtils.isNetworkConnected(activity)) {
            ToastUtils.showToastText(activity, activity.getString(R.string.jO));
            return;
        }
        if (blackDialog == null) {
            blackDialog = new CustomDialogNew(activity);
            blackDialog.setMessageText(StringUtils.getFormattedString(R.string.cW));
            blackDialog.setOkText(StringUtils.getFormattedString(R.string.cG));
            blackDialog.setDismissListener(new CustomDialogNew.DismissListener() {
                @Override
                public void onCLickOk() {
                    BlackManager.getInstance().addBlack(targetUid);
                    blacked = true;
                }

                @Override
                public void onClickCancel() {

                }

                @Override
                public void Trigger(Object p1) {
                    blackDialog = null;
                }
            });
        }
        blackDialog.show();
    }

    /**
     * Toggles manager status. With a mini profile loaded and hasSentGreeting set, the remove
     * request goes out at once; otherwise a confirm dialog asks before the set request. Example:
     * right after a show call miniProfile is null, so the confirm dialog appears even when the
     * flag is set.
     */
    private void sendGreeting() {
        if (isActivityGone()) {
            return;
        }
        if (!UserUtils.hasToken()) {
            jumpToLogin();
            return;
        }
        if (!HttpUtils.isNetworkConnected(activity)) {
            ToastUtils.showToastText(activity, activity.getString(R.string.jO));
            return;
        }

        if (miniProfile != null && hasSentGreeting) {
            if (liveFeed != null) {
                requestRemoveManager("public_room", liveFeed.publicroom);
            } else {
                requestRemoveManager("", "");
            }
            return;
        }

        // Built once with its title and listener; the listener reads liveFeed when OK is pressed,
        // so a feed set later is still used.
        if (confirmDialog == null) {
            confirmDialog = new CustomDialogNew(activity);
            confirmDialog.setTitleText(StringUtils.getFormattedString(R.string.cB));
            confirmDialog.setDismissListener(new CustomDialogNew.DismissListener() {
                @Override
                public void onCLickOk() {
                    if (liveFeed != null) {
                        requestSetManager("public_room", liveFeed.publicroom);
                    } else {
                        requestSetManager("", "");
                    }
                }

                @Override
                public void onClickCancel() {

                }

                @Override
                public void Trigger(Object p1) {
                    confirmDialog = null;
                }
            });
        }
        confirmDialog.show();
    }

    ////////////////////////////////////////////////////////////////////////////
    // Interface
    ////////////////////////////////////////////////////////////////////////////

    public interface KickUserListener {
        /**
         * Asked by the more menu whether the given room and uid are blocked.
         */
        boolean shouldBlock(String roomId, String uid);

        /**
         * Called after a successful kick, once the uid is in KickUserListManager and the profile
         * is dismissed.
         */
        void onKicked(String uid);

        void onKickCancelled(String uid);
    }

    public interface ReportAuchorListener {
        /**
         * Receives the bean's uid when a logged-in user with network picks report in the more
         * menu.
         */
        void onReport(String uid);
    }

    public interface OnClickToSayListener {
        /**
         * Gets the at-nickname, or the placeholder for anonymous users, together with the target
         * uid.
         */
        void onClickToSay2(String key, String uid);
    }
}
