package selnetor.com.permission.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle

/**
 * Shows the system permission prompt for a request and tells its listener when the user answered;
 * the listener checks the grants again itself.
 */
class PermissionActivity : Activity() {

    interface RequestListener {
        fun onRequestCallback()
    }

    companion object {
        private const val KEY_PERMISSIONS = "KEY_PERMISSIONS"
        private const val REQUEST_CODE = 1

        /** One prompt at a time: the listener can't travel in the intent. */
        private var requestListener: RequestListener? = null

        fun requestPermission(context: Context, permissions: Array<String>, listener: RequestListener) {
            requestListener = listener
            val intent = Intent(context, PermissionActivity::class.java)
            intent.putExtra(KEY_PERMISSIONS, permissions)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val permissions = intent.getStringArrayExtra(KEY_PERMISSIONS)
        if (permissions == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            onAnswered()
            return
        }
        requestPermissions(permissions, REQUEST_CODE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        onAnswered()
    }

    private fun onAnswered() {
        requestListener?.onRequestCallback()
        requestListener = null
        finish()
    }
}
