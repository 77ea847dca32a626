/*
 * An input filter added in init checks each code point of new input and drops the ones isEmoji
 * accepts. If nothing is dropped, the input is accepted unchanged.
 */
package com.cytaria.accounting.immediately.util

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText

/**
 * An EditText that drops emoji from whatever is typed or pasted.
 */
class JDContainsEmojiEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatEditText(context, attrs) {

    init {
        // The filter is appended to any filters already set, such as a max length, rather than
        // replacing them.
        filters = filters + InputFilter { source, start, end, _, _, _ ->
            val input = source.subSequence(start, end).toString()
            val kept = StringBuilder()
            var i = 0
            while (i < input.length) {
                // Walks by code point so a surrogate pair is tested and kept or dropped as one
                // character.
                val codePoint = input.codePointAt(i)
                if (!isEmoji(codePoint)) {
                    kept.appendCodePoint(codePoint)
                }
                i += Character.charCount(codePoint)
            }
            if (kept.length == input.length) null else kept.toString()
        }
    }

    private fun isEmoji(codePoint: Int): Boolean {
        // Drops the zero-width joiner, the variation selectors and the combining keycap, which
        // join or restyle emoji.
        if (codePoint == 0x200D || codePoint in 0xFE00..0xFE0F || codePoint == 0x20E3) {
            return true
        }
        val symbol = Character.getType(codePoint) == Character.OTHER_SYMBOL.toInt()
        // Other symbols are dropped when they lie above the BMP or in the 0x2190..0x2BFF range.
        return symbol && (codePoint > 0xFFFF || codePoint in 0x2190..0x2BFF)
    }
}
