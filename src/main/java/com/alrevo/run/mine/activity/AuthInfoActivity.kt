/*
 * Hosts an AuthInfoFragment in fragment_container and hands it eleven auth strings copied from the
 * launching intent. After that, it builds a component whose module wraps the fragment and injects
 * the presenter. The steps must run in order: find or create the fragment, fill its arguments,
 * then inject. The fragment must already exist when AuthInfoModule is constructed.
 */
package com.alrevo.run.mine.activity

import android.os.Bundle
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.mine.activity.component.AuthInfoActivityComponentImpl
import com.alrevo.run.mine.activity.factory.AuthInfoModule
import com.alrevo.run.mine.fragment.FragmentUtils
import com.alrevo.run.mine.presenter.AuthInfoPresenter
import com.alrevo.run.mine.view.dynamicdetail.AuthInfoFragment
import com.alrevo.run.util.StatusBarUtil
import javax.inject.Inject

class AuthInfoActivity : BaseActivity() {

    /**
     * Filled by inject(this) as the last step of onCreate; being lateinit, reading it before then
     * throws.
     */
    @Inject
    lateinit var presenter: AuthInfoPresenter

    private var fragment: AuthInfoFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_user_info)
        StatusBarUtil.setLightStatusBarMode(this)

        // After recreation the fragment manager has already restored the fragment, so the lookup
        // finds it and no second copy is added. On first launch the nullable cast yields null and
        // a new fragment is created.
        fragment = supportFragmentManager.findFragmentById(R.id.fragment_container) as AuthInfoFragment?
        if (fragment == null) {
            fragment = AuthInfoFragment()
            FragmentUtils.addFragment(supportFragmentManager, fragment!!, R.id.fragment_container)
        }

        val bundle = Bundle()

        // Each absent extra is stored as an empty string rather than left out. The fragment
        // therefore finds every one of the eleven keys in its arguments.
        bundle.putString("auth_name", if (intent.hasExtra("auth_name")) intent.getStringExtra("auth_name") else "")
        bundle.putString("auth_num", if (intent.hasExtra("auth_num")) intent.getStringExtra("auth_num") else "")
        bundle.putString("auth_date", if (intent.hasExtra("auth_date")) intent.getStringExtra("auth_date") else "")
        bundle.putString("auth_front_img", if (intent.hasExtra("auth_front_img")) intent.getStringExtra("auth_front_img") else "")
        bundle.putString("auth_back_img", if (intent.hasExtra("auth_back_img")) intent.getStringExtra("auth_back_img") else "")
        bundle.putString("auth_sex", if (intent.hasExtra("auth_sex")) intent.getStringExtra("auth_sex") else "")
        bundle.putString("auth_birth", if (intent.hasExtra("auth_birth")) intent.getStringExtra("auth_birth") else "")
        bundle.putString("auth_address", if (intent.hasExtra("auth_address")) intent.getStringExtra("auth_address") else "")
        bundle.putString("auth_issue", if (intent.hasExtra("auth_issue")) intent.getStringExtra("auth_issue") else "")
        bundle.putString("auth_start_date", if (intent.hasExtra("auth_start_date")) intent.getStringExtra("auth_start_date") else "")
        bundle.putString("auth_nationality", if (intent.hasExtra("auth_nationality")) intent.getStringExtra("auth_nationality") else "")

        // The arguments are rebuilt on every onCreate, so a restored fragment receives the current
        // intent's values too.
        fragment!!.arguments = bundle

        // Injection comes after the fragment exists because the module is built from it.
        AuthInfoActivityComponentImpl.builder()
                .module(AuthInfoModule(fragment!!))
                .build()
                .inject(this)
    }
}
