// The class as R8 merged it: the app's Room converter plus Play Core/library internals. Left out of
// the build (library internals that no job reaches); the converter part is the compiled class
// beside this file.
package app.split

import android.util.Log
import androidx.fragment.app.ObjectField
import app.assetpack.ResponseBuilder
import app.data.DexPathCompat
import app.hashtag.like.LikeHashtag
import app.patch.DexLock
import buffer.BufferUtils
import bytes.ByteArrayResponse
import engine.BufferPool
import engine.ResultHolder
import errors.DexLoadException
import hooks.SplitHooks
import json.JsonArray
import json.JsonObject
import media.ResponseBody
import options.RequestOptions
import reflect.ReflectionUtils
import session.SessionLimits
import settings.AppInfo
import settings.AppSettings
import settings.FeatureFlags
import splitcompat.DexElementMaker
import splitcompat.DexElementsFactory
import splitcompat.DexOptChecker
import splitcompat.DexReflectionException
import splitcompat.NativeLibraryInstaller
import splitcompat.ThrowableUtils
import app.multidex.MultiDexSupport
import java.io.File
import java.io.IOException
import java.nio.Buffer
import java.util.Collections

/**
 * Serves several unrelated contracts: byte conversion of a response body, split dex and
 * native library installation, settings parsing and hashtag JSON mapping.
 */
open class SplitDexLoader(@Suppress("UNUSED_PARAMETER") variant: Int) : ResponseConverter<ResponseBody, ByteArray>, DexElementsFactory, NativeLibraryInstaller, DexOptChecker, SplitHooks {

    /**
     * Each key must be the decimal text of a long, because toLong throws NumberFormatException on
     * any other key.
     */
    fun parseLongMap(str: String): Map<Long, Long> {
        val result = mutableMapOf<Long, Long>()
        val json = JsonObject(str)
        json.keys().forEach { result[it.toLong()] = json.getLong(it) }
        return result
    }

    fun parseHashtags(str: String): List<LikeHashtag> {
        val result = ArrayList<LikeHashtag>()
        // An empty string returns an empty list without being parsed.
        if (str.isEmpty()) return result

        val array = JsonArray(str)
        for (i in 0 until array.length()) {
            result.add(jsonToHashtag(array.getJsonObject(i)))
        }
        return result
    }

    /**
     * The result is the negation of the reflective boolean call. When DexFile cannot be loaded
     * this logs and returns false, so installDexFiles adds nothing unless skipCheck is set.
     */
    override fun shouldOptimize(dexFile: Any?, dexPath: File, patchFile: File): Boolean {
        return try {
            val dexFileClass = Class.forName("dalvik.system.DexFile")
            !ReflectionUtils.invokeStatic(dexFileClass, Boolean::class.javaObjectType, String::class.java, dexPath.path)
        } catch (e: ClassNotFoundException) {
            Log.e("SplitCompat", "Unexpected missing dalvik.system.DexFile.")
            false
        }
    }

    override fun installDex(loader: ClassLoader, optimizedDir: File, dexFile: File, skipCheck: Boolean): Boolean {
        // Existing elements are matched by their "zip" field. The optimisation check goes to a new
        // DexPathCompat, not to this instance's shouldOptimize.
        return installDexFiles(loader, optimizedDir, dexFile, skipCheck, BufferPool(4), "zip", createRetryPolicy())
    }

    override fun createParser(): Any {
        return ResponseBuilder()
    }

    override fun convert(resource: ResultHolder<ResponseBody>, options: RequestOptions): ResultHolder<ByteArray> {
        val buffer = resource.get().state.frameLoader.decoder.getData().asReadOnlyBuffer()
        val bufferRef = BufferUtils.bufferRef
        val safeArray: BufferUtils.SafeArray? = if (!buffer.isReadOnly && buffer.hasArray()) {
            BufferUtils.SafeArray(buffer.array(), buffer.arrayOffset(), buffer.limit())
        } else {
            null
        }
        // The backing array is only reused when it covers the whole buffer; otherwise the bytes are copied
        val bytes: ByteArray
        if (safeArray != null && safeArray.offset == 0 && safeArray.limit == safeArray.data.size) {
            bytes = buffer.array()
        } else {
            val copy = buffer.asReadOnlyBuffer()
            // The copy has its own position, so rewinding it reads bytes 0 to limit without moving
            // the source buffer. For example, a limit of 10 gives a 10-byte array. position is
            // called through Buffer so it binds to the method present on every Java version.
            bytes = ByteArray(copy.limit())
            (copy as Buffer).position(0)
            copy.get(bytes)
        }
        return ByteArrayResponse(bytes)
    }

    override fun buildSettings(timeProvider: MultiDexSupport, data: JsonObject): AppSettings {
        // cache_duration is in seconds and defaults to 3600. The app, session and features objects
        // are read with get, and only their inner keys fall back to defaults.
        val settingsVersion = data.optInt("settings_version", 0)
        val cacheDuration = data.optInt("cache_duration", 3600)
        val app = data.getJsonObject("app")
        val status = app.getString("status")
        val url = app.getString("url")
        val reportsUrl = app.getString("reports_url")
        val ndkReportsUrl = app.getString("ndk_reports_url")
        val updateRequired = app.optBoolean("update_required", false)
        val appInfo = AppInfo(status, url, reportsUrl, ndkReportsUrl, updateRequired)
        val maxCustomExceptionEvents = data.getJsonObject("session").optInt("max_custom_exception_events", 8)
        // The second limit is always 4 and is not read from the data.
        val sessionLimits = SessionLimits(maxCustomExceptionEvents, 4)
        val collectReports = data.getJsonObject("features").optBoolean("collect_reports", true)
        val featureFlags = FeatureFlags(collectReports)
        // An explicit expires_at overrides the expiry computed from cache_duration.
        val expiresAt = resolveExpiry(timeProvider, cacheDuration.toLong(), data)
        return AppSettings(expiresAt, appInfo, sessionLimits, featureFlags, settingsVersion, cacheDuration)
    }

    /**
     * id and tagId are narrowed with toInt, so values outside the Int range do not survive the
     * round trip.
     */
    fun jsonToHashtag(json: JsonObject): LikeHashtag {
        return LikeHashtag(
            downloadChunk = json.getNumber("id").toInt(),
            rowId = json.getNumber("tagId").toInt(),
            filterHashtag = json.getString("hashtag"),
            audioSize = json.getNumber("postCount").toLong(),
            mediaNumber = json.getNumber("updateDate").toLong()
        )
    }

    /**
     * Writes the same five keys that jsonToHashtag reads, so the two calls invert each other.
     */
    fun hashtagToJson(hashtag: LikeHashtag): JsonObject {
        return JsonObject().apply {
            put("id", hashtag.downloadChunk)
            put("tagId", hashtag.rowId)
            put("hashtag", hashtag.filterHashtag)
            put("postCount", hashtag.audioSize)
            put("updateDate", hashtag.mediaNumber)
        }
    }

    override fun installNativeLibraries(loader: ClassLoader, files: Set<File>) {
        addNativeLibraryDirs(loader, files)
    }

    companion object {
        /**
         * This is idempotent: a dex file whose path already appears in an element's fileFieldName
         * field returns true and adds nothing.
         */
        @JvmStatic
        fun installDexFiles(loader: ClassLoader, optimizedDir: File, dexFile: File, skipCheck: Boolean, elementMaker: DexElementMaker, fileFieldName: String, optChecker: DexOptChecker): Boolean {
            val errors = ArrayList<IOException>()
            val pathList = getPathList(loader)
            val dexElementsField = ReflectionUtils.arrayField(pathList, "dexElements", Any::class.java)
            val elements = dexElementsField.get() as Array<*>
            val elementList = elements.asList()
            val elementFiles = ArrayList<File>()
            for (element in elementList) {
                elementFiles.add(ReflectionUtils.field(element, fileFieldName, File::class.java).get() as File)
            }
            if (elementFiles.contains(dexFile)) return true

            // skipCheck bypasses the checker. Otherwise the checker receives the path list, the
            // dex file and optimizedDir in that order.
            val optimized = skipCheck || optChecker.shouldOptimize(pathList, dexFile, optimizedDir)
            return if (optimized) {
                val newElements = elementMaker.makePathElements(
                    pathList, ArrayList(Collections.singleton(dexFile)),
                    optimizedDir, errors
                )
                // New elements are added before errors are checked, so whatever was built stays
                // installed even when this throws.
                dexElementsField.addElements(newElements.asList())
                if (errors.isNotEmpty()) {
                    val loadException = DexLoadException("DexPathList.makeDexElement failed", 2)
                    for (error in errors) {
                        Log.e("SplitCompat", "DexPathList.makeDexElement failed", error)
                        ThrowableUtils.suppressor.add(loadException, error)
                    }
                    // The errors are recorded twice: appended to the path list's suppressed
                    // exceptions and attached to the thrown exception.
                    ObjectField(pathList, ReflectionUtils.findField(pathList, "dexElementsSuppressedExceptions"), IOException::class.java, null).addElements(errors)
                    throw loadException
                }
                true
            } else {
                Log.w("SplitCompat", "Should be optimized ${dexFile.path}")
                false
            }
        }

        @JvmStatic
        fun getPathList(loader: ClassLoader): Any? {
            val pathListField = ReflectionUtils.findField(loader, "pathList")
            try {
                // Any failure reading the field is wrapped in DexReflectionException with the
                // original as its cause.
                return Any::class.java.cast(pathListField.get(loader))
            } catch (e: Exception) {
                throw DexReflectionException("Failed to get value of field ${pathListField.name} of type ${loader.javaClass.name} on object of type ${Any::class.java.name}", e, 0)
            }
        }

        @JvmStatic
        fun resolveExpiry(timeProvider: MultiDexSupport, ttlSeconds: Long, data: JsonObject): Long {
            // A present expires_at is used as is, and a non-numeric value becomes 0. Without the
            // key, a 3600-second ttl gives now plus 3,600,000 ms.
            return if (data.values.containsKey("expires_at")) {
                data.optLong("expires_at", 0L)
            } else {
                timeProvider.run { ttlSeconds * 1000 + System.currentTimeMillis() }
            }
        }

        @JvmStatic
        fun addNativeLibraryDirs(loader: ClassLoader, files: Set<File>) {
            // An empty set returns before any reflection.
            if (files.isEmpty()) return

            // A set, so files sharing a directory register it once. Every file needs a parent,
            // because a null parentFile throws.
            val parentDirs = HashSet<File>()
            for (file in files) {
                val parentPath = file.parentFile.absolutePath
                if (parentPath.isNotEmpty()) { }
                parentDirs.add(file.parentFile)
            }
            val nativeDirsField = ReflectionUtils.arrayField(getPathList(loader), "nativeLibraryDirectories", File::class.java)
            val nativeDirs = nativeDirsField.get() as Array<File>
            // Directories already registered are dropped, so only new ones are appended.
            parentDirs.removeAll(nativeDirs.asList())
            // Appending is serialised on the DexLock class with other writers that use the same
            // lock.
            synchronized(DexLock::class.java) { val count = parentDirs.size
                nativeDirsField.addAll(parentDirs) }
        }

        @JvmStatic
        fun createRetryPolicy(): DexOptChecker {
            return DexPathCompat(3)
        }
    }
}
