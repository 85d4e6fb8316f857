/*
 * Hosts a ChangePhoneFragment in fragment_container, reusing one restored by the fragment manager.
 * It then injects a ValidCodePresenter through a TextModule built from that fragment. Unlike the
 * other auth screens, it passes no intent extras to the fragment.
 */
package com.alrevo.run.mine.activity

import android.os.Bundle
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.mine.activity.component.ChangePhoneActivityComponentImpl
import com.alrevo.run.mine.activity.factory.TextModule
import com.alrevo.run.mine.fragment.FragmentUtils
import com.alrevo.run.mine.presenter.ValidCodePresenter
import com.alrevo.run.mine.view.dynamicdetail.ChangePhoneFragment
import com.alrevo.run.util.StatusBarUtil
import javax.inject.Inject

class ChangePhoneActivity : BaseActivity() {

    @Inject
    lateinit var presenter: ValidCodePresenter

    private var fragment: ChangePhoneFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_user_info)
        StatusBarUtil.setLightStatusBarMode(this)

        // After recreation the restored fragment is found here, so a null result is the only case
        // that adds a new one.
        fragment = supportFragmentManager.findFragmentById(R.id.fragment_container) as ChangePhoneFragment?
        if (fragment == null) {
            fragment = ChangePhoneFragment()
            FragmentUtils.addFragment(supportFragmentManager, fragment!!, R.id.fragment_container)
        }

        // Injection follows fragment creation because the module takes the fragment, a
        // TextContract.View2, as its view.
        ChangePhoneActivityComponentImpl.builder()
            .module(TextModule(fragment!!))
            .build()
            .inject(this)
    }
}
