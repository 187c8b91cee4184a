/*
 * Adapts a capture and encode callback interface to an optional IVideoRecordListener. It forwards
 * errors, encoded frames, flags and end of stream, logs any exception the listener throws, and
 * returns 0 from every callback. When a remote switch is on, a non-key frame whose tail is mostly
 * zero bytes is reported as 8 bytes shorter. At end of stream it can also close the renderer's
 * local encoder on the render thread.
 */
package com.bralefen.video_render.recoder

import android.util.Log
import com.bralefen.cloudcontrol.BlackWhiteList
import com.bralefen.video_render.IVideoRecordListener
import com.bralefen.video_render.engine.VideoRenderEngine
import com.interf.video_cap_interf
import java.nio.ByteBuffer

/**
 * 视频录制编码回调适配器，功能：
 * 1.转发编码回调给监听者
 * 2.编码结束时可关闭本地编码
 */

class VideoRecordAdapter : video_cap_interf {

    private var listener: IVideoRecordListener? = null
    private var localEncodeEnabled = false

    constructor(listener: IVideoRecordListener?, localEncodeEnabled: Boolean){
        this.listener = listener
        this.localEncodeEnabled = localEncodeEnabled
    }

    /**
     * This constructor leaves localEncodeEnabled false, so onEof never closes the local encoder.
     */
    constructor(listener: IVideoRecordListener?){
        this.listener = listener
    }

    public fun setListener(listener: IVideoRecordListener?) {
        this.listener = listener
    }

    override fun onErr(errorCode: Int): Int {
        try {
            listener?.onError(errorCode)
        }catch (e: Exception){
            Log.e(TAG, "onErr $errorCode", e)
        }
        return 0
    }

    override fun onCapEs(frame: ByteBuffer, length: Int, pts: Long, dts: Long, flags: Int): Int {
        var lengthCall = length
        // Trimming applies only while the switch is on and bit 0 of flags is clear, which the code
        // treats as a non-key frame.
        if (BlackWhiteList.getIosPlayError() && (flags and 1) == 0) {
            //关键帧不判断
            //难于解析，通过特征码组合
            if (lengthCall > 8) {
                var count: Int = 0
                // These are absolute ByteBuffer reads counted from index 0, so the buffer position
                // is neither used nor moved. Example: for length 100 with six zero bytes among
                // indices 92 to 99, the frame is reported with length 92.
                for (index in 0..7) {
                    if (frame.get(lengthCall - 1 - index) == 0.toByte()) {
                        count++
                    }
                }
                if (count >= 6) {
                    //0 过多则剔除末尾8字节, 待demuxer自恢复处理
                    lengthCall -= 8
                }
            }
        }

        try {
            listener?.onCapEs(frame, lengthCall, pts, dts, flags)
        }catch (e: Exception){
            Log.e(TAG, "onCapEs", e)
        }
        return 0
    }

    override fun onFlag(flag: Int): Int {
        try {
            listener?.onFlag(flag)
        }catch (e: Exception){
            Log.e(TAG, "onFlag", e)
        }
        return 0
    }

    override fun onEof(): Int {
        try {
            listener?.onEof()
        }catch (e: Exception){
            Log.e(TAG, "onEof", e)
        }

        // The encoder is closed on the render thread, and only after the listener has been told
        // about end of stream.
        if (localEncodeEnabled){
            VideoRenderEngine.runInRenderThread {
                //关闭本地编码
                VideoRenderEngine.baseGlRenderer.closeLocalEncode()
            }
        }
        return 0
    }


    companion object{
        private const val TAG = "VideoRenderSurfaceView"
    }
}
