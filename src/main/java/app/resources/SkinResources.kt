/*
 * Serves an app's resource lookups from a skin chosen in shared preferences, which is either an
 * external APK or an XML file of text replacements. The companion factory reads the stored path
 * and builds one of two kinds of instance, and which kind it is rests entirely on whether
 * textOverrides is empty. With an empty map, each id-based getter turns the base id into its name
 * and type, finds the matching id in the skin's AssetManager and reads it through the superclass.
 * With a non-empty map, the getters go straight to baseResources, except the string and text
 * getters, which first look for a replacement keyed by the resource's entry name. Name and
 * identifier queries always answer from baseResources, so callers keep working with base ids.
 */
package app.resources

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.res.AssetFileDescriptor
import android.content.res.AssetManager
import android.content.res.ColorStateList
import android.content.res.Configuration
import android.content.res.Resources
import android.content.res.TypedArray
import android.content.res.XmlResourceParser
import android.content.res.loader.ResourcesLoader
import android.graphics.Movie
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.util.TypedValue

import java.io.File
import java.io.FileInputStream
import java.io.InputStream
import java.util.Locale

import javax.xml.parsers.SAXParserFactory

import kotlin.ReplaceWith

/**
 * 支持皮肤文件（APK或文本XML）的Resources实现
 */
class SkinResources private constructor(
    private val baseResources: Resources,
    private val textOverrides: Map<String, List<CharSequence>>,
    manager: AssetManager,
    metrics: DisplayMetrics,
    configuration: Configuration
) : Resources(manager, metrics, configuration) {

    companion object {
        /**
         * 根据当前设置的皮肤文件创建对应的Resources实例
         * @param context 应用上下文
         * @param baseResources 基础资源实例
         * @return 皮肤资源实例，如果文件无效则返回null
         */
        @JvmStatic
        @SuppressLint("DiscouragedPrivateApi")
        fun createFromCurrentSkin(context: Context, baseResources: Resources): Resources? {
            // A missing entry, or one that is not a String, falls back to an empty path, which
            // ends at the existence check below.
            val prefs = context.getSharedPreferences("skin_config", Context.MODE_PRIVATE)
            val shortSkinFilePath = prefs.all?.get("current_skin_file") as? String ?: ""
            val skinPath = File(shortSkinFilePath)

            // A path that points to nothing builds no instance, and the method returns null.
            if (!skinPath.exists()) {
                return null
            }

            // 如果是APK文件，先尝试创建外部APK的Resources
            if (skinPath.extension.lowercase() == "apk") {
                // The extension is compared in lower case, so both skin.apk and skin.APK take this
                // branch. Any exception while building the AssetManager, reflection failures
                // included, is printed and turns into null instead of reaching the caller.
                return try {
                    // addAssetPath is not public API, so it is reached by reflection on a fresh
                    // AssetManager. This manager then backs every super lookup made in skin mode.
                    val assetManager = AssetManager::class.java.newInstance()
                    AssetManager::class.java.getDeclaredMethod("addAssetPath", String::class.java)
                        .invoke(assetManager, shortSkinFilePath)
                    // The empty override map passed here selects skin mode for every getter below.
                    SkinResources(
                        baseResources,
                        mutableMapOf(),
                        assetManager,
                        baseResources.displayMetrics,
                        baseResources.configuration
                    )
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }

            // 如果是XML文件，尝试解析文本资源
            if (skinPath.extension.lowercase() == "xml") {
                // Any parse or I/O failure leaves the map empty, and the emptiness check below
                // then turns that into null.
                val textOverrides: Map<String, List<CharSequence>> = try {
                    // use closes the stream whether parsing returns normally or throws.
                    FileInputStream(skinPath).use { inputStream ->
                        val factory = SAXParserFactory.newInstance()
                        val saxParser = factory.newSAXParser()
                        val handler = XmlStringResourceParser()
                        // The handler collects entries while the parser streams the file, and its
                        // resources map is read only after parse returns.
                        saxParser.parse(inputStream, handler)
                        handler.resources
                    }
                } catch (e: Exception) {
                    // 如果XML解析失败，使用空的覆盖映射
                    mutableMapOf()
                }

                // Only a non-empty map is usable here. With an empty map, the instance would route
                // every call through toSkinResourceId against the base assets instead of applying
                // text overrides.
                if (textOverrides.isNotEmpty()) {
                    // Text mode reuses the base AssetManager, so the fallback super calls in the
                    // string getters read the same assets as baseResources.
                    return SkinResources(
                        baseResources,
                        textOverrides,
                        baseResources.assets,
                        baseResources.displayMetrics,
                        baseResources.configuration
                    )
                }
            }

            // Reached for any other extension, and for an XML file that yields no entries.
            return null
        }
    }

    // 将基础资源ID映射为皮肤包中同名同类型资源的ID，找不到时抛出NotFoundException
    private fun toSkinResourceId(originalId: Int): Int {
        // getResourceName gives the fully qualified form, for example pkg:color/primary, and
        // getIdentifier accepts that form directly, so no package argument is needed. An id
        // unknown to baseResources throws NotFoundException here.
        val resName = baseResources.getResourceName(originalId)
        val resType = baseResources.getResourceTypeName(originalId)
        // super is required here: this class's own getIdentifier answers from baseResources and
        // would hand back the base id instead of the skin's.
        val skinId = super.getIdentifier(resName, resType, null)
        // A zero id means the skin has no resource with that name and type. The message carries
        // the type, the entry name and the base id in hex so the missing entry can be found.
        if (skinId == 0) {
            throw NotFoundException("Not found R." + resType + "." + baseResources.getResourceEntryName(originalId) + "(#0x" + Integer.toHexString(originalId) + ") in skin.")
        }
        return skinId
    }

    /**
     * Loaders go to both tables, so skin lookups and base lookups see the same added resources.
     */
    override fun addLoaders(vararg loaders: ResourcesLoader?) {
        super.addLoaders(*loaders)
        baseResources.addLoaders(*loaders)
    }


    /**
     * In skin mode, a name absent from the skin surfaces as NotFoundException from
     * toSkinResourceId before the superclass is asked. Every getter below that has the same
     * if/else follows this rule.
     */
    override fun getAnimation(id: Int): XmlResourceParser {
        return if (textOverrides.isNotEmpty()) {
            baseResources.getAnimation(id)
        } else {
            super.getAnimation(toSkinResourceId(id))
        }
    }

    override fun getBoolean(id: Int): Boolean {
        return if (textOverrides.isNotEmpty()) {
            baseResources.getBoolean(id)
        } else {
            super.getBoolean(toSkinResourceId(id))
        }
    }

    @Deprecated(
        "",
        ReplaceWith(expression = "getColor(id: Int, theme: Theme)", imports = [])
    )
    override fun getColor(id: Int): Int {
        return if (textOverrides.isNotEmpty()) {
            baseResources.getColor(id)
        } else {
            super.getColor(toSkinResourceId(id))
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun getColorStateList(id: Int, theme: Theme?): ColorStateList {
        return if (textOverrides.isNotEmpty()) {
            baseResources.getColorStateList(id, theme)
        } else {
            super.getColorStateList(toSkinResourceId(id), theme)
        }
    }

    /**
     * In text mode this reports the base configuration, and getDisplayMetrics the base metrics, so
     * values derived from them match baseResources. In skin mode it reports the state given at
     * construction and changed by updateConfiguration.
     */
    override fun getConfiguration(): Configuration {
        return if (textOverrides.isNotEmpty()) {
            baseResources.configuration
        } else {
            super.getConfiguration()
        }
    }

    /**
     * getDimension returns the raw float. In the two variants below, the offset form truncates to
     * whole pixels and the size form rounds.
     */
    override fun getDimension(id: Int): Float {
        return if (textOverrides.isNotEmpty()) {
            baseResources.getDimension(id)
        } else {
            super.getDimension(toSkinResourceId(id))
        }
    }

    override fun getDimensionPixelOffset(id: Int): Int {
        return if (textOverrides.isNotEmpty()) {
            baseResources.getDimensionPixelOffset(id)
        } else {
            super.getDimensionPixelOffset(toSkinResourceId(id))
        }
    }

    override fun getDimensionPixelSize(id: Int): Int {
        return if (textOverrides.isNotEmpty()) {
            baseResources.getDimensionPixelSize(id)
        } else {
            super.getDimensionPixelSize(toSkinResourceId(id))
        }
    }

    override fun getDisplayMetrics(): DisplayMetrics {
        return if (textOverrides.isNotEmpty()) {
            baseResources.displayMetrics
        } else {
            super.getDisplayMetrics()
        }
    }

    @Deprecated(
        "",
        ReplaceWith(expression = "getDrawable(id: Int, theme: Theme)", imports = [])
    )
    override fun getDrawable(id: Int): Drawable {
        return if (textOverrides.isNotEmpty()) {
            baseResources.getDrawable(id)
        } else {
            super.getDrawable(toSkinResourceId(id))
        }
    }

    /**
     * Density variants are chosen inside the skin for the translated id, so the skin must ship the
     * name in some density bucket.
     */
    override fun getDrawableForDensity(id: Int, density: Int): Drawable? {
        return if (textOverrides.isNotEmpty()) {
            baseResources.getDrawableForDensity(id, density)
        } else {
            super.getDrawableForDensity(toSkinResourceId(id), density)
        }
    }

    @TargetApi(29)
    override fun getFloat(id: Int): Float {
        return if (textOverrides.isNotEmpty()) {
            baseResources.getFloat(id)
        } else {
            super.getFloat(toSkinResourceId(id))
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    override fun getFont(id: Int): Typeface {
        return if (textOverrides.isNotEmpty()) {
            baseResources.getFont(id)
        } else {
            super.getFont(toSkinResourceId(id))
        }
    }

    override fun getFraction(id: Int, base: Int, pbase: Int): Float {
        return if (textOverrides.isNotEmpty()) {
            baseResources.getFraction(id, base, pbase)
        } else {
            super.getFraction(toSkinResourceId(id), base, pbase)
        }
    }

    /**
     * Identifier lookups always use the base table, so the ids handed out here are base ids that
     * the other getters can translate.
     */
    override fun getIdentifier(name: String?, defType: String?, defPackage: String?): Int {
        return baseResources.getIdentifier(name, defType, defPackage)
    }

    override fun getIntArray(id: Int): IntArray {
        return if (textOverrides.isNotEmpty()) {
            baseResources.getIntArray(id)
        } else {
            super.getIntArray(toSkinResourceId(id))
        }
    }

    override fun getInteger(id: Int): Int {
        return if (textOverrides.isNotEmpty()) {
            baseResources.getInteger(id)
        } else {
            super.getInteger(toSkinResourceId(id))
        }
    }

    override fun getLayout(id: Int): XmlResourceParser {
        return if (textOverrides.isNotEmpty()) {
            baseResources.getLayout(id)
        } else {
            super.getLayout(toSkinResourceId(id))
        }
    }

    override fun getMovie(id: Int): Movie {
        return if (textOverrides.isNotEmpty()) {
            baseResources.getMovie(id)
        } else {
            super.getMovie(toSkinResourceId(id))
        }
    }

    /**
     * Plural strings are never replaced in text mode: they come from baseResources even when
     * textOverrides has a key with the same entry name.
     */
    override fun getQuantityString(id: Int, quantity: Int): String {
        return if (textOverrides.isNotEmpty()) {
            baseResources.getQuantityString(id, quantity)
        } else {
            super.getQuantityString(toSkinResourceId(id), quantity)
        }
    }

    override fun getQuantityText(id: Int, quantity: Int): CharSequence {
        return if (textOverrides.isNotEmpty()) {
            baseResources.getQuantityText(id, quantity)
        } else {
            super.getQuantityText(toSkinResourceId(id), quantity)
        }
    }

    /**
     * Ids given to this class are base ids, so their names and types are read from baseResources
     * in both modes.
     */
    override fun getResourceEntryName(id: Int): String {
        return baseResources.getResourceEntryName(id)
    }

    override fun getResourceName(id: Int): String {
        return baseResources.getResourceName(id)
    }

    override fun getResourcePackageName(id: Int): String {
        return baseResources.getResourcePackageName(id)
    }

    override fun getResourceTypeName(id: Int): String {
        return baseResources.getResourceTypeName(id)
    }

    /**
     * Text mode tries three sources in order: the first entry of the replacement list, then the
     * base string if it is non-empty, then the lookup by translated id. For example, with
     * overrides {app_title: [Hello, World]}, getString(R.string.app_title) returns Hello.
     */
    override fun getString(id: Int): String {
        if (textOverrides.isNotEmpty()) {
            // Entry names carry no type, so a replacement keyed title applies to any resource
            // entry called title that reaches this getter.
            val key = baseResources.getResourceEntryName(id)
            val replacement = textOverrides.get(key)
            if (replacement != null && replacement.isNotEmpty()) {
                return replacement[0].toString()
            }
            val originalString = baseResources.getString(id)
            if (originalString.isNotEmpty()) {
                return originalString
            }
        }
        // Skin mode comes straight here. Text mode reaches this line only when neither source gave
        // a non-empty result, and the super call then reads the base assets.
        return super.getString(toSkinResourceId(id))
    }

    /**
     * A replacement list becomes the whole array, so [Hello, World] gives two elements, while
     * getString above uses only the first.
     */
    override fun getStringArray(id: Int): Array<String> {
        if (textOverrides.isNotEmpty()) {
            val key = baseResources.getResourceEntryName(id)
            val replacement = textOverrides.get(key)
            if (replacement != null && replacement.isNotEmpty()) {
                return replacement.map { it.toString() }.toTypedArray()
            }
            // An empty base array counts as missing and falls through to the lookup below.
            val originalStringArray = baseResources.getStringArray(id)
            if (originalStringArray.isNotEmpty()) {
                return originalStringArray
            }
        }
        return super.getStringArray(toSkinResourceId(id))
    }

    /**
     * Same order as getString, but a replacement is returned as the stored CharSequence,
     * unchanged.
     */
    override fun getText(id: Int): CharSequence {
        if (textOverrides.isNotEmpty()) {
            val key = baseResources.getResourceEntryName(id)
            val replacement = textOverrides.get(key)
            if (replacement != null && replacement.isNotEmpty()) {
                return replacement[0]
            }
            // The base fallback comes from getString, so this returns the plain String form of the
            // base value.
            val originalString = baseResources.getString(id)
            if (originalString.isNotEmpty()) {
                return originalString
            }
        }
        return super.getText(toSkinResourceId(id))
    }

    override fun getTextArray(id: Int): Array<CharSequence> {
        if (textOverrides.isNotEmpty()) {
            val key = baseResources.getResourceEntryName(id)
            val replacement = textOverrides.get(key)
            if (replacement != null && replacement.isNotEmpty()) {
                return replacement.toTypedArray()
            }
            val originalTextArray = baseResources.getTextArray(id)
            if (originalTextArray.isNotEmpty()) {
                return originalTextArray
            }
        }
        return super.getTextArray(toSkinResourceId(id))
    }

    /**
     * Raw values are not replaced in text mode, so a TypedValue filled here for a string id holds
     * the base string, not the replacement.
     */
    override fun getValue(id: Int, outValue: TypedValue?, resolveRefs: Boolean) {
        if (textOverrides.isNotEmpty()) {
            baseResources.getValue(id, outValue, resolveRefs)
        } else {
            super.getValue(toSkinResourceId(id), outValue, resolveRefs)
        }
    }

    override fun getValueForDensity(
        id: Int,
        density: Int,
        outValue: TypedValue?,
        resolveRefs: Boolean
    ) {
        if (textOverrides.isNotEmpty()) {
            baseResources.getValueForDensity(id, density, outValue, resolveRefs)
        } else {
            super.getValueForDensity(toSkinResourceId(id), density, outValue, resolveRefs)
        }
    }

    override fun getXml(id: Int): XmlResourceParser {
        return if (textOverrides.isNotEmpty()) {
            baseResources.getXml(id)
        } else {
            super.getXml(toSkinResourceId(id))
        }
    }

    /**
     * Attributes are always resolved by baseResources, even in skin mode, so a TypedArray from
     * this call reads base values.
     */
    override fun obtainAttributes(set: AttributeSet?, attrs: IntArray?): TypedArray {
        return baseResources.obtainAttributes(set, attrs)
    }

    override fun obtainTypedArray(id: Int): TypedArray {
        return if (textOverrides.isNotEmpty()) {
            baseResources.obtainTypedArray(id)
        } else {
            super.obtainTypedArray(toSkinResourceId(id))
        }
    }

    /**
     * In skin mode, the stream reads the skin's raw file for the translated id.
     */
    override fun openRawResource(id: Int): InputStream {
        return if (textOverrides.isNotEmpty()) {
            baseResources.openRawResource(id)
        } else {
            super.openRawResource(toSkinResourceId(id))
        }
    }

    override fun openRawResourceFd(id: Int): AssetFileDescriptor {
        return if (textOverrides.isNotEmpty()) {
            baseResources.openRawResourceFd(id)
        } else {
            super.openRawResourceFd(toSkinResourceId(id))
        }
    }

    /**
     * Both tables parse the same attributes into one Bundle. baseResources runs second, so where
     * both write a key, its value is the one kept.
     */
    override fun parseBundleExtra(tagName: String?, attrs: AttributeSet?, outBundle: Bundle?) {
        super.parseBundleExtra(tagName, attrs, outBundle)
        baseResources.parseBundleExtra(tagName, attrs, outBundle)
    }

    /**
     * The same parser and Bundle are handed to both tables, with super reading first.
     */
    override fun parseBundleExtras(parser: XmlResourceParser?, outBundle: Bundle?) {
        super.parseBundleExtras(parser, outBundle)
        baseResources.parseBundleExtras(parser, outBundle)

    }

    override fun removeLoaders(vararg loaders: ResourcesLoader?) {
        super.removeLoaders(*loaders)
        baseResources.removeLoaders(*loaders)
    }

    /**
     * The skin table is always updated. baseResources is updated as well only when SDK_INT is
     * above M, that is from API 24 on.
     */
    override fun updateConfiguration(configuration: Configuration?, metrics: DisplayMetrics?) {
        super.updateConfiguration(configuration, metrics)
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            baseResources.updateConfiguration(configuration, metrics)
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    override fun getColor(id: Int, theme: Theme?): Int {
        return if (textOverrides.isNotEmpty()) {
            baseResources.getColor(id, theme)
        } else {
            super.getColor(toSkinResourceId(id), theme)
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun getDrawableForDensity(id: Int, density: Int, theme: Theme?): Drawable? {
        return if (textOverrides.isNotEmpty()) {
            baseResources.getDrawableForDensity(id, density, theme)
        } else {
            super.getDrawableForDensity(toSkinResourceId(id), density, theme)
        }
    }

    /**
     * The name form goes to the superclass as given, without translation through toSkinResourceId.
     */
    override fun getValue(name: String?, outValue: TypedValue?, resolveRefs: Boolean) {
        if (textOverrides.isNotEmpty()) {
            baseResources.getValue(name, outValue, resolveRefs)
        } else {
            super.getValue(name, outValue, resolveRefs)
        }
    }

    override fun getColorStateList(id: Int): ColorStateList {
        return if (textOverrides.isNotEmpty()) {
            baseResources.getColorStateList(id)
        } else {
            super.getColorStateList(toSkinResourceId(id))
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun getDrawable(id: Int, theme: Theme?): Drawable {
        return if (textOverrides.isNotEmpty()) {
            baseResources.getDrawable(id, theme)
        } else {
            super.getDrawable(toSkinResourceId(id), theme)
        }
    }

    /**
     * As with the two-argument form, format arguments are applied by whichever table serves the
     * current mode, with no text replacement.
     */
    override fun getQuantityString(id: Int, quantity: Int, vararg formatArgs: Any): String {
        return if (textOverrides.isNotEmpty()) {
            baseResources.getQuantityString(id, quantity, *formatArgs)
        } else {
            super.getQuantityString(toSkinResourceId(id), quantity, *formatArgs)
        }
    }

    override fun openRawResource(id: Int, value: TypedValue?): InputStream {
        return if (textOverrides.isNotEmpty()) {
            baseResources.openRawResource(id, value)
        } else {
            super.openRawResource(toSkinResourceId(id), value)
        }
    }

    /**
     * The format string is chosen as in getString(id) and formatted with the first locale of this
     * instance's configuration, which in text mode is the base configuration. For example, a
     * replacement "%d items" with formatArgs 3 gives "3 items".
     */
    override fun getString(id: Int, vararg formatArgs: Any?): String {
        if (textOverrides.isNotEmpty()) {
            val key = baseResources.getResourceEntryName(id)
            val replacement = textOverrides.get(key)
            if (replacement != null && replacement.isNotEmpty()) {
                val originalString = replacement[0].toString()
                val config = getConfiguration()
                // The locale list is copied from LocaleList on API 24 and later, and from the
                // single deprecated locale field before that; only element 0 is used afterwards.
                val configLocales = mutableListOf<Locale>()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val localesSize = config.locales.size()
                    if (localesSize > 0) {
                        var i = 0
                        do {
                            configLocales.add(config.locales[i])
                        } while (++i < localesSize)
                    }
                } else {
                    @Suppress("DEPRECATION")
                    configLocales.add(config.locale)
                }
                return String.format(configLocales[0], originalString, *formatArgs)
            }
            // The base fallback is formatted here with the same locale rule as the replacement
            // branch, instead of being passed to baseResources with the arguments.
            val originalString = baseResources.getString(id)
            if (originalString.isNotEmpty()) {
                val config = getConfiguration()
                val configLocales = mutableListOf<Locale>()
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    val localesSize = config.locales.size()
                    if (localesSize > 0) {
                        var i = 0
                        do {
                            configLocales.add(config.locales[i])
                        } while (++i < localesSize)
                    }
                } else {
                    @Suppress("DEPRECATION")
                    configLocales.add(config.locale)
                }
                return String.format(configLocales[0], originalString, *formatArgs)
            }
        }
        // Skin mode, and text mode when both sources are empty, fall through to the superclass,
        // which formats with its own locale handling.
        return super.getString(toSkinResourceId(id), *formatArgs)
    }

    /**
     * def only reaches the lookup at the end; in text mode, a replacement or a non-empty base
     * string is returned first.
     */
    override fun getText(id: Int, def: CharSequence?): CharSequence? {
        if (textOverrides.isNotEmpty()) {
            val key = baseResources.getResourceEntryName(id)
            val replacement = textOverrides.get(key)
            if (replacement != null && replacement.isNotEmpty()) {
                return replacement[0]
            }
            val originalString = baseResources.getString(id)
            if (originalString.isNotEmpty()) {
                return originalString
            }
        }
        return super.getText(toSkinResourceId(id), def)
    }

}
