/*
 * Screen that shows the installed version and runs a manual update check when its row is tapped.
 * onCreate fills in the title and version text, and onClick shows a loading dialog, then asks the
 * config service for an update through a ManualUpdateCallback. The callback closes the dialog and
 * shows a toast for the no-update and failure results.
 */
package com.talsato.getinsfollow.hashtag.activity

import android.os.Bundle
import android.view.View
import android.widget.Toast
import app.dialog.LoadingDialog
import app.update.ManualUpdateCallback
import app.update.UpdateManager
import account.ServerLocator
import com.talsato.getinsfollow.R
import com.talsato.getinsfollow.databinding.ActivityAboutBinding
import com.talsato.getinsfollow.framwork.activity.BaseActivity

class AboutActivity : BaseActivity<ActivityAboutBinding>(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Title
        header.setTitle(R.string.about)
        header.showBackButton(R.drawable.top_back_icon)

        // Version
        val version = try {
            // Any lookup failure falls back to the literal "unknown", so the version line is
            // always filled.
            packageManager.getPackageInfo(packageName, 0).versionName
        } catch (e: Exception) {
            "unknown"
        }
        // The version name fills the placeholder in the version string resource, for example "2.1"
        // inserted into its format pattern.
        val versionContent = String.format(getString(R.string.version), version)
        viewBinding.tvVersion.text = versionContent

        // Check Update
        viewBinding.llCheckUpdate.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_check_update -> {
                // Shown before the request starts and dismissed in the callback on every result
                // code.
                val loadingDialog = LoadingDialog(this).also { it.show() }
                val updateManager = UpdateManager.instance
                ServerLocator.server.configService.checkUpdateNow(ManualUpdateCallback(updateManager, this, false) {
                    loadingDialog.dismiss()
                    // Only -1 and 1 produce a toast; any other code just closes the loading
                    // dialog.
                    when (it) {
                        -1 -> {//no update
                            Toast.makeText(this, R.string.already_latest_version, Toast.LENGTH_SHORT).show()
                        }
                        1 -> {//fail
                            Toast.makeText(this, R.string.check_update_failure_tip, Toast.LENGTH_SHORT).show()
                        }
                    }
                })
            }
        }
    }
}
