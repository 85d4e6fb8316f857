/*
 * Loads one event's sign-up details through an injected presenter and fills one of three state
 * panels from the response's activityState, then the product, team, recipient and shipping
 * sections. For result certificates, a response with no resultImage makes the presenter fetch one,
 * and the URL comes back through showCompetitionAction; otherwise the URL in the response is used
 * at once. Sharing goes through a bottom dialog to WeChat chat, WeChat moments, QQ or Weibo. Each
 * target first looks for the image under Constant.BASE_DIR, named by the URL's last path segment;
 * if it is not there, downloadImage fetches it on a worker thread and resumes the same target by
 * its shareType code. SDK results return through onActivityResult for QQ and onNewIntent for
 * Weibo, and end in toasts.
 */
package com.alrevo.run.mine.activity

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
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
import com.alrevo.run.MainIndexActivity
import com.alrevo.run.R
import com.alrevo.run.WebViewActivity
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.mine.activity.component.EventDetailsActivityComponentImpl
import com.alrevo.run.mine.activity.factory.CompetitionModule
import com.alrevo.run.mine.contract.CompetitionContract
import com.alrevo.run.mine.model.http.CompetationEventDetails
import com.alrevo.run.mine.model.http.NineImageInfo
import com.alrevo.run.mine.presenter.CompetitionEventPresenter
import com.alrevo.run.mine.view.adapter.MaterialsAdapter
import com.alrevo.run.model.Resp
import com.alrevo.run.util.BitmapUtil
import com.alrevo.run.util.Constant
import com.alrevo.run.util.DateUtils
import com.alrevo.run.util.ImageUtils
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.util.UiUtils
import com.alrevo.run.widget.GridSpacingItemDecoration
import kotlinx.android.synthetic.main.activity_event_details.*
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * Acts at once as the contract's view, the QQ IUiListener and the Weibo WbShareCallback, so both
 * share SDKs report straight back to this screen's toast methods.
 */
class EventDetailsActivity : BaseActivity(), WbShareCallback,
        CompetitionContract.View2, IUiListener {
    /**
     * Zero stands for "no id arrived in the intent", and onCreate treats it as an error.
     */
    private var eventId: Int = 0
    private var activityTitle: String = ""
    /**
     * Filled by the component's inject call in onCreate, and also reachable through setPresenter;
     * being lateinit, it must be set before loadSignCard reads it.
     */
    lateinit var mPresenter: CompetitionEventPresenter

    lateinit var materialAdapter: MaterialsAdapter
    /**
     * Created only when the Weibo option is tapped, so shareToWeibo depends on that click having
     * run first, also on the post-download path.
     */
    lateinit var mWbShareHandler: WbShareHandler


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_details)
        setupToolbar()
        StatusBarUtil.setLightStatusBarMode(this)
        // Injection has to come before mPresenter.loadSignCard at the end of this method, because
        // reading the lateinit presenter earlier would throw.
        EventDetailsActivityComponentImpl.builder()
                .competitionModule(CompetitionModule(this))
                .build()
                .inject(this)
        if (intent.hasExtra("title")) {
            activityTitle = intent.getStringExtra("title")
        }
        if (intent.hasExtra("event_id")) {
            eventId = intent.getIntExtra("event_id", 0)
        }
        // A missing or zero id shows an error toast and finishes the screen from the toast's
        // callback.
        if (eventId == 0) {
            showToast("赛事信息错误") {
                finish()
            }
        }
        setTitleText(activityTitle)


        //初始化物料adapter
        activity_event_details_materials.layoutManager = GridLayoutManager(this, 4)
        materialAdapter = MaterialsAdapter(this)
        // The column count 4 matches the GridLayoutManager span above, and 8 is the spacing handed
        // to GridSpacingItemDecoration.
        activity_event_details_materials.addItemDecoration(GridSpacingItemDecoration(8, 4))
        activity_event_details_materials.adapter = materialAdapter

        //获取赛事详情
        mPresenter.loadSignCard(eventId)
    }


    override fun setPresenter(presenter: CompetitionContract.Presenter) {

        // The cast ties this view to CompetitionEventPresenter, so any other Presenter
        // implementation would fail here with ClassCastException.
        this.mPresenter = presenter as CompetitionEventPresenter
    }

    /**
     * Called by the presenter with the loaded details; all rendering happens in bindEventDetails.
     */
    override fun showCompetitionDetails(body: CompetationEventDetails) {
        bindEventDetails(body)
    }

    @SuppressLint("SetTextI18n")
    private fun bindEventDetails(body: CompetationEventDetails) {
        // Exactly one state branch runs: 0 shows the countdown panel, 1 the in-progress texts and
        // 2 the ended texts. Any other value leaves every state panel at its layout default, and
        // only the common sections after this when are filled.
        when (body.activityState) {
            0 -> {
                activity_event_details_unstart_container.visibility = View.VISIBLE
                // The gap to the start is split into days, then leftover hours, then leftover
                // minutes. For example, 93,780,000 ms gives d = 1 (86,400,000), a remainder of
                // 7,380,000 gives h = 2 (7,200,000), and 180,000 gives m = 3, shown as "1", "02",
                // "03".
                val thatTime = DateUtils.parseDateTime(body.activityStartTimeV2)
                val currentTime = System.currentTimeMillis()
                val unstartTime = thatTime - currentTime
                val d = TimeUnit.MILLISECONDS.toDays(unstartTime)
                val h = TimeUnit.MILLISECONDS.toHours(unstartTime - TimeUnit.DAYS.toMillis(d))
                val m = TimeUnit.MILLISECONDS.toMinutes(unstartTime - TimeUnit.DAYS.toMillis(d) - TimeUnit.HOURS.toMillis(h))
                activity_event_details_unstart_day.text = d.toString()
                activity_event_details_unstart_hour.text = String.format("%02d", h)
                activity_event_details_unstart_min.text = String.format("%02d", m)
                activity_event_details_unstart_name.text = body.activityItemName
                activity_event_details_unstart_username.text = body.userName
                // Sex 0 is labelled male and any other value female.
                if (body.sex == 0)
                    activity_event_details_unstart_sex.text = "男"
                else activity_event_details_unstart_sex.text = "女"
                activity_event_details_unstart_phone.text = body.phone
                activity_event_details_unstart_way.text = body.signup_way
                activity_event_details_unstart_time.text = body.activityStartTimeV2
            }

            1 -> {
                // In state 1 an empty scoreStr means the user has not finished yet, so the run
                // prompt shows. A score switches to the finished panel with its certificate and
                // share buttons.
                if (TextUtils.isEmpty(body.scoreStr)) {
                    activity_event_details_process_container.visibility = View.VISIBLE
                    Glide.with(this)
                            .load(body.medalImage)
                            .placeholder(R.drawable.event_medal_default)
                            .into(activity_event_details_process_img)
                    activity_event_details_process_name.text = body.activityItemName
                    activity_event_details_process_desc.text = "赛事进行中，只要一次性完成${body.numStr}KM跑步即可完赛"
                    activity_event_details_process_time.text = "${body.activityStartTime}-${body.activityEndTime}"
                    activity_event_details_to_run_container.visibility = View.VISIBLE
                    activity_event_details_to_run.visibility = View.VISIBLE
                    activity_event_details_to_score.visibility = View.GONE
                    // Returns to MainIndexActivity with CLEAR_TOP, which removes the screens above
                    // it. It then broadcasts index_action with index_postion 2 so the index can
                    // switch tab, and closes this screen.
                    activity_event_details_to_run.setOnClickListener {
                        val indexIntent = Intent(this@EventDetailsActivity, MainIndexActivity::class.java)
                        indexIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                        startActivity(indexIntent)
                        sendBroadcast(Intent("index_action").putExtra("index_postion", 2))
                        this@EventDetailsActivity.finish()
                    }
                } else {
                    activity_event_details_end_container.visibility = View.VISIBLE
                    Glide.with(this)
                            .load(body.medalImage)
                            .placeholder(R.drawable.event_medal_default)
                            .into(activity_event_details_end_img)
                    activity_event_details_end_unfinished.visibility = View.GONE
                    activity_event_details_end_finished.visibility = View.VISIBLE
                    activity_event_details_end_finished_name.text = body.activityItemName
                    activity_event_details_end_finished_score.text = body.scoreStr
                    activity_event_details_end_finished_time.text = "${body.finishTime} 完赛"
                    activity_event_details_to_run_container.visibility = View.VISIBLE
                    activity_event_details_to_run.visibility = View.GONE
                    activity_event_details_to_score.visibility = View.VISIBLE
                    // With no resultImage, the presenter fetches it as action 0 and is handed the
                    // button, because showCompetitionAction needs a view to give the preview its
                    // start bounds. With an image, the preview opens at once.
                    activity_event_details_to_score_certify.setOnClickListener {
                        if (TextUtils.isEmpty(body.resultImage)) {
                            mPresenter.loadEventResult(body.activityId, 0, activity_event_details_to_score_certify)
                        } else {
                            showImagePreview(body.resultImage, activity_event_details_to_score_certify)
                        }
                    }
                    // Action 1 carries no view because sharing needs none; the fetched URL reaches
                    // showShareDialog through showCompetitionAction.
                    activity_event_details_to_score_share.setOnClickListener {
                        if (TextUtils.isEmpty(body.resultImage)) {
                            mPresenter.loadEventResult(body.activityId, 1, null)
                        } else {
                            showShareDialog(body.resultImage)
                        }
                    }
                }

                activity_event_details_to_score_divider.visibility = View.VISIBLE
                activity_event_details_score_rank_container.visibility = View.VISIBLE
                activity_event_details_score_rank.visibility = View.VISIBLE

                activity_event_details_score_rank.text = "赛事尚未结束，请查看榜单排名"
                activity_event_details_score_rank.setOnClickListener {
                    // The token is added with "?" when the URL has no query yet and with "&"
                    // otherwise. For example, "rank" becomes "rank?token=T" and "rank?id=5"
                    // becomes "rank?id=5&token=T". Every web link in this screen uses the same
                    // rule.
                    val toWeb = if (body.rankUrl.indexOf("?") == -1) {
                        "${body.rankUrl}?token=${PreferenceManager.getUserToken()}"
                    } else "${body.rankUrl}&token=${PreferenceManager.getUserToken()}"
                    startActivity(Intent(this@EventDetailsActivity, WebViewActivity::class.java)
                            .putExtra("url_data", toWeb)
                            .putExtra("web_title", body.activityName)
                            .putExtra("is_share", false))
                }
            }

            2 -> {
                activity_event_details_end_container.visibility = View.VISIBLE
                // Unlike state 1, no placeholder drawable is set for the medal here.
                Glide.with(this).load(body.medalImage).into(activity_event_details_end_img)
                // In state 2 an empty scoreStr means the event ended without a finish, so the run
                // container and its divider are hidden completely.
                if (TextUtils.isEmpty(body.scoreStr)) {
                    activity_event_details_end_unfinished.visibility = View.VISIBLE
                    activity_event_details_end_finished.visibility = View.GONE
                    activity_event_details_end_unfinished_name.text = body.activityItemName
                    activity_event_details_to_run_container.visibility = View.GONE
                    activity_event_details_to_score_divider.visibility = View.GONE
                } else {
                    activity_event_details_end_unfinished.visibility = View.GONE
                    activity_event_details_end_finished.visibility = View.VISIBLE
                    activity_event_details_end_finished_name.text = body.activityItemName
                    activity_event_details_end_finished_score.text = body.scoreStr
                    activity_event_details_end_finished_time.text = "${body.finishTime} 完赛"
                    activity_event_details_to_run_container.visibility = View.VISIBLE
                    activity_event_details_to_run.visibility = View.GONE
                    activity_event_details_to_score.visibility = View.VISIBLE
                    activity_event_details_to_score_certify.setOnClickListener {
                        if (TextUtils.isEmpty(body.resultImage)) {
                            mPresenter.loadEventResult(body.activityId, 0, activity_event_details_to_score_certify)
                        } else {
                            showImagePreview(body.resultImage, activity_event_details_to_score_certify)
                        }
                    }
                    activity_event_details_to_score_share.setOnClickListener {
                        if (TextUtils.isEmpty(body.resultImage)) {
                            mPresenter.loadEventResult(body.activityId, 1, null)
                        } else {
                            showShareDialog(body.resultImage)
                        }
                    }
                }
                activity_event_details_score_rank_container.visibility = View.VISIBLE
                activity_event_details_score_rank.visibility = View.VISIBLE

                activity_event_details_score_rank.text = "赛事已经结束，请查看榜单排名"
                activity_event_details_score_rank.setOnClickListener {
                    val toWeb = if (body.rankUrl.indexOf("?") == -1) {
                        "${body.rankUrl}?token=${PreferenceManager.getUserToken()}"
                    } else "${body.rankUrl}&token=${PreferenceManager.getUserToken()}"
                    startActivity(Intent(this@EventDetailsActivity, WebViewActivity::class.java)
                            .putExtra("url_data", toWeb)
                            .putExtra("web_title", body.activityName)
                            .putExtra("is_share", false))
                }
            }
        }

        activity_event_details_goods_name.text = body.activityProductVO?.name
        activity_event_details_goods_desc.text = body.activityProductVO?.des
        // activityProductVO and its images list must be non-null at this point, otherwise the !!
        // throws NullPointerException.
        materialAdapter.setItems(body.activityProductVO?.images!!)
        activity_event_details_goods_details.setOnClickListener {
            val toWeb = if (body.activityDetailUrl.indexOf("?") == -1) {
                "${body.activityDetailUrl}?token=${PreferenceManager.getUserToken()}"
            } else "${body.activityDetailUrl}&token=${PreferenceManager.getUserToken()}"

            startActivity(Intent(this@EventDetailsActivity, WebViewActivity::class.java)
                    .putExtra("url_data", toWeb)
                    .putExtra("web_title", body.activityName)
                    .putExtra("is_share", false))
        }

        //初始化团队信息
        if (body.team_url != null && !TextUtils.isEmpty(body.team_url)) {
            tv_option.text = "我的团队"
            txt_title?.maxEms = 10
            txt_title?.setSingleLine(true)
            txt_title?.ellipsize = TextUtils.TruncateAt.END
            txt_title?.maxWidth = windowManager.defaultDisplay.width - UiUtils.dpToPx(150f)
            tv_option.setTextColor(resources.getColor(R.color.color_FF6300))
            tv_option.setOnClickListener {
                val toWeb = if (body.team_url.indexOf("?") == -1) {
                    "${body.team_url}?token=${PreferenceManager.getUserToken()}"
                } else "${body.team_url}&token=${PreferenceManager.getUserToken()}"

                startActivity(Intent(this@EventDetailsActivity, WebViewActivity::class.java)
                        .putExtra("url_data", toWeb)
                        .putExtra("web_title", body.team_title)
                        .putExtra("is_share", false))
            }
        }

        //初始化收件人信息
        activity_event_event_packet_people?.text = body.recipients
        // Recipient and shipping views are reached with safe calls, so a layout without them skips
        // these lines instead of throwing.
        activity_event_event_packet_people_phone?.text = body.recipients_phone
        activity_event_event_packet_people_descript?.text = body.recipients_address

        when {
            // Only logisticsState 0 counts as not shipped; every other value, expected or not,
            // shows as shipped in orange.
            body.logisticsState == 0 -> {
                activity_event_event_packet_state_des?.text = "未发货"
                activity_event_event_packet_state_des?.setTextColor(resources.getColor(R.color.color_nine_gray))
            }
            else -> {
                activity_event_event_packet_state_des?.text = "已发货"
                activity_event_event_packet_state_des?.setTextColor(resources.getColor(R.color.color_FF6300))
            }
        }

        when {
            // Without a carrier name the label falls back to a generic tracking-number prefix;
            // both forms end in ": " so the number reads after it.
            body.logisticsCompany.isNullOrEmpty() -> {
                activity_event_packet_company?.text = "快递单号: "
            }
            else -> {
                activity_event_packet_company?.text = "${body.logisticsCompany}: "
            }
        }

        when {
            body.logisticsNo.isNullOrEmpty() -> {
                activity_event_packet_no?.text = "暂无"
            }
            else -> {
                activity_event_packet_no?.text = body.logisticsNo
            }

        }

        // INVISIBLE rather than GONE keeps the button's space in the row. The tracking link needs
        // both a URL and a tracking number before it becomes tappable.
        if (body.logisticsUrl.isNullOrEmpty() || body.logisticsNo.isNullOrEmpty()) {
            activity_event_details_goods_state.visibility = View.INVISIBLE
        } else {
            activity_event_details_goods_state.visibility = View.VISIBLE
            activity_event_details_goods_state.setOnClickListener {
                val toWeb = if (body.logisticsUrl.indexOf("?") == -1) {
                    "${body.logisticsUrl}?token=${PreferenceManager.getUserToken()}"
                } else "${body.logisticsUrl}&token=${PreferenceManager.getUserToken()}"
                startActivity(Intent(this@EventDetailsActivity, WebViewActivity::class.java)
                        .putExtra("web_title", body.logisticsTitle)
                        .putExtra("url_data", toWeb)
                        .putExtra("is_share", false))
            }
        }
    }


    /**
     * Receives the result URL that the presenter fetched. Action 0 previews it and needs the
     * non-null view passed from the certificate button; any other action opens the share dialog.
     */
    override fun showCompetitionAction(data: String, action: Int, view: View?) {
        if (action == 0) {
            showImagePreview(data, view!!)
        } else {
            showShareDialog(data)
        }
    }

    /**
     * Wraps the single URL as both image entries of a NineImageInfo and adds the on-screen bounds
     * of the tapped view. It passes the list as IMAGE_INFO with the index hidden, since there is
     * only one image.
     */
    private fun showImagePreview(url: String, view: View) {
        val imageList = ArrayList<NineImageInfo>()
        imageList.add(NineImageInfo(url, url))
        imageList[0].imageViewWidth = view.width
        imageList[0].imageViewHeight = view.height
        val array = IntArray(2)
        view.getLocationInWindow(array)
        imageList[0].imageViewX = array[0]
        // getLocationInWindow measures from the window top, so the status bar height is taken off.
        // For example, y 300 with a 75 px bar gives 225.
        imageList[0].imageViewY = array[1] - UiUtils.getStatusBarHeight(this)
        val intent = Intent(this, ImagePreviewActivity::class.java)
        val extras = Bundle()
        extras.putSerializable("IMAGE_INFO", imageList)
        extras.putBoolean("HIDE_INDEX", true)
        intent.putExtras(extras)

        startActivity(intent)
        // Zero enter and exit animations suppress the default activity transition when the preview
        // opens.
        overridePendingTransition(0, 0)

    }

    /**
     * Builds a bottom sheet that fills 92% of the display width and closes on outside touch. Every
     * option dismisses the sheet before it starts its share.
     */
    private fun showShareDialog(url: String) {
        val dialog = Dialog(this, R.style.BottomDialog)
        val contentView = LayoutInflater.from(this).inflate(R.layout.dialog_event_share, null)
        dialog.setContentView(contentView)
        val dialogWindow = dialog.window
        val m = windowManager
        val d = m.defaultDisplay // 获取屏幕宽、高
        val p = dialogWindow.attributes // 获取对话框当前的参数值
        // For example, a 1080 px wide display gives 1080 * 0.92 = 993.6, which toInt truncates to
        // 993.
        p.width = (d.width * 0.92).toInt() // 宽度设置为屏幕的0.92
        dialogWindow.attributes = p
        val shareWechat = contentView.findViewById<View>(R.id.share_wechat)
        shareWechat.setOnClickListener {
            dialog.dismiss()
            // A cached file under Constant.BASE_DIR is used when present. Otherwise downloadImage
            // fetches it with isShare true and replays this same option through its shareType,
            // numbered 1 to 4 in dialog order.
            if (isImageDownloaded(url)) {
                val strings = url.split("/")
                val file = File(Constant.BASE_DIR, strings[strings.size - 1])
                val imagePath = file.absolutePath
                val bitmap = BitmapFactory.decodeFile(imagePath)

                // One decoded bitmap is compressed twice, with 20 for the thumbnail and 1024 for
                // the shared image. Scene 0 here, against 1 in the moments option, selects the
                // WeChat target.
                shareToWeChat(BitmapUtil.compressToSize(bitmap, 20),
                        BitmapUtil.compressToSize(bitmap, 1024),
                        0)
            } else {
                downloadImage(url, false,
                        true, 1)
            }
        }
        val shareMoment = contentView.findViewById<View>(R.id.share_moment)
        shareMoment.setOnClickListener {
            dialog.dismiss()
            if (isImageDownloaded(url)) {
                val strings = url.split("/")
                val file = File(Constant.BASE_DIR, strings[strings.size - 1])
                val imagePath = file.absolutePath
                val bitmap = BitmapFactory.decodeFile(imagePath)

                shareToWeChat(BitmapUtil.compressToSize(bitmap, 20),
                        BitmapUtil.compressToSize(bitmap, 1024),
                        1)
            } else {
                downloadImage(url, false, true, 2)
            }
        }
        val shareQQ = contentView.findViewById<View>(R.id.share_qq)
        shareQQ.setOnClickListener {
            dialog.dismiss()
            if (isImageDownloaded(url)) {
                val strings = url.split("/")
                val file = File(Constant.BASE_DIR, strings[strings.size - 1])
                val imagePath = file.absolutePath
                shareToQQ(imagePath)
            } else {
                downloadImage(url, false, true, 3)
            }
        }
        val shareSina = contentView.findViewById<View>(R.id.share_sina)
        shareSina.setOnClickListener {
            dialog.dismiss()
            // The handler is rebuilt and registered on every Weibo tap, before either the cached
            // path or the download path can reach shareToWeibo.
            mWbShareHandler = WbShareHandler(this)
            mWbShareHandler.registerApp()
            if (isImageDownloaded(url)) {
                val strings = url.split("/")
                val file = File(Constant.BASE_DIR, strings[strings.size - 1])
                val imagePath = file.absolutePath
                val bitmap = BitmapFactory.decodeFile(imagePath)
                shareToWeibo(bitmap)
            } else {
                downloadImage(url, false, true, 4)
            }
        }
        val cancel = contentView.findViewById<View>(R.id.cancel)
        // Cancel only closes the sheet; no share is started.
        cancel.setOnClickListener(DismissDialogListener(dialog))
        dialog.window.setGravity(Gravity.BOTTOM)
        dialog.setCanceledOnTouchOutside(true)
        dialog.window.setWindowAnimations(R.style.BottomDialog_Animation)
        dialog.show()
    }

    /**
     * A failed detail load leaves nothing to show, so the screen finishes after the toast. A
     * failed result fetch, below, only shows a toast and keeps the details on screen.
     */
    override fun showRequestFailed() {
        showToast(getString(R.string.txt_api_error)) {
            finish()
        }
    }

    override fun showEventResultFailed() {
        showToast(getString(R.string.txt_api_error))
    }

    override fun showErrorDialog(resp: Resp<*>) {
        handleApiError(resp)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only this request code, together with one of these three result codes, is handed to the
        // Tencent SDK. The SDK then reports through onComplete, onCancel or onError on this
        // activity.
        if (requestCode == 10100) {
            if (resultCode == 10103
                    || resultCode == 10104
                    || resultCode == 11103) {
                Tencent.onActivityResultData(requestCode, resultCode, data, this)
                Tencent.handleResultData(data, this)
            }
        }
    }

    private fun shareToWeChat(thumbBmp: Bitmap, bitmap: Bitmap, scene: Int) {
        val api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        // When WeChat is missing, the toast shows and both bitmaps are still recycled at the end.
        if (!api.isWXAppInstalled) {
            showToast("你还没有安装微信！")
        } else {
            val imgObj = WXImageObject(bitmap)
            val msg = WXMediaMessage()
            msg.mediaObject = imgObj
            msg.thumbData = ImageUtils.bitmapToBytes(thumbBmp)
            val req = SendMessageToWX.Req()
            // The transaction tag is the current time in milliseconds as text, so each request
            // carries its own tag.
            req.transaction = System.currentTimeMillis().toString() + ""
            req.message = msg
            // Any scene other than 0 is sent as 1.
            if (scene == 0) {
                req.scene = 0
            } else {
                req.scene = 1
            }
            api.sendReq(req)
        }
        // Both bitmaps are recycled once the request has been sent or refused, so callers must not
        // use them after this call.
        recycleBitmap(thumbBmp)
        recycleBitmap(bitmap)
    }

    /**
     * These three IUiListener callbacks receive QQ share outcomes and only show a toast; the
     * response and error details are ignored.
     */
    override fun onComplete(response: Any?) {
        showToast("分享成功")
    }

    override fun onCancel() {
        showToast("取消分享")
    }

    override fun onError(error: UiError?) {
        showToast("分享失败")
    }

    /**
     * Weibo share outcomes, delivered by doResultIntent in onNewIntent, likewise end only in a
     * toast.
     */
    override fun onWbShareSuccess() {
        showToast("分享成功")
    }

    override fun onWbShareFail() {
        showToast("分享失败")
    }

    override fun onWbShareCancel() {
        showToast("取消分享")
    }

    /**
     * Weibo returns its result as a new intent to this activity, and doResultIntent routes it to
     * the WbShareCallback methods above.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)

        mWbShareHandler?.doResultIntent(intent, this)
    }

    private fun shareToWeibo(bitmap: Bitmap) {
        // Without Weibo installed the share stops after the toast, and the bitmap is left as it
        // is.
        if (!isWeiboInstalled(this)) {
            showToast("您还没有安装微博哦~")
            return
        }

        // 初始化微博的分享消息
        val weiboMessage = WeiboMultiMessage()

        val imageObject = ImageObject()
        imageObject.description = "跑友跑友，健康加码!"
        imageObject.setImageObject(bitmap)
        weiboMessage.mediaObject = imageObject
        mWbShareHandler.shareMessage(weiboMessage, false)
    }

    /**
     * Scans every installed package for the Weibo package name. any { true } is true exactly when
     * the filtered list is not empty, and a null package list counts as not installed.
     */
    private fun isWeiboInstalled(context: Context): Boolean {
        val packageInfos = context.packageManager.getInstalledPackages(0)
        if (packageInfos != null) {
            val weiboPackages = packageInfos.filter { it.packageName == "com.sina.weibo" }
            return weiboPackages.any { true }
        }
        return false
    }

    /**
     * Accepts null and skips bitmaps that are already recycled, so calling it twice on the same
     * bitmap does no harm. Each recycle is followed by a System.gc() request.
     */
    private fun recycleBitmap(bitmap: Bitmap?) {
        bitmap?.run {
            if (!isRecycled) {
                recycle()
                System.gc()
            }
        }
    }

    /**
     * Shares by local file path, so the image has to be on disk already; both the cached path and
     * the post-download path pass a file under Constant.BASE_DIR.
     */
    private fun shareToQQ(imagePath: String?) {
        val mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this)
        val params = Bundle()
        params.putString("imageLocalUrl", imagePath)
        params.putString("appName", "跑友")
        params.putInt("req_type", 5)
        params.putString("title", " ")
        params.putString("summary", "跑友跑友，健康加码!")
        params.putString("targetUrl", "http://download.example/res/download/index.html")
        mTencent.shareToQQ(this, params, this)
    }


    /**
     * A nested class that holds only the dialog, so the click listener keeps no reference to the
     * activity.
     */
    private class DismissDialogListener constructor(private val dialog: Dialog) : View.OnClickListener {

        override fun onClick(v: View) {
            dialog.dismiss()
        }
    }

    /**
     * Saves the image into Constant.BASE_DIR under the URL's last path segment, on a new thread
     * because Glide's get() blocks. It writes to a temp part file and then renames it, so the name
     * that isImageDownloaded checks only exists once the copy is complete. An empty URL returns
     * before any thread starts.
     */
    private fun downloadImage(url: String, isToast: Boolean, isShare: Boolean, shareType: Int) {
        if (TextUtils.isEmpty(url)) {
            return
        }
        Thread(Runnable {
            var fileInputStream: FileInputStream? = null
            var fileOutputStream: FileOutputStream? = null
            var partFile: File? = null
            val strings = url.split("/")
            val dir = File(Constant.BASE_DIR)
            val file = File(dir, strings[strings.size - 1])
            try {
                if (!dir.exists()) {
                    dir.mkdir()
                }
                // The temp name looks like download…part inside the target directory, so the later
                // rename stays on the same directory.
                val tmp = File.createTempFile("download", ".part", dir)
                partFile = tmp
                // Checked after the temp file exists, so the finally block still removes it when
                // the screen is closing.
                if (isFinishing) {
                    return@Runnable
                }
                // In Glide, Int.MIN_VALUE for both sizes requests the original size. downloadOnly
                // yields the cached file, which is then copied out in 1024-byte chunks.
                val futureTarget = Glide.with(this@EventDetailsActivity)
                        .load(url)
                        .downloadOnly(Int.MIN_VALUE, Int.MIN_VALUE)
                val image = futureTarget.get()
                fileInputStream = FileInputStream(image)
                val buffer = ByteArray(1024)
                fileOutputStream = FileOutputStream(tmp)
                var len: Int = fileInputStream.read(buffer)
                while (len != -1) {
                    fileOutputStream.write(buffer, 0, len)
                    len = fileInputStream.read(buffer)
                }
                fileOutputStream.flush()
                fileOutputStream.close()
                // If the rename fails, this throws so the catch block shows the failure toast and
                // no share starts.
                if (!tmp.renameTo(file)) {
                    throw IOException("Cannot save " + file.name)
                }
                // The media-scan broadcast, the toasts and the SDK calls run back on the UI
                // thread, and only if the screen is still open.
                runOnUiThread {
                    if (!isFinishing) {
                        // 把图片保存后声明这个广播事件通知系统相册有新图片到来
                        val newFile = File(file.absolutePath)
                        this@EventDetailsActivity.sendBroadcast(Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).setData(
                                Uri.fromFile(newFile)))
                        if (isToast) {
                            showToast("下载完成")
                        }
                        if (isShare) {
                            // Replays the option the user picked: 1 is WeChat chat (scene 0), 2 is
                            // moments (scene 1), 3 is QQ by path and 4 is Weibo with the handler
                            // created on that tap. Other codes only save the file.
                            when (shareType) {
                                1 -> {
                                    val sharedFile = File(Constant.BASE_DIR, strings[strings.size - 1])
                                    val imagePath = sharedFile.absolutePath
                                    val bitmap = BitmapFactory.decodeFile(imagePath)
                                    shareToWeChat(
                                            BitmapUtil.compressToSize(bitmap, 20),
                                            BitmapUtil.compressToSize(bitmap, 1024),
                                            0)
                                }
                                2 -> {
                                    val sharedFile = File(Constant.BASE_DIR, strings[strings.size - 1])
                                    val imagePath = sharedFile.absolutePath
                                    val bitmap = BitmapFactory.decodeFile(imagePath)
                                    shareToWeChat(
                                            BitmapUtil.compressToSize(bitmap, 20),
                                            BitmapUtil.compressToSize(bitmap, 1024),
                                            1)
                                }
                                3 -> {
                                    val sharedFile = File(Constant.BASE_DIR, strings[strings.size - 1])
                                    val imagePath = sharedFile.absolutePath
                                    shareToQQ(imagePath)
                                }
                                4 -> {
                                    val sharedFile = File(Constant.BASE_DIR, strings[strings.size - 1])
                                    val imagePath = sharedFile.absolutePath
                                    val bitmap = BitmapFactory.decodeFile(imagePath)
                                    shareToWeibo(bitmap)
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // Any exception, from the directory, the Glide load, the copy or the rename, ends
                // in one failure toast, and only while the screen is still open.
                runOnUiThread {
                    if (!isFinishing) {
                        showToast("下载失败")
                    }
                }
            } finally {
                fileOutputStream?.flush()
                fileInputStream?.close()
                fileOutputStream?.close()
                // After a successful rename the temp path no longer exists, so this delete only
                // removes a leftover part file after a failure.
                partFile?.delete()
            }
        }).start()
    }

    /**
     * Uses the same last-path-segment naming as downloadImage, so a cached file from an earlier
     * share is found again. A missing directory counts as not downloaded.
     */
    private fun isImageDownloaded(downloadUrl: String): Boolean {
        val dir = File(Constant.BASE_DIR)
        if (!dir.exists()) {
            return false
        } else {
            val strings = downloadUrl.split("/")
            val file = File(dir, strings[strings.size - 1])
            return file.exists()
        }
    }
}
