package com.bralefen.live.hard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.RelativeLayout;
import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.detail.gift.RenderGiftInfo;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.faceu.FaceuController;
import com.bralefen.faceu.FaceuListener;
import com.bralefen.faceu.ILiveFaceu;
import com.bralefen.gift.MountsManager;
import com.bralefen.kmusic.helper.KMusicPlayer;
import com.bralefen.kmusic.helper.MusicPlayerDelegate;
import com.bralefen.link.LinkPkAuchorManager;
import com.bralefen.live.BaseCameraPreviewFragment;
import com.bralefen.live.InteractiveGiftManager;
import com.bralefen.live.LiveFragment;
import com.bralefen.live.NewEndFragment;
import com.bralefen.live.info.LiveRelayInfo;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.main.BanFinish;
import com.bralefen.main.prepare.CreateRecorderSession;
import com.bralefen.manager.LiveTaskManager;
import com.bralefen.ogre.Ogre3DController;
import com.bralefen.secretlive.SecretLiveBean;
import com.bralefen.utils.CloseCameraActivityBroadCastReceiver;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video_render.IVideoRecordListener;
import com.bralefen.video_render.IVideoRenderViewInterface;
import com.bralefen.wallet.MyWalletCache;
import com.interf.ControlInterf;
import com.interf.audio_cap_interf;
import com.prinono.zego.SyncPull;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.prinono.zego.bean.SyncPullBean;
import com.prinono.zego.lianmaipk.LianmaiPkController;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManager;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManagerProvider;
import com.prinono.zego.lianmaipk.callback.LianmaiPkVideoCoverManager;
import com.welsatix.effect.MTDrawVideoEffect;
import com.nativecore.utils.LogDebug;
import com.qihoo.livecloud.livekit.api.QHVCLiveKitAdvanced;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloudrefactor.hostin.main.WorkerThread;
import com.seldavel.UIControl;
import com.utils.base.BaseEsAACRecord;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import com.engine.logfile.LogManager;
import com.bralefen.base.BaseApplication;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.refactor.livefeature.proom.linkmic.LinkMicStreamController;
import com.bralefen.effvideo.LocalVideoInfo;
import com.bralefen.focuslottery.LotterySettingManager;
import com.bralefen.gesturemagic.info.FenleiArr;
import com.bralefen.gesturemagic.manager.GestureManager;
import com.bralefen.hjtai.LiveProomMananger;
import com.bralefen.hjtai.LiveProomUtils;
import com.bralefen.link.QuickPkInfo;
import com.bralefen.live.LiveControlListener;
import com.bralefen.live.view.sticker.Sticker;
import com.bralefen.live.view.sticker.StickerText;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;
import com.bralefen.video_render.IVideoAudioVolumeListener;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.livecloudrefactor.hostin.main.HostInCallBackEvent;
import com.qihoo.livecloudrefactor.hostin.main.HostInCallback;
import java.util.HashMap;
import java.util.Vector;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import com.bralefen.bean.link.SlaveLink;
import com.bralefen.cloudcontrol.BlackWhiteList;
import com.bralefen.detail.gift.GiftManagerCache;
import com.bralefen.detail.refactor.livefeature.share.ScreenShotListenManager;
import com.bralefen.gift.GiftCaptureUtil;
import com.bralefen.live.PrepareLiveActivity;
import com.bralefen.live.layout.LiveLayoutBase;
import com.bralefen.live.layout.LiveLayoutDatas;
import com.bralefen.location.Location;
import com.bralefen.main.keybroaddialog.CommentKeyboardPauseEvent;
import com.bralefen.manager.ChatMessageLossManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.NetworkStateManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.HeadSetReceiver;
import com.bralefen.utils.QhvcSdkHelper;
import com.bralefen.video_render.RenderItemInfo;
import com.prinono.zego.lianmaipk.impl.LianmaiPkVideoCoverMgrImpl;
import com.prinono.zego.lianmaipk.view.LianmaiPkVideoCoverView;
import com.prinono.zego.widgets.LinkVideoView;
import com.qihoo.livecloud.tools.Stats;
import android.media.AudioManager;
import android.os.Build;
import android.os.Message;
import com.bralefen.camera.CameraHelper;
import com.bralefen.effvideo.LocalVideoManager;
import com.bralefen.jni.FacePoints;
import com.utils.base.UrlAttr;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import com.bralefen.bean.CreateAuthorBeanHelper;
import com.bralefen.bean.feed.ReplayFeed;
import com.bralefen.bean.wallet.WalletBean;
import com.bralefen.dialog.ktv.DialogMVStopTips;
import com.bralefen.dynamicloader.DynamicLoaderMgr;
import com.bralefen.finish.bean.LiveAchievementBean;
import com.bralefen.finish.manager.LiveStopManager;
import com.bralefen.gift.anim.AnimCaptureCallback;
import com.bralefen.gift.anim.EffectAnimCallback;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.NetWorkBean;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.StringRequest;
import com.bralefen.statistics.Events;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.LogUtils;
import com.lidroid.xutils.BaseBean;
import com.prinono.zego.lianmaipk.callback.LianmaiPkVideoCoverController;
import com.qihoo.livecloud.livekit.api.QHVCMediaSettings;
import com.qihoo.livecloud.livekit.api.QHVCRecorderCallBack;
import java.io.File;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import android.telephony.TelephonyManager;
import android.view.TextureView;
import com.engine.utils.JSONUtils;
import com.bralefen.bean.task.TaskReqBean;
import com.bralefen.detail.debuginfo.DebugInfoManager;
import com.bralefen.kmusic.bean.search.Songs;
import com.bralefen.live.Beans;
import com.bralefen.me.realname.RealNameUnAdultActivity;
import com.bralefen.me.realname.UnApplyRealNameActivity;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.JobWorker;
import com.bralefen.video_render.GestureTransferInfo;
import com.bralefen.video_render.IGiftInfo;
import com.bralefen.video_render.IGiftShowListener;
import com.bralefen.video_render.IVideoRenderListener;
import com.bralefen.video_render.VideoRenderSurfaceViewCallback;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONObject;
import android.view.MotionEvent;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.LinkControlBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomPermission;
import com.bralefen.detail.refactor.livefeature.proom.view.ProomVideoCoverView;
import com.bralefen.env.AppEnv;
import com.bralefen.live.layout.bean.ContentsBean;
import com.bralefen.live.layout.bean.FpsInfo;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.utils.Utils;
import com.bralefen.utils.youke.YoukeHelper;
import com.welsatix.utils.MTUtils;
import com.qihoo.livecloud.livekit.api.QHVCScheduleCallBack;
import com.qihoo.livecloud.tools.MD5;
import com.qihoo.livecloudrefactor.hostin.main.HostInConstant;
import java.util.Iterator;
import java.util.Random;
import org.json.JSONException;
import android.view.ViewGroup;
import com.bralefen.link.LinkAuchorManager;
import com.bralefen.link.LinkManager;
import com.bralefen.pk.competition.model.PKCompetitionInviteInfo;
import com.prinono.zego.LianMaiListDialog;
import com.prinono.zego.lianmaipk.bean.LinkPkEvent;
import com.prinono.zego.linkutils.LinkPkManager;
import com.prinono.zego.widgets.LinkBubbleView;
import java.util.Collections;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatLink;
import com.bralefen.bean.chat.ChatPk;
import com.bralefen.link.LivePkPermissionListener;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushChatLinkWraper;
import com.bralefen.push.bean.PushLianmaiBean;
import com.bralefen.push.bean.PushPKAgainBean;
import com.bralefen.push.bean.PushPKMatchBean;
import com.prinono.zego.lianmaipk.dialog.PKInviteDialog;
import com.prinono.zego.lianmaipk.util.LianmaiPkUtil;


/*
 * 硬解直播
 * <br/>
 */
public class HardLiveActivity extends BaseFragmentActivity implements WeakHandler.IHandler, ILiveFaceu, MountsManager.MountCallBack, MusicPlayerDelegate, BanFinish.BanFinishCallBack,
        MyWalletCache.GetMyWalletListener, LianmaiPkManager, LianmaiPkManagerProvider, LianmaiPkVideoCoverManager, MTDrawVideoEffect.DrawVEffectListener {

    /**
     * Log prefix; onCreate also appends this instance's hash code to it to form the tag used for
     * the close-camera broadcast.
     */
    private static final String TAG = "HardLiveActivity";
    /**
     * Static, so every instance shares the value loadBitrateSettings reads from
     * "adjust_datarate_switch" (default true). When it is false, handleMessage ignores adaptive
     * bitrate events (case 101) and the bitrate stays at its starting value.
     */
    private static boolean adjustDataRateSwitch;
    /**
     * Result code that resumeLiveState passes to exitWithResult, and the type that setupLinkEngine
     * passes to configEngine.
     */
    public static final int TYPE_DEFAULT = 1;
    public final static int STATE_IDLE = 0;
    public final static int STATE_PREPARING = 1;
    public final static int STATE_STARTING = 2;
    /**
     * Starting value of recordSampleRate, the rate startRecord gives the AAC recorder. For normal
     * capture, startAudioCapture uses 44100 directly.
     */
    private static final int SAMPLE_RATE = 44100;
    public final static int STATE_LIVE = 3;
    public final static int MAX_LINK_COUNT = 5;
    public final static int STATE_PAUSED = 4;
    private static final int DEFAULT_VALUE = 1;
    /**
     * Rate chosen by the most recent startAudioCapture: the device output rate while isKtvPlaying
     * is set, otherwise 44100.
     */
    private static int sampleRate;
    private static final int MIN_VALUE = 1;

    public final static int STATE_STOPPED = 6;
    private static final String LIVE_VERSION_TAG = "live_chengdu_v2";
    private static final int FLAG_ONE = 1;
    private static final int SIZE_120 = 120;
    private static final int SIZE_160 = 160;
    private static final int SIZE_50 = 50;
    private static final int LIMIT_10 = 10;
    private static final int LIMIT_10_ALT = 10;
    /**
     * Starting value of fps. initAudioCapture passes it to create_ex and also sets it as the media
     * style of the audio data source.
     */
    private static final int LIMIT_6 = 6;
    /**
     * liveMode values that make exitWithResult show a toast before finishing: -1 the
     * camera-cannot-open toast, -2 the render-adapt-error toast.
     */
    public static final int CODE_NEGATIVE_ONE = -1;
    public static final int CODE_NEGATIVE_TWO = -2;
    /**
     * Compared with hardLiveMode by recordErrorCount and setLiveMode. Mode 0 has no extra behavior
     * in any branch of this class.
     */
    public static final int RESULT_OK = 0;
    public static final int CODE_ONE = 1;
    /**
     * Compared with hardLiveMode. Mode 2 is the one loadBitrateSettings selects, and it is the
     * mode that almost every mode-dependent branch acts on.
     */
    public static final int CODE_TWO = 2;
    /**
     * Same text as the preference key that recordErrorCount increments and onPause zeroes. Those
     * methods use the literal rather than this constant.
     */
    public static final String ERROR_NUM_KEY = "hard_live_error_num";
    public static final int MODE_NORMAL = 0;
    public static final int MODE_PK = 1;
    public static final int LAYOUT_TWO = 2;
    public static boolean debugEnabled;
    public static final int REQUEST_CODE_1001 = 1001;
    public static final int REQUEST_CODE_12001 = 12001;

    /**
     * Last pitch given to setTone. Because it is static and initAudioCapture reapplies it, a
     * chosen pitch survives the release and re-creation of UIControl.
     */
    private static float sScaleX;

    /**
     * Registered for phone-state and outgoing-call broadcasts by registerPhoneStatReceiver.
     * onDestroy unregisters it before releaseResources nulls the field.
     */
    PhoneStatReceiver phoneStatReceiver = new PhoneStatReceiver();
    /**
     * Read when UIControl reports a finished ktv song (info 67). The same song is restarted only
     * while this flag is true.
     */
    AtomicBoolean capturing = new AtomicBoolean(false);

    /**
     * videoWidth and videoHeight hold the last frame size the render listener reported through
     * onSizeChanged.
     */
    int videoWidth;
    int videoHeight;
    /**
     * Extra data from the capture callback's onExtraReady, with its length in extraOffset.
     * startRecord hands both to aacRecorder.set_extra, and so does the capture path when the
     * recorder answers 3.
     */
    ByteBuffer audioBuffer;

    /**
     * The R.id.rl_main container. Fragments are added to it, and its window token is used to hide
     * the soft keyboard after a mode change.
     */
    RelativeLayout rootLayout;
    /**
     * After startProomLive this is the same object as liveFragment, and endLive and endLiveToAdmin
     * null both. Many methods treat null as no running live: finishWithReplay, switchFlash and
     * toggleMute do nothing then.
     */
    BaseCameraPreviewFragment cameraPreviewFragment;
    /**
     * Null until startProomLive runs in mode 2, and null again after the live ends; every use is
     * null-checked.
     */
    LiveFragment liveFragment;
    /**
     * End screen that endLiveToAdmin adds in place of liveFragment, built with the admin result
     * code.
     */
    NewEndFragment endFragment;

    /**
     * From the "SECRET" extra. When present it adds privacy and privacy_extends to the start
     * request and supplies the ticket and secret flags for the finish page.
     */
    SecretLiveBean secretLiveBean;
    /**
     * Created by startProomLive. After a successful start it starts task 31 for the new live id;
     * onDestroy stops it.
     */
    private LiveTaskManager liveTaskManager;
    /**
     * Built by initLinkPkManager only after the start response has supplied relayInfo.liveId.
     * Push, chat and sync events can arrive before that, so nearly every use is null-checked.
     */
    private LinkPkAuchorManager linkPkAnchorManager;

    /**
     * Push session. initStateCallback and restoreNormalLive create it; stopLiveSession and
     * releaseLive stop, release and null it, so null means nothing is being published.
     */
    private QHVCLiveKitAdvanced liveKit;

    /**
     * Created when hardLiveMode becomes 2. Its controller routes load, stop, seek, volume, pitch
     * and recording calls to this activity's ktv methods; releaseResources detaches the controller
     * and drops it.
     */
    private KMusicPlayer musicPlayer;

    /**
     * The "livelabel" extra, or an empty string when the extra is missing; it is only passed on to
     * the finish page.
     */
    private String ktvFilePath;
    /**
     * The "labels" extra; uploadLiveInfo sends it as a JSON array when it is non-empty.
     */
    private ArrayList<String> liveLabels;
    private LianmaiPkController lianmaiPkController;
    /**
     * Created in onCreate. Each LianmaiPkVideoCoverManager method this activity implements
     * forwards to it.
     */
    private LianmaiPkVideoCoverManager lianmaiPkVideoCoverManager;

    /**
     * Passed to setResult whenever the activity closes. exitWithResult shows an error toast for -1
     * or -2, and the network event handler ignores events while it is -1. onBackPressed and
     * resumeLiveState set it to 1.
     */
    private int liveMode = 1;
    /**
     * -1 until setLiveMode runs, and loadBitrateSettings sets 2. The branches for 0 and 1 are
     * empty everywhere, so mode 2 selects all of the mode-dependent behavior.
     */
    private int hardLiveMode = -1;

    /**
     * defaultVolumeLeft and defaultVolumeRight are the levels setScale last applied. Because they
     * are static, initAudioCapture can reapply them to a new UIControl, and the music controller
     * can change one side while keeping the other.
     */
    private static float defaultVolumeLeft;
    private static float defaultVolumeRight;
    /**
     * The end-live confirm dialog currently shown. showEndLiveDialog dismisses any earlier one
     * first, and the dialog's own dismiss listener nulls this field.
     */
    private CustomDialogNew customDialog;

    /**
     * sliceIndex and sliceCount cache focusView's width and height the first time
     * showTimedHudongMsg runs with sliceIndex still 0. The ratio offsets of a timed message are
     * multiplied by them.
     */
    private int sliceIndex;
    private int sliceCount;
    /**
     * Set before returning to normal live. At the next connect event during a link session it
     * makes handleMessage call switchLinkState once, and then it is cleared.
     */
    private boolean isNormalStart;
    /**
     * Null-checked before use. Its size bounds the position of timed messages, and it is given
     * focus after a touch hides the keyboard.
     */
    private View focusView;
    /**
     * The view at R.id.videoRenderSurfaceView, cast to its render interface. Camera, beauty,
     * gifts, stickers, recording, zoom and the link surface all go through it.
     */
    private IVideoRenderViewInterface renderView;
    /**
     * Preset index that initAudioCapture reapplies. setEffectPreset sets it back to 0 on every
     * call, whatever index it was given.
     */
    private static int effectMode;

    /**
     * Created by scheduleLianmaiSn with the handler, so its results arrive as message 11 (sn
     * ready) or 12 (sn failed). onDestroy destroys it.
     */
    private CreateRecorderSession recorderSession;
    /**
     * Sn of the link channel, taken from recorderSession in message 11. It is the channel joined
     * and left, and the stream id of the host's mix region.
     */
    private String channelId;
    /**
     * Host-in engine thread of a link session. initWorkerThread creates and starts it;
     * onLeaveChannel exits and nulls it. The render listener forwards frames to it only while it
     * exists.
     */
    private WorkerThread workerThread;
    /**
     * Created on first use by initGiftManager when the render view reports that an interactive
     * gift started, stopped or sent a notice.
     */
    private InteractiveGiftManager giftManager;

    /**
     * Handles screen on, screen off and user-present broadcasts registered in registerReceivers.
     * Only screen off acts: in hardLiveMode 2 it ends the live through finishWithReplay.
     */
    class ScreenBroadcastReceiver extends BroadcastReceiver {
        /**
         * Action of the broadcast being handled; kept in the field between calls.
         */
        private String action = null;

        private ScreenBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {// 开屏
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {// 锁屏
                // Among nonzero modes only 2 acts, so locking the screen in mode 1 leaves the
                // broadcast running.
                if (hardLiveMode != 0) {
                    if (hardLiveMode == 2) {
                        finishWithReplay();
                    }
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {// 解锁
            }
        }
    }

    /**
     * Filled from the resources in loadBitrateSettings.
     */
    private DisplayMetrics displayMetrics = null;
    /**
     * Built with this activity as its target, so handleMessage receives its messages; it also runs
     * the posted and delayed runnables of the link and UI code on the main thread.
     */
    private WeakHandler handler = new WeakHandler(this);
    /**
     * True means the next start path calls startLiveStream instead of resuming. setLiveMode sets
     * it, and onStart or onResume clears it just before starting.
     */
    private boolean enabled = true;
    /**
     * Last value from an adaptive bitrate event. It is stored even during a link session, when it
     * is not applied.
     */
    private int bitrateHigh = 800 * 1024;
    /**
     * Lower clamp for adaptive bitrate. loadBitrateSettings reads "hard_live_low_bit", default 400
     * * 1024 = 409600.
     */
    private int minBitrate = 400 * 1024;
	/**
	 * Nine link video view ids. collectLinkVideoViews gives each view the render position equal to
	 * its index and returns all but the first to the link manager.
	 */
	private static final int[] sSizeTable = {
			R.id.small_video_view0,R.id.small_video_view1,R.id.small_video_view2,R.id.small_video_view3,
			R.id.small_video_view4,R.id.small_video_view5,R.id.small_video_view6,R.id.small_video_view7,R.id.small_video_view8
	};
    /**
     * Upper clamp for adaptive bitrate. loadBitrateSettings replaces this starting 2048 * 1024
     * with "hard_live_large_bit", default 1300 * 1024 = 1331200.
     */
    private int bitrateLow = 2048 * 1024;
    /**
     * Set from link RTC stats as txKBitRate / 8, so 1200 becomes 150. getUploadInfo reports it as
     * the upload speed while isInvitePending is set.
     */
    private int audioGain = 0;

    /**
     * onCreate switches it to the portrait different-size layout and gives that layout the render
     * view. Link video views, the cover view and PK layout switches all go to its current layout.
     */
    protected LiveLayoutManager layoutManager = new LiveLayoutManager();

    /**
     * onCreate calls sendClose with TAG plus this instance's hash code and then registers under
     * the same tag. A close received later finishes this activity unless it is already finishing.
     */
    private CloseCameraActivityBroadCastReceiver closeCameraReceiver = new CloseCameraActivityBroadCastReceiver();
    private boolean isFrontCamera = true;
    /**
     * Forwards face-effect show and reset requests to renderView, doing nothing while there is no
     * render view.
     */
    private FaceuController faceuController = new FaceuController(new FaceuListener() {
        @Override
        public void setFaceU(String path, RenderGiftInfo renderGiftInfo, boolean resume, int duration) {
            if (HardLiveActivity.this.renderView != null) {
                HardLiveActivity.this.renderView.showFaceU(path, renderGiftInfo, resume, duration);
            }
        }

        @Override
        public void resetFaceU(boolean isRelease) {
            if (HardLiveActivity.this.renderView != null) {
                HardLiveActivity.this.renderView.dismissFaceU(isRelease);
            }
        }
    });

    // ogre3D控制器
    private Ogre3DController ogreController = new Ogre3DController();

    /**
     * Loaded from "live_more_mirror_switch" in loadBitrateSettings. It is passed to the 3D gift
     * controller, reported as isLiveRunning and isLandSplit, locks the link manager, picks the
     * equal-width mix layout and preview size order, and makes is_song N in the start request.
     */
    private boolean isMirrored = false;
    /**
     * Holds the "screen_orientation_type" extra, default 1 (the front-facing constant). Values 0
     * and 2 make setupWindow use landscape sizes, onConfigurationChanged compares it with the
     * requested orientation, and controlListener.getBitrate returns it.
     */
    int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * frameRate and frameCount2 hold the "WindowWidth" and "WindowHeight" extras and are used as
     * the size of the local camera view rect.
     */
    private int frameRate = 0;
    private int frameCount2 = 0;
    /**
     * onSyncPull returns at once while this is true.
     */
    boolean isDestroyed = false;
    /**
     * Set in onStop. onStart checks it to tell a return from a stop, then clears it.
     */
    private boolean isStopping = false;

    /**
     * Registered for screen broadcasts in registerReceivers and unregistered in onDestroy before
     * releaseResources nulls it.
     */
    ScreenBroadcastReceiver screenReceiver = new ScreenBroadcastReceiver();

    /**
     * The "IS_FRONT_CAMERA" extra. It sets the facing of the first local view and the mirror on
     * the first frame, and isFrontCamera returns it when there is no render view.
     */
    public boolean frontCamera = true;

    /**
     * The "label" extra when it is non-empty.
     */
    private String liveLabelText = "";

    /**
     * previewWidthLarge/HeightLarge and designWidth/Height are portrait defaults that setupWindow
     * swaps for landscape. The preview pair is the frame size given to aacRecorder.begin and
     * LocalVideoManager.
     */
    public int previewWidthLarge = 504;
    public int previewHeightLarge = 896;
    public int designWidth = 750;
    public int designHeight = 668;
    /**
     * Push size: 360 x 640, or 504 x 896 when getWhiteListSizeChange is true, then swapped for
     * landscape. It is sent in the start request and sizes the link surface, the mix output and
     * the mix regions.
     */
    private int liveWidth = 360;
    private int liveHeight = 640;
    private int rotation = 0;
    /**
     * Returned by isFlashEnabled, which controlListener.isLandscape reports.
     */
    private boolean isFlashOn = false;

    private List<Camera.Size> supportedSizes = null;

    /**
     * Flash state toggled by switchFlash: when it is true, the next call turns the flash off.
     */
    private boolean isPreviewing = false;

    boolean faceuEnabled = false;

    /**
     * The four beauty levels are always sent together through setBeauty. Each setter keeps a value
     * only within 0.05 to 1.0 and stores 0 otherwise, and the first-frame callback reapplies all
     * four.
     */
    float beautySmooth = 0;
    float beautyTone = 0f;
    private float beautyFilterLevel = 0.7f;
    private float beautyEyeLevel = 0f;

    /**
     * Read from "adjust_datarate_switch_shipei", default true.
     */
    boolean isAudioEnabled = true;

    /**
     * Recycled and nulled in onDestroy when set.
     */
    private Bitmap backgroundBitmap = null;
    /**
     * Used as the push bitrate: renderView.startLive and liveKit.setBitrate receive it. It starts
     * at 800 * 1024 = 819200, and adaptive bitrate events replace it with a clamped value.
     */
    int audioBufferSize = 800 * 1024;
    /**
     * True while a recording started by startRecord is running. It lets captured AAC frames reach
     * aacRecorder, and it makes onPause and onStop switch headset mode and possibly mark
     * isPublishing.
     */
    private AtomicBoolean isAudioRunning = new AtomicBoolean(false);
    /**
     * While true, captured AAC frames are not passed to aacRecorder. stopRecord and a failed begin
     * set it; a successful startRecord and recording completion clear it.
     */
    private boolean isRecordPaused = false;
    /**
     * Native audio capture and ktv object. initAudioCapture creates it, releaseAudio releases and
     * nulls it, and most audio helpers do nothing while it is null.
     */
    private UIControl uiControl = null;


    /**
     * Passed to create_ex and set as the data source's media style in initAudioCapture.
     */
    private int fps = LIMIT_6;
    private int audioCreateFlag = 0;
    /**
     * Channel count for capture and recording. With one channel, capture callbacks whose extra_len
     * is 1 are dropped before reaching either the recorder or the push session.
     */
    private int audioChannels = 1;
    /**
     * True from a successful beginKTV in startKtv until stopKtv. onPause, onStop, releaseLive and
     * onDestroy check it to know a song is loaded.
     */
    private AtomicBoolean isEncoding = new AtomicBoolean(false);
    /**
     * True while capture is open, so startAudioCapture returns early instead of opening capture a
     * second time.
     */
    private AtomicBoolean audioRecording = new AtomicBoolean(false);


    /**
     * Path of the loaded song, used in progress, error and completion notices. stopKtv nulls it.
     */
    private String currentKtvPath = null;
    /**
     * While true, startAudioCapture uses the device output rate and buffer size, and the headset
     * flag gets bit 0x2 as well as 0x1.
     */
    private boolean isKtvPlaying = false;

    /**
     * Length of the AAC extra data held in audioBuffer.
     */
    int extraOffset = 0;

    /**
     * Four rows of five levels filled in the static block. setEffectPreset sends rows 0 to 3 for
     * presets 2 to 5.
     */
    private static final float[][] effectParams = new float[4][5];

    /**
     * Listener installed on UIControl in initAudioCapture. Only onCtrlInfo acts, and each method
     * that returns a value returns true.
     */
    private ControlInterf controlCallback = new ControlInterf() {

        public boolean onCtrlError(final int what, final int extra) {
            return true;
        }

        public boolean onCtrlIsCanStart() {
            return true;
        }

        public void onCtrlSubtileInfo(final int first, final int second, final int third, final int fourth) {

        }

        public boolean onCtrlInfo(final int what, final int extra) {
            // The two handled info codes are 66, a ktv playback error, and 67, a ktv completion;
            // each is reported to the music player before the song is stopped.
            switch (what) {
                case 66: {
                    if (musicPlayer != null) {
                        musicPlayer.notifyPlayError(currentKtvPath);
                    }
                    // Stops the song and its progress timer before logging. extra -1 to -5 choose
                    // the error label; other values leave the label empty.
                    stopKtv();
                    String err = "";
                    if (extra == -1) {
                        err = "io err";
                    } else if (extra == -2) {
                        err = "load err";
                    } else if (extra == -3) {
                        err = "decode err";
                    } else if (extra == -4) {
                        err = "render err";
                    } else if (extra == -5) {
                        err = "other err";
                    }
                    err = " ktv " + err;
                    LogDebug.i(TAG, err);
                }
                break;
                case 67: {
                    if (musicPlayer != null) {
                        musicPlayer.notifyPlayComplete(currentKtvPath);
                    }
                    // stopKtv nulls currentKtvPath, so the path is copied first to be able to
                    // restart the same song.
                    String tmpKtvPath = currentKtvPath;
                    stopKtv();
                    if (capturing.get()) {
                        startKtv(tmpKtvPath);
                    }
                }
                break;
            }
            return true;
        }

        public void onCtrlVideoSizeChanged(final int width, final int height) {
        }

        public void onCtrlBufferingUpdate(final int state) {

        }

        public void onCtrlSeekComplete() {

        }

        public void onCtrlPlayerOpen(final SurfaceHolder holder) {

        }

        public void onCtrlPrepared() {

        }

        public void onCtrlEditInfo(final int ffScale, final int curAudio, final long leftStart, final long leftDuration) {
        }

        public void onCtrlCompletion() {

        }
    };

    /**
     * Receives AAC frames from open_audio_cap. A frame can go two ways: to aacRecorder for a ktv
     * recording, and to liveKit as type 0 for the broadcast. It returns 0 in every case.
     */
    private audio_cap_interf norraTroCallback = new audio_cap_interf() {
        public int onCapAAC(final ByteBuffer buffer, final int size, final long extra, final int extra_len) {
            // Frames reach the recorder only while a recording runs and is not paused.
            if (aacRecorder != null && isAudioRunning.get() && !isRecordPaused) {
                if (audioChannels == 1 && extra_len == 1) {
                    return 0;
                }
                // When the recorder answers 3, the stored extra data is handed to it again.
                final int flag = aacRecorder.onCapAAC(buffer, 0, size, extra, extra_len);
                if (flag == 3) {
                    if (aacRecorder != null) {
                        if (audioBuffer != null) {
                            aacRecorder.set_extra(audioBuffer, extraOffset);
                        }
                    }
                }
            }
            // Push path: transportEncode takes a byte array, so the frame is copied out of the
            // buffer first.
            if (liveKit != null) {
                if (extra_len == 1 && audioChannels == 1) {
                    return 0;
                }
                if (buffer != null) {
                    // audioBuffer2 starts at one byte and grows to the largest frame seen. A
                    // 372-byte frame allocates 372 bytes; later 300-byte frames reuse that array.
                    if (audioBuffer2.length < size) {
                        audioBuffer2 = null;
                        audioBuffer2 = new byte[size];
                    }
                    // get moves the buffer's position; rewind afterwards puts it back to 0 for the
                    // caller.
                    buffer.get(audioBuffer2, 0, size);
                    if (audioBuffer2 != null) {
                        liveKit.transportEncode(audioBuffer2, size, 0, extra);
                    }
                    buffer.rewind();
                }
            }
            return 0;
        }

        // Stores the extra data and its length; startRecord and the flag-3 case above give them to
        // the recorder.
        public int onExtraReady(final ByteBuffer extra, final int len) {
            audioBuffer = extra;
            extraOffset = len;
            return 0;
        }

        // Error -1 shows the audio-unauthorized toast; other errors are ignored.
        public int onErr(final int err) {
            if (err == -1) {
                ToastUtils.showToast(HardLiveActivity.this, StringUtils.getString(R.string.live_audio_unauthorized));
            }
            return 0;
        }
    };

    /**
     * Scratch array reused by the audio push path; it only grows.
     */
    byte[] audioBuffer2 = new byte[1];
    /**
     * Flag word passed to UIControl: bit 0x1 marks a headset, and bit 0x2 marks a headset while
     * isKtvPlaying is set. startKtv passes it to beginKTV and setHeadsetMode to audSetFlag.
     */
    int retryCount = 0;
    boolean isRunning = false;
    /**
     * progressTimer and progressTask fire notifyKtvProgress once a second while a song is loaded.
     * startProgressTimer creates them and stopProgressTimer cancels and drops them.
     */
    private Timer progressTimer = null;
    private TimerTask progressTask = null;
    /**
     * Recorder for ktv recordings. initRecorder creates it and releaseRecorder releases it; the
     * capture callback feeds it audio and recordListener2 feeds it video.
     */
    BaseEsAACRecord aacRecorder = null;
    /**
     * Target path of the current recording. When recording completes in mode 2 it is reported to
     * the music player.
     */
    String recordPath = null;
    /**
     * Set when onPause, onStop or releaseLive pause a loaded song while a recording runs. onResume
     * then resumes the song and camera and clears it; setMusicPath also clears it after starting a
     * recording.
     */
    boolean isPublishing = false;
    boolean isAudioEnabled2 = true;

    /**
     * Recorder callbacks. Completion resets the recorder and the video recording, clears the pause
     * flag, reports recordPath in mode 2 and hides the fragment panels. An error only resets.
     */
    private BaseEsAACRecord.recrod_listen recordListener = new BaseEsAACRecord.recrod_listen() {
        public void onRecordComplete() {
            stopRecordAndReset();
            isRecordPaused = false;
            if (hardLiveMode == 0) {

            } else if (hardLiveMode == 2) {
                if (musicPlayer != null) {
                    musicPlayer.notifyAudioEvent(recordPath, null, 0);
                }

            }
            if (cameraPreviewFragment != null) {
                cameraPreviewFragment.hideAllPanels();
            }
        }

        @Override
        public void onRecordErr(final int arg1, final int arg2) {
            stopRecordAndReset();
        }
    };

    private int recordSampleRate = SAMPLE_RATE;

    /**
     * Created by initRecorder. During a recording the render view sends encoded video here, and it
     * passes each frame and the end-of-stream to aacRecorder.
     */
    private IVideoRecordListener recordListener2 = null;

    /**
     * enableCapture sets it to true and disableCapture to false.
     */
    AtomicBoolean isMuted = new AtomicBoolean(false);

    /**
     * Given to renderView.startLive. Each encoded video frame is copied into tempBuffer and sent
     * to liveKit as type 1.
     */
    private IVideoRecordListener videoRecordListener = new IVideoRecordListener() {
        public int onFlag(final int flag) {
            return 0;
        }

        @Override
        public void onCapEs(final ByteBuffer buffer, final int length, final long extra1, long extra2, final int type) {
            if (liveKit != null && buffer != null) {
                // The frame's own time is kept only if it lies within the last second. With now =
                // 10000, extra2 = 9400 gives 9400, while 8000 or any time after now gives 10000.
                long pts = System.currentTimeMillis();
                if (extra2 <= pts && pts - extra2 <= 1000) {
                    pts = extra2;
                }
                // Grows like audioBuffer2: allocated to the largest frame length seen and reused
                // after that.
                if (tempBuffer.length < length) {
                    tempBuffer = null;
                    tempBuffer = new byte[length];
                }
                buffer.get(tempBuffer, 0, length);
                if (tempBuffer != null) {
                    // Video frames go to liveKit with type 1. The audio path in norraTroCallback
                    // sends type 0.
                    liveKit.transportEncode(tempBuffer, length, 1, pts);
                }
                // Restores the buffer position that get moved.
                buffer.rewind();
            }
        }

        @Override
        public void onError(final int err) {

        }

        public void onEof() {
        }
    };

    /**
     * Scratch array reused by the video push path; it only grows.
     */
    byte[] tempBuffer = new byte[1];
    /**
     * When set and isPaused is false, onStop reports its sid to Stats.userBackground.
     */
    LiveCloudConfig cloudConfig = null;
    /**
     * The "TID" extra.
     */
    int frameCount = 0;
    /**
     * The "header_url" extra. It is sent as the start request image and copied to prevCoverImage
     * once the start succeeds.
     */
    String coverImage = "";
    String currentTopic = "";
    String serverToken = "";
    /**
     * The "CONTENTS" extra. It is the live title that getLiveTitle returns and that the start
     * request sends as content.
     */
    String contents = "";
    /**
     * latitude and longitude are read from Location with the extras. They are sent as point only
     * when relayInfo.province is empty.
     */
    double latitude = 0;
    double longitude = 0;
    boolean canShare = false;
    /**
     * The "SESSION_ID" extra, -1 when missing.
     */
    int currentLinkState = 0;
    private int initialState = 0;
    private int previousState = 0;

    /**
     * The "is_outside" extra. It is passed to the fragment with setLinked and makes is_song N in
     * the start request.
     */
    boolean isLinked = false;

    /**
     * Holds whether JUMP_TYPE was "JUMP_LIVE_PK". After a successful start it triggers one random
     * PK match and is cleared.
     */
    private boolean isJumpToPk = true;

    /**
     * The "needsavelabel" extra, default true. When false, the start request carries label_mode 1.
     */
    private boolean isDefaultLabelMode = false;

    /**
     * Live id, sn, usign and location of this broadcast. liveId stays unset until the start
     * response; restoreNormalLive replaces sn with the scheduled one, and the wallet callback
     * stores income in status.
     */
    private LiveRelayInfo relayInfo = new LiveRelayInfo();
    /**
     * Mute state toggled by toggleMute. Resuming or rescheduling the push session mutes UIControl
     * again while it is true.
     */
    boolean isAudioMuted = false;

    /**
     * The "IS_CAN_LOCATION" extra; sent as position Y or N.
     */
    boolean canLocation = false;
    /**
     * Cover returned by getLiveCover; filled from coverImage after a successful start.
     */
    String prevCoverImage = "";

    /**
     * While false, onStop reports the background state to Stats.
     */
    boolean isPaused = false;

    /**
     * Set by finishWithReplay and finishWithReplayDialog. handleAuthorPrepareSn then ignores
     * further requests from the link manager.
     */
    boolean isPkEnded = false;

    /**
     * Registered under "link_pk" in onCreate; it applies PK state pulled for the current live id.
     */
    private SyncPull.OnSyncPullListener syncPullListener = new SyncPull.OnSyncPullListener() {
        @Override
        public void onSyncPull(SyncPullBean msg) {
            if (isDestroyed) {
                return;
            }
            // Acts only on PK data whose key is this live id; data for another key is dropped.
            if (msg.msg != null && msg.msg.link_pk != null && linkPkAnchorManager != null) {
                if (relayInfo == null || !relayInfo.liveId.equals(msg.key)) {
                    return;
                }
                final LinkPkGetPkInfoBean pkBean = msg.msg.link_pk;

                boolean isEnd = false;
                // new_status 5 marks the PK as ended.
                if (pkBean.getNew_status() == 5) {

                    isEnd = true;
                }

                // status 1 starts a matched PK. status 4 with an end calls onPkFinish with true,
                // and the check below then calls it again with false: status 4 with new_status 5
                // gives onPkFinish(true) followed by onPkFinish(false).
                switch (pkBean.getStatus()) {
                    case 1:
                        if (linkPkAnchorManager != null) {
                            if (linkPkAnchorManager.isPkMatched(pkBean, "pk-syncpull-ready")) {
                                linkPkAnchorManager.onPkStart(pkBean, true);
                            }
                        }
                        break;
                    case 4:
                        if (isEnd) {
                            linkPkAnchorManager.onPkFinish(pkBean, true);
                        }
                        break;
                }
                // Any ended state, whatever its status, finishes with false.
                if (isEnd) {

                    linkPkAnchorManager.onPkFinish(pkBean, false);
                }
            }
        }
    };

    /**
     * Starts true. It is set true when stickers are shown again and false when a guest stream
     * starts playing; controlListener.isPaused returns it.
     */
    private AtomicBoolean isSyncing = new AtomicBoolean(true);

	public static boolean isLiving;
	private static boolean sHasStarted;
	public static final int LINK_STATE_NONE = 0;
	public static final int LINK_STATE_LINKING = 1;
	public static final int LINK_STATE_LINKED = 2;
	public static final int ERROR_CODE_12001 = 12001;
	private String linkChannel;
	boolean isAudioReady = false;

	/**
	 * Registered for phone-state and outgoing-call actions. Setting norraTroStarted makes the next
	 * onPause stop audio and the push and the next onResume restart them.
	 */
	public class PhoneStatReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every broadcast except an outgoing-call one sets norraTroStarted. Outgoing calls
			// leave it unchanged.
			if (!intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
				HardLiveActivity.this.norraTroStarted = true;
			}
		}
	}

	/**
	 * Listener given to the live fragment. Several methods forward to activity actions whose names
	 * differ from the interface names, as noted on each; the fragment calls them by the interface
	 * name.
	 */
	LiveControlListener controlListener = new LiveControlListener() {
		@Override
		public boolean isConnected() {
			// Reports whether the render view supports flash.
			return renderView != null && renderView.isSupportFlash();
		}

		@Override
		public boolean isLandscape() {
			// Reports isFlashEnabled, which returns the isFlashOn field.
			return HardLiveActivity.this.isFlashEnabled();
		}

		@Override
		public boolean isLiveRunning() {
			// Reports the mirror flag isMirrored.
			return isMirrored;
		}

		@Override
		public void endLive() {
			// Switches camera and resets the fragment's flash controls through resetCameraState.
			HardLiveActivity.this.resetCameraState();
		}

		@Override
		public void switchCamera() {
			// Switches camera; the mirror follows the new facing.
			HardLiveActivity.this.switchCamera(false);
		}

		@Override
		public void setFilterIndex(int count) {
			// Opens the end-live confirm dialog through showEndLiveDialog.
			HardLiveActivity.this.showEndLiveDialog(count);
		}

		@Override
		public void startLive() {
			// Toggles mute through toggleMute.
			HardLiveActivity.this.toggleMute();
		}

		@Override
		public String getStreamUrl() {
			// Returns the cover from getLiveCover.
			return HardLiveActivity.this.getLiveCover();
		}

		@Override
		public void stopLive() {
			// Takes a screenshot; the bitmap reaches the fragment through handler message 2.
			HardLiveActivity.this.takeScreenshot();
		}

		@Override
		public String getRoomTitle() {
			// Returns the live title, the CONTENTS extra or the value set by setLiveTitle.
			return HardLiveActivity.this.getLiveTitle();
		}

		@Override
		public void setBeautyLevel(int resultCode) {
			// Ends the live with the admin end screen: resultCode 0 stops the session with reason
			// 1, any other code with reason 2.
			HardLiveActivity.this.endLiveToAdmin(resultCode);
		}

		@Override
		public void refreshRoom() {
			// Stops the link while guests are linked, otherwise opens the link list.
			if (linkPkAnchorManager != null) {
				if (linkPkAnchorManager.hasLinks()) {
					linkPkAnchorManager.stopLink();
				} else {
					linkPkAnchorManager.showLinkList();
				}
			}
		}

		@Override
		public void pauseLive() {
			// Logs the PK event, then opens the PK invite dialog unless a lottery is running, in
			// which case a toast explains why.
			EventAgentWrapper.onEvent(HardLiveActivity.this, "live_pk_new");
			if ((liveFragment != null) && (liveFragment.isLotteryRunning())) {
				ToastUtils.showToast(BaseApplication.getContext(), LotterySettingManager.CANT_PK_TIP);
				return;
			}
			if (linkPkAnchorManager != null) {
				linkPkAnchorManager.inviteDialog();
			}
		}

		@Override
		public void resumeLive() {
			// Opens the PK panel unless a lottery is running.
			if ((liveFragment != null) && (liveFragment.isLotteryRunning())) {
				ToastUtils.showToast(BaseApplication.getContext(), LotterySettingManager.CANT_PK_TIP);
				return;
			}
			if (linkPkAnchorManager != null) {
				linkPkAnchorManager.showPkPanel();
			}
		}

		@Override
		public void showTip(String content) {
			// Ends the live and opens the finish page carrying the given content.
			HardLiveActivity.this.finishWithReplayDialog(content);
		}

		@Override
		public boolean isRecording() {
			// Reports whether zoom is supported; any exception from the render view gives false.
			try {
				if (renderView != null) {
					return renderView.isZoomSupported();
				}
			} catch (Exception e) {
			}
			return false;
		}

		@Override
		public int getOnlineCount() {
			// Returns the camera's maximum zoom, or 0 without a render view or on an exception.
			try {
				if (renderView != null) {
					return renderView.getMaxZoom();
				}
			} catch (Exception e) {
			}
			return 0;
		}

		@Override
		public int getLikeCount() {
			// Returns the current zoom, or 0 without a render view or on an exception.
			try {
				if (renderView != null) {
					return renderView.getZoom();
				}
			} catch (Exception e) {
			}
			return 0;
		}

		@Override
		public boolean isFeatureEnabled(int zoom) {
			// Applies the zoom when supported and returns whether it was applied.
			try {
				if (renderView != null && renderView.isZoomSupported()) {
					renderView.setZoom(zoom);
					return true;
				}
			} catch (Exception e) {
			}
			return false;
		}

		@Override
		public LiveControlListener.UploadInfo getUploadInfo() {
			// Upload status for the fragment. During a link the speed is audioGain with retryCount
			// 0. Otherwise both come from a copy of liveKit's transport info: pushstatus 0, 1, 2,
			// 3 map to 3, 0, 1, 2, so status 2 gives 1, and a missing status parses as 1 and gives
			// 0.
			LiveControlListener.UploadInfo uploadInfo = new LiveControlListener.UploadInfo();
			if (isInvitePending) {
				uploadInfo.lastUploadTime = audioGain;
				uploadInfo.retryCount = 0;
				return uploadInfo;
			}
			if (liveKit == null) {
				return uploadInfo;
			}
			// clone makes a shallow copy, so the two reads below come from one snapshot of the
			// map.
			HashMap transportInfo = (HashMap) liveKit.getTansportInfo().clone();
			uploadInfo.lastUploadTime = NumberUtils.parseLong((String) transportInfo.get("speed"), 0L);
			switch (NumberUtils.parseInt((String) transportInfo.get("pushstatus"), 1)) {
				case 0: {
					uploadInfo.retryCount = 3;
					break;
				}
				case 1: {
					uploadInfo.retryCount = 0;
					break;
				}
				case 2: {
					uploadInfo.retryCount = 1;
					break;
				}
				case 3: {
					uploadInfo.retryCount = 2;
					break;
				}
				default: {
					uploadInfo.retryCount = 0;
					break;
				}
			}
			return uploadInfo;
		}

		@Override
		public void setMuted(boolean muted) {
			// Sets the render view's mirror.
			HardLiveActivity.this.setMirror(muted);
		}

		@Override
		public int getBitrate() {
			// Returns cameraId, the orientation extra.
			return cameraId;
		}

		@Override
		public boolean isRoomLocked() {
			// Returns true while guests are linked. With no links but isInvitePending set, it
			// cancels the return timer, goes back to normal live and shows stickers, then returns
			// false.
			if (linkPkAnchorManager != null) {
				if (linkPkAnchorManager.hasLinks()) {
					return true;
				}
				if (isInvitePending) {
					handler.removeCallbacks(switchNormalRunnable);
					isNormalStart = true;
					LogManager.getInstance().writeLog(TAG + " isLinkRoom() startHardLive()");
					endLinkMicSession();
					if (renderView != null) {
						isSyncing.set(true);
						renderView.setShowSticker(true);
					}
					return false;
				}
			}
			return false;
		}

		@Override
		public void addSticker(Sticker sticker) {
			if (renderView != null && sticker != null) {
				renderView.onStickerAdd(sticker);
			}
		}

		@Override
		public void updateSticker(Sticker sticker) {
			if (renderView != null && sticker != null) {
				renderView.onStickerMove(sticker);
			}
		}

		@Override
		public void removeSticker(Sticker sticker) {
			if (renderView != null && sticker != null) {
				renderView.onStickerDelete(sticker);
			}
		}

		@Override
		public void selectSticker(Sticker sticker) {
			if (renderView != null && sticker != null && (sticker instanceof StickerText)) {
				renderView.onStickerTextChange(sticker);
			}
		}

		@Override
		public boolean isPaused() {
			// Returns isSyncing.
			return isSyncing.get();
		}

		@Override
		public void updateFenlei(int proom_gesturemagic_swipe_index, FenleiArr label) {
			// Selects the gesture category at the given swipe index.
			GestureManager.getInstance().selectArr(proom_gesturemagic_swipe_index, label);
		}

		@Override
		public void setPaused(boolean isShow) {
			// true shows gesture results and restores the selection; false clears the shown
			// gesture result.
			if (isShow) {
				if (renderView != null) {
					renderView.showGestureAsync();
				}
				GestureManager.getInstance().restoreSelection();
			} else {
				if (renderView != null) {
					renderView.addGestureResInfo(null);
				}
			}
		}

		@Override
		public String getLiveId() {
			// Returns the live id; it stays unset until the start response.
			return relayInfo.liveId;
		}

		//礼物特效的渲染
		@Override
		public void playGiftEffect(boolean isPause, GiftEffectModel model) {
			// Acts only when 3D gifts are supported: a true first argument plays the gift buff and
			// false stops it.
			if (PreferenceManager.isSupport3dGift()) {
				if (isPause) {
					ogreController.playGiftBuff(model);
				} else {
					ogreController.stopGiftBuff();
				}
			}
		}

		@Override
		public void releaseLive() {
			// Stops the current PNG and video gifts unless the activity is already destroyed.
			if (!HardLiveActivity.this.isDestroy && renderView != null) {
				renderView.stopCurrentPngGift();
				renderView.stopCurrentVideoGift();
			}
		}

		@Override
		public void updateAudienceCount(int gifttype) {
		}

		@Override
		public void sendGiftMessage(boolean hasTicket, String ticketPrice, boolean hasPunish, String punishUid, GiftEffectModel effectModel, int type) {
		}
	};
	/**
	 * Set by PhoneStatReceiver. While true, onPause stops audio and pauses the push, and onResume
	 * restarts them; onStart, onResume and startLiveStream clear it.
	 */
	boolean norraTroStarted = false;
	boolean isInCall = false;
	int phoneState = 0;
	AtomicBoolean isReleased = new AtomicBoolean(false);
	/**
	 * Appended to by addLocalVideoInfo, which recreates it if it is null.
	 */
	ArrayList<LocalVideoInfo> localVideoList = new ArrayList<>();
	/**
	 * True from startLianmai until the link channel is left in onLeaveChannel, or until
	 * stopLianmai runs without a worker thread. It gates the lifecycle methods, adaptive bitrate,
	 * the retry callbacks and how the connect event is handled.
	 */
	private boolean isInvitePending = false;
	private boolean isHostInStarted = false;
	private boolean isFirstJoin = true;
	/**
	 * Set by resetLink so that onLeaveChannel rejoins pendingChannel instead of ending the
	 * session. switchLinkStream clears it on the second pass.
	 */
	boolean isResetLink = false;
	/**
	 * While true, onLeaveChannel goes back to normal live after its cleanup.
	 */
	private boolean isPendingRestart = false;
	/**
	 * Allows one link sn request at a time: scheduleLianmaiSn clears it, and messages 11 and 12
	 * set it again.
	 */
	private boolean isAutoReconnect = true;
	/**
	 * Channel given to a forced switch. joinLianmaiChannel uses it instead of channelId while
	 * isForceSwitch is set and it is non-empty.
	 */
	private String pendingChannel = null;
	LiveCloudConfig liveCloudConfig = null;
	private Vector<QHLiveCloudHostInEngine.QHMixStreamRegion> mixStreamRegions = new Vector<>();
	/**
	 * Join failures counted since the last successful join. Counts 0 to 2 rejoin at once, 3 to 5
	 * rejoin after 5 s, and from 6 the link is stopped.
	 */
	private int lianmaiRetryCount = 0;
	/**
	 * Host-in engine events. setupLinkEngine registers it; it is removed when the channel is left
	 * and in releaseResources.
	 */
	HostInCallBackEvent hostInCallBackEvent = new HostInCallBackEvent() {
		@Override
		public void onLeaveChannel() {
			// The cleanup is posted to the handler so it runs on the main thread together with the
			// other link state changes.
			LogManager.getInstance().writeLog(TAG + ",onLeaveChannel isResetLink =" + isResetLink);
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (isResetLink) {
						// In the reset path the worker exits with false and the link rejoins
						// the pending channel right away. In the normal path it exits with true and
						// the session ends.
						workerThread.exit(false);
						workerThread = null;
						HostInCallback.getInstance().removeCallBack(hostInCallBackEvent);
						HardLiveActivity.this.switchLinkStream(true, pendingChannel);
					} else {
						// Normal path: the worker, if any, exits and is dropped, the link flag and
						// the return timer are cleared, and the fragment leaves link state.
						if (workerThread != null) {
							workerThread.exit(true);
							workerThread = null;
							HostInCallback.getInstance().removeCallBack(hostInCallBackEvent);
						}
						isInvitePending = false;
						LogManager.getInstance().writeLog(TAG + ",isLianmaiState = false");
						if (handler != null) {
							handler.removeCallbacks(switchNormalRunnable);
						}
						if (liveFragment != null) {
							liveFragment.setLianmaiState(false);
						}
						// A pending restart goes straight back to the normal push.
						if (isPendingRestart) {
							HardLiveActivity.this.endLinkMicSession();
						}
					}
				}
			});
		}

		@Override
		public void onUserOffline(String uid, int reason) {
			LogManager.getInstance().writeLog("lianmai onUserOffline(uid = " + uid + ",reason = " + reason + ")");
			// Reason 0 is ignored; any other reason hides that user's view.
			if (reason == 0) {
				return;
			}
			if (linkPkAnchorManager != null) {
				linkPkAnchorManager.hideUserView(uid);
			}
		}

		@Override
		public void onFirstRemoteVideoFrame(String uid, int width, int height, int elapsed) {
			LivingLog.e(TAG, "onFirstRemoteVideoFrame uid=" + uid + " width=" + width + " height=" + height);
			LogManager.getInstance()
					.writeLog("lianmai onFirstRemoteVideoFrame(uid = " + uid + ",width = " + width + ",height = " + height + ",elapsed+"
					+ elapsed + ")");
			// The surface size is set on the calling thread; the link manager updates are posted
			// to the main thread.
			renderView.setSurfaceSize(uid, width, height);
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (linkPkAnchorManager != null) {
						// During a PK the status becomes 3 before the first frame is reported.
						if (linkPkAnchorManager.isInPk()) {
							linkPkAnchorManager.setPkStatus(3);
						}
						linkPkAnchorManager.onFirstRemoteVideoFrame(uid);
						LivingLog.e("LinkPkAuchorManager", "-----linkPkAuchor onFirstRemoteVideoFrame");
						if (relayInfo != null) {
							// Records this live id and the remote uid for quick PK and marks the
							// link connected.
							linkPkAnchorManager.setQuickPkInfo(new QuickPkInfo(relayInfo.liveId, uid));
							linkPkAnchorManager.setLinkConnected(true);
						}
					}
				}
			});
		}

		@Override
		public void onJoinChannelSuccess(String channel, String uid, int elapsed) {
			HardLiveActivity activity = HardLiveActivity.this;
			boolean isSwitchStream = false;
			// A successful join resets the retry counter.
			activity.lianmaiRetryCount = 0;
			if (workerThread != null) {
				// Connects the worker's surface texture at the push size to the render view,
				// passing 15 as every setLiveSurface call in this class does.
				SurfaceTexture surfaceTexture = workerThread.getSurfaceTexture(liveWidth, liveHeight);
				renderView.setLiveSurface(surfaceTexture, liveWidth, liveHeight, 15);
			}
			try {
				// A join while the proom state is the enter-switch start is reported to the link
				// manager as a stream switch; an exception from the fragment leaves it false.
				if (liveFragment != null
						&& liveFragment.getProomState() == LiveProomMananger.State.STATE_ENTER_SWITCH_STREAM_START) {
					isSwitchStream = true;
				}
			} catch (Exception e) {
			}
			if (linkPkAnchorManager != null) {
				linkPkAnchorManager.onJoinChannelSuccess(linkChannel, true, isSwitchStream);
			}
			if (liveFragment != null) {
				// Lets the fragment's proom layout place streams. The host's own uid is redrawn as
				// a local camera item at the new position; other uids are played as remote items.
				liveFragment.setPlayVideoCallback(layoutManager, new LiveFragment.PlayVideoInPosCallInterface() {
					@Override
					public void onCallPlayVideoInPos(int pos, String channel, String sn, String usign, String uid, Rect rect, boolean isSwitchSn, boolean isStream) {
						LivingLog.e(LiveProomUtils.TAG,
								String.format("onCallPlayVideoInPos pos:%d,channel:%s,sn:%s,usign:%s,uid:%s,isSwitchSn:%b",
								Integer.valueOf(pos), channel, sn, usign, uid, Boolean.valueOf(isSwitchSn)));
						if (TextUtils.equals(uid, UserUtilsLite.getUserId())) {
							// Keeps the current facing so the recreated local item matches it.
							boolean frontCamera = renderView.isFrontCamera();
							renderView.removeLiveByUid(uid, 5);
							HardLiveActivity.this.playPreviewVideoInPos(pos, channel, sn, usign, uid, rect, isSwitchSn, frontCamera, isStream);
						} else {
							HardLiveActivity.this.playVideoInPos(pos, channel, sn, usign, uid, rect, isSwitchSn, isStream);
						}
					}

					@Override
					public void onCallRenderMute(boolean muteVideo, boolean muteAudio) {
						if (renderView != null) {
							LivingLog.e(LiveProomUtils.TAG,
									String.format("onCallRenderMute video:%b,video:%b", Boolean.valueOf(muteVideo),
									Boolean.valueOf(muteVideo)));
							// muteVideo is passed for both video arguments; muteAudio goes to
							// setMute.
							renderView.muteLocalVideoStream(muteVideo, muteVideo);
							renderView.setMute(muteAudio);
						}
					}

					@Override
					public void onRemovePlayVideo(String uid) {
						LivingLog.e(LiveProomUtils.TAG, String.format("onRemovePlayVideo uid:%s", uid));
						// For the host, the removed item is replaced by the full local camera view
						// at the size from the window extras.
						if (TextUtils.equals(uid, UserUtilsLite.getUserId())) {
							boolean frontCamera = renderView.isFrontCamera();
							renderView.removeLiveByUid(uid, 5);
							HardLiveActivity.this.addLiveViewWithCamera(frameRate, frameCount2, frontCamera);
						} else {
							renderView.removeLiveByUid(uid, 5);
						}
					}

					@Override
					public void enableAudioVolumeIndication(boolean enable, IVideoAudioVolumeListener listener) {
						if (renderView != null) {
							renderView.enableAudioVolumeIndication(enable, listener);
						}
					}

					@Override
					public void onVideoStart() {
						if (renderView != null) {
							// Gradient from the controller's first color to its last.
							renderView.setBackgroundGradient(LinkMicStreamController.GRADIENT_COLORS[0],
									LinkMicStreamController.GRADIENT_COLORS[LinkMicStreamController.GRADIENT_COLORS.length - 1]);
						}
					}

					@Override
					public void onVideoStop() {
						if (renderView != null) {
							renderView.removeBackgroundGradient();
						}
					}
				});
				if (workerThread != null) {
					// Audio level reports follow the fragment's setting.
					workerThread.enableAudioVolumeIndication(liveFragment.isAudioVolumeIndicationEnabled());
				}
			}
		}

		@Override
		public void onError(int err, int code) {
			LogManager.getInstance().writeLog("lianmai onError(err = " + err + ") code=" + code);
			// Only error 3601 is retried, with the same counting as onConnectionLost: counts 0, 1,
			// 2 rejoin at once, 3, 4, 5 rejoin after 5000 ms, and 6 calls stopLianmai. Rejoins
			// happen only while isInvitePending is still set when they run.
			if (err == 3601) {
				// 前几次立即重试，之后延迟重试，超过次数则连麦失败
				if (lianmaiRetryCount > 2 && lianmaiRetryCount < 6) {
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (isInvitePending) {
								HardLiveActivity.this.joinLianmaiChannel();
							}
						}
					}, 5000L);
				} else if (lianmaiRetryCount < 6) {
					if (isInvitePending) {
						HardLiveActivity.this.joinLianmaiChannel();
					}
				} else {
					LogManager.getInstance()
							.writeLog("HardLiveSurfaceViewActivity lianmai error onFailure onError == " + err + " code=" + code);
					HardLiveActivity.this.stopLianmai();
				}
				lianmaiRetryCount++;
			}
		}

		@Override
		public void onConnectionLost(int errCode) {
			LogManager.getInstance()
					.writeLog("lianmai onConnectionLost(errCode = " + errCode + ") mLianmaiRetryCount = " + lianmaiRetryCount);
			// Same policy as onError, applied to every connection loss.
			if (lianmaiRetryCount > 2 && lianmaiRetryCount < 6) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isInvitePending) {
							HardLiveActivity.this.joinLianmaiChannel();
						}
					}
				}, 5000L);
			} else if (lianmaiRetryCount < 6) {
				if (isInvitePending) {
					HardLiveActivity.this.joinLianmaiChannel();
				}
			} else {
				LogManager.getInstance().writeLog("HardLiveSurfaceViewActivity lianmai onConnectionLost onFailure onError == " + errCode);
				HardLiveActivity.this.stopLianmai();
			}
			lianmaiRetryCount++;
		}

		@Override
		public void onRtcStats(QHLiveCloudEngineEventHandler.RtcStats stats) {
			if (stats != null) {
				// txKBitRate / 8 becomes the upload figure that getUploadInfo reports during
				// links.
				audioGain = stats.txKBitRate / 8;
			}
		}

		@Override
		public void onAudioVolumeIndication(Map<String, Integer> speakers) {
			if (liveFragment != null) {
				liveFragment.onAudioVolumeIndication(speakers);
			}
		}

		@Override
		public void onNetworkQuality(String uid, int txQuality, int rxQuality) {
		}

		@Override
		public void onRtmpStreamingStateChanged(String url, int state, int errCode) {
		}
	};
	private boolean isLinkRetry = false;
	private String resetLinkChannel = null;
	private boolean isLeaving = false;
	private boolean isCanLink = true;
    public static final int TYPE_TWO = 2;

    /**
     * Set by setupWindow for orientation 0 or 2. It is passed to the PK dialogs and selects the
     * landscape split layout when a PK push does not match.
     */
    private boolean isLandscape = false;
    static {
        effectParams[0][0] = 0.2294f;
        effectParams[0][1] = 0.7121f;
        effectParams[0][2] = 0.1255f;
        effectParams[0][3] = 0.7186f;
        effectParams[0][4] = 0.4286f;
        effectParams[1][0] = 0.8528f;
        effectParams[1][1] = 0.842f;
        effectParams[1][2] = 0.8528f;
        effectParams[1][3] = 0.8571f;
        effectParams[1][4] = 0.5f;
        effectParams[2][0] = 0.842f;
        effectParams[2][1] = 0.29f;
        effectParams[2][2] = 0.6537f;
        effectParams[2][3] = 0.6688f;
        effectParams[2][4] = 0.4784f;
        effectParams[3][0] = 0.2727f;
        effectParams[3][1] = 0.5823f;
        effectParams[3][2] = 0.5931f;
        effectParams[3][3] = 0.5801f;
        effectParams[3][4] = 0.5823f;
        QhvcSdkHelper.getInstance().init3();
    }
	boolean liveStarted = false;
	boolean firstStart = true;
	byte[] lock = new byte[1];
	boolean isReady = false;
	int captureFrames = 0;
	private String lastChannelId = null;

	/**
	 * Control listener of each link video view: closing asks to end that link, attaching shows the
	 * guest's profile, and a rect change moves the render item at that index.
	 */
	private LinkVideoView.SmallVideoControlListener smallVideoControlListener = new LinkVideoView.SmallVideoControlListener() {
		@Override
		public void onLinkChanged(SlaveLink link) {
			HardLiveActivity.this.confirmCloseLink(link);
		}

		@Override
		public void onVideoViewAttached(LinkVideoView view) {
			HardLiveActivity.this.showSlaveProfile(view.getSlaveLink());
		}

		@Override
		public void onRectChanged(int index, Rect rect) {
			if (HardLiveActivity.this.renderView != null) {
				HardLiveActivity.this.renderView.setViewLayout(index, rect);
			}
		}

		@Override
		public void onShow() {}

		@Override
		public void onHide() {}

		@Override
		public void onDismiss() {}
	};

	/**
	 * Posted five minutes after a request to return to normal. If a PK is still running it only
	 * removes itself; otherwise it marks a normal start and ends the link session.
	 */
	public Runnable switchNormalRunnable = new Runnable() {
		@Override
		public void run() {
			if (HardLiveActivity.this.linkPkAnchorManager != null && HardLiveActivity.this.linkPkAnchorManager.isLianmaiPkRunning()) {
				HardLiveActivity.this.handler.removeCallbacks(HardLiveActivity.this.switchNormalRunnable);
			} else {
				HardLiveActivity.this.isNormalStart = true;
				LogManager.getInstance().log(TAG + " switchNormalRunnable startHardLive()");
				HardLiveActivity.this.endLinkMicSession();
			}
		}
	};

    /**
     * The order matters: extras are read before setupWindow because the first local view uses
     * frontCamera, and the layout receives the render view only after setupWindow has created it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// Sent before this instance registers under the same tag.
		CloseCameraActivityBroadCastReceiver.sendClose(this, TAG + hashCode());
		previousState = initialState;
        BanFinish.setCallBack(this);
        debugEnabled = true;
        // Window features must be requested before setContentView, which setupWindow calls.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		lianmaiPkVideoCoverManager = new LianmaiPkVideoCoverMgrImpl();
		// The PK listener and pull start now, but pulling for a live id only begins after the
		// start response.
		SyncPull.getInstance().addListener("link_pk", syncPullListener);
		SyncPull.getInstance().startNow();
        // Must run before setupWindow, which swaps this pair for landscape.
        if(BlackWhiteList.getWhiteListSizeChange()){
            liveWidth = 504;
            liveHeight = 896;
        }
		// Must run before setupWindow, which reads frontCamera for the first local view.
		readIntentExtras();
		setupWindow();
        // Ends by setting mode 2, which creates the music player and shows the network hint.
        loadBitrateSettings();

		registerReceivers();

		// The layout data gets the render view created in setupWindow.
		LiveLayoutBase layout = layoutManager.switchLayout(LiveLayoutManager.LayoutType.PORTAL_DIFFERENT_SIZE);
		LiveLayoutDatas layoutDatas = new LiveLayoutDatas();
		layoutDatas.setRenderView(renderView);
		layout.setLayoutDatas(layoutDatas);

		GiftManagerCache.getInstance().setScene("live");
		// A close broadcast from another instance finishes this one.
		closeCameraReceiver.register(this, TAG + hashCode(), new CloseCameraActivityBroadCastReceiver.Listener() {
			@Override
			public void onClose() {
				if(!isFinishing()){
					finish();
				}
			}
		});
		//ktv 耳机状态广播注册
		HeadSetReceiver.getInstance(this).register();
		// Reads the headset state right after registering the receiver.
		HeadSetReceiver.getInstance(this).checkState();
		// Wallet results update the fragment's income line; onDestroy removes the listener.
		MyWalletCache.getInstance().addListener(this);
	}

	/**
	 * Passes a rotation to the render view unless it conflicts with a locked orientation. cameraId
	 * 1 skips it only when portrait is requested and the new orientation is not portrait; 0 and 2
	 * do the same with landscape and reverse landscape. Any other cameraId passes nothing on.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		boolean isCameraOrientationChange = false;
		if(newConfig != null){
			if(cameraId == 1 && getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT && newConfig.orientation != Configuration.ORIENTATION_PORTRAIT){

			}else if(cameraId == 1){

				isCameraOrientationChange = true;
			}else if(cameraId == 0 && getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE){

			}else if(cameraId == 0){

				isCameraOrientationChange = true;
			}else if(cameraId == 2 && getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE && newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE){

			}else if(cameraId == 2){

				isCameraOrientationChange = true;
			}
		}
		if(renderView != null && isCameraOrientationChange){
			renderView.onConfigurationChanged();
		}
	}

    /**
     * Reads the persisted mirror, bitrate and switch settings, deletes old gift captures, and
     * finally sets mode 2.
     */
    private void loadBitrateSettings(){
		isMirrored = PreferenceManager.getBoolean("live_more_mirror_switch", false);
		GiftCaptureUtil.deleteAllCaptures(HardLiveActivity.this);
        //判断是否根据网速调整码流
        adjustDataRateSwitch = PreferenceManager.getBoolean("adjust_datarate_switch", true);
		isAudioEnabled = PreferenceManager.getBoolean("adjust_datarate_switch_shipei", true);
        minBitrate = PreferenceManager.getInt("hard_live_low_bit", 400 * 1024);
        bitrateLow = PreferenceManager.getInt("hard_live_large_bit", 1300 * 1024);
        displayMetrics = getResources().getDisplayMetrics();
        // Last, because mode 2 creates the music player and may show a network toast.
        setLiveMode(2);
    }

    /**
     * Applies the orientation extra, sets the content view and window background, creates the
     * render view and, when the window size extras are present, adds the local camera view.
     */
    private void setupWindow() {
        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("screen_orientation_type")) {
            cameraId = intent.getIntExtra("screen_orientation_type",1);
			// Orientations 0 and 2 swap all three size pairs: orientation 0 gives preview 896 x
			// 504, design 668 x 750 and push 640 x 360.
			if (cameraId == 0) {
				int t = previewWidthLarge;
				previewWidthLarge = previewHeightLarge;
				previewHeightLarge = t;
				t = designWidth;
				designWidth = designHeight;
				designHeight = t;
				t = liveWidth;
				liveWidth = liveHeight;
				liveHeight = t;
				isLandscape = true;
			} else if (cameraId == 2) {
				int t = previewWidthLarge;
				previewWidthLarge = previewHeightLarge;
				previewHeightLarge = t;
				t = designWidth;
				designWidth = designHeight;
				designHeight = t;
				t = liveWidth;
				liveWidth = liveHeight;
				liveHeight = t;
				isLandscape = true;
			}
        }
        setContentView(R.layout.activity_live);
		// Uses the prepare screen's screenshot as the window background while it is still valid,
		// otherwise a color.
		if ((PrepareLiveActivity.screenshotBitmap != null) && !PrepareLiveActivity.screenshotBitmap.isRecycled()) {
			getWindow().setBackgroundDrawable(new BitmapDrawable(PrepareLiveActivity.screenshotBitmap));
		} else {
			getWindow().setBackgroundDrawableResource(R.color.color_T4);
		}
		// Keeps the screen on during the broadcast.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        rootLayout = (RelativeLayout) findViewById(R.id.rl_main);
		// Must precede addLiveView below, which draws into the render view.
		setupRenderView();
        if (intent != null) {
            try {
                // Both extras must be non-zero here; otherwise the local view is added when the
                // push connects.
                frameRate = intent.getIntExtra("WindowWidth", 0);
                frameCount2 = intent.getIntExtra("WindowHeight", 0);
                if (frameRate != 0 && frameCount2 != 0) {
					addLiveView(frameRate, frameCount2);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
		((LianmaiPkVideoCoverView)findViewById(R.id.author_video_rect)).setUid(UserUtils.getUserId());
	}

	/**
	 * Adds the local camera as a LiveGL item at position 0 covering (0, 0) to the given size, with
	 * the facing from the extras and the current gesture model state.
	 */
	public void addLiveView(int widthUsed, int heightUsed) {
		RenderItemInfo info = new RenderItemInfo();
		info.renderType = RenderItemInfo.RenderType.LiveGL;
		info.channel = "live_chengdu_v2";
		info.uid = UserUtils.getUserId();
		info.frontCamera = frontCamera;
		info.gestureModelPath = GestureManager.getModelPath();
		info.isGestureFind = GestureManager.getInstance().isEnabled();
		renderView.addLive(info, 0, new Rect(0, 0, widthUsed, heightUsed), false);
	}

	/**
	 * Same as addLiveView but with an explicit facing; used when the host's item is recreated
	 * after a proom layout change.
	 */
	public void addLiveViewWithCamera(int widthUsed, int heightUsed, boolean front) {
		RenderItemInfo info = new RenderItemInfo();
		info.renderType = RenderItemInfo.RenderType.LiveGL;
		info.channel = "live_chengdu_v2";
		info.uid = UserUtils.getUserId();
		info.frontCamera = front;
		info.gestureModelPath = GestureManager.getModelPath();
		info.isGestureFind = GestureManager.getInstance().isEnabled();
		renderView.addLive(info, 0, new Rect(0, 0, widthUsed, heightUsed), false);
	}

	/**
	 * Registers the screen receiver, phone state, network state and the event bus, then binds the
	 * face-effect gift callback.
	 */
	private void registerReceivers() {
		IntentFilter screenFilter = new IntentFilter("android.intent.action.SCREEN_ON");
		screenFilter.addAction("android.intent.action.SCREEN_OFF");
		screenFilter.addAction("android.intent.action.USER_PRESENT");
		try{
			registerReceiver(screenReceiver, screenFilter);
		}catch(Exception e){}
		registerPhoneStatReceiver();
		NetworkStateManager.getInstance().register3((Object) this);
		// EventBus throws when a subscriber registers twice, so registration is skipped when
		// already present.
		if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
			EventBusManager.getInstance().getEventBus().register(this);
		}
		faceuController.bindGiftCallback();
	}


	/**
	 * One try block covers every extra, so an exception leaves all fields after the failing read
	 * at their defaults.
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		if(intent != null){
			try {
				frontCamera = intent.getBooleanExtra("IS_FRONT_CAMERA", true);
				String label = intent.getStringExtra("label");
				if (!TextUtils.isEmpty(label)) {
					liveLabelText = label;
				}
				captureFrames = intent.getIntExtra("DEFULT_OPEN_TYPE", 0);
				contents = intent.getStringExtra("CONTENTS");
				canShare = intent.getBooleanExtra("IS_CAN_SHARE", false);
				canLocation = intent.getBooleanExtra("IS_CAN_LOCATION", false);
				longitude = Location.getLongitude();
				latitude = Location.getLatitude();
				coverImage = intent.getStringExtra("header_url");
				frameCount = intent.getIntExtra("TID", 0);
				String locationStr = intent.getStringExtra("LOC");
				// An empty location falls back to a string resource.
				if (TextUtils.isEmpty(locationStr)) {
					locationStr = getStringById(R.string.live_activity_string2);
				}
				String snStr = intent.getStringExtra("SN");

				// The "RTMP" extra. setupLinkEngine and refreshMixLayout set up mixing only when
				// it is non-empty, and it is the mix output target.
				lastChannelId = intent.getStringExtra("RTMP");
				LogManager.getInstance().log(TAG + ",#################oncreate sn = " + snStr + ",mLianmaiRtmp = "+ lastChannelId);
				currentLinkState = intent.getIntExtra("SESSION_ID", -1);
				currentTopic = intent.getStringExtra("SHARE_CONTENT");
				serverToken = intent.getStringExtra("SHARE_URL");

				relayInfo.province = intent.getStringExtra("USER_PROVINCE");
				relayInfo.city = intent.getStringExtra("USER_CITY");
				relayInfo.locationName = locationStr;
				relayInfo.sn = snStr;
				relayInfo.usign = intent.getStringExtra("USIGN");

				secretLiveBean = intent.getParcelableExtra("SECRET");
				ktvFilePath = intent.getStringExtra("livelabel");
				isDefaultLabelMode = intent.getBooleanExtra("needsavelabel", true);
				if (TextUtils.isEmpty(ktvFilePath)) {
					ktvFilePath = "";
				}
				liveLabels = intent.getStringArrayListExtra("labels");
				isLinked = intent.getBooleanExtra("is_outside", false);
				isJumpToPk = "JUMP_LIVE_PK".equals(intent.getStringExtra("JUMP_TYPE"));
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * In mode 2 each onResume increments the stored count and each onPause zeroes it.
	 */
	private void recordErrorCount() {
		if (hardLiveMode == RESULT_OK) {

		} else if (hardLiveMode == CODE_TWO) {
			int prefixCode = PreferenceManager.getInt("hard_live_error_num", 0);
			prefixCode = prefixCode + 1;
			PreferenceManager.setInt("hard_live_error_num", prefixCode);
		}
	}

    /**
     * With isInvitePending set, only the render view, the link PK and, after a stop, the
     * server-side live are resumed. Otherwise capture opens, then the first start calls
     * startLiveStream and later starts resume the push and reapply mute.
     */
    @Override
    protected void onStart() {
        super.onStart();
		if(isInvitePending){
			if(renderView != null){
				renderView.onResume();
			}
			if (isStopping) {
				if(renderView != null){
					renderView.setInBackground(false);
				}
				if(ogreController!=null){
					ogreController.resetGift();
				}
				// After a stop during a link, the live is resumed on the server and
				// switchLinkStream is called with the current channel.
				requestResumeLive();
				switchLinkStream(false, channelId);
				isStopping = false;
			}
			if(linkPkAnchorManager != null && linkPkAnchorManager.isLianmaiPkRunning()){
				linkPkAnchorManager.resume();
			}
			return;
		}
        startAudioCapture();
        // enabled is true only for the first start after setLiveMode.
        if (enabled) {
            enabled = false;
            startLiveStream();
        } else {
            requestResumeLive();
			if(renderView != null){
				renderView.onResume();
				renderView.setInBackground(false);
			}
			if(ogreController!=null){
				ogreController.resetGift();
			}
            if (isStopping) {
                isStopping = false;
            }
            if (liveKit != null) {
                liveKit.resumePublish();
                if(isAudioMuted && uiControl != null){
                    uiControl.setMute(true);
                }
            }
        }
        enableCapture();
        // Cleared here, so the norraTroStarted blocks in onResume and onPause are skipped unless
        // it is set again.
        norraTroStarted = false;
    }


	/**
	 * Acts only on a new mode: marks the next start as a first start, hides the keyboard after 100
	 * ms, and in mode 2 shows the network hint and creates the music player.
	 */
	private void setLiveMode(int mode) {
		if (hardLiveMode != mode) {
			hardLiveMode = mode;
			enabled = true;

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					InputMethodManager imm;
					try {
						if(rootLayout != null){
							imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(rootLayout.getApplicationWindowToken(), 0);
						}
					} catch (Exception e) {
					}
				}
			}, 100);
			if(hardLiveMode == RESULT_OK){
			}else if(hardLiveMode == CODE_TWO){
				showNetworkHint();
				musicPlayer = new KMusicPlayer();
				musicPlayer.setController(new KMusicPlayer.KMusicController() {
					@Override
					public int loadMusic(String filePath) {
						return HardLiveActivity.this.startKtv(filePath);
					}

					@Override
					public void stop() {
						HardLiveActivity.this.stopKtv();
					}

					@Override
					public void seekTo(int percent) {
						HardLiveActivity.this.seekKtv(percent);
					}

					@Override
					public void setAccompanimentVolume(float musicScale) {
						// Accompaniment changes the right level and keeps the left; setVocalVolume
						// does the opposite.
						HardLiveActivity.this.setScale(HardLiveActivity.defaultVolumeLeft, musicScale);
					}

					@Override
					public void setVocalVolume(float voiceScale) {
						HardLiveActivity.this.setScale(voiceScale, HardLiveActivity.defaultVolumeRight);
					}

					@Override
					public void setPitch(float pitch) {
						HardLiveActivity.this.setTone(pitch);
					}

					@Override
					public void setMusicPath(String path) {
						// Starts a recording to the path, then clears isPublishing.
						HardLiveActivity.this.startRecord(path);
						isPublishing = false;
					}

					@Override
					public void setLyrics(String filePath, String originFilePath) {
					}

					@Override
					public void setPaused(boolean isStop) {
						// true stops the video recording and keeps the file; false discards it and
						// resets the recorder.
						if (isStop) {
							HardLiveActivity.this.stopRecord();
						} else {
							HardLiveActivity.this.stopRecordAndReset();
						}
					}

					@Override
					public void setVoiceVolume(int mode) {
						// The mode is a percentage: 80 becomes a left level of 0.8.
						HardLiveActivity.this.setScale(mode / 100f, HardLiveActivity.defaultVolumeRight);
					}

					@Override
					public void setLooping(boolean isInEar) {
					}
				});
			}
		}
	}

    /**
     * Stops screenshot listening and counts the resume. Outside a link session it resumes a song
     * paused by onPause or onStop and, after a phone broadcast, restarts capture and the push.
     */
    @Override
    protected void onResume() {
		ScreenShotListenManager.getInstance().stopListen();
        super.onResume();
		recordErrorCount();
		if(isInvitePending){
			return;
		}
		// Capture is reopened only after a phone broadcast.
		if(norraTroStarted){
			startAudioCapture();
		}
		if(isAudioRunning.get()) {
			// Clears both headset flag bits while a recording runs.
			setHeadsetMode(false);
			// isPublishing is set by onPause or onStop when encoding was running at that moment.
			// Here the paused ktv and the preview are resumed.
			if (isPublishing) {
				setKtvPaused(false);
				isPublishing = false;
				if(cameraPreviewFragment != null){
					cameraPreviewFragment.resumeCamera();
				}
			}
		}
		if(norraTroStarted){
			if (enabled) {
				enabled = false;
				startLiveStream();
			} else {
				requestResumeLive();
				if (liveKit != null) {
					liveKit.resumePublish();
					if(isAudioMuted && uiControl != null){
						uiControl.setMute(true);
					}
				}
			}
			enableCapture();
			norraTroStarted = false;
		}
    }
    
    /**
     * Posts a keyboard pause event and zeroes the error count. Outside a link session, after a
     * phone broadcast, it pauses the song and capture and then the push.
     */
    @Override
	protected void onPause() {
    	super.onPause();
        CommentKeyboardPauseEvent event = new CommentKeyboardPauseEvent();
        event.type = 1;
        EventBusManager.getInstance().getEventBus().post(event);
		PreferenceManager.setInt("hard_live_error_num", 0);
		if(isInvitePending){
			return;
		}
		if(norraTroStarted){
			setKtvPaused(true);
			stopAudio();
			if (isAudioRunning.get()) {
				setHeadsetMode(true);
				// A loaded song during a recording marks isPublishing so onResume resumes it.
				if (isEncoding.get()) {
					isPublishing = true;
					if(cameraPreviewFragment != null){
						cameraPreviewFragment.pauseCamera();
					}
				}
			}
		}
		if(norraTroStarted){
			disableCapture();
			if (cameraPreviewFragment != null) {
				if (liveKit != null) {
					liveKit.pausePublish();
				}
			}
		}
	}

    /**
     * Puts the render view into the background first. With an invite pending only audio is
     * released; otherwise the song and capture pause, the background state is reported and the
     * push pauses.
     */
    @Override
    protected void onStop() {
        super.onStop();
		isStopping = true;
		if(renderView != null){
			renderView.setInBackground(true);
			renderView.stopCamera();
			renderView.onPause();
		}
		// With an invite pending, audio is released and the remaining stop steps are
		// skipped. The render view above is still paused.
		if(isInvitePending){
			releaseAudio();
			return;
		}
		setKtvPaused(true);
		stopAudio();
		if (isAudioRunning.get()) {
			setHeadsetMode(true);
			// A loaded song during a recording marks isPublishing so onResume resumes it.
			if (isEncoding.get()) {
				isPublishing = true;
				if(cameraPreviewFragment != null){
					cameraPreviewFragment.pauseCamera();
				}
			}
		}
		if (!isPaused && cloudConfig != null){
			Stats.userBackground(cloudConfig.getSid());
		}
		disableCapture();
        if (cameraPreviewFragment != null) {
            if (liveKit != null) {
                liveKit.pausePublish();
            }
        }
    }
    /**
     * Tears down in order: recorder session, receivers, sync pull and music, then link, push
     * session, render view and effect controllers, and last releaseResources, which nulls
     * listeners used by the steps above.
     */
    @Override
	protected void onDestroy() {
    	if (recorderSession != null)
    		recorderSession.destroy();
		closeCameraReceiver.unregister(this);
    	if (customDialog != null) {
    		try {
    			customDialog.dismiss();
    		} catch(Exception ex) {
    		}
    	}

		SyncPull.getInstance().release();
		BanFinish.clearCallBack(this);
		debugEnabled = false;
		releasePlayer();
    	super.onDestroy();
    	try {
    		unregisterReceiver(screenReceiver);
    	} catch(Exception ex) {
    	}
    	unregisterPhoneStatReceiver();
		NetworkStateManager.getInstance().unregister2(this);
  		if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
		MyWalletCache.getInstance().removeListener(this);
        if (linkPkAnchorManager != null) {
            linkPkAnchorManager.release();
        }

		// A loaded song is stopped before the push session goes.
		if(isEncoding.get()) {
			stopKtv();
		}

		if(liveTaskManager != null){
			liveTaskManager.stop();
		}
		LogManager.getInstance().log(TAG + " onDestroy() stopLianmai()");

		// Link cleanup runs before stopLiveSession releases audio and the push session.
		stopLianmai();

		stopLiveSession(0);
		ChatMessageLossManager.reset();
		if(backgroundBitmap != null){
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}

		releaseRenderView();
		if(faceuController != null){
			faceuController.release();
		}
		if(ogreController!=null){
			ogreController.release();
		}
	    GestureManager.getInstance().setStateListener((GestureManager.OnGestureState) null);
		releaseResources();
    }
    /**
     * Last headset state set by startKtv or setHeadsetMode.
     */
    boolean headsetPlugged = false;
    boolean isLiveStarted = false;
    boolean isLivePaused = false;
    String liveTitle = "";
    boolean isPhoneCalling = false;
    boolean isScreenLocked = false;
    int retryTimes = 0;
    boolean isLinkStarted = false;
    /**
     * Set after a connect event ends a link session; stopLianmai clears it.
     */
    private boolean isPendingQuit = false;

    /** A ktv song still playing is stopped with the screen. */
    private void releasePlayer() {
        if (musicPlayer != null) {
            musicPlayer.stop();
        }
    }

    /** The render view's camera, face effect and mounts stop with the screen. */
    private void releaseRenderView() {
        if (renderView != null) {
            renderView.stopCamera();
            renderView.dismissFaceU(true);
            renderView.stopMounts();
        }
    }

    /**
     * Removes the host-in callback from the shared HostInCallback and nulls the listeners and
     * receivers held in fields; the music player loses its controller and is dropped.
     */
    private void releaseResources() {
        if (hostInCallBackEvent != null) {
            HostInCallback.getInstance().removeCallBack(hostInCallBackEvent);
            hostInCallBackEvent = null;
        }

        videoRecordListener = null;
        screenReceiver = null;
        phoneStatReceiver = null;
        recordListener = null;
        norraTroCallback = null;
        controlCallback = null;

        controlListener = null;

        switchNormalRunnable = null;

        if (musicPlayer != null) {
            musicPlayer.setController((KMusicPlayer.KMusicController) null);
            musicPlayer = null;
        }
    }

    /**
     * A fragment on the back stack is popped first. Without a live fragment the activity exits
     * with result 1; otherwise the end-live dialog asks.
     */
    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().popBackStackImmediate()) {
            return;
        }
        if (cameraPreviewFragment == null) {
            liveMode = 1;
            exitWithResult();
            return;
        }
        showEndLiveDialog(0);
    }

    /**
     * Sets the result to liveMode, shows the matching error toast for -1 or -2, and finishes with
     * the slide-out animation.
     */
    public void exitWithResult() {
        setResult(liveMode);
        if (liveMode == CODE_NEGATIVE_ONE) {
            ToastUtils.showToast(this, StringUtils.getString(R.string.live_camera_cant_open));
        } else if (liveMode == CODE_NEGATIVE_TWO) {
            ToastUtils.showToast(this, StringUtils.getString(R.string.live_render_adapt_error));
        }
        finish();
        overridePendingTransition(0, R.anim.push_up_out);
    }

    /**
     * Clears the static debug flag before finishing.
     */
    @Override
    public void finish() {
        if (debugEnabled) {
            debugEnabled = false;
        }
        super.finish();
    }

    /**
     * Message codes: 1001 face-effect error from onCocosError, 12001 hiding the timed message, 1
     * push session events, 2 screenshot bitmaps, 11 and 12 link sn results from recorderSession.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                break;
            case 1001:// faceU error
                LogManager.getInstance().e("faceU, MSG_FACEU_ERROR");
                LivingLog.log("xyz-igift", "MSG_FACEU_ERROR");
                if (faceuController != null) {
                    faceuController.stopGift();
                }
                break;
            case 12001:
                cancelHudongMsg();
                break;
            // Both push session callbacks put their second argument in arg1 and their third in
            // arg2, so this switch reads the same positions for either.
            case 1: {// recorder event: code in arg1, value in arg2
                int eventCode = msg.arg1;
                int eventValue = msg.arg2;
                switch (eventCode) {
                    // Shows a toast asking for the record permission.
                    case -200:
                        ToastUtils.showToastOptionalCancel(this, StringUtils.getString(R.string.live_please_open_app_sound_record_permission), true, true);
                        break;
                    // Shows a toast about poor push quality.
                    case 12:
                        ToastUtils.showToastOptionalCancel(this, StringUtils.getString(R.string.live_push_stream_effect_poor), true, true);
                        break;
                    case 2:
                    case 3:
                    case 6:
                    case 1000:
                        // These codes end the broadcast through onStreamError.
                        onStreamError(eventCode, eventValue);
                        break;
                    case 7://连接成功
                        LogManager.getInstance().writeLog(TAG + "QHVCRecorderCallBack.EVENT_CODE.EVENT_STREAM_CONNECT" + " isLianmaiState = " + isInvitePending);
                        // A connect while isInvitePending is set means the normal push is back:
                        // the link ends, and a pending normal start first tells the link manager
                        // about the sn switch.
                        if (isInvitePending) {
                            LivingLog.e(LiveProomUtils.TAG, String.format("EVENT_STREAM_CONNECT isLianmaiState:true"));
                            LogManager.getInstance().writeLog(TAG + ",QHVCRecorderCallBack.EVENT_CODE.EVENT_STREAM_CONNECT stopLianmai()");
                            if (isNormalStart) {
                                // Either proom exit state marks the switch as a proom switch.
                                boolean isProom = liveFragment != null && (liveFragment.getPlayState() == LiveProomMananger.State.STATE_EXIT_SWITCH_STREAM_START ||
                                        liveFragment.getPlayState() == LiveProomMananger.State.STATE_EXIT_SWITCH_STREAM_FINISHED);
                                LivingLog.e(LiveProomUtils.TAG, String.format("switchStreamRequest sn:%s,isProom:%b", relayInfo.sn, isProom));
                                linkPkAnchorManager.switchLinkState(relayInfo.sn, false, isProom);
                                isNormalStart = false;
                            }
                            stopLianmai();
                            isPendingQuit = true;
                            // When leaving proom, the local item goes back to the full window
                            // size.
                            if (liveFragment != null && (liveFragment.getPlayState() == LiveProomMananger.State.STATE_EXIT_SWITCH_STREAM_START)) {
                                LivingLog.e(LiveProomUtils.TAG, String.format("EVENT_STREAM_CONNECT isLianmaiState:true"));
                                renderView.setViewLayout(0, new Rect(0, 0, frameRate, frameCount2));
                            }
                        } else {
                            LivingLog.e(LiveProomUtils.TAG, String.format("EVENT_STREAM_CONNECT isLianmaiState:false"));
                            // Adds the local view here when either window extra is 0, then starts
                            // the render output and sends the start request.
                            if (frameCount2 == 0 || frameRate == 0) {
                                addLiveView(frameRate, frameCount2);
                            }
                            if (renderView != null) {
                                renderView.startLive(videoRecordListener, audioBufferSize);
                            }
                            uploadLiveInfo();
                        }

                        // Marks the proom exit as finished.
                        if (liveFragment != null && (liveFragment.getPlayState() == LiveProomMananger.State.STATE_EXIT_SWITCH_STREAM_START)) {
                            liveFragment.setPlayState(LiveProomMananger.State.STATE_EXIT_SWITCH_STREAM_FINISHED);
                        }
                        break;
                    case 101:// adaptive bitrate
                        if (adjustDataRateSwitch) {// 动态码率
                            // The value is stored whenever the switch is on; outside a link
                            // session it is clamped and applied. With the defaults, 300000 becomes
                            // 409600 and 2000000 becomes 1331200.
                            bitrateHigh = eventValue;
                            if (!isInvitePending) {// 没有开启连麦
                                // 处理提供的比特率
                                audioBufferSize = bitrateHigh;
                                if (audioBufferSize < minBitrate) {
                                    audioBufferSize = minBitrate;
                                } else if (audioBufferSize > bitrateLow) {
                                    audioBufferSize = bitrateLow;
                                }
                                if (renderView != null) {
                                    renderView.setHardLiveBitrate(audioBufferSize);
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            }
            // Screenshot from takeScreenshot, shown by the fragment.
            case 2: {// preview bitmap
                Bitmap bmp = (Bitmap) msg.obj;
                if (cameraPreviewFragment != null && bmp != null) {
                    cameraPreviewFragment.setPreviewBitmap(bmp);
                }
                break;
            }
            // Link sn ready: allows the next schedule, stores the sn and starts the link with a
            // join. An empty sn shows a failure toast instead.
            case 11://接收到服务器返回的mGetSnCode
                isAutoReconnect = true;
                channelId = recorderSession.getSn();
                if (!TextUtils.isEmpty(channelId)) {
                    LogManager.getInstance().writeLog(TAG + " 连麦 sn CreateRecorderSession.GET_CODE" + " mLianmaiSN = " + channelId);
                    startLianmai(channelId, true);
                } else {
                    ToastUtils.showToast(this, StringUtils.getString(R.string.link_sn_fail));
                }
                break;
            // The sn request failed: allows the next schedule and stops proom live on the
            // fragment.
            case 12:// getting the sn failed
                isAutoReconnect = true;
                if (liveFragment != null) {
                    liveFragment.stopProomLive();
                }
                LogManager.getInstance().writeLog(TAG + " 连麦 sn CreateRecorderSession.GET_CODE_FAIL");
                break;
            default:
                break;
        }
    }

    /**
     * The back camera is never mirrored; the front camera follows the mirror preference.
     */
    private synchronized void switchCamera(boolean callFromJS) {
        if (renderView != null) {
            renderView.switchCamera();
            if (!renderView.isFrontCamera())
                renderView.setLiveMirror(false);
            else
                renderView.setLiveMirror(PreferenceManager.getBoolean("live_more_mirror_switch", false));
        }
    }

    private void openFlash() {
        if (renderView != null) {
            renderView.turnOnFlash();
        }
    }

    private void closeFlash() {
        if (renderView != null) {
            renderView.turnOffFlash();
        }
    }

    /**
     * True when at least one camera exists.
     */
    private boolean isCameraAvailable() {
        return CameraHelper.getCameraCount() > 0;
    }

    /* 美颜色调 */
    public void setBeautyTone(float toneValue) {
        if (toneValue < 0.05f || toneValue > 1.0f)
            beautyTone = 0.0f;
        else
            beautyTone = toneValue;
        if (renderView != null) {
            renderView.setBeauty(beautySmooth, beautyTone, beautyFilterLevel, beautyEyeLevel);
        }
    }

    /**
     * Same clamp as setBeautyTone, stored as the smooth level.
     */
    public void setBeautySmooth(float smoothValue) {
        if (smoothValue < 0.05f || smoothValue > 1.0f)
            beautySmooth = 0.0f;
        else
            beautySmooth = smoothValue;
        if (renderView != null) {
            renderView.setBeauty(beautySmooth, beautyTone, beautyFilterLevel, beautyEyeLevel);
        }
    }

    /**
     * Same clamp, stored as the filter level.
     */
    public void setBeautyRuddy(float ruddyValue) {
        if (ruddyValue < 0.05f || ruddyValue > 1.0f)
            beautyFilterLevel = 0.0f;
        else
            beautyFilterLevel = ruddyValue;
        if (renderView != null) {
            renderView.setBeauty(beautySmooth, beautyTone, beautyFilterLevel, beautyEyeLevel);
        }
    }

    /**
     * Same clamp, stored as the eye level.
     */
    public void setBeautyEyes(float eyesValue) {
        if (eyesValue < 0.05f || eyesValue > 1.0f)
            beautyEyeLevel = 0.0f;
        else
            beautyEyeLevel = eyesValue;
        if (renderView != null) {
            renderView.setBeauty(beautySmooth, beautyTone, beautyFilterLevel, beautyEyeLevel);
        }
    }

    /* 镜像 */
    private void setMirror(boolean mirror) {
        if (renderView != null) {
            renderView.setLiveMirror(mirror);
        }
    }


    /**
     * True when no face effect is playing; false when there is no controller.
     */
    @Override
    public boolean isDrawVEffectEnd() {
        if (faceuController != null)
            return !faceuController.isPlaying();
        else
            return false;
    }

    /**
     * Face point transform, done by FacePoints.
     */
    @Override
    public float[] onTransformPonits(float x, float width, float height, float left, float top, float right, float bottom, float rotateAngle, float frameAngle) {
        return FacePoints.TransformPonits(x, width, height, left, top, right, bottom, rotateAngle, frameAngle);
    }

    /**
     * Creates UIControl once. Volume, pitch and preset are set before create_ex; a create failure
     * returns -1, and a failed sync wait finishes the activity and returns -2. An existing object
     * returns 0 at once.
     */
    private int initAudioCapture() {
        if (uiControl == null) {
            uiControl = new UIControl();
            uiControl.set_listen(controlCallback);
            setScale(defaultVolumeLeft, defaultVolumeRight);
            setTone(sScaleX);
            setEffectPreset(effectMode);
            int ret = uiControl.create_ex(null, fps, audioCreateFlag);
            if (ret != 0) {
                audioRecording.set(false);
                return -1;
            }

            // Data source with the fps media style and the "audioeffect" url.
            UrlAttr url_attr = new UrlAttr();
            UrlAttr.Url_Attr_Info attrInfo = url_attr.query_info();
            attrInfo.m_nMediaStyle = fps;
            attrInfo.m_pUrl = "audioeffect";
            url_attr.Invalid();
            uiControl.setDataSource(url_attr.getUrl(), url_attr.getAttr(), url_attr.getStartTime());
            uiControl.prepareAsync();
            if (uiControl.capture_sync_wait() < 0) {
                audioRecording.set(false);
                finish();
                return -2;
            }

            uiControl.start();
        }

        return 0;
    }

    /**
     * Opens capture once: 0 if already capturing, the init error if creation fails, -3 if
     * open_audio_cap fails. With isKtvPlaying it uses the device output rate and frames per
     * buffer, defaults 44100 and 512; otherwise 44100 and 960.
     */
    private int startAudioCapture() {

        if (uiControl == null) {
            int ret = initAudioCapture();
            if (ret != 0) {
                LogManager.getInstance().writeLog(TAG + ",startCapAudio initNorraTro i_err = " + ret);
                return ret;
            }
        } else if (audioRecording.get()) {
            LogManager.getInstance().writeLog(TAG + ",startCapAudio isAudioRecording");
            return 0;
        }

        // Set before opening so the failure path below can clear it.
        audioRecording.set(true);
        int ret;
        if (isKtvPlaying) {
            sampleRate = getOutputSampleRate();
            int size = getOutputFramesPerBuffer();
            ret = uiControl.open_audio_cap(false, norraTroCallback, audioChannels, 1, sampleRate, 1, 44100, size);
        } else {
            sampleRate = 44100;
            int buffSize = 960;
            ret = uiControl.open_audio_cap(true, norraTroCallback, audioChannels, 1, sampleRate, 1, 44100, buffSize);
        }

        if (ret < 0) {
            LogManager.getInstance().writeLog(TAG + ",startCapAudio i_err = " + ret);
            audioRecording.set(false);
            return -3;
        }
        return 0;
    }

    /**
     * Closes capture if open; returns 0 either way.
     */
    private int stopAudioCapture() {
        if (!audioRecording.get()) {
            return 0;
        }

        audioRecording.set(false);

        if (uiControl != null) {
            uiControl.close_audio_cap();
        }

        return 0;
    }

    /**
     * Releases UIControl; the next startAudioCapture creates a new one.
     */
    private int releaseAudio() {
        if (uiControl != null) {
            uiControl.release();
            uiControl = null;
        }
        return 0;
    }

    /**
     * Loads a song: -1 for an empty path, -2 without UIControl, otherwise beginKTV's result.
     * Success starts the progress timer; failure clears isEncoding.
     */
    private int startKtv(String path) {
        if (TextUtils.isEmpty(path)) {
            return -1;
        }
        if (uiControl != null) {
            isEncoding.set(true);
            currentKtvPath = path;
            headsetPlugged = HeadSetReceiver.isHeadsetOn();
            // Headset with isKtvPlaying gives 0x1 | 0x2; no headset clears both bits.
            if (headsetPlugged) {
                retryCount |= 0x1;
                if (isKtvPlaying) {
                    retryCount |= 0x2;
                }
            } else {
                retryCount &= ~0x1;
                retryCount &= ~0x2;
            }
            int ret = uiControl.beginKTV(path, retryCount, System.currentTimeMillis());
            if (ret != 0) {
                isEncoding.set(false);
            } else {
                startProgressTimer();
            }
            return ret;
        } else {
            return -2;
        }
    }


    /**
     * true pauses UIControl, false starts it again.
     */
    private void setKtvPaused(boolean paused) {
        if (uiControl != null) {
            if (paused) {
                uiControl.pause();
            } else {
                uiControl.start();
            }
        }
    }

    /**
     * Acts only while a song is loaded; the progress timer stops before endKTV.
     */
    private int stopKtv() {
        if (!isEncoding.get()) {
            return 0;
        }

        stopProgressTimer();
        isEncoding.set(false);

        if (uiControl != null) {
            uiControl.endKTV();
            currentKtvPath = null;
        }
        return 0;
    }

    private void stopAudio() {
        stopAudioCapture();
    }

    /**
     * Device output sample rate on API 17 and above; 44100 below that or when the property is
     * missing.
     */
    private int getOutputSampleRate() {
        String outputRate;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            AudioManager am = (AudioManager) this.getSystemService(AUDIO_SERVICE);
            outputRate = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        } else {
            outputRate = null;
        }
        return Integer.parseInt(outputRate == null ? "44100" : outputRate);
    }

    /**
     * Device frames per buffer on API 17 and above; 512 below that or when missing.
     */
    private int getOutputFramesPerBuffer() {
        String outputSize;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            AudioManager am = (AudioManager) this.getSystemService(AUDIO_SERVICE);
            outputSize = am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
        } else {
            outputSize = null;
        }
        return Integer.parseInt(outputSize == null ? "512" : outputSize);
    }

    /**
     * Presets 0, 1 and 6 set one effect each; presets 2 to 5 send row index - 2 of effectParams as
     * effects 6, 7, 5, 8 and 9, so preset 3 uses row 1. Other indexes change nothing.
     */
    private synchronized void setEffectPreset(int index) {
        effectMode = 0;
        if (uiControl != null) {

            switch (index) {
                case 0: {
                    uiControl.audSetEffect(4, 0.0f);
                }
                break;
                case 1: {
                    uiControl.audSetEffect(1, 0.0f);
                }
                break;
                case 2: {
                    uiControl.audSetEffect(6, effectParams[0][0]);
                    uiControl.audSetEffect(7, effectParams[0][1]);
                    uiControl.audSetEffect(5, effectParams[0][2]);
                    uiControl.audSetEffect(8, effectParams[0][3]);
                    uiControl.audSetEffect(9, effectParams[0][4]);
                }
                break;
                case 3: {
                    uiControl.audSetEffect(6, effectParams[1][0]);
                    uiControl.audSetEffect(7, effectParams[1][1]);
                    uiControl.audSetEffect(5, effectParams[1][2]);
                    uiControl.audSetEffect(8, effectParams[1][3]);
                    uiControl.audSetEffect(9, effectParams[1][4]);
                }
                break;
                case 4: {
                    uiControl.audSetEffect(6, effectParams[2][0]);
                    uiControl.audSetEffect(7, effectParams[2][1]);
                    uiControl.audSetEffect(5, effectParams[2][2]);
                    uiControl.audSetEffect(8, effectParams[2][3]);
                    uiControl.audSetEffect(9, effectParams[2][4]);
                }
                break;
                case 5: {
                    uiControl.audSetEffect(6, effectParams[3][0]);
                    uiControl.audSetEffect(7, effectParams[3][1]);
                    uiControl.audSetEffect(5, effectParams[3][2]);
                    uiControl.audSetEffect(8, effectParams[3][3]);
                    uiControl.audSetEffect(9, effectParams[3][4]);
                }
                break;
                case 6: {
                    uiControl.audSetEffect(0, 0.0f);
                }
                break;
            }
        }
    }


    /**
     * The pitch is stored even without UIControl so initAudioCapture can apply it later.
     */
    private synchronized void setTone(float scaleX) {
        sScaleX = scaleX;
        if (uiControl != null) {
            uiControl.audSetTone(scaleX);
        }

    }

    /**
     * Levels are stored only when UIControl exists.
     */
    private void setScale(float left, float right) {
        if (uiControl != null) {
            defaultVolumeLeft = left;
            defaultVolumeRight = right;
            uiControl.audSetScale(left, right);
        }
    }

    /**
     * Updates the headset bits as startKtv does and sends them with audSetFlag.
     */
    private void setHeadsetMode(boolean isHeadset) {
        if (uiControl != null) {
            headsetPlugged = isHeadset;
            if (isHeadset) {
                retryCount |= 0x1;
                if (isKtvPlaying) {
                    retryCount |= 0x2;
                }
            } else {
                retryCount &= ~0x1;
                retryCount &= ~0x2;
            }
            uiControl.audSetFlag(retryCount);
        }
    }

    private void seekKtv(int position) {
        if (uiControl != null) {
            uiControl.seekTo(position);
        }
    }

    private long getKtvPosition() {
        if (uiControl != null) {
            return uiControl.audGetCurrent();
        }
        return 0;
    }

    private long getKtvDuration() {
        if (uiControl != null) {
            return uiControl.audGetDur();
        }
        return 0;
    }

    /**
     * Runs on the Timer thread once a second.
     */
    private void notifyKtvProgress() {
        if (musicPlayer != null) {
            musicPlayer.notifyProgress(currentKtvPath, (int) getKtvDuration(), (int) getKtvPosition());
        }
    }

    /**
     * Creates the timer and one fixed-rate task starting at once, repeating every 1000 ms. An
     * existing task is kept, so repeated loads do not add tasks.
     */
    private void startProgressTimer() {
        if (progressTimer == null) {
            progressTimer = new Timer();
        }
        if (progressTask == null) {
            progressTask = new TimerTask() {
                @Override
                public void run() {
                    notifyKtvProgress();
                }
            };
            progressTimer.scheduleAtFixedRate(progressTask, 0, 1000);
        }
    }

    /**
     * Cancels and drops both, so the next startProgressTimer builds new ones.
     */
    private void stopProgressTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        if (progressTask != null) {
            progressTask.cancel();
            progressTask = null;
        }

    }

    /**
     * Creates aacRecorder and recordListener2 once each. A failed init releases the recorder,
     * nulls it and returns -1.
     */
    private int initRecorder() {
        if (aacRecorder == null) {
            aacRecorder = new BaseEsAACRecord();
            int ret = aacRecorder.init(recordListener);
            if (ret < 0) {
                try {
                    aacRecorder.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                aacRecorder = null;
                LogManager.getInstance().writeLog("initRecordKtv error = " + ret);
                return -1;
            }
        }

        if (recordListener2 == null) {
            recordListener2 = new IVideoRecordListener() {

                @Override
                public void onCapEs(ByteBuffer bfb, int esLen, long pts, long dts, int nI) {
                    if (aacRecorder != null) {
                        aacRecorder.onCapEs(bfb, esLen, pts, dts, nI);
                    }
                }

                @Override
                public void onEof() {
                    if (aacRecorder != null) {
                        aacRecorder.cap_eof();
                    }
                }

                @Override
                public void onError(int errorCode) {
                    LogManager.getInstance().writeLog("IVideoRecordListener onError " + errorCode);
                    stopRecordAndReset();

                }

                @Override
                public int onFlag(int flag) {
                    return 0;
                }
            };
        }

        return 0;
    }

    /**
     * Starts a recording: -100 for an empty path, or the init or begin error. On success the
     * render view streams encoded video to the recorder and isAudioRunning opens the audio path.
     */
    private int startRecord(String path) {
        if (TextUtils.isEmpty(path)) {
            return -100;
        }
        int initResult = initRecorder();
        if (initResult < 0) {
            return initResult;
        }
        // Extra data captured earlier is handed over before begin.
        if (aacRecorder != null && audioBuffer != null) {
            aacRecorder.set_extra(audioBuffer, extraOffset);
        }
        recordPath = path;
        final int ret = aacRecorder.begin(audioChannels, 0, previewWidthLarge, previewHeightLarge, recordSampleRate, path);

        // Failure marks recording stopped and paused.
        if (ret < 0) {
            LogManager.getInstance().e(TAG + " m_record_vt.begin failed not Record,i_err = " + ret);
            isAudioRunning.set(false);
            isRecordPaused = true;
            return ret;
        }

        // Without a render view isAudioRunning stays as it was.
        if (renderView != null) {
            renderView.setVideoRecordListener(recordListener2);
            renderView.startRecordVideo(1000000, 15, 1, 0);
            isAudioRunning.set(true);
            isRecordPaused = false;
        }

        return 0;
    }

    /**
     * Pauses the audio path, stores the frame size for LocalVideoManager and stops the video
     * recording keeping its file.
     */
    private void stopRecord() {
        isRecordPaused = true;
        LocalVideoManager.setVideoWidth(previewWidthLarge);
        LocalVideoManager.setVideoHeight(previewHeightLarge);
        if (renderView != null) {
            LogManager.getInstance().e(TAG + "stopRecord:isSave = true");
            renderView.stopRecordVideo(true);
        }
    }

    public static final int CODE_ZERO = 0;
    boolean isRecording = false;

    /**
     * Discards the video recording and resets the recorder; isAudioRunning is left as it is.
     */
    private void stopRecordAndReset() {
        if (renderView != null) {
            LogManager.getInstance().printLog(TAG + "stopRecord:isSave = false");
            renderView.stopRecordVideo(false);
        }
        if (aacRecorder != null) {
            aacRecorder.reset();
        }
    }

    /**
     * Stops a running recording, then releases the recorder.
     */
    private void releaseRecorder() {
        if (isAudioRunning.get()) {
            stopRecordAndReset();
        }
        if (aacRecorder != null) {
            aacRecorder.release();
            aacRecorder = null;
        }
    }

    @Override
    public KMusicPlayer getMusicPlayer() {
        return musicPlayer;
    }


    private void enableCapture() {
        isMuted.set(true);
    }

    private void disableCapture() {
        isMuted.set(false);
    }


    /**
     * Creates the push session if needed and routes its state events to handleMessage as message
     * 1, with the event code, error code and state.
     */
    private void initStateCallback() {
        if (liveKit == null) {
            liveKit = CreateRecorderSession.createLiveKit(getApplicationContext(), true, false);
        }
        liveKit.setStateCallback(new QHVCRecorderCallBack() {
            @Override
            public void onState(int state, final int eventCode, final int errorCode, final String msg) {
                LivingLog.d(TAG, "QHVC-onState-------eventCode:" + eventCode + " errorCode:" + errorCode + " msg:" + msg);

                Message message = new Message();
                message.what = 1;
                message.arg1 = eventCode;
                message.arg2 = errorCode;
                message.obj = state;
                handler.sendMessage(message);
            }

            @Override
            public void onEncodedMessage(int trackIndex, int type, ByteBuffer data, int size, long pts) {

            }
        });
    }


    /**
     * reason 0 is a normal end; endLiveToAdmin passes 1 or 2. Audio stops and is released first,
     * then the render output, and the state callback is cleared before stop so no event arrives
     * during teardown.
     */
    private void stopLiveSession(int reason) {
        stopAudio();
        releaseAudio();
        if (renderView != null) {
            renderView.stopLive(reason);
        }
        if (liveKit != null) {
            if (renderView != null) {
                renderView.stopLive();
            }
            liveKit.setStateCallback(null);
            liveKit.stop(reason);
            liveKit.release();
            liveKit = null;
        }
    }

    /**
     * 设置推流参数
     */
    void configureMediaSettings() {
        QHVCMediaSettings.Builder builder = new QHVCMediaSettings.Builder();
        builder.setInputVideoFormat(0)
                .setOutputVideoFormat(0);
        builder.setInputAudioFormat(0);
        builder.setOutputAudioFormat(0);
        QHVCMediaSettings settings = builder.build();
        liveKit.setMediaSettings(settings);
        liveKit.setBitrate(audioBufferSize);
        liveKit.setAutoAdjustState(1);
    }



    /**
     * Without the fragment nothing is sent.
     */
    @Override
    public void onBanFinish() {
        if (cameraPreviewFragment == null)
            return;
        stopLiveWithReason(cameraPreviewFragment.getViewerCount(), "1");
    }

    @Override
    public void addCover(LianmaiPkVideoCoverController lianmaiPkVideoCoverController) {
        lianmaiPkVideoCoverManager.addCover(lianmaiPkVideoCoverController);
    }

    @Override
    public void removeCover(LianmaiPkVideoCoverController lianmaiPkVideoCoverController) {
        lianmaiPkVideoCoverManager.removeCover(lianmaiPkVideoCoverController);
    }

    @Override
    public void clearCovers() {
        // The manager's own clearCovers is empty. Binding the controller, whose PK has ended by
        // its release, hides every cover.
        lianmaiPkVideoCoverManager.bindController(getPkController());
    }

    @Override
    public void bindController(LianmaiPkController lianmaiPkController) {
        lianmaiPkVideoCoverManager.bindController(lianmaiPkController);
    }

    @Override
    public void startAll() {
        lianmaiPkVideoCoverManager.startAll();

    }

    @Override
    public LianmaiPkVideoCoverController getCoverByUid(String uid) {
        return lianmaiPkVideoCoverManager.getCoverByUid(uid);
    }

    @Override
    public void stopAll() {
        lianmaiPkVideoCoverManager.stopAll();
    }

    @Override
    public void pauseAll() {
        // The manager's pauseAll unbinds a controller it is never given, so this unbinds ours.
        lianmaiPkVideoCoverManager.unbindController(getPkController());
    }

    @Override
    public void unbindController(LianmaiPkController lianmaiPkController) {
        lianmaiPkVideoCoverManager.unbindController(lianmaiPkController);
    }

    /**
     * Stores the income in relayInfo.status and shows it with the account time when non-empty.
     */
    @Override
    public void onGetMyWalletSuccess(WalletBean walletBean) {
        if (relayInfo != null) {
            relayInfo.status = String.valueOf(walletBean.account.getIncome());
        }
        if (cameraPreviewFragment != null && relayInfo != null && !TextUtils.isEmpty(relayInfo.status)) {
            cameraPreviewFragment.setDescription(walletBean.account.datetime, relayInfo.status);
        }
    }

    @Override
    public void onGetMyWalletFailed(int errno, String msg) {
    }

    /**
     * Face-effect gifts go to faceuController.
     */
    @Override
    public void playGift(GiftEffectModel gift, EffectAnimCallback listener, AnimCaptureCallback animCaptureCallback, int type) {
        faceuController.playGift(gift, listener, animCaptureCallback, type);
    }

    @Override
    public void setPendingVer(String version) {
        faceuController.setPendingVer(version);
    }

    @Override
    public void reset() {
        faceuController.clearPending();
    }

    @Override
    public boolean isPlaying() {
        return faceuController != null ? faceuController.isPlaying() : false;
    }

    @Override
    public void startPenalty(GiftEffectModel gift, int type) {
        if (faceuController != null)
            faceuController.startPenalty(gift, type);
    }

    @Override
    public void stopRender() {
        if (faceuController != null)
            faceuController.stopGift();
    }

    /**
     * 3D gifts go to the 3D controller with the mirror flag.
     */
    @Override
    public void playRenderGift(RenderGiftInfo giftInfo, EffectAnimCallback listener, AnimCaptureCallback animCaptureCallback) {
        if (ogreController != null)
            ogreController.playGift(giftInfo, listener, animCaptureCallback, isMirrored);
    }

    /**
     * Acts only in mode 2 and not while liveMode is -1. States 0, -1 and 1 show the poor network
     * toast, 2 and 3 the mobile toast, 4 the wifi toast, delayed 3 s while dynamic loading is
     * unfinished.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetWorkBean bean) {
        if (bean == null)
            return;
        if (liveMode == -1)
            return;
        switch (hardLiveMode) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                switch (bean.state) {
                    case 0:
                    case -1:
                        ToastUtils.showToast(this, StringUtils.getString(R.string.live_network_poor));
                        break;
                    case 1:
                        ToastUtils.showToast(this, StringUtils.getString(R.string.live_network_poor));
                        break;
                    case 3:
                    case 2:
                        ToastUtils.showToast(this, StringUtils.getString(R.string.live_you_use_mobile_network));
                        break;
                    case 4:
                        if (!DynamicLoaderMgr.getInstance().isDownloadFinished()) {
                            getWindow().getDecorView().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (isFinishing())
                                        return;
                                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.live_you_use_wifi));
                                }
                            }, 3000);
                        } else {
                            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.live_you_use_wifi));
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Network type 0 shows a failure toast; 2, 3 and 5 show the mobile network toast.
     */
    private void showNetworkHint() {
        switch (HttpUtils.getNetworkType(this)) {
            case 0:
                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.live_fail_net));
                break;
            case 2:
            case 3:
            case 5:
                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.live_you_use_mobile_network));
                break;
        }
    }

    /**
     * Fire-and-forget GET with liveid from relayInfo.liveId. Success and failure are both ignored.
     */
    private void requestPauseLive() {
        HttpListener listener = new HttpListener<String>() {

            @Override
            public void onFailure(HttpError httpError) {

            }

            @Override
            public void onResponse(String baseBean) {

            }
        };
        String strURL = "http://" + HttpConstant.liveHost + "/live/pause";
        final StringRequest request = new StringRequest(0, strURL, listener);
        request.addGetParameter("liveid", relayInfo.liveId);
        HttpClient.addRequest(request);
    }

    /**
     * GET request (method 0) with liveid taken from relayInfo.liveId. A successful response does
     * nothing.
     */
    private void requestResumeLive() {
        ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {

            @Override
            public void onResponse(BaseBean baseBean) {

            }

            @Override
            public void onAsyncResponse(BaseBean response) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                // errno 1505 ends the live 200 ms later unless destroyed.
                if (errno == 1505) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isDestroy)
                                return;
                            LogManager.getInstance().writeLog("HardLiveSurfaceViewActivity NetRequestResumeLiveNew onFailure errno == 1505");
                            finishWithReplay();
                        }
                    }, 200);
                }
            }
        };
        String strURL = "http://" + HttpConstant.liveHost + "/live/resume";
        final ModelRequest request = new ModelRequest<>(0, strURL, listener);
        request.addGetParameter("liveid", relayInfo.liveId);
        HttpClient.addRequest(request);
    }


    private void refreshWallet() {
        MyWalletCache.getInstance().fetchWallet();
    }

    /**
     * Shows a network toast, finishes any pending proom switch state and ends the live.
     */
    private void onStreamError(int eventCode, int errorCode) {
        LogManager.getInstance().writeLog("HardLiveSurfaceViewActivity 直播云sdk返回链接失败 eventCode："
                + eventCode + ",errorCode:" + errorCode);

        ToastUtils.showToast(this, StringUtils.getString(R.string.live_network_maybe_a_problem));
        if (liveFragment != null) {
            if (liveFragment.getPlayState() == LiveProomMananger.State.STATE_ENTER_SWITCH_STREAM_START) {
                liveFragment.setPlayState(LiveProomMananger.State.STATE_ENTER_SWITCH_STREAM_FINISHED);
            } else if (liveFragment.getPlayState() == LiveProomMananger.State.STATE_EXIT_SWITCH_STREAM_START) {
                liveFragment.setPlayState(LiveProomMananger.State.STATE_EXIT_SWITCH_STREAM_FINISHED);
            }
        }
        finishWithReplay();
    }

    /**
     * The bitmap goes through the handler so the fragment update runs on the main thread.
     */
    public void takeScreenshot() {
        if (renderView != null) {
            renderView.snapScreen(new IVideoRenderViewInterface.IScreenshotListener() {
                @Override
                public void onScreenshot(Bitmap bitmap) {
                    if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(2, bitmap));
                    }
                }
            });
        }
    }

    /**
     * Toggles the flash and the fragment's flash control.
     */
    public void switchFlash() {
        if (cameraPreviewFragment == null)
            return;
        if (isPreviewing) {
            cameraPreviewFragment.setFlashOn(false);
            closeFlash();
        } else {
            cameraPreviewFragment.setFlashOn(true);
            openFlash();
        }
        isPreviewing ^= true;
    }

    /**
     * Toggles UIControl mute and the fragment button; the fragment receives true when unmuting.
     */
    public void toggleMute() {
        if (cameraPreviewFragment == null)
            return;
        if (isAudioMuted) {
            cameraPreviewFragment.setMuted(true);
            if (uiControl != null) {
                uiControl.setMute(false);
            }
        } else {
            cameraPreviewFragment.setMuted(false);
            if (uiControl != null) {
                uiControl.setMute(true);
            }
        }
        isAudioMuted ^= true;
    }

    private String getStringById(int resId) {
        return getResources().getString(resId);
    }

    /**
     * 0 zooms in, 1 zooms out.
     */
    public void changeZoom(int direction) {
        try {
            if (renderView != null) {
                int zoom = renderView.getZoom();
                // Clamped to 0..max: zoom 10 with max 10 stays 10, and 0 zooming out stays 0.
                switch (direction) {
                    case 0:
                        zoom++;
                        if (zoom > renderView.getMaxZoom()) {
                            zoom = renderView.getMaxZoom();
                        }
                        break;
                    case 1:
                        if (--zoom < 0) {
                            zoom = 0;
                        }
                        break;
                    default:
                        break;
                }
                renderView.setZoom(zoom);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogManager.getInstance().writeLog(TAG + ",changeValue error" + LogUtils.getStackTraceString(e));
        }
    }

    public static String getCoverPath() {
        return FileUtils.getFileDir() + File.separator + "living_cover.jpg";
    }

    /**
     * The render view sees every key; zoom keys are consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (renderView != null)
            renderView.onCocosKeyDown(keyCode, event);
        switch (keyCode) {
            case KeyEvent.KEYCODE_ZOOM_IN:
                changeZoom(0);
                return true;
            case KeyEvent.KEYCODE_ZOOM_OUT:
                changeZoom(1);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * True when a camera exists.
     */
    public boolean isPkActive() {
        return isCameraAvailable();
    }

    /**
     * Stops the push with reason 1 for result 0 or 2 otherwise, ends any link, then swaps the live
     * fragment for the end screen and reports the stop.
     */
    public void endLiveToAdmin(int resultCode) {
        if (resultCode == 0) {
            stopLiveSession(1);
        } else {
            stopLiveSession(2);
        }
        if (isInvitePending) {
            LogManager.getInstance().writeLog(TAG + ",EndLiveEnterAdminFrag(" + resultCode + ") stopLianmai()");
            stopLianmai();
        }
        closeFlash();
        if (cameraPreviewFragment == null)
            return;
        // Read before the fragment references are dropped.
        int viewCount = cameraPreviewFragment.getViewerCount();
        cameraPreviewFragment.switchCamera();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(liveFragment);
        endFragment = NewEndFragment.newInstance(resultCode);
        ft.add(R.id.rl_main, endFragment);
        endFragment.setActivity(HardLiveActivity.this);
        // Allowing state loss lets the swap commit after onSaveInstanceState.
        ft.commitAllowingStateLoss();
        liveFragment = null;
        cameraPreviewFragment = null;

        stopLiveWithReason(viewCount, "1");
    }

    /**
     * Sends the stop request with relayInfo.liveId as the live id. All three callbacks are empty,
     * so the result is never acted on.
     */
    public void stopLiveWithReason(int count, String socketStatus) {
        ModelRequestListener<LiveAchievementBean> listener = new ModelRequestListener<LiveAchievementBean>() {

            @Override
            public void onResponse(LiveAchievementBean liveAchievementBean) {

            }

            @Override
            public void onAsyncResponse(LiveAchievementBean response) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, LiveAchievementBean response) {

            }
        };
        LiveStopManager.getInstance().requestStopLive(count, relayInfo.liveId, socketStatus, listener);
    }

    public boolean isFlashEnabled() {
        return isFlashOn;
    }

    public void showSnapshot(Bitmap bitmap) {
        if (cameraPreviewFragment != null) {
            cameraPreviewFragment.setPreviewBitmap(bitmap);
        }
    }

    public void resetCameraState() {
        switchCamera(false);
        if (renderView != null && cameraPreviewFragment != null) {
            boolean supportFlash = renderView.isSupportFlash();
            cameraPreviewFragment.setFlashEnabled(supportFlash);
            cameraPreviewFragment.setFlashOn(false);
        }
    }

    public boolean isFrontCamera() {
        if (renderView != null) {
            return renderView.isFrontCamera();
        }
        return frontCamera;
    }

    public String getLiveTitle() {
        return contents;
    }

    public void setLiveTitle(String title) {
        this.contents = title;
    }

    public String getLiveCover() {
        return prevCoverImage;
    }

    /**
     * Acts only with the fragment present: builds the replay feed, opens the finish page, ends the
     * live and finishes without animation.
     */
    public void finishWithReplay() {
        isPkEnded = true;
        if (cameraPreviewFragment != null) {
            int v = cameraPreviewFragment.getViewerCount();
            long validTime = cameraPreviewFragment.getElapsedTime();
            ReplayFeed feed = new ReplayFeed();
            // duration holds the viewer count, praises the follower count and watches the like
            // count.
            feed.duration = v;
            feed.relateid = relayInfo.liveId;
            feed.praises = cameraPreviewFragment.getFollowerCount();
            feed.watches = cameraPreviewFragment.getLikeCount();
            feed.author = CreateAuthorBeanHelper.createFromUser(false);
            ActivityJumpUtils.jumpLiveFinishActivity(this, feed, validTime, secretLiveBean != null && secretLiveBean.isTicketSecretLive(), cameraPreviewFragment.getBitrate(), ktvFilePath);
            if (secretLiveBean != null && secretLiveBean.isSecretLive()) {
                EventAgentWrapper.onSecretLiveEvent(BaseApplication.getContext(), secretLiveBean.getSecretEvent(), UserUtils.getUserId(), Build.MODEL,feed.duration);
            }
            endLive("1");
            setResult(liveMode);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    public void finishWithReplayDialog(String content) {
        isPkEnded = true;
        if (cameraPreviewFragment != null) {
            int viewCount = cameraPreviewFragment.getViewerCount();
            long validTime = cameraPreviewFragment.getElapsedTime();
            ReplayFeed feed = new ReplayFeed();
            feed.duration = viewCount;
            feed.relateid = relayInfo.liveId;
            feed.praises = cameraPreviewFragment.getFollowerCount();
            feed.watches = cameraPreviewFragment.getLikeCount();
            feed.author = CreateAuthorBeanHelper.createFromUser(false);
            ActivityJumpUtils.jumpLiveFinishActivity(this, content, true, feed, validTime, secretLiveBean != null && secretLiveBean.isTicketSecretLive(), cameraPreviewFragment.getBitrate(), ktvFilePath);
            if (secretLiveBean != null && secretLiveBean.isSecretLive()) {
                EventAgentWrapper.onSecretLiveEvent(BaseApplication.getContext(), secretLiveBean.getSecretEvent(), UserUtils.getUserId(), Build.MODEL,feed.duration);
            }
            endLive("1");
            setResult(liveMode);
            finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Ends any link, stops the push, flash and 3D gifts. With the fragment present it removes it,
     * unless finishing, and sends the stop request.
     */
    public void endLive(String socketStatus) {
        if (isInvitePending) {
            LogManager.getInstance().writeLog(TAG + ",EndLive() stopLianmai()");
            stopLianmai();
        }
        stopLiveSession(0);
        closeFlash();
        if (renderView != null) {
            renderView.stopGiftEffect3D();
            renderView.stopGiftBuff3D();
        }

        if (cameraPreviewFragment == null)
            return;
        int count = cameraPreviewFragment.getViewerCount();
        cameraPreviewFragment.switchCamera();
        if (!isFinishing()) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(liveFragment);
            ft.commitAllowingStateLoss();
        }
        liveFragment = null;
        cameraPreviewFragment = null;
        stopLiveWithReason(count, socketStatus);
    }

    public void resumeLiveState() {
        liveMode = TYPE_DEFAULT;
        exitWithResult();
    }
    private void showMvStopTips() {
        DialogMVStopTips dialogMVStopTips = new DialogMVStopTips(this);
        dialogMVStopTips.setAutoStopListener(new DialogMVStopTips.AutoStopListener() {
            @Override
            public void onAutoStop() {
            }
        });
        dialogMVStopTips.show();
    }
    /**
     * Replaces any open confirm dialog. In mode 2 confirming logs an event, toggles flash and ends
     * the live; cancelling logs and dismisses.
     */
    public void showEndLiveDialog(int count) {
        if (customDialog != null) {
            try {
                customDialog.dismiss();
            } catch (Exception e) {
            }
        }
        customDialog = new CustomDialogNew(HardLiveActivity.this);
        customDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                customDialog = null;
            }
        });
        switch (hardLiveMode) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                LiveFragment.showExitDialog(liveFragment, customDialog, "确定关闭直播吗？");
                break;
        }
        customDialog.setDismissListener(new CustomDialogNew.DismissListener() {

            @Override
            public void onCLickOk() {
                switch (hardLiveMode) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                        EventAgentWrapper.onEvent(HardLiveActivity.this, Events.LIVE_CLOSE_CONFIRM);
                        if (customDialog != null) {
                            customDialog.dismiss();
                        }
                        if (cameraPreviewFragment != null) {
                            cameraPreviewFragment.toggleFlash();
                        }
                        finishWithReplay();
                        break;
                }

            }

            @Override
            public void onClickCancel() {
                switch (hardLiveMode) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                        EventAgentWrapper.onEvent(HardLiveActivity.this, Events.LIVE_CLOSE_CANCEL);
                        break;
                }
                if (customDialog != null) {
                    customDialog.dismiss();
                }
            }

            @Override
            public void Trigger(Object result) {

            }
        });
        customDialog.show();
    }
    private static boolean globalLiveFlag;
    /**
     * Sent as livecate when non-empty.
     */
    private String liveCategory;
    /**
     * Last non-zero surface size seen by the layout retry.
     */
    private int surfaceWidth = 0;
    private int surfaceHeight = 0;
    private float beautyRuddy = 0.7f;
    private float beautyEyes = 0.0f;
    private View renderSurfaceView;

    /**
     * Sent as tid when non-zero.
     */
    int tid = 0;
    boolean norraTroPaused = false;
    private boolean isLinkMicOn = false;

    /**
     * Sends the start request (method 1) with sn, title, location, size, labels and privacy. The
     * response stores the live id and builds the fragment and PK state; a failure shows a message
     * or opens real-name pages.
     */
    public void uploadLiveInfo() {
        ModelRequestListener live_listener = new ModelRequestListener() {
            @Override
            public void onAsyncResponse(Object response) {
                onAsyncLiveInfo((Beans.LiveInfo) response);
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, Object response) {
                handleLiveError(error, errno, errmsg, (Beans.LiveInfo) response);
            }

            @Override
            public void onResponse(Object response) {
                handleLiveInfo((Beans.LiveInfo) response);
            }

            // Ignored once destroyed.
            public void handleLiveInfo(final Beans.LiveInfo info) {
                if (isDestroy) return;
                DebugInfoManager.reportDebugInfo(UserUtils.getUserId(), info.live.liveid);
                // liveId must be stored before the link-PK setup and startProomLive run, and
                // before the sync and fragment calls that read relayInfo.liveId.
                relayInfo.liveId = info.live.liveid;

                initLinkPkManager();
                initLinkPkListener();
                startProomLive();

                // Starts pulling link_pk data for this live id from version 0.
                SyncPull.getInstance().start(relayInfo.liveId, new ConcurrentHashMap<String, Long>() {
                    {
                        put("link_pk", 0L);
                    }
                });

                if (cameraPreviewFragment != null) {
                    cameraPreviewFragment.setLiveInfo(relayInfo.liveId, relayInfo.sn);
                    cameraPreviewFragment.setRelayInfo(relayInfo);
                }

                if (!TextUtils.isEmpty(coverImage)) {
                    prevCoverImage = coverImage;
                }

                refreshWallet();
                LogManager.getInstance().writeLog(TAG + "/live/start--success");

                // Starts task 31 with the first task ticket when present; ext carries the room id
                // as JSON.
                if (liveTaskManager != null) {
                    String finalLiveid = relayInfo.liveId;
                    TaskReqBean bean = new TaskReqBean();
                    bean.taskid = 31;
                    if (info.taskticket != null && info.taskticket.size() > 0 && info.taskticket.get(0) != null) {
                        bean.ticket = info.taskticket.get(0).ticket;
                        bean.catestr = info.taskticket.get(0).catestr;
                    }
                    bean.uid = UserUtils.getUserId();
                    bean.ext = "{\"roomid\":" + finalLiveid + "}";
                    liveTaskManager.start(finalLiveid, bean);
                }
                if (info.text != null) {
                    EventBusManager.getInstance().getBus().post(info.text);
                }

                // One random PK match for launches that asked for it.
                if (isJumpToPk && linkPkAnchorManager != null) {
                    linkPkAnchorManager.onRandomMatch();
                    isJumpToPk = false;
                }
            }

            // 1105 and 1099 show messages, 1190 and 1191 open real-name pages and finish without
            // the replay, and others show a generic message; all but 1190 and 1191 end the live.
            public void handleLiveError(HttpError error, int errno, String errmsg, Beans.LiveInfo liveInfo) {
                LogManager.getInstance().writeLog(TAG + "/live/start--error errno = " + errno + ",msg = " + errmsg);
                if (isDestroy) return;
                String errorMessage = UserNetHelper.getErrorMessage(errno, errmsg);
                if (errno == 1105) {
                    ToastUtils.showToast(HardLiveActivity.this, errorMessage);
                } else if (errno == 1190) {
                    UnApplyRealNameActivity.launch(HardLiveActivity.this, 2);
                    finish();
                    return;
                } else if (errno == 1191) {
                    startActivity(new Intent(HardLiveActivity.this, RealNameUnAdultActivity.class));
                    finish();
                    return;
                } else if (errno == 1099) {
                    ToastUtils.showToast(HardLiveActivity.this, errmsg);
                } else {
                    ToastUtils.showToast(HardLiveActivity.this, getStringById(R.string.live_activity_string7));
                }
                LogManager.getInstance().writeLog("HardLiveSurfaceViewActivity NetRequestUploadLiveInfoNew onFailure errno == " + errno);
                finishWithReplay();
            }

            public void onAsyncLiveInfo(Beans.LiveInfo liveInfo) {
            }
        };
        ModelRequest local_ModelRequest = new ModelRequest(1, HttpConstant.FEED.LIVE_START, live_listener);
        local_ModelRequest.setResponseClass(Beans.LiveInfo.class);
        local_ModelRequest.addParam("sn", this.relayInfo.sn);
        local_ModelRequest.addParam("content", this.contents);

        // Coordinates are sent only when no province extra was given; with one, the point is
        // 0.0,0.0 and the extra's province and city are used.
        if (TextUtils.isEmpty(this.relayInfo.province)) {
            local_ModelRequest.addParam("point", this.latitude + "," + this.longitude);
        } else {
            local_ModelRequest.addParam("point", "0.0,0.0");
        }
        if (!TextUtils.isEmpty(this.coverImage)) {
            local_ModelRequest.addParam("image", this.coverImage);
        }
        local_ModelRequest.addParam("network", HttpUtils.getNetType(BaseApplication.getContext()));
        local_ModelRequest.addParam("width", String.valueOf(liveWidth));
        local_ModelRequest.addParam("height", String.valueOf(liveHeight));
        if (TextUtils.isEmpty(this.relayInfo.province)) {
            local_ModelRequest.addParam("province", Location.getProvince());
            local_ModelRequest.addParam("city", Location.getCity());
            local_ModelRequest.addParam("district", Location.getDistrict());
            local_ModelRequest.addParam("location", Location.getLoc());
        } else {
            local_ModelRequest.addParam("province", this.relayInfo.province);
            local_ModelRequest.addParam("city", this.relayInfo.city);
            local_ModelRequest.addParam("district", "");
            local_ModelRequest.addParam("location", "");
        }
        local_ModelRequest.addParam("usign", this.relayInfo.usign);
        local_ModelRequest.addParam("faceu", "Y");
        local_ModelRequest.addParam("ip", Location.getIp());
        local_ModelRequest.addParam("position", this.canLocation ? "Y" : "N");
        // N when either flag is set, otherwise Y.
        local_ModelRequest.addParam("is_song", this.isMirrored | this.isLinked ? "N" : "Y");
        if (!TextUtils.isEmpty(liveCategory)) {
            local_ModelRequest.addParam("livecate", liveCategory);
        }
        if (!isDefaultLabelMode) {
            local_ModelRequest.addParam("label_mode", "1");
        }
        if (liveLabels != null && liveLabels.size() > 0) {
            local_ModelRequest.addParam("labels", JSONUtils.toJson(liveLabels));
        }

        // privacy is N for type 1 and Y otherwise. Types 2, 3 and 4 add privacy_extends with type
        // 3 and level, type 1 and password, or type 2 and price.
        if (secretLiveBean != null) {
            local_ModelRequest.addParam("privacy", secretLiveBean.type == 1 ? "N" : "Y");
            JSONObject jsonObject = new JSONObject();
            String type = "";
            try {
                switch (secretLiveBean.type) {
                    case 2:
                        jsonObject.put("type", 3);
                        jsonObject.put("level", secretLiveBean.level);
                        type = jsonObject.toString();
                        break;
                    case 3:
                        jsonObject.put("type", 1);
                        jsonObject.put("password", secretLiveBean.password);
                        type = jsonObject.toString();
                        break;
                    case 4:
                        jsonObject.put("type", 2);
                        jsonObject.put("price", secretLiveBean.ticket);
                        type = jsonObject.toString();
                        break;
                }
            } catch (Throwable e) {
            }
            if (!TextUtils.isEmpty(type)) {
                local_ModelRequest.addParam("privacy_extends", type);
            }
        }

        if (tid != 0) {
            local_ModelRequest.addParam("tid", String.valueOf(this.tid));
        }
        HttpClient.send(local_ModelRequest);
        LogManager.getInstance().writeLog(TAG + "/live/start");
    }

    /**
     * Mode 2 only: creates the task manager and fragment, wires controls, adds the fragment, then
     * creates and starts the push session.
     */
    public void startProomLive() {
        if (hardLiveMode == 2) {
            if (liveTaskManager == null) {
                liveTaskManager = new LiveTaskManager();
            }
            liveFragment = LiveFragment.newInstance();
            liveFragment.setProomLinkListener(new LiveFragment.ProomLinkListener() {

                @Override
                public void onProomLinkActionWithArg(String args) {
                    handler.removeCallbacks(switchNormalRunnable);
                    LivingLog.e(LiveProomUtils.TAG, "onStartLiamain " + args);
                    switchLinkStream(true, args);
                }

                @Override
                public void onProomLinkAction() {
                    LivingLog.e(LiveProomUtils.TAG, String.format("onStartNormal "));
                    isNormalStart = true;
                    endLinkMicSession();
                }
            });
            liveFragment.setLinked(isLinked);
            // From here cameraPreviewFragment and liveFragment are the same object.
            cameraPreviewFragment = liveFragment;
            cameraPreviewFragment.setLiveControlListener(controlListener);
            liveFragment.setLiveFaceu(this);
            liveFragment.setActivityCallback(this);
            cameraPreviewFragment.setOnControlListener(new LiveFragment.OnControlListener() {

                @Override
                public void setBeautyLevel(int degree) {

                }

                @Override
                public void bindTextureView(TextureView textureView) {
                    if (renderView != null) {
                        if (PreferenceManager.isSupportGiftTopRender()) {
                            renderView.enableTopRenderView(textureView);
                        } else {
                            textureView.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onToggleChanged(boolean enabled) {
                    if (renderView != null) {
                        renderView.setShowPngGift(enabled);
                        renderView.setShowVideoGift(enabled);
                    }
                }

                @Override
                public void onGiftShowListenerSet(IGiftShowListener listener) {
                    if (renderView != null) {
                        renderView.setGiftListener(listener);
                    }
                }

                @Override
                public void onScaleChanged(int param, float x) {
                    // Codes 555 to 559: smooth, tone, eyes, PK reset and ruddy.
                    switch (param) {
                        case 555:
                            setBeautySmooth(x);
                            break;
                        case 556:
                            setBeautyTone(x);
                            break;
                        case 557:
                            setBeautyEyes(x);
                            break;
                        case 558:
                            resetPk();
                            break;
                        case 559:
                            setBeautyRuddy(x);
                            break;
                    }
                }

                @Override
                public void onGiftSent(IGiftInfo giftItem, String cameraUrl) {
                    if (renderView != null) {
                        renderView.showPngGift(giftItem, cameraUrl);
                    }
                }

                @Override
                public void onGiftSentWithCount(IGiftInfo giftItem, String giftName,
                                                int count) {
                    if (renderView != null) {
                        renderView.showVideoGift(giftItem, giftName, count);
                    }
                }

                @Override
                public void playSong(Songs song) {
                }
            });
            cameraPreviewFragment.setSecretLiveInfo(secretLiveBean);
            cameraPreviewFragment.setBeautyEnabled(true);
            getSupportFragmentManager().beginTransaction().add(R.id.rl_main, liveFragment).commitAllowingStateLoss();
            initStateCallback();
            // Without a push session, publishing is skipped.
            if (liveKit == null) {
                return;
            }
            configureMediaSettings();
            liveKit.prepare();
            liveKit.startPublish();
        }
    }

    public void suspendPreview() {
        if (cameraPreviewFragment != null) {
            cameraPreviewFragment.pauseCamera();
        }
    }

    public void resumePreview() {
        if (cameraPreviewFragment != null) {
            cameraPreviewFragment.resumeCamera();
        }
    }

    /**
     * Registration errors are ignored.
     */
    public void registerPhoneStatReceiver() {
        try {
            IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
            registerReceiver(phoneStatReceiver, filter);
        } catch (Exception e) {
        }
    }

    public void unregisterPhoneStatReceiver() {
        try {
            unregisterReceiver(phoneStatReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * Creates the list if missing and appends the entry.
     */
    public void addLocalVideoInfo(int type, long time, String giftName) {
        LocalVideoInfo info = new LocalVideoInfo();
        info.time = time;
        info.type = type;
        info.giftName = giftName;
        if (localVideoList == null) {
            localVideoList = new ArrayList<>();
            localVideoList.add(info);
        } else {
            localVideoList.add(info);
        }
    }

    /**
     * Switches to a link stream with no channel, or goes back to normal.
     */
    public void toggleLinkMic() {
        if (!isLinkMicOn) {
            switchLinkStream(false, (String) null);
            ToastUtils.showToast(HardLiveActivity.this, StringUtils.getString(R.string.live_open_link_mic));
        } else {
            isNormalStart = true;
            endLinkMicSession();
            ToastUtils.showToast(HardLiveActivity.this, StringUtils.getString(R.string.live_close_link_mic));
        }
    }

    /**
     * Runs the first part once: finds the render view, adds the layout retry, sets the push size
     * and hooks up gestures and 3D gifts. The render listener and surface callback are set on
     * every call.
     */
    private void setupRenderView() {
        if (renderSurfaceView == null) {
            renderSurfaceView = findViewById(R.id.videoRenderSurfaceView);
            renderSurfaceView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    refreshLayout();
                }

                // Retries on the handler until the render surface reports a non-zero size.
                private void refreshLayout() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Until the surface has a size, the check posts itself again.
                            if (renderView.getSurfaceWidth() > 0 && renderView.getSurfaceHeight() > 0) {
                                layoutManager.getCurrentLayout().refresh();
                                surfaceWidth = renderView.getSurfaceWidth();
                                surfaceHeight = renderView.getSurfaceHeight();
                            } else {
                                refreshLayout();
                            }
                        }
                    });
                }
            });
            renderView = (IVideoRenderViewInterface) renderSurfaceView;
            renderView.init(this);
            // The push size set here is the one setupWindow may have swapped for landscape.
            renderView.setLiveVideoSize(liveWidth, liveHeight);
            initCocosRender();
            GestureManager.getInstance().setStateListener(new GestureManager.OnGestureState() {
                @Override
                public void onStateChanged(List<GestureTransferInfo> recognizeRes) {
                    if (renderView != null && GestureManager.getInstance().isEnabled()) {
                        renderView.addGestureResInfo(recognizeRes);
                    }
                }
            });
            ogreController.setRenderView(renderView);
        }
        renderView.setRenderListener(new IVideoRenderListener() {

            @Override
            public void onTargetFrame(byte[] yuvFrame, int width, int height) {
                // During a link, frames go to the host-in engine stamped with the current time.
                if (workerThread != null) {
                    workerThread.onFrameAvailable(yuvFrame, width, height, 0, System.currentTimeMillis(), 1);
                }
            }

            @Override
            public void onSizeChanged(int width, int height) {
                videoWidth = width;
                videoHeight = height;
            }

            @Override
            public void onItemSizeChanged(int position, Rect layout) {
                LivingLog.e(TAG, "onViewSizeChanged pos=" + position + "  layout=" + layout);
                // Positions 0 to 2 become -1 to 1 for the link manager: position 2 is reported as
                // 1.
                switch (position) {
                    case 0:
                    case 1:
                    case 2:
                        if (linkPkAnchorManager != null) {
                            linkPkAnchorManager.onViewSizeChanged(position - 1, layout);
                        }
                        break;
                }
            }

            // Reapplies state when a stream starts: gestures, mirror, beauty, face effect and gift
            // group, then the link manager on the main thread.
            @Override
            public void onFirstFrameAvailable(final String streamId, int videoType, String extra) {
                if (GestureManager.getInstance().isEnabled()) {
                    if (renderView != null) {
                        renderView.showGestureAsync();
                    }
                    GestureManager.getInstance().restoreSelection();
                }
                if (renderView != null) {
                    renderView.setLiveMirror(frontCamera && PreferenceManager.getBoolean("live_more_mirror_switch", false));
                    renderView.setBeauty(beautySmooth, beautyTone, beautyFilterLevel, beautyEyeLevel);
                }
                if (faceuController != null) {
                    faceuController.reapplyCurrent();
                }
                if (liveFragment != null) {
                    liveFragment.refreshGiftGroup();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (linkPkAnchorManager != null) {
                            linkPkAnchorManager.onFirstRemoteVideoFrame(streamId);
                        }
                    }
                });
            }

            // Interactive gift codes: 1 on init, 2 on stop, 3 on notify; godType 16 goes to
            // handleProomParams instead.
            @Override
            public void onCocosInited(final String mTitle) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initGiftManager();
                        giftManager.dispatchInteractiveMessage(1, mTitle);
                    }
                });
            }

            @Override
            public void onCocosCommonNotify(final String jsonParams, final int godType) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (16 == godType) {
                            handleProomParams(jsonParams);
                        } else {
                            initGiftManager();
                            giftManager.dispatchInteractiveMessage(3, jsonParams);
                        }
                    }
                });
            }

            @Override
            public void onCocosStop(final String mTitle) {
                if (linkPkAnchorManager != null) {
                    linkPkAnchorManager.setCocosPlaying(false);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (faceuController != null) {
                            faceuController.resumeGift();
                        }
                        initGiftManager();
                        giftManager.dispatchInteractiveMessage(2, mTitle);
                    }
                });
            }

            // An error ends the interactive state and posts message 1001.
            @Override
            public void onCocosError(String jsonParams) {
                if (linkPkAnchorManager != null) {
                    linkPkAnchorManager.setCocosPlaying(false);
                }
                LogManager.getInstance().writeErrorLog("faceU, EM_MT_NTFY_Error, interactive gift error, desc:" + jsonParams);
                handler.sendEmptyMessage(1001);
            }

            // Secure API calls from the interactive gift go through postCocosRequest.
            @Override
            public int onCocosCallSecureAPI(String command, JSONObject params) {
                return postCocosRequest(command, params);
            }

            @Override
            public void onBufferingStart() {
            }

            @Override
            public void onBufferingProgress(int percent) {
            }

            @Override
            public void onBufferingStop() {
            }

            @Override
            public void onCompletion() {
            }

            @Override
            public void onInfo(int what, long extra) {
            }

            @Override
            public void onError(int what, long extra) {
            }

            @Override
            public void notifyToast(final String message, int toastType) {
                JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {

                    @Override
                    public void onComplete(Object result) {
                        ToastUtils.showToast(HardLiveActivity.this, message, true);
                    }

                });
            }
        });
        // Gift end resumes face-effect gifts; gift error stops them.
        renderView.setVideoRenderSurfaceViewCallback(new VideoRenderSurfaceViewCallback() {

            @Override
            public void onGiftEnd() {
                if (faceuController != null) {
                    faceuController.resumeGift();
                }
            }

            @Override
            public void onGiftError() {
                if (faceuController != null) {
                    faceuController.stopGift();
                }
            }

        });
    }

    /**
     * Cancels the pending return and restores the normal push.
     */
    public void endLinkMicSession() {
        if (handler != null) {
            handler.removeCallbacks(switchNormalRunnable);
        }
        restoreNormalLive();
    }

    /**
     * Opens capture and starts the render output at audioBufferSize.
     */
    private void startLiveStream() {
        startAudioCapture();
        enableCapture();
        if (renderView != null) {
            renderView.startLive(videoRecordListener, audioBufferSize);
        }
        norraTroStarted = false;
    }
    // 是否切换sn
    private boolean isCameraSwitching = false;
    // 是否要混流
    private boolean isLocalVideoOn = true;
    LiveCloudConfig linkCloudConfig = null;
    /**
     * Mix regions of a link session; index 0 is the host at full push size.
     */
    private Vector<QHLiveCloudHostInEngine.QHMixStreamRegion> mixRegions = new Vector<QHLiveCloudHostInEngine.QHMixStreamRegion>();
    private int joinCount = 0;
    // 是否强制切流
    private boolean isForceSwitch = false;
    // 触摸时是否收起软键盘
    private boolean isStreamStopping = false;
    private boolean isAutoStart = true;

    /**
     * Builds a new push session and schedules it. The scheduled sn replaces relayInfo.sn, and
     * publishing starts on the UI thread. Without an sn switch, the old sn is set before
     * scheduling.
     */
    private void restoreNormalLive() {
        LogManager.getInstance().writeLog(TAG + " 恢复普通直播间");
        liveKit = CreateRecorderSession.createLiveKit(getApplicationContext(), true, false);
        if (!isCameraSwitching && relayInfo != null) {
            liveKit.setSn(relayInfo.sn);
        }
        liveKit.setStateCallback(new QHVCRecorderCallBack() {

            @Override
            public void onEncodedMessage(int frameIndex, int type, ByteBuffer data, int size,
                                         long timestamp) {
            }

            @Override
            public void onState(int state, int errorCode, int EventId, String msg) {
                Message m = new Message();
                m.what = 1;
                m.arg1 = errorCode;
                m.arg2 = EventId;
                m.obj = state;
                handler.sendMessage(m);
            }
        });

        liveKit.setUseSchedule(CreateRecorderSession.getScheduleUserToken(), new QHVCScheduleCallBack() {
            @Override
            public void scheduleCallback(int sessionId, int protocol, String sn, String key,
                                         String rtmpAddr) {
                LivingLog.d(TAG, "scheduleCallback sessionId : " + sessionId + " proto : "
                        + protocol + " sn : " + sn + " rtmpAddr: " + rtmpAddr);
                // An empty sn means scheduling failed; nothing is published.
                if (TextUtils.isEmpty(sn)) {
                    LogManager.getInstance().writeLog(TAG + " 恢复普通直播间，调度失败");
                    // 调度失败
                    return;
                }
                LogManager.getInstance().writeLog(TAG + " 恢复普通直播间，调度成功sn = " + sn + ",key = " + key + ",rtmpAddr = " + rtmpAddr);
                if (relayInfo != null) {
                    relayInfo.sn = sn;
                }
                // prepare and publish on the UI thread, reapplying mute.
                JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {

                    @Override
                    public void onComplete(Object data) {
                        if (liveKit != null) {
                            liveKit.prepare();
                            liveKit.startPublish();
                            if (isAudioMuted && uiControl != null) {
                                uiControl.setMute(true);
                            }
                        }
                    }
                });
            }

        });

        liveKit.startSchedule();
    }

    /**
     * Stops the recording and capture, pauses a loaded song, disables capture and stops the push
     * session; startLianmai calls it before a link.
     */
    public void releaseLive() {
        releaseRecorder();
        stopAudio();
        if (isEncoding.get()) {
            setKtvPaused(true);
            if (isAudioRunning.get()) {
                isPublishing = true;
                if (cameraPreviewFragment != null) {
                    cameraPreviewFragment.stopLive();
                }
            }
        }
        disableCapture();
        if (liveKit != null) {
            if (renderView != null) {
                renderView.stopLive();
            }
            liveKit.setStateCallback(null);
            liveKit.stop(0, true);
            liveKit.release();
            liveKit = null;
        }
    }

    /**
     * A forced switch during a link first resets it; onLeaveChannel then calls back here and the
     * second pass proceeds. Non-forced calls during a link return.
     */
    public void switchLinkStream(boolean isForceSwitch, String channel) {
        // isForceSwitch holds only for the current switch.
        this.isForceSwitch = false;
        if (isForceSwitch) {
            this.isForceSwitch = true;
            this.pendingChannel = channel;
            if (isInvitePending) {
                LogManager.getInstance().writeLog(TAG + ",连麦状态强制切流，需要处理");
                if (isResetLink == false) {
                    resetLink();
                    return;
                } else {
                    isResetLink = false;
                    // 如果已经释放掉正在连麦的画面和引擎之后，就无需监听onleaveChannel方法，直接往下走进入连麦频道
                }
            } else {
                LogManager.getInstance().writeLog(TAG + ",非连麦状态强制切流，无须特殊处理");
            }
        } else {
            if (isInvitePending) {
                // 提示已经在连麦频道中
                LogManager.getInstance().writeLog(TAG + ",异常调用连麦切流");
                return;
            }
        }

        // Preference "0" turns mixing off; empty or any other value keeps it on.
        String linkvideoMixStream = PreferenceManager.getString("linkvideo_mix_stream", "1");
        if (TextUtils.isEmpty(linkvideoMixStream)) {
            isLocalVideoOn = true;
        } else {
            if (linkvideoMixStream.equals("0")) {
                isLocalVideoOn = false;
            } else {
                isLocalVideoOn = true;
            }
        }
        // Preference "0" or empty keeps the sn on the return to normal; any other value switches
        // it.
        String linkvideoBackChangeSn = PreferenceManager.getString("linkvideo_back_change_sn", "0");
        if (TextUtils.isEmpty(linkvideoBackChangeSn)) {
            LogManager.getInstance().writeLog(TAG + ",是不是切换sn：false,isNeedMixStream = " + isLocalVideoOn);
            isCameraSwitching = false;
        } else {
            // 0:切流  1:切换sn
            if (linkvideoBackChangeSn.equals("0")) {
                isCameraSwitching = false;
                LogManager.getInstance().writeLog(TAG + ",是不是切换sn：false,isNeedMixStream = " + isLocalVideoOn);
            } else {
                isCameraSwitching = true;
                LogManager.getInstance().writeLog(TAG + ",是不是切换sn：true,isNeedMixStream = " + isLocalVideoOn);
            }
        }
        if (liveFragment != null) {
            liveFragment.setLianmaiState(true);
        }
        // Requests a link sn.
        scheduleLianmaiSn(channel);
    }

    /**
     * Mutes and stops the engine preview and leaves the channel; the leave callback finishes
     * cleanup. Without a worker the link state is cleared here.
     */
    public void stopLianmai() {
        isPendingQuit = false;
        if (renderView != null && isInvitePending) {
            renderView.setLiveSurface(null, 0, 0, 15);
        }
        if (workerThread != null) {
            LogManager.getInstance().writeLog(TAG + ",stopLianmai() 释放资源");
            QHLiveCloudHostInEngine engine = workerThread.getHostInEngine();
            if (engine != null) {
                // 先禁音
                engine.muteLocalAudioStream(true);
                engine.stopPreview();
            }
            workerThread.leaveChannel(channelId);
        } else {
            isInvitePending = false;
            LogManager.getInstance().writeLog(TAG + ",isLianmaiState = false");
            if (liveFragment != null) {
                liveFragment.setLianmaiState(false);
            }
        }

        if (handler != null) {
            handler.removeCallbacks(switchNormalRunnable);
        }
    }

    /*
     * 释放连麦画面和引擎并离开当前频道
     */
    public void resetLink() {
        if (renderView != null) {
            renderView.setLiveSurface(null, 0, 0, 15);
        }
        if (workerThread != null) {
            LogManager.getInstance().writeLog(TAG + ",reSetLink() 释放资源");
            QHLiveCloudHostInEngine engine = workerThread.getHostInEngine();
            if (engine != null) {
                // 先禁音
                engine.muteLocalAudioStream(true);
                engine.stopPreview();
            }
            workerThread.leaveChannel(channelId);
            isResetLink = true;
        }
    }

    /**
     * Runs once until a result message re-enables it.
     */
    private void scheduleLianmaiSn(String ssn) {
        LogManager.getInstance().writeLog(TAG + " 调度连麦sn ssn=" + ssn);
        if (this.isAutoReconnect == false) {
            return;
        }
        isAutoReconnect = false;
        if (recorderSession == null) {
            recorderSession = new CreateRecorderSession(handler);
        }
        linkCloudConfig = buildCloudConfig();
        recorderSession.initSessionLink(this, linkCloudConfig, ssn);

    }

    /**
     * sid is an MD5 of the time and a random number, sign an MD5 of channel, user id and a fixed
     * key string, and ts is in seconds.
     */
    private LiveCloudConfig buildCloudConfig() {
        LiveCloudConfig config = new LiveCloudConfig();
        config.setCid("live_chengdu_v2");
        if (UserUtils.isLogin()) {
            config.setUid(UserUtils.getUserId());
        } else {
            config.setUid(YoukeHelper.getYoukeId());
        }
        config.setVer(AppEnv.getVersionName());
        config.setBid("live_chengdu");
        config.setSid(MD5.encryptMD5(String.valueOf(System.currentTimeMillis())
                + String.valueOf(new Random().nextInt())));
        config.setMid(Utils.getDeviceId());
        config.setNet(HttpUtils.getNetType(this));
        config.setSn("");
        config.setSign(MD5.encryptMD5("channel__live_chengdu_v2" + "userid__"
                + UserUtils.getUserId() + "key_YOUR_SIGN_KEY"));
        config.setTs(String.valueOf(System.currentTimeMillis() / 1000));
        return config;
    }

    /**
     * 互动直播
     */
    protected void startLianmai(String channel, boolean isStartLianmai) {
        if (!isInvitePending) {
            releaseLive();
            isInvitePending = true;
            LogManager.getInstance().writeLog(TAG + ",isLianmaiState = true");
        }
        setupProomListener(isStartLianmai, channel);
    }

    private void releaseLinkSurface() {
        if (renderView != null) {
            renderView.setLiveSurface(null, 0, 0, 15);
        }
        if (workerThread != null) {
            QHLiveCloudHostInEngine engine = workerThread.getHostInEngine();
            if (engine != null) {
                // 先禁音
                engine.muteLocalAudioStream(true);
                engine.stopPreview();
            }
        }
    }

    /**
     * Gives each link video view a cover listener, then sets up the engine.
     */
    private void setupProomListener(boolean isStartLianmai, final String channel) {
        ProomVideoCoverView.ProomCoverListener proportListener = new ProomVideoCoverView.ProomCoverListener() {
            @Override
            public boolean isCoverLocked() {
                return true;
            }

            // 点击连麦选项
            @Override
            public void onLinkClick(PRoomPermission permission, LinkControlBean control) {
                LivingLog.e(LiveProomUtils.TAG, "LinkControlBean");
                if (liveFragment != null) {
                    liveFragment.onLinkControl(HardLiveActivity.this, permission, control);
                }
            }

            @Override
            public void onLiveClick(PRoomPermission permission, int code) {

            }

            @Override
            public void onTargetClick(String uid) {
            }

            @Override
            public void onCoverResult(String view, boolean userInfo) {
                if (renderView != null) {
                    renderView.setLiveVisibleByUid(view, userInfo);
                }
            }

            @Override
            public void onContentClick(ContentsBean content) {
                LivingLog.e(LiveProomUtils.TAG, "onClickAvatar");
                AuchorBean user = content.getContent().getAuthor();
                if (TextUtils.equals(user.uid, UserUtils.getUserId())) {
                    // 点击自己返回
                    return;
                }
                // 连麦时点击对方头像
                if (liveFragment != null) {
                    liveFragment.showUserCard(user.uid, user.display_uid, user.getVerifiedName(),
                            "", user);
                }
            }

        };
        if (layoutManager != null
                && layoutManager.getCurrentLayout() != null
                && layoutManager.getCurrentLayout().getLayoutDatas() != null
                && layoutManager.getCurrentLayout().getLayoutDatas().getVideoViews() != null) {
            for (LinkVideoView listener : layoutManager.getCurrentLayout().getLayoutDatas()
                    .getVideoViews()) {
                listener.setCoverListener(proportListener);
            }
        }

        setupLinkEngine(isStartLianmai);
    }

    /**
     * Starts the worker, configures it, registers callbacks, unmutes when the fragment is not
     * playing, and sets up mixing. Joins when starting; otherwise it reconnects the surface and
     * hides the host's guest view.
     */
    private void setupLinkEngine(boolean isStartLianmai) {
        initWorkerThread();
        configEngine(TYPE_DEFAULT);
        QHLiveCloudHostInEngine engine = workerThread.getHostInEngine();
        HostInCallback.getInstance().addCallBack(hostInCallBackEvent);
        boolean isPlaying = false;
        if (liveFragment != null && liveFragment.isPlaying()) {
            isPlaying = true;
        }
        if (!isPlaying) {
            engine.muteLocalAudioStream(false);
        }
        // Mixing needs lastChannelId: output at push size, I-frame interval 2000 / 1000 = 2,
        // bitrate 800, and a host region covering the whole frame.
        if (isLocalVideoOn && !TextUtils.isEmpty(lastChannelId)) {
            if (mixRegions != null) {
                mixRegions.clear();
            }
            QHLiveCloudHostInEngine.QHMixStreamConfig config = new QHLiveCloudHostInEngine.QHMixStreamConfig(
                    liveWidth, liveHeight, lastChannelId);
            config.setIframeInterval(2000 / 1000);
            config.setVideoBitrate(800);
            engine.setMixStreamInfo(config);
            QHLiveCloudHostInEngine.QHMixStreamRegion mixRegion = new QHLiveCloudHostInEngine.QHMixStreamRegion();
            mixRegion.x = 0;
            mixRegion.y = 0;
            mixRegion.width = liveWidth;
            mixRegion.height = liveHeight;
            mixRegion.streamID = channelId;
            mixRegion.userID = UserUtils.getUserId();
            mixRegion.zOrder = 0;
            mixRegions.add(mixRegion);
            // 重置布局
            refreshMixLayout();
        }
        renderView.setLinkHostInEngine(engine);
        if (isStartLianmai) {
            // 进入频道
            joinCount = 0;
            joinLianmaiChannel();
        } else {
            // 已经在连麦频道中
            if (workerThread != null && renderView != null) {
                SurfaceTexture surfaceTexture = workerThread.getSurfaceTexture(liveWidth, liveHeight);
                renderView.setLiveSurface(surfaceTexture, liveWidth, liveHeight, 15);
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (linkPkAnchorManager != null) {
                            linkPkAnchorManager.hideUserView(UserUtilsLite.getUserId());
                        }
                    }
                });
            }
        }
    }

    /**
     * Adds or updates a guest region with zOrder equal to the count before adding, only once the
     * host region exists; then sets the host surface size (width and height swapped when not
     * mirrored) and updates mixing.
     */
    private void addMixRegion(String uid, String streamId) {
        int zOrder = mixRegions.size();
        if (zOrder > 0) {
            QHLiveCloudHostInEngine.QHMixStreamRegion userRegion = null;
            for (int i = 0; i < mixRegions.size(); i++) {
                QHLiveCloudHostInEngine.QHMixStreamRegion mixRegion = mixRegions
                        .elementAt(i);
                if (mixRegion != null && mixRegion.userID.equals(uid)) {
                    userRegion = mixRegion;
                    break;
                }
            }
            if (userRegion == null) {
                userRegion = new QHLiveCloudHostInEngine.QHMixStreamRegion();
                mixRegions.add(userRegion);
            }

            userRegion.userID = uid;
            userRegion.streamID = streamId;
            userRegion.zOrder = zOrder;
        }
        if (isMirrored) {
            renderView
                    .setSurfaceSize(
                            UserUtils.getUserId(),
                            renderView.getCameraPreviewWidth(),
                            renderView.getCameraPreviewHeight());
        } else {
            renderView
                    .setSurfaceSize(
                            UserUtils.getUserId(),
                            renderView.getCameraPreviewHeight(),
                            renderView.getCameraPreviewWidth());
        }
        // 重置混流
        refreshMixLayout();
    }

    /**
     * Removes the first region for the uid and updates mixing.
     */
    private void removeMixRegion(String uid) {
        if (!TextUtils.isEmpty(uid)) {
            for (int i = 0; i < mixRegions.size(); i++) {
                QHLiveCloudHostInEngine.QHMixStreamRegion mixRegion = mixRegions
                        .elementAt(i);
                if (mixRegion != null && mixRegion.userID.equals(uid)) {
                    mixRegions.remove(mixRegion);
                    break;
                }
            }
        }
        // 重置混流
        refreshMixLayout();
    }

    /**
     * Needs lastChannelId and a worker with an engine. Mirrored: equal widths, so 360 / 3 = 120 at
     * x 0, 120, 240. Otherwise guests are 120 x 160 at x = liveWidth - 130 and y = liveHeight - 40
     * - i * 170; at 360 x 640, guest 1 is at (230, 430) and guest 2 at (230, 260).
     */
    private void refreshMixLayout() {
        if (TextUtils.isEmpty(lastChannelId)) {
            return;
        }
        if (workerThread == null) {
            return;
        }
        QHLiveCloudHostInEngine hostInEngine = workerThread
                .getHostInEngine();
        if (hostInEngine == null) {
            return;
        }
        if (isMirrored) {
            // 横排平分宽度
            if (mixRegions.size() > 0) {
                int size = mixRegions.size();
                int showWidth = liveWidth / size;
                for (int i = 0; i < size; i++) {
                    QHLiveCloudHostInEngine.QHMixStreamRegion region = mixRegions.elementAt(i);
                    region.x = showWidth * i;
                    region.y = 0;
                    region.width = showWidth;
                    region.height = liveHeight;
                }
            }
        } else {
            // 连麦者小窗口靠右依次向上排列
            if (mixRegions.size() > 1) {
                int size = mixRegions.size();
                for (int i = 1; i < size; i++) {
                    QHLiveCloudHostInEngine.QHMixStreamRegion region = mixRegions
                            .elementAt(i);
                    region.x = liveWidth - 120 - 10;
                    region.y = liveHeight + 10 - 50 - i * 170;
                    region.width = 120;
                    region.height = 160;
                }
            }
        }

        QHLiveCloudHostInEngine.QHMixStreamRegion[] regions = new QHLiveCloudHostInEngine.QHMixStreamRegion[mixRegions.size()];
        mixRegions.toArray(regions);
        hostInEngine.updateMixStreamConfig(regions);
    }

    /**
     * The forced channel wins while set and non-empty.
     */
    public void joinLianmaiChannel() {
        if (isForceSwitch && !TextUtils.isEmpty(pendingChannel)) {
            workerThread.joinChannel(pendingChannel, UserUtils.getUserId(), 1);
        } else {
            workerThread.joinChannel(channelId, UserUtils.getUserId(), 1);
        }
    }

    /**
     * With a proom state and fps info, their width, height, fps and rate are used; otherwise 38
     * and the inverse of isMirrored.
     */
    private void configEngine(int type) {
        if (liveFragment != null && liveFragment.getProomState() != LiveProomMananger.State.STATE_NONE) {
            FpsInfo tmp = liveFragment.getFpsInfo();
            if (tmp != null) {
                LivingLog.e(TAG, "doConfigEngine " + tmp);
                workerThread
                        .configEngineEx(type, tmp.getWidth(),
                                tmp.getHeight(), tmp.getFps(), tmp.getRate());
                return;
            }
        }
        workerThread.configEngine(type, 38, !isMirrored);
    }

    /**
     * waitForReady blocks the caller until the worker is ready.
     */
    private void initWorkerThread() {
        if (workerThread == null) {
            workerThread = new WorkerThread(HostInConstant.VideoCapture.RECORD_GPU, false);
        }
        if (!workerThread.isReady()) {
            workerThread.start();
            workerThread.waitForReady();

        }

    }

    private void initGiftManager() {
        if (giftManager == null) {
            giftManager = new InteractiveGiftManager();
        }
    }

    private int initCocosRender() {
        renderView.initCocosRender();
        return 0;
    }

    /**
     * -19 for an empty action or missing params. Otherwise posts to apiurl with postParams as
     * strings and reports the result or error to the render view. A parse error is logged and
     * still returns 0.
     */
    private int postCocosRequest(final String action, JSONObject params) {
        if (!MTUtils.isValidString(action) || params == null) {
            return -19; // error code
        }
        try {
            String apiPath = params.getString("apiurl");
            JSONObject apiParam = params.optJSONObject("postParams");
            final HashMap<String, String> postParams = new HashMap<String, String>();
            if (apiParam != null) {
                Iterator<String> iterator = apiParam.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    postParams.put(key, apiParam.getString(key));
                }
            }
            SecurityPostJsonRequest request = new SecurityPostJsonRequest(apiPath, new JsonRequestListener() {
                @Override
                public void onResponse(JSONObject data) {
                    String result = null;
                    if (data != null) {
                        result = data.toString();
                    }
                    renderView.callCocosCommonProc(action, 0, "", result, 0);
                }

                @Override
                public void onFailure(HttpError error, int errno, String errmsg, JSONObject data) {
                    String result = null;
                    if (data != null) {
                        result = data.toString();
                    }
                    renderView.callCocosCommonProc(action, errno, errmsg, result, 0);
                }
            });
            request.setPostParameters(postParams);
            HttpClient.addRequest(request);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0; // OK
    }

    /**
     * With isStreamStopping set, hides the keyboard and focuses focusView first. The event then
     * goes to the render view, the flag clears, and every touch is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isStreamStopping) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            if (focusView != null) {
                focusView.requestFocus();
            }
        }
        if (renderView != null) {
            renderView.onCocosTouchEvent(event, isStreamStopping, isAutoStart);
        }
        isStreamStopping = false;
        return true;

    }

    /**
     * onKeyUpOK stays false, so after the render view, super handles the key.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent e) {
        boolean onKeyUpOK = false;
        if (renderView != null) {
            renderView.onCocosKeyUp(keyCode, e);
        }

        if (onKeyUpOK) {
            return onKeyUpOK;
        }

        return super.onKeyUp(keyCode, e);
    }

    /**
     * Empty or "null" info hides the message; otherwise the offsets and delay (default 1) show it.
     */
    private void handleProomParams(String s) {
        try {
            JSONObject json = new JSONObject(s);
            JSONObject param = json.optJSONObject("params");
            String info = param.optString("info");
            if (TextUtils.isEmpty(info) || "null".equalsIgnoreCase(info)) {
                cancelHudongMsg();
            } else {
                double offset_x = param.optDouble("offset_x", 0);
                double offset_y = param.optDouble("offset_y", 0);
                double delay_time = param.optDouble("delay_time", 1);

                showTimedHudongMsg(info, offset_x, offset_y, delay_time);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    int currentMode;
    int stateFlag = 0;
    boolean isRestarting = false;
    ArrayList<LocalVideoInfo> localVideoInfos = new ArrayList<>();

    /**
     * Width 1080 with xRatio 0.5 gives x 540. Delays below 1 s become 1 s, and 2.5 gives 2500 ms.
     * A new message cancels the old timer.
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
            handler.removeMessages(12001);
            delay = delay < 1 ? 1 : delay;
            handler.sendEmptyMessageDelayed(12001, (long) (delay * 1000));
        }
    }
    private void cancelHudongMsg() {
        if (liveFragment != null) {
            handler.removeMessages(12001);
            liveFragment.hideHudongMsg();
        }
    }

    /**
     * Refused during a PK or without links. Each author's uid is added; the host's live id, or a
     * linked guest's (0 when missing), goes to liveIds.
     */
    @Override
    public void showInviteDialog(PKCompetitionInviteInfo pkCompetitionInviteInfo, List<AuchorBean> list) {
        if (getPkController().isPkInProgress()) {
            ToastUtils.showToast(this, StringUtils.getString(R.string.live_already_launched));
            return;
        }
        if (linkPkAnchorManager != null && linkPkAnchorManager.hasLinks()) {
            linkPkAnchorManager.setLianmaiPkController(getPkController());
            List<String> uids = new ArrayList<>();
            List<String> liveIds = new ArrayList<>();
            for (AuchorBean authorBean : list) {
                uids.add(authorBean.getUid());
                if (UserUtils.getUserId().equals(authorBean.getUid())) {
                    // The host's own entry uses relayInfo.liveId as its live id, the same value
                    // getCurrentLiveId reports.
                    liveIds.add(relayInfo.liveId);
                } else {
                    SlaveLink slaveLink = linkPkAnchorManager.getLinkByUid(authorBean.getUid());
                    if (slaveLink != null && slaveLink.getGuest() != null && !TextUtils.isEmpty(slaveLink.getLinkid())) {
                        String liveId = slaveLink.getLiveid() == null ? "0" : slaveLink.getLiveid();
                        liveIds.add(liveId);
                    }
                }
            }
            if (linkPkAnchorManager != null) {
                linkPkAnchorManager.startPkInviteRequest(pkCompetitionInviteInfo, relayInfo.liveId, liveIds, uids, 0);
            }
        } else {
            ToastUtils.showToastRes(this, R.string.link_pk_not_linking);
        }
    }

    @Override
    public void startPkTimer() {
        getPkController().startCountDown();
    }

    @Override
    public void setPkState(int end) {
        getPkController().setBarMode(end);
    }

    @Override
    public boolean isPkLoading() {
        return getPkController().isLianmaiPking();
    }

    @Override
    public void setVideoEnabled(boolean enabled) {
        getPkController().setBarVisible(enabled);
    }

    /**
     * Selects the PK player a gift goes to, as the controller's bar shows it.
     */
    @Override
    public void setMicState(String uid, boolean open) {
        getPkController().selectPlayer(uid, open);
    }

    @Override
    public View getPkView() {
        return getPkController().getBarView();
    }

    /**
     * True when the link manager reports PK ready.
     */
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
        getPkController().showContributeFragment(this, pkinfoBean.getUid());
    }

    @Override
    public void updatePkInfo(LinkPkGetPkInfoBean linkPkGetPkInfoBean) {
        getPkController().updatePkInfo(linkPkGetPkInfoBean);
    }

    @Override
    public boolean isUidInPk(String uid) {
        return getPkController().isPlayerInPk(uid);
    }

    /**
     * The host opens its own card; other uids open the linked guest's card.
     */
    @Override
    public void removeUser(String uid) {
        LivingLog.log(TAG, "showPlayerMiniCard:uid:", uid);
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        if (TextUtils.equals(uid, UserUtils.getUserId()) && liveFragment != null) {
            liveFragment.showUserCard(UserUtils.getUserId(), UserUtils.getDisplayUid(), UserUtils.getUserBean().getVerifiedName(), UserUtils.getUserBean());
            return;
        }
        if (linkPkAnchorManager == null) {
            return;
        }
        showPlayerMiniCardForLink(linkPkAnchorManager.getLinkByUid(uid));
    }

    @Override
    public void resumePk() {
        if (getPkController() == null) {
            return;
        }
        // Rebuilds the bar from the stored PK info; without stored PK info this does nothing.
        getPkController().resumePk(this);
    }

    /** The host's own supporters in the running PK. */
    @Override
    public void showAudienceList() {
        getPkController().showContributeFragment(this, UserUtils.getUserId());
    }

    @Override
    public void playBarAnimation() {
        getPkController().startPkAnimation();
    }

    @Override
    public void showBarDirectly() {
        getPkController().startPkAnimationNow();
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

    /**
     * Shows the guest's card when the guest and fragment exist; both branches check the same
     * conditions.
     */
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

    /**
     * Mirrored: any guest but the host. Otherwise only during a PK link and for a guest other than
     * the current one.
     */
    private void showSlaveProfile(SlaveLink link) {
        LivingLog.e(TAG, "onShowSlaveProfile:slaveLink:" + link);
        if (isMirrored) {
            if (link != null && link.guest != null) {
                if (liveFragment != null && !TextUtils.equals(UserUtils.getUserId(), link.getGuest().getUid())) {
                    liveFragment.showUserCard(link.guest.uid, link.guest.display_uid, link.guest.getVerifiedName(), link.guest);
                }
            }
        } else {

            if (link != null && link.guest != null && liveFragment != null) {
                if (linkPkAnchorManager.isPkLinking() && !linkPkAnchorManager.isCurrentGuest(link)) {
                    liveFragment.showUserCard(link.guest.uid, link.guest.display_uid, link.guest.getVerifiedName(), link.guest);
                }
            }
        }
    }

    /**
     * Binds all nine views in the layout data and returns views 1 to 8.
     */
    private List<LinkVideoView> collectLinkVideoViews() {
        List<LinkVideoView> views = new ArrayList<>();
        for (int i = 0; i < sSizeTable.length; i++) {
            LinkVideoView videoView = findViewById(sSizeTable[i]);
            videoView.setRenderPos(i);
            videoView.setControlListener(smallVideoControlListener);
            views.add(videoView);
        }
        layoutManager.getCurrentLayout().getLayoutDatas().setVideoViews(views);
        List<LinkVideoView> linkVideoViewList = new ArrayList<>(views);
        linkVideoViewList.remove(0);
        return linkVideoViewList;
    }

    /**
     * Confirming posts a sticky LinkPkEvent(1) and hands the link to the manager.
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
            public void Trigger(Object tag) {
            }


            @Override
            public void onCLickOk() {
                if (linkPkAnchorManager != null) {
                    EventBusManager.getInstance().getEventBus().postSticky(new LinkPkEvent(1));
                    linkPkAnchorManager.handleLinkChange(link);
                }
            }

            public void onResult(Object result) {

            }

            @Override
            public void onClickCancel() {

            }
        });
        deleteDialog.show();
    }

    /**
     * Two bubble views, each closing its own link.
     */
    private List<LinkBubbleView> buildBubbleViews() {
        List<LinkBubbleView> bubbleViews = new ArrayList<>();
        final LinkBubbleView bubbleView1 = findViewById(R.id.link_bubble_view1);
        bubbleView1.setOnCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

    /**
     * Tapping the cover opens the host's card when mirrored.
     */
    private LianmaiPkVideoCoverView buildCoverView() {
        LianmaiPkVideoCoverView coverView = findViewById(R.id.author_video_rect);
        coverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isMirrored) {
                    liveFragment.showUserCard(UserUtils.getUserId(), UserUtils.getDisplayUid(), UserUtils.getUserBean().getVerifiedName(), UserUtils.getUserBean());
                }
            }
        });
        return coverView;
    }

    /**
     * Needs relayInfo.liveId, so it runs from the start response.
     */
    private void initLinkPkManager() {
        linkPkAnchorManager = new LinkPkAuchorManager(this, relayInfo.liveId);
        LianmaiPkVideoCoverView coverView = buildCoverView();
        layoutManager.getCurrentLayout().setCoverView(coverView);
        linkPkAnchorManager.setLayoutManager(layoutManager);
        linkPkAnchorManager.setPkCoverView(coverView);
        linkPkAnchorManager.setRoomId(relayInfo.coverUrl);
        linkPkAnchorManager.setAnchor(UserUtils.getUserBean());
        linkPkAnchorManager.addBubbleViews(buildBubbleViews());
        linkPkAnchorManager.addVideoViews(collectLinkVideoViews());
        linkPkAnchorManager.setLocked(isMirrored);
        linkPkAnchorManager.setLinkPkPrepareListener(new LianMaiListDialog.OnLinkPkPrepareListener() {
            @Override
            public boolean canStartPk() {
                // Needs links and no PK link; uses the sorted guests, plus the host when there are
                // fewer than two. One guest plus the host gives two and opens the prepare dialog.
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
                    Collections.sort(links);
                    for (SlaveLink slaveLink : links) {
                        pkAuthors.add(slaveLink.getGuest());
                    }
                }
                if (pkAuthors.size() < 2) {
                    pkAuthors.add(0, UserUtils.getUserBean());
                }
                if (Utils.getSize(pkAuthors) < 2) {
                    ToastUtils.showToastRes(HardLiveActivity.this, R.string.link_pk_not_linking);
                    return false;
                }
                getPkController().showPrepareDialog(HardLiveActivity.this, pkAuthors);
                return true;
            }
        });
        linkPkAnchorManager.setPkClickListener(new LinkAuchorManager.OnLinkPkClickListener() {
            @Override
            public boolean onPkClick() {
                // While PK info exists, a PK click shows a toast and is consumed.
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
            public void onLinkStateChanged(boolean isSwitchNormal) {
                handleAuthorPrepareSn(isSwitchNormal);
            }

            @Override
            public void onLinkChanged(boolean isSwitchNormal, SlaveLink slaveLink) {
                handleInvitedPrepareSn(isSwitchNormal, slaveLink);
            }

            @Override
            public ViewGroup getLinkContainer() {
                if (liveFragment == null) {
                    return null;
                } else {
                    return liveFragment.getLinkContainer();
                }
            }

            @Override
            public void onLinkClosed() {
                if (faceuController != null) {
                    faceuController.cancelPenalty();
                }
            }

            // Removes the guest's render item and mix region.
            @Override
            public void onLinkRemoved(SlaveLink slaveLink, int renderPos) {
                if (slaveLink != null && slaveLink.guest != null) {
                    if (linkPkAnchorManager != null) {
                        linkPkAnchorManager.onPkAuchorRefused(slaveLink.guest);
                    }
                    if (renderView != null) {
                        renderView.removeLiveByUid(slaveLink.guest.getUid(), 5);
                    }
                    if (isLocalVideoOn) {
                        removeMixRegion(slaveLink.guest.getUid());
                    }
                }
            }

            @Override
            public void onLinkPositionChanged(SlaveLink slaveLink, int renderPos, Rect rect) {
                String usign = null;
                if (slaveLink.relay != null && slaveLink.relay.getUsign() != null) {
                    usign = slaveLink.relay.getUsign();
                }
                LogManager.getInstance().writeLog(TAG + "onStartPlay() sn = " + slaveLink.sn + ",usign = " + usign);
                if (isLocalVideoOn) {
                    addMixRegion(slaveLink.getGuest().getUid(), slaveLink.sn);
                }
                // Render position + 1, because position 0 is the host.
                playVideoInPos(renderPos + 1, "live_chengdu_v2", slaveLink.sn, usign, slaveLink.guest.getUid(), rect, false, false);
                if (renderView != null) {
                    isSyncing.set(false);
                    renderView.setShowSticker(false);
                }
            }

            @Override
            public boolean isLandSplit() {
                return isMirrored;
            }
        });
    }

    /**
     * Ignored after the live ended. Not switching to normal: flush pending actions during a link,
     * else switch to a link. Switching: post the return after 5 * 60 * 1000 = 300000 ms and show
     * stickers.
     */
    private void handleAuthorPrepareSn(boolean isSwitchNormal) {
        handler.removeCallbacks(switchNormalRunnable);
        LogManager.getInstance().writeLog(TAG + " onAuthorPrepareSn() isSwitchNormal = " + isSwitchNormal);
        if (isPkEnded) {
            return;
        }
        if (!isSwitchNormal) {
            if (isInvitePending) {
                if (linkPkAnchorManager != null) {
                    linkPkAnchorManager.flushPendingActions();
                }
            } else {
                switchLinkStream(false, null);
            }
        } else {
            handler.postDelayed(switchNormalRunnable, 5 * 60 * 1000);
            if (renderView != null) {
                isSyncing.set(true);
                renderView.setShowSticker(true);
            }
        }
    }

    /**
     * Return requests outside a link are ignored. A link request needs an sn; a return ends the
     * link at once.
     */
    private void handleInvitedPrepareSn(boolean isSwitchNormal, SlaveLink slaveLink) {
        if (isSwitchNormal && !isInvitePending) {
            return;
        }
        handler.removeCallbacks(switchNormalRunnable);
        boolean ret = true;
        if (!isSwitchNormal) {
            if (slaveLink == null || TextUtils.isEmpty(slaveLink.sn)) {
                ret = slaveLink == null;
                LogManager.getInstance().writeLog(TAG + " onInvitedAuthorPrepareSn()错误  slaveLink ==null? " + ret);
                return;
            }
            String sn = slaveLink.sn;
            LogManager.getInstance().writeLog(TAG + " onInvitedAuthorPrepareSn() isSwitchNormal = " + isSwitchNormal + ",sn = " + sn);
            switchLinkStream(true, sn);

        } else {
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
     * With a worker, the engine must exist (a missing engine throws) and the item plays through
     * the link engine; otherwise it is a Player360 item.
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

            // Attaches the host's user bean and the linked guests' beans and link ids, and stores
            // the info on the fragment.
            @Override
            public LinkPkGetPkInfoBean mergePkInfo(LinkPkGetPkInfoBean pkInfoBean) {
                if (pkInfoBean == null || pkInfoBean.getContext() == null || pkInfoBean.getContext().getPkinfo() == null) {
                    return null;
                }
                for (LinkPkGetPkInfoBean.ContextBean.PkinfoBean pk : pkInfoBean.getContext().getPkinfo()) {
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
                if (authorBean == null) {
                    ToastUtils.showToast(HardLiveActivity.this, StringUtils.getString(R.string.link_get_result_fail));
                } else {
                    if (getPkController().isLianmaiPking()) {
                        ToastUtils.showToast(HardLiveActivity.this, StringUtils.getString(R.string.link_pk_interruption));
                    }
                }
                getPkController().stopPk(true);
            }

            @Override
            public void onPkStart(final LinkPkGetPkInfoBean pkInfoBean, boolean tag) {
                // Empty PK info is ignored.
                if (pkInfoBean == null || pkInfoBean.getContext() == null || pkInfoBean.getContext().getPkinfo() == null || pkInfoBean.getContext().getPkinfo().size() <= 0) {
                    return;
                }
                getPkController().startPk(HardLiveActivity.this, pkInfoBean, liveFragment, true);
                if (linkPkAnchorManager != null) {
                    linkPkAnchorManager.setLianmaiPkController(getPkController());
                    linkPkAnchorManager.hideAllCloseButtons();
                }
            }

            @Override
            public void onPkPunished(final LinkPkGetPkInfoBean pkInfoBean) {
                if (pkInfoBean == null || pkInfoBean.getContext() == null || pkInfoBean.getContext().getPkinfo() == null || pkInfoBean.getContext().getPkinfo().size() <= 0) {
                    return;
                }
                // Only a punishment with a progress bar hides the close buttons.
                boolean hasProgressBar = getPkController().startPunishment(HardLiveActivity.this, pkInfoBean, liveFragment);
                if (hasProgressBar) {
                    if (linkPkAnchorManager != null) {
                        linkPkAnchorManager.setLianmaiPkController(getPkController());
                        linkPkAnchorManager.hideAllCloseButtons();
                    }
                }
            }

            @Override
            public void onPkUpdated(LinkPkGetPkInfoBean pkInfoBean) {
                getPkController().updatePkInfo(pkInfoBean);
            }

            @Override
            public void onPkStarted() {
                getPkController().setPkViewShown(true);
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
                return relayInfo.liveId;
            }
        });
    }
    public static final int MSG_LIVE_STATUS = 5;
    public static final int MSG_LIVE_INFO = 6;
    public static boolean sLiving;
    public static final int REQUEST_CODE_DEFAULT = 1;
    public static final int MODE_NONE = -1;
    public static final int MODE_ERROR = -2;
    public static final int MODE_LINK = 1;
    public static final String HARD_LIVE_ERROR_NUM = "hard_live_error_num";
    public static final int ORIENTATION_PORTRAIT = 0;
    public static final int ORIENTATION_LANDSCAPE = 1;
    int previewWidth;
    int previewHeight;
    ByteBuffer frameBuffer;
    /**
     * Created lazily by getPkController.
     */
    private LianmaiPkController pkController;
    public int outputWidth = 750;
    public int outputHeight = 668;
    float cameraZoom = 0.0F;
    boolean firstPreview = true;
    int videoBitrate = 819200;
    int errorCount = 0;
    boolean audioRecordStarted = false;
    BaseEsAACRecord aacRecord = null;
    AtomicBoolean audioRunning = new AtomicBoolean(false);
    byte[] audioLock = new byte[1];
    int audioFrameCount = 0;
    /**
     * When true, invites are closed instead of accepted.
     */
    private boolean isLinkBusy = false;

    /**
     * Types outside the listed set handle only 132, 133 and 103; listed types are handled by
     * message class.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BasePushMessage message) {
        if(message.mType != 53 && message.mType != 54 && message.mType != 56 && message.mType != 76 && message.mType != 61 && message.mType != 101 && message.mType != 99 && message.mType != 100 && message.mType != 102 && message.mType != 62 && message.mType != 106 && message.mType != 109 && message.mType != 107 && message.mType != 111 && message.mType != 108) {
            if(message.mType == 132) {
                if((message instanceof PushPKMatchBean) && this.linkPkAnchorManager != null) {
                    this.linkPkAnchorManager.onPushPkMatched((PushPKMatchBean) message);
                }

                return;
            }

            if(message.mType == 133) {
                // The partner is the other side of the pair: the guest unless it is this user.
                if((message instanceof PushPKAgainBean) && this.linkPkAnchorManager != null && this.relayInfo != null) {
                    PushPKAgainBean bean = (PushPKAgainBean) message;
                    String rand_partner = bean.guest;
                    if(TextUtils.equals(rand_partner, UserUtils.getUserId())) {
                        rand_partner = bean.author;
                    }

                    if(!TextUtils.isEmpty(rand_partner)) {
                        this.linkPkAnchorManager.quickStartLinkPk(this.relayInfo.liveId, rand_partner);
                    }
                }

                return;
            }

            if(message.mType == 103) {
                LogManager.getInstance().log("LinkPkAuchorManager, push------TYPE_LIANMAI_INVITE_CONNECT");
                // 103 sets quick PK, and status 2 when quick.
                if((message instanceof PushChatLinkWraper)) {
                    PushChatLinkWraper wraper = (PushChatLinkWraper) message;
                    if(this.linkPkAnchorManager != null) {
                        this.linkPkAnchorManager.setQuickPk(wraper.isQuickPk());
                        if(wraper.isQuickPk()) {
                            this.linkPkAnchorManager.setPkStatus(2);
                            this.linkPkAnchorManager.setLinkConnected(true);
                        }

                        this.linkPkAnchorManager.tryQuickStartPk(true);
                    }
                }

                return;
            }
        } else if((message instanceof PushLianmaiBean)) {
            PushLianmaiBean bean = (PushLianmaiBean) message;
            // Drops messages for another live id once the live id is known.
            if(!TextUtils.isEmpty(this.relayInfo.liveId) && !this.relayInfo.liveId.equals(bean.liveid)) {
                return;
            }

            if(this.linkPkAnchorManager != null) {
                this.linkPkAnchorManager.refreshLinkList();
            }

            if(this.liveFragment != null) {
                this.liveFragment.hideFlyBar();
            }

            // 53 shows the fly bar again; 56 and 76 remove the guest's applied link.
            switch(message.mType) {
                case 53:
                    if(this.liveFragment != null) {
                        this.liveFragment.showFlyBar();
                    }

                    return;
                default:
                    if(message.mType != 56) {
                        if(message.mType == 76) {
                            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.live_the_other_party_canceled, new Object[0]));
                            if(bean == null) {
                                return;
                            }

                            SlaveLink canceledLink = new SlaveLink();
                            canceledLink.setGuest(bean.guest);
                            canceledLink.setApplyid(bean.applyid);
                            if(this.linkPkAnchorManager != null) {
                                this.linkPkAnchorManager.removeLink(canceledLink);
                            }

                            return;
                        }

                        switch(message.mType) {
                            case 61:
                                if(this.linkPkAnchorManager != null) {
                                    SlaveLink pkLink = new SlaveLink();
                                    pkLink.setGuest(bean.author);
                                    pkLink.setInviteid(bean.inviteid);
                                    pkLink.setTime_limit(bean.time_limit);
                                    pkLink.setTopic(bean.topic);
                                    pkLink.setPunish(bean.punish);
                                    pkLink.setPk_type(bean.pk_type);
                                    pkLink.setAward_percent(bean.award_percent);
                                    // A random PK goes to an application; otherwise start link PK
                                    // with the lottery check.
                                    if(bean.rand_pk) {
                                        this.linkPkAnchorManager.requestApply(pkLink);
                                        return;
                                    } else {
                                        this.linkPkAnchorManager.startLinkPk(pkLink, bean.pk, new LivePkPermissionListener() {
                                            @Override
                                            public boolean hasPkPermission() {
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
                                if(this.linkPkAnchorManager != null) {
                                    this.linkPkAnchorManager.onRemoteStopLink();
                                }

                                return;
                            case 99:
                                ToastUtils.showToast(this, StringUtils.getString(R.string.live_anchor_already_cancel_invitation, new Object[0]));
                                if(bean == null) {
                                    return;
                                }

                                SlaveLink cancelInviteLink = new SlaveLink();
                                cancelInviteLink.setGuest(bean.author);
                                cancelInviteLink.setInviteid(bean.inviteid);
                                if(this.linkPkAnchorManager != null) {
                                    this.linkPkAnchorManager.removeLink(cancelInviteLink);
                                    this.linkPkAnchorManager.dismissInviteDialog();
                                }

                                return;
                            case 100:
                                if(this.linkPkAnchorManager != null) {
                                    this.linkPkAnchorManager.onLianmaiInvite(bean);
                                }

                                return;
                            // 101 sets PK status 14 for random PK, 2 for other PK, 0 otherwise; a
                            // busy host closes the invite.
                            case 101:
                                if(!bean.pk) {
                                    ToastUtils.showToast(this, StringUtils.getString(R.string.live_received_invitation, new Object[0]));
                                }

                                SlaveLink invitedLink = new SlaveLink();
                                invitedLink.setGuest(bean.guest);
                                invitedLink.setInviteid(bean.inviteid);
                                invitedLink.setLiveid(bean.liveid);
                                invitedLink.setSn(bean.sn);
                                if(this.linkPkAnchorManager != null) {
                                    this.linkPkAnchorManager.setQuickPk(bean.pk);
                                    if(bean.pk) {
                                        if(bean.rand_pk) {
                                            this.linkPkAnchorManager.setPkStatus(14);
                                        } else {
                                            this.linkPkAnchorManager.setPkStatus(2);
                                        }
                                    } else {
                                        this.linkPkAnchorManager.setPkStatus(0);
                                    }

                                    if(this.isLinkBusy) {
                                        this.linkPkAnchorManager.closeInvite(invitedLink);
                                    } else {
                                        this.linkPkAnchorManager.setLink(invitedLink, true);
                                        this.handleAuthorPrepareSn(false);
                                    }
                                }

                                return;
                            // 102, an accepted link: set it and switch to its sn.
                            case 102:
                                if(this.linkPkAnchorManager != null) {
                                    SlaveLink acceptedLink = new SlaveLink();
                                    acceptedLink.setGuest(bean.author);
                                    acceptedLink.setInviteid(bean.inviteid);
                                    acceptedLink.setLiveid(bean.liveid);
                                    acceptedLink.setSn(bean.sn);
                                    this.linkPkAnchorManager.setQuickPk(bean.pk);
                                    this.linkPkAnchorManager.setLink(acceptedLink, true);
                                    this.handleInvitedPrepareSn(false, acceptedLink);
                                }

                                return;
                            default:
                                LivingLog.log("lianmai", "BasePushMessage default");
                                return;
                        }
                    }

                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.live_the_other_party_canceled, new Object[0]));
                    if(bean == null) {
                        return;
                    }

                    SlaveLink link = new SlaveLink();
                    link.setGuest(bean.guest);
                    link.setApplyid(bean.applyid);
                    if(this.linkPkAnchorManager != null) {
                        this.linkPkAnchorManager.removeLink(link);
                    }

                    return;
            }
        } else if((message instanceof LinkPkGetPkInfoBean)) {
            LinkPkGetPkInfoBean bean = (LinkPkGetPkInfoBean) message;
            switch(message.mType) {
                // 106: a fast start updates; a running PK syncs; otherwise the invite dialog
                // opens.
                case 106:
                    if(bean.isFastStart()) {
                        if(this.linkPkAnchorManager != null) {
                            this.linkPkAnchorManager.updatePkInfo(bean);
                        }

                        return;
                    }

                    if(this.linkPkAnchorManager != null && this.linkPkAnchorManager.isLianmaiPkRunning()) {
                        this.linkPkAnchorManager.syncPkInfo(bean);
                        return;
                    }

                    PKInviteDialog.InvitedListener listener = new PKInviteDialog.InvitedListener() {
                        @Override
                        public void onReject(int errorCode) {
                            if(HardLiveActivity.this.linkPkAnchorManager == null) {
                                return;
                            }

                            HardLiveActivity.this.linkPkAnchorManager.syncPkInfo(bean);
                        }

                        @Override
                        public void onAccept(int code) {
                            if(HardLiveActivity.this.linkPkAnchorManager == null) {
                                return;
                            }

                            if(HardLiveActivity.this.liveFragment != null && HardLiveActivity.this.liveFragment.isLotteryRunning()) {
                                ToastUtils.showToast(BaseApplication.getContext(), LotterySettingManager.CANT_PK_TIP);
                                HardLiveActivity.this.linkPkAnchorManager.syncPkInfo(bean);
                                return;
                            }

                            HardLiveActivity.this.linkPkAnchorManager.updatePkInfo(bean);
                            HardLiveActivity.this.linkPkAnchorManager.onPkAccepted();
                        }
                    };
                    if(this.liveFragment != null) {
                        LianmaiPkController.showInviteDialog(this, LianmaiPkUtil.toInvitedInfo(bean), this.liveFragment.getGuestContainer(), listener, this.isLandscape);
                        this.liveFragment.dismissPanels();
                    }

                    return;
                // 107 starts the PK if matched, else restores the layout.
                case 107:
                    if(this.linkPkAnchorManager != null && this.linkPkAnchorManager.isPkMatched(bean, "pk-livepush-ready")) {
                        this.linkPkAnchorManager.onPkStart(bean, true);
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
                // 108 is a refusal.
                case 108:
                    this.getPkController().setPkViewShown(false);
                    if(bean != null && bean.getPlayer() != null) {
                        if(this.linkPkAnchorManager != null) {
                            SlaveLink pkUser = this.linkPkAnchorManager.getLinkByUid(bean.getPlayer());
                            if(pkUser != null) {
                                ToastUtils.showCustomToast(this, pkUser.getGuest().nickname + StringUtils.getString(R.string.live_refuse_pk, new Object[0]), false);
                            }

                            this.linkPkAnchorManager.resetPkStatus();
                            this.linkPkAnchorManager.cancelInvitePkTimeout();
                        }

                        return;
                    }

                    return;
                // 109 is an acceptance.
                case 109:
                    this.getPkController().setPkViewShown(false);
                    if(bean != null && bean.getPlayer() != null) {
                        if(this.linkPkAnchorManager != null) {
                            SlaveLink pkUser = this.linkPkAnchorManager.getLinkByUid(bean.getPlayer());
                            if(pkUser != null && !this.linkPkAnchorManager.isPkAgainMode()) {
                                ToastUtils.showCustomToast(this, pkUser.getGuest().nickname + StringUtils.getString(R.string.live_receive_pk, new Object[0]), false);
                            }

                            this.linkPkAnchorManager.cancelInvitePkTimeout();
                        }

                        return;
                    }

                    return;
                // 111 finishes the PK.
                case 111:
                    if(this.linkPkAnchorManager != null && bean != null) {
                        if(bean.isStopPk()) {
                            this.linkPkAnchorManager.onPkFinish(bean, false);
                        } else {
                            if (!TextUtils.isEmpty(bean.dialog)) {
                                this.linkPkAnchorManager.hideBubbleForUid(bean.dialog);
                            }
                            this.linkPkAnchorManager.onPkFinish(bean, true);
                        }
                    }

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
     * Chat events: 55 and 103 add links, 57 and 58 sync them, 107 syncs the version and starts,
     * 111 finishes, 98 is forwarded.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(BaseChat chat) {
        switch(chat.type) {
            case 55:
            case 103:
                if(chat instanceof ChatLink) {
                    ChatLink chatLink = (ChatLink) chat;
                    if(this.linkPkAnchorManager != null) {
                        LogManager.getInstance().log("LinkPkAuchorManager chat -----103--pk:" + chatLink.pk + ", rand_pk:" + chatLink.rand_pk + ", chatType:" + chat.type);
                        this.linkPkAnchorManager.setQuickPk(chatLink.pk);
                        if(chatLink.pk) {
                            this.linkPkAnchorManager.setPkStatus(2);
                        }

                        this.linkPkAnchorManager.addLinks(chatLink.masterList, chatLink.slaveList);
                        this.linkPkAnchorManager.refreshLinkList();
                    }

                    this.showChatText(chatLink);
                    return;
                }
                break;
            case 57:
            case 58:
                if(chat instanceof ChatLink) {
                    ChatLink chatLink = (ChatLink) chat;
                    if(this.linkPkAnchorManager != null) {
                        this.linkPkAnchorManager.syncLinks(chatLink.masterList, chatLink.slaveList);
                        this.linkPkAnchorManager.refreshLinkList();
                    }

                    this.showChatText(chatLink);
                    return;
                }
                break;
            case 107:
                if(chat instanceof ChatPk) {
                    ChatPk chatPk = (ChatPk) chat;

                    if (chatPk != null) {

                        // Version sync only for this live id and a non-zero version.
                        if (chatPk.pkInfoBean != null && chatPk.version != 0 && TextUtils.equals(this.relayInfo.liveId, chatPk.pkInfoBean.getLiveid())) {
                            SyncPull.getInstance().syncVersions(relayInfo.liveId, new ConcurrentHashMap<String, Long>() {
                                {
                                    this.put("link_pk", chatPk.version);
                                }
                            });
                        }

                        if(this.linkPkAnchorManager != null && this.linkPkAnchorManager.isPkMatched(chatPk.pkInfoBean, "pk-livechat-ready")) {
                            this.linkPkAnchorManager.onPkStart(chatPk.pkInfoBean, true);
                        }
                    }
                    return;
                }
                break;
            case 111:
                if(chat instanceof ChatPk && this.linkPkAnchorManager != null) {
                    ChatPk chatPk = (ChatPk) chat;

                    if (chatPk != null) {

                        if (chatPk.pkInfoBean != null && chatPk.version != 0 && TextUtils.equals(this.relayInfo.liveId, chatPk.pkInfoBean.getLiveid())) {
                            SyncPull.getInstance().syncVersions(relayInfo.liveId, new ConcurrentHashMap<String, Long>() {
                                {
                                    this.put("link_pk", chatPk.version);
                                }
                            });
                        }
                    }

                    if(chatPk.isStopPk()) {
                        this.linkPkAnchorManager.onPkFinish(chatPk.pkInfoBean, false);
                    } else {
                        this.linkPkAnchorManager.onPkFinish(chatPk.pkInfoBean, true);
                    }
                }

                if(this.liveFragment != null) {
                    this.liveFragment.setPkInfo((LinkPkGetPkInfoBean) null);
                }

                return;
            case 98:
                if(chat instanceof ChatLink && this.linkPkAnchorManager != null) {
                    this.linkPkAnchorManager.onChatLink((ChatLink) chat);
                }
                return;
            default:
                LivingLog.log("lianmai", "ChatBean default");
        }
    }

    private void showChatText(BaseChatText chatText) {
        if(this.liveFragment != null) {
            this.liveFragment.addChatMessage(chatText);
        }

    }

    /**
     * Double-checked creation under a class lock; the count-down, punishment-over and end hooks
     * drive the link manager.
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


                            if(HardLiveActivity.this.linkPkAnchorManager == null) {
                                return;
                            }
                            // Waits 2000 ms before reporting.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    linkPkAnchorManager.notifyPkLiveStatus(relayInfo.liveId, false);
                                }
                            }, NOTIFY_DELAY_MS);
                        }

                        @Override
                        public void onPunishmentOver(LinkPkGetPkInfoBean bean) {

                            if (linkPkAnchorManager == null || bean == null) {
                                return;
                            }
                            linkPkAnchorManager.showPkAgainDialog(bean);
                        }

                        @Override
                        public void onPunishmentEnd() {
                            if(HardLiveActivity.this.linkPkAnchorManager != null) {
                                HardLiveActivity.this.linkPkAnchorManager.stopPkManager();
                            }

                        }
                    });
                }
            }
        }
        return pkController;
    }

    /**
     * Mounts are shown by the render view.
     */
    @Override
    public void playGift(String mounts, IGiftShowListener listener) {
        if(this.renderView != null) {
            this.renderView.setMountsListener(listener);
            this.renderView.showMounts(mounts);
        }

    }

    @Override
    public void playGiftOnce(String mounts, IGiftShowListener listener) {
        playGift(mounts, listener);
    }

    @Override
    public void stopEffect() {
        if(this.renderView != null) {
            this.renderView.stopMounts();
        }

    }


    public void onLinkStateChanged(String uid, boolean connected) {

    }

    public void onLinkError(int code, String message) {

    }

    /**
     * This activity also acts as the PK manager and the cover manager.
     */
    @Override
    public LianmaiPkManager getPkManager() {
        return this;
    }

    @Override
    public boolean isInPk() {
        return false;
    }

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

    /**
     * The anchor of this room is the broadcasting user.
     */
    @Override
    public String getAnchorUid() {
        return UserUtils.getUserId();
    }

    @Override
    public void onDrawVEffectError(int errorType, String what) {

    }

    @Override
    public LianmaiPkVideoCoverManager getVideoCoverManager() {
        return this;
    }

    public void onLiveStop() {

    }
}
