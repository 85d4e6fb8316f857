package com.alrevo.run.social.filter

import android.text.InputFilter
import android.text.Spanned

/**
 * Filter for name fields: keeps the letters (Chinese included) and digits of the inserted text and
 * drops every other character, such as spaces, punctuation and emoji.
 */
class NameInputFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val kept = StringBuilder()
        for (i in start until end) {
            if (Character.isLetterOrDigit(source[i])) kept.append(source[i])
        }
        // null keeps the input as typed when nothing had to be dropped.
        return if (kept.length == end - start) null else kept
    }
}
