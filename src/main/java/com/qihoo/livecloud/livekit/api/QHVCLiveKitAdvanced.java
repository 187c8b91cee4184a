/*
 * Extends the base live kit with a process-wide singleton. It adds scheduling against the scdn
 * service, injection of audio and video that were encoded elsewhere, beauty and FaceU effect
 * controls, audio and video encode pause and resume, and a snapshot of transport statistics.
 * setUseSchedule stores the schedule inputs; startSchedule then prepares a session under the
 * config's sid, and releaseSchedule tears it down by that same sid. prepare and setStateCallback
 * each wrap the state callback together with the schedule callback, so the schedule callback must
 * be set before them to be included. Many calls act only once the inherited recorder, renderer or
 * GL view exist, and otherwise do nothing.
 */
package com.qihoo.livecloud.livekit.api;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;

import com.qihoo.livecloud.LiveCloudSchedule;
import com.qihoo.livecloud.recorder.callback.RecordEncodeDataCallBack;
import com.qihoo.livecloud.recorder.info.Constant;
import com.qihoo.livecloud.recorder.info.MediaTransportInfo;
import com.qihoo.livecloud.recorder.logUtil.RecorderLogger;
import com.qihoo.livecloud.settings.GPWebrtcSettings;
import com.qihoo.livecloud.tools.MD5;
import com.qihoo.livecloud.tools.Schedule;
import com.qihoo.livecloud.tools.Stats;

import java.util.HashMap;
import java.util.Random;

public class QHVCLiveKitAdvanced extends QHVCLiveKit {
    /**
     * Holds the single shared instance. It is volatile so that the double-checked locking in
     * getInstance hands other threads a fully constructed object.
     */
    private static volatile QHVCLiveKitAdvanced mInstance = null;
    private QHVCScheduleCallBack mScheduleCallBack;
    private String userData;
    private static String TAG = "QHVCLiveKitAdvanced";
    /**
     * Gates the four ratio setters. openBeauty and closeBeauty flip it together with face-point
     * use.
     */
    private boolean openBeauty = true;

    private QHVCLiveKitAdvanced(Context context) {
        super(context);
    }

    /**
     * This public constructor builds an instance that getInstance does not track or return.
     */
    public QHVCLiveKitAdvanced(Context context,boolean encrypt) {
        super(context,encrypt);
    }

    /**
     * Creates the singleton under the class lock on first call. Later calls return the existing
     * object and ignore the context passed in. release clears it, so the next call builds a fresh
     * one.
     */
    public static QHVCLiveKitAdvanced getInstance(Context context) {
        if (mInstance == null) {
            synchronized (QHVCLiveKitAdvanced.class) {
                if (mInstance == null) {
                    RecorderLogger.i(TAG, "LiveCloud-----advance:getInstance()----------");
                    mInstance = new QHVCLiveKitAdvanced(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Follows the same pattern as the other getInstance; the encrypt flag takes effect only when
     * this call is the one that creates the instance.
     */
    public static QHVCLiveKitAdvanced getInstance(Context context, boolean encrypt) {
        if (mInstance == null) {
            synchronized (QHVCLiveKitAdvanced.class) {
                if (mInstance == null) {
                    RecorderLogger.i(TAG, "LiveCloud-----advance:getInstance()----------");
                    mInstance = new QHVCLiveKitAdvanced(context,encrypt);
                }
            }
        }
        return mInstance;
    }

    /**
     * 音视频采集编码相关参数
     * @param mediaSettings
     */
    public void setMediaSettings(QHVCMediaSettings mediaSettings){
        mQHVCMediaSettings = mediaSettings;
        RecorderLogger.i(TAG, "LiveCloud-----advance:setMediaSettings()----------");
    }

    public QHVCMediaSettings getQHVCMediaSettings(){
        return mQHVCMediaSettings;
    }

    /**
     * 推流相关参数
     * @param publishSettings
     */
    public void setPublishSettings(QHVCPublishSettings publishSettings){
        mQHVCPublishSettings = publishSettings;
        RecorderLogger.i(TAG, "LiveCloud-----advance:setPublishSettings()----------");
    }

    /**
     * 获取推流地址相关参数
     * @return
     */
    public QHVCPublishSettings getLCRPublishSettings(){
        return mQHVCPublishSettings;
    }

    /**
     * 设置scdn地址
     * @param utoken
     * @param scheduleCallBack
     */
    public void setUseSchedule(String utoken, QHVCScheduleCallBack scheduleCallBack) {
        // Only stores the values; nothing is contacted until startSchedule. Any userData from an
        // earlier three-argument call is left in place.
        this.utoken = utoken;
        this.mScheduleCallBack = scheduleCallBack;
        RecorderLogger.i(TAG, "LiveCloud-----advance:setUseSchedule()----------utoken："+this.utoken);
    }

    /**
     * Also stores userData, which startSchedule passes to every newSchedulePrepare call, including
     * the retry.
     */
    public void setUseSchedule(String utoken, String userData, QHVCScheduleCallBack scheduleCallBack) {
        this.utoken = utoken;
        this.mScheduleCallBack = scheduleCallBack;
        this.userData = userData;
        RecorderLogger.i(TAG, "LiveCloud-----advance:setUseSchedule()----------utoken："+this.utoken);
        HashMap mapString = new HashMap<String, String>();
    }

    /**
     * 单独设置测试用的scdn地址，不会随着utoken的变换而变化
     *
     * @param scheduleURL
     */
    public void setTestScheduleUrl(String scheduleURL) {
        // Held apart from utoken, so later setUseSchedule calls leave it unchanged. startSchedule
        // passes it as the first argument to newSchedulePrepare.
        testScheduleUrl = scheduleURL;
        RecorderLogger.i(TAG, "LiveCloud-----advance:setTestScheduleUrl()----------testScheduleUrl："+testScheduleUrl);
    }


    /**
     * 使用h264开始调度
     */
    public void startSchedule() {
        RecorderLogger.i(TAG, "LiveCloud-----advance:startSchedule()----------");
        startSchedule("h264");
    }

    public void startSchedule(String encodeType) {
        RecorderLogger.i(TAG, "LiveCloud-----advance:startSchedule()----------encodeType: " + encodeType);
        int resut = LiveCloudSchedule.newSchedulePrepare(testScheduleUrl, utoken, encodeType, userData, getConfig(),
                initRecorderCallBack(null, mScheduleCallBack));
        RecorderLogger.i(TAG, "LiveCloud-----advance:startSchedule()----------resut" + resut);
        //这里做一次处理：如果sid失效了，则重新生成一个新的sid，再执行一次，以保证scdn的正常使用
        if (resut == -2) {
            // The new sid is the MD5 of the current millisecond time joined with a random int; for
            // example, time 1000 and random 7 hash the string "10007". It is written both to
            // mStateSessionId and to the config, so later Stats calls and releaseSchedule use it.
            mStateSessionId = MD5.encryptMD5(String.valueOf(System.currentTimeMillis()) + String.valueOf(new Random().nextInt()));
            getConfig().setSid(mStateSessionId);
            int resut2 = LiveCloudSchedule.newSchedulePrepare(testScheduleUrl, utoken, encodeType, userData, getConfig(),
                    initRecorderCallBack(null, mScheduleCallBack));
            RecorderLogger.i(TAG, "LiveCloud-----advance:startSchedule()----------resut2" + resut2);
            resut = resut2;
        }
        // Only a -2 that survives the retry is reported to the callback here, as code -1 with
        // empty strings. Any other result is only logged.
        if (mScheduleCallBack != null && resut == -2) {
            RecorderLogger.e(TAG, "LiveCloud---------scheduleCallback resut : " + resut);
            mScheduleCallBack.scheduleCallback(-1, 0, "", "", "");
        }
        // Set whatever the prepare result was.
        isUseSchedule = true;
    }

    /**
     * 释放scdn队列
     */
    public void releaseSchedule() {
        // Reads whatever sid the config holds at this moment, including one regenerated by
        // startSchedule. With an empty sid nothing is destroyed and the call only logs. The
        // schedule is destroyed first, then the stats session is stopped and destroyed, in that
        // order.
        String sid = getConfig().getSid();
        if (!TextUtils.isEmpty(sid)) {
            Schedule.scheduleDestroy(sid);
            Stats.sessionStop(sid);
            Stats.sessionDestroy(sid);
        }
        RecorderLogger.i(TAG, "LiveCloud-----advance:releaseShedule()----------sid："+sid);
    }


    @Override
    public int prepare() {
        RecorderLogger.i(TAG, "LiveCloud-----advance:prepare()----------");
        // Set before super.prepare runs. Afterwards mLiveCloudRecorder is dereferenced without a
        // null check, so it must exist once super.prepare returns.
        isAdvance = true;
        int ret = super.prepare();
        // Replaces whatever callback the base set with one that wraps both the state callback and
        // the schedule callback.
        mLiveCloudRecorder.setCallBack(initRecorderCallBack(mQHVCRecorderCallBack, mScheduleCallBack));
        return ret;
    }

    @Override
    public void setStateCallback(QHVCRecorderCallBack callback){
        RecorderLogger.i(TAG, "LiveCloud--------QHVCLiveKit-----setStateCallback()");
        // Stored even before prepare, which wraps it later. If the recorder already exists, the
        // wrapper is rebuilt at once with the current schedule callback.
        mQHVCRecorderCallBack = callback;
        if (mLiveCloudRecorder != null) {
            mLiveCloudRecorder.setCallBack(initRecorderCallBack(mQHVCRecorderCallBack, mScheduleCallBack));
        }
    }

    public void stop(int closeType) {
        RecorderLogger.i(TAG, "LiveCloud-----advance:stop()----------");
        if (mLiveCloudRecorder != null) {
            mLiveCloudRecorder.stop(closeType);
        }
    }

    /**
     * Passes the close reason and the switch-to-hostin flag to the recorder. Before the recorder
     * exists, this and the one-argument stop do nothing.
     */
    public void stop(int closeType, boolean swithToHostin) {
        RecorderLogger.i(TAG, "LiveCloud-----advance:stop()----------reason："+closeType+"***isSwithToHostin："+swithToHostin);
        if (mLiveCloudRecorder != null) {
            mLiveCloudRecorder.stop(closeType, swithToHostin);
        }
    }

    @Override
    public void release() {
        // Runs super.release first, then clears the singleton so getInstance creates a new object,
        // and drops the schedule callback. Other fields such as utoken and userData remain on this
        // old object.
        super.release();
        RecorderLogger.i(TAG, "LiveCloud-----advance:release()----------");
        mInstance = null;
        mScheduleCallBack = null;
    }

    /**
     * Foreground, background and trans264 reports all go to Stats under the config's current sid.
     */
    public void userForeground() {
        RecorderLogger.i(TAG, "LiveCloud-----advance:userForeground()----------");
        Stats.userForeground(getConfig().getSid());
    }

    public void setTransH264(int trans264Switch) {
        RecorderLogger.i(TAG, "LiveCloud-----advance:setTransH264()----------sessionID:"+getConfig().getSid()+",trans264Switch:"+trans264Switch);
        Stats.setTrans264(getConfig().getSid(),trans264Switch);
    }
    public void userBackground() {
        RecorderLogger.i(TAG, "LiveCloud-----advance:userBackground()----------");
        Stats.userBackground(getConfig().getSid());
    }

    /**
     * 空实现，不做任何传输
     */
    public void transportOriginaEncode(byte[] inData, int inLength, byte[] datainfo, int infolen,
                                       byte[] userData, int userDatalen, int type, long timeMills) {
    }

    /**
     * This kind of data will not be encoded.
     * You should finish encoding at outside.
     * The interface will do pure socket transport
     * The timestamp must be calculated at outside
     *
     * @param inData    the data to be transported
     * @param type      0->audio  1->video
     * @param timeMills timestamp
     */
    public void transportEncode(byte[] inData, int type, long timeMills) {
        // The length comes from the whole array, so inData must contain exactly one frame. A type
        // other than 0 or 1 is dropped without notice. A null inData throws once the recorder
        // exists.
        if (mLiveCloudRecorder != null) {
            if (type == 0) {
                mLiveCloudRecorder.audioInput(inData, inData.length, timeMills);
            } else if (type == 1) {
                mLiveCloudRecorder.videoInput(inData, inData.length, timeMills);
            }
        }
    }

    /**
     * This kind of data will not be encoded.
     * You should finish encoding at outside.
     * The interface will do pure socket transport
     * The timestamp must be calculated at outside
     *
     * @param inData    the data to be transported
     * @param type      0->audio  1->video
     * @param timeMills timestamp
     */
    public void transportEncode(byte[] inData, int length, int type, long timeMills) {
        // Same routing as the previous overload, but the caller's length is passed instead of
        // inData.length.
        if (mLiveCloudRecorder != null) {
            if (type == 0) {
                mLiveCloudRecorder.audioInput(inData, length, timeMills);
            } else if (type == 1) {
                mLiveCloudRecorder.videoInput(inData, length, timeMills);
            }
        }
    }

    /**
     * This kind of data will not be encoded.
     * You should finish encoding at outside.
     * The interface will do pure socket transport
     * The timestamp must be calculated at outside
     *
     * @param inData     the data to be transported
     * @param extra_data write user defined data
     * @param type       0->audio  1->video
     */

    public void transportEncodeWithExtenddata(byte[] inData,int inLength, String extra_data, int type, long timeMills) {
        if (mLiveCloudRecorder != null) {
            if (type == 0) {
                mLiveCloudRecorder.audioInput(inData, inLength, timeMills);
            } else if (type == 1) {
                // Null or empty extra data falls back to the plain video input. Extra data is
                // attached only to video frames, never to audio.
                if (TextUtils.isEmpty(extra_data)) {
                    mLiveCloudRecorder.videoInput(inData, inLength, timeMills);
                } else {
                    mLiveCloudRecorder.videoInput(inData, inLength, timeMills, extra_data, null);
                }
            }
        }
    }

    /**
     * This kind of data will not be encoded.
     * You should finish encoding at outside.
     * The interface will do pure socket transport
     * The timestamp must be calculated at outside
     *
     * @param inData     the data to be transported
     * @param extra_data write user defined data
     * @param type       0->audio  1->video
     */

    public void transportEncodeWithExtenddata2(byte[] inData, int inLength, byte[] extra_data,
                                               int infolen, int type, long timeMills) {
        if (mLiveCloudRecorder != null) {
            if (type == 0) {
                mLiveCloudRecorder.audioInput(inData, inLength, timeMills);
            } else if (type == 1) {


                // A null array or a non-positive infolen counts as no extra data; otherwise the
                // array is passed along with infolen.
                if (extra_data == null || infolen<=0) {
                    mLiveCloudRecorder.videoInput(inData,inLength, timeMills);
                }else {
                    mLiveCloudRecorder.videoInput(inData, inLength, timeMills, extra_data, infolen,null);
                }

            }
        }
    }

    /**
     * This method mush be called after {@link #prepare()}
     * Avcc format extra data
     *
     * @param inData h264 extra data
     */
    public void updateAvccExtraData(byte[] inData, int length) {
        // Does nothing before prepare creates the recorder. The log shows the array size, which
        // can differ from length.
        if (mLiveCloudRecorder != null) {
            RecorderLogger.i(TAG, "LiveCloud-----updateAvccExtraData()----------inData："+inData.length);
            mLiveCloudRecorder.updateAvccExtraData(inData,length);
        }
    }

    /**
     * 判断是否支持美颜
     *
     * @return
     */
    public boolean isSupportBeauty() {
        // Needs both hardware encoding support and a nonzero enable flag from GPWebrtcSettings; if
        // either is missing the result is false.
        if (isSupportHardwareCoding() && GPWebrtcSettings.getInstance().getEnableBeauty() != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断是否支持FaceU特效
     *
     * @return
     */
    public boolean isSupportFaceU() {
        // Uses the same rule as isSupportBeauty, but checks the FaceU enable flag.
        if (isSupportHardwareCoding() && GPWebrtcSettings.getInstance().getEnableFaceU() != 0) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * 开启美颜配合美白、瘦脸、大眼等
     */
    public void openBeauty() {
        RecorderLogger.i(TAG, "LiveCloud-----openBeauty():");
        // m_draw_eff is used without a null check, so it must already exist when this is called.
        openBeauty = true;
        m_draw_eff.setUseFacePoint(true);
    }

    /**
     * 关闭美颜配合美白、瘦脸、大眼等
     */
    public void closeBeauty() {
        RecorderLogger.i(TAG, "LiveCloud-----closeBeauty():");
        // While this flag is false the ratio setters return early, so ratios set during that time
        // are dropped, not saved for later.
        openBeauty = false;
        m_draw_eff.setUseFacePoint(false);
    }

    /**
     * 美颜
     *
     * @param value 取值范围[0.1f,1.0f]
     */
    public void setBeautyRatio(float value) {
        RecorderLogger.i(TAG, "LiveCloud-----setBeautyRatio():value:" + value);
        // Applies only when mEncodeMethod is 1, beauty is open, and both the renderer and the GL
        // view exist; otherwise the call just logs.
        if (mEncodeMethod != 1 || !openBeauty || mHCCameraSurfaceRenderer == null || mGlSurfaceView == null) {
            return;
        }
        // Out-of-range values become 0.0f rather than being clamped. For example, 0.05f and 1.2f
        // both give 0.0f, while 0.5f stays 0.5f.
        final float finalValue = (value < 0.1f || value > 1.0f) ? 0.0f : value;
        // queueEvent hands the change to the GLSurfaceView render thread, so it takes effect
        // later, not before this method returns.
        mGlSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                mHCCameraSurfaceRenderer.setMeiyanIndex(finalValue);
            }
        });
    }

    /**
     * 美白
     *
     * @param value 取值范围[0.1f,1.0f]
     */
    public void setWhiteRatio(float value) {
        RecorderLogger.i(TAG, "LiveCloud-----setWhiteRatio():value:" + value);
        if (mEncodeMethod != 1 || !openBeauty || mHCCameraSurfaceRenderer == null || mGlSurfaceView == null) {
            return;
        }
        final float finalValue = (value < 0.1f || value > 1.0f) ? 0.0f : value;
        mGlSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                mHCCameraSurfaceRenderer.setWhiteIndex(finalValue);
            }
        });
    }

    /**
     * 瘦脸
     *
     * @param value 取值范围[0.1f,1.0f]
     */
    public void setSharpFaceRatio(float value) {
        RecorderLogger.i(TAG, "LiveCloud-----setSharpFaceRatio():value:" + value);
        // Follows the same gate, range rule and render-thread hand-off as setBeautyRatio;
        // setWhiteRatio and setBigEyeRatio do the same.
        if (mEncodeMethod != 1 || !openBeauty || mHCCameraSurfaceRenderer == null || mGlSurfaceView == null) {
            return;
        }
        final float finalValue = (value < 0.1f || value > 1.0f) ? 0.0f : value;
        mGlSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                mHCCameraSurfaceRenderer.setSharpFaceIndex(finalValue);
            }
        });
    }

    /**
     * 大眼
     *
     * @param value 取值范围[0.1f,1.0f]
     */
    public void setBigEyeRatio(float value) {
        RecorderLogger.i(TAG, "LiveCloud-----setBigEyeRatio():value:" + value);
        if (mEncodeMethod != 1 || !openBeauty || mHCCameraSurfaceRenderer == null || mGlSurfaceView == null) {
            return;
        }
        final float finalValue = (value < 0.1f || value > 1.0f) ? 0.0f : value;
        mGlSurfaceView.queueEvent(new Runnable() {
            @Override
            public void run() {
                mHCCameraSurfaceRenderer.setBigEyeIndex(finalValue);
            }
        });
    }

    /**
     * 添加FaceU特效
     * 使用后，请调用stopFaceU方法关闭
     *
     * @param sourcePath 资源路径
     * @param showTimes  资源需要的循环次数
     */
    public void showFaceU(final String sourcePath, final int showTimes, QHVCFaceUCallBack callback) {
        RecorderLogger.i(TAG, "LiveCloud-----showFaceU():setFaceu sourcePath:  " + sourcePath + "----showTimes:" + showTimes);
        // The renderer update is skipped when the view or renderer is missing, but the effect flag
        // and encoder update below still run.
        if (mGlSurfaceView != null && mHCCameraSurfaceRenderer != null) {
            mGlSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    mHCCameraSurfaceRenderer.changeFaceUIDByPath(sourcePath, showTimes);
                }
            });

        }
        // Effect drawing stays on until stopFaceU turns it off.
        m_draw_eff.setUseEff(true);
        if (mTextureMovieEncoder != null) {
            mTextureMovieEncoder.upFaceUByPath(sourcePath);
        }
    }

    /**
     * 关闭faceU特效
     */
    public void stopFaceU() {
        RecorderLogger.i(TAG, "LiveCloud-----stopFaceU()");
        // Only the draw flag is cleared; no call is made to the renderer or the encoder.
        m_draw_eff.setUseEff(false);
    }

    /**
     * 用户在推流过程中透传数据给观众端使用 byte 表示用户要传输的数据
     */
    public void sendUserData(byte[] data, boolean reserve) {
        // Payloads of 4096 bytes or more are dropped without notice: a 4095-byte array is sent and
        // a 4096-byte one is not. A null data throws once the recorder exists.
        if (mLiveCloudRecorder != null && data.length < 4096) {
            mLiveCloudRecorder.sendUserData(data, reserve);
        }
    }

    /**
     * 此方法的作用是重启视频编码
     */
    public void startVideoEncode() {
        // Restarts the renderer's encode path and resumes the texture encoder, each only if it
        // exists.
        if (mHCCameraSurfaceRenderer != null) {
            mHCCameraSurfaceRenderer.startEncode();
        }
        if (mTextureMovieEncoder != null) {
            mTextureMovieEncoder.resumeEncoder();
        }
    }

    /**
     * 此方法作用是唤醒编码
     */
    public void startAudioEncode() {
        if (mLiveCloudRecorder != null) {
            // Resumes both capture and transport, whereas stopAudioEncode pauses capture only.
            mLiveCloudRecorder.resumeAudioRecord();
            mLiveCloudRecorder.resumeAudioTransport();
        }
    }

    /**
     * 此方法作用是休眠编码
     */
    public void stopAudioEncode() {
        if (mLiveCloudRecorder != null) {
            mLiveCloudRecorder.pauseAudioRecord();
        }
    }

    public void setEncodeDataCallBack(final QHVCEncodeDataCallBack dataCallBack) {
        // A null callback is ignored rather than clearing one already set. Before the recorder
        // exists the call does nothing, so it must come after prepare.
        if (dataCallBack == null) {
            return;
        }
        if (null != mLiveCloudRecorder) {
            // The adapter passes each encoded frame's data, reserved value, timestamp, data type
            // and frame type through unchanged to the public callback.
            RecordEncodeDataCallBack callBack = new RecordEncodeDataCallBack() {
                @Override
                public void onEncodeData(byte[] encodeData, int resevered, long timeMills, Constant.DataType dataType,
                                         Constant.VideoFrameType videoFrameType) {
                    dataCallBack.onEncodeData(encodeData, resevered, timeMills, dataType, videoFrameType);
                }
            };
            mLiveCloudRecorder.setEncodeDataCallBack(callBack);
        }
    }

    public void setHardEncodeSize(int width, int height) {
        RecorderLogger.i(TAG, "LiveCloud--------QHV CLiveKit-----setHardEncodeSize()----width:"+ width + ", height: " + height);
        // Only stores the size; this call reconfigures no encoder.
        hardEncodeSizeWidth = width;
        hardEncodeSizeHeight = height;
    }

    public void setSharedSurfaceTexture(SurfaceTexture sharedSurfaceTexture){
        RecorderLogger.i(TAG, "LiveCloud-----setSharedSurfaceTexture()----------");
        // A null texture is logged as an error. A non-null one is dropped without notice when the
        // renderer does not exist yet.
        if(sharedSurfaceTexture != null){
            if (mHCCameraSurfaceRenderer != null) {
                mHCCameraSurfaceRenderer.setSharedSurfaceTexture(sharedSurfaceTexture);
            }
        }else {
            RecorderLogger.e(TAG, "LiveCloud-----setSharedSurfaceTexture failed, surfaceTexture is null!");
        }

    }

    public HashMap<String, String> getTansportInfo() {

        // The same map is cleared and refilled on every call and returned directly, so a caller
        // that keeps it sees it change on the next call. Before the recorder exists it comes back
        // empty.
        transportInfo.clear();
        if (mLiveCloudRecorder != null) {
            int audioSpeed = mLiveCloudRecorder.getUploadSpeed(1);
            int fpsSpeed = mLiveCloudRecorder.getFpsSpeed();
            int pushStatus = mLiveCloudRecorder.getLivePushStatus();
            transportInfo.put("speed", "" + audioSpeed);
            transportInfo.put("fpsSpeed", "" + fpsSpeed);
            // speed and codeSpeed both come from getUploadSpeed(1), and codeSpeed is that value
            // times 8; for example, 100 gives 800.
            transportInfo.put("codeSpeed", "" + audioSpeed * 8);
            transportInfo.put("pushstatus", "" + pushStatus);
            MediaTransportInfo mediaTransportinfo = mLiveCloudRecorder.getMediaTransportInfo();

            if (mediaTransportinfo != null) {
                // dropFps is the sum of dropped I, B and P frames, for example 1 + 0 + 4 = 5. When
                // getMediaTransportInfo returns null, dropFps and storeLength are left out.
                int dropPframe = mediaTransportinfo.getVideo_Iframes_dropped() + mediaTransportinfo.getVideo_Bframes_dropped()
                        + mediaTransportinfo.getVideo_Pframes_dropped();
                transportInfo.put("dropFps", "" + dropPframe);
                transportInfo.put("storeLength", "" + mediaTransportinfo.getQueue_length());
            }
            transportInfo.put("packetLossRate", "" + mLiveCloudRecorder.getPacketLossRate());
        }

        return transportInfo;
    }
    /**
     * Even though it is declared after its use, this initializer runs during construction, so the
     * map exists before any method call.
     */
    private HashMap<String, String> transportInfo = new HashMap<>();
}
