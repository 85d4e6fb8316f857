/*
 * Builds a search bar by inflating a layout into this LinearLayout and sending its two actions to
 * one listener. A keyboard search action passes the trimmed text to onSearch, and a tap on the
 * cancel text calls onCancel. Every constructor inflates the layout and binds these listeners, so
 * the setters can be used straight after construction.
 */
package com.alrevo.run.widget

import android.app.Activity
import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.util.UiUtils

class SearchView : LinearLayout {
    private lateinit var rootView: View

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }


    private fun initView(context: Context) {
        // Inflating with this as parent attaches the layout and returns this view, so findViews
        // searches inside it.
        rootView = inflate(context, R.layout.layout_search, this)
        findViews()
        bindListeners()
    }

    private lateinit var contentEt: EditText
    private lateinit var cancelTv: TextView
    private var optionListener: OnOptionListener? = null

    private fun bindListeners() {
        // Returning true consumes every editor action, but only the search action with a listener
        // set reaches onSearch. For example, "  5k " arrives as "5k".
        contentEt.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH && optionListener != null) {
                optionListener!!.onSearch(findViewById(R.id.et_search_content), findViewById<EditText>(R.id.et_search_content).text.toString().trim())
            }
            true
        }
        cancelTv.setOnClickListener {
            if (optionListener != null) {
                // Without a listener the tap does nothing.
                optionListener!!.onCancel(findViewById(R.id.tv_search_cancel))
            }
        }
    }

    private fun findViews() {
        contentEt = rootView.findViewById(R.id.et_search_content)
        cancelTv = rootView.findViewById(R.id.tv_search_cancel)
    }

    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    fun setOnOptionListener(onOptionListener: OnOptionListener) {
        this.optionListener = onOptionListener
    }

    interface OnOptionListener {
        fun onCancel(view: View)
        fun onSearch(view: View, text: String)
    }

    fun hideKeyboard(mActivity: Activity) {
        // Passes the activity and the search field to UiUtils.focusAndShowKeyboard.
        UiUtils.focusAndShowKeyboard(mActivity, contentEt)
    }

    fun setHintText(resId: Int) {
        contentEt.setHint(resId)
    }

    fun setNumericInputType() {
        // The phone input class brings up a dialpad-style keyboard and replaces any input type set
        // in the layout.
        contentEt.inputType = InputType.TYPE_CLASS_PHONE
    }

}
