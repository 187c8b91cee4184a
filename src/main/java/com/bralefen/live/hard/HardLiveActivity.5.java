package com.bralefen.live.hard;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.engine.logfile.LogManager;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.CreateAuthorBeanHelper;
import com.bralefen.bean.feed.ReplayFeed;
import com.bralefen.bean.wallet.WalletBean;
import com.bralefen.detail.gift.RenderGiftInfo;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.dialog.ktv.DialogMVStopTips;
import com.bralefen.dynamicloader.DynamicLoaderMgr;
import com.bralefen.faceu.ILiveFaceu;
import com.bralefen.finish.bean.LiveAchievementBean;
import com.bralefen.finish.manager.LiveStopManager;
import com.bralefen.gift.MountsManager;
import com.bralefen.gift.anim.AnimCaptureCallback;
import com.bralefen.gift.anim.EffectAnimCallback;
import com.bralefen.hjtai.LiveProomMananger;
import com.bralefen.kmusic.helper.KMusicPlayer;
import com.bralefen.kmusic.helper.MusicPlayerDelegate;
import com.bralefen.live.BaseCameraPreviewFragment;
import com.bralefen.live.LiveFragment;
import com.bralefen.live.NewEndFragment;
import com.bralefen.live.info.LiveRelayInfo;
import com.bralefen.main.BanFinish;
import com.bralefen.main.prepare.CreateRecorderSession;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.NetWorkBean;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.StringRequest;
import com.bralefen.ogre.Ogre3DController;
import com.bralefen.secretlive.SecretLiveBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.LogUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video_render.IVideoRenderViewInterface;
import com.bralefen.wallet.MyWalletCache;
import com.lidroid.xutils.BaseBean;
import com.prinono.zego.lianmaipk.LianmaiPkController;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManager;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManagerProvider;
import com.prinono.zego.lianmaipk.callback.LianmaiPkVideoCoverController;
import com.prinono.zego.lianmaipk.callback.LianmaiPkVideoCoverManager;
import com.welsatix.effect.MTDrawVideoEffect;
import com.qihoo.livecloud.livekit.api.QHVCLiveKitAdvanced;
import com.qihoo.livecloud.livekit.api.QHVCMediaSettings;
import com.qihoo.livecloud.livekit.api.QHVCRecorderCallBack;
import com.seldavel.UIControl;
import com.utils.base.BaseEsAACRecord;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HardLiveActivity extends BaseFragmentActivity implements WeakHandler.IHandler, ILiveFaceu, MountsManager.MountCallBack, MusicPlayerDelegate, BanFinish.BanFinishCallBack, MyWalletCache.GetMyWalletListener, LianmaiPkManager, LianmaiPkManagerProvider, LianmaiPkVideoCoverManager, MTDrawVideoEffect.DrawVEffectListener {
    private static final String TAG;

    public static final int TYPE_DEFAULT = 1;

    public static final int STATE_IDLE = 0x0;
    public static final int STATE_PREPARING = 0x1;
    public static final int STATE_STARTING = 0x2;
    public static final int STATE_LIVE = 0x3;
    public static final int STATE_PAUSED = 0x4;
    public static final int STATE_STOPPED = 0x6;

    public static final int MAX_LINK_COUNT = 5;

    public static final int CODE_NEGATIVE_ONE = -1;

    public static final int CODE_NEGATIVE_TWO = -2;

    public static final int CODE_ZERO = 0;

    public static final int CODE_ONE = 1;

    public static final int CODE_TWO = 2;

    public static final int LAYOUT_TWO = 2;
    public static final int REQUEST_CODE_1001 = 1001;
    public static final int REQUEST_CODE_12001 = 12001;

    private int liveMode = TYPE_DEFAULT;
    private int hardLiveMode = -1;
    private DisplayMetrics displayMetrics = null;

    private CustomDialogNew customDialog;

    /**
     * Message codes used in this class: 1 carries SDK state changes and 2 carries screenshots.
     */
    private WeakHandler handler = new WeakHandler(this);
    private Ogre3DController ogreController = new Ogre3DController();


    private boolean isMirrored = false;


    public static boolean debugEnabled;

    int cameraId = 1;

    boolean isDestroyed = false;
    ScreenBroadcastReceiver screenReceiver = new ScreenBroadcastReceiver();

    public boolean frontCamera = true;
    private QHVCLiveKitAdvanced liveKit;
    public int previewWidthLarge = 504;
    public int previewHeightLarge = 896;
    public int designWidth = 750;
    private boolean isFlashOn = false;
    private boolean isPreviewing = false;
    boolean isAudioEnabled = true;
    /**
     * 800 * 1024 = 819,200. configureMediaSettings passes this value to setBitrate.
     */
    int audioBufferSize = 800 * 1024;
    /**
     * Checked by releaseRecorder to decide whether recording must be stopped first.
     */
    private AtomicBoolean isAudioRunning = new AtomicBoolean(false);
    private UIControl uiControl = null;
    int extraOffset = 0;
    byte[] audioBuffer2 = new byte[1];
    boolean isRecording = false;
    BaseEsAACRecord aacRecorder = null;
    AtomicBoolean isMuted = new AtomicBoolean(false);

    int frameCount = 0;
    String contents = "";
    private KMusicPlayer musicPlayer;
    private String ktvFilePath;
    private LiveRelayInfo relayInfo = new LiveRelayInfo();
    boolean isAudioMuted = false;
    boolean canLocation = false;
    String prevCoverImage = "";

    boolean isPkEnded = false;

    SecretLiveBean secretLiveBean;

    BaseCameraPreviewFragment cameraPreviewFragment;
    LiveFragment liveFragment;
    NewEndFragment endFragment;

    private LianmaiPkVideoCoverManager lianmaiPkVideoCoverManager;

    boolean norraTroStarted = false;
    private IVideoRenderViewInterface renderView;



    private boolean isInvitePending = false;

    /**
     * Stops the render view's recording without saving (false), then resets the AAC recorder so it
     * can be used again. Either part is skipped when its object is null.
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
     * The recording is stopped only while isAudioRunning is set. The recorder is nulled after
     * release, so a second call does nothing.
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
     * Creates the live kit lazily, then routes every state change through the handler as message
     * what = 1, with eventCode in arg1, errorCode in arg2 and the boxed state in obj. The handler
     * must match these slots, and it handles the event on its own thread rather than inside the
     * SDK callback.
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
            public void onEncodedMessage(int i, int i1, ByteBuffer byteBuffer, int i2, long l) {

            }
        });
    }


    /**
     * Teardown order matters. Audio capture is stopped and released before the stream, and the
     * state callback is detached before stop() so teardown feeds no more state messages to the
     * handler. liveKit is nulled after release so later calls skip this block and
     * initStateCallback builds a fresh kit.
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
        // Requires liveKit to be non-null, so it must run after initStateCallback. All four
        // formats are set to 0.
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
     * Does nothing before the preview fragment exists. Otherwise it reports the stop with socket
     * status "1" and the current viewer count.
     */
    @Override
    public void onBanned() {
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
        lianmaiPkVideoCoverManager.unbindController(getPkController());
    }

    @Override
    public void unbindController(LianmaiPkController lianmaiPkController) {
        lianmaiPkVideoCoverManager.unbindController(lianmaiPkController);
    }

    /**
     * Income is stored as a string in relayInfo.status. The description is updated only when the
     * preview fragment exists. walletBean and its account are used without a null check.
     */
    @Override
    public void onWalletLoaded(WalletBean walletBean) {
        if (relayInfo != null) {
            relayInfo.status = String.valueOf(walletBean.account.getIncome());
        }
        if (cameraPreviewFragment != null && relayInfo != null && !TextUtils.isEmpty(relayInfo.status)) {
            cameraPreviewFragment.setDescription(walletBean.account.datetime, relayInfo.status);
        }
    }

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
        faceuController.reset();
    }

    /**
     * Reports false when there is no faceu controller.
     */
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
            faceuController.stopRender();
    }

    @Override
    public void playRenderGift(RenderGiftInfo giftInfo, EffectAnimCallback listener, AnimCaptureCallback animCaptureCallback) {
        if (ogreController != null)
            ogreController.playGift(giftInfo, listener, animCaptureCallback, isMirrored);
    }

    /**
     * Delivered on the main thread by EventBus. Nothing is shown when liveMode is -1 or
     * hardLiveMode is not 2. Network states 0, -1 and 1 show the poor-network toast, 2 and 3 the
     * mobile-network toast, and 4 the wifi toast. Unknown states are ignored.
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
                        // While dynamic downloads are unfinished, the wifi toast waits 3000 ms. It
                        // is dropped if the activity is finishing by then.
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
     * Network type 0 shows the connection-failed toast, and types 2, 3 and 5 show the
     * mobile-network toast. All other types stay silent.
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
     * Fire-and-forget GET with liveid from relayInfo.title. Success and failure are both ignored.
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
        String strURL = "http://" + HttpConstant.HOST + "/live/pause";
        final StringRequest request = new StringRequest(0, strURL, listener);
        request.addGetParameter("liveid", relayInfo.title);
        HttpClient.addRequest(request);
    }

    /**
     * GET request (method 0) with liveid taken from relayInfo.title. A successful response does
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

            // Only errno 1505 reacts. After 200 ms the live is ended with the finish page, unless
            // destroyed is set by then. Every other failure is ignored.
            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                if (errno == 1505) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (destroyed)
                                return;
                            LogManager.getInstance().writeLog("HardLiveSurfaceViewActivity NetRequestResumeLiveNew onFailure errno == 1505");
                            finishWithReplay();
                        }
                    }, 200);
                }
            }
        };
        String strURL = "http://" + HttpConstant.HOST + "/live/resume";
        final ModelRequest request = new ModelRequest<>(0, strURL, listener);
        request.addGetParameter("liveid", relayInfo.title);
        HttpClient.addRequest(request);
    }


    private void refreshWallet() {
        MyWalletCache.getInstance().refreshWallet();
    }

    /**
     * Any switch-stream phase still at its START state is moved to FINISHED, so the fragment is
     * not left mid-switch. The live then ends through finishWithReplay().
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
     * The bitmap reaches the handler as message what = 2 with the bitmap in obj. Nothing happens
     * without a render view.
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

    public void toggleMute() {
        if (cameraPreviewFragment == null)
            return;
        if (isAudioMuted) {
            cameraPreviewFragment.setMuteState(true);
            if (uiControl != null) {
                uiControl.setMute(false);
            }
        } else {
            cameraPreviewFragment.setMuteState(false);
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

    /**
     * Always the same file name under the app file dir, so each new cover replaces the previous
     * one.
     */
    public static String getCoverPath() {
        return FileUtils.getFileDir() + File.separator + "living_cover.jpg";
    }

    /**
     * The render view sees every key first. The two zoom keys return true so super never handles
     * them; all other keys fall through to super.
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

    public boolean isPkActive() {
        return isCameraAvailable();
    }

    /**
     * resultCode 0 stops the session with reason 1; any other code uses reason 2. The viewer count
     * is read before the fragment fields are nulled, because the stop request after the swap still
     * needs it. Without a preview fragment the method returns before the end page is shown or the
     * stop request is sent.
     */
    public void endLiveToAdmin(int resultCode) {
        if (resultCode == 0) {
            stopLiveSession(1);
        } else {
            stopLiveSession(2);
        }
        if (isInvitePending) {
            LogManager.getInstance().writeLog(TAG + ",EndLiveEnterAdminFrag(" + resultCode + ") stopLianmai()");
            stopLianmai2();
        }
        closeFlash();
        if (cameraPreviewFragment == null)
            return;
        int viewCount = cameraPreviewFragment.getViewerCount();
        cameraPreviewFragment.switchCamera();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(liveFragment);
        endFragment = NewEndFragment.newInstance(resultCode);
        ft.add(R.id.rl_main, endFragment);
        endFragment.setActivity(HardLiveActivity.this);
        // commitAllowingStateLoss lets the fragment swap go through even after the activity state
        // has been saved.
        ft.commitAllowingStateLoss();
        liveFragment = null;
        cameraPreviewFragment = null;

        stopLiveWithReason(viewCount, "1");
    }

    /**
     * Sends the stop request with relayInfo.title as the live id. All three callbacks are empty,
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
        LiveStopManager.getInstance().requestStopLive(count, relayInfo.title, socketStatus, listener);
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

    /**
     * Falls back to the frontCamera field when no render view exists.
     */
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
     * isPkEnded is set even when there is no preview fragment. Everything else, including
     * finish(), runs only while cameraPreviewFragment exists. The stats must be read and the
     * finish page opened before endLive(), because endLive() nulls cameraPreviewFragment.
     */
    public void finishWithReplay() {
        isPkEnded = true;
        if (cameraPreviewFragment != null) {
            int v = cameraPreviewFragment.getViewerCount();
            long validTime = cameraPreviewFragment.getElapsedTime();
            ReplayFeed feed = new ReplayFeed();
            feed.duration = v;
            feed.relateid = relayInfo.title;
            feed.praises = cameraPreviewFragment.getFollowerCount();
            feed.watches = cameraPreviewFragment.getLikeCount();
            feed.author = CreateAuthorBeanHelper.create(false);
            ActivityJumpUtils.jumpLiveFinishActivity(this, feed, validTime, secretLiveBean != null && secretLiveBean.isTicketSecretLive(), cameraPreviewFragment.getBitrate(), ktvFilePath);
            if (secretLiveBean != null && secretLiveBean.isSecretLive()) {
                EventAgentWrapper.onSecretLiveEvent(BaseApplication.getContext(), secretLiveBean.getSecretEvent(), UserUtils.getUserId(), Build.MODEL,feed.duration);
            }
            endLive("1");
            setResult(liveMode);
            finish();
            // Called after finish() so the activity closes without an exit animation.
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Same flow as finishWithReplay(), except that content is passed on to the finish page.
     */
    public void finishWithReplayDialog(String content) {
        isPkEnded = true;
        if (cameraPreviewFragment != null) {
            int viewCount = cameraPreviewFragment.getViewerCount();
            long validTime = cameraPreviewFragment.getElapsedTime();
            ReplayFeed feed = new ReplayFeed();
            feed.duration = viewCount;
            feed.relateid = relayInfo.title;
            feed.praises = cameraPreviewFragment.getFollowerCount();
            feed.watches = cameraPreviewFragment.getLikeCount();
            feed.author = CreateAuthorBeanHelper.create(false);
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
     * The lianmai link is stopped before the stream session, and gift effects are stopped after
     * it. The fragment removal is skipped while finishing, but both fields are still nulled.
     * Repeat calls then return early and send no second stop request.
     */
    public void endLive(String socketStatus) {
        if (isInvitePending) {
            LogManager.getInstance().writeLog(TAG + ",EndLive() stopLianmai()");
            stopLianmai2();
        }
        stopLiveSession(0);
        closeFlash();
        if (renderView != null) {
            renderView.stopGiftEffect3D();
            renderView.stopGiftBuff3D();
        }

        if (cameraPreviewFragment == null)
            return;
        // Read before cameraPreviewFragment is nulled below.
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

    /**
     * Resets liveMode to TYPE_DEFAULT before exiting.
     */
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
     * Any earlier dialog is dismissed first, and a failing dismiss is ignored. The dismiss
     * listener clears the field so a closed dialog is never reused. Only hardLiveMode 2 fills in
     * the text and reacts on confirm or cancel. Cancel always dismisses the dialog, whatever the
     * mode.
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
            public void onConfirm() {
                switch (hardLiveMode) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                        EventAgentWrapper.onEvent(HardLiveActivity.this, Events.CLOSE_LIVE_CONFIRM);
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
            public void onCancel() {
                switch (hardLiveMode) {
                    case 0:
                        break;
                    case 1:
                        break;
                    case 2:
                        EventAgentWrapper.onEvent(HardLiveActivity.this, Events.CLOSE_LIVE_CANCEL);
                        break;
                }
                if (customDialog != null) {
                    customDialog.dismiss();
                }
            }

            @Override
            public void onTrigger(Object result) {

            }
        });
        customDialog.show();
    }
}
