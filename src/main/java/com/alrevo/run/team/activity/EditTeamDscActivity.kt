/*
 * Lets the user edit a team description of at most 90 characters, starting from the text passed in
 * the "data" extra, with the "title" extra shown as the header title. A text watcher keeps a
 * character counter and the confirm button in step with the input. Confirm returns the trimmed
 * text under the "r" extra with RESULT_OK and closes the screen.
 */
package com.alrevo.run.team.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_edit_team.*

class EditTeamDscActivity : BaseActivity() {

    private var type = 0
    private val tag = javaClass.simpleName
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_edit_team)
        StatusBarUtil.setLightStatusBarMode(this)
        // Falls back to -1 when the caller passes no "type" extra.
        type = intent.getIntExtra("type", -1)
        initViews()
        setupListeners()
    }

    private fun initViews() {
        header_title.text = intent.getStringExtra("title")
        // Adds the 90-character limit to the editor's existing filters instead of replacing them.
        input_editor_what.filters = input_editor_what.filters + InputFilter.LengthFilter(90)
        input_editor_what.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                // The counter shows the raw length including spaces, so "   " shows 3 while
                // confirm stays disabled.
                txt_present_size.text = s!!.length.toString()
                if (input_editor_what.text.trim().toString().isNotEmpty()) {
                    header_confirm.isEnabled = true
                    header_confirm.isClickable = true
                    header_confirm.setTextColor(resources.getColor(R.color.color_FF6300))
                } else {
                    header_confirm.isEnabled = false
                    header_confirm.setTextColor(resources.getColor(R.color.color_nine_gray))
                }
            }
        })
        val data = intent.getStringExtra("data")
        CommonUtils.logMessage("data : ${data}",tag)
        if(data.isNotBlank()){
            // setText fires afterTextChanged, so the counter and confirm state are set for the
            // preset text; selectAll lets the first keystroke replace it.
            input_editor_what.setText(data)
            input_editor_what.selectAll()
        }
    }

    // 设置点击监听
    private fun setupListeners() {
        header_back.setOnClickListener {
            onBackPressed()
        }

        header_confirm.setOnClickListener {
            returnDescription()
        }

    }

    override fun onBackPressed() {
        super.onBackPressed()
        setResult(0)
    }

    private fun returnDescription() {
        // This check runs again here even though confirm is disabled for blank input, so blank
        // text still gives a toast instead of a result.
        if (input_editor_what.text.trim().isEmpty()) {
            showToast("请输入跑队简介")
            return
        }
        setResult(Activity.RESULT_OK, Intent().putExtra("r", input_editor_what.text.trim().toString()))
        finish()
    }
}
