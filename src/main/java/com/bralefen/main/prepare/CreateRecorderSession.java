/*
 * Runs stream scheduling for a live recorder by two separate routes: initSessionLink gives a
 * LiveCloudConfig to a host-in prepare object and waits for its schedule callback, while
 * startRecorder builds a live-kit recorder and runs that recorder's own schedule. Both routes
 * store the returned sn in a field, and the recorder route also stores proto and rtmpAddr; the
 * getters return these fields. Both report the outcome to the caller's Handler as MSG_SCHEDULE_OK
 * or MSG_SCHEDULE_FAILED. The liveCloudConfig field is shared: its sid is the one passed to the
 * Stats.userStop calls. destroy drops the handler so that later callbacks post nothing, and
 * releaseRecorder frees the recorder.
 */
package com.bralefen.main.prepare;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.engine.logfile.HLog;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.env.AppEnv;
import com.bralefen.location.Location;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpUtils;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudHostInPrepare;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudPrepareCallBack;
import com.qihoo.livecloud.livekit.api.QHVCLiveKitAdvanced;
import com.qihoo.livecloud.livekit.api.QHVCMediaSettings;
import com.qihoo.livecloud.livekit.api.QHVCPublishSettings;
import com.qihoo.livecloud.livekit.api.QHVCRecorderCallBack;
import com.qihoo.livecloud.livekit.api.QHVCScheduleCallBack;
import com.qihoo.livecloud.recorder.setting.PublishSettings;
import com.qihoo.livecloud.sdk.QHVCNotify;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.MD5;
import com.qihoo.livecloud.tools.Stats;

import java.nio.ByteBuffer;
import java.util.Random;

public class CreateRecorderSession {

    public final static String LOG_TAG = "LinkStream_tag";

    /**
     * Values of msg.what that this class sends to the handler; callers compare against them to
     * tell the two outcomes apart.
     */
    public final static int MSG_SCHEDULE_OK = 11;
    public final static int MSG_SCHEDULE_FAILED = 12;

    /**
     * Recorder bitrate of 800 * 1024 = 819200, applied through setBitrate in createLiveKit.
     */
    private final static int BITRATE = 800 * 1024;

    /**
     * Empty until a schedule callback succeeds, then overwritten by each later success; proto and
     * rtmpAddr are only set by the startRecorder route.
     */
    private String sn = "";
    private String proto = "";
    private String rtmpAddr = "";

    private LiveCloudConfig liveCloudConfig = null;

    private Handler handler = null;

    private QHLiveCloudHostInPrepare hostInPrepare;

    private QHVCLiveKitAdvanced liveKit;

    public CreateRecorderSession(Handler handler) {
        this.handler = handler;
    }

    private PublishSettings buildPublishSettings() {
        PublishSettings publishSettings = new PublishSettings();
        publishSettings.setMax_retry(9);// 重推次数
        if (liveCloudConfig != null) {
            publishSettings.setSid(liveCloudConfig.getSid());
        }
        return publishSettings;
    }

    public void initSession(final Context ctx) {
        initSessionLink(ctx, null, null);
    }

    /**
     * A null or empty ssn is sent as an empty string. A null cloudConfig is replaced by
     * buildConfig, which makes a new random sid on each call.
     */
    public void initSessionLink(final Context ctx, LiveCloudConfig cloudConfig, String ssn) {
        LivingLog.e(LOG_TAG, "initSessionLink");

        try {
            QHVCNotify.notifyGpsZoneInfo(Location.getLatitude(), Location.getLongitude());
        } catch (Exception e) {
            LivingLog.e(LOG_TAG, "notifyGpsZoneInfo error!", e);
        }

        // The prepare object is kept and reused across calls; only its config, ssn and callback
        // are replaced each time.
        if (hostInPrepare == null) {
            hostInPrepare = new QHLiveCloudHostInPrepare();
        }

        // 测试环境使用测试调度地址
        if (HttpConstant.isTestEnv) {
            hostInPrepare.setScheduleUrl("http://g2.test.live.360.cn/");
        }

        // The previous config's sid gets its userStop here, before the field loses its reference
        // to that config.
        if (liveCloudConfig != null) {
            stopUserStats();
        }

        if (cloudConfig != null) {
            liveCloudConfig = cloudConfig;
        } else {
            liveCloudConfig = buildConfig(ctx);
        }
        hostInPrepare.setLiveCloudConfig(liveCloudConfig);

        if (!TextUtils.isEmpty(ssn)) {
            hostInPrepare.setSsn(ssn);
        } else {
            hostInPrepare.setSsn("");
        }

        hostInPrepare.setCallBack(new QHLiveCloudPrepareCallBack() {

            @Override
            public void scheduleCallback(int retCode, String sn, String errMsg) {

                // The listener removes itself first, so a later report from the same prepare
                // object is not handled by it.
                hostInPrepare.setCallBack(null); // clear callback;

                // A zero code with an empty sn also counts as failure, and it stops stats for the
                // current sid; non-zero codes fail without touching stats.
                if (retCode == 0) {
                    if (!TextUtils.isEmpty(sn)) {
                        CreateRecorderSession.this.sn = sn;
                        LivingLog.i(LOG_TAG, "snCallback");
                        HLog.write(LOG_TAG, "调度成功 sn = " + sn);
                        if (handler != null) {
                            handler.sendEmptyMessage(MSG_SCHEDULE_OK);
                        }

                    } else {
                        if (liveCloudConfig != null) {
                            Stats.userStop(liveCloudConfig.getSid());
                        }
                        LivingLog.e(LOG_TAG, "ian, schedule failed! sn is NULL!");
                        HLog.write(LOG_TAG, LOG_TAG + "ian, schedule failed! sn is NULL!");
                        if (handler != null) {
                            handler.sendEmptyMessage(MSG_SCHEDULE_FAILED);
                        }
                    }
                } else if (retCode == 417) {
                    ToastUtils.showToast(ctx, StringUtils.getString(R.string.mv, new Object[0]));
                    if (handler != null) {
                        handler.sendEmptyMessage(MSG_SCHEDULE_FAILED);
                    }
                    Log.e(LOG_TAG, ", schedule failed!  reason: " + errMsg);
                    HLog.write(LOG_TAG, LOG_TAG + ", 调度失败！您的版本太老旧，请更新到最新版本。 reason: " + errMsg);
                } else {
                    LivingLog.e(LOG_TAG, "ian, schedule failed! reason: " + errMsg);
                    HLog.write(LOG_TAG, LOG_TAG + ", 调度失败！ reason: " + errMsg);
                    if (handler != null) {
                        handler.sendEmptyMessage(MSG_SCHEDULE_FAILED);
                    }
                }
            }
        });

        // Called after the callback is set, so the result has a listener to reach.
        hostInPrepare.prepare();
    }

    /**
     * Each call replaces liveKit with the recorder from createLiveKit; releaseRecorder is what
     * frees it.
     */
    public void startRecorder(final Context ctx, boolean isSoftEncode, boolean isEnableAudio) {

        try {
            QHVCNotify.notifyGpsZoneInfo(Location.getLatitude(), Location.getLongitude());
        } catch (Exception e) {
            e.printStackTrace();
        }

        liveKit = createLiveKit(ctx, isSoftEncode, isEnableAudio);

        liveKit.setStateCallback(new QHVCRecorderCallBack() {

            @Override
            public void onState(int sessionId, int pubEvent, int param, String ext) {
                LivingLog.d(LOG_TAG, "recorderState-------pubEvent:" + pubEvent);
                // Only publish event 5 reaches the handler, and it is sent as a schedule failure;
                // every other event is just logged.
                if (pubEvent == 5 && handler != null) {
                    handler.sendEmptyMessage(MSG_SCHEDULE_FAILED);
                }
            }

            @Override
            public void onEncodedMessage(int sessionId, int type, ByteBuffer data, int size, long timeStamp) {
            }
        });

        liveKit.setUseSchedule(getScheduleUserToken(), new QHVCScheduleCallBack() {

            @Override
            public void scheduleCallback(int sessionId, int proto, String sn, String ext, String rtmpAddr) {
                LivingLog.d(LOG_TAG, "scheduleCallback sessionId : " + sessionId + " proto : " + proto
                        + " sn : " + sn + " rtmpAddr: " + rtmpAddr);
                // An empty sn fails here and leaves the stored sn, proto and rtmpAddr unchanged.
                if (TextUtils.isEmpty(sn)) {
                    if (handler != null) {
                        handler.sendEmptyMessage(MSG_SCHEDULE_FAILED);
                    }
                    return;
                }
                // liveKit may have been released and nulled before this runs, hence the check. If
                // setSn throws, the error is logged, but the fields are still stored and OK is
                // still sent.
                try {
                    if (liveKit != null) {
                        liveKit.setSn(sn);
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "scheduleCallback ", e);
                }
                CreateRecorderSession.this.sn = sn;
                // proto is filled from the ext string, not from the int proto argument.
                CreateRecorderSession.this.proto = ext;
                CreateRecorderSession.this.rtmpAddr = rtmpAddr;
                if (handler != null) {
                    handler.sendEmptyMessage(MSG_SCHEDULE_OK);
                }
            }
        });
        // Scheduling starts only after the state callback, the token and the schedule callback are
        // all in place.
        liveKit.startSchedule();
    }

    /**
     * Static, so it reads no session fields. Soft encoding uses encode method 1 and format 0 in
     * and out. Hard encoding uses method 2, input format 4096, a 360x640 codec size at 15 fps and
     * setOnlyToFile(0); the size and fps are set only on this path.
     */
    public static QHVCLiveKitAdvanced createLiveKit(Context ctx, boolean soft, boolean isEnableAudio) {
        QHVCLiveKitAdvanced liveKit;
        liveKit = QHVCLiveKitAdvanced.getInstance(ctx.getApplicationContext());
        liveKit.setChannelId("live_chengdu_v2");

        QHVCMediaSettings.Builder mediasetbuilder = new QHVCMediaSettings.Builder();
        QHVCPublishSettings.Builder publishsetbuilder = new QHVCPublishSettings.Builder();

        if (soft) {
            mediasetbuilder.setInputVideoFormat(0)
                    .setOutputVideoFormat(0);
            liveKit.setEncodeMethod(1);
        } else {
            liveKit.setEncodeMethod(2);
            mediasetbuilder.setInputVideoFormat(4096)
                    .setOutputVideoFormat(0);

            mediasetbuilder.setCodecWidth(360);
            mediasetbuilder.setCodecHeight(640);
            mediasetbuilder.setFps(15);

            publishsetbuilder.setOnlyToFile(0);
            liveKit.setHardEncodeSize(1);
        }

        // With audio on, a 96000 target bitrate and a 44100 sample rate are set; with audio off,
        // both audio formats are set to 0 instead. setEnableAudio receives the same flag.
        if (isEnableAudio) {
            mediasetbuilder.setTargetBitrate(96000);
            mediasetbuilder.setSampleRate(44100);
        } else {
            mediasetbuilder.setInputAudioFormat(0).setOutputAudioFormat(
                    0);
        }
        liveKit.setEnableAudio(isEnableAudio);
        liveKit.setMediaSettings(mediasetbuilder.build());
        liveKit.setBitrate(BITRATE);
        liveKit.setAutoAdjustState(1);

        liveKit.setPublishSettings(publishsetbuilder.build());
        if (HttpConstant.isTestEnv) {
            liveKit.setTestScheduleUrl("http://g2.test.live.360.cn/");

        }
        return liveKit;
    }

    public String getSn() {
        return sn;
    }

    public String getProto() {
        return proto;
    }

    public String getRtmpAddr() {
        return rtmpAddr;
    }

    /**
     * Builds a config for the current user with an empty sn and a fresh sid from
     * generateRecordSid. A null ctx falls back to the application context when reading the network
     * type.
     */
    private LiveCloudConfig buildConfig(final Context ctx) {
        LiveCloudConfig liveCloudConfig = new LiveCloudConfig();
        liveCloudConfig.setCid("live_chengdu_v2");
        liveCloudConfig.setUid(UserUtils.getUserId());
        liveCloudConfig.setVer(AppEnv.getVersion());
        liveCloudConfig.setBid("live_chengdu");
        liveCloudConfig.setSid(generateRecordSid());
        liveCloudConfig.setMid(Utils.getDeviceId());
        if (ctx == null) {
            liveCloudConfig.setNet(HttpUtils.getNetType(BaseApplication.getContext()));
        } else {
            liveCloudConfig.setNet(HttpUtils.getNetType(ctx));
        }
        liveCloudConfig.setSn("");

        // The signed text is channel__live_chengdu_v2 + userid__ + the user id + key_ + the key,
        // hashed with MD5; for user 42 the text begins channel__live_chengdu_v2userid__42key_.
        StringBuilder sb = new StringBuilder();
        sb.append("channel__").append("live_chengdu_v2");
        sb.append("user").append("id__").append(UserUtils.getUserId());
        sb.append("key_").append("SIGN_KEY_PLACEHOLDER");
        liveCloudConfig.setSign(MD5.encryptMD5(sb.toString()));
        return liveCloudConfig;
    }

    /**
     * record_ followed by the MD5 of the current millisecond time joined with a random int, so two
     * calls in the same millisecond differ unless their random values match.
     */
    private static String generateRecordSid() {
        return "record_" + MD5.encryptMD5(String.valueOf(System.currentTimeMillis()) + String.valueOf(new Random().nextInt()));
    }

    public static String getScheduleUserToken() {
        return UserUtils.getToken();
    }

    /**
     * Releases and nulls the recorder; a second call does nothing, and the schedule callback's
     * null check depends on the nulling.
     */
    public void releaseRecorder() {
        if (liveKit != null) {
            liveKit.release();
            liveKit = null;
        }
    }

    /**
     * With the config gone, the next initSessionLink skips stopUserStats for it.
     */
    public void clearConfig() {
        liveCloudConfig = null;
    }

    public void stopUserStats() {
        if (liveCloudConfig != null) {
            Stats.userStop(liveCloudConfig.getSid());
        }
    }

    /**
     * Once the handler is null, later callbacks send nothing. Stats for the current sid are
     * stopped, but the recorder is not released here.
     */
    public void destroy() {
        this.handler = null;
        stopUserStats();
    }

}
