// The first version of SplitActivityInstaller, with Play Core's SplitCompat.installActivity
// inlined. Left out of the build (library internals; the app ships no split APKs); the compiled
// class is SplitActivityInstaller.kt beside this file.
package app.ui2

import android.app.Activity
import android.os.StrictMode
import android.util.Log
import com.syretor.android.framework.uix.permission.Permission
import dialog.SettingsDialogConfig.SettingsDialogBuilder
import java.io.File

class SplitActivityInstaller : PermissionHost {
    var activity: Activity? = null

    val permissionCallbacks = PermissionCallbacks()

    fun installActivity(activity: Activity){
        this.activity = activity

        // Fails fast with IllegalStateException when no instance is available, so nothing below
        // runs without it.
        val compat = k8.a_2.d.get()?:throw IllegalStateException(
            "SplitCompat.installActivity can only be called if SplitCompat.install is first called at startup on application context.")

        val core = compat.c
        val installedSplits: MutableSet<String>
        // Copies the set under its own lock, so the loop iterates a snapshot and that lock is not
        // held during disk work.
        synchronized(compat.b) { installedSplits = HashSet(compat.b) }
        synchronized(core) {
            // The current policy is saved before loosening it; if reading it fails, mode stays
            // null and nothing is restored.
            var mode: StrictMode.ThreadPolicy? = null
            try {
                mode = StrictMode.getThreadPolicy()
                try {
                    StrictMode.allowThreadDiskReads()
                    StrictMode.allowThreadDiskWrites()
                } catch (ignored: Exception) {
                }
            } catch (ignored: Exception) {
            }
            try {
                val splitApkPaths = java.util.HashSet<File>()
                for (split in installedSplits) {
                    splitApkPaths.add(core.a.d(split))
                }
                // Any failure while building paths or installing is logged and swallowed, so this
                // method still returns normally.
                k8.b_2.a(activity, splitApkPaths)
            } catch (ex: Exception) {
                Log.e("SplitCompat", "Error installing additional splits", ex)
            } finally {
                // Runs on every path, so disk access stays allowed only for this block.
                if (mode != null) {
                    StrictMode.setThreadPolicy(mode)
                }
            }
        }
    }

    override fun onPermissionRequest(requestCode: Int, builder: SettingsDialogBuilder) {

    }

    override fun onPermissionResult(requestCode: Int, result: MutableMap<String, Boolean>) {

    }

    /**
     * Forwards results only when the activity implements PermissionHost; before installActivity,
     * activity is null and events are dropped.
     */
    inner class PermissionCallbacks: Permission.ResultCallback{
        override fun onSettingsDialogShow(requestCode: Int, builder: SettingsDialogBuilder) {
            val act = activity
            if(act is PermissionHost){
                act.onPermissionRequest(requestCode, builder)
            }
        }

        override fun onResult(requestCode: Int, result: MutableMap<String, Boolean>) {
            val act = activity
            if(act is PermissionHost){
                act.onPermissionResult(requestCode, result)
            }
        }
    }
}
