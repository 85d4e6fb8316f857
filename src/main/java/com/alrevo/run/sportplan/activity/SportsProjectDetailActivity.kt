/*
 * Displays one sports plan, fetched by the id passed in the launching intent, and offers the
 * actions that fit the plan's state: drop it, go run, claim a prize, share, or set a new goal.
 * onCreate injects the presenter, reads the id and calls loadPlan. Results arrive through the
 * SportsProjectView callbacks further down, which bindProject and showRewardDialog turn into views
 * and dialogs. The id held in dataId is reused for every later presenter call (loadPlan,
 * loadPrize, dropPlan). Each callback returns early once the activity is finishing, so a late
 * response does not touch the UI.
 */
package com.alrevo.run.sportplan.activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.res.ResourcesCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.alrevo.run.MainIndexActivity
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.Resp
import com.alrevo.run.sportplan.activity.di.SportsProjectComponent
import com.alrevo.run.sportplan.activity.impl.SportsProjectModule
import com.alrevo.run.sportplan.contract.SportsProjectContract
import com.alrevo.run.sportplan.model.bean.SportsTable
import com.alrevo.run.sportplan.presenter.PlanDetailPresenterImpl
import com.alrevo.run.util.StatusBarUtil
import java.io.Serializable

/**
 * Implements the view side of the sports-plan contract; every override here is a callback that
 * only updates widgets or starts another screen.
 */
class SportsProjectDetailActivity : BaseActivity(), SportsProjectContract.SportsProjectView {

    /**
     * Assigned through setPresenter during the injection call in onCreate, so any use before that
     * line throws for an uninitialised lateinit.
     */
    lateinit var mPresenter: PlanDetailPresenterImpl
    /**
     * The last project bound by bindProject, kept so the share button can pass the same object to
     * the share screen.
     */
    private var project: SportsTable.SportsProject? = null
    /**
     * Plan id from the intent extra "DATA"; -1 marks a missing extra.
     */
    private var dataId: Int = -1

    /**
     * Created while the activity is constructed on the main thread, so posted runnables run on the
     * UI thread; onDestroy clears it.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sports_project_detail)
        // Must run before loadDetail, because loadDetail reads the lateinit mPresenter.
        SportsProjectComponent.getInstance().addModule(SportsProjectModule(this)).inject().inject(this)
        dataId = intent.getIntExtra("DATA", -1)
        // finish() only schedules the close and does not leave onCreate, so the toolbar setup and
        // the load below still run.
        if (dataId == -1) finish()
        initToolbar()
        loadDetail()
    }

    private fun loadDetail() {
        // Asks the presenter for the plan; the data comes back through showProject, and failures
        // through showApiError or showErrorDialog.
        mPresenter.loadPlan(dataId)
    }

    /**
     * Builds the prize dialog from a freshly claimed project, then reloads the plan and turns the
     * rewards button into a link for creating a new goal.
     */
    private fun showRewardDialog(project: SportsTable.SportsProject) {
        val builder = AlertDialog.Builder(this, R.style.dialogNoBg)
        val view: View
        // The layout depends only on whether integral points are returned; only the non-zero
        // layout has its message text filled with the amount.
        if (project.integral == 0) {
            view = View.inflate(this, R.layout.dialog_ungotrewards_sports_project, null)
        } else {
            view = View.inflate(this, R.layout.dialog_gotrewards_sports_project, null)
            val integralText = view.findViewById<TextView>(R.id.dialog_rewards_sports_project_integral)
            integralText.text = "你的储蓄健康" + project.integral + "积分，已返还至你的账户，请查收哦！"
        }

        // The prize kinds are checked in a fixed order (integral, then cash, then red packet) and
        // only the first non-zero one is shown. For example, prize_integral 0 with prize_cash 5
        // takes the cash branch even if prize_redPackage is also set.
        if (project.prize_integral == 0
                && project.prize_cash == 0
                && project.prize_redPackage == 0
        ) {
            val prizeContainer = view.findViewById<LinearLayout>(R.id.dialog_rewards_sports_project_container)
            // INVISIBLE rather than GONE keeps the container's space, so the dialog does not
            // shrink when the "none" text replaces it.
            prizeContainer.visibility = View.INVISIBLE
            val noneText = view.findViewById<TextView>(R.id.dialog_rewards_sports_project_none)
            noneText.visibility = View.VISIBLE
            val tipsText = view.findViewById<TextView>(R.id.dialog_rewards_sports_project_tips)
            tipsText.text = "很抱歉"
        } else if (project.prize_integral != 0) {
            val prizeContainer = view.findViewById<LinearLayout>(R.id.dialog_rewards_sports_project_container)
            prizeContainer.visibility = View.VISIBLE
            val noneText = view.findViewById<TextView>(R.id.dialog_rewards_sports_project_none)
            noneText.visibility = View.INVISIBLE
            val unitsText = view.findViewById<TextView>(R.id.dialog_rewards_sports_project_units)
            // Integral prizes are a bare number, so the currency unit is removed from layout
            // entirely here, unlike the cash and red-packet branches, which show "¥".
            unitsText.visibility = View.GONE
            val tipsText = view.findViewById<TextView>(R.id.dialog_rewards_sports_project_tips)
            tipsText.text = "恭喜你，获得积分"
            val numberText = view.findViewById<TextView>(R.id.dialog_rewards_sports_project_number)
            numberText.text = "${project.prize_integral}"
        } else if (project.prize_cash != 0) {
            val prizeContainer = view.findViewById<LinearLayout>(R.id.dialog_rewards_sports_project_container)
            prizeContainer.visibility = View.VISIBLE
            val noneText = view.findViewById<TextView>(R.id.dialog_rewards_sports_project_none)
            noneText.visibility = View.INVISIBLE
            val unitsText = view.findViewById<TextView>(R.id.dialog_rewards_sports_project_units)
            unitsText.text = "¥"
            unitsText.visibility = View.VISIBLE
            val tipsText = view.findViewById<TextView>(R.id.dialog_rewards_sports_project_tips)
            tipsText.text = "恭喜你，获得现金"
            val numberText = view.findViewById<TextView>(R.id.dialog_rewards_sports_project_number)
            // Cash and red-packet amounts are shown from their preformatted _str fields, while the
            // zero checks use the numeric fields.
            numberText.text = "${project.prize_cash_str}"
        } else if (project.prize_redPackage != 0) {
            val prizeContainer = view.findViewById<LinearLayout>(R.id.dialog_rewards_sports_project_container)
            prizeContainer.visibility = View.VISIBLE
            val noneText = view.findViewById<TextView>(R.id.dialog_rewards_sports_project_none)
            noneText.visibility = View.INVISIBLE
            val unitsText = view.findViewById<TextView>(R.id.dialog_rewards_sports_project_units)
            unitsText.text = "¥"
            unitsText.visibility = View.VISIBLE
            val tipsText = view.findViewById<TextView>(R.id.dialog_rewards_sports_project_tips)
            tipsText.text = "恭喜你，获得红包"
            val numberText = view.findViewById<TextView>(R.id.dialog_rewards_sports_project_number)
            numberText.text = "${project.prize_redPackage_str}"
        }



        builder.setView(view)
        val dialog = builder.create()
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        // The dialog must be shown before the cancel view is looked up and wired. Either the
        // cancel text, the back key or a touch outside dismisses it.
        dialog.show()
        val cancelText = view.findViewById<TextView>(R.id.dialog_rewards_sports_project_cancle)
        cancelText.setOnClickListener {

            dialog.dismiss()

        }

        // Reloads the plan so bindProject receives the post-claim state, which resets the tips and
        // buttons again.
        mPresenter.loadPlan(dataId)
        // Re-enables the button that the claim tap disabled, and points it at goal creation
        // instead of another claim.
        findViewById<TextView>(R.id.activity_sports_project_detail_rewards).isClickable = true
        findViewById<TextView>(R.id.activity_sports_project_detail_rewards).text = "再定一个目标"
        findViewById<TextView>(R.id.activity_sports_project_detail_rewards).setOnClickListener {

                                startActivity(
                                        Intent(
                                                this@SportsProjectDetailActivity,
                                                SportsProjectCreatedActivity::class.java
                                        )
                                )

        }

    }

    /**
     * Asks for confirmation before dropping the plan; success is reported through showPlanDropped.
     */
    private fun showDropDialog() {
        val builder = AlertDialog.Builder(this, R.style.dialogNoBg)
        val view = View.inflate(this, R.layout.dialog_drop_sports_project, null)
        builder.setView(view)
        val dialog = builder.create()
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
        val positiveText = view.findViewById<TextView>(R.id.dialog_drop_sports_project_positive)
        positiveText.setOnClickListener {
            // The drop request is sent before the dialog closes, and the dialog closes whatever
            // the request's outcome.
            mPresenter.dropPlan(dataId)
            dialog.dismiss()

        }
        val negativeText = view.findViewById<TextView>(R.id.dialog_drop_sports_project_negative)
        negativeText.setOnClickListener { dialog.dismiss() }
    }

    private fun initToolbar() {
        // The toolbar has to be installed as the support action bar before supportActionBar is
        // non-null below.
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        // Get the ActionBar here to configure the way it behaves.
        supportActionBar?.apply {
            setDisplayShowTitleEnabled(false)
        }
        findViewById<Toolbar>(R.id.toolbar).navigationIcon = ResourcesCompat.getDrawable(resources, R.drawable.navbar_return, theme)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            // The back arrow behaves exactly like the system back key.
            onBackPressed()
        }
        StatusBarUtil.setLightStatusBarMode(this)

    }


    override fun showApiError() {
        // Same guard as the other callbacks: a response arriving after finish() is ignored.
        if (isFinishing) return
        val msg = getString(R.string.txt_api_error)
        showMessageToast(msg)
    }

    /**
     * Server-side errors are passed to BaseActivity's shared handling, unlike showApiError, which
     * shows a fixed string.
     */
    override fun showErrorDialog(resp: Resp<*>) {
        if (isFinishing) return
        handleApiError(resp)

    }

    override fun setPresenter(presenter: SportsProjectContract.SportsProjectPresenter) {
        // The cast throws ClassCastException for any other presenter implementation, because this
        // screen calls methods typed on PlanDetailPresenterImpl.
        this.mPresenter = presenter as PlanDetailPresenterImpl
    }

    override fun showProject(mdata: SportsTable.SportsProject) {
        if (isFinishing) return
        bindProject(mdata)


    }

    /**
     * Called after a successful loadPrize; the dialog re-enables the rewards button that the claim
     * tap disabled.
     */
    override fun showPrize(mdata: SportsTable.SportsProject) {
        if (isFinishing) return
        showRewardDialog(mdata)
    }

    override fun showPlanDropped() {
        if (isFinishing) return
        showMessageToast("放弃计划成功")
        // Waits 2000 ms so the toast stays visible before the screen closes; the pending finish is
        // removed in onDestroy if the activity is already gone.
        handler.postDelayed(object : Runnable {
            override fun run() {
                finish()
            }
        }, 2000)

    }



    /**
     * After a failed claim, the rewards button is turned back on so the user can retry.
     */
    override fun showPrizeError(resp: Resp<*>) {

        if (isFinishing) return
        handleApiError(resp)
        findViewById<TextView>(R.id.activity_sports_project_detail_rewards).isClickable = true


    }

    override fun showPrizeLoadFailed() {
        if (isFinishing) return

        // A failed request also re-enables the rewards button.
        findViewById<TextView>(R.id.activity_sports_project_detail_rewards).isClickable = true

    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending delayed finish from showPlanDropped so it cannot run against a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Fills the screen from a project. Only the views named in the matching branches are changed,
     * so a view that an earlier call showed or rewired keeps that state when a reload lands in a
     * branch that does not touch it.
     */
    private fun bindProject(project: SportsTable.SportsProject) {
        this.project = project
        findViewById<TextView>(R.id.tv_title).text = project.name

        // Chooses count-based or mileage-based labels. Any other target_type leaves the target and
        // progress views as they were.
        when (project.target_type) {
            0 -> {   //次数
                findViewById<TextView>(R.id.activity_sports_project_detail_type).text = "目标次数"
                findViewById<TextView>(R.id.activity_sports_project_detail_times).text = "${project.target_time}"
                findViewById<TextView>(R.id.activity_sports_project_detail_times_unit).text = "次数"
                findViewById<TextView>(R.id.activity_sports_project_detail_km).text = "${project.target_per_mil}"
                findViewById<TextView>(R.id.activity_sports_project_detail_progress_text).text ="${project.complete_time}"
                findViewById<TextView>(R.id.activity_sports_project_detail_progress_total).text ="${project.target_time} " + "次数"
                findViewById<TextView>(R.id.activity_sports_project_detail_progress_integral).text = "储蓄" +"${project.integral}" + "积分"
                // complete_rate is force-unwrapped, so a null rate from the server throws
                // NullPointerException here.
                findViewById<ProgressBar>(R.id.activity_sports_project_detail_progress).progress = project.complete_rate!!
                findViewById<TextView>(R.id.activity_sports_project_detail_time).text = "${project.begin_time_str}" + '-' + project.end_time_str

            }
            1 -> {   //里程
                findViewById<TextView>(R.id.activity_sports_project_detail_type).text = "目标里程"
                findViewById<TextView>(R.id.activity_sports_project_detail_times).text = "${project.target_mil}"
                findViewById<TextView>(R.id.activity_sports_project_detail_times_unit).text = "KM"
                findViewById<TextView>(R.id.activity_sports_project_detail_km).text =  "${project.target_per_mil}"
                // Completed mileage goes through toInt() before display, while the target mileage
                // is shown as received.
                findViewById<TextView>(R.id.activity_sports_project_detail_progress_text).text = "${project.complete_mil.toInt()}"
                findViewById<TextView>(R.id.activity_sports_project_detail_progress_total).text = "${project.target_mil}" + " KM"
                findViewById<TextView>(R.id.activity_sports_project_detail_progress_integral).text = "储蓄" + "${project.integral}" +"积分"
                findViewById<ProgressBar>(R.id.activity_sports_project_detail_progress).progress = project.complete_rate!!
                findViewById<TextView>(R.id.activity_sports_project_detail_time).text = "${project.begin_time_str}" + '-' + project.end_time_str

            }
        }

        // Sets the tips text and which action buttons appear; an unknown state falls into the
        // empty else branch and changes nothing.
        when (project.state) {  // 计划状态 0:未开始，1创建成功，正在进行中，2:计划完成，3：计划失败(计划结束后未完成任务），
        0 -> {
            // 已创建，仅可以放弃
            findViewById<TextView>(R.id.activity_sports_project_detail_tips).text = getString(R.string.text_sports_unstart)
            findViewById<TextView>(R.id.activity_sports_project_detail_run).visibility = View.GONE
            findViewById<TextView>(R.id.activity_sports_project_detail_rewards).visibility = View.GONE
            findViewById<TextView>(R.id.activity_sports_project_detail_share).visibility = View.GONE
            // tv_option, the toolbar option, is the drop entry point for not-started and running
            // plans.
            findViewById<TextView>(R.id.tv_option).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_option).setOnClickListener {
                showDropDialog()
            }
        }
            1 -> {
                // 进行中，放弃，跑步
                findViewById<TextView>(R.id.activity_sports_project_detail_tips).text = getString(R.string.text_sports_progress)
                // The run button is rewired here but its visibility is not set, so it stays as the
                // layout or an earlier bind left it.
                findViewById<TextView>(R.id.activity_sports_project_detail_run).setOnClickListener {
                    val intentMain = Intent(
                            this,
                            MainIndexActivity::class.java
                    )
                    // CLEAR_TOP brings the existing main screen forward. The broadcast then tells
                    // it which tab to switch to (index_postion 2) before this screen closes.
                    intentMain.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    startActivity(intentMain)
                    sendBroadcast(Intent("index_action").putExtra("index_postion", 2))
                    finish()
                }
                findViewById<TextView>(R.id.activity_sports_project_detail_rewards).visibility = View.GONE
                findViewById<TextView>(R.id.activity_sports_project_detail_share).visibility = View.GONE
                findViewById<TextView>(R.id.tv_option).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_option).setOnClickListener {
                        showDropDialog()
                }

            }
            2 ->
            {
                // 完成
                findViewById<TextView>(R.id.activity_sports_project_detail_tips).text = "恭喜，你真棒！\n你已完成该运动计划"
                findViewById<TextView>(R.id.activity_sports_project_detail_run).visibility = View.GONE
                findViewById<TextView>(R.id.activity_sports_project_detail_rewards).visibility = View.VISIBLE
                findViewById<TextView>(R.id.activity_sports_project_detail_share).visibility = View.VISIBLE
                // The rewards button starts out enabled on every bind, which also undoes a disable
                // left over from an earlier claim tap.
                findViewById<TextView>(R.id.activity_sports_project_detail_rewards).isClickable = true
                // A prize_state other than 1 or 2 leaves the rewards button visible and enabled,
                // with the text and listener from the layout or an earlier bind.
                when (project.prize_state) {   // 1 达标可领取，2 已领取
                    1 -> {
                        findViewById<TextView>(R.id.activity_sports_project_detail_rewards).text = "领取奖励"
                        findViewById<TextView>(R.id.activity_sports_project_detail_rewards).setOnClickListener {
                            // Disabled on tap so a second tap cannot send another loadPrize while
                            // one is pending. showPrizeError, showPrizeLoadFailed or the reward dialog turn
                            // it back on.
                            findViewById<TextView>(R.id.activity_sports_project_detail_rewards).isClickable = false
                                mPresenter.loadPrize(dataId)
                        }
                    }
                    2 -> {
                        // Uses the same prize priority as showRewardDialog (integral, cash, red
                        // packet), but writes it into the tips text.
                        if (project.prize_integral == 0
                                && project.prize_cash == 0
                                && project.prize_redPackage == 0
                        ) {
                            findViewById<TextView>(R.id.activity_sports_project_detail_tips).text = getString(R.string.text_sports_finished)

                        } else if (project.prize_integral != 0) {
                            findViewById<TextView>(R.id.activity_sports_project_detail_tips).text = "恭喜你，你已完成了此目标，\n额外获得，${project.prize_integral}积分奖励"

                        } else if (project.prize_cash != 0) {
                            findViewById<TextView>(R.id.activity_sports_project_detail_tips).text = "恭喜你，你已完成了此目标，\n额外获得，现金${project.prize_cash_str}元奖励"

                        } else if (project.prize_redPackage != 0) {
                            findViewById<TextView>(R.id.activity_sports_project_detail_tips).text = "恭喜你，你已完成了此目标，\n额外获得，红包${project.prize_redPackage_str}元奖励"

                        }
                        findViewById<TextView>(R.id.activity_sports_project_detail_rewards).isClickable = true
                        findViewById<TextView>(R.id.activity_sports_project_detail_rewards).text = "再定一个目标"
                        findViewById<TextView>(R.id.activity_sports_project_detail_rewards).setOnClickListener {
                                startActivity(Intent(this@SportsProjectDetailActivity, SportsProjectCreatedActivity::class.java))


                        }
                    }
                }

                findViewById<TextView>(R.id.activity_sports_project_detail_share).setOnClickListener {
                        val intent = Intent(this@SportsProjectDetailActivity, SportsProjectShareActivity::class.java)
                        // Sends the field set at the top of this method, cast to Serializable for
                        // the intent extra.
                        intent.putExtra("DATA", this.project as Serializable?)
                        startActivity(intent)
                }

            }
            // For a failed plan, the run button is reused to start a new goal instead of opening
            // the main screen.
            3 -> {
                findViewById<TextView>(R.id.activity_sports_project_detail_rewards).visibility = View.GONE
                findViewById<TextView>(R.id.activity_sports_project_detail_share).visibility = View.GONE
                findViewById<TextView>(R.id.activity_sports_project_detail_tips).text = getString(R.string.text_sports_unfinished)
                    findViewById<TextView>(R.id.activity_sports_project_detail_run).text = "再定个小目标"
                    findViewById<TextView>(R.id.activity_sports_project_detail_run).setOnClickListener {
                            startActivity(Intent(this@SportsProjectDetailActivity, SportsProjectCreatedActivity::class.java))
                    }
            }
            else ->{
            }

        }

    }



}
