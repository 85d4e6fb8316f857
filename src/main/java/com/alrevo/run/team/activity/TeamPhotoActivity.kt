/*
 * Shows a team's photo screen and works out who may upload. onCreate reads the team Details from
 * the launching intent. If the details or their id are missing or empty, it shows a toast and
 * closes the screen with RESULT_CANCELED. Otherwise it sets up the toolbar, attaches or reuses a
 * TeamPhotoFragment, and injects the presenter through a module built from that fragment. The
 * toolbar's option button only forwards clicks to that fragment's pick dialog.
 */
package com.alrevo.run.team.activity

import android.app.Activity
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.view.View
import com.alrevo.run.R
import com.alrevo.run.base.PhotoPickerActivity
import com.alrevo.run.model.Team
import com.alrevo.run.team.activity.component.TeamPhotoComponentImpl
import com.alrevo.run.team.activity.factory.TeamPhotoModule
import com.alrevo.run.team.presenter.TeamPhotoPresenter
import com.alrevo.run.team.util.FragmentHelper
import com.alrevo.run.team.view.action.TeamPhotoFragment
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_team_photo.*

class TeamPhotoActivity : PhotoPickerActivity() {

    private val className = javaClass.simpleName
    private var photoFragment: TeamPhotoFragment? = null
    lateinit var presenter: TeamPhotoPresenter

    // This is assigned only after the intent check passes, and initToolbar and ensureFragment both
    // read it, so neither may run before that assignment.
    private lateinit var teamDetail: Team.Details


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_photo)


        // The cast is to a nullable type, so a missing extra gives null and is handled by the
        // check below instead of throwing.
        val detail = intent.getSerializableExtra("detail") as Team.Details?

        val id = detail?.id

        // The return leaves teamDetail unassigned, so nothing after this may run on the failure
        // path; the block given to showToast sets the cancel result and finishes.
        if (detail == null || id == null || id.isEmpty()) {
            showToast("队伍信息错误") {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
            return
        }

        teamDetail = detail!!
        initToolbar()

        // The fragment has to exist before injection, because the module is built from it.
        ensureFragment()

        TeamPhotoComponentImpl.builder()
                .module(TeamPhotoModule(photoFragment!!))
                .build()
                .inject(this)
    }


    private fun ensureFragment() {
        // After recreation the fragment manager may already hold the fragment in the container, so
        // it is reused rather than added a second time.
        val fragment = supportFragmentManager.findFragmentById(R.id.activity_team_container)
        if (fragment != null) {
            photoFragment = fragment as TeamPhotoFragment
        }
        if (photoFragment == null) {
            photoFragment = TeamPhotoFragment.create()
            // Only a newly created fragment gets the Details argument, because a restored fragment
            // keeps the arguments it had before.
            val bundle = Bundle()
            bundle.putSerializable("detail", teamDetail)
            photoFragment!!.arguments = bundle
            FragmentHelper.addFragment(supportFragmentManager, photoFragment!!, R.id.activity_team_container)
        }
    }


    private fun initToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.navigationIcon = ResourcesCompat.getDrawable(resources, R.drawable.navbar_return, theme)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        StatusBarUtil.setLightStatusBarMode(this)

        // 角色 1 和 5 可以上传照片
        if (teamDetail.role == 1 || teamDetail.role == 5) {
            // Clicks reach the fragment through a safe call because initToolbar runs before
            // ensureFragment, so photoFragment is still null when this listener is set.
            tv_option.visibility = View.VISIBLE
            tv_option.setOnClickListener {
                photoFragment?.showPickDialog()
            }
        } else {
            tv_option.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // Permissions are requested again each time the screen returns to the foreground, not only
        // on first creation.
        requestPermissions()
    }

    override fun onPause() {
        super.onPause()
    }

}
