/*
 * Shows the user's real-name verification progress as a three-step StepView plus the stored name
 * and ID number, inside AuthStatusActivity. onAttach keeps the host activity and onCreateView
 * reads the "account_auth" argument. onActivityCreated then draws the submitted state as a
 * placeholder, wires the back button and asks the presenter for the status. The presenter answers
 * through showAuthStatus, which redraws one of three states, or through showAuthStatusError.
 * setPresenter must be called before onActivityCreated, and accountAuth decides where the back and
 * confirm buttons lead.
 */
package com.alrevo.run.mine.view.dynamicdetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.alrevo.run.R
import com.alrevo.run.base.BaseFragment
import com.alrevo.run.mine.activity.AuthStatusActivity
import com.alrevo.run.mine.activity.PersonalWalletActivity
import com.alrevo.run.mine.activity.UploadIdentityCardActivity
import com.alrevo.run.mine.contract.AuthStatusContract
import com.alrevo.run.mine.model.http.AuthStatusEntity
import com.alrevo.run.mine.model.http.StepBean
import com.alrevo.run.mine.view.widget.StepView
import com.alrevo.run.model.Resp

/**
 * 实名认证状态
 */
class AuthStatusFragment : BaseFragment(), AuthStatusContract.View2 {

    /**
     * Lateinit and set only by setPresenter, so requestAuthStatus throws
     * UninitializedPropertyAccessException if the presenter is not injected before
     * onActivityCreated.
     */
    private lateinit var mPresenter: AuthStatusContract.Presenter
    /**
     * Cast from the attaching context, so hosting this fragment in any other activity throws
     * ClassCastException.
     */
    private lateinit var mActivity: AuthStatusActivity
    /**
     * Compared against the literal "account_auth". Only an exact match sends the back button and
     * the submitted-state confirm button to PersonalWalletActivity, and the empty default means
     * the screen just closes.
     */
    private var accountAuth: String = ""

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        this.mActivity = context as AuthStatusActivity
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The argument is read only while the fragment is added to its activity, otherwise
        // accountAuth keeps its empty default.
        if (isAdded) {
            accountAuth = arguments.getString("account_auth")
        }
        return inflater?.inflate(R.layout.fragment_auth_status, container, false)
    }

    /**
     * The view exists by this point, so the placeholder state can be drawn before the request goes
     * out and the screen is not blank while it waits.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupInitialState()
        setupBackButton()
        requestAuthStatus()
    }

    private fun setupInitialState() {
        showSubmittedState()
    }

    /**
     * When opened from the wallet flow, the wallet screen is started first and the host finishes
     * afterwards. Any other entry simply finishes.
     */
    private fun setupBackButton() {
        view!!.findViewById<ImageView>(R.id.header_back).setOnClickListener {
            if ("account_auth" == accountAuth) {
                startActivity(Intent(mActivity, PersonalWalletActivity::class.java))
                mActivity.finish()
            } else {
                mActivity.finish()
            }
        }
    }

    /**
     * The confirm button is hidden with INVISIBLE, so it keeps its layout space, and its empty
     * listener replaces one set by an earlier state.
     */
    private fun showApprovedState() {
        val list = ArrayList<StepBean>()
        list.add(StepBean("提交信息", 1))
        list.add(StepBean("审核中", 1))
        list.add(StepBean("审核通过", 0))

        view!!.findViewById<StepView>(R.id.step_view)
                .setSteps(list)
                .setCompleteIcon(ContextCompat.getDrawable(mActivity, R.drawable.wallet_yes))
                .setDefaultIcon(ContextCompat.getDrawable(mActivity, R.drawable.wallet_three))
                .setAttentionIcon(ContextCompat.getDrawable(mActivity, R.drawable.wallet_yes))

        view!!.findViewById<TextView>(R.id.notice).visibility = View.INVISIBLE
        view!!.findViewById<TextView>(R.id.result).text = "实名认证成功"
        view!!.findViewById<TextView>(R.id.confirm).text = ""
        view!!.findViewById<TextView>(R.id.confirm).visibility = View.INVISIBLE
        view!!.findViewById<TextView>(R.id.confirm).setOnClickListener {

        }
    }

    /**
     * The only state that shows the notice. Confirm opens UploadIdentityCardActivity without
     * finishing this screen, so returning lands here again.
     */
    private fun showRejectedState() {
        val list = ArrayList<StepBean>()
        list.add(StepBean("提交信息", 1))
        list.add(StepBean("审核中", 0))
        list.add(StepBean("审核未通过", -1))

        view!!.findViewById<StepView>(R.id.step_view)
                .setSteps(list)
                .setCompleteIcon(ContextCompat.getDrawable(mActivity, R.drawable.wallet_yes))
                .setDefaultIcon(ContextCompat.getDrawable(mActivity, R.drawable.wallet_three))
                .setAttentionIcon(ContextCompat.getDrawable(mActivity, R.drawable.wallet_yes))

        view!!.findViewById<TextView>(R.id.notice).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.result).text = "实名认证未通过"
        view!!.findViewById<TextView>(R.id.confirm).text = "重新上传认证"
        view!!.findViewById<TextView>(R.id.confirm).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.confirm).setOnClickListener {
            startActivity(Intent(mActivity, UploadIdentityCardActivity::class.java))
        }
    }

    /**
     * Also used as the initial placeholder. Outside the wallet flow, confirm is set to GONE and
     * given an empty listener, dropping both its space and any earlier handler.
     */
    private fun showSubmittedState() {
        val list = ArrayList<StepBean>()
        list.add(StepBean("提交信息", 1))
        list.add(StepBean("审核中", 0))
        list.add(StepBean("审核通过", -1))

        view!!.findViewById<StepView>(R.id.step_view)
                .setSteps(list)
                .setCompleteIcon(ContextCompat.getDrawable(mActivity, R.drawable.wallet_yes))
                .setDefaultIcon(ContextCompat.getDrawable(mActivity, R.drawable.wallet_three))
                .setAttentionIcon(ContextCompat.getDrawable(mActivity, R.drawable.wallet_yes))

        view!!.findViewById<TextView>(R.id.notice).visibility = View.INVISIBLE
        view!!.findViewById<TextView>(R.id.result).text = "已提交实名认证信息"
        if ("account_auth" == accountAuth) {
            view!!.findViewById<TextView>(R.id.confirm).text = "完成"
            view!!.findViewById<TextView>(R.id.confirm).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.confirm).setOnClickListener {
                startActivity(Intent(mActivity, PersonalWalletActivity::class.java))
            }
        } else {
            view!!.findViewById<TextView>(R.id.confirm).text = ""
            view!!.findViewById<TextView>(R.id.confirm).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.confirm).setOnClickListener {

            }
        }
    }

    /**
     * The result comes back asynchronously through showAuthStatus or showAuthStatusError.
     */
    private fun requestAuthStatus() {
        //认证状态
        mPresenter.loadAuthStatus()
    }

    override fun showAuthStatus(resp: Resp<AuthStatusEntity>) {
        // Responses that arrive while the host is closing are dropped before any view access.
        if (mActivity.isFinishing) {
            return
        }
        mActivity.showLoading(false)
        // resp.data must be non-null here, or the !! throws.
        view!!.findViewById<TextView>(R.id.card_id).text = resp.data!!.num
        view!!.findViewById<TextView>(R.id.name).text = resp.data!!.name

        // For example, state 3 draws the rejected state with a re-upload button. Any value other
        // than 1, 2 or 3 leaves the previously drawn state, at first the submitted placeholder, on
        // screen.
        when (resp.data!!.state) {
            1 -> {
                showSubmittedState()
            }
            2 -> {
                showApprovedState()
            }
            3 -> {
                showRejectedState()
            }
        }
    }

    override fun setPresenter(presenter: AuthStatusContract.Presenter) {
        this.mPresenter = presenter
    }


    /**
     * Hides the loading indicator and passes the possibly null response to the activity's shared
     * error handling.
     */
    override fun showAuthStatusError(resp: Resp<*>?) {
        mActivity.showLoading(false)
        mActivity.handleApiError(resp)
    }

}
