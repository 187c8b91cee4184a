/*
 * A widget whose source surface is a face render surface loaded from faceUPath with modelType,
 * reporting through the given listener. prepare turns camera face finding on and unprepare turns
 * it off, each only when a camera control is present. Passing true for hidden makes isPaused
 * report true until setHidden changes it.
 */
package com.bralefen.video_render.widget

import android.util.Log
import com.bralefen.render.FaceURenderBaseSurface
import com.bralefen.video_render.base.IBaseCameraControl
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bribenor.FaceUBaseSurface
import com.bribenor.SourceBaseSurface

class FaceUWidget(
    private var zOrder: Int,
    val cameraControl: IBaseCameraControl?,
    val faceUPath: String,
    val modelType: Int,val listener: FaceUBaseSurface.FaceUBaseSurfaceListener) :
    BaseWidget(true, true, true) {
    private var faceSurface: FaceURenderBaseSurface? = null
    private val tag = "FaceUWidget"
    override fun setZOrder(zOrder: Int) {
        this.zOrder = zOrder
    }

    override fun getZOrder2(): Int {
        return zOrder
    }

    override fun getSourceSurface(): SourceBaseSurface? {
        return faceSurface
    }

    override fun release() {
        if (faceSurface == null) {
            return
        }
        VideoRenderEngine.baseGlRenderer.releaseBaseSurface(faceSurface)
        faceSurface = null
    }

    /**
     * super.prepare runs first, so the widget is in the engine cache whether or not init succeeds;
     * a negative init result is logged, sent to the listener with -1, and returns false, leaving
     * the surface for release to free.
     */
    override fun prepare(): Boolean {
        super.prepare()
        cameraControl?.setFaceFind(1, true)
        faceSurface = FaceURenderBaseSurface()
        val rt = faceSurface!!.init(
            faceUPath, modelType,listener, false,true,false)
        if (rt < 0) {
            Log.e(tag, "init " + faceUPath + " failed " + rt)
            listener.onFaceUStateChanged(null,-1,rt)
            return false
        }
        return true
    }

    /**
     * Face finding is switched off before the widget leaves the engine cache.
     */
    override fun unprepare() {
        cameraControl?.setFaceFind(1, false)
        super.unprepare()
    }
}
