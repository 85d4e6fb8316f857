/*
 * Shows a fixed result screen: it inflates its layout and sets up the toolbar, then makes the
 * status bar translucent, pads the toolbar beneath it and switches the bar to light mode.
 */
package com.alrevo.run.mine.activity

import android.os.Bundle
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_account_zhuxiao_suc.*

class AccountZhuXiaoSucActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_zhuxiao_suc)
        setupToolbar()
        StatusBarUtil.setTranslucentWithPadding(null, this, toolbar)
        StatusBarUtil.setLightStatusBarMode(this)
        isLoggedIn()
    }

    private fun isLoggedIn() {
    }
}
