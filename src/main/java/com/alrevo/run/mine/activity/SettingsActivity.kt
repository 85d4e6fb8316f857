/*
 * Shows the settings menu. Each row opens its own settings screen, one optional row opens the app
 * market listing, and the logout row asks for confirmation first. onCreate sets up the layout,
 * toolbar and status bar, then calls initViews, which attaches every listener once to the rows of
 * the inflated layout.
 */
package com.alrevo.run.mine.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.base.dialog.CommonAlertDialog
import com.alrevo.run.message.MessageNotifySettingActivity
import com.alrevo.run.mine.model.event.MessageEvent
import com.alrevo.run.more.AboutUsActivity
import com.alrevo.run.running.RunSettingActivity
import com.alrevo.run.team.AddressManageActivity
import com.alrevo.run.ui.activity.SystemCheckActivity
import com.alrevo.run.util.MarketUtils
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_settings.*
import org.greenrobot.eventbus.EventBus

class SettingsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        setupToolbar()
        StatusBarUtil.setTranslucentWithPadding(null, this, toolbar)
        StatusBarUtil.setLightStatusBarMode(this)
        initViews()
    }

    /**
     * 初始化视图
     */
    private fun initViews() {
        layout_data_set.setOnClickListener { startActivity(Intent(this,DataSetActivity::class.java)) }
        layout_account_set.setOnClickListener { startActivity(Intent(this,AccountSetActivity::class.java)) }
        layout_running_set.setOnClickListener { startActivity(Intent(this,RunSettingActivity::class.java)) }
        layout_remind_set.setOnClickListener { startActivity(Intent(this,MessageNotifySettingActivity::class.java)) }
        layout_about_us.setOnClickListener { startActivity(Intent(this,AboutUsActivity::class.java)) }
        layout_system_check.setOnClickListener { startActivity(Intent(this,SystemCheckActivity::class.java)) }
        layout_address_set.setOnClickListener{startActivity(Intent(this,AddressManageActivity::class.java))}
        layout_log_out.setOnClickListener {
            confirmLogout()
        }
        // The rate row is shown only when the stored router settings report can_score equal to 1.
        // Any other value hides the row, and no listener is attached to it.
        if (1 == PreferenceManager.getRouter().can_score) {
            layout_score_us.visibility = View.VISIBLE
            // Opens the market listing for package "com.alrevo.run".
            layout_score_us.setOnClickListener { MarketUtils.launchAppMarket(this@SettingsActivity, "com.alrevo.run") }
        } else {
            layout_score_us.visibility = View.GONE
        }
    }


    /**
     * 退出登录
     */
    private fun confirmLogout() {
        // Only the second button, labelled with the confirm text, acts: it posts MessageEvent(4)
        // and then calls logout(). The positive button is the cancel choice and only closes the
        // dialog.
        CommonAlertDialog(this).setTitleText("确认")
                .setContentText("确定退出登录?").setSecondButton("确定") {
                    EventBus.getDefault().post(MessageEvent(4))
                    logout()
                }
                .setPositiveButton("取消") {}
                .show()
    }
}
