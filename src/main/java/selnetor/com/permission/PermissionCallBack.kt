package selnetor.com.permission

/**
 * Outcome of a permission request.
 */
interface PermissionCallBack {

    fun onGranted(permissions: List<String>)

    fun onDenied(permissions: List<String>)

    /**
     * Called with the permissions the user refused before; true stops the request and reports
     * them denied, false goes on to the system prompt.
     */
    fun onShowRationale(permissions: List<String>): Boolean
}
