package app.storage

import com.syretor.android.framework.SyretorApplication
import java.io.File

/**
 * Where the app keeps its files: logs, feedback images and downloads live under the app's files
 * directory.
 */
object AppStorage {

    fun getRootDir(): File = SyretorApplication.getContext().filesDir

    /**
     * Downloads share the root directory, with no subdirectory.
     */
    fun getDownloadDir(): File = getRootDir()
}
