/*
 * Shows a team activity preview screen: it reads the team and activity identifiers from the
 * launching intent and passes them as arguments to a single TeamActionPreviewFragment placed in
 * the container. onCreate sets up the toolbar, reads the extras, and creates the fragment only on
 * a fresh start. setShareContent stores a title, description and URL that the toolbar share button
 * reads later. The share dialog loads the preference-supplied icon with Glide and hands it to
 * ShareHelper for WeChat, moments, QQ or Weibo, or copies the URL to the clipboard. The
 * IUiListener callbacks have empty bodies.
 */
package com.alrevo.run.team.activity

import android.app.Activity
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.sina.weibo.sdk.share.WbShareHandler
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.share.ShareHelper
import com.alrevo.run.team.util.FragmentHelper
import com.alrevo.run.team.model.http.PreviewData
import com.alrevo.run.team.view.action.TeamActionPreviewFragment
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.wxapi.WXEntryActivity
import kotlinx.android.synthetic.main.activity_team_base.*

class TeamActionPreViewActivity : BaseActivity(), IUiListener {
    private val tag = this.javaClass.simpleName
    //Preview Intent
    private var fromPreview = false
    private var useSave = false
    // A value of -1 means the extra was absent; readExtras treats -1 in teamId or actionId as an
    // error.
    private var teamRole = -1
    private var teamId = -1
    private var actionId = -1

    // Only filled in preview mode; otherwise it stays null and is still put into the fragment
    // arguments.
    private var previewData: PreviewData? = null

    private var clipboardManager: ClipboardManager? = null

    //用于分享到微博
    private var shareHandler: WbShareHandler? = null

    private var shareDes: String = ""
    private var shareTitle: String = ""
    private var shareUrl: String = ""
    // Read once when the activity is constructed; if it is null or empty, tapping share does
    // nothing.
    private var shareIcon = PreferenceManager.getRouter().app_share_icon

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_base)
        initToolbar()
        // readExtras must run before addPreviewFragment, because it fills the fields that are
        // copied into the fragment arguments.
        readExtras()
        // On recreation the fragment manager restores the existing fragment, so adding another
        // here would stack a second copy.
        if (savedInstanceState == null) {
            addPreviewFragment()
        }

        clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
    }

    private fun readExtras() {
        fromPreview = intent.getBooleanExtra("is_from_preview", false)
        teamRole = intent.getIntExtra("team_role", -1)
        teamId = intent.getIntExtra("team_id", -1)
        useSave = intent.getBooleanExtra("IS_USE_SAVE", false)
         
        // readExtras keeps going after this check, so the remaining extras are still read even
        // when the team id is missing.
        if (teamId == -1) {
            showToast("跑队信息错误") {
                setResult(Activity.RESULT_CANCELED)
                onBackPressed()
            }
        }
        
        if (fromPreview) {
            // In this branch actionId keeps its default of -1, and that value is what the fragment
            // receives.
            previewData = intent.getSerializableExtra("PREVIEW_DATA") as PreviewData
        } else {
            actionId = intent.getIntExtra("team_action_id", -1)
            if (actionId == -1) {
                showToast("跑队活动信息错误") {
                    setResult(Activity.RESULT_CANCELED)
                    onBackPressed()
                }
            }
        }
    }
    
    private fun addPreviewFragment() {
        val previewFragment = TeamActionPreviewFragment().apply { 
            arguments = Bundle().apply {
                putInt("team_role", teamRole)
                putInt("team_id", teamId)
                // This is -1 in preview mode, while previewData is null in the other mode.
                putInt("team_action_id", actionId)
                putBoolean("is_from_manager", false)
                putBoolean("is_from_preview", fromPreview)
                putBoolean("IS_USE_SAVE", useSave) 
                putSerializable("PREVIEW_DATA", previewData)
            }
        }
        FragmentHelper.addFragment(supportFragmentManager, previewFragment, R.id.activity_team_container)
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.navigationIcon = ResourcesCompat.getDrawable(resources, R.drawable.navbar_return, theme)
        toolbar.setNavigationOnClickListener { onBackPressed() }

        StatusBarUtil.setLightStatusBarMode( this)
        // options
        tv_option.visibility = View.GONE

        // textView
        tv_text.visibility = View.GONE
    }


    // Each call overwrites the stored strings and sets the listener again, so the latest values
    // are the ones shared.
    fun setShareContent(title: String, des: String, url: String){
        shareTitle = title
        shareDes = des
        shareUrl = url
        tv_option.visibility = View.VISIBLE
        tv_option.setImageResource(R.drawable.navbar_share)
        tv_option.setOnClickListener {
            // All four values must be non-empty, otherwise the tap is ignored; for example, an
            // empty description means no dialog is shown.
            if(shareUrl.isNotEmpty() && !shareIcon.isNullOrEmpty() && shareTitle.isNotEmpty() && shareDes.isNotEmpty()){
                showShareDialog(shareUrl,shareIcon , shareTitle,shareDes)
            }
        }
    }

    private fun showShareDialog(url: String, icon: String?, title: String, des: String) {

        val mBottomDialog = Dialog(this, R.style.BottomDialog)
        val contentView = LayoutInflater.from(this).inflate(R.layout.dialog_content_run_share, null)
        mBottomDialog.setContentView(contentView)
        val params = mBottomDialog.window!!.attributes
        val d = windowManager.defaultDisplay // 获取屏幕宽、高用
        // The dialog is 92% of the display width: a 1080 px screen gives 993.6, which is truncated
        // to 993.
        params.width = (d.width * 0.92).toInt()
        mBottomDialog.window!!.attributes = params
        contentView.findViewById<View>(R.id.share_wechat).setOnClickListener {
            // The dialog is dismissed at once, but the share itself only runs when Glide delivers
            // the bitmap. Here scene 1 is passed to shareByScene and WXEntryActivity.scene is set
            // to 0, the reverse of the moments handler below.
            Glide.with(this)
                    .load(icon)
                    .asBitmap()
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                            val share = ShareHelper(applicationContext, null)
                            share.shareByScene(1, url, title, des, resource!!)
                            WXEntryActivity.scene = 0
                        }
                    })
            mBottomDialog.dismiss()
        }
        contentView.findViewById<View>(R.id.share_moment).setOnClickListener {
            Glide.with(this)
                    .load(icon)
                    .asBitmap()
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                            val share = ShareHelper(applicationContext, null)
                            share.shareByScene(0, url, title, des, resource!!)
                            WXEntryActivity.scene = 1
                        }
                    })
            mBottomDialog.dismiss()
        }
        contentView.findViewById<View>(R.id.share_qq).setOnClickListener {
            // The activity is passed as both context and listener, so QQ results arrive in
            // onCancel, onComplete and onError below. The icon URL string is handed over without
            // loading a bitmap.
            val share = ShareHelper(this@TeamActionPreViewActivity, this@TeamActionPreViewActivity)
            share.shareToQQ(url, title, des, icon!!)
            mBottomDialog.dismiss()
        }
        contentView.findViewById<View>(R.id.share_sina).setOnClickListener {
            // A new handler is created and registered on each tap and kept in the field so the
            // Glide callback can reach it. The bitmap is scaled to 100 by 100 before sharing.
            shareHandler = WbShareHandler(this@TeamActionPreViewActivity)
            shareHandler!!.registerApp()
            Glide.with(this)
                    .load(icon)
                    .asBitmap()
                    .override(100, 100)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                            val share = ShareHelper(applicationContext, null)
                            share.shareToWeibo(shareHandler!!, url, title, des, resource!!, title)
                        }
                    })
            mBottomDialog.dismiss()
        }
        contentView.findViewById<View>(R.id.share_copy).setOnClickListener {
            // The clipboard manager is obtained in onCreate, so this handler depends on that
            // lookup having run.
            clipboardManager!!.text = url
            showMessageToast("复制成功！")
            mBottomDialog.dismiss()
        }

        // Position, outside-touch cancelling and animation are set after the listeners are wired
        // and before show.
        mBottomDialog.window!!.setGravity(Gravity.BOTTOM)// 底部，水平居中
        mBottomDialog.setCanceledOnTouchOutside(true)// 点击空白处解散
        mBottomDialog.window!!.setWindowAnimations(R.style.BottomDialog_Animation)// 动画
        mBottomDialog.show()
    }

    override fun onCancel() {
     
    }

    override fun onComplete(response: Any?) {
      
    }

    override fun onError(error: UiError?) {
      
    }
}
