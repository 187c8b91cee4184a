/*
 * Base for Ogre effect layers. Attaching to a widget first tears down any previous attachment,
 * then queues an engine task that, on the render thread, registers the layer with the widget and
 * creates its native layer from a config string. destroy queues the reverse, so both steps run
 * asynchronously and layer stays null until the queued creation runs.
 */
package com.bralefen.video_render.widget.ogre

import com.bralefen.utils.LivingLog
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bralefen.video_render.widget.OgreWidget
import com.welsatix.ogre.base.MTOgreBaseLayer
import com.welsatix.ogre.base.MTOgreBaseListener

open class BaseOgreLayer (val layerType: LayerType){
    enum class LayerType{
        LAYER_GESTURE,  //手势特效
        Layer_3D_GIFT,      //礼物特效
        Layer_CARTOON         //卡通特效
    }

    var widget: OgreWidget? = null

    var layer: MTOgreBaseLayer? = null

    private val logTag: String ="BaseOgreLayer"
    protected fun addToWidget(widget: OgreWidget, config: String,listener: MTOgreBaseListener?=null){
        LivingLog.writeLog(logTag, "addToWidget $this $widget $config")
        // Calls the possibly overridden destroy, whose task is queued before the add task below.
        this.destroy()
        this.widget = widget
        VideoRenderEngine.addEngineTask{
            VideoRenderEngine.runInRenderThread {
                widget.layers.add(this)
                layer = widget.createLayer(this.layerType, config,listener)
                LivingLog.writeLog(logTag, "addToWidget $this $widget $config mLayer=$layer")
            }
        }
    }

    open fun destroy(){
        LivingLog.writeLog(logTag, "destroy $this $layer")
        // Captured now because addToWidget replaces widget right after calling destroy, and the
        // queued task must detach from the old one.
        val oldWidget = widget
        VideoRenderEngine.addEngineTask{
            VideoRenderEngine.runInRenderThread {
                oldWidget?.let{
                    it.layers?.let { set ->
                        set.remove(this)
                    }
                }
                layer?. let {
                    // A layer with no widget is destroyed through its own engine surface instead.
                    if (oldWidget == null) {
                        val engineSurface = it.engineSurfaceTextureBaseSurface
                        engineSurface?. let { s -> s .destroyOgreBaseLayer(it)}
                    } else {
                        oldWidget.destroyLayer(it)
                    }
                    layer = null
                    LivingLog.writeLog(logTag, "destroy $this mLayer=null")
                }
            }
        }
    }
}
