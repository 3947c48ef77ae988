package callbacks

import java.io.File

interface DownloadCallback : RequestBody<File> {
    fun onProgress(currentBytes: Long, totalBytes: Long)
}
