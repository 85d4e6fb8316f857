/*
 * Runs the invite-friends screen. It hosts a MineInviteFragment and gets an InvitePresenter
 * injected with that fragment. Share data that the fragment delivers through setShareInfo opens
 * either a bottom share sheet or a full-screen card popup. The sheet shares a link with the loaded
 * icon through ShareHelper; the popups render their card view to a bitmap and send it as an image
 * to WeChat, Weibo or QQ, or save it to external storage. Results arrive through WXEntryActivity's
 * static flags (read in onResume), a broadcast caught by ShareResultReceiver, and the Weibo and QQ
 * callbacks implemented here; the flag path and both success callbacks report a channel tag to
 * mPresenter.postShare.
 */
package com.alrevo.run.mine.activity

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.SystemClock
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.sina.weibo.sdk.api.ImageObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.share.WbShareCallback
import com.sina.weibo.sdk.share.WbShareHandler
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.base.app.BaseApplication
import com.alrevo.run.broadcast.BroadcastActions
import com.alrevo.run.mine.activity.component.MineInviteActivityComponentImpl
import com.alrevo.run.mine.activity.factory.InviteModule
import com.alrevo.run.mine.fragment.FragmentUtils
import com.alrevo.run.mine.model.http.UserShareEntity
import com.alrevo.run.mine.presenter.InvitePresenter
import com.alrevo.run.mine.view.dynamicdetail.MineInviteFragment
import com.alrevo.run.more.HelpActivity
import com.alrevo.run.share.ShareHelper
import com.alrevo.run.util.BlurUtils
import com.alrevo.run.util.CircleCropTransformation
import com.alrevo.run.util.FileUtils
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.wxapi.WXEntryActivity
import jp.wasabeef.glide.transformations.BlurTransformation
import kotlinx.android.synthetic.main.activity_mine_invite.*
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import javax.inject.Inject

/**
 * Implements WbShareCallback and IUiListener so the activity itself is passed as the listener to
 * the Weibo handler and Tencent calls and receives their results directly.
 */
class MineInviteActivity : BaseActivity(), WbShareCallback, IUiListener {


    /**
     * Injected in onCreate by MineInviteActivityComponentImpl. onResume and the share callbacks
     * use it, so they rely on onCreate having finished the injection.
     */
    @Inject
    lateinit var mPresenter: InvitePresenter
    /**
     * Reused from the fragment manager when one is already there, so the screen never ends up with
     * two fragments in the container.
     */
    private var inviteFragment: MineInviteFragment? = null
    /**
     * Written only by setShareInfo. It stays null until the fragment's first load returns, which
     * is why the invite click checks it before opening the sheet.
     */
    var shareEntity: UserShareEntity? = null
        private set
    /**
     * Created by a Weibo share, either from the sheet or from shareToWeibo. onNewIntent hands
     * returned intents to it.
     */
    private var wbShareHandler: WbShareHandler? = null

    /**
     * Passed to shareToWechat as sceneFlag: 0 sends to a chat session and 1 sends to the timeline.
     */
    private var wechatFriendScene = 0
    private val wechatMomentScene = 1

    // 大的二维码提示
    private var sqcodeSuccPopup: PopupWindow? = null
    /**
     * Built on first use by showSqcodeDialog and reused afterwards, so its card keeps the
     * shareEntity values from that first build.
     */
    private var sqcodePopup: PopupWindow? = null

    /**
     * Both start empty until assigned from outside. An empty inviteRule makes the rule link do
     * nothing, and an empty inviteUrl makes showTeamSqcodeDialog return at once.
     */
    var inviteRule: String = ""
    var inviteUrl: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_mine_invite)

        StatusBarUtil.setStatusBarColor(this,
                resources.getColor(R.color.color_FF6300), 0)

        // After a recreation, findFragmentById returns the fragment the system restored, so a new
        // one is created and added only when none exists.
        inviteFragment = supportFragmentManager
                .findFragmentById(R.id.fragment_container) as MineInviteFragment?

        if (inviteFragment == null) {
            inviteFragment = MineInviteFragment()
            // The fragment must exist before the injection below, because InviteModule is built
            // from it.
            FragmentUtils.addFragment(supportFragmentManager,
                    inviteFragment!!, R.id.fragment_container)
        }

        // Create the presenter
        MineInviteActivityComponentImpl.builder()
                .setModule(InviteModule(inviteFragment!!))
                .build()
                .inject(this)

        // 返回按钮
        toolbar_back.setOnClickListener { onBackPressed() }

        // 邀请规则
        tv_invite_rule.setOnClickListener {
            // Opens HelpActivity with the rule address and type 5. Taps made before inviteRule is
            // set are ignored.
            if (inviteRule.isNotEmpty()) {
                startActivity(Intent(
                        this,
                        HelpActivity::class.java)
                        .putExtra("url", inviteRule)
                        .putExtra("type", 5))
            }
        }

        // 邀请好友
        invite_btn.setOnClickListener {
            // If a loaded entity has a share icon, the sheet opens at once. Otherwise the fragment
            // is asked to load with source 2, which is the value setShareInfo maps to
            // showShareDialog.
            if (shareEntity != null) {
                if (!shareEntity!!.user_invite_share_icon.isNullOrEmpty()) {
                    showShareDialog()
                    return@setOnClickListener
                }
            }
            inviteFragment?.loadShareInfo(2)
        }

        // 监听分享页面回调
        val filter = IntentFilter(BroadcastActions.postAction)
        // Paired with unregisterReceiver in onDestroy, so the receiver stays registered for the
        // whole activity lifetime, including while other share screens are on top.
        registerReceiver(shareReceiver, filter)

        // Clears any success flag an earlier share elsewhere may have left set, so the first
        // onResume here does not report a share that did not happen.
        WXEntryActivity.isShareSuccess = false
    }

    override fun onResume() {
        super.onResume()

        // 分享回调
        if (WXEntryActivity.isShareSuccess) {
            // scene is recorded by setScene in showShareDialog: 0 for the chat button and 1 for
            // the moment button, each mapped to its own tag. Any other value reports nothing, but
            // the flag is still cleared below.
            when (WXEntryActivity.scene) {
                0 -> {
                    mPresenter.postShare("weixin-friend")
                }
                1 -> {
                    mPresenter.postShare("weixin")
                }
            }

            // Cleared after reporting, so a later resume does not post the same share a second
            // time.
            WXEntryActivity.isShareSuccess = false
        }
    }

    /**
     * The entity is stored even when it has no icon, but a dialog opens only when
     * user_invite_share_icon is non-empty. Source 1 opens the card popup, source 2 opens the share
     * sheet, and any other value only stores the data. For example, source 2 with an empty icon
     * saves the entity and shows nothing, so the next invite tap triggers another load.
     */
    fun setShareInfo(shareInfo: UserShareEntity, requestSource: Int) {
        this.shareEntity = shareInfo

        shareEntity?.apply {
            if (user_invite_share_icon.length > 0) {

                when (requestSource) {
                    1 -> {
                        showSqcodeDialog()
                    }

                    2 -> {
                        showShareDialog()
                    }
                    else -> {

                    }
                }
            }
        }
    }

    /**
     * 接受微信分享回调
     */
    private inner class ShareResultReceiver : BroadcastReceiver() {
        /**
         * Only a shareSuccess extra equal to "weixin" opens the success popup. Other values or a
         * missing extra are ignored, and nothing is posted to the presenter here.
         */
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.getStringExtra(BroadcastActions.shareSuccess) != null
                    && "weixin" == intent.getStringExtra(BroadcastActions.shareSuccess)) {
                showShareSuccessDialog()
            }
        }
    }

    /**
     * Initialised when the activity object is constructed, so it already exists when onCreate
     * registers it.
     */
    private val shareReceiver = ShareResultReceiver()

    /**
     * The first call builds the popup over a blurred snapshot of the current screen. Later calls
     * reshow the same popup, which keeps that first snapshot as its background.
     */
    private fun showShareSuccessDialog() {
        if (sqcodeSuccPopup != null) {
            sqcodeSuccPopup?.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
            return
        }

        val parent = View.inflate(this, R.layout.dialog_team_sqcode_succ, null)
        val background = parent.findViewById(R.id.dialog_team_sqcode_succ_background) as ImageView
        // Taken before the popup is shown, so the snapshot is of the activity underneath; its
        // blurred copy becomes the popup's backdrop.
        val captureScreenBytes = captureScreenBytes()
        Glide.with(this).load(captureScreenBytes)
                .bitmapTransform(BlurTransformation(this, 10, 10))
                .into(background)
        // Full screen and focusable, with outside touches off, so the popup takes all input until
        // its close button dismisses it.
        sqcodeSuccPopup = PopupWindow(parent, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true)

        sqcodeSuccPopup?.apply {
            isOutsideTouchable = false
            isFocusable = true
        }

        parent.isFocusableInTouchMode = true
        parent.isFocusable = true

        sqcodeSuccPopup?.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)

        // Closing only dismisses the popup; the object is kept so later calls can reuse it.
        val dismiss = parent.findViewById(R.id.dialog_team_sqcode_succ_close) as TextView
        dismiss.setOnClickListener {
            if (sqcodeSuccPopup != null) {
                if (sqcodeSuccPopup!!.isShowing) {
                    sqcodeSuccPopup!!.dismiss()
                }
            }

        }
    }

    /**
     * On the first call this inflates the card from shareEntity and wires its buttons. Later calls
     * only reshow the cached sqcodePopup and do not reread shareEntity.
     */
    fun showSqcodeDialog() {
        if (sqcodePopup != null) {
            sqcodePopup?.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
            return
        }

        val parent = View.inflate(this, R.layout.dialog_team_sqcode, null)
        // This container is the view rendered to a bitmap for sharing and saving. Each button
        // below returns early when the layout has no such view.
        val container = parent.findViewById<View>(R.id.dialog_team_sqcode_container)
        val background = parent.findViewById(R.id.dialog_team_sqcode_background) as ImageView

        //对屏幕进行截图，并且进行模糊处理
        val dialog_team_sqcode_bytes = captureScreenBytes()

        //用Glide去把byte进行装载并且显示。
        Glide.with(this).load(dialog_team_sqcode_bytes)
                .bitmapTransform(BlurTransformation(this, 10, 10))
                .into(background)

        Glide.with(this).load(shareEntity?.avatar)
                .asBitmap()
                .placeholder(R.drawable.icon_ranks_head)
                .error(R.drawable.icon_ranks_head)
                .into(parent.findViewById(R.id.dialog_team_sqcode_avater) as ImageView)

        val name = parent.findViewById(R.id.dialog_team_sqcode_name) as TextView
        // The string template turns a null entity or field into the text "null" instead of leaving
        // the view blank.
        name.text = "${shareEntity?.nick_name}"

        val dsc = parent.findViewById(R.id.dialog_team_sqcode_dsc) as TextView
        dsc.text = "${shareEntity?.dsc}"

        val shareDsc = parent.findViewById(R.id.dialog_share_dsc) as TextView
        shareDsc.text = "扫描上面二维码，免费领取队服"

        val sex = parent.findViewById(R.id.dialog_sqcode_sex) as ImageView
        // sex 0 selects the male icon; any other value, including a null entity, selects the
        // female icon.
        sex.setImageResource(
                if (shareEntity?.sex == 0) R.drawable.icon_sex_man
                else R.drawable.icon_sex_girl)

        val code = parent.findViewById(R.id.dialog_team_sqcode_code) as ImageView
        // The bitmap this builder chain returns, built from shareEntity?.url and the primary
        // colour, is shown in the code image view.
        code.setImageBitmap(com.d.a.a.a.f.a(this)
                .c(0)
                .a(resources.getColor(R.color.colorPrimary))
                .a(shareEntity?.url)
                .a(null as Bitmap?)
                .o()
                .a())

        sqcodePopup = PopupWindow(parent, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true)

        sqcodePopup?.apply {
            isOutsideTouchable = false
            isFocusable = true
        }

        parent.isFocusableInTouchMode = true
        parent.isFocusable = true

        sqcodePopup?.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)

        val dismiss = parent.findViewById(R.id.dialog_team_sqcode_close) as ImageView
        dismiss.setOnClickListener {
            if (sqcodePopup != null) {
                if (sqcodePopup!!.isShowing) {
                    sqcodePopup!!.dismiss()
                }
            }

        }

        //分享给微信好友
        val wechatFriend = parent.findViewById(R.id.dialog_team_sqcode_wechat_friend) as ImageView
        // Each share button first dismisses the popup and then requires a non-empty url. Without a
        // url it shows a failure toast and shares nothing.
        wechatFriend.setOnClickListener {

            if (sqcodePopup != null) {
                if (sqcodePopup!!.isShowing) {
                    sqcodePopup!!.dismiss()
                }
            }
            if (TextUtils.isEmpty(shareEntity?.url)) {
                showToast("生成二维码失败,请进入页面后重试")
                return@setOnClickListener
            }
            if (container == null) {
                return@setOnClickListener
            }

            // wechatFriendScene is 0, which shareToWechat turns into a chat-session send.
            shareToWechat(container, wechatFriendScene)
        }

        //分享到微信朋友圈
        val wechatMoment = parent.findViewById(R.id.dialog_team_sqcode_wechat_moment) as ImageView
        wechatMoment.setOnClickListener {
            if (sqcodePopup != null) {
                if (sqcodePopup!!.isShowing) {
                    sqcodePopup!!.dismiss()
                }
            }
            if (TextUtils.isEmpty(shareEntity?.url)) {
                showToast("生成二维码失败,请进入页面后重试")
                return@setOnClickListener
            }
            if (container == null) {
                return@setOnClickListener
            }
            // wechatMomentScene is 1, which takes the timeline branch in shareToWechat.
            shareToWechat(container, wechatMomentScene)
        }


        //分享到微博
        val weibo = parent.findViewById(R.id.dialog_team_sqcode_webo) as ImageView
        weibo.setOnClickListener {

            if (sqcodePopup != null) {
                if (sqcodePopup!!.isShowing) {
                    sqcodePopup!!.dismiss()
                }
            }
            if (TextUtils.isEmpty(shareEntity?.url)) {
                showToast("生成二维码失败,请进入页面后重试")
                return@setOnClickListener
            }
            if (container == null) {
                return@setOnClickListener
            }
            shareToWeibo(container)

        }

        //分享到QQ
        val qq = parent.findViewById(R.id.dialog_team_sqcode_qq) as ImageView
        qq.setOnClickListener {

            if (sqcodePopup != null) {
                if (sqcodePopup!!.isShowing) {
                    sqcodePopup!!.dismiss()
                }
            }

            if (TextUtils.isEmpty(shareEntity?.url)) {
                showToast("生成二维码失败,请进入页面后重试")
                return@setOnClickListener
            }
            if (container == null) {
                return@setOnClickListener
            }
            // shareToQq first saves the card to a file and then shares that file's path.
            shareToQq(container)

        }

        //保存到本地
        val download = parent.findViewById(R.id.dialog_team_sqcode_download) as RelativeLayout
        download.setOnClickListener {
            if (sqcodePopup != null) {
                if (sqcodePopup!!.isShowing) {
                    sqcodePopup!!.dismiss()
                }
            }
            if (container == null) {
                return@setOnClickListener
            }

            // The file name joins the entity's nick_name with the logged-in user's nick_name and
            // id. A null part becomes the text "null", and ".jpg" is appended when the path is
            // built.
            var name = "" + shareEntity?.nick_name + PreferenceManager.getUser().nick_name + PreferenceManager.getUser().id
            if (TextUtils.isEmpty(name)) {
                name = SystemClock.currentThreadTimeMillis().toString() + ".jpg"
            }

            // Here the url check comes after the name is built. A missing url gives a save-failure
            // toast and no file is written.
            if (TextUtils.isEmpty(shareEntity?.url)) {
                showToast("保存至本地失败,请进入页面后重试")
            } else {
                saveView(container, Environment.getExternalStorageDirectory().absolutePath + "/" + name + ".jpg", true)
            }

        }
    }

    // 邀请好友弹出的分享框 大的弹框
    fun showTeamSqcodeDialog() {

        // Unlike showSqcodeDialog, this builds a fresh popup on every call. It fills the card from
        // the logged-in user's team_info and inviteUrl instead of shareEntity.
        if (inviteUrl.length == 0) {
            return
        }

        val parent = View.inflate(this, R.layout.dialog_team_sqcode, null)
        // Cast to a nullable LinearLayout, so a layout without the container yields null, which
        // every button checks.
        val container = parent.findViewById(R.id.dialog_team_sqcode_container) as LinearLayout?
        //对屏幕进行截图，并且进行模糊处理
        val blurBitmap = BlurUtils.captureScreen(this)
        val background = parent.findViewById(R.id.dialog_team_sqcode_background) as ImageView
        val os = ByteArrayOutputStream()
        // The same quality-10 JPEG snapshot step as captureScreenBytes, written inline here.
        blurBitmap.compress(Bitmap.CompressFormat.JPEG, 10, os)
        val dialog_team_sqcode_bytes = os.toByteArray()
        //用Glide去把byte进行装载并且显示。
        Glide.with(this).load(dialog_team_sqcode_bytes)
                .bitmapTransform(BlurTransformation(this, 10, 10))
                .into(background)
        Glide.with(this).load(PreferenceManager.getUser().team_info.avatar)
                .asBitmap()
                .placeholder(R.drawable.icon_ranks_head)
                .error(R.drawable.icon_ranks_head)
                .transform(CircleCropTransformation(this))
                .into(parent.findViewById(R.id.dialog_team_sqcode_avater) as ImageView)
        val name = parent.findViewById(R.id.dialog_team_sqcode_name) as TextView
        name.text = "" + PreferenceManager.getUser().team_info.name
        val dsc = parent.findViewById(R.id.dialog_team_sqcode_dsc) as TextView
        dsc.text = "" + PreferenceManager.getUser().team_info.dsc
        val code = parent.findViewById(R.id.dialog_team_sqcode_code) as ImageView
        code.setImageBitmap(com.d.a.a.a.f.a(this)
                .c(0)
                .a(resources.getColor(R.color.colorPrimary))
                .a(inviteUrl)
                .a(null as Bitmap?)
                .o()
                .a())
        val popup = PopupWindow(parent, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, true)
        popup.isOutsideTouchable = false
        popup.isFocusable = true
        parent.isFocusableInTouchMode = true
        parent.isFocusable = true

        popup.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
        val dismiss = parent.findViewById(R.id.dialog_team_sqcode_close) as ImageView
        // Besides dismissing the popup, DismissPopupListener also clears
        // BaseApplication.isWbReady.
        dismiss.setOnClickListener(DismissPopupListener(popup))
        //分享给微信好友
        val wechatFriend = parent.findViewById(R.id.dialog_team_sqcode_wechat_friend) as ImageView
        wechatFriend.setOnClickListener {
            if (popup.isShowing) {
                popup.dismiss()
            }
            if (TextUtils.isEmpty(inviteUrl)) {
                showMessageToast("生成二维码失败,请进入页面后重试")
                return@setOnClickListener
            }
            if (container == null) {
                return@setOnClickListener
            }
            // The literals 0 and 1 here match wechatFriendScene and wechatMomentScene.
            shareToWechat(container, 0)

        }
        //分享到微信朋友圈
        val wechatMoment = parent.findViewById(R.id.dialog_team_sqcode_wechat_moment) as ImageView
        wechatMoment.setOnClickListener {
            if (popup.isShowing) {
                popup.dismiss()
            }
            if (TextUtils.isEmpty(inviteUrl)) {
                showMessageToast("生成二维码失败,请进入页面后重试")
                return@setOnClickListener
            }
            if (container == null) {
                return@setOnClickListener
            }
            shareToWechat(container, 1)

        }
        //分享到微博
        val weibo = parent.findViewById(R.id.dialog_team_sqcode_webo) as ImageView
        weibo.setOnClickListener {
            if (popup.isShowing) {
                popup.dismiss()
            }
            if (TextUtils.isEmpty(inviteUrl)) {
                showMessageToast("生成二维码失败,请进入页面后重试")
                return@setOnClickListener
            }
            if (container == null) {
                return@setOnClickListener
            }
            shareToWeibo(container)
        }
        //分享到QQ
        val qq = parent.findViewById(R.id.dialog_team_sqcode_qq) as ImageView
        qq.setOnClickListener {
            if (popup.isShowing) {
                popup.dismiss()
            }
            if (TextUtils.isEmpty(inviteUrl)) {
                showMessageToast("生成二维码失败,请进入页面后重试")
                return@setOnClickListener
            }
            if (container == null) {
                return@setOnClickListener
            }
            shareToQq(container)
        }
        //保存到本地
        val download = parent.findViewById(R.id.dialog_team_sqcode_download) as RelativeLayout
        download.setOnClickListener {
            if (popup.isShowing) {
                popup.dismiss()
            }
            if (container == null) {
                return@setOnClickListener
            }
            // Same naming as the save in showSqcodeDialog, but the team name comes first.
            var name = "" + PreferenceManager.getUser().team_info.name + PreferenceManager.getUser().nick_name + PreferenceManager.getUser().id
            if (TextUtils.isEmpty(name)) {
                name = SystemClock.currentThreadTimeMillis().toString() + ".jpg"
            }
            if (TextUtils.isEmpty(inviteUrl)) {
                showMessageToast("保存至本地失败,请进入页面后重试")
            } else {
                saveView(container, Environment.getExternalStorageDirectory().absolutePath + "/" + name + ".jpg", true)
            }
        }
    }

    /**
     * 对屏幕截图，并压缩为低质量的JPEG字节
     */
    private fun captureScreenBytes(): ByteArray {
        // Grabs the current screen through BlurUtils and compresses it to JPEG at quality 10. The
        // bytes are only used as a backdrop that Glide blurs again before display.
        val blurBitmap = BlurUtils.captureScreen(this)
        val dialog_team_sqcode_bytes : ByteArray
        var os = ByteArrayOutputStream()
        blurBitmap.compress(Bitmap.CompressFormat.JPEG, 10, os)
        dialog_team_sqcode_bytes = os.toByteArray()

        // Closing a ByteArrayOutputStream has no effect, and toByteArray has already copied the
        // data out.
        try {
            os.close()
        } catch (e: Exception) {

        }finally {
            os.close()
        }

        return dialog_team_sqcode_bytes

    }

    // 分享页
    private fun showShareDialog() {
        // A new sheet is built on each call, and every button dismisses it before starting its
        // share. All buttons read shareEntity!!, so the sheet must only open after setShareInfo
        // has stored an entity.
        val dialog = Dialog(this, R.style.BottomDialog)
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_event_share, null)
        dialog.setContentView(view)
        val dialogWindow = dialog.window
        val m = windowManager
        val d = m.defaultDisplay
        val p = dialogWindow!!.attributes
        // The sheet is 92% of the display width. On a 1080 px display that is (1080 *
        // 0.92).toInt() = 993 px.
        p.width = (d.width * 0.92).toInt()
        dialogWindow.attributes = p

        view.findViewById<View>(R.id.share_wechat)  //微信
                .setOnClickListener {
                    dialog.dismiss()
                    // The share starts only inside onResourceReady, after Glide delivers the icon
                    // bitmap. If the load fails, nothing is shared.
                    Glide.with(this@MineInviteActivity).load(shareEntity!!.user_invite_share_icon).asBitmap().into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(bitmap: Bitmap?, animation: GlideAnimation<in Bitmap>?) {
                            val shareHelper = ShareHelper(applicationContext, null)
                            val url = shareEntity!!.url
                            val title = shareEntity!!.user_invite_share_title
                            val content = shareEntity!!.user_invite_share_content
                            shareHelper.shareByScene(1,
                                    url, title, content, bitmap!!)

                            // Recorded on WXEntryActivity so that onResume reports this share as
                            // "weixin-friend" once the success flag is set.
                            WXEntryActivity.setScene(0)
                        }
                    })
                }


        view.findViewById<View>(R.id.share_moment)    // 朋友圈
                .setOnClickListener {
                    dialog.dismiss()
                    Glide.with(this@MineInviteActivity).load(shareEntity!!.user_invite_share_icon).asBitmap().into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(bitmap: Bitmap?, animation: GlideAnimation<in Bitmap>?) {
                            val shareHelper = ShareHelper(applicationContext, null)
                            val url = shareEntity!!.url
                            val title = shareEntity!!.user_invite_share_title
                            val content = shareEntity!!.user_invite_share_content
                            shareHelper.shareByScene(0,
                                    url, title, content, bitmap!!)

                            // Recorded as scene 1, which onResume reports as "weixin".
                            WXEntryActivity.setScene(1)
                        }
                    })
                }

        view.findViewById<View>(R.id.share_qq) // qq
                .setOnClickListener {
                    dialog.dismiss()
                    // The activity is passed as the listener, so QQ results arrive in onComplete,
                    // onError and onCancel. The icon is passed by address and is not loaded here.
                    val shareHelper = ShareHelper(this, this)
                    val url = shareEntity!!.url
                    val title = shareEntity!!.user_invite_share_title
                    val content = shareEntity!!.user_invite_share_content
                    shareHelper.shareToQQ(url,
                            title, content, shareEntity!!.user_invite_share_icon)
                }

        view.findViewById<View>(R.id.share_sina) // 新浪微博
                .setOnClickListener {
                    dialog.dismiss()
                    // A new handler is created and registered on each tap, replacing any earlier
                    // one, so onNewIntent forwards results to the latest handler.
                    wbShareHandler = WbShareHandler(this)
                    wbShareHandler!!.registerApp()
                    // override(100, 100) caps the decoded icon size used for the Weibo message.
                    Glide.with(this@MineInviteActivity).load(shareEntity!!.user_invite_share_icon).asBitmap().override(100, 100)
                            .into(object : SimpleTarget<Bitmap>() {
                                override fun onResourceReady(bitmap: Bitmap?, animation: GlideAnimation<in Bitmap>?) {
                                    val shareHelper = ShareHelper(this@MineInviteActivity, null)
                                    val handler = wbShareHandler!!
                                    val url = shareEntity!!.url
                                    val title = shareEntity!!.user_invite_share_title
                                    val content = shareEntity!!.user_invite_share_content  //内容
                                    shareHelper.shareToWeibo(handler, url,
                                            title, content, bitmap!!,
                                            shareEntity!!.user_invite_share_title)
                                }
                            })
                }

        view.findViewById<View>(R.id.share_cancel)  // 取消
                .setOnClickListener(DismissDialogListener(dialog))


        // Gravity, outside-touch cancel and the slide animation are all set on the window before
        // show().
        dialog.window!!.setGravity(Gravity.BOTTOM)
        dialog.setCanceledOnTouchOutside(true)
        dialog.window!!.setWindowAnimations(R.style.BottomDialog_Animation)
        dialog.show()

    }

    /**
     * Renders a view to a JPEG at quality 90. The drawing cache is enabled only long enough for
     * Bitmap.createBitmap to copy it, so the copy survives the cache being turned off. Any
     * existing file at filePath is replaced, the media scanner broadcast makes the new file
     * visible to gallery apps, and the copy is recycled at the end. The toast shows only when
     * showToast is true; shareToQq uses the default false.
     */
    private fun saveView(view: View?, filePath: String, showToast: Boolean = false) {
        var bitmap: Bitmap? = null
        if (view != null) {
            view.isDrawingCacheEnabled = true
        }
        bitmap = Bitmap.createBitmap(view?.drawingCache)
        if (view != null) {
            view.isDrawingCacheEnabled = false
        }
        val file = File(filePath)
        if (file.exists()) {
            file.delete()
        }
        FileOutputStream(file).use { os ->
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os)
                os.flush()
                os.close()

                if (showToast) {
                    showToast("保存至本地成功")
                }
                this.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                        .setData(Uri.fromFile(file)))
            }
        }
        recycleBitmap(bitmap)
    }

    /**
     * Skips null and already recycled bitmaps. In shareToWeibo, when no scaling happens both
     * arguments are the same bitmap, so the second call does nothing.
     */
    private fun recycleBitmap(bitmap: Bitmap?) {
        if (bitmap != null && !bitmap.isRecycled) {
            bitmap.recycle()
            System.gc()
        }
    }

    /**
     * Copies the container's drawing cache, makes a 150x200 thumbnail for thumbData, and sends the
     * full bitmap as a WXImageObject. If WeChat is not installed, only a toast is shown. Both
     * bitmaps are recycled after this point whether or not a request was sent.
     */
    private fun shareToWechat(container: View?, sceneFlag: Int) {
        var bitmap: Bitmap? = null
        if (container != null) {
            container.isDrawingCacheEnabled = true
        }
        bitmap = Bitmap.createBitmap(container?.drawingCache)
        if (container != null) {
            container.isDrawingCacheEnabled = false
        }
        val thumbBitmap = Bitmap.createScaledBitmap(bitmap, 150, 200, true)
        val api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        if (!api.isWXAppInstalled) {
            showToast("你还没有安装微信！")
        } else {
            val imgObj = WXImageObject(bitmap)
            val msg = WXMediaMessage()
            msg.mediaObject = imgObj
            msg.thumbData = FileUtils.bitmapToBytes(thumbBitmap)
            val req = SendMessageToWX.Req()
            // Using the current time in milliseconds as the transaction string gives each request
            // its own id.
            req.transaction = "" + System.currentTimeMillis()
            req.message = msg
            // Any sceneFlag other than 0 goes to the timeline.
            if (sceneFlag == 0) {
                req.scene = SendMessageToWX.Req.WXSceneSession
            } else {
                req.scene = SendMessageToWX.Req.WXSceneTimeline
            }
            api.sendReq(req)
        }
        recycleBitmap(thumbBitmap)
        recycleBitmap(bitmap)
    }

    /**
     * Weibo returns its result through a new intent to this activity, and doResultIntent
     * dispatches it to the WbShareCallback methods below. This expects wbShareHandler to have been
     * set by an earlier Weibo share.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        wbShareHandler!!.doResultIntent(intent, this)
    }

    private fun shareToWeibo(container: View?) {

        // Checked before any rendering, so no bitmap is created when Weibo is absent.
        if (!isWeiboInstalled(this)) {
            showToast("你还没有安装微博！")
            return
        }
        var bitmap: Bitmap? = null
        if (container != null) {
            container.isDrawingCacheEnabled = true
        }
        bitmap = Bitmap.createBitmap(container?.drawingCache)
        if (container != null) {
            container.isDrawingCacheEnabled = false
        }
        wbShareHandler = WbShareHandler(this)
        wbShareHandler!!.registerApp()
        val mediaMessage = WeiboMultiMessage()
        val imageObject = ImageObject()
        imageObject.description = "示例跑示例跑，健康加码!"
        var shareBitmap = bitmap
        // Images over 2 MiB (2,097,152 bytes) are scaled down on both axes by the square root of
        // the size ratio, which brings the byte count to about the limit. For example, a 1024x2048
        // ARGB_8888 bitmap holds 8,388,608 bytes: the ratio is 4 and the factor is 2, giving
        // 512x1024 at 2,097,152 bytes.
        val maxBytesSize: Long = 2 * 1024 * 1024
        if (shareBitmap!!.byteCount > maxBytesSize) {
            val factor = Math.sqrt(shareBitmap.byteCount.toDouble() / maxBytesSize)
            shareBitmap = Bitmap.createScaledBitmap(shareBitmap,
                    (shareBitmap.width / factor).toInt(),
                    (shareBitmap.height / factor).toInt(), true)
        }
        imageObject.setImageObject(shareBitmap)
        mediaMessage.mediaObject = imageObject
        wbShareHandler?.shareMessage(mediaMessage, false)
        recycleBitmap(bitmap)
        recycleBitmap(shareBitmap)
    }

    /**
     * Scans the installed packages for the name com.sina.weibo and stops at the first match.
     * Returns false when the list is null or has no match.
     */
    private fun isWeiboInstalled(context: Context): Boolean {
        var isWeiboInstalled = false
        val pm = context.packageManager
        val pinfo = pm.getInstalledPackages(0)
        if (pinfo != null) {
            for (i in pinfo.indices) {
                val pn = pinfo[i].packageName
                if (pn == "com.sina.weibo") {
                    isWeiboInstalled = true
                    break
                }
            }
        }
        return isWeiboInstalled
    }

    /**
     * Saves the container to external storage under a name built from the user's nick_name and the
     * thread time, then gives that same path to Tencent as imageLocalUrl. The save comes first so
     * the file exists before the share starts.
     */
    private fun shareToQq(container: View?) {
        val name = PreferenceManager.getUser().nick_name + SystemClock.currentThreadTimeMillis()
        saveView(container, Environment.getExternalStorageDirectory().absolutePath + "/" + name + ".jpg")
        // This activity is the IUiListener, so the outcome arrives in onComplete, onError or
        // onCancel, routed through onActivityResult.
        val tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this)

        val params = Bundle()
        params.putString("imageLocalUrl",
                Environment.getExternalStorageDirectory().absolutePath + "/" + name + ".jpg")
        params.putString("appName", "示例跑")
        params.putInt("req_type", 5)
        params.putString("title", " ")
        params.putString("summary", "示例跑示例跑，健康加码!")
        params.putString("targetUrl", "http://app.example/res/download/index.html")
        tencent.shareToQQ(this, params, this)
    }

    /**
     * Used by the team popup's close button. Besides dismissing the popup, it resets the
     * application-wide isWbReady flag.
     */
    private class DismissPopupListener(private val popup: PopupWindow?) : View.OnClickListener {
        override fun onClick(v: View) {
            if (popup != null) {
                if (popup.isShowing) {
                    popup.dismiss()
                }
            }

            BaseApplication.isWbReady = false
        }
    }


    private class DismissDialogListener(private val dialog: Dialog) : View.OnClickListener {
        override fun onClick(v: View) {
            dialog.dismiss()
        }
    }

    /**
     * The QQ success path shows the same popup as the WeChat broadcast and Weibo success, and
     * posts the "qq" tag.
     */
    override fun onComplete(response: Any?) {
        showShareSuccessDialog()
        mPresenter.postShare("qq")
    }

    override fun onError(error: UiError?) {
        showToast("分享失败")
    }

    override fun onWbShareCancel() {
        showToast("取消分享")
    }

    override fun onWbShareFail() {
        showToast("分享失败")
    }

    /**
     * Weibo success posts the "weibo" tag after showing the shared success popup.
     */
    override fun onWbShareSuccess() {
        showShareSuccessDialog()
        mPresenter.postShare("weibo")
    }

    override fun onCancel() {
        showToast("取消分享")
    }

    /**
     * Tencent.onActivityResultData passes the result to this listener; the listed request codes
     * also go through handleResultData.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Tencent.onActivityResultData(requestCode, resultCode, data, this)
        // QQ 分享相关的请求码
        if (
                requestCode == 10103 ||
                requestCode == 10104 ||
                requestCode == 11103
        ) {
            Tencent.handleResultData(data, this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the registerReceiver call in onCreate; without it the receiver would stay
        // registered after the activity is gone.
        unregisterReceiver(shareReceiver)
    }
}
