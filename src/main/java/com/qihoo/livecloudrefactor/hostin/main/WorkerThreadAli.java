/*
 * Runs an audio-only interactive RTC session on AliRtcEngine behind IWorkerThread. init stores the
 * link bean, creates and configures the engine once, and attaches three listeners. joinChannel
 * then joins with the bean's auth info, and addPublishStream and removePublishStream start and
 * stop relaying the local user's audio to the bean's main address. Engine callbacks are forwarded
 * to the HostInCallBackEvent in mEngineEventHandler; remote online and offline notices are
 * reposted through ThreadHelper. exit stops the relay, destroys the engine and clears the handler,
 * so init must run again before the other methods reach an engine; until then they skip the engine
 * call.
 */
package com.qihoo.livecloudrefactor.hostin.main;

import android.content.Context;
import android.text.TextUtils;

import com.alivc.rtc.AliRtcAuthInfo;
import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcEngineEventListener;
import com.alivc.rtc.AliRtcEngineNotify;
import com.alivc.rtc.AliRtcLiveTranscodingParam;
import com.alivc.rtc.AliRtcLiveTranscodingSingleParam;
import com.engine.logfile.HLog;
import com.bralefen.base.BaseApplication;
import com.bralefen.proom.bean.LinkSnBean;
import com.bralefen.thread.ThreadHelper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class WorkerThreadAli implements IWorkerThread {

    private static final String TAG = "WorkerThreadAli";

    /**
     * Link settings from the last init: main is the publish address and aliRtcAuthInfo holds the
     * join credentials. exit does not clear it, and each init replaces it.
     */
    private LinkSnBean snBean;
    private AliRtcEngine mHostInEngine;
    private final Context mContext;
    /**
     * Target of every engine callback. It starts as the constructor's handler, exit sets it to
     * null, and init restores it from mCallBackEvent.
     */
    private HostInCallBackEvent mEngineEventHandler;
    /**
     * Fixed copy of the constructor's handler, read only to restore mEngineEventHandler.
     */
    private final HostInCallBackEvent mCallBackEvent;

    public WorkerThreadAli(HostInCallBackEvent eventHandler) {
        HLog.log(TAG,"WorkerThreadAli Constructor");
        mContext = BaseApplication.getContext();
        this.mEngineEventHandler = eventHandler;
        this.mCallBackEvent = eventHandler;
    }

    @Override
    public void configChannelParams() {
        HLog.log(TAG,"configChannelParams");
        // Takes effect only after init has created the engine; an earlier call is dropped, not
        // deferred.
        if(mHostInEngine != null) {
            mHostInEngine.enableSpeakerphone(true);
        }

    }

    @Override
    public boolean isSpeakerphoneEnabled() {
        HLog.log(TAG,"isSpeakerphoneEnabled");
        // With no engine the answer is false, whatever the device state.
        if(mHostInEngine != null) {
            return mHostInEngine.isSpeakerOn();
        }
        return false;
    }

    @Override
    public void addPublishStream() {
        HLog.log(TAG,"WorkerThreadAli addPublishStream");
        // A missing bean and an empty main both end in the log-only branch below, so nothing is
        // published.
        String rtmpAddr = snBean == null ? null : snBean.main;
        if(mHostInEngine != null){
            if (!TextUtils.isEmpty(rtmpAddr)) {
                LivingLog.logVerboseTagged(TAG, "WorkerThreadAli, addPublishStreamUrl: " + rtmpAddr);
                AliRtcLiveTranscodingParam param = new AliRtcLiveTranscodingParam();
                // SINGLE mix mode, with the current uid and an audio stream type, selects only
                // this user's audio for the live stream rather than a mix of the channel.
                param.mixMode = AliRtcEngine.AliRtcLiveTranscodingMixMode.AliRtcLiveTranscodingSINGLE;
                AliRtcLiveTranscodingSingleParam liveTranscodingSingleParam = new AliRtcLiveTranscodingSingleParam();
                liveTranscodingSingleParam.userId = UserUtils.getUid();
                liveTranscodingSingleParam.streamType =AliRtcEngine.AliRtcLiveTranscodingStreamType.AliRtcLiveTranscodingAudio;

                param.singleParam = liveTranscodingSingleParam;
                mHostInEngine.startPublishLiveStream(rtmpAddr,param);
            } else {
                HLog.log(TAG,"WorkerThreadAli addPublishStream rtmpAddr null!");
            }
        }
    }

    @Override
    public void removePublishStream() {
        HLog.log(TAG,"WorkerThreadAli removePublishStream");
        // Stops by address, so it reaches the stream that addPublishStream started only while
        // snBean.main is unchanged.
        String rtmpAddr;
        if (snBean != null) {
            rtmpAddr = snBean.main;
        } else {
            rtmpAddr = null;
        }
        if (mHostInEngine != null) {
            if (!TextUtils.isEmpty(rtmpAddr)) {
                LivingLog.logVerboseTagged(TAG, "WorkerThreadAli, removePublishStreamUrl: " + rtmpAddr);
                mHostInEngine.stopPublishLiveStream(rtmpAddr);
            } else {
                HLog.log(TAG, "WorkerThreadAli removePublishStream rtmpAddr null!");
            }
        }
    }

    @Override
    public void init(LinkSnBean snBean) {
        // The bean is stored on every call, even when the engine already exists. The audio
        // profile, scenario and listeners below apply only when the engine is first created, so a
        // second init with new audio values changes nothing until exit has destroyed the engine.
        HLog.log(TAG,"WorkerThreadAli init LinkSnBean snBean.main:" + (snBean != null ? snBean.main:""));
        this.snBean = snBean;
        // A null bean falls back to 0 for both values, which the mappers below turn into the low
        // quality profile and the default scenario.
        int audio_profile = snBean != null ? snBean.audio_profile : 0;
        int audio_scenario = snBean != null ? snBean.audio_scenario : 0;
        HLog.log(TAG,"init audio_profile：" + audio_profile+ "，audio_scenario：" + audio_scenario);
        AliRtcEngine.setH5CompatibleMode(1);
        if (mHostInEngine == null) {
            mHostInEngine = AliRtcEngine.getInstance(mContext);
            // If the SDK returns no instance, the method returns with no listeners attached, and
            // every other method keeps skipping its engine call.
            if(mHostInEngine == null) {
                HLog.log(TAG,"init mHostInEngine == null");
                return;
            }
            // Configures an interactive participant in an interactive live channel. It publishes
            // audio only: audio-only mode on, video publishing off, audio publishing on and DTX
            // enabled.
            mHostInEngine.setChannelProfile(AliRtcEngine.AliRTCSdkChannelProfile.AliRTCSdkInteractiveLive);
            mHostInEngine.setAudioProfile(getAudioProfile(audio_profile),getAudioScenario(audio_scenario));
            mHostInEngine.setAudioOnlyMode(true);
            mHostInEngine.enableAudioDTX(true);
            mHostInEngine.publishLocalVideoStream(false);
            mHostInEngine.publishLocalAudioStream(true);
            mHostInEngine.setClientRole(AliRtcEngine.AliRTCSdkClientRole.AliRTCSdkInteractive);
            // The listeners forward to mEngineEventHandler, which exit sets to null, so events
            // after exit are dropped until this init restores it.
            mEngineEventHandler = mCallBackEvent;
            mHostInEngine.setRtcEngineEventListener(mEventListener);
            mHostInEngine.setRtcEngineNotify(mEngineNotify);
            mHostInEngine.registerAudioVolumeObserver(volumeObserver);
        }
    }

    /**
     * Turns each volume report into a uid-to-volume map and hands it to the handler. A null or
     * empty list still delivers an empty map, and when two entries share a uid the later one wins.
     */
    private AliRtcEngine.AliRtcAudioVolumeObserver volumeObserver = new AliRtcEngine.AliRtcAudioVolumeObserver() {
        @Override
        public void onAudioVolume(List<AliRtcEngine.AliRtcAudioVolume> list, int totalVolume) {
            super.onAudioVolume(list, totalVolume);

            Map<String, Integer> liveVolumeCapture = new Hashtable<>();
            if (list != null && list.size() > 0) {
                for (int j = 0; j < list.size(); j++) {
                    AliRtcEngine.AliRtcAudioVolume volume = list.get(j);
                    // "0" stands for the local user
                    if(TextUtils.equals(volume.mUserId,"0")) {
                        // Rewritten in place on the SDK object, so the map key matches the app's
                        // uid. For example, an entry "0" with uid 123 is stored under "123".
                        volume.mUserId = UserUtils.getUid();
                    }
                    liveVolumeCapture.put(volume.mUserId, volume.mVolume);
                }
            }

            if (mEngineEventHandler != null) {
                mEngineEventHandler.onAudioVolumeIndication(liveVolumeCapture);
            }
        }

        @Override
        public void onActiveSpeaker(String uid) {
            super.onActiveSpeaker(uid);
        }
    };
    /**
     * Maps engine events to handler calls. Errors report type 1 with the engine code, and
     * connection loss reports -1. A join result is only logged, then forwarded as
     * onJoinChannelSuccess with an empty second argument. Role changes are only logged.
     */
    private AliRtcEngineEventListener mEventListener = new AliRtcEngineEventListener() {
        @Override
        public void onOccurError(int errCode, String msg) {
            super.onOccurError(errCode, msg);
            HLog.log(TAG,"onOccurError--errCode:" + errCode + ",message:" + msg);
            if (mEngineEventHandler != null) {
                mEngineEventHandler.onError(1, errCode);
            }

        }

        @Override
        public void onConnectionLost() {
            super.onConnectionLost();
            HLog.log(TAG,"onConnectionLost---->");
            if (mEngineEventHandler != null) {
                mEngineEventHandler.onConnectionLost(-1);
            }
        }

        @Override
        public void onLeaveChannelResult(int result, AliRtcEngine.AliRtcStats stats) {
            super.onLeaveChannelResult(result, stats);
            HLog.log(TAG,"onLeaveChannelResult---->" + result);
            if (mEngineEventHandler != null) {
                mEngineEventHandler.onLeaveChannel();
            }
        }

        @Override
        public void onJoinChannelResult(int result, String channel, int elapsed) {
            HLog.log(TAG,"onJoinChannelResult-->" + result + ",channel:"+ channel);

            if (mEngineEventHandler != null) {
                mEngineEventHandler.onJoinChannelSuccess(channel,"", elapsed);
            }

        }

        @Override
        public void onUpdateRoleNotify(AliRtcEngine.AliRTCSdkClientRole oldRole, AliRtcEngine.AliRTCSdkClientRole newRole) {
            super.onUpdateRoleNotify(oldRole, newRole);
            HLog.log(TAG,"onUpdateRoleNotify-->oldRole:" + oldRole.getValue() + ",newRole:" + newRole.getValue());
        }

    };
    /**
     * The two user notices are posted through ThreadHelper. The handler is therefore read when the
     * runnable runs, not when the notice arrives, and a notice handled after exit is dropped.
     * Track availability is only logged.
     */
    private AliRtcEngineNotify mEngineNotify = new AliRtcEngineNotify() {
        @Override
        public void onRemoteUserOnLineNotify(String uid, int elapsed) {
            HLog.log(TAG,"onRemoteUserOnLineNotify-->uid:"+ uid);

            ThreadHelper.post(new Runnable() {
                @Override
                public void run() {
                    if (mEngineEventHandler != null) {
                        mEngineEventHandler.onUserOffline(uid, 0);
                    }
                }
            });
        }

        @Override
        public void onRemoteUserOffLineNotify(String uid, AliRtcEngine.AliRtcUserOfflineReason aliRtcUserOfflineReason) {
            // The reason is checked for null here only for the log text.
            HLog.log(TAG,"onRemoteUserOffLineNotify-->uid:" + uid+ ",reason:" + (aliRtcUserOfflineReason != null? aliRtcUserOfflineReason.getValue():"null"));

            ThreadHelper.post(new Runnable() {
                @Override
                public void run() {
                    if (mEngineEventHandler != null) {
                        mEngineEventHandler.onUserOffline(uid, aliRtcUserOfflineReason.getValue());
                    }
                }
            });
        }

        @Override
        public void onRemoteTrackAvailableNotify(String uid, AliRtcEngine.AliRtcAudioTrack aliRtcAudioTrack, AliRtcEngine.AliRtcVideoTrack aliRtcVideoTrack) {
            HLog.log(TAG,"onRemoteTrackAvailableNotify-->s:" + uid);
        }
    };

    /**
     * Maps 0 to 4 onto SDK scenarios. Any other value keeps the music-mode default, so 7 yields
     * the same scenario as 3.
     */
    private AliRtcEngine.AliRtcAudioScenario getAudioScenario(int audioScenario) {
        AliRtcEngine.AliRtcAudioScenario audioScenarioType = AliRtcEngine.AliRtcAudioScenario.AliRtcSceneMusicMode;
        switch (audioScenario) {
            case 0:
                audioScenarioType = AliRtcEngine.AliRtcAudioScenario.AliRtcSceneDefaultMode;
                break;
            case 1:
                audioScenarioType = AliRtcEngine.AliRtcAudioScenario.AliRtcSceneEducationMode;
                break;
            case 2:
                audioScenarioType = AliRtcEngine.AliRtcAudioScenario.AliRtcSceneMediaMode;
                break;
            case 3:
                audioScenarioType = AliRtcEngine.AliRtcAudioScenario.AliRtcSceneMusicMode;
                break;
            case 4:
                audioScenarioType = AliRtcEngine.AliRtcAudioScenario.AliRtcSceneChatroomMode;
                break;
            default:
                break;
        }
        HLog.log(TAG,"getAudioScenario  audioScenario= " + audioScenario);
        return audioScenarioType;
    }

    /**
     * Maps 0 to 5 onto SDK profiles. Any other value keeps super-high quality, so -1 yields the
     * same profile as 4.
     */
    private AliRtcEngine.AliRtcAudioProfile getAudioProfile(int audioProfile) {
        AliRtcEngine.AliRtcAudioProfile audioProfileType = AliRtcEngine.AliRtcAudioProfile.AliRtcEngineSuperHighQualityMode;

        switch (audioProfile) {
            case 0:
                audioProfileType = AliRtcEngine.AliRtcAudioProfile.AliRtcEngineLowQualityMode;
                break;
            case 1:
                audioProfileType = AliRtcEngine.AliRtcAudioProfile.AliRtcEngineBasicQualityMode;
                break;
            case 2:
                audioProfileType = AliRtcEngine.AliRtcAudioProfile.AliRtcEngineHighQualityMode;
                break;
            case 3:
                audioProfileType = AliRtcEngine.AliRtcAudioProfile.AliRtcEngineStereoHighQualityMode;
                break;
            case 4:
                audioProfileType = AliRtcEngine.AliRtcAudioProfile.AliRtcEngineSuperHighQualityMode;
                break;
            case 5:
                audioProfileType = AliRtcEngine.AliRtcAudioProfile.AliRtcEngineStereoSuperHighQualityMode;
                break;
            default:
                break;
        }
        HLog.log(TAG,"getAudioProfile  audioProfile= " + audioProfile);
        return audioProfileType;
    }

    @Override
    public int muteLocalAudioStream(boolean mute) {
        HLog.log(TAG,"muteLocalAudioStream-->mute:" + mute);
        // Returns the engine's result, or -1 when init has not created an engine.
        int result = -1;
        if(mHostInEngine != null) {
            result = mHostInEngine.muteLocalMic(mute,AliRtcEngine.AliRtcMuteLocalAudioMode.AliRtcMuteAudioModeDefault);
            HLog.log(TAG, String.format("muteLocalAudioStream %b, ret: %d", mute,result));
        }
        return result;
    }

    @Override
    public final void joinChannel(String channel) {
        HLog.log(TAG,"joinChannel");
        // The channel argument is not used. The channel and user come from snBean.aliRtcAuthInfo,
        // so init with a bean that carries auth info must come first. Each missing precondition
        // only logs and returns.
        if(mHostInEngine == null) {
            HLog.log(TAG," joinChannel mHostInEngine is null");
            return;
        }

        if(snBean == null) {
            HLog.log(TAG," joinChannel snBean is null");
            return;
        }

        if(snBean.aliRtcAuthInfo == null) {
            HLog.log(TAG," joinChannel snBean.aliRtcAuthInfo is null");
            return;
        }
        AliRtcAuthInfo aliRtcAuthInfo = snBean.aliRtcAuthInfo;
        // The nickname is passed alongside the auth info. The join outcome arrives later through
        // onJoinChannelResult.
        mHostInEngine.joinChannel(aliRtcAuthInfo, UserUtils.getNickname());
        HLog.log(TAG," joinChannel,uid = " + aliRtcAuthInfo.userId +",channelId=" + aliRtcAuthInfo.channelId);

    }

    @Override
    public final int leaveChannel(String channel) {
        HLog.log(TAG,"leaveChannel");
        // Returns 0 whether or not an engine exists. Completion is reported through
        // onLeaveChannelResult.
        if(mHostInEngine != null) {
             mHostInEngine.leaveChannel();
        }
        return 0;
    }

    @Override
    public final void exit(boolean destory) {
        HLog.log(TAG,"exit");
        // removePublishStream runs before destroy because it needs the engine, which is nulled
        // right after. The destory flag is not read.
        if (mHostInEngine != null) {
            removePublishStream();
            mHostInEngine.destroy();
            mHostInEngine = null;
        }
        mEngineEventHandler = null;

    }

    @Override
    public int enableAudioVolumeIndication(boolean enable) {
        HLog.log(TAG,"enableAudioVolumeIndication--->enable:" + enable);
        if (mHostInEngine != null) {
            if (enable) {
                // Enabling passes 200, 3, 1, and disabling passes 0 for the first two. The reports
                // reach volumeObserver. Without an engine the method returns -1.
                mHostInEngine.enableAudioVolumeIndication(200, 3, 1);
            } else {
                mHostInEngine.enableAudioVolumeIndication(0, 0, 1);
            }
            return 0;
        }
        return -1;
    }
}
