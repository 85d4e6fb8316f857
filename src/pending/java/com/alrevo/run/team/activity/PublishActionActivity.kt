package com.alrevo.run.team.activity

import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.view.View
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.team.util.FragmentHelper
import com.alrevo.run.team.view.action.PublishActionFragment
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_team_base.*

/**
 * Hosts PublishActionFragment: publish a new team event, or edit the one given as "action_detail".
 * The "team_id", "team_role" and "action_detail" extras become the fragment's arguments.
 */
class PublishActionActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_base)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.navigationIcon = ResourcesCompat.getDrawable(resources, R.drawable.navbar_return, theme)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        StatusBarUtil.setLightStatusBarMode(this)
        tv_option.visibility = View.GONE
        tv_text.visibility = View.GONE

        if (savedInstanceState == null) {
            val fragment = PublishActionFragment()
            fragment.arguments = Bundle().apply {
                putInt("team_id", intent.getIntExtra("team_id", 0))
                putInt("team_role", intent.getIntExtra("team_role", 0))
                putSerializable("action_detail", intent.getSerializableExtra("action_detail"))
            }
            FragmentHelper.addFragment(supportFragmentManager, fragment, R.id.activity_team_container)
        }
    }
}
