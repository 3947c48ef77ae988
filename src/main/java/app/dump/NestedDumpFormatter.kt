package app.dump

// Dumps one element of a collection or array one level deeper.
class NestedDumpFormatter(
    val expandCompanions: Boolean,
    val expandComplex: Boolean,
    val depth: Int,
    val kind: Int // 0 for collections, 1 for arrays; both are formatted alike
) : (Any?) -> CharSequence {
    override fun invoke(item: Any?): CharSequence {
        // Each element is dumped with depth - 1, so callers pass their own depth unchanged.
        return ObjectDumper.dumpObject(item, expandCompanions, expandComplex, depth - 1)
    }
}
