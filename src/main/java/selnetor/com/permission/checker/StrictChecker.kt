package selnetor.com.permission.checker

import android.Manifest
import android.content.Context
import selnetor.com.permission.simulate.CameraSimulate
import selnetor.com.permission.simulate.LocationFineSimulate
import selnetor.com.permission.simulate.PhoneStateReadSimulate
import selnetor.com.permission.simulate.RecordAudioSimulate
import selnetor.com.permission.simulate.SimulateInterface
import selnetor.com.permission.simulate.StorageReadSimulate

/**
 * Tries the resource itself for the permissions it can probe, since some systems report a grant
 * they don't honour. A permission with no probe is left to the system's answer; a probe that throws
 * counts as denied.
 */
class StrictChecker : PermissionChecker {

    override fun hasPermission(context: Context, permission: String): Boolean {
        val simulate: SimulateInterface = when (permission) {
            Manifest.permission.CAMERA -> CameraSimulate(context)
            Manifest.permission.RECORD_AUDIO -> RecordAudioSimulate(context)
            Manifest.permission.ACCESS_FINE_LOCATION -> LocationFineSimulate(context)
            Manifest.permission.READ_PHONE_STATE -> PhoneStateReadSimulate(context)
            Manifest.permission.READ_EXTERNAL_STORAGE -> StorageReadSimulate(context)
            else -> return true
        }
        return try {
            simulate.check()
        } catch (e: Throwable) {
            false
        }
    }
}
