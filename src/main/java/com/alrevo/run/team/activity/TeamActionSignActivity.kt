/*
 * Shows the sign-up entries passed in through the intent, keeping only those with state 1, and
 * lets the user submit, edit or cancel a sign-up for one team action. onCreate reads the extras,
 * builds both adapters over the same list, and initSignView picks the editable or read-only
 * adapter by teamType and wires the buttons to the injected presenter. The presenter reports back
 * through the View2 callbacks. Success and cancel both post a TeamActionRegistrationMessage on
 * EventBus and then finish one second later through the shared handler, whose pending callbacks
 * onDestroy clears.
 */
package com.alrevo.run.team.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.inputmethod.InputMethodManager

import com.alrevo.run.R
import com.alrevo.run.model.Resp
import com.alrevo.run.model.TeamActionDetail
import com.alrevo.run.team.activity.component.TeamActionSignActivityComponent
import com.alrevo.run.team.activity.factory.TeamQuitModule
import com.alrevo.run.team.contract.TeamQuitContract
import com.alrevo.run.team.model.event.TeamActionRegistrationMessage
import com.alrevo.run.team.model.http.SignUpBody
import com.alrevo.run.team.photo.CachedViewActivity
import com.alrevo.run.team.presenter.SignUpPresenter
import com.alrevo.run.team.view.adapter.SignUpDetailAdapter
import com.alrevo.run.team.view.adapter.SignUpManageAdapter
import com.alrevo.run.util.LogUtil
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_team_action_registration_manage.*
import org.greenrobot.eventbus.EventBus

class TeamActionSignActivity : CachedViewActivity(),
        TeamQuitContract.View2 {

    private val tag: String = TeamActionSignActivity::class.java.simpleName

    /**
     * These stay -1 when the matching extra is missing and are passed to the presenter unchanged.
     */
    private var teamActionId = -1
    private var teamId = -1
    private var teamType = -1

    /**
     * The same list is handed to both adapters, so either one can be attached to the recycler at
     * any time.
     */
    private var signUpList = ArrayList<TeamActionDetail.SignUpInfo>()
    private var viewAdapter: SignUpDetailAdapter? = null
    private var editAdapter: SignUpManageAdapter? = null

    /**
     * Assigned during injection through setPresenter and used by the click listeners, so injection
     * must finish before any button is pressed.
     */
    lateinit var mPresenter: SignUpPresenter

    private var handler = Handler()

    private var finishRunnable: Runnable = Runnable {
        finish()
    }

    /**
     * The cast throws ClassCastException for any presenter that is not a SignUpPresenter.
     */
    override fun setPresenter(presenter: TeamQuitContract.Presenter) {
        this.mPresenter = presenter as SignUpPresenter
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_team_action_registration_manage)

        initToolbar()

        // Injection runs before initSignView registers the listeners that call mPresenter.
        TeamActionSignActivityComponent.builder()
                .teamQuitModule(TeamQuitModule(this))
                .build()
                .inject(this)
        //init data
        teamActionId = intent.getIntExtra("team_action_id", -1)
        teamId = intent.getIntExtra("team_id", -1)
        teamType = intent.getIntExtra("team_type", -1)

        if (intent.hasExtra("SIGN_MSG")) {
            // This is an unchecked cast of the serialized extra, and the local shadows the field,
            // so the field is reached through this.
            val signUpList = intent.getSerializableExtra("SIGN_MSG") as ArrayList<TeamActionDetail.SignUpInfo>

            this.signUpList.clear()
            for (info in signUpList) {
                // Only entries with state 1 are kept, so incoming states [1, 0, 1] leave two
                // entries.
                if (info.state == 1) {
                    this.signUpList.add(info)
                }
            }

        } else {
            // Without the extra, onCreate still continues with an empty list, and the activity
            // closes after 1000 ms.
            showMessageToast("信息错误,请稍后再试")
            handler.postDelayed(object : Runnable {
                override fun run() {
                    this@TeamActionSignActivity.finish()
                }
            }, 1000)
        }

        viewAdapter = SignUpDetailAdapter(this)
        editAdapter = SignUpManageAdapter(this)

        // Both adapters are filled before initSignView, which chooses which one to show.
        viewAdapter?.setSignUpInfos(signUpList)
        editAdapter?.setSignUpInfos(signUpList)

        initSignView()

    }

    private fun initSignView() {

        // A teamType of 0 opens the editable list with the sign button visible. Any other value,
        // including the default -1, opens the read-only list with the container visible.
        if (teamType == 0) {
            activity_team_action_registration_manage_sign.visibility = View.VISIBLE
            activity_team_action_registration_manage_container.visibility = View.GONE

            val linearLayoutManager = LinearLayoutManager(this)
            linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
            fragment_sign_message.layoutManager = linearLayoutManager
            fragment_sign_message.adapter = editAdapter

            editAdapter?.notifyDataSetChanged()
        } else {
            activity_team_action_registration_manage_sign.visibility = View.GONE
            activity_team_action_registration_manage_container.visibility = View.VISIBLE

            val linearLayoutManager = LinearLayoutManager(this)
            linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
            fragment_sign_message.layoutManager = linearLayoutManager
            fragment_sign_message.adapter = viewAdapter

            viewAdapter?.notifyDataSetChanged()
        }

        activity_team_action_registration_manage_sign.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The body is built from the edit adapter's list at click time, so edits made in
                // that adapter are what get submitted. The !! holds because onCreate always
                // creates editAdapter.
                mPresenter.signUp(SignUpBody(teamActionId,
                        editAdapter!!.getSignUpInfoList(), teamId, 0))
            }
        })

        activity_team_action_registration_manage_edit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Switches to editing in place without reloading the list.
                fragment_sign_message.adapter = editAdapter
                editAdapter?.notifyDataSetChanged()

                activity_team_action_registration_manage_sign.visibility = View.VISIBLE
                activity_team_action_registration_manage_container.visibility = View.GONE
            }
        })

        activity_team_action_registration_manage_cancle.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {

                // Both buttons dismiss the dialog, but only the confirm button calls cancelSignUp.
                showConfirmDialog("您是否确定取消报名该活动?", "取消", "确定取消",
                        object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                alertDialog?.dismiss()
                            }
                        }, object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        alertDialog?.dismiss()

                        mPresenter.cancelSignUp(teamActionId)
                    }

                })
            }
        })
    }

    private fun initToolbar() {
        // The toolbar becomes the action bar first; its built-in title is hidden and toolbar_title
        // shows the text instead.
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        toolbar.navigationIcon = ResourcesCompat.getDrawable(resources, R.drawable.navbar_return, theme)

        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The keyboard is hidden before the back navigation runs.
                hideSoftInput()
                onBackPressed()
            }

        })

        StatusBarUtil.setTranslucentWithPadding(
                activity_team_action_registration_relativelayout,
                this@TeamActionSignActivity, null)
        StatusBarUtil.setLightStatusBarMode(this@TeamActionSignActivity)

        toolbar_title.text = "报名活动"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtil.logMessage("onActivityResult", tag)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending delayed finish so it cannot run after the activity is destroyed.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onStop() {
        super.onStop()
    }

    override fun showSignUpSucceeded() {

        // Presenter callbacks can arrive after finishing has begun, for example after the
        // missing-extra path, so the UI is not touched then.
        if (isFinishing) {
            return
        }

        showMessageToast("报名成功")

        // Other EventBus subscribers receive this message after a successful sign-up.
        EventBus.getDefault().post(TeamActionRegistrationMessage())

        // After success, the read-only adapter and container are shown before the activity closes.
        fragment_sign_message?.adapter = viewAdapter
        viewAdapter?.notifyDataSetChanged()

        activity_team_action_registration_manage_sign?.visibility = View.GONE
        activity_team_action_registration_manage_container?.visibility = View.VISIBLE

        // The activity closes one second later unless onDestroy removes the callback first.
        handler.postDelayed(object : Runnable {
            override fun run() {
                this@TeamActionSignActivity.finish()
            }
        }, 1000)
    }

    override fun showSignUpCancelled() {
        if (isFinishing) {
            return
        }

        // The same message as on success is posted, so subscribers handle a sign-up and a
        // cancellation alike.
        EventBus.getDefault().post(TeamActionRegistrationMessage())

        showMessageToast("取消报名成功")

        handler.postDelayed(object : Runnable {
            override fun run() {
                this@TeamActionSignActivity.finish()
            }
        }, 1000)
    }

    override fun showApiError() {
        if (isFinishing) {
            return
        }

        // A generic API error message is shown; the activity stays open.
        showMessageToast(getString(R.string.txt_api_error))
    }

    override fun showErrorDialog(body: Resp<*>) {
        if (isFinishing) {
            return
        }

        // The error body is passed to the base activity's handleApiError.
        handleApiError(body)
    }

    /**
     * 隐藏软件盘
     */
    private fun hideSoftInput() {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        if (currentFocus == null) View(this) else currentFocus

        if (imm != null) {
            // Using the decor view's window token hides the keyboard no matter which view has
            // focus.
            imm.hideSoftInputFromWindow(window.decorView.windowToken, 0)
        }
    }
}
