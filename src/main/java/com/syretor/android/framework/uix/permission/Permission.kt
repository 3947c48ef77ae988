/*
 * Runs one permission request as its own activity through EasyPermissions. When the activity is
 * destroyed, it reports a map from each requested permission to its grant state. The caller's
 * ResultCallback is not put in the intent; it sits in the static pendingCallbacks map under a
 * token taken from the extras. restoreState takes the callback out, and onSaveInstanceState parks
 * it again while the activity may be recreated. Grant and deny events fill results, and the
 * activity finishes once every permission has an entry or the settings screen returns. onDestroy
 * then fills any gaps and calls the callback once.
 */
package com.syretor.android.framework.uix.permission

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.talsato.getinsfollow.R
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import pub.devrel.easypermissions.PermissionRequest
import pub.devrel.easypermissions.helper.PermissionHelper

class Permission : AppCompatActivity(), EasyPermissions.PermissionCallbacks, EasyPermissions.RationaleCallbacks {

    private var permissions: Array<String>? = null
    private var callback: ResultCallback? = null

    private var requestCode: Int = 0

    private var results = LinkedHashMap<String, Boolean>()
    private var callbackToken = ""
    private var rationale: String = ""

    private fun restoreState(savedInstanceState: Bundle) {
        permissions = savedInstanceState.getStringArray("key_permissions")
        rationale = savedInstanceState.getString("key_rationale", "")
        requestCode = savedInstanceState.getInt("key_request_code", 0)
        callbackToken = savedInstanceState.getString("key_callback_token", "")
        // Removing the callback means each token yields it once. It is only there again if
        // onSaveInstanceState parked it.
        // onRestoreInstanceState restores again after onCreate, which keeps the callback taken then.
        if (callback != null) return
        callback = pendingCallbacks.remove(callbackToken)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the return from the app settings screen re-reads grants. Any other result just
        // finishes and leaves the gaps to onDestroy.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            val requested = permissions
            if (requested != null) for (perm in requested) results[perm] = hasPermissions(this, perm)
        }
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On first start the extras carry the same keys that onSaveInstanceState writes, so one
        // reader covers both cases.
        restoreState(savedInstanceState ?: intent.extras!!)
        val requested = permissions
        // Without permissions there is nothing to ask, and without a callback there is no one to
        // tell, so the activity finishes at once.
        if (requested != null && requested.isNotEmpty() && callback != null) {
            val defRequest = requested.copyOf()
            val permissionHelper = PermissionHelper.newInstance(this)
            val rationaleInner = rationale
            // Pick the dialog theme matching the ratio of the app density to the system density
            val density = getResources().displayMetrics.density
            val systemMetrics = Resources.getSystem().displayMetrics
            val systemDensity = systemMetrics.density
            val themeRes: Int
            if (density != systemDensity) {
                val scale = density / systemDensity
                // Example: app density 3.0 over system density 2.0 gives 1.5, so factor 150 and
                // style DialogScreenAdaptTheme150. 2.0 over 3.0 gives 66. A style name that does
                // not exist resolves to 0 and falls back to DialogScreenAdaptTheme100.
                val factor = ((scale * 100).toInt()).coerceAtLeast(50).coerceAtMost(150)
                val name = "DialogScreenAdaptTheme$factor"
                themeRes = getResources().getIdentifier(name, "style", getPackageName()) .let { if (it > 0) it else R.style.DialogScreenAdaptTheme100 }
            } else themeRes = R.style.DialogScreenAdaptTheme100
            val rationale = rationaleInner.ifEmpty { permissionHelper.context.getString(R.string.rationale_ask) }
            val positiveButtonText = permissionHelper.context.getString(android.R.string.ok)
            val negativeButtonText = permissionHelper.context.getString(android.R.string.cancel)
            // Code 100 is only for EasyPermissions' own dispatch. The requestCode field is what
            // the callback receives.
            val request = PermissionRequest.Builder(this, 100, *defRequest)
                .setRationale(rationale)
                .setPositiveButtonText(positiveButtonText)
                .setNegativeButtonText(negativeButtonText)
                .setTheme(themeRes)
                .build()
            if (!EasyPermissions.hasPermissions(permissionHelper.context, *request.perms)) {
                val rationale = request.rationale
                val positiveButtonText = request.positiveButtonText
                val negativeButtonText = request.negativeButtonText
                val theme = request.theme
                val requestCode = request.requestCode
                val perms = request.perms
                var shouldShowRationale = false
                // The rationale dialog appears if any single permission wants one; otherwise the
                // system prompt opens directly.
                for (perm in perms) shouldShowRationale = shouldShowRationale or permissionHelper.shouldShowRequestPermissionRationale(perm)
                if (shouldShowRationale) permissionHelper.showRequestPermissionRationale(rationale, positiveButtonText, negativeButtonText, theme, requestCode, *perms)
                else permissionHelper.directRequestPermissions(requestCode, *perms)
            } else {
                val host = permissionHelper.host
                val requestCode = request.requestCode
                val perms = request.perms
                // Everything is already granted, so an all-granted result is fed to
                // EasyPermissions. That reaches onPermissionsGranted and finishes the same way a
                // real grant does.
                val grants = IntArray(perms.size).apply { indices.forEach { this[it] = PackageManager.PERMISSION_GRANTED } }
                EasyPermissions.onRequestPermissionsResult(requestCode, perms, grants, host)
            }
        } else finish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        restoreState(savedInstanceState)
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putStringArray("key_permissions", permissions)
        outState.putString("key_rationale", rationale)
        outState.putInt("key_request_code", requestCode)
        outState.putString("key_callback_token", callbackToken)
        // After this line the static map is the callback's only holder until restoreState takes it
        // back by token.
        callback?.let { pendingCallbacks[callbackToken] = it }
        callback = null
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        // On a configuration change the parked callback is left for the recreated instance.
        if (isChangingConfigurations) return super.onDestroy()
        // Filled only when no grant or deny event arrived, for example after finishing from
        // onActivityResult or onCreate.
        if (results.isEmpty()) {
            val requested = permissions
            if (requested != null) for (perm in requested) results[perm] = hasPermissions(this, perm)
        }
        // Takes a callback still parked from the last save, which also removes it from the map.
        if (callback == null) callback = pendingCallbacks.remove(callbackToken)
        callback?.onResult(requestCode, results)
        callback = null
        super.onDestroy()
    }

    abstract class ResultCallback {
        /**
         * Lets the caller adjust the settings dialog before it is shown. It receives the caller's
         * requestCode, not the code EasyPermissions uses.
         */
        open fun onSettingsDialogShow(requestCode: Int, builder: AppSettingsDialog.Builder) {}
        abstract fun onResult(requestCode: Int, result: Map<String, Boolean>)
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        val helper = PermissionHelper.newInstance(this)
        var permanentlyDenied = false
        // A denied permission that no longer wants a rationale is treated as denied for good. If
        // any is, the settings dialog opens, and its return arrives through onActivityResult.
        for (perm in perms) permanentlyDenied = permanentlyDenied or !helper.shouldShowRequestPermissionRationale(perm)
        if (permanentlyDenied) {
            val builder = AppSettingsDialog.Builder(this)
            callback?.onSettingsDialogShow(this.requestCode, builder)
            val config = builder.build()
            config.show()
        } else {
            perms.forEach { results[it] = false }
            // Example: request [A, B]. A granted and B denied give two entries, which matches the
            // array, so the activity finishes.
            if (results.size == this.permissions?.size) finish()
        }
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        perms.forEach { results[it] = true }
        if (results.size == this.permissions?.size) finish()
    }

    override fun onRationaleAccepted(requestCode: Int) {}

    override fun onRationaleDenied(requestCode: Int) {}

    companion object {
        /**
         * Written by PermissionRequestTask before it starts this activity, and read back by token
         * in restoreState and onDestroy.
         */
        val pendingCallbacks = LinkedHashMap<String, ResultCallback>()

        var requestCounter: Long = 0

        fun hasPermissions(context: Context, vararg permissions: String): Boolean {
            return EasyPermissions.hasPermissions(context, *permissions)
        }
    }
}
