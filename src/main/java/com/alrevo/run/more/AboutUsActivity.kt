/*
 * Builds the about-us screen as a set of tap targets. The help, tutorial and customer-service rows
 * all open HelpActivity with a url extra and an integer type extra, and HelpActivity picks the
 * page title from that type. The phone row opens the dialer. The two agreement rows open
 * XieyiActivity with a title and a name extra.
 */
package com.alrevo.run.more

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_about_us.*

class AboutUsActivity : BaseActivity() {

    // These fixed page addresses reach HelpActivity through the url extra.
    val helpUrl = "http://appv2.runapp.example/res/androidhelper/index.html"
    val tutorialUrl = "http://appv2.runapp.example/jiaochengbak/index.html"
    private val feedbackUrl = "https://www.runapp.example/as/index.php/app/feedback"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_us)
        StatusBarUtil.setLightStatusBarMode(this)
        setupToolbar()
        txt_help.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // HelpActivity has no case for type 0, so this page gets the title from its else
                // branch.
                startActivity(Intent(this@AboutUsActivity, HelpActivity::class.java).putExtra("url", helpUrl).putExtra("type",0))
            }
        })

        txt_use_help.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Type 1 matches its own title case in HelpActivity.
                startActivity(Intent(this@AboutUsActivity, HelpActivity::class.java).putExtra("url", tutorialUrl).putExtra("type",1))
            }
        })

        layout_customer_service_phone.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // ACTION_DIAL only puts the number in the dialer and the user still places the
                // call, so no call permission is needed.
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"))
                startActivity(intent)
            }
        })

        val appVersion = txt_app_version
        appVersion.text = "V2.13.4"

        txt_use_customer.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
              // The token is read at tap time rather than in onCreate, so the address reflects the
              // token stored at that moment. Type 10 selects its own title in HelpActivity.
              val url = "https://appv2.runapp.example/robot/index.html?token=${PreferenceManager.userToken}"
                startActivity(Intent(this@AboutUsActivity, HelpActivity::class.java).putExtra("url", url).putExtra("type",10))
            }
        })

        // Both agreement rows open XieyiActivity and differ only in their title and name extras.
        txt_user_privacy.setOnClickListener { startActivity(Intent(this@AboutUsActivity, XieyiActivity::class.java).putExtra("title","示例用户隐私协议").putExtra("name","wema")) }

        txt_user_protocol.setOnClickListener { startActivity(Intent(this@AboutUsActivity, XieyiActivity::class.java).putExtra("title","示例用户协议").putExtra("name","wemauser")) }
    }
}
