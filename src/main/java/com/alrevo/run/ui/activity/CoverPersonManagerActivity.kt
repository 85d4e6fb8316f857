/*
 * Shows one cover person: showCover fills the title, time, content, header image and the praise
 * and flower icons from a CoverPersonBean. Taps are forwarded to mPresenter, a
 * CoverEditContract.View2 received through setPresenter, and results come back through
 * bindAdapter, showCover, openCover, showShareDialog, onError2 and onResponse2. initView creates a
 * CoverHomePresenter with this screen and getApi() but does not keep it. Sharing opens a bottom
 * dialog whose buttons pass the image to ShareHelper. QQ and Weibo outcomes are reported as toasts
 * by this activity's IUiListener and WbShareCallback methods.
 */
package com.alrevo.run.ui.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.sina.weibo.sdk.share.WbShareCallback
import com.sina.weibo.sdk.share.WbShareHandler
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.base.app.BaseApplication
import com.alrevo.run.callback.CoverEditContract
import com.alrevo.run.model.CoverPersonBean
import com.alrevo.run.model.Resp
import com.alrevo.run.presenter.CoverHomePresenter
import com.alrevo.run.share.ShareHelper
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.util.UiUtils
import com.alrevo.run.widget.TipDialog
import com.alrevo.run.wxapi.WXEntryActivity
import kotlinx.android.synthetic.main.activity_coverperson_manager.*

class CoverPersonManagerActivity : BaseActivity(), CoverEditContract.Presenter, WbShareCallback, IUiListener {
    // Created anew on each Weibo tap and kept in a field so the asynchronous image callback can
    // hand it to ShareHelper.
    private var mShareHandler: WbShareHandler? = null
    override fun onWarning(code: Int, message: String) {
    }

    private lateinit var mToolBar: Toolbar
    // Lays the cover list out horizontally. The layout manager's context is whatever
    // BaseApplication reports as the current activity, not necessarily this one.
    override fun bindAdapter(mAdapter: RecyclerView.Adapter<*>) {
        val linearLayoutManager = LinearLayoutManager(BaseApplication.getCurrentActivity())
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        rlv_cover_list.layoutManager = linearLayoutManager
        rlv_cover_list.adapter = mAdapter
    }

    fun showMoreCovers() {
        startActivity(Intent(this, CoverPersonShowActivity::class.java))
    }


    // Set only through setPresenter. Any listener from initListener that reads it before that
    // throws UninitializedPropertyAccessException.
    private lateinit var mPresenter: CoverEditContract.View2
    private var mTipDialog: TipDialog? = null


    override fun setPresenter(presenter: CoverEditContract.View2) {
        mPresenter = presenter
    }

    // is_flower and is_praise are compared with true, so a null flag takes the not-given branch.
    // When a flower was already given, the flower icon is hidden, so it cannot be tapped again.
    // on_shelf_start_time and content go through toString(), so a null shows as the text "null".
    override fun showCover(bean: CoverPersonBean) {
        if (bean.is_flower == true) {
            iv_cover_flower.visibility = View.GONE
            iv_cover_flower.setImageResource(R.drawable.coverstory_home_icon_flower_pressed)
        } else {
            iv_cover_flower.setImageResource(R.drawable.coverstory_home_icon_flower_normal)
        }
        if (bean.is_praise == true) {
            iv_cover_praise.setImageResource(R.drawable.coverstory_home_icon_love_pressed)
        } else {
            iv_cover_praise.setImageResource(R.drawable.coverstory_home_icon_love_normal)
        }
        tv_title.text = bean.title
        tv_cover_title.text = bean.title
        tv_cover_time.setText(bean.on_shelf_start_time.toString())
        tv_cover_content.setText(bean.content.toString())

        // Loads without animation, and the head icon stands in both while loading and when the
        // load fails.
        Glide.with(BaseApplication.getCurrentActivity()).load(bean.home_img).dontAnimate().placeholder(R.drawable.icon_ranks_head).error(R.drawable.icon_ranks_head)
            .into(fragment_cover_zoom_bg)

    }

    override fun openCover(bean: CoverPersonBean) {
        startActivity(
            Intent(
                this,
                CoverPersonDetailActivity::class.java
            ).putExtra("first_value", bean.cover_person_id)
        )
    }

    // The code matches the argument passed to sendPraiseOrFlower. 0 lights the heart and thanks
    // the user for the vote. 1 lights the flower, thanks the user for the flowers and then hides
    // the flower icon. Other codes are ignored. mTipDialog is created in initView, so onCreate
    // must have run first.
    override fun onError2(code: Int, message: String) {
        when (code) {
            0 -> {
                mTipDialog!!.setIconAndMessage(R.drawable.coverstory_home_icon_love_pressed, "感谢您宝贵的一票")
                iv_cover_praise.setImageResource(R.drawable.coverstory_home_icon_love_pressed)

                mTipDialog!!.show()
            }
            1 -> {
                mTipDialog!!.setIconAndMessage(R.drawable.coverstory_home_icon_flower_pressed, "送鲜花成功,感谢您的支持")
                iv_cover_flower.setImageResource(R.drawable.coverstory_home_icon_flower_pressed)

                mTipDialog!!.show()
                iv_cover_flower.visibility = View.GONE
            }
        }
    }

    // Only code 0 responses go to handleApiError; every other code is dropped.
    override fun onResponse2(code: Int, response: Resp<*>?) {
        if (code == 0) {
            handleApiError(response)
        }
    }

    private fun initListener() {
        // fragment_mine_setting acts as the share button on this screen.
        mToolBar.setNavigationOnClickListener { onBackPressed() }
        fragment_mine_setting.setOnClickListener {
            mPresenter.share()
        }
        tv_cover_more.setOnClickListener {
            showMoreCovers()
        }
        fragment_cover_zoom_bg.setOnClickListener {
            mPresenter.openCover();
        }
        // 0 = praise, 1 = flower
        iv_cover_praise.setOnClickListener {
            mPresenter.sendPraiseOrFlower(0)
        }

        iv_cover_flower.setOnClickListener {
            mPresenter.sendPraiseOrFlower(1)
        }
    }

    // Makes the header square at screen width, so a 1080 px wide screen gives a 1080 px tall
    // header.
    private fun adjustHeaderHeight() {
        val layoutParams = rl_cover_header.layoutParams

        layoutParams.height = UiUtils.getScreenWidth(this)

        //设置宽度
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
    }

    // The TipDialog must exist before onError2 can run. The zoom view pzv is set to no parallax,
    // no auto-scroll and sensitivity 3.
    private fun initView() {
        CoverHomePresenter(this, getApi())
        mToolBar = findViewById<Toolbar>(R.id.fragment_cover_toolbar)
        StatusBarUtil.addStatusBarHeight(this, mToolBar)
        StatusBarUtil.setTranslucentWithPadding(null, this, mToolBar)
        mTipDialog = TipDialog(this)
        mTipDialog!!.setDismissable(true)
        pzv.setIsParallax(false)
        pzv.setSensitive(3f)
        pzv.setIsAutoScroll(false)
        adjustHeaderHeight()

    }

    // setContentView must come before initView, because findViewById and the synthetic view
    // properties resolve against this layout.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coverperson_manager)
        initView()
        initListener()
    }

    // Builds a bottom sheet of share targets. Each tap dismisses the dialog at once. For the
    // WeChat, moment and Weibo buttons the image then loads asynchronously, and the share starts
    // only in onResourceReady, so a failed image load shares nothing.
    override fun showShareDialog(shareTargetURL: String, title: String, content: String, imgUrl: String) {
        val dialog = Dialog(this, R.style.BottomDialog)
        val contentView = LayoutInflater.from(this).inflate(R.layout.dialog_event_share, null)
        dialog.setContentView(contentView);
        val params = dialog.getWindow().getAttributes()
        val d = getWindowManager().getDefaultDisplay()// 获取屏幕宽、高用
        // The dialog takes 92% of the screen width: 1080 px gives 993.6, which is truncated to
        // 993.
        params.width = (d.getWidth() * 0.92).toInt()
        dialog.getWindow().setAttributes(params)
        contentView.findViewById<View>(R.id.share_wechat).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Glide.with(this@CoverPersonManagerActivity).load(imgUrl).asBitmap().into(object : SimpleTarget<Bitmap>() {
                    override fun onResourceReady(bitmap: Bitmap?, anim: GlideAnimation<in Bitmap>?) {
                        val ctx = getApplicationContext()
                        val shareHelper = ShareHelper(ctx, null)
                        // The scene passed to shareByScene and the value stored in
                        // WXEntryActivity.scene differ: 1 and 0 here, 0 and 1 for the moment
                        // button. Change each pair together.
                        shareHelper.shareByScene(1, shareTargetURL, title, content, bitmap!!)
                        WXEntryActivity.scene = 0
                    }
                })
                dialog.dismiss()
            }
        });
        contentView.findViewById<View>(R.id.share_moment).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Glide.with(this@CoverPersonManagerActivity)
                        .load(imgUrl)
                        .asBitmap()
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(bitmap: Bitmap?, anim: GlideAnimation<in Bitmap>?) {
                                val ctx = getApplicationContext()
                                val shareHelper = ShareHelper(ctx, null)
                                shareHelper.shareByScene(0, shareTargetURL, title, content, bitmap!!)
                                WXEntryActivity.scene = 1
                            }
                        })
                dialog.dismiss()
            }
        });
        contentView.findViewById<View>(R.id.share_qq).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Unlike the other buttons, this one passes the activity itself as the second
                // argument. The activity implements IUiListener, whose methods below toast the
                // outcome.
                var shareHelper = ShareHelper(this@CoverPersonManagerActivity, this@CoverPersonManagerActivity)
                shareHelper.shareToQQ(shareTargetURL, title, content, imgUrl)
                dialog.dismiss()
            }
        });
        contentView.findViewById<View>(R.id.share_sina).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // A new handler is built and registered on every tap. The bitmap is scaled to 100
                // by 100 before going to Weibo.
                mShareHandler = WbShareHandler(this@CoverPersonManagerActivity);
                mShareHandler!!.registerApp();
                Glide.with(this@CoverPersonManagerActivity)
                        .load(imgUrl)
                        .asBitmap()
                        .override(100, 100)
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(bitmap: Bitmap?, anim: GlideAnimation<in Bitmap>?) {
                                val shareHelper = ShareHelper(this@CoverPersonManagerActivity, null)
                                shareHelper.shareToWeibo(mShareHandler!!, shareTargetURL, title, content, bitmap!!, title)
                            }
                        })
                dialog.dismiss()
            }
        });
        // Cancel only closes the dialog.
        contentView.findViewById<View>(R.id.tvCancel).setOnClickListener(DismissClickListener(dialog))
        // Places the window with gravity 80, lets a touch outside close it and plays
        // BottomDialog_Animation.
        dialog.getWindow().setGravity(80)
        dialog.setCanceledOnTouchOutside(true)
        dialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation)
        dialog.show()
    }

    // The WbShareCallback results are shown as toasts for failure, cancel and success.
    override fun onWbShareFail() {
        showToast("分享失败");
    }

    override fun onWbShareCancel() {
        showToast("取消分享");
    }

    override fun onWbShareSuccess() {
        showToast("分享成功");
    }

    // The IUiListener results for QQ sharing are toasted the same way, and the response content is
    // ignored.
    override fun onComplete(response: Any?) {
        showToast("分享成功");
    }

    override fun onCancel() {
        showToast("取消分享");
    }


    override fun onError(error: UiError?) {
        showToast("分享失败");
    }
}
