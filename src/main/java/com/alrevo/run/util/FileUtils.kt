package com.alrevo.run.util

import android.content.Context
import android.graphics.Bitmap
import android.view.View
import android.view.inputmethod.InputMethodManager
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.DecimalFormat
import java.util.zip.ZipInputStream

/**
 * File helpers: bitmap bytes for share thumbnails, sizes, zip extraction and the soft keyboard.
 */
object FileUtils {
    // PNG bytes of the bitmap, as the share SDKs take for a thumbnail.
    fun bitmapToBytes(bitmap: Bitmap): ByteArray {
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        return out.toByteArray()
    }

    // e.g. 1536 gives "1.50KB", 3145728 gives "3.00MB".
    fun formatFileSize(size: Int): String {
        val format = DecimalFormat("0.00")
        return when {
            size < 1024 -> "${size}B"
            size < 1024 * 1024 -> format.format(size / 1024.0) + "KB"
            else -> format.format(size / 1024.0 / 1024.0) + "MB"
        }
    }

    // Extracts every entry of the archive under destDir, keeping the folders inside it.
    @Throws(IOException::class)
    fun unzip(zipPath: String, destDir: String) {
        val root = File(destDir)
        root.mkdirs()
        ZipInputStream(File(zipPath).inputStream()).use { zip ->
            var entry = zip.nextEntry
            while (entry != null) {
                val target = File(root, entry.name)
                if (!target.canonicalPath.startsWith(root.canonicalPath)) throw IOException("Bad zip entry ${entry.name}")
                if (entry.isDirectory) {
                    target.mkdirs()
                } else {
                    target.parentFile?.mkdirs()
                    target.outputStream().use { zip.copyTo(it) }
                }
                entry = zip.nextEntry
            }
        }
    }

    fun showSoftInput(context: Context, view: View) {
        view.requestFocus()
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideSoftInput(context: Context, view: View) {
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }

    // The first number in the text, e.g. "晨跑 5.21公里" gives "5.21"; "" when there is none.
    fun extractVersion(text: String?): String = Regex("\\d+(\\.\\d+)?").find(text ?: "")?.value ?: ""

    // The file the team logo is written to before upload.
    fun logoFile(context: Context): File = File(context.getExternalFilesDir(null) ?: context.filesDir, "team_logo.png")
}

typealias ImageUtils = FileUtils
typealias ImageUtil = FileUtils
