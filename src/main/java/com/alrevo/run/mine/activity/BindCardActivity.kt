/*
 * Lets the user enter a 12-character member card number and bind it through the presenter. A text
 * watcher caps the input at 12 characters and enables the bind button only at exactly 12. click
 * re-checks the trimmed number, shows progress and sends it with the intent's card_id. The
 * presenter answers through showBindCardResult, showErrorDialog or showRequestFailed. Each of
 * these does nothing if the activity is finishing; otherwise it hides the progress indicator.
 * Success posts an EventBus event and closes the screen.
 */
package com.alrevo.run.mine.activity

import android.content.Context
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.mine.activity.component.BindCardActivityComponentImpl
import com.alrevo.run.mine.activity.factory.BindCardModule
import com.alrevo.run.mine.contract.BindCardContract
import com.alrevo.run.mine.model.event.BindCardResult
import com.alrevo.run.mine.presenter.BindCardPresenter
import com.alrevo.run.model.Resp
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_bind_card.*
import org.greenrobot.eventbus.EventBus
import javax.inject.Inject

class BindCardActivity : BaseActivity(), BindCardContract.View2 {

    @Inject
    lateinit var mPresenter: BindCardPresenter
    /**
     * Stays 0 until click reads card_id; it also stays 0 when the intent has no such extra.
     */
    private var cardId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_card)
        initToolbar()

        // The module receives this activity as its View2, so presenter results come back to the
        // callbacks below.
        BindCardActivityComponentImpl.builder()
            .module(BindCardModule(this))
            .build()
            .inject(this)

        initCardInput()

        card_num?.isFocusable = true
        card_num?.isFocusableInTouchMode = true
        card_num?.requestFocus()
        val inputManager =
            card_num.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.showSoftInput(card_num, 0)
    }

    /**
     * Replaces the injected presenter; the cast throws if the given presenter is not a
     * BindCardPresenter.
     */
    override fun setPresenter(presenter: BindCardContract.Presenter) {
        this.mPresenter = presenter as BindCardPresenter
    }

    private fun initCardInput() {
        card_num?.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                // Enabled only at exactly 12 characters. For example, 11 characters disable the
                // button.
                bind_card?.isEnabled =
                    charSequence != null && charSequence.length == 12
                // A longer entry, such as 15 pasted characters, is cut to its first 12, with the
                // cursor at the end. The setText call fires this watcher again with length 12.
                if (charSequence != null && charSequence.length > 12) {
                    showMessageToast("请输入正确的12位会员卡号码")
                    card_num?.setText(charSequence.subSequence(0, 12).toString())
                    card_num?.setSelection(12)
                    bind_card?.isEnabled = true
                }

                // INVISIBLE keeps the tip's layout space, so the screen does not shift as text
                // appears and disappears.
                if (charSequence == null || charSequence.isEmpty()) {
                    card_num_tips.visibility = View.INVISIBLE
                } else {
                    card_num_tips.visibility = View.VISIBLE
                }
            }

            override fun afterTextChanged(editable: Editable?) {
            }
        })
    }

    fun click(view: View) {
        val text = card_num?.text
        // The watcher counts raw length but this check trims. For example, " 12345678901" enables
        // the button yet has a trimmed length of 11, so it is rejected here.
        if (text == null || text.trim().length != 12){
            showMessageToast("请检查会员卡号码")
            return
        }

        showProgress(true, false)
        // Read on every click, falling back to 0.
        cardId = intent.getIntExtra("card_id", 0)
        mPresenter.bindCard(cardId, text.trim().toString())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Uses the window's decor view token, so the keyboard is hidden whichever view holds
        // focus.
        hideKeyboard()
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.navigationIcon = ResourcesCompat.getDrawable(resources, R.drawable.navbar_return, theme)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        StatusBarUtil.setLightStatusBarMode(this)
    }

    private fun hideKeyboard() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        val v = currentFocus ?: View(this)
        imm?.hideSoftInputFromWindow(window.decorView.windowToken, 0)
    }

    override fun showBindCardResult(result: BindCardResult?) {
        // A reply can arrive after the screen has begun closing; the guard skips UI work in that
        // case.
        if (isFinishing) {
            return
        }
        showProgress(false)
        // Subscribers receive a new empty BindCardResult, not the result passed to this method.
        EventBus.getDefault().post(BindCardResult())
        finish()
    }

    override fun showErrorDialog(resp: Resp<*>) {
        if (isFinishing) {
            return
        }
        showProgress(false)
        handleApiError(resp)
    }

    override fun showRequestFailed() {
        if (isFinishing) {
            return
        }
        showProgress(false)
        showMessageToast(getString(R.string.txt_api_error))
    }
}
