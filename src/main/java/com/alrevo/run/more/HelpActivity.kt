/*
 * Hosts a WebView that loads the address from the url extra and titles the screen from the integer
 * type extra. onCreate configures the WebView settings and appends app and device details to the
 * user agent. It also attaches a client that keeps link navigation inside the view and a chrome
 * client that drives the progress bar. The toolbar back button and the back key both walk the
 * WebView history first, and leave the screen only when no history remains. Pages opened with type
 * 2 or 4 can close the screen by calling startFunction through the script name wst.
 */
package com.alrevo.run.more

import android.app.Activity
import android.graphics.Color
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_help.*

class HelpActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        StatusBarUtil.setLightStatusBarMode(this)
        setupToolbar()
        // getStringExtra returns null when the caller leaves out this extra.
        val url = intent.getStringExtra("url")
        val webSettings = webView.getSettings()
        // A missing type defaults to 0, which matches no case, so the else title is used.
        val type = intent.getIntExtra("type",0)
        when (type) {
            1 -> {
                setTitleText("常见问题")
            }
            2 -> {
                setTitleText("意见反馈")
                // Only types 2 and 4 expose this activity to page script as wst, so only those
                // pages can reach startFunction.
                webView.addJavascriptInterface(this, "wst")
            }
            3 -> {
                setTitleText("积分说明")
            }
            4 -> {
                setTitleText("魅力值规则")
                webView.addJavascriptInterface(this, "wst")
                // Type 4 also recolours the status bar and toolbar, and switches to a white back
                // icon that shows against that colour.
                StatusBarUtil.setStatusBarColorResource(this,R.color.color_FF6300)
                toolbar.setBackgroundResource(R.color.color_FF6300)
                txt_title.setTextColor(Color.WHITE)
                toolbar.setNavigationIcon(R.drawable.navbar_return_white)
            }
            5 -> {
                setTitleText("邀请人规则")
            }
            6 -> {
                setTitleText("队服申领规则")
            }
            7 -> {
                setTitleText("建队规则")
            }
            8 -> {
                setTitleText("签到规则")
            }
            9 -> {
                setTitleText("账户说明")
            }
            10 -> {
                setTitleText("客服小微")
            }
            11 -> {
                setTitleText("封面人物规则")
            }
            else -> {
                setTitleText("跑步异常须知")
            }
        }
        //支持javascript
        webSettings.setPluginState(WebSettings.PluginState.ON)
        // Script must be on for pages that call into wst.
        webSettings.setJavaScriptEnabled(true)

        webSettings.supportMultipleWindows()
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true)

        webSettings.setLoadWithOverviewMode(true)
        //设置  加载进来的页面自适应手机屏幕
        webSettings.setUseWideViewPort(true)

        webSettings.setDatabaseEnabled(true)
        // getDir creates this private directory if it is missing, and its path is used as the
        // geolocation database location below.
        val dir = applicationContext.getDir("database", Activity.MODE_PRIVATE)
        val cacheDirPath = dir.path


        // 启用地理定位
        webSettings.setGeolocationEnabled(true)
        // 设置定位的数据库路径
        webSettings.setGeolocationDatabasePath(cacheDirPath)
        webSettings.setDomStorageEnabled(true)
        webSettings.setSavePassword(false)

        // 允许 https 页面加载 http 资源
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW)
        }

        // The details are appended straight after the stock agent with no space. For example,
        // maker X on release 10 adds the tail android/X/10/2.13.4.
        var userAgent = webSettings.getUserAgentString()


        var value = Build.MANUFACTURER
        var release = Build.VERSION.RELEASE
        // Lowercasing changes nothing for an all-digit version and only matters if letters are
        // added to it.
        var version = ("2.13.4").toLowerCase()
        webSettings.setUserAgentString(userAgent + "android/" + value + "/" + release + "/" + version)


        webView.loadUrl(url)
        // HelpWebClient keeps tapped links inside this WebView instead of passing them to another
        // app.
        webView.setWebViewClient(HelpWebClient())
        webView.setWebChromeClient(object : WebChromeClient() {


            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // At 100 the bar hides. Any lower value shows it again and sets its progress, so a
                // later page load brings the bar back.
                if (newProgress == 100) {
                    myProgressBar.visibility = View.INVISIBLE
                } else {
                    if (View.INVISIBLE == myProgressBar.visibility) {
                        myProgressBar.visibility = View.VISIBLE
                    }
                    myProgressBar.progress = newProgress
                }
                super.onProgressChanged(view, newProgress)
            }
        })

        toolbar.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // This repeats the back-key logic in onKeyDown, so both back paths behave the
                // same.
                if (webView.canGoBack()) {
                    webView.goBack()
                } else {
                    onBackPressed()
                }
            }
        })

    }

    // Back is consumed only when the WebView has history. Otherwise the default handling runs and
    // closes the activity.
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    // Page script calls this on a WebView background thread, not the main thread, and it only
    // closes the screen.
    @JavascriptInterface
    fun startFunction(){
        finish()
    }

    // Nested rather than inner, so it holds no reference to the activity.
    class HelpWebClient : WebViewClient() {

        /**
         * Loads the requested address into the same view, then returns true so the system does not
         * handle the navigation itself.
         */
        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                view!!.loadUrl(request!!.url.toString())
            } else {
                view!!.loadUrl(request.toString())
            }
            return true
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
            // This only logs the primary error code, and the outcome of the load is left to the
            // superclass call.
            CommonUtils.logMessage("onReceivedSslError", error!!.primaryError.toString())
            // 默认实现会取消加载
            super.onReceivedSslError(view, handler, error)
        }
    }
}
