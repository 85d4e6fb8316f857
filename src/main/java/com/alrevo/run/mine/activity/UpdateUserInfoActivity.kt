/*
 * Hosts the fragment that edits one profile field, and keeps the launch extras update_user_type,
 * update_user_content and update_user_title in properties that are read-only from outside. The
 * extras are read before the fragment is found or added, and the component module is built around
 * that fragment last, once it is certain to exist.
 */
package com.alrevo.run.mine.activity

import android.os.Bundle
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.mine.activity.component.UpdateUserInfoActivityComponentImpl
import com.alrevo.run.mine.activity.factory.ProfileUpdateModule
import com.alrevo.run.mine.fragment.FragmentUtils
import com.alrevo.run.mine.presenter.DataSetPresenter
import com.alrevo.run.mine.view.dynamicdetail.EditUserInfoFragment
import com.alrevo.run.util.StatusBarUtil

class UpdateUserInfoActivity : BaseActivity() {

    private var walletFragment: EditUserInfoFragment? = null
    var updateType = 0
        private set
    var content = ""
        private set
    var updateTitle = ""
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_user_info)
        StatusBarUtil.setLightStatusBarMode(this)
        // Falls back to 0 when update_user_type is absent.
        updateType = intent.getIntExtra("update_user_type",0)
        // content and updateTitle are non-null Strings, so the launching intent must carry both
        // update_user_content and update_user_title.
        content = intent.getStringExtra("update_user_content")
        updateTitle = intent.getStringExtra("update_user_title")
        val f = supportFragmentManager.findFragmentById(R.id.fragment_container)
        // A fragment restored after recreation is reused rather than added a second time.
        walletFragment = if (f != null) {
            f as EditUserInfoFragment?
        } else null
        if (walletFragment == null) {
            walletFragment = EditUserInfoFragment()
            FragmentUtils.addFragment(supportFragmentManager, walletFragment!!,
                    R.id.fragment_container)
        }
        UpdateUserInfoActivityComponentImpl.builder().module(ProfileUpdateModule(walletFragment!!))
                .build().inject(this)
    }


    lateinit var presenter: DataSetPresenter
}
