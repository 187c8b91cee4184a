/*
 * Shows a 3D gift animation on an OgreWidget and relays engine callbacks to an optional
 * IGift3DBaseListener. showGift attaches the layer with a wrapping callback that forwards every
 * notify and data request, and it destroys the layer itself on message 16532 unless looping is
 * set. dismiss destroys the layer from outside and drops the listener.
 */
package com.bralefen.video_render.widget.ogre

import android.util.Log
import com.bralefen.utils.LivingLog
import com.bralefen.video_render.IGift3DBaseListener
import com.bralefen.video_render.widget.OgreWidget
import com.welsatix.ogre.MTOgreGiftSkeletalAnimeLayer
import com.welsatix.ogre.base.MTOgreBaseListener
import com.welsatix.utils.MTUtils

class Gift3DLayer : BaseOgreLayer(BaseOgreLayer.LayerType.Layer_3D_GIFT) {
    private val logTag = "Gift3DLayer"

    var listener: IGift3DBaseListener? = null

    /**
     * Read inside the callback on each notify, so a change made after showGift still decides
     * whether message 16532 destroys the layer.
     */
    var looping = false

    fun showGift(parentWidget: OgreWidget, config: String): Boolean {
        // An invalid config is reported to the listener as message 4096 with msg1 -1, and nothing
        // is added to the widget.
        if (!MTUtils.isValidString(config)) {
            Log.e(logTag, "showGift config ERROR $config")
            listener?.onNotify(4096, -1, "")
            return false
        }

        addToWidget(parentWidget, config, object : MTOgreBaseListener {
            override fun onNotify(msg: Int, msg1: Int, msg2: String?): Int {
                // The engine gets 0 back when no listener is set.
                var rst = 0
                listener?.let {
                    rst = it.onNotify(msg, msg1, msg2)
                }

                LivingLog.e(logTag, "onNotify $msg, $msg1, $msg2 = $rst  loop=$looping")

                // 非循环播放时，播放结束后销毁
                if (msg == 16532 && !looping) {
                    destroy()
                }

                return rst
            }

            override fun onRequireMessage(key: String?, flags: Int): String {
                var rst = ""
                listener?.let {
                    // The listener takes flags before key, the reverse of the engine's order; with
                    // no listener an empty string is returned.
                    rst = it.onRequireMessage(flags, key)
                }

                LivingLog.e(logTag, "onNotify $key, $flags = $rst")

                return rst
            }
        })

        return true
    }

    fun selectTrack(l: Int, r: Int): Boolean {
        layer.let {
            if (it is MTOgreGiftSkeletalAnimeLayer) {
                it.selectTrack(l, r)
            }
        }

        return true
    }

    fun dismiss(needNotify: Boolean) {
        // When needNotify is true, the listener hears -66666 only after the layer is destroyed. It
        // is then cleared, so later forwarded callbacks do nothing.
        destroy()

        if (needNotify) {
            listener?.onNotify(-66666, -1, "")
        }

        listener = null
    }
}
