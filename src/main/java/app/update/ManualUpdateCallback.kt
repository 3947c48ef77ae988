package app.update

import android.app.Activity
import app.data.AppUpdate

/**
 * Answer of a manual update check: hands the available update (or null) to the update dialog.
 */
class ManualUpdateCallback(
    private val updateManager: UpdateManager,
    private val activity: Activity,
    private val autoCheck: Boolean,
    private val onResult: (Int) -> Unit
) : (AppUpdate?) -> Unit {
    /**
     * A null update is still passed on, and checkUpdate then reports -1 through onResult.
     */
    override fun invoke(update: AppUpdate?) {
        updateManager.checkUpdate(activity, update, autoCheck, onResult)
    }
}
