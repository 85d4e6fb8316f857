/*
 * Hosts a GambitListFragment under a toolbar that is styled through StatusBarUtil. initViews
 * reuses the fragment already in fragment_container or adds a new one through FragmentHelper. It
 * then builds GambitListComponentImpl with an ActionGambitModule wrapping that fragment to fill
 * the injected presenter.
 */
package com.alrevo.run.find.activity

import android.os.Bundle
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.find.activity.component.GambitListComponentImpl
import com.alrevo.run.find.activity.factory.ActionGambitModule
import com.alrevo.run.find.fragment.FragmentHelper
import com.alrevo.run.find.presenter.GambitListPresenter
import com.alrevo.run.find.ui.action.GambitListFragment
import com.alrevo.run.util.StatusBarUtil
import javax.inject.Inject

class GambitListActivity : BaseActivity() {

    @Inject
    lateinit var presenter: GambitListPresenter


    private var contentFragment: GambitListFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gambit_list)
        initViews()
    }

    private fun initViews() {
        setupToolbar()
        StatusBarUtil.setTranslucentWithPadding(null,
                this@GambitListActivity, findViewById(R.id.toolbar))

        StatusBarUtil.setLightStatusBarMode(this)

        // Looked up first because a recreated activity gets its old fragment back from the
        // FragmentManager; adding again would duplicate it.
        val fragment = supportFragmentManager.findFragmentById(R.id.fragment_container)
        if (fragment != null) {
            contentFragment = fragment as GambitListFragment
        }

        if (contentFragment == null) {
            contentFragment = GambitListFragment()

            FragmentHelper.addFragment(supportFragmentManager, contentFragment!!, R.id.fragment_container)
        }

        // Runs only once contentFragment is non-null because ActionGambitModule is built from it;
        // a new component is built on every onCreate.
        GambitListComponentImpl.builder()
                .setModule(ActionGambitModule(contentFragment!!))
                .build()
                .inject(this)
    }
}
