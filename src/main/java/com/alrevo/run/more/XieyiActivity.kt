/*
 * Shows a titled page of text. The title comes from the "title" extra, and the body comes from
 * ContentLoader, which is given the "name" extra. The body goes into web_view as its text.
 */
package com.alrevo.run.more

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import com.alrevo.run.R
import com.alrevo.run.util.ContentLoader
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_xieyi.*

class XieyiActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_xieyi)
        StatusBarUtil.setLightStatusBarMode(this)
        setupToolbar()
        tv_share.visibility = View.GONE
        // This must stay after setupToolbar(), which first sets txt_title to the activity title.
        // The extra then overwrites it, and a missing extra leaves the title blank.
        txt_title.text = intent.getStringExtra("title")
        val name = intent.getStringExtra("name")
        val content = ContentLoader.loadContent(this, name)
        web_view.text = content
    }

    fun setupToolbar() {
        // Each view is null-checked. Without a toolbar the whole setup is skipped, and without
        // txt_title the navigation icon and back listener are still set.
        if (toolbar != null) {
            setSupportActionBar(toolbar)
            val actionBar = supportActionBar
            if (actionBar != null) {
                actionBar.setDisplayShowTitleEnabled(false)
            }
            if (txt_title != null) {
                txt_title.text = title
            }
            if (txt_title != null && txt_title.paint != null) {
                txt_title.paint.isFakeBoldText = true
            }
            toolbar.setNavigationIcon(R.drawable.navbar_return)// 设置返回键图标

            toolbar.setNavigationOnClickListener { onBackPressed() }// 设置导航栏点击监听
        }
    }
}
