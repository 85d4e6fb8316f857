/*
 * Shows a team's notices for a Team.Details passed in the "detail" extra and lets roles 1 and 5
 * publish a new notice. onCreate checks the extra and stores it. It then builds the toolbar and
 * attaches a notice fragment that receives the details as arguments. Last, it injects the
 * presenter through a component built around that fragment. When the details are missing or have
 * no id, a toast is shown whose callback sets result 0 and navigates back.
 */
package com.alrevo.run.team.activity

import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.view.View
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.model.Team
import com.alrevo.run.team.activity.factory.TeamNoticeModule
import com.alrevo.run.team.activity.component.TeamNoticeComponentImpl
import com.alrevo.run.team.presenter.TeamNoticePresenter
import com.alrevo.run.team.util.FragmentHelper
import com.alrevo.run.team.view.action.TeamNoticeFragment
import kotlinx.android.synthetic.main.activity_team_notice.*

class TeamNoticeActivity : BaseActivity(){

    // Set by inject at the end of onCreate.
    lateinit var presenter: TeamNoticePresenter

    private val tag =this::class.java.simpleName


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_notice)

        // The cast is nullable, so a missing extra gives null rather than an exception.
        val passed = intent.getSerializableExtra("detail") as Team.Details?
        if (passed==null || passed.id.isNullOrEmpty()){
            // The callback passed to showToast sets result 0 and then goes back.
            showToast("队伍信息错误"){
              setResult(0)
              onBackPressed()
            }
        }
        // teamDetails must be set before initToolbar and initFragment, which both read it.
        teamDetails = passed ?: return

        // Order matters. initFragment creates noticeFragment, and the injection below dereferences
        // it with !!.
        initToolbar()
        StatusBarUtil.setLightStatusBarMode(this)
        initFragment()

        TeamNoticeComponentImpl
            .builder()
            .module(TeamNoticeModule(noticeFragment!!))
            .build()
            .inject(this)
    }

    // Set by initFragment, either to the fragment already in the container or to a new instance.
    private  var noticeFragment :TeamNoticeFragment?=null
    private  fun initFragment(){

        // A reused fragment keeps the arguments it was created with; only a new one gets the
        // current details under "detail".
        noticeFragment = supportFragmentManager.findFragmentById(R.id.activity_team_container) as TeamNoticeFragment?
        if (noticeFragment == null) {
            noticeFragment = TeamNoticeFragment.getInstance()
            val bundle = Bundle()
            bundle.putSerializable("detail",teamDetails)
            noticeFragment!!.arguments =bundle

            FragmentHelper.addFragment(
                supportFragmentManager, noticeFragment!!,
                R.id.activity_team_container
            )
        }

    }

    // Assigned in onCreate before initToolbar and initFragment, which both read it.
    private lateinit var teamDetails : Team.Details
    /**
     * 初始化标题栏，role 为 1 或 5 时显示操作按钮
     */
    private fun initToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.navigationIcon = ResourcesCompat.getDrawable(resources, R.drawable.navbar_return, theme)
        // The navigation icon behaves the same as the system back button.
        toolbar.setNavigationOnClickListener {
         onBackPressed()
        }

        StatusBarUtil.setLightStatusBarMode(this)

        // Roles 1 and 5 get the publish option, and every other role hides it. For example, role 2
        // goes to the else branch.
        when(teamDetails.role){
            1,5 -> {
                tv_option.visibility = View.VISIBLE
                tv_option.setOnClickListener {
                    // Publishing is delegated to the fragment; this activity only provides the
                    // button.
                    noticeFragment?.publishNotice()


                }
            }
            else -> {
                tv_option.visibility = View.GONE
            }
        }

    }

    override fun onResume() {
        super.onResume()
    }


    override fun onStart() {
        super.onStart()
    }

    // Like onResume and onStart above, this override only calls the superclass.
    override fun onPause() {
        super.onPause()

    }
}
