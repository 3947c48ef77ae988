package apkinstall

/**
 * ApkInstaller's listener for the download and verification, also handed to the install screen.
 */
interface InstallCallback : InstallListener {
    fun onSuccess(apkFile: String)

    fun onStateChanged(running: Boolean)

    /**
     * errCode and errMessage describe a failed download or verification.
     */
    fun onError(errCode: Int, errMessage: String)
}
