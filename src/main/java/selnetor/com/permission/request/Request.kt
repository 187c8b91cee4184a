/*
 * Runs a runtime permission request. The denied permissions are first found with a
 * StandardChecker. If any should show a rationale, the callback decides whether to stop. Otherwise
 * PermissionActivity is launched with the denied permissions, and this object is passed as its
 * RequestListener. When the activity reports back through onRequestCallback, every stored
 * permission is checked again with a DoubleChecker before onGranted or onDenied fires. Permissions
 * and callback must be set before execute, and the callback must be non-null whenever a rationale
 * is needed.
 */
package selnetor.com.permission.request

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import selnetor.com.permission.PermissionCallBack
import selnetor.com.permission.activity.PermissionActivity
import selnetor.com.permission.checker.DoubleChecker
import selnetor.com.permission.checker.PermissionChecker
import selnetor.com.permission.checker.StandardChecker
import selnetor.com.permission.source.Source
import selnetor.com.permission.util.PermissionException
import selnetor.com.permission.util.ThreadWorker
import java.util.Arrays

internal class Request(private var source: Source) : PermissionActivity.RequestListener,
    RequestInterface {

    private var callback: PermissionCallBack? = null

    private var permissions: Array<out String>? = null

    private val standardChecker: StandardChecker = StandardChecker()

    private val doubleChecker: DoubleChecker = DoubleChecker()

    override fun setPermissions(vararg permissions: String): RequestInterface {
        this.permissions = permissions
        return this
    }

    override fun setCallback(callback: PermissionCallBack): RequestInterface {
        this.callback = callback
        return this
    }

    override fun execute() {
        permissions?.takeIf {
            it.isNotEmpty()
        }?.let {
            // Only permissions the standard check reports as missing are requested. If none are
            // missing, checkAndNotify still runs the stricter DoubleChecker before anyone is told
            // they were granted.
            val deniedPermissions = filterDenied(standardChecker)
            val ary = deniedPermissions.toTypedArray()
            if (deniedPermissions.isEmpty()) {
                checkAndNotify()
            } else {
                // The rationale list is a subset of the denied list. If onShowRationale returns
                // true, onDenied receives every denied permission, not only the rationale ones. If
                // it returns false, the request is launched anyway.
                val needRationale = filterNeedRationale(*ary)
                if (needRationale.isEmpty()) {
                    PermissionActivity.requestPermission(source.resolveContext(), ary, this)
                } else {
                    val shouldStop = callback!!.onShowRationale(needRationale)
                    if (shouldStop) {
                        notifyDenied(deniedPermissions)
                    } else {
                        PermissionActivity.requestPermission(source.resolveContext(), ary, this)
                    }
                }
            }
        } ?: PermissionException.emptyPermissions()
    }

    /**
     * Uses doubleChecker, the same checker as checkAndNotify, so this answer matches the final
     * verdict that execute reports.
     */
    override fun getDeniedPermissions(): List<String> {
        permissions?.takeIf {
            it.isNotEmpty()
        }?.let {
            return filterDenied(doubleChecker)
        }
        PermissionException.emptyPermissions()
        return arrayListOf()
    }


    /**
     * Keeps input order and resolves the context again for each permission. It needs permissions
     * to be non-null, which every caller checks first.
     */
    private fun filterDenied(checker: PermissionChecker): List<String> {
        val deniedPermissions = mutableListOf<String>()
        permissions!!.forEach {
            if (!checker.hasPermission(source.resolveContext(), it)) {
                deniedPermissions.add(it)
            }
        }
        return deniedPermissions
    }

    private fun notifyGranted() {
        val permission = Arrays.asList(*permissions!!)

        // If onGranted throws, the error is logged and the full list goes to onDenied, so the
        // callback still gets an outcome.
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

    private fun filterNeedRationale(vararg permission: String): List<String> {
        val lists = mutableListOf<String>()
        permission.forEach {
            if (shouldShowRationale(it)) {
                lists.add(it)
            }
        }
        return lists
    }

    /**
     * Schedules the re-check through ThreadWorker.postDelayed2 with a delay argument of 100,
     * instead of checking inside the activity's callback.
     */
    override fun onRequestCallback() {
        ThreadWorker.postDelayed2({ checkAndNotify() }, 100)
    }

    /**
     * Re-checks the whole original list, so a permission that passed the standard check but fails
     * the double check still ends in onDenied.
     */
    private fun checkAndNotify() {
        val deniedPermissions = filterDenied(doubleChecker)
        if (deniedPermissions.isEmpty()) {
            notifyGranted()
        } else {
            notifyDenied(deniedPermissions)
        }
    }

    fun shouldShowRationale(permission: String): Boolean {
        // Android 6.0 以上返回实际值
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false
        }
        // An Activity context answers directly. Any other context falls back to a reflective
        // lookup of a public method with this name on the PackageManager's runtime class.
        val context = source.resolveContext()
        if (context is Activity) {
            return context.shouldShowRequestPermissionRationale(permission)
        }
        val packageManager = source.resolveContext().packageManager
        val packageClass: Class<PackageManager> = packageManager.javaClass
        try {
            val method =
                packageClass.getMethod("shouldShowRequestPermissionRationale", String::class.java)
            if (!method.isAccessible) {
                method.isAccessible = true
            }
            return method.invoke(packageManager, permission) as Boolean
        } catch (e: Exception) {
            return false
        }
    }
}
