/*
 * Reads Android-style string resource XML through SAX callbacks into a map from each name to its
 * values: one value for a string, and one per item for a string-array. startElement records the
 * name and the array mode and clears the buffer. characters fills the buffer, and endElement
 * normalizes the text and files it. The four mutable fields carry this state between callbacks, so
 * they rely on document order.
 */
package app.resources

import org.xml.sax.Attributes
import org.xml.sax.helpers.DefaultHandler

/**
 * SAX handler that collects the values of string and string-array elements into [resources],
 * keyed by their name attribute.
 */
class XmlStringResourceParser : DefaultHandler() {
    val resources = mutableMapOf<String, MutableList<CharSequence>>()
    var currentText: StringBuilder? = null
    var currentName = ""
    var currentValues = mutableListOf<CharSequence>()
    var inArrayItems = false

    override fun startElement(
        uri: String?,
        localName: String?,
        qName: String?,
        attributes: Attributes?
    ) {
        attributes ?: return
        when {
            qName == "string" -> {
                currentName = attributes.getValue("name")
                inArrayItems = false
            }

            qName == "string-array" -> {
                currentName = attributes.getValue("name")
                inArrayItems = true
            }

            // Only array items start a new value. Any other element, such as an inline tag inside
            // a string, returns before the reset, so its text keeps adding to the enclosing
            // buffer.
            qName == "item" && inArrayItems -> {}
            else -> return
        }
        currentText = null
    }

    override fun characters(ch: CharArray?, offset: Int, len: Int) {
        // SAX may split one text run over several calls, so the buffer is created on the first
        // call and appended to afterwards.
        if (ch != null) {
            (currentText ?: StringBuilder().also { currentText = it }).append(ch, offset, len)
        }
    }

    override fun endElement(uri: String?, localName: String?, qName: String?) {
        var text = currentText ?: StringBuilder()
        // Worked on as a copy: an inline element inside a string ends before it, and must leave
        // the string's text as it is.
        text = StringBuilder(text)

        // Line breaks and tabs become spaces; the \n and \' escapes are resolved
        var length = text.length
        var i = 0
        while (i < length) {
            if (text[i] == '\r' && i < length - 1) {
                val next = i + 1
                if (text[next] == '\n') {
                    text.setCharAt(i, ' ')
                    text.setCharAt(next, ' ')
                }
            }
            if (text[i] == '\n' || text[i] == '\t') {
                text.setCharAt(i, ' ')
            }
            // Whitespace is checked before escapes, so a newline made from backslash-n in this
            // step is not turned back into a space. For backslash-quote, only the backslash is
            // removed, and i++ then steps over the quote. Example: a, backslash, n, b becomes a,
            // newline, b.
            if (text[i] == '\\') {
                val last = length - 1
                if (i < last) {
                    val next = i + 1
                    if (text[next] == 'n') {
                        text.setCharAt(i, '\n')
                        text = text.removeRange(next, i + 2) as StringBuilder
                        length = last
                    } else if (text[next] == '\'') {
                        text = text.removeRange(i, next) as StringBuilder
                        length = last
                    }
                }
            }
            i++
        }

        // Runs of spaces shrink to one space, leading and trailing spaces are dropped
        var runEnd = -1
        var runStart = -1
        // Scanning backwards means each removal only shifts characters at or above index. runEnd
        // marks a run's last space and runStart its lowest space so far. At a non-space, the run
        // shrinks to the single space at runEnd, or it is removed if it ends the text. Example: "
        // a   b " becomes "a b".
        for (index in text.length - 1 downTo 0) {
            if (text[index] == ' ') {
                if (runEnd == -1) {
                    if (index == 0) {
                        text = text.removeRange(0, 1) as StringBuilder
                    } else {
                        runEnd = index
                    }
                } else if (index == 0) {
                    text = text.removeRange(0, runEnd + 1) as StringBuilder
                } else {
                    runStart = index
                }
            } else if (runEnd != -1) {
                if (runStart == -1) {
                    if (runEnd == text.length - 1) {
                        text = text.removeRange(runEnd, text.length) as StringBuilder
                    }
                } else if (runEnd == text.length - 1) {
                    text = text.removeRange(runStart, text.length) as StringBuilder
                } else {
                    text = text.removeRange(runStart, runEnd) as StringBuilder
                }
                runEnd = -1
                runStart = -1
            }
        }

        // Ends of other elements, such as inline tags, store nothing and leave the buffer and
        // lists as they are.
        when (qName) {
            "string" -> {
                currentValues.add(text)
                // A repeated name replaces the earlier entry.
                resources[currentName] = currentValues
                currentValues = mutableListOf()
                currentName = ""
                currentText = null
            }

            "string-array" -> {
                resources[currentName] = currentValues
                currentValues = mutableListOf()
                currentName = ""
                currentText = null
                inArrayItems = false
            }

            "item" -> {
                // Items of other containers, such as plurals, are not values.
                if (!inArrayItems) return
                currentValues.add(text)
                currentText = null
            }
        }
    }
}
