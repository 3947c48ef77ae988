package app.dump

import java.io.File
import java.io.FileOutputStream
import java.io.InputStream

object FileCopyUtils {
    @JvmStatic
    fun copyStreamToFile(stream: InputStream, file: File, ignoreErrors: Boolean): Boolean {
        // If an old file cannot be deleted, the result is false even when ignoreErrors is false.
        if (file.exists()) {
            if (!file.delete())
                return false
        }
        // Any failure while copying is rethrown unless ignoreErrors is set, in which case false is
        // returned.
        return runCatching {
            file.parentFile?.mkdirs() // create missing parent directories

            // `use` closes the stream after completion, also when an exception occurs
            FileOutputStream(file, false).use { output ->
                stream.copyStreamWithHandler(handler = StreamWriter(output))
                // Buffered bytes are flushed before sync so that they reach the file descriptor.
                output.flush()
                output.fd.sync()       // force the written data to the storage device
            }
            true
        }.getOrElse { if (!ignoreErrors) throw it else false }
    }
}
