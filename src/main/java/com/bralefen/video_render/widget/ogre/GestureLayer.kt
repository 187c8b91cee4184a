/*
 * Gesture effect layer that describes the device screen to the Ogre engine, attaches itself to a
 * widget, and feeds gesture resource id/path pairs into the created native layer. Gesture finding
 * on the camera control is switched on when resources arrive while the layer is live, and switched
 * off on every destroy. The volatile destroyed flag carries that state across threads.
 */
package com.bralefen.video_render.widget.ogre

import com.bralefen.env.AppEnvLite
import com.bralefen.utils.LivingLog
import com.bralefen.video_render.GestureTransferInfo
import com.bralefen.video_render.base.IBaseCameraControl
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bralefen.video_render.widget.OgreWidget
import com.welsatix.ogre.MTOgreGestureLayer
import com.welsatix.ogre.base.MTDeviceInfo
import com.welsatix.ogre.base.MTGestureLayerInfo
import com.welsatix.ogre.base.MTLayerSettings
import com.welsatix.ogre.base.MTResourceInfoHolder

class GestureLayer (var cameraControl: IBaseCameraControl) : BaseOgreLayer(LayerType.LAYER_GESTURE) {

    private val deviceInfo = MTDeviceInfo()

    @Volatile
    private var destroyed = false

    companion object {
        private val TAG: String ="GestureLayer"
        fun getTag(): String = TAG
    }

    fun attachToWidget(parentWidget: OgreWidget){
        // Screen size, density and dpi come from the app's display metrics; the scale factor and
        // time interval are fixed values.
        AppEnvLite.getContext().resources.displayMetrics.let {
            deviceInfo.width = it.widthPixels
            deviceInfo.height = it.heightPixels
            deviceInfo.density = it.density
            deviceInfo.xdpi = it.xdpi
            deviceInfo.ydpi = it.ydpi
            deviceInfo.scaleFactor = 0.825f
            deviceInfo.timeInterval = 1.5f
        }
        val info = MTGestureLayerInfo()
        info.deviceInfo = deviceInfo
        info.settings = MTLayerSettings()
        // The serialized info becomes the config string passed on to createLayer.
        val initInfo = MTGestureLayerInfo.serialInfo(info)
        addToWidget(parentWidget, initInfo)
        // addToWidget's own destroy() sets the flag, so it is cleared only after it.
        destroyed = false
    }

    fun addResources(list: List<GestureTransferInfo>) {
        LivingLog.writeLog(TAG, "addResource")
        VideoRenderEngine.addEngineTask {
            VideoRenderEngine.runInRenderThread {
                // Checked on the render thread, so a destroy that ran earlier keeps gesture
                // finding off; resources are added only once the native layer exists.
                if (!destroyed) cameraControl.setGestureFind(true)
                getGestureLayer()?.let {
                    val holder = MTResourceInfoHolder()
                    for (info in list) {
                        holder.addResInfo(info.id, info.path)
                    }
                    it.addResInfo(MTResourceInfoHolder.serialInfo(holder))
                }
            }
        }
    }

    fun getGestureLayer(): MTOgreGestureLayer?{
        LivingLog.writeLog(TAG,"getGestureLayer $layer")
        // Uses a checked cast with as, which throws if the created layer is of another type.
        return if (layer ==null) null else layer as MTOgreGestureLayer
    }

    override fun destroy() {
        LivingLog.writeLog(TAG,"destroy")
        destroyed = true
        super.destroy()
        // Runs right away on the caller's thread, while the base teardown is still only queued.
        cameraControl.setGestureFind(false)
    }


}
