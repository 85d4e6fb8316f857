/*
 * Collects one short line of text and returns it to the calling activity as the "TAG" extra with
 * RESULT_OK. The "TYPE" extra picks the title and hint in initForType, and types 1 and 2 also cap
 * the input at six characters. Every type gets EmojiSpaceFilter added to the edit text's filters.
 * onCreate runs setContentView before the init methods because they reach views through the
 * synthetic layout references. Back navigation, from the toolbar or the device, goes through
 * onBackPressed, which sets RESULT_CANCELED and hides the keyboard.
 */
package com.alrevo.run.team.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.social.emoji.EmojiSpaceFilter
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_add_tag.*

/**
 * 添加对应内容：活动类型、活动头衔或报名填写的信息
 */
class AddTagActivity : BaseActivity() {

  // Set from intent extras, with -1 when the caller leaves the extra out.
  private var teamId = 0
  private var teamRole = 0
  private val className = javaClass.simpleName

  // The default -1 matches no branch in initForType, so the layout's own title and hint stay, but
  // the emoji filter is still added.
  private var type = -1

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_add_tag)

    type = intent.getIntExtra("TYPE", -1)

    teamId = intent.getIntExtra("team_id", -1)
    teamRole = intent.getIntExtra("team_role", -1)

    initToolbar()
    initForType()
    initDoneButton()


  }

  private fun initDoneButton() {
    //完成 按钮
    tv_text.setOnClickListener { v ->
      var result = activity_add_tag_edt.text.trim().toString()

      // The text is trimmed first, so input made only of spaces counts as empty and is rejected
      // with a toast.
      if (TextUtils.isEmpty(result)) {
        showMessageToast("输入内容不能为空")
      } else {

        // The caller reads the entered text from the "TAG" extra of the returned intent.
        var i = Intent()
        i.putExtra("TAG", result)
        setResult(Activity.RESULT_OK, i)
        // The keyboard is hidden before finish, while this activity's window is still showing.
        hideKeyboard()
        finish()

      }


    }
  }

  override fun onBackPressed() {
    super.onBackPressed()
    setResult(Activity.RESULT_CANCELED)
    hideKeyboard()
  }


  private fun initForType() {

    //type 0  活动类型  1 修改头衔   2 修改信息
    when (type) {
      0 -> {
        tv_title.text = "活动类型"
        activity_add_tag_edt.hint = "输入增加的活动类型"
      }

      1 -> {
        tv_title.text = "活动头衔"
        activity_add_tag_edt.hint = "输入增加的头衔(6个字以内)"
        activity_add_tag_edt.addTextChangedListener(object : TextWatcher {
          override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // Pasting "ABCDEFGH" gives length 8, so the text is reset to "ABCDEF" and the cursor
            // is put at 6, the end. setText calls this method again, but length 6 fails the check,
            // so it does not loop.
            if (s != null && s.length > 6) {
              showMessageToast("您输入的内容字数已经达到6字上限~")
              //防止输入超过字数之后光标会跑到前面去
              activity_add_tag_edt?.let {
                it.setText(s.subSequence(0, 6).toString())
              }
              activity_add_tag_edt?.let {
                it.setSelection(6)
              }
            }

          }

          override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
          }

          override fun afterTextChanged(s: Editable?) {
          }
        })
      }
      2 -> {
        tv_title.text = "报名填写的信息"
        activity_add_tag_edt.hint = "输入增加填写的信息(6个字以内)"
        activity_add_tag_edt.addTextChangedListener(object : TextWatcher {
          override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (s != null && s.length > 6) {
              showMessageToast("您输入的内容字数已经达到6字上限~")
              activity_add_tag_edt?.let {
                it.setText(s.subSequence(0, 6).toString())
              }
              activity_add_tag_edt?.let {
                it.setSelection(6)
              }
            }
          }

          override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
          }

          override fun afterTextChanged(s: Editable?) {
          }
        })
      }
    }

    // The filter is appended rather than set, so filters already on the view from the layout keep
    // working.
    activity_add_tag_edt.filters = activity_add_tag_edt.filters + EmojiSpaceFilter()
  }


  private fun initToolbar() {

    setSupportActionBar(toolbar);
    if (supportActionBar != null) {
      supportActionBar?.setDisplayShowTitleEnabled(false);
    }

    toolbar.navigationIcon = ResourcesCompat.getDrawable(resources, R.drawable.navbar_return, theme)
    // The toolbar arrow goes through onBackPressed, so both ways back return the same canceled
    // result.
    toolbar.setNavigationOnClickListener { onBackPressed() }

    StatusBarUtil.setLightStatusBarMode(this)

  }

  override fun onStart() {
    super.onStart()
  }

  override fun onStop() {
    super.onStop()
  }
  override fun onDestroy() {
    super.onDestroy()
  }
  private fun hideKeyboard() {
    val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // Check if no view has focus:
    val view = this@AddTagActivity.currentFocus ?: View(this)
    // The decor view's window token is used, so the keyboard closes whichever view holds focus.
    imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
  }
}
