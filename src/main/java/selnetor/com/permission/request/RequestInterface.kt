/*
 * A chainable permission request: each setter returns the request, then execute runs it or
 * getDeniedPermissions queries it.
 */
package selnetor.com.permission.request

import selnetor.com.permission.PermissionCallBack

interface RequestInterface {

    fun setPermissions(vararg permissions: String): RequestInterface

    fun setCallback(callback: PermissionCallBack): RequestInterface

    fun execute()

    fun getDeniedPermissions(): List<String>
}
