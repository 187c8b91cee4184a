/*
 * Records the live render output and captured audio into an MP4 file, then makes a JPEG thumbnail
 * next to it. start() resets the flags, builds the BaseRecord and its listener once, and creates
 * an AudioMixer that makes every live widget start recording audio. Encoding does not begin on
 * start. The first AAC or PCM audio callback calls beginEncode and then opens the GL local encoder
 * on the render thread, whose output reaches BaseRecord through recordAdapter. stop() releases the
 * mixer and closes the encoder; on completion a background job writes the thumbnail and reports
 * success, while any error deletes the files and reports onFailed.
 */
package com.bralefen.video_render.recoder

import android.os.Build
import android.text.TextUtils
import android.util.Log
import com.engine.logfile.LogManagerLite
import com.bralefen.utils.JobWorker
import com.bralefen.utils.LivingLog
import com.bralefen.video_render.AudioMixer
import com.bralefen.video_render.IVideoRecordListener
import com.bralefen.video_render.IVideoRenderRecorder
import com.bralefen.video_render.IVideoRenderRecorderListener
import com.bralefen.video_render.RenderRecorderListener
import com.bralefen.video_render.engine.VideoRenderEngine
import com.nativecore.utils.LogDebug
import com.bribenor.BaseRender
import com.qihoo.livecloud.play.jni.JPlayer
import com.utils.base.BaseRecord
import com.utils.base.UrlAttr
import java.io.File
import java.nio.ByteBuffer

class VideoRenderRecorder : IVideoRenderRecorder, RenderRecorderListener {
    /**
     * 监听
     */
    private var listener: IVideoRenderRecorderListener? = null
    /**
     * 录像对象
     */
    private var baseRecord: BaseRecord? = null
    /**
     * Completion and error callbacks handed to BaseRecord.init; created once and reused for later
     * recordings.
     */
    private var recordListener: BaseRecord.record_listen? = null
    private var videoPath: String? = null
    private var imagePath: String? = null

    /**
     * Set by whichever audio callback arrives first; picks av format 9 (AAC) or 5 (PCM) in
     * beginEncode.
     */
    private var isAacSource: Boolean = true
    /**
     * Guards the one-time beginEncode/startRecordVideo on the first audio frame; cleared by both
     * start and stop.
     */
    private var started: Boolean = false
    /**
     * Saved by stop and passed to onSuccess once the thumbnail is written.
     */
    private var stopReason: Int = 0
    /**
     * 停止
     */
    private var stopped: Boolean = false

    /**
     * Direct buffer reused across PCM callbacks; it grows when a chunk exceeds pcmBufferCapacity
     * and never shrinks.
     */
    private var pcmBuffer: ByteBuffer? = null
    private var pcmBufferCapacity: Int = 0
    /**
     * Last timestamp given to onCapPCM, kept strictly increasing.
     */
    private var lastPtsMs: Long = 0L
    /**
     * Added to the wall clock for PCM timestamps; only set on one device and never reset.
     */
    private var audioOffsetMs: Long = 0L
    private var sampleRate: Int = 0
    private var channels: Int = 0
    private var sampleFormat: Int = 0
    private var videoRecordListener: IVideoRecordListener? = null

    //录屏偏移
    private var recordOffsetY: Int = 0
    private var encoderType: Int = 0
    //AAC样式
    private var aacStyle = 0
    /**
     * Kept so it can be sent to BaseRecord again when onCapAAC returns 3.
     */
    private var extraData: ByteBuffer? = null
    private var extraDataSize: Int = 0

    var useLandscape = true
    var audioMixer: AudioMixer? = null

    /**
     * Passed to openLocalEncode as the encoder's output sink; encoder frames and errors reach
     * videoRecordListener through it.
     */
    private val recordAdapter = VideoRecordAdapter(null, true)

    override fun setListener(listener: IVideoRenderRecorderListener) {
        this.listener = listener
    }

    override fun start(path: String) {
        startRecording(path)
    }

    override fun stop(save: Boolean, reason: Int) {
        stopRecording(save, reason)
    }
    /**
     * 录像监听回调
     */
    private fun initListeners() {
        // Each listener is created only when still null, so repeated starts reuse the same
        // objects.
        if (recordListener == null) {
            recordListener = object : BaseRecord.record_listen {
                override fun onRecordComplete() {
                    baseRecord?.reset()
                    JobWorker.submit(object : JobWorker.Task<Boolean>() {
                        override fun doInBackground(): Boolean {
                            return saveImage()
                        }

                        override fun onComplete(result: Boolean) {
                            handleResult(result)
                        }

                        private fun saveImage(): Boolean {
                            // Thumbnail path swaps ".mp4" for ".jpg", e.g. "/x/a.mp4" becomes
                            // "/x/a.jpg".
                            imagePath = videoPath!!.replace(".mp4", ".jpg")
                            val result = generateThumbnail(videoPath, imagePath!!)
                            LivingLog.e(TAG, "saveVideoImage  " + videoPath + " success=" + result)
                            return result
                        }

                        private fun handleResult(result: Boolean) {
                            if (result) {
                                // Paths are cleared after success, so a later cleanRecordFiles
                                // cannot delete the files just delivered.
                                listener!!.onSuccess(videoPath, imagePath, stopReason)
                                clearPaths()
                            } else {
                                // A failed thumbnail deletes both files and reports RecordError
                                // with what and extra both -1.
                                onRecordErr(-1, -1)
                            }
                        }
                    })
                }

                override fun onRecordErr(what: Int, extra: Int) {
                    Log.e(TAG, "onRecordErr what=$what extra=$extra", RuntimeException("log"))
                    baseRecord?.reset()
                    cleanRecordFiles()
                    listener!!.onFailed(IVideoRenderRecorderListener.ErrorType.RecordError, what, extra)
                }
            }
        }
        if (videoRecordListener == null) {
            videoRecordListener = object : IVideoRecordListener {
                override fun onEof() {
                    // End of the encoded stream is passed on to BaseRecord.
                    baseRecord?.cap_eof()
                }

                override fun onCapEs(outputFrame: ByteBuffer, size: Int, pts: Long, dts: Long, flag: Int) {
                    baseRecord?.onCapEs(outputFrame, size, pts, dts, flag)
                }

                // Always answers 0 whatever flag is passed.
                override fun onFlag(flag: Int): Int {
                    return 0
                }

                override fun onError(err: Int) {
                    LivingLog.logWarn(TAG, "IVideoRecordListener onError $err")
                    LogManagerLite.getInstance().writeLog("IVideoRecordListener onError $err")

                    // Render error: stop widget audio, reset the record, report RenderError with
                    // the code and 0, then delete the files.
                    releaseAudioMixer()
                    baseRecord?.reset()
                    listener!!.onFailed(IVideoRenderRecorderListener.ErrorType.RenderError, err, 0)
                    cleanRecordFiles()
                }
            }
        }
        // Re-attached on every start.
        recordAdapter.setListener(videoRecordListener!!)
    }

    private fun startRecording(path: String?) {

        // Cleared so that audio callbacks are accepted again.
        stopped = false
        initListeners()
        if (baseRecord == null) {
            baseRecord = BaseRecord()
            baseRecord!!.init(recordListener)
        }
        videoPath = path
        // With started false, the next audio frame opens the encoder for this path.
        started = false
        initAudioMixer()
    }

    private fun stopRecording(save: Boolean, stopReason: Int) {
        // Set first so that audio arriving during teardown is dropped before BaseRecord is reset.
        stopped = true
        this.stopReason = stopReason
        releaseAudioMixer()
        val sb = StringBuilder()
        sb.append("VideoRenderRecorder")
                .append("stopRecord:isSave = ").append(save)
        LogManagerLite.getInstance().writeLog(sb.toString())
        // Posts to the render thread, so the encoder closes after this method returns.
        stopRecordVideo(save)
        // Discarding resets BaseRecord and deletes files right away; saving waits for
        // onRecordComplete.
        if (!save) {
            baseRecord?.reset()
            cleanRecordFiles()
        }
        started = false
    }

    /**
     * Stores the codec extra data for reuse and forwards it; always returns 0.
     */
    override fun onExtraReady(extra: ByteBuffer, size: Int): Int {
        extraData = extra
        extraDataSize = size
        baseRecord?.set_extra(extra, size)
        return 0
    }

    override fun onCapAudioAAC(outputFrame: ByteBuffer, size: Int, pts: Long, flag: Int) {
        LivingLog.e(TAG, "onCapAudioAAC i_nSize=$size i_nSysTime=$pts i_nFlag=$flag  stoped$stopped")
        if (stopped) {
            return
        }
        if (baseRecord != null) {
            // First AAC frame: begin with format 9, then open video at 1,000,000 bps, 15 fps, mode
            // 1.
            if (!started) {
                started = true
                isAacSource = true
                beginEncode(videoPath)
                startRecordVideo(1000_000, 15, 1, recordOffsetY, encoderType)
            }
            val ret = baseRecord!!.onCapAAC(outputFrame, 0, size, pts, flag)
            LivingLog.e(TAG, "onCapAudioAAC = $ret")
            // A return of 3 makes the stored extra data be sent again; any other value is only
            // logged.
            if (ret == 3) {
                if (baseRecord != null && extraData != null) {
                    baseRecord!!.set_extra(extraData, extraDataSize)
                }
            }
        }
    }

    override fun onCapAudioPCM(audioData: ByteArray, channels: Int, sampleRate: Int, sampleFormat: Int) {
        if (stopped) {
            return
        }
        if (baseRecord != null) {
            if (!started) {
                started = true
                isAacSource = false
                // PCM layout is taken from the first callback only and feeds m_pcm_info; later
                // changes are not applied.
                this.sampleRate = sampleRate
                this.channels = channels
                this.sampleFormat = sampleFormat
                beginEncode(videoPath)
                // 魅族 PRO5 上的音频时间戳偏移
                if (Build.BOARD.equals("Meizu", ignoreCase = true) && Build.DEVICE.equals("PRO5", ignoreCase = true)) {
                    audioOffsetMs = 2000
                }
                startRecordVideo(1000_000, 15, 1, recordOffsetY, encoderType)
            }
            // Reallocates only for a larger chunk, e.g. capacity 4096 and a 8192-byte chunk gives
            // a new 8192 buffer.
            if (pcmBufferCapacity < audioData.size) {
                pcmBuffer = ByteBuffer.allocateDirect(audioData.size)
                pcmBufferCapacity = audioData.size
            }
            pcmBuffer!!.clear()
            pcmBuffer!!.put(audioData)
            // Non-increasing time bumps the last value: last 1000, now 1000 gives 1001, again
            // 1002, then now 1005 gives 1005.
            val ptsMs = System.currentTimeMillis() + audioOffsetMs
            if (ptsMs <= lastPtsMs) {
                lastPtsMs += 1
            } else {
                lastPtsMs = ptsMs
            }
            // Whole chunk from offset 0 with flag 0; a non-zero result is only logged.
            val ret = baseRecord!!.onCapPCM(pcmBuffer, 0, audioData.size, lastPtsMs, 0)
            if (0 != ret) {
                Log.e(TAG, "onCapAudioPCM err$ret")
            }
        }
    }

    override fun onCapAudioPCM(playerId: Int, streamType: Int, pData: ByteBuffer?, offset: Long, nPcmSize: Int, sampleRate: Int, channel: Int) {
        // Per-player PCM goes to the mixer rather than straight to BaseRecord, and is dropped
        // while no mixer exists.
        audioMixer?.onPlayerCapAudioPCM(playerId, streamType, pData, offset, nPcmSize, sampleRate, channel)
    }

    private fun cleanRecordFiles() {
        // Each file is deleted only when its path is non-empty and it exists; the video delete
        // result is logged.
        if (!TextUtils.isEmpty(videoPath)) {
            val file = File(videoPath)
            if (file.exists()) {
                LivingLog.e(TAG, "cleanRecordFiles " + file.delete() + "  " + videoPath)
            }
        }
        if (!TextUtils.isEmpty(imagePath)) {
            val file = File(imagePath)
            if (file.exists()) {
                file.delete()
            }
        }
    }

    private fun clearPaths() {
        imagePath = null
        videoPath = null
    }

    private fun beginEncode(dstUrl: String?) {
        // Bit tests below: 9 sets m_nColorStyle 3 and a 44100 sample rate; 5 sets m_nColorStyle 3
        // and m_pcm_info.
        val format = if (isAacSource) 9 else 5
        val urlAttr = UrlAttr()

        val queryInfo: UrlAttr.Url_Attr_Info = urlAttr.query_info()
        queryInfo.m_pUrl = "capvideo"
        queryInfo.m_nCodecStyle = 0
        queryInfo.m_nMediaStyle = 5
        queryInfo.m_rec_av_format = format
        queryInfo.m_nCapStyle = 4
        queryInfo.m_pTrsDstUrl = dstUrl
        queryInfo.m_nCapWidth = VideoRenderEngine.getLiveDimension(useLandscape)
        queryInfo.m_nCapHeight = VideoRenderEngine.getOtherLiveDimension(useLandscape)

        if (0 != format and 2) {
            queryInfo.m_nCodecStyle = 2
            queryInfo.m_nTrsDstFps = 15
            queryInfo.m_nTrsCodeRate = 1_000_000
        } else if (0 != format and 1) {
            queryInfo.m_nColorStyle = 3
        }
        if (0 != format and 4) {
            // Layout is written twice then 0, e.g. 44100, 2, 1 gives "{44100;2;1;44100;2;1;0}".
            queryInfo.m_pcm_info = "{" + sampleRate + ";" + channels + ";" + sampleFormat + ";" + sampleRate + ";" + channels + ";" + sampleFormat + ";0}"
        } else if (0 != format and 8) {
            queryInfo.m_nCapSampleRate = 44100
        }
        // Needs baseRecord from startRecording; a negative result is only logged and recording
        // continues.
        val ret = baseRecord!!.begin(urlAttr.attr, queryInfo.m_rec_av_format, aacStyle)
        LivingLog.e(TAG, "begin_encode AACStyle=$aacStyle  ret=$ret")
        if (ret < 0) {
            LogDebug.e(TAG, "begin record err")
        }
    }

    private fun generateThumbnail(srcPath: String?, dstPath: String): Boolean {
        // Any old image is removed first so a failed genthumb leaves no stale thumbnail.
        val file = File(dstPath)
        if (file.exists()) {
            file.delete()
        }
        // Negative means failure; zero or above counts as success.
        val ret = JPlayer.genthumb(srcPath, dstPath, 0, 0, 0)
        if (ret < 0) {
            Log.e(TAG, "JPlayer.genthumb ERROR videoPath=$srcPath jpgPath=$dstPath")
            return false
        }
        return true
    }

    override fun setRecordOffsetY(offsetY: Int) {
        recordOffsetY = offsetY
    }

    override fun setEncoderType(encoderType: Int) {
        this.encoderType = encoderType
    }

    override fun setAACStyle(aacStyle: Int) {
        this.aacStyle = aacStyle
    }

    fun initAudioMixer(): Unit {
        val playerMap = VideoRenderEngine.liveWidgets
        // Mixer is built under the shared lock, sized to the widget count at this moment, with
        // this recorder as its callback.
        synchronized(AudioMixer.mAudioMixerLocker) {
            audioMixer = AudioMixer()
            audioMixer!!.init(playerMap.size, this)
        }
        for ((_, value) in playerMap) {
            value.startRecordAudio()
        }
    }

    /**
     * 释放混音器
     */
    fun releaseAudioMixer(): Unit {
        // Widgets stop their audio before the mixer is released; the audioMixer field itself is
        // kept.
        val playerMap = VideoRenderEngine.liveWidgets
        for ((_, value) in playerMap) {
            value.stopRecordAac()
        }
        audioMixer?.release()
    }

    override fun stopRecordVideo(save: Boolean): Unit {
        // Saving asks for a requested close and sends a negative result to recordAdapter.onErr;
        // discarding closes at once.
        VideoRenderEngine.runInRenderThread {
            if (save) {
                val ret = VideoRenderEngine.baseGlRenderer.requestCloseLocalEncode()
                if (ret < 0) {
                    recordAdapter.onErr(ret)
                }
            } else {
                VideoRenderEngine.baseGlRenderer.closeLocalEncode()
            }
        }
    }

    override fun startRecordVideo(bitrate: Int, fps: Int, mode: Int, offset_y: Int, encodeTyle: Int) {
        // Size is read on the calling thread, so the encoder uses the orientation that holds when
        // start is called.
        val width = VideoRenderEngine.getLiveDimension(useLandscape)
        val height = VideoRenderEngine.getOtherLiveDimension(useLandscape)
        VideoRenderEngine.runInRenderThread {
            val ret: Int = VideoRenderEngine.baseGlRenderer.openLocalEncode(true, recordAdapter, width, height, bitrate, fps, mode, encodeTyle)
            if (ret < 0) {
                recordAdapter.onErr(ret)
            }
            // Background renderer viewport is set to the encoder size even when openLocalEncode
            // failed.
            val renderer = VideoRenderEngine.smallVideoSurface.backgroundRender
            renderer?.setViewport(BaseRender.DisplayMode.FULL, 0, 0, width, height)
        }
    }

    companion object {
        private const val TAG = "VideoRenderRecorder"
    }
}
