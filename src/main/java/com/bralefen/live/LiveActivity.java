/*
 * Runs the broadcaster's side of a live stream. onCreate reads the stream setup from the Intent
 * extras, adds a LiveFragment for the on-screen controls, and starts camera preview and publishing
 * through the QHVCLiveKitAdvanced recorder. Recorder state events come back through the handler
 * into handleMessage, where one event calls startLive to register the stream with the server. The
 * live id it returns is stored in relayInfo and reused by the pause, resume, stop and task
 * requests. The fragment reaches camera, flash, mute, zoom and ending actions through
 * controlListener, while lifecycle callbacks and phone and screen broadcasts pause, resume or end
 * the stream. Preview frames marked by requestSnapshot become bitmaps inside an InternetTask.
 */
package com.bralefen.live;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.engine.logfile.LogManager;
import com.engine.utils.JSONUtils;
import com.bralefen.GlobalFunctions;
import com.bralefen.R;
import com.bralefen.asynctask.InternetTask;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.CreateAuthorBeanHelper;
import com.bralefen.bean.feed.ReplayFeed;
import com.bralefen.bean.task.TaskReqBean;
import com.bralefen.bean.wallet.WalletBean;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.refactor.livefeature.share.ScreenShotListenManager;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.finish.bean.LiveAchievementBean;
import com.bralefen.finish.manager.LiveStopManager;
import com.bralefen.gesturemagic.info.FenleiArr;
import com.bralefen.gift.GiftCaptureUtil;
import com.bralefen.kmusic.helper.KMusicPlayer;
import com.bralefen.kmusic.helper.MusicPlayerDelegate;
import com.bralefen.live.info.LiveRelayInfo;
import com.bralefen.live.view.sticker.Sticker;
import com.bralefen.location.Location;
import com.bralefen.main.BanFinish;
import com.bralefen.main.keybroaddialog.CommentKeyboardPauseEvent;
import com.bralefen.manager.ChatMessageLossManager;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.LiveTaskManager;
import com.bralefen.me.realname.RealNameUnAdultActivity;
import com.bralefen.me.realname.UnApplyRealNameActivity;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpListener;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.NetWorkBean;
import com.bralefen.network.NetworkStateManager;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.StringRequest;
import com.bralefen.secretlive.SecretLiveBean;
import com.bralefen.share.SharePopupMenu;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.statistics.Events;
import com.bralefen.user.UserUtils;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.QhvcSdkHelper;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.wallet.MyWalletCache;
import com.lidroid.xutils.BaseBean;
import com.qihoo.livecloud.livekit.api.QHVCCloudPreviewCallback;
import com.qihoo.livecloud.livekit.api.QHVCLiveKitAdvanced;
import com.qihoo.livecloud.livekit.api.QHVCRecorderCallBack;
import com.qihoo.livecloud.livekit.api.QHVCSurfaceView;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements WeakHandler.IHandler so the handler field hands its messages to handleMessage. The
 * wallet listener is added at the end of onCreate and removed in onDestroy. The BanFinish callback
 * is set in onCreate and cleared in onDestroy.
 */
public final class LiveActivity extends BaseFragmentActivity implements WeakHandler.IHandler, MusicPlayerDelegate, BanFinish.BanFinishCallBack, MyWalletCache.GetMyWalletListener {
    private static final String TAG = "LiveActivity";
    private int livePageStyle;
    private int pageStyle;

    static {
        // Runs once when the class is loaded, so the SDK helper's init3 has already run before any
        // instance reaches initLiveKit.
        QhvcSdkHelper.getInstance().init3();
    }

    DisplayMetrics displayMetrics;
    RelativeLayout rootLayout;
    SecretLiveBean secretLive;
    String coverUrl = "";
    double latitude = 0.0D;
    double longitude = 0.0D;
    String shareContent = "";
    String shareUrl = "";
    String headerUrl = "";
    String cover = "";
    String content = "";
    int topicId = 0;
    boolean canShare = false;
    int sessionId = 0;
    boolean isOutside = false;
    /**
     * Shared request context. sn, usign, province, city and the location name come from the Intent
     * in onCreate, and liveId is filled from the start response. Pause, resume, stop, task and
     * share calls all read liveId from here, so it stays null until startLive succeeds.
     */
    LiveRelayInfo relayInfo = new LiveRelayInfo();
    /**
     * Set from the "screen_orientation_type" extra: 1 locks portrait, 0 landscape and 2 reverse
     * landscape. Any other value leaves the requested orientation unchanged. The fragment reads
     * this value through controlListener.getBitrate.
     */
    int orientationType = 1;
    NewEndFragment endFragment;
    /**
     * Passed to setResult when the activity finishes. In the shown code it is only ever assigned
     * 1, so the network toast branch in onEventMainThread always runs.
     */
    private int resultCode = 1;
    /**
     * Set in onDestroy so that LocalSaveYUV completion callbacks return early once the activity is
     * gone.
     */
    private boolean destroyed = false;
    private boolean firstStart = true;
    private Handler handler = new WeakHandler(this);
    /**
     * Handshake between the main thread and the preview callback. requestSnapshot sets it, and the
     * next preview frame clears it before copying, so each request captures exactly one frame.
     */
    boolean snapshotRequested = false;
    private boolean flashOn = false;
    private static final int MSG_RECORDER_STATE = 1;
    boolean micEnabled = false;
    private KMusicPlayer musicPlayer;
    private QHVCLiveKitAdvanced liveKit;
    private QHVCSurfaceView cameraPreview;
    private SharePopupMenu sharePopupMenu;
    private LiveTaskManager taskManager;
    private String liveCate;
    private ArrayList<String> labels;
    private boolean needSaveLabel = true;
    boolean frontCamera = false;
    boolean canLocation = false;
    private boolean landscape = false;
    public static final String SELFIE_TYPE = "selfie";
    public static final String SELFIE_MODE = "selfie";
    /**
     * Current camera zoom. It starts at 1, returns to 1 on every camera switch, and is clamped to
     * 0 through getCameraMaxZoom() by zoomCamera and isFeatureEnabled.
     */
    private int zoomLevel = 1;
    /**
     * Process-wide flag. onCreate sets it, and finishWithResult and onDestroy clear it. Because it
     * is static, a second instance that is destroyed would also clear it.
     */
    public static boolean isLiving = false;
    public static final int STATE_PLAYING = 1;
    public static final int STATE_STOPPED = -1;
    /**
     * The callback object handed to LiveFragment in beginLive. Several methods forward to activity
     * methods with unrelated names. For example, endLive toggles the flash, startLive toggles
     * mute, stopLive requests a snapshot, setBeautyLevel opens the close dialog and showTip ends
     * the live with a share URL. The sticker, gift, pause and refresh methods do nothing here.
     */
    LiveControlListener controlListener = new LiveControlListener() {
        @Override
        public boolean isConnected() {
            return LiveActivity.this.isFrontCameraSupported();
        }

        @Override
        public boolean isLandscape() {
            return LiveActivity.this.isMicEnabled();
        }

        @Override
        public boolean isLiveRunning() {
            return LiveActivity.this.canUseFrontCamera();
        }

        @Override
        public void setFilterIndex(int state) {
            LiveActivity.this.onZoomChanged(state);
        }

        @Override
        public void switchCamera() {
            LiveActivity.this.switchCamera();
        }

        @Override
        public void endLive() {
            LiveActivity.this.toggleFlash();
        }

        @Override
        public void setBeautyLevel(int type) {
            LiveActivity.this.showCloseDialog(type);
        }

        @Override
        public void startLive() {
            LiveActivity.this.toggleMute();
        }

        @Override
        public String getStreamUrl() {
            return LiveActivity.this.getCoverUrl();
        }

        @Override
        public void stopLive() {
            LiveActivity.this.requestSnapshot();
        }

        @Override
        public String getRoomTitle() {
            return LiveActivity.this.getShareContent();
        }

        @Override
        public void updateAudienceCount(int type) {
            LiveActivity.this.showEndFragment(type);
        }

        @Override
        public void showTip(String url) {
            LiveActivity.this.endLiveWithShareUrl(url);
        }

        @Override
        public boolean isRecording() {
            // Any exception thrown by the kit is swallowed, and the method then reports false, the
            // same answer as when no kit exists yet.
            try {
                if (liveKit != null) {
                    return liveKit.isSupporteZoom();
                }
            } catch (Exception e) {
            }

            return false;
        }

        @Override
        public int getOnlineCount() {
            try {
                if (liveKit != null) {
                    // Falls back to 0 when the kit is missing or throws, so callers see a maximum
                    // zoom of 0.
                    return liveKit.getCameraMaxZoom();
                }
            } catch (Exception e) {
            }

            return 0;
        }

        @Override
        public int getLikeCount() {
            return zoomLevel;
        }

        @Override
        public boolean isFeatureEnabled(int zoomValue) {
            if (liveKit != null) {
                // Clamps the requested zoom into 0 through the camera maximum before applying it.
                // With a maximum of 10, a request of 15 becomes 10 and a request of -3 becomes 0.
                // Returns false without touching zoomLevel when no kit exists.
                zoomLevel = Math.min(zoomValue, liveKit.getCameraMaxZoom());
                zoomLevel = Math.max(zoomLevel, 0);
                liveKit.setZoom(zoomLevel);
                return true;
            } else {
                return false;
            }
        }

        @Override
        public UploadInfo getUploadInfo() {
            UploadInfo uploadInfo = new UploadInfo();
            if (liveKit == null) {
                return uploadInfo;
            } else {
                // Works on a copy of the kit's transport map. A missing or unparsable "speed"
                // becomes 0, and a missing "pushstatus" parses as 1.
                HashMap transportInfo = (HashMap)liveKit.getTansportInfo().clone();
                uploadInfo.lastUploadTime = NumberUtils.parseLong((String) transportInfo.get("speed"), 0L);
                // Remaps the push status into retryCount: 0 gives 3, 1 gives 0, 2 gives 1, 3 gives
                // 2, and anything else gives 0. For example, a map holding pushstatus "2" yields
                // retryCount 1.
                switch (NumberUtils.parseInt((String) transportInfo.get("pushstatus"), 1)) {
                    case 0:
                        uploadInfo.retryCount = 3;
                        break;
                    case 1:
                        uploadInfo.retryCount = 0;
                        break;
                    case 2:
                        uploadInfo.retryCount = 1;
                        break;
                    case 3:
                        uploadInfo.retryCount = 2;
                        break;
                    default:
                        uploadInfo.retryCount = 0;
                        break;
                }

               return uploadInfo;
           }
        }

        @Override
        public void setMuted(boolean isMirror) {
            if (liveKit != null) {
                // Passes the flag to the kit's setMirro. It has no effect before initLiveKit has
                // created the kit.
                liveKit.setMirro(isMirror);
            }

        }

        @Override
        public int getBitrate() {
            // Reports the orientation type chosen in onCreate (0, 1 or 2), not an encoder value.
            return orientationType;
        }

        @Override
        public String getLiveId() {
            return relayInfo.liveId;
        }

        @Override
        public boolean isRoomLocked() {
            return false;
        }

        @Override
        public boolean isPaused() {
            return false;
        }

        @Override
        public void addSticker(Sticker sticker) {
        }

        @Override
        public void removeSticker(Sticker sticker) {
        }

        @Override
        public void selectSticker(Sticker sticker) {
        }

        @Override
        public void updateSticker(Sticker sticker) {
        }

        @Override
        public void updateFenlei(int bgMusic, FenleiArr params) {
        }

        @Override
        public void sendGiftMessage(boolean playing, String currentPlaying, boolean standalone, String mainVoiceFilter, GiftEffectModel model, int playType) {
        }

        @Override
        public void playGiftEffect(boolean playing, GiftEffectModel model) {
        }

        @Override
        public void setPaused(boolean playing) {
        }

        @Override
        public void refreshRoom() {
        }

        @Override
        public void pauseLive() {
        }

        @Override
        public void resumeLive() {
        }

        @Override
        public void releaseLive() {
        }
    };
    /**
     * True while the outgoing audio is muted. toggleMute flips it, and resumeStream re-applies it
     * after resuming publishing.
     */
    boolean muted = false;
    private boolean ended = false;
    boolean backgrounded = false;
    boolean resumePending = true;
    /**
     * Set by PhoneStatReceiver on any phone-state broadcast. When set, onPause pauses the stream
     * and onResume resumes it. onStart and onResume then clear it.
     */
    boolean phoneCallInterrupted = false;
    /**
     * Both receivers are created with the activity. onCreate registers them and onDestroy
     * unregisters them.
     */
    ScreenBroadcastReceiver screenReceiver = new LiveActivity.ScreenBroadcastReceiver();
    PhoneStatReceiver phoneReceiver = new LiveActivity.PhoneStatReceiver();
    LiveFragment liveFragment;

    @Override
    public void handleMessage(Message msg) {
        // Receives the recorder state events that the kit callback in initLiveKit forwards as
        // messages. arg1 carries the event code and arg2 the error code.
        if (msg.what == MSG_RECORDER_STATE) {
            int event = msg.arg1;
            int code = msg.arg2;
            switch (event) {
                case -200:
                    // Event -200 only shows a toast asking for the sound-record permission, and
                    // the stream is not ended.
                    ToastUtils.show(this, StringUtils.getString(R.string.live_please_open_app_sound_record_permission, new Object[0]), true, true);
                    break;
                case 2:
                case 3:
                case 6:
                case 1000:
                    // Events 2, 3, 6 and 1000 all go through showNetworkError, which shows a toast
                    // and then ends the live.
                    this.showNetworkError(event, code);
                    break;
                case 7:
                    // Event 7 is the only shown path that registers the stream with the server.
                    // Until it arrives, relayInfo.liveId stays unset.
                    this.startLive();
                    break;
                case 12:
                    ToastUtils.show(this, StringUtils.getString(R.string.live_push_stream_effect_poor, new Object[0]), true, true);
                    break;
                case 999001:
                    ToastUtils.show(this, "请检查相机权限");
                    break;
                default:
                    break;
            }

            return;
        }
    }

    @Override
    public KMusicPlayer getMusicPlayer() {
        return this.musicPlayer;
    }

    @Override
    public void onBanFinish() {
        if (this.liveFragment == null) {
            return;
        }
        // Reports the stop to the server with the fragment's current person count and finish type
        // "1". The activity and recorder keep running here, and nothing happens once finishLive or
        // showEndFragment has cleared liveFragment.
        this.stopLive(this.liveFragment.getPersonCount(), "1");
    }

    /** The countdown before the live covers the preview: its camera pauses meanwhile. */
    public void pauseLiveFragment() {
        if (this.liveFragment != null) {
            this.liveFragment.pauseCamera();
        }
    }

    public void resumeLiveFragment() {
        if (this.liveFragment != null) {
            this.liveFragment.resumeCamera();
        }
    }

    private void pauseLive() {
        HttpListener<String> listener = new HttpListener<String>() {
            @Override
            public void onResponse(String response) {
            }

            @Override
            public void onFailure(HttpError error) {
            }
        };
        // Tells the server the stream is paused, sending the live id as the "liveid" parameter.
        // Both the response and any failure are ignored.
        StringRequest request = new StringRequest(0, "http://" + HttpConstant.liveHost + "/live/pause", listener);
        request.addGetParameter("liveid", this.relayInfo.liveId);
        HttpClient.send(request);
    }

    private void resumeLive() {
        ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onResponse(BaseBean response) {
                LivingLog.debug("okhttp_test", "succ errno:" + response.errno);
            }

            @Override
            public void onAsyncResponse(BaseBean response) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean response) {
                LivingLog.debug("okhttp_test", "failed errno:" + errno);
                // Of all failures, only errno 1505 ends the live. It does so after 200 ms through
                // the handler, and only if the activity has not been destroyed by then.
                if (errno == 1505) {
                    LiveActivity.this.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!LiveActivity.this.isDestroy) {
                                LiveActivity.this.endLive();
                            }
                        }
                    }, 200L);
                }

            }
        };
        ModelRequest request = new ModelRequest(0, "http://" + HttpConstant.liveHost + "/live/resume", listener);
        request.addGetParameter("liveid", this.relayInfo.liveId);
        HttpClient.send(request);
    }

    private void refreshWallet() {
        MyWalletCache.getInstance().refresh();
    }

    public void startLive() {
        ModelRequestListener<Beans.LiveInfo> listener = new ModelRequestListener<Beans.LiveInfo>() {
            @Override
            public void onResponse(final Beans.LiveInfo response) {
                if (!LiveActivity.this.isDestroy) {
                    // Stores the server's live id before anything else, because the fragment, the
                    // wallet, the task request and later pause, resume and stop calls all read it
                    // from relayInfo.
                    LiveActivity.this.relayInfo.liveId = response.live.liveid;
                    if(liveFragment != null) {
                        liveFragment.setLiveInfo(LiveActivity.this.relayInfo.liveId, LiveActivity.this.relayInfo.sn);
                        liveFragment.onRelayInfo(LiveActivity.this.relayInfo);
                    }
                    // When a header image was passed in, it becomes the cover URL that getCoverUrl
                    // and the share popup use.
                    if(!TextUtils.isEmpty(LiveActivity.this.headerUrl)) {
                        LiveActivity.this.coverUrl = LiveActivity.this.headerUrl;
                    }
                    LiveActivity.this.refreshWallet();
                    LogManager.getInstance().log("LiveActivity/live/start--success");
                    if(LiveActivity.this.taskManager != null) {
                        final String roomId = LiveActivity.this.relayInfo.liveId;
                        TaskReqBean bean = new TaskReqBean();
                        // Starts task 31 for this room. The ticket and catestr come from the first
                        // taskticket entry, only when that list is non-empty and the entry is not
                        // null.
                        bean.taskid = 31;
                        if(response.taskticket != null && response.taskticket.size() > 0 && response.taskticket.get(0) != null) {
                            bean.ticket = response.taskticket.get(0).ticket;
                            bean.catestr = response.taskticket.get(0).catestr;
                        }
                        bean.uid = UserUtils.getUserId();
                        // The room id is spliced into the JSON text unquoted. A live id of 12345
                        // gives {"roomid":12345}.
                        bean.ext = "{\"roomid\":" + roomId + "}";
                        LiveActivity.this.taskManager.start(roomId, bean);
                    }
                    if(response.text != null) {
                        // Posts the response's text object on the event bus for any subscriber
                        // that takes its type.
                        EventBusManager.getInstance().getEventBus().post(response.text);
                    }
                }

            }

            @Override
            public void onAsyncResponse(Beans.LiveInfo response) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, Beans.LiveInfo response) {
                LogManager.getInstance().log("LiveActivity/live/start--error");
                if (!LiveActivity.this.isDestroy) {
                    String msg = UserNetHelper.getErrorMessage(errno, errmsg);
                    // 1105 shows the message mapped by UserNetHelper, 1099 shows the server's raw
                    // errmsg, and any other errno shows a generic string resource.
                    if (errno == 1105) {
                        ToastUtils.show(LiveActivity.this, msg);
                    } else if (errno == 1190) {
                        UnApplyRealNameActivity.launch(LiveActivity.this, 2);
                        LiveActivity.this.finish();
                        return;
                    } else if (errno == 1191) {
                        LiveActivity.this.startActivity(new Intent(LiveActivity.this, RealNameUnAdultActivity.class));
                        LiveActivity.this.finish();
                        return;
                    } else if (errno == 1099) {
                        ToastUtils.show(LiveActivity.this, errmsg);
                    } else {
                        ToastUtils.show(LiveActivity.this, LiveActivity.this.getStringRes(R.string.live_activity_string7));
                    }

                    LiveActivity.this.endLive();
                }

            }
        };
        // Builds the start request with method code 1 and post parameters for the stream serial,
        // the title and the device location.
        ModelRequest<Beans.LiveInfo> request = new ModelRequest(1, HttpConstant.FEED.LIVE_START, listener);
        request.addPostParameter("sn", this.relayInfo.sn);
        request.addPostParameter("content", this.content);
        // Exact coordinates are sent only when no province came in through the Intent. With a
        // province set, the point is "0.0,0.0" and the location fields below use the passed
        // province and city instead of the Location values.
        if (TextUtils.isEmpty(this.relayInfo.province)) {
            request.addPostParameter("point", this.latitude + "," + this.longitude);
        } else {
            request.addPostParameter("point", "0.0,0.0");
        }

        if (!TextUtils.isEmpty(this.headerUrl)) {
            request.addPostParameter("image", this.headerUrl);
        }

        request.addPostParameter("network", HttpUtils.getNetworkName(BaseApplication.getContext()));
        // The start request always declares a 360 by 640 size, whatever the orientation.
        request.addPostParameter("width", String.valueOf(360));
        request.addPostParameter("height", String.valueOf(640));
        if (TextUtils.isEmpty(this.relayInfo.province)) {
            request.addPostParameter("province", Location.getProvince());
            request.addPostParameter("city", Location.getCity());
            request.addPostParameter("district", Location.getDistrict());
            request.addPostParameter("location", Location.getLoc());
        } else {
            request.addPostParameter("province", this.relayInfo.province);
            request.addPostParameter("city", this.relayInfo.city);
            request.addPostParameter("district", "");
            request.addPostParameter("location", "");
        }

        request.addPostParameter("usign", this.relayInfo.usign);
        request.addPostParameter("faceu", "N");
        request.addPostParameter("no_link", "Y");
        request.addPostParameter("ip", Location.getIp());
        request.addPostParameter("position", this.canLocation ? "Y" : "N");
        // livecate is omitted when the category is empty, which includes the "" that onCreate
        // substitutes for a missing category.
        if (!TextUtils.isEmpty(this.liveCate)) {
            request.addPostParameter("livecate", this.liveCate);
        }

        if (!this.needSaveLabel) {
            // label_mode is sent only when the caller asked not to save labels, that is, when the
            // "needsavelabel" extra is false.
            request.addPostParameter("label_mode", "1");
        }

        if (this.labels != null && this.labels.size() > 0) {
            // The label list is sent as a JSON array string, and only when it holds at least one
            // entry.
            request.addPostParameter("labels", JSONUtils.toJsonString(this.labels));
        }

        if (this.secretLive != null) {
            // A secret-live type of 1 means not private. Every other type marks the stream
            // private.
            request.addPostParameter("privacy", this.secretLive.type == 1 ? "N" : "Y");
            JSONObject ext = new JSONObject();
            String extInfo = "";
            try {
                // Maps the local secret type to the server's: 2 becomes type 3 with a level, 3
                // becomes type 1 with a password, and 4 becomes type 2 with a ticket price. Other
                // types leave extInfo empty.
                switch (this.secretLive.type) {
                    case 2:
                        ext.put("type", 3);
                        ext.put("level", this.secretLive.level);
                        extInfo = ext.toString();
                        break;
                    case 3:
                        ext.put("type", 1);
                        ext.put("password", this.secretLive.password);
                        extInfo = ext.toString();
                        break;
                    case 4:
                        ext.put("type", 2);
                        ext.put("price", this.secretLive.ticket);
                        extInfo = ext.toString();
                }
            } catch (Throwable e) {

            }

            // Any JSON error is swallowed above. privacy_extends is then sent only if an extension
            // object was built.
            if (!TextUtils.isEmpty(extInfo)) {
                request.addPostParameter("privacy_extends", extInfo);
            }
        }

        // A topic id of 0, the Intent default, means no topic, so no tid is sent.
        if (this.topicId != 0) {
            request.addPostParameter("tid", String.valueOf(this.topicId));
        }

        HttpClient.send(request);
        LogManager.getInstance().log("LiveActivity/live/start");
    }

    public void stopLive(int personCount, String finishType) {
        ModelRequestListener<LiveAchievementBean> listener = new ModelRequestListener<LiveAchievementBean>() {
            @Override
            public void onResponse(LiveAchievementBean response) {
            }

            @Override
            public void onAsyncResponse(LiveAchievementBean response) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, LiveAchievementBean response) {
            }
        };
        // The stop request's outcome is ignored, so stopping never retries and never changes the
        // UI.
        LiveStopManager.getInstance().requestStopLive(personCount, this.relayInfo.liveId, finishType, listener);
    }

    public void requestSnapshot() {
        // Only raises the flag. The capture happens on the next preview frame delivered to the
        // callback set in initLiveKit.
        this.snapshotRequested = true;
    }

    public boolean isMicEnabled() {
        return this.micEnabled;
    }

    private void showNetworkError(int currentState, int errorCode) {
        // The event and error codes are not used. Every network error shows the same toast and
        // ends the live.
        ToastUtils.show(this, "网络可能出问题了");
        this.endLive();
    }

    private void closeFlash() {
        if (this.liveKit != null) {
            this.liveKit.openFlashLight(false);
        }

    }

    private synchronized void initLiveKit() {
        // Runs at most once per kit lifetime. The null check, together with synchronized shared
        // with releaseLiveKit, keeps two kit setups from running, and a released kit can be set up
        // again.
        if (this.liveKit == null) {
            this.liveKit = QHVCLiveKitAdvanced.getInstance(this.getApplicationContext());
            // The recorder refuses a config with no channel id; the same channel as the hard path's createLiveKit.
            this.liveKit.setChannelId("live_chengdu_v2");
            this.liveKit.setDisplayPreview(this.cameraPreview);
            // Facing 1 is chosen when the "IS_FRONT_CAMERA" extra was true, otherwise facing 0.
            if (this.frontCamera) {
                this.liveKit.setCameraFacing(1);
            } else {
                this.liveKit.setCameraFacing(0);
            }

            this.liveKit.setOrientation(1, this);
            // Recorder events can arrive off the main thread, so they are wrapped in a Message and
            // delivered to handleMessage through the handler. The session id rides along in obj.
            this.liveKit.setStateCallback(new QHVCRecorderCallBack() {
                @Override
                public void onState(int sessionId, int eventCode, int errorCode, String msg) {
                    LivingLog.e(LiveActivity.TAG, "onState sessionId=" + sessionId + " eventCode=" + eventCode + " errorCode=" + errorCode + " msg=" + msg);
                    Message message = new Message();
                    message.what = MSG_RECORDER_STATE;
                    message.arg1 = eventCode;
                    message.arg2 = errorCode;
                    message.obj = sessionId;
                    LiveActivity.this.handler.sendMessage(message);
                }

                @Override
                public void onEncodedMessage(int type, int width, ByteBuffer buffer, int len, long sessionId) {
                }
            });
            this.liveKit.setCloudPreviewCallback(new QHVCCloudPreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, int width, int height) {
                    if (LiveActivity.this.snapshotRequested) {
                        if (LiveActivity.this.liveKit != null) {
                            // The flag is cleared before the copy so that later frames do not
                            // start further captures for the same request.
                            LiveActivity.this.snapshotRequested = false;
                            // Copies the frame so that the background task owns its own buffer
                            // rather than the array the SDK passed in.
                            byte[] frameData = new byte[data.length];
                            System.arraycopy(data, 0, frameData, 0, data.length);
                            if (data != null) {
                                int format = LiveActivity.this.liveKit.getPreviewFormat();
                                int rotation = LiveActivity.this.liveKit.getVideoOrientation();
                                // The task is built to show the capture on screen, without
                                // cropping and mirrored when the front camera is in use. With
                                // showOnScreen true, this path is not written to disk by
                                // LocalSaveYUV.
                                String coverPath = LiveActivity.this.getCoverPath();
                                (new InternetTask(LiveActivity.this)).startTask(new LiveActivity.LocalSaveYUV(frameData, format, width, height, rotation, coverPath, false, true, LiveActivity.this.canUseFrontCamera()));
                            }
                        }
                    }
                }
            });
        }

    }

    public String getCoverPath() {
        // A fixed file name in the image cache directory, so each saved cover replaces the
        // previous one.
        return FileUtils.getImageCacheDir() + File.separator + "living_cover.jpg";
    }

    /**
     * Stops the stream with the given code, releases the SDK, and clears the field. A second call
     * finds null and does nothing, which lets finishLive, showEndFragment and onDestroy all call
     * it safely.
     */
    private synchronized void releaseLiveKit(int flv) {
        if (this.liveKit != null) {
            this.liveKit.stop(flv);
            this.liveKit.release();
            this.liveKit = null;
        }

    }

    @Override
    public void onGetMyWalletSuccess(WalletBean wallet) {
        if (this.relayInfo != null) {
            // Stores the income as a string, and the fragment is updated only when that string is
            // non-empty. The wallet's datetime travels with it.
            this.relayInfo.income = String.valueOf(wallet.account.getIncome());
        }

        if (this.liveFragment != null && this.relayInfo != null && !TextUtils.isEmpty(this.relayInfo.income)) {
            this.liveFragment.updateIncome(wallet.account.datetime, this.relayInfo.income);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. The static flag, the ban callback, the orientation and the receivers
        // are set up first, and the window feature is requested before super.onCreate and
        // setContentView.
        isLiving = true;
        this.pageStyle = livePageStyle;
        BanFinish.setCallBack(this);
        Intent intent = this.getIntent();
        if (intent != null && intent.hasExtra("screen_orientation_type")) {
            this.orientationType = intent.getIntExtra("screen_orientation_type", 1);
            if (this.orientationType == 1) {
                // Requests the orientation only when it differs from the current request, so an
                // activity already locked to that orientation is left alone.
                if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            } else if (this.orientationType == 0) {
                if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }

                this.landscape = true;
            } else if (this.orientationType == 2) {
                if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }

                this.landscape = true;
            }
        }

        IntentFilter filter = new IntentFilter("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.SCREEN_OFF");
        filter.addAction("android.intent.action.USER_PRESENT");

        try {
            // A failure to register the screen receiver is swallowed, so the stream still starts
            // without screen-off handling.
            this.registerReceiver(this.screenReceiver, filter);
        } catch (Exception e) {
        }

        this.registerPhoneReceiver();
        NetworkStateManager.getInstance().register3(this);
        // Deletes earlier gift captures before a new session starts.
        GiftCaptureUtil.deleteAllCaptures(this);
        this.taskManager = new LiveTaskManager();
        // Window features must be requested before any content is set, so this runs before
        // super.onCreate and setContentView. FEATURE_NO_TITLE removes the title.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // FLAG_KEEP_SCREEN_ON keeps the screen lit while streaming.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_video_living);
        // Registers for the event bus only once, so onEventMainThread receives NetWorkBean events
        // during the whole session.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }

        rootLayout = (RelativeLayout)this.findViewById(R.id.rl_main);
        this.displayMetrics = this.getResources().getDisplayMetrics();
        this.cameraPreview = (QHVCSurfaceView)this.findViewById(R.id.camera_preview);
        this.cover = this.getIntent().getStringExtra("cover");
        this.content = this.getIntent().getStringExtra("CONTENTS");
        this.canShare = this.getIntent().getBooleanExtra("IS_CAN_SHARE", false);
        this.canLocation = this.getIntent().getBooleanExtra("IS_CAN_LOCATION", false);
        this.longitude = Location.getLongitude();
        this.latitude = Location.getLatitude();
        this.headerUrl = this.getIntent().getStringExtra("header_url");
        this.topicId = this.getIntent().getIntExtra("TID", 0);
        String loc = this.getIntent().getStringExtra("LOC");
        // Falls back to a string resource when no "LOC" extra was passed, so
        // relayInfo.locationName is never empty.
        if (TextUtils.isEmpty(loc)) {
            loc = this.getStringRes(R.string.live_activity_string2);
        }

        String sn = this.getIntent().getStringExtra("SN");
        // Defaults to -1 when the extra is absent.
        this.sessionId = this.getIntent().getIntExtra("SESSION_ID", -1);
        this.shareContent = this.getIntent().getStringExtra("SHARE_CONTENT");
        this.shareUrl = this.getIntent().getStringExtra("SHARE_URL");
        this.relayInfo.province = this.getIntent().getStringExtra("USER_PROVINCE");
        this.relayInfo.city = this.getIntent().getStringExtra("USER_CITY");
        this.relayInfo.locationName = loc;
        this.relayInfo.sn = sn;
        this.relayInfo.usign = this.getIntent().getStringExtra("USIGN");
        // A null secret-live bean means a public stream. startLive then sends no privacy fields,
        // and endLive skips the secret-live event.
        this.secretLive = (SecretLiveBean)this.getIntent().getParcelableExtra("SECRET");
        this.frontCamera = this.getIntent().getBooleanExtra("IS_FRONT_CAMERA", false);
        this.needSaveLabel = this.getIntent().getBooleanExtra("needsavelabel", true);
        this.liveCate = this.getIntent().getStringExtra("livelabel");
        // Turns a missing category into "" when labels are to be saved. With needsavelabel false,
        // a missing category stays null.
        if (TextUtils.isEmpty(this.liveCate) && this.needSaveLabel) {
            this.liveCate = "";
        }

        this.labels = this.getIntent().getStringArrayListExtra("labels");
        this.isOutside = this.getIntent().getBooleanExtra("is_outside", false);
        // Shows a one-time toast for a poor or mobile connection before the stream starts.
        this.checkNetworkType();
        this.musicPlayer = new KMusicPlayer();
        this.overridePendingTransition(R.anim.push_up_in, R.anim.fake_animation);
        // Starts the fragment and the recorder at the end of setup, once all the fields it reads
        // have been filled from the Intent.
        this.beginLive();
        MyWalletCache.getInstance().addListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private String getStringRes(int strId) {
        return this.getResources().getString(strId);
    }

    @Override
    protected void onStart() {
        if (this.firstStart) {
            this.firstStart = false;
        }

        this.backgrounded = false;
        LivingLog.debug("phone", "onStart()");
        super.onStart();
        // Hides any soft keyboard 100 ms after start, so that the window is attached first. Any
        // failure is ignored.
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (rootLayout != null) {
                        InputMethodManager manager = (InputMethodManager)LiveActivity.this.getSystemService("input_method");
                        manager.hideSoftInputFromWindow(rootLayout.getApplicationWindowToken(), 0);
                    }
                } catch (Exception e) {
                }

            }
        }, 100L);
        // Runs on every start, including the first, so the resume request and the kit resume also
        // follow the initial start.
        this.resumeStream();
        this.phoneCallInterrupted = false;
    }

    @Override
    protected void onStop() {
        LivingLog.debug("phone", "onStop");
        super.onStop();
        // The server is told about the pause and the kit pauses only while the live fragment
        // exists. The kit is always told it went to the background.
        if (this.liveFragment != null) {
            this.pauseLive();
            if (this.liveKit != null) {
                this.liveKit.pausePreview();
                this.liveKit.pausePublish();
            }
        }

        if (this.liveKit != null) {
            this.liveKit.userBackground();
        }

    }

    private void checkNetworkType() {
        int netWorkType = HttpUtils.getNetworkType(this);
        // Type 0 warns of a poor network, and types 2, 3 and 5 warn of mobile data. Types 1 and 4,
        // and any other type, show nothing.
        switch (netWorkType) {
            case 0:
                ToastUtils.show(BaseApplication.getContext(), StringUtils.getString(R.string.live_network_poor, new Object[0]));
                break;
            case 1:
            case 4:
            default:
                break;
            case 2:
            case 3:
            case 5:
                ToastUtils.show(BaseApplication.getContext(), StringUtils.getString(R.string.live_you_use_mobile_network, new Object[0]));
        }
    }

    @Override
    protected void onDestroy() {
        // Cleanup order: the static flag and ban callback, then the receivers and network
        // registration, then the destroyed flag before the kit is released, then the event bus,
        // task manager, chat-loss state and wallet listener.
        isLiving = false;
        BanFinish.clearCallBack(this);
        LivingLog.debug("phone", "onDestroy");
        super.onDestroy();
        this.unregisterPhoneReceiver();
        this.unregisterReceiver(this.screenReceiver);
        NetworkStateManager.getInstance().unregister2(this);
        this.destroyed = true;
        this.releaseLiveKit(0);
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }

        if (this.taskManager != null) {
            this.taskManager.stop();
        }

        ChatMessageLossManager.reset();
        MyWalletCache.getInstance().removeListener(this);
    }

    @Override
    protected void onPause() {
        LivingLog.debug("phone", "onpause");
        super.onPause();
        CommentKeyboardPauseEvent event = new CommentKeyboardPauseEvent();
        event.type = 1;
        EventBusManager.getInstance().getEventBus().post(event);
        // An ordinary pause keeps streaming. Only a pause that follows a phone-state broadcast
        // pauses the server session and the kit.
        if (this.phoneCallInterrupted && this.liveFragment != null) {
            this.pauseLive();
            if (this.liveKit != null) {
                this.liveKit.pausePreview();
                this.liveKit.pausePublish();
            }
        }

    }

    @Override
    protected void onResume() {
        ScreenShotListenManager.getInstance().reset();
        super.onResume();
        // Pairs with onPause: the stream is resumed only when a phone-state broadcast caused the
        // pause, and the flag is then cleared.
        if (this.phoneCallInterrupted) {
            this.resumeStream();
            this.phoneCallInterrupted = false;
        }

    }

    @Override
    public void onBackPressed() {
        // Before the fragment exists, or after it has been released, Back simply finishes. While
        // live, Back asks for confirmation first.
        if (this.liveFragment == null) {
            this.resultCode = 1;
            this.finishWithResult();
        } else {
            this.showCloseDialog(0);
        }

    }

    public void zoomCamera(int zoomType) {
        // Does nothing unless a kit exists and reports zoom support. Type 0 steps in and type 1
        // steps out, and any other type reapplies the current level.
        if (this.liveKit != null && this.liveKit.isSupporteZoom()) {
            switch (zoomType) {
                case 0:
                    ++this.zoomLevel;
                    // Steps up by one and caps at the camera maximum. For example, at a level of
                    // 10 with a maximum of 10, an increment stays at 10.
                    if (this.zoomLevel > this.liveKit.getCameraMaxZoom()) {
                        this.zoomLevel = this.liveKit.getCameraMaxZoom();
                    }
                    break;
                case 1:
                    --this.zoomLevel;
                    if (this.zoomLevel < 0) {
                        this.zoomLevel = 0;
                    }
            }

            this.liveKit.setZoom(this.zoomLevel);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Key code 168 steps the zoom up and 169 steps it down. Both keys are consumed, and
            // all other keys go to the superclass.
            case 168:
                this.zoomCamera(0);
                return true;
            case 169:
                this.zoomCamera(1);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    public boolean isFrontCameraSupported() {
        // Reports true when no kit exists yet, so the camera switch is not refused before the kit
        // is set up.
        return this.liveKit != null ? this.liveKit.isSupportedCamerasFacingFront() : true;
    }

    /**
     * Resumes the server session first, then the kit's preview and publishing. synchronized shares
     * the lock with initLiveKit and releaseLiveKit.
     */
    public synchronized void resumeStream() {
        resumeLive();
        if (this.liveKit != null) {
            this.liveKit.resumePreview();
            this.liveKit.resumePublish();
            // Reapplies mute after publishing resumes, so a stream the user muted stays muted
            // after a resume.
            if(muted && liveKit != null) {
                liveKit.setMute(true);
            }
        }
    }
    public void beginLive() {
        LivingLog.debug("phone", "beginLiveReplay");
        // The fragment is added only once. A later call reuses the existing fragment and only
        // repeats the kit setup and start steps.
        if (this.liveFragment == null) {
            this.liveFragment = LiveFragment.newInstance();
            this.liveFragment.setControlListener(this.controlListener);
            this.liveFragment.setSecretLive(this.secretLive);
            this.liveFragment.attachActivity(this);
            this.liveFragment.setFlagK(this.isOutside);
            this.getSupportFragmentManager().beginTransaction().add(R.id.rl_main, this.liveFragment).commitAllowingStateLoss();
        }

        this.initLiveKit();
        if (liveKit == null) {
            return;
        }

        // The kit must be prepared before the preview starts, and publishing starts last. The
        // recorder events from publishing lead to startLive.
        liveKit.prepare();
        liveKit.startPreview();
        liveKit.startPublish();
    }

    private void finishWithResult() {
        isLiving = false;
        // Finishes with resultCode and a slide-out exit animation, and clears isLiving first.
        this.setResult(this.resultCode);
        this.finish();
        this.overridePendingTransition(0, R.anim.push_up_out);
    }

    private void openFlash() {
        if (this.liveKit != null) {
            this.liveKit.openFlashLight(true);
        }

    }

    private void saveDebugYuv(byte[] data) {
        String path = GlobalFunctions.getNoMediaDir((Context) this) + "debug.yuv";
        GlobalFunctions.writeBytesToFile(data, path);
    }

    // Converts an NV21 frame into ARGB pixels using fixed-point math.
    public static void yuvToArgb(int[] rgb, byte[] yuv420sp, int width, int height) {
        // Walks the luma plane row by row. yp indexes the luma plane and the output, and uvp
        // points into the interleaved chroma plane that follows it.
        int frameSize = width * height;
        int yp = 0;

        for(int row = 0; row < height; ++row) {
            // Each chroma row is shared by two luma rows, so rows 0 and 1 both start reading at
            // frameSize.
            int uvp = frameSize + (row >> 1) * width;
            int v = 0;
            int u = 0;

            for(int x = 0; x < width; ++x) {
                // Luma below 16 is clamped to 0, so a Y byte of 16 or less gives black.
                int y = (255 & yuv420sp[yp]) - 16;
                if (y < 0) {
                    y = 0;
                }

                // One chroma pair covers two pixels, so a new pair is read only on even columns. V
                // is read before U.
                if ((x & 1) == 0) {
                    v = (255 & yuv420sp[uvp++]) - 128;
                    u = (255 & yuv420sp[uvp++]) - 128;
                }

                // The coefficients are scaled so that the results carry 10 fractional bits. For
                // Y=235 with U=V=128, y becomes 219 and r=g=b=261048.
                int y1192 = y * 1192;
                int r = y1192 + 1634 * v;
                int g = y1192 - 833 * v - 400 * u;
                int b = y1192 + 2066 * u;
                // Each channel is clamped to 0 through 262143, the 18-bit range, so the 8-bit
                // channel taken below cannot overflow.
                if (r < 0) {
                    r = 0;
                } else if (r > 262143) {
                    r = 262143;
                }

                if (g < 0) {
                    g = 0;
                } else if (g > 262143) {
                    g = 262143;
                }

                if (b < 0) {
                    b = 0;
                } else if (b > 262143) {
                    b = 262143;
                }

                // Forces alpha to opaque and keeps bits 10 to 17 of each channel. For example,
                // 261048 gives 254 for every channel, a near-white pixel, and zero chroma with
                // Y=16 gives opaque black.
                rgb[yp++] = -16777216 | r << 6 & 16711680 | g >> 2 & 65280 | b >> 10 & 255;
            }
        }

    }

    private void showPreviewBitmap(Bitmap bitmap) {
        if (this.liveFragment != null) {
            this.liveFragment.onCaptureResult(bitmap);
        }

    }

    /**
     * Crops to a centered 16:9 band. It returns null for a null source or when Bitmap creation
     * throws.
     */
    private Bitmap cropToWide(Bitmap source) {
        if (source == null) {
            return null;
        } else {
            int srcWidth = source.getWidth();
            int srcHeight = source.getHeight();
            float aspect = (float)srcHeight / (float)srcWidth;
            Bitmap target = null;

            try {
                int size;
                // A frame 9:16 tall or taller keeps its width and loses rows. A 720x1280 frame
                // gives size 405 at y offset 437. A wider frame keeps its height: 1920x1000 gives
                // width 1777 at x offset 71.
                if (Float.compare(aspect, 0.5625F) >= 0) {
                    size = srcWidth * 9 / 16;
                    target = Bitmap.createBitmap(source, 0, (srcHeight - size) / 2, srcWidth, size);
                } else {
                    size = srcHeight * 16 / 9;
                    target = Bitmap.createBitmap(source, (srcWidth - size) / 2, 0, size, srcHeight);
                }
            } catch (Throwable e) {
            }

            return target;
        }
    }

    public void switchCamera() {
        if (this.liveFragment == null) {
            return;
        }

        // Shows a toast instead when the kit says no front camera exists.
        if (!this.isFrontCameraSupported()) {
            ToastUtils.show(this, StringUtils.getString(R.string.live_have_no_front_camera, new Object[0]));
        } else {
            // Switching cameras turns the flash off and resets the zoom to 1 in both the state and
            // the fragment, because the new camera starts without the old settings.
            this.flashOn = false;
            this.liveFragment.setFlashState(false);
            this.zoomLevel = 1;
            if (this.liveKit != null) {
                this.liveKit.switchCameraFacing();
                // Flash support is queried again after the switch, because it depends on which
                // camera is now active.
                this.liveFragment.setFlashSupported(this.liveKit.isSupportedFlashLight());
            }

        }
    }

    public void toggleFlash() {
        if (this.liveFragment == null) {
            return;
        }

        // The flag and the fragment's flash icon change even when no kit exists. openFlash and
        // closeFlash skip the kit in that case.
        this.flashOn = !this.flashOn;
        if (this.flashOn) {
            this.liveFragment.setFlashState(true);
            this.openFlash();
        } else {
            this.liveFragment.setFlashState(false);
            this.closeFlash();
        }

    }

    public void toggleMute() {
        if (this.liveFragment == null) {
            return;
        }

        // The fragment receives the value muted had before the flip, while the kit receives the
        // new value. Both no-op when the fragment is gone.
        if (this.muted) {
            this.liveFragment.setMuteState(true);
            if (this.liveKit != null) {
                this.liveKit.setMute(false);
            }
        } else {
            this.liveFragment.setMuteState(false);
            if (this.liveKit != null) {
                this.liveKit.setMute(true);
            }
        }
        this.muted = !this.muted;

    }

    public boolean canUseFrontCamera() {
        if (this.liveKit != null) {
            // Reports the kit's current facing, and true when no kit exists. The preview callback
            // uses this to decide whether to mirror captures.
            return this.liveKit.isUseFrontCamera();
        }

        return true;
    }

    public String getShareContent() {
        return this.content;
    }

    public String getCoverUrl() {
        return this.coverUrl;
    }

    public void endLive() {
        // Only a present fragment triggers the finish screen. Because finishLive clears
        // liveFragment, a second endLive, for example from a screen-off broadcast after the close
        // dialog, only sets ended again.
        this.ended = true;
        if (this.liveFragment != null) {
            int person = this.liveFragment.getPersonCount();
            long time = this.liveFragment.getLiveTime();
            ReplayFeed stuff = new ReplayFeed();
            // The person count is stored in duration, while the live time is passed separately to
            // the finish activity.
            stuff.duration = (long)person;
            stuff.relateid = this.relayInfo.liveId;
            stuff.praises = this.liveFragment.getPrimaryCount();
            stuff.watches = this.liveFragment.getSecondaryCount();
            stuff.author = CreateAuthorBeanHelper.createFromUser(false);
            ActivityJumpUtils.jumpLiveFinishActivity(this, stuff, time, this.secretLive != null && this.secretLive.isTicketSecretLive(), this.liveFragment.getFinishInfo(), this.liveCate);
            if (this.secretLive != null && this.secretLive.isSecretLive()) {
                EventAgentWrapper.onSecretLiveEvent(BaseApplication.getContext(), this.secretLive.getSecretEvent(), UserUtils.getUserId(), Build.MODEL, (long)person);
            }

            // Tears down the recorder and fragment and sends the stop request before finish(), so
            // isFinishing is still false and the fragment removal is committed.
            this.finishLive("1");
            this.setResult(this.resultCode);
            this.finish();
            LivingLog.e("ywl", this.getClass().getSimpleName() + "endlive");
            this.overridePendingTransition(0, 0);
        }

    }

    public void endLiveWithShareUrl(String url) {
        // The same flow as endLive, except that the finish activity also receives the given URL
        // and the true flag.
        this.ended = true;
        if (this.liveFragment != null) {
            int person = this.liveFragment.getPersonCount();
            long time = this.liveFragment.getLiveTime();
            ReplayFeed stuff = new ReplayFeed();
            stuff.duration = (long)person;
            stuff.relateid = this.relayInfo.liveId;
            stuff.praises = this.liveFragment.getPrimaryCount();
            stuff.watches = this.liveFragment.getSecondaryCount();
            stuff.author = CreateAuthorBeanHelper.createFromUser(false);
            ActivityJumpUtils.jumpLiveFinishActivity(this, url, true, stuff, time, this.secretLive != null && this.secretLive.isTicketSecretLive(), this.liveFragment.getFinishInfo(), this.liveCate);
            if (this.secretLive != null && this.secretLive.isSecretLive()) {
                EventAgentWrapper.onSecretLiveEvent(BaseApplication.getContext(), this.secretLive.getSecretEvent(), UserUtils.getUserId(), Build.MODEL, (long)person);
            }

            this.finishLive("1");
            this.setResult(this.resultCode);
            this.finish();
            LivingLog.e("ywl", this.getClass().getSimpleName() + "endlive");
            this.overridePendingTransition(0, 0);
        }

    }

    public void finishLive(String finishType) {
        // Turns off the flash and pauses the preview before releasing the kit with stop code 0.
        // The fragment steps then run only if a fragment is still attached.
        this.closeFlash();
        if (this.liveKit != null) {
            this.liveKit.pausePreview();
        }

        this.releaseLiveKit(0);
        if (this.liveFragment == null) {
            return;
        }

        int personCount = this.liveFragment.getPersonCount();
        this.liveFragment.release();
        // The fragment is removed only when the activity is not already finishing. Either way the
        // reference is dropped, so later calls see no live fragment.
        if (!this.isFinishing()) {
            FragmentTransaction fts = this.getSupportFragmentManager().beginTransaction();
            fts.remove(this.liveFragment);
            fts.commitAllowingStateLoss();
        }

        this.liveFragment = null;
        // The person count is read before release, because the fragment is unreachable afterwards.
        this.stopLive(personCount, finishType);
    }

    public void showEndFragment(int type) {
        int personCount;
        // Type 0 releases the kit with stop code 1, and any other type with code 2. The live
        // fragment is then swapped for a NewEndFragment of the same type in a single transaction,
        // instead of finishing the activity.
        if (type == 0) {
            this.releaseLiveKit(1);
        } else {
            this.releaseLiveKit(2);
        }

        if (this.liveKit != null) {
            this.liveKit.pausePreview();
        }

        if (this.liveFragment == null) {
            return;
        }

        personCount = this.liveFragment.getPersonCount();
        this.liveFragment.release();
        FragmentTransaction fts = this.getSupportFragmentManager().beginTransaction();
        fts.remove(this.liveFragment);
        this.endFragment = NewEndFragment.newInstance(type);
        fts.add(R.id.rl_main, this.endFragment);
        this.endFragment.setActivity(this);
        fts.commitAllowingStateLoss();
        this.liveFragment = null;
        // Finish type "1" is always sent here, whatever the end-fragment type.
        this.stopLive(personCount, "1");
    }

    public void refreshFragment() {
        if (this.liveFragment != null) {
            this.liveFragment.refresh();
        }

    }

    public void resetFragment() {
        if (this.liveFragment != null) {
            this.liveFragment.reset();
        }

    }

    public void closeActivity() {
        this.resultCode = 1;
        this.finishWithResult();
    }

    private void initSharePopup() {
        if (this.sharePopupMenu == null) {
            String shareText;
            // Newlines are stripped only from non-empty content. Null or empty content is passed
            // through unchanged.
            if (TextUtils.isEmpty(this.content)) {
                shareText = this.content;
            } else {
                shareText = GlobalFunctions.stripNewlines(this.content);
            }

            this.sharePopupMenu = new SharePopupMenu(this);
            this.sharePopupMenu.setShareFrom(true, 0);
            this.sharePopupMenu.setShareContent(UserUtils.getUserId(), this.relayInfo.liveId, shareText, null, this.coverUrl, true, UserUtils.getNickname(), shareText, CreateAuthorBeanHelper.createFromUser(false));
        }

    }

    public void showCloseDialog(int closeType) {
        final CustomDialogNew dialog = new CustomDialogNew(this);
        // closeType is not used. The dialog always shows the same confirm-close text, set up
        // through LiveFragment.
        LiveFragment.showExitDialog(this.liveFragment, dialog, StringUtils.getString(R.string.live_confirm_close_living, new Object[0]));
        dialog.setDismissListener(new CustomDialogNew.DismissListener() {
            @Override
            public void Trigger(Object tag) {
            }

            @Override
            public void onCLickOk() {
                EventAgentWrapper.onEvent(LiveActivity.this, Events.LIVE_CLOSE_CONFIRM);
                dialog.dismiss();
                // Marks the fragment as no longer live before endLive tears it down, so its close
                // handling runs while it is still attached.
                if (liveFragment != null) {
                    liveFragment.setLiving(false);
                    liveFragment.onCloseConfirmed();
                }

                LiveActivity.this.endLive();
            }

            @Override
            public void onClickCancel() {
                EventAgentWrapper.onEvent(LiveActivity.this, Events.LIVE_CLOSE_CANCEL);
                dialog.dismiss();
            }

            public void onDismissWithData(Object response) {
            }
        });
        dialog.show();
    }

    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onEventMainThread(NetWorkBean bean) {
        if (bean != null) {
            if (this.resultCode != -1) {
                // States -1, 0 and 1 warn of a poor network, 2 and 3 of mobile data, and 4
                // announces Wi-Fi. Other states show nothing.
                switch (bean.state) {
                    case -1:
                    case 0:
                        ToastUtils.show(this, StringUtils.getString(R.string.live_network_poor, new Object[0]));
                        break;
                    case 1:
                        ToastUtils.show(this, StringUtils.getString(R.string.live_network_poor, new Object[0]));
                        break;
                    case 2:
                    case 3:
                        ToastUtils.show(this, StringUtils.getString(R.string.live_you_use_mobile_network, new Object[0]));
                        break;
                    case 4:
                        ToastUtils.show(this, StringUtils.getString(R.string.live_you_use_wifi, new Object[0]));
                        break;
                    default:
                        break;
                }

            }
        }
    }

    public void registerPhoneReceiver() {
        try {
            // Listens for both phone-state and outgoing-call actions. Registration errors are
            // swallowed, which turns off call-pause handling.
            IntentFilter filter = new IntentFilter("android.intent.action.PHONE_STATE");
            filter.addAction("android.intent.action.NEW_OUTGOING_CALL");
            this.registerReceiver(this.phoneReceiver, filter);
        } catch (Exception e) {
        }

    }

    public void unregisterPhoneReceiver() {
        try {
            // Unregistering a receiver that was never registered throws, and that exception is
            // swallowed here.
            this.unregisterReceiver(this.phoneReceiver);
        } catch (Exception e) {
        }

    }

    @Override
    public void onGetMyWalletFailed(int errorCode, String errorMsg) {
    }

    public void onZoomChanged(int zoomLevel) {
    }

    public class PhoneStatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every action except an outgoing call flags an interruption, so any phone-state
            // broadcast, including a return to idle, arms the pause in onPause.
            if (!intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
                LivingLog.debug("phone", "2222all In");
                LiveActivity.this.phoneCallInterrupted = true;
            }

        }
    }

    class ScreenBroadcastReceiver extends BroadcastReceiver {
        private String lastAction = null;

        private ScreenBroadcastReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            this.lastAction = intent.getAction();
            // Only screen-off acts, and it ends the live entirely rather than pausing it.
            // Screen-on and user-present are recorded in lastAction and otherwise ignored.
            if (!"android.intent.action.SCREEN_ON".equals(this.lastAction)) {
                if ("android.intent.action.SCREEN_OFF".equals(this.lastAction)) {
                    LiveActivity.this.endLive();
                    LivingLog.debug("phone", "Lock");
                } else if ("android.intent.action.USER_PRESENT".equals(this.lastAction)) {
                }
            }

        }
    }

    class LocalSaveYUV implements InternetTask.ExecuteTaskInfo {
        byte[] data = null;
        int format;
        int width;
        int height;
        int rotation;
        String savePath;
        boolean cropToWide = false;
        boolean showOnScreen = true;
        boolean mirror = false;

        public LocalSaveYUV(byte[] data, int format, int width, int height, int rotation, String mSavePath, boolean cropToWide, boolean showOnScreen, boolean mirror) {
            this.data = data;
            this.format = format;
            this.width = width;
            this.height = height;
            this.rotation = rotation;
            this.savePath = mSavePath;
            this.cropToWide = cropToWide;
            this.showOnScreen = showOnScreen;
            this.mirror = mirror;
        }

        @Override
        public int runInBackground(Activity aty) {
            if (this.data != null) {
                int srcFormat = this.format;
                int srcWidth = this.width;
                int srcHeight = this.height;
                int[] rgbData = null;

                try {
                    // 842094169 is YV12, 17 is NV21
                    if (srcFormat == 842094169) {
                        rgbData = YuvToRGB.yv12ToRgb(this.data, srcWidth, srcHeight);
                    } else if (srcFormat == 17) {
                        rgbData = new int[srcWidth * srcHeight];
                        LiveActivity.yuvToArgb(rgbData, this.data, srcWidth, srcHeight);
                    } else {
                        // Any other preview format skips the capture entirely.
                        return 0;
                    }
                } catch (Throwable e) {
                }

                try {
                    // The rotation is applied before the mirror, so the flip happens in the
                    // rotated frame. A 640x360 frame rotated 90 degrees becomes 360x640.
                    Matrix matrix = new Matrix();
                    matrix.postRotate((float)this.rotation);
                    if (this.mirror) {
                        matrix.postScale(-1.0F, 1.0F);
                    }

                    // If conversion threw above, rgbData is still null and the exception from this
                    // call is swallowed, so no bitmap is shown or saved. RGB_565 drops the alpha
                    // channel.
                    Bitmap rawBitmap = Bitmap.createBitmap(rgbData, srcWidth, srcHeight, Bitmap.Config.RGB_565);
                    Bitmap rotated = Bitmap.createBitmap(rawBitmap, 0, 0, srcWidth, srcHeight, matrix, true);
                    // Shown captures go to the fragment without cropping. Only the save branch
                    // crops to 16:9, and only when cropToWide is set.
                    if (this.showOnScreen) {
                        LiveActivity.this.showPreviewBitmap(rotated);
                    } else {
                        Bitmap dst = this.cropToWide ? LiveActivity.this.cropToWide(rotated) : rotated;
                        GlobalFunctions.saveBitmapAsJpeg(dst, this.savePath);
                    }
                } catch (Throwable e) {
                }
            }

            return 0;
        }

        @Override
        public void onTaskSuccess(int result, Activity aty) {
            // Both completion callbacks only check whether the activity was destroyed and take no
            // further action.
            if (LiveActivity.this.destroyed) {
                return;
            }

        }

        @Override
        public void onTaskFailure(int result, Activity aty) {
            if (LiveActivity.this.destroyed) {
                return;
            }

        }
    }
}
