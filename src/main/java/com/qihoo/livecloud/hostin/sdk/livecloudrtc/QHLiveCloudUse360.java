/*
 * Adapts the host-in engine interface onto a GPWebRtcManager, so callers drive WebRTC sessions,
 * camera preview, remote rendering, mixing and muting through one object. The constructor builds
 * an internal event handler and registers it with the manager. That handler logs events, forwards
 * them to the caller's handler (some through the UI thread), caches our own quality and send
 * figures, and drives the feedback reports. The feedback state runs in order: join success starts
 * the clock and opens reporting, each RTC stats callback may send a periodic report, and leaving
 * sends a final report and closes reporting. setupLocalVideo must come before startPreview,
 * stopPreview or switchCamera, since it creates the camera manager those calls use. Many interface
 * methods are accepted without effect and return a fixed value.
 */
package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;

import com.qihoo.livecloud.hostin.hostinsdk.QHLCHostInFeedback;
import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudConfig;
import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudConstant;
import com.qihoo.livecloud.hostin.sdk.event.QHExternalRenderCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHHostinAudioFrameCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHHostinLocalAudioCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudMediaSideCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHLocalVideoRenderCallback;
import com.qihoo.livecloud.hostin.utils.HostinLogger;
import com.qihoo.livecloud.hostin.utils.SDKHostinCloudControl;
import com.qihoo.livecloud.settings.GPWebrtcSettings;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.GPThreadTools;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.Stats;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class QHLiveCloudUse360 implements QHLiveCloudHostInEngine {

    /**
     * Created lazily by getExSurfaceTexture with the orientation current at that moment; released
     * and nulled by destroy.
     */
    private GPExSurfaceTexture exSurfaceTexture;
    /**
     * Created in the private constructor, so every instance has one before the event handler is
     * set; nulled by destroy.
     */
    private GPWebRtcManager rtcManager;
    /**
     * Built on the first setupLocalVideo call that passes a GPWebRtcRendererView; the preview and
     * camera-switch calls do nothing while it is null.
     */
    private GPWebRtcCameraManager cameraManager;

    /**
     * Set by joinChannel; only network-quality reports for this uid update the cached quality
     * values.
     */
    private String myUid = "";
    /**
     * Set to the configured SN at join time; used only in log lines.
     */
    private String myStreamId = "";
    /**
     * Set by joinChannel before the session is created, because isHost reads it to choose the join
     * role.
     */
    private String channelName;

    /**
     * 90 when setVideoProfile swaps width and height, otherwise 0; read only when the external
     * surface texture is first created, so a later profile change leaves an existing texture as it
     * was.
     */
    private int orientation = 0;
    /**
     * Kept so every combined-stream feedback report and the periodic rtc_ctx can include the mix
     * settings.
     */
    private QHMixStreamConfig mMixStreamConfig;
    private QHMixStreamRegion[] mMixStreamRegions;

    /**
     * Becomes "anchor" or "guest" in joinChannel; an empty channel name leaves the previous value,
     * which starts as "anchor".
     */
    private String mActualRoleMode = "anchor";

    /**
     * initFeedbackParam replaces any value below 1 with 10.
     */
    private int mFeedBackStatusInterval = 0; // seconds, taken from cloud control
    /**
     * Reset on join success; each report's totalTime is measured from here.
     */
    private long startFeedBackTime = System.currentTimeMillis();
    /**
     * Start of the current report interval; each periodic report moves it forward, and the leave
     * report sends the time elapsed since it.
     */
    private long lastFeedBackTime = System.currentTimeMillis();
    /**
     * Starts true, is cleared on join success and set again by the leave report; periodic reports
     * go out only while it is false.
     */
    private AtomicBoolean mFeedBackOver = new AtomicBoolean(true);
    QHLCHostInFeedback mFeedBack;

    /**
     * The caller's handler; it may be null, so every forward checks it first.
     */
    private QHLiveCloudEngineEventHandler mEventHander;
    /**
     * Registered with rtcManager; each engine event passes through it before reaching
     * mEventHander.
     */
    private QHLiveCloudEngineEventHandler engineEventHandler360;

    /**
     * Stays -1 until a network-quality report for myUid arrives, and is then sent as sendQuality.
     */
    private int mCurrTxQuality = -1;
    private int mCurrRxQuality = -1;
    /**
     * Both stay 0 until the first local video stats callback, which refreshes them for the
     * feedback maps.
     */
    private int mCurrSentBitrate;
    private int mCurrSentFrameRate;

    /**
     * These four timestamps throttle the stats logs; 0 means nothing has been logged yet.
     */
    private long lastLocalVideoStatsTime = 0;
    private long lastRemoteVideoStatsTime = 0;
    private long lastNetworkQualityTime = 0;
    private long lastRtcStatsTime = 0;
    private LiveCloudConfig liveCloudConfig;

    /**
     * Opens the UDX library through Stats with an empty argument, then creates the manager; the
     * public constructor chains here first.
     */
    private QHLiveCloudUse360() {
        Stats.coreOpenUdxLib("");
        rtcManager = GPWebRtcManager.createWebRtcManager();
    }

    /**
     * Reads the global config to key the feedback object by sid and cid, builds the internal
     * handler, and only then hands the capture mode, context and handler to rtcManager, so the
     * handler exists before it is registered.
     */
    public QHLiveCloudUse360(Context context, boolean userVideoCapture, QHLiveCloudEngineEventHandler handler) {
        this();
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, create QHLiveCloudUse360()..., userVideoCapture : " + userVideoCapture);
        liveCloudConfig = QHLiveCloudConfig.getInstance().getLiveCloudConfig();
        mFeedBack = new QHLCHostInFeedback(liveCloudConfig.getSid(), liveCloudConfig.getCid());
        mFeedBack.setNativeVersion(GPWebRtcManager.getNativeVersion());

        mEventHander = handler;

        // Leave, user-offline, first-remote-frame and connection interruption or loss are posted
        // to the UI thread; the other forwards run on whichever thread delivers the callback.
        engineEventHandler360 = new QHLiveCloudEngineEventHandler() {
            @Override
            public void onCameraReady() {
                if (mEventHander != null) {
                    mEventHander.onCameraReady();
                }
            }

            @Override
            public void onJoinChannelSuccess(String channel, String uid, int elapsed) {
                HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onJoinChannelSuccess, uid: " + uid +
                        ", streamID: " + myStreamId + ",channel:" + channel);
                if (mEventHander != null) {
                    mEventHander.onJoinChannelSuccess(channel, uid, elapsed);
                }
                // Runs after the caller is told, resetting the feedback clock and opening periodic
                // reporting.
                feedbackForJoinChannelSuccess();
            }

            @Override
            public void onLeaveChannel(final RtcStats stats) {
                if (stats != null) {
                    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, onLeaveChannel, channel: " + channelName + ", totalDuration: "
                            + stats.totalDuration + ", txBytes:" + stats.txBytes + ",rxBytes:" + stats.rxBytes +
                            ",txKBitRate:" + stats.txKBitRate + ",rxKBitRate:" + stats.rxKBitRate +
                            ",txAudioKBitRate:" + stats.txAudioKBitRate + ",rxAudioKBitRate:" + stats.rxAudioKBitRate +
                            ",txVideoKBitRate:" + stats.txVideoKBitRate + ",rxVideoKBitRate:" + stats.rxVideoKBitRate +
                            ",cpuTotalUsage:" + stats.cpuTotalUsage + ",cpuAppUsage:" + stats.cpuAppUsage);
                }
                // stats is final so the posted runnable can read it; the final feedback below runs
                // at once, without waiting for the UI thread.
                GPThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mEventHander != null) {
                            mEventHander.onLeaveChannel(stats);
                        }
                    }
                });

                // Marks reporting as over, so later RTC stats callbacks stop sending periodic
                // reports.
                feebackForLeaveChannel(stats);
            }

            @Override
            public void onUserOffline(final String uid, final int reason) {
                HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn: callback onUserOffline" + ", uid:" + uid + ",steamID:" + -1
                                + ", errCode:" + 0);
                GPThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mEventHander != null) {
                            mEventHander.onUserOffline(uid, reason);
                        }
                    }
                });

            }

            @Override
            public void onRtcStats(RtcStats stats) {
                if (stats != null) {
                    // Logs on the first call and then only once more than 9000 ms have passed;
                    // with calls at 0 s, 5 s and 10 s, the lines at 0 s and 10 s are logged.
                    if (lastRtcStatsTime == 0 || (System.currentTimeMillis() - lastRtcStatsTime) > 9000L) {
                        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onRtcStats, " + stats.toString());
                        lastRtcStatsTime = System.currentTimeMillis();
                    }
                }

                // Forwarded even when stats is null; only the log line depends on it.
                if (mEventHander != null) {
                    mEventHander.onRtcStats(stats);
                }

                // Periodic feedback has no timer of its own; it runs only as often as the engine
                // delivers RTC stats.
                feedbackForRtcStats();
            }

            @Override
            public void onNetworkQuality(String uid, int txQuality, int rxQuality) {
                if (lastNetworkQualityTime == 0 || (System.currentTimeMillis() - lastNetworkQualityTime) > 9000L) {
                    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onNetworkQuality, channel: " + channelName + ", uid: " + uid + ", txQuality: " + txQuality + ", rxQuality: " + rxQuality);
                    lastNetworkQualityTime = System.currentTimeMillis();
                }
                if (mEventHander != null) {
                    mEventHander.onNetworkQuality(uid, txQuality, rxQuality);
                }
                // Reports for other uids are only forwarded; only our own updates the cached
                // quality.
                if (!TextUtils.isEmpty(uid)) {
                    if (uid.equals(myUid)) {
                        mCurrTxQuality = txQuality;
                        mCurrRxQuality = rxQuality;
                    }
                }
            }

            @Override
            public void onLocalVideoStats(LocalVideoStats stats) {
                if (lastLocalVideoStatsTime == 0 || (System.currentTimeMillis() - lastLocalVideoStatsTime) > 9000L) {
                    HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onLocalVideoStats, channel: " + channelName + stats.toString());
                    lastLocalVideoStatsTime = System.currentTimeMillis();
                }

                // Cached so the periodic and leave reports can include the latest send bitrate and
                // frame rate.
                mCurrSentBitrate = stats.sentBitrate;
                mCurrSentFrameRate = stats.sentFrameRate;
                if (mEventHander != null) {
                    mEventHander.onLocalVideoStats(stats);
                }
            }

            @Override
            public void onRemoteVideoStats(RemoteVideoStats stats) {
                if (stats != null) {
                    if (lastRemoteVideoStatsTime == 0 || (System.currentTimeMillis() - lastRemoteVideoStatsTime) > 9000L) {
                        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onRemoteVideoStats, channel: " + channelName + stats.toString());
                        lastRemoteVideoStatsTime = System.currentTimeMillis();
                    }
                }

                if (mEventHander != null) {
                    mEventHander.onRemoteVideoStats(stats);
                }
            }

            // This callback and the other empty ones below are not forwarded to the caller's
            // handler.
            @Override
            public void onFirstRemoteVideoDecoded(String uid, int width, int height, int elapsed) {
            }

            @Override
            public void onFirstLocalVideoFrame(int width, int height, int elapsed) {

            }

            @Override
            public void onFirstRemoteVideoFrame(final String uid, final int width, final int height, final int elapsed) {
                HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onFirstRemoteVideoFrame, channel: " + channelName +
                        ",uid:" + uid + ",width:" + width + ",height:" + height + ",streamId:" + myStreamId);

                GPThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mEventHander != null) {
                            mEventHander.onFirstRemoteVideoFrame(uid, width, height, elapsed);
                        }
                    }
                });
            }

            @Override
            public void onUserMuteAudio(String uid, boolean muted) {
            }

            @Override
            public void onUserMuteVideo(String uid, boolean muted) {
            }

            @Override
            public void onConnectionInterrupted() {
                HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onConnectionInterrupted()..., channel: " + channelName +
                        ",uid:" + myUid + ", streamId:" + myStreamId);

                GPThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mEventHander != null) {
                            mEventHander.onConnectionInterrupted();
                        }
                    }
                });
            }

            @Override
            public void onConnectionLost(final int errCode) {
                HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn:onConnectionLost()..., errCode: " + errCode + ", channel: " + channelName +
                        ",uid:" + myUid + ", streamId:" + myStreamId);

                GPThreadTools.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mEventHander != null) {
                            mEventHander.onConnectionLost(errCode);
                        }
                    }
                });
            }

            @Override
            public void onError(int errType, int errCode) {
                HostinLogger.e("LiveCloudHostIn", "LiveCloudHostIn:onError()..., errType: " + errType + ", errCode: " + errCode + ", channel: " + channelName +
                        ",uid:" + myUid + ", streamId:" + myStreamId);

                if (mEventHander != null) {
                    mEventHander.onError(errType, errCode);
                }
            }

            @Override
            public void onWarning(int warnCode) {
                HostinLogger.w("LiveCloudHostIn", "LiveCloudHostIn:onWarning()...  warnCode:" + warnCode + ", channel: " + channelName +
                        ",uid:" + myUid + ", streamId:" + myStreamId);

                if (mEventHander != null) {
                    mEventHander.onWarning(warnCode);
                }
            }

            @Override
            public void onVideoStopped() {
            }
        };
        // Capture mode and context are set before the handler, all on the manager created in the
        // private constructor.
        rtcManager.setUserVideoCapture(userVideoCapture);
        rtcManager.setContext(context);
        rtcManager.setEventHandler(engineEventHandler360);
        initFeedbackParam();
    }

    /**
     * Reads the stream-status interval from the cloud-control JSON; a missing config or a value
     * such as 0 leaves the interval below 1, and it becomes 10 seconds.
     */
    private void initFeedbackParam() {
        SDKHostinCloudControl sdkHostinCloudControl = SDKHostinCloudControl.fromJsonString(CloudControlManager.getInstance().getConfigJson());
        if (sdkHostinCloudControl != null) {
            mFeedBackStatusInterval = sdkHostinCloudControl.getStreamStatusInterval();
            sdkHostinCloudControl.getCombinedTask();
        }
        if (mFeedBack != null) {
            // Every instance marks its feedback as using the combined stream, whatever the cloud
            // control says.
            mFeedBack.setUseLiveCloudCombineStream(true);
        }
        if (mFeedBackStatusInterval < 1) {
            mFeedBackStatusInterval = 10;
        }

    }

    /**
     * Sends the opening report with no attach map, followed by a combined-stream report whose
     * first flag is true; the leave report sets the second flag instead.
     */
    private void feedbackForJoinChannelSuccess() {
        startFeedBackTime = System.currentTimeMillis();

        mFeedBackOver.set(false);
        if (mFeedBack != null) {
            // The gid is turned into a string by appending it to an empty string.
            mFeedBack.notifyFeedback(null, mActualRoleMode, channelName, QHLiveCloudConfig.getInstance().getSN(), false, 0, "" + rtcManager.getGid());
            this.mFeedBack.sendCombineStreamFeedback(mMixStreamConfig, mMixStreamRegions, true, false, 0);
        }

    }

    /**
     * Sends a report once more than the interval has passed since the last one; with an interval
     * of 10, the limit is 10000 ms, so a callback 12000 ms after the last report sends one.
     */
    private void feedbackForRtcStats() {
        long timeDuration = System.currentTimeMillis() - lastFeedBackTime;
        if (timeDuration > (mFeedBackStatusInterval * 1000)) {
            // Both sends inside this block are skipped after leaving, but the attach map is still
            // built and lastFeedBackTime still advances.
            if (this.mFeedBack != null && !this.mFeedBackOver.get()) {
                this.mFeedBack.sendCombineStreamFeedback(mMixStreamConfig, mMixStreamRegions, false, false, 0);
            }
            lastFeedBackTime = System.currentTimeMillis();
            Map<String, Object> attachMap = new HashMap<>();
            JSONObject rtcContext = new JSONObject();
            try {
                rtcContext.put("dst", QHLiveCloudConfig.getInstance().getMainAddr());
                // The mode sent in rtc_ctx is always 3.
                rtcContext.put("mode", 3);
                String dstMixAddress = null;
                int width = 0, height = 0;
                if (mMixStreamConfig != null) {
                    dstMixAddress = mMixStreamConfig.getMixStreamAddr();
                    width = mMixStreamConfig.getCanvasWidth();
                    height = mMixStreamConfig.getCanvasHeight();
                }

                // The mix address and canvas size are added only when a mix config with a
                // non-empty address is set; otherwise rtc_ctx carries only dst and mode.
                if (!TextUtils.isEmpty(dstMixAddress)) {
                    rtcContext.put("mix_dst", dstMixAddress);
                    rtcContext.put("out_width", width);
                    rtcContext.put("out_height", height);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            attachMap.put("sendQuality", mCurrTxQuality);
            attachMap.put("sendBitrate", mCurrSentBitrate);
            attachMap.put("sendFps", mCurrSentFrameRate);
            // totalTime counts from join success, while timeDuration is the gap since the previous
            // report.
            attachMap.put("totalTime", System.currentTimeMillis() - startFeedBackTime);
            attachMap.put("timeDuration", timeDuration);
            attachMap.put("rtc_ctx", rtcContext.toString());

            if (mFeedBack != null && !mFeedBackOver.get()) {
                mFeedBack.notifyFeedback(attachMap, mActualRoleMode, channelName, QHLiveCloudConfig.getInstance().getSN(), false, 0, "" + rtcManager.getGid());
            }
        }
    }

    /**
     * Sends the final report even if reporting is already over; the bitrate comes from the leave
     * stats' txKBitRate, not from the cached local value, and is left out when stats is null.
     */
    private void feebackForLeaveChannel(QHLiveCloudEngineEventHandler.RtcStats stats) {
        Map<String, Object> map = new HashMap<>();
        long totalTime = System.currentTimeMillis() - startFeedBackTime;
        long timeDuration = System.currentTimeMillis() - lastFeedBackTime;

        map.put("totalTime", totalTime);
        map.put("timeDuration", timeDuration);
        map.put("sendQuality", mCurrTxQuality);

        if (stats != null) {
            map.put("sendBitrate", stats.txKBitRate);
        }

        map.put("sendFps", mCurrSentFrameRate);
        if (mFeedBack != null) {
            mFeedBack.notifyFeedback(map, mActualRoleMode, channelName, QHLiveCloudConfig.getInstance().getSN(), true, 0, "" + rtcManager.getGid());
            this.mFeedBack.sendCombineStreamFeedback(mMixStreamConfig, mMixStreamRegions, false, true, 0);
            // Set only when a feedback object exists; after destroy the flag is left unchanged.
            mFeedBackOver.set(true);
        }
    }


    /**
     * Passes the transfer mode straight to the manager as the video capture source.
     */
    public void setTransMode(int transMode) {
        rtcManager.setUserVideoCaptureFrom(transMode);
    }

    @Override
    public int setMixStreamInfo(QHMixStreamConfig config) {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do setMixStreamInfo, QHMixStreamConfig = ");
        if (config != null) {
            Logger.d("LiveCloudHostIn", "LiveCloudHostIn" + config.toString());
        }

        mMixStreamConfig = config;
        if (rtcManager != null) {
            rtcManager.setMixStreamInfo(config);
        }
        return 0;
    }

    @Override
    public int joinChannel(String channelName, String uid, int streamMode) {
        return joinChannel(channelName, "", uid, streamMode);
    }

    @Override
    public int joinChannel(String channelName, String authItem, String uid, int streamMode) {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do joinChannel start, uid: " + uid + ", channelName: " + channelName);
        myUid = uid;
        // The stream id is the configured SN, not a value supplied by the caller.
        myStreamId = QHLiveCloudConfig.getInstance().getSN();
        rtcManager.setStreamMode(streamMode);
        rtcManager.startTime();
        int loginResult = 0;
        this.channelName = channelName;
        // 1 joins as the anchor, 0 as an audience member
        loginResult = rtcManager.createSession(channelName, uid, isHost() ?
                1 : 0);
        if (!TextUtils.isEmpty(channelName)) {
            if (channelName.equals(QHLiveCloudConfig.getInstance().getSN())) {
                mActualRoleMode = "anchor";
            } else {
                mActualRoleMode = "guest";
            }
        }


        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do joinChannel end, uid: " + uid + ", channelName: " + channelName + "，" + " loginResult: " + loginResult);
        return loginResult;
    }

    /**
     * True only when both the channel name and the SN are non-empty and equal.
     */
    private boolean isHost(){
        String sn = QHLiveCloudConfig.getInstance().getSN();
        return !TextUtils.isEmpty(channelName) && !TextUtils.isEmpty(sn) && channelName.equals(sn);
    }

    @Override
    public int leaveChannel() {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do leaveChannel()..." );
        rtcManager.leaveRoom();
        if(Logger.LOG_ENABLE) {GPLog.GPLOG(this.getClass(), "leaveChannel end");}
        return 0;
    }

    @Override
    public int setupLocalVideo(View view, int mode, String uid) {
        if(Logger.LOG_ENABLE) {
            HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, setupLocalVideo, renderMode: " + mode + ",uid: " + uid);
            GPLog.GPLOG(this.getClass(), "setupLocalVideo start");
        }
        if (view instanceof GPWebRtcRendererView) {
            if (cameraManager == null) {
                cameraManager = new GPWebRtcCameraManager(rtcManager, (GPWebRtcRendererView) view);
            }
        } else {
            throw new RuntimeException("setupLocalVideo must use SurfaceViewRenderer!");
        }
        if(Logger.LOG_ENABLE) {GPLog.GPLOG(this.getClass(), "setupLocalVideo end");}
        return 1;
    }

    @Override
    public int startPreview() {
        if(Logger.LOG_ENABLE) {
            HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do startPreview(), uid: " + myUid);
            GPLog.GPLOG(this.getClass(), "startPreview start");
        }
        if (cameraManager != null) {
            cameraManager.start();
        }
        if(Logger.LOG_ENABLE) {GPLog.GPLOG(this.getClass(), "startPreview end");}
        return 0;
    }

    @Override
    public int stopPreview() {
        if(Logger.LOG_ENABLE) {
            HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do stopPreview(), uid: " + myUid);
            GPLog.GPLOG(this.getClass(), "stopPreview start");
        }
        if (cameraManager != null) {
            cameraManager.stop();
        }
        if(Logger.LOG_ENABLE) {GPLog.GPLOG(this.getClass(), "stopPreview end");}
        return 0;
    }

    @Override
    public int setupRemoteVideo(Object view, int mode, String uid, String streamID) {
        if(Logger.LOG_ENABLE) {
            HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, setupRemoteVideo,  uid: " + uid + ", streamId: " + streamID + "，" +" view: " + view);
            GPLog.GPLOG(this.getClass(), "setupRemoteVideo start");
        }
        if (view instanceof GPWebRtcRendererView) {
            rtcManager.addSub(uid, (GPWebRtcRendererView) view, streamID);
        } else if (view instanceof Surface) {
            rtcManager.addSub(uid, (Surface) view, streamID);
        } else {
            throw new RuntimeException("setupRemoteVideo must use SurfaceViewRenderer!");
        }
        if(Logger.LOG_ENABLE) {GPLog.GPLOG(this.getClass(), "setupRemoteVideo end");}
        return 1;
    }

    @Override
    public int removeRemoteVideo(String streamID, String uid) {
        int ret = -1;
        if(Logger.LOG_ENABLE) {
            HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, removeRemoteVideo,  uid: " + uid + ", streamId: " + streamID);
            GPLog.GPLOG(this.getClass(), "removeRemoteVideo start");
        }
        if (rtcManager != null) {
            ret = rtcManager.delSub(uid);
        }
        if(Logger.LOG_ENABLE) {GPLog.GPLOG(this.getClass(), "removeRemoteVideo end");}
        return ret;
    }

    @Override
    public int setEnableSpeakerphone(boolean enable) {
        if(Logger.LOG_ENABLE) HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do setEnableSpeakerphone(), enabled:" + enable + ", uid: " + myUid);
        GPWebrtcAudioManager.getAudioManager().setAudioDevice(enable ? GPWebrtcAudioManager.AudioDevice.SPEAKER_PHONE : GPWebrtcAudioManager.AudioDevice.EARPIECE);
        return 0;
    }

    @Override
    public boolean isSpeakerphoneEnabled() {
        boolean enable = GPWebrtcAudioManager.getAudioManager().getAudioDevice() == GPWebrtcAudioManager.AudioDevice.SPEAKER_PHONE;
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do isSpeakerphoneEnabled(), enable:" + enable);
        return enable;
    }

    @Override
    public int switchCamera() {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do switchCamera(), uid:" + myUid);
        if (cameraManager != null) {
            cameraManager.changeCamera();
        }
        return 0;
    }

    @Override
    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        if(swapWidthAndHeight){
            orientation = 90;
        }else {
            orientation = 0;
        }
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do setVideoProfile(), profile:" + profile + ", swapWidthAndHeight: " + swapWidthAndHeight);
        return rtcManager.setVideoProfile(profile, swapWidthAndHeight);
    }

    @Override
    public int muteLocalVideoStream(boolean muted) {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do muteLocalVideoStream, muted: " + muted);
        return rtcManager.muteLocalVideoStream(muted);
    }

    @Override
    public int muteRemoteVideoStream(String uid, boolean muted) {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do muteRemoteVideoStream, uid: " + uid + ", muted: " + muted);
        return rtcManager.muteRemoteVideoStream(uid, muted);
    }

    @Override
    public int muteAllRemoteVideoStreams(boolean muted) {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do muteAllRemoteVideoStreams , muted: " + muted);
        return rtcManager.muteAllRemoteVideoStreams(muted);
    }

    @Override
    public int muteLocalAudioStream(boolean muted) {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do muteLocalAudioStream , muted: " + muted);
        return rtcManager.muteLocalAudioStream(muted);
    }

    @Override
    public int muteRemoteAudioStream(String uid, boolean muted) {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do muteRemoteAudioStream, uid: " + uid + ", muted: " + muted);
        return rtcManager.muteRemoteAudioStream(uid, muted);
    }

    @Override
    public int muteAllRemoteAudioStreams(boolean muted) {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do muteAllRemoteAudioStreams, muted: " + muted);
        return rtcManager.muteAllRemoteAudioStreams(muted);
    }

    @Override
    public int updateMixStreamConfig(QHMixStreamRegion[] region) {
        mMixStreamRegions = region;
        if (mFeedBack != null) {
            this.mFeedBack.sendCombineStreamFeedback(mMixStreamConfig, mMixStreamRegions, false, false, 0);
        }
        if (rtcManager != null) {
            rtcManager.updateMixStreamConfig(region);
        }
        return 0;
    }

    @Override
    public int setRemoteVideoExternalRender(String uid, String streamId, QHExternalRenderCallback callback) {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do setRemoteVideoExternalRender(), uid: " + uid + ",streamId: " + streamId);
        if (rtcManager != null) {
            rtcManager.addSub(uid, callback);
        }
        return 0;
    }

    @Override
    public int setAudioFrameCallback(QHHostinAudioFrameCallback callback) {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do setAudioFrameCallback()");
        if (rtcManager != null) {
            rtcManager.addAudioFrameCallback(callback);
        }
        return 0;
    }

    @Override
    public int setLocalAudioFrameCallback(QHHostinLocalAudioCallback callback) {
        return 0;
    }

    @Override
    public int setLocalVideoExternalRender(QHLocalVideoRenderCallback callback) {
        return 0;
    }

    @Override
    public long getNativeHandle() {
        return 0;
    }

    @Override
    public int useHardwareEncoder(boolean hdEncode) {
        if (rtcManager != null) {
            int supportHwEncode = GPWebrtcSettings.getInstance().getEnableHwEncodeH264();
            HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do useHardwareEncoder, hdEncode: " + hdEncode + ", supportHwEncode: " + supportHwEncode);
            if (supportHwEncode == 0) {
                hdEncode = false;
            }
            rtcManager.setUseHw(hdEncode);
        }
        return 0;
    }

    @Override
    public void destroy() {
        if (liveCloudConfig != null) {
            HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do Stats.sessionStop(). sid: " + liveCloudConfig.getSid());
            Stats.sessionStop(liveCloudConfig.getSid());
            Stats.sessionDestroy(liveCloudConfig.getSid());
        }
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do destroy().." );
        if (exSurfaceTexture != null) {
            exSurfaceTexture.release();
            exSurfaceTexture = null;
        }
        if(cameraManager != null){
            cameraManager.release();
            cameraManager = null;
        }
        if(rtcManager != null){
            rtcManager.release();
            rtcManager = null;
        }
        mFeedBack = null;
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, destroy end .." );
    }

    @Override
    public void releaseEngine() {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn, do QHLiveCloudUse360.releaseEngine().." );
    }

    /**
     * Passes externally captured frames to the manager; after destroy, frames are dropped.
     */
    public void onFrameData(byte[] data, long timestamp, int width, int height) {
        if (rtcManager != null) {
            rtcManager.onFrameData(data, timestamp, width, height);
        }
    }

    /**
     * The first call fixes the size and orientation; later calls return the same texture and
     * ignore their arguments.
     */
    public SurfaceTexture getExSurfaceTexture(int width, int height) {
        if (exSurfaceTexture == null) {
            exSurfaceTexture = new GPExSurfaceTexture(rtcManager, width, height, orientation);
        }

        return exSurfaceTexture.getSurfaceTexture();
    }

    @Override
    public int disableVideo() {
        return 0;
    }

    @Override
    public int enableVideo() {
        return 0;
    }

    @Override
    public int setChannelProfile(int profile) {
        return 0;
    }

    @Override
    public int setClientRole(int role) {
        return 0;
    }

    @Override
    public void setPreferHeadset(boolean preferHeadset) {

    }

    @Override
    public int enableLocalVideo(boolean enabled) {
        return 0;
    }

    @Override
    public int enableSoundPositionIndication(boolean enabled) {
        return 0;
    }

    @Override
    public int enableAudioVolumeIndication(int interval, int smooth) {
        return 0;
    }

    @Override
    public int setRemoteRenderMode(String uid, int renderMode) {
        return 0;
    }

    @Override
    public int setLocalRenderMode(int renderMode) {
        return 0;
    }

    @Override
    public void monitorBluetoothHeadsetEvent(boolean enabled) { }

    @Override
    public void monitorHeadsetEvent(boolean enabled) {

    }

    @Override
    public void monitorConnectionEvent(boolean enabled) {

    }

    @Override
    public int startAudioRecording(String filePath) {
        return 0;
    }

    @Override
    public int stopAudioRecording() {
        return 0;
    }

    @Override
    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        return 0;
    }

    @Override
    public int stopAudioMixing() {
        return 0;
    }

    @Override
    public int pauseAudioMixing() {
        return 0;
    }

    @Override
    public int resumeAudioMixing() {
        return 0;
    }

    @Override
    public int adjustAudioMixingVolume(int volume) {
        return 0;
    }

    @Override
    public int adjustAudioMixingPublishVolume(int volume) {
        return 0;
    }

    @Override
    public int adjustAudioMixingPlayoutVolume(int volume) {
        return 0;
    }

    @Override
    public int getAudioMixingPublishVolume() {
        return 0;
    }

    @Override
    public int getAudioMixingPlayoutVolume() {
        return 0;
    }

    @Override
    public int setAudioMixingPosition(int pos) {
        return 0;
    }

    @Override
    public int getAudioMixingDuration() {
        return 0;
    }

    @Override
    public int getAudioMixingCurrentPosition() {
        return 0;
    }

    @Override
    public int renewChannelKey(String key) {
        return 0;
    }

    @Override
    public int setLogFilter(int filter) {
        return 0;
    }

    @Override
    public int setLowStreamConfig(int width, int height, int maxFramerate, int maxKbps) {
        return 0;
    }

    @Override
    public int enableBeautyCapture(boolean enable) {
        return 0;
    }

    @Override
    public int enableDualStreamMode(boolean enabled) {
        return 0;
    }

    @Override
    public int setRemoteVideoStreamType(String uid, int streamType) {
        return 0;
    }

    @Override
    public int setLogFile(String filePath) {
        return 0;
    }

    @Override
    public String getParameter(String key, String parameters) {
        return null;
    }

    @Override
    public int setParameters(String parameter) {
        return 0;
    }

    @Override
    public int setEncryptionMode(String encryptionMode) {
        return 0;
    }

    @Override
    public int setEncryptionSecret(String secret) {
        return 0;
    }

    @Override
    public int setVideoProfileEx(int width, int height, int frameRate, int bitRate) {
        return -1;
    }

    @Override
    public int setVideoEncoderConfiguration(int width, int height, QHLiveCloudConstant.FRAME_RATE frameRate, int bitRate,
                                            QHLiveCloudConstant.ORIENTATION_MODE orientationMode) {
        return 0;
    }

    @Override
    public int setAudioProfile(int profile, int scenario) {
        return 0;
    }

    @Override
    public int sendMediaSideInfo(byte[] byteArr) {
        return -1;
    }

    @Override
    public int setMediaSideCallback(QHLiveCloudMediaSideCallback callBack) {
        return 0;
    }
}
