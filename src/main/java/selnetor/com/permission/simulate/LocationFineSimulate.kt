/*
 * Treats fine location as available when GPS or the passive provider is among the enabled
 * providers. Otherwise it returns false only when the device has GPS hardware and the GPS provider
 * is enabled.
 */
package selnetor.com.permission.simulate

import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager

internal class LocationFineSimulate(context: Context):SimulateInterface(context) {

    override fun check(): Boolean {
        val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val providers = locationManager.getProviders(true)
        val isGpsProvider = providers.contains(LocationManager.GPS_PROVIDER)
        val isPassiveProvider = providers.contains(LocationManager.PASSIVE_PROVIDER)
        if (isGpsProvider || isPassiveProvider) {
            return true
        }
        return !(context.packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS) &&
            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
    }
}
