/*
 * Reports phone-state reading as available every time; the telephony feature lookup has no effect
 * on the result.
 */
package selnetor.com.permission.simulate

import android.content.Context
import android.content.pm.PackageManager

internal class PhoneStateReadSimulate(context: Context):SimulateInterface(context) {

    override fun check(): Boolean {
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)
        return true
    }
}
