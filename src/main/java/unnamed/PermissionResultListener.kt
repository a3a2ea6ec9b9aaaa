/*
 * Callback for runtime-permission results, delivered by
 * RequestCodeRegistry.dispatchPermissionResult.
 */
package unnamed

interface PermissionResultListener : ResultCallback4 {
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray)
}
