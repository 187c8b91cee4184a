/*
 * Callbacks that a LiveWidget delivers to app code for one stream. The first-frame callback, and
 * the size report that comes with it, arrive through the main handler; other callbacks arrive on
 * whatever thread the widget received the event.
 */
package com.bralefen.video_render.widget

import com.bralefen.video_render.RenderItemInfo

interface LiveWidgetListener {
    fun onSizeChanged(width: Int, height: Int)

    fun onSeiMeta(seiMeta: String?, type: Int, dts: Long, data: ByteArray?)

    fun onBufferingStart(uid: String?, sn: String?)

    fun onBufferingProgress(uid: String?, sn: String?, progress: Int)

    fun onBufferingStop(uid: String?, sn: String?)

    fun onInfo(msgType: Int, msg: Long)

    fun onCompletion()

    fun onError(previewSwitch: Int, arg: Long)

    fun onFirstFrameAvailable(uid: String?, sn: String?, renderType: RenderItemInfo.RenderType)

    fun onTargetFrame(byteArr: ByteArray?, rgbSize: Int, length: Int)
}
