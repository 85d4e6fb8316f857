/*
 * Runs a screen for changing the account phone number. Three text watchers copy the trimmed old
 * number, new number and code into string fields, and confirm is enabled only while all three are
 * non-empty. Tapping get_code checks the new number, starts a 60-second countdown on a main-looper
 * handler and asks the presenter for a code. Confirm checks the number and the code again,
 * switches to the success layout and then calls changePhone. The host activity gets result 200
 * from complete, or from back once the success layout has been shown.
 */
package com.alrevo.run.mine.view.dynamicdetail

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import com.alrevo.run.R
import com.alrevo.run.base.BaseFragment
import com.alrevo.run.mine.activity.ChangePhoneActivity
import com.alrevo.run.mine.contract.TextContract
import kotlinx.android.synthetic.main.fragment_change_phone.*

class ChangePhoneFragment :BaseFragment(),TextContract.View2 {

    // Assigned in onAttach by a cast, so a host that is not ChangePhoneActivity throws
    // ClassCastException there.
    private lateinit var mActivity: ChangePhoneActivity
    // Set only through setPresenter; being lateinit, any presenter call made before that throws
    // UninitializedPropertyAccessException.
    private lateinit var mPresenter: TextContract.Presenter

    // Turned true only by showSuccess; the back button reads it to decide whether to report result
    // 200.
    private var phoneChanged: Boolean = false
    // Trimmed mirrors of the three inputs, kept current by afterTextChanged; validation reads
    // these instead of the views.
    private var oldNumber: String = ""
    private var newNumber: String = ""
    private var verifyCode: String = ""
    // Seconds left before get_code is re-enabled; -1 until the first request, reset to 60 on each
    // accepted request.
    private var countdown: Int = -1

    // Bound to the main looper so each countdown tick can touch views directly.
    private val handler = CountdownHandler()

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        this.mActivity = context as ChangePhoneActivity
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
       return inflater?.inflate(R.layout.fragment_change_phone, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs here rather than in onCreateView because the synthetic view accessors need the
        // inflated fragment view.
        setupInputFilters()
        setupListeners()
    }

    private fun setupInputFilters() {
        // The += appends, so filters declared in the layout stay. Eleven characters matches the
        // exact length isValidPhone demands.
        old_num.filters += InputFilter.LengthFilter(11)
        new_num.filters += InputFilter.LengthFilter(11)
        // Combined with isValidCode's length >= 6, this cap means only a code of exactly six
        // characters passes.
        code.filters += InputFilter.LengthFilter(6)
        // Fields start empty, so this first call leaves confirm disabled.
        updateConfirmButton()
    }

    private fun setupListeners() {
        header_back.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Result 200 is reported only after the success layout was shown; otherwise the
                // activity finishes without setting a result here.
                if (phoneChanged){
                    mActivity?.setResult(200)
                }
                mActivity?.finish()
            }
        })

        old_num.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                // Trimming makes an entry of only spaces count as empty for the confirm button.
                oldNumber = old_num.text.trim().toString()
                updateConfirmButton()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        new_num.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                val view = new_num
                newNumber = view.text.trim().toString()
                updateConfirmButton()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        code.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                val view = code
                verifyCode = view.text.trim().toString()
                updateConfirmButton()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        confirm.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                submitChange()
            }
        })

        get_code.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // The lateinit local is read only when shouldFocus is true, and every branch that
                // sets it true also assigns the view.
                var shouldFocus: Boolean = false
                lateinit var shouldFocusView: View

                // Emptiness is checked before format, so each case gets its own message;
                // "23800000000" has 11 characters but fails startsWith("1").
                if (newNumber.isEmpty()){
                    shouldFocus = true
                    shouldFocusView = new_num

                    if (mActivity!= null){
                        val tips = resources.getString(R.string.error_phone_required)
                        mActivity.showMessageToast(tips)
                    }
                }else if (!isValidPhone(newNumber)){
                    shouldFocus = true
                    shouldFocusView = new_num

                    if (mActivity!= null){
                        val tips = resources.getString(R.string.error_invalid_phone)
                        mActivity.showMessageToast(tips)
                    }
                }


                if (shouldFocus){
                    shouldFocusView.requestFocus()
                }else{
                    // Trace: the first tick shows 60 and leaves 59, and so on; the tick that shows
                    // 1 leaves 0. The following tick re-enables the button, about 60 seconds after
                    // the tap.
                    countdown = 60
                    handler.sendEmptyMessage(1)

                    // Presenter获取验证码
                    if (mPresenter != null){
                        mPresenter.requestVerificationCode(newNumber)
                    }

                    var codeView = code
                    // Both flags are set first because requestFocus has no effect on a view that
                    // cannot take focus.
                    codeView.isFocusable = true
                    codeView.isFocusableInTouchMode = true
                    code.requestFocus()
                    mActivity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
                }
            }
        })
    }

    private fun updateConfirmButton() {
        // Only emptiness is checked here; length and prefix rules wait for submitChange.
        confirm.isEnabled =
                !oldNumber.isEmpty() && !newNumber.isEmpty() && !verifyCode.isEmpty()
    }

    // Same number checks as get_code, then code checks that run only if the number passed, so
    // focus lands on the first bad field. Example: "13800000000" with code "123" fails isValidCode
    // and shows error_invalid_code.
    private fun submitChange() {
        var shouldFocus: Boolean = false
        lateinit var shouldFocusView: View

        if (newNumber.isEmpty()){
            shouldFocus = true
            shouldFocusView = new_num

            if (mActivity!= null){
                val tips = resources.getString(R.string.error_phone_required)
                mActivity.showMessageToast(tips)
            }
        }else if (!isValidPhone(newNumber)){
            shouldFocus = true
            shouldFocusView = new_num

            if (mActivity!= null){
                val tips = resources.getString(R.string.error_invalid_phone)
                mActivity.showMessageToast(tips)
            }
        }

        if (!shouldFocus && verifyCode.isEmpty()){
            shouldFocus = true
            shouldFocusView = code

            if (mActivity!= null){
                val tips = resources.getString(R.string.error_code_required)
                mActivity.showMessageToast(tips)
            }
        }else if (!shouldFocus && !isValidCode(verifyCode)){
            shouldFocus = true
            shouldFocusView = code

            if (mActivity!= null){
                val tips = resources.getString(R.string.error_invalid_code)
                mActivity.showMessageToast(tips)
            }
        }

        if (shouldFocus){
            shouldFocusView.requestFocus()
        }else{
            // The success layout is shown before changePhone is sent. Nothing here waits for
            // its outcome.
            showSuccess()
            // Runs after showSuccess has already set phoneChanged and swapped the layouts.
            mPresenter.changePhone(newNumber,verifyCode)
        }
    }

    private fun showSuccess() {
        phoneChanged = true

        // Hides the keyboard that get_code forced visible.
        mActivity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        layout_change_phone.visibility = View.GONE
        layout_change_success.visibility = View.VISIBLE
        // Fills the success text with the number the request is sent for.
        txt_new_num.text = getString(R.string.txt_chang_new_phone,newNumber)

        // The listener is attached only here, so complete acts only after a successful submit.
        complete.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                mActivity?.setResult(200)
                mActivity?.finish()
            }
        })
    }

    // "13812345678" passes; "1381234567" (10 chars) and "23812345678" do not.
    private fun isValidPhone(phoneNum: String): Boolean =(phoneNum.length == 11) && phoneNum.startsWith("1")

    private fun isValidCode(code: String): Boolean = code.length >= 6

    override fun setPresenter(presenter: TextContract.Presenter) {
        this.mPresenter = presenter
    }

    // Counts down once per second until the verification code may be requested again
    private inner class CountdownHandler : Handler(Looper.getMainLooper()) {

        override fun handleMessage(msg: Message) {
            // Only what == 1 is handled; both the first tick and every rescheduled tick use that
            // value.
            if (msg.what == 1) {
                var codeView: TextView?

                if (countdown == 0) {
                    // At zero the countdown stops: the button is re-enabled with the retry text
                    // and no further message is sent.
                    codeView = get_code
                    codeView?.isEnabled = true
                    codeView = get_code
                    codeView?.text = getString(R.string.txt_re_get_login_code)
                } else {
                    codeView = get_code
                    codeView?.isEnabled = false
                    codeView = get_code
                    codeView?.text = getString(R.string.txt_re_get_login_code_wait, countdown)
                    // A fresh Message is built for each tick instead of resending msg.
                    val message = Message()
                    message.what = 1
                    // Decremented after the text is formatted, so the label shows the value from
                    // before this tick.
                    countdown--
                    sendMessageDelayed(message, 1000)
                }
            }
        }
    }



    override fun onDestroyView() {
        // Drops pending ticks so none fires against the destroyed view's synthetic accessors.
        handler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }
}
