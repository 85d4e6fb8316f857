/*
 * Shows the personal event card by hosting one PersonalEventsCardFragment in fragment_container
 * and connecting it to a presenter. It first reuses a fragment that the fragment manager has
 * already restored, and adds a new one only if there is none. It then builds the component from a
 * PersonalEventsCardModule that wraps that fragment and injects itself. Activity results are only
 * logged.
 */
package com.alrevo.run.mine.activity

import android.content.Intent
import android.os.Bundle
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.mine.activity.component.PersonalEventsCardActivityComponentImpl
import com.alrevo.run.mine.activity.factory.PersonalEventsCardModule
import com.alrevo.run.mine.fragment.FragmentUtils
import com.alrevo.run.mine.presenter.PersonalEventsCardPresenter
import com.alrevo.run.mine.view.dynamicdetail.PersonalEventsCardFragment
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_personal_events_card.*

/**
 * 个人活动名片
 */
class PersonalEventsCardActivity : BaseActivity() {
    private var fragment: PersonalEventsCardFragment? = null
    lateinit var presenter: PersonalEventsCardPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_events_card)
        setupToolbar()
        // Unlike PersonalEventsActivity, this call passes no root view and gives the toolbar as
        // the third argument.
        StatusBarUtil.setTranslucentWithPadding(null, this, toolbar)
        StatusBarUtil.setLightStatusBarMode(this)
        fragment = supportFragmentManager.findFragmentById(R.id.fragment_container) as PersonalEventsCardFragment?
        if (fragment == null) {
            fragment = PersonalEventsCardFragment()
            FragmentUtils.addFragment(supportFragmentManager, fragment!!, R.id.fragment_container)
        }
        PersonalEventsCardActivityComponentImpl.builder()
                .setModule(PersonalEventsCardModule(fragment!!))
                .build().inject(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Apart from calling super, this only logs both codes under the tag "DataSetActivity"; the
        // returned data is not read.
        CommonUtils.logMessage("onActivityResult requestCode=$requestCode,resultCode=$resultCode", "DataSetActivity")
    }
}
