/*
 * Hosts a NearbyActionFragment under a toolbar that is styled through StatusBarUtil. initViews
 * places the fragment in fragment_container, reusing a restored one when present. It then injects
 * presenter through NearbyActionComponentImpl, whose NearbyActionModule is built around that same
 * fragment instance.
 */
package com.alrevo.run.find.activity

import android.os.Bundle
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.find.activity.component.NearbyActionComponentImpl
import com.alrevo.run.find.activity.factory.NearbyActionModule
import com.alrevo.run.find.fragment.FragmentHelper
import com.alrevo.run.find.presenter.NearbyActionPresenter
import com.alrevo.run.find.ui.action.NearbyActionFragment
import com.alrevo.run.util.StatusBarUtil
import javax.inject.Inject

class NearbyActionActivity : BaseActivity() {

    @Inject
    lateinit var presenter: NearbyActionPresenter

    private var contentFragment: NearbyActionFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_nearby_action)
        initViews()
    }

    private fun initViews() {

        setupToolbar()
        StatusBarUtil.setTranslucentWithPadding(null,
                this@NearbyActionActivity, findViewById(R.id.toolbar))
        StatusBarUtil.setLightStatusBarMode(this)

        // On recreation the FragmentManager has already restored the fragment, so reusing it
        // avoids a second NearbyActionFragment in the container.
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        if (fragment != null) {
            contentFragment = fragment as NearbyActionFragment
        }

        if (contentFragment == null) {
            contentFragment = NearbyActionFragment()

            FragmentHelper.addFragment(supportFragmentManager, contentFragment!!, R.id.fragment_container)
        }

        // Placed after the fragment is resolved because NearbyActionModule needs a non-null
        // fragment; inject assigns the @Inject presenter field.
        NearbyActionComponentImpl.builder()
                .setModule(NearbyActionModule(contentFragment!!))
                .build()
                .inject(this)

    }

}
