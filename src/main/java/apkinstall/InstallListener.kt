package apkinstall

/**
 * Result of the system install screen started by ApkInstall: true once the package was updated.
 */
interface InstallListener {
    /**
     * installed is false when the package was not updated.
     */
    fun onResult(installed: Boolean)
}
