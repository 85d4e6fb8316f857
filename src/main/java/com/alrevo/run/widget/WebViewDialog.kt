/*
 * Wraps a full-screen AlertDialog that hosts a WebView, which starts loading the URL from
 * PreferenceManager.router.getXimalaya() as soon as the dialog is constructed. Construction looks
 * up the views, then wires the listeners, then applies the web settings and starts the load, so
 * the clients are attached before the first page starts. Page start, progress and finish events
 * drive the progress bar, and each finished page gets a script that hides two page elements. The
 * back key walks the WebView history and dismisses the dialog when none is left. Toolbar
 * navigation and title clicks go to an optional OptionCallback.
 */
package com.alrevo.run.widget

import android.content.Context
import android.content.DialogInterface
import android.graphics.Bitmap
import android.os.Build
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.util.PreferenceManager

class WebViewDialog(mContext: Context) {

    private var webView: WebView? = null
    private val context:Context = mContext
    private var contentView:View? = null
    private var dialog: AlertDialog? = null
    private var toolbar: Toolbar? = null
    private var titleView:TextView? = null
    private lateinit var progressBar: ProgressBar
    private var initialized = false
    private var callback: OptionCallback? = null

    /**
     * initViews must run first because the other two dereference the views with !!; setupListeners
     * comes before setupWebSettings so the clients are in place before loadUrl starts the first
     * page.
     */
    init {
        initViews()
        setupListeners()
        setupWebSettings()
        initialized = true
    }

    /**
     * show and dismiss require that destroy() has not been called, since destroy sets dialog to
     * null and the !! then throws.
     */
    fun show() { dialog!!.show() }

    fun dismiss() { dialog!!.dismiss() }

    fun destroy() {
        webView!!.destroy()
        dialog = null
    }

    fun setCallback(mOnOptionCallBack: OptionCallback) { callback = mOnOptionCallBack }

    private fun initViews() {
        dialog = AlertDialog.Builder(context, R.style.Dialog_Fullscreen).create()
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_webview_activity, null)
        webView = contentView!!.findViewById<WebView>(R.id.wv_webview)
        toolbar = contentView!!.findViewById<Toolbar>(R.id.toolbar)
        titleView = contentView!!.findViewById<TextView>(R.id.toolbar_title)
        progressBar = contentView!!.findViewById<View>(R.id.pg_progress) as ProgressBar
    }

    private fun setupWebSettings() {
        val webSettings = webView!!.settings
        webSettings.pluginState = WebSettings.PluginState.ON
        webSettings.javaScriptEnabled = true
        webSettings.supportMultipleWindows()
        webSettings.javaScriptCanOpenWindowsAutomatically = true
        // Every load goes to the network instead of the HTTP cache.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        webSettings.domStorageEnabled = true
        webSettings.savePassword = false

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Android 5.0 and later block http resources inside https pages by default, and that
            // blocking is kept explicitly here.
            webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW  //注意Android5.0及其以上版本不允许在https页面中加载http资源
        }
        // Appends a suffix to the default user agent, giving for example
        // ...android/<manufacturer>/<release>/2.13.4, with no separator before android.
        webSettings.userAgentString =
            "${webSettings.userAgentString}android/${Build.MANUFACTURER}/${Build.VERSION.RELEASE}/${"2.13.4".toLowerCase()}"

        // The title bar is removed and the window attributes below are set before the dialog is
        // first shown; a MATCH_PARENT width and height make it full screen.
        dialog!!.supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog!!.window
        window.decorView.setPadding(0, 0, 0, 0)
        window.setGravity(Gravity.CENTER)
        val lp = window.attributes
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        lp.height = WindowManager.LayoutParams.MATCH_PARENT
        window.attributes = lp

        webView!!.loadUrl(PreferenceManager.router.getXimalaya())
        dialog!!.setView(contentView)
    }

    private fun setupListeners() {
        toolbar!!.setNavigationOnClickListener { callback?.onNavigationClick() }
        titleView!!.setOnClickListener { callback?.onActionClick() }
        webView!!.webViewClient = object : WebViewClient() {
            // Loading the URL here and returning true keeps every link inside this WebView instead
            // of handing it to another app.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                view!!.loadUrl(url)
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                progressBar.visibility = View.GONE
                // Waits 200 ms after each page finishes, then hides the first element of each of
                // two class lists by setting its display to none.
                view!!.loadUrl("javascript:setTimeout(function(){document.documentElement.getElementsByClassName('app-bar qq-dl wrapper2')[0].style.display ='none',document.documentElement.getElementsByClassName('btn btn-primary app-bar btn-dload dload-event fr')[0].style.display = 'none'},200)")
                super.onPageFinished(view, url)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                progressBar.visibility = View.VISIBLE
                super.onPageStarted(view, url, favicon)
            }
        }

        webView!!.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                progressBar.progress = newProgress
            }

            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                return super.onJsAlert(view, url, message, result)
            }
        }
        // Only the ACTION_UP of the back key is handled and consumed: it goes one page back, or
        // dismisses the dialog when there is no history; the down event returns false and is left
        // to default handling.
        dialog!!.setOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) run {
                if (event!!.action == KeyEvent.ACTION_UP) {
                    if (webView!!.canGoBack()) {
                        webView!!.goBack()
                    } else {
                        dismiss()
                    }
                    return@OnKeyListener true
                }
            }
            return@OnKeyListener false
        })
    }
    /**
     * Receives toolbar navigation clicks and title clicks; with no callback set, both clicks are
     * ignored.
     */
    interface OptionCallback {
        fun onNavigationClick()
        fun onActionClick()
    }
}
