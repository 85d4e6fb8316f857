/*
 * Shows the team level screen over a blurred copy of the login background. The toolbar is
 * transparent, its title text is set and its back icon calls onBackPressed.
 */
package com.alrevo.run.ui.activity

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.util.BlurUtils
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_team_level.*

class TeamLevelActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_level)
        // Puts content under a translucent status bar and pads the container so it is not covered.
        StatusBarUtil.setTranslucentWithPadding(activity_team_level_container, this, null)
        initToolbar()
        isLoggedIn()
        // Decodes login_bg at full size, blurs it through BlurUtils.blur and uses the result as
        // the container background. This happens on every onCreate.
        activity_team_level_container.setBackgroundDrawable(BitmapDrawable(
            BlurUtils.blur(
                this,
                BitmapFactory.decodeResource(
                    resources,
                    R.drawable.login_bg
                )
            )
        ));
    }

    private fun initToolbar() {

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        toolbar.navigationIcon = ResourcesCompat.getDrawable(resources, R.drawable.navbar_return, theme)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // A transparent toolbar lets the blurred background show through behind it.
        toolbar.setBackgroundColor(resources.getColor(R.color.transparent))
        txt_title.value = "团队等级"
        txt_title.setTextColor(resources.getColor(R.color.bg_main_v2))
    }

    private fun isLoggedIn() {
    }


}
