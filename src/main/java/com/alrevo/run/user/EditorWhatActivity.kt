/*
 * Single-field text editor screen that a caller opens for a result, passing an integer "type",
 * optional starting text in "data" and a "title" extra. The type decides which input filters,
 * length cap and character counter the field gets, and which prompt the submit check shows. Submit
 * returns the trimmed text under the extra "r" with RESULT_OK and finishes, unless a known type
 * finds the field blank. The toolbar's navigation icon goes through onBackPressed, which sets
 * RESULT_CANCELED.
 */
package com.alrevo.run.user

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.social.emoji.EmojiSpaceFilter
import com.alrevo.run.util.AlphanumericFilter
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.widget.EmojiTextVew

class EditorWhatActivity : BaseActivity() {

    /**
     * Read once in onCreate and read again by the submit listener. It is -1 when the extra is
     * absent.
     */
    private var type: Int = 0

    private val tag = javaClass.simpleName

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_editor_what)

        type = intent.getIntExtra("type",-1)

        initToolbar()
        // type: 0 nickname, 1 introduction, 2 address, 3 WeChat ID
        when (type) {
            0 -> {
                findViewById<ImageView>(R.id.edit_cancel).visibility = View.GONE
                // `filters +=` appends to the field's existing filter array, so EmojiSpaceFilter
                // runs before the length cap. The 15-character limit therefore counts only what
                // survives that filter.
                findViewById<EditText>(R.id.input_editor_what).filters += (EmojiSpaceFilter())
                findViewById<EditText>(R.id.input_editor_what).filters += (InputFilter.LengthFilter(15))
                findViewById<TextView>(R.id.txt_max_size).visibility = View.GONE
                findViewById<TextView>(R.id.txt_present_size).visibility = View.GONE

            }

            // Introduction and address get a 130-character cap and a visible live counter.
            1, 2 -> {

                findViewById<TextView>(R.id.txt_max_size).visibility = View.VISIBLE
                findViewById<TextView>(R.id.txt_present_size).visibility = View.VISIBLE

                findViewById<EditText>(R.id.input_editor_what).filters += (EmojiSpaceFilter())
                findViewById<EditText>(R.id.input_editor_what).filters += (InputFilter.LengthFilter(130))
                findViewById<EditText>(R.id.input_editor_what).addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        // Runs after every edit, including the setText of the starting data below,
                        // so the counter shows the current length (e.g. "abc" gives 3).
                        findViewById<TextView>(R.id.txt_present_size).text = s!!.length.toString()
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }

                })
            }

            // WeChat ID: emoji/space filter, then AlphanumericFilter, then a 20-character cap.
            // Clear button and counters are hidden.
            3 -> {
                findViewById<ImageView>(R.id.edit_cancel).visibility = View.GONE
                findViewById<TextView>(R.id.txt_max_size).visibility = View.GONE
                findViewById<TextView>(R.id.txt_present_size).visibility = View.GONE
                findViewById<EditText>(R.id.input_editor_what).filters += (EmojiSpaceFilter())
                findViewById<EditText>(R.id.input_editor_what).filters += (AlphanumericFilter())
                findViewById<EditText>(R.id.input_editor_what).filters += (InputFilter.LengthFilter(20))
            }
            else -> {
                // Any other type, including the -1 default, gets the same setup as types 1 and 2.
                findViewById<TextView>(R.id.txt_max_size).visibility = View.VISIBLE
                findViewById<TextView>(R.id.txt_present_size).visibility = View.VISIBLE

                findViewById<EditText>(R.id.input_editor_what).filters += (EmojiSpaceFilter())
                findViewById<EditText>(R.id.input_editor_what).filters += (InputFilter.LengthFilter(130))
                findViewById<EditText>(R.id.input_editor_what).addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        findViewById<TextView>(R.id.txt_present_size).text = s!!.length.toString()
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    }

                })
            }
        }
        val data = intent.getStringExtra("data")
        CommonUtils.logMessage("data : $data", tag)
        // Filters and watchers are installed before this point, so the starting text is filtered
        // and counted like typed input. Null or blank data leaves the field empty.
        if (!data.isNullOrBlank()) {
            findViewById<EditText>(R.id.input_editor_what).setText(data)
            // Selecting everything lets the first keystroke replace the old value.
            findViewById<EditText>(R.id.input_editor_what).selectAll()
        }    
        
        // Attached for every type, but the button is hidden for types 0 and 3.
        findViewById<ImageView>(R.id.edit_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                findViewById<EditText>(R.id.input_editor_what).setText("")
            }
        })

        findViewById<Button>(R.id.btn_editor_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Trimming makes whitespace-only input count as empty. Types outside 0..3 skip
                // this check and can return an empty string.
                when (type) {
                    0 -> {
                        if (findViewById<EditText>(R.id.input_editor_what).text.trim().isEmpty()) {
                            showToast("请输入昵称")
                            return
                        }
                    }
                    1 -> {
                        if (findViewById<EditText>(R.id.input_editor_what).text.trim().isEmpty()) {
                            showToast("请输入简介")
                            return
                        }
                    }
                    2 -> {
                        if (findViewById<EditText>(R.id.input_editor_what).text.trim().isEmpty()) {
                            showToast("请输入地址")
                            return
                        }
                    }
                    3 -> {
                        if (findViewById<EditText>(R.id.input_editor_what).text.trim().isEmpty()) {
                            showToast("请输入微信号")
                            return
                        }
                    }
                }
                returnText()
            }
        })
    }

    /**
     * Hides the default title and uses txt_title instead, which shows a fixed prefix plus the
     * caller's "title" extra (or nothing). Back navigation is wired through onBackPressed.
     */
    private fun initToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayShowTitleEnabled(false)
        findViewById<EmojiTextVew>(R.id.txt_title).setTextColor(Color.parseColor("#3a3a3a"))
        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.navbar_return)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }

        })
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(resources.getColor(R.color.bg_main_v2))
        // Pads the toolbar under a translucent status bar, and light mode keeps status bar icons
        // readable on the light background.
        StatusBarUtil.setTranslucentWithPadding(null, this, findViewById<Toolbar>(R.id.toolbar))
        StatusBarUtil.setLightStatusBarMode(this)
        findViewById<EmojiTextVew>(R.id.txt_title)?.setValue("编辑${intent.getStringExtra("title") ?: ""}")
    }

    override fun onBackPressed() {
        super.onBackPressed()
        setResult(RESULT_CANCELED)
    }

    private fun returnText() {
        val intent = Intent()
        setResult(RESULT_OK, intent
                .putExtra("r", "" + findViewById<EditText>(R.id.input_editor_what).text.trim()))
        finish()
    }

}
