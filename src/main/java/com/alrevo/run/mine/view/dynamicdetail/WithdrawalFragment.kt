/*
 * Drives a three-stage withdrawal screen inside WithdrawalActivity: enter an amount, confirm it
 * with an SMS code, then see the result. The presenter is injected through setPresenter and is
 * called for account info, amount confirmation, code requests and final submission. Its replies
 * come back through the show callbacks, which switch which of layout_set_money, layout_verify_code
 * and layout_apply_success is visible. Account info has to arrive first, because it fills balance,
 * phone, profit and isMitigate, which the fee preview and the later requests read. The drawings id
 * returned by the amount step is kept and sent with the code in the last step.
 */
package com.alrevo.run.mine.view.dynamicdetail

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.base.BaseFragment
import com.alrevo.run.mine.activity.WithdrawalActivity
import com.alrevo.run.mine.contract.WithdrawalContract
import com.alrevo.run.mine.model.http.WithdrawalInfo
import com.alrevo.run.mine.model.http.WithdrawalMoney
import com.alrevo.run.model.Resp
import com.alrevo.run.util.UiUtils
import kotlinx.android.synthetic.main.fragment_withdrawal.*
import kotlinx.android.synthetic.main.fragment_withdrawal.code as codeInput
import kotlinx.android.synthetic.main.fragment_withdrawal.money as moneyInput
import java.math.BigDecimal
import java.math.RoundingMode

class WithdrawalFragment : BaseFragment(), WithdrawalContract.View2 {
    private lateinit var presenter: WithdrawalContract.Presenter
    private lateinit var activity: WithdrawalActivity
    /**
     * Fee factor from the account info. The fee is profit * amount / 10000, so a profit of 60
     * means 0.6 percent.
     */
    private var profit: Int = 0
    /**
     * True when the account's is_mitigate flag is 1; no fee is then shown or sent.
     */
    private var isMitigate = false
    /**
     * Last computed fee, capped at 20.0. submitMoney sends it and showWithdrawalResult subtracts
     * it.
     */
    private var rate: Double = 0.0
    private var money = ""
    private var phone = ""
    private var code = ""
    /**
     * Seconds left on the resend timer; it stays -1 until get_code is first tapped.
     */
    private var countdown = -1
    /**
     * Set by showWithdrawalMoney and stays -1 until the amount step succeeds.
     */
    private var drawingsId = -1
    /**
     * Account cash as text from showWithdrawalInfo; it is empty until that reply arrives.
     */
    private var balance = ""

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The fragment only works when hosted in WithdrawalActivity; any other host makes this
        // cast throw.
        activity = context as WithdrawalActivity
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_withdrawal, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initViews calls the presenter, so setPresenter must already have run, or the lateinit
        // access throws.
        initViews()
        setupListeners()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending countdown ticks so the handler stops reposting once the fragment is
        // destroyed.
        countdownHandler.removeCallbacksAndMessages(null)
    }

    private fun initViews() {
        header_title.paint.isFakeBoldText =true
        set_money.paint.isFakeBoldText =true
        set_wechat.paint.isFakeBoldText =true
        code_num.paint.isFakeBoldText =true
        code_phone.paint.isFakeBoldText =true
        success_account.paint.isFakeBoldText =true
        success_money.paint.isFakeBoldText =true
        success_txt.paint.isFakeBoldText =true

        // The reply lands in showWithdrawalInfo, which fills the account fields that the later
        // steps read.
        presenter.loadWithdrawalInfo()
    }

    private fun setupListeners() {
        // 关闭
        header_back.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                activity.finish()
            }
        })

        moneyInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // 空实现
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // 空实现
            }

            override fun afterTextChanged(s: Editable?) {
                refreshMoneyInput()
            }
        })

        confirm_money.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                submitMoney()
            }
        })

        // 验证码输入的监听
        codeInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // 空实现
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // 空实现
            }

            override fun afterTextChanged(s: Editable?) {
                code = codeInput.text.trim().toString()
                confirm_code.isEnabled = (code.isNotEmpty())
            }
        })

        confirm_code.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                verifyCode()
            }
        })

        complete.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                activity.finish()
            }
        })

        get_code.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Starts the timer right away instead of waiting for the server.
                // showVerificationCode then finds a pending message and does not start a second
                // chain.
                countdown = 60
                countdownHandler.sendEmptyMessage(MSG_COUNT_DOWN)
                presenter.requestVerificationCode(phone)
                codeInput.isFocusable = true
                codeInput.isFocusableInTouchMode = true
                codeInput.requestFocus()
                UiUtils.showKeyboard(codeInput)
            }
        })
    }

    /**
     * Runs on every edit of the amount to refresh the fee preview and the balance notice.
     */
    private fun refreshMoneyInput() {
        money = moneyInput.text.trim().toString()
        confirm_money.isEnabled = money.isNotEmpty()
        try {
            var moneyInt = 0
            if (money.isEmpty()) {
                // With no amount entered this sets rate to 0.0.
                rate = (profit *moneyInt/10000.0)
                rate_layout.visibility = View.INVISIBLE
            } else {
                // Input that is not an integer, such as "12.5", throws here, and the catch leaves
                // rate and the notice as they were.
                moneyInt = money.toInt()
                if (!isMitigate) {
                    // Example: profit 60 and amount 500 give 60*500/10000.0 = 3.0. An amount of
                    // 5000 gives 30.0, which the next check cuts to 20.0.
                    rate = BigDecimal((profit*moneyInt/10000.0)).setScale(2, RoundingMode.HALF_UP).toDouble()
                    if (rate > 20) {
                        rate = 20.0
                    }
                    rate_layout.visibility = View.VISIBLE
                    rate_layout.text = String.format(getString(R.string.withdrawal_rate_notice), rate.toString())
                }
            }
            // 对比余额
            if (moneyInt > balance.toDouble()) {
                notice.text = "金额已超账号余额"
                notice.setTextColor(resources.getColor(R.color.color_FF6300))
            } else {
                notice.text = "账户金额" + balance
                notice.setTextColor(resources.getColor(R.color.color_nine_gray))
            }
        } catch (ex: Exception) {
            // 输入异常跳过
        }
    }

    /**
     * Validates the typed amount and asks the presenter to confirm it; a successful reply arrives
     * in showWithdrawalMoney.
     */
    private fun submitMoney() {
        try {
            val target = money.toInt()
            // 有余额时先与余额比较
            if (balance.isNotEmpty()) {
                if (target > balance.toDouble()) {
                    activity.showMessageToast("提现失败，账户余额不足")
                } else if (target <= 0 || target % 100 != 0) {
                    activity.showMessageToast("提现失败，请输入整百数字金额（如100，1100）")
                } else {
                    if (isMitigate) {
                        // Mitigated accounts send a zero fee whatever the last preview showed.
                        rate = 0.0
                    }
                    presenter.confirmMoney(target, rate)
                    UiUtils.hideKeyboard(confirm_money)
                }
            } else {
                if (target <= 0 || target % 100 != 0) {
                    activity.showMessageToast("提现失败，请输入整百数字金额（如100，1100）")
                } else {
                    if (isMitigate) {
                        rate = 0.0
                    }
                    presenter.confirmMoney(target, rate)
                    UiUtils.hideKeyboard(confirm_money)
                }
            }
        } catch (ex: Exception) {
            // Reached when money is empty or not an integer, because toInt throws.
            activity.showMessageToast("提现失败，输入金额有误")
        }
    }

    /**
     * Bound to the main looper so it can update get_code directly. Each tick shows the remaining
     * seconds, decrements the count and posts the next tick one second later. Starting from 60,
     * that gives 60 waiting ticks before the button is re-enabled at 0.
     */
    private val countdownHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_COUNT_DOWN -> {
                    if (countdown == 0) {
                        // Safe calls are used because a tick may run after the view has gone.
                        get_code?.isEnabled = true
                        get_code?.text = getString(R.string.txt_re_get_login_code)
                    } else {
                        get_code?.isEnabled = false
                        get_code?.text = getString(R.string.txt_re_get_login_code_wait, countdown)
                        val message = Message()
                        message.what = MSG_COUNT_DOWN
                        countdown--
                        sendMessageDelayed(message, 1000)
                    }

                }
            }
        }
    }

    /**
     * Checks the code locally before anything is sent; on failure, focus goes back to the code
     * field.
     */
    private fun verifyCode() {
        var focusedView: View? = null
        var targetError = false
        if (code.isEmpty()) {
            targetError = true
            focusedView = codeInput
            activity.showMessageToast(resources.getString(R.string.error_code_required))
        } else if (!isCodeValid(code)) {
            targetError = true
            focusedView = codeInput
            activity.showMessageToast(resources.getString(R.string.error_invalid_code))
        }
        if (targetError) {
            focusedView!!.requestFocus()
        } else {
            submitWithdrawalRequest()
        }
    }

    private fun submitWithdrawalRequest() {
        // Callbacks and clicks can arrive while the activity is closing; nothing is sent or shown
        // then.
        if (activity?.isFinishing as Boolean) {
            return
        }
        UiUtils.hideKeyboard(codeInput)
        presenter.submitWithdrawal(code, phone, drawingsId)
    }

    private fun isCodeValid(code: String): Boolean {
        // Only the length is checked, so any six or more characters pass.
        return code.length >= 6
    }

    override fun setPresenter(presenter: WithdrawalContract.Presenter) {
        this.presenter = presenter
    }

    override fun showWithdrawalError(resp: Resp<*>?) {
        if (activity?.isFinishing as Boolean) {
            return
        }
        activity.showProgress(false)
        activity.handleApiError(resp)
    }

    override fun showVerificationCode(resp: Resp.VerificationCode) {
        if (activity?.isFinishing as Boolean) {
            return
        }
        // Skipped when the get_code click has already started the timer, so the ticks are not
        // doubled.
        if (!countdownHandler.hasMessages(MSG_COUNT_DOWN)) {
            countdownHandler.sendEmptyMessage(MSG_COUNT_DOWN)
        }
    }

    override fun showWithdrawalMoney(resp: Resp<WithdrawalMoney>) {
        if (activity?.isFinishing as Boolean) {
            return
        }
        // Moves from the amount stage to the code stage.
        layout_set_money.visibility = View.GONE
        layout_verify_code.visibility = View.VISIBLE
        // Kept for submitWithdrawal, which sends it with the verification code in the next step.
        drawingsId = resp.data!!.drawings_id
    }

    override fun showWithdrawalInfo(resp: Resp<WithdrawalInfo>) {
        if (activity?.isFinishing as Boolean) {
            return
        }
        val data = resp.data!!
        Glide.with(activity).load(data.avatar).into(wechat_avatar)
        wechat_num.text = data.nick_name
        notice.text = "账户金额" + data.cash
        balance = data.cash
        wechat_name.text = data.nick_name
        phone_num.text = data.phone
        phone = data.phone
        profit = data.profit

        // A flag of 1 hides both the fee preview and the fee line on the result stage.
        if (data.is_mitigate == 1) {
            isMitigate = true
            rate_layout.visibility = View.INVISIBLE
            rate_num_txt.visibility = View.INVISIBLE
        } else {
            isMitigate = false
            rate_num_txt.visibility = View.VISIBLE
        }
    }

    /**
     * Final stage: shows the amount received, then swaps in the success layout.
     */
    override fun showWithdrawalResult(resp: Resp<WithdrawalMoney>) {
        if (activity?.isFinishing as Boolean) {
            return
        }
        if (isMitigate) {
            // Mitigated accounts see the typed amount unchanged, with no currency sign.
            withdrawal_money.text = "" + money
            rate_num_txt.visibility = View.INVISIBLE
        } else {
            rate_num_txt.visibility = View.VISIBLE
            // Other accounts see the amount less the fee, for example 500 - 3.0 shown as ￥497.0.
            withdrawal_money.text = "￥" + (money.toInt() - rate)
            rate_num_txt.text = String.format(getString(R.string.withdrawal_rate_notice), rate.toString())
        }
        layout_verify_code.visibility = View.GONE
        layout_apply_success.visibility = View.VISIBLE
    }

    companion object {
        private const val MSG_COUNT_DOWN = 1
    }
}
