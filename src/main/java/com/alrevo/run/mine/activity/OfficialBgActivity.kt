/*
 * Hosts one OfficialBgFragment in fragment_container and connects a presenter to it. onCreate sets
 * up the layout, toolbar and status bar, then reuses a fragment that is already there or adds a
 * new one. Only after that does it build the component with a StringListModule around that
 * fragment and inject this activity.
 */
package com.alrevo.run.mine.activity

import android.os.Bundle
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.mine.activity.component.OfficialBgActivityComponentImpl
import com.alrevo.run.mine.activity.factory.StringListModule
import com.alrevo.run.mine.fragment.FragmentUtils
import com.alrevo.run.mine.presenter.OfficialBgPresenter
import com.alrevo.run.mine.view.dynamicdetail.OfficialBgFragment
import com.alrevo.run.util.StatusBarUtil

class OfficialBgActivity : BaseActivity() {
    private var fragment: OfficialBgFragment? = null
    lateinit var presenter: OfficialBgPresenter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_official_bg)
        setupToolbar()
        StatusBarUtil.setLightStatusBarMode(this)
        // After recreation the fragment manager restores the fragment by itself, so looking it up
        // first stops a second copy from being added.
        fragment =  supportFragmentManager.findFragmentById(R.id.fragment_container) as OfficialBgFragment?
        if (fragment == null) {
            fragment = OfficialBgFragment()
            FragmentUtils.addFragment(supportFragmentManager, fragment!!, R.id.fragment_container)
        }
        OfficialBgActivityComponentImpl.builder()
                .setModule(StringListModule(fragment!!))
                .build().inject(this)
    }
}
