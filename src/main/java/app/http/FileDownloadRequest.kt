/*
 * Streams a successful HTTP response body into mDownloadFile and reports progress to a
 * DownloadCallback. parseResponse builds a ResponseResult and lets it feed the body stream to a
 * writing action. It turns that result into an error on a size mismatch or an exception, then
 * delivers the file or the error unless simulating. mDownloadFile must be assigned before
 * parseResponse runs.
 */
package app.http

import app.dump.copyStreamWithHandler
import http.ApiResponse
import okhttp3.Response as HttpResponse
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import callbacks.DownloadCallback
import result.ResponseResult

class FileDownloadRequest(url: String) : BaseRequest<DownloadCallback, File>(url, "DOWNLOAD") {

    lateinit var mDownloadFile: File

    override fun parseResponse(response: HttpResponse, simulate: Boolean): ApiResponse {
        var result: ResponseResult

        // Progress is reported only when not simulating, and only to a listener that is a
        // DownloadCallback.
        val progress: ((Long, Long) -> Unit)? = if (simulate) null else ({ current: Long, total: Long ->
            listener?.let { if (it is DownloadCallback) it.onProgress(current, total) }
        })

        // Runs at most once; the first break is an early exit for unsuccessful responses.
        while (true) {
            if (!response.isSuccessful) {
                result = ResponseResult(response)
                break
            }
            // -1 when the body is missing or its length is unknown, which also turns off the size
            // check below.
            val total = response.body?.contentLength() ?: -1L
            result = ResponseResult(response)
            mDownloadFile.parentFile?.mkdirs()

            var output: FileOutputStream? = null
            try {
                val action = { inputStream: InputStream? ->
                    if (inputStream != null) {
                        // Opened only when a stream is supplied, with append false so an existing
                        // file at that path is truncated; kept in output so finally can close it.
                        val out = FileOutputStream(mDownloadFile, false)
                        output = out
                        // Running byte count; chunks of 8192 and 1808 bytes with a total of 10000
                        // report (8192, 10000) then (10000, 10000).
                        var sum = 0L
                        val writeChunk = { bytes: ByteArray, length: Int ->
                            out.write(bytes, 0, length)
                            sum += length
                            if (progress != null) progress(sum, total)
                        }
                        inputStream.copyStreamWithHandler(handler = writeChunk)
                    }
                }
                result.process(action)
                if (total >= 0 && downloadSizeMismatch(total)) { // downloaded size does not match the content length
                    mDownloadFile.delete()
                    result = ResponseResult("File length error", response)
                }
            } catch (e: Exception) {
                // Any exception from writing or processing removes the partial file and becomes an
                // error result that carries the exception.
                mDownloadFile.delete()
                result = ResponseResult(e, response)
            } finally {
                // Flushes, forces the data to disk with fd.sync, then closes; errors here are
                // ignored so they cannot replace the result.
                output?.let {
                    try {
                        it.flush()
                        it.fd.sync()
                        it.close()
                    } catch (e: Exception) {
                    }
                }
            }
            break
        }
        if (!simulate) {
            // On success the listener receives the downloaded File, not the ResponseResult.
            if (result.isSuccess) deliverResult(mDownloadFile) else deliverError(result)
        }

        return result
    }

    private fun downloadSizeMismatch(total: Long): Boolean = mDownloadFile.length() != total
}
