/*
 * Input filter that drops any inserted text unless all of it is ASCII letters, digits or
 * underscores.
 */
package com.alrevo.run.util

import android.text.InputFilter
import android.text.Spanned
import java.util.regex.Pattern

class AlphanumericFilter : InputFilter {
    private val className = javaClass.simpleName

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dStart: Int, dEnd: Int): CharSequence {

        val ps = Pattern.compile("[0-9a-zA-Z_]+")
        val ms = ps.matcher(source)

        val b = ms.matches()
        CommonUtils.logMessage("$source,$b", className)
        // An empty result discards the whole insertion, e.g. a paste of "ab-c".
        if (!b) {
            return ""
        }
        return source.toString().replace("\n".toRegex(), "").replace("\r".toRegex(), "")
    }
}
