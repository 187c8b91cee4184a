/*
 * Shows a cartoon-type layer on an OgreWidget and lets callers drive it. showAnimate attaches the
 * layer with a callback that forwards each notify and data request to an optional
 * IGift3DBaseListener, and it destroys the layer on message 16580. command, commandSet and
 * snapshot post their work to the render thread. They act only if the base layer is an
 * MTOgreCartoonLayer when the task runs.
 */
package com.bralefen.video_render.widget.ogre

import android.util.Log
import com.bralefen.utils.LivingLog
import com.bralefen.video_render.IGift3DBaseListener
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bralefen.video_render.widget.OgreWidget
import com.welsatix.ogre.MTOgreCartoonLayer
import com.welsatix.ogre.base.MTOgreBaseListener
import com.welsatix.utils.MTUtils

class Virtual3DLayer : BaseOgreLayer(BaseOgreLayer.LayerType.Layer_CARTOON) {
    private val logTag = "Virtual3DLayer"

    var listener: IGift3DBaseListener? = null

    fun showAnimate(parentWidget: OgreWidget, config: String): Boolean {
        // An invalid config is reported to the listener as message 4096 with msg1 -1, and the
        // layer is not added.
        if (!MTUtils.isValidString(config)) {
            Log.e(logTag, "showAnimate config ERROR $config")
            listener?.onNotify(4096, -1, "")
            return false
        }

        addToWidget(parentWidget, config, object : MTOgreBaseListener {
            override fun onNotify(msg: Int, msg1: Int, msg2: String?): Int {
                var rst = 0
                listener?.let {
                    rst = it.onNotify(msg, msg1, msg2)
                }

                LivingLog.e(logTag, "onNotify $msg, $msg1, $msg2 = $rst")

                // No looping flag is checked here, so message 16580 always destroys the layer,
                // after the listener has handled it.
                if (msg == 16580) {
                    destroy()
                }

                return rst
            }

            override fun onRequireMessage(key: String?, flags: Int): String {
                var rst = ""
                listener?.let {
                    // Arguments reach the listener as flags then key; without a listener an empty
                    // string is returned.
                    rst = it.onRequireMessage(flags, key)
                }

                LivingLog.e(logTag, "onNotify $key, $flags = $rst")

                return rst
            }
        })

        return true
    }

    fun command(key: String?, flags: Int, value: String?) {
        // The call returns at once; the layer type is checked only when the queued task runs, so a
        // non-cartoon layer silently ignores it.
        VideoRenderEngine.runInRenderThread {
            layer.let {
                if (it is MTOgreCartoonLayer) {
                    it.command(key, flags, value)
                }
            }
        }
    }

    fun commandSet(cmd: String?, flags: Int, value: List<String>?) {
        VideoRenderEngine.runInRenderThread {
            layer.let {
                if (it is MTOgreCartoonLayer) {
                    it.commandSet(cmd, flags, value)
                }
            }
        }
    }

    /**
     * Returns true as soon as the task is queued, before any thumbnail is written and whatever the
     * layer type turns out to be.
     */
    fun snapshot(fileName: String?): Boolean {
        VideoRenderEngine.runInRenderThread {
            layer.let {
                if (it is MTOgreCartoonLayer) {
                    it.thumbnail(fileName)
                }
            }
        }

        return true
    }
}
