package com.bralefen.live.hard;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.engine.logfile.LogManager;
import com.bralefen.R;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.camera.CameraHelper;
import com.bralefen.effvideo.LocalVideoInfo;
import com.bralefen.effvideo.LocalVideoManager;
import com.bralefen.faceu.ILiveFaceu;
import com.bralefen.gift.MountsManager;
import com.bralefen.hjtai.LiveProomMananger;
import com.bralefen.hjtai.LiveProomUtils;
import com.bralefen.jni.FacePoints;
import com.bralefen.kmusic.helper.KMusicPlayer;
import com.bralefen.kmusic.helper.MusicPlayerDelegate;
import com.bralefen.link.LinkPkAuchorManager;
import com.bralefen.live.BaseCameraPreviewFragment;
import com.bralefen.live.LiveFragment;
import com.bralefen.live.info.LiveRelayInfo;
import com.bralefen.main.BanFinish;
import com.bralefen.main.prepare.CreateRecorderSession;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.secretlive.SecretLiveBean;
import com.bralefen.utils.HeadSetReceiver;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video_render.IVideoRecordListener;
import com.bralefen.video_render.IVideoRenderViewInterface;
import com.bralefen.wallet.MyWalletCache;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManager;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManagerProvider;
import com.prinono.zego.lianmaipk.callback.LianmaiPkVideoCoverManager;
import com.welsatix.effect.MTDrawVideoEffect;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloudrefactor.hostin.main.HostInCallback;
import com.seldavel.UIControl;
import com.utils.base.BaseEsAACRecord;
import com.utils.base.UrlAttr;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Activity that hosts the camera preview and live fragments, reacts to recorder and link events
 * delivered through a WeakHandler, and drives audio capture and KTV playback through UIControl and
 * local recording through BaseEsAACRecord.
 */
public class HardLiveActivity extends BaseFragmentActivity implements WeakHandler.IHandler, ILiveFaceu, MountsManager.MountCallBack, MusicPlayerDelegate, BanFinish.BanFinishCallBack, MyWalletCache.GetMyWalletListener, LianmaiPkManager, LianmaiPkManagerProvider, LianmaiPkVideoCoverManager, MTDrawVideoEffect.DrawVEffectListener {
    public static boolean debugEnabled;
    private static final String TAG;
    /*
     * 动态码率调整的开关
     */
    private static boolean adjustDataRateSwitch;
    public static final int TYPE_DEFAULT = 1;
    private static int sampleRate;
    private static int effectMode;
    private static float sScaleX;
    private static float defaultVolumeLeft;
    private static float defaultVolumeRight;
    public static final int CODE_NEGATIVE_ONE = -1;
    public static final int CODE_NEGATIVE_TWO = -2;
    public static final int RESULT_OK = 0;
    public static final int CODE_ONE = 1;
    // rows of room size, pre delay, feedback, gain 0, gain 1 for presets 2..5
    private static final float[][] effectParams;

    ByteBuffer audioBuffer;

    private LinkPkAuchorManager linkPkAnchorManager;

    private LianmaiPkVideoCoverManager lianmaiPkVideoCoverManager;

    BaseCameraPreviewFragment cameraPreviewFragment;
    LiveFragment liveFragment;
    RelativeLayout rootLayout;
    SecretLiveBean secretLiveBean;
    private KMusicPlayer musicPlayer;
    private boolean isNormalStart;
    private IVideoRenderViewInterface renderView;
    private CreateRecorderSession recorderSession;
    private String channelId;

    private int liveMode = 1;

    /**
     * These are 800*1024, 400*1024 and 2048*1024. minBitrate and bitrateLow bound the adaptive
     * value in handleMessage.
     */
    private int bitrateHigh = 819200;
    private int minBitrate = 409600;
    private int bitrateLow = 2097152;
    int cameraId = 1;
    private int frameRate = 0;
    private int frameCount2 = 0;

    ScreenBroadcastReceiver screenReceiver = new ScreenBroadcastReceiver();

    public int previewWidthLarge = 504;
    public int previewHeightLarge = 896;

    boolean faceuEnabled = false;

    float beautySmooth = 0.0f;
    float beautyTone = 0.0f;
    private float beautyFilterLevel = 0.7f;
    private float beautyEyeLevel = 0.0f;

    /**
     * Despite the name, this holds the live bitrate passed to startLive and setHardLiveBitrate.
     */
    int audioBufferSize = 819200;
    private AtomicBoolean isAudioRunning = new AtomicBoolean(false);
    private boolean isRecordPaused = false;
    private UIControl uiControl = null;
    private int fps = 6;
    private int audioCreateFlag = 0;
    private int audioChannels = 1;
    private AtomicBoolean isEncoding = new AtomicBoolean(false);
    private AtomicBoolean audioRecording = new AtomicBoolean(false);
    private String currentKtvPath = null;
    private boolean isKtvPlaying = false;
    int extraOffset = 0;
    int retryCount = 0;
    boolean headsetPlugged = false;
    private Timer progressTimer = null;
    private TimerTask progressTask = null;
    BaseEsAACRecord aacRecorder = null;
    String recordPath = null;
    private int recordSampleRate = 44100;
    private IVideoRecordListener recordListener2 = null;
    int frameCount = 0;
    private LiveRelayInfo relayInfo = new LiveRelayInfo();
    boolean isLiveStarted = false;
    boolean isLivePaused = false;
    String liveTitle = "";
    boolean isLandscape = false;
    boolean isMuted = false;
    PhoneStatReceiver phoneStatReceiver = new PhoneStatReceiver();
    boolean isPhoneCalling = false;
    boolean isScreenLocked = false;
    int retryTimes = 0;
    AtomicBoolean isReleased = new AtomicBoolean(false);
    ArrayList<LocalVideoInfo> localVideoList = new ArrayList<>();
    private boolean isInvitePending = false;
    boolean isLinkStarted = false;
    private boolean isPendingQuit = false;
    private boolean isAutoReconnect = true;
    LiveCloudConfig liveCloudConfig = null;

    /**
     * The callback is removed from the HostInCallback singleton, which outlives this activity. The
     * music controller is detached before the player reference is dropped.
     */
    private void releaseResources() {
        if (hostInCallback != null) {
            HostInCallback.getInstance().removeCallBack(hostInCallback);
            hostInCallback = null;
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
            musicPlayer.setMusicController((KMusicPlayer.KMusicController) null);
            musicPlayer = null;
        }
    }

    @Override
    public void onBackPressed() {
        // A back press first pops a fragment. With no camera preview it exits with result 1.
        // Otherwise it asks for confirmation before ending the live.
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

    public void exitWithResult() {
        // liveMode becomes the activity result code. -1 and -2 also show an error toast before
        // finishing.
        setResult(liveMode);
        if (liveMode == CODE_NEGATIVE_ONE) {
            ToastUtils.showToast(this, StringUtils.getString(R.string.live_camera_cant_open));
        } else if (liveMode == CODE_NEGATIVE_TWO) {
            ToastUtils.showToast(this, StringUtils.getString(R.string.live_render_adapt_error));
        }
        finish();
        overridePendingTransition(0, R.anim.push_up_out);
    }

    @Override
    public void finish() {
        // debugEnabled is static, so it is cleared here to keep it from carrying over to the next
        // instance.
        if (debugEnabled) {
            debugEnabled = false;
        }
        super.finish();
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                break;
            case 1001:// faceU error
                LogManager.getInstance().e("faceU, MSG_FACEU_ERROR");
                LivingLog.log("xyz-igift", "MSG_FACEU_ERROR");
                if (faceuController != null) {
                    faceuController.onError();
                }
                break;
            case 12001:
                handleTimeout();
                break;
            case 1: {// recorder event: code in arg1, value in arg2
                int eventCode = msg.arg1;
                int eventValue = msg.arg2;
                switch (eventCode) {
                    case -200:
                        ToastUtils.showToast(this, StringUtils.getString(R.string.live_please_open_app_sound_record_permission), true, true);
                        break;
                    case 12:
                        ToastUtils.showToast(this, StringUtils.getString(R.string.live_push_stream_effect_poor), true, true);
                        break;
                    case 2:
                    case 3:
                    case 6:
                    case 1000:
                        onStreamError(eventCode, eventValue);
                        break;
                    case 7://连接成功
                        LogManager.getInstance().writeLog(TAG + "QHVCRecorderCallBack.EVENT_CODE.EVENT_STREAM_CONNECT" + " isLianmaiState = " + isInvitePending);
                        if (isInvitePending) {
                            LivingLog.e(LiveProomUtils.TAG, String.format("EVENT_STREAM_CONNECT isLianmaiState:true"));
                            LogManager.getInstance().writeLog(TAG + ",QHVCRecorderCallBack.EVENT_CODE.EVENT_STREAM_CONNECT stopLianmai()");
                            // isNormalStart is cleared right after use, so switchLinkState runs at
                            // most once for each time it is set.
                            if (isNormalStart) {
                                boolean isProom = liveFragment != null && (liveFragment.getPlayState() == LiveProomMananger.State.STATE_EXIT_SWITCH_STREAM_START ||
                                        liveFragment.getPlayState() == LiveProomMananger.State.STATE_EXIT_SWITCH_STREAM_FINISHED);
                                LivingLog.e(LiveProomUtils.TAG, String.format("switchStreamRequest sn:%s,isProom:%b", relayInfo.sn, isProom));
                                linkPkAnchorManager.switchLinkState(relayInfo.sn, false, isProom);
                                isNormalStart = false;
                            }
                            stopLianmai();
                            isPendingQuit = true;
                            if (liveFragment != null && (liveFragment.getPlayState() == LiveProomMananger.State.STATE_EXIT_SWITCH_STREAM_START)) {
                                LivingLog.e(LiveProomUtils.TAG, String.format("EVENT_STREAM_CONNECT isLianmaiState:true"));
                                // Resets view 0 to the rectangle (0, 0, frameRate, frameCount2),
                                // the same pair that addLiveView takes.
                                renderView.setViewLayout(0, new Rect(0, 0, frameRate, frameCount2));
                            }
                        } else {
                            LivingLog.e(LiveProomUtils.TAG, String.format("EVENT_STREAM_CONNECT isLianmaiState:false"));
                            // The view is added only when either of the two sizes is still 0;
                            // otherwise the existing layout is kept.
                            if (frameCount2 == 0 || frameRate == 0) {
                                addLiveView(frameRate, frameCount2);
                            }
                            if (renderView != null) {
                                // audioBufferSize is the clamped bitrate from case 101, or 819200
                                // before any adjustment arrives.
                                renderView.startLive(videoRecordListener, audioBufferSize);
                            }
                            uploadLiveInfo();
                        }

                        // This runs after both START checks above, so they still see the START
                        // state before it is moved to FINISHED.
                        if (liveFragment != null && (liveFragment.getPlayState() == LiveProomMananger.State.STATE_EXIT_SWITCH_STREAM_START)) {
                            liveFragment.setPlayState(LiveProomMananger.State.STATE_EXIT_SWITCH_STREAM_FINISHED);
                        }
                        break;
                    case 101:// adaptive bitrate
                        if (adjustDataRateSwitch) {// 动态码率
                            // bitrateHigh keeps the raw reported value even while linking; only
                            // the clamped copy goes to the renderer.
                            bitrateHigh = eventValue;
                            if (!isInvitePending) {// 没有开启连麦
                                // 处理提供的比特率
                                audioBufferSize = bitrateHigh;
                                // The clamp bounds are [minBitrate, bitrateLow], so bitrateLow is
                                // the upper bound. For example, 3000000 becomes 2097152, 300000
                                // becomes 409600, and 1000000 is kept.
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
            case 2: {// preview bitmap
                Bitmap bmp = (Bitmap) msg.obj;
                if (cameraPreviewFragment != null && bmp != null) {
                    cameraPreviewFragment.setPreviewBitmap(bmp);
                }
                break;
            }
            case 11://接收到服务器返回的mGetSnCode
                // Both the sn success and sn failure paths turn auto reconnect back on.
                isAutoReconnect = true;
                channelId = recorderSession.getSn();
                if (!TextUtils.isEmpty(channelId)) {
                    LogManager.getInstance().writeLog(TAG + " 连麦 sn CreateRecorderSession.GET_CODE" + " mLianmaiSN = " + channelId);
                    startLianmai(channelId, true);
                } else {
                    ToastUtils.showToast(this, StringUtils.getString(R.string.link_sn_fail));
                }
                break;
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

    private synchronized void switchCamera(boolean callFromJS) {
        if (renderView != null) {
            renderView.switchCamera();
            // The rear camera is always unmirrored. The front camera follows the
            // "live_more_mirror_switch" preference, which defaults to false.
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

    private boolean isCameraAvailable() {
        return CameraHelper.hasCamera();
    }

    /* 美颜色调 */
    public void setBeautyTone(float toneValue) {
        // Values outside [0.05, 1.0] become 0 rather than being clamped, so 1.2 gives 0, not 1.
        // All four beauty values are sent together each time.
        if (toneValue < 0.05f || toneValue > 1.0f)
            beautyTone = 0.0f;
        else
            beautyTone = toneValue;
        if (renderView != null) {
            renderView.setBeauty(beautySmooth, beautyTone, beautyFilterLevel, beautyEyeLevel);
        }
    }

    public void setBeautySmooth(float smoothValue) {
        if (smoothValue < 0.05f || smoothValue > 1.0f)
            beautySmooth = 0.0f;
        else
            beautySmooth = smoothValue;
        if (renderView != null) {
            renderView.setBeauty(beautySmooth, beautyTone, beautyFilterLevel, beautyEyeLevel);
        }
    }

    public void setBeautyRuddy(float ruddyValue) {
        if (ruddyValue < 0.05f || ruddyValue > 1.0f)
            beautyFilterLevel = 0.0f;
        else
            beautyFilterLevel = ruddyValue;
        if (renderView != null) {
            renderView.setBeauty(beautySmooth, beautyTone, beautyFilterLevel, beautyEyeLevel);
        }
    }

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


    @Override
    public boolean isDrawVEffectEnd() {
        // Reports false when there is no faceu controller.
        if (faceuController != null)
            return faceuController.isDrawEffectEnd();
        else
            return false;
    }

    @Override
    public float[] onTransformPonits(float x, float width, float height, float left, float top, float right, float bottom, float rotateAngle, float frameAngle) {
        return FacePoints.TransformPonits(x, width, height, left, top, right, bottom, rotateAngle, frameAngle);
    }

    private int initAudioCapture() {
        if (uiControl == null) {
            uiControl = new UIControl();
            uiControl.set_listen(controlCallback);
            // Reapplies the stored volume and tone right after creation, because setScale and
            // setTone cannot reach the native side while uiControl is null.
            setScale(defaultVolumeLeft, defaultVolumeRight);
            setTone(sScaleX);
            setEffectPreset(effectMode);
            int ret = uiControl.create_ex(null, fps, audioCreateFlag);
            if (ret != 0) {
                audioRecording.set(false);
                return -1;
            }

            UrlAttr url_attr = new UrlAttr();
            UrlAttr.Url_Attr_Info attrInfo = url_attr.query_info();
            attrInfo.m_nMediaStyle = fps;
            attrInfo.m_pUrl = "audioeffect";
            url_attr.Invalid();
            uiControl.setDataSource(url_attr.getUrl(), url_attr.getAttr(), url_attr.getStartTime());
            uiControl.prepareAsync();
            // A negative wait result finishes the whole activity, not just audio.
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
     * Returns 0 on success or when capture is already running, the initAudioCapture code (-1 or
     * -2) on setup failure, and -3 when opening the capture fails.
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

        // Set before opening so a repeat call sees capture in progress. Cleared again if the open
        // fails.
        audioRecording.set(true);
        int ret;
        // KTV capture follows the device output rate and buffer size. Plain capture is fixed at
        // 44100 Hz with 960 frames, which is about 21.8 ms per buffer.
        if (isKtvPlaying) {
            // Overwrites the static sampleRate, so it always reflects the most recent capture
            // mode.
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

    private int stopAudioCapture() {
        // Calling this again is harmless: without an active capture it returns 0 and does nothing.
        if (!audioRecording.get()) {
            return 0;
        }

        audioRecording.set(false);

        if (uiControl != null) {
            uiControl.close_audio_cap();
        }

        return 0;
    }

    private int releaseAudio() {
        if (uiControl != null) {
            // After release uiControl is null, so the next startAudioCapture builds a new
            // instance.
            uiControl.release();
            uiControl = null;
        }
        return 0;
    }

    /**
     * Returns -1 for an empty path, -2 when audio capture was never created, or else beginKTV's
     * result. The progress timer starts only on success.
     */
    private int startKtv(String path) {
        if (TextUtils.isEmpty(path)) {
            return -1;
        }
        if (uiControl != null) {
            isEncoding.set(true);
            currentKtvPath = path;
            headsetPlugged = HeadSetReceiver.isHeadsetOn();
            if (headsetPlugged) {
                // Flag bits: 0x1 means a headset is plugged in. 0x2 is set only with a headset
                // while isKtvPlaying is true. Without a headset both bits are cleared.
                // setHeadsetMode builds the same bits and must stay in step with this.
                retryCount |= 0x1;
                if (isKtvPlaying) {
                    retryCount |= 0x2;
                }
            } else {
                retryCount &= ~0x1;
                retryCount &= ~0x2;
            }
            // isEncoding is set before this call and reset if it fails, so stopKtv only tears down
            // a KTV session that started.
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


    private void setKtvPaused(boolean paused) {
        if (uiControl != null) {
            if (paused) {
                uiControl.pause();
            } else {
                // Resuming uses start(), the same call that first begins playback in
                // initAudioCapture.
                uiControl.start();
            }
        }
    }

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

    private int getOutputSampleRate() {
        String outputRate;
        // AudioManager.getProperty exists from API 17. Below that, or when it returns null, the
        // defaults are 44100 Hz and 512 frames.
        if (Build.VERSION.SDK_INT >= 17) {
            AudioManager am = (AudioManager) this.getSystemService(AUDIO_SERVICE);
            outputRate = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
        } else {
            outputRate = null;
        }
        return Integer.parseInt(outputRate == null ? "44100" : outputRate);
    }

    private int getOutputFramesPerBuffer() {
        String outputSize;
        if (Build.VERSION.SDK_INT >= 17) {
            AudioManager am = (AudioManager) this.getSystemService(AUDIO_SERVICE);
            outputSize = am.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
        } else {
            outputSize = null;
        }
        return Integer.parseInt(outputSize == null ? "512" : outputSize);
    }

    /**
     * Presets 2..5 read rows 0..3 of effectParams. Each row is written as ids 6, 7, 5, 8, 9 in the
     * row's column order (room size, pre delay, feedback, gain 0, gain 1). Indexes outside 0..6,
     * or a missing uiControl, change nothing.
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


    private synchronized void setTone(float scaleX) {
        sScaleX = scaleX;
        if (uiControl != null) {
            uiControl.audSetTone(scaleX);
        }

    }

    /**
     * Values are stored only when uiControl exists, so a call made before init is lost and init
     * reapplies the previous pair. setTone stores its value in either case.
     */
    private void setScale(float left, float right) {
        if (uiControl != null) {
            defaultVolumeLeft = left;
            defaultVolumeRight = right;
            uiControl.audSetScale(left, right);
        }
    }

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

    private void notifyKtvProgress() {
        if (musicPlayer != null) {
            // Duration and position are narrowed from long to int.
            musicPlayer.notifyProgress(currentKtvPath, (int) getKtvDuration(), (int) getKtvPosition());
        }
    }

    /**
     * The progressTask null check keeps a second call from scheduling a duplicate task. The task
     * runs first at once and then every 1000 ms on the Timer's own thread, not the main thread.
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
     * A cancelled java.util.Timer cannot schedule again, so both references are dropped and
     * recreated on the next start.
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
     * The recorder is created once. If init fails it is released and nulled so a later call can
     * retry, and release is guarded because it may throw.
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
                    // aacRecorder is checked on every callback because it can be nulled after this
                    // listener was created.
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
     * Returns -100 for an empty path, a negative initRecorder code, or begin's negative result.
     * Recording is marked running only when a render view exists to feed it.
     */
    private int startRecord(String path) {
        if (TextUtils.isEmpty(path)) {
            return -100;
        }
        int initResult = initRecorder();
        if (initResult < 0) {
            return initResult;
        }
        if (aacRecorder != null && audioBuffer != null) {
            // Extra data is attached only when audioBuffer has been set.
            aacRecorder.set_extra(audioBuffer, extraOffset);
        }
        recordPath = path;
        // Records at 504x896, the preview size, and the same values are reported to
        // LocalVideoManager in stopRecord.
        final int ret = aacRecorder.begin(audioChannels, 0, previewWidthLarge, previewHeightLarge, recordSampleRate, path);

        if (ret < 0) {
            LogManager.getInstance().e(TAG + " m_record_vt.begin failed not Record,i_err = " + ret);
            isAudioRunning.set(false);
            isRecordPaused = true;
            return ret;
        }

        if (renderView != null) {
            renderView.setVideoRecordListener(recordListener2);
            renderView.startRecordVideo(1000000, 15, 1, 0);
            isAudioRunning.set(true);
            isRecordPaused = false;
        }

        return 0;
    }

    private void stopRecord() {
        isRecordPaused = true;
        // The size is published before stopping so LocalVideoManager already holds it when the
        // saved recording is handled.
        LocalVideoManager.setVideoWidth(previewWidthLarge);
        LocalVideoManager.setVideoHeight(previewHeightLarge);
        if (renderView != null) {
            LogManager.getInstance().e(TAG + "stopRecord:isSave = true");
            renderView.stopRecordVideo(true);
        }
    }

}
