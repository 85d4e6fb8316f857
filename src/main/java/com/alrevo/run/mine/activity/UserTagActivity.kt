/*
 * Hosts the user tag editor: a UserTagFragment in R.id.fragment_container, a TagsPresenter
 * injected through UserTagsModule, and a complete button. onCreate reuses or adds the fragment
 * before building the component, so both the module and the click listener see the fragment on
 * screen. Tapping complete hands the submit off to the fragment's submitTags.
 */
package com.alrevo.run.mine.activity

import android.os.Bundle
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.mine.activity.component.DaggerUserTagActivityComponentImpl
import com.alrevo.run.mine.activity.factory.UserTagsModule
import com.alrevo.run.mine.fragment.FragmentUtils
import com.alrevo.run.mine.presenter.TagsPresenter
import com.alrevo.run.mine.view.dynamicdetail.UserTagFragment
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_user_tag.*

class UserTagActivity : BaseActivity() {

    lateinit var presenter: TagsPresenter
    private var fragment: UserTagFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_tag)
        setupToolbar()
        StatusBarUtil.setLightStatusBarMode(this)
        fragment = supportFragmentManager.findFragmentById(R.id.fragment_container) as UserTagFragment?
        if (fragment == null) {
            // 创建一个新的fragment来显示
            fragment = UserTagFragment()
            FragmentUtils.addFragment(supportFragmentManager, fragment!!,
                    R.id.fragment_container)
        }

        DaggerUserTagActivityComponentImpl
                .builder()
                .module(UserTagsModule(fragment!!))
                .build()
                .inject(this)

        // The ?. call skips submitTags when fragment is null, but onCreate assigns fragment before
        // this listener is set.
        complete.setOnClickListener {
            fragment?.submitTags()
        }

    }
}
