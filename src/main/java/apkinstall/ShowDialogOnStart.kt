/*
 * Posted to the main thread by start() to create the update dialog with the installer's context.
 */
package apkinstall

class ShowDialogOnStart(
    private val installer: ApkInstaller,
    private val updateInfo: UpdateConfig,
) : (() -> Unit) {

    override fun invoke() {
        val context = installer.context
        UpdateDialog.create(context, updateInfo)
    }
}
