/*
 * Builds the "more" screen as a list of rows, each opening another screen, the phone dialer or a
 * logout confirmation. onCreate inflates the layout, sets up the toolbar, binds a badge to the
 * system-messages row and wires every click listener. The help, tutorial and feedback rows all
 * open HelpActivity and differ only in their url and type extras. Logout goes only through
 * showLogoutConfirm, so one stray tap never ends the session.
 */
package com.alrevo.run.more

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.base.dialog.CommonAlertDialog
import com.alrevo.run.message.MessageCenterActivity
import com.alrevo.run.mine.activity.SettingsActivity
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.widget.BadgeView
import kotlinx.android.synthetic.main.activity_more.*

/**
 * 更多页面
 * 包括系统设置、系统信息、使用帮助、用户反馈、拨打客服电话、退出登录。
 */
class MoreActivity : BaseActivity() {

    // Each of these three addresses is passed to HelpActivity as its url extra by exactly one row
    // below.
    val androidHelperUrl: String = "http://appv2.service.example/res/androidhelper/index.html"
    val tutorialUrl = "http://appv2.service.example/res/jiaochengbak/index.html"
    val feedbackUrl = "https://www.service.example/as/index.php/app/feedback"

    private lateinit var systemBadge: BadgeView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more)
        setupToolbar()

        // The version label is a fixed literal, not read from the installed package, so it changes
        // only when this line is edited.
        txt_about_version.text = "2.13.4"
        // 未读消息显示
        systemBadge = BadgeView().bindTarget(txt_system_messages)

        // 系统设置
        txt_sys_setting.setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }
        // 系统信息
        txt_about.setOnClickListener {
            startActivity(Intent(this, AboutActivity::class.java))
        }
        // 帮助中心
        txt_help.setOnClickListener {
            // Apart from the url, the type extra is the only value that tells HelpActivity which
            // row opened it: 0 here, 1 and 2 in the next two listeners.
            startActivity(Intent(this, HelpActivity::class.java)
                    .putExtra("url", androidHelperUrl)
                    .putExtra("type", 0))
        }
        // 使用帮助
        txt_use_help.setOnClickListener {
            startActivity(Intent(this, HelpActivity::class.java)
                    .putExtra("url", tutorialUrl)
                    .putExtra("type", 1))
        }
        // 用户反馈
        txt_app_feedback.setOnClickListener {
            startActivity(Intent(this, HelpActivity::class.java)
                    .putExtra("url", feedbackUrl)
                    .putExtra("type", 2))
        }
        // 客服电话
        layout_customer_service_phone.setOnClickListener {
            // ACTION_DIAL only puts the number into the dialer, and the user still has to place
            // the call, so this needs no call permission.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"))
            startActivity(intent)
        }
        // 系统消息
        layout_system_messages.setOnClickListener {
            startActivity(Intent(this, MessageCenterActivity::class.java))
        }
        // 注销登录
        btn_more_logout.setOnClickListener {
            showLogoutConfirm()
        }
        // 未读消息提示
        systemBadge.setBadgeCount(if (PreferenceManager.hasUnreadMessages()) 100 else -1)
        // 沉浸式状态栏
        StatusBarUtil.setTranslucentWithPadding(null, this, toolbar)
    }

    private fun showLogoutConfirm() {
        CommonAlertDialog(this)
                .setTitleText("确认?")
                .setContentText("确认注销当前账号?")
                .setSecondButton("确定", {
                    // logout() runs only after the user taps 确定. The 取消 button below is given an
                    // empty action, so only the dialog's own handling runs for it.
                    logout()
                })
                .setPositiveButton("取消", {})
                .show()
    }
}
