/*
 * Writes the first bytesRead bytes of each chunk to the output.
 */
package app.dump

import java.io.FileOutputStream

class StreamWriter(val output: FileOutputStream) : (ByteArray, Int) -> Unit {
    override fun invoke(buffer: ByteArray, bytesRead: Int) { output.write(buffer, 0, bytesRead) }
}
