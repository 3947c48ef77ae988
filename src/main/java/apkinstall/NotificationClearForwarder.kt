/*
 * Passes each message-manager callback's intent to ApkInstaller.onActionEvent, ignoring the
 * context.
 */
package apkinstall

import android.content.Context
import android.content.Intent

class NotificationClearForwarder(
    private val receiver: ApkInstaller,
) : ((Context, Intent) -> Unit) {

    override fun invoke(context: Context, intent: Intent) {
        receiver.onActionEvent(intent)
    }
}
