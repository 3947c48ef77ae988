// The class as R8 merged it: the app's Room converter plus Play Core/library internals. Left out of
// the build (library internals that no job reaches); the converter part is the compiled class
// beside this file.
package app.multidex

import c.ReflectionUtils
import app.assetpack.DefaultThreadFactory
import h8.DexElementMaker
import h8.DexElementsFactory
import h8.NativeLibraryInstaller
import app.data.DexPathCompat
import m2.DexFileLoader
import u.DexInstaller
import app.threads.Transform
import xa.JsonArray
import java.io.File
import java.io.IOException
import java.util.Objects
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Bundles the dex-loading hooks, a single-thread executor factory and a JSON string-list codec.
 */
open class MultiDexSupport(type: Int) : UpdateResult, DexElementsFactory, DexElementMaker, NativeLibraryInstaller {

    fun applyTransform(transform:Transform,arg:Float,arg3:Float,arg2:Float){
        throw NullPointerException();
    }

    override fun createExecutor(): Any {
        // One worker thread, so submitted tasks run one at a time in submission order.
        val service: ExecutorService = Executors.newSingleThreadExecutor(DefaultThreadFactory.INSTANCE)
        // Throws NullPointerException with this message if the executor is null.
        Objects.requireNonNull(service, "Cannot return null from a non-@Nullable @Provides method")
        return service
    }

    override fun installDexFiles(loader: ClassLoader, dexElementsToAdd: MutableSet<File>) {
        DexInstaller.install(loader, dexElementsToAdd, DexPathCompat(
            4));
    }

    /**
     * 将列表转换为json字符串
     */
    fun toJsonString(list: List<String>): String {
        return JsonArray(list).toString()
    }

    /**
     * 将json字符串转换为列表
     */
    fun parseStringList(str: String): List<String> {
        // Elements are read by index, so order is kept; an empty array yields an empty list.
        val array = JsonArray(str)
        val list = ArrayList<String>()
        for (index in 0 until array.length()) {
            list.add(array.getString(index))
        }
        return list
    }

    override fun makePathElements(
        `object`: Any,
        files: ArrayList<File>,
        optimizedDirectory: File,
        suppressedExceptions: ArrayList<IOException>
    ): Array<Any> {

        // The name and the List, File, List parameter types must match the target method for the
        // reflective lookup to find it. The unchecked cast fails if the result is not an array.
        return ReflectionUtils.invokeMethod(`object`, "makePathElements", Array<Any>::class.java,
        List::class.java,files, File::class.java, optimizedDirectory, List::class.java,
        suppressedExceptions) as Array<Any>
    }


    override fun loadDexFile(classLoader: ClassLoader, recoverDex: File,
                             optimizedDirectory: File, dependCommon: Boolean): Boolean {
        return DexFileLoader.load(classLoader,recoverDex,optimizedDirectory,dependCommon);
    }
}
