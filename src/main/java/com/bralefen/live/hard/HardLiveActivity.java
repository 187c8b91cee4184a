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
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/*
 * 硬解直播
 * <br/>
 */
public class HardLiveActivity extends BaseFragmentActivity implements WeakHandler.IHandler, ILiveFaceu, MountsManager.MountCallBack, MusicPlayerDelegate, BanFinish.BanFinishCallBack,
        MyWalletCache.GetMyWalletListener, LianmaiPkManager, LianmaiPkManagerProvider, LianmaiPkVideoCoverManager, MTDrawVideoEffect.DrawVEffectListener {
    private static final String TAG;
    private static boolean adjustDataRateSwitch;
    public static final int TYPE_DEFAULT = 1;
    public final static int STATE_IDLE = 0;
    public final static int STATE_PREPARING = 1;
    public final static int STATE_STARTING = 2;
    private static final int SAMPLE_RATE = 44100;
    public final static int STATE_LIVE = 3;
    public final static int MAX_LINK_COUNT = 5;
    public final static int STATE_PAUSED = 4;
    private static final int DEFAULT_VALUE = 1;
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
    private static final int LIMIT_6 = 6;
    public static final int CODE_NEGATIVE_ONE = -1;
    public static final int CODE_NEGATIVE_TWO = -2;
    public static final int RESULT_OK = 0;
    public static final int CODE_ONE = 1;
    public static final int CODE_TWO = 2;
    public static final String ERROR_NUM_KEY = "hard_live_error_num";
    public static final int MODE_NORMAL = 0;
    public static final int MODE_PK = 1;
    public static final int LAYOUT_TWO = 2;
    public static boolean debugEnabled;
    public static final int REQUEST_CODE_1001 = 1001;
    public static final int REQUEST_CODE_12001 = 12001;

    private static float sScaleX;

    PhoneStatReceiver phoneStatReceiver = new PhoneStatReceiver();
    AtomicBoolean capturing = new AtomicBoolean(false);

    int videoWidth;
    int videoHeight;
    ByteBuffer audioBuffer;

    RelativeLayout rootLayout;
    BaseCameraPreviewFragment cameraPreviewFragment;
    LiveFragment liveFragment;
    NewEndFragment endFragment;

    SecretLiveBean secretLiveBean;
    private LiveTaskManager liveTaskManager;
    private LinkPkAuchorManager linkPkAnchorManager;

    private QHVCLiveKitAdvanced liveKit;

    private KMusicPlayer musicPlayer;

    private String ktvFilePath;
    private ArrayList<String> liveLabels;
    private LianmaiPkController lianmaiPkController;
    private LianmaiPkVideoCoverManager lianmaiPkVideoCoverManager;

    private int liveMode = 1;
    private int hardLiveMode = -1;

    private static float defaultVolumeLeft;
    private static float defaultVolumeRight;
    private CustomDialogNew customDialog;

    private int sliceIndex;
    private int sliceCount;
    private boolean isNormalStart;
    private View focusView;
    private IVideoRenderViewInterface renderView;
    private static int effectMode;

    private CreateRecorderSession recorderSession;
    private String channelId;
    private WorkerThread workerThread;
    private InteractiveGiftManager giftManager;

    /**
     * Listens for screen on, screen off and unlock broadcasts. Only screen off triggers any
     * action.
     */
    class ScreenBroadcastReceiver extends BroadcastReceiver {
        private String action = null;

        private ScreenBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            action = intent.getAction();
            if (Intent.ACTION_SCREEN_ON.equals(action)) {// 开屏
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {// 锁屏
                // Turning the screen off only ends the live session when hardLiveMode is 2. Every
                // other mode keeps running.
                if (hardLiveMode != 0) {
                    if (hardLiveMode == 2) {
                        finishWithReplay();
                    }
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {// 解锁
            }
        }
    }

    private DisplayMetrics displayMetrics = null;
    private WeakHandler handler = new WeakHandler(this);
    private boolean enabled = true;
    /**
     * Values are in multiples of 1024. For example, 800 * 1024 = 819,200 and 400 * 1024 = 409,600.
     */
    private int bitrateHigh = 800 * 1024;
    private int minBitrate = 400 * 1024;
    private static final int[] sSizeTable;
    /**
     * 2048 * 1024 = 2,097,152.
     */
    private int bitrateLow = 2048 * 1024;
    private int audioGain = 0;

    protected LiveLayoutManager layoutManager = new LiveLayoutManager();

    private CloseCameraActivityBroadCastReceiver closeCameraReceiver = new CloseCameraActivityBroadCastReceiver();
    private boolean isFrontCamera = true;
    /**
     * FaceU render and reset calls are dropped while renderView is null. They are not queued for
     * later.
     */
    private FaceuController faceuController = new FaceuController(new FaceuListener() {
        @Override
        public void onRender(String path, RenderGiftInfo renderGiftInfo, boolean resume, int duration) {
            if (HardLiveActivity.this.renderView != null) {
                HardLiveActivity.this.renderView.showFaceU(path, renderGiftInfo, resume, duration);
            }
        }

        @Override
        public void onReset(boolean isRelease) {
            if (HardLiveActivity.this.renderView != null) {
                HardLiveActivity.this.renderView.dismissFaceU(isRelease);
            }
        }
    });

    // ogre3D控制器
    private Ogre3DController ogreController = new Ogre3DController();

    private boolean isMirrored = false;
    int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private int frameRate = 0;
    private int frameCount2 = 0;
    boolean isDestroyed = false;
    private boolean isStopping = false;

    ScreenBroadcastReceiver screenReceiver = new ScreenBroadcastReceiver();

    public boolean frontCamera = true;

    private String liveLabelText = "";

    public int previewWidthLarge = 504;
    public int previewHeightLarge = 896;
    public int designWidth = 750;
    public int designHeight = 668;
    private int liveWidth = 360;
    private int liveHeight = 640;
    private int rotation = 0;
    private boolean isFlashOn = false;

    private List<Camera.Size> supportedSizes = null;

    private boolean isPreviewing = false;

    boolean faceuEnabled = false;

    float beautySmooth = 0;
    float beautyTone = 0f;
    private float beautyFilterLevel = 0.7f;
    private float beautyEyeLevel = 0f;

    boolean isAudioEnabled = true;

    private Bitmap backgroundBitmap = null;
    /**
     * 800 * 1024 = 819,200.
     */
    int audioBufferSize = 800 * 1024;
    private AtomicBoolean isAudioRunning = new AtomicBoolean(false);
    private boolean isRecordPaused = false;
    private UIControl uiControl = null;


    private int fps = LIMIT_6;
    private int audioCreateFlag = 0;
    private int audioChannels = 1;
    private AtomicBoolean isEncoding = new AtomicBoolean(false);
    private AtomicBoolean audioRecording = new AtomicBoolean(false);


    private String currentKtvPath = null;
    private boolean isKtvPlaying = false;

    int extraOffset = 0;

    private static final float[][] effectParams;

    private ControlInterf controlCallback = new ControlInterf() {

        // Control errors are reported as handled without any further action.
        public boolean onCtrlError(final int what, final int extra) {
            return true;
        }

        public boolean onCtrlIsCanStart() {
            return true;
        }

        public void onCtrlSubtileInfo(final int first, final int second, final int third, final int fourth) {

        }

        public boolean onCtrlInfo(final int what, final int extra) {
            switch (what) {
                // On a KTV error the player is notified first, then playback stops. Only extra
                // values -1 to -5 get a named reason in the log. Any other value logs just " ktv
                // ".
                case 66: {
                    if (musicPlayer != null) {
                        musicPlayer.notifyPlayError(currentKtvPath);
                    }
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
                // On KTV completion the same track is started again, but only while capturing is
                // set. This loops the track until capture stops.
                case 67: {
                    if (musicPlayer != null) {
                        musicPlayer.notifyPlayComplete(currentKtvPath);
                    }
                    // The path is copied into a local before stopKtv, so the restart uses the
                    // track that just completed.
                    String tmpKtvPath = currentKtvPath;
                    stopKtv();
                    if (capturing.get()) {
                        startKtv(tmpKtvPath);
                    }
                }
                break;
            }
            // Every info code is reported as handled, including codes with no case here.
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

    private audio_cap_interf norraTroCallback = new audio_cap_interf() {
        public int onCapAAC(final ByteBuffer buffer, final int size, final long extra, final int extra_len) {
            if (aacRecorder != null && isAudioRunning.get() && !isRecordPaused) {
                // When the stream is mono and extra_len is 1, the callback returns early. The
                // frame is neither recorded nor sent to liveKit.
                if (audioChannels == 1 && extra_len == 1) {
                    return 0;
                }
                final int flag = aacRecorder.onCapAAC(buffer, 0, size, extra, extra_len);
                // When the recorder returns 3, the extra data last stored by onExtraReady is
                // handed to it again. Nothing happens if onExtraReady has not run yet.
                if (flag == 3) {
                    if (aacRecorder != null) {
                        if (audioBuffer != null) {
                            aacRecorder.set_extra(audioBuffer, extraOffset);
                        }
                    }
                }
            }
            if (liveKit != null) {
                // Same mono and extra_len 1 filter as the recorder path. It applies when no
                // recorder is active.
                if (extra_len == 1 && audioChannels == 1) {
                    return 0;
                }
                if (buffer != null) {
                    // audioBuffer2 grows to the largest size seen so far. It starts at 1 byte and
                    // is never shrunk.
                    if (audioBuffer2.length < size) {
                        audioBuffer2 = null;
                        audioBuffer2 = new byte[size];
                    }
                    buffer.get(audioBuffer2, 0, size);
                    if (audioBuffer2 != null) {
                        liveKit.transportEncode(audioBuffer2, size, 0, extra);
                    }
                    // Restores the position that get() advanced, so the caller still sees the
                    // whole buffer.
                    buffer.rewind();
                }
            }
            return 0;
        }

        // Keeps a reference to the extra data and its length. onCapAAC passes both back to the
        // recorder when it returns 3.
        public int onExtraReady(final ByteBuffer extra, final int len) {
            audioBuffer = extra;
            extraOffset = len;
            return 0;
        }

        public int onErr(final int err) {
            // Only -1 produces a user-facing message about missing audio permission. Other error
            // codes are ignored.
            if (err == -1) {
                ToastUtils.showToast(HardLiveActivity.this, StringUtils.getString(R.string.live_audio_unauthorized));
            }
            return 0;
        }
    };

    /**
     * This 1-byte buffer is a placeholder. The first audio frame larger than 1 byte replaces it.
     */
    byte[] audioBuffer2 = new byte[1];
    int retryCount = 0;
    boolean isRunning = false;
    private Timer progressTimer = null;
    private TimerTask progressTask = null;
    BaseEsAACRecord aacRecorder = null;
    String recordPath = null;
    boolean isPublishing = false;
    boolean isAudioEnabled2 = true;

    private BaseEsAACRecord.recrod_listen recordListener = new BaseEsAACRecord.recrod_listen() {
        public void onRecordComplete() {
            // The recorder is reset before the pause flag is cleared. The music player is told
            // about the finished recording only in mode 2. The panels are hidden in every mode.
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
            // Errors get the same reset as completion but keep the pause flag and leave the panels
            // as they are.
            stopRecordAndReset();
        }
    };

    private int recordSampleRate = SAMPLE_RATE;

    private IVideoRecordListener recordListener2 = null;

    AtomicBoolean isMuted = new AtomicBoolean(false);

    private IVideoRecordListener videoRecordListener = new IVideoRecordListener() {
        public int onFlag(final int flag) {
            return 0;
        }

        @Override
        public void onCapEs(final ByteBuffer buffer, final int length, final long extra1, long extra2, final int type) {
            if (liveKit != null && buffer != null) {
                long pts = System.currentTimeMillis();
                // Use the encoder's timestamp only if it is not ahead of the wall clock and at
                // most 1000 ms behind it; otherwise use the current time. For example, with now =
                // 10,000 and extra2 = 9,400, pts is 9,400. With extra2 = 8,500 or 10,200, pts is
                // 10,000.
                if (extra2 <= pts && pts - extra2 <= 1000) {
                    pts = extra2;
                }
                // tempBuffer is reused across frames and only grows. It starts at 1 byte, so the
                // first frame reallocates it to that frame's length, and it never shrinks
                // afterwards.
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
                // get() moved the buffer's position forward by length bytes. Rewinding lets the
                // owner of the buffer read the same data again.
                buffer.rewind();
            }
        }

        @Override
        public void onError(final int err) {

        }

        public void onEof() {
        }
    };

    byte[] tempBuffer = new byte[1];
    LiveCloudConfig cloudConfig = null;
    int frameCount = 0;
    String coverImage = "";
    String currentTopic = "";
    String serverToken = "";
    String contents = "";
    double latitude = 0;
    double longitude = 0;
    boolean canShare = false;
    int currentLinkState = 0;

    boolean isLinked = false;

    private boolean isJumpToPk = true;

    private boolean isDefaultLabelMode = false;

    private LiveRelayInfo relayInfo = new LiveRelayInfo();
    boolean isAudioMuted = false;

    boolean canLocation = false;
    String prevCoverImage = "";

    boolean isPaused = false;

    boolean isPkEnded = false;

    private SyncPull.OnSyncPullListener syncPullListener = new SyncPull.OnSyncPullListener() {
        @Override
        public void onSyncPull(SyncPullBean msg) {
            // Messages that arrive after destruction are ignored.
            if (isDestroyed) {
                return;
            }
            if (msg.msg != null && msg.msg.link_pk != null && linkPkAnchorManager != null) {
                // PK messages are dropped unless their key matches the current relay title. This
                // keeps messages for other rooms from affecting this one.
                if (relayInfo == null || !relayInfo.title.equals(msg.key)) {
                    return;
                }
                final LinkPkGetPkInfoBean pkBean = msg.msg.link_pk;

                boolean isEnd = false;
                // A new_status of 5 marks the PK as ended, whatever status says.
                if (pkBean.getNew_status() == 5) {

                    isEnd = true;
                }

                // Status 1 starts the PK only after isValidPkInfo accepts the bean. When status is
                // 4 and the PK has ended, onPkFinish runs twice: first with true here, then with
                // false below.
                switch (pkBean.getStatus()) {
                    case 1:
                        if (linkPkAnchorManager != null) {
                            if (linkPkAnchorManager.isValidPkInfo(pkBean, "pk-syncpull-ready")) {
                                linkPkAnchorManager.onPkReady(pkBean, true);
                            }
                        }
                        break;
                    case 4:
                        if (isEnd) {
                            linkPkAnchorManager.onPkFinish(pkBean, true);
                        }
                        break;
                }
                if (isEnd) {

                    linkPkAnchorManager.onPkFinish(pkBean, false);
                }
            }
        }
    };

    private AtomicBoolean isSyncing = new AtomicBoolean(true);}
