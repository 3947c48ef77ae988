/*
 * Stream and file helpers: one pushes each chunk read from a stream into a callback and returns
 * the stream, the other scans a text file through LineFinder until a line yields a non-null
 * result, sending read errors to a callback.
 */
package app.dump

import java.io.File
import java.io.InputStream
import java.nio.charset.Charset
import kotlin.jvm.internal.Ref

fun InputStream.copyStreamWithHandler(
    bufferSize: Int = DEFAULT_BUFFER_SIZE,
    handler: (ByteArray, Int) -> Unit
): InputStream {
    val buffer = ByteArray(bufferSize)
    var bytesRead : Int

    while (read(buffer).also { bytesRead = it } != -1) {
        // Only the first bytesRead bytes are valid, and the same buffer is overwritten on the next
        // read.
        handler(buffer, bytesRead)
    }

    return this
}

fun File.readFirstMatchingLine(
    charset: Charset = Charsets.UTF_8,
    exception: (Throwable) -> Unit = NoOpErrorHandler,
    handler: (String) -> String?
): String? {
    val result = Ref.ObjectRef<String>()
    val finder = LineFinder(result, handler)

    try {
        bufferedReader(charset).use { reader ->
            var line : String
            do {
                line = reader.readLine() ?: break
            } while (finder(line))
        }
    } catch (t: Throwable) {
        exception(t)
    }

    return result.element
}
