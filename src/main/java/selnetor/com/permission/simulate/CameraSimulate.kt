/*
 * Tests camera access by really using the camera. It opens the default camera, writes its
 * parameters back, attaches a preview surface and a no-op preview callback, then reads the
 * camera's private mHasPermission field. The camera is released in a finally block whatever
 * happens. If the camera cannot be opened or any step throws, the result is true only on a device
 * with no camera feature.
 */
package selnetor.com.permission.simulate

import android.content.Context
import android.content.pm.PackageManager
import android.hardware.Camera
import android.view.SurfaceHolder
import android.view.SurfaceView
import java.io.IOException

internal class CameraSimulate(context: Context) :
    SimulateInterface(context) {

    @Throws(IOException::class)
    override fun check(): Boolean {
        val surfaceView = SurfaceView(context)
        val holder = surfaceView.holder
        holder.addCallback(surfaceCallback)
        var camera: Camera? = null
        try {
            // Any failure to open, including a thrown Error, leaves camera null and drops to the
            // hardware-feature fallback.
            camera = Camera.open()
        } catch (e: Throwable) {
            // Just Ignore
        }
        if (camera != null) {
            try {
                val parameters = camera.parameters
                camera.parameters = parameters
                camera.setPreviewDisplay(holder)
                camera.setPreviewCallback(previewCallback)
                // This value is returned after the finally block has cleared the preview display
                // and callback and released the camera.
                return readHasPermission(camera)
            } catch (e: Throwable) {
                // Just Ignore
            } finally {
                camera.setPreviewDisplay(null)
                camera.setPreviewCallback(null)
                camera.release()
            }
        }
        // No camera hardware counts as available, so true; hardware present but unusable gives
        // false.
        return !context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)

    }

    /**
     * Defaults to true when the field is missing or cannot be read, so only an explicit false from
     * the field reports a denial.
     */
    private fun readHasPermission(camera: Camera): Boolean {
        var hasPermission: Boolean = true
        try {
            val field = camera.javaClass.getDeclaredField("mHasPermission")
            field.isAccessible = true
            hasPermission = field[camera] as Boolean
        } catch (ignore: Exception) {
        }
        return hasPermission
    }

    private val previewCallback: Camera.PreviewCallback = PreviewCallbackImpl


    private val surfaceCallback: SurfaceHolder.Callback = object : SurfaceHolder.Callback {
        override fun surfaceCreated(holder: SurfaceHolder) {}
        override fun surfaceChanged(
            holder: SurfaceHolder,
            format: Int,
            width: Int,
            height: Int
        ) {
        }

        override fun surfaceDestroyed(holder: SurfaceHolder) {}
    }

    private object PreviewCallbackImpl : Camera.PreviewCallback {

        override fun onPreviewFrame(data: ByteArray, camera: Camera) {
        }
    }
}
