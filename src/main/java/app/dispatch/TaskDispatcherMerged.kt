// The class as R8 merged it: the feedback photo-pick callback and the swipe-refresh listener of the
// app plus Firebase datatransport/Crashlytics lambdas. Left out of the build (library internals
// that no job reaches); the app's part is the compiled TaskDispatcher.kt beside this file.
package app.dispatch

import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.util.Log
import android.widget.Toast
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import ba.i0_2
import com.talsato.getinsfollow.R
import com.talsato.getinsfollow.feedback.FeedbackActivity
import com.talsato.getinsfollow.hashtag.activity.MainActivity
import com.talsato.getinsfollow.hashtag.view.PromptLayout
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.concurrent.CountDownLatch
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import util.AppGlobals
import util.getFile
import app.hashtag.TagGroupFragment
import app.hashtag.TagListFragment
import app.hashtag.TagSearchFragment
import x8.z_2
import z5.l_2

/**
 * Shared callback object: [kind] selects which handler runs, [target] is the object that handler works on.
 */
class TaskDispatcher private constructor(val kind: Int, val target: Any) :
    androidx.activity.result.b_2<Any?>,
    com.google.android.material.tabs.c_2.b_2,
    SwipeRefreshLayout.h_2,
    a6.b_2.a_2<Any?>,
    l_2.b_2<Any?, Any?>,
    z6.a_2<Any?, Any?> {

    /**
     * Kind 0 is served by b, which casts target to FeedbackActivity whatever the kind is, so only
     * this constructor suits that callback.
     */
    constructor(activity: FeedbackActivity) : this(0, activity)

    constructor(activity: MainActivity) : this(1, activity)

    constructor(fragment: TagListFragment) : this(2, fragment)

    constructor(fragment: TagSearchFragment) : this(3, fragment)

    constructor(fragment: TagGroupFragment) : this(4, fragment)

    constructor(layout: PromptLayout) : this(5, layout)

    /**
     * Kind 6 selects the HTTP upload branch of a.
     */
    constructor(backend: s5.b_2) : this(6, backend)

    /**
     * Kinds 7 and 8 are served by c: kind 7 delegates to the store and every other kind runs the
     * initializer loop.
     */
    constructor(store: z5.c_2) : this(7, store)

    constructor(initializer: y5.j_2) : this(8, initializer)

    /**
     * Kind 11 selects the cursor-grouping branch of a, which is the non-6 branch there.
     */
    constructor(eventMetadata: MutableMap<*, *>) : this(11, eventMetadata)

    /**
     * Kinds 12 and 13 are served by g: 12 handles the report task and every other kind counts down
     * the latch.
     */
    constructor(coordinator: x8.i0_2) : this(12, coordinator)

    constructor(latch: CountDownLatch) : this(13, latch)

    override fun a(o1: Any?): Any? {
        when (kind) {
            6 -> {
                val backend = this.target as s5.b_2
                val request = o1 as s5.b_2.a_2
                o6.a_2.b("CctTransportBackend", "Making request to: %s", request.a)
                val connection: HttpURLConnection = request.a.openConnection() as HttpURLConnection
                connection.connectTimeout = 30000
                connection.readTimeout = backend.g
                connection.doOutput = true
                // Redirects are not followed, so 301, 302 and 307 reach the status check below and
                // go back to the caller with their Location.
                connection.instanceFollowRedirects = false
                connection.requestMethod = "POST"
                connection.setRequestProperty("User-Agent", String.format("datatransport/%s android/", "3.0.0"))
                // This header matches the body, which is written through a GZIPOutputStream below.
                connection.setRequestProperty("Content-Encoding", "gzip")
                connection.setRequestProperty("Content-Type", "application/json")
                connection.setRequestProperty("Accept-Encoding", "gzip")

                val apiKey: String? = request.c
                if (apiKey != null) {
                    connection.setRequestProperty("X-Goog-Api-Key", apiKey)
                }

                try {
                    connection.outputStream.use { outputStream ->
                        GZIPOutputStream(outputStream).use { gzipStream ->
                            val encoder = backend.a
                            val requestBody = request.b
                            val writer = BufferedWriter(OutputStreamWriter(gzipStream))
                            (encoder as m9.d_2).a(requestBody, writer)
                        }
                    }
                } catch (e: ConnectException) {
                    o6.a_2.c("CctTransportBackend", "Couldn't open connection, returning with 500", e)
                    return s5.b_2.b_3(500, null, 0L)
                } catch (e: UnknownHostException) {
                    o6.a_2.c("CctTransportBackend", "Couldn't open connection, returning with 500", e)
                    return s5.b_2.b_3(500, null, 0L)
                } catch (e: k9.c_2) {
                    o6.a_2.c("CctTransportBackend", "Couldn't encode request, returning with 400", e)
                    return s5.b_2.b_3(400, null, 0L)
                } catch (e: IOException) {
                    o6.a_2.c("CctTransportBackend", "Couldn't encode request, returning with 400", e)
                    return s5.b_2.b_3(400, null, 0L)
                }

                val statusCode: Int = connection.responseCode
                o6.a_2.i("CctTransportBackend")
                connection.getHeaderField("Content-Type")
                o6.a_2.i("CctTransportBackend")
                connection.getHeaderField("Content-Encoding")
                o6.a_2.i("CctTransportBackend")

                // Only these three codes count as redirects. Any other non-200 status returns
                // without reading the body.
                if (statusCode == 302 || statusCode == 301 || statusCode == 307) {
                    val headerLocation = connection.getHeaderField("Location")
                    return s5.b_2.b_3(statusCode, URL(headerLocation), 0L)
                }
                if (statusCode != 200) {
                    return s5.b_2.b_3(statusCode, null, 0L)
                }
                return connection.inputStream.use { inputStream ->
                    val responseStream: InputStream =
                        if ("gzip" == connection.getHeaderField("Content-Encoding")) {
                            GZIPInputStream(inputStream)
                        } else {
                            inputStream
                        }
                    responseStream.use { stream ->
                        val nextRequestMillis =
                            (t5.s_2.a(BufferedReader(InputStreamReader(stream))) as t5.m_2).a
                        s5.b_2.b_3(statusCode, null, nextRequestMillis)
                    }
                }
            }

            else -> {
                @Suppress("UNCHECKED_CAST")
                val eventMetadata = this.target as MutableMap<Long, MutableSet<l_2.c_2>>
                // The cursor is read from its current position to the end. Rows with the same
                // column 0 id share one set, which is created the first time that id appears.
                val cursor = o1 as Cursor
                while (cursor.moveToNext()) {
                    val eventId = cursor.getLong(0)
                    var metadataSet = eventMetadata[eventId]
                    if (metadataSet == null) {
                        metadataSet = HashSet()
                        eventMetadata[eventId] = metadataSet
                    }
                    metadataSet.add(l_2.c_2(cursor.getString(1), cursor.getString(2), null))
                }
                return null
            }
        }
    }

    override fun b(result: Any?) {
        val activity = this.target as FeedbackActivity
        val activityResult = result as androidx.activity.result.a_2
        var orientation = -1
        // -1 is Activity.RESULT_OK. Any other result, or a missing Uri, leaves the list untouched.
        if (activityResult.c == -1) {
            val data = activityResult.n
            val uri: Uri? = data?.data
            if (uri != null) {
                var rotation: Int
                var bitmap: Bitmap?
                try {
                    val boundsStream = activity.contentResolver.openInputStream(uri)
                    val options = BitmapFactory.Options()
                    // This reads only the dimensions, without allocating pixels. Each stream is
                    // used up by its read, so the Uri is opened again for the header and for the
                    // full decode.
                    options.inJustDecodeBounds = true
                    BitmapFactory.decodeStream(boundsStream, null, options)
                    boundsStream?.close()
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
                        val headerReader = ImageHeaderReader(headerStream)
                        try {
                            val magic = headerReader.reader.readUInt16()
                            if (!((magic and 0xffd8) == 65496 || magic == 19789 || magic == 18761)) {
                                if (Log.isLoggable("ImageHeaderParser", 3)) {
                                    "Parser doesn't handle magic number: $magic"
                                }
                            } else {
                                val exifLength = headerReader.getExifSegmentLength()
                                // -1 means no EXIF segment was found. Orientation then stays -1,
                                // which maps to 0 degrees.
                                if (exifLength == -1) {
                                    Log.isLoggable("ImageHeaderParser", 3)
                                } else {
                                    orientation = headerReader.parseExifSegment(ByteArray(exifLength), exifLength)
                                }
                            }
                            // EXIF orientation tag to clockwise rotation in degrees
                            rotation = when (orientation) {
                                3, 4 -> 180
                                5, 6 -> 90
                                7, 8 -> 270
                                else -> 0
                            }
                        } catch (e: IOException) {
                            e.printStackTrace()
                            rotation = 0
                        }
                    } else {
                        rotation = 0
                    }
                    headerStream?.close()

                    val bitmapStream = activity.contentResolver.openInputStream(uri)
                    bitmap = BitmapFactory.decodeStream(bitmapStream, null, options)
                    bitmapStream?.close()
                } catch (e: Exception) {
                    e.printStackTrace()
                    val string = activity.getString(R.string.feedback_get_photo_fail_tip)
                    Toast.makeText(activity, string, Toast.LENGTH_SHORT).show()
                    return
                }

                // decodeStream returns null when the content cannot be decoded.
                if (bitmap == null) {
                    val string = activity.getString(R.string.feedback_get_photo_fail_tip)
                    Toast.makeText(activity, string, Toast.LENGTH_SHORT).show()
                } else {
                    val picFile: File =
                        AppGlobals.context.getFile("feedback/image/", "${System.currentTimeMillis()}.jpg")
                    val picPathList = activity.mRecyclerViewAdapter.getPicPathList()
                    val absolutePath: String = picFile.absolutePath
                    // A click past the last picture appends, otherwise the clicked picture is replaced
                    val isAppend = picPathList.size <= activity.mClickPosition
                    val uriList = activity.mRecyclerViewAdapter.uriList
                    val isDuplicate = uriList.indices.any { uriList[it] == uri }
                    if (isDuplicate) {
                        val string = activity.getString(R.string.pic_same)
                        Toast.makeText(activity, string, Toast.LENGTH_SHORT).show()
                    } else {
                        val recyclerAdapter = activity.mRecyclerViewAdapter
                        if (isAppend) {
                            val shownBitmap: Bitmap
                            // The rotated copy is used only for display. The file written at the
                            // end receives the unrotated bitmap.
                            if (rotation == 0) {
                                shownBitmap = bitmap
                            } else {
                                val matrix = Matrix()
                                matrix.postRotate(rotation.toFloat())
                                shownBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height,
                                    matrix, true)
                            }
                            recyclerAdapter.picList.add(FeedbackPicAdapter.PicItem(absolutePath, shownBitmap))
                            recyclerAdapter.notifyDataSetChanged()
                            recyclerAdapter.uriList.add(uri)
                        } else {
                            // Replacing removes and then inserts at the same index, which keeps
                            // picList and uriList aligned position by position.
                            recyclerAdapter.removePic(activity.mClickPosition)
                            val removeIndex = activity.mClickPosition
                            recyclerAdapter.uriList.removeAt(removeIndex)
                            val insertIndex = activity.mClickPosition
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
                            val uriIndex = activity.mClickPosition
                            recyclerAdapter.uriList.add(uriIndex, uri)
                        }
                    }
                    // The path is recorded before the background write has finished.
                    activity.mPicPathList.add(picFile.absolutePath)
                    // Writes the bitmap to picFile in the background
                    o6.a_2.l(c.m_2.c(), i0_2.b, 0, PhotoSaveTask(bitmap, picFile, activity, null), 2, null)
                }
            }
        }
    }

    override fun c(): Any? {
        when (kind) {
            7 -> {
                return (this.target as z5.c_2).m()
            }

            else -> {
                val initializer = this.target as y5.j_2
                // Every context returned by M is passed to c.b with the value 1.
                for (transportContext in initializer.b.M()) {
                    initializer.c.b(transportContext, 1)
                }
                return null
            }
        }
    }

    override fun g(task: z6.h_2<Any?>): Any? {
        when (kind) {
            12 -> {
                val coordinator = this.target as x8.i0_2
                var deleted = false
                // Matching files in the three store directories are deleted only when the task
                // succeeded. The return value reflects that branch, not whether each delete
                // worked.
                if (task.l()) {
                    val report = task.h() as z_2
                    report.b()
                    Log.isLoggable("FirebaseCrashlytics", 3)
                    val fileStore = coordinator.b
                    val sessionId = report.b()
                    val sessionFilter = c9.b_2(sessionId)
                    val firstFiles = c9.g_2.e(fileStore.c, sessionFilter)
                    val secondFiles = c9.g_2.e(fileStore.e, sessionFilter)
                    deleted = true
                    val thirdFiles = c9.g_2.e(fileStore.d, sessionFilter)
                    for (file in c9.g_2.a(firstFiles, secondFiles, thirdFiles)) {
                        file.delete()
                    }
                } else {
                    Log.w("FirebaseCrashlytics", "Crashlytics report could not be enqueued to DataTransport", task.g())
                }
                return deleted
            }

            else -> {
                val latch = this.target as CountDownLatch
                latch.countDown()
                return null
            }
        }
    }
}
