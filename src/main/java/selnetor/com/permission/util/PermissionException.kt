package selnetor.com.permission.util

import android.util.Log

class PermissionException(message: String) : RuntimeException(message) {

    companion object {
        /**
         * A request without permissions is a caller's mistake: it is logged with its stack, so the
         * caller can be found, and the request ends without a callback.
         */
        fun emptyPermissions() {
            Log.e("AndPermission", "No permission was set.", PermissionException("Please enter at least one permission."))
        }
    }
}
