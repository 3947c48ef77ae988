package app.dispatch

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import app.log.CrashLogger
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser
import com.talsato.getinsfollow.R
import com.talsato.getinsfollow.feedback.FeedbackActivity
import feedback.ImageAdapter as FeedbackPicAdapter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import scope.AppScopes
import java.io.File
import java.io.IOException

/**
 * Shared callback object: [kind] selects which handler runs, [target] is the object that handler works on.
 */
class PickedImageCallback private constructor(val kind: Int, val target: Any) :
    ActivityResultCallback<ActivityResult> {

    /**
     * Kind 0 is served by onActivityResult, which casts target to FeedbackActivity whatever the
     * kind is, so only
     * this constructor suits that callback.
     */
    constructor(activity: FeedbackActivity) : this(0, activity)

    override fun onActivityResult(result: ActivityResult) {
        val activity = this.target as FeedbackActivity
        // Stays -1 unless the EXIF header is read.
        var orientation = -1
        // Any other result than RESULT_OK, or a missing Uri, leaves the list untouched.
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            val uri: Uri? = data?.data
            // With no Uri the handler ends without showing any message.
            if (uri != null) {
                var rotation: Int
                var bitmap: Bitmap?
                try {
                    // A Uri that cannot be opened throws FileNotFoundException, and the catch
                    // below turns that into the failure toast.
                    val boundsStream = activity.contentResolver.openInputStream(uri)
                    val options = BitmapFactory.Options()
                    // This reads only the dimensions, without allocating pixels. Each stream is
                    // used up by its read, so the Uri is opened again for the header and for the
                    // full decode.
                    options.inJustDecodeBounds = true
                    BitmapFactory.decodeStream(boundsStream, null, options)
                    boundsStream?.close()
                    // This has to be cleared before the full decode, or decodeStream would again
                    // return only the bounds.
                    options.inJustDecodeBounds = false

                    // Downsample so that the longest side ends up at no more than 1920 px
                    val outWidth = options.outWidth
                    val outHeight = options.outHeight
                    val longest: Float = if (outWidth > outHeight) outWidth.toFloat() else outHeight.toFloat()
                    val maxSide = 1920f
                    var sampleSize: Int
                    // Example: a longest side of 4000 gives 4000/1920 = 2 with a remainder, so the
                    // sample size is 3. A longest side of 3840 divides exactly and gives 2, and
                    // 1920 or less gives 1.
                    if (longest > maxSide) {
                        sampleSize = (longest / maxSide).toInt()
                        if (longest % maxSide != 0.0f) {
                            sampleSize++
                        }
                    } else {
                        sampleSize = 1
                    }
                    options.inSampleSize = sampleSize

                    val headerStream = activity.contentResolver.openInputStream(uri)
                    if (headerStream != null) {
                        try {
                            // -1 means no EXIF segment was found. Orientation then stays -1,
                            // which maps to 0 degrees. A format the parser doesn't handle, or a
                            // segment without an orientation tag, also gives -1.
                            orientation = DefaultImageHeaderParser().getOrientation(headerStream, LruArrayPool())
                            // EXIF orientation tag to clockwise rotation in degrees
                            rotation = when (orientation) {
                                // Only the rotation is taken from the tag. The flip that tags 2,
                                // 4, 5 and 7 also carry is not applied.
                                3, 4 -> 180
                                5, 6 -> 90
                                7, 8 -> 270
                                else -> 0
                            }
                        } catch (e: IOException) {
                            e.printStackTrace()
                            // An unreadable header costs only the rotation. The picture is still
                            // decoded.
                            rotation = 0
                        }
                    } else {
                        rotation = 0
                    }
                    // Closed after the orientation read, whether it succeeded or failed with an
                    // IOException.
                    headerStream?.close()

                    val bitmapStream = activity.contentResolver.openInputStream(uri)
                    bitmap = BitmapFactory.decodeStream(bitmapStream, null, options)
                    bitmapStream?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                    val string = activity.getString(R.string.feedback_get_photo_fail_tip)
                    Toast.makeText(activity, string, Toast.LENGTH_SHORT).show()
                    // Returning here skips the list updates and the save, so neither list changes.
                    return
                }

                // decodeStream returns null when the content cannot be decoded.
                if (bitmap == null) {
                    val string = activity.getString(R.string.feedback_get_photo_fail_tip)
                    // Nothing is added to the lists and nothing is written when decoding gives no
                    // bitmap.
                    Toast.makeText(activity, string, Toast.LENGTH_SHORT).show()
                } else {
                    val picFile: File =
                        CrashLogger.getFile("feedback/image/", "${System.currentTimeMillis()}.jpg")
                    val picPathList = activity.mRecyclerViewAdapter.getPicPathList()
                    val absolutePath: String = picFile.absolutePath
                    // A click past the last picture appends, otherwise the clicked picture is replaced
                    val isAppend = picPathList.size <= activity.clickPosition
                    val uriList = activity.mRecyclerViewAdapter.uriList
                    // Uris are compared, so picking the same picture again is refused, even at the
                    // position it already holds.
                    val isDuplicate = uriList.indices.any { uriList[it] == uri }
                    if (isDuplicate) {
                        val string = activity.getString(R.string.pic_same)
                        Toast.makeText(activity, string, Toast.LENGTH_SHORT).show()
                        // Not added to the list, so no path is recorded and no file is kept.
                        picFile.delete()
                        return
                    } else {
                        val recyclerAdapter = activity.mRecyclerViewAdapter
                        // picList and uriList must grow and shrink together so that one index
                        // names the same picture in both.
                        if (isAppend) {
                            val shownBitmap: Bitmap
                            // The rotated copy is used only for display. The file written at the
                            // end receives the unrotated bitmap.
                            if (rotation == 0) {
                                // The same object goes to both the list and the saver, which is
                                // why the save below uses a copy.
                                shownBitmap = bitmap
                            } else {
                                val matrix = Matrix()
                                matrix.postRotate(rotation.toFloat())
                                // With filter true the rotated pixels are smoothed. Width and
                                // height swap for 90 and 270 degrees.
                                shownBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height,
                                    matrix, true)
                            }
                            recyclerAdapter.picList.add(FeedbackPicAdapter.PicItem(absolutePath, shownBitmap))
                            // Every item is redrawn, since an append changes the item count.
                            recyclerAdapter.notifyDataSetChanged()
                            recyclerAdapter.uriList.add(uri)
                        } else {
                            // Replacing removes and then inserts at the same index, which keeps
                            // picList and uriList aligned position by position.
                            recyclerAdapter.removePic(activity.clickPosition)
                            // uriList is trimmed separately, at the index removePic used.
                            val removeIndex = activity.clickPosition
                            recyclerAdapter.uriList.removeAt(removeIndex)
                            val insertIndex = activity.clickPosition
                            val shownBitmap: Bitmap
                            if (rotation == 0) {
                                shownBitmap = bitmap
                            } else {
                                val matrix = Matrix()
                                matrix.postRotate(rotation.toFloat())
                                shownBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height,
                                    matrix, true)
                            }
                            recyclerAdapter.picList.add(insertIndex, FeedbackPicAdapter.PicItem(absolutePath, shownBitmap))
                            // The item count does not change, so only that one position is
                            // redrawn.
                            recyclerAdapter.notifyItemRangeChanged(insertIndex, 1)
                            val uriIndex = activity.clickPosition
                            recyclerAdapter.uriList.add(uriIndex, uri)
                        }
                    }
                    // The path is recorded before the background write has finished.
                    activity.selectedImagePaths.add(picFile.absolutePath)
                    // Writes the bitmap to picFile in the background
                    // and then sends a feedback that was waiting for the written files.
                    AppScopes.scope().launch(Dispatchers.IO) {
                        // The saver recycles what it writes, so a picture shown unrotated is written from a copy.
                        BitmapSaver.saveBitmap(if (rotation == 0) bitmap.copy(Bitmap.Config.ARGB_8888, false) else bitmap, picFile, Bitmap.CompressFormat.JPEG)
                        withContext(Dispatchers.Main) {
                            // Removing the path marks this write as done. A send waits until every
                            // recorded path is gone.
                            activity.selectedImagePaths.remove(picFile.absolutePath)
                            // Runs on Main, the same thread that adds the paths, so the check and
                            // the add never interleave.
                            if (activity.pendingSend && activity.selectedImagePaths.isEmpty()) {
                                activity.sendFeedback()
                            }
                        }
                    }
                }
            }
        }
    }
}
