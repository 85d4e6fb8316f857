package com.alrevo.run

import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_help.*

/**
 * A web page in the app: `url_data` under the title `web_title` (or `title`); links open in the
 * same view and back steps back through the page history first.
 */
class WebViewActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        StatusBarUtil.setLightStatusBarMode(this)
        setupToolbar()
        setTitleText(intent.getStringExtra("web_title") ?: intent.getStringExtra("title") ?: "")
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                myProgressBar.visibility = if (newProgress == 100) View.INVISIBLE else View.VISIBLE
                myProgressBar.progress = newProgress
            }
        }
        toolbar.setNavigationOnClickListener { onBackPressed() }
        webView.loadUrl(intent.getStringExtra("url_data") ?: "")
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }
}
