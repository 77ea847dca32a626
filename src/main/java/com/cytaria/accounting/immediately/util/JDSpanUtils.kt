package com.cytaria.accounting.immediately.util

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.ImageSpan
import android.widget.TextView

/**
 * Builds styled text for a TextView. Colour and click spans apply to the part appended last;
 * create() puts the text on the view.
 */
class JDSpanUtils private constructor(private val textView: TextView) {

    private val builder = SpannableStringBuilder()
    private var lastStart = 0
    private var hasClickSpan = false

    fun append(text: CharSequence): JDSpanUtils {
        lastStart = builder.length
        builder.append(text)
        return this
    }

    fun appendImage(resId: Int): JDSpanUtils {
        lastStart = builder.length
        builder.append(" ")
        builder.setSpan(
            ImageSpan(textView.context, resId), lastStart, builder.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return this
    }

    fun setForegroundColor(color: Int): JDSpanUtils {
        builder.setSpan(
            ForegroundColorSpan(color), lastStart, builder.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return this
    }

    fun setClickSpan(span: ClickableSpan): JDSpanUtils {
        builder.setSpan(span, lastStart, builder.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        hasClickSpan = true
        return this
    }

    /**
     * Sets the text; with a click span the view also gets LinkMovementMethod so the spans take taps.
     */
    fun create(): SpannableStringBuilder {
        if (hasClickSpan) {
            textView.movementMethod = LinkMovementMethod.getInstance()
        }
        textView.text = builder
        return builder
    }

    companion object {
        @JvmStatic
        fun with(tv: TextView): JDSpanUtils = JDSpanUtils(tv)
    }
}
