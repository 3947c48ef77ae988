/*
 * Download listener: the File on success, plus byte-count progress updates.
 */
package callbacks

import java.io.File

interface DownloadCallback : RequestListener<File> {
    fun onProgress(currentBytes: Long, totalBytes: Long)
}
