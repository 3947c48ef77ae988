/*
 * Turns an object into text by reflection, descending into field values until a depth counter
 * reaches zero. dumpObject answers null with "null", depth 0 with toString and an Android View
 * with its class name and identity hash. Otherwise it prints declared fields as name(Type)=value
 * inside ClassName@hash(...). Each value is formatted by its field's declared type: maps,
 * collections and object arrays are expanded per element, and other objects recurse with depth -
 * 1, with collection and array elements going back through NestedDumpFormatter.
 */
package app.dump

import android.view.View
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.lang.reflect.ParameterizedType
import kotlin.reflect.KClass

object ObjectDumper {
    // field types whose values are not expanded any deeper
    private val plainTypes: List<Class<*>> = listOf(
        Int::class.javaPrimitiveType!!,
        Short::class.javaPrimitiveType!!,
        Long::class.javaPrimitiveType!!,
        Double::class.javaPrimitiveType!!,
        Float::class.javaPrimitiveType!!,
        Boolean::class.javaPrimitiveType!!,
        Byte::class.javaPrimitiveType!!,
        Char::class.javaPrimitiveType!!,
        String::class.java,
        Unit::class.java,
        java.lang.Integer::class.java,
        java.lang.Short::class.java,
        java.lang.Long::class.java,
        java.lang.Double::class.java,
        java.lang.Float::class.java,
        java.lang.Boolean::class.java,
        java.lang.Byte::class.java,
        java.lang.Character::class.java,
        java.lang.String::class.java,
        java.lang.Void::class.java
    )

    /**
     * Fields of exactly one of these classes print their value bare. This is tested after the
     * primitive char case, so a char field is quoted while a java.lang.Character field is not.
     */
    private val numericOrBoxedTypes: List<Class<*>> = listOf(
        java.lang.Integer.TYPE,
        Integer::class.java,
        java.lang.Short.TYPE,
        java.lang.Short::class.java,
        java.lang.Long.TYPE,
        java.lang.Long::class.java,
        java.lang.Double.TYPE,
        java.lang.Double::class.java,
        java.lang.Float.TYPE,
        java.lang.Float::class.java,
        java.lang.Boolean.TYPE,
        java.lang.Boolean::class.java,
        java.lang.Byte.TYPE,
        java.lang.Byte::class.java,
        java.lang.Character::class.java
    )

    /**
     * Class.simpleName of a primitive is lowercase, such as "long", and names found here get a
     * capital first letter. Array names such as "byte[]" are not matched and stay lowercase.
     */
    private val lowercasePrimitiveNames = listOf("double", "int", "byte", "char", "long", "boolean", "float", "short")

    @JvmStatic
    fun joinMapEntries(
        map: Map<*, *>,
        kvSeparator: CharSequence = "=",    // separator between key and value, e.g. "=", ":"
        separator: CharSequence = ", ",     // separator between key-value pairs
        prefix: CharSequence = "",          // prepended to the result
        transform: ((Map.Entry<*, *>) -> CharSequence)? = null // not applied to the entries
    ): String {
        // Each entry becomes key + kvSeparator + value, with null keys and values printed as
        // "null", and nothing is appended after the entries. For example mapOf("a" to 1, "b" to 2)
        // with the defaults gives "a=1, b=2", and an empty map gives only the prefix.
        return map.entries.joinToString(separator = separator, prefix = prefix.toString()) {
            it.key.toString() + kvSeparator.toString() + it.value
        }
    }

    /**
     * Boxed Integer and Character get the names Int and Char, and any other class keeps its
     * simpleName, so a primitive int stays "int" until the capitalization step.
     */
    private fun simpleNameOf(c: Class<*>): String =
        when (c) {
            Integer::class.java -> "Int"
            Character::class.java -> "Char"
            else -> c.simpleName
        }

    @JvmStatic
    fun <T> dumpObject(obj: T?, expandCompanions: Boolean, expandComplex: Boolean, depth: Int): String {
        if (obj == null) return "null"
        // Each nested call passes depth - 1, so depth 2 lists this object's fields and the fields
        // of the objects it holds, while objects one level further down print only through
        // toString.
        if (depth == 0) return obj.toString()
        if (obj is View) {
            return obj.javaClass.simpleName + "@" + Integer.toHexString(System.identityHashCode(obj))
        }
        val simpleKClasses = arrayOf( // simple types that are printed directly
            Int::class, Short::class, Long::class,
            Double::class, Float::class,
            Boolean::class,
            Byte::class, Char::class,
            String::class
        )

        // fields to print; simple types have none
        var variables = if (simpleKClasses.contains<KClass<*>>(obj::class)) {    // simple type
            emptyList<Field>()
        } else {
            val javaClass = obj.javaClass
            val rawFields = javaClass.declaredFields
            // declaredFields holds only this class's own fields, not inherited ones, and making
            // them accessible lets the get calls below read private fields.
            rawFields.forEach { it.isAccessible = true }

            // With companion expansion on, static fields are kept, and a field whose type is a
            // companion class is replaced by the declared fields of the companion instance stored
            // in it. Otherwise only instance fields remain.
            if (expandCompanions) {
                rawFields.flatMap {
                    println("is isCompanion(" + it.type.kotlin.isCompanion + "): " + it.type.name)
                    if (it.type.kotlin.isCompanion || it.type.name.endsWith("\$Companion")) { // list the companion object's own fields instead
                        val companionFields = it.get(null).javaClass.declaredFields
                        companionFields.forEach { field -> field.isAccessible = true }
                        companionFields.toList()
                    } else
                        listOf(it)
                }
            } else
                rawFields.filter { !Modifier.isStatic(it.modifiers) }                 // static fields are skipped
        }

        // object without fields or of a simple type
        if (variables.isEmpty()) {     // includes all simple types
            // A String is wrapped in double quotes, and other simple values and objects without
            // listed fields use toString.
            return if (obj::class == String::class) "\"$obj\"" else obj.toString()
        } else {
            return variables.joinToString(
                prefix = obj.javaClass.simpleName + "@" + Integer.toHexString(System.identityHashCode(obj)) + "(",
                postfix = ")"
            ) { f ->
                val needInternalDeeper = expandComplex && f.type !in plainTypes

                var shortTypeName = when {    // without "java." package name/types
                    // Only a field declared exactly as Map matches here. A field declared as
                    // HashMap is not a Collection either, so it falls to the last branch and is
                    // labelled "HashMap".
                    f.type == Map::class.java ->
                        (f.genericType as ParameterizedType).actualTypeArguments.let {
                            // For example "Map<String, Int>", built from the field's declared type
                            // arguments.
                            // One that is not a plain Class, such as List<String>, prints as its type name.
                            f.type.simpleName + "<" + it.joinToString { t -> (t as? Class<*>)?.let(::simpleNameOf) ?: t.typeName } + ">"
                        }
                    // A Collection subtype shows its first type argument. When that argument is
                    // itself generic, as in List<List<String>>, the cast fails and the toString
                    // text of the whole parameterized type goes inside the brackets.
                    Collection::class.java.isAssignableFrom(f.type) -> {
                        (f.genericType as ParameterizedType).let {
                            f.type.simpleName + "<" + (try {
                                simpleNameOf(it.actualTypeArguments.first() as Class<*>)
                            } catch (e: ClassCastException) {
                                it.toString()
                            }) + ">"
                        }
                    }
                    f.type.isArray ->   // "byte[]"
                        simpleNameOf(f.type)
                    else -> simpleNameOf(f.type)
                }
                if (shortTypeName in lowercasePrimitiveNames)      // primitive names are capitalized like Kotlin type names
                    shortTypeName = shortTypeName.replaceFirstChar { it.uppercaseChar() }
                val printedFormat = f.name + "(" + shortTypeName + ")="
                // Static fields are in the list only under companion expansion and are read with
                // no receiver. A null instance field ends its entry early as name(Type)=null.
                val value: Any? = if (Modifier.isStatic(f.modifiers)) {
                    f.get(null)
                } else {
                    f.get(obj) ?: return@joinToString printedFormat + "null"
                }

                val printedData = when {
                    f.type == Char::class.javaPrimitiveType -> "'$value'"
                    f.type in numericOrBoxedTypes -> "$value"     // java.lang.Integer, java.lang.Double
                    f.type == String::class.java ->
                        if (value != null) "\"" + value + "\"" else "null"        //  java.lang.String
                    // Keys and values are dumped one level down and written key:value. At depth 2
                    // a Map<String, String> field m holding "a" to "b" prints m(Map<String,
                    // String>)={"a":"b"}, while at depth 1 the strings reach depth 0 and print
                    // unquoted as {a:b}.
                    f.type == Map::class.java -> "{" +
                            (value as Map<*, *>).map { entry ->
                                dumpObject(
                                    entry.key,
                                    expandCompanions,
                                    needInternalDeeper,
                                    depth - 1
                                ) + ":" + dumpObject(
                                    entry.value,
                                    expandCompanions,
                                    needInternalDeeper,
                                    depth - 1
                                )
                            }.joinToString() + "}"
                    // NestedDumpFormatter gets the current depth and subtracts one itself, so
                    // elements are dumped at the same level as map entries.
                    Collection::class.java.isAssignableFrom(f.type) -> "[" +
                            (value as Collection<*>).joinToString(
                                transform = NestedDumpFormatter(expandCompanions, needInternalDeeper, depth, 0)
                            ) +
                            "]"
                    // The Array<*> cast succeeds only for reference arrays, whose elements are
                    // expanded one by one. A primitive array such as IntArray has no declared
                    // fields, so the recursive call returns its default toString instead of its
                    // contents.
                    f.type.isArray ->
                        "[" +
                                (value as? Array<*>
                                    ?: return@joinToString printedFormat + dumpObject(
                                        value,
                                        expandCompanions,
                                        needInternalDeeper,
                                        depth - 1
                                    )                  // primitive arrays are dumped as a whole
                                        ).joinToString(
                                    transform = NestedDumpFormatter(expandCompanions, needInternalDeeper, depth, 1)
                                ) +
                                "]"
                    else ->         // java.lang.Object
                        dumpObject(value, expandCompanions, needInternalDeeper, depth - 1)
                }
                printedFormat + printedData
            }
        }
    }
}
