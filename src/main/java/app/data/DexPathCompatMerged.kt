// The class as R8 merged it: the app's Room converter plus dex-loader library internals. Left out
// of the build (library internals that no job reaches); the converter part is the compiled class
// beside this file.
package app.data

import app.assetpack.DexLoaderState
import dexcompat.DexElementsFactory
import dexcompat.DexOptChecker
import dexcompat.DexPathQuery
import dexcompat.DexReflectionException
import org.json.JSONArray
import reflection.ReflectionUtils
import java.io.File
import java.io.IOException

class DexPathCompat(version: Int) : DexElementsFactory, DexOptChecker, DexPathQuery {
  override fun createHelper(): Any = DexLoaderState()

  /**
   * "[]" gives an empty list; a non-numeric element makes getLong throw JSONException.
   */
  fun parseLongList(jsonString: String): List<Long> {
    val array = JSONArray(jsonString)
    return (0 until array.length()).map { array.getLong(it) }
  }

  /**
   * Looks up a static optimizedPathFor(File, File) on the helper's class and reports whether the
   * path it returns exists on disk.
   */
  override fun hasOptimizedDex(helper: Any, source: File, optimizedDir: File): Boolean {
    val helperClass = helper.javaClass
    val method = ReflectionUtils.findMethod(
      helperClass,
      "optimizedPathFor",
      File::class.java,
      File::class.java
    )
    val optimizedPath = try {
      String::class.java.cast(method.invoke(null, source, optimizedDir))
    } catch (e: Exception) {
      // Any reflective failure, including a result that is not a String, is rethrown as
      // DexReflectionException with code 0 and the cause kept.
      throw DexReflectionException(
        "Failed to invoke static method %s on type %s".format("optimizedPathFor", helperClass), e, 0
      )
    }
    return File(optimizedPath).exists()
  }

  override fun makePathElements(
    loader: Any,
    files: List<File>,
    pathClass: List<IOException>
  ): Array<Any> {
    return ReflectionUtils.invokeMethod(
      loader,
      "makePathElements",
      Array<Any>::class.java,
      List::class.java,
      files
    )
  }
}
