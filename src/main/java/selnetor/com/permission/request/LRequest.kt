/*
 * Checks a set of permissions once with a StrictChecker and reports the outcome to a callback,
 * without asking the user for anything. The setters store the permission array and callback and
 * return the same object, so they can be chained before execute or getDeniedPermissions. Both of
 * those read the stored array, so setPermissions must run first. An unset or empty array is handed
 * to PermissionException.emptyPermissions instead of being checked.
 */
package selnetor.com.permission.request

import android.util.Log
import selnetor.com.permission.PermissionCallBack
import selnetor.com.permission.checker.StrictChecker
import selnetor.com.permission.source.Source
import selnetor.com.permission.util.PermissionException
import java.util.Arrays

internal class LRequest(private var source: Source) : RequestInterface {

    private var permissions: Array<out String>? = null

    private var callback: PermissionCallBack? = null

    private val checker = StrictChecker()

    override fun setPermissions(vararg permissions: String): RequestInterface {
        this.permissions = permissions
        return this
    }

    override fun setCallback(callback: PermissionCallBack): RequestInterface {
        this.callback = callback
        return this
    }

    override fun execute() {
        // When any permission is missing, only the missing ones go to onDenied; otherwise
        // onGranted gets the full list. For example, CAMERA and RECORD_AUDIO with only CAMERA
        // missing yields onDenied([CAMERA]).
        permissions?.takeIf {
            it.isNotEmpty()
        }?.let {
            val deniedPermissions = findDeniedPermissions()
            if (deniedPermissions.isEmpty()) {
                notifyGranted()
            } else {
                notifyDenied(deniedPermissions)
            }
        } ?: PermissionException.emptyPermissions()
    }

    private fun notifyGranted() {
        val permission = Arrays.asList(*permissions!!)

        // If onGranted throws, the error is logged and the same full list is passed to onDenied,
        // so the callback still hears one result.
        try {
            callback?.onGranted(permission)
        } catch (e: Exception) {
            Log.e("AndPermission", "Please check the onGranted() method body for bugs.", e)
            callback?.onDenied(permission)
        }
    }

    private fun notifyDenied(deniedPermissions: List<String>) {
        callback?.onDenied(deniedPermissions)
    }

    override fun getDeniedPermissions(): List<String> {
        permissions?.takeIf {
            it.isNotEmpty()
        }?.let {
            return findDeniedPermissions()
        }
        PermissionException.emptyPermissions()
        return arrayListOf()
    }

    /**
     * Relies on callers having checked that permissions is set and non-empty, which is why it uses
     * !!. Input order is kept, and each entry, duplicates included, is checked on its own.
     */
    internal fun findDeniedPermissions(): List<String> {
        val deniedPermissions = mutableListOf<String>()
        permissions!!.forEach {
            if (!checker.hasPermission(source.resolveContext(), it)) {
                deniedPermissions.add(it)
            }
        }
        return deniedPermissions
    }
}
