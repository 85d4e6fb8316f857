/*
 * Shows the about screen with a fixed version string, and opens the privacy statement in
 * WebViewActivity when its text is tapped.
 */
package com.alrevo.run.more

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.alrevo.run.R
import com.alrevo.run.WebViewActivity
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_about.*

class AboutActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        setupToolbar()
        // This runs after setContentView because toolbar comes from the inflated layout, and it
        // gets the status-bar padding here.
        StatusBarUtil.setTranslucentWithPadding(null,this,toolbar)
        val appVersion = txt_about_version
        // The version is literal text, not read from the package, so it stays as written until
        // edited by hand.
        appVersion.text = "2.13.4"

        txt_private.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                val intent = Intent(this@AboutActivity, WebViewActivity::class.java)
                intent.putExtra("web_title","隐私声明")
                intent.putExtra("url_data","http://appv2.runapp.example/res/copywritings/ios_privacy.html")
                startActivity(intent)
            }
        })
    }
}
