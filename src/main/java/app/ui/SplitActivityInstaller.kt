package app.ui

import android.app.Activity
import com.syretor.android.framework.uix.permission.Permission
import pub.devrel.easypermissions.AppSettingsDialog.Builder as SettingsDialogBuilder

/** Stand-in: Play Core's SplitCompat can't run here, so installActivity only keeps the activity for the permission callbacks. */
class SplitActivityInstaller : PermissionHost {
    var activity: Activity? = null

    val permissionCallbacks = PermissionCallbacks()

    fun installActivity(activity: Activity){
        this.activity = activity
        // Play Core's SplitCompat.installActivity ran here; the app ships no split APKs, so there
        // is nothing to add to the activity.
    }

    /**
     * Called from the activity's onDestroy; later permission events are dropped.
     */
    fun onDestroy() {
        activity = null
    }

    override fun configureBuilder(requestCode: Int, builder: SettingsDialogBuilder) {

    }

    override fun onPermissionsResult(requestCode: Int, result: Map<String, Boolean>) {

    }

    /**
     * Forwards results only when the activity implements PermissionHost; before installActivity,
     * activity is null and events are dropped.
     */
    inner class PermissionCallbacks: Permission.ResultCallback(){
        override fun onSettingsDialogShow(requestCode: Int, builder: SettingsDialogBuilder) {
            val act = activity
            if(act is PermissionHost){
                act.configureBuilder(requestCode, builder)
            }
        }

        override fun onResult(requestCode: Int, result: Map<String, Boolean>) {
            val act = activity
            if(act is PermissionHost){
                act.onPermissionsResult(requestCode, result)
            }
        }
    }
}
