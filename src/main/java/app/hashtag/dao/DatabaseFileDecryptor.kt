/*
 * Decrypts a whole file into another, streaming 1 KB chunks through a CipherOutputStream keyed
 * with DES from the SignUtils password and IV, and returns the destination.
 */
package app.hashtag.dao

import com.talsato.getinsfollow.server.utils.SignUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import javax.crypto.Cipher
import javax.crypto.CipherOutputStream
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.DESKeySpec
import javax.crypto.spec.IvParameterSpec

fun decryptFile(srcFile: File, destFile: File): File {
    // An existing destination is not appended to, since FileOutputStream below truncates it.
    if (!destFile.exists()) {
        destFile.parentFile?.mkdirs()
        destFile.createNewFile()
    }

    val ivParameterSpec = IvParameterSpec(SignUtils.getDatabaseDecodeIVParameter())
    val encodeAlgorithm: String = SignUtils.getDatabaseCipherAlgorithm()
    val cipher = Cipher.getInstance(encodeAlgorithm)
    // DESKeySpec uses only the first 8 password bytes.
    val dks = DESKeySpec(SignUtils.getDatabasePassword().toByteArray())
    val skf = SecretKeyFactory.getInstance("DES")
    val secretKey = skf.generateSecret(dks)
    cipher.init(Cipher.DECRYPT_MODE, secretKey, ivParameterSpec)

    val fis = FileInputStream(srcFile)
    val fos = FileOutputStream(destFile)
    val cout = CipherOutputStream(fos, cipher)
    val buffer = ByteArray(1024)

    while (true) {
        val len = fis.read(buffer)
        if (len == -1) {
            break
        }
        cout.write(buffer, 0, len)
    }
    // Closing finalizes the cipher, which writes out the last block it holds back.
    cout.close()
    fis.close()
    return destFile
}
