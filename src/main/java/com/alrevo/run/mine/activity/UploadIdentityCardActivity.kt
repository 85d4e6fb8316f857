/*
 * Shows the identity card upload screen by hosting an IdentityCardFragment in
 * R.id.fragment_container and then injecting the presenter. onCreate sets the layout, toolbar and
 * status bar. It then reuses a fragment the manager already holds in the container or adds a new
 * one. Only after that does it build the component with IdentityCardModule(fragment), so the
 * module is given the fragment that is on screen.
 */
package com.alrevo.run.mine.activity

import android.os.Bundle
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.mine.activity.component.DaggerUploadIdentityCardActivityComponentImpl
import com.alrevo.run.mine.activity.factory.IdentityCardModule
import com.alrevo.run.mine.fragment.FragmentUtils
import com.alrevo.run.mine.presenter.IdentityCardPresenter
import com.alrevo.run.mine.view.dynamicdetail.IdentityCardFragment
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_upload_identity_card.*

class UploadIdentityCardActivity : BaseActivity() {

    // Never assigned in this class, so any read before inject(this) has filled it throws
    // UninitializedPropertyAccessException.
    lateinit var presenter: IdentityCardPresenter
    private var fragment: IdentityCardFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_identity_card)
        setupToolbar()
        StatusBarUtil.setTranslucentWithPadding(null,this, toolbar)
        StatusBarUtil.setLightStatusBarMode(this)
        fragment = supportFragmentManager.findFragmentById(R.id.fragment_container) as IdentityCardFragment?
        if (fragment == null) {
            // 创建一个新的fragment来显示
            fragment = IdentityCardFragment()
            FragmentUtils.addFragment(supportFragmentManager, fragment!!,
                    R.id.fragment_container)
        }
        DaggerUploadIdentityCardActivityComponentImpl
                .builder()
                .module(IdentityCardModule(fragment!!))
                .build()
                .inject(this)

    }
}
