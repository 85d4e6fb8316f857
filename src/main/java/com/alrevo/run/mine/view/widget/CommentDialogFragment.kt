/*
 * Builds its row in code: an EditText that takes the spare width beside a send button. The
 * callback is taken from the host in onAttach and is used for every read and write of the draft.
 */
package com.alrevo.run.mine.view.widget

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

/**
 * Comment box at the bottom of the screen. The hosting activity is the DialogCallback: the box
 * opens with the draft the activity keeps, hands the text back as a draft when it closes, and
 * sends it with sendComment. Text longer than the maximum length is cut and reported.
 */
class CommentDialogFragment : DialogFragment() {

    interface DialogCallback {
        fun getContent(): String
        fun saveContent(commentTextTemp: String)
        fun sendComment(commentText: String)
        fun onMaxLengthExceeded()
    }

    private var hint = ""
    /**
     * There is no limit until setMaxLength is called. The watcher reads this value on each edit,
     * so a change also reaches a box that is already open.
     */
    private var maxLength = Int.MAX_VALUE
    private var input: EditText? = null
    /**
     * This is set only if the host context implements DialogCallback; otherwise it is null and
     * every callback call is skipped.
     */
    private var callback: DialogCallback? = null

    fun setHint(hint: String) {
        this.hint = hint
        // input is null before onCreateView, which applies the stored hint itself.
        input?.hint = hint
    }

    fun setMaxLength(maxLength: Int) {
        this.maxLength = maxLength
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        callback = context as? DialogCallback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = inflater.context
        val edit = EditText(context).apply {
            hint = this@CommentDialogFragment.hint
            // This runs after onAttach, so the host's draft is loaded and the cursor is put at its
            // end.
            setText(callback?.getContent())
            setSelection(text.length)
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    if (s.length > maxLength) {
                        // Keeps the first maxLength characters: with a limit of 10, typing 12 cuts
                        // the last 2. The delete runs this watcher again, but the text now fits,
                        // so the report goes out once.
                        s.delete(maxLength, s.length)
                        callback?.onMaxLengthExceeded()
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
        }
        input = edit
        val send = Button(context).apply {
            text = "发送"
            setOnClickListener {
                val text = edit.text.toString().trim()
                // Blank text is not sent, and the box stays open.
                if (text.isNotEmpty()) {
                    callback?.sendComment(text)
                    // Clearing the text before dismiss makes onDismiss save an empty draft, so the
                    // sent comment is not offered again.
                    edit.setText("")
                    dismiss()
                }
            }
        }
        return LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            addView(edit, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            addView(send)
        }
    }

    override fun onStart() {
        super.onStart()
        // The window exists only from onStart, so bottom gravity and full width are set here.
        dialog?.window?.apply {
            setGravity(Gravity.BOTTOM)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    override fun onDismiss(dialog: DialogInterface?) {
        // The draft is saved before super while input still holds the text, and every close saves
        // a draft.
        input?.let { callback?.saveContent(it.text.toString()) }
        super.onDismiss(dialog)
    }
}
