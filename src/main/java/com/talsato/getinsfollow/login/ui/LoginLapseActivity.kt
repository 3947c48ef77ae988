/*
 * Shown when a login session ends. It reads logout_type from the intent, records the relogin flag,
 * and shows a dialog that cannot be dismissed without pressing OK; OK opens LoginActivity in a
 * new, cleared task. Type 0, also the default when the extra is missing, clears the saved account
 * and uses the "again login" texts. Any other value keeps the account and uses the "login invalid"
 * texts.
 */
package com.talsato.getinsfollow.login.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.WindowManager
import com.talsato.getinsfollow.R
import app.dialog.ConfirmDialog
import app.dialog.setSure
import account.AccountHolder.UserDataInstance
import app.ui.StatusBarUtil

class LoginLapseActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val type = intent.getIntExtra("logout_type", 0)
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set, and translucency cleared, for the
        // transparent statusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = Color.TRANSPARENT
        StatusBarUtil.setDarkStatusBar(this)
        if (type == 0) {
            // An empty saved account fails LoginActivity's prefill check, so its email field
            // starts blank.
            UserDataInstance.getInstance().saveAccount("")
        }
        // The relogin flag is true only for type 0.
        UserDataInstance.getInstance().setRelogin(type == 0)
        val dialog = ConfirmDialog(this)
        dialog.setTitleRes(
            if (type == 0) R.string.again_login_title else R.string.login_invalid_title)
        dialog.setDescription(
            if (type == 0) R.string.again_login_desc else R.string.login_invalid_desc)
        dialog.setSure(R.string.ok) {
            it.dismiss()
            val intent = Intent(this, LoginActivity::class.java)
            // CLEAR_TASK together with NEW_TASK removes every existing activity in the task,
            // including this one, so Back cannot return to the ended session.
            intent.flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(intent)
        }
        dialog.setCancelable(false)
        dialog.show()
    }
}
