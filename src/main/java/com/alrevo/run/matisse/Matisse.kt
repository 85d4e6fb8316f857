/*
 * Builds a system picker request from chained options and turns the returned intent into file
 * paths. forResult stores the application context and the select listener in companion fields, and
 * obtainPathResult reads them, so forResult must run first in the same process. Without it,
 * content uris give no path and no listener is told.
 */
package com.alrevo.run.matisse

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v4.app.Fragment
import com.alrevo.run.matisse.engine.impl.ImageEngineImpl
import com.alrevo.run.matisse.internal.entity.CaptureStrategy
import com.alrevo.run.matisse.listener.MatisseCheckListener
import com.alrevo.run.matisse.listener.MatisseSelectListener
import java.io.File
import java.util.UUID

/**
 * Photo picker entry: the options are collected by the chain from from() and the choice is left
 * to the system picker (ACTION_GET_CONTENT); obtainPathResult turns its answer into file paths.
 */
class Matisse private constructor(private val fragment: Fragment) {

    private var mimeTypes: Set<MimeType> = MimeType.ofAll()
    private var singleMediaType = false
    private var maxSelectable = 1
    private var selectListener: MatisseSelectListener? = null

    fun choose(types: Set<MimeType>, mediaTypeExclusive: Boolean) = apply { mimeTypes = types }
    fun countable(countable: Boolean) = this
    fun showSingleMediaType(single: Boolean) = apply { singleMediaType = single }
    fun capture(strategy: CaptureStrategy) = this
    /**
     * Only compared with 1: any value above 1 asks the picker for multi-select, so 2 and 9 behave
     * alike.
     */
    fun maxSelectable(max: Int) = apply { maxSelectable = max }
    fun setMinCount(min: Int) = this
    fun thumbnailScale(scale: Float) = this
    fun imageEngine(engine: ImageEngineImpl) = this
    fun onSelectedListener(listener: MatisseSelectListener) = apply { selectListener = listener }
    fun spanCount(count: Int) = this
    fun originalEnable(enable: Boolean) = this
    fun maxOriginalSize(size: Int) = this
    fun autoHideToolbar(hide: Boolean) = this
    fun onCheckedListener(listener: MatisseCheckListener) = this

    fun forResult(requestCode: Int) {
        appContext = fragment.context?.applicationContext
        listener = selectListener
        val intent = Intent(Intent.ACTION_GET_CONTENT)
                .addCategory(Intent.CATEGORY_OPENABLE)
                .setType(if (singleMediaType || mimeTypes.size == 1) mimeTypes.first().pattern else "*/*")
                .putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes.map { it.pattern }.toTypedArray())
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1)
        fragment.startActivityForResult(intent, requestCode)
    }

    companion object {
        private var appContext: Context? = null
        /**
         * Cleared after one use, so a second obtainPathResult for the same request notifies
         * nobody.
         */
        private var listener: MatisseSelectListener? = null

        fun from(fragment: Fragment) = Matisse(fragment)

        /**
         * The picked items as file paths: file uris as they are, content uris copied into the
         * cache directory.
         */
        fun obtainPathResult(data: Intent?): List<String> {
            val uris = ArrayList<Uri>()
            val clip = data?.clipData
            // Multi-select answers come as clipData; data is read only when there is none.
            if (clip != null) {
                for (i in 0 until clip.itemCount) uris.add(clip.getItemAt(i).uri)
            } else {
                data?.data?.let { uris.add(it) }
            }
            // Uris that give no path are dropped, so paths can be shorter than uris, and the
            // listener gets two lists whose indices need not match.
            val paths = uris.mapNotNull { toPath(it) }
            listener?.onImagesSelected(uris, paths)
            listener = null
            return paths
        }

        private fun toPath(uri: Uri): String? {
            if (uri.scheme == null || uri.scheme == "file") return uri.path
            val context = appContext ?: return null
            // Each content uri is copied under a new random name with a .jpg suffix whatever its
            // type, so repeated calls keep adding files to the cache.
            val file = File(context.cacheDir, UUID.randomUUID().toString() + ".jpg")
            val input = context.contentResolver.openInputStream(uri) ?: return null
            input.use { i -> file.outputStream().use { i.copyTo(it) } }
            return file.absolutePath
        }
    }
}
