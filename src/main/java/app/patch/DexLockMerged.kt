// The class as R8 merged it: the app's Room converter plus Play Core/library internals. Left out of
// the build (library internals that no job reaches); the converter part is the compiled class
// beside this file.
package app.patch

import app.data.DexPathCompat
import app.data.Tag
import app.dex.DexElementsFactory
import app.dex.DexFileParser
import app.dex.DexInstallHelper
import app.dex.NativeLibraryInstaller
import app.json.JsonObject
import app.split.SplitDexLoader
import app.threads.AppExecutors
import java.io.File

class DexLock(value: Int) : DexElementsFactory, NativeLibraryInstaller {
    /**
     * Returns null for null or empty input and for JSON without "type". A missing "content"
     * becomes an empty string.
     */
    fun parseTag(s: String?): Tag? {
        if (s == null || s.isEmpty()) return null
        val json = JsonObject(s)
        if (!json.map.containsKey("type")) {
            return null
        }
        return Tag(json.getInteger("type").toInt(), json.optString("content", ""))
    }

    override fun createParser(): Any = DexFileParser()

    override fun installNativeLibraries(classLoader: ClassLoader, dirs: Set<File>) {
        DexInstallHelper.installNativeLibraries(classLoader, dirs, DexPathCompat(4))
    }

    override fun installDex(
        parent: ClassLoader,
        dexDir: File,
        outputDir: File,
        force: Boolean
    ): Boolean {
        // The force flag is passed through unchanged to the split dex installer.
        return SplitDexLoader.installDexFiles(parent, dexDir, outputDir, force, DexInstallHelper.create(), "path", AppExecutors(5))
    }
}
