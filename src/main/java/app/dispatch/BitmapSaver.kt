/*
 * Writes a Bitmap to a file at full quality and reports whether compression succeeded.
 */
package app.dispatch

import android.graphics.Bitmap
import java.io.File
import java.io.FileOutputStream

object BitmapSaver {
    /**
     * Save Bitmap to file
     *
     * @param compressFormat  The format of the compressed image.
     */
    fun saveBitmap(
        primitiveBitmap: Bitmap,
        pictureFile: File,
        compressFormat: Bitmap.CompressFormat
    ): Boolean {
        var fos: FileOutputStream? = null
        return try {
            fos = FileOutputStream(pictureFile)
            val result = primitiveBitmap.compress(compressFormat, 100, fos)
            // The bitmap is recycled only when compress returns without throwing, so after that
            // the caller must not draw it.
            primitiveBitmap.recycle()
            result
        } catch (e: Exception) {
            e.printStackTrace()
            false
        } finally {
            if (fos != null) {
                try {
                    fos.flush()
                    // sync forces the data to storage before close; errors here are only printed
                    // and do not change the returned result.
                    fos.fd.sync()
                    fos.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
