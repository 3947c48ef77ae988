/*
 * Shows an update dialog built from an UpdateConfig and moves through three download states. The
 * update button either asks an outside downloader for the APK by broadcast or, once the file
 * exists, broadcasts an install request. Download progress returns through SyretorMessageManager
 * callbacks, which are registered on the first click and feed onDownloadEvent. That method filters
 * events by config tag, rewrites the button text and reports numbered states to the
 * InstallDialogHost. Instances come only from create, which shows the dialog at once, so onCreate
 * has initialized updateButton before show reads it.
 */
package apkinstall

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.syretor.android.framework.message.SyretorMessageManager
import com.talsato.getinsfollow.R
import java.io.File

/**
 * Dialog that offers an app update, downloads the APK and requests its installation.
 * State changes and download progress are reported to the optional [InstallDialogHost] of the config.
 */
class UpdateDialog private constructor(context: Context, internal val config: UpdateConfig, themeResId: Int) : AlertDialog(context, themeResId) {

    /**
     * Holds the context's own metrics from before onCreate replaces them with the system values.
     */
    internal var density = 0f
    internal var scaledDensity = 0f
    internal var densityDpi = 0
    private lateinit var updateButton: View

    // 0 = not downloaded, 1 = downloading, 2 = downloaded
    internal var downloadState = 0
    /**
     * Last percent written to the button; starting at -1 makes the first progress event, even at
     * 0%, rewrite the text.
     */
    private var progress = -1
    /**
     * The tag extra lets onDownloadEvent, and any receiver of these broadcasts, tell this dialog's
     * events from those of dialogs with other tags.
     */
    internal fun newTagIntent(action: String) = Intent(action).apply {
        putExtra("tag", config.tag)
    }

    @SuppressLint("NewApi")
    private fun requestInstall() {
        SyretorMessageManager.sendBroadcast(newTagIntent("com.syretor.android.framework.uix.apkinstall.APK_INSTALL"))
        // The result is null when there is no listener, so the dialog stays open unless a listener
        // exists and returns true.
        val canceled = config.listener?.shouldDismiss()
        if (canceled != null && canceled)
            dismiss()
    }

    /**
     * Called when the dialog is starting.
     * @param savedInstanceState If this dialog is being reinitialized after
     *     previously being shut down then this Bundle contains the data it most
     *     recently supplied in onSaveInstanceState(Bundle). Note: Otherwise it is null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Remember the context's display metrics and replace them with the system ones
        context.resources.displayMetrics.let {
            val displayMetrics = Resources.getSystem().displayMetrics
            density = it.density
            scaledDensity = it.scaledDensity
            densityDpi = it.densityDpi
            it.density = displayMetrics.density
            it.scaledDensity = displayMetrics.scaledDensity
            it.densityDpi = displayMetrics.densityDpi
        }
        setContentView(config.layoutResId)
        findViewById<TextView>(R.id.fuix_app_update_title)?.text = config.title
        findViewById<TextView>(R.id.fuix_app_update_desc)?.text = config.description
        findViewById<TextView>(R.id.fuix_app_update_what_is_new)?.text = config.whatsNew
        // The close button is optional; without it, the only way to close the dialog is
        // cancelling, which is possible only when no listener is set.
        val closeButton = findViewById<View>(R.id.fuix_app_update_close_button)
        if (closeButton is TextView)
            closeButton.text = config.closeText
        // Tells listener.onClose and updateListener (as BUTTON_NEGATIVE) before dismissing.
        closeButton?.setOnClickListener {
            config.listener?.onClose(this)
            config.updateListener?.onUpdate(this, config, DialogInterface.BUTTON_NEGATIVE)
            dismiss()
        }
        // The layout must contain this button; a missing view throws NullPointerException.
        updateButton = findViewById<View>(R.id.fuix_app_update_update_button)!!
        // An APK already at apkPath starts the dialog in the downloaded state, so the first click
        // asks for installation instead of a download.
        downloadState = if (File(config.apkPath).exists()) 2 else 0
        if (updateButton is TextView)
            if (downloadState != 0) {
                // An empty completedText falls back to updateText; the completed-event handler
                // uses the same rule.
                if (config.completedText.isEmpty())
                    (updateButton as TextView).text = config.updateText
                else (updateButton as TextView).text = config.completedText
            } else {
                (updateButton as TextView).text = config.updateText
            }
        // In state 1 (downloading) a click only notifies listener.onUpdate.
        updateButton.setOnClickListener {
            config.listener?.onUpdate(this)
            when (downloadState) {
                0 -> {
                    config.updateListener?.onUpdate(this, config, DialogInterface.BUTTON_POSITIVE)
                    // Set before the broadcast so further clicks while waiting for DOWNLOAD_START
                    // do not register the callbacks again.
                    downloadState = 1
                    // After an error resets the state to 0, a further click adds these four
                    // callbacks again. They are equal to the ones DialogDismissListener removes.
                    SyretorMessageManager.addCallback("com.syretor.android.framework.uix.apkinstall.DOWNLOAD_START", DownloadStartForwarder(this))
                    SyretorMessageManager.addCallback("com.syretor.android.framework.uix.apkinstall.DOWNLOAD_PROGRESS", DownloadProgressForwarder(this))
                    SyretorMessageManager.addCallback("com.syretor.android.framework.uix.apkinstall.DOWNLOAD_COMPLETED", DownloadCompletedForwarder(this))
                    SyretorMessageManager.addCallback("com.syretor.android.framework.uix.apkinstall.DOWNLOAD_ERROR", DownloadErrorForwarder(this))
                    SyretorMessageManager.sendBroadcast(newTagIntent("com.syretor.android.framework.uix.apkinstall.DOWNLOAD_APK"))
                }
                2 -> requestInstall()
            }
        }
        setCanceledOnTouchOutside(config.cancelableOnTouchOutside)
        // With a host listener the dialog ignores cancel, and Back goes to DialogKeyListener
        // instead.
        if (config.listener == null) {
            setCancelable(true)
        } else {
            setCancelable(false)
            setOnKeyListener(DialogKeyListener(config.listener!!, this))
        }
        setOnDismissListener(DialogDismissListener(this))
    }

    // Listener states: 1 = ready to download, 2 = downloading, 3 = download error, 4 = download completed
    override fun show() {
        // On the first show, super.show runs onCreate, which sets updateButton before it is
        // clicked below.
        super.show()
        config.listener?.onShow(this)
        if (config.autoDownload)
            // The simulated click starts a download in state 0 or asks for installation in state
            // 2; no onStateChanged is sent here, and DOWNLOAD_START later reports 2.
            updateButton.performClick()
        else config.listener?.run {
            // Any nonzero download state reports 4, download completed.
            if (downloadState == 0) onStateChanged(this@UpdateDialog, 1)
            else onStateChanged(this@UpdateDialog, 4)
        }
    }

    companion object {

        @SuppressLint("NewApi")
        fun create(context: Context, config: UpdateConfig): UpdateDialog? {
            // Returns null for a finishing or destroyed Activity so no window is added to it;
            // other contexts skip the check.
            if (context is Activity)
                if (context.isFinishing || context.isDestroyed)
                    return null
            val dialog = UpdateDialog(context, config, config.themeResId)
            dialog.show()
            return dialog
        }

        internal fun onDownloadEvent(dialog: UpdateDialog, context: Context, intent: Intent) {
            // Events carrying another tag, or no tag, are dropped without any effect.
            if (intent.getStringExtra("tag") == dialog.config.tag) {
                when (intent.action) {
                    "com.syretor.android.framework.uix.apkinstall.DOWNLOAD_START" -> {
                        dialog.downloadState = 1
                        dialog.updateButton.let {
                            if (it is TextView)
                                // The button shows 0% until the first progress event.
                                it.text = "0%"
                        }
                        dialog.config.listener?.onStateChanged(dialog, 2)
                    }
                    "com.syretor.android.framework.uix.apkinstall.DOWNLOAD_PROGRESS" -> {
                        val current = intent.getLongExtra("current", 0)
                        val total = intent.getLongExtra("total", 0)
                        // A zero total returns before dividing by it, and onProgress is not called
                        // for that event.
                        if (total == 0L) return
                        // Multiplying before dividing keeps integer precision: current 512 and
                        // total 2048 give 51200 / 2048 = 25.
                        val progress = (current * 100 / total).toInt()
                        // The text changes only when the whole percent changes, while onProgress
                        // receives every event.
                        if (dialog.progress != progress) {
                            dialog.progress = progress
                            dialog.updateButton.let {
                                if (it is TextView)
                                    it.text = "$progress%"
                            }
                        }
                        dialog.config.listener?.onProgress(dialog, current, total)
                    }
                    "com.syretor.android.framework.uix.apkinstall.DOWNLOAD_COMPLETED" -> {
                        // State 2 makes the next click call requestInstall.
                        dialog.downloadState = 2
                        dialog.updateButton.let {
                            if (it is TextView)
                                if (dialog.config.completedText.isEmpty())
                                    it.text = dialog.config.updateText
                                else it.text = dialog.config.completedText
                        }
                        dialog.config.listener?.onStateChanged(dialog, 4)
                        // With autoInstall, installation is requested without a click, and the
                        // listener may dismiss the dialog.
                        if (dialog.config.autoInstall)
                            dialog.requestInstall()
                    }
                    "com.syretor.android.framework.uix.apkinstall.DOWNLOAD_ERROR" -> {
                        // Back in state 0, the next click registers the callbacks and broadcasts
                        // DOWNLOAD_APK again; the button shows retryText, or updateText when
                        // retryText is empty.
                        dialog.downloadState = 0
                        dialog.updateButton.let {
                            if (it is TextView)
                                if (dialog.config.retryText.isEmpty())
                                    it.text = dialog.config.updateText
                                else it.text = dialog.config.retryText
                        }
                        dialog.config.listener?.onStateChanged(dialog, 3)
                    }
                }
            }
        }
    }
}
