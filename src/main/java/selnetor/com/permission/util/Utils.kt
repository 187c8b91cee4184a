package selnetor.com.permission.util

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.telephony.TelephonyManager
import java.util.Locale
import kotlin.jvm.JvmStatic

class Utils {

    companion object {
        @JvmStatic
        fun isEmulator(mContext: Context): Boolean {
            // The number only lets the dial intent resolve; nothing is dialed.
            val phoneIntent = Intent()
            phoneIntent.setData(Uri.parse("tel:123456"))
            phoneIntent.setAction(Intent.ACTION_DIAL)
            // False when no app handles dialing, as on devices without a phone.
            val hasPhone = phoneIntent.resolveActivity(mContext.getPackageManager()) != null
            // Any one match returns true. && binds tighter than ||, so brand and device must both
            // start with generic. A device with no dialer also counts as an emulator.
            return Build.FINGERPRINT.startsWith("generic")
                    || Build.FINGERPRINT.lowercase(Locale.getDefault()).contains("vbox")
                    || Build.FINGERPRINT.lowercase(Locale.getDefault()).contains("test-keys")
                    || Build.MODEL.contains("google_sdk")
                    || Build.MODEL.contains("Emulator")
                    || Build.SERIAL.equals("unknown", ignoreCase = true)
                    || Build.SERIAL.equals("android", ignoreCase = true)
                    || Build.MODEL.contains("Android SDK built for x86")
                    || Build.MANUFACTURER.contains("Genymotion")
                    || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
                    || "google_sdk" == Build.PRODUCT
                    || ((mContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager)
                .getNetworkOperatorName()
                .lowercase(Locale.getDefault()) == "android")
                    || !hasPhone
        }
    }
}
