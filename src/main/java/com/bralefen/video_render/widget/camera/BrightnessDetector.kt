/*
 * Wires two optional processing chains into the shared GL renderer. In the brightness chain, the
 * camera source feeds a face-brightness render into a FaceBrightnessDetector, whose output is also
 * drawn onto the screen surface. In the face-detection chain, a downscaled source is rendered into
 * a FaceDetectionBaseSurface and onto the screen. The brightness chain's face-info callback takes
 * points from the camera control when one is given, otherwise from the face-detection surface, so
 * initFaceDetection must have run for that fallback to yield data. Both chains share the surface
 * field, and releasing either one clears it.
 */
package com.bralefen.video_render.widget.camera

import android.os.Environment
import com.bralefen.utils.LivingLog
import com.bralefen.video_render.base.IBaseCameraControl
import com.bralefen.video_render.engine.TargetScreenSurface
import com.bralefen.video_render.engine.VideoRenderEngine
import com.bralefen.video_render.widget.BrightnessListener
import com.bribenor.BaseRender
import com.bribenor.BaseSurface
import com.bribenor.FaceBrightnessDetector
import com.bribenor.FaceDetectionBaseSurface
import com.bribenor.FaceUBaseSurface
import com.bribenor.SourceBaseSurface
import java.io.File

//人脸检测
class BrightnessDetector {

    /**
     * Non-null only between a successful startDetection and release; its null state is the guard
     * that keeps the brightness chain from being built twice.
     */
    private var brightnessDetector: FaceBrightnessDetector? = null

    private val mode = 1

    private val threshold = 15

    private var frameIndex = 0

    private var enabled = false

    private var started = false

    var listener: BrightnessListener? = null

    /**
     * Source surface used to size the face points; it is read from the face-info callback and
     * written by both chains, so it is volatile to keep writes visible across threads.
     */
    @Volatile
    private var surface: BaseSurface?=null

    @Volatile
    private var faceSurface: FaceDetectionBaseSurface? = null

    /**
     * Face-detection size is the source size divided by this, e.g. 720×1280 becomes 180×320.
     */
    private val scaleDivisor = 4


    fun openBrightnessDetector(baseSurface: SourceBaseSurface, cameraControl: IBaseCameraControl?, screenSurface: TargetScreenSurface) {
        // The renderer is touched only on the render thread; any Throwable from building the chain
        // is logged there, not rethrown to the caller.
        VideoRenderEngine.runInRenderThread {
            try{
                startDetection(baseSurface, cameraControl, screenSurface)
            }catch (e:Throwable){
                LivingLog.logError("BrightnessDetector", "baseSurface=$baseSurface  cameraControl=$cameraControl  screenSurface=$screenSurface", e)
            }
        }
    }

    private fun startDetection(baseSurface: SourceBaseSurface, cameraControl: IBaseCameraControl?, screenSurface: TargetScreenSurface) {
        if (brightnessDetector == null) {
            brightnessDetector = FaceBrightnessDetector(
                enabled,
                object : FaceBrightnessDetector.FaceBrightnessListener {
                    override fun onFaceBrightness(v: Float) {
                        // Scales the detector's value to a whole-number percent, e.g. 0.427
                        // becomes 42.
                        listener?.onBrightnessChanged((v * 100).toInt())
                    }
                })
            surface = baseSurface
            // Square side of one third of the source width, e.g. 720 gives 240; both viewports
            // below use it.
            var width_height = baseSurface.surfaceWidth / 3
            brightnessDetector!!.init(null, width_height, width_height)
            var facebaseRender = FaceBrightnessDetector.GetFaceBrightnessBaseRender(
                baseSurface.textureType, mode, threshold,
                object : FaceUBaseSurface.FaceUBaseSurfaceListener {
                    override fun onFaceUStateChanged(
                        faceUBaseSurface: FaceUBaseSurface,
                        faceCount: Int,
                        algorithmStauts: Int
                    ) {

                    }

                    override fun onGetFaceUInstructions(ins: String): String? {
                        return null
                    }

                    override fun onGetFaceInfo(infos: Array<out FaceUBaseSurface.FaceUFaceInfo>): Int {
                        if (cameraControl != null) {
                            // Returns 0 when the camera control filled the infos and -1 otherwise.
                            return if (cameraControl.getFacePointF(infos, false)) 0 else -1
                        } else {
                            if (faceSurface == null) return -1
                            val source = surface ?: return -1
                            // Without a camera control, the first entry is filled from the latest
                            // face-detection result; -1 is returned when there is no detection
                            // surface, no source surface or no result.
                            faceSurface?.faceInfo?.let { qhfaceInfo ->
                                infos[0].apply {
                                    mFaceDetWidth = source.surfaceWidth / scaleDivisor
                                    mFaceDetHeight = source.surfaceHeight / scaleDivisor
                                    mFrontCamera = false
                                    for (i in 0 until 95) {
                                        // Points are read as interleaved x,y pairs, so 95 points
                                        // need 190 values; each is multiplied by the detection
                                        // size, e.g. 0.5 at width 180 gives 90.
                                        mFacePoints[i].x = qhfaceInfo.points[2 * i + 0] * mFaceDetWidth
                                        mFacePoints[i].y = qhfaceInfo.points[2 * i + 1] * mFaceDetHeight
                                    }
                                    mDetected = true
                                    mOpenMouth = qhfaceInfo.isMouthOpen == 1
                                    mAngleX = qhfaceInfo.attrs_3D[0]
                                    mAngleY = qhfaceInfo.attrs_3D[1]
                                    mAngleZ = qhfaceInfo.attrs_3D[2]
                                }
                                return 0
                            }
                            return -1
                        }
                    }
                }
            )


            // Chain order: the source goes through the brightness render into the detector at the
            // square size.
            var baseRender =
                VideoRenderEngine.baseGlRenderer.addBaseRender(baseSurface, facebaseRender, brightnessDetector, false)
            baseRender?.setViewport(BaseRender.DisplayMode.FULL, 0, 0, width_height, width_height)

            // Also draws the detector's output onto the screen surface as a square at offset 40,
            // 300.
            VideoRenderEngine.baseGlRenderer.addBaseRender(
                brightnessDetector,
                screenSurface.surface,  false
            )?.setViewport(BaseRender.DisplayMode.FULL, 40, 300, width_height, width_height)

            // With frameIndex at 0, the label sent is "YUV.Y : ".
            listener?.onBrightnessInfo(getBrightnessLabel(frameIndex))
        }
    }

    private fun getBrightnessLabel(frameIndex: Int): String {
        when (frameIndex) {
            0 -> return "YUV.Y : "
            1 -> return "HSL.L : "
            2 -> return "HSV.V : "
            else -> return "None"
        }
    }

    fun release() {
        VideoRenderEngine.runInRenderThread {
            // Does nothing if no detector was built; clearing surface makes the face-info fallback
            // return -1 from then on.
            if (VideoRenderEngine.baseGlRenderer != null&&brightnessDetector != null) {
                VideoRenderEngine.baseGlRenderer?.let {
                    brightnessDetector?. let { base->
                        it.releaseBaseSurface(base)
                    }
                }
                brightnessDetector = null
                surface = null
            }
        }

    }

    /**
     * Runs on the caller's thread, not through runInRenderThread; a second call while a detection
     * surface exists is ignored.
     */
    fun initFaceDetection(baseSurface:SourceBaseSurface,screenSurface:TargetScreenSurface) {
        if (faceSurface != null) return

        faceSurface = FaceDetectionBaseSurface(enabled)
        surface = baseSurface
        val width_height = baseSurface.surfaceWidth / scaleDivisor
        val width_height2 = baseSurface.surfaceHeight / scaleDivisor

        faceSurface?.apply {
            // Loads models from worksdir/model under external storage and sets the detection size
            // to a quarter of the source in each dimension.
            init(
                Environment.getExternalStorageDirectory().absolutePath +
                        File.separator + "worksdir" +
                        File.separator + "model",
                null, width_height, width_height2
            )

            VideoRenderEngine.baseGlRenderer.addBaseRender(baseSurface, this, false)
                .setViewport(
                    BaseRender.DisplayMode.FULL,
                    0, 0, width_height, width_height2
                )

            // The preview is placed so its right edge sits at x 1040, e.g. 1040 − 180 = 860.
            VideoRenderEngine.baseGlRenderer.addBaseRender(
                this,
                screenSurface.surface,
                false
            ).setViewport(
                BaseRender.DisplayMode.FULL,
                1040 - width_height, 300, width_height, width_height2
            )
        }
    }

    fun releaseFaceSurface() {
        if (faceSurface != null) {
            // Also clears the shared surface, so a running brightness chain loses its fallback
            // face data.
            VideoRenderEngine.baseGlRenderer.releaseBaseSurface(faceSurface)
            faceSurface = null
            surface = null
        }
    }
}
