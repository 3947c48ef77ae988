/*
 * Starts one permission request. If every permission is already granted, it reports all of them as
 * true at once. Otherwise it parks the callback under a fresh token and opens the Permission
 * activity with the request in its extras. If the activity can't be started, it removes the parked
 * callback and reports each permission's current state instead.
 */
package com.syretor.android.framework.uix.permission

import android.content.Context
import android.content.Intent
import java.util.LinkedHashMap

class PermissionRequestTask(
    private val permissions: Array<String>,
    private val callback: Permission.ResultCallback,
    private val requestCode: Int,
    private val context: Context,
    private val rationale: String
) : Function0<Unit> {
    override fun invoke() {
        if (permissions.all { Permission.hasPermissions(context, it) }) {
            val result = LinkedHashMap<String, Boolean>()
            for (permission in permissions) result[permission] = true
            callback.onResult(requestCode, result)
        } else {
            val key = synchronized(Permission.Companion) {
                // The counter wraps to 0 before it could overflow, so the next token is "1".
                // Example: a counter of 5 gives key "6".
                if (Permission.requestCounter == Long.MAX_VALUE) Permission.requestCounter = 0L
                (++Permission.requestCounter).toString()
            }
            try {
                // Stored before startActivity, so the activity finds the callback when it reads
                // the token.
                Permission.pendingCallbacks[key] = callback
                val intent = Intent(context, Permission::class.java)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                intent.putExtra("key_permissions", permissions)
                intent.putExtra("key_rationale", rationale)
                intent.putExtra("key_callback_token", key)
                intent.putExtra("key_request_code", requestCode)
                context.startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
                Permission.pendingCallbacks.remove(key)
                val result = LinkedHashMap<String, Boolean>()
                for (permission in permissions) result[permission] = Permission.hasPermissions(context, permission)
                callback.onResult(requestCode, result)
            }
        }
    }
}
