/*
 * Collects the name and ID number for identity verification and submits them with other identity
 * fields that arrive as fragment arguments and pass through unchanged. Text watchers on the two
 * inputs keep authName and authNum in step with what is typed and enable the confirm button only
 * when both are non-empty. On confirm, the ID number is checked with IdCardValidator and, if
 * valid, an AuthInfoEntity is handed to the presenter, which answers through showAuthInfo or
 * showAuthInfoError. The host must be an AuthInfoActivity, and setPresenter must run before
 * confirm is tapped.
 */
package com.alrevo.run.mine.view.dynamicdetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alrevo.run.R
import com.alrevo.run.base.BaseFragment
import com.alrevo.run.mine.activity.AuthInfoActivity
import com.alrevo.run.mine.activity.AuthStatusActivity
import com.alrevo.run.mine.contract.AuthInfoContract
import com.alrevo.run.mine.fragment.IdCardValidator
import com.alrevo.run.mine.model.http.AuthInfoEntity
import com.alrevo.run.mine.model.http.AuthInfoState
import com.alrevo.run.model.Resp
import com.alrevo.run.social.emoji.EmojiSpaceFilter
import kotlinx.android.synthetic.main.fragment_auth_info.*

/**
 * Lets the user confirm name and ID number before submitting the identity verification.
 */
class AuthInfoFragment : BaseFragment(), AuthInfoContract.View2 {

    // Set by the cast in onAttach, so attaching to any other activity type throws
    // ClassCastException.
    private lateinit var mActivity: AuthInfoActivity
    // Only assigned in setPresenter; tapping confirm before then throws
    // UninitializedPropertyAccessException.
    private lateinit var mPresenter: AuthInfoContract.Listener

    // Only authName and authNum change after creation, through the text watchers; the other fields
    // are copied from arguments and sent as they are.
    private var authName = ""
    private var authNum = ""
    private var authDate = ""
    private var frontImg = ""
    private var backImg = ""
    private var sex = ""
    private var birth = ""
    private var address = ""
    private var issue = ""
    private var startDate = ""
    private var nationality = ""

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        this.mActivity = context as AuthInfoActivity
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Each argument key fills the field of the same meaning, e.g. "auth_front_img" into
        // frontImg.
        if (isAdded) {
            authName = arguments.getString("auth_name")
            authNum = arguments.getString("auth_num")
            authDate = arguments.getString("auth_date")
            frontImg = arguments.getString("auth_front_img")
            backImg = arguments.getString("auth_back_img")
            sex = arguments.getString("auth_sex")
            birth = arguments.getString("auth_birth")
            address = arguments.getString("auth_address")
            issue = arguments.getString("auth_issue")
            startDate = arguments.getString("auth_start_date")
            nationality = arguments.getString("auth_nationality")
        }
        return inflater?.inflate(R.layout.fragment_auth_info, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Inputs are filled before the watchers are attached, so the prefilled text does not fire
        // them and initInputs calls updateConfirmState itself.
        initInputs()
        initListeners()
    }

    private fun initInputs() {
        if (authName.isNotEmpty()) {
            name.setText(authName)
            // Selecting the prefilled text lets the first keystroke replace it.
            name.selectAll()
        }

        // Filters are appended to the existing array, so filters set in the layout stay active;
        // the name is capped at 15 characters.
        name.filters = name.filters + EmojiSpaceFilter()
        name.filters = name.filters + InputFilter.LengthFilter(15)

        if (authNum.isNotEmpty()) {
            num.setText(authNum)
            num.selectAll()
        }

        // No length cap is set on the number here; it is checked only when confirm is tapped.
        num.filters = num.filters + EmojiSpaceFilter()

        updateConfirmState()
    }

    private fun initListeners() {
        header_back.setOnClickListener { mActivity.finish() }

        confirm.setOnClickListener {
            // Checks the trimmed number held in authNum, not the raw field text.
            if (!IdCardValidator.isValid(authNum)) {
                mActivity.showMessageToast("身份证信息有误，请核实后再提交")
            } else {
                // Arguments are positional, so issue, nationality and startDate must stay in the
                // constructor's order.
                mPresenter.onAuthInfo(
                        AuthInfoEntity(
                                authName,
                                authNum,
                                authDate,
                                frontImg,
                                backImg,
                                sex,
                                birth,
                                address,
                                issue,
                                nationality,
                                startDate
                        )
                )
            }
        }

        name.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                // Trimming means a name of only spaces counts as empty and keeps confirm disabled.
                authName = name.text.toString().trim()
                updateConfirmState()
            }
        })

        num.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(editable: Editable?) {
                authNum = num.text.toString().trim()
                updateConfirmState()
            }
        })
    }

    private fun updateConfirmState() {
        // For example, name "A" with an empty number leaves the button disabled until a digit is
        // typed.
        confirm.isEnabled = authName.isNotEmpty() && authNum.isNotEmpty()
    }

    override fun setPresenter(presenter: AuthInfoContract.Listener) {
        this.mPresenter = presenter
    }

    override fun showAuthInfo(resp: Resp<AuthInfoState>) {
        // Returning here avoids hiding progress, toasting or starting an activity after the host
        // has begun closing.
        if (mActivity.isFinishing) {
            return
        }
        mActivity.showProgress(false)
        val data = resp.data

        // State 1 opens the status screen, 2 and 3 show a toast, and any other value only hides
        // the progress indicator.
        when (data!!.state) {
            1 -> startActivity(Intent(mActivity, AuthStatusActivity::class.java).putExtra("account_auth", "account_auth"))
            2 -> mActivity.showMessageToast("身份证号已被使用")
            3 -> mActivity.showMessageToast("已审核，不能再修改")
        }

    }

    override fun showAuthInfoError(resp: Resp<*>?) {
        // The progress indicator is hidden first, then the activity's shared error handling is
        // given the response, which may be null.
        mActivity.showProgress(false)
        mActivity.handleApiError(resp)
    }
}
