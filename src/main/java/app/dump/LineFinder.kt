package app.dump

import kotlin.jvm.internal.Ref

class LineFinder(
    private val result: Ref.ObjectRef<String>,
    private val transform: (String) -> String?
) : (String) -> Boolean {

    // Returns true while no line has produced a result, so reading goes on.
    override fun invoke(line: String): Boolean {
        // Overwritten for each line; the caller stops after the first non-null value.
        result.element = transform(line)
        return result.element == null
    }
}
