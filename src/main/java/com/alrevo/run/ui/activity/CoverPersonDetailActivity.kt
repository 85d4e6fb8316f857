/*
 * Shows one cover story: a square image pager header, title, counts and text, a horizontal list of
 * likers and a paged list of flowers, plus praise, flower, link and share actions. initViews
 * builds a CoverDetailPresenter, but the activity reaches the object it calls only through
 * setPresenter, which also hands over the launching intent. Every click listener calls that
 * mPresenter, so it must be set before the first tap. Results come back through the contract
 * callbacks: showCover fills the views, setAdapters installs both lists, and showLoadMore and
 * onError2 update counts and buttons. Pull progress on the PullZoomView restyles the toolbar and
 * status bar, and the share dialog passes Glide-loaded images to ShareHelper.
 */
package com.alrevo.run.ui.activity

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.GestureDetector
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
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
import com.alrevo.run.WebViewActivity
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.callback.CoverContract
import com.alrevo.run.mine.activity.ImagePreviewActivity
import com.alrevo.run.mine.model.http.NineImageInfo
import com.alrevo.run.mine.view.adapter.ImagePagerAdapter
import com.alrevo.run.model.CoverPersonBean
import com.alrevo.run.model.Resp
import com.alrevo.run.presenter.CoverDetailPresenter
import com.alrevo.run.share.ShareHelper
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.util.UiUtils
import com.alrevo.run.widget.PullZoomView
import com.alrevo.run.widget.TipDialog
import com.alrevo.run.wxapi.WXEntryActivity
import kotlinx.android.synthetic.main.activity_cover_person_detail.*

class CoverPersonDetailActivity : BaseActivity(), WbShareCallback, IUiListener , CoverContract.Presenter {

    // Callbacks for QQ sharing (IUiListener) and, below, Weibo sharing (WbShareCallback); each one
    // only shows a success, cancel or failure toast.
    override fun onComplete(`object`: Any?) {
        showToast("分享成功")
    }
    override fun onCancel() {
        showToast("取消分享")
    }

    override fun onError(uiError: UiError?) {
        showToast("分享失败")
    }

    override fun onWbShareSuccess() {
        showToast("分享成功")
    }


    override fun onWbShareCancel() {
        showToast("取消分享")
    }

    override fun onWbShareFail() {
        showToast("分享失败")
    }


    // tipDialog is built in initViews and shown after a successful praise or flower. currentPage
    // follows the selected pager image for the preview screen. loadedAll is set by showLoadMore
    // and stops further page requests.
    private var tipDialog: TipDialog? = null
    private var currentPage = 0
    private var loadedAll = false
    // The content view must be set before any synthetic view property is touched. initViews runs
    // before initListeners, so tipDialog and the presenter exist before any listener is attached.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cover_person_detail)
        StatusBarUtil.setTranslucentWithPadding(null, this, header_expand)
        initViews()
        initListeners()
    }

    private fun initViews() {
        // The new presenter is not stored here; mPresenter is filled only by setPresenter.
        CoverDetailPresenter(this@CoverPersonDetailActivity, api)
        tipDialog = TipDialog(this)
        tipDialog!!.setDismissable(true)
        makeHeaderSquare()
    }

    // Sets the header height to the screen width so the header is square; on a 1080 px wide screen
    // it becomes 1080 px tall.
    private fun makeHeaderSquare() {
        val layout = rl_header
        val layoutParams = layout.layoutParams
        layoutParams.height = UiUtils.getScreenWidth(this)
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
    }

    private fun initListeners() {
        header_expand.setNavigationOnClickListener {
            onBackPressed()
        }
        // Share goes through the presenter rather than opening the dialog directly.
        share.setOnClickListener {
            mPresenter.share()
        }

        pzv.setOnScrollListener(object : PullZoomView.OnPullZoomScrollListener() {
            override fun onScrollChanged(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY)
            }

            // Picks one of three toolbar styles from how far the header is pulled. With
            // maxProgress 200, progress 190 is above 180, so the bar turns opaque white with dark
            // icons and title. Progress 50 is below 100, so the bar is transparent with white
            // icons and alpha 1 - 50/200 = 0.75. Progress 120 falls to the last branch, which
            // repeats the opaque style. When both tests hold, the first one wins.
            override fun onPullProgress(progress: Int, maxProgress: Int) {
                super.onPullProgress(progress, maxProgress)
                if (progress > maxProgress - 20) {
                    header_expand.alpha = 1f
                    header_expand.setBackgroundColor(Color.WHITE)
                    header_expand.setNavigationIcon(R.drawable.navbar_return)
                    share.setImageResource(R.drawable.navbar_share)
                    tv_title.setTextColor(Color.parseColor("#333333"))
                    // statusBarColor exists only from Lollipop on, hence each version check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        val window = window
                        window.statusBarColor = Color.WHITE
                    }
                    StatusBarUtil.setMidStatusBarMode(this@CoverPersonDetailActivity)
                } else if (progress < maxProgress / 2) {
                    header_expand.setBackgroundColor(Color.TRANSPARENT)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        val window = window
                        window.statusBarColor = Color.TRANSPARENT
                    }
                    header_expand.setNavigationIcon(R.drawable.navbar_return_white)
                    share.setImageResource(R.drawable.navbar_share_white)
                    header_expand.alpha = 1 - (progress.toFloat() / maxProgress.toFloat())
                    StatusBarUtil.clearLightStatusBarMode(this@CoverPersonDetailActivity)
                    tv_title.setTextColor(Color.WHITE)
                } else {
                    header_expand.alpha = 1f
                    header_expand.setBackgroundColor(Color.WHITE)
                    header_expand.setNavigationIcon(R.drawable.navbar_return)
                    share.setImageResource(R.drawable.navbar_share)
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        val window = window
                        window.statusBarColor = Color.WHITE
                    }
                    tv_title.setTextColor(Color.parseColor("#333333"))
                    StatusBarUtil.setMidStatusBarMode(this@CoverPersonDetailActivity)
                }
            }

            override fun onOverScrolled(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                super.onOverScrolled(scrollX, scrollY, oldScrollX, oldScrollY)
            }
        })

        // The argument picks the action: 0 sends a praise and 1 sends flowers. onError2 later
        // reports the result with the same code.
        iv_cover_praise.setOnClickListener {
            mPresenter.sendPraiseOrFlower(0)
        }
        iv_cover_flower.setOnClickListener {
            mPresenter.sendPraiseOrFlower(1)
        }
        fragment_dynamic_detail_likes.setOnClickListener {
            mPresenter.openPraiseList()
        }
        // Returning false leaves the touch to the list, so it still scrolls; only a tap, not the
        // end of a scroll, also fires the likes click. A null event throws.
        val loveTapDetector = GestureDetector(this, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                fragment_dynamic_detail_likes.performClick()
                return true
            }
        })
        rlv_love_list.setOnTouchListener { v, event ->
            loveTapDetector.onTouchEvent(event!!)
            false
        }
        tv_cover_link.setOnClickListener {
            mPresenter.openCoverLink()
        }
        tv_load_more.setOnClickListener {
            // The button stays hidden until showLoadMore shows it again, which prevents a double
            // request for the same page.
            if (!loadedAll) {
                tv_load_more.visibility = View.GONE
                mPresenter.loadFlowers(false)
            }
        }
    }

    // Filled only in setPresenter; reading it earlier throws UninitializedPropertyAccessException.
    private lateinit var mPresenter: CoverContract.View2
    // When is_flower is set, the flower button is hidden, so this screen offers no second flower.
    // The praise icon only switches between its pressed and normal images.
    override fun showCover(bean: CoverPersonBean) {
        if (bean.is_flower) {
            iv_cover_flower.visibility = View.GONE
            iv_cover_flower.setImageResource(R.drawable.coverstory_home_icon_flower_pressed)
        } else {
            iv_cover_flower.setImageResource(R.drawable.coverstory_home_icon_flower_normal)
        }
        if (bean.is_praise) {
            iv_cover_praise.setImageResource(R.drawable.coverstory_home_icon_love_pressed)
        } else {
            iv_cover_praise.setImageResource(R.drawable.coverstory_home_icon_love_normal)
        }
        tv_cover_title.text = bean.title.toString()
        tv_title.text = bean.title.toString()
        tv_cover_time.text = bean.on_shelf_start_time.toString()
        item_cover_effect.text = bean.effect.toString()
        item_cover_flower.text = bean.flower.toString()
        item_cover_praise.text = bean.praise.toString()
        tv_cover_content.text = bean.content.toString()
        dynamic_detail_likes_dsc.text = bean.praise.toString() + "个赞"
        dynamic_detail_comment_title.text = "收到了" + bean.flower.toString() + "朵鲜花"
        // Each image URL goes in as both full image and thumbnail. The list is handed to the
        // preview screen when a pager image is tapped.
        val imageInfos = arrayListOf<NineImageInfo>()
        val detailImgs = bean.detailImgs
        val thumbImgs = bean.detailImgs
        if (detailImgs != null) {
            detailImgs.forEach {
                imageInfos.add(NineImageInfo(it, it))
            }
            if (thumbImgs != null && thumbImgs.size == detailImgs.size) {
                (0 until imageInfos.size).forEach {
                    imageInfos.get(it).thumbnailUrl = thumbImgs[it]
                }
            }
        }
        // A null detailImgs gives an empty pager. Tapping an image opens the preview at
        // currentPage with no transition animation.
        hvp_pager.adapter = ImagePagerAdapter(this, bean.detailImgs ?: arrayListOf()) {
            val intent = Intent(this@CoverPersonDetailActivity, ImagePreviewActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable("IMAGE_INFO", imageInfos)
            bundle.putInt("CURRENT_ITEM", currentPage)
            intent.putExtras(bundle)
            startActivity(intent)
            overridePendingTransition(0, 0)
        }
        hvp_pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Keeps currentPage in step with the pager and updates the counter; index 2 of 5
            // images fills the format with 3 and 5.
            override fun onPageSelected(position: Int) {
                currentPage = position
                tv_pager.text = String.format(getString(R.string.txt_preview_image_select), currentPage + 1, bean.detailImgs!!.size)
            }
        });
        // Sets the counter before any swipe; with no images it is filled with 1 and 0.
        tv_pager.text = String.format(getString(R.string.txt_preview_image_select), currentPage + 1, bean.detailImgs?.size ?: 0)
    }

    // Stores the presenter and passes it the launching intent through accept.
    override fun setPresenter(t: CoverContract.View2) {
        this.mPresenter = t
        val intent = getIntent()
        mPresenter.accept(intent)
    }

    // Codes 0 and 1 arrive after a praise or flower send and are shown as success. Counts are
    // shown as the presenter's cover count plus one, without changing the bean: a praise count of
    // 12 shows 13 and 13个赞. getCover must not return null here.
    override fun onError2(code: Int, message: String) {
        when (code) {
            0 -> {
                tipDialog!!.setIconAndMessage(R.drawable.coverstory_home_icon_love_pressed, "感谢您宝贵的一票")
                tipDialog!!.show()
                item_cover_praise.text = (mPresenter.getCover()!!.praise + 1).toString()
                dynamic_detail_likes_dsc.text = (mPresenter.getCover()!!.praise + 1).toString() + "个赞"
                iv_cover_praise.setImageResource(R.drawable.coverstory_home_icon_love_pressed)
            }
            1 -> {
                tipDialog!!.setIconAndMessage(R.drawable.coverstory_home_icon_flower_pressed, "送鲜花成功,感谢您的支持")
                tipDialog!!.show()
                item_cover_flower.text = (mPresenter.getCover()!!.flower + 1).toString()
                dynamic_detail_comment_title.text = "收到了" + (mPresenter.getCover()!!.flower + 1).toString() + "朵鲜花"
                // Asks for the flower list again with true, while the load-more button passes
                // false.
                mPresenter.loadFlowers(true)
                iv_cover_flower.setImageResource(R.drawable.coverstory_home_icon_flower_pressed)
                // Hiding the button matches showCover, which hides it once is_flower is set.
                iv_cover_flower.visibility = View.GONE
            }
        }
    }

    // Only code 0 is passed to the base class error handling; other codes are ignored.
    override fun onResponse2(code: Int, resp: Resp<*>?) {
        if (code == 0) {
            handleApiError(resp)
        }
    }

    override fun setAdapters(mLoveAdapter: RecyclerView.Adapter<*>, mFlowerAdapter: RecyclerView.Adapter<*>) {
        rlv_love_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rlv_love_list.adapter = mLoveAdapter
        // The flower list sits inside the pull-zoom scroll view. With nested scrolling off,
        // scrolling is left to that outer view.
        rlv_flower_list.isNestedScrollingEnabled = false
        rlv_flower_list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rlv_flower_list.adapter = mFlowerAdapter
    }

    // Shows the button again after a request and records whether pages remain. The click listener
    // reads loadedAll and skips requests once everything has loaded.
    override fun showLoadMore(allLoaded: Boolean) {
        tv_load_more.visibility = View.VISIBLE
        loadedAll = allLoaded
        if (allLoaded) {
            tv_load_more.text = "已加载全部"
        } else {
            tv_load_more.text = "点击加载更多"
        }
    }

    private var shareHandler: WbShareHandler? = null

    // Builds a bottom dialog whose width is 92% of the display; 1080 px gives 993 px. Each share
    // button dismisses the dialog at once. The image-based shares then finish later, when Glide
    // delivers the bitmap.
    override fun showShareDialog(shareTargetURL: String,title:String,content:String,imgUrl:String) {

        val activity = this

        val dialog = Dialog(activity, R.style.BottomDialog)
        val contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_event_share, null)
        dialog.setContentView(contentView)
        val dialogWindow = dialog.window
        val m = windowManager
        val d = m.defaultDisplay // 获取屏幕宽、高
        val p = dialogWindow.attributes
        // 设置宽度
        p.width = (d.width * 0.92).toInt()
        dialogWindow.attributes = p

        contentView.findViewById<View>(R.id.share_wechat).setOnClickListener {
            // The bitmap is loaded first because shareByScene takes a Bitmap; a null bitmap
            // throws. This button and the moments button use swapped pairs of scene numbers, one
            // passed to shareByScene and one stored in WXEntryActivity.scene.
            Glide.with(this).load(imgUrl)
                    .asBitmap()
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(bitmap: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                            ShareHelper(applicationContext, null)
                                    .shareByScene(
                                            1,
                                            shareTargetURL, title,content,bitmap!!)
                            WXEntryActivity.scene = 0
                        }
                    })
            dialog.dismiss()
        }

        contentView.findViewById<View>(R.id.share_moment).setOnClickListener {
            Glide.with(this).load(imgUrl)
                    .asBitmap()
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(bitmap: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                            ShareHelper(applicationContext, null)
                                    .shareByScene(
                                            0,
                                            shareTargetURL, title,content,bitmap!!)
                            WXEntryActivity.scene = 1
                        }
                    })
            dialog.dismiss()
        }

        contentView.findViewById<View>(R.id.share_qq).setOnClickListener {
            // The activity is passed as the second argument, and it implements IUiListener, whose
            // toasts are defined above.
            ShareHelper(this@CoverPersonDetailActivity,this).shareToQQ(shareTargetURL, title,content,imgUrl)
            dialog.dismiss()
        }

        contentView.findViewById<View>(R.id.share_sina).setOnClickListener {
            // A new WbShareHandler is made and registered on each tap and kept in shareHandler,
            // which the Glide callback reads. The image is scaled to 100 x 100 before it goes to
            // shareToWeibo, and the title is passed again as the last argument.
            shareHandler = WbShareHandler(this)
            shareHandler!!.registerApp()

            Glide.with(this).load(imgUrl)
                    .asBitmap()
                    .override(100, 100)
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(bitmap: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                            ShareHelper(this@CoverPersonDetailActivity, null)
                                    .shareToWeibo(shareHandler!!,shareTargetURL, title,content,bitmap!!,title)
                        }
                    })
            dialog.dismiss()
        }

        contentView.findViewById<View>(R.id.share_cancel).setOnClickListener {
            dialog.dismiss()
        }

        // Gravity, cancel-on-outside-tap and the window animation are all set before show, so the
        // dialog opens anchored at the bottom.
        dialog.window.setGravity(Gravity.BOTTOM)
        dialog.setCanceledOnTouchOutside(true)
        dialog.window.setWindowAnimations(R.style.BottomDialog_Animation)
        dialog.show()

    }

    // Opens the cover link in WebViewActivity. The title goes in twice under different keys, along
    // with the content, the share image and type 1.
    override fun openCoverLink(bean: CoverPersonBean) {
        startActivity(Intent(this, WebViewActivity::class.java)
                .putExtra("web_title", bean.title).putExtra("url_data", bean.link)
                .putExtra("abstract_content",bean.content)
                .putExtra("cover_item",bean.share_img)
                .putExtra("title",bean.title)
                .putExtra("type",1))
    }

    // Opens the praise list, passing the cover id under first_value.
    override fun openPraiseList(coverId: Int) {
        startActivity(Intent(this, CoverPraiseActivity::class.java)
                .putExtra("first_value", coverId))
    }

    override fun onWarning(code: Int, message: String) {
    }
}
