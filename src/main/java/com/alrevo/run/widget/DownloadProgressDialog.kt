package com.alrevo.run.widget

import android.content.Context

/**
 * Progress of an app update download, headed by the version being downloaded.
 */
class DownloadProgressDialog(context: Context) : ProgressDialog(context) {

    class Builder(context: Context) {
        private val dialog = DownloadProgressDialog(context)

        fun setVersion(version: String) = apply { dialog.setMessage(version) }
        fun setProgress(progress: Int) = apply { dialog.setProgress(progress) }
        fun create() = dialog
    }
}
