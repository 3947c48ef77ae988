package app.okio.buffer

import va.f_2
import va.q_2
import va.u_2

// Reads byteCount bytes as a line and consumes the "\n" or "\r\n" that ends it.
fun f_2.readUtf8Line(byteCount: Long): String = when {
    // Byte 13 is a carriage return: it is left out of the line, and the skip becomes 2 to cover
    // "\r\n".
    byteCount > 0 && i(byteCount - 1) == 13.toByte() -> e0(byteCount - 1).also { a(2) }
    else -> e0(byteCount).also { a(1) }
}

// Matches the buffered bytes against the options trie; returns the matched option index,
// or the longest matched prefix index (-2 when the buffer ran out and selectTruncated is set).
fun f_2.selectPrefix(options: q_2, selectTruncated: Boolean): Int {
    // An empty buffer matches nothing and reads no bytes.
    val initialSegment = c_4 ?: return if (selectTruncated) -2 else -1

    var s: u_2? = initialSegment
    var data = s.a
    var pos = s.b
    var limit = s.c

    var triePos = 0
    var prefixIndex = -1

    outer@ while (true) {
        // Each trie node starts with a byte count and a prefix index; -1 means no option ends at
        // this node.
        val scanByteCount = options.n[triePos++]
        val prefixCount = options.n[triePos++]
        if (prefixCount != -1) {
            prefixIndex = prefixCount
        }

        // A null segment means every buffered byte has been consumed, after the reached node's
        // prefix index is recorded.
        if (s == null) {
            break
        }

        var result = -1

        // A negative count is a run of -count bytes that must all match in order, e.g. -3 means
        // three literal bytes.
        if (scanByteCount < 0) {
            val scanByteLimit = triePos + (scanByteCount * -1)
            while (true) {
                // Masking with 0xff gives 0..255, the range the trie stores.
                val byte = data[pos++].toInt() and 0xff
                val isLastByte = triePos + 1 == scanByteLimit
                if (byte != options.n[triePos++]) {
                    return prefixIndex
                }
                val scanOrResultDone = isLastByte
                if (pos == limit) {
                    s = s!!.f
                    pos = s!!.b
                    data = s!!.a
                    limit = s!!.c
                    if (s === initialSegment) {
                        // The buffer ran out partway through a run, so the result depends on
                        // selectTruncated.
                        if (!scanOrResultDone) break@outer
                        s = null // We are done traversing the linked list.
                    }
                }
                if (scanOrResultDone) {
                    result = options.n[triePos]
                    break
                }
            }
        } else {
            // A positive count is a choice among that many bytes; the entry for each byte sits
            // `scanByteCount` slots later.
            val byte = data[pos++].toInt() and 0xff
            val scanByteLimit = triePos + scanByteCount
            while (true) {
                if (triePos == scanByteLimit) {
                    return prefixIndex
                }
                if (byte == options.n[triePos]) {
                    result = options.n[triePos + scanByteCount]
                    if (pos == limit) {
                        s = s!!.f
                        pos = s!!.b
                        data = s!!.a
                        limit = s!!.c
                        if (s === initialSegment) {
                            s = null // We are done traversing the linked list.
                        }
                    }
                    break
                }
                triePos++
            }
        }
        // A non-negative entry is an option index; a negative one is the negated trie position of
        // the next node.
        if (result >= 0) {
            return result
        }
        triePos = -result
    }
    return if (selectTruncated) -2 else prefixIndex
}

/**
 * Index by a 4-bit value for its lowercase hex digit, e.g. 10 gives 'a'.
 */
@JvmField val HEX_DIGITS = "0123456789abcdef".toByteArray(Charsets.UTF_8)
