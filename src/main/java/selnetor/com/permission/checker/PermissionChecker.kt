package selnetor.com.permission.checker

import android.content.Context

interface PermissionChecker {

    fun hasPermission(context: Context, permission: String): Boolean
}
