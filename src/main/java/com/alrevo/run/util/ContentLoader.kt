package com.alrevo.run.util

import android.content.Context
import java.io.IOException

/**
 * Reads a text page (agreements and the like) shipped in the app's assets under its name.
 */
object ContentLoader {
    fun loadContent(context: Context, name: String?): String = try {
        context.assets.open(name ?: "").bufferedReader().use { it.readText() }
    } catch (e: IOException) {
        ""
    }
}
