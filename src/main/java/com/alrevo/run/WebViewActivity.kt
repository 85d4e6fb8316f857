/*
 * onCreate sets up and loads the page. The menu adds the share item only for the share extra, and
 * a tap on that item opens the bottom dialog built by showShareMenu. The dialog reads its data
 * afresh from the intent, so one set of extras drives the title, the page and every share target.
 * Both the back arrow and the back key go through onBackPressed.
 */
package com.alrevo.run

import android.app.Dialog
import android.content.ClipboardManager
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.share.ShareHelper
import com.alrevo.run.util.StatusBarUtil
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.sina.weibo.sdk.share.WbShareHandler
import kotlinx.android.synthetic.main.activity_help.*

/**
 * A web page in the app: `url_data` under the title `web_title` (or `title`); links open in the
 * same view and back steps back through the page history first. With `is_share` the toolbar offers
 * the app's share menu for the page: `share_title` (or `web_title`), `abstract_content` and the
 * `cover_item` picture; `title` leads the Weibo text.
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
        // A plain WebViewClient is what keeps link taps in this view rather than handing them to a
        // browser.
        webView.webViewClient = WebViewClient()
        webView.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // The bar is hidden at 100 and shown below it, so each new navigation brings it
                // back.
                myProgressBar.visibility = if (newProgress == 100) View.INVISIBLE else View.VISIBLE
                myProgressBar.progress = newProgress
            }
        }
        toolbar.setNavigationOnClickListener { onBackPressed() }
        webView.loadUrl(intent.getStringExtra("url_data") ?: "")
    }

    // is_share comes as a Boolean, or as the Int 1 from the equipment page
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // The raw value is read because getBooleanExtra would give false for the Int. Any other
        // value, or no extras at all, leaves the menu empty.
        if (intent.extras?.get("is_share").let { it == true || it == 1 }) menuInflater.inflate(R.menu.momentdetail, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.menu_share) return super.onOptionsItemSelected(item)
        showShareMenu()
        return true
    }

    private fun showShareMenu() {
        val url = intent.getStringExtra("url_data") ?: ""
        val title = intent.getStringExtra("share_title") ?: intent.getStringExtra("web_title") ?: ""
        val desc = intent.getStringExtra("abstract_content") ?: ""
        val cover = intent.getStringExtra("cover_item") ?: ""
        val dialog = Dialog(this, R.style.BottomDialog)
        val view = layoutInflater.inflate(R.layout.dialog_content_run_share, null)
        dialog.setContentView(view)
        // WeChat and Weibo take the cover as a bitmap
        fun withCover(share: (Bitmap) -> Unit) = Glide.with(this).load(cover).asBitmap().into(object : SimpleTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>?) = share(resource)
        })
        // The dialog closes right after the action runs. For the picture targets that action only
        // starts the load, so the share itself follows later.
        fun onClick(id: Int, action: () -> Unit) = view.findViewById<View>(id).setOnClickListener { action(); dialog.dismiss() }
        // The chat and Moments buttons differ only in the scene number, 1 and 0.
        onClick(R.id.share_wechat) { withCover { ShareHelper(applicationContext, null).shareByScene(1, url, title, desc, it) } }
        onClick(R.id.share_moment) { withCover { ShareHelper(applicationContext, null).shareByScene(0, url, title, desc, it) } }
        // QQ gets the cover as its URL string, with no bitmap load.
        onClick(R.id.share_qq) { ShareHelper(this, null).shareToQQ(url, title, desc, cover) }
        onClick(R.id.share_sina) {
            // The Weibo handler is created and registered at tap time, before the cover loads.
            val handler = WbShareHandler(this)
            handler.registerApp()
            withCover { ShareHelper(this, null).shareToWeibo(handler, url, title, desc, it, intent.getStringExtra("title") ?: "") }
        }
        // Copy puts the page URL on the clipboard.
        onClick(R.id.share_copy) { (getSystemService(CLIPBOARD_SERVICE) as ClipboardManager).text = url }
        dialog.window!!.setGravity(Gravity.BOTTOM)
        dialog.setCanceledOnTouchOutside(true)
        dialog.show()
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }
}
