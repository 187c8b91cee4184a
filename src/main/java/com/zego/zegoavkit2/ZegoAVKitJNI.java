/*
 * Bridges Java and the zegoavkit native library. A static block tries to load the library once
 * when the class initialises, and ensureSoLoaded can retry from a given path or a bundled file;
 * both share one success flag. A lazily built singleton holds a single listener. The native side
 * calls the public on… and buffer methods, which read that listener once and forward to it,
 * turning some arguments into maps and splitting publish and play results into success or stop
 * calls. With no listener set, void callbacks do nothing and value-returning ones give a default,
 * while the native declarations form the control API and need the library loaded first.
 */
package com.zego.zegoavkit2;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.zego.zegoavkit2.callback.ZegoLiveCallback_jni;
import com.zego.zegoavkit2.entities.ZegoPlayStreamQuality;
import com.zego.zegoavkit2.entities.ZegoPublishStreamQuality;
import com.zego.zegoavkit2.entity.ZegoAudioFrame;
import com.zego.zegoavkit2.entity.ZegoExtPrepSet;
import com.zego.zegoavkit2.utils.SoLoadUtil;

import java.nio.ByteBuffer;
import java.util.HashMap;

/**
 * Package-private, so only classes in com.zego.zegoavkit2 reach it; getInstance gives the shared
 * object, while the load flag and the static natives work without any instance.
 */
class ZegoAVKitJNI {

    /**
     * Set by the static block and by ensureSoLoaded; volatile so a successful load on one thread
     * is seen by later checks on others. It records only that loading succeeded, not that the
     * engine was initialised.
     */
    private static volatile boolean  hasInitSuccess = false;
    /**
     * Created on the first getInstance call and never cleared afterwards, so it lives as long as
     * the class.
     */
    private static      ZegoAVKitJNI instance = null;
    /**
     * The single listener every callback forwards to; null means events are dropped and
     * value-returning callbacks fall back to defaults. setZegoLiveCallback_jni replaces it
     * outright rather than adding a second listener.
     */
    private             ZegoLiveCallback_jni mZegoLiveCallback_jni;

    static {
        // Runs once at class initialisation, before any native method can be bound; the error is
        // caught so a missing library leaves the class usable and ensureSoLoaded can try again.
        try {
            // On Android this name resolves to libzegoavkit.so in the app's native library
            // directories.
            System.loadLibrary("zegoavkit");
            hasInitSuccess = true;
        } catch (UnsatisfiedLinkError e) {
            Log.e("Java_ZegoAVKit", "load zegoavkit native library failed", e);
            hasInitSuccess = false;
        }
    }

    /**
     * 获取单例对象
     * @return 单例对象
     */
    public static ZegoAVKitJNI getInstance(){
        // The unlocked first check keeps the common path free of locking once the instance exists.
        if (instance == null) {
            synchronized (ZegoAVKitJNI.class) {
                // Checked again under the class lock so two threads that both passed the first
                // check create only one object.
                if (instance == null) {
                    instance = new ZegoAVKitJNI();
                }
            }
        }
        return instance;
    }
    //----------------------------item_native_callback---------------------------//

    /**
     * 设置回调监听对象
     * @param zegoLiveCallback_jni 回调监听对象
     */
    public void setZegoLiveCallback_jni(ZegoLiveCallback_jni zegoLiveCallback_jni) {
        // Passing null detaches the listener, and events arriving afterwards are ignored; the
        // change applies from the next callback that reads the field.
        mZegoLiveCallback_jni = zegoLiveCallback_jni;
    }

    /**
     * 【jni回调】远端摄像头状态更新回调
     * @param streamID 流 ID
     * @param status  状态
     * @param reason  原因
     */
    public void onRemoteCameraStatusUpdate(String streamID, int status, int reason) {
        // The field is read once into a local so that a concurrent setZegoLiveCallback_jni(null)
        // between the null check and the call cannot cause a NullPointerException; every
        // forwarding method below repeats this pattern.
        ZegoLiveCallback_jni callback = mZegoLiveCallback_jni;
        if (callback != null) {
            callback.onRemoteCameraStatusUpdate(streamID, status, reason);
        }
    }

    /**
     * 【jni回调】远端麦克风状态更新回调
     * @param streamID 流 ID
     * @param status  状态
     * @param reason  原因
     */
    public void onRemoteMicStatusUpdate(String streamID, int status, int reason) {
        ZegoLiveCallback_jni callback = mZegoLiveCallback_jni;
        if (callback != null) {
            callback.onRemoteMicStatusUpdate(streamID, status, reason);
        }
    }

    /**
     * 【jni回调】收到远端音频首帧时回调
     * @param streamID 流 ID
     */
    public void onRecvRemoteAudioFirstFrame(String streamID) {
        ZegoLiveCallback_jni callback = mZegoLiveCallback_jni;
        if (callback != null) {
            callback.onRecvRemoteAudioFirstFrame(streamID);
        }
    }

    /**
     * 【jni回调】收到远端视频首帧时回调
     * @param streamID 流 ID
     */
    public void onRecvRemoteVideoFirstFrame(String streamID) {
        ZegoLiveCallback_jni callback = mZegoLiveCallback_jni;
        if (callback != null) {
            callback.onRecvRemoteVideoFirstFrame(streamID);
        }
    }

    /**
     * 【jni回调】远端视频首帧渲染时回调
     * @param streamID 流 ID
     */
    public void onRenderRemoteVideoFirstFrame(String streamID) {
        ZegoLiveCallback_jni callback = mZegoLiveCallback_jni;
        if (callback != null) {
            callback.onRenderRemoteVideoFirstFrame(streamID);
        }
    }

    /**
     * 【jni回调】视频尺寸发生变化时回调
     * @param streamID 流 ID
     * @param width   视频宽度
     * @param height  视频高度
     */
    public void onVideoSizeChanged(String streamID, int width, int height) {
        ZegoLiveCallback_jni callback = mZegoLiveCallback_jni;
        if (callback != null) {
            callback.onVideoSizeChanged(streamID, width, height);
        }
    }

    //-------------------------------------外部滤镜-----------------------------------------//
    /**
     * 【jni回调】请求分配输入数据内存空间
     * @param filterIndex
     * @param width
     * @param height
     * @return 可获取到内存空间的 BufferID，无回调对象时为 -1
     */
    public int dequeueInputBuffer(int filterIndex,int width,int height) {
        // Native code asks the listener for a free input slot for filter filterIndex at width by
        // height; the ID returned is what later arrives as bufferID in queueInputBuffer.
        ZegoLiveCallback_jni callback = mZegoLiveCallback_jni;
        if (callback != null) {
            return callback.dequeueInputBuffer(filterIndex,width,height);
        }
        // -1 is the value native gets whenever no listener is registered, signalling that no
        // buffer is available.
        return -1;
    }

    /**
     * 【jni回调】获取输入数据写入的内存地址
     * @param filterIndex
     * @return 输入数据写入的 ByteBuffer，无回调对象时为 null
     */
    public ByteBuffer getInputBuffer(int filterIndex) {
        // Native code writes the frame into the ByteBuffer returned here; a null result, as when
        // no listener is set, leaves it nowhere to write.
        ZegoLiveCallback_jni callback = mZegoLiveCallback_jni;
        if (callback != null) {
            return callback.getInputBuffer(filterIndex);
        }
        return null;
    }

    /**
     * 【jni回调】通知处理输入数据
     * @param filterIndex
     * @param bufferID
     * @param width
     * @param height
     * @param timestamp
     */
    public void queueInputBuffer(int filterIndex, int bufferID, int width, int height, int timestamp) {
        // bufferID is passed back as received and not checked here; with no listener the frame is
        // dropped without any signal to native.
        ZegoLiveCallback_jni callback = mZegoLiveCallback_jni;
        if (callback != null) {
            callback.queueInputBuffer(filterIndex, bufferID,width,height,timestamp);
        }
    }

    //-----------------------------------------------------------------------------------------//

    /**
     * 【jni回调】播放器快照通知
     * @param bitmap 截图获取到的位图
     * @param index  快照对应的索引
     */
    public void onRenderSnapshot(Bitmap bitmap, int index) {
        // Forwarded under the listener's remote-view snapshot name, with index passed through
        // unchanged.
        ZegoLiveCallback_jni callback = mZegoLiveCallback_jni;
        if (callback != null) {
            callback.onTakeRemoteViewSnapshot(bitmap, index);
        }
    }

    /**
     * 【jni回调】登录房间的结果回调
     * @param roomID 房间ID
     * @param errorCode 错误码
     */
    public void onLoginChannel(String roomID, int errorCode) {
        ZegoLiveCallback_jni callback = mZegoLiveCallback_jni;
        if (callback != null) {
            callback.onLoginChannel(roomID, errorCode);
        }
    }

    /**
     * 【jni回调】预览快照通知
     * @param bitmap 预览快照
     * @param channelIndex ZegoConstants.PublishChannelIndex.MAIN 主通道
     *                     ZegoConstants.PublishChannelIndex.AUX  辅助通道
     */
    public void onPreviewSnapshot(Bitmap bitmap, int channelIndex) {
        // Local counterpart of onRenderSnapshot, forwarded as onTakeLocalViewSnapshot together
        // with the publish channel index.
        ZegoLiveCallback_jni callback = mZegoLiveCallback_jni;
        if (callback != null) {
            callback.onTakeLocalViewSnapshot(bitmap, channelIndex);
        }
    }

    /**
     * 【jni回调】推流状态更新的回调
     * @param errorCode 0：推流成功  其他：推流停止
     * @param streamID 流 ID
     * @param streamInfo 混流 ID，非空时放入推流信息
     * @param rtmpUrls 存放 rtmp 地址
     * @param flvUrRs  存放 flv 地址
     * @param hlsUrls  存放 hls 地址
     * @param channelIndex ZegoConstants.PublishChannelIndex.MAIN 主通道
     *                     ZegoConstants.PublishChannelIndex.AUX  辅助通道
     */
    public void onPublishStateUpdate(int errorCode, String streamID, String streamInfo, String[] rtmpUrls, String[] flvUrRs, String[] hlsUrls, int channelIndex) {
        ZegoLiveCallback_jni callback = mZegoLiveCallback_jni;
        if (callback != null) {
            // Zero is the only success code; any other value, positive or negative, goes to
            // onPublishStop and no map is built.
            if (errorCode == 0) {
                // A fresh map is built for each callback and handed over; the URL arrays are
                // stored as the same references, and a null array from native is stored as a null
                // value.
                HashMap<String, Object> publishInfo = new HashMap<>();
                publishInfo.put("streamID", streamID);
                // mixStreamID is left out, not stored as empty, when streamInfo is null or empty:
                // streamInfo "mix1" adds mixStreamID=mix1, while "" leaves a map of four keys.
                if (!TextUtils.isEmpty(streamInfo)) {
                    publishInfo.put("mixStreamID", streamInfo);
                }
                publishInfo.put("rtmpList", rtmpUrls);
                publishInfo.put("flvList", flvUrRs);
                publishInfo.put("hlsList", hlsUrls);
                callback.onPublishSucc(streamID, publishInfo, channelIndex);
            }
            else {
                callback.onPublishStop(errorCode, streamID, channelIndex);
            }
        }
    }

    /**
     * 【jni回调】混流结果的回调
     * @param errorCode 错误码
     * @param mixStreamID 混流 ID
     * @param rtmpList 存放 rtmp 地址
     * @param flvList  存放 flv 地址
     * @param hlsList  存放 hls 地址
     */
    public void onMixStreamConfigUpdate(int errorCode, String mixStreamID, String[] rtmpList, String[] flvList, String[] hlsList) {
        ZegoLiveCallback_jni callback = mZegoLiveCallback_jni;
        if (callback != null) {
            // Unlike publish updates, the map is built and delivered for every errorCode, so a
            // failure still carries whatever URL arrays native supplied; mixStreamID appears both
            // as an argument and as a map entry.
            HashMap<String, Object> mixInfo = new HashMap<>();
            mixInfo.put("mixStreamID", mixStreamID);
            mixInfo.put("rtmpList", rtmpList);
            mixInfo.put("flvList", flvList);
            mixInfo.put("hlsList", hlsList);
            callback.onMixStreamConfigUpdate(errorCode, mixStreamID, mixInfo);
        }
    }

    /**
     * 【jni回调】拉流状态更新的回调
     * @param errorCode 0：拉流成功  其他：拉流停止
     * @param streamID 流 ID
     * @param info 附加信息
     */
    public void onPlayStateUpdate(int errorCode, String streamID, String info) {
        ZegoLiveCallback_jni callback = mZegoLiveCallback_jni;
        if (callback != null) {
            // Same split as publish updates, with zero meaning success; info goes unchanged to
            // either onPlaySucc or onPlayStop.
            if (errorCode == 0) {
                callback.onPlaySucc(streamID, info);
            }
            else {
                callback.onPlayStop(errorCode, streamID, info);
            }
        }
    }

    /**
     * 【jni回调】推流视频尺寸发生变化时回调
     * @param width   视频宽度
     * @param height  视频高度
     * @param channelIndex ZegoConstants.PublishChannelIndex.MAIN 主通道
     *                     ZegoConstants.PublishChannelIndex.AUX  辅助通道
     */
    public void onCaptureVideoSizeChanged(int width, int height, int channelIndex) {
        ZegoLiveCallback_jni callback = mZegoLiveCallback_jni;
        if (callback != null) {
            callback.onCaptureVideoSizeChanged(width, height, channelIndex);
        }
    }

    /**
     * 【jni回调】推流时采集到首帧画面回调
     * @param channelIndex ZegoConstants.PublishChannelIndex.MAIN 主通道
     *                     ZegoConstants.PublishChannelIndex.AUX  辅助通道
     */
    public void onCaptureVideoFirstFrame(int channelIndex) {
        ZegoLiveCallback_jni callback = mZegoLiveCallback_jni;
        if (callback != null) {
            callback.onCaptureVideoFirstFrame(channelIndex);
        }
    }

    /**
     * 【jni回调】推流时采集到预览首帧画面回调
     * @param channelIndex ZegoConstants.PublishChannelIndex.MAIN 主通道
     *                     ZegoConstants.PublishChannelIndex.AUX  辅助通道
     */
    public void onPreviewVideoFirstFrame(int channelIndex) {
        ZegoLiveCallback_jni callback = mZegoLiveCallback_jni;
        if (callback != null) {
            callback.onPreviewVideoFirstFrame(channelIndex);
        }
    }

    /**
     * 【jni回调】推流目标状态更新时返回结果
     * @param errorCode 错误码
     * @param rtmpUrl   推流目标地址
     * @param channelIndex ZegoConstants.PublishChannelIndex.MAIN 主通道
     *                     ZegoConstants.PublishChannelIndex.AUX  辅助通道
     */
    public void onUpdatePublishTargetState(int errorCode, String rtmpUrl, int channelIndex) {
        ZegoLiveCallback_jni callback = mZegoLiveCallback_jni;
        if (callback != null) {
            callback.onUpdatePublishTargetState(errorCode, rtmpUrl, channelIndex);
        }
    }

    /**
     * 【jni回调】拉流质量回调
     * @param streamID 流 ID
     * @param qulity 拉流质量信息 ZegoPlayStreamQuality
     */
    public void onPlayQualityUpdate(String streamID, ZegoPlayStreamQuality qulity) {
        ZegoLiveCallback_jni callback = mZegoLiveCallback_jni;
        if (callback != null) {
            callback.onPlayQualityUpdate(streamID, qulity);
        }
    }

    /**
     * 【jni回调】推流质量回调
     * @param streamID 流 ID
     * @param qulity   推流质量信息 ZegoPublishStreamQuality
     * @param channelIndex ZegoConstants.PublishChannelIndex.MAIN 主通道
     *                     ZegoConstants.PublishChannelIndex.AUX  辅助通道
     */
    public void onPublishQualityUpdate(String streamID, ZegoPublishStreamQuality qulity, int channelIndex) {
        ZegoLiveCallback_jni callback = mZegoLiveCallback_jni;
        if (callback != null) {
            callback.onPublishQualityUpdate(streamID, qulity, channelIndex);
        }
    }

    /**
     * 【jni回调】麦克风采集到的音频PCM数据
     * @param data 音频数据
     * @param dataLen 音频数据长度
     * @param sampleRate 采样率
     * @param channelCount 声道数量
     * @param bitDepth  位深
     */
    public void onAudioRecordCallback(byte[] data, int dataLen, int sampleRate, int channelCount, int bitDepth) {
        ZegoLiveCallback_jni callback = mZegoLiveCallback_jni;
        if (callback != null) {
            // dataLen travels separately from data and is not checked against data.length here.
            callback.onAudioRecordCallback(data, dataLen, sampleRate, channelCount, bitDepth);
        }
    }

    /**
     * 【jni回调】推拉流过程中的状态事件回调
     * @param eventID 事件 ID
     * @param keys    键
     * @param values  值
     */
    public void onLiveEvent(int eventID, String[] keys, String[] values) {
        ZegoLiveCallback_jni callback = mZegoLiveCallback_jni;
        if (callback != null) {
            HashMap<String, String> liveEventInfo = new HashMap<>();
            // Keys and values are paired only up to the shorter array, so extras on either side
            // are dropped: three keys and two values give a two-entry map. Both arrays must be
            // non-null because their lengths are read.
            int len = (keys.length <= values.length) ? keys.length : values.length;
            for (int i = 0; i < len; i++) {
                // A repeated key keeps the later value, since HashMap.put overwrites the earlier
                // one.
                liveEventInfo.put(keys[i], values[i]);
            }
            callback.onLiveEvent(eventID, liveEventInfo);
        }
    }

    /**
     * 【jni回调】设备异常回调
     * @param deviceName 异常设备名称
     * @param errorID 异常类型
     */
    public void onDeviceError(String deviceName, int errorID) {
        ZegoLiveCallback_jni callback = mZegoLiveCallback_jni;
        if (callback != null) {
            callback.onDeviceError(deviceName, errorID);
        }
    }

    /**
     * 【jni回调】引擎开始回调
     */
    public void onAVEngineStart() {
        ZegoLiveCallback_jni callback = mZegoLiveCallback_jni;
        if (callback != null) {
            callback.onAVEngineStart();
        }
    }

    /**
     * 【jni回调】引擎停止回调
     */
    public void onAVEngineStop() {
        ZegoLiveCallback_jni callback = mZegoLiveCallback_jni;
        if (callback != null) {
            callback.onAVEngineStop();
        }
    }

    /**
     * 【jni回调】扬声器的混合音频PCM数据(拉流音频等)
     * @param audioFrame 音频数据帧 ZegoAudioFrame
     * @param param 参数
     * @return audioFrame 除了返回原对象之外,还可以返回新的对象
     */
    public ZegoAudioFrame onAudioPostp(ZegoAudioFrame audioFrame, String param) {
        // The listener may return the frame it received or a new one; its result, even null, goes
        // straight back to native.
        ZegoLiveCallback_jni callback = mZegoLiveCallback_jni;
        if (callback != null) {
            return callback.onAudioPostp(audioFrame, param);
        }

        // Without a listener the same frame object comes back untouched, so the audio passes
        // through unprocessed.
        return audioFrame;
    }

    /**
     * 【jni回调】麦克风采集到的音频PCM数据
     * @param audioFrame 音频数据帧 ZegoAudioFrame
     * @return audioFrame 回调方可以直接修改AudioFrame的属性,写入数据,传给SDK
     */
    public ZegoAudioFrame onAudioPrepNew(ZegoAudioFrame audioFrame) {
        // Capture-side counterpart of onAudioPostp with no param string; whatever the listener
        // returns is what native receives.
        ZegoLiveCallback_jni callback = mZegoLiveCallback_jni;
        if (callback != null) {
            return callback.onAudioPrepNew(audioFrame);
        }

        // Same pass-through default as onAudioPostp.
        return audioFrame;
    }

    /**
     * 【jni回调】日志即将被覆盖回调
     */
    public void onLogWillOverwrite() {
        ZegoLiveCallback_jni callback = mZegoLiveCallback_jni;
        if (callback != null) {
            callback.onLogWillOverwrite();
        }
    }

    /**
     * 【jni回调】音频路由变更回调
     * @param deviceNumber 音频路由类型
     */
    public void onAudioRouteChange(int deviceNumber) {
        ZegoLiveCallback_jni callback = mZegoLiveCallback_jni;
        if (callback != null) {
            callback.onAudioRouteChange(deviceNumber);
        }
    }

    /**
     * 【jni回调】网络类型变更回调
     * @param netType 网络类型
     */
    public void onNetTypeChange(int netType) {
        ZegoLiveCallback_jni callback = mZegoLiveCallback_jni;
        if (callback != null) {
            callback.onNetTypeChange(netType);
        }
    }

    /**
     * Reports an encoder failure for a publish channel; errorCode and streamType are forwarded
     * without interpretation.
     */
    public void onVideoEncoderError(int errorCode, int channelIndex, int streamType) {
        ZegoLiveCallback_jni callback = mZegoLiveCallback_jni;
        if (callback != null) {
            callback.onVideoEncoderError(errorCode, channelIndex, streamType);
        }
    }

    /**
     * Decoder counterpart of onVideoEncoderError, identified by streamID rather than a channel;
     * streamType comes second here, whereas the encoder callback takes it last.
     */
    public void onVideoDecoderError(int errorCode, int streamType, String streamID) {
        ZegoLiveCallback_jni callback = mZegoLiveCallback_jni;
        if (callback != null) {
            callback.onVideoDecoderError(errorCode, streamType, streamID);
        }
    }

    /**
     * jni本地方法调用库之前，根据传进来的路径加载库文件
     * @param context      Android Context 对象
     * @param fullLibPath  完整的动态库路径
     * @return 0: 库已加载或路径为空，无需从该路径加载
     *         1: 从指定路径加载成功
     *         2: 加载 libzegoavkit.so 成功
     *         -2: 加载失败
     */
    static int ensureSoLoaded(Context context, String fullLibPath) {
        // The initial -1 is always overwritten, because every path below ends in 0, 1, 2 or -2.
        int result = -1;
        // only try the given path when the library is not loaded yet
        if (hasInitSuccess || TextUtils.isEmpty(fullLibPath)) {
            // This branch is also reached when nothing is loaded but the path is empty; the
            // fallback below then still runs and replaces this 0 with 2 or -2, so a returned 0
            // means the library was already loaded.
            result = 0;
        }
        else {
            try {
                // A false return or a caught error leaves hasInitSuccess false, and control then
                // drops to the bundled-file fallback.
                hasInitSuccess = SoLoadUtil.loadSpecialLibrary(fullLibPath, context);
                if (hasInitSuccess) {
                    result = 1; // loaded from the given path
                }
            } catch (UnsatisfiedLinkError e) {
                // Both handlers only log, so a failure with the given path never escapes this
                // method; catching Exception also covers errors from SoLoadUtil other than linking
                // errors.
                Log.e("Java_ZegoAVKit", String.format("load %s failed", fullLibPath), e);
            }
            catch (Exception e) {
                Log.e("Java_ZegoAVKit", String.format("load %s failed", fullLibPath), e);
            }
        }

        // Runs after a failed or skipped path attempt. For example, an empty fullLibPath with
        // nothing loaded gives result 0 first, then 2 if libzegoavkit.so loads, or -2 if it does
        // not.
        if (!hasInitSuccess) {
            try {
                // Only UnsatisfiedLinkError is caught here, so any other exception thrown by
                // loadSoFile reaches the caller.
                hasInitSuccess = SoLoadUtil.loadSoFile("libzegoavkit.so", context);
                if (hasInitSuccess) {
                    result = 2; // fallback to load local library
                }
            } catch (UnsatisfiedLinkError e) {
                Log.e("Java_ZegoAVKit", "load libzegoavkit.so failed", e);
            }

            if (!hasInitSuccess) {
                // -2 covers both a false return and a caught error from the fallback.
                result = -2;
            }
        }
        return result;
    }

    //---------------------------item_native_func-----------------------------//

    public native void setBusinessType(int businessType);
    /**
     * Each native method binds on its first call and throws UnsatisfiedLinkError if neither the
     * static block nor ensureSoLoaded has loaded the library.
     */
    public native String version();
    public native void setVerbose(boolean isVerbose);
    public native void setTestEnv(boolean isTestEnv);
    /**
     * The boolean is the native result of initialisation; the Context and ClassLoader are passed
     * to native alongside the app ID and sign bytes.
     */
    public native boolean initAVKit(int appID, byte[] sign, Context context, ClassLoader classLoader);
    public native boolean unInitAVKit();
    public native boolean setLogLevel(String logDir, int level, String clientInfo, Context context);
    /**
     * Publish-side calls take channelIndex, the same main or auxiliary index that the capture and
     * preview callbacks above report back.
     */
    public native boolean startPreview(int channelIndex);
    public native boolean stopPreview(int channelIndex);
    public native boolean setLocalView(Object view, int channelIndex);
    public native void setNetworConnected(boolean isNetworkConnected);
    public native boolean setLocalViewRotation(int rotation);
    public native boolean setAppOrientation(int orientation, int channelIndex);
    public native boolean setLocalViewMode(int locViewMode, int channelIndex);
    public native boolean setLocalViewBackgroundColor(int color, int channelIndex);
    public native boolean takeLocalViewSnapshot(int channelIndex);
    public native boolean enableBeautifying(int feature, int channelIndex);
    public native boolean setPolishStep(float polishStep, int channelIndex);
    public native boolean setPolishFactor(float polishFactor, int channelIndex);
    public native boolean setWhitenFactor(float whitenFactor, int channelIndex);
    public native boolean setSharpenFactor(float sharpenFactor, int channelIndex);
    public native boolean setVideoCaptureResolution(int width, int height, int channelIndex);
    public native boolean setVideoEncodeResolution(int width, int height, int channelIndex);
    public native boolean setVideoFPS(int videoFPS, int channelIndex);
    public native boolean setVideoBitrate(int videoBitrate, int channelIndex);
    public native boolean enableCamera(boolean enable, int channelIndex);
    public native boolean enableTorch(boolean enable, int channelIndex);
    public native boolean setFrontCam(boolean isFrontCam, int channelIndex);
    public native boolean setVideoMirrorMode(int mode, int channelIndex);
    public native boolean enableCaptureMirror(boolean enable, int channelIndex);
    public native boolean setCaptureRotation(int rotation);
    public native boolean setDisplayRotation(int rotation);
    public native boolean enableMic(boolean enable);
    public native boolean enableSpeaker(boolean enable);
    public native boolean startPublishWithTitle(String streamID, String title, int channelIndex);
    /**
     * Static natives like these can be called without getInstance, but they still need the library
     * loaded.
     */
    public static native int addPublishTarget(String target, String channels);
    public static native int deletePublishTarget(String target, String channels);
    public static native void setCDNPublishTarget(String target, int type);
    public native boolean startPublishMixStream(String mixStreamID, String mixInputList, String sysFmt, int videoWidth, int videoHeight, int videoBitrate);
    public native boolean stopPublish(int mixStreamSeq, String sysFmt, int channelIndex);
    /**
     * Starting a stream takes both a stream ID and an index, while stopPlayStream takes only the
     * stream ID.
     */
    public native boolean startPlayStream(String streamID, int channelIndex, ZegoStreamExtraPlayInfo extraInfo);
    public native boolean stopPlayStream(String streamID);
    public native boolean setRemoteViewMode(int viewMode, int streamIndex);
    public native boolean setRemoteViewRotation(int rotation, int streamIndex);
    public native boolean setRemoteViewBackgroundColor(int color, int streamIndex);
    public native boolean setRemoteView(int viewIndex, Object view);
    public native boolean takeRemoteViewSnapshot(int viewIndex);
    public native void setVideoEncoderRateControlConfig(int channelIndex,int rateControl, int param);
    public native boolean enableRateControl(boolean enable, int streamIndex);
    public native boolean loginChannel(String roomID, String userID, String userName, int role);
    public native boolean logoutChannel();
    public native void uploadLog();
    public static native boolean setAudioDevice(int type, String deviceID);
    public static native void setAudioDeviceMode(int mode);
    public static native void setAudioChannelCount(int channelCount);
    public static native void setAudioChannelCountByChannel(int channelCount, int streamIndex);
    public native boolean setBuiltInSpeakerOn(boolean enable);
    public native float getCaptureSoundLevel();
    public native float getRemoteSoundLevel(int streamIndex);
    public native boolean setVideoResolution(int width, int height);

    public static native boolean enableLoopback(boolean enable);
    public static native boolean enableAGC(boolean enable);
    public static native void enableAEC(boolean enable);
    public static native void enableDTX(boolean enable);
    public static native void enableVAD(boolean enable);
    public native boolean enableNoiseSuppress(boolean enable);
    public native boolean setFilter(int filterType, int streamIndex);
    public static native void setWaterMarkImagePath(String imagePath, int streamIndex);
    public static native void setPublishWaterMarkRect(int left, int top, int right, int bottom, int streamIndex);
    public static native void setPreviewWaterMarkRect(int left, int top, int right, int bottom, int streamIndex);

    public static native void setPlayVolume(int volume);
    public static native void setPlayVolume2(int volume, int streamIndex);
    public static native void enableCheckPoc(boolean enable);
    public static native void setPublishConfig(String config, int streamIndex);
    public static native void enableTrafficControl(int streamIndex, boolean enable);
    public static native void setMinVideoBitrateForTrafficControl(int bitrate, int streamIndex);
    public static native void setCapturePipelineScaleMode(int mode);
    public static native void setLatencyMode(int mode);
    public static native void setLatencyModeByChannel(int mode, int streamIndex);
    public static native void pauseModule(int moduleType);
    public static native void resumeModule(int moduleType);
    public static native boolean enableMicDevice(boolean enable);
    public static native void setConfig(String param);
    public static native boolean requireHardwareEncoder(boolean enable);
    public native boolean enablePreviewMirror(boolean enable, int channelIndex);
    public native boolean enableRemoteViewMirror(boolean enable, int streamIndex);
    public static native void logVNotice(String value);
    public static native boolean setAudioBitrate(int bitrate);
    public static native boolean requireHardwareDecoder(boolean enable);

    public static native int getMaxPlayChannelCount();
    /**
     * 以指定参数开启音频录制
     * @param sampleRate 采样率
     * @param channel    声道数
     * @param bits       位深
     * @return true 成功
     *         false 失败
     */
    public static native boolean enableSelectedAudioRecord(int sampleRate, int channel, int bits);
    public static native boolean setPlayQualityMonitorCycle(int cycle);
    /**
     * From here to the end every native is package-private, so only classes in this package can
     * call them.
     */
    static native void enableAECWhenHeadsetDetected(boolean enable);

    // 启用或关闭音频后处理模块的接口
    static native void enableAudioPostp(boolean enable, String param);

    //插入拉流音频数据的接口
    static native void setAudioPostpCallback(boolean enable, ZegoExtPrepSet param);
    // 麦克风采集到的数据前处理（回声消除、环境降噪等）完成后，插入其他逻辑
    static native void setAudioPrepCallback(boolean enable, ZegoExtPrepSet param);
    //音视频引擎相关接口
    static native void setChannelExtraParam(String params, int index);
    /**
     * onNetTypeChange and onAudioRouteChange above only forward to the listener and do nothing
     * when none is set, whatever these switches hold.
     */
    static native void enableNetTypeCallback(boolean enable);
    static native void enableAudioRouteCallback(boolean enable);

    /**
     * Unlike most calls above, these return int codes from native, which are passed back to the
     * caller without interpretation.
     */
    native int muteAudioPublish(boolean mute, int index);
    native int muteVideoPublish(boolean mute, int index);
    native int activateVideoPlayStream(int index, boolean active);
    native int activateVideoPlayStreamEx(int index, boolean active, int type);
    native int activateAudioPlayStream(int index, boolean active);
    native boolean setVideoCodecId(int codecId, int index);
    native boolean setPlayStreamFocus(int index);
    native String getVideoCodecCapabilityList();
}
