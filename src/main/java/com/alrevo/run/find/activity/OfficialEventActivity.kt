/*
 * Hosts an OfficialEventFragment in fragment_container and builds an injection component around
 * that fragment to supply the activity's presenter. Header buttons either go back or open
 * PersonalEventsActivity.
 */
package com.alrevo.run.find.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextPaint
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.find.activity.component.OfficialEventComponentImpl
import com.alrevo.run.find.activity.factory.DiscoveryActionListModule
import com.alrevo.run.find.fragment.FragmentHelper
import com.alrevo.run.find.presenter.OfficialEventPresenter
import com.alrevo.run.find.ui.action.OfficialEventFragment
import com.alrevo.run.mine.activity.PersonalEventsActivity
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_official_event.*

class OfficialEventActivity : BaseActivity() {

    lateinit var presenter: OfficialEventPresenter
    private var fragment: OfficialEventFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_official_event)
        initViews()
        initListeners()
    }

    private fun initViews() {
        StatusBarUtil.setTranslucentWithPadding(event_type,this, null)
        StatusBarUtil.setLightStatusBarMode(this)

        // Reuses a fragment the FragmentManager restored after recreation, adding a new one only
        // when none exists, so the container never holds two copies.
        fragment = supportFragmentManager.findFragmentById(R.id.fragment_container) as OfficialEventFragment?
        if (fragment == null) {
            fragment = OfficialEventFragment()
            FragmentHelper.addFragment(supportFragmentManager, fragment!!, R.id.fragment_container)
        }

        val paint: TextPaint = header_title.getPaint()
        // Fake bold draws the header title heavier without needing a bold typeface.
        paint.isFakeBoldText = true

        // The module is built from the resolved fragment, so the presenter injected here is tied
        // to that fragment instance; this must run after the lookup above.
        val component = OfficialEventComponentImpl.builder().discoveryActionListModule(DiscoveryActionListModule(fragment!!)).build()
        component.inject(this@OfficialEventActivity)
    }

    private fun initListeners() {
        header_back.setOnClickListener {
            onBackPressed()
        }

        header_mine.setOnClickListener {
            startActivity(Intent(this, PersonalEventsActivity::class.java))
        }
    }
}
