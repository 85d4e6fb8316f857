/*
 * Shows a user's profile, either the signed-in user's own or another user's chosen by the
 * "user_id" extra. onCreate first reads userId and sets isSelf by comparing it with the stored
 * user's user_id. initViews then binds the back, setting and header views and shows the setting
 * button only for the own profile. The UserInfoFragment is reused or added, the presenter is
 * injected through UserInfoModule, and the status bar padding goes on fragment_mine_zoom last.
 */
package com.alrevo.run.mine.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.mine.activity.component.DaggerUserInfoActivityComponentImpl
import com.alrevo.run.mine.activity.factory.UserInfoModule
import com.alrevo.run.mine.fragment.FragmentUtils
import com.alrevo.run.mine.presenter.MinePresenter
import com.alrevo.run.mine.view.dynamicdetail.UserInfoFragment
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_user_info.*

class UserInfoActivity : BaseActivity() {

    lateinit var presenter: MinePresenter
    private var fragment: UserInfoFragment? = null

    var backButton: ImageView? = null
        private set

    var settingButton: ImageView? = null
        private set

    var mHeaderView: View? = null

    // The getter is named userIdOf on the JVM, so Java callers use userIdOf() rather than
    // getUserId().
    @get:JvmName("userIdOf") var userId: Int = 0
        private set

    var isSelf = false
        private set


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_info)

        if (intent.hasExtra("user_id"))
            userId = intent.getIntExtra("user_id", 0)

        // Without the extra, userId stays 0, so isSelf is then true only if the stored user_id is
        // also 0.
        if (PreferenceManager.getUser().user_id == userId)
            isSelf = true

        // This call must follow the isSelf check, because initViews reads isSelf to choose the
        // setting button's visibility.
        initViews()


        fragment = supportFragmentManager.findFragmentById(R.id.fragment_container) as UserInfoFragment?
        if (fragment == null) {
            // 创建一个新的fragment来显示
            fragment = UserInfoFragment()
            FragmentUtils.addFragment(supportFragmentManager, fragment!!,
                    R.id.fragment_container)
        }

        DaggerUserInfoActivityComponentImpl
                .builder()
                .module(UserInfoModule(fragment!!))
                .build()
                .inject(this)

        StatusBarUtil.setTranslucentWithPadding(fragment_mine_zoom,this, null)
    }

    private fun initViews() {
        backButton = back
        settingButton = setting
        mHeaderView = header_view

        if (isSelf) {
            settingButton?.visibility = View.VISIBLE
        } else {
            settingButton?.visibility = View.GONE
        }
    }

}
