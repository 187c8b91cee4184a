/*
 * Adapts the host-in engine interface to the Zego AV kit. It logs into a channel, starts
 * publishing once the kit confirms login, binds remote streams to numbered view slots, and turns
 * the kit's callbacks into engine events, stat notifications and periodic feedback reports.
 * Control runs joinChannel → onLoginChannel → startPublish → onPublishSucc, which sets
 * mJoinChannelSuc and opens feedback; leaveChannel and onPublishStop undo this. userStreamIdMap
 * (stream to uid) and viewIndexMap (uid to view slot 1–10, guarded by viewIndexMapLock) are shared
 * by caller methods, kit callbacks and the volume timer thread. releaseEngine must come last: it
 * drops the kit, and every method that checks the kit then returns -601.
 */
package com.qihoo.livecloud.hostin.sdk.zego;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Surface;
import android.view.View;

import com.qihoo.livecloud.hostin.hostinsdk.QHLCHostInFeedback;
import com.qihoo.livecloud.hostin.hostinsdk.QHLCNotifyStat;
import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudConfig;
import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudConstant;
import com.qihoo.livecloud.hostin.sdk.event.QHExternalRenderCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHHostinAudioFrameCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHHostinLocalAudioCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudMediaSideCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHLocalVideoRenderCallback;
import com.qihoo.livecloud.hostin.sdk.recorder.general.QHVideoRecorder;
import com.qihoo.livecloud.hostin.utils.HostinLogger;
import com.qihoo.livecloud.hostin.utils.SDKHostinCloudControl;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.CodecConfig;
import com.qihoo.livecloud.tools.GPThreadTools;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.Stats;
import com.zego.zegoavkit2.ZegoAVKit;
import com.zego.zegoavkit2.ZegoAVKitCommon;
import com.zego.zegoavkit2.ZegoAvConfig;
import com.zego.zegoavkit2.callback.IZegoAudioPrepCallback2;
import com.zego.zegoavkit2.callback.ZegoAudioRecordCallback;
import com.zego.zegoavkit2.callback.ZegoExternalRenderCallback;
import com.zego.zegoavkit2.callback.ZegoLiveCallback;
import com.zego.zegoavkit2.callback.ZegoLiveEventCallback;
import com.zego.zegoavkit2.entities.ZegoPlayStreamQuality;
import com.zego.zegoavkit2.entities.ZegoPublishStreamQuality;
import com.zego.zegoavkit2.entity.ZegoAudioFrame;
import com.zego.zegoavkit2.entity.ZegoAudioRecordConfig;
import com.zego.zegoavkit2.entity.ZegoExtPrepSet;
import com.zego.zegoavkit2.entity.ZegoUser;
import com.zego.zegoavkit2.mediaside.IZegoMediaSideCallback;
import com.zego.zegoavkit2.mediaside.ZegoMediaSideInfo;
import com.zego.zegoavkit2.mixstream.IZegoMixStreamExCallback;
import com.zego.zegoavkit2.mixstream.ZegoMixStreamConfig;
import com.zego.zegoavkit2.mixstream.ZegoMixStreamInfo;
import com.zego.zegoavkit2.mixstream.ZegoMixStreamOutput;
import com.zego.zegoavkit2.mixstream.ZegoMixStreamResultEx;
import com.zego.zegoavkit2.mixstream.ZegoStreamMixer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * One wrapper per engine session; the kit, the video source and SDK initialisation all come from
 * the QHLiveCloudZegoMananger singleton, so releaseEngine also uninitialises that manager.
 */
public class QHLiveCloudUseZego implements QHLiveCloudHostInEngine {

    private static final String HOSTIN_TAG = "LiveCloudHostIn";

    private ZegoAVKit mZegoAVKit = null;
    private String mChannelName;
    /**
     * Local user id used as the uid in every local event, stat map and volume entry; joinChannel
     * and setupLocalVideo overwrite it.
     */
    private String userID;
    /**
     * Stored by setClientRole only; the role actually reported in feedback is mActualRoleMode,
     * which joinChannel derives from the channel name.
     */
    private int mCurrRoleMode;

    private ZegoAvConfig mZegoAvConfig;
    /**
     * Reset by joinChannel; onPublishSucc reports the milliseconds since then as the join elapsed
     * time.
     */
    private long startLoginTime = System.currentTimeMillis();
    /**
     * Throttles the stat 303 heartbeat in onPublishQualityUpdate to one per 60 seconds; the
     * constructor back-dates it so the first quality update already sends one.
     */
    private long mLastHeartBeatTime = System.currentTimeMillis();
    /**
     * Reset in onPublishSucc; both quality updates and onPublishStop derive totalDuration in
     * seconds from it.
     */
    private long startPublishTime = System.currentTimeMillis();
    /**
     * Applied to the kit in startPublish and flipped by switchCamera, so a switch made before
     * publishing carries over once publishing starts.
     */
    private boolean frontCamera = true;
    private boolean enableSpeakerphone = true;

    private boolean mUseVideoCapture = false;
    private boolean mUseExternalRender = false;
    /**
     * Obtained from the manager in the full constructor and handed to the external-render
     * recorder; destroy nulls it.
     */
    private QHLiveCloudVideoSourceForZego mVideoSource;
    private QHVideoRecorder mSDKVideoRecorder;
    /**
     * Read by the volume timer thread while caller methods add and remove entries, so every
     * mutation and iteration holds viewIndexMapLock.
     */
    private HashMap<String, Integer> viewIndexMap;  //<uid, viewIndex>
    /**
     * Set only by onPublishSucc and cleared by onPublishStop and leaveChannel;
     * updateMixStreamConfig refuses to apply regions while it is false.
     */
    private AtomicBoolean mJoinChannelSuc = new AtomicBoolean(false);

    /**
     * Set in joinChannel to "anchor" when the channel name equals the configured SN, otherwise
     * "guest", and sent with every feedback report.
     */
    private String mActualRoleMode = "anchor";//默认为anchor

    private LiveCloudConfig liveCloudConfig;
    private QHLCNotifyStat notifyHostinStat;
    private QHLiveCloudEngineEventHandler eventCallBack;
    private QHHostinAudioFrameCallback mAudioFrameCallback;
    private QHHostinLocalAudioCallback mLocalAudioCallback;
    /**
     * Maps a stream id to the view last bound to it, so setupRemoteVideo can detect a rebind and
     * remove the old binding first.
     */
    private HashMap<String, Object> streamViewMap;

    /**
     * This and the next three fields cache the latest publish quality sample; onPublishStop and
     * the periodic feedback report these cached values, not fresh ones.
     */
    private double lastPublishBitrate;
    private double lastPublishFPS;
    private int lastPublishQuality;
    private double lastPublishAudioBitrate;
    /**
     * Feedback period in seconds, read from cloud control; any value below 1, including a missing
     * config, becomes 10.
     */
    private int mFeedBackStatusInterval = 0;
    QHLCHostInFeedback mFeedBack;
    private QHLiveCloudMediaSideCallback mediaSideCallback;
    /**
     * When true (the default, or when cloud control reports combined task 1) this class never
     * calls updateZegoMixStream; regions then only go out through feedback reports.
     */
    private boolean mUseLiveCloudCombineStream = true;
    /**
     * Start of the feedback session, reset on publish success; reports send "totalTime" as
     * milliseconds elapsed since it.
     */
    private long startFeedBackTime = System.currentTimeMillis();
    private long lastFeedBackTime = System.currentTimeMillis();
    /**
     * Created by openMediaSideInfo and nulled by closeMediaSideInfo; sendMediaSideInfo returns
     * -10087 whenever it is null.
     */
    private ZegoMediaSideInfo mediaSideInfo;
    /**
     * 16-byte prefix written at the start of every outgoing side-info packet; getContentFrom
     * counts its length when it skips the header of incoming packets.
     */
    private byte[] UUID2 = new byte[]{(byte) 250, (byte) 0x32,(byte) 0x54, (byte) 0x3B, (byte) 0x35,
                                (byte) 0x66, (byte) 0x47, (byte) 0xB1,
                                (byte) 0xB8, (byte) 0x02, (byte) 0x27, (byte) 0xD2,
                                (byte) 0x8F, (byte) 0x5B, (byte) 0x8C, (byte) 0xA1};

    private final boolean OPEN_SEI_ANTI_COLLISION = false;

    /**
     * mFeedBackOver 数据回报开关，只控制回报数据监听类的回调控制
     */
    private AtomicBoolean mFeedBackOver = new AtomicBoolean(true);
    private ScheduledExecutorService mExecutorService = null; //音量大小等频繁回调定时器
    private ScheduledExecutorService mConnectionLostExecutorService = null; //连接断开定时器
    /**
     * Seconds, used as both the initial delay and the period of the connection-lost timer.
     */
    private final int CONNECTION_LOST_TIMEOUT = 300;
    private ZegoUser zegoUser;
    /**
     * Created lazily by the mix methods and reused for every later mix request.
     */
    private ZegoStreamMixer mStreamMixer;
    private QHLiveCloudHostInEngine.QHMixStreamConfig mMixStreamConfig;//混流config
    private QHLiveCloudHostInEngine.QHMixStreamRegion[] mMixStreamRegions;//混流 region List,实时生效
    private HashMap<String, Long> lastRemoteStatsMap = new HashMap<>();// <streamID, lastStatsTime>

    private HashMap<String, String> userStreamIdMap = new HashMap<>();//<streamId, UID>

    /**
     * Base constructor: prepares maps, stats and feedback objects from the shared cloud config,
     * and reads the feedback interval and the mixing mode from cloud control before any kit
     * exists.
     */
    public QHLiveCloudUseZego() {
        viewIndexMap = new HashMap<String, Integer>();
        streamViewMap = new HashMap<>();
        liveCloudConfig = QHLiveCloudConfig.getInstance().getLiveCloudConfig();
        notifyHostinStat = new QHLCNotifyStat(liveCloudConfig.getSid());
        mFeedBack = new QHLCHostInFeedback(liveCloudConfig.getSid(),liveCloudConfig.getCid());
        frontCamera = true;
        // Back-dated one minute so that the first onPublishQualityUpdate passes the
        // more-than-60000 ms test and sends the stat 303 heartbeat at once.
        mLastHeartBeatTime = System.currentTimeMillis() - 60 * 1000;
        //从云控配置获取回报间隔和合流方式
        SDKHostinCloudControl qhLiveCloudCfg = SDKHostinCloudControl.fromJsonString(CloudControlManager.getInstance().getConfigJson());
        // Without a parsable cloud-control JSON the interval stays 0, which the check below turns
        // into 10 seconds, and the combine-stream flag keeps its default of true.
        if (qhLiveCloudCfg != null) {
            mFeedBackStatusInterval = qhLiveCloudCfg.getStreamStatusInterval();
            mUseLiveCloudCombineStream = qhLiveCloudCfg.getCombinedTask() == 1;
        }
        if (mFeedBack != null){
            mFeedBack.setUseLiveCloudCombineStream(mUseLiveCloudCombineStream);
        }
        // Example: a configured interval of 0 or a negative value becomes 10, so feedback goes out
        // at most every 10 seconds during publishing.
        if (mFeedBackStatusInterval < 1) {
            mFeedBackStatusInterval = 10;
        }
    }

    /**
     * Full constructor: runs the base constructor, initialises the SDK through the manager, then
     * fetches the kit and video source from it, so initSDK must come before getZegoAVKit and
     * getVideoSource.
     */
    public QHLiveCloudUseZego(Context context, String appid, String appSign, boolean useVideoCapture, boolean useExternalRender, QHLiveCloudEngineEventHandler eventCallBack) {
        this();
        this.eventCallBack = eventCallBack;
        // The two capture and render flags chosen here are passed to the SDK and also fix this
        // wrapper's branches in preview, camera switching and local and remote rendering.
        QHLiveCloudZegoMananger.getInstance().initSDK(context, appid, appSign, useVideoCapture, useExternalRender);
        mZegoAVKit = QHLiveCloudZegoMananger.getInstance().getZegoAVKit();
        // Side info is opened right after the kit exists, so receiving works for the whole session
        // until releaseEngine closes it.
        openMediaSideInfo();
        mVideoSource = QHLiveCloudZegoMananger.getInstance().getVideoSource();
        mUseVideoCapture = useVideoCapture;
        mUseExternalRender = useExternalRender;
        // In external-render mode preview, camera switching and local frame callbacks go through
        // this recorder instead of the kit.
        if (mUseExternalRender) {
            mSDKVideoRecorder = new QHVideoRecorder(context);
            mSDKVideoRecorder.setVideoSource(mVideoSource);
        }

        if (mFeedBack != null) {
            mFeedBack.setNativeVersion(mZegoAVKit.version());
        }

        if(notifyHostinStat != null){
            notifyHostinStat.setNativeVersion(mZegoAVKit.version());
        }

    }

    public QHLiveCloudVideoSourceForZego getVideoSource() {
        return mVideoSource;
    }

    /**
     * Creates the side-info object if needed and installs a receiver that forwards only packets
     * whose first four bytes read 1004, to mediaSideCallback, keyed by the uid mapped to the
     * sending stream.
     */
    private void openMediaSideInfo() {
        if (mediaSideInfo == null) {
            mediaSideInfo = new ZegoMediaSideInfo();
        }
        mediaSideInfo.setMediaSideFlags(true, false, 2, 1, 0);

        mediaSideInfo.setZegoMediaSideCallback(new IZegoMediaSideCallback() {
            /**
             * 接收媒体附属信息回调
             *
             * @param streamId 音视频流id
             * @param content  附属信息内容
             * @param dataLen  附属信息长度
             */
            @Override
            public void onRecvMediaSideInfo(String streamId, ByteBuffer content, int dataLen) {
                Logger.i("ian","ian, onRecvMediaSideInfo, streamId: " + streamId + ", dataLen: " + dataLen);

                // The uid stays empty for a stream not yet registered by setupRemoteVideo or
                // setRemoteVideoExternalRender, and such packets are dropped below.
                String curruid = "";
                if (userStreamIdMap.containsKey(streamId)){
                    curruid = userStreamIdMap.get(streamId);
                }
                //解析四个字节，判断是否OME存储的1004 payload
                int type= getIntFrom(content,dataLen);

                // The payload is delivered with a timestamp of 0; empty payloads and packets from
                // unknown streams are not forwarded.
                if (1004==type){
                    if (mediaSideCallback != null){
                        byte[] bytes = getContentFrom(content, dataLen);
                        if(bytes != null && bytes.length > 0 && !TextUtils.isEmpty(curruid)){
                            mediaSideCallback.onRecvMediaSideInfo(curruid, bytes , 0L);
                        }
                    }
                }
            }
        });


    }

    /**
     * Reads the first four bytes as a big-endian int, for example 0x00 0x00 0x03 0xEC gives 1004;
     * returns -1 when fewer than four bytes are available.
     */
    private int getIntFrom(ByteBuffer content,int dataLen){
        if (dataLen < 4 || content == null || content.limit() < 4){
            return -1;
        }
        //解析四个字节，判断是否OME存储的1004 payload
        int temp = 0;
        temp |= (content.get(0) & 0xFF) << 24;
        temp |= (content.get(1) & 0xFF) << 16;
        temp |= (content.get(2) & 0xFF) << 8;
        temp |= (content.get(3) & 0xFF);

        return temp;
    }

    /**
     * Strips the header and length prefix from a received packet: 16 prefix bytes plus 4 type
     * bytes plus 1 type byte gives 21 bytes to skip, then the length-prefix bytes, and returns the
     * remaining payload.
     */
    private byte[] getContentFrom(ByteBuffer content,int dataLen){
        if (dataLen <= 0 || content == null){
            return new byte[0];
        }

        // preLength ends up as 16 + 4 + 1 = 21; a packet shorter than that, or longer than the
        // bytes remaining in the buffer, yields an empty array.
        int preLength = UUID2.length;

        preLength +=4;

        preLength+=1;

        if (dataLen < preLength || dataLen > content.remaining()){
            return new byte[0];
        }

        byte[] bytes = new byte[dataLen];
        // This relative get advances the caller's buffer position by dataLen, so the buffer cannot
        // be read again from its old position afterwards.
        content.get(bytes);

        int allArrayLength = bytes.length;

        int extraLength = 0;

        //跳过长度前缀: 0xFF 表示后面还有长度字节
        for (int i = preLength;i<allArrayLength;i++){
            // Each 0xFF byte means another length byte follows, and the first non-0xFF byte ends
            // the prefix and is counted too; for a 498-byte payload the prefix 0xFF 0xF3 makes
            // extraLength 2.
            if (bytes[i] == (byte)0xFF){
                    extraLength++;
            }else {
                extraLength++;
                break;
            }

        }


        // Example: dataLen 521 with a two-byte prefix gives realLength 521 - 21 - 2 = 498, copied
        // from offset 23; a prefix made only of 0xFF bytes gives an empty result.
        int realLength = allArrayLength - preLength - extraLength;

        int pos  = preLength+extraLength;

        byte[] bytes2 = new byte[realLength];

        System.arraycopy(bytes,pos,bytes2,0,realLength);

        return bytes2;
    }
    /**
     * Returns the bytes after the first four as a string in the platform default charset, read by
     * absolute index so the buffer position does not move; for dataLen 4 it returns an empty
     * string.
     */
    public String getStringFrom(ByteBuffer content, int dataLen) {
        if (dataLen < 4 || content == null || dataLen > content.limit()) {
            return "";
        }

        int length = dataLen-4;
        byte[] bytes = new byte[length];
        for (int i=0; i< length;i++){
            bytes[i] = content.get(i+4);
        }

        return  new String(bytes);
    }

    /**
     * Clears the side-info flags and receiver and drops the object, so later sendMediaSideInfo
     * calls return -10087 and no more packets reach mediaSideCallback.
     */
    private void closeMediaSideInfo() {
        if (mediaSideInfo != null) {
            mediaSideInfo.setMediaSideFlags(false, true, 0);
            mediaSideInfo.setZegoMediaSideCallback(null);
            mediaSideInfo = null;
        }
    }

    /**
     * Frames content as the 16-byte prefix, one type byte, a length prefix and the payload, then
     * sends it through the side-info object; returns -10085 for empty input, -10086 when the frame
     * exceeds 4096 bytes, -10087 when side info is closed, else 0.
     */
    @Override
    public int sendMediaSideInfo(byte[] content) {

        if (content == null || content.length == 0) {
            return -10085;
        }


        for (int i = 0; i < content.length; i++) {
            Logger.i("ian","ian, sendMediaSideInfo, content[" + i + "]: 0x" + Integer.toHexString(content[i]));
        }

        // One prefix byte per started 255-byte block plus one: 500 bytes gives 500/255 + 1 = 2,
        // 255 gives 2, 510 gives 3; this matches exactly how many bytes the loop below writes.
        int fix = content.length / 255 + 1;

        byte[] type = new byte[]{
                (byte) 0xc
        };
        // Example: a 500-byte payload gives 16 + 1 + 500 + 2 = 519 bytes, well under the 4096
        // limit.
        int length = UUID2.length + type.length + content.length+fix;

        if (length > 4096) {
            return -10086;
        }


        if (mediaSideInfo != null) {
            // A direct buffer sized exactly to length, so the puts below fill it completely and a
            // wrong fix count would overflow it.
            ByteBuffer fixedBuffer = ByteBuffer.allocateDirect(length);

            fixedBuffer.put(UUID2,0,UUID2.length);

            fixedBuffer.put(type,0,type.length);

            //然后再每255来一个 0xff,到后面不足255的，也是一个用实际长度 例如总长500， 那么加两个字节，第一个0xff 第二个0xf5
            //  如果是510， 就是2个0xff。如果刚好是255，就是后面跟个0x00
            int content_length = content.length;
            // Traces: 500 writes 0xFF then 245 (0xF5); 255 writes 0xFF then 0x00; 510 writes 0xFF,
            // then 0xFF and 0x00; 10 writes just 10, one byte per pass.
            while (content_length > 0){
                if (content_length>255){
                    fixedBuffer.put((byte) 0xff);
                }else if (content_length == 255){
                    fixedBuffer.put((byte) content_length).put((byte)0);
                }else if (content_length>0){
                    fixedBuffer.put((byte) content_length);
                }
                content_length -=255;

            }

            fixedBuffer.put(content,0,content.length);
            // flip sets the limit to the bytes written and rewinds the position to 0, so the send
            // below reads the frame from its start.
            fixedBuffer.flip();

            // The kit's result is not checked; once a frame is built the method returns 0.
            mediaSideInfo.sendMediaSideInfo(fixedBuffer,length,false,0);
        } else {
            return -10087;
        }

        return 0;
    }

    /**
     * Only stores the listener; openMediaSideInfo's receiver reads this field on each packet, so
     * it can be swapped at any time.
     */
    @Override
    public int setMediaSideCallback(QHLiveCloudMediaSideCallback callback) {
        this.mediaSideCallback = callback;
        return 0;
    }

    /**
     * Runs from onLoginChannel after a successful login: installs the audio prep hook, sets the
     * publish target, publishes under the channel name with the SN, optionally starts Zego mixing,
     * and then applies the device defaults.
     */
    private void startPublish() {

        // The kit may have been released and reinitialised through the manager, so it is fetched
        // again rather than failing here.
        if (mZegoAVKit == null) {
            mZegoAVKit = QHLiveCloudZegoMananger.getInstance().getZegoAVKit();
            if (Logger.LOG_ENABLE) {
                HostinLogger.e(HOSTIN_TAG, "LiveCloudHostIn, startPublish warning!! mZegoAVKit renew! mZegoAVKit: " + mZegoAVKit);
            }
        }

        HostinLogger.i(HOSTIN_TAG, "LiveCloudHostIn, do startPublish(), ZegoAVKit: " + mZegoAVKit);

        // The prep hook is registered before publishing so local audio passes through
        // mLocalAudioCallback from the first frame.
        doAudioPreCallback();

        if (mZegoAVKit != null) {
            //开启码率控制
            mZegoAVKit.enableRateControl(true);
            String sn = QHLiveCloudConfig.getInstance().getSN();
            String mixStreamUrl = null;
            int canvasWidth=0;
            int canvasHeight=0;
            if (mMixStreamConfig != null){
                mixStreamUrl = mMixStreamConfig.getMixStreamAddr();
                canvasWidth = mMixStreamConfig.getCanvasWidth();
                canvasHeight = mMixStreamConfig.getCanvasHeight();
            }
            // When a main address is configured, it is passed to the kit as the custom publish
            // target before startPublish.
            String customUrl = QHLiveCloudConfig.getInstance().getMainAddr();
            if (!TextUtils.isEmpty(customUrl)) {
                Map<String, Object> customParams = new HashMap<>();
                customParams.put("publish_custom_target", customUrl);
                mZegoAVKit.setPublishConfig(customParams);
            }

            // Both branches publish the same way; only when cloud combining is off and a mix
            // address exists is Zego mixing requested after publishing.
            if (mUseLiveCloudCombineStream) {
                mZegoAVKit.startPublish(mChannelName, sn);
            }else {
                mZegoAVKit.startPublish(mChannelName, sn);
                if (!TextUtils.isEmpty(mixStreamUrl)) {
                    updateZegoMixStream();
                }
            }


            //默认关灯
            mZegoAVKit.enableTorch(false);
            //默认打开麦克风
            mZegoAVKit.enableMic(true);
            // Torch off, microphone on and the stored camera facing are applied after every
            // publish start, and hardware decoding is requested.
            mZegoAVKit.setFrontCam(frontCamera);
            //默认使用硬解
            ZegoAVKit.requireHardwareDecoder(true);
        } else {
            HostinLogger.e(HOSTIN_TAG, "LiveCloudHostIn, startPublish failed!, ZegoAVKit is null!");
        }
    }


    /**
     * 本地音频预处理回调, 交给 mLocalAudioCallback 处理
     */
    private IZegoAudioPrepCallback2 zegoAudioPrepCallback2 = new IZegoAudioPrepCallback2() {
        // Hands each local audio frame to mLocalAudioCallback as raw bytes, with bits =
        // bytesPerSample * 8 (2 bytes gives 16), and returns a frame carrying either the
        // callback's bytes or the original bytes; without a callback the frame passes through
        // untouched.
        @Override
        public ZegoAudioFrame onAudioPrep(ZegoAudioFrame audioFrame) {

            if (mLocalAudioCallback != null){

                // get(data) advances the original buffer's position up to its limit, which the
                // duplicate made below inherits.
                byte[] data = new byte[audioFrame.buffer.limit()];
                audioFrame.buffer.get(data);

                byte[] newData = mLocalAudioCallback.onLocalAudioFrame(data,audioFrame.sampleRate,audioFrame.channels,audioFrame.bytesPerSample * 8);

                ZegoAudioFrame newFrame = new ZegoAudioFrame();
                newFrame.frameType = audioFrame.frameType;
                newFrame.samples = audioFrame.samples;
                newFrame.bytesPerSample = audioFrame.bytesPerSample;
                newFrame.channels = audioFrame.channels;
                newFrame.sampleRate = audioFrame.sampleRate;
                newFrame.timeStamp = audioFrame.timeStamp;
                newFrame.configLen = audioFrame.configLen;
                newFrame.bufLen = audioFrame.bufLen;
                // The duplicate shares content with the kit's buffer, so writing newData into it
                // changes the original frame's bytes too.
                newFrame.buffer = audioFrame.buffer.duplicate();

                if(newData!= null && newData.length > 0){
                    // clear rewinds to 0 and opens the full capacity; put then throws
                    // BufferOverflowException if newData is longer than that capacity.
                    newFrame.buffer.clear();
                    newFrame.buffer.put(newData);
                }
                // With new data, flip limits the frame to newData's length; without it, the
                // inherited position equals the old limit, so flip restores the whole original
                // frame.
                newFrame.buffer.flip();
                return newFrame;
            }
            return audioFrame;
        }
    };

    /**
     * Registers zegoAudioPrepCallback2 with a prep set of zero channel, sample rate and samples
     * and encode false; it does nothing while the kit is null.
     */
    private void doAudioPreCallback() {
        if (mZegoAVKit != null) {
            ZegoExtPrepSet zegoExtPrepSet = new ZegoExtPrepSet();
            zegoExtPrepSet.channel = 0;
            zegoExtPrepSet.encode = false;
            zegoExtPrepSet.sampleRate = 0;
            zegoExtPrepSet.samples = 0;
            mZegoAVKit.setAudioPrepCallback(zegoAudioPrepCallback2, zegoExtPrepSet);
        }
    }

    /**
     * Builds the display name from the uid, for example "42" becomes "zego42".
     */
    private String createUserName(String userID) {
        return "zego" + userID;
    }

    /**
     * 设置实时混流的信息
     *
     * @param streamInfo
     */
    @Override
    public int setMixStreamInfo(QHLiveCloudHostInEngine.QHMixStreamConfig streamInfo) {
        // Only stored; startPublish, updateZegoMixStream, stopZegoMixStream and the feedback
        // reports read it later, so it must be set before joining for mixing at publish time.
        this.mMixStreamConfig = streamInfo;
        return 0;
    }

    /**
     * 加入频道
     *
     * @param channelName
     * @param extraInfo
     * @param userID
     */
    @Override
    public int joinChannel(String channelName, String extraInfo, String userID, int option) {
        // Starts a login and returns whether the kit accepted the request (0 or -1); real success
        // arrives later through onLoginChannel and onPublishSucc.
        mChannelName = channelName;
        this.userID = userID;
        String userName = createUserName(this.userID);
        if(zegoUser == null){
            zegoUser = new ZegoUser(this.userID, userName);
        }else{
            zegoUser.setUserId(this.userID);
            zegoUser.setUserName(createUserName(this.userID));
        }
        // The timestamp is taken before login so onPublishSucc can report the full join time.
        startLoginTime = System.currentTimeMillis();
        // All three callbacks are attached before loginChannel so no login, audio or live event
        // from this session is missed.
        mZegoAVKit.setZegoLiveCallback(mZegoLiveCallback);
        mZegoAVKit.setZegoAudioRecordCallback(zegoAudioRecordCallback);
        mZegoAVKit.setZegoLiveEventCallback(zegoLiveEventCallback);
        boolean loginResult = mZegoAVKit.loginChannel(zegoUser, mChannelName);
        // Example: with SN "abc", channel "abc" makes this client the anchor and any other channel
        // name makes it a guest; an empty channel name keeps the previous role.
        if(!TextUtils.isEmpty(mChannelName)){
            if(mChannelName.equals(QHLiveCloudConfig.getInstance().getSN())){
                mActualRoleMode = "anchor";
            }else{
                mActualRoleMode = "guest";
            }
        }
        String rtmpAddress = QHLiveCloudConfig.getInstance().getMainAddr();
        String sn = QHLiveCloudConfig.getInstance().getSN();
        String rtcIsp = QHLiveCloudConfig.getInstance().getIsp();
        String appId = QHLiveCloudConfig.getInstance().getAppid();

        HashMap<String, Object> map = new HashMap<>();
        map.put("channel", mChannelName);
        map.put("optionalInfo", "null");
        map.put("uid", userID);
        map.put("result", loginResult ? 0 : -1);
        map.put("rtmpAddress", rtmpAddress);
        map.put("sn", sn);
        map.put("rtcIsp", rtcIsp);
        map.put("appId", appId);
        //打哪个版本的信息
        map.put("hostinSdkVersion", mZegoAVKit.version());
        // Stat 301 records the immediate login request result; a later login failure is reported
        // separately as stat 302 in onLoginChannel.
        notifyHostinStat.notifyStat(301, 0, map);

        if (Logger.LOG_ENABLE) {
            HostinLogger.i(HOSTIN_TAG, "LiveCloudHostIn, do joinChannel(), uid: " + this.userID + ", channelName: "+mChannelName+"， loginResult: " + loginResult);
        }

        // Non-zero only when the kit rejected the request outright.
        return loginResult ? 0 : -1;
    }

    /**
     * 加入频道
     *
     * @param channelName
     * @param userID
     */
    @Override
    public int joinChannel(String channelName, String userID, int option) {
        // Delegates with no extra info.
        return joinChannel(channelName, null, userID, option);
    }

    /**
     * Builds a Zego mix request from mMixStreamConfig and mMixStreamRegions and sends it under the
     * id SN + "_1"; it returns early when no mix address is set.
     */
    private void updateZegoMixStream() {
        String mixStreamId = QHLiveCloudConfig.getInstance().getSN();

        String mixStreamUrl = null;
        int canvasWidth = 0;
        int canvasHeight = 0;
        if(mMixStreamConfig != null){
            mixStreamUrl = mMixStreamConfig.getMixStreamAddr();
            canvasWidth = mMixStreamConfig.getCanvasWidth();
            canvasHeight = mMixStreamConfig.getCanvasHeight();
        }


        if (TextUtils.isEmpty(mixStreamUrl)) {
            return;
        }
        // The mixer is created once and reused; its result callback is set again on every request.
        if (mStreamMixer == null) {
            mStreamMixer = new ZegoStreamMixer();
        }
        mStreamMixer.setMixStreamExCallback(mixStreamExCallback);

        ZegoMixStreamConfig mixStreamConfig = new ZegoMixStreamConfig();
        mixStreamConfig.outputWidth = canvasWidth;
        mixStreamConfig.outputHeight = canvasHeight;

        if (mMixStreamConfig != null) {
            mixStreamConfig.channels = mMixStreamConfig.getAudioNumsChannel();
            mixStreamConfig.outputFps = mMixStreamConfig.getVideoFps();
            // The configured bitrate is multiplied by 1024, so 800 becomes 819200.
            mixStreamConfig.outputBitrate = mMixStreamConfig.getVideoBitrate() * 1024;
        }

        ZegoMixStreamInfo[] streamInfos = null;
        // Each region converts from x, y, width, height to edges: x 0, y 0, width 360, height 640
        // gives left 0, top 0, right 360, bottom 640. A null region leaves a null entry; no
        // regions means a null input list.
        if (mMixStreamRegions != null && mMixStreamRegions.length > 0) {
            streamInfos = new ZegoMixStreamInfo[mMixStreamRegions.length];
            for (int i = 0; i < mMixStreamRegions.length; i++) {
                if (null != mMixStreamRegions[i]) {
                    ZegoMixStreamInfo streamInfo = new ZegoMixStreamInfo();
                    streamInfo.streamID = mMixStreamRegions[i].streamID;
                    streamInfo.left = mMixStreamRegions[i].x;
                    streamInfo.top = mMixStreamRegions[i].y;

                    int x = mMixStreamRegions[i].x;
                    int y = mMixStreamRegions[i].y;
                    int width = mMixStreamRegions[i].width;
                    int height = mMixStreamRegions[i].height;

                    // Widths and heights are added unchecked, so regions are expected to already
                    // fit the canvas size taken from the mix config.
                    streamInfo.right = x + width;
                    streamInfo.bottom = y + height;
                    streamInfos[i] = streamInfo;
                }
            }
        }
        mixStreamConfig.inputStreamList = streamInfos;
        ZegoMixStreamOutput zegoMixStreamOutput = new ZegoMixStreamOutput();

        zegoMixStreamOutput.isUrl = true;
        zegoMixStreamOutput.target = mixStreamUrl;

        ZegoMixStreamOutput[] outPuts = new ZegoMixStreamOutput[]{zegoMixStreamOutput};

        mixStreamConfig.outputList = outPuts;

        // Example: SN "abc" gives mix id "abc_1"; stopZegoMixStream uses the same id, so both
        // address one mix task.
        mStreamMixer.mixStreamEx(mixStreamConfig, mixStreamId + "_1");

    }

    /**
     * Called by leaveChannel on every exit, even when Zego mixing was never started: reissues
     * mixStreamEx under the same id SN + "_1" with the canvas size, no input streams and an empty
     * output list.
     */
    private void stopZegoMixStream(){
        if(mStreamMixer == null){
            mStreamMixer = new ZegoStreamMixer();
        }
        String mixStreamId = QHLiveCloudConfig.getInstance().getSN();

        String mixStreamUrl = null;
        int canvasWidth = 0;
        int canvasHeight = 0;
        if(mMixStreamConfig != null){
            mixStreamUrl = mMixStreamConfig.getMixStreamAddr();
            canvasWidth = mMixStreamConfig.getCanvasWidth();
            canvasHeight = mMixStreamConfig.getCanvasHeight();
        }

        mStreamMixer.setMixStreamExCallback(mixStreamExCallback);

        ZegoMixStreamConfig mixStreamConfig = new ZegoMixStreamConfig();
        mixStreamConfig.outputWidth = canvasWidth;
        mixStreamConfig.outputHeight = canvasHeight;

        ZegoMixStreamOutput zegoMixStreamOutput = new ZegoMixStreamOutput();

        zegoMixStreamOutput.isUrl = true;
        zegoMixStreamOutput.target = mixStreamUrl;


        // The output built above is not attached; an empty output array is sent instead.
        mixStreamConfig.outputList = new ZegoMixStreamOutput[0];

        mStreamMixer.mixStreamEx(mixStreamConfig, mixStreamId + "_1");
    }

    /**
     * 离开频道
     */
    @Override
    public int leaveChannel() {
        // The flag is cleared first, so updateMixStreamConfig returns -1 from here on, even when
        // the kit is missing.
        mJoinChannelSuc.set(false);
        if (mZegoAVKit == null){
            return -601;
        }
        //停止混流
        stopZegoMixStream();
        // Stops the mix, then publishing, then logs out; the onPublishStop callback that follows
        // sends the final feedback and the leave or lost event.
        boolean stoppResult = mZegoAVKit.stopPublish();
        boolean logoutResult = mZegoAVKit.logoutChannel();

        HashMap<String, Object> map = new HashMap<>();
        map.put("channel", mChannelName);
        notifyHostinStat.notifyStat(304, logoutResult ? 0 : -1, map);

        if (Logger.LOG_ENABLE) {
            HostinLogger.i(HOSTIN_TAG, "LiveCloudHostIn, do leaveChannel()...");
        }

       // Non-short-circuit AND of two booleans already computed: 0 only when both stop and logout
       // succeeded.
       return (stoppResult & logoutResult) ? 0 : -1;
    }

    @Override
    public int startPreview() {
        // In external-render mode the recorder previews and 0 is returned whatever happens;
        // otherwise the kit's preview result decides.
        if (mUseExternalRender) {
            if (mSDKVideoRecorder != null) {
                mSDKVideoRecorder.preview();
            }
        } else {
            if (mZegoAVKit == null){
                return -601;
            }
            return mZegoAVKit.startPreview() ? 0 : -1;
        }
        return 0;
    }

    @Override
    public int stopPreview() {
        // The external-render branch destroys the recorder rather than pausing it; the kit branch
        // also detaches the local view.
        if (mUseExternalRender) {
            if (mSDKVideoRecorder != null) {
                mSDKVideoRecorder.destroy();
            }
        } else {
            if (mZegoAVKit == null){
                return -601;
            }

            boolean result = mZegoAVKit.stopPreview();
            mZegoAVKit.setLocalView(null);
            return result ? 0 : -1;
        }
        return 0;
    }

    /**
     * 设置本地渲染画布
     *
     * @param localView
     * @param renderMode
     * @param userID
     */
    @Override
    public int setupLocalVideo(View localView, int renderMode, String userID) {
        // With self capture or external render the view is not bound to the kit and -1 is
        // returned; in external-render mode the view is first handed to the recorder as its GL
        // surface.
        if (mUseVideoCapture || mUseExternalRender) {
            if (mUseVideoCapture) {
                //自身渲染
            } else if (mUseExternalRender) {
                //外部渲染
                if (mSDKVideoRecorder != null) {
                    mSDKVideoRecorder.initGLSurfaceView(localView);
                }
            }

            return -1;

        }

        if (mZegoAVKit == null){
            return -601;
        }

        if (Logger.LOG_ENABLE) {
            HostinLogger.i(HOSTIN_TAG, "LiveCloudHostIn, setupLocalVideo, renderMode: " + renderMode + ",uid: " + userID);
        }
        // Updates the local uid and the reused ZegoUser, so the volume list and stats use the uid
        // passed here.
        this.userID = userID;
        String userName = createUserName(this.userID);
        int nRenderMode = renderMode;
        if(zegoUser == null){
            zegoUser = new ZegoUser(this.userID, userName);
        }else{
            zegoUser.setUserId(this.userID);
            zegoUser.setUserName(createUserName(this.userID));
        }
        mZegoAVKit.setLocalView(localView);
        ZegoAVKitCommon.ZegoVideoViewMode mode = getRenderMode(nRenderMode);
        boolean setResult = mZegoAVKit.setLocalViewMode(mode);
        if (!setResult) {
            Logger.w(HOSTIN_TAG, "LiveCloudHostIn,setupLocalVideo failed! mZegoAVKit.setLocalViewMode fail!");
            return -1;
        }
        return 0;
    }

    /**
     * 设置远端视频流外部渲染
     *
     * @param externalRenderCallback
     * @param uid
     * @param streamId
     */
    @Override
    public int setRemoteVideoExternalRender(String uid, String streamId, QHExternalRenderCallback externalRenderCallback) {
        // Plays a remote stream into caller-provided buffers instead of a view; requires
        // external-render mode (-101), a callback (-102) and a kit (-601).
        if (!mUseExternalRender) {
            return -101;
        }

        if (null == externalRenderCallback) {
            return -102;
        }
        if (mZegoAVKit == null){
            return -601;
        }

        int index = caluViewIndex(uid);

        // The wrapper forwards each buffer call to externalRenderCallback; queueInputBuffer
        // reports the uid captured in this call in place of the kit's view index.
        mZegoAVKit.setZegoExternalRenderCallback(new ZegoExternalRenderCallback() {
            @Override
            public int dequeueInputBuffer(int width, int height, int stride) {
                return externalRenderCallback.dequeueInputBuffer(width, height, stride);
            }

            @Override
            public ByteBuffer getInputBuffer(int index) {
                return externalRenderCallback.getInputBuffer(index);
            }

            @Override
            public void queueInputBuffer(int bufferIndex, int viewIndex, int width, int height, int stride) {
                externalRenderCallback.queueInputBuffer(bufferIndex, uid, width, height, stride);
            }

        });

        // The index is recorded for a new uid only; an existing uid keeps its slot, which
        // caluViewIndex already returned.
        synchronized (viewIndexMapLock){
            if (!viewIndexMap.containsKey(uid)) {
                viewIndexMap.put(uid, index);
            }
        }
        // The stream to uid mapping is written after startPlayStream here, unlike
        // setupRemoteVideo, which writes it before.
        boolean startPlayStreamResult = mZegoAVKit.startPlayStream(streamId, index);
        userStreamIdMap.put(streamId, uid);
        //回报建立播放流
        HashMap<String, Object> map = new HashMap<>();
        map.put("channel", mChannelName);
        map.put("uid", uid);
        map.put("renderMode", "ExternalRender");
        map.put("streamId", streamId);
        notifyHostinStat.notifyStat(310, startPlayStreamResult ? 0 : -1, map);
        // Always 0 once the checks pass; the play result is visible only through stat 310.
        return 0;
    }

    @Override
    public int setLocalVideoExternalRender(final QHLocalVideoRenderCallback localVideoCallback) {
        //本地视频外部渲染回调
        if (mSDKVideoRecorder!= null){
            // The callback is stored only when a recorder exists, that is in external-render mode;
            // otherwise the call has no effect and still returns 0.
            mSDKVideoRecorder.setLocalVideoCallback(localVideoCallback);
        }
        return 0;
    }

    /**
     * 设置远端渲染画布
     *
     * @param remoteView
     * @param renderMode
     * @param uid
     * @param streamId
     */
    @Override
    public int setupRemoteVideo(Object remoteView, int renderMode, String uid, String streamId) {
        // Binds a remote stream to a view slot and starts playing it; returns -602 or -603 for
        // empty uid or stream, -601 without a kit, -1 when binding or play fails.
        if (TextUtils.isEmpty(uid)) {
            Logger.e(HOSTIN_TAG, "LiveCloudHostIn, setupRemoteVideo failed, uid is null! streamId: " + streamId);
            return -602;
        }

        if (TextUtils.isEmpty(streamId)) {
            Logger.e(HOSTIN_TAG, "LiveCloudHostIn, setupRemoteVideo failed, streamId is null!  uid: " + uid);
            return -603;
        }

        if (mZegoAVKit == null) {
            HostinLogger.e(HOSTIN_TAG, "LiveCloudHostIn, setupRemoteVideo failed, ZegoAVKit is null!  uid: " + uid + ", streamId: " + streamId);
            return -601;
        }

        //如果已经包含相同的streamId,先移除
        if (streamViewMap.containsKey(streamId)){
            // An existing binding for this stream is torn down first, then the thread waits 2 ms
            // before the slot is reused.
            removeRemoteVideo(streamId,uid);
            try {
                Thread.sleep(2);
            }catch (InterruptedException e){
                e.printStackTrace();
            }
        }

        // A uid already in viewIndexMap keeps its slot; a new uid gets the next slot in 1 to 10.
        int viewIndex = caluViewIndex(uid);

        ZegoAVKitCommon.ZegoVideoViewMode mode = getRenderMode(renderMode);

        boolean setResult = mZegoAVKit.setRemoteView(viewIndex, remoteView);

        HostinLogger.i(HOSTIN_TAG, "LiveCloudHostIn, setupRemoteVideo,  uid: " + uid + ", streamId: " + streamId + ",view: " + remoteView + ", result : " + setResult);

        // Recorded under the lock because the volume timer iterates viewIndexMap on another
        // thread.
        synchronized (viewIndexMapLock){
            if (!viewIndexMap.containsKey(uid)) {
                viewIndexMap.put(uid, viewIndex);
            }
        }

        // The mapping is stored before play starts, so onPlaySucc, onVideoSizeChanged and
        // side-info packets can resolve the uid.
        userStreamIdMap.put(streamId, uid);
        boolean result = mZegoAVKit.startPlayStream(streamId, viewIndex);
        // The view mode is applied after play starts, and its result is not part of the return
        // value.
        mZegoAVKit.setRemoteViewMode(viewIndex, mode);
        //记录streamId对应的已渲染view,重复设置时先移除
        streamViewMap.put(streamId,remoteView);

        //回报建立播放流
        HashMap<String, Object> map = new HashMap<>();
        map.put("channel", mChannelName);
        map.put("uid", uid);
        map.put("renderMode", renderMode);
        map.put("streamId", streamId);
        notifyHostinStat.notifyStat(310, (setResult && result) ? 0 : -1, map);
        // -1 when either setRemoteView or startPlayStream failed, matching the result sent with
        // stat 310.
        return (setResult == false || result == false) ? -1 : 0;
    }

    /**
     * 移除远端渲染视图
     *
     * @param streamId
     * @param uid
     */
    @Override
    public int removeRemoteVideo(String streamId, String uid) {
        // Stops a remote stream and frees its view slot; the stream to uid entry is kept, so later
        // callbacks for this stream still resolve the uid.
        if(mZegoAVKit == null){
            HostinLogger.e(HOSTIN_TAG, "LiveCloudHostIn, removeRemoteVideo failed, ZegoAVkit is null, uid: " + uid + ", streamId: " + streamId);
            return -601;
        }
        boolean playStreamResult = true;
        try{
            // Streams never registered are not stopped, and the result stays true.
            if (userStreamIdMap.containsKey(streamId)) {
                playStreamResult = mZegoAVKit.stopPlayStream(streamId);
            }

            synchronized (viewIndexMapLock){
                // The slot is freed by uid: the kit view is detached and the uid removed, so
                // caluViewIndex will hand this uid a new slot next time.
                if (viewIndexMap.containsKey(uid)) {
                    int index = viewIndexMap.get(uid);
                    mZegoAVKit.setRemoteView(index, null);
                    viewIndexMap.remove(uid);

                    // The stream to view entry is removed only when the uid had a slot; otherwise
                    // it stays and the next setupRemoteVideo for this stream removes again.
                    if (streamViewMap.containsKey(streamId)){
                        //移除已绑定的StreamId
                        streamViewMap.remove(streamId);
                    }
                }
            }
            HostinLogger.i(HOSTIN_TAG, "LiveCloudHostIn, removeRemoteVideo, uid: " + uid + ", streamId: " + streamId + ",result: " + playStreamResult);
        }catch (Exception e){
            e.printStackTrace();
        }

        //回报移除远端视频流
        HashMap<String, Object> map = new HashMap<>();
        map.put("channel", mChannelName);
        map.put("uid", uid);
        map.put("streamId", streamId);
        // Any exception is logged, and stat 312 and the return value still use playStreamResult,
        // which is true unless stopPlayStream returned false.
        notifyHostinStat.notifyStat(312, playStreamResult ? 0 : -1, map);
        return playStreamResult ? 0 : -1;
    }

    /**
     * 设置本地渲染模式，实时生效
     *
     * @param renderMode 渲染模式
     */
    @Override
    public int setLocalRenderMode(int renderMode) {
        if (mZegoAVKit == null){
            return -601;
        }
        // Applies immediately to the local view; see getRenderMode for the mode numbers.
        ZegoAVKitCommon.ZegoVideoViewMode mode = getRenderMode(renderMode);
        return mZegoAVKit.setLocalViewMode(mode) ? 0 : -1;
    }

    /**
     * Guards viewIndexMap between caller threads, kit callbacks and the volume timer thread.
     */
    private Object viewIndexMapLock = new Object();

    /**
     * 设置远端渲染模式，实时生效
     *
     * @param uid        远端流用户
     * @param renderMode 渲染模式
     */
    @Override
    public int setRemoteRenderMode(String uid, int renderMode) {
        if (mZegoAVKit == null){
            return -601;
        }
        // For an unknown uid this allocates and records a new slot even though no view is bound to
        // it yet.
        int viewIndex = caluViewIndex(uid);
        ZegoAVKitCommon.ZegoVideoViewMode mode = getRenderMode(renderMode);
        boolean setResult = mZegoAVKit.setRemoteViewMode(viewIndex, mode);

        synchronized (viewIndexMapLock){
            if (!viewIndexMap.containsKey(uid)) {
                viewIndexMap.put(uid, viewIndex);
            }
            return setResult ? 0 : -1;
        }


    }

    @Override
    public String getParameter(String params, String args) {
        // Always returns null for any parameter name.
        return null;
    }

    /**
     * 设置扬声器播放方式
     *
     * @param enableSpeaker 是否使用扬声器
     */
    @Override
    public int setEnableSpeakerphone(boolean enableSpeaker) {
        if (mZegoAVKit == null){
            return -601;
        }
        // The stored flag is what isSpeakerphoneEnabled reports, even if the kit call below fails.
        enableSpeakerphone = enableSpeaker;
        // When enabling, the built-in speaker is switched off first and then on; the return value
        // reflects only the second call.
        if(enableSpeakerphone) {
            mZegoAVKit.setBuiltInSpeakerOn(false);
        }
        return mZegoAVKit.setBuiltInSpeakerOn(enableSpeakerphone) ? 0 : -1;
    }

    /**
     * 获取是否以扬声器播放
     *
     * @return 是否使用扬声器
     */
    @Override
    public boolean isSpeakerphoneEnabled() {
        // Returns the last requested state; the kit is not queried.
        return enableSpeakerphone;
    }

    @Override
    public int enableAudioVolumeIndication(int interval, int smooth) {
        // An interval of 0 or less stops the timer; positive intervals start it, see
        // startCallbackAudioVolumeIndication.
        startCallbackAudioVolumeIndication(interval);
        return 0;
    }

    /**
     * 切换摄像头(前后置)
     */
    @Override
    public int switchCamera() {
        // In external-render mode the recorder switches cameras and frontCamera is not toggled.
        if (mUseExternalRender) {
            if (mSDKVideoRecorder!= null){
                mSDKVideoRecorder.switchCamera();
            }
            return 0;
        }
        if (mZegoAVKit == null){
            return -601;
        }
        // The flag is flipped before the kit call, so it stays flipped even when setFrontCam
        // returns false.
        frontCamera = !frontCamera;
        return mZegoAVKit.setFrontCam(frontCamera) ? 0 : -1;
    }

    @Override
    public int setVideoProfile(int profile, boolean swapWidthAndHeight) {
        // Maps a profile number to resolution, frame rate and bitrate, with bitrate as kbps *
        // 1000; for example profile 30 with swap gives 360x640, 15 fps, 400000. Unknown profiles
        // use 640x360 (or 360x640), 15 fps, 400000.
        mZegoAvConfig = new ZegoAvConfig(ZegoAvConfig.Level.High);

        // Square profiles ignore swapWidthAndHeight; for the others swap selects the portrait
        // size.
        switch (profile) {
            case 22:
                mZegoAvConfig.setVideoEncodeResolution(240, 240);
                mZegoAvConfig.setVideoCaptureResolution(240, 240);
                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(140 * 1000);
                break;
            case 23:
                if (swapWidthAndHeight) {
                    mZegoAvConfig.setVideoEncodeResolution(240, 424);
                    mZegoAvConfig.setVideoCaptureResolution(240, 424);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(424, 240);
                    mZegoAvConfig.setVideoCaptureResolution(424, 240);
                }
                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(220 * 1000);
                break;
            case 30:
                if (swapWidthAndHeight) {
                    mZegoAvConfig.setVideoEncodeResolution(360, 640);
                    mZegoAvConfig.setVideoCaptureResolution(360, 640);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(640, 360);
                    mZegoAvConfig.setVideoCaptureResolution(640, 360);
                }
                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(400 * 1000);
                break;
            case 32:
                mZegoAvConfig.setVideoEncodeResolution(360, 360);
                mZegoAvConfig.setVideoCaptureResolution(360, 360);
                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(260 * 1000);
                break;
            case 33:
                if (swapWidthAndHeight) {
                    mZegoAvConfig.setVideoEncodeResolution(360, 640);
                    mZegoAvConfig.setVideoCaptureResolution(360, 640);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(640, 360);
                    mZegoAvConfig.setVideoCaptureResolution(640, 360);
                }

                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(600 * 1000);
                break;
            case 35:
                mZegoAvConfig.setVideoEncodeResolution(360, 360);
                mZegoAvConfig.setVideoCaptureResolution(360, 360);
                mZegoAvConfig.setVideoFPS(30);
                mZegoAvConfig.setVideoBitrate(400 * 1000);
                break;
            case 38:
                if (swapWidthAndHeight) {
                    mZegoAvConfig.setVideoEncodeResolution(360, 640);
                    mZegoAvConfig.setVideoCaptureResolution(360, 640);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(640, 360);
                    mZegoAvConfig.setVideoCaptureResolution(640, 360);
                }
                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(800 * 1000);
                break;
            case 42:
                mZegoAvConfig.setVideoCaptureResolution(480, 480);
                mZegoAvConfig.setVideoEncodeResolution(480, 480);
                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(400 * 1000);
                break;
            case 45:
                mZegoAvConfig.setVideoEncodeResolution(480, 480);
                mZegoAvConfig.setVideoCaptureResolution(480, 480);
                mZegoAvConfig.setVideoFPS(30);
                mZegoAvConfig.setVideoBitrate(600 * 1000);

                break;
            case 47:
                if (swapWidthAndHeight) {
                    mZegoAvConfig.setVideoEncodeResolution(480, 848);
                    mZegoAvConfig.setVideoCaptureResolution(480, 848);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(848, 480);
                    mZegoAvConfig.setVideoCaptureResolution(848, 480);
                }
                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(610 * 1000);
                break;
            case 48:
                if (swapWidthAndHeight) {
                    mZegoAvConfig.setVideoEncodeResolution(480, 848);
                    mZegoAvConfig.setVideoCaptureResolution(480, 848);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(848, 480);
                    mZegoAvConfig.setVideoCaptureResolution(848, 480);
                }
                mZegoAvConfig.setVideoFPS(30);
                mZegoAvConfig.setVideoBitrate(930 * 1000);

                break;
            case 50:
                if (swapWidthAndHeight) {
                    mZegoAvConfig.setVideoEncodeResolution(720, 1280);
                    mZegoAvConfig.setVideoCaptureResolution(720, 1280);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(1280, 720);
                    mZegoAvConfig.setVideoCaptureResolution(1280, 720);
                }
                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(1130 * 1000);
                break;
            case 52:
                if (swapWidthAndHeight) {
                    mZegoAvConfig.setVideoEncodeResolution(720, 1280);
                    mZegoAvConfig.setVideoCaptureResolution(720, 1280);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(1280, 720);
                    mZegoAvConfig.setVideoCaptureResolution(1280, 720);
                }
                mZegoAvConfig.setVideoFPS(30);
                mZegoAvConfig.setVideoBitrate(1710 * 1000);
                break;
            default:
                if (swapWidthAndHeight) {
                    mZegoAvConfig.setVideoEncodeResolution(360, 640);
                    mZegoAvConfig.setVideoCaptureResolution(360, 640);
                } else {
                    mZegoAvConfig.setVideoEncodeResolution(640, 360);
                    mZegoAvConfig.setVideoCaptureResolution(640, 360);
                }

                mZegoAvConfig.setVideoFPS(15);
                mZegoAvConfig.setVideoBitrate(400 * 1000);
                break;
        }
        // The config is built and stored before this check, so it is kept even when -601 is
        // returned.
        if (mZegoAVKit == null){
            return -601;
        }
        // Portrait sizes (swap) use ROTATION_0 and landscape sizes ROTATION_90; the orientation is
        // set before the config is applied.
        if (swapWidthAndHeight) {
            mZegoAVKit.setAppOrientation(Surface.ROTATION_0);
        } else {
            mZegoAVKit.setAppOrientation(Surface.ROTATION_90);
        }
        return mZegoAVKit.setAVConfig(mZegoAvConfig) ? 0 : -1;
    }

    /**
     * @param w
     * @param h
     * @param fps
     * @param bitrate kbps
     */
    @Override
    public int setVideoProfileEx(int w, int h, int fps, int bitrate) {
        // Unlike setVideoProfile, bitrate here is kbps * 1024: 500 becomes 512000.
        mZegoAvConfig = new ZegoAvConfig(ZegoAvConfig.Level.High);
        mZegoAvConfig.setVideoEncodeResolution(w, h);
        mZegoAvConfig.setVideoCaptureResolution(w, h);
        mZegoAvConfig.setVideoFPS(fps);
        mZegoAvConfig.setVideoBitrate(bitrate * 1024);
        if (mZegoAVKit == null){
            return -601;
        }
        // Orientation follows the shape: w < h means portrait and ROTATION_0, otherwise
        // ROTATION_90, including square sizes.
        if (w < h) {
            mZegoAVKit.setAppOrientation(Surface.ROTATION_0);
        } else {
            mZegoAVKit.setAppOrientation(Surface.ROTATION_90);
        }
        return mZegoAVKit.setAVConfig(mZegoAvConfig) ? 0 : -1;
    }

    /**
     * @param width
     * @param height
     * @param fps
     * @param bitrate kbps
     */
    @Override
    public int setVideoEncoderConfiguration(int width, int height, QHLiveCloudConstant.FRAME_RATE fps, int bitrate, QHLiveCloudConstant.ORIENTATION_MODE orientationMode) {
        // The frame rate is clamped to 1..30, so 60 becomes 30 and 0 becomes 1.
        int qfps = fps.getValue();
        if (qfps > 30) {
            qfps = 30;
        }
        if (qfps < 1) {
            qfps = 1;
        }
        mZegoAvConfig = new ZegoAvConfig(ZegoAvConfig.Level.High);
        mZegoAvConfig.setVideoEncodeResolution(width, height);
        mZegoAvConfig.setVideoCaptureResolution(width, height);
        mZegoAvConfig.setVideoFPS(qfps);
        // Bitrate is kbps * 1024, and orientation again follows width < height, as in
        // setVideoProfileEx.
        mZegoAvConfig.setVideoBitrate(bitrate * 1024);
        if (mZegoAVKit == null){
            return -601;
        }
        if (width < height) {
            mZegoAVKit.setAppOrientation(Surface.ROTATION_0);
        } else {
            mZegoAVKit.setAppOrientation(Surface.ROTATION_90);
        }
        return mZegoAVKit.setAVConfig(mZegoAvConfig) ? 0 : -1;
    }

    @Override
    public int setLowStreamConfig(int width, int height, int bitrate, int fps) {
        return 0;
    }

    /**
     * 修改本地发送视频的状态, 如果是静音, 则后台显示静音画面
     *
     * @param enable
     */
    @Override
    public int muteLocalVideoStream(boolean enable) {
        if (mZegoAVKit == null){
            return -601;
        }
        // Muting (enable true) switches the camera off; stat 309 carries the result with type
        // "video".
        int muteResult = mZegoAVKit.enableCamera(!enable)?0:-1;
        HashMap<String, Object> map = new HashMap<>();
        map.put("channel", mChannelName);
        map.put("uid", userID);
        map.put("muted", enable);
        map.put("type", "video");
        notifyHostinStat.notifyStat(309, muteResult, map);
        return muteResult;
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
    public int enableSoundPositionIndication(boolean enabled) {
        return 0;
    }

    @Override
    public int enableLocalVideo(boolean enabled) {
        return 0;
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
    public int enableBeautyCapture(boolean enabled) {
        return 0;
    }

    /**
     * 静音模式开关
     *
     * @param enable
     */
    @Override
    public int muteLocalAudioStream(boolean enable) {
        if (mZegoAVKit == null){
            return -601;
        }
        // enable true turns the microphone off; the kit result becomes 0 or -1 and goes out with
        // stat 309 as type "audio".
        boolean result = mZegoAVKit.enableMic(!enable);
        int activeResult = (result == true) ? 0 : -1;
        if (Logger.LOG_ENABLE) {
            Logger.i(HOSTIN_TAG, "LiveCloudHostIn, muteLocalAudioStream: " + enable + ", result : " + activeResult);
        }
        HashMap<String, Object> map = new HashMap<>();
        map.put("channel", mChannelName);
        map.put("uid", userID);
        map.put("muted", enable);
        map.put("type", "audio");
        notifyHostinStat.notifyStat(309, activeResult, map);
        return activeResult;
    }

    /**
     * 关闭外放
     *
     * @param enable
     */
    @Override
    public int muteAllRemoteAudioStreams(boolean enable) {
        if (mZegoAVKit == null){
            return -601;
        }
        // Uses the kit speaker switch, which affects all playback at once; the stat uses uid
        // "all".
        boolean result = mZegoAVKit.enableSpeaker(!enable);
        int activeResult = (result == true) ? 0 : -1;
        if (Logger.LOG_ENABLE) {
            Logger.i(HOSTIN_TAG, "LiveCloudHostIn, muteAllRemoteAudioStreams: " + enable + ", result : " + activeResult);
        }

        HashMap<String, Object> map = new HashMap<>();
        map.put("channel", mChannelName);
        map.put("uid", "all");
        map.put("muted", enable);
        map.put("type", "audio");
        notifyHostinStat.notifyStat(309, activeResult, map);
        return activeResult;
    }

    @Override
    public int muteAllRemoteVideoStreams(boolean muted) {
        return 0;
    }

    /**
     * 静音远端的音频
     * @param streamId
     * @param enable
     */
    @Override
    public int muteRemoteAudioStream(String streamId, boolean enable) {
        if (mZegoAVKit == null) {
            return -601;
        }
        // The stream id is mapped to its uid, falling back to the stream id itself as a key; an
        // unknown key gets a freshly allocated slot that is not recorded.
        int deviceIndex = caluViewIndex(userStreamIdMap.containsKey(streamId) ? userStreamIdMap.get(streamId) : streamId);
        int activeResult = mZegoAVKit.activateAudioPlayStream(deviceIndex, !enable);
        //回报通知
        HashMap<String, Object> map = new HashMap<>();
        map.put("channel", mChannelName);
        map.put("uid", streamId);
        map.put("muted", enable);
        map.put("type", "audio");
        notifyHostinStat.notifyStat(309, activeResult, map);
        return activeResult;
    }

    /**
     * 静音远端的视频流
     * @param streamId
     * @param enable
     */
    @Override
    public int muteRemoteVideoStream(String streamId, boolean enable) {
        if (mZegoAVKit == null) {
            return -601;
        }
        int deviceIndex = caluViewIndex(userStreamIdMap.containsKey(streamId) ? userStreamIdMap.get(streamId) : streamId);
        // Same slot lookup as muteRemoteAudioStream; the kit's int result is returned and reported
        // unchanged.
        int activeResult = mZegoAVKit.activateVideoPlayStream(deviceIndex, !enable);
        //回报通知
        HashMap<String, Object> map = new HashMap<>();
        map.put("channel", mChannelName);
        map.put("uid", streamId);
        map.put("muted", enable);
        map.put("type", "video");
        notifyHostinStat.notifyStat(309, activeResult, map);
        return activeResult;
    }

    /**
     * 设置客户端角色, 只做记录
     *
     * @param role
     */

    @Override
    public int setClientRole(int role) {
        // Only recorded; nothing in this class reads mCurrRoleMode.
        mCurrRoleMode = role;
        return 0;
    }

    /**
     * 录音数据回调, 转交给 mAudioFrameCallback
     */
    private ZegoAudioRecordCallback zegoAudioRecordCallback = new ZegoAudioRecordCallback() {
        @Override
        public void onAudioRecordCallback(byte[] data, int sampleRate, int channels, int bits) {
            // Runs on the kit's callback thread; frames are dropped while no callback is set.
            if (null != mAudioFrameCallback) {
                mAudioFrameCallback.onAudioFrame(data, sampleRate, channels, bits);
            }
        }
    };

    /**
     * 更新合流布局信息
     *
     */
    @Override
    public int updateMixStreamConfig(QHLiveCloudHostInEngine.QHMixStreamRegion[] streamRegions) {
        // Regions are stored and reported even before joining, so startPublish and onPublishSucc
        // pick them up later.
        this.mMixStreamRegions = streamRegions;
        //回报合流设置信息
        if (mFeedBack != null) {
            // The feedback is sent with both state flags false and code 0, the same call made by
            // the periodic report.
            mFeedBack.sendCombineStreamFeedback(mMixStreamConfig, mMixStreamRegions, false, false, 0);
        }
        // Before onPublishSucc, or after leaving, the regions are kept but -1 is returned.
        if (!mJoinChannelSuc.get()) {
            return -1;
        }
        if (null != mMixStreamRegions) {
            // With cloud combining on, the regions only go out through feedback; otherwise a new
            // Zego mix request is sent at once.
            if (!mUseLiveCloudCombineStream) {
                updateZegoMixStream();
            }
        }
        return 0;
    }

    @Override
    public int adjustAudioMixingPlayoutVolume(int volume) {
        return 0;
    }

    @Override
    public int getAudioMixingPlayoutVolume() {
        return 0;
    }

    @Override
    public int adjustAudioMixingPublishVolume(int volume) {
        return 0;
    }

    @Override
    public int getAudioMixingPublishVolume() {
        return 0;
    }

    @Override
    public int adjustAudioMixingVolume(int volume) {
        return 0;
    }

    @Override
    public int getAudioMixingCurrentPosition() {
        return 0;
    }

    @Override
    public int getAudioMixingDuration() {
        return 0;
    }

    @Override
    public long getNativeHandle() {
        return 0L;
    }

    @Override
    public void monitorBluetoothHeadsetEvent(boolean monitor) {
    }

    @Override
    public void monitorConnectionEvent(boolean monitor) {
    }

    @Override
    public void monitorHeadsetEvent(boolean monitor) {
    }

    @Override
    public int pauseAudioMixing() {
        return 0;
    }

    @Override
    public int renewChannelKey(String channelKey) {
        return 0;
    }

    @Override
    public int resumeAudioMixing() {
        return 0;
    }

    @Override
    public int setAudioMixingPosition(int position) {
        return 0;
    }

    @Override
    public int setAudioProfile(int profile, int scenario) {
        return 0;
    }

    @Override
    public int setChannelProfile(int profile) {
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
    public int setLogFile(String filePath) {
        return 0;
    }

    @Override
    public int setLogFilter(int filter) {
        return 0;
    }

    @Override
    public int setParameters(String parameters) {
        return 0;
    }

    @Override
    public void setPreferHeadset(boolean preferHeadset) {
    }

    @Override
    public int startAudioMixing(String filePath, boolean loopback, boolean replace, int cycle) {
        return 0;
    }

    @Override
    public int stopAudioMixing() {
        return 0;
    }

    /**
     * 注册获取音频数据回调
     *
     * @param callback
     */
    @Override
    public int setAudioFrameCallback(QHHostinAudioFrameCallback callback) {
        // Recording is configured only for a non-null callback; passing null just clears the field
        // and makes no kit call.
        if (null != callback) {
            ZegoAudioRecordConfig config = new ZegoAudioRecordConfig();
            // Mask 4, mono, 48000 Hz; frames then arrive through zegoAudioRecordCallback,
            // registered in joinChannel.
            config.mask = 4;
            config.channels = 1; //音频通道数量（1：单声道，2：立体声）
            config.sampleRate = 48000; //音频采样率
            mZegoAVKit.enableSelectedAudioRecord(config);
        }
        // The field is set after the kit call, so frames arriving in between are dropped by the
        // null check in the record callback.
        this.mAudioFrameCallback = callback;
        return 0;
    }

    @Override
    public int setLocalAudioFrameCallback(QHHostinLocalAudioCallback callback) {
        // Read on every local audio frame by zegoAudioPrepCallback2, so setting or clearing it
        // takes effect on the next frame.
        this.mLocalAudioCallback = callback;
        return 0;
    }

    @Override
    public int startAudioRecording(String recordPath) {
        return 0;
    }

    @Override
    public int stopAudioRecording() {
        return 0;
    }

    @Override
    public int useHardwareEncoder(boolean hardwareEncoder) {
        int result = 0;

        if (mZegoAVKit != null) {
            // Hardware encoding is requested only when both the caller asks for it and the codec
            // config reports support; true and unsupported sends false.
            boolean supportHwEncode = CodecConfig.getInstance().supportRtcHardwareEncode();
            HostinLogger.i(HOSTIN_TAG, "LiveCloudHostIn, do useHardwareEncoder, hdEncode: " + hardwareEncoder + ", supportHwEncode: " + supportHwEncode);
            // Static kit call; returns 0 when it succeeds, -1 otherwise, and 0 without a kit.
            result = ZegoAVKit.requireHardwareEncoder(hardwareEncoder&supportHwEncode) == true ? 0 : -1;
        }

        return result;
    }

    @Override
    public void destroy() {
        // Ends this session's stats by sid, then drops the recorder, the mappings and the mix and
        // feedback state; the kit itself stays until releaseEngine.
        if(liveCloudConfig != null){
            HostinLogger.i(HOSTIN_TAG, "LiveCloudHostIn, do Stats.sessionStop(). sid: " + liveCloudConfig.getSid());
            Stats.sessionStop(liveCloudConfig.getSid());
            Stats.sessionDestroy(liveCloudConfig.getSid());
        }

        HostinLogger.i(HOSTIN_TAG, "LiveCloudHostIn, do QHLiveCloudUseZego.destroy()..");
        mZegoAvConfig = null;
        mVideoSource = null;
        if (mSDKVideoRecorder!= null){
            mSDKVideoRecorder.destroy();
            mSDKVideoRecorder = null;
        }
        // Clearing this map means later callbacks report empty or null uids for every stream.
        if (userStreamIdMap!=null)
            userStreamIdMap.clear();
        mMixStreamConfig = null;
        mMixStreamRegions = null;
        // With feedback nulled, the null checks in the publish callbacks skip all further feedback
        // reports.
        mFeedBack = null;
    }

    @Override
    public void releaseEngine() {
        // Both timers are shut down and waited on before the kit goes away, so a running volume
        // task cannot outlive the kit.
        cancelAudioVolumeIndication();
        cancelAutoConnectionLost();
        closeMediaSideInfo();
        // Uninitialises the shared manager before detaching the live callback and dropping the
        // local kit reference.
        QHLiveCloudZegoMananger.getInstance().uninit();
        if(mZegoAVKit != null){
            // After this, every method that checks mZegoAVKit returns -601 until a new instance is
            // made.
            mZegoAVKit.setZegoLiveCallback((ZegoLiveCallback)null);
            mZegoAVKit = null;
        }
        HostinLogger.i(HOSTIN_TAG, "LiveCloudHostIn, do QHLiveCloudUseZego.releaseEngine()..");
    }

    /**
     * Last slot handed out; starts at 0 so the first slot is 1, and wraps within 1 to 10.
     */
    private int mCurrMaxIndex = 0;

    /**
     * 计算setViewIndex
     *
     * @param uid
     * @return
     */
    private int caluViewIndex(String uid) {
        // Returns the uid's recorded slot, or the next slot in round-robin order without recording
        // it; callers store it under viewIndexMapLock. The map is read here without the lock.
        int currIndex = 0;
        int deviceViewSize = viewIndexMap.size();
        if (deviceViewSize > 0) { /// index 1 ~ 10
            // Only this branch reuses a slot; the two allocation branches are identical.
            if (viewIndexMap.containsKey(uid)) {
                currIndex = viewIndexMap.get(uid);
            } else {
                // Example: after slot 10 the counter becomes 11 and wraps to 1, even if uid slot 1
                // is still occupied.
                mCurrMaxIndex++;
                if (mCurrMaxIndex > 10) {
                    mCurrMaxIndex = 1;
                }
                currIndex = mCurrMaxIndex;
            }
        } else {
            mCurrMaxIndex++;
            if (mCurrMaxIndex > 10) {
                mCurrMaxIndex = 1;
            }
            currIndex = mCurrMaxIndex;
        }
        return currIndex;
    }

    /**
     * 渲染模式转换
     *
     * 1: ScaleAspectFill
     * 2: ScaleAspectFit
     * 3: ScaleToFill
     * 其他: 默认 ScaleAspectFill
     */
    private ZegoAVKitCommon.ZegoVideoViewMode getRenderMode(int mode) {
        // Any value other than 1, 2 or 3 logs a warning and falls back to ScaleAspectFill, the
        // same mode as 1.
        ZegoAVKitCommon.ZegoVideoViewMode zegoVideoViewMode = ZegoAVKitCommon.ZegoVideoViewMode.ScaleAspectFill;
        switch (mode) {
            case 1:
                zegoVideoViewMode = ZegoAVKitCommon.ZegoVideoViewMode.ScaleAspectFill;
                break;
            case 2:
                zegoVideoViewMode = ZegoAVKitCommon.ZegoVideoViewMode.ScaleAspectFit;
                break;
            case 3:
                zegoVideoViewMode = ZegoAVKitCommon.ZegoVideoViewMode.ScaleToFill;
                break;
            default:
                Logger.w(HOSTIN_TAG, "LiveCloudHostIninput renderMode error! use default!");
                break;
        }
        return zegoVideoViewMode;
    }

    /**
     * Starts a single-thread timer that calls doOnAudioVolumeIndication every interval ms after a
     * 100 ms delay; 0 or less cancels it.
     */
    private void startCallbackAudioVolumeIndication(int interval) {
        if (interval <= 0) {
            cancelAudioVolumeIndication();
            return;
        }
        // Intervals under 10 ms are raised to 10, for example 5 becomes 10.
        if (interval < 10) {
            interval = 10;
        }
        // The timer is created only once; a later call with a different interval keeps the first
        // period until cancelAudioVolumeIndication runs.
        if (mExecutorService == null) {
            mExecutorService = Executors.newScheduledThreadPool(1);
            mExecutorService.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    doOnAudioVolumeIndication();
                }
            }, 100, interval, TimeUnit.MILLISECONDS);
        }
    }


    /**
     * Runs on the timer thread: builds one volume entry for the local user and one per uid holding
     * a view slot, then delivers them in a single onAudioVolumeIndication call with total volume
     * -1.
     */
    private void doOnAudioVolumeIndication() {
        if (null != eventCallBack) {
            if(mZegoAVKit == null){
                return;
            }
            //显示音量大小,以及代表那位用户
            List<QHLiveCloudEngineEventHandler.AudioVolumeInfo> infoList = new ArrayList<>();
            //麦克风音量
            float captureSoundLevel = mZegoAVKit.getCaptureSoundLevel();
            // The kit's level in 0 to 100 is scaled to 0 to 255 and truncated; for example 40
            // gives 102.
            infoList.add(new QHLiveCloudEngineEventHandler.AudioVolumeInfo(userID, (int) (captureSoundLevel * 2.55)));//0-100转换为0-255

            // Iterated under the lock so caller threads cannot change the map mid-iteration.
            synchronized (viewIndexMapLock){
                for (String uid : viewIndexMap.keySet()) {
                    int index = viewIndexMap.get(uid);
                    float SoundLevel = mZegoAVKit.getRemoteSoundLevel(index);
                    infoList.add(new QHLiveCloudEngineEventHandler.AudioVolumeInfo(uid, (int) (SoundLevel * 2.55)));//0-100转换为0-255
                }
            }

            //所有发言者的音量
            QHLiveCloudEngineEventHandler.AudioVolumeInfo[] infos = new QHLiveCloudEngineEventHandler.AudioVolumeInfo[infoList.size()];
            // The local entry is always first, followed by remote entries in map order.
            eventCallBack.onAudioVolumeIndication(infoList.toArray(infos), -1);
        }
    }

    /**
     * Starts a timer that posts onConnectionLost(112) on the UI thread every 300 seconds, first
     * after 300 seconds; live event 6 starts it and event 4 stops it.
     */
    private void setAutoConnectionLost() {
        if (mConnectionLostExecutorService == null) {
            mConnectionLostExecutorService = Executors.newScheduledThreadPool(1);
            mConnectionLostExecutorService.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    // The event is posted to the UI thread rather than raised on the timer thread.
                    GPThreadTools.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            HostinLogger.i(HOSTIN_TAG, "LiveCloudHostIn: auto callback onConnectionLost()... channel: " + mChannelName);
                            if (eventCallBack!=null)
                                eventCallBack.onConnectionLost(112);
                        }
                    });
                }
            }, CONNECTION_LOST_TIMEOUT, CONNECTION_LOST_TIMEOUT, TimeUnit.SECONDS);
        }
    }


    /**
     * Shuts the timer down and blocks until any running task finishes, then clears the field so
     * setAutoConnectionLost can start a new one.
     */
    private void cancelAutoConnectionLost() {
        if (mConnectionLostExecutorService != null) {
            mConnectionLostExecutorService.shutdown();
            try {
                // With Long.MAX_VALUE days the wait is effectively unbounded.
                mConnectionLostExecutorService.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mConnectionLostExecutorService = null;
            HostinLogger.i(HOSTIN_TAG, "LiveCloudHostIn, cancel ConnectionLostExecutorService success!! ");
        }
    }

    /**
     * Same shutdown-and-wait as cancelAutoConnectionLost; clearing the field lets
     * startCallbackAudioVolumeIndication create a fresh timer.
     */
    private void cancelAudioVolumeIndication() {
        if (mExecutorService != null) {
            mExecutorService.shutdown();
            try {
                mExecutorService.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mExecutorService = null;
            HostinLogger.i(HOSTIN_TAG, "LiveCloudHostIn, cancelAudioVolumeIndication success!! ");
        }
    }

    /**
     * 混流结果回调, 上报混流状态
     */
    private IZegoMixStreamExCallback mixStreamExCallback = new IZegoMixStreamExCallback() {
        // Reports each mix update as stat 314 with the kit's error code and mix id; the log line
        // calls toString on streamInfo without a null check.
        @Override
        public void onMixStreamExConfigUpdate(int errCode, String mixStreamId, ZegoMixStreamResultEx streamInfo) {
            HostinLogger.i(HOSTIN_TAG, "LiveCloudHostIn:onMixStreamExConfigUpdate, stateCode : " + errCode + ", mixStreamID:" + mixStreamId + ",streamInfo:" + streamInfo.toString());
            HashMap<String, Object> map = new HashMap<>();
            map.put("channel", mChannelName);
            map.put("uid", userID);
            map.put("mixstreamId", mixStreamId);
            notifyHostinStat.notifyStat(314, errCode, map);
        }
    };

    /**
     * Zego 直播回调
     */
    private ZegoLiveCallback mZegoLiveCallback = new ZegoLiveCallback() {

        // Success starts publishing; failure reports stat 302 with the code and elapsed -1 and
        // raises onError(3601, code).
        @Override
        public void onLoginChannel(String channelName, int errorCode) {
            // Only errorCode 0 counts as success.
            if (errorCode == 0) {
                //登录房间成功
                if (Logger.LOG_ENABLE) {
                    HostinLogger.i(HOSTIN_TAG, "LiveCloudHostIn, login success! liveChannel: " + channelName);
                }
                //login success, start publish stream
                startPublish();
            } else {
                //登录房间失败
                HashMap<String, Object> map = new HashMap<>();
                map.put("channel", mChannelName);
                map.put("uid", userID);
                map.put("elapsed", -1);
                map.put("rejoin", false);
                notifyHostinStat.notifyStat(302, errorCode, map);

                if (Logger.LOG_ENABLE) {
                    HostinLogger.e(HOSTIN_TAG, "LiveCloudHostIn,login failed! errCode: " + errorCode + ",channel:" + channelName);
                }
                if (eventCallBack != null) {
                    if (Logger.LOG_ENABLE) {
                        HostinLogger.e(HOSTIN_TAG, "LiveCloudHostIn,onError,  Join error, errorType: " + 3601 + ", retCode: " + errorCode + ",channel:" + channelName);
                    }
                    eventCallBack.onError(3601, errorCode);
                }
            }
        }

        //开始推帧回调 onPublishSucc
        @Override
        public void onPublishSucc(String streamId, HashMap<String, Object> info) {
            // Publishing success is treated as joining: the flag now allows mix region updates,
            // and both timers restart.
            mJoinChannelSuc.set(true);

            startFeedBackTime = System.currentTimeMillis();
            startPublishTime = System.currentTimeMillis();
            // Example: a join started 1500 ms earlier reports elapsed 1500.
            int time = (int)(System.currentTimeMillis() - startLoginTime);

            if (eventCallBack != null) {
                eventCallBack.onJoinChannelSuccess(mChannelName, userID, time);
            }
            if (Logger.LOG_ENABLE) {
                HostinLogger.i(HOSTIN_TAG, "LiveCloudHostIn:onJoinChannelSuccess, uid: " + userID + ", streamID: " + streamId + ",channel:" + mChannelName);
            }
            //回报入会成功
            HashMap<String, Object> map = new HashMap<>();
            map.put("channel", mChannelName);
            map.put("uid", userID);
            map.put("elapsed", time);
            map.put("rejoin", false);
            notifyHostinStat.notifyStat(302, 0, map);
            //开始回报
            mFeedBackOver.set(false);
            // The opening feedback reports the role, channel and SN, followed by the current mix
            // layout with the start flag true.
            if (mFeedBack != null) {
                mFeedBack.notifyFeedback(null, mActualRoleMode, mChannelName, QHLiveCloudConfig.getInstance().getSN(), false, 0,"-1");
                mFeedBack.sendCombineStreamFeedback(mMixStreamConfig, mMixStreamRegions, true, false, 0);
            }
            StringBuffer printBuffer = new StringBuffer();
            if(info!=null){
                for (String key : info.keySet()) {
                    Object streamInfo = info.get(key);
                    printBuffer.append(key + ":");
                    // Info values are either a String or a String array; any other type would fail
                    // the cast below.
                    if(streamInfo instanceof String){
                        printBuffer.append(streamInfo);
                    }else{
                        printBuffer.append("[");
                        for (String  urlInfo :(String[])streamInfo){
                            printBuffer.append( urlInfo + ",");
                        }
                        printBuffer.append("]");
                    }

                    printBuffer.append(",");
                }
            }
            if (Logger.LOG_ENABLE) {
                HostinLogger.i(HOSTIN_TAG, "LiveCloudHostIn:onPublishSucc, streamID: " + streamId + ",channel:" + mChannelName + ", map: " + printBuffer.toString());
            }
        }

        @Override
        //停止推帧回调 onPublishStop
        public void onPublishStop(int publishState, String streamId) {
            // Cleared first so updateMixStreamConfig refuses regions once publishing has stopped.
            mJoinChannelSuc.set(false);
            if (Logger.LOG_ENABLE) {
                HostinLogger.i(HOSTIN_TAG, "LiveCloudHostIn:onPublishStop,  retCode:" + publishState + ",streamID:" + streamId + ",channel:" + mChannelName);
            }
            //停止推帧后,上报停帧数据到模块业务层
            long endPublishTime = System.currentTimeMillis();
            // Whole seconds since onPublishSucc, for example 125400 ms gives 125.
            long totalDuration = (endPublishTime - startPublishTime) / 1000;
            // getErrorCode maps known kit codes and returns others unchanged; state 1 passes
            // through as 1 and is turned into 0 just below.
            int err = getErrorCode(publishState);
            HashMap<String, Object> mapQulity = new HashMap<>();
            long totalTime = System.currentTimeMillis() - startFeedBackTime;
            long timeDuration = System.currentTimeMillis() - lastFeedBackTime;
            mapQulity.put("totalTime", totalTime);
            mapQulity.put("timeDuration", timeDuration);
            mapQulity.put("sendQuality", lastPublishQuality);
            mapQulity.put("sendBitrate", lastPublishBitrate);
            mapQulity.put("sendFps", lastPublishFPS);
            mapQulity.put("sendAudioBitRate", lastPublishAudioBitrate);
            if (err == 1) {
                err = 0;
            }
            // The closing feedback uses the cached last publish values, then mFeedBackOver stops
            // the periodic reports.
            if (mFeedBack != null) {
                mFeedBack.notifyFeedback(mapQulity, mActualRoleMode, mChannelName, QHLiveCloudConfig.getInstance().getSN(), true, err,"-1");
                mFeedBack.sendCombineStreamFeedback(mMixStreamConfig, mMixStreamRegions, false, true, err);
                mFeedBackOver.set(true);
            }

            HashMap<String, Object> map = new HashMap<>();
            map.put("channel", mChannelName);
            // State 1 is handled as a normal leave: stat 305 with the duration; any other state
            // reports stats 306 and 307 with the raw state.
            if (publishState == 1) {
                map.put("totalDuration", totalDuration);
                map.put("txBytes", -1);
                map.put("rxBytes", -1);
                map.put("txKBitRate", -1);
                map.put("rxKBitRate", -1);
                map.put("txAudioKBitRate", -1);
                map.put("rxAudioKBitRate", -1);
                map.put("txVideoKBitRate", -1);
                map.put("rxVideoKBitRate", -1);
                map.put("cpuTotalUsage", -1);
                map.put("cpuAppUsage", -1);
                notifyHostinStat.notifyStat(305, 0, map);
            } else {
                map.put("playError", 0);
                notifyHostinStat.notifyStat(306, publishState, map);

                HashMap<String, Object> map2 = new HashMap<>();
                map2.put("channel", mChannelName);
                map2.put("streamId", streamId);
                notifyHostinStat.notifyStat(307, publishState, map2);
            }
            // Leaving raises onLeaveChannel with the cached bitrate, frame rate and quality; any
            // other stop raises onConnectionLost.
            if (eventCallBack != null) {
                if (publishState == 1) {
                    HostinLogger.i(HOSTIN_TAG, "LiveCloudHostIn:callback onLeaveChannel,  retCode:" + publishState + ",streamID:" + streamId + ",channel:" + mChannelName + ", lastPublishQuality: " + lastPublishQuality + ", lastFps: " + lastPublishFPS + ",lastPublishBitrate: " + lastPublishBitrate);
                    //退会成功
                    eventCallBack.onLeaveChannel(new QHLiveCloudEngineEventHandler.RtcStats((int) totalDuration, -1, -1, (int) lastPublishBitrate, -1, -1, -1,
                            -1, -1, -1, -1, -1, -1.0, -1.0, (int) lastPublishFPS, lastPublishQuality));
                } else {
                    // A state getErrorCode does not map comes back unchanged and is replaced by
                    // -208; for example 11 gives -208, while 3 gives -201.
                    if (err == publishState) {
                        //默认
                        err = -208;
                    }
                    //链接断开
                    eventCallBack.onConnectionLost(err);
                }
            }
        }

        @Override
        //开始播放流回调 onPlaySucc
        public void onPlaySucc(String streamId, String channelName) {
            if (Logger.LOG_ENABLE) {
                HostinLogger.i(HOSTIN_TAG, "LiveCloudHostIn:onPlaySucc, steamID:" + streamId + ",channel:" + channelName);
            }
            if (eventCallBack != null) {
                // The uid is empty for streams not registered through setupRemoteVideo or
                // setRemoteVideoExternalRender.
                String uid = "";
                if (userStreamIdMap.containsKey(streamId))
                    uid = userStreamIdMap.get(streamId);
                HostinLogger.i(HOSTIN_TAG, "LiveCloudHostIn: callback onUserJoined, uid:" + uid + ",steamID:" + streamId + ", channel:" + channelName);
                eventCallBack.onUserJoined(uid, 0);
            }
        }


        @Override
        //播放流停止回调 onPlayStop
        public void onPlayStop(int stateCode, String streamId, String channelName) {
            if (Logger.LOG_ENABLE) {
                HostinLogger.i(HOSTIN_TAG, "LiveCloudHostIn:onPlayStop, reCode:" + stateCode + ",steamID:" + streamId + ",channel:" + channelName);
            }
            // State 1 is the normal stop; other states are reported as stat 306 with playError 1.
            if (stateCode != 1) {
                HashMap<String, Object> map = new HashMap<>();
                map.put("channel", channelName);
                map.put("playError", 1);
                notifyHostinStat.notifyStat(306, stateCode, map);
            }
            if (eventCallBack != null) {
                String uid = "";
                if (userStreamIdMap.containsKey(streamId))
                    uid = userStreamIdMap.get(streamId);
                // The reason passed on is inverted: state 1 gives 0, anything else gives 1.
                stateCode = stateCode == 1 ? 0 : 1;
                HostinLogger.i(HOSTIN_TAG, "LiveCloudHostIn: callback onUserOffline, uid:" + uid + ",steamID:" + streamId + ", errCode:" + stateCode + ",channel: " + channelName);
                eventCallBack.onUserOffline(uid, stateCode);
            }
        }

        @Override
        //收到视频媒体数据宽高变化回调 onVideoSizeChanged
        public void onVideoSizeChanged(String streamId, int width, int height) {
            // HashMap.get returns null for an unmapped stream, so the stat and event then carry a
            // null uid.
            String uid = userStreamIdMap.get(streamId);
            if (Logger.LOG_ENABLE) {
                HostinLogger.i(HOSTIN_TAG, "LiveCloudHostIn:onVideoSizeChanged, steamID" + streamId + "uid: " + uid + ",w:" + width + ",h:" + height);
            }
            //回报远端首帧数据
            HashMap<String, Object> map = new HashMap<>();
            map.put("channel", mChannelName);
            map.put("uid", uid);
            map.put("width", width);
            map.put("height", height);
            map.put("elapsed", -1);
            map.put("streamId", streamId);
            notifyHostinStat.notifyStat(311, 0, map);

            if (eventCallBack != null) {
                // Every size change is reported as a first remote frame, not only the first.
                eventCallBack.onFirstRemoteVideoFrame(uid, width, height, 0);
            }

        }

        @Override
        public void onMixStreamConfigUpdate(int stateCode, final String mixStreamId, HashMap<String, Object> info) {
        }

        @Override
        //拉流质量更新回调 onPlayQualityUpdate
        public void onPlayQualityUpdate(String streamId, ZegoPlayStreamQuality qualityInfo) {
            int rxQuality = -1;
            double videoFPS = 0.0;
            double videoBitrate = 0.0;   // 收到的视频流  kbps
            double audioBitrate = 0.0;   // 收到的音频流  kbps
            int rtt = 0;    // ms
            int pktLostRate = 0; //接收丢包率
            int delay = 0;
            // Without quality info the values stay at their defaults, quality -1 and zero rates.
            if(qualityInfo != null){
                rxQuality = qualityInfo.quality;
                videoFPS = qualityInfo.vdecFps; // 视频帧率
                videoBitrate = qualityInfo.vkbps;   // 收到的视频流  kbps
                audioBitrate = qualityInfo.akbps;   // 收到的音频流  kbps
                rtt = qualityInfo.rtt;
                pktLostRate = qualityInfo.pktLostRate;
                delay = (int) qualityInfo.delay;
            }
            if (Logger.LOG_ENABLE) {
                HostinLogger.i(HOSTIN_TAG, "LiveCloudHostIn:onPlayQualityUpdate, streamID:" + streamId + ",quality:" + rxQuality + ",videoFPS:" + videoFPS + ",videoBitrate:" + videoBitrate
                        + ",audioBitrate: " + audioBitrate + ",rtt: " + rtt + ",pktLostRate:" + pktLostRate + ", delay: " + delay+
                        ",adecFps: " + qualityInfo.adecFps + ",anetFps: " +qualityInfo.anetFps+
                        ",adjFps: " + qualityInfo.adjFps + ",arndFps: " + qualityInfo.arndFps +
                        ",audioBreakRate: " + qualityInfo.audioBreakRate + ",videoBreakRate: " + qualityInfo.videoBreakRate +
                        ",isHardwareVdec: " + qualityInfo.isHardwareVdec + ",pktLostRate: " + qualityInfo.pktLostRate+
                        ",peerToPeerDelay: " + qualityInfo.peerToPeerDelay + ",peerToPeerPktLostRate: " + qualityInfo.peerToPeerPktLostRate +
                        ",width: " + qualityInfo.width + ",height: " + qualityInfo.height +
                        ",totalBytes："+ qualityInfo.totalBytes + ",audioBytes: " + qualityInfo.audioBytes + ",videoBytes: " + qualityInfo.videoBytes +
                        ",cpuAppUsage: " + qualityInfo.cpuAppUsage + ",cpuTotalUsage： " + qualityInfo.cpuTotalUsage +
                        ",memoryAppUsage: " + qualityInfo.memoryAppUsage + ",memoryTotalUsage: " + qualityInfo.memoryTotalUsage +
                        ",memoryAppUsed: " + qualityInfo.memoryAppUsed);
            }

            // Looked up after logging, so events carry a null uid for streams not registered here.
            String uid = userStreamIdMap.get(streamId);
            if (eventCallBack != null) {

                eventCallBack.onRemoteVideoStats(new QHLiveCloudEngineEventHandler.RemoteVideoStats(uid,-1,-1,-1,(int)videoBitrate,(int)videoFPS,-1,rxQuality));
                int rxQuality2 = 0;
                // Kit quality maps to event quality 0→1, 1→2, 2→4, 3→5; any other value, including
                // -1, gives 0.
                switch (rxQuality) {
                    case 0:
                        // Excellent
                        rxQuality2 = 1;
                        break;
                    case 1:
                        // Good
                        rxQuality2 = 2;
                        break;
                    case 2:
                        // Mid
                        rxQuality2 = 4;
                        break;
                    case 3:
                        // Bad
                        rxQuality2 = 5;
                        break;
                }
                HostinLogger.i(HOSTIN_TAG, "LiveCloudHostIn onNetworkQuality:, uid: " + uid + ", txQuality:0, rxQuality: " + rxQuality2);
                eventCallBack.onNetworkQuality(uid,0,rxQuality2);
            }

            // The default pretends the last report was 61 seconds ago, so a stream's first update
            // reports immediately and later ones at most once per 60 seconds.
            long lastUpdateTime = System.currentTimeMillis() - 61 * 1000;
            if (lastRemoteStatsMap.containsKey(streamId)) {
                lastUpdateTime = lastRemoteStatsMap.get(streamId);
            }
            // Timestamps are kept per stream in lastRemoteStatsMap and are not cleared when a
            // stream is removed.
            if (System.currentTimeMillis() - lastUpdateTime > 60000) {
                lastRemoteStatsMap.put(streamId, System.currentTimeMillis());

                //回报远端音视频质量
                HashMap<String, Object> map = new HashMap<>();
                map.put("channel", mChannelName);
                map.put("uid", uid);
                map.put("delay", -1);
                map.put("width", -1);
                map.put("height", -1);
                map.put("receivedBitrate", videoBitrate);
                map.put("videoFPS", videoFPS);
                map.put("rxStreamType", -1);
                map.put("streamId", streamId);
                map.put("rxQuality", rxQuality);
                notifyHostinStat.notifyStat(313, 0, map);
            }
        }

        //推流质量更新回调 onPublishQualityUpdate
        @Override
        public void onPublishQualityUpdate(String streamId, ZegoPublishStreamQuality qualityInfo) {
            int txQuality = 0;
            // The cache is updated first so the stats event, the heartbeat and onPublishStop all
            // use the latest sample.
            if(qualityInfo != null) {
                //上行即时网络质量
                lastPublishQuality = qualityInfo.quality;
                lastPublishFPS = qualityInfo.vnetFps;
                lastPublishBitrate = qualityInfo.vkbps;
                lastPublishAudioBitrate = qualityInfo.akbps;
            }
            long endPublishTime = System.currentTimeMillis();
            // Duration is in whole seconds since publish start; the loss rate below rescales 0 to
            // 255 into a percentage, for example 51 gives 20.
            int totalDuration = (int) (endPublishTime - startPublishTime) / 1000;

            //回调
            int uplossRate = (int) ((qualityInfo.pktLostRate / 255f) * 100);
            if (Logger.LOG_ENABLE) {
                HostinLogger.i(HOSTIN_TAG, "LiveCloudHostIn:onPublishQulityUpdate,streamID:" + streamId + ",quality:" + lastPublishQuality +
                        ",vcapFps:" + qualityInfo.vcapFps + ",vencFps:" + qualityInfo.vencFps + ",vnetFps: " + qualityInfo.vnetFps +
                        ",vkbps: " + qualityInfo.vkbps + ",acapFps: " + qualityInfo.acapFps + ",anetFps: " + qualityInfo.anetFps +
                        ",akbps: " + qualityInfo.akbps + ",rtt: " + qualityInfo.rtt + ",pktLostRate: " + uplossRate + ",isHardwareVenc:" +
                        qualityInfo.isHardwareVenc + ",width: " + qualityInfo.width + ",height: " + qualityInfo.height +
                        ",totalBytes: " + qualityInfo.totalBytes + ",audioBytes: " + qualityInfo.audioBytes +
                        ",videoBytes: " + qualityInfo.videoBytes + ",cpuAppUsage: " + qualityInfo.cpuAppUsage +
                        ",cpuTotalUsage: " + qualityInfo.cpuTotalUsage + ",memoryAppUsage: " + qualityInfo.memoryAppUsage +
                        ",memoryTotalUsage: " + qualityInfo.memoryTotalUsage + ",memoryAppUsed: " + qualityInfo.memoryAppUsed);
            }
            // Raises onRtcStats with the cached values, then onNetworkQuality for the local uid
            // with receive quality 0.
            if (eventCallBack != null) {
                eventCallBack.onRtcStats(new QHLiveCloudEngineEventHandler.RtcStats(totalDuration, -1, -1, (int) lastPublishBitrate, -1, -1, -1, -1, -1,
                        uplossRate, -1, -1, -1.0, -1.0, (int) lastPublishFPS, lastPublishQuality));

                // Same mapping as for remote streams: 0→1, 1→2, 2→4, 3→5, any other value 0.
                switch (lastPublishQuality) {
                    case 0:
                        // Excellent
                        txQuality = 1;
                        break;
                    case 1:
                        // Good
                        txQuality = 2;
                        break;
                    case 2:
                        // Mid
                        txQuality = 4;
                        break;
                    case 3:
                        // Bad
                        txQuality = 5;
                        break;
                }

                HostinLogger.i(HOSTIN_TAG, "LiveCloudHostIn onNetworkQuality:, uid: " + userID + ", txQuality:" + txQuality + ", rxQuality: 0. ");
                eventCallBack.onNetworkQuality(userID,txQuality,0);
            }

            // At most one stat 303 heartbeat per 60 seconds; the back-dated start time makes the
            // first one immediate.
            long intervalMS = System.currentTimeMillis() - mLastHeartBeatTime;
            if (intervalMS > 60000) {
                mLastHeartBeatTime = System.currentTimeMillis();
                //回报自身音视频质量
                HashMap<String, Object> map = new HashMap<>();
                map.put("channel", mChannelName);
                map.put("totalDuration", totalDuration);
                map.put("txBytes", -1);
                map.put("rxBytes", -1);
                map.put("txKBitRate", -1);
                map.put("rxKBitRate", -1);
                map.put("txAudioKBitRate", -1);
                map.put("rxAudioKBitRate", -1);
                map.put("txVideoKBitRate", -1);
                map.put("rxVideoKBitRate", -1);
                map.put("cpuTotalUsage", -1);
                map.put("cpuAppUsage", -1);
                map.put("sentBitrate", lastPublishBitrate);
                map.put("sentFrameRate", lastPublishFPS);
                map.put("txQuality", lastPublishQuality);
                map.put("rxQuality", -1);
                map.put("streamId", streamId);
                notifyHostinStat.notifyStat(303, 0, map);
            }

            // Example: with a 10-second interval, an update 10.5 s after the last report sends
            // feedback and resets the timer; the timer resets even while feedback is closed.
            long feedIntervalMs = System.currentTimeMillis() - lastFeedBackTime;
            //按云控配置的间隔时长回报
            if (feedIntervalMs > mFeedBackStatusInterval * 1000) {
                // Reports run only between onPublishSucc, which clears mFeedBackOver, and
                // onPublishStop, which sets it again.
                if (mFeedBack != null && mFeedBackOver.get() == false) {
                    mFeedBack.sendCombineStreamFeedback(mMixStreamConfig, mMixStreamRegions, false, false, 0);
                }
                lastFeedBackTime = System.currentTimeMillis();
                HashMap<String, Object> mapQulity = new HashMap<>();
                // rtc_ctx uses mode 3 with the mix address and canvas size when a mix address is
                // configured, otherwise mode 1; a JSON error is logged and the fields built so far
                // are sent.
                JSONObject combineRpts=new JSONObject();
                try {
                    combineRpts.put("dst",QHLiveCloudConfig.getInstance().getMainAddr());
                    String mixStreamRtmp = null;
                    int outputWidth = 0;
                    int outputHeight = 0;
                    if (mMixStreamConfig != null) {
                        mixStreamRtmp = mMixStreamConfig.getMixStreamAddr();
                        outputWidth = mMixStreamConfig.getCanvasWidth();
                        outputHeight = mMixStreamConfig.getCanvasHeight();
                    }
                    // The mode follows whether a mix address is configured, not whether a Zego mix
                    // request was actually sent.
                    if (!TextUtils.isEmpty(mixStreamRtmp)) {
                        combineRpts.put("mode",3);
                        combineRpts.put("mix_dst", mixStreamRtmp);
                        combineRpts.put("out_width", outputWidth);
                        combineRpts.put("out_height", outputHeight);
                    }else {
                        combineRpts.put("mode",1);
                    }
                }catch (Exception e){
                   e.printStackTrace();
                }
                mapQulity.put("sendQuality", lastPublishQuality);
                mapQulity.put("sendBitrate", lastPublishBitrate);
                mapQulity.put("sendFps", lastPublishFPS);
                mapQulity.put("sendAudioBitRate", lastPublishAudioBitrate);
                mapQulity.put("totalTime", System.currentTimeMillis() - startFeedBackTime);
                mapQulity.put("timeDuration", feedIntervalMs);
                mapQulity.put("rtc_ctx",combineRpts.toString());
                // Carries the cached send values, the milliseconds since publish start and since
                // the last report, and the JSON context as a string.
                if (mFeedBack != null && mFeedBackOver.get() == false) {
                    mFeedBack.notifyFeedback(mapQulity, mActualRoleMode, mChannelName, QHLiveCloudConfig.getInstance().getSN(), false, 0,"-1");
                }
            }
        }

        @Override
        public void onTakeLocalViewSnapshot(Bitmap bitmap) {

        }

        @Override
        public void onTakeRemoteViewSnapshot(Bitmap bitmap, int index) {

        }

        @Override
        public void onCaptureVideoSize(int width, int height) {
        }

        @Override
        public void onCaptureVideoFirstFrame() {
            HostinLogger.i(HOSTIN_TAG, "LiveCloudHostIn:onCaptureVideoFirstFrame().");
        }

        //onLogWillOverwrite
        @Override
        public void onLogWillOverwrite() {
            HostinLogger.i(HOSTIN_TAG, "LiveCloudHostIn:onLogWillOverwrite().");
        }

        //onRemoteCameraStatusUpdate   远程相机状态变化
        @Override
        public void onRemoteCameraStatusUpdate(String streamInfo, int status, int stateCode) {
            HostinLogger.i(HOSTIN_TAG, "LiveCloudHostIn:onRemoteCameraStatusUpdate(). streamId: " + streamInfo + ", status:" + status + ",reason: " + stateCode);
        }

        //onRemoteMicStatusUpdate 远程麦克风状态回调
        @Override
        public void onRemoteMicStatusUpdate(String streamInfo, int status, int stateCode) {
            HostinLogger.i(HOSTIN_TAG, "LiveCloudHostIn:onRemoteMicStatusUpdate(). streamId: " + streamInfo + ", status:" + status + ",reason: " + stateCode);
        }

        //onRecvRemoteAudioFirstFrame 收到音频首帧
        @Override
        public void onRecvRemoteAudioFirstFrame(String streamInfo) {
            HostinLogger.i(HOSTIN_TAG, "LiveCloudHostIn:onRecvRemoteAudioFirstFrame(). streamId: " + streamInfo);

        }

        //onRecvRemoteVideoFirstFrame 收到视频首帧
        @Override
        public void onRecvRemoteVideoFirstFrame(String streamInfo) {
            HostinLogger.i(HOSTIN_TAG, "LiveCloudHostIn:onRecvRemoteVideoFirstFrame(). streamId: " + streamInfo);
        }

        //onRenderRemoteVideoFirstFrame 远端视频首帧已渲染
        @Override
        public void onRenderRemoteVideoFirstFrame(String streamInfo) {
            HostinLogger.i(HOSTIN_TAG, "LiveCloudHostIn:onRenderRemoteVideoFirstFrame(). streamId: " + streamInfo);
        }
    };


    /**
     * Every live event is reported as stat 302 with rejoin true; event 6 starts the
     * connection-lost timer and event 4 cancels it, other events only report.
     */
    private ZegoLiveEventCallback zegoLiveEventCallback = new ZegoLiveEventCallback() {
        @Override
        public void onLiveEvent(int event, HashMap<String, String> info) {
            HostinLogger.i(HOSTIN_TAG, "LiveCloudHostIn, onLiveEvent: event: " + event + ", " + info.toString());
            //上报直播事件
            HashMap<String, Object> map = new HashMap<>();
            map.put("channel", mChannelName);
            map.put("uid", userID);
            map.put("elapsed", -1);
            map.put("rejoin", true);
            map.put("event", event);
            // The result field is always 0 here; the event number travels in the map.
            notifyHostinStat.notifyStat(302, 0, map);
            // setAutoConnectionLost does nothing when its timer already exists, so repeated events
            // 6 do not stack timers.
            if (event == 6) {//开启自动断开回调
                setAutoConnectionLost();
            } else if (event == 4) {//取消自动断开回调
                cancelAutoConnectionLost();
            }
        }
    };

    //Zego 状态码转换为 SDK 错误码,其他状态码原样返回
    private int getErrorCode(int errCode) {
        // Maps kit codes 2 to 10, 105 and 106 to SDK codes, for example 3 to -201 and 7 to 112;
        // any other code, including 1, is returned unchanged, which onPublishStop uses to detect
        // unmapped states.
        switch (errCode) {
            case 2:
                errCode = -200;
                break;
            case 3:
                errCode = -201;
                break;
            case 4:
                errCode = -202;
                break;
            case 5:
                errCode = -203;
                break;
            case 6:
                errCode = -204;
                break;
            case 7:
                errCode = 112;
                break;
            case 8:
                errCode = -206;
                break;
            case 9:
                errCode = -207;
                break;
            case 10:
                errCode = -205;
                break;
            case 105:
                errCode = -209;
                break;
            case 106:
                errCode = -210;
                break;
        }
        return errCode;
    }

}
