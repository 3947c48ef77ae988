/*
 * Loads a native library once and wraps its functions for Kotlin callers. sign() sends a type and
 * the UTF-8 bytes of the content to the native encoder, hex-encodes the returned bytes and puts
 * them before the content with a dot between. dataEncode computes a JDK Mac using a key and
 * algorithm from the caller. The remaining public methods return native results unchanged.
 */
package com.talsato.getinsfollow.server.utils

import android.content.Context
import androidx.annotation.Keep
import com.talsato.getinsfollow.GetinsFollow
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import app.log.CrashLogger
import com.getkeepsafe.relinker.ReLinker

@Keep
object SignUtils {

    external fun getName(): String

    // Left-pads single-digit hex values with "0"
    internal  object HexPadder : (String) -> String {
        override fun invoke(hex: String): String {
            if (hex.length == 1) {
                return "0" + hex
            }
            return hex
        }
    }

    /**
     * Runs when the object is first accessed, before any external function here is called; if both
     * load attempts fail, the error is only logged and not rethrown.
     */
    init {
        try {
            System.loadLibrary("sign")
        } catch (e: Throwable) {
            // Fall back to ReLinker, which unpacks the library from the APK
            try {
                val context: Context = GetinsFollow.getContext()
                ReLinker.loadLibrary(context, "sign", null, null)
            } catch (e: Throwable) {
                e.printStackTrace()
                CrashLogger.logThrowable(e)
            }
        }
    }


    private fun byte2HexString(b: ByteArray): String {
        // Masking with 255 maps each signed byte into 0..255, so byte -1 gives "ff", not
        // "ffffffff"; byte 10 gives "a", which HexPadder turns into "0a".
        val hexResult = b.map { Integer.toHexString((255).and(it.toInt())) }
        return hexResult.joinToString("", transform = HexPadder)
    }

    private fun encode(type: Int, data: String): String {
        // A null result from the native encoder makes the signature an empty string.
        val data = nativeDataEncode(type, data.toByteArray(charset = Charsets.UTF_8)) ?: return ""
        return byte2HexString(data)
    }

    fun sign(type: Int, content: String): String {
        val sign = encode(type, content)
        // For example, signature "ab12" and content "x=1" give "ab12.x=1"; an empty signature
        // gives ".x=1".
        return String.format("%s.%s", sign, content)
    }

    fun getDatabaseCipherAlgorithm(): String {
        return b()
    }

    fun getDatabasePassword(): String {
        return a()
    }

    fun getDatabaseDecodeIVParameter(): ByteArray {
        return c().toByteArray()
    }

    /**
     * Returns null when the algorithm is unknown or the key is rejected; an empty key makes
     * SecretKeySpec throw IllegalArgumentException.
     */
    fun dataEncode(key: ByteArray, algorithm: String, data: ByteArray): ByteArray? {
        return try {
            val mac = Mac.getInstance(algorithm)
            mac.init(SecretKeySpec(key,algorithm))
            return mac.doFinal(data)
        } catch (e: Exception) {
            e.printStackTrace()
            CrashLogger.logThrowable(e)
            null
        }
    }

    private external fun a(): String
    private external fun b(): String
    private external fun c(): String
    private external fun nativeDataEncode(type: Int, data: ByteArray): ByteArray?
    private external fun createToken(): String

    fun createTokenCorrect(): String {
        return createToken()
    }

    private external fun verifyToken(token: String?):Boolean
    fun verifyTokenCorrect(token: String?):Boolean{
        return verifyToken(token)
    }

}
