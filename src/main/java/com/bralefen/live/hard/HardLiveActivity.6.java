package com.bralefen.live.hard;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.TextureView;
import android.view.View;

import com.engine.logfile.LogManager;
import com.engine.utils.JSONUtils;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.task.TaskReqBean;
import com.bralefen.detail.debuginfo.DebugInfoManager;
import com.bralefen.effvideo.LocalVideoInfo;
import com.bralefen.faceu.ILiveFaceu;
import com.bralefen.gesturemagic.manager.GestureManager;
import com.bralefen.gift.MountsManager;
import com.bralefen.hjtai.LiveProomUtils;
import com.bralefen.kmusic.bean.search.Songs;
import com.bralefen.kmusic.helper.MusicPlayerDelegate;
import com.bralefen.link.LinkPkAuchorManager;
import com.bralefen.live.BaseCameraPreviewFragment;
import com.bralefen.live.Beans;
import com.bralefen.live.InteractiveGiftManager;
import com.bralefen.live.LiveFragment;
import com.bralefen.live.info.LiveRelayInfo;
import com.bralefen.live.layout.LiveLayoutManager;
import com.bralefen.location.Location;
import com.bralefen.main.BanFinish;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.LiveTaskManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.me.realname.RealNameUnAdultActivity;
import com.bralefen.me.realname.UnApplyRealNameActivity;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.ogre.Ogre3DController;
import com.bralefen.secretlive.SecretLiveBean;
import com.bralefen.user.UserUtils;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video_render.GestureTransferInfo;
import com.bralefen.video_render.IGiftInfo;
import com.bralefen.video_render.IGiftShowListener;
import com.bralefen.video_render.IVideoRenderListener;
import com.bralefen.video_render.IVideoRenderViewInterface;
import com.bralefen.video_render.VideoRenderSurfaceViewCallback;
import com.bralefen.wallet.MyWalletCache;
import com.prinono.zego.SyncPull;
import com.prinono.zego.lianmaipk.LianmaiPkController;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManager;
import com.prinono.zego.lianmaipk.callback.LianmaiPkManagerProvider;
import com.prinono.zego.lianmaipk.callback.LianmaiPkVideoCoverManager;
import com.welsatix.effect.MTDrawVideoEffect;
import com.qihoo.livecloud.livekit.api.QHVCLiveKitAdvanced;
import com.qihoo.livecloudrefactor.hostin.main.WorkerThread;
import com.utils.base.BaseEsAACRecord;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONObject;

public class HardLiveActivity extends BaseFragmentActivity implements WeakHandler.IHandler, ILiveFaceu, MountsManager.MountCallBack, MusicPlayerDelegate, BanFinish.BanFinishCallBack, MyWalletCache.GetMyWalletListener, LianmaiPkManager, LianmaiPkManagerProvider, LianmaiPkVideoCoverManager, MTDrawVideoEffect.DrawVEffectListener {
    private static final String TAG;
    private static boolean globalLiveFlag;
    public static boolean debugEnabled = false;
    public static final int MAX_LINK_COUNT = 5;
    public static final int TYPE_DEFAULT = 1;
    public static final int CODE_NEGATIVE_ONE = -1;
    public static final int CODE_NEGATIVE_TWO = -2;
    public static final int CODE_ZERO = 0;
    public static final int CODE_ONE = 1;
    public static final int CODE_TWO = 2;
    public static final int LAYOUT_TWO = 2;

    private int liveMode = TYPE_DEFAULT;
    private int hardLiveMode = -1;
    private DisplayMetrics displayMetrics = null;
    private WeakHandler handler = new WeakHandler(this);

    BaseCameraPreviewFragment cameraPreviewFragment;
    LiveFragment liveFragment;
    SecretLiveBean secretLiveBean;
    private String liveCategory;
    private ArrayList<String> liveLabels;

    private boolean enabled = true;
    /**
     * 1024 * 800 = 819200.
     */
    private int bitrateHigh = 1024 * 800;

    protected LiveLayoutManager layoutManager = new LiveLayoutManager();
    private Ogre3DController ogreController = new Ogre3DController();

    private boolean isMirrored = false;
    int cameraId = 1;

    private int surfaceWidth = 0, surfaceHeight = 0;

    public boolean frontCamera = true;
    /**
     * The default 360x640 size is sent as the width and height of the start request.
     */
    private int liveWidth = 360, liveHeight = 640;
    int videoWidth;
    int videoHeight;

    boolean faceuEnabled = false;
    float beautySmooth = 0, beautyTone = 0;
    private float beautyRuddy = 0.7f;
    private float beautyEyes = 0.0f;

    int audioBufferSize = 1024 * 800;

    private AtomicBoolean isAudioRunning = new AtomicBoolean(false);
    int retryCount = 0;
    boolean isRecording = false;
    BaseEsAACRecord aacRecorder = null;
    String recordPath = null;
    boolean isPublishing = false;
    boolean isAudioEnabled2 = true;
    AtomicBoolean isMuted = new AtomicBoolean(false);

    byte[] tempBuffer = new byte[1];

    private QHVCLiveKitAdvanced liveKit;
    private IVideoRenderViewInterface renderView;
    private View renderSurfaceView;
    private WorkerThread workerThread;
    private InteractiveGiftManager giftManager;

    int tid = 0;

    String coverImage = "", contents = "";
    double latitude = 0, longitude = 0;

    boolean isLinked = false;
    private boolean isDefaultLabelMode = true;

    private boolean isJumpToPk = false;

    private LiveRelayInfo relayInfo = new LiveRelayInfo();
    private LiveTaskManager liveTaskManager;
    boolean canLocation = false;
    String prevCoverImage = "";
    boolean isPaused = false;
    PhoneStatReceiver phoneStatReceiver = new PhoneStatReceiver();
    boolean norraTroStarted = false, norraTroPaused = false;
    ArrayList<LocalVideoInfo> localVideoList = new ArrayList<>();

    private LinkPkAuchorManager linkPkAnchorManager;
    private LianmaiPkController lianmaiPkController;
    private boolean isNormalStart;
    private boolean isLinkMicOn = false;

    /**
     * Sends the START_LIVE request built from the current relay, location, label and privacy
     * state. On success it publishes the live id to the fragments, sync and task manager. On
     * failure it routes to a real-name screen or finishes.
     */
    public void uploadLiveInfo() {
        ModelRequestListener live_listener = new ModelRequestListener() {
            @Override
            public void onAsyncResponse(Object paramObject) {
                onAsyncLiveInfo((Beans.LiveInfo) paramObject);
            }

            @Override
            public void onFailure(HttpError paramHttpError, int paramInt, String paramString, Object paramObject) {
                handleLiveError(paramHttpError, paramInt, paramString, (Beans.LiveInfo) paramObject);
            }

            @Override
            public void onResponse(Object paramObject) {
                handleLiveInfo((Beans.LiveInfo) paramObject);
            }

            public void handleLiveInfo(final Beans.LiveInfo info) {
                // The response can arrive after the activity has been torn down. Nothing below may
                // touch views or fragments in that case.
                if (activityDestroyed) return;
                DebugInfoManager.reportDebugInfo(UserUtils.getUserId(), info.live.liveid);
                // liveId must be stored before handleLiveIdReady and handleLiveStarted run, and
                // before the sync and fragment calls that read relayInfo.liveId.
                relayInfo.liveId = info.live.liveid;

                handleLiveIdReady();
                handleLiveStarted();

                // Sync is started for this live id with the "link_pk" counter starting at 0.
                SyncPull.getInstance().startSync(relayInfo.liveId, new ConcurrentHashMap<String, Long>() {
                    {
                        put("link_pk", 0L);
                    }
                });

                if (cameraPreviewFragment != null) {
                    cameraPreviewFragment.setLiveInfo(relayInfo.liveId, relayInfo.streamName);
                    cameraPreviewFragment.setRelayInfo(relayInfo);
                }

                // prevCoverImage changes only when a cover was sent. An empty cover keeps the
                // previous value.
                if (!TextUtils.isEmpty(coverImage)) {
                    prevCoverImage = coverImage;
                }

                refreshWallet();
                LogManager.getInstance().writeLog(TAG + "/live/start--success");

                if (liveTaskManager != null) {
                    String finalLiveid = relayInfo.liveId;
                    TaskReqBean bean = new TaskReqBean();
                    bean.taskid = 31;
                    // Only the first ticket is used. If the list is null or empty, or its first
                    // entry is null, ticket and catestr stay at their defaults.
                    if (info.taskticket != null && info.taskticket.size() > 0 && info.taskticket.get(0) != null) {
                        bean.ticket = info.taskticket.get(0).ticket;
                        bean.catestr = info.taskticket.get(0).catestr;
                    }
                    bean.uid = UserUtils.getUserId();
                    // ext is built by concatenation, e.g. live id 123 gives {"roomid":123}.
                    bean.ext = "{\"roomid\":" + finalLiveid + "}";
                    liveTaskManager.start(finalLiveid, bean);
                }
                if (info.text != null) {
                    EventBusManager.getInstance().getBus().post(info.text);
                }

                // isJumpToPk is consumed once. It is cleared after the random match so a later
                // start does not rematch. If the manager is null, the flag stays set.
                if (isJumpToPk && linkPkAnchorManager != null) {
                    linkPkAnchorManager.onRandomMatch();
                    isJumpToPk = false;
                }
            }

            public void handleLiveError(HttpError paramHttpError, int paramInt, String paramString, Beans.LiveInfo paramBase) {
                // The error is logged before the destroyed check, so failures are still recorded
                // after the activity is gone.
                LogManager.getInstance().writeLog(TAG + "/live/start--error errno = " + paramInt + ",msg = " + paramString);
                if (activityDestroyed) return;
                String errorMessage = UserNetHelper.getErrorMessage(paramInt, paramString);
                // Errors 1190 and 1191 open a real-name screen, finish and return without
                // finishWithReplay. Every other code shows a toast and then falls through to
                // finishWithReplay. 1099 shows the server text as is, 1105 shows the mapped
                // message, and the rest show a generic string.
                if (paramInt == 1105) {
                    ToastUtils.showToast(HardLiveActivity.this, errorMessage);
                } else if (paramInt == 1190) {
                    UnApplyRealNameActivity.start(HardLiveActivity.this, 2);
                    finish();
                    return;
                } else if (paramInt == 1191) {
                    startActivity(new Intent(HardLiveActivity.this, RealNameUnAdultActivity.class));
                    finish();
                    return;
                } else if (paramInt == 1099) {
                    ToastUtils.showToast(HardLiveActivity.this, paramString);
                } else {
                    ToastUtils.showToast(HardLiveActivity.this, getStringById(R.string.live_activity_string7));
                }
                LogManager.getInstance().writeLog("HardLiveSurfaceViewActivity NetRequestUploadLiveInfoNew onFailure errno == " + paramInt);
                finishWithReplay();
            }

            public void onAsyncLiveInfo(Beans.LiveInfo paramBase) {
            }
        };
        ModelRequest local_ModelRequest = new ModelRequest(1, HttpConstant.FEED.START_LIVE, live_listener);
        local_ModelRequest.addParam("sn", this.relayInfo.streamName);
        local_ModelRequest.addParam("content", this.contents);

        // The coordinates are sent only when no relay province is set. With a relay province the
        // point is sent as "0.0,0.0", and below the relay province and city replace the Location
        // values.
        if (TextUtils.isEmpty(this.relayInfo.province)) {
            local_ModelRequest.addParam("point", this.latitude + "," + this.longitude);
        } else {
            local_ModelRequest.addParam("point", "0.0,0.0");
        }
        if (!TextUtils.isEmpty(this.coverImage)) {
            local_ModelRequest.addParam("image", this.coverImage);
        }
        local_ModelRequest.addParam("network", HttpUtils.getNetworkType(BaseApplication.getContext()));
        local_ModelRequest.addParam("width", String.valueOf(liveWidth));
        local_ModelRequest.addParam("height", String.valueOf(liveHeight));
        if (TextUtils.isEmpty(this.relayInfo.province)) {
            local_ModelRequest.addParam("province", Location.getProvince());
            local_ModelRequest.addParam("city", Location.getCity());
            local_ModelRequest.addParam("district", Location.getDistrict());
            local_ModelRequest.addParam("location", Location.getLocation());
        } else {
            local_ModelRequest.addParam("province", this.relayInfo.province);
            local_ModelRequest.addParam("city", this.relayInfo.city);
            local_ModelRequest.addParam("district", "");
            local_ModelRequest.addParam("location", "");
        }
        local_ModelRequest.addParam("usign", this.relayInfo.userSign);
        local_ModelRequest.addParam("faceu", "Y");
        local_ModelRequest.addParam("ip", Location.getIp());
        local_ModelRequest.addParam("position", this.canLocation ? "Y" : "N");
        // The ternary binds looser than "|", so this is (isMirrored | isLinked) ? "N" : "Y". The
        // flag is "N" if either one is set.
        local_ModelRequest.addParam("is_song", this.isMirrored | this.isLinked ? "N" : "Y");
        if (!TextUtils.isEmpty(liveCategory)) {
            local_ModelRequest.addParam("livecate", liveCategory);
        }
        // label_mode is sent only for the non-default mode. The default mode sends nothing.
        if (!isDefaultLabelMode) {
            local_ModelRequest.addParam("label_mode", "1");
        }
        // Labels are sent as JSON only when at least one exists.
        if (liveLabels != null && liveLabels.size() > 0) {
            local_ModelRequest.addParam("labels", JSONUtils.toJson(liveLabels));
        }

        if (secretLiveBean != null) {
            // Only type 1 counts as non-private. Every other value, including ones the switch does
            // not handle, sends "Y".
            local_ModelRequest.addParam("privacy", secretLiveBean.type == 1 ? "N" : "Y");
            JSONObject jsonObject = new JSONObject();
            String type = "";
            try {
                // Maps the local secret type to the server's privacy type: 2 sends 3 with level, 3
                // sends 1 with password, 4 sends 2 with price. Any other type leaves the string
                // empty, so privacy_extends is omitted. If a put throws, the string is still
                // empty, because it is assigned only after the puts succeed.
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

        // A tid of 0 means none, and the parameter is left out.
        if (tid != 0) {
            local_ModelRequest.addParam("tid", String.valueOf(this.tid));
        }
        HttpClient.send(local_ModelRequest);
        LogManager.getInstance().writeLog(TAG + "/live/start");
    }

    public void startProomLive() {
        // Only hardLiveMode 2 builds the fragment and publishes. Any other mode leaves this method
        // a no-op.
        if (hardLiveMode == 2) {
            if (liveTaskManager == null) {
                liveTaskManager = new LiveTaskManager();
            }
            liveFragment = LiveFragment.newInstance();
            liveFragment.setProomLinkListener(new LiveFragment.ProomLinkListener() {

                @Override
                public void onProomLinkActionWithArg(String args) {
                    // A pending switchNormalRunnable is dropped first, so a queued return to
                    // normal cannot undo this link switch.
                    handler.removeCallbacks(switchNormalRunnable);
                    LivingLog.e(LiveProomUtils.TAG, "onStartLiamain " + args);
                    switchLinkStream(true, args);
                }

                @Override
                public void onProomLinkAction() {
                    LivingLog.e(LiveProomUtils.TAG, String.format("onStartNormal "));
                    // isNormalStart is set before endLinkMicSession, the same order toggleLinkMic
                    // uses.
                    isNormalStart = true;
                    endLinkMicSession();
                }
            });
            liveFragment.setLinked(isLinked);
            // cameraPreviewFragment and liveFragment refer to the same instance from here on.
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
                        // When the top render view is disabled, the texture view is hidden instead
                        // of bound.
                        if (PreferenceManager.isTopRenderViewEnabled()) {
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
                    // Selector values 555 to 559 route the scale value. 558 ignores x and resets
                    // the PK. Any other value is ignored.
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
            // commitAllowingStateLoss does not throw if the state is already saved. The added
            // fragment may then be lost on restore.
            getSupportFragmentManager().beginTransaction().add(R.id.rl_main, liveFragment).commitAllowingStateLoss();
            initStateCallback();
            // Without a liveKit, the fragment and callbacks are still set up, but nothing is
            // prepared or published.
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
            cameraPreviewFragment.pausePreview();
        }
    }

    public void resumePreview() {
        if (cameraPreviewFragment != null) {
            cameraPreviewFragment.resumePreview();
        }
    }

    public void registerPhoneStatReceiver() {
        // Registration failures are swallowed, so the receiver may simply not be registered.
        try {
            IntentFilter filter = new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
            registerReceiver(phoneStatReceiver, filter);
        } catch (Exception e) {
        }
    }

    public void unregisterPhoneStatReceiver() {
        // Unregistering a receiver that was never registered throws IllegalArgumentException. That
        // exception is swallowed here.
        try {
            unregisterReceiver(phoneStatReceiver);
        } catch (Exception e) {
        }
    }

    public void addLocalVideoInfo(int type, long time, String giftName) {
        LocalVideoInfo info = new LocalVideoInfo();
        info.time = time;
        info.type = type;
        info.giftName = giftName;
        // The list is recreated if it was cleared to null, so the entry is never lost.
        if (localVideoList == null) {
            localVideoList = new ArrayList<>();
            localVideoList.add(info);
        } else {
            localVideoList.add(info);
        }
    }

    public void toggleLinkMic() {
        // The branch depends on isLinkMicOn. This method does not change that flag itself.
        if (!isLinkMicOn) {
            switchLinkStream(false, (String) null);
            ToastUtils.showToast(HardLiveActivity.this, StringUtils.getString(R.string.live_open_link_mic));
        } else {
            isNormalStart = true;
            endLinkMicSession();
            ToastUtils.showToast(HardLiveActivity.this, StringUtils.getString(R.string.live_close_link_mic));
        }
    }

    private void setupRenderView() {
        // The view lookup, the layout listener, cocos init, the gesture listener and ogre binding
        // happen only on the first call. The render listener and surface callback below are
        // replaced on every call.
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
                            // There is no retry limit. This posts again on every pass until both
                            // sizes are positive, and the stored surface size changes only then.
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
                // Frames are dropped while no worker thread exists. Each frame is stamped with the
                // current wall-clock time.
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
            public void onItemSizeChanged(int i, Rect layout) {
                LivingLog.e(TAG, "onViewSizeChanged pos=" + i + "  layout=" + layout);
                // Positions 0 to 2 are shifted down by one before forwarding, so 0 becomes -1, 1
                // becomes 0 and 2 becomes 1. Higher positions are only logged.
                switch (i) {
                    case 0:
                    case 1:
                    case 2:
                        if (linkPkAnchorManager != null) {
                            linkPkAnchorManager.onItemLayoutChanged(i - 1, layout);
                        }
                        break;
                }
            }

            @Override
            public void onFirstFrameAvailable(final String streamId, int videoType, String extra) {
                if (GestureManager.getInstance().isEnabled()) {
                    if (renderView != null) {
                        renderView.showGestureAsync();
                    }
                    GestureManager.getInstance().restoreSelection();
                }
                if (renderView != null) {
                    // Mirroring applies only with the front camera and the
                    // "live_more_mirror_switch" preference both on. The preference defaults to
                    // off.
                    renderView.setLiveMirror(frontCamera && PreferenceManager.getBoolean("live_more_mirror_switch", false));
                    renderView.setBeauty(beautySmooth, beautyTone, beautyRuddy, beautyEyes);
                }
                if (faceuController != null) {
                    faceuController.onRenderReady();
                }
                if (liveFragment != null) {
                    liveFragment.refreshGiftGroup();
                }
                // The PK manager is notified later on the handler, not inside this render
                // callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (linkPkAnchorManager != null) {
                            linkPkAnchorManager.onFirstFrameAvailable(streamId);
                        }
                    }
                });
            }

            @Override
            public void onCocosInited(final String mTitle) {
                // Cocos callbacks hop to the UI thread. initGiftManager runs before every
                // giftManager use there, so the manager exists even if this is the first event.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initGiftManager();
                        giftManager.onCocosEvent(1, mTitle);
                    }
                });
            }

            @Override
            public void onCocosCommonNotify(final String jsonParams, final int godType) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // godType 16 goes to the proom handler, not the gift manager.
                        if (16 == godType) {
                            handleProomParams(jsonParams);
                        } else {
                            initGiftManager();
                            giftManager.onCocosEvent(3, jsonParams);
                        }
                    }
                });
            }

            @Override
            public void onCocosStop(final String mTitle) {
                // The cocos-playing flag is cleared on the calling thread, before the UI work is
                // queued.
                if (linkPkAnchorManager != null) {
                    linkPkAnchorManager.setCocosPlaying(false);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (faceuController != null) {
                            faceuController.onGiftEnd();
                        }
                        initGiftManager();
                        giftManager.onCocosEvent(2, mTitle);
                    }
                });
            }

            @Override
            public void onCocosError(String jsonParams) {
                if (linkPkAnchorManager != null) {
                    linkPkAnchorManager.setCocosPlaying(false);
                }
                LogManager.getInstance().writeErrorLog("faceU, EM_MT_NTFY_Error, interactive gift error, desc:" + jsonParams);
                // The failure is reported to the activity through message 1001 on the handler
                // rather than being handled here.
                handler.sendEmptyMessage(1001);
            }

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
        renderView.setVideoRenderSurfaceViewCallback(new VideoRenderSurfaceViewCallback() {

            @Override
            public void onGiftEnd() {
                if (faceuController != null) {
                    faceuController.onGiftEnd();
                }
            }

            @Override
            public void onGiftError() {
                if (faceuController != null) {
                    faceuController.onGiftError();
                }
            }

        });
    }

    public void endLinkMicSession() {
        // A pending switch back to normal is cancelled before the normal live is restored.
        if (handler != null) {
            handler.removeCallbacks(switchNormalRunnable);
        }
        restoreNormalLive();
    }

    private void startLiveStream() {
        // Audio capture and capture are started before renderView.startLive. Without a render
        // view, no live stream is started.
        startAudioCapture();
        enableCapture();
        if (renderView != null) {
            renderView.startLive(videoRecordListener, audioBufferSize);
        }
        norraTroStarted = false;
    }
}
