package selnetor.com.permission.util

import android.os.Build

object BuildUtils {

    /**
     * Set once the user has refused the permission prompt; the apply dialogs then follow up with
     * the confirm dialog that leads to the app's settings.
     */
    @JvmField
    var flag = false

    @JvmStatic
    fun setFlag(flag: Boolean) {
        this.flag = flag
    }

    /**
     * The phone state has to be asked for only where it is a runtime permission, from API 23;
     * below that the install grants it.
     */
    @JvmStatic
    fun isPhoneStateRequired(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
    }
}
