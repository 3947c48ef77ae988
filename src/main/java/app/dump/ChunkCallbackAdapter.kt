/*
 * Wraps a chunk callback so each call runs it, then returns true.
 */
package app.dump

class ChunkCallbackAdapter(val callback: (buffer: ByteArray, bytesRead: Int) -> Unit) :
    (ByteArray, Int) -> Boolean {
    override fun invoke(buffer: ByteArray, bytesRead: Int): Boolean {
        callback(buffer, bytesRead)
        return true
    }
}
