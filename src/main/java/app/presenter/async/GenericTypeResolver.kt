/*
 * Finds a concrete class among a type's inherited generic arguments by climbing its superclass
 * chain.
 */
package app.presenter.async

import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

object GenericTypeResolver {
    // Walks the superclass chain of cls and returns the first class type argument assignable to targetClass.
    @JvmStatic
    fun findTypeArgument(cls: Class<*>, targetClass: Class<*>): Class<*>? {
        // Starts at the superclass, so type parameters declared on cls itself are never examined.
        var sourceType: Type? = cls.genericSuperclass
        var resultType: Class<*>? = null

        while (sourceType != null) {
            if (sourceType is ParameterizedType) {
                val typeArguments = sourceType.actualTypeArguments

                for (t in typeArguments) {
                    // Only plain classes match, so type variables such as T and nested types such
                    // as List<X> are skipped.
                    if (t is Class<*> && targetClass.isAssignableFrom(t)) {
                        resultType = t
                        break
                    }
                }
                if (resultType != null) break

                val rawType = sourceType.rawType as? Class<*>
                // Moves one level up; Object's null superclass ends the loop, giving null.
                sourceType = rawType?.genericSuperclass
            } else if (sourceType is Class<*>) {
                sourceType = sourceType.genericSuperclass
            } else {
                // Any other Type kind stops the search.
                sourceType = null
            }
        }
        return resultType
    }
}
