/*
 * Hands every (Context, Intent) call to UpdateDialog.onDownloadEvent with its dialog; forwarders
 * for the same dialog compare equal.
 */
package apkinstall

import android.content.Context
import android.content.Intent

internal data class DownloadCompletedForwarder(private val receiver: UpdateDialog) : Function2<Context, Intent, Unit> {

    override fun invoke(context: Context, intent: Intent) {
        UpdateDialog.onDownloadEvent(receiver, context, intent)
    }
}
