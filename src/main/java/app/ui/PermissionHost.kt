package app.ui

import pub.devrel.easypermissions.AppSettingsDialog

/**
 * Receives the events of a permission request: the settings dialog about to be shown for a
 * permanently denied permission, and the per-permission result.
 */
interface PermissionHost {
    fun configureBuilder(requestCode: Int, builder: AppSettingsDialog.Builder)

    /**
     * result maps each requested permission to whether it was granted.
     */
    fun onPermissionsResult(requestCode: Int, result: Map<String, Boolean>)
}
