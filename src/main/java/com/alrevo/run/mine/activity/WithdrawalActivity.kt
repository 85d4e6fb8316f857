/*
 * Hosts a WithdrawalFragment in R.id.fragment_container of the activity_update_user_info layout
 * and injects a WithdrawPresenter through WithdrawalModule. No toolbar is set up here. onCreate
 * sets the light status bar, reuses a fragment already in the container or adds a new one, and
 * only then builds the component with that fragment.
 */
package com.alrevo.run.mine.activity

import android.os.Bundle
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.mine.activity.component.DaggerWithdrawalActivityComponentImpl
import com.alrevo.run.mine.activity.factory.WithdrawalModule
import com.alrevo.run.mine.fragment.FragmentUtils
import com.alrevo.run.mine.presenter.WithdrawPresenter
import com.alrevo.run.mine.view.dynamicdetail.WithdrawalFragment
import com.alrevo.run.util.StatusBarUtil

class WithdrawalActivity : BaseActivity() {

    lateinit var presenter: WithdrawPresenter
    private var fragment: WithdrawalFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_user_info)
        StatusBarUtil.setLightStatusBarMode(this)

        // A fragment found here was restored by the manager, so it is reused instead of adding a
        // second one.
        fragment = supportFragmentManager.findFragmentById(R.id.fragment_container) as WithdrawalFragment?
        if (fragment == null) {
            // 创建一个新的fragment来显示
            fragment = WithdrawalFragment()
            FragmentUtils.addFragment(supportFragmentManager, fragment!!,
                    R.id.fragment_container)
        }

        DaggerWithdrawalActivityComponentImpl
                .builder()
                .module(WithdrawalModule(fragment!!))
                .build()
                .inject(this)

    }
}
