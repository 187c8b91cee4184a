package selnetor.com.permission.checker

import android.content.Context

/**
 * Granted only when both the system and a try of the resource agree.
 */
class DoubleChecker : PermissionChecker {

    private val standardChecker = StandardChecker()

    private val strictChecker = StrictChecker()

    override fun hasPermission(context: Context, permission: String): Boolean {
        return standardChecker.hasPermission(context, permission) && strictChecker.hasPermission(context, permission)
    }
}
