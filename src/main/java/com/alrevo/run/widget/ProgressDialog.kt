/*
 * Builds its content in code: a padded vertical layout holding a text view above a horizontal
 * progress bar. The setters write straight into those two views, so changes show while the dialog
 * is open. Builder passes each setting to the one dialog it created and returns that dialog from
 * build.
 */
package com.alrevo.run.widget

import android.content.Context
import android.app.Dialog
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * A message above a horizontal bar showing progress from 0 to 100. The Builder keeps the dialog it
 * built, so message and progress can change while it shows.
 */
open class ProgressDialog(context: Context) : Dialog(context) {

    private val message = TextView(context)
    /**
     * With max set to 100, setProgress takes a percentage; the ProgressBar keeps its progress
     * within 0 to max.
     */
    private val bar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal).apply { max = 100 }

    init {
        // Requested before setContentView, because a window feature must be requested before
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
            addView(message)
            addView(bar)
        })
    }

    fun setMessage(text: CharSequence) {
        message.text = text
    }

    fun setProgress(progress: Int) {
        bar.progress = progress
    }

    class Builder(context: Context) {
        /**
         * Created with the Builder, so every call to build returns this same dialog.
         */
        private val dialog = ProgressDialog(context)

        fun setMessage(text: CharSequence) = apply { dialog.setMessage(text) }
        fun setProgress(progress: Int) = apply { dialog.setProgress(progress) }
        fun setCancelable(cancelable: Boolean) = apply { dialog.setCancelable(cancelable) }
        fun build() = dialog
    }
}
