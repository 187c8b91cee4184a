/*
 * Hosts the main screen: a bottom tab bar with tab ids 6 to 10, each bound to one fragment.
 * switchTab adds that fragment once under a fixed tag and afterwards only shows or hides it.
 * onCreate registers the message and jump listeners, may start a welcome video, builds the views
 * in initViews and then sends the privacy and route requests. initViews picks the opening tab from
 * the cached user's jump data and the server default tab, then handles any push intent. One
 * CommonJumpUtils listener set here routes typed jumps either to other screens or to tabs.
 * EventBus subscribers react to account, ban, push and network events, and onDestroy unregisters
 * listeners, cancels tasks and posted work, and drops cached state.
 */
package com.bralefen.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.alibaba.android.arouter.launcher.ARouter;
import com.rallavel.lib.asocial.auth.AuthListener;
import com.rallavel.lib.asocial.auth.AuthManager;
import com.rallavel.lib.asocial.constant.Config;
import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent;
import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.DirAndUploadUtils;
import com.engine.logfile.HLog;
import com.bralefen.GlobalFunctions;
import com.bralefen.R;
import com.bralefen.base.AppPageManager;
import com.bralefen.base.BaseAppCompatActivity;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragment;
import com.bralefen.bean.TitleCategoryBean;
import com.bralefen.base.WeakHandler;
import com.bralefen.base.YouKeManager;
import com.bralefen.bean.CommonJumpData;
import com.bralefen.bean.SingleJumpData;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.blacklist.BlackManager;
import com.bralefen.db.MessageDbManager;
import com.bralefen.deeplink.BaseDeepLinkManager;
import com.bralefen.detail.Comment.FlyCommentManager;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.detail.gift.preload.GiftCount;
import com.bralefen.detail.minimize.WatchesMinimizeManager;
import com.bralefen.dialog.GuideSettingDialog;
import com.bralefen.dialog.popup.permission.LifeCycleEventBean;
import com.bralefen.dialog.popup.world.WorldDialogMgr;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.dispatch.WebViewPreLoadHelper;
import com.bralefen.env.AppEnv;
import com.bralefen.env.AppEnvLite;
import com.bralefen.firstcharge.dialog.UrgentActivityManager;
import com.bralefen.imchat.bean.MessageBean;
import com.bralefen.imchat.newVersion.provider.ChatInfoProvider;
import com.bralefen.imchat.newVersion.provider.ConversationInfoEvent;
import com.bralefen.imchat.newVersion.provider.ConversationInfoProvider;
import com.bralefen.imchat.newVersion.provider.NotifyConversationEvent;
import com.bralefen.imchat.newVersion.provider.NotifyInfoProvider;
import com.bralefen.kotlin.Either;
import com.bralefen.kotlin.Failure;
import com.bralefen.main.accounttips.AccountTipsManager;
import com.bralefen.main.exploretag.ExploreTagContainerFragment;
import com.bralefen.main.exploretag.hot.AllCategoryActivity;
import com.bralefen.main.home.bean.BaseJumpData;
import com.bralefen.main.home.bean.CommonJumpUtils;
import com.bralefen.main.home.bean.RegistGuideBean;
import com.bralefen.main.home.bean.TabEvent;
import com.bralefen.main.view.MainFloatActionMenu;
import com.bralefen.manager.DialogQueueManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.manager.PushStartUpManager;
import com.bralefen.manager.WatchesPagerManager;
import com.bralefen.me.ModifyUserNickNameActivity;
import com.bralefen.me.WraningActivity;
import com.bralefen.me.accountswitch.AccountManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.NetWorkBean;
import com.bralefen.network.NetworkStateManager;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.utils.EmulatorCheck;
import com.bralefen.observer.MainObserverCenter;
import com.bralefen.party.dialog.LoadingDialog;
import com.bralefen.payment.PaymentActivity;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.receiver.ScreenReceiver;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.teenager.TeenagerTipDialog;
import com.bralefen.upgrade.Upgrade;
import com.bralefen.user.RookieGuideMgr;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserStatBean;
import com.bralefen.user.UserStatManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.ChangeUserBean;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.user.net.UserRequestActiveParams;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DeviceUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.OpsUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.UserStateBean;
import com.bralefen.utils.Utils;
import com.bralefen.welcome.video.AppLaunchInfoManage;
import com.bralefen.welcome.video.GetWelcomeVideoUseCase;
import com.bralefen.welcome.video.WelcomeVideo;
import com.bralefen.welcome.video.WelcomeVideoActivity;
import com.bralefen.welcome.video.WelcomeVideoRequestParams;
import com.bralefen.welcome.video.WelcomeVideoShowManager;
import com.bralefen.yuewan.Utils.AppShortCutUtil;
import com.bralefen.yuewan.appsign.AppLaunchMgr;
import com.bralefen.yuewan.appsign.AppSignResult;
import com.bralefen.yuewan.bean.DynamicTypeBean;
import com.bralefen.yuewan.dynamic.bean.DynamicStreamBean;
import com.bralefen.yuewan.homepage.activity.PlaceOrderChioceAnchorAct;
import com.bralefen.yuewan.level.UserLevelManager;
import com.bralefen.yuewan.mainFind.MainFindFragment;
import com.bralefen.yuewan.message.chat.MessageChatActivity;
import com.bralefen.yuewan.message.notify.list.MessageOfficialActivity;
import com.bralefen.yuewan.minepage.MineFragment;
import com.bralefen.yuewan.net.HttpNetHelper;
import com.bralefen.yuewan.party.main.LiveMainFragment;
import com.bralefen.yuewan.reserve.ServeCategoryFragment;
import com.bralefen.yuewan.user.UserDetailActivity;
import com.bralefen.yuewan.view.dialog.CenterDialog;
import com.bralefen.yuewan.view.worldnotice.RollNoticeManager;
import com.bralefen.yuewan.widget.ShortVoicePlayer;
import com.fentavex.noble.NoblePopBean;
import com.fentavex.noble.NoblePopDialog;
import com.pelmevio.newmessage.MessageNewTabFragment;
import com.pelmevio.newparty.PartyNewMainFragment;
import com.pelmevio.pretend.PretendActivity;
import com.pelmevio.privacy.ModifyPrivacyActivity;
import com.pelmevio.privacy.ModifyPrivacyBean;
import com.pelmevio.privacy.SendRouteBean;
import com.pelmevio.privacy.SendRouteRunnable;
import com.pelmevio.shengjian.ShengjianActivity;
import com.pelmevio.shengjian.manager.ShengjianConfigManager;
import com.lidroid.xutils.BaseBean;
import com.qihoo.sdk.report.QHStatAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the handler target, the tab-click listener, the dialog-queue listener and a network
 * observer. The network info it reports is whatever the last NetWorkBean event delivered.
 */
public class MainActivity extends BaseAppCompatActivity implements WeakHandler.IHandler, MainTabView.MainTabClickedListener,
        DialogQueueManager.OnDialogQueueListener, NetWorkBean.NetWorkObserver {
    public static String TAG = "MainActivity";
    /**
     * Request codes checked in onActivityResult. A RESULT_OK for REFRESH requests the launch
     * dialog again, DIALOG_QUEUE shows the rookie guide, and ALL_TAGS carries back the category
     * chosen in showAllTags.
     */
    public static final int REQUEST_CODE_REFRESH = 1023;
    public static final int REQUEST_CODE_DIALOG_QUEUE = 1022;
    public static final int REQUEST_CODE_ALL_TAGS = 1024;
    /**
     * Holds a JSON string that PushStartUpManager parses into jump data in handlePushIntent.
     */
    public static final String PUSH_START_UP_EXTRA = "push_start_up_to_main_activity";
    /**
     * Also used as preference keys. A jump that leaves for a room or another screen sets them to
     * true, and onResume clears any that are set and requests the launch dialog once for each.
     */
    public static final String QU_DAO_PLAY_ROOM_EXTRA = "from_qu_dao_jump_play_room";
    public static final String QU_DAO_OTHER_ACTIVITY_EXTRA = "from_qu_dao_jump_other_activity";
    /**
     * Carries a parcelable CommonJumpData that initViews hands straight to the jump listener.
     */
    public static final String ADVERTISE_JUMP_DATA_EXTRA = "click_advertise_jump_data";
    /**
     * Sent as a string and parsed by readTabIndex. Only 1, 2, 3, 6, 8 and 10 are accepted; any
     * other value is logged and ignored.
     */
    public static final String TAB_INDEX_EXTRA = "tab_index";
    /**
     * Read with a default of 2 and passed to MineFragment as its starting sub-tab the first time
     * that fragment is created.
     */
    public static final String ME_TAB_INDEX_EXTRA = "me_tab_index";
    /**
     * When true, initViews does not schedule the teen-mode check.
     */
    public static final String EXIT_ACCOUNT_EXTRA = "exit_account";
    /**
     * When true, teenCheckRunnable skips the teen dialog and goes straight to showNextDialog.
     */
    public static final String FROM_TEEN_EXTRA = "key_from_teen";
    private static final int REQUEST_CODE_PERMISSION_TEMP = 301;
    private static final int REQUEST_CODE_PERMISSION_UPGRADE = 302;
    private FrameLayout contentLayout;
    /**
     * Latest task returned by requestAppLaunch. Each new request overwrites it, and onDestroy
     * cancels whichever one is held then.
     */
    private HttpTask launchTask;
    private HttpTask pendingUserTask;
    private ScreenReceiver screenReceiver;
    /**
     * Null until the first NetWorkBean event arrives; getNetWorkBean returns it as is.
     */
    private NetWorkBean latestNetWork;
    /**
     * Scratch flag that onResume sets just before each handlePendingJumpFlag call, so it only ever
     * reflects the key being checked at that moment.
     */
    private boolean hasPendingJump;
    /**
     * Started in initViews and quit in onDestroy.
     */
    private HandlerThread workerThread;
    /**
     * Created early in initViews, because the play_fast_order jump shows it without a null check.
     * onDestroy dismisses it and sets it to null.
     */
    private LoadingDialog loadingDialog;
    private AuthManager authManager;
    /**
     * Push jump data kept by handlePushIntent so initViews can also move to the matching tab.
     */
    private BaseJumpData pendingPushJumpData;
    /**
     * Result of requestMomentList. The moment jump reads it together with momentStreams and clears
     * both once it has used them.
     */
    private DynamicTypeBean momentTypeBean;
    private GuideSettingDialog guideSettingDialog;
    private NoblePopDialog noblePopDialog;
    /**
     * Fragment of the tab now on screen. hideCurrentFragment hides it when another tab takes over,
     * and setCurrentFragment replaces it.
     */
    public BaseFragment currentFragment;
    private MainFindFragment mainFindFragment;
    private LiveMainFragment liveMainFragment;
    private PartyNewMainFragment partyFragment;
    private MessageNewTabFragment messageFragment;
    private MineFragment mineFragment;
    private MainTabView mainTabView;
    private MainFloatActionMenu floatActionMenu;
    /**
     * Starts at 8, the party tab. readTabIndex can override it, and switchTab updates it on each
     * switch so the direction of the animation can be chosen.
     */
    public int currentTab = 8;
    private ViewStub stubView;
    /**
     * Zero means back has not been pressed yet. Otherwise it holds the time of the last press that
     * showed the exit toast.
     */
    private long lastBackPressTime = 0;
    /**
     * onDestroy removes the posted callbacks and then sets this to null. Every later post or
     * removal checks for null first.
     */
    private Handler handler = new WeakHandler(this);
    /**
     * Sub-tab for MineFragment. It is reset to -1 after the fragment first uses it.
     */
    private int meTabIndex = -1;
    /**
     * Posted 800 ms after initViews. When the stored flag asks for the teen dialog, the flag is
     * zeroed and reported before the dialog shows, so the dialog appears once. Closing the dialog
     * continues with showNextDialog, and the else branch goes there directly, so the dialog chain
     * runs either way.
     */
    Runnable teenCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (UserUtils.getShowTeenModeDialog() == 1 && !getIntent().getBooleanExtra(FROM_TEEN_EXTRA, false)) {
                TeenagerTipDialog teenModeDialog = new TeenagerTipDialog(MainActivity.this, getSupportFragmentManager(),
                        new CenterDialog.OnClickCenterListener() {
                            @Override
                            public void onDismiss() {
                                showNextDialog();
                            }
                        });
                // 清零
                UserUtils.setShowTeenModeDialog(0);
                HttpNetHelper.teenModeDialogCallback(null);
                teenModeDialog.showDialog();
            } else {
                showNextDialog();
            }
        }
    };

    Runnable delayedRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };
    /**
     * Stops a second ban screen from stacking on the first. It is reset after a successful login
     * (type 1 with errno 0), a logout (type 2) and a type 13 event with errno 0.
     */
    private boolean bannedShown = false;
    /**
     * Runs the privacy check and then the dialog queue. onDestroy destroys it and sets it to null,
     * so every later use checks for null.
     */
    private DialogQueueManager dialogQueueManager = new DialogQueueManager(this, this);
    /**
     * Lets only one common_route request run at a time. It is cleared in both the response and the
     * failure callback.
     */
    boolean routeRequesting = false;

    /**
     * Runs after the teen check. If the cached user's jump data is a moment jump, it fetches the
     * moment list; that callback then asks for the rookie guide. Any other case hands over to the
     * dialog queue, which checks privacy first.
     */
    private void showNextDialog() {
        if (UserUtils.getCachedMe() != null && UserUtils.getCachedMe().jump_data != null
                && UserUtils.getCachedMe().jump_data.type.equals("moment")) {
            requestMomentList(UserUtils.getCachedMe().jump_data.data.get("cate_type"),
                    UserUtils.getCachedMe().jump_data.data.get("moment_cate_id"), "");
        } else {
            dialogQueueManager.checkPrivacyThenShow();
        }
    }

    private final Object authLock = new Object();

    /**
     * Creates the AuthManager lazily, with a second null check inside the lock so two threads
     * cannot both build one. onActivityResult uses it to pass login results to the auth SDK.
     */
    private AuthManager getAuthManager() {
        if (authManager == null) {
            synchronized (authLock) {
                if (authManager == null) {
                    authManager = new AuthManager(this);
                }
            }
        }
        return this.authManager;
    }

    /**
     * Clears the bundle after the superclass has filled it. A recreated activity therefore gets no
     * saved fragment or view state back, and switchTab finds no fragments by tag and builds them
     * anew.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.clear();
    }

    @Override
    public void onQueueFinished() {

    }

    @Override
    public void handleMessage(Message msg) {

    }

    public FrameLayout getContentLayout() {
        return contentLayout;
    }

    /**
     * Opens a web page in one of three forms chosen by screen_type. "half" gives a half-screen
     * panel, "alert" gives a dialog, and anything else gives a full page. It always sets the
     * other-activity flag at the end, so the next onResume asks for the launch dialog.
     */
    private void jumpToH5Page(Context context, CommonJumpData jumpData) {
        String url = jumpData.data.get("url");
        String screen_type = jumpData.data.get("screen_type");
        String authorid = jumpData.data.get("authorid");
        String liveid = jumpData.data.get("liveid");
        String roomid = jumpData.data.get("roomid");
        String ratio = jumpData.data.get("ratio");
        String hideBack = jumpData.data.get("hideBack");
        String Bgtransparent = jumpData.data.get("Bgtransparent");
        String height = jumpData.data.get("height");
        String is_hidden_toolbar = jumpData.data.get("is_hidden_toolbar");
        String page_property = jumpData.data.get("page_property");
        LivingLog.logWarn("CommonJumpUtils", "jump h5 page_property = " + page_property);
        if (!TextUtils.isEmpty(screen_type) && TextUtils.equals(screen_type, "half")) {
            JumpUtils.SubscriptH5Inner subscriptH5Inner = JumpUtils.SubscriptH5Inner.openSubscript(url);
            if (!TextUtils.isEmpty(authorid)) {
                subscriptH5Inner.setAuthorId(authorid);
            }
            if (!TextUtils.isEmpty(liveid)) {
                subscriptH5Inner.setLiveId(liveid);
            }
            if (!TextUtils.isEmpty(roomid)) {
                subscriptH5Inner.setRoomId(roomid);
            }
            // Height is only applied when present. A value that is not a number, such as "abc",
            // falls back to 0.
            if (!TextUtils.isEmpty(height)) {
                try {
                    subscriptH5Inner.setDialogHeight(Integer.parseInt(height));
                } catch (NumberFormatException e) {
                    subscriptH5Inner.setDialogHeight(0);
                }
            }
            // A missing ratio becomes 0.9. The panel always hides its toolbar and share button and
            // closes on a tap outside.
            subscriptH5Inner.setHalfScreen(true)
                    .setRatio(TextUtils.isEmpty(ratio) ? 0.9f : Float.parseFloat(ratio))
                    .setScreenHeight(DisplayUtils.getScreenHeight())
                    .setPageProperty(page_property)
                    .setShowShare(false)
                    .setHideToolbar(true)
                    .setOutsideCancelable(true)
                    .start(this);
        } else if (!TextUtils.isEmpty(screen_type) && TextUtils.equals(screen_type, "alert")) {
            JumpUtils.CommonH5Dialog.openCommon(url)
                    .setPageProperty(page_property)
                    .route(context);
        } else {
            // Each optional value is applied only when present. The three boolean flags are
            // switched on only by the exact text "true", so "1" or "TRUE" leaves them off.
            JumpUtils.H5Inner h5Inner = JumpUtils.H5Inner.open(url);
            if (!TextUtils.isEmpty(authorid)) {
                h5Inner.setAuthorId(authorid);
            }
            if (!TextUtils.isEmpty(liveid)) {
                h5Inner.setLiveId(liveid);
            }
            if (!TextUtils.isEmpty(roomid)) {
                h5Inner.setRoomId(roomid);
            }
            if (!TextUtils.isEmpty(page_property)) {
                h5Inner.setPageProperty(page_property);
            }
            if (!TextUtils.isEmpty(is_hidden_toolbar) && TextUtils.equals(is_hidden_toolbar, "true")) {
                h5Inner.setHideToolbar(true);
            }
            if (!TextUtils.isEmpty(hideBack) && TextUtils.equals(hideBack, "true")) {
               h5Inner.setHideBack(true);
            }
            if (!TextUtils.isEmpty(Bgtransparent) && TextUtils.equals(Bgtransparent, "true")) {
                h5Inner.setBgTransparent(true);
            }
            h5Inner.setShowShare(false).start(this);
        }
        PreferenceManagerLite.setBooleanValue(QU_DAO_OTHER_ACTIVITY_EXTRA, true);
    }

    /**
     * Connects the two message providers and the jump dispatcher to this activity. onDestroy sets
     * all three listeners back to null.
     */
    private void registerMessageListeners() {
        // In both providers, a change to the conversations refreshes the unread count on the app
        // icon. New unread messages play a short sound, but only while the app is in the
        // foreground.
        NotifyInfoProvider.getInstance().setListener(new NotifyInfoProvider.MyListener() {
            @Override
            public void onConversationChanged() {
                AppShortCutUtil.refreshAppIconNum(getApplicationContext());
            }

            @Override
            public void onUnreadIncreased() {
                if (!BaseApplication.getInstance().isBackground()) {
                    ShortVoicePlayer.getInstance().recieveMessage();
                }
            }
        });

        ConversationInfoProvider.getInstance().setListener(new ConversationInfoProvider.MyListener() {
            @Override
            public void onConversationsChanged() {
                AppShortCutUtil.refreshAppIconNum(getApplicationContext());
            }

            @Override
            public void onUnreadChanged() {
                if (!BaseApplication.getInstance().isBackground()) {
                    ShortVoicePlayer.getInstance().recieveMessage();
                }
            }
        });
        // Refreshes run after the listeners are set, so the first results already reach them.
        NotifyInfoProvider.getInstance().refresh();
        ConversationInfoProvider.getInstance().refresh();
        // Central dispatcher for CommonJumpData, keyed on jumpData.type. Jumps without a type are
        // dropped. Several branches set a pending-jump preference so that onResume later asks for
        // the launch dialog.
        CommonJumpUtils.getInstance().setListener(new CommonJumpUtils.MyListener() {
            @Override
            public void onJump(Context context, CommonJumpData jumpData) {
                if (jumpData == null || TextUtils.isEmpty(jumpData.type)) {
                    return;
                }
                // Gives the jump an empty map when it has none, so the branches below can call get
                // and receive null instead of failing.
                if (jumpData.data == null) {
                    jumpData.data = new HashMap<String, String>();
                }
                // The finish call in the chat, play and feed branches keeps activities whose
                // simple name is in this list, which leaves this activity alive.
                List<String> skipClassName = new ArrayList<String>();
                skipClassName.add(MainActivity.class.getSimpleName());
                // An audio_report jump logs a click event with the user's gender and then opens
                // its page the same way as an h5 jump.
                if ("h5".equals(jumpData.type) || "audio_report".equals(jumpData.type)) {
                    if ("audio_report".equals(jumpData.type)) {
                        EventAgentWrapper.onEvent(AppEnvLite.getAppContext(), "pelmevio_voice_entrance_click", "type",
                                "test", "gender", ShengjianConfigManager.getUserGender());
                    }
                    jumpToH5Page(context, jumpData);
                } else if ("live".equals(jumpData.type)) {
                    String liveId = jumpData.data.get("liveid");
                    String anchorId = jumpData.data.get("anchorId");
                    PreferenceManagerLite.setBooleanValue(QU_DAO_PLAY_ROOM_EXTRA, true);
                    ActivityJumpCenter.jumpToLiveWithSource(context, liveId, "", anchorId);
                } else if ("user".equals(jumpData.type)) {
                    PreferenceManagerLite.setBooleanValue(QU_DAO_OTHER_ACTIVITY_EXTRA, true);
                    UserDetailActivity.start(context, jumpData.data.get("uid"));
                } else if ("system_msg".equals(jumpData.type)) {
                    PreferenceManagerLite.setBooleanValue(QU_DAO_OTHER_ACTIVITY_EXTRA, true);
                    MessageOfficialActivity.start(context, jumpData.data.get("official_uid"), jumpData.data.get("nickname"));
                } else if ("chat".equals(jumpData.type)) {
                    // 先清除栈保留
                    AppPageManager.getInstance().finishActivitiesNotIn(skipClassName);
                    handleTabJump(jumpData);
                    requestAppLaunchDialog();
                } else if ("play".equals(jumpData.type)) {
                    // 先清除栈保留
                    AppPageManager.getInstance().finishActivitiesNotIn(skipClassName);
                    handleTabJump(jumpData);
                    requestAppLaunchDialog();
                } else if ("feed".equals(jumpData.type)) {
                    // 先清除栈保留
                    AppPageManager.getInstance().finishActivitiesNotIn(skipClassName);
                    handleTabJump(jumpData);
                    requestAppLaunchDialog();
                } else if ("private_msg".equals(jumpData.type)) {
                    if (UserUtils.getCachedMe() != null && UserUtils.getCachedMe().jump_data != null
                            && UserUtils.getCachedMe().jump_data.data != null) {
                        if (UserUtils.getCachedMe().jump_data.data.get("uid").equals("0")) {
                            UserUtils.setCachedMe(null);
                            AppLaunchMgr.getInstance().requestRookieGuide(MainActivity.this, null);
                        } else {
                            PreferenceManagerLite.setBooleanValue(QU_DAO_OTHER_ACTIVITY_EXTRA, true);
                            MessageChatActivity.start(MainActivity.this, UserUtils.getCachedMe().jump_data.data.get("uid")
                                    , UserUtils.getCachedMe().jump_data.data.get("nickname"),
                                    UserUtils.getCachedMe().jump_data.data.get("avatar"), "channel");
                        }
                    }
                } else if ("moment_cate".equals(jumpData.type)) {
                    selectTabWithLogin(6);
                    if (mainFindFragment != null) {
                        if (UserUtils.getCachedMe() != null && UserUtils.getCachedMe().jump_data != null
                                && UserUtils.getCachedMe().jump_data.data != null) {
                            mainFindFragment.setCateTab(jumpData.type, jumpData.data.get("cate_type"),
                                    Integer.valueOf(jumpData.data.get("moment_cate_id")));
                        }
                    }
                    requestAppLaunchDialog();
                } else if ("moment".equals(jumpData.type)) {
                    selectTabWithLogin(6);
                    if (mainFindFragment != null) {
                        if (UserUtils.getCachedMe() != null && UserUtils.getCachedMe().jump_data != null
                                && UserUtils.getCachedMe().jump_data.data != null) {
                            mainFindFragment.setCateTab(jumpData.type, jumpData.data.get("cate_type"),
                                    Integer.valueOf(jumpData.data.get("moment_cate_id")));
                            if (momentTypeBean != null && momentStreams.size() > 0) {
                                int random = (int) System.currentTimeMillis() % momentStreams.size();
                                PreferenceManagerLite.setBooleanValue(QU_DAO_OTHER_ACTIVITY_EXTRA, true);
                                momentTypeBean = null;
                                momentStreams.clear();
                            } else {
                                requestAppLaunchDialog();
                            }
                        }
                    }
                } else if ("live_cate".equals(jumpData.type)) {
                    if (jumpData.data != null && "a".equals(jumpData.data.get("radio_ab_test"))
                            && AppLaunchInfoManage.instance.getShowFmTab() == 1) {
                        selectTabWithLogin(7);
                        if (currentFragment instanceof LiveMainFragment) {
                            if (jumpData.data != null) {
                                ((LiveMainFragment) currentFragment).setTargetTab(jumpData.data.get("live_cate_pid"),
                                        jumpData.data.get("live_cate_cid"));
                            }
                        }
                        requestAppLaunchDialog();
                    } else {
                        if (jumpData.data != null && "b".equals(jumpData.data.get("radio_ab_test"))) {
                            selectTabWithLogin(8);
                            if (currentFragment instanceof PartyNewMainFragment) {
                                if (jumpData.data != null) {
                                    ((PartyNewMainFragment) currentFragment).setKeyword(jumpData.data.get("live_cate_pid"),
                                            jumpData.data.get("live_cate_cid"));
                                }
                            }
                            requestAppLaunchDialog();
                        }
                    }
                } else if ("common_route".equals(jumpData.type)) {
                    // 请求 request_url, 得到的 jump_data 再次走一遍跳转
                    if (jumpData.data != null && !TextUtils.isEmpty(jumpData.data.get("request_url"))) {
                        if (routeRequesting) {
                            return;
                        }
                        String requestUrl = jumpData.data.get("request_url");
                        routeRequesting = true;
                        HttpClient.enqueue(new ModelRequest<SingleJumpData>(0, requestUrl,
                                new ModelRequestListener<SingleJumpData>() {
                                    @Override
                                    public void onAsyncResponse(SingleJumpData response) {

                                    }

                                    @Override
                                    public void onResponse(SingleJumpData response) {
                                        routeRequesting = false;
                                        if (response != null) {
                                            try {
                                                if (response.getJump_data() != null) {
                                                    // Re-dispatching can reach any branch again,
                                                    // including another common_route. The flag has
                                                    // already been cleared above, so such a nested
                                                    // request is allowed.
                                                    CommonJumpUtils.getInstance().jump(MainActivity.this, response.getJump_data());
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(HttpError error, int errno, String errmsg,
                                                          SingleJumpData response) {
                                        routeRequesting = false;
                                    }
                                }));
                    }

                } else if ("personal_room".equals(jumpData.type)) {
                    String liveId = jumpData.data.get("liveid");
                    if (TextUtils.isEmpty(liveId)) {
                        return;
                    }
                    String fromValue = jumpData.data.get("mode");
                    String source = jumpData.data.get("from");
                    String image = jumpData.data.get("cover");
                    fromValue = (source == null) ? "" : source;
                    LiveFeed liveFeed = new LiveFeed();
                    liveFeed.relateid = liveId;
                    liveFeed.image = image;
                    WatchesListActivity.WatchIntent.startWatch(MainActivity.this, liveFeed, fromValue, 0, "", 0, "", true, 0, "",
                            false, false, true);
                } else if ("audio_match".equals(jumpData.type)) {
                    if (!HttpUtils.isNetworkAvailable(AppEnv.getAppContext())) {
                        ToastUtils.showToastRes(AppEnv.getAppContext(), R.string.jO);
                        return;
                    }
                    ShengjianActivity.start(MainActivity.this);
                } else if ("play_fast_order".equals(jumpData.type)) {
                    if (!HttpUtils.isNetworkAvailable(MainActivity.this)) {
                        ToastUtils.showToastRes(MainActivity.this, R.string.jO);
                        return;
                    }
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                    requestPlaceOrderDemand();
                } else if ("notice_official".equals(jumpData.type)) {
                    HashMap<String, String> map = jumpData.data;
                    String officialUid = map.get("uid");
                    String title = map.get("title");
                    MessageOfficialActivity.start(MainActivity.this, officialUid, title);
                    NotifyInfoProvider.getInstance().markRead(officialUid);
                } else if ("dressing".equals(jumpData.type)) {
                    PretendActivity.startWithUri(context,
                            Uri.parse("app://app.example/goto/pretend?type=" + jumpData.data.get("tabIdx") +
                                    "&did=" + jumpData.data.get("did") + "&tid=" + jumpData.data.get("tid")
                                    + "&pid=" + jumpData.data.get("pid")));
                } else {
                    PreferenceManagerLite.setBooleanValue(QU_DAO_OTHER_ACTIVITY_EXTRA, true);
                    PaymentActivity.startToActivity(context, "voice_bean");
                }
            }
        });
    }

    /**
     * Asks the server for an order demand. With errno 0 the data is parsed as JSON, and a positive
     * demand_id opens the anchor selection screen with its timeout and had_accepted_list values.
     * Malformed JSON is only printed. A failure shows the server's message as a toast.
     */
    private void requestPlaceOrderDemand() {
        HttpNetHelper.inDispDemand(new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean response) {

            }

            @Override
            public void onResponse(BaseBean response) {
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
                if (response.errno == 0) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.data);
                        int demand_id = jsonObject.getInt("demand_id");
                        if (demand_id > 0) {
                            PlaceOrderChioceAnchorAct.startToActivity(String.valueOf(demand_id),
                                    jsonObject.getInt("timeout"),
                                    jsonObject.getBoolean("had_accepted_list"));
                        } else {
                            ServeCategoryFragment.newInstance(0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean response) {
                ToastUtils.showToastText(MainActivity.this, errmsg);
                if (loadingDialog != null) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Requests the app-launch dialog and stores the task in launchTask. When that dialog is
     * dismissed, the world dialog data for "live" is fetched, so the two dialogs appear one after
     * the other.
     */
    private void requestAppLaunchDialog() {
        launchTask = AppLaunchMgr.getInstance().requestAppLaunch(this, new AppLaunchMgr.OnDilaogDismissListener() {
            @Override
            public void dismiss() {
                WorldDialogMgr.create().fetchData(MainActivity.this, "live", null);
            }
        });
    }

    @Override
    public NetWorkBean getNetWorkBean() {
        return latestNetWork;
    }

    /**
     * registerMessageListeners must run before initViews, because initViews can dispatch an
     * advertise jump that needs the jump listener to be set already.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ActivityAgent.onTrace("com.bralefen.main.MainActivity","onCreate",true);
        LivingLog.logVerboseTagged("MiniMizeTest", "MainActivity onCreate A");
        super.onCreate(savedInstanceState);
        registerMessageListeners();
        // 展示欢迎视频
        if (!WelcomeVideoShowManager.INSTANCE.isShown()) {
            WelcomeVideoShowManager.INSTANCE.markShown();
            GetWelcomeVideoUseCase useCase = new GetWelcomeVideoUseCase();
            useCase.run(new WelcomeVideoRequestParams(AppEnv.getChannel()), new Function1<Either<? extends Failure, ? extends
                    List<WelcomeVideo>>, Unit>() {
                @Override
                public Unit invoke(Either<? extends Failure, ? extends List<WelcomeVideo>> either) {
                    either.fold(new Function1<Failure, Object>() {
                        @Override
                        public Object invoke(Failure failure) {
                            //不需要处理
                            return null;
                        }
                    }, new Function1<List<WelcomeVideo>, Object>() {
                        @Override
                        public Object invoke(List<WelcomeVideo> welcomeVideos) {
                            if (welcomeVideos == null || welcomeVideos.size() == 0) {
                                return null;
                            } else {
                                if (!isActivityVisible() || isDestroy) {
                                    return null;
                                } else {
                                    GetWelcomeVideoUseCase.setWelcomeVideos(welcomeVideos);
                                    Intent intent = new Intent(MainActivity.this, WelcomeVideoActivity.class);
                                    MainActivity.this.startActivity(intent);
                                }
                            }
                            return null;
                        }
                    });
                    return null;
                }
            });
        }

        initViews();
        // The message database is opened for the current user id before any of the requests below
        // start.
        MessageDbManager.getInstance().init(UserUtils.getUserId());
        // 请求协议
        requestPrivacyPolicy();
        requestFeedRoute();
        EmulatorCheck.getInstance().init();

        // The open event carries the uid and the current time in whole seconds, for example
        // 1700000000123 ms becomes "1700000000".
        HashMap<String, String> map = new HashMap<>();
        map.put("uid", UserUtils.getUserId());
        map.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        EventAgentWrapper.onEvent(this, "huazhinew_open", map);
        ActivityAgent.onTrace("com.bralefen.main.MainActivity","onCreate",false);

    }

    /**
     * Fetches a list of timed route items and schedules each one. Responses that arrive after
     * destruction are dropped.
     */
    private void requestFeedRoute() {
        HttpClient.enqueue(new ModelRequest<SendRouteBean>(0, HttpConstant.FEED.sendRouteUrl,
                new ModelRequestListener<SendRouteBean>() {
                    @Override
                    public void onAsyncResponse(SendRouteBean response) {

                    }

                    @Override
                    public void onResponse(SendRouteBean response) {
                        if (isDestroy) {
                            return;
                        }
                        if (response != null && response.list != null && response.list.size() > 0) {
                            scheduleRouteRunnables(response.list);
                        }
                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String errmsg, SendRouteBean response) {
                        if (isDestroy) {
                            return;
                        }
                    }
                }));
    }

    /**
     * Each item runs after listBean.time seconds; for example a time of 5 posts it with a 5000 ms
     * delay. Every runnable is also kept in routeRunnables, so cancelRouteRunnables can remove it
     * later.
     */
    private void scheduleRouteRunnables(List<SendRouteBean.ListBean> list) {
        for (SendRouteBean.ListBean listBean : list) {
            SendRouteRunnable sendRouteRunnable = new SendRouteRunnable(listBean);
            routeRunnables.add(sendRouteRunnable);
            if (handler != null) {
                handler.postDelayed(sendRouteRunnable, listBean.time * 1000);
            }
        }
    }

    /**
     * Removes every scheduled route runnable from the handler. onDestroy calls it before setting
     * the handler to null, because after that removal is skipped.
     */
    private void cancelRouteRunnables() {
        if (routeRunnables == null) {
            return;
        }
        for (SendRouteRunnable runnable : routeRunnables) {
            if (handler != null) {
                handler.removeCallbacks(runnable);
            }
        }
    }

    /**
     * Asks whether the privacy terms have changed since the version stored for this user. A
     * response with both a version and a URL opens ModifyPrivacyActivity with the whole bean as
     * "params", using the same animation to enter and leave.
     */
    private void requestPrivacyPolicy() {
        ModelRequest<ModifyPrivacyBean> request = new ModelRequest<>(0, HttpConstant.ACTIVITY.privacyAlertUrl,
                new ModelRequestListener<ModifyPrivacyBean>() {
                    @Override
                    public void onAsyncResponse(ModifyPrivacyBean response) {

                    }

                    @Override
                    public void onResponse(ModifyPrivacyBean response) {
                        if (response != null && !TextUtils.isEmpty(response.version) && !TextUtils.isEmpty(response.url)) {
                            Intent intent = new Intent(MainActivity.this, ModifyPrivacyActivity.class);
                            intent.putExtra("params", (Serializable) response);
                            MainActivity.this.startActivity(intent);
                            MainActivity.this.overridePendingTransition(R.anim.V, R.anim.V);
                        }
                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String errmsg, ModifyPrivacyBean response) {

                    }
                });

        // The stored version is kept per user; for uid "123" the key is "key_privacy_version123".
        // When no value is stored, privacyVersion is sent.
        request.addGetParameter("privacy_version", PreferenceManager
                .getStringValueOrDefault("key_privacy_version" + UserUtils.getUserId(), privacyVersion));
        HttpClient.enqueue(request);
    }

    /**
     * Called when the user switches to the mine tab. It shows the noble popup only when the
     * response has non-empty content and the activity still exists.
     */
    private void requestNoblePop() {
        HttpClient.enqueue(new ModelRequest<NoblePopBean>(0, HttpConstant.USER.noblePopUrl,
                new ModelRequestListener<NoblePopBean>() {
                    @Override
                    public void onAsyncResponse(NoblePopBean response) {

                    }

                    @Override
                    public void onResponse(NoblePopBean response) {
                        if (isDestroy) {
                            return;
                        }
                        if (response != null && !TextUtils.isEmpty(response.content)) {
                            showNoblePop(response);
                        }
                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String errmsg, NoblePopBean response) {
                        if (isDestroy) {
                            return;
                        }
                    }
                }));
    }

    /**
     * Builds the popup once and reuses it. Every call replaces the text and both click listeners,
     * so the action button always jumps with the latest bean. Without jump_data the action button
     * leaves the popup open.
     */
    private void showNoblePop(final NoblePopBean bean) {
        if (noblePopDialog == null) {
            noblePopDialog = new NoblePopDialog(this);
        }

        noblePopDialog.contentText.setText(bean.content);
        noblePopDialog.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noblePopDialog.dismiss();
            }
        });
        noblePopDialog.actionButton.setText(bean.text);
        noblePopDialog.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bean != null && bean.jump_data != null) {
                    CommonJumpUtils.getInstance().jump(MainActivity.this, bean.jump_data);
                    noblePopDialog.dismiss();
                }
            }
        });

        noblePopDialog.show();
    }

    /**
     * Does most of the startup work in order. It sets the layout, handles any advertise jump,
     * registers for network and EventBus events, binds the tab bar, chooses the opening tab,
     * schedules the teen check, registers the screen receiver, shows any permission guide and
     * account tips, requests the register guide and finally handles the push intent.
     */
    private void initViews() {
        setContentView(R.layout.at);
        // Created first, because the advertise jump that initViews can fire shows it.
        loadingDialog = new LoadingDialog(this);
        Utils.initWithContext(AppEnv.getAppContext());
        UserStatBean bean = new UserStatBean();
        bean.pageName = "MainActivity";
        UserStatManager.reportUserStat(bean);
        HttpNetHelper.adStartApp();
        contentLayout = (FrameLayout) findViewById(R.id.nG);
        // Passing 0 for both animations removes the transition into this screen.
        overridePendingTransition(0, 0);
        JobWorker.submit_IO(new Runnable() {
            @Override
            public void run() {
            }
        });

        //处理广告跳转事件
        CommonJumpData commonJumpData = getIntent().getParcelableExtra(ADVERTISE_JUMP_DATA_EXTRA);
        // This jump can use loadingDialog, which is why that dialog is created above this line.
        if (commonJumpData != null) {
            CommonJumpUtils.getInstance().jump(this, commonJumpData);
        }
        if (handler != null) {
            handler.postDelayed(delayedRunnable, 1500);
        }
        // Registration is undone by unregister2 in onDestroy.
        NetworkStateManager.getInstance().register3(this);
        workerThread = new HandlerThread("mainacitivityThread");
        workerThread.start();
        // A logged-in user without a nickname is sent to set one first.
        if (UserUtils.isLogin() && TextUtils.isEmpty(UserUtils.getNickname())) {
            startActivity(new Intent(this, ModifyUserNickNameActivity.class));
        }
        // The tab index and tab bundles are read before any tab is selected, so the intent's
        // choice of tab takes effect.
        readTabIndex(getIntent());
        cacheTabBundles(getIntent());
        // Guarded because EventBus refuses to register the same subscriber twice.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        // Must come before the first selectTabWithLogin, since that call uses mainTabView.
        bindTabViews();
        // Selecting tab 6 before tab 8 creates mainFindFragment (when logged in), which the moment
        // jump branches need, while tab 8 is the one left on screen. A live_cate jump in group "a"
        // with the FM tab enabled opens tab 7 instead.
        if (UserUtils.getCachedMe() != null && UserUtils.getCachedMe().jump_data != null) {
            if (UserUtils.getCachedMe().jump_data.type.equals("moment_cate")
                    || UserUtils.getCachedMe().jump_data.type.equals("moment")) {
                selectTabWithLogin(6);
                selectTabWithLogin(8);
            } else if (UserUtils.getCachedMe().jump_data.type.equals("live_cate")
                    && UserUtils.getCachedMe().jump_data.data.get("radio_ab_test").equals("a")
            && AppLaunchInfoManage.instance.getShowFmTab() == 1) {
                selectTabWithLogin(7);
            } else {
                selectTabWithLogin(currentTab);
            }
        } else {
            selectTabWithLogin(currentTab);
        }
        // Runs after the selection above, so the server default tab decides which tab is finally
        // shown. For example "discover" gives tab 6 when the play tab is hidden and tab 8
        // otherwise, "live" gives tab 7 only when the FM tab is enabled, and unknown values give
        // tab 8.
        String defaultTab = AppLaunchInfoManage.instance.getDefaultTab();
        switch (defaultTab) {
            case "discover":
                if (!AppLaunchInfoManage.instance.isShowPlayTab()) {
                    selectTabWithLogin(6);
                } else {
                    selectTabWithLogin(8);
                }
                break;
            case "live":
                if (AppLaunchInfoManage.instance.getShowFmTab() == 1) {
                    selectTabWithLogin(7);
                } else {
                    selectTabWithLogin(8);
                }
                break;
            case "party":
                selectTabWithLogin(8);
                break;
            case "msg":
                selectTabWithLogin(9);
                break;
            case "uc":
                selectTabWithLogin(10);
                break;
            default:
                selectTabWithLogin(8);
                break;
        }
        if (UserUtils.isLogin()) {
            BlackManager.getInstance().syncBlackList();
        }
        // The teen check is skipped when the user has just left the account.
        if (!getIntent().getBooleanExtra(EXIT_ACCOUNT_EXTRA, false)) {
            if (handler != null) {
                handler.postDelayed(teenCheckRunnable, 800);
            }
        }
        DeviceUtils.initDeviceInfo();
        // Hides the system navigation bar on devices that have one.
        if (DeviceUtils.hasNavigationBar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // 隐藏系统带的 navigation bar
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
        FlyCommentManager.getInstance().loadSettings();
        String uid = UserUtils.getUserId();
        // The uid is only passed to the statistics agents when it is not empty.
        if (!TextUtils.isEmpty(uid)) {
            QHStatAgent.setUserId(this, uid);
            EventAgentWrapper.setUid(uid);
        }
        GlobalFunctions.loadLikeMode();

        // Listens for screen on and off; onDestroy unregisters the receiver.
        screenReceiver = new ScreenReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, intentFilter);

        stubView = findViewById(R.id.bC);

        // Stores the launch time in seconds.
        long time = System.currentTimeMillis() / 1000;
        PreferenceManager.setLongValue("lastLaunchTime", time);
        // 权限弹窗
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT &&
                !OpsUtils.isOpAllowed(this, 11) && !PreferenceManager.isGuideSettingShown()) {
            PreferenceManager.setGuideSettingShown(true);
            showGuideSettingDialog();
        }

        // The callback shows the tips only when they changed and the activity is not stopped. The
        // manager field is dropped afterwards in every case.
        if (AccountTipsManager.shouldShowTips()) {
            if (accountTipsManager == null) {
                accountTipsManager = new AccountTipsManager();
            }
            accountTipsManager.checkAccountTips(new AccountTipsManager.OnAccountTipsCallback() {
                @Override
                public void onTipsChecked(boolean changed) {
                    if (changed && !isStop) {
                        AccountTipsManager.dismissTips();
                        if (accountTipsManager != null) {
                            accountTipsManager.show(MainActivity.this);
                        }
                    }
                    accountTipsManager = null;
                }
            });
        }
        // 注册弹窗
        if(!UserUtils.isLogin() && PreferenceManager.shouldShowRegistGuide()) {
            ModelRequest<RegistGuideBean> request = new ModelRequest<>(0, HttpConstant.ACTIVITY.popWindowUrl, new ModelRequestListener<RegistGuideBean>() {
                @Override
                public void onAsyncResponse(RegistGuideBean response) {

                }

                @Override
                public void onResponse(RegistGuideBean response) {

                    String url = response.url;
                    PreferenceManager.markRegistGuideRequested();
                    if (!TextUtils.equals(url, PreferenceManager.getRegistGuideUrl())) {
                        PreferenceManager.setRegistGuideUrl(url);
                        if (PreferenceManager.getIntValue("webview_preload_switch", 1) == 1) {
                            WebViewPreLoadHelper.getInstance(MainActivity.this).preload(url);
                        } else {
                            JumpUtils.H5Dialog.openDialog(url)
                                    .setCancelable(false)
                                    .launch();
                        }
                    }
                }

                @Override
                public void onFailure(HttpError error, int errno, String errmsg, RegistGuideBean response) {
                    // Only these three error numbers mark the guide as requested; any other
                    // failure leaves it unmarked.
                    if (errno == 1005 || errno == 1601 || errno == 7053) {
                        PreferenceManager.markRegistGuideRequested();
                    }
                }
            });
            request.addGetParameter("channel", AppEnvLite.getChannel());
            HttpClient.enqueue(request);
        }

        // The push jump runs first, and its data then also moves the tab bar to the matching tab.
        handlePushIntent(getIntent());
        handleTabJump(pendingPushJumpData);
    }

    /**
     * Builds the dialog once with its four lines and confirm text; later calls only show it again.
     * Confirm closes it and opens the app's system settings page; close only dismisses it.
     */
    private void showGuideSettingDialog() {
        if (guideSettingDialog == null) {
            guideSettingDialog = new GuideSettingDialog(this);
            guideSettingDialog.setLine1Text(StringUtils.getFormattedString(R.string.he));
            guideSettingDialog.setLine2Text(StringUtils.getFormattedString(R.string.hb));
            guideSettingDialog.setLine3Text(StringUtils.getFormattedString(R.string.hc));
            guideSettingDialog.setLine4Text(StringUtils.getFormattedString(R.string.hd));
            guideSettingDialog.setConfirmText(StringUtils.getFormattedString(R.string.cg));
            guideSettingDialog.setCanceledOnTouchOutside(false);
            guideSettingDialog.setDismissListener(new GuideSettingDialog.DismissListener() {
                @Override
                public void onConfirm() {
                    guideSettingDialog.dismiss();
                    openAppSettings();
                }

                @Override
                public void onClose() {
                    guideSettingDialog.dismiss();
                }
            });

        }
        guideSettingDialog.show();
    }

    /**
     * Opens this package's details page in system settings, in a new task.
     */
    protected void openAppSettings() {
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        localIntent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivity(localIntent);
    }

    private void bindTabViews() {
        mainTabView = findViewById(R.id.xZ);
        floatActionMenu = findViewById(R.id.ya);
        mainTabView.setTabClickedListener(this);
    }

    /**
     * Switches the floating action menu to mode 2, if the menu exists.
     */
    public void refreshFloatMenu() {
        if (floatActionMenu != null) {
            floatActionMenu.showMode(2);
        }
    }

    /**
     * Event type 0 opens the party tab (8) and type 1 the mine tab (10); other types are ignored.
     * selectTab does not redirect to login itself, but switchTab does for tab 10.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TabEvent event) {
        if (isFinishing() || event == null) {
            return;
        }
        switch (event.eventType) {
            case 0:
                selectTab(8);
                break;
            case 1:
                selectTab(10);
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final GiftCount count) {
        if (isFinishing() || count == null) {
            return;
        }
        if (floatActionMenu != null) {
            floatActionMenu.updateGiftDialog(count);
        }
    }

    /**
     * Replaces the cached bundles with the one under extra key "8", which MainIntent fills with
     * the category. The value may be null. switchTab removes the entries it uses.
     */
    private void cacheTabBundles(Intent intent) {
        pendingBundles.clear();
        if (intent != null) {
            Bundle livBundle = intent.getBundleExtra(String.valueOf(8));
            pendingBundles.put(8, livBundle);
        }
    }

    /**
     * Parses the push JSON and jumps when that yields data. The result, null included, is kept in
     * pendingPushJumpData so a missing push clears any earlier value.
     */
    private void handlePushIntent(Intent intent) {
        if (intent == null) {
            pendingPushJumpData = null;
            return;
        }
        String pushStartMainJson = intent.getStringExtra(PUSH_START_UP_EXTRA);
        BaseJumpData baseJumpData = PushStartUpManager.getInstance().parseJumpData(pushStartMainJson);
        if (baseJumpData != null) {
            PushStartUpManager.getInstance().jumpToPage(this, baseJumpData);
        }
        pendingPushJumpData = baseJumpData;
    }

    /**
     * Example: "10" sets currentTab to 10, "7" is logged and ignored, and "x" fails to parse and
     * is logged by the catch. meTabIndex is read on every non-null intent, even without a tab
     * index.
     */
    private void readTabIndex(Intent intent) {
        try {
            //判断设置默认展示的Tab
            if (intent != null) {
                String tabIndexStr = intent.getStringExtra(TAB_INDEX_EXTRA);
                meTabIndex = intent.getIntExtra(ME_TAB_INDEX_EXTRA, 2);
                if (!TextUtils.isEmpty(tabIndexStr)) {
                    int index = Integer.parseInt(tabIndexStr);
                    switch (index) {
                        case 1:
                        case 2:
                        case 3:
                        case 6:
                        case 8:
                        case 10:
                            currentTab = index;
                            break;
                        default:
                            Log.e(TAG, "onCreate: wrong tabindex extra :" + tabIndexStr);
                            break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "onCreate: wrong tabindex extra", e);
        }
    }

    /**
     * setIntent is never called here, so getIntent() elsewhere still returns the launching intent.
     * Square selection opens tab 6; otherwise the tab read from this intent (or the previous one)
     * is selected.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        LivingLog.logVerboseTagged("MiniMizeTest", "MainActivity onNewIntent A");
        boolean banned = false;
        boolean selectSquareTab = false;
        try {
            banned = intent.getBooleanExtra("banned", false);
            selectSquareTab = intent.getBooleanExtra("selectSquareTab", false);
            try {
                intent.getBooleanExtra("freezed", false);
                intent.getBooleanExtra("refresh", false);
                readTabIndex(intent);
                cacheTabBundles(intent);
            } catch (Exception e) {

            }
        } catch (Exception e) {
        }
        if (selectSquareTab) {
            selectTab(6);
        } else {
            selectTabWithLogin(currentTab);
        }
        // The ban message is split on "#". For "text#3 days", the dialog gets "text" as the
        // message and "3 days" as the time. Without a "#", or without any message, the dialog
        // opens with no extras.
        if (banned) {
            String err = intent.getStringExtra("errmsg");
            if (!TextUtils.isEmpty(err)) {
                String[] messages = err.split("#");
                if (messages != null && messages.length > 1) {
                    ARouter.getInstance().build("/act/app_user_ban_dialog")
                            .withString("app_user_ban_err_msg", messages[0])
                            .withString("app_user_ban_err_time", messages[1]).navigation();
                } else {
                    ARouter.getInstance().build("/act/app_user_ban_dialog").navigation();
                }
            } else {
                ARouter.getInstance().build("/act/app_user_ban_dialog").navigation();
            }

        }
        super.onNewIntent(intent);
        // Refreshes the message providers so the badges match after the activity is brought back.
        NotifyInfoProvider.getInstance().refresh();
        ConversationInfoProvider.getInstance().refresh();
    }

    /**
     * Maps a jump type to a tab: live and feed go to 8, play goes to 6, and system_msg and chat go
     * to 9 with message page 0 or 1. h5, user and any other type leave the tabs alone. It works
     * right after selectTabWithLogin because switchTab commits its transaction at once.
     */
    private void handleTabJump(CommonJumpData jumpData) {
        if (jumpData == null) {
            return;
        }
        if ("h5".equals(jumpData.type)) {
        } else if ("live".equals(jumpData.type)) {
            selectTabWithLogin(8);
        } else if ("user".equals(jumpData.type)) {

        } else if ("system_msg".equals(jumpData.type)) {
            selectTabWithLogin(9);
            if (messageFragment != null) {
                messageFragment.selectPage(0);
            }
        } else if ("chat".equals(jumpData.type)) {
            selectTabWithLogin(9);
            if (messageFragment != null) {
                messageFragment.selectPage(1);
            }
        } else if ("play".equals(jumpData.type)) {
            selectTabWithLogin(6);
        } else if ("feed".equals(jumpData.type)) {
            selectTabWithLogin(8);
        }
    }

    /**
     * Posts an onStart lifecycle event so listeners that track this screen can react.
     */
    @Override
    protected void onStart() {
        ActivityAgent.onTrace("com.bralefen.main.MainActivity","onStart",true);
        super.onStart();
        LifeCycleEventBean eventBean = new LifeCycleEventBean("onStart");
        EventBusManager.getInstance().getEventBus().post(eventBean);
        ActivityAgent.onTrace("com.bralefen.main.MainActivity","onStart",false);
    }

    /**
     * While logged out, the login screen opens only once per instance, thanks to loginRedirected,
     * and the rest of onResume is skipped.
     */
    @Override
    protected void onResume() {
        ActivityAgent.onTrace("com.bralefen.main.MainActivity","onResume",true);
        super.onResume();
        mainTabView.refreshMessageBadge();
        UserLevelManager.getInstance().checkGridData();
        if (!UserUtils.isLogin() && !loginRedirected){
            loginRedirected = true;
            ActivityJumpUtils.jumpLoginActivity(this);
            ActivityAgent.onTrace("com.bralefen.main.MainActivity","onResume",false);
            return;
        }
        // The mine dot is only considered when enabled. A new notice or a positive unread count
        // for this user turns it on.
        boolean hasUnread = false;
        if (PreferenceManager.isMineDotEnabled()) {
            if (PreferenceManager.hasNewMineNotice()) {
                hasUnread = true;
            } else {
                int count = PreferenceManager.getMineUnreadCount(UserUtils.getUserId());
                if (count > 0) {
                    hasUnread = true;
                }
            }
        }
        mainTabView.onMenuClosed(hasUnread && UserUtils.isLogin());
        // Reports whether notifications are enabled as JSON, for example {"notify":"1"}.
        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        boolean isNotificationEnabled = notificationManagerCompat.areNotificationsEnabled();
        Map<String, String> map = new HashMap<>();
        map.put("notify", isNotificationEnabled ? "1" : "0");
        HttpNetHelper.systemPermissionManage(com.alibaba.fastjson.JSONObject.toJSONString(map));
        Upgrade.installPendingApk(this, false);
        // Each of the three pending-jump keys is checked and cleared on its own, so one resume can
        // request the launch dialog up to three times.
        hasPendingJump = PreferenceManagerLite.getBooleanValue("is_new_person", false);
        handlePendingJumpFlag("is_new_person");
        hasPendingJump = PreferenceManagerLite.getBooleanValue(QU_DAO_PLAY_ROOM_EXTRA, false);
        handlePendingJumpFlag(QU_DAO_PLAY_ROOM_EXTRA);
        hasPendingJump = PreferenceManagerLite.getBooleanValue(QU_DAO_OTHER_ACTIVITY_EXTRA, false);
        handlePendingJumpFlag(QU_DAO_OTHER_ACTIVITY_EXTRA);
        ActivityAgent.onTrace("com.bralefen.main.MainActivity","onResume",false);

    }

    /**
     * 清除标记并请求首页弹窗
     *
     * @param key
     */
    private void handlePendingJumpFlag(String key) {
        if (hasPendingJump) {
            PreferenceManagerLite.setBooleanValue(key, false);
            requestAppLaunchDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        // Posts the onStop event before calling the superclass.
        LifeCycleEventBean eventBean = new LifeCycleEventBean("onStop");
        EventBusManager.getInstance().getEventBus().post(eventBean);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final NetWorkBean info) {
        latestNetWork = info;
    }

    /**
     * Undoes what onCreate and initViews set up. The handler's callbacks and the route runnables
     * are removed before the handler is set to null. The singleton listeners are set to null so
     * they stop holding this activity.
     */
    @Override
    protected void onDestroy() {
        LivingLog.logVerboseTagged("MiniMizeTest", "MainActivity onDestroy A");
        NetworkStateManager.getInstance().unregister2(this);
        AppLaunchMgr.getInstance().destroy();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (workerThread != null) {
            workerThread.quit();
        }
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
        if (mainTabView != null) {
            mainTabView.onMenuOpened(false);
            mainTabView = null;
        }
        if (floatActionMenu != null) {
            floatActionMenu = null;
        }
        super.onDestroy();
        if (pendingUserTask != null) {
            pendingUserTask.cancel();
            pendingUserTask = null;
        }

        if (launchTask != null){
            launchTask.cancel();
        }

        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(MainActivity.this);
        }
        WatchesPagerManager.getInstance().clear();
        FrescoImageLoader.getInstance().clearMemoryCache();

        currentFragment = null;
        currentFragment = null;
        if (dialogQueueManager != null) {
            dialogQueueManager.destroy();
        }
        dialogQueueManager = null;
        if (handler != null) {
            handler.removeCallbacks(teenCheckRunnable);
            handler.removeCallbacks(delayedRunnable);
        }
        cancelRouteRunnables();
        handler = null;

        WebViewPreLoadHelper.getInstance(this).release();
        ChatInfoProvider.getInstance().setListener(null);

        NotifyInfoProvider.getInstance().setListener(null);

        ConversationInfoProvider.getInstance().setListener(null);

        CommonJumpUtils.getInstance().setListener(null);

        // Normally drops the cached user. When the flag is false, it is set back to true instead,
        // so the cached user survives this one destroy and is cleared on the next.
        if (PreferenceManagerLite.getBooleanValue("is_clear_user_data", true)) {
            UserUtils.setCachedMe(null);
        } else {
            PreferenceManagerLite.setBooleanValue("is_clear_user_data", true);
        }
        RookieGuideMgr.Companion.getInstance().reset();
        RollNoticeManager.getInstance().destroy();
        EmulatorCheck.getInstance().release();
    }

    /**
     * Type 34 is a ban. It is shown once unless the ban screen is already on top, by restarting
     * this activity with a banned intent, which onNewIntent turns into the ban dialog. Extra JSON
     * data adds the auto-unban flag and the user id, and malformed JSON is skipped. Type 39 exits
     * the account and closes this screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserStateBean userStateBean) {
        if (isFinishing()) {
            return;
        }
        switch (userStateBean.type) {
            case 34: {
                if (bannedShown) {
                    return;
                }
                if (TextUtils.equals(Utils.getTopActivityName(this), "com.bralefen.me.BannedActivity")) {
                    return;
                }
                bannedShown = true;
                Intent intent = new MainIntent().build(this);
                intent.putExtra("banned", true);
                intent.putExtra("type", 0);
                intent.putExtra("errmsg", userStateBean.errmsg);

                if (!TextUtils.isEmpty(userStateBean.data)) {
                    //自动解封
                    try {
                        JSONObject json = new JSONObject(userStateBean.data);
                        boolean isAutoUnforBidden = json.optBoolean("is_auto_unforbidden", false);
                        String uid = json.optString("userid", "");
                        intent.putExtra("is_auto_unforbidden", isAutoUnforBidden);
                        intent.putExtra("userid", uid);
                    } catch (JSONException e) {

                    }
                }
                startActivity(intent);
                WatchesMinimizeManager.Companion.getInstance().quitMinimize();
            }
            break;

            case 39: {
                WatchesMinimizeManager.Companion.getInstance().quitMinimize();
                ToastUtils.showToastText(this, getString(R.string.rp));
                AccountManager.getInstance().exitAccount();
                finish();
            }
            break;
        }

    }

    /**
     * Reacts to user state types. Type 2 (logout) returns to tab 8 and clears the mine badge. Type
     * 20 logs out and asks for login when authentication is needed and errno is neither 0 nor -1,
     * and otherwise fetches the world dialog. Type 35 closes the screen, type 36 reports an avatar
     * sync failure unless stopped, type 41 opens the warning screen and type 45 returns to tab 8.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean user) {
        if (isFinishing()) {
            return;
        }
        switch (user.type) {
            case 1:
                if (user.errno == 0) {
                    bannedShown = false;
                    UserBean.tokenFail = false;
                }
                break;
            case 2:
                bannedShown = false;
                MainObserverCenter.notifyObservers(0, true);
                selectTab(8);
                if (mainTabView != null) {
                    mainTabView.setMineBadgeCount(0);
                    mainTabView.setMineDotVisible(false);
                }
                break;
            case 13:
                if (user.errno != 0) {
                    int leaveStatus = user.errno;
                }
                if (user.errno == 0) {
                    bannedShown = false;
                }
                break;
            case 20:
                if (user.errno != 0 && user.errno != -1 && UserBean.needAuth) {
                    ToastUtils.showToastText(this, StringUtils.getFormattedString(R.string.gZ));
                    UserHttpManager.getInstance().logout(0);
                    ActivityJumpUtils.jumpLoginActivity(this);
                } else {
                    WorldDialogMgr.create().fetchData(this, "live", null);
                }
                break;
            case 35:
                finish();
                break;
            case 36: {
                if (isStop) {
                    return;
                }
                if (user.errno == 0) {
                    HLog.info(TAG, "mefragment modify avator sync userinfo success");
                } else if (user.errno > 0) {
                    ToastUtils.showToastText(this, StringUtils.getFormattedString(R.string.hf));
                }
            }
            break;
            case 41:
                Intent intent = new Intent(this, WraningActivity.class);
                intent.putExtra("errmsg", user.errmsg);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case 45:
                selectTab(8);
                break;
            default:
                break;
        }
    }

    /**
     * Both conversation events only refresh the message badge on the tab bar.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConversationInfoEvent(ConversationInfoEvent event) {
        mainTabView.refreshMessageBadge();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNotifyConversationEvent(NotifyConversationEvent event) {
        mainTabView.refreshMessageBadge();
    }

    /**
     * Push type 158 makes the same call onResume uses to show the mine unread mark.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BasePushMessage basePushMessage) {
        if (isFinishing()) {
            return;
        }
        switch (basePushMessage.mType) {
            case 158:
                mainTabView.onMenuClosed(true);
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MessageBean msg) {
        if (isFinishing()) {
            return;
        }
    }

    /**
     * Delivered on a background thread, so the work here must not touch views.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventAsync(ChangeUserBean changeUserBean) {
        if (isFinishing()) {
            return;
        }
        clearPendingState();
    }

    /**
     * ModifyPrivacyActivity can close this screen by posting a bean with isFinish set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ModifyPrivacyBean bean) {
        if (bean != null && bean.isFinish) {
            finish();
        }
    }

    /**
     * Stores the sign-in state carried by the result.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(AppSignResult result) {
        if (result != null) {
            UserUtils.setHadSignIn(result.getSign());
        }
    }

    private void clearPendingState() {
    }

    /**
     * Tapping the tab that is already shown only plays its selection animation. Tabs 9 and 10
     * return false and open login while logged out. Switching to tab 10 also requests the noble
     * popup. Unknown ids return true without doing anything.
     */
    @Override
    public boolean onTabClicked(int oldTabId, int newTabId) {
        switch (newTabId) {
            case 6:
                if (currentFragment != null && currentFragment == mainFindFragment) {
                    mainTabView.playSelectedAnimation();
                } else {
                    selectTab(6);
                }
                return true;
            case 7:
                if (currentFragment != null && currentFragment == liveMainFragment) {
                    mainTabView.playSelectedAnimation();
                } else {
                    selectTab(7);
                }
                return true;
            case 8:
                EventAgentWrapper.onEvent(this, "home_explore_click");
                if (currentFragment != null && currentFragment == partyFragment) {
                    mainTabView.playSelectedAnimation();
                } else {
                    selectTab(8);
                }
                return true;
            case 9:
                EventAgentWrapper.onEvent(this, "home_explore_click");
                if (!UserUtils.isLogin()) {
                    clearPendingState();
                    ActivityJumpUtils.jumpLoginActivity(this);
                    return false;
                }
                if (currentFragment != null && currentFragment == messageFragment) {
                    mainTabView.playSelectedAnimation();
                } else {
                    selectTab(9);
                }
                return true;
            case 10:
                EventAgentWrapper.onEvent(this, "home_me_click");
                if (!UserUtils.isLogin()) {
                    clearPendingState();
                    ActivityJumpUtils.jumpLoginActivity(this);
                    return false;
                }
                if (currentFragment != null && currentFragment == mineFragment) {
                    mainTabView.playSelectedAnimation();
                } else {
                    selectTab(10);
                    requestNoblePop();
                }
                return true;

            default:
                return true;
        }
    }

    /**
     * Builds intents that reopen this activity. The tab index goes in as a string, and the
     * category goes in as a bundle under key "8", which cacheTabBundles reads.
     */
    public static class MainIntent {
        private boolean banned;
        private String tabIndex;
        private String category;

        public MainIntent setBanned(boolean banned) {
            this.banned = banned;
            return this;
        }

        public MainIntent setTabIndex(String tabIndex) {
            this.tabIndex = tabIndex;
            return this;
        }

        public MainIntent setCategory(String category) {
            this.category = category;
            return this;
        }


        public Intent build(Context context) {
            Intent intent = new Intent(context, MainActivity.class);
            if (!TextUtils.isEmpty(tabIndex)) {
                intent.putExtra(TAB_INDEX_EXTRA, tabIndex);
            }
            if (!TextUtils.isEmpty(category)) {
                Bundle bundle = new Bundle();
                bundle.putString("category", category);

                intent.putExtra(String.valueOf(8), bundle);
            }
            // A banned intent only brings the existing instance forward. Any other intent clears
            // the activities above it and reuses the instance; from a non-Activity context it also
            // needs NEW_TASK, as Android requires.
            if (banned) {
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            } else {
                if (context instanceof Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                }
            }
            return intent;
        }
    }




    /**
     * Shows one tab's fragment. Each case looks up the fragment by its tag, hides the current one,
     * adds it when missing or shows it otherwise, and makes it current. The enter and exit
     * animations follow the direction: 8 to 10 uses F and G, 10 to 8 uses H and I, and the same id
     * uses none.
     */
    public void switchTab(int tabId) {
        int lastTabId = currentTab;
        currentTab = tabId;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (tabId > lastTabId) {
            ft.setCustomAnimations(R.anim.F, R.anim.G);
        } else if (tabId < lastTabId) {
            ft.setCustomAnimations(R.anim.H, R.anim.I);
        }
        switch (currentTab) {
            case 6:
                // While logged out, the login screen opens and the method returns before
                // committing, so the tab on screen stays as it was.
                if (!UserUtils.isLogin()) {
                    ActivityJumpUtils.jumpLoginActivity(this);
                    return;
                }
                // 切换下单tab
                mainFindFragment = (MainFindFragment) fragmentManager.findFragmentByTag("MainFindFragment");
                hideCurrentFragment(ft, mainFindFragment);
                if (mainFindFragment == null) {
                    mainFindFragment = MainFindFragment.newInstance(pendingBundles.get(6));
                    ft.add(R.id.yi, mainFindFragment, "MainFindFragment");
                } else {
                    ft.show(mainFindFragment);
                }
                pendingBundles.remove(6);
                setCurrentFragment(mainFindFragment);
                EventAgentWrapper.onEvent(this, "switch_place_order_tab");
                break;
            case 7:
                if (!UserUtils.isLogin()) {
                    ActivityJumpUtils.jumpLoginActivity(this);
                    return;
                }
                liveMainFragment = (LiveMainFragment)fragmentManager.findFragmentByTag("live_main_fragment");
                hideCurrentFragment(ft, liveMainFragment);
                if (liveMainFragment == null) {
                    liveMainFragment = LiveMainFragment.newInstance();
                    ft.add(R.id.yi, liveMainFragment, "live_main_fragment");
                } else {
                    ft.show(liveMainFragment);
                }
                pendingBundles.remove(8);
                setCurrentFragment(liveMainFragment);
                break;
            case 8:
                if (!UserUtils.isLogin()) {
                    ActivityJumpUtils.jumpLoginActivity(this);
                    return;
                }
                partyFragment = (PartyNewMainFragment) fragmentManager.findFragmentByTag("find_main_fragment");
                hideCurrentFragment(ft, partyFragment);
                if (partyFragment == null) {
                    partyFragment = PartyNewMainFragment.newInstance();
                    ft.add(R.id.yi, partyFragment, "find_main_fragment");
                } else {
                    ft.show(partyFragment);
                }
                pendingBundles.remove(8);
                setCurrentFragment(partyFragment);
                break;
            case 9:
                if (!UserUtils.isLogin()) {
                    ActivityJumpUtils.jumpLoginActivity(this);
                    return;
                }
                messageFragment = (MessageNewTabFragment) fragmentManager.findFragmentByTag("square_fragment");
                hideCurrentFragment(ft, messageFragment);
                if (messageFragment == null) {
                    messageFragment = MessageNewTabFragment.newInstance(new Bundle());
                    ft.add(R.id.yi, messageFragment, "square_fragment");
                } else {
                    ft.show(messageFragment);
                }
                setCurrentFragment(messageFragment);
                if (mainTabView != null) {
                    mainTabView.onMenuOpened(false);
                }
                EventAgentWrapper.onEvent(this, "switch_message_tab");
                break;
            case 10:
                if (!UserUtils.isLogin()) {
                    ActivityJumpUtils.jumpLoginActivity(this);
                    EventAgentWrapper.onEvent(AppEnv.getAppContext(),"pelmevio_register_click_my");
                    return;
                }
                mineFragment = (MineFragment) fragmentManager.findFragmentByTag("mine_tag_fragment");
                hideCurrentFragment(ft, mineFragment);
                if (mineFragment == null) {
                    // The mine fragment starts with the tab bar's current dot, check-in flag,
                    // unread count and requested sub-tab. meTabIndex is then reset to -1 so later
                    // switches do not apply it again.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("msgIndicatorState", mainTabView.mineDotShown);
                    bundle.putBoolean("key_checkin_indicator_state", mainTabView.flagN);
                    bundle.putInt("msgUnreadCount", mainTabView.mineBadgeCount);
                    bundle.putInt("selectTabIndex", meTabIndex);
                    mineFragment = MineFragment.newInstance(bundle);
                    ft.add(R.id.yi, mineFragment, "mine_tag_fragment");
                } else {
                    ft.show(mineFragment);
                }
                setCurrentFragment(mineFragment);
                if (mainTabView != null) {
                    mainTabView.onMenuOpened(false);
                }
                meTabIndex = -1;
                EventAgentWrapper.onEvent(this, "switch_mine_tab");
                break;
            default:
                break;
        }
        // Commits right away, so fragment fields such as messageFragment can be used straight
        // after this returns. The state-loss variant also works after the state has been saved.
        ft.commitNowAllowingStateLoss();
    }

    /**
     * Nothing is hidden when the target is already the current fragment, so selecting the same tab
     * again does not hide the fragment that should stay visible.
     */
    private void hideCurrentFragment(FragmentTransaction ft, BaseFragment fragment) {
        if (currentFragment != null && currentFragment != fragment) {
            ft.hide(currentFragment);
        }
    }

    /**
     * Each switch also asks UrgentActivityManager to check for an urgent activity.
     */
    private void setCurrentFragment(BaseFragment fragment) {
        currentFragment = fragment;
        UrgentActivityManager.getInstance().checkUrgentActivity(false);
    }

    /**
     * While logged out, a request for tab 10 becomes tab 8 and opens login. For example,
     * selectTabWithLogin(10) shows tab 8 and starts the login screen.
     */
    public void selectTabWithLogin(int tabIndex) {
        if (tabIndex == 10 && !UserUtils.isLogin()) {
            tabIndex = 8;
            ActivityJumpUtils.jumpLoginActivity(this);
        }
        mainTabView.setCurrentTab(tabIndex);
        switchTab(tabIndex);
    }

    /**
     * Runs each request code's own handling and then passes the result to the guest manager while
     * logged out. Request 2001 fetches the world dialog whether it was accepted or cancelled, and
     * request 1001 logs out unless it returned RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == Config.WEIBO_SDK_REQUEST_CODE) {
            AuthManager authManager = getAuthManager();
            authManager.onWeiboActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 2001) {
            if (resultCode == Activity.RESULT_OK) {
                WorldDialogMgr.create().fetchData(this, "live", null);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                WorldDialogMgr.create().fetchData(this, "live", null);
            }
        } else if (requestCode == 1001) {
            if (resultCode != RESULT_OK) {
                UserHttpManager.getInstance().logout(0);
            }
        }
        // Once this request returns successfully, the pending APK install is
        // tried again.
        if (resultCode == RESULT_OK && requestCode == 1900) {
            Upgrade.installPendingApk(this, false);
        }
        if (requestCode == REQUEST_CODE_REFRESH && resultCode == Activity.RESULT_OK) {
            requestAppLaunchDialog();
        }
        if (requestCode == REQUEST_CODE_DIALOG_QUEUE && resultCode == Activity.RESULT_OK && dialogQueueManager != null) {
            dialogQueueManager.showRookieGuide();
        }
        // The category picked among all tags is selected in the explore tabs that asked for it.
        if (requestCode == REQUEST_CODE_ALL_TAGS && resultCode == Activity.RESULT_OK && data != null) {
            // Every ExploreTagContainerFragment currently attached is offered the category.
            TitleCategoryBean category = data.getParcelableExtra("category");
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                if (fragment instanceof ExploreTagContainerFragment) {
                    ((ExploreTagContainerFragment) fragment).selectCategoryIfPresent(category);
                }
            }
        }
        // The guest manager only gets results while the user is logged out.
        if (!UserUtils.isLogin()) {
            YouKeManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * Opens the list of every category; the one picked comes back through onActivityResult.
     */
    public void showAllTags(TitleCategoryBean[] categories) {
        // The tags go in as a parcelable array under "tags".
        Intent intent = new Intent(this, AllCategoryActivity.class);
        intent.putExtra("tags", categories);
        startActivityForResult(intent, REQUEST_CODE_ALL_TAGS);
    }

    /**
     * Maps the auth channel to a source string ("sina" or "wx"; other channels give an empty
     * string). After a token failure the active request goes through UserNetHelper with a params
     * object; otherwise UserHttpManager sends it. An auth error logs out, shows a toast and opens
     * login, and a cancel logs out and shows a toast.
     */
    private AuthListener authListener = new AuthListener() {
        @Override
        public void onAuthSuccess(String data, String type, AuthManager.AuthChannel authChannel) {
            String source = "";
            switch (authChannel) {

                case WEIBO:
                    source = "sina";
                    break;
                case WEIXIN:
                    source = "wx";
                    break;
                default:
                    break;
            }

            if (UserBean.tokenFail) {
                UserRequestActiveParams params = new UserRequestActiveParams();
                params.rid = data;
                params.source = source;
                params.code = type;
                UserNetHelper.requestActive(params, null);
            } else {
                UserHttpManager.getInstance().requestActive(data, source, type, "", "", "", "", null);
            }
        }

        @Override
        public void onAuthError(String data, String rid, AuthManager.AuthChannel authChannel) {
            ToastUtils.showToastText(MainActivity.this, StringUtils.getFormattedString(R.string.gZ));
            UserHttpManager.getInstance().logout(0);
            ActivityJumpUtils.jumpLoginActivity(MainActivity.this);
        }

        @Override
        public void onAuthCancel() {
            UserHttpManager.getInstance().logout(0);
            ToastUtils.showToastText(MainActivity.this, StringUtils.getFormattedString(R.string.gZ));
        }
    };

    /**
     * Back first closes an open float menu. Next, a deep-link launch that was not handled returns
     * to the caller. Otherwise leaving needs two presses within 2000 ms: a press at 0 ms shows the
     * toast, a press at 1500 ms exits, and a press at 2500 ms shows the toast again and restarts
     * the window.
     */
    @Override
    public void onBackPressed() {
        if (floatActionMenu != null && floatActionMenu.isMenuVisible()) {
            floatActionMenu.hide();
            return;
        }

        if (BaseDeepLinkManager.isDeepLinkLaunch() && !BaseDeepLinkManager.isDeepLinkHandled() && mBaseActivityManager != null) {
            mBaseActivityManager.returnToCaller();
            return;
        }

        if (lastBackPressTime == 0) {
            lastBackPressTime = System.currentTimeMillis();
            ToastUtils.showToastWithDuration(getApplicationContext(), StringUtils.getFormattedString(R.string.ha), true);
        } else {
            if (System.currentTimeMillis() - lastBackPressTime < 2000) {
                //保存上传埋点
                DirAndUploadUtils.getInstance().uploadLogs(30);
                //清除画中画
                WatchesMinimizeManager.Companion.getInstance().quitMinimize();
                super.onBackPressed();
            } else {
                lastBackPressTime = System.currentTimeMillis();
                ToastUtils.showToastWithDuration(getApplicationContext(), StringUtils.getFormattedString(R.string.ha), true);
            }
        }
    }

    /**
     * Unlike selectTabWithLogin, this does not move tab 10 to 8 for logged-out users; switchTab
     * still redirects them to login.
     */
    public void selectTab(int tabIndex) {
        mainTabView.setCurrentTab(tabIndex);
        switchTab(tabIndex);
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an existing instance, which receives the call in
     * onNewIntent.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Route runnables scheduled so far, kept so onDestroy can cancel them.
     */
    private List<SendRouteRunnable> routeRunnables = new ArrayList<>();

    /**
     * Privacy version sent when none is stored for this user.
     */
    private String privacyVersion = "20211214";
    private AccountTipsManager accountTipsManager = null;
    /**
     * Start-up bundles for tab fragments, keyed by tab id.
     */
    private Map<Integer, Bundle> pendingBundles = new HashMap<>();

    /**
     * Makes sure onResume opens the login screen once per instance while logged out.
     */
    boolean loginRedirected = false;

    /**
     * Fetches page "1" with 20 items and keeps only the items that are live. With none live, the
     * cached user is dropped. A non-empty list then asks for the rookie guide. A null response or
     * a failure also drops the cached user and asks for the guide, while an empty list requests
     * nothing.
     */
    private void requestMomentList(String cateType, String momentCateId, String tag_id) {
        HttpNetHelper.momentList("1", "20", cateType, momentCateId, tag_id,
                new ModelRequestListener<DynamicTypeBean>() {
                    @Override
                    public void onAsyncResponse(DynamicTypeBean response) {

                    }

                    @Override
                    public void onResponse(DynamicTypeBean response) {
                        if (response != null) {
                            momentTypeBean = response;
                            List<DynamicStreamBean> list = momentTypeBean.getList();
                            if (list != null && list.size() > 0) {
                                for (DynamicStreamBean streamBean : list) {
                                    if (streamBean.live != null) {
                                        //直播中才增加
                                        momentStreams.add(streamBean);
                                    }
                                }
                                if (momentStreams.size() == 0) {
                                    UserUtils.setCachedMe(null);
                                }
                                AppLaunchMgr.getInstance().requestRookieGuide(MainActivity.this, null);
                            }
                        } else {
                            UserUtils.setCachedMe(null);
                            AppLaunchMgr.getInstance().requestRookieGuide(MainActivity.this, null);
                        }

                    }

                    @Override
                    public void onFailure(HttpError error, int errno, String errmsg, DynamicTypeBean response) {
                        UserUtils.setCachedMe(null);
                        AppLaunchMgr.getInstance().requestRookieGuide(MainActivity.this, null);
                    }
                });
    }

    /**
     * Live moments collected by requestMomentList and cleared by the moment jump once used.
     */
    private List<DynamicStreamBean> momentStreams = new ArrayList<>();


    /**
     * For request 1900, a granted permission installs the pending APK. A refusal shows the
     * unknown-sources dialog on Android O and later, and does nothing on older versions.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1900) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Upgrade.installPendingApk(this, false);
            } else {
                //没有获取权限提示用户开启安装应用权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Upgrade.showUnknownSourceDialog(this);
                }
            }
        }
    }

    @Override
    public void onRestart() {
        ActivityAgent.onTrace("com.bralefen.main.MainActivity","onRestart",true);
        super.onRestart();
        ActivityAgent.onTrace("com.bralefen.main.MainActivity","onRestart",false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        ActivityAgent.onTrace("com.bralefen.main.MainActivity","onWindowFocusChanged",true);
        super.onWindowFocusChanged(hasFocus);
    }
}
