/*
 * Hosts an AuthStatusFragment in fragment_container and passes it the intent's account_auth
 * string. It then injects the presenter through a module built from that fragment, so the fragment
 * must be found or created before injection.
 */
package com.alrevo.run.mine.activity

import android.os.Bundle
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.mine.activity.component.AuthStatusActivityComponentImpl
import com.alrevo.run.mine.activity.factory.AuthStatusModule
import com.alrevo.run.mine.fragment.FragmentUtils
import com.alrevo.run.mine.presenter.AuthStatusPresenter
import com.alrevo.run.mine.view.dynamicdetail.AuthStatusFragment
import com.alrevo.run.util.StatusBarUtil
import javax.inject.Inject

class AuthStatusActivity : BaseActivity() {

    @Inject
    lateinit var presenter: AuthStatusPresenter

    private var fragment: AuthStatusFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_user_info)
        StatusBarUtil.setLightStatusBarMode(this)

        // A fragment restored after recreation is reused; only a null lookup causes a new one to
        // be added.
        fragment = supportFragmentManager.findFragmentById(R.id.fragment_container) as AuthStatusFragment?
        if (fragment == null) {
            fragment = AuthStatusFragment()
            FragmentUtils.addFragment(supportFragmentManager, fragment!!, R.id.fragment_container)
        }

        val bundle = Bundle()
        // A missing account_auth extra becomes an empty string, so the key is always present in
        // the fragment's arguments.
        bundle.putString("account_auth", if (intent.hasExtra("account_auth")) intent.getStringExtra("account_auth") else "")
        fragment!!.arguments = bundle

        AuthStatusActivityComponentImpl.builder()
                .module(AuthStatusModule(fragment!!))
                .build()
                .inject(this)
    }
}
