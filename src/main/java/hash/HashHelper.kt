package hash

import java.io.InputStream
import java.security.MessageDigest
import java.util.Locale

/**
 * MD5 digests as hex text; upperCase picks the case of the hex digits.
 */
object HashHelper {
    fun hash(text: String, upperCase: Boolean): String {
        // Kotlin's toByteArray encodes as UTF-8. 16 digest bytes give 32 hex digits.
        return toHex(MessageDigest.getInstance("MD5").digest(text.toByteArray()), upperCase)
    }

    /**
     * Reads the stream to its end; the caller closes it.
     */
    fun md5(stream: InputStream, upperCase: Boolean): String {
        val digest = MessageDigest.getInstance("MD5")
        // The stream is read in 8 KiB chunks, so a large stream is never held whole.
        val buffer = ByteArray(8192)
        while (true) {
            val len = stream.read(buffer)
            if (len == -1) break
            digest.update(buffer, 0, len)
        }
        return toHex(digest.digest(), upperCase)
    }

    private fun toHex(bytes: ByteArray, upperCase: Boolean): String {
        // A byte formats as two digits, e.g. 0x0f as "0f" and -1 as "ff".
        val hex = bytes.joinToString("") { "%02x".format(it) }
        // A fixed locale keeps the result independent of the device language.
        return if (upperCase) hex.uppercase(Locale.US) else hex
    }
}
