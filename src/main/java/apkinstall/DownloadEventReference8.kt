package apkinstall

import android.content.Context
import android.content.Intent

internal data class DownloadEventReference8(private val receiver: UpdateDialog) : Function2<Context, Intent, Unit> {

    /**
     * Forwards a download event to onDownloadEvent for the bound dialog.
     */
    override fun invoke(p1: Context, p2: Intent) {
        UpdateDialog.onDownloadEvent(receiver, p1, p2)
    }
}
