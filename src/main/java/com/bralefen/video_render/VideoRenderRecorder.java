/*
 * Records the rendered video and its audio into one file through BaseRecord, then writes a JPEG
 * thumbnail beside it. start registers listeners with the plugin, creates BaseRecord once and asks
 * the plugin for audio; the first AAC or PCM frame calls startCapture and starts the plugin's
 * video encoder, after which audio frames and the video stream from onCapEs feed BaseRecord. On
 * completion the thumbnail is made on a JobWorker and the result goes to
 * IVideoRenderRecorderListener, while errors reset BaseRecord and delete the files. init must
 * precede start, and setListener must precede recording events, because the listener is used
 * without a null check.
 */
package com.bralefen.video_render;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.engine.logfile.LogManagerLite;
import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.nativecore.utils.LogDebug;
import com.qihoo.livecloud.play.jni.JPlayer;
import com.utils.base.BaseRecord;
import com.utils.base.UrlAttr;

import java.io.File;
import java.nio.ByteBuffer;

public class VideoRenderRecorder implements IVideoRenderRecorder, RenderRecorderListener {
    private static final String TAG = "VideoRenderRecorder";
    private VideoRenderSurfaceViewPlugin renderPlugin;
    private BaseRecord.record_listen recordCallback = null;
    private IVideoRecordListener recordListener;
    private String recordPath;
    private String thumbPath;
    private IVideoRenderRecorderListener recorderListener;
    private BaseRecord baseRecord = null;
    /**
     * Set by whichever audio callback arrives first and decides av_format in startCapture.
     */
    private boolean audioIsAac = true;
    /**
     * Cleared by start and stop; the first audio frame after start sets it, so startCapture and
     * the video encoder start once per recording.
     */
    private boolean recordStarted = false;
    /**
     * Direct buffer reused for PCM frames; pcmBufferCapacity tracks its size so it is reallocated
     * only when a larger frame arrives.
     */
    private ByteBuffer pcmBuffer;
    private int pcmBufferCapacity = 0;
    /**
     * Last timestamp given to BaseRecord for PCM; start does not reset it, so a new recording
     * continues from the old value.
     */
    private long lastTimestamp = 0;
    private long timeOffsetMs = 0;
    private int pcmSampleRate = 0;
    private int pcmChannels = 0;
    private int pcmBitDepth = 0;
    /**
     * Code passed to stop and handed back through onSuccess.
     */
    private int resultCode;
    /**
     * Vertical offset passed to the plugin's startRecordVideo when recording begins.
     */
    private int recordOffsetY;

    /**
     * Registers this object as the plugin's RenderRecorderListener, which routes captured PCM to
     * onCapAudioPCM(byte[], ...); startCapture also relies on renderPlugin being set here.
     */
    public void init(VideoRenderSurfaceViewPlugin plugin) {
        this.renderPlugin = plugin;
        this.renderPlugin.setRenderRecorderListener(this);
    }

    @Override
    public void setListener(IVideoRenderRecorderListener listener) {
        this.recorderListener = listener;
    }

    @Override
    public void start(String path) {
        startRecord(path);
    }

    @Override
    public void stop(boolean success, int code) {
        stopRecord(success, code);
    }

    /**
     * Builds each listener object only once, but registers the video listener with the plugin
     * again on every start.
     */
    private void prepareListeners() {
        if (this.recordCallback == null) {
            this.recordCallback = new BaseRecord.record_listen() {
                @Override
                public void onRecordComplete() {
                    if (AppEnvLite.DEBUG) {
                        LivingLog.d(VideoRenderRecorder.TAG, "onRecordComplete " + VideoRenderRecorder.this.recordPath + " exist=" + new File(VideoRenderRecorder.this.recordPath).exists());
                    }
                    if (VideoRenderRecorder.this.baseRecord != null) {
                        VideoRenderRecorder.this.baseRecord.reset();
                    }
                    // Thumbnail generation runs in the background; onComplete then reports success
                    // and clears the paths, or on failure goes through onRecordErr(-1, -1), which
                    // deletes the files.
                    JobWorker.submit(new JobWorker.Task<Boolean>() {
                        @Override
                        public Boolean doInBackground() {
                            // Example: /a/b.mp4 gives /a/b.jpg.
                            VideoRenderRecorder.this.thumbPath = VideoRenderRecorder.this.recordPath.replace(".mp4", ".jpg");
                            boolean res = VideoRenderRecorder.this.saveVideoThumb(VideoRenderRecorder.this.recordPath, VideoRenderRecorder.this.thumbPath);
                            LivingLog.e(VideoRenderRecorder.TAG, "saveVideoImage  " + VideoRenderRecorder.this.recordPath + " success=" + res);
                            return Boolean.valueOf(res);
                        }

                        @Override
                        public void onComplete(Boolean success) {
                            if (success.booleanValue()) {
                                VideoRenderRecorder.this.recorderListener.onSuccess(VideoRenderRecorder.this.recordPath, VideoRenderRecorder.this.thumbPath, VideoRenderRecorder.this.resultCode);
                                VideoRenderRecorder.this.clearPaths();
                                return;
                            }
                            onRecordErr(-1, -1);
                        }
                    });
                }

                // Resets BaseRecord and deletes partial files before reporting RecordError.
                @Override
                public void onRecordErr(int iErr, int iExt) {
                    Log.e(VideoRenderRecorder.TAG, "onRecordErr what=" + iErr + " extra=" + iExt, new RuntimeException("log"));
                    if (VideoRenderRecorder.this.baseRecord != null) {
                        VideoRenderRecorder.this.baseRecord.reset();
                    }
                    VideoRenderRecorder.this.cleanRecordFiles();
                    VideoRenderRecorder.this.recorderListener.onFailed(IVideoRenderRecorderListener.ErrorType.RecordError, iErr, iExt);
                }
            };
        }
        if (this.recordListener == null) {
            this.recordListener = new IVideoRecordListener() {
                // Forwards the end of the video stream to BaseRecord through cap_eof.
                @Override
                public void onEof() {
                    if (VideoRenderRecorder.this.baseRecord != null) {
                        VideoRenderRecorder.this.baseRecord.cap_eof();
                    }
                }

                @Override
                public int onFlag(int flag) {
                    return 0;
                }

                // A render-side error stops audio capture, resets BaseRecord, reports RenderError
                // and then removes any partial files.
                @Override
                public void onError(int error) {
                    LivingLog.log(VideoRenderRecorder.TAG, "IVideoRecordListener onError " + error);
                    LogManagerLite.getInstance().e("IVideoRecordListener onError " + error);
                    if (VideoRenderRecorder.this.renderPlugin != null) {
                        VideoRenderRecorder.this.renderPlugin.stopRecordAAC();
                    }
                    if (VideoRenderRecorder.this.baseRecord != null) {
                        VideoRenderRecorder.this.baseRecord.reset();
                    }
                    VideoRenderRecorder.this.recorderListener.onFailed(IVideoRenderRecorderListener.ErrorType.RenderError, error, 0);
                    VideoRenderRecorder.this.cleanRecordFiles();
                }

                @Override
                public void onCapEs(ByteBuffer buffer, int cboffset, long cbsize, long pts, int dts) {
                    if (VideoRenderRecorder.this.baseRecord != null) {
                        VideoRenderRecorder.this.baseRecord.onCapEs(buffer, cboffset, cbsize, pts, dts);
                    }
                }
            };
        }
        if (this.renderPlugin != null) {
            this.renderPlugin.setVideoRecordListener(this.recordListener);
        }
    }

    /**
     * Only sets state and requests audio; capture itself begins in onCapAudioAAC or onCapAudioPCM
     * on the first frame.
     */
    private void startRecord(String path) {
        prepareListeners();
        if (this.baseRecord == null) {
            this.baseRecord = new BaseRecord();
            this.baseRecord.init(this.recordCallback);
        }
        this.recordPath = path;
        this.recordStarted = false;
        if (this.renderPlugin != null) {
            this.renderPlugin.startRecordAudio();
        }
    }

    /**
     * Stops audio, then video; with isSave true nothing is deleted here and the files are left to
     * BaseRecord's callbacks, while false resets BaseRecord and deletes the files at once.
     */
    private void stopRecord(boolean isSave, int code) {
        this.resultCode = code;
        if (this.renderPlugin != null) {
            this.renderPlugin.stopRecordAAC();
            LogManagerLite.getInstance().e("VideoRenderRecorderstopRecord:isSave = " + isSave);
            this.renderPlugin.stopRecordVideo(isSave);
        }
        if (!isSave) {
            if (this.baseRecord != null) {
                this.baseRecord.reset();
            }
            cleanRecordFiles();
        }
        this.recordStarted = false;
    }

    @Override
    public int onExtraReady(ByteBuffer extraData, int size) {
        if (this.baseRecord != null) {
            this.baseRecord.set_extra(extraData, size);
        }
        return 0;
    }

    @Override
    public void onCapAudioAAC(ByteBuffer buffer, int size, long pts, int info) {
        LivingLog.e(TAG, "onCapAudioAAC i_nSize=" + size + " i_nSysTime=" + pts + " i_nFlag=" + info);
        // The first AAC frame starts AAC capture and the video encoder with 1000000, 15, 1 and
        // recordOffsetY; later frames only go to onCapAAC.
        if (!this.recordStarted) {
            this.recordStarted = true;
            this.audioIsAac = true;
            startCapture(this.recordPath);
            if (this.renderPlugin != null) {
                this.renderPlugin.startRecordVideo(1000000, 15, 1, this.recordOffsetY);
            }
        }
        if (this.baseRecord != null) {
            this.baseRecord.onCapAAC(buffer, 0, size, pts, info);
        }
    }

    @Override
    public void onCapAudioPCM(byte[] pcm, int offset, int size, int timeMs) {
        if (this.baseRecord != null) {
            // The first PCM frame after start stores its offset, size and timeMs arguments as the
            // sample rate, channel count and bit depth used for the pcm_info string, then starts
            // capture.
            if (!this.recordStarted) {
                this.recordStarted = true;
                this.audioIsAac = false;
                this.pcmSampleRate = offset;
                this.pcmChannels = size;
                this.pcmBitDepth = timeMs;
                startCapture(this.recordPath);
                // On the one board and device pair matched here, timestamps are shifted 2000 ms
                // ahead.
                if (Build.BOARD.equalsIgnoreCase("Meizu") && Build.DEVICE.equalsIgnoreCase("PRO5")) {
                    this.timeOffsetMs = 2000L;
                }
                if (this.renderPlugin != null) {
                    this.renderPlugin.startRecordVideo(1000000, 15, 1, this.recordOffsetY);
                }
            }
            if (this.pcmBufferCapacity < pcm.length) {
                this.pcmBuffer = ByteBuffer.allocateDirect(pcm.length);
                this.pcmBufferCapacity = pcm.length;
            }
            this.pcmBuffer.clear();
            this.pcmBuffer.put(pcm);
            // Keep timestamps strictly increasing
            long ts = System.currentTimeMillis() + this.timeOffsetMs;
            // Example: if lastTimestamp is 5000 and the clock plus offset also reads 5000, the
            // frame gets 5001, while a reading of 5010 is used as it is.
            if (ts <= this.lastTimestamp) {
                this.lastTimestamp++;
            } else {
                this.lastTimestamp = ts;
            }
            int ret = this.baseRecord.onCapPCM(this.pcmBuffer, 0, pcm.length, this.lastTimestamp, 0);
            if (ret != 0) {
                Log.e(TAG, "onCapAudioPCM err" + ret);
            }
        }
    }

    /**
     * Deletes the video and the thumbnail if their paths are set; the paths themselves are kept.
     */
    private void cleanRecordFiles() {
        if (!TextUtils.isEmpty(this.recordPath)) {
            File file = new File(this.recordPath);
            if (file.exists()) {
                boolean deleted = file.delete();
                LivingLog.e(TAG, "cleanRecordFiles " + deleted + "  " + this.recordPath);
            }
        }
        if (!TextUtils.isEmpty(this.thumbPath)) {
            File thumbFile = new File(this.thumbPath);
            if (thumbFile.exists()) {
                thumbFile.delete();
            }
        }
    }

    /**
     * Called only after a successful report, so a later cleanRecordFiles cannot delete the
     * delivered files.
     */
    private void clearPaths() {
        this.recordPath = null;
        this.thumbPath = null;
    }

    private void startCapture(String path) {
        // av_format is 9 for AAC or 5 for PCM; by the bit tests both set m_nColorStyle to 3 and
        // skip the bit-2 branch, then 9 sets m_nCapSampleRate to 44100 while 5 builds m_pcm_info,
        // so 2 channels, 44100 Hz and 16 bits give {2;44100;16;2;44100;16;0}.
        int av_format = this.audioIsAac ? 9 : 5;
        UrlAttr attr = new UrlAttr();
        UrlAttr.Url_Attr_Info attrInfo = attr.query_info();
        attrInfo.m_pUrl = "capvideo";
        attrInfo.m_nCodecStyle = 0;
        attrInfo.m_nMediaStyle = 5;
        attrInfo.m_rec_av_format = av_format;
        attrInfo.m_nCapStyle = 4;
        attrInfo.m_pTrsDstUrl = path;
        attrInfo.m_nCapWidth = this.renderPlugin.getRecordVideoWidth();
        attrInfo.m_nCapHeight = this.renderPlugin.getRecordVideoHeight();
        if ((av_format & 2) != 0) {
            attrInfo.m_nCodecStyle = 2;
            attrInfo.m_nTrsDstFps = 15;
            attrInfo.m_nTrsCodeRate = 1000000;
        } else if ((av_format & 1) != 0) {
            attrInfo.m_nColorStyle = 3;
        }
        if ((av_format & 4) != 0) {
            String info = "{" + this.pcmChannels + ";" + this.pcmSampleRate + ";" + this.pcmBitDepth + ";" + this.pcmChannels + ";" + this.pcmSampleRate + ";" + this.pcmBitDepth + ";0}";
            attrInfo.m_pcm_info = info;
        } else if ((av_format & 8) != 0) {
            attrInfo.m_nCapSampleRate = 44100;
        }
        // A negative result is only logged; recordStarted stays true.
        int ret = this.baseRecord.begin(attr.getAttr(), attrInfo.m_rec_av_format, 0);
        if (ret < 0) {
            LogDebug.e(TAG, "begin record err");
        }
    }

    /**
     * Any old thumbnail is removed first, and a negative genthumb result counts as failure.
     */
    private boolean saveVideoThumb(String videoPath, String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        int ret = JPlayer.genthumb(videoPath, path, 0, 0, 0L);
        if (ret < 0) {
            Log.e(TAG, "JPlayer.genthumb ERROR videoPath=" + videoPath + " jpgPath=" + path);
            return false;
        }
        return true;
    }

    @Override
    public void setRecordOffsetY(int offset) {
        this.recordOffsetY = offset;
    }

    /**
     * The plugin's encoder takes no encoder type or AAC style, so these two keep nothing.
     */
    @Override
    public void setEncoderType(int encoderType) {
    }

    @Override
    public void setAACStyle(int aacStyle) {
    }

    /**
     * encodeType is not passed on because the plugin call takes no such argument.
     */
    @Override
    public void startRecordVideo(int bitrate, int fps, int mode, int offsetY, int encodeType) {
        if (this.renderPlugin != null) {
            this.renderPlugin.startRecordVideo(bitrate, fps, mode, offsetY);
        }
    }

    @Override
    public void stopRecordVideo(boolean save) {
        if (this.renderPlugin != null) {
            this.renderPlugin.stopRecordVideo(save);
        }
    }

    /**
     * This recorder has no mixer, so the players' own PCM is not recorded; only the capture's PCM is.
     */
    @Override
    public void onCapAudioPCM(int playerId, int streamType, ByteBuffer pData, long offset, int nPcmSize, int sampleRate, int channel) {
    }
}
