package selnetor.com.permission.util

import android.Manifest
import android.annotation.SuppressLint
import android.os.Build

object PermissionValue {
    @SuppressLint("InlinedApi")
    const val READ_EXTERNAL_STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE
    const val WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE

    /**
     * Read and write storage are kept together so both are requested in one prompt.
     */
    val storagePermissions = arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
    const val READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE
    const val REQUEST_INSTALL_PACKAGES = Manifest.permission.REQUEST_INSTALL_PACKAGES

    const val RECORD_AUDIO = Manifest.permission.RECORD_AUDIO
    const val CAMERA = Manifest.permission.CAMERA
    var granted = false

    val mediaPermissions = arrayOf(RECORD_AUDIO, CAMERA)

    val cameraPermissions = arrayOf(CAMERA)
    val cameraAccessPermissions = arrayOf(CAMERA)
    val audioPermissions = arrayOf(RECORD_AUDIO)
    /**
     * phone state
     *
     */
    fun getPhoneStatePermissions(): Array<String> {
            // Phone state is requested only below API 29 and only when BuildUtils requires it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && BuildUtils.isPhoneStateRequired()) {
                return arrayOf(READ_PHONE_STATE)
            }
            // An empty array means nothing is requested, so callers can pass this unconditionally.
            return arrayOf()
        }
}
