/*
 * Runs the screen shown before a live broadcast starts: the streamer sets a title, cover, channel,
 * tags, location, share target and privacy mode, and a start press runs a chain that ends in
 * launching a live activity. The start path is onClick or the long-press listener, then
 * showShareConfirm, startLiveCheck and checkSessionAndWait. When no sn exists yet, createSession
 * asks CreateRecorderSession for one, and handleMessage resumes startLiveCheck once it arrives.
 * startByMode then either shares first, finishing through shareListener or onResume into
 * onShareFinished, or goes straight to beginLive, which packs sn, rtmpUrl, title, location,
 * channel label and secretLive into the intent. Clicks, activity results, handler messages and
 * network callbacks all mutate shared fields, and AutoRotateHelper re-lays out views when the
 * orientation changes.
 */
package com.bralefen.live;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rallavel.lib.asocial.auth.AuthManager;
import com.rallavel.lib.asocial.constant.Config;
import com.rallavel.lib.asocial.share.ShareListener;
import com.rallavel.lib.asocial.share.ShareManager;
import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.LogManager;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragment;
import com.bralefen.base.WeakHandler;
import com.bralefen.base.YouKeManager;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.detail.ActivityRotateHelper;
import com.bralefen.detail.refactor.livefeature.gift.GiftUtil;
import com.bralefen.detail.view.DownloadIndicator;
import com.bralefen.dialog.CustomDialogConfirm;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dialog.DownloadIndicatorDialog;
import com.bralefen.dialog.ProgressDialog;
import com.bralefen.dynamicloader.DynamicLoadListener;
import com.bralefen.dynamicloader.DynamicLoaderMgr;
import com.bralefen.dynamicloader.FilesWishList;
import com.bralefen.env.AppEnvLite;
import com.bralefen.imagepicker.gallery.GalleryActivity;
import com.bralefen.live.config.HardwareSupport;
import com.bralefen.live.hard.HardLiveActivity;
import com.bralefen.live.hard.HardLiveLandActivity;
import com.bralefen.live.hard.HardLiveReverseLandActivity;
import com.bralefen.live.hd.BeautyLayout;
import com.bralefen.live.landsidebar.LiveBeautySidebar;
import com.bralefen.live.tips.PrepareLocationTips;
import com.bralefen.live.tips.PrepareShareTips;
import com.bralefen.live.tips.PrepareTopTips;
import com.bralefen.live.view.DrawableAutoCenterButton;
import com.bralefen.location.Location;
import com.bralefen.location.Map360;
import com.bralefen.main.message.chatlist.MessageUtils;
import com.bralefen.main.prepare.CreateRecorderSession;
import com.bralefen.main.prepare.PrepareLivingBean;
import com.bralefen.main.prepare.PreparePhotoBean;
import com.bralefen.main.prepare.PreparePhotoUploadManager;
import com.bralefen.main.prepare.ShareBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceCacheManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PrivilegeManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpClientNative;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.secretlive.SecretLiveBean;
import com.bralefen.secretlive.SecretLiveChooseDialog;
import com.bralefen.share.ShareContentBuilder;
import com.bralefen.share.ShareInfo;
import com.bralefen.share.ShareOperation;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.tagging.SelectPrepareLiveTagActivity;
import com.bralefen.tagging.bean.Tag;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.bean.UserBean;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.view.IndicatorLayout;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * The fragment is its own click listener for every id handled in onClick, its own WeakHandler
 * target through handleMessage, the download listener for the start button's resource download
 * (onFinished, onFailure3), and the receiver of picked locations through onLocationSelected.
 */
public class PrepareLiveFragment extends BaseFragment implements View.OnClickListener, WeakHandler.IHandler,
        DownloadIndicatorDialog.DownloadListener, PrepareLiveLocationMenu.OnLocationSelectListener {
    /**
     * Appended to HttpConstant.liveHost in PrivacyLivePermissionChecker.bindPrivacyView to ask the
     * server whether the privacy control may be shown.
     */
    private static final String PRIVACY_CAN_START_PATH = "/privacy/canStart";
    /**
     * startMode values; startByMode compares against LONG_PRESS_MODE, and every other value takes
     * the default start path with its login and cover checks.
     */
    private static final String LONG_PRESS_MODE = "long";
    private static final String DEFAULT_MODE = "default";
    /**
     * The two values startLiveType takes in this code; createSession throws IllegalStateException
     * for any other value, and beginLive's switch picks the activity from these two.
     */
    private static final int LIVE_TYPE_SOFT = 0;
    private static final int LIVE_TYPE_HARD = 2;
    /**
     * Request codes for pickers launched through getActivity().startActivityForResult, so their
     * results reach the activity and come back here only through handleActivityResult.
     */
    public static final int REQUEST_CODE_TAG = 101;
    public static final int REQUEST_CODE_CHANNEL = 102;
    public static final String EXTRA_IS_OUTSIDE = "is_outside";
    /**
     * Holds the last used share channel key, or SHARE_EMPTY_VALUE when the streamer started
     * without sharing; written in onShareFinished and read back by initDefaultShare.
     */
    public static final String PREF_DEFAULT_SHARE = "prepare_default_share";
    public static final String SHARE_EMPTY_VALUE = "empty";
    /**
     * Share outcome flag: onCreateView resets it to -1, and shareListener writes 1 on success, 0
     * on error and 2 on cancel; onResume treats any value other than -1 as a finished share for
     * the "weixin" and "circle" channels.
     */
    public static final String PREF_SHARE_STATUS = "share_status";
    public static final String PREF_DEFAULT_CHANNEL = "default_live_channel";
    private static final String LOG_TAG = "dev-prepare";
    /**
     * These share texts are resolved once when the class loads, through StringUtils, not per
     * fragment instance.
     */
    private static final String TITLE_HINT
            = StringUtils.getString(R.string.live_title_edit_hint_string, new Object[0]);
    private static final String SHARE_CONTENT_WEIBO
            = StringUtils.getString(R.string.live_share_content_weibo, new Object[0]);
    private static final String SHARE_CONTENT_WECHAT
            = StringUtils.getString(R.string.live_share_content_wechat, new Object[0]);
    private static final String SHARE_CONTENT_WECHAT_CIRCLE
            = StringUtils.getString(R.string.live_share_content_wechat_circle, new Object[0]);
    private static final String SHARE_CONTENT_QQ
            = StringUtils.getString(R.string.live_share_content_qq, new Object[0]);
    private static final String SHARE_CONTENT_QZONE
            = StringUtils.getString(R.string.live_share_content_qzone, new Object[0]);
    private static final int REQUEST_CODE_PIC = 100;
    private ViewGroup rootView;
    /**
     * 关闭按钮
     */
    private ImageView closeButton;
    /**
     * 开播按钮
     */
    private DownloadIndicator beginLiveButton;
    /**
     * 美颜按钮
     */
    private DrawableAutoCenterButton beautyButton;
    /**
     * 切换直播方向按钮
     */
    private ImageView orientationButton;
    /**
     * 直播布局
     */
    private RelativeLayout liveLayout;

    /**
     * 顶部布局
     */
    private View topLayout;

    /**
     * 底部布局
     */
    private View bottomLayout;

    /**
     * 主播封面图片
     */
    private SimpleDraweeView coverImage;

    /**
     * 切换前后摄像头按钮
     */
    private View rotateButton;

    /**
     * 封面相机图标
     */
    private ImageView cameraIcon;

    /**
     * 切换分享到新浪微博图标按钮
     */
    private ImageView weiboIcon = null;
    /**
     * 切换分享到微信图标按钮
     */
    private ImageView wechatIcon = null;
    /**
     * 切换分享到朋友圈图标按钮
     */
    private ImageView wechatCircleIcon = null;
    /**
     * 切换分享到QQ图标按钮
     */
    private ImageView qqIcon = null;
    /**
     * 切换分享到QQ空间图标按钮
     */
    private ImageView qzoneIcon = null;

    /**
     * Receives onPrepareStart from the rotate button, onPrepareSuccess on close and after a
     * launch, onPrepareFailed just before beginLive starts the live activity, and
     * onPrepareProgress for beauty values; onDestroy nulls it so late handler messages skip it.
     */
    private OnPrepareLiveCallback prepareCallback;
    private AuthManager authManager;
    private Map360 map360;

    /**
     * Gates location tips and the popup tips posted from onResume.
     */
    private boolean showTipsEnabled;
    /**
     * Once true, handleMessage releases the recorder and drops every message, and
     * handleActivityResult and uploadCallback return at once.
     */
    private boolean finished;
    /**
     * Set by beginLive so a second call returns early; onDestroy keeps the recorder session when
     * it is true.
     */
    private boolean liveStarting = false;
    private boolean frontCamera = true;
    /**
     * Empty until handleMessage reads it from recorderSession on message 11; hasSessionSn tests
     * it, so an empty sn sends both session checks into createSession.
     */
    private String sn = "";

    public void setShowTipsEnabled(boolean enabled) {
        showTipsEnabled = enabled;
    }

    public void setFrontCamera(boolean enabled) {
        frontCamera = enabled;
    }

    public void setPrepareCallback(OnPrepareLiveCallback callback) {
        prepareCallback = callback;
    }

    public void setFinished(boolean value) {
        finished = value;
    }

    /**
     * Lock object for the double-checked creation in getAuthManager.
     */
    private Object authLock = new Object();

    /**
     * Builds the AuthManager on first use and returns that same instance afterwards;
     * handleActivityResult uses it for the WEIBO_SDK_REQUEST_CODE and 11101 results.
     */
    private AuthManager getAuthManager() {
        if (authManager == null) {
            synchronized (authLock) {
                if (authManager == null) {
                    authManager = new AuthManager(getActivity());
                }
            }
        }
        return authManager;
    }

    private boolean locationTipsShown;
    private PrepareLocationTips locationTips;

    /**
     * Shows the location hint at most once per view creation, because onCreateView resets
     * locationTipsShown and this method sets it before showing; showTipsEnabled must also be true.
     */
    public void showLocationTips() {
        if (!locationTipsShown && showTipsEnabled) {
            locationTipsShown = true;
            if (locationTips == null) {
                // The hint's setting action opens the system app-details screen for a fixed
                // package; a failed startActivity is caught and printed so the tap has no effect
                // instead of crashing.
                locationTips = new PrepareLocationTips(getActivity(), new PrepareLocationTips.OnSettingClick() {
                    @Override
                    public void onSettingClick(View view) {
                        try {
                            Intent intent = new Intent();
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", "com.bralefen", null);
                            intent.setData(uri);
                            startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            try {
                locationTips.show(locationIcon);
                // Hides the hint after 3000 ms unless setFinished(true) was called meanwhile; the
                // show and the scheduling share one try block, so an exception in show skips the
                // auto-dismiss too.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!finished && locationTips != null) {
                            locationTips.dismiss();
                        }
                    }
                }, 3000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private CustomDialogNew locationCloseDialog;

    /**
     * 关闭定位确认框
     */
    private void showExitLocationDialog() {
        if (locationCloseDialog == null) {
            locationCloseDialog = new CustomDialogNew(getActivity());
        }
        locationCloseDialog.setTitle(StringUtils.getString(R.string.prompt, new Object[0]));
        locationCloseDialog.setContent(StringUtils.getString(
                R.string.live_close_position_nearby_live_reduce_attendance, new Object[0]));
        locationCloseDialog.setCancelText(StringUtils.getString(R.string.cancel, new Object[0]));
        locationCloseDialog.setOkText(StringUtils.getString(R.string.confirm, new Object[0]));
        locationCloseDialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void Trigger(Object tag) {
            }

            @Override
            public void onCLickOk() {
                locationEnabled = false;
                locationCloseDialog.dismiss();
                refreshLocation();
            }

            @Override
            public void onClickCancel() {
                locationEnabled = true;
                locationCloseDialog.dismiss();
            }

            public void onOtherClick(Object obj) {
            }
        });
        locationCloseDialog.show();
    }

    /**
     * 定位图标
     */
    private ImageView locationIcon;

    /**
     * 定位文字
     */
    private TextView locationText;

    /**
     * 连麦按钮
     */
    private ImageView linkIcon;

    /**
     * 频道布局
     */
    private RelativeLayout channelLayout;

    /**
     * 频道图标
     */
    private SimpleDraweeView channelIcon;

    /**
     * 频道文字
     */
    private TextView channelText;

    /**
     * hasTags is set by handleTopicResult and decides whether showTags fills the three tag views.
     */
    private boolean hasTags;
    /**
     * Sent as "needsavelabel" by beginLive unless livingBean carries its own label; changed
     * through setLabelInfo.
     */
    private boolean needSaveLabel = true;
    /**
     * Channel name from setLabelInfo; onViewCreated passes it to selectChannel, which falls back
     * to channelInfo.checked when it is empty.
     */
    private String selectedChannelName = null;

    /**
     * 频道列表，选中频道,装载频道标签的数组
     */
    private LiveChannelInfo channelInfo;
    private LiveChannelItem selectedChannel;
    private ArrayList<String> labels;

    /**
     * True when ShareManager reports the "weixin" app installed; initDefaultShare only falls back
     * to "circle" when this holds.
     */
    private boolean shareEnabled = false;
    private boolean pendingFlag = false;
    /**
     * Number of lives below which sharing to "circle" is preselected, read from preferences with a
     * default of 5. With the default, a streamer with 4 past lives gets "circle" preselected and
     * one with 5 gets no share.
     */
    private int startLiveShareThreshold = PreferenceManager.getInt("start_live_share", 5);

    /**
     * 直播标题输入框
     */
    private EditText titleInput = null;
    private View topicLayout;
    private TextView tag1View;
    private TextView tag2View;
    private TextView tag3View;
    private HorizontalScrollView tagScrollView;
    private LinearLayout tagLayout;
    private TextView addTagButton;
    private LinearLayout shareLayout;
    /**
     * Margins and widths for the share and operation layouts, read from resources in initViews and
     * applied by AutoRotateHelper.updateLayoutForOrientation on each orientation switch.
     */
    private int shareMarginTopPort;
    private int shareMarginTopLand;
    private View operationLayout;
    private int operationMarginTopPort;
    private int operationMarginTopLand;
    private int operationMarginLeft;
    private int operationMarginRight;
    private int operationWidthPort;
    private int operationWidthLand;

    private TextView gameLinkText;
    private TextView toastText;

    private String locationName;

    /**
     * rtmpUrl and usign come from the session in handleMessage and are passed unchanged to the
     * live activity as "RTMP" and "USIGN".
     */
    private String rtmpUrl = "";
    private String usign = "";
    /**
     * Share channel key: "weibo", "weixin", "circle", "qq", "qzone" or empty for no share; doShare
     * maps the key to a ShareManager.ShareChannel.
     */
    private String shareChannel = "";

    /**
     * Created on the first createSession call and kept; its results come back as handler messages.
     */
    private CreateRecorderSession recorderSession = null;
    /**
     * Blocks repeated session requests: createSession clears it before asking and handleMessage
     * sets it back on every message it handles.
     */
    private boolean sessionRequestable = true;

    private ShareInfo shareInfo = new ShareInfo();
    private String shareContent;
    /**
     * Set when the streamer chose to wait for the cover upload; uploadCallback reads it to decide
     * whether to press the start button again when the upload ends.
     */
    private AtomicBoolean pendingCoverUpload = new AtomicBoolean(false);
    /**
     * True from startShareThenLive until the share ends; whichever of shareListener or onResume
     * sees it first clears it and calls onShareFinished, so the start runs once.
     */
    private AtomicBoolean pendingShare = new AtomicBoolean(false);
    private ShareOperation shareOperation = new ShareOperation();

    private String startMode = DEFAULT_MODE;

    /**
     * Package-private so the long-press listener and checkHardwareLive can switch it; starts as
     * LIVE_TYPE_HARD.
     */
    int startLiveType = LIVE_TYPE_HARD;
    DisplayMetrics displayMetrics;

    private ProgressDialog progressDialog = null;
    private CustomDialogNew uploadWaitDialog = null;
    private PopupWindow channelTipPopup = null;
    private boolean channelTipShown = false;
    /**
     * Preference cache key for the last accepted title; initViews restores it into titleInput and
     * checkTitle writes it.
     */
    private String titleCacheKey = "title_cache";
    private CustomDialogConfirm confirmDialog;
    private ActivityRotateHelper rotateHelper;
    private AutoRotateHelper autoRotateHelper;

    /**
     * Each outcome records PREF_SHARE_STATUS and, if a start is waiting on the share, continues
     * the start; failure and cancel still go on to start the live.
     */
    private ShareListener shareListener = new ShareListener() {
        @Override
        public void onSuccess(Object object, ShareManager.ShareChannel channel) {
            PreferenceManager.putInt(PREF_SHARE_STATUS, 1);
            if (pendingShare.get()) {
                pendingShare.set(false);
                onShareFinished();
            }
        }

        @Override
        public void onError(String message, String error) {
            PreferenceManager.putInt(PREF_SHARE_STATUS, 0);
            if (pendingShare.get()) {
                pendingShare.set(false);
                onShareFinished();
            }
        }

        @Override
        public void onCancel() {
            PreferenceManager.putInt(PREF_SHARE_STATUS, 2);
            if (pendingShare.get()) {
                pendingShare.set(false);
                onShareFinished();
            }
        }
    };
    /**
     * Set by readArguments when the launching orientation was landscape or reverse landscape;
     * updateLayoutForOrientation consumes it once to skip the landscape-channel toast.
     */
    private boolean suggestedLandscape = false;
    private PrepareTopTips topTips;
    private SecretLiveChooseDialog secretDialog = null;
    private PrepareShareTips shareTips;
    private PrepareLiveLocationMenu locationMenu;
    private CustomDialogNew tipDialog;
    private ArrayList<Tag> topicTags;

    /**
     * Request counter for fetchAnchorInfo; it rises once per request and once more per failure,
     * and a successful non-null response resets it.
     */
    int fetchRetryCount = 0;

    public PrepareLiveFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_prepare_live, container, false);
        shareEnabled = ShareManager.isWeixinInstalled(getActivity());
        displayMetrics = getResources().getDisplayMetrics();
        displayMetrics = getResources().getDisplayMetrics();
        PreferenceManager.putInt(PREF_SHARE_STATUS, -1);
        readArguments();
        initViews();
        initDefaultShare();
        initTitleHint();
        channelInfo = LiveChannelManager.getInstance().getChannelInfo();
        shareOperation.setShareListener(shareListener);
        initDefaultChannel();
        locationEnabled = true;
        locationTipsShown = false;
        // PK mode hides the top, operation and bottom layouts, clears any share channel so no
        // share dialog appears, and presses the start button itself after 2000 ms.
        if (isPkMode()) {
            if (topLayout.getVisibility() != View.INVISIBLE) {
                topLayout.setVisibility(View.INVISIBLE);
            }
            if (operationLayout.getVisibility() != View.INVISIBLE) {
                operationLayout.setVisibility(View.INVISIBLE);
            }
            if (bottomLayout.getVisibility() != View.INVISIBLE) {
                bottomLayout.setVisibility(View.INVISIBLE);
            }

            if (!shareChannel.isEmpty()) {
                shareChannel = "";
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    beginLiveButton.performClick();
                }
            }, 2000);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initRotateHelpers();
        selectChannel(selectedChannelName);
        showChannelTip(view);
    }

    /**
     * 频道新手引导
     */
    private void showChannelTip(final View rootView) {
        // The tip is shown through MSG_SHOW_CHANNEL_TIP one second later; PK mode never shows it.
        if (ChannelTipManager.getInstance().shouldShowTip()) {
            if (isPkMode()) {
                return;
            }
            handler.sendEmptyMessageDelayed(MSG_SHOW_CHANNEL_TIP, 1000);
        }
    }

    /**
     * Picks the channel by name, using channelInfo.checked when the name is empty. A match is
     * stored in selectedChannel and persisted under PREF_DEFAULT_CHANNEL; with no match
     * selectedChannel keeps its earlier value. The view is refreshed either way.
     */
    private void selectChannel(String name) {
        if (TextUtils.isEmpty(name)) {
            name = channelInfo != null ? channelInfo.checked : null;
        }

        if (channelInfo != null && channelInfo.list != null && name != null) {
            for (LiveChannelItem channelItem : channelInfo.list) {
                if (name.equals(channelItem.cname)) {
                    selectedChannel = channelItem;
                    PreferenceManager.putString(PREF_DEFAULT_CHANNEL, selectedChannel.cname);
                    break;
                }
            }
        }
        refreshChannelView();
    }

    /**
     * Shows the "not selected" text when there is no channel or it has no name, otherwise the name
     * and icon.
     */
    private void refreshChannelView() {
        if (selectedChannel == null || TextUtils.isEmpty(selectedChannel.cname)) {
            channelText.setText(R.string.channel_not_selected);
        } else {
            // 选择了频道
            channelText.setText(selectedChannel.cname);
            if (TextUtils.isEmpty(selectedChannel.icon)) {
                channelIcon.setVisibility(View.INVISIBLE);
            } else {
                channelIcon.setVisibility(View.VISIBLE);
                FrescoImageLoader.getInstance().loadImage(channelIcon, selectedChannel.icon);
            }
            FrescoImageLoader.getInstance().loadImage(channelIcon, selectedChannel.icon);
            channelIcon.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(selectedChannel.icon)) {
                channelIcon.setVisibility(View.INVISIBLE);
            } else {
                channelIcon.setVisibility(View.VISIBLE);
                FrescoImageLoader.getInstance().loadImage(channelIcon, selectedChannel.icon);
            }

            // Switches the activity to landscape when the channel asks for landscape, the screen
            // is still portrait, the device supports hardware recording and PK mode is off.
            if (autoRotateHelper != null) {
                if (!pkMode && autoRotateHelper.isLandscapeChannel() && rotateHelper != null
                        && !rotateHelper.isLandscape() && HardwareSupport.isHardwareSupported()) {
                    rotateHelper.switchToLandscape();
                }
                // Beauty is enabled only when the channel has support_link == 1 (or no channel is
                // selected) and the screen is portrait.
                boolean enabled = autoRotateHelper.isSupportLink() && !rotateHelper.isLandscape();
                setBeautyEnabled(enabled);
            }
        }
    }

    /**
     * livingBean and the landscape hint are read only when PREPARE_KEY_EXTRA is present; without
     * it livingBean stays null and suggestedLandscape stays false.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null && args.containsKey(PrepareLiveActivity.PREPARE_KEY_EXTRA)) {
            livingBean = args.getParcelable(PrepareLiveActivity.PREPARE_KEY_EXTRA);
            int orientation = args.getInt("orientation");
            suggestedLandscape = ActivityRotateHelper.isReverseLandscape(orientation)
                    || ActivityRotateHelper.isLandscapeAngle(orientation);
        }
    }

    /**
     * Verified users and users with an editable cover get the full tips on location, cover, title
     * and privacy icon; others only get the title tip.
     */
    private void showPopupTips() {
        popupTipsHost = new PopupTipsNewHost(getActivity());
        if (UserUtils.isVerified() || PreferenceManager.isCoverEditable()) {
            popupTipsHost.showInfoTips(locationText, coverImage, titleInput, vipIcon);
        } else {
            popupTipsHost.showTitleTip(titleInput);
        }
    }

    /**
     * Restores the saved share channel. For example a saved "qq" gives shareChannel "qq" with
     * SHARE_CONTENT_QQ. A saved SHARE_EMPTY_VALUE or no saved value falls to the default rule
     * below, and any other saved string leaves both fields as they were.
     */
    private void initDefaultShare() {
        String shareChannel = PreferenceManager.getString(PREF_DEFAULT_SHARE);
        boolean needSwitchDefaultShare = false;
        if (!TextUtils.isEmpty(shareChannel)) {
            if (shareChannel.equals("weibo")) {
                this.shareChannel = shareChannel;
                this.shareContent = SHARE_CONTENT_WEIBO;
            } else if (shareChannel.equals("weixin")) {
                this.shareChannel = shareChannel;
                this.shareContent = SHARE_CONTENT_WECHAT;
            } else if (shareChannel.equals("circle")) {
                this.shareChannel = shareChannel;
                this.shareContent = SHARE_CONTENT_WECHAT_CIRCLE;
            } else if (shareChannel.equals("qq")) {
                this.shareChannel = shareChannel;
                this.shareContent = SHARE_CONTENT_QQ;
            } else if (shareChannel.equals("qzone")) {
                this.shareChannel = "qzone";
                this.shareContent = SHARE_CONTENT_QZONE;
            } else if (shareChannel.equals(SHARE_EMPTY_VALUE)) {
                needSwitchDefaultShare = true;
            }
        } else {
            needSwitchDefaultShare = true;
        }
        if (needSwitchDefaultShare) {
            // Default rule: with the "weixin" app installed and fewer lives than
            // startLiveShareThreshold, preselect "circle"; otherwise no share.
            if (shareEnabled && UserUtils.getLiveCount() < startLiveShareThreshold) {
                this.shareChannel = "circle";
                this.shareContent = SHARE_CONTENT_WECHAT_CIRCLE;
            } else {
                this.shareChannel = "";
                this.shareContent = "";
            }
        }
    }

    /**
     * Restores the persisted channel. When the list has it, it is selected; otherwise the first
     * list item is selected and persisted, which needs the list to hold at least one item.
     */
    private void initDefaultChannel() {
        String pickedChannel = PreferenceManager.getString(PREF_DEFAULT_CHANNEL);
        channelInfo = LiveChannelManager.getInstance().getChannelInfo();
        if (channelInfo != null && channelInfo.list != null) {
            List<LiveChannelItem> list = channelInfo.list;
            boolean findChannel = false;
            // 在频道列表中查找保存的频道
            if (!TextUtils.isEmpty(pickedChannel)) {
                for (LiveChannelItem channelItem : list) {
                    if (pickedChannel.equals(channelItem.cname)) {
                        selectedChannel = channelItem;
                        findChannel = true;
                        break;
                    }
                }
            }
            // 没有找到保存的频道时选中第一个
            if (!findChannel) {
                selectedChannel = channelInfo.list.get(0);
                PreferenceManager.putString(PREF_DEFAULT_CHANNEL, selectedChannel.cname);
            }
        } else {
            // 没有频道列表
            LiveChannelItem liveChannelItem = new LiveChannelItem();
            if (!TextUtils.isEmpty(pickedChannel)) {
                liveChannelItem.cname = pickedChannel;
            } else {
                liveChannelItem.cname = StringUtils.getString(R.string.live_face_value, new Object[0]);
                PreferenceManager.putString(PREF_DEFAULT_CHANNEL, liveChannelItem.cname);
            }
            selectedChannel = liveChannelItem;
        }
        refreshChannelView();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshLocation();
        // A share pending on a channel other than "weixin" or "circle" is treated as done as soon
        // as the screen resumes. For those two channels the start waits until shareListener has
        // written a status other than -1.
        if (!"circle".equals(shareChannel) && !"weixin".equals(shareChannel)) {
            if (pendingShare.get()) {
                pendingShare.set(false);
                onShareFinished();
                return;
            }
        } else if (PreferenceManager.getInt(PREF_SHARE_STATUS, -1) != -1 && pendingShare.get()) {
            pendingShare.set(false);
            onShareFinished();
            return;
        }
        // Popup tips and share icon state are applied 300 ms after resume, and only while isActive
        // still holds then.
        if (showTipsEnabled) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isActive()) {
                        updateShareSelection();
                        if (PreferenceManager.getBoolean("popuptip_is_new_host", false)) {
                            showPopupTips();
                        }
                    }
                }
            }, 300);
        }
        // Replays the saved beauty values to the preview with the same code and key pairs
        // handleMessage stores them under.
        if (prepareCallback != null) {
            prepareCallback.onPrepareProgress(BeautyLayout.MSG_SHOULIAN, PreferenceManager.getFloat("save_shoulian_key", 0.0f));
            prepareCallback.onPrepareProgress(BeautyLayout.MSG_DAYAN, PreferenceManager.getFloat("save_dayan_key", 0.0f));
            prepareCallback.onPrepareProgress(BeautyLayout.MSG_BEAUTY, PreferenceManager.getFloat("save_beauty_key", 0.0f));
            prepareCallback.onPrepareProgress(BeautyLayout.MSG_NENFU, PreferenceManager.getFloat("save_nenfu_key", 0.0f));
        }
    }

    @Override
    public void onDestroy() {

        if (shareTips != null) {
            shareTips.dismiss();
        }

        hideKeyboard();
        dismissTips();
        releaseRotateHelper();
        prepareCallback = null;
        handler.removeCallbacksAndMessages(null);
        beginLiveButton.stopListening();
        // After beginLive has run, the recorder session is not released here.
        if (!liveStarting) {
            if (recorderSession != null) {
                recorderSession.releaseRecorder();
            }
        }
        super.onDestroy();
    }

    /**
     * dismissTips also clears popupTipsHost's pending messages so it shows nothing later.
     */
    private void dismissTips() {
        if (popupTipsHost != null) {
            popupTipsHost.dismiss();
            popupTipsHost.removeAllMessages();
        }
    }

    /**
     * Looks up every view, wires clicks and restores cached state. It runs inside onCreateView
     * before the share, title and channel setup that use these views.
     */
    private void initViews() {

        liveLayout = (RelativeLayout) rootView.findViewById(R.id.layout_live);
        liveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftInput(v);
            }
        });
        topLayout = rootView.findViewById(R.id.layout_top);
        bottomLayout = rootView.findViewById(R.id.prepare_bottom_layout);
        // A bottom edge moving by more than keyboardHeightThreshold counts as a keyboard change.
        // With a 1920 px display the threshold is 640, so a bottom going from 1920 to 1100 (820
        // px) counts as shown and from 1100 back to 1920 as hidden; zero bottoms from the first
        // layout are ignored.
        liveLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {

                if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyboardHeightThreshold)) {
                    updateBottomMargin(true);
                } else if (oldBottom != 0 && bottom != 0 && (bottom - oldBottom > keyboardHeightThreshold)) {
                    updateBottomMargin(false);
                }
            }
        });

        rotateButton = rootView.findViewById(R.id.img_rotate);
        weiboIcon = (ImageView) rootView.findViewById(R.id.img_weibo);
        wechatIcon = (ImageView) rootView.findViewById(R.id.img_wechat);
        wechatCircleIcon = (ImageView) rootView.findViewById(R.id.img_wechat_circle);
        qqIcon = (ImageView) rootView.findViewById(R.id.img_qq);
        qzoneIcon = (ImageView) rootView.findViewById(R.id.img_qzone);
        shareTips = new PrepareShareTips(getActivity());

        closeButton = (ImageView) rootView.findViewById(R.id.img_close);
        beginLiveButton = (DownloadIndicator) rootView.findViewById(R.id.btn_begin_live);

        Resources resources = getResources();
        Drawable btnBgDrawable;
        // Without the dynamic resources on a device with hardware support, the button itself
        // downloads them and reports through onFinished and onFailure3. Otherwise it gets the
        // other background and a state delegate whose fail text is the "live starting" string.
        if (!isDynamicLoaded() && HardwareSupport.isHardwareSupported()) {
            beginLiveButton.setDownloadListener(this);
            beginLiveButton.startDownload();
            btnBgDrawable = resources.getDrawable(R.drawable.ready_live_btn_play_selector);
        } else {
            btnBgDrawable = resources.getDrawable(R.drawable.ready_live_btn_play_selector_bingbing);
            beginLiveButton.setStateDelegate(new DownloadIndicator.StateDelegate() {
                @Override
                public String getFailText() {
                    return StringUtils.getString(R.string.live_starting, new Object[0]);
                }
            });
        }
        beginLiveButton.setBackgroundDrawable(btnBgDrawable);
        orientationButton = (ImageView) rootView.findViewById(R.id.btn_switch_orientation);
        titleInput = (EditText) rootView.findViewById(R.id.edit_title_input);
        // A title cached by checkTitle is put back with the cursor at its end.
        String saveTitle = PreferenceCacheManager.getString(titleCacheKey);
        if (!TextUtils.isEmpty(saveTitle)) {
            titleInput.setText(saveTitle);
            titleInput.setSelection(titleInput.length());
        }
        locationIcon = (ImageView) rootView.findViewById(R.id.img_location);
        coverImage = (SimpleDraweeView) rootView.findViewById(R.id.img_pic);

        cameraIcon = (ImageView) rootView.findViewById(R.id.img_camera);

        topicLayout = rootView.findViewById(R.id.layout_topic);
        topicLayout.setOnClickListener(this);

        locationText = (TextView) rootView.findViewById(R.id.tv_location);

        linkIcon = (ImageView) rootView.findViewById(R.id.img_lianmai);
        linkIcon.setVisibility(View.GONE);
        linkIcon.setOnClickListener(this);
        rotateButton.setOnClickListener(this);
        weiboIcon.setOnClickListener(this);
        wechatIcon.setOnClickListener(this);
        wechatCircleIcon.setOnClickListener(this);
        qqIcon.setOnClickListener(this);
        qzoneIcon.setOnClickListener(this);

        closeButton.setOnClickListener(this);
        beginLiveButton.setOnClickListener(this);
        beginLiveButton.setLongClickable(true);
        orientationButton.setOnClickListener(this);
        // Long press starts without the login and cover checks of the default path (see
        // startByMode). It is ignored while the resource download runs.
        beginLiveButton.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if (isDownloading()) {
                    return true;
                }
                startMode = LONG_PRESS_MODE;
                checkHardwareLive();
                // Long press flips the type chosen by checkHardwareLive. Hardware supported with
                // resources loaded gives HARD, which flips to SOFT and adds 1 to
                // "hard_live_error_num". SOFT on API 18 or later becomes HARD only if resources
                // are loaded, and resets the counter.
                if (startLiveType == LIVE_TYPE_SOFT && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    setStartLiveType(isDynamicLoaded() ? LIVE_TYPE_HARD : LIVE_TYPE_SOFT);
                    PreferenceManager.putInt("hard_live_error_num", 0);
                } else if (startLiveType == LIVE_TYPE_HARD) {
                    setStartLiveType(LIVE_TYPE_SOFT);
                    PreferenceManager.putInt("hard_live_error_num", PreferenceManager.getInt("hard_live_error_num", 0) + 1);
                }
                if (!TextUtils.isEmpty(shareChannel)) {
                    showShareConfirm();
                } else {
                    startLiveCheck(false);
                }
                return true;
            }
        });

        this.rootView.findViewById(R.id.layout_location).setOnClickListener(this);
        titleInput.addTextChangedListener(titleWatcher);

        // The small avatar is preferred as the initial cover; the full avatar is used only when
        // the small one is empty.
        if (!TextUtils.isEmpty(UserUtils.getAvatarSmall())) {
            FrescoImageLoader.getInstance().load(coverImage, UserUtils.getAvatarSmall());
        } else {
            if (!TextUtils.isEmpty(UserUtils.getAvatar())) {
                FrescoImageLoader.getInstance().loadImage(coverImage, UserUtils.getAvatar());
            }
        }

        // Only verified users or users with an editable cover can tap the cover; others lose the
        // camera icon and have the title centred with fixed side margins.
        if (UserUtils.isVerified() || PreferenceManager.isCoverEditable()) {
            coverImage.setOnClickListener(this);
            coverImage.setVisibility(View.VISIBLE);
            cameraIcon.setVisibility(View.VISIBLE);
        } else {
            cameraIcon.setVisibility(View.GONE);
            RelativeLayout.LayoutParams title_lay = (RelativeLayout.LayoutParams) titleInput.getLayoutParams();
            title_lay.leftMargin = getResources().getDimensionPixelSize(R.dimen.prepare_live_title_left_margin);
            title_lay.rightMargin = getResources().getDimensionPixelSize(R.dimen.prepare_live_title_right_margin);

            title_lay.addRule(RelativeLayout.CENTER_IN_PARENT);
            titleInput.setLayoutParams(title_lay);
        }

        addTagButton = (TextView) rootView.findViewById(R.id.add_tag);
        tag1View = (TextView) rootView.findViewById(R.id.tag1);
        tag2View = (TextView) rootView.findViewById(R.id.tag2);
        tag3View = (TextView) rootView.findViewById(R.id.tag3);
        tagScrollView = (HorizontalScrollView) rootView.findViewById(R.id.tag_scroll_view);
        tagLayout = (LinearLayout) rootView.findViewById(R.id.tag_scroll_layout);

        addTagButton.setOnClickListener(this);
        tagLayout.setOnClickListener(this);

        channelText = (TextView) rootView.findViewById(R.id.channel_text);
        channelLayout = (RelativeLayout) rootView.findViewById(R.id.layout_channel);
        channelLayout.setOnClickListener(this);
        channelIcon = (SimpleDraweeView) rootView.findViewById(R.id.channel_icon);

        gameLinkText = (TextView) rootView.findViewById(R.id.prepare_game_link);
        gameLinkText.setOnClickListener(this);
        gameLinkText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        gameLinkText.getPaint().setAntiAlias(true);

        toastText = (TextView) rootView.findViewById(R.id.toast_message);
        shareLayout = (LinearLayout) rootView.findViewById(R.id.layout_share);

        // Orientation-specific margins are read once here; AutoRotateHelper applies the matching
        // set on each switch.
        shareMarginTopPort = getResources().getDimensionPixelOffset(R.dimen.prepare_live_share_margintop_port);
        shareMarginTopLand = getResources().getDimensionPixelOffset(R.dimen.prepare_live_share_margintop_land);

        operationLayout = rootView.findViewById(R.id.prepare_operation);
        ViewGroup.MarginLayoutParams topMargin = (ViewGroup.MarginLayoutParams) operationLayout.getLayoutParams();
        Log.i("topMargin", "==initView==topMargin:" + topMargin.topMargin);
        operationMarginTopPort = getResources().getDimensionPixelOffset(R.dimen.prepare_operation_margintop_port);
        operationMarginTopLand = getResources().getDimensionPixelOffset(R.dimen.prepare_operation_margintop_land);
        operationMarginLeft = getResources().getDimensionPixelOffset(R.dimen.prepare_operation_marginleft);
        operationMarginRight = getResources().getDimensionPixelOffset(R.dimen.prepare_operation_marginright);

        operationWidthPort = DisplayUtils.getScreenWidth();
        // Landscape width of the operation layout is 0.618 of the screen height, rounded. For a
        // 1920 px height: 1920 × 0.618 + 0.5 = 1187.06, stored as 1187.
        operationWidthLand = (int) (DisplayUtils.getScreenHeight() * 0.618 + 0.5);

        beautyButton = (DrawableAutoCenterButton) rootView.findViewById(R.id.btn_beauty);
        // The beauty button is shown only above API 19.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            beautyButton.setVisibility(View.VISIBLE);
        } else {
            beautyButton.setVisibility(View.GONE);
        }
        // Beauty opens only when the button is not downloading and the model files are present;
        // missing files give a long toast instead.
        beautyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventAgentWrapper.onEvent(getActivity(), "live_preparation_beauty");
                hideKeyboard();
                if (!isDownloading()) {
                    if (areFilesReady()) {
                        openBeauty();
                    } else {
                        ToastUtils.showLong(BaseApplication.getContext(),
                                getString(R.string.prepare_live_download_error), true);
                    }
                }
            }
        });

        // privacyChecker decides the privacy layout's visibility, possibly after a network
        // request, and keeps the result for portrait re-layouts.
        vipLayout = rootView.findViewById(R.id.layout_vip_living);
        vipIcon = (ImageView) rootView.findViewById(R.id.iv_vip_living);
        vipLayout.setOnClickListener(this);
        privacyChecker.bindPrivacyView(vipLayout);
    }

    /**
     * Static check that every name in FilesWishList.modelFileNames has finished downloading, used
     * before the beauty panel opens.
     */
    public static boolean areFilesReady() {
        List requiredFiles = Arrays.asList(FilesWishList.modelFileNames);
        return DynamicLoaderMgr.getInstance().isFilesDownloadFinished(requiredFiles);
    }

    /**
     * Fades the tip in over 500 ms and, when the fade ends, schedules MSG_HIDE_TOAST 3000 ms
     * later. The animation object is built once and reused.
     */
    private void showTipMessage(String strMessage) {
        if (showAnimation == null) {
            showAnimation = new AlphaAnimation(0.0f, 1.0f);
            showAnimation.setDuration(500);
            showAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (isDestoryed()) {
                        return;
                    }
                    toastText.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (isDestoryed()) {
                        return;
                    }
                    handler.sendEmptyMessageDelayed(
                            MSG_HIDE_TOAST, 3000);
                }
            });
        }

        // Restarting the fade and removing a queued hide means a new tip replaces the one on
        // screen instead of being hidden by the old timer.
        toastText.clearAnimation();
        toastText.startAnimation(showAnimation);
        handler.removeMessages(MSG_HIDE_TOAST);
        toastText.setText(strMessage);
    }

    /**
     * Fades the tip out over 1000 ms and then sets it GONE; both listener callbacks return early
     * once the fragment is destroyed.
     */
    private void hideToast() {
        if (hideAnimation == null) {
            hideAnimation = new AlphaAnimation(1.0f, 0.0f);
            hideAnimation.setDuration(1000);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    if (isDestoryed()) {
                        return;
                    }
                    toastText.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (isDestoryed()) {
                        return;
                    }
                    toastText.setVisibility(View.GONE);
                }
            });
        }

        toastText.clearAnimation();
        toastText.startAnimation(hideAnimation);
    }

    /**
     * Handler message codes used by this class; the beauty codes come from BeautyLayout, and 11,
     * 12 and 9816 are handled as plain numbers in handleMessage.
     */
    private final int MSG_HIDE_TOAST = 111;
    private final int MSG_SHOW_CHANNEL_TIP = 112;
    private final int MSG_DISMISS_CHANNEL_TIP = 113;
    private final int MSG_RESTORE_LAYOUT = 40;
    /**
     * WeakHandler carries all delayed work and session results back to handleMessage; onDestroy
     * clears it.
     */
    private WeakHandler handler = new WeakHandler(this);
    private String networkErrorText = StringUtils.getString(R.string.live_network_not_good_please_later_retry, new Object[0]);

    /**
     * Long-press start either shares first or starts directly, with no login or cover-upload
     * checks.
     */
    private void handleLongPressStart(boolean shared) {
        if (shared) {
            startShareThenLive();
        } else {
            beginLive();
        }
    }

    /**
     * Default start: a logged-in streamer with a ready cover goes straight on. A cover still
     * uploading brings up the wait dialog. Without a token only fetchAnchorInfo runs, and this
     * method does not continue the start itself.
     */
    private void handleDefaultStart(final boolean shared) {
        if (isLoggedIn()) {
            if (coverPhoto.isReady()) {
                finishPrepare(shared);
            } else {
                // The dialog and its listener are built on first use and reused.
                if (uploadWaitDialog == null) {
                    uploadWaitDialog = new CustomDialogNew(getActivity());
                    uploadWaitDialog.setCancelText(StringUtils.getString(R.string.live_wait_to_upload, new Object[0]));
                    uploadWaitDialog.setOkText(StringUtils.getString(R.string.live_direct_start_live, new Object[0]));
                    uploadWaitDialog.setContent(StringUtils.getString(R.string.live_you_setting_cover_is_uploading, new Object[0]));
                    uploadWaitDialog.setDismissListener(new CustomDialogNew.DismissListener() {
                        @Override
                        public void Trigger(Object tag) {
                        }


                        // Cancel (the "wait for upload" button) starts now if the upload has
                        // meanwhile finished. Otherwise it marks pendingCoverUpload, starts an
                        // upload if none runs, and shows a cancelable progress dialog;
                        // uploadCallback finishes the start.
                        @Override
                        public void onClickCancel() {
                            if (coverPhoto.isReady()) {
                                finishPrepare(shared);
                            } else {
                                pendingCoverUpload.set(true);
                                if (!coverPhoto.isUploading()) {
                                    PreparePhotoUploadManager.getInstance().upload(coverPhoto, uploadCallback);
                                }
                                showProgressDialog(true);
                            }
                        }

                        public void onOtherClick(Object obj) {
                        }

                        // OK (the "start directly" button) continues without waiting for the
                        // cover.
                        @Override
                        public void onCLickOk() {
                            finishPrepare(shared);
                        }
                    });
                }
                uploadWaitDialog.show();
            }
        } else {
            fetchAnchorInfo();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        if (channelTipShown) {
            ChannelTipManager.getInstance().recordTipShown();
        }
        if (rotateHelper != null) {
            rotateHelper.release();
        }
    }

    /**
     * 初始化横竖屏切换工具类
     */
    private void initRotateHelpers() {
        rotateHelper = rotateHelper == null ? new ActivityRotateHelper(getActivity()) : rotateHelper;
        autoRotateHelper = autoRotateHelper == null ? new AutoRotateHelper(
                rootView.findViewById(R.id.prepare_bottom_layout)
        ) : autoRotateHelper;
        if (HardwareSupport.isHardwareSupported() && !isPkMode()) {
            rotateHelper.enableOrientationListener();
        }
    }

    /**
     * 停止监听屏幕方向
     */
    private void releaseRotateHelper() {
        if (rotateHelper == null) {
            return;
        }
        if (!isPkMode()) {
            rotateHelper.disableOrientationListener();
        }
    }

    /**
     * Dismisses and drops the beauty dialog and sidebar so the next openBeauty builds them for the
     * new orientation, and shows liveLayout again.
     */
    private void dismissPopups() {
        if (beautyDialog != null) {
            if (beautyDialog.isShowing()) {
                beautyDialog.dismiss();
            }
            beautyDialog = null;
        }
        if (beautySidebar != null) {
            if (beautySidebar.isShowing()) {
                beautySidebar.dismiss();
            }
            beautySidebar = null;
        }
        if (liveLayout != null && liveLayout.getVisibility() != View.VISIBLE) {
            liveLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        dismissPopups();
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (autoRotateHelper != null) {
                autoRotateHelper.applyOrientation(false);
                ((PrepareLiveActivity) getActivity()).updateViewLayout();
            }
        } else {
            if (autoRotateHelper != null) {
                autoRotateHelper.applyOrientation(true);
                ((PrepareLiveActivity) getActivity()).updateViewLayout();
                EventAgentWrapper.onEvent(getActivity(), "beforelive_reversal");
            }
        }
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
                || newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (locationTips != null) {
                locationTips.dismiss();
            }
        }
        if (rotateHelper != null) {
            rotateHelper.onConfigurationChanged(newConfig);
        }
        updateOrientationIcon(newConfig);
    }

    @Override
    public void onClick(View view) {
        Activity activity = getActivity();
        switch (view.getId()) {
            // The rotate button only notifies prepareCallback through onPrepareStart.
            case R.id.img_rotate:
                if (prepareCallback != null) {
                    prepareCallback.onPrepareStart();
                }
                EventAgentWrapper.onEvent(getActivity(), "live_preparation_reversal");
                break;
            case R.id.img_close:
                hideKeyboard();
                if (prepareCallback != null) {
                    prepareCallback.onPrepareSuccess();
                }
                EventAgentWrapper.onEvent(getActivity(), "live_preparation_close");
                break;
            // Location acts as a toggle: when it is on, the close confirmation is asked first;
            // when it is off, it turns on and refreshes at once.
            case R.id.layout_location:
                EventAgentWrapper.onEvent(getActivity(), "live_preparation_location");
                hideInputMethod();
                if (isActive()) {
                    if (locationEnabled) {
                        showExitLocationDialog();
                    } else {
                        if (!locationEnabled) {
                            locationEnabled = true;
                            refreshLocation();
                        }
                    }
                }
                break;
            // Each share icon is single-choice: tapping the selected channel clears the share,
            // tapping another replaces it, and a tip near the icon says which happened.
            case R.id.img_wechat:
                if (!TextUtils.isEmpty(shareChannel) && shareChannel.equals("weixin")) {
                    shareChannel = "";
                    shareContent = "";
                    shareToast = StringUtils.getString(R.string.live_disable_share_weixin, new Object[0]);
                } else {
                    shareContent = SHARE_CONTENT_WECHAT;
                    shareChannel = "weixin";
                    shareToast = StringUtils.getString(R.string.live_enable_share_weixin, new Object[0]);
                    EventAgentWrapper.onEvent(getActivity(), "weixin");
                }
                updateShareSelection();
                shareTips.show(wechatIcon, shareToast);
                break;
            case R.id.img_wechat_circle:
                if (!TextUtils.isEmpty(shareChannel) && shareChannel.equals("circle")) {
                    shareChannel = "";
                    shareContent = "";
                    shareToast = StringUtils.getString(R.string.live_disable_share_weixin_circle, new Object[0]);

                } else {
                    shareContent = SHARE_CONTENT_WECHAT_CIRCLE;
                    shareChannel = "circle";
                    shareToast = StringUtils.getString(R.string.live_enable_share_weixin_circle, new Object[0]);
                    EventAgentWrapper.onEvent(getActivity(), "pengyouquan");
                }
                updateShareSelection();
                shareTips.show(wechatCircleIcon, shareToast);
                break;
            case R.id.img_weibo:
                if (!TextUtils.isEmpty(shareChannel) && shareChannel.equals("weibo")) {
                    shareChannel = "";
                    shareContent = "";
                    shareToast = StringUtils.getString(R.string.live_disable_share_weibo, new Object[0]);
                } else {
                    shareContent = SHARE_CONTENT_WEIBO;
                    shareChannel = "weibo";
                    shareToast = StringUtils.getString(R.string.live_enable_share_weibo, new Object[0]);
                    EventAgentWrapper.onEvent(getActivity(), "weibo");
                }
                updateShareSelection();
                shareTips.show(weiboIcon, shareToast);
                break;
            case R.id.img_qq:
                if (!TextUtils.isEmpty(shareChannel) && shareChannel.equals("qq")) {
                    shareChannel = "";
                    shareContent = "";
                    shareToast = StringUtils.getString(R.string.live_disable_share_qq, new Object[0]);
                } else {
                    shareContent = SHARE_CONTENT_QQ;
                    shareChannel = "qq";
                    shareToast = StringUtils.getString(R.string.live_enable_share_qq, new Object[0]);
                    EventAgentWrapper.onEvent(getActivity(), "qq");
                }
                updateShareSelection();
                shareTips.show(qqIcon, shareToast);
                break;
            case R.id.img_qzone:
                if (!TextUtils.isEmpty(shareChannel) && shareChannel.equals("qzone")) {
                    shareChannel = "";
                    shareContent = "";
                    shareToast = StringUtils.getString(R.string.live_disable_share_qzone, new Object[0]);
                } else {
                    shareContent = SHARE_CONTENT_QZONE;
                    shareChannel = "qzone";
                    shareToast = StringUtils.getString(R.string.live_enable_share_qzone, new Object[0]);
                    EventAgentWrapper.onEvent(getActivity(), "qzone");
                }
                updateShareSelection();
                shareTips.show(qzoneIcon, shareToast);
                break;
            // The gallery result comes back as REQUEST_CODE_PIC through handleActivityResult and
            // handlePicResult; setting PrepareLiveActivity.active is wrapped in try so a failure
            // there still opens the gallery.
            case R.id.img_pic:
                if (UserUtils.isVerified() || PreferenceManager.isCoverEditable()) {
                    try {
                        if (getActivity() != null && getActivity() instanceof PrepareLiveActivity) {
                            ((PrepareLiveActivity) getActivity()).active.set(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    EventAgentWrapper.onBeginLiveCoverSelectEvent(BaseApplication.getContext());
                    Intent pick_intent = new Intent(getActivity(), GalleryActivity.class);
                    this.getActivity().startActivityForResult(pick_intent, REQUEST_CODE_PIC);
                }
                break;
            // Previously chosen topic tags are passed back to the picker so it opens with them
            // selected.
            case R.id.add_tag:
            case R.id.tag_scroll_layout:
                EventAgentWrapper.onEvent(getActivity(), "live_preparation_label");
                Intent intent = new Intent(getActivity(), SelectPrepareLiveTagActivity.class);
                if (topicTags != null && topicTags.size() > 0) {
                    intent.putExtra("topicTags", topicTags);
                }
                applyScreenOrientation(intent);
                getActivity().startActivityForResult(
                        intent,
                        REQUEST_CODE_TAG);
                break;
            // While the resource download runs, the press is remembered in pendingLiveStart (with
            // a progress dialog in PK mode) and then dropped, because isStarted is still true;
            // onFinished resumes it in PK mode.
            case R.id.btn_begin_live:
                if (isDownloading()) {
                    pendingLiveStart = true;
                    if (isPkMode()) {
                        showProgressDialog(true);
                    }
                }
                if (beginLiveButton.isStarted()) {
                    break;
                }
                // Channels whose start_type is "1" start the game flow instead of a camera live.
                if (selectedChannel != null && TextUtils.equals(selectedChannel.start_type, "1")) {
                    openGameLive();
                } else {
                    EventAgentWrapper.onEvent(getActivity(), "live_preparation_start");
                    checkHardwareLive();
                    startLiveFlow();
                }
                break;
            // Orientation switching is refused with a toast on devices without hardware recording
            // support.
            case R.id.btn_switch_orientation:
                if (!HardwareSupport.isHardwareSupported() && activity != null) {
                    Toast.makeText(activity,
                            StringUtils.getString(R.string.live_this_device_not_support_horizontal_live, new Object[0]),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                EventAgentWrapper.onEvent(getActivity(), "live_preparation_transverse");
                rotateHelper.toggleOrientation();
                break;
            case R.id.layout_channel:
                EventAgentWrapper.onEvent(getActivity(), "live_preparation_channel");
                Intent channelIntent = new Intent(getActivity(), ChooseChannelActivity.class);
                if (selectedChannel != null) {
                    channelIntent.putExtra("selected_channel_key", selectedChannel.cname);
                }
                applyScreenOrientation(channelIntent);
                getActivity().startActivityForResult(channelIntent, REQUEST_CODE_CHANNEL);
                break;
            case R.id.prepare_game_link:
                openGameLive();
                break;
            case R.id.layout_vip_living:
                showSecretLiveDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Reports whether the start button's download is running, showing a "please wait" toast as a
     * side effect when it is.
     */
    private boolean isDownloading() {
        if (beginLiveButton.isStarted()) {
            ToastUtils.showToast(getActivity(), getString(R.string.prepare_live_downloading_please_wait));
            return true;
        }
        return false;
    }

    /**
     * Sets the default mode, then asks about sharing only when a share channel is chosen.
     */
    private void startLiveFlow() {
        startMode = DEFAULT_MODE;
        if (!TextUtils.isEmpty(shareChannel)) {
            showShareConfirm();
        } else {
            startLiveCheck(false);
        }
    }

    /**
     * Set by a start press made while the download was running; read by onFinished.
     */
    private boolean pendingLiveStart = false;

    @Override
    public void onFinished() {
        if (isDestoryed() || isDetached()) {
            return;
        }
        if (pendingLiveStart) {
            if (isPkMode()) {
                startLiveFlow();
            }
        }
        beginLiveButton.setBackgroundDrawable(getResources()
                .getDrawable(R.drawable.ready_live_btn_play_selector_bingbing));
    }

    @Override
    public void onFailure3(DynamicLoadListener.CompleteType type) {
        if (isDestoryed() || isDetached()) {
            return;
        }
        if (isPkMode()) {
            Toast.makeText(getActivity(), "快速开播失败", Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
        beginLiveButton.setBackgroundDrawable(getResources()
                .getDrawable(R.drawable.ready_live_btn_play_selector_bingbing));
    }

    private boolean isDynamicLoaded() {
        return DynamicLoaderMgr.getInstance().isDownloadFinished();
    }

    /**
     * With the game app installed it is opened and this activity finishes; otherwise a dialog
     * whose OK opens the assistant download page in the in-app browser.
     */
    private void openGameLive() {
        boolean isGameInstalled = Utils.isAppInstalled("com.bralefen.game");
        if (isGameInstalled) {
            ActivityJumpUtils.openBralefenGame("com.bralefen.game");
            getActivity().finish();
        } else {
            if (gameDownloadDialog == null) {
                gameDownloadDialog = new CustomDialogNew(getActivity());
                gameDownloadDialog.setTitle(StringUtils.getString(
                        R.string.live_game_live_need_to_download_bralefen_assistant_app, new Object[0]));
                gameDownloadDialog.setDismissListener(new CustomDialogNew.DismissListener() {
                    @Override
                    public void Trigger(Object tag) {
                    }


                    @Override
                    public void onClickCancel() {
                        gameDownloadDialog.dismiss();
                    }

                    public void onOtherClick(Object obj) {
                    }

                    @Override
                    public void onCLickOk() {
                        JumpUtils.H5Inner.open(StringUtils.getGameAssistantUrl()).start(AppEnvLite.getContext());
                    }
                });
            }
            gameDownloadDialog.show();
        }
    }

    /**
     * With location on and no known place, it starts Map360 locating, shows "unknown", and checks
     * again after one second. A place found by then triggers another refresh; otherwise the
     * location hint appears.
     */
    private void refreshLocation() {
        if (locationEnabled) {
            locationIcon.setSelected(true);
            locationText.setTextColor(getResources().getColor(R.color.alpha80_white));
            String location = getLocationText(true);
            if (TextUtils.isEmpty(location)) {
                if (map360 == null) {
                    map360 = new Map360(getContext());
                }
                map360.startLocate();
                location = getString(R.string.prepare_live_location_unknown);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isActive()) {
                            if (TextUtils.isEmpty(getLocationText(true))) {
                                showLocationTips();
                            } else {
                                refreshLocation();
                            }
                        }
                    }
                }, 1000);
            }
            locationText.setText(location);
            // The first known place is also saved to UserUtils when no location was stored there
            // yet.
            if (UserUtils.getLocation() == null && !TextUtils.isEmpty(getLocationText(true))) {
                UserUtils.setLocation(location);
            }
        } else {
            locationIcon.setSelected(false);
            locationText.setTextColor(getResources().getColor(R.color.alpha80_white));
            locationText.setText(getResString(R.string.prepare_live_location_close_text));
        }
    }

    /**
     * Picks HARD only when the device supports hardware recording and the dynamic resources are
     * loaded. Loaded resources missing on a supported device give SOFT and a delayed
     * download-error toast; unsupported devices get SOFT and, on API 21 or later, a failure event.
     */
    private void checkHardwareLive() {
        if (HardwareSupport.isHardwareSupported()) {
            boolean isDynamicLoaded = isDynamicLoaded();
            setStartLiveType(isDynamicLoaded ? LIVE_TYPE_HARD : LIVE_TYPE_SOFT);
            // 资源未下载完时提示
            if (!isDynamicLoaded) {
                beginLiveButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isDetached()) {
                            return;
                        }
                        ToastUtils.showLong(BaseApplication.getContext(),
                                getString(R.string.prepare_live_download_error),
                                true);
                    }
                }, 618);
            }
        } else {
            setStartLiveType(LIVE_TYPE_SOFT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                EventAgentWrapper.onHardRecorderFailed(getContext(), "1.1.0.1005");
            }
        }
    }

    /**
     * Accepts a title of at least four characters and caches it. For example "abc" (3) gives the
     * too-short tip and false, an empty title gives the enter-title tip, and a null titleInput
     * returns false.
     */
    private boolean checkTitle() {
        String title = "";
        if (titleInput != null) {
            title = titleInput.getText().toString();
            if (TextUtils.isEmpty(title)) {
                showTipMessage(StringUtils.getString(R.string.live_please_input_live_title, new Object[0]));
                return false;
            }
            if (title.length() < 4) {
                showTipMessage(StringUtils.getString(R.string.live_title_cant_less_4_words, new Object[0]));
                return false;
            }
        } else {
            return false;
        }
        PreferenceCacheManager.putString(titleCacheKey, title);
        return true;
    }

    /**
     * 告知 Activity 当前的屏幕方向，反向横屏(8)按 2 传递
     */
    private int applyScreenOrientation(Intent intent) {
        // A null intent returns -1 and writes nothing; beginLive reads 0 as landscape and 2 as
        // reverse landscape.
        if (intent == null) {
            return -1;
        }
        int screenOrientation = rotateHelper.getCurrentOrientation();
        if (screenOrientation == 8) {
            screenOrientation = 2;
        }
        intent.putExtra("screen_orientation_type", screenOrientation);
        return screenOrientation;
    }

    /**
     * 设置对话框状态监听，在销毁或取消时重新开启方向监听
     *
     * @param dlg
     */
    private void setDialogListener(Dialog dlg) {
        InternalDialogEventListener listener = new InternalDialogEventListener();
        dlg.setOnDismissListener(listener);
        dlg.setOnCancelListener(listener);
    }

    /**
     * Re-enables orientation listening after dialogs that turned it off through
     * releaseRotateHelper.
     */
    class InternalDialogEventListener implements DialogInterface.OnCancelListener, DialogInterface.OnDismissListener {

        private InternalDialogEventListener() {
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            initRotateHelpers();
        }

        @Override
        public void onDismiss(DialogInterface dialog) {
            // && binds tighter than ||, so this re-enables when the progress dialog exists and is
            // hidden, or when the secret dialog exists and is hidden.
            if (progressDialog != null && !progressDialog.isShowing()
                    ||
                    secretDialog != null && !secretDialog.isShowing()) {
                initRotateHelpers();
            }
        }
    }

    /**
     * 隐藏软键盘
     */
    public void hideInputMethod() {
        // Uses the application context for InputMethodManager; titleInput must already exist.
        InputMethodManager imm = (InputMethodManager) BaseApplication
                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(titleInput.getWindowToken(), 0);
    }

    /**
     * Stops rotation for the rest of the start. Declining to share clears the channel, so a later
     * re-entry from handleMessage also starts without a share. Without an sn it waits for the
     * session instead of continuing.
     */
    private void startLiveCheck(boolean shared) {
        releaseRotateHelper();
        if (!shared) {
            shareChannel = "";
            shareContent = "";
        }
        if (checkSessionAndWait()) {
            reportPrepareEvent();
            startByMode(shared);
        }
    }

    /*
     * 开始开播统计
     * */
    private void reportPrepareEvent() {
        // Reported values are snapshots taken at start time; the title may be null, and
        // "prepareCameraId" is 1 for the front camera and 0 otherwise.
        boolean _locationEnabled = locationEnabled;
        String _title = titleInput != null && titleInput.getText() != null ? titleInput.getText().toString() : null;
        boolean _lianMaiEnabled = lianmaiEnabled;

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("locationEnable", String.valueOf(_locationEnabled));
        map.put("title", _title);
        map.put("lianmaiEnable", String.valueOf(_lianMaiEnabled));
        map.put("shareChannel", shareChannel);
        map.put("private", String.valueOf(secretLive.type));
        map.put("prepareCameraId", String.valueOf(frontCamera ? 1 : 0));
        EventAgentWrapper.onEvent(getActivity(), "living_prepare", map);
    }

    /**
     * True shares first and starts after the share reports back; false goes straight to
     * onShareFinished, which persists the choice and starts.
     */
    private void finishPrepare(boolean showShareDialog) {
        if (showShareDialog) {
            startShareThenLive();
        } else {
            onShareFinished();
        }
    }

    /**
     * pendingShare must be set before the share begins so shareListener or onResume can finish the
     * start.
     */
    private void startShareThenLive() {
        pendingShare.set(true);
        hideKeyboard();
        shareLive(shareChannel);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are ignored after setFinished(true). WEIBO_SDK_REQUEST_CODE and 11101 go to the
        // matching auth manager handlers.
        if (finished) {
            return;
        }
        if (requestCode == Config.WEIBO_SDK_REQUEST_CODE) {
            getAuthManager().onWeiboActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 11101) {
            getAuthManager().onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == REQUEST_CODE_PIC) {
            handlePicResult(data);
        } else if (requestCode == REQUEST_CODE_TAG) {
            handleTopicResult(data, resultCode);
        } else if (requestCode == REQUEST_CODE_CHANNEL) {
            handleChannelResult(data, resultCode);
            // Picking a game channel (start_type "1") leaves this screen for the game flow right
            // away.
            if (selectedChannel != null && TextUtils.equals(selectedChannel.start_type, "1")) {
                openGameLive();
                return;
            }
        }
    }

    private void handleChannelResult(Intent data, int resultCode) {
        // A RESULT_OK without data would throw here; channelInfo is re-read because the chooser
        // may have reloaded the list.
        if (Activity.RESULT_OK == resultCode) {
            String newChannelKey = data.getStringExtra("selected_channel_key");
            channelInfo = LiveChannelManager.getInstance().getChannelInfo();
            selectChannel(newChannelKey);
        }
    }

    /**
     * 处理图片地址，显示选择结果
     *
     * @param data
     */
    private void handlePicResult(Intent data) {
        if (data == null) {
            return;
        }

        Bundle bundle = data.getBundleExtra("pics");
        if (bundle == null) {
            return;
        }
        Serializable pics = bundle.getSerializable("pics_array");
        if (pics == null) {
            return;
        }
        ArrayList<String> pickPics = (ArrayList<String>) pics;
        if (pickPics != null && pickPics.size() > 0) {
            String bitmapPath = pickPics.get(0);
            if (!TextUtils.isEmpty(bitmapPath)) {
                FrescoImageLoader.getInstance().load(coverImage, FrescoImageLoader.getFileUri(bitmapPath).toString());
                coverPhoto.setSourcePath(bitmapPath);
                PreparePhotoUploadManager.getInstance().upload(coverPhoto, uploadCallback);
            }
        }
    }

    private void showKeyboard() {
        Utils.showSoftInput(titleInput);
    }

    private void hideKeyboard() {
        Utils.hideSoftInput(titleInput);
    }

    public void closeKeyboard() {
        hideKeyboard();
    }

    /**
     * 话题选择返回处理
     */
    private void handleTopicResult(Intent data, int resultCode) {
        if (Activity.RESULT_OK == resultCode) {
            if (data != null) {
                EventAgentWrapper.onEvent(BaseApplication.getContext(), "live_prepare_add_topic_success");
                labels = data.getStringArrayListExtra("labels");
                topicTags = data.getParcelableArrayListExtra("topicTags");
                if (labels != null && labels.size() != 0) {
                    hasTags = true;
                    showTags(labels);
                } else {
                    hasTags = false;
                    showTags(labels);
                }
            }
        } else {
            if (topicPending) {
                String text = titleInput.getText().toString();
                int index = titleInput.getSelectionStart();
                if (index - 1 >= 0 && index - 1 < text.length() && '#' == text.charAt(index - 1)) {
                    String left = text.substring(0, index - 1);
                    String right = text.substring(index, text.length());
                    String total = left + right;
                    titleInput.setText(total);
                    titleInput.setSelection(left.length());

                }
            }
        }
        topicPending = false;
    }

    /**
     * A non-empty token counts as logged in.
     */
    private boolean isLoggedIn() {
        return !TextUtils.isEmpty(UserUtils.getToken());
    }

    /**
     * Fetches the streamer's own info and shares it with UserHttpManager, UserUtils and the user
     * event bus. On failure it retries, and each failure adds two to the counter: starting at 0
     * the counter reads 1, 2, 3, 4, 5, 6, so the login guide appears after the third failed
     * request.
     */
    private void fetchAnchorInfo() {
        fetchRetryCount++;
        ModelRequestListener listener = new ModelRequestListener<AuchorMeBean>() {
            @Override
            public void onAsyncResponse(AuchorMeBean anchorMeBean) {
                if (anchorMeBean != null) {
                    UserBean bean = new UserBean(13);
                    // 同步到UserHttpManager，UserUtils
                    UserHttpManager.saveUser(anchorMeBean);
                    UserUtils.saveUserInfo(anchorMeBean);
                    UserUtils.setNewbie(anchorMeBean.newbiew);

                    bean.errno = anchorMeBean.errno;
                    bean.anchorBean = anchorMeBean;
                    EventBusManager.getInstance().getUserBus().post(bean);
                    fetchRetryCount = 0;
                }
            }

            @Override
            public void onFailure(HttpError error, int errorCode, String strMsg, AuchorMeBean anchorBean) {
                fetchRetryCount++;
                if (fetchRetryCount > 5) {
                    showLoginGuide();
                } else {
                    fetchAnchorInfo();
                }
            }

            @Override
            public void onResponse(AuchorMeBean anchorMeBean) {

            }
        };
        UserHttpManager.getInstance().getSelfInfo(listener);
    }

    private void showLoginGuide() {
        YouKeManager.getInstance().showLogin(getActivity());
    }

    /**
     * At most one icon is selected: the one whose key equals shareChannel, or none for an empty
     * channel.
     */
    private void updateShareSelection() {
        if (!TextUtils.isEmpty(shareChannel) && shareChannel.equals("weibo")) {
            weiboIcon.setSelected(true);
        } else {
            weiboIcon.setSelected(false);
        }
        if (!TextUtils.isEmpty(shareChannel) && shareChannel.equals("weixin")) {
            wechatIcon.setSelected(true);
        } else {
            wechatIcon.setSelected(false);
        }
        if (!TextUtils.isEmpty(shareChannel) && shareChannel.equals("circle")) {
            wechatCircleIcon.setSelected(true);
        } else {
            wechatCircleIcon.setSelected(false);
        }
        if (!TextUtils.isEmpty(shareChannel) && shareChannel.equals("qq")) {
            qqIcon.setSelected(true);
        } else {
            qqIcon.setSelected(false);
        }
        if (!TextUtils.isEmpty(shareChannel) && shareChannel.equals("qzone")) {
            qzoneIcon.setSelected(true);
        } else {
            qzoneIcon.setSelected(false);
        }
    }

    @Override
    public void onLocationSelected(String province, String city) {
        this.province = province;
        this.city = city;
        this.locationName = !TextUtils.isEmpty(city) ? city : province;
        refreshLocation();
    }

    /**
     * 获取选定城市或省份，为空时获取默认定位
     * @return
     */
    private String getLocationText(boolean getDefaultLocation) {
        String _locationName = locationName;
        if (!TextUtils.isEmpty(_locationName)) {
            return _locationName;
        }
        // The picked name wins; otherwise true asks Location for city or province and false for
        // the formatted address, and an empty answer falls back to UserUtils.getLocation().
        _locationName = getDefaultLocation ? Location.getCityOrProvince() : Location.getFormattedAddress();
        return TextUtils.isEmpty(_locationName) ? UserUtils.getLocation() : _locationName;
    }

    /**
     * 设置频道名称及是否保存标签
     */
    public void setLabelInfo(String channelName, boolean enable) {
        // Must be called before onViewCreated for the channel name to be applied by selectChannel;
        // needSaveLabel is read later in beginLive.
        needSaveLabel = enable;
        selectedChannelName = channelName;
    }

    private String getResString(int id) {
        return getResources().getString(id);
    }

    /**
     * Shows up to the first three labels in the three fixed views, hiding any unused ones, then
     * scrolls the strip to its right end after 500 ms so the last tag is visible.
     */
    private void showTags(List<String> labels) {
        tagLayout.setVisibility(View.VISIBLE);
        tag1View.setVisibility(View.GONE);
        tag2View.setVisibility(View.GONE);
        tag3View.setVisibility(View.GONE);
        if (hasTags) {
            ArrayList<String> showTopics = new ArrayList<String>();
            if (labels != null && labels.size() > 0) {

                showTopics.addAll(labels);
            }
            if (showTopics != null && showTopics.size() > 0) {
                for (int i = 0; i < showTopics.size(); i++) {
                    switch (i) {
                        case 0:
                            tag1View.setText(showTopics.get(i));
                            tag1View.setVisibility(View.VISIBLE);
                            break;
                        case 1:
                            tag2View.setText(showTopics.get(i));
                            tag2View.setVisibility(View.VISIBLE);
                            break;
                        case 2:
                            tag3View.setText(showTopics.get(i));
                            tag3View.setVisibility(View.VISIBLE);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (tagScrollView != null) {
                    tagScrollView.fullScroll(View.FOCUS_RIGHT);
                }
            }
        }, 500);
    }

    private void shareLive(String channel) {
        // Sharing needs an sn for the share link; without one the progress is dismissed, a new
        // session is requested and nothing is shared.
        if (!checkSessionReady()) {
            dismissProgress();
            return;
        }
        boolean forSinaWeibo = TextUtils.equals(channel, "weibo");
        String shareBody = ShareContentBuilder.fillTitle(forSinaWeibo,
                titleInput.getText().toString());
        doShare(shareBody);
    }

    private void doShare(String content) {
        // The share bean carries sn, title and content; an unknown shareChannel key matches no
        // branch, so no share starts.
        ShareBean shareBean = new ShareBean(shareChannel);
        shareBean.sn = sn;
        shareBean.content = content;
        shareBean.title = titleInput.getText().toString();
        shareBean.url = "http://h.live.example/l/index?liveid=sn." + sn;
        String title = getString(R.string.default_live_share_title);
        String nickName = !TextUtils.isEmpty(shareBean.title) ? shareBean.title : "";
        String coverUrl = UserUtils.getAvatarSmall();
        if ("weixin".equals(shareChannel)) {
            shareToChannel(sn, shareBean.url, title, shareBean.content, coverUrl, ShareManager.ShareChannel.WEIXIN, nickName);
        } else if ("circle".equals(shareChannel)) {
            shareToChannel(sn, shareBean.url, title, shareBean.content, coverUrl, ShareManager.ShareChannel.WEIXIN_CIRCLE, nickName);
        } else if ("qq".equals(shareChannel)) {
            shareToChannel(sn, shareBean.url, title, shareBean.content, coverUrl, ShareManager.ShareChannel.QQ, nickName);
        } else if ("weibo".equals(shareChannel)) {
            shareToChannel(sn, shareBean.url, title, shareBean.content, coverUrl, ShareManager.ShareChannel.WEIBO, nickName);
        } else if ("qzone".equals(shareChannel)) {
            shareToChannel(sn, shareBean.url, title, shareBean.content, coverUrl, ShareManager.ShareChannel.QZONE, nickName);
        }

    }

    public void shareToChannel(String liveId, String webpageUrl, String title, String content, String coverImgUrl,
                               ShareManager.ShareChannel channel, String nickName) {
        String author = UserUtils.getUserId();
        shareInfo.author = author;
        shareInfo.releateId = liveId;
        shareInfo.channel = channel;
        shareInfo.url = ShareContentBuilder.buildAuthorUrl(webpageUrl, author, author, shareInfo.channel2Towhere());
        shareInfo.title = title;
        shareInfo.desc = content;
        if (TextUtils.isEmpty(coverPhoto.getSourcePath())) {
            shareInfo.imageUrl = coverImgUrl;
        } else {
            shareInfo.imageUrl = coverPhoto.getSourcePath();
        }
        shareInfo.isMe = true;
        shareInfo.from = 7;
        shareInfo.page = "live_start_page";
        shareInfo.resourceType = "Live_start_page";
        shareInfo.nickName = UserUtils.getNickname();
        content = !TextUtils.isEmpty(nickName) ? ShareContentBuilder.fillTitle(channel == ShareManager.ShareChannel.WEIBO, nickName) : nickName;
        shareInfo.content = content;

        shareOperation.setShareInfo(shareInfo);
        EventAgentWrapper.onContentShare(BaseApplication.getContext(), channel.getChannel(), shareInfo.releateId, shareInfo.page, shareInfo.resourceType);
        shareOperation.doSocialShare(getActivity(), true, false);

    }

    private void onShareFinished() {
        // An empty channel is saved as SHARE_EMPTY_VALUE so initDefaultShare later applies the
        // default rule rather than reading no value.
        if (TextUtils.isEmpty(shareChannel)) {
            PreferenceManager.putString(PREF_DEFAULT_SHARE, SHARE_EMPTY_VALUE);
        } else {
            PreferenceManager.putString(PREF_DEFAULT_SHARE, shareChannel);
        }
        hideKeyboard();
        // Posted rather than called directly, so beginLive runs after the current share callback
        // or onResume has returned. Outside the long-press mode, checkHardwareLive runs again to
        // pick the type from the download state at that moment.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!LONG_PRESS_MODE.equals(startMode)) {
                    checkHardwareLive();
                }
                beginLive();
            }
        }, 0);
    }

    private int keyboardHeightThreshold = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One third of the display height; on a 1920 px display a bottom-edge move over 640 px
        // counts as a keyboard show or hide.
        keyboardHeightThreshold = DisplayUtils.getDisplayHeight() / 3;
    }

    private boolean locationEnabled = true;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * 软键盘弹出时下移底部布局，收起时恢复
     */
    private void updateBottomMargin(boolean isShowKeyboard) {

        if (isShowKeyboard && rotateHelper != null && !rotateHelper.isLandscape()) {
            if (bottomLayout != null) {
                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                if (rl != null) {
                    rl.setMargins(0, 0, 0, -DisplayUtils.dp2px(34.0f));
                    bottomLayout.setLayoutParams(rl);
                }
            }
        } else {
            if (bottomLayout != null) {
                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                if (rl != null) {
                    rl.setMargins(0, 0, 0, 0);
                    bottomLayout.setLayoutParams(rl);
                }
            }
        }
    }

    /**
     * The mode was set by the press that started the flow: LONG_PRESS_MODE by the long-press
     * listener, DEFAULT_MODE by startLiveFlow.
     */
    private void startByMode(boolean shareClicked) {
        if (LONG_PRESS_MODE.equals(startMode)) {
            handleLongPressStart(shareClicked);
        } else {
            handleDefaultStart(shareClicked);
        }
    }

    /**
     * 正式开播。
     */
    private void beginLive() {
        // Needs an attached activity and an sn; without an sn a session is requested and the start
        // ends here.
        if (getActivity() == null) {
            return;
        }
        if (!checkSessionReady()) {
            dismissProgress();
            return;
        }
        if (liveStarting) {
            return;
        }
        liveStarting = true;

        // An end time that has passed only produces a toast; the start still goes on.
        if (livingBean != null && livingBean.getEndTime() > 0) {
            if (System.currentTimeMillis() >= livingBean.getEndTime()) {
                ToastUtils.showToast(getActivity(), getString(R.string.prepare_end_time));
            }
        }

        KickUserListManager.getInstance().clearKickedUsers();
        Intent intent = new Intent();
        LivingLog.logException(LOG_TAG, "doBeginLive=" + startLiveType, new Exception("log"));
        switch (startLiveType) {
            case LIVE_TYPE_HARD: {
                HardwareSupport.setHardwareEnabled(true);
                // The PNG gift preference defaults to 1, which enables gifts; only 0 disables
                // them.
                int grey = PreferenceManager.getInt("hard_live_show_png_gift", 1);
                if (grey == 0) {
                    GiftUtil.setGiftEnabled(false);
                } else {
                    GiftUtil.setGiftEnabled(true);
                }
                // Orientation 0 opens the landscape activity, 2 the reverse landscape one, and
                // anything else the portrait activity.
                int screenOrientationType = applyScreenOrientation(intent);
                final int windowWidth = getActivity().getWindow().getDecorView().getWidth();
                final int windowHeight = getActivity().getWindow().getDecorView().getHeight();
                boolean land = false;
                // 0 为横屏，2 为反向横屏
                if (screenOrientationType == 0) {
                    intent.setClass(getActivity(), HardLiveLandActivity.class);
                    land = true;
                } else if (screenOrientationType == 2) {
                    intent.setClass(getActivity(), HardLiveReverseLandActivity.class);
                    land = true;
                } else {
                    intent.setClass(getActivity(), HardLiveActivity.class);
                }
                // Window size extras are sent only when they match the chosen orientation. A
                // 1080×1920 window is sent for portrait but left out if landscape was chosen
                // before the window turned.
                if (land) {
                    if (windowWidth >= windowHeight) {
                        try {
                            intent.putExtra("WindowWidth", windowWidth);
                            intent.putExtra("WindowHeight", windowHeight);
                        } catch (Exception e) {
                        }
                    }
                } else {
                    try {
                        if (windowWidth <= windowHeight) {
                            intent.putExtra("WindowWidth", windowWidth);
                            intent.putExtra("WindowHeight", windowHeight);
                        }
                    } catch (Exception e) {
                    }
                }
                if (sn != null) {
                    LogManager.getInstance().writeLog("start HardLiveSurfaceActivity:mSN = " + sn);
                }
            }
            break;
            case LIVE_TYPE_SOFT: {
                // Software recording always disables gifts, opens LiveActivity and recycles the
                // prepare screenshot.
                HardwareSupport.setHardwareEnabled(false);
                GiftUtil.setGiftEnabled(false);
                intent.setClass(getActivity(), LiveActivity.class);
                PrepareLiveActivity.recycleScreenshot();
            }
            break;
        }

        // DisplayUtils.isRestricted picks secretLiveAlt, a fresh type-1 bean, instead of the
        // streamer's choice.
        boolean restricted = DisplayUtils.isRestricted();
        boolean isOutside = autoRotateHelper != null && autoRotateHelper.isLandscapeChannel();
        intent.putExtra(EXTRA_IS_OUTSIDE, isOutside);
        intent.putExtra("CONTENTS", titleInput.getText().toString().trim());
        intent.putExtra("IS_CAN_RECORD", true);
        intent.putExtra("SN", sn);
        intent.putExtra("RTMP", rtmpUrl);
        intent.putExtra("USIGN", usign);
        intent.putExtra("IS_CAN_LOCATION", locationEnabled);
        // With location on, the formatted address is preferred and the default location text is
        // used when it is empty; with location off the default text is always sent.
        if (locationEnabled) {
            String locate = getLocationText(false);
            if (TextUtils.isEmpty(locate)) {
                locate = getString(R.string.prepare_location_default);
            }
            intent.putExtra("LOC", locate);
        } else {
            intent.putExtra("LOC", getString(R.string.prepare_location_default));
        }
        intent.putExtra("USER_PROVINCE", province);
        intent.putExtra("USER_CITY", city);
        // A livingBean topic id is passed on only when it is non-zero; otherwise "TID" is 0.
        if (livingBean != null && livingBean.getTopicId() != 0) {
            intent.putExtra("TID", livingBean.getTopicId());
        } else {
            intent.putExtra("TID", 0);
        }

        intent.putExtra("IS_FRONT_CAMERA", frontCamera);

        if (!restricted) {
            intent.putExtra("SECRET", secretLive);
        } else {
            intent.putExtra("SECRET", secretLiveAlt);
        }

        if (!TextUtils.isEmpty(coverPhoto.getHttpUrl())) {
            intent.putExtra("header_url", coverPhoto.getHttpUrl());
        }

        // With a living bean whose label is set, needsavelabel is forced true and the bean's
        // label is sent. Otherwise needSaveLabel from setLabelInfo and the selected channel name
        // apply.
        if (livingBean != null && !TextUtils.isEmpty(livingBean.getLivelabel())) {
            intent.putExtra("needsavelabel", true);
            intent.putExtra("livelabel", livingBean.getLivelabel());
        } else {
            intent.putExtra("needsavelabel", needSaveLabel);
            String channelName = selectedChannel == null ? null : selectedChannel.cname;
            if (!TextUtils.isEmpty(channelName)) {
                intent.putExtra("livelabel", channelName);
            }
        }
        if (labels != null && labels.size() > 0) {
            intent.putStringArrayListExtra("labels", labels);
        }

        if (isPkMode()) {
            intent.putExtra("JUMP_TYPE", "JUMP_LIVE_PK");
        } else {
            intent.putExtra("JUMP_TYPE", "JUMP_LIVE");
        }

        // prepareCallback hears onPrepareFailed before the live activity starts and
        // onPrepareSuccess after it; both are skipped once the callback has been nulled.
        if (prepareCallback != null) {
            prepareCallback.onPrepareFailed();
        }

        // Writing the chosen channel back into the shared channel info makes it the checked one
        // for later readers.
        if (channelInfo != null && selectedChannel != null) {
            channelInfo.checked = selectedChannel.cname;
        }

        startActivity(intent);

        MessageUtils.clearSecretaryMessages();

        // A title containing '#' also logs the topic-start event with the user id.
        if (!TextUtils.isEmpty(titleInput.getText().toString()) && titleInput.getText().toString().contains("#")) {
            EventAgentWrapper.onStartLiveWithTopicClickEvent(BaseApplication.getContext(), UserUtils.getUserId());
        }

        if (prepareCallback != null) {
            prepareCallback.onPrepareSuccess();
        }
    }

    /**
     * canCancel applies only when the dialog is first created; later calls reuse the first
     * options. Rotation stops while it shows.
     */
    private void showProgressDialog(boolean canCancel) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setOptions(canCancel, null);
        }
        progressDialog.showProgress();
        releaseRotateHelper();
    }

    private void dismissProgress() {
        // Creates a dialog just to hide it when none exists, then restores orientation listening.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
        }
        progressDialog.hideProgress();
        initRotateHelpers();
    }

    private void createSession() {
        // Only one request runs at a time. Linking is used when the link feature is open, the
        // user's level or verification allows it, and lianmaiEnabled is set; otherwise the
        // recorder starts in hard or soft form per startLiveType.
        if (sessionRequestable) {
            sessionRequestable = false;
            if (recorderSession == null) {
                recorderSession = new CreateRecorderSession(handler);
            }
            boolean canLink = PreferenceManager.isLinkOpen()
                    && (UserUtils.getLevel() >= PrivilegeManager.getInstance().getLinkmicLevel2() || UserUtils.isVerified());

            if (!canLink || !lianmaiEnabled) {
                LivingLog.logException(LOG_TAG, "createSnSessionID=" + startLiveType, new Exception("log"));
                switch (startLiveType) {
                    case LIVE_TYPE_HARD: {
                        recorderSession.startRecorder(BaseApplication.getContext(), true, false);
                    }
                    break;
                    case LIVE_TYPE_SOFT: {
                        recorderSession.startRecorder(BaseApplication.getContext(), false, true);
                    }
                    break;
                    // Reaching this needs a startLiveType other than 0 or 2.
                    default: {
                        throw new IllegalStateException("not support mStartLiveType=" + startLiveType);
                    }
                }
            } else {
                recorderSession.initSession(getActivity());
            }
        }
    }

    private boolean hasSessionSn() {
        return !TextUtils.isEmpty(sn);
    }

    /**
     * 检测SN是否可用，不可用时重新请求并提示网络不可用。
     */
    private boolean checkSessionReady() {
        if (hasSessionSn()) {
            return true;
        }
        createSession();
        ToastUtils.showToastRes(getActivity(), R.string.network_disabled);
        return false;
    }

    /**
     * Used at the start of the flow: with no sn it shows a non-cancelable progress dialog and
     * requests a session, and handleMessage continues the flow once the sn arrives.
     */
    private boolean checkSessionAndWait() {
        if (hasSessionSn()) {
            return true;
        }
        showProgressDialog(false);
        createSession();
        return false;
    }

    @Override
    public void handleMessage(Message msg) {
        // After setFinished(true) every message only releases the recorder, so a late session
        // result cannot start a live.
        if (finished) {
            if (recorderSession != null) {
                recorderSession.releaseRecorder();
            }
            return;
        }
        // Any handled message re-allows session requests, including failures and unrelated UI
        // messages.
        sessionRequestable = true;
        switch (msg.what) {
            case 11:
                // 创建会话成功
                sn = recorderSession.getSn();
                usign = CreateRecorderSession.getScheduleUserToken();
                rtmpUrl = recorderSession.getRtmpAddr();
                LivingLog.log("sessionid_dev", "" + sn);
                // The flow continues with a share when a channel is still set;
                // startLiveCheck(false) from a declined share had already cleared it.
                if (!TextUtils.isEmpty(shareChannel)) {
                    startLiveCheck(true);
                    break;
                }
                startLiveCheck(false);
                break;
            // Message 12 and every code not listed below are handled alike: network error toast
            // and progress dismissed.
            case 12:
                ToastUtils.showToast(getActivity(), networkErrorText);
                dismissProgress();
                break;
            // Sent 200 ms after the beauty dialog closes, to undo the keyboard margin and make
            // sure liveLayout is visible.
            case MSG_RESTORE_LAYOUT:
                if (bottomLayout != null) {
                    RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
                    if (rl != null) {
                        rl.setMargins(0, 0, 0, 0);
                        bottomLayout.setLayoutParams(rl);
                    }
                }
                liveLayout.setVisibility(View.VISIBLE);
                break;
            case MSG_HIDE_TOAST:
                hideToast();
                break;
            // The tip is shifted left by its measured width less 45 dp and 5 dp down. For a tip
            // 300 px wide with 45 dp equal to 135 px, the x offset is -165 px. It is dismissed
            // after TIP_DURATION_MS.
            case MSG_SHOW_CHANNEL_TIP: {
                if (!isActive()) {
                    return;
                }
                IndicatorLayout contentView = (IndicatorLayout) LayoutInflater.from(getActivity())
                        .inflate(R.layout.channel_tip_layout, null);
                TextView text = (TextView) contentView.findViewById(R.id.textview);
                text.setText(StringUtils.getString(R.string.live_new_game_live_channel, new Object[0]));
                if (channelTipPopup == null) {
                    channelTipPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                contentView.measure(0, 0);

                int width = contentView.getMeasuredWidth();
                channelTipPopup.setOutsideTouchable(true);
                channelTipPopup.setBackgroundDrawable(new BitmapDrawable());
                channelTipPopup.showAsDropDown(channelText, (0 - width) + DisplayUtils.dp2px(45.0f), DisplayUtils.dp2px(5.0f));
                channelTipShown = true;
                handler.sendEmptyMessageDelayed(MSG_DISMISS_CHANNEL_TIP, ChannelTipManager.TIP_DURATION_MS);
                break;
            }
            case MSG_DISMISS_CHANNEL_TIP:
                if (!isActive()) {
                    return;
                }
                if (channelTipPopup != null) {
                    channelTipPopup.dismiss();
                }
                break;
            // The beauty codes persist the panel value under the same keys onResume replays to
            // prepareCallback, so the setting survives leaving the screen.
            case BeautyLayout.MSG_NENFU:
                if (prepareCallback != null) {
                    prepareCallback.onPrepareProgress(BeautyLayout.MSG_NENFU, ((Float) msg.obj).floatValue());
                    PreferenceManager.putFloat("save_nenfu_key", ((Float) msg.obj).floatValue());
                }
                break;
            case BeautyLayout.MSG_BEAUTY:
                if (prepareCallback != null) {
                    prepareCallback.onPrepareProgress(BeautyLayout.MSG_BEAUTY, ((Float) msg.obj).floatValue());
                    PreferenceManager.putFloat("save_beauty_key", ((Float) msg.obj).floatValue());
                }
                break;
            case BeautyLayout.MSG_DAYAN:
                if (prepareCallback != null) {
                    prepareCallback.onPrepareProgress(BeautyLayout.MSG_DAYAN, ((Float) msg.obj).floatValue());
                    PreferenceManager.putFloat("save_dayan_key", ((Float) msg.obj).floatValue());
                }
                break;
            case BeautyLayout.MSG_SHOULIAN:
                if (prepareCallback != null) {
                    prepareCallback.onPrepareProgress(BeautyLayout.MSG_SHOULIAN, ((Float) msg.obj).floatValue());
                    PreferenceManager.putFloat("save_shoulian_key", ((Float) msg.obj).floatValue());
                }
                break;
            // Code 9816 is accepted and ignored so it does not fall into the error branch.
            case 9816:
                break;
            default:
                ToastUtils.showToast(getActivity(), networkErrorText);
                dismissProgress();
                break;
        }
    }

    private Dialog beautyDialog;
    private BeautyLayout beautyLayout;
    private LiveBeautySidebar beautySidebar;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // Locating stops and the Map360 instance is dropped when the screen stops; refreshLocation
        // creates a new one when needed.
        if (map360 != null) {
            map360.stopLocate();
            map360 = null;
        }
        dismissPopups();
        super.onStop();
    }

    /**
     * Hides the preview controls while the beauty panel is open; each panel's dismiss listener
     * shows them again.
     */
    private void openBeauty() {
        if (liveLayout != null && liveLayout.getVisibility() != View.INVISIBLE) {
            liveLayout.setVisibility(View.INVISIBLE);
        }
        showBeautyPanel(rotateHelper.isLandscape());
        EventAgentWrapper.onEvent(getActivity(), "meiyan_click");
    }

    /**
     * 竖屏显示美颜对话框，横屏显示美颜侧边栏
     */
    private void showBeautyPanel(boolean isLandscape) {
        LivingLog.e(LOG_TAG, "PopBeautyDlg:isLandscape:" + isLandscape);
        if (!isLandscape) {
            if (beautyDialog == null) {
                beautyDialog = new Dialog(getActivity(), R.style.UserMiniDialog);
                beautyDialog.setCanceledOnTouchOutside(true);
                // Restores liveLayout at once and again through MSG_RESTORE_LAYOUT after 200 ms,
                // which also resets the bottom margin.
                beautyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (liveLayout != null && liveLayout.getVisibility() != View.VISIBLE) {
                            Message message = new Message();
                            message.what = MSG_RESTORE_LAYOUT;
                            handler.sendMessageDelayed(message, 200);
                            liveLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
                beautyLayout = new BeautyLayout(getActivity());
                // The beauty layout and sidebar post their values to this fragment's handler,
                // where handleMessage forwards and stores them.
                beautyLayout.setHandler(handler);
                beautyDialog.setContentView(beautyLayout);
                Window window = beautyDialog.getWindow();
                window.getDecorView().setPadding(0, 0, 0, 0);
                window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                window.setDimAmount(0.0f);
                WindowManager.LayoutParams attributes = window.getAttributes();
                attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
                attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(attributes);
            }
            beautyDialog.show();
        } else {
            if (beautySidebar == null) {
                beautySidebar = new LiveBeautySidebar(getActivity());
                beautySidebar.setHandler(handler);
                beautySidebar.setOutsideTouchable(true);
                beautySidebar.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (liveLayout != null && liveLayout.getVisibility() != View.VISIBLE) {
                            liveLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
            beautySidebar.show();
        }
    }

    /**
     * Landscape shows the portrait-switch icon and portrait the landscape-switch icon; other
     * orientation values leave the icon as it is.
     */
    private void updateOrientationIcon(Configuration newConfig) {
        if (getOrientationButton() != null) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                getOrientationButton().setImageResource(R.drawable.video_btn_switch_orientation_shuping);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                getOrientationButton().setImageResource(R.drawable.video_btn_switch_orientation_hengping);
            }
        }
    }

    public ImageView getOrientationButton() {
        if (orientationButton != null) {
            return orientationButton;
        }
        return null;
    }

    private CustomDialogNew shareConfirmDialog = null;

    /**
     * With no share text there is nothing to confirm and the start goes on without sharing.
     * Otherwise OK starts with a share and cancel without; rotation is stopped while the dialog
     * shows.
     */
    private void showShareConfirm() {
        try {
            if (TextUtils.isEmpty(shareContent)) {
                startLiveCheck(false);
                return;
            }
            if (shareConfirmDialog == null) {
                shareConfirmDialog = new CustomDialogNew(getActivity());
            }
            shareConfirmDialog.setCancelText(StringUtils.getString(R.string.cancel, new Object[0]));
            shareConfirmDialog.setOkText(StringUtils.getString(R.string.live_goto, new Object[0]));
            shareConfirmDialog.setTitle(shareContent);

            shareConfirmDialog.setDismissListener(new CustomDialogNew.DismissListener() {
                @Override
                public void Trigger(Object tag) {
                }


                @Override
                public void onClickCancel() {
                    shareConfirmDialog.dismiss();
                    startLiveCheck(false);
                }

                @Override
                public void onCLickOk() {
                    shareConfirmDialog.dismiss();
                    startLiveCheck(true);
                }

                public void onOtherClick(Object obj) {
                }
            });
            shareConfirmDialog.show();

            releaseRotateHelper();
            setDialogListener(shareConfirmDialog);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 横竖屏切换时调整布局
     */
    class AutoRotateHelper {
        /**
         * Widths saved on entering landscape, per view, so portrait can restore them.
         */
        private int[] originalWidths;
        private final int portWidth = DisplayUtils.getScreenWidth();
        private final int landWidth = DisplayUtils.getScreenHeight();
        /**
         * Top margin of the first view saved on entering landscape.
         */
        private int savedTopMargin = 0;
        private boolean landscape = false;
        private View[] views;

        AutoRotateHelper(View... views) {
            this.views = views;
        }

        /**
         * 根据横竖屏显示切换按钮，设置视图适应横竖屏分辨率。
         */
        private void applyOrientation(boolean isLandscape) {
            // Repeated calls with the same orientation do nothing, so the saved widths and margin
            // are written only once per switch.
            if (landscape == isLandscape) {
                return;
            }
            landscape = isLandscape;
            updateRotateIcon(isLandscape);
            updateLayoutForOrientation(isLandscape);
            dismissPopupsForRotate();
            hideKeyboardOnLandscape(isLandscape);

            // Landscape width is scaled from the larger screen side. On a 1080×1920 screen the key
            // is 1920 in both orientations.
            int key = Math.max(landWidth, portWidth);
            originalWidths = originalWidths == null ? new int[views.length] : originalWidths;
            for (int i = 0; i < views.length && i < originalWidths.length; i++) {
                View view = views[i];
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                if (isLandscape) {
                    originalWidths[i] = layoutParams.width;
                    layoutParams.width = DisplayUtils.scaleWidth(key);
                    if (i == 0) {
                        savedTopMargin = layoutParams.topMargin;
                        layoutParams.topMargin = -DisplayUtils.dp2px(10.0f);
                    }
                    layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    view.setLayoutParams(layoutParams);
                    Log.i("topMargin", "==isLand==topMargin:" + savedTopMargin);
                } else {
                    layoutParams.topMargin = (i == 0 ? savedTopMargin : layoutParams.topMargin);
                    layoutParams.width = originalWidths[i];
                    view.setLayoutParams(layoutParams);
                    Log.i("topMargin", "==isPort==topMargin:" + savedTopMargin);
                }
            }

            if (channelTipPopup != null && channelTipPopup.isShowing()) {
                channelTipPopup.dismiss();
            }
        }

        private void hideKeyboardOnLandscape(boolean isLandscape) {
            if (isLandscape) {
                hideKeyboard();
            }
        }

        /**
         * In landscape, beauty and the privacy layout are turned off. A landscape channel either
         * consumes suggestedLandscape, returning before any margins are set, or shows a suggestion
         * toast. Portrait restores privacy visibility from privacyChecker and beauty from
         * isSupportLink.
         */
        private void updateLayoutForOrientation(boolean isLandscape) {
            if (isLandscape) {
                setBeautyEnabled(!isLandscape);
                vipLayout.setVisibility(View.GONE);

                if (isLandscapeChannel()) {
                    if (suggestedLandscape) {
                        suggestedLandscape = false;
                        return;
                    }
                    ToastUtils.showLong(getActivity(),
                            StringUtils.getString(R.string.live_suggest_you_use_horizontal_live, new Object[0]), true);
                }

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) shareLayout.getLayoutParams();
                lp.setMargins(0, shareMarginTopLand, 0, 0);
                shareLayout.setLayoutParams(lp);

                ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams) operationLayout.getLayoutParams();
                lp2.setMargins(operationMarginLeft, operationMarginTopLand, operationMarginRight, 0);
                operationLayout.setLayoutParams(lp2);

                ViewGroup.LayoutParams lp3 = operationLayout.getLayoutParams();
                lp3.width = operationWidthLand;
                operationLayout.setLayoutParams(lp3);

            } else {
                vipLayout.setVisibility(privacyChecker.permitted ? View.VISIBLE : View.GONE);
                setBeautyEnabled(isSupportLink());

                if (autoRotateHelper.isLandscapeChannel()) {
                    ToastUtils.showLong(getActivity(),
                            StringUtils.getString(R.string.live_horizontal_live_get_into_channel, new Object[0]), true);
                }

                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) shareLayout.getLayoutParams();
                lp.setMargins(0, shareMarginTopPort, 0, 0);
                shareLayout.setLayoutParams(lp);

                ViewGroup.MarginLayoutParams lp2 = (ViewGroup.MarginLayoutParams) operationLayout.getLayoutParams();
                lp2.setMargins(operationMarginLeft, operationMarginTopPort, operationMarginRight, 0);
                operationLayout.setLayoutParams(lp2);

                ViewGroup.LayoutParams lp3 = operationLayout.getLayoutParams();
                lp3.width = operationWidthPort;
                operationLayout.setLayoutParams(lp3);
            }

            showTopTip(null, null);

            // A link selection, a non-public privacy type or an open privacy dialog during a
            // switch to landscape triggers a notice naming which choice applies.
            if (isLandscape &&
                    (linkIcon.isSelected() || secretLive.type != 1
                            || secretDialog != null && secretDialog.isShowing())) {
                StringBuilder builder = new StringBuilder();
                builder.append(StringUtils.getString(R.string.live_you_choose_x_in_vertical_screen,
                        new Object[]{StringUtils.getString(linkIcon.isSelected()
                                ? R.string.live_support_link : R.string.live_vip_live, new Object[0])}));
                if (confirmDialog == null) {
                    confirmDialog = new CustomDialogConfirm(getActivity());
                    confirmDialog.setButtonText(StringUtils.getString(R.string.live_iknow, new Object[0]));
                }
                confirmDialog.setContentText(builder.toString());
                confirmDialog.show();
            }
        }

        /**
         * A channel counts as landscape when is_lanscape is 1 and its name is not the game-live
         * string.
         */
        private boolean isLandscapeChannel() {
            return selectedChannel != null
                    && selectedChannel.is_lanscape == 1
                    && !StringUtils.getString(R.string.live_game_live, new Object[0]).equals(selectedChannel.cname);
        }

        /**
         * 判断是否支持连麦及美颜
         */
        private boolean isSupportLink() {
            if (selectedChannel == null) {
                return true;
            }
            return selectedChannel.support_link == 1;
        }

        /**
         * Returning to portrait also closes the landscape notice dialog.
         */
        private void updateRotateIcon(boolean isLandscape) {
            Resources res = getResources();
            if (!isLandscape) {
                res.getDrawable(R.drawable.video_btn_transverse_selector);
                if (confirmDialog != null) {
                    confirmDialog.dismiss();
                }
            } else {
                res.getDrawable(R.drawable.video_btn_vertical_selector);
            }
            orientationButton.invalidate();
        }

        /**
         * Closes the privacy, tip and popup windows that would otherwise stay anchored to views in
         * the old layout.
         */
        private void dismissPopupsForRotate() {
            if (locationMenu != null) {
                locationMenu.applyWindowAnimation();
            }
            if (secretDialog != null) {
                secretDialog.dismissAll(true);
            }
            if (tipDialog != null) {
                tipDialog.dismiss();
            }
            if (topTips != null) {
                topTips.dismiss();
            }
            if (popupTipsHost != null) {
                popupTipsHost.dismiss();
            }
        }
    }

    /**
     * Shows the privacy layout when the preference allows it; otherwise hides it and asks the
     * server. The answer is kept in permitted for later portrait layouts.
     */
    class PrivacyLivePermissionChecker {
        private View targetView;
        private boolean permitted = false;

        private PrivacyLivePermissionChecker() {
        }

        public void bindPrivacyView(View view) {
            if (view == null) {
                return;
            }
            targetView = view;
            if (PreferenceManager.isPrivacyLiveAllowed()) {
                view.setVisibility(View.VISIBLE);
                permitted = true;
            } else {
                view.setVisibility(View.GONE);
                String url = "http://" + HttpConstant.liveHost + PRIVACY_CAN_START_PATH;
                ModelRequest request = new ModelRequest<>(0, url, null);
                HttpClient.applyCommonParams(request);
                Request okRequest = HttpClientNative.buildRequest(request);
                OkHttpClient client = new OkHttpClient();
                // The request runs on OkHttp's own thread, and its callback is not on the UI
                // thread.
                client.newCall(okRequest).enqueue(createResponseCallback());
            }

        }

        public Callback createResponseCallback() {
            return new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The "allow" flag inside "data" decides; an unparsable body or a missing
                    // "data" object counts as not allowed.
                    String body = response.body().string();
                    boolean allowed;
                    try {
                        JSONObject json = new JSONObject(body);
                        JSONObject data = json.optJSONObject("data");
                        allowed = data.optBoolean("allow");
                    } catch (Exception e) {
                        e.printStackTrace();
                        allowed = false;
                    }
                    // permitted is written on the network thread; the view change is posted to the
                    // UI thread and skipped if no view was bound.
                    final boolean visible = permitted = allowed;
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (targetView == null) {
                                return;
                            }
                            targetView.setVisibility(visible ? View.VISIBLE : View.GONE);
                        }
                    });
                }
            };
        }
    }

    private void setBeautyEnabled(boolean enabled) {

    }

    private ImageView vipIcon;

    /**
     * Type 1 is the public choice; every other type shows the open-privacy tip and the other icon.
     */
    private void updateSecretLiveView() {
        if (secretLive.type == 1) {
            showTopTip(vipLayout, StringUtils.getString(R.string.live_vip_live_closed, new Object[0]));
            vipIcon.setImageResource(R.drawable.btn_vip_living_kai_suo);
        } else {
            showTopTip(vipLayout, StringUtils.getString(R.string.live_vip_live_open, new Object[0]));
            vipIcon.setImageResource(R.drawable.btn_vip_living_guan_suo);
        }
    }

    /**
     * A title from livingBean becomes the hint; otherwise the fixed hint string.
     */
    private void initTitleHint() {
        if (livingBean != null && !TextUtils.isEmpty(livingBean.getTitle())) {
            titleInput.setHint(livingBean.getTitle());
        } else {
            titleInput.setHint(TITLE_HINT);
        }
    }

    /**
     * Each choice sets the type, resets the bean, then stores its value (ticket count, level or
     * password). Every non-public choice turns lianmaiEnabled off, and choosing public leaves it
     * unchanged.
     */
    private void showSecretLiveDialog() {
        if (secretDialog == null) {
            secretDialog = new SecretLiveChooseDialog(getActivity());
            secretDialog.setCallBack(new SecretLiveChooseDialog.SelectLiveCallBack() {

                @Override
                public void onTicketSet(int count) {
                    secretLive.type = 4;
                    secretLive.reset();
                    secretLive.ticket = count;
                    updateSecretLiveView();
                    lianmaiEnabled = false;
                }

                @Override
                public void onLevelSet(int level) {
                    secretLive.type = 2;
                    secretLive.reset();
                    secretLive.level = level;
                    updateSecretLiveView();
                    lianmaiEnabled = false;
                }

                @Override
                public void onPublicLiveSelected() {
                    secretLive.type = 1;
                    secretLive.reset();
                    updateSecretLiveView();
                }

                @Override
                public void onPasswordSet(String password) {
                    secretLive.type = 3;
                    secretLive.reset();
                    secretLive.password = password;
                    updateSecretLiveView();
                    lianmaiEnabled = false;
                }
            });
        }
        setDialogListener(secretDialog);
        releaseRotateHelper();
        secretDialog.show();
    }

    private void startShareToCoopModelRequest() {

    }

    /**
     * Each change is logged with a stack trace through LivingLog.
     */
    private void setStartLiveType(int type) {
        startLiveType = type;
        LivingLog.logException(LOG_TAG, "setStartLiveType=" + startLiveType, new Exception("log"));
    }

    /**
     * Guards delayed work: false once the activity is missing or finishing or this fragment is
     * destroyed or detached.
     */
    private boolean isActive() {
        Activity activity = getActivity();
        return activity != null && !activity.isFinishing() && !isDestoryed() && !isDetached();
    }

    /**
     * toast tip
     */
    private void showTopTip(View anchor, String tip) {
        if (topTips == null) {
            topTips = new PrepareTopTips(getActivity());
        }
        if (!TextUtils.isEmpty(tip) && anchor != null) {
            topTips.show(anchor, tip);
        }
    }

    private AlphaAnimation hideAnimation;
    private AlphaAnimation showAnimation;

    private CustomDialogNew gameDownloadDialog;

    public boolean isPkMode() {
        return pkMode;
    }

    public void setPkMode(boolean pkMode) {
        this.pkMode = pkMode;
    }

    /**
     * Set by the host through setPkMode; onCreateView reads it, so it must be set before the view
     * is created.
     */
    private boolean pkMode = false;

    /**
     * Process-wide counter for the new-channel tip, stored in preferences.
     */
    public static class ChannelTipManager {
        public static final String PREF_CHANNEL_TIP_KEY = "channel_tip_key";
        public static final int MAX_TIP_COUNT = 3;
        public static final long TIP_DURATION_MS = 4000L;
        private static ChannelTipManager instance = new ChannelTipManager();

        public static ChannelTipManager getInstance() {
            return instance;
        }

        /**
         * Requires the cached "live_first_game_channel" flag and fewer than MAX_TIP_COUNT recorded
         * shows. With a count of 2 the tip shows once more; after onDetach records it the count is
         * 3 and it stops.
         */
        public boolean shouldShowTip() {
            if (!PreferenceCacheManager.getBoolean("live_first_game_channel", false)) {
                return false;
            }
            return PreferenceManager.getInt(PREF_CHANNEL_TIP_KEY, 0) < MAX_TIP_COUNT;
        }

        public void recordTipShown() {
            int count = PreferenceManager.getInt(PREF_CHANNEL_TIP_KEY, 0) + 1;
            PreferenceManager.putInt(PREF_CHANNEL_TIP_KEY, count);
        }
    }

    private View vipLayout;
    private boolean lianmaiEnabled = false;
    private String shareToast = "";

    private boolean topicPending = false;
    /**
     * Any edit clears topicPending, and afterTextChanged logs the title event on every change.
     */
    private TextWatcher titleWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s != null && count <= 1 && count != 0) {
                try {
                    int index = s.length();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            topicPending = false;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            EventAgentWrapper.onEvent(getActivity(), "live_preparation_title");
        }
    };

    /**
     * Public and mutated in place by the privacy dialog; starts as type 1.
     */
    public SecretLiveBean secretLive = new SecretLiveBean(1);
    private final SecretLiveBean secretLiveAlt = new SecretLiveBean(1);
    private final PrivacyLivePermissionChecker privacyChecker = new PrivacyLivePermissionChecker();
    /**
     * Holds the picked cover path, upload state and HTTP URL; its readiness gates
     * handleDefaultStart and its URL becomes "header_url".
     */
    private PreparePhotoBean coverPhoto = new PreparePhotoBean();
    private PrepareLivingBean livingBean = null;
    private String province;
    private String city;

    /**
     * On success, a waiting start (pendingCoverUpload set or the wait dialog open) is resumed by
     * pressing the start button again, which reruns the whole flow. A failure toasts only when a
     * start was waiting.
     */
    private PreparePhotoUploadManager.UploadStateCallBack uploadCallback = new PreparePhotoUploadManager.UploadStateCallBack() {

        @Override
        public void onSuccess() {
            if (finished) {
                return;
            }
            dismissProgress();
            if (pendingCoverUpload.get() || uploadWaitDialog != null && uploadWaitDialog.isShowing()) {
                if (uploadWaitDialog != null && uploadWaitDialog.isShowing()) {
                    uploadWaitDialog.dismiss();
                }
                pendingCoverUpload.set(false);
                beginLiveButton.performClick();
            }
            ToastUtils.showToast(BaseApplication.getContext(),
                    StringUtils.getString(R.string.live_your_cover_upload_success, new Object[0]));
        }

        @Override
        public void onFailure4() {
            if (finished) {
                return;
            }
            dismissProgress();
            if (pendingCoverUpload.get()) {
                pendingCoverUpload.set(false);
                ToastUtils.showToast(BaseApplication.getContext(),
                        StringUtils.getString(R.string.live_your_cover_upload_fail, new Object[0]));
            }
        }
    };

    private PopupTipsNewHost popupTipsHost;

}
