/*
 * Screen that shows the user's equipment items as a swipeable banner above a horizontal list, and
 * shares the current banner card as an image. The EquipmentPresenterImpl created in initViews is
 * attached through setPresenter. The overridden contract methods (showItems, bindAdapter,
 * loadBackground, showTitle, showBannerPage, scrollListTo) are how that presenter updates the
 * screen, while banner swipes go back to it through selectItem. The share button opens a bottom
 * dialog; each target copies the current page's cd_view into a bitmap and sends it to WeChat,
 * Weibo or QQ (QQ through a PNG written to external storage). The SDK callbacks here turn results
 * into toasts, and Weibo results arrive through onNewIntent via the saved shareHandler.
 */
package com.alrevo.run.ui.activity

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.SystemClock
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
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
import com.alrevo.run.callback.EquipmentListContract
import com.alrevo.run.model.EquipmentItemList
import com.alrevo.run.model.Resp
import com.alrevo.run.presenter.EquipmentPresenterImpl
import com.alrevo.run.util.FileUtils
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.widget.CircleImageView
import com.alrevo.run.widget.LabelsView
import com.alrevo.run.widget.banner.BannerHolder
import com.alrevo.run.widget.banner.EquipmentBannerView
import jp.wasabeef.glide.transformations.BlurTransformation
import kotlinx.android.synthetic.main.activity_equipment_item.*
import java.io.File
import java.io.FileOutputStream

/**
 * Implements EquipmentListContract.Presenter, whose methods the object held in presenter (typed
 * View2) calls. Also receives QQ results as IUiListener and Weibo results as WbShareCallback.
 */
class EquipmentItemActivity : BaseActivity(),  WbShareCallback, IUiListener, EquipmentListContract.Presenter {
    private lateinit var maskView: ImageView
    /**
     * Assigned only in setPresenter; any read before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter: EquipmentListContract.View2
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var bannerView: EquipmentBannerView<EquipmentItemList>
    /**
     * Set when a Weibo share starts and kept so onNewIntent can hand the returning result to it.
     */
    private var shareHandler: WbShareHandler? = null
    /**
     * Set together with pendingPosition when scrollToItem targets an item beyond the last visible
     * child.
     */
    private var scrollPending = false
    private var pendingPosition = 0

    override fun showTitle(title: String) {
        txt_title.text = title
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before anything touches the synthetic view properties such as
        // iv_mask.
        setContentView(R.layout.activity_equipment_item)
        StatusBarUtil.setTranslucentWithPadding(null, this@EquipmentItemActivity, iv_mask)
        setupToolbar()
        // initViews assigns bannerView and obtains presenter, both lateinit, so it has to run
        // before bindListeners uses them.
        initViews()
        bindListeners()
    }

    private fun bindListeners() {
        bannerView.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Each newly selected banner page is reported to the presenter by its index.
            override fun onPageSelected(position: Int) {
                presenter.selectItem(position)
            }
        })
        tv_option.setOnClickListener{
            // Sharing is offered only once the presenter reports a selection; an exception while
            // building the dialog (for example from the adapter cast) ends in the failure toast
            // instead of a crash.
            if(presenter.hasSelection())
                try{
                    showShareDialog()
                }catch (e:Exception){
                    showToast("分享失败")
                }
            else{
                showMessageToast("您暂未获得运动装备，不可分享")
            }
        }

    }


    private fun initViews() {
        maskView = findViewById(R.id.iv_mask)
        // The new presenter is not stored here; the refresh call below works only if its
        // construction has already led to setPresenter on this activity.
        EquipmentPresenterImpl(this, api)
        toolbar.setNavigationIcon(R.drawable.navbar_return_white)
        tv_option.setBackgroundResource(R.drawable.navbar_share_white)
        bannerView = findViewById(R.id.banner_equipment_item)
        txt_title.setTextColor(Color.parseColor("#ffffff"))
        presenter.refresh()
    }

    override fun showBannerPage(position: Int) {
        bannerView.viewPager.currentItem = position
    }

    override fun scrollListTo(position: Int) {
        val rlvEquipmentList = rlv_equipment_item_list
        scrollToItem(rlvEquipmentList, position)
    }

    /**
     * Each call builds a new horizontal layout manager and replaces the list's adapter.
     */
    override fun bindAdapter(adpter: RecyclerView.Adapter<*>) {
        layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rlv_equipment_item_list.layoutManager = layoutManager
        rlv_equipment_item_list.adapter = adpter
    }

    /**
     * The factory captures the same list, so every banner holder it creates receives that list's
     * size.
     */
    override fun showItems(mList: List<EquipmentItemList>) {
        //设置数据
        bannerView.setData(mList, BannerHolderFactory(mList))
    }

    override fun setPresenter(t: EquipmentListContract.View2) {
        this.presenter = t
        // Passes the launch intent to the presenter at the moment it is attached.
        presenter.accept(intent)
    }
    /**
     * Both ignore code and message and only change the progress display.
     */
    override fun onError2(code: Int, message: String) {
        showProgress(true, true)
    }

    override fun onWarning(code: Int, message: String) {
        showProgress(false, false)
    }


    /**
     * 滑动到指定位置的item
     */
    private fun scrollToItem(recycler: RecyclerView, position: Int) {
        // The layout positions of the first and last attached children bound the visible range,
        // and the three branches below choose a scroll method from it.
        val firstPosition = recycler.getChildLayoutPosition(recycler.getChildAt(0))
        val lastPosition = recycler.getChildLayoutPosition(recycler.getChildAt(recycler.childCount - 1))
        if (position < firstPosition) { // 第一种可能:跳转位置在第一个可见位置之前
            recycler.smoothScrollToPosition(position)
        } else if (position <= lastPosition) { //第二种可能:跳转位置在第一个可见位置之后
            // Example: with children at positions 3 to 7, position 5 gives target 2, and scrolling
            // by that child's left offset brings it flush to the start edge.
            // smoothScrollToPosition would not move an item that is already visible.
            val target = position - firstPosition
            if (target >= 0 && target < recycler.childCount) {
                recycler.smoothScrollBy(recycler.getChildAt(target).left, 0)
            }
        } else { // 第三种可能:跳转位置在最后可见项之后
            // The list scrolls until the item comes into view, and the target is recorded in the
            // pending fields.
            recycler.smoothScrollToPosition(position)
            pendingPosition = position
            scrollPending = true
        }
    }

    /**
     * 显示分享对话框
     */
    private fun showShareDialog(){
        // Unchecked cast. Each button reads getmCurrentView when it is clicked, so the captured
        // image is the page shown at tap time.
        val pagerAdapter = bannerView.viewPager.adapter as EquipmentBannerView.MZPagerAdapter<String>
        val dialog = Dialog(this, R.style.BottomDialog)
        val inflate = LayoutInflater.from(this).inflate(R.layout.dialog_event_share, null)
        dialog.setContentView(inflate)
        val dialogWindow = dialog.window
        val d = windowManager.defaultDisplay
        //设置宽度
        val p = dialogWindow!!.attributes
        // The dialog takes 92% of the display width; for example, 1080 px becomes 993 px after
        // truncation.
        p.width = (d.width * 0.92).toInt()
        dialogWindow.attributes = p
        inflate.findViewById<View>(R.id.share_wechat).setOnClickListener {
            val mCapture = pagerAdapter.getmCurrentView().findViewById<View>(R.id.cd_view)
            shareToWeChat(mCapture, 0)
            dialog.dismiss()
        }
        inflate.findViewById<View>(R.id.share_moment).setOnClickListener { v: View ->
            val mCapture = pagerAdapter.getmCurrentView().findViewById<View>(R.id.cd_view)
            shareToWeChat(mCapture, 1)
            dialog.dismiss()
        }
        inflate.findViewById<View>(R.id.share_qq).setOnClickListener { v: View ->
            val mCapture = pagerAdapter.getmCurrentView().findViewById<View>(R.id.cd_view)
            shareToQq(mCapture)
            dialog.dismiss()
        }
        inflate.findViewById<View>(R.id.share_sina).setOnClickListener {
            // The handler is registered before sharing so that the result arriving through
            // onNewIntent has a receiver.
            shareHandler = WbShareHandler(this@EquipmentItemActivity)
            shareHandler!!.registerApp()
            val mCapture = pagerAdapter.getmCurrentView().findViewById<View>(R.id.cd_view)
            shareToWeibo(mCapture)
            dialog.dismiss()
        }
        // DismissClickListener closes the dialog without sharing.
        inflate.findViewById<View>(R.id.tv_cancel).setOnClickListener(DismissClickListener(dialog))

        //设置dialog的位置在底部
        dialogWindow.setGravity(Gravity.BOTTOM)
        //设置点击外围取消
        dialog.setCanceledOnTouchOutside(true)
        dialogWindow.setWindowAnimations(R.style.BottomDialog_Animation)
        dialog.show()
    }

    /**
     * 加载模糊处理后的背景图
     */
    override fun loadBackground(url: String) {
        // Loads the image at url through a glide-transformations blur into the mask view that
        // onCreate padded for the translucent status bar.
        Glide.with(this)
                .load(url)
                .bitmapTransform(BlurTransformation(this, 1, 15))
                .into(iv_mask)
    }

    /**
     * ------------------------分享到其他平台的回调-----------------------------------
     */
    /** 分享到QQ的回调  */
    override fun onComplete(o: Any?) {
        // The QQ SDK calls this through the listener passed to shareToQQ.
        showToast("分享成功")
    }

    /**
     * 回调错误
     */
    override fun onError(uiError: UiError?) {
        showToast("分享失败")
    }

    /** 分享到微博的回调  */
    override fun onWbShareSuccess() {
        showToast("分享成功")
    }

    /** 分享到微博的回调  */
    override fun onWbShareFail() {
        showToast("分享失败")
    }

    override fun onWbShareCancel() {
        showToast("取消分享")
    }

    /**
     * 取消分享
     */
    override fun onCancel() {
        showToast("取消分享")
    }
    /**
     * ---------------------分享到其他平台-----------------------
     */
    /**
     * 分享到微信
     */
    private fun shareToWeChat(mCapture: View?, flag: Int) {
        // The drawing cache is enabled only long enough to copy it with createBitmap, so the copy
        // stays usable after the cache is released on the next line.
        mCapture?.isDrawingCacheEnabled = true
        val bitmap = Bitmap.createBitmap(mCapture?.drawingCache)
        mCapture?.isDrawingCacheEnabled = false
        // The 150x200 scaled copy becomes the message thumbData bytes, while the full capture goes
        // into WXImageObject.
        val thumb = Bitmap.createScaledBitmap(bitmap, 150, 200, true)
        val wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        if (!wxapi.isWXAppInstalled) {
            showToast("你还没有安装微信！")
        } else {
            val imageObject = WXImageObject(bitmap)
            val msg = WXMediaMessage()
            msg.mediaObject = imageObject
            msg.thumbData = FileUtils.bitmapToBytes(thumb)
            val req = SendMessageToWX.Req()
            // The current time in milliseconds labels the request.
            req.transaction = System.currentTimeMillis().toString() + ""
            req.message = msg
            // A flag of 0 sends to a chat session and any other value posts to the timeline; the
            // moment button passes 1.
            req.scene = if (flag == 0)
                SendMessageToWX.Req.WXSceneSession
            else
                SendMessageToWX.Req.WXSceneTimeline
            wxapi.sendReq(req)
        }
        // Both bitmaps are recycled whether or not WeChat is installed.
        recycleBitmap(thumb)
        recycleBitmap(bitmap)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Forwards the returning intent to the Weibo handler so the WbShareCallback methods here
        // fire. This requires a Weibo share to have set shareHandler first, since the !! throws
        // when it is null.
        shareHandler!!.doResultIntent(intent, this)
    }

    /**
     * 分享到微博
     */
    private fun shareToWeibo(mCapture: View?) {
        val flag = isWeiboInstalled(this)
        if (!flag) {
            showToast("你还没有安装微博！")
        } else {
            mCapture?.isDrawingCacheEnabled = true
            val bmp = Bitmap.createBitmap(mCapture?.drawingCache)
            mCapture?.isDrawingCacheEnabled = false
            shareHandler = WbShareHandler(this@EquipmentItemActivity)
            shareHandler!!.registerApp()
            val weiboMessage = WeiboMultiMessage()
            val imageObject = ImageObject()
            imageObject.description = "乐跑乐跑，健康加码!"
            var thumbBmp: Bitmap? = null
            // 图片超过2MB时按比例缩小
            if (bmp.byteCount > 2 * 1024 * 1024) {
                // Dividing both sides by sqrt(byteCount / 2 MiB) shrinks the area, and with it the
                // byte count, to about 2 MiB. For example, a 1080x1920 ARGB_8888 capture of
                // 8,294,400 bytes gives a factor of about 1.989, which yields a 543x965 bitmap of
                // 2,095,980 bytes.
                thumbBmp = Bitmap.createScaledBitmap(
                        bmp, (bmp.width / Math.sqrt(1.0 * bmp.byteCount / (2 * 1024 * 1024))).toInt(),
                        (bmp.height / Math.sqrt(1.0 * bmp.byteCount / (2 * 1024 * 1024))).toInt(), true)
                imageObject.setImageObject(thumbBmp)
            } else {
                // thumbBmp is the same object as bmp here, so the second recycleBitmap below finds
                // it already recycled and does nothing.
                thumbBmp = bmp
                imageObject.setImageObject(bmp)
            }
            weiboMessage.mediaObject = imageObject
            shareHandler?.shareMessage(weiboMessage, false)
            recycleBitmap(bmp)
            recycleBitmap(thumbBmp)
        }

    }

    /**
     * 是否安装了微博客户端
     */
    private fun isWeiboInstalled(context: Context): Boolean {
        // Scans every installed package for the Weibo package name and returns false when the list
        // is null.
        val installedPackages = context.packageManager
                .getInstalledPackages(0)
        return installedPackages != null && installedPackages.any { it.packageName == "com.sina.weibo" }

    }

    /**
     * 分享到QQ，先把截图保存到本地
     */
    private fun shareToQq(mCapture: View?) {
        val fileName: String? = "/equipment"
        var name: String? = fileName
        // The name is non-empty, so the timestamp fallback is skipped and the file becomes
        // equipment.png under the external storage root.
        if (TextUtils.isEmpty(name)) {
            name = SystemClock.currentThreadTimeMillis().toString() + ".png"
        }
        // The PNG must exist before shareToQQ because imageLocalUrl points at this same path;
        // passing false suppresses the save toast.
        saveBitmapToFile(mCapture, Environment.getExternalStorageDirectory()
                .absolutePath + "/" + name + ".png", false)
        val mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this)
        val params = Bundle()
        params.putString("imageLocalUrl", Environment.getExternalStorageDirectory()
                .absolutePath + "/" + name + ".png")
        params.putString("appName", "乐跑")
        params.putInt("req_type", 5)
        params.putString("title", " ")
        params.putString("summary", "乐跑乐跑，健康加码!")
        params.putString("targetUrl", "http://app.example/res/download/index.html")
        // The result comes back to this activity through onComplete, onError or onCancel.
        mTencent.shareToQQ(this, params, this@EquipmentItemActivity)
    }

    /**
     * 把截图保存为PNG文件并通知媒体库
     */
    private fun saveBitmapToFile(mCapture: View?, path: String, isShowUrl: Boolean) {
        mCapture?.isDrawingCacheEnabled = true
        val bitmap = Bitmap.createBitmap(mCapture?.drawingCache)
        mCapture?.isDrawingCacheEnabled = false
        val file = File(path)
        // Any existing file at the path is removed first so the new capture replaces it.
        if (file.exists()) {
            file.delete()
        }
        FileOutputStream(file).use { out ->
            if (bitmap != null) {
                // PNG is lossless, so Android ignores the quality value of 90.
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)
                out.flush()
                out.close()
                if (isShowUrl) {
                    showToast("保存至本地成功")
                }
                // The media scanner broadcast makes the new file visible to gallery apps.
                sendBroadcast(Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE").setData(Uri.fromFile(file)))
            }
        }
        recycleBitmap(bitmap)
    }


    private fun recycleBitmap(bitmap: Bitmap?) {
        // Null and already-recycled bitmaps are skipped, so calling this twice on one bitmap is
        // harmless; every actual recycle is followed by a garbage-collection request.
        if (bitmap != null && !bitmap.isRecycled) {
            bitmap.recycle()
            System.gc()
        }
    }

    override fun onResponse2(code: Int, resp: Resp<*>?) {
    }

    /**
     * One holder serves each banner page. createView inflates the layout and caches its child
     * views in lateinit fields, which bindView then fills, so bindView must run after createView
     * on the same instance.
     */
    class EquipmentBannerHolder constructor(private val size: Int) : BannerHolder<EquipmentItemList> {
        private lateinit var civAvatar: CircleImageView
        private lateinit var ivCover: ImageView
        private lateinit var tvEquipmentName: TextView
        private lateinit var tvEquipmentUsername: TextView
        private lateinit var tvEquipmentDesc: TextView
        private lateinit var labelsView: LabelsView
        private lateinit var tvEquipmentTime: TextView

        override fun createView(context: Context): View {
            val inflate = LayoutInflater.from(context).inflate(R.layout.layout_equipment_banner, null)
            ivCover = inflate.findViewById(R.id.iv_cover)
            civAvatar = inflate.findViewById(R.id.civ_avatar)
            tvEquipmentUsername = inflate.findViewById(R.id.tv_equipment_username)
            tvEquipmentName = inflate.findViewById(R.id.tv_equipment_name)
            tvEquipmentDesc = inflate.findViewById(R.id.tv_equipment_desc)
            labelsView = inflate.findViewById(R.id.lb_equipment_label)
            tvEquipmentTime = inflate.findViewById(R.id.tv_equipment_time)
            return inflate
        }

        override fun bindView(context: Context, position: Int, data: EquipmentItemList?) {

            // The avatar and nick name come from the stored user, not the item, so every page
            // shows the same owner.
            Glide.with(context)
                    .load(PreferenceManager.getUser().avatar)
                    .asBitmap()
                    .into(civAvatar)
            // bright decides between the coloured and grey cover and between the acquisition time
            // and the not-obtained text; null data throws at the !!.
            if (data!!.bright){
                Glide.with(context)
                        .load(data.image_bright)
                        .into(ivCover)
            }else{
                Glide.with(context)
                        .load(data.image_grey)
                        .into(ivCover)
            }
            // The labels are copied into a new ArrayList before being handed to labelsView.
            val mList = ArrayList<String>()
            for(label in data.labels_arry){
                mList.add(label)
            }
            tvEquipmentUsername.text = PreferenceManager.getUser().nick_name
            tvEquipmentName.text = data.name
            tvEquipmentDesc.text = data.dsc
            if (data.bright){
                tvEquipmentTime.text = "获得时间：${data.created_at}"
            }else{
                tvEquipmentTime.text = "未获得"
            }
            labelsView.setLabels(mList, true)
        }
    }
}
