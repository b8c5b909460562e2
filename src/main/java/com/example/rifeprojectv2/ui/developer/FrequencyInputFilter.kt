/*
 * Limits an unsigned decimal field to at most `digits` characters after the dot, 3 unless
 * setDigits changes it. DigitsKeyListener first strips disallowed characters, then the result is
 * checked against a dot left of the cursor or a dot in the inserted text. An empty string rejects
 * the whole edit; otherwise the kept range is returned.
 */
package com.example.rifeprojectv2.ui.developer

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.DigitsKeyListener

class FrequencyInputFilter : DigitsKeyListener(false, true) {
    private var digits = 3

    fun setDigits(d: Int) {
        digits = d
    }

    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence {
        var src = source
        var s = start
        var e = end
        // A non-null result replaces the input, so the range is reset to cover all of it.
        val filtered = super.filter(src, s, e, dest, dstart, dend)
        if (filtered != null) {
            src = filtered
            s = 0
            e = filtered.length
        }
        val sourceLength = e - s
        if (sourceLength == 0) return src
        val destLength = dest.length

        // dot comes before the cursor.
        for (i in 0 until dstart) {
            if (dest[i] == '.') {
                // With digits 3, typing one character at the end of "12.34" gives 5-3+1 = 3 and is
                // kept, while at the end of "12.345" it gives 4 and is rejected.
                return if (destLength - (i + 1) + sourceLength > digits) "" else SpannableStringBuilder(
                    src,
                    s,
                    e
                )
            }
        }

        // look for dot in the input.
        for (i in s until e) {
            if (src[i] == '.') {
                // Counts the text after the replaced span plus the input after its dot: inserting
                // "." at position 1 of "12345" gives 5-1+0 = 4, which is rejected.
                if (destLength - dend + (e - (i + 1)) > digits) // too many digits after the inserted dot.
                    return ""
                break
            }
        }
        return SpannableStringBuilder(src, s, e)
    }

}
