/*
 * Shows the summary screen after a run ends: it reads the run totals from the launching intent,
 * fills the result fields, and loads the track points from TracksProvider. The points are drawn
 * first as an animated screen-space path, and then as colored map polylines with start and end
 * markers. Around this it chains dialogs: a competition score pager whose close leads into the
 * medals step, otherwise the medals step directly, and, when neither extra is present, a
 * server-chosen promotion or else a shoe money notice. The reward is also spoken through one
 * MediaPlayer fed by a queue of raw audio clips built digit by digit. Share buttons send an event
 * image or a link to WeChat, moments, QQ or Weibo, downloading the image on a worker thread when
 * it is not already in Constant.BASE_DIR. QQ and Weibo results come back through onActivityResult
 * and onNewIntent into the callback methods of this class.
 */
package com.alrevo.run.running

import android.app.AlertDialog
import android.app.Dialog
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sina.weibo.sdk.api.ImageObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.share.WbShareCallback
import com.sina.weibo.sdk.share.WbShareHandler
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.alrevo.run.MainIndexActivity
import com.alrevo.run.R
import com.alrevo.run.WebViewActivity
import com.alrevo.run.base.BaseActivity2
import com.alrevo.run.iot.IotMoneyMakingActivity
import com.alrevo.run.model.FinishCompetationImg
import com.alrevo.run.model.Resp
import com.alrevo.run.model.RunPre
import com.alrevo.run.model.RunRecords
import com.alrevo.run.mine.view.adapter.MedalPagerAdapter
import com.alrevo.run.provider.TracksProvider
import com.alrevo.run.share.ShareHelper
import com.alrevo.run.util.BitmapUtil
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.Constant
import com.alrevo.run.util.FileUtils
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.RouteTrack
import com.alrevo.run.util.SoundPlayer
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.util.UiUtils
import com.alrevo.run.widget.CommonDialog
import com.alrevo.run.widget.DialogBuilder
import com.alrevo.run.widget.NoticeDialog
import com.alrevo.run.widget.RecordPathView
import com.alrevo.run.widget.ViewAction
import com.alrevo.run.widget.ViewHolder
import com.alrevo.run.wxapi.WXEntryActivity

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.text.DecimalFormat
import java.util.LinkedList

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response


/**
 * Implements WbShareCallback and IUiListener itself, so Weibo and QQ share outcomes all end in the
 * toast methods further down.
 */
class RunningCompleteActivity : BaseActivity2(), WbShareCallback, IUiListener {

    /**
     * Log tag passed to CommonUtils.logError when the auth code request fails.
     */
    private val TAG = "RunningCompleteActivity"

    /**
     * The sync values are run totals copied from intent extras in onCreate; each one keeps its
     * default here when its extra is absent.
     */
    private var syncDistance = 0
    private var syncKcal = 0
    private var syncDuration = 0L
    /**
     * Row id used both in the provider URI and as the track_id selection argument when the points
     * are queried in showRunResult.
     */
    private var syncTrackId: Long = 0
    private var syncPace = 0
    private var syncIntegral = ""
    private var fromSource = ""
    /**
     * Identifies the run to the server in getRunAfter and is forwarded to the medals, video list
     * and record screens.
     */
    private var trackUuid = ""
    /**
     * Defaults to 2 when the intent has no step_type; it is only forwarded to the next screen.
     */
    private var stepType = 2
    /**
     * Set only when the intent carries complete_competion; feeds the score pager and picks the
     * activityId for sharing.
     */
    private var competitions: ArrayList<RunRecords.Competition>? = null

    /**
     * Vote count from the intent; when no medals were earned but it is non-zero, showMedalsDialog
     * shows a notice with this number.
     */
    private var eventExtra = 0

    private var stepIntervalMs = 1000
    private var refreshIntervalMs = 1000
    private var trackRecorder: SoundPlayer? = null

    /**
     * One heat color per track point, refilled by each camera-change finish. addRouteMarkers
     * slices it by segment length, so its size must equal the total number of points across
     * routeSegments.
     */
    private val pointColors = ArrayList<Int>()
    /**
     * Track split at break points in showRunResult; every queried point lands in exactly one
     * segment, in time order.
     */
    private val routeSegments = ArrayList<LinkedList<LatLng>>()

    /**
     * Holds each polyline added to the map by addRouteMarkers.
     */
    private val polylines = ArrayList<Polyline>()

    /**
     * Indexed by a single digit 0..9 in buildVoiceQueue for the leading digit, the ones digit and
     * the decimal digit of the score.
     */
    private val maleVoiceIds = listOf(
            R.raw.wm_male_0,
            R.raw.wm_male_1,
            R.raw.wm_male_2,
            R.raw.wm_male_3,
            R.raw.wm_male_4,
            R.raw.wm_male_5,
            R.raw.wm_male_6,
            R.raw.wm_male_7,
            R.raw.wm_male_8,
            R.raw.wm_male_9
    )

    /**
     * Female counterpart of maleVoiceIds, chosen when the voice type is 0.
     */
    private val femaleVoiceIds = listOf(
            R.raw.wm_female_0,
            R.raw.wm_female_1,
            R.raw.wm_female_2,
            R.raw.wm_female_3,
            R.raw.wm_female_4,
            R.raw.wm_female_5,
            R.raw.wm_female_6,
            R.raw.wm_female_7,
            R.raw.wm_female_8,
            R.raw.wm_female_9
    )

    /**
     * Indexed by the tens digit of the score in buildVoiceQueue; index 0 holds the same clip as
     * index 0 of the digit list.
     */
    private val maleTensIds = listOf(
            R.raw.wm_male_0,
            R.raw.wm_male_10,
            R.raw.wm_male_20,
            R.raw.wm_male_30,
            R.raw.wm_male_40,
            R.raw.wm_male_50,
            R.raw.wm_male_60,
            R.raw.wm_male_70,
            R.raw.wm_male_80,
            R.raw.wm_male_90
    )

    /**
     * Female counterpart of maleTensIds, chosen when the voice type is 0.
     */
    private val femaleTensIds = listOf(
            R.raw.wm_female_0,
            R.raw.wm_female_10,
            R.raw.wm_female_20,
            R.raw.wm_female_30,
            R.raw.wm_female_40,
            R.raw.wm_female_50,
            R.raw.wm_female_60,
            R.raw.wm_female_70,
            R.raw.wm_female_80,
            R.raw.wm_female_90
    )
    /**
     * Weibo handler for the link share in showMoneyShareDialog, kept apart from mWbShareHandler,
     * which serves the image share.
     */
    private var shareHandler: WbShareHandler? = null
    /**
     * Created with the activity and reused for every clip in the voice queue; onDestroy stops,
     * releases and nulls it.
     */
    private var mediaPlayer: MediaPlayer? = MediaPlayer()
    /**
     * Clip URIs in spoken order, cleared and rebuilt by buildVoiceQueue.
     */
    private val voiceQueue = ArrayList<Uri>()

    /**
     * Position of the clip being played. playVoiceQueue starts at this index, so it must be 0 when
     * a new queue starts; the completion listener restores 0 after the last clip.
     */
    private var audioIndex = 0

    /**
     * Sets up a static map, reads the extras, starts the dialog chain, wires the done button, and
     * only then renders the results and starts the voice report.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_running_complete)
        setupToolbar()

        mapView = findViewById(R.id.map_tracking) as MapView
        // The MapView must receive onCreate before its map is read; onResume, onSaveInstanceState
        // and onDestroy forward the rest of the lifecycle.
        mapView.onCreate(savedInstanceState)

        mMap = mapView.map // 初始化地图控制器对象
        mMap.uiSettings.isScaleControlsEnabled = true // 控制比例尺控件是否显示
        mMap.uiSettings.isZoomControlsEnabled = false // 控制缩放按钮是否显示
        mMap.uiSettings.isMyLocationButtonEnabled = false
        mMap.mapType = AMap.MAP_TYPE_NORMAL
        // With all gestures off the camera moves only from code, so the camera-change listener in
        // showRunResult reacts only to the programmatic bounds fit and scroll.
        mMap.uiSettings.setAllGesturesEnabled(false)
        // 设置地图默认的缩放级别
        mMap.moveCamera(CameraUpdateFactory.zoomTo(zoomLevel))

        setTitleText("完成跑步")
        hideNavigationIcon()

        // Each extra is read only when present, so a missing one leaves the field at its declared
        // default.
        if (intent.hasExtra("from")) {
            fromSource = intent.getStringExtra("from")
        }
        if (intent.hasExtra("sync_distance")) {
            syncDistance = intent.getIntExtra("sync_distance", 0)
        }
        if (intent.hasExtra("sync_integral")) {
            syncIntegral = intent.getStringExtra("sync_integral")
        }
        if (intent.hasExtra("sync_kcal")) {
            syncKcal = intent.getIntExtra("sync_kcal", 0)
        }
        if (intent.hasExtra("sync_duration")) {
            syncDuration = intent.getLongExtra("sync_duration", 0)
        }

        if (intent.hasExtra("sync_pace")) {
            syncPace = intent.getIntExtra("sync_pace", 0)
        }
        if (intent.hasExtra("track_uuid")) {
            trackUuid = intent.getStringExtra("track_uuid")
        }
        if (intent.hasExtra("step_type")) {
            stepType = intent.getIntExtra("step_type", 2)
        }
        if (intent.hasExtra("sync_track_id")) {
            syncTrackId = intent.getLongExtra("sync_track_id", 0)
        }
        if (intent.hasExtra("event_extra")) {
            eventExtra = intent.getIntExtra("event_extra", 0)
        }

        // Competition results take priority: their dialog chains to showMedalsDialog when closed;
        // without them the medals step runs at once.
        if (intent.hasExtra("complete_competion")) {
            competitions = intent.getSerializableExtra("complete_competion") as java.util.ArrayList<RunRecords.Competition>?
            showCompetitionDialog()
        } else {
            showMedalsDialog()
        }

        // 判断是否需要显示广告
        if (!intent.hasExtra("complete_competion") &&
                !intent.hasExtra("medals")) {
            // The promotion request runs only when neither the competition nor the medals extra
            // exists. A failed call, a null or bodiless response, or any answer other than code 1
            // with data falls back to the shoe money notice, so at most one of the two dialogs
            // appears.
            api.runToolsService.getRunAfter(trackUuid).enqueue(object : Callback<Resp<RunPre>> {
                override fun onFailure(call: Call<Resp<RunPre>>?, t: Throwable?) {
                    showShoeMoneyDialog()
                }

                override fun onResponse(call: Call<Resp<RunPre>>?, response: Response<Resp<RunPre>>?) {
                    if (response == null || !response.isSuccessful || response.body() == null) {
                        showShoeMoneyDialog()
                        return@onResponse
                    }
                    if (response.body()!!.code == 1 && response.body()!!.data != null) {
                        showPreAdDialog(response.body()!!.data!!)
                    } else {
                        showShoeMoneyDialog()
                    }
                }
            })
        }

        // 完成按钮
        findViewById<View>(R.id.btn_running_done)!!.setOnClickListener(object : View.OnClickListener {
            // Chooses the next screen by the user's warm_end setting: 1 opens the video list with
            // the /warm_end/ media type, anything else opens the run record with to_main set.
            // red_extra and red_code are forwarded only when both are present, and this screen
            // then finishes.
            override fun onClick(v: View?) {
                var intent: Intent
                // 如果开启暖场后收视频列表
                if (PreferenceManager.getUserSetting().warm_end == 1) {
                    intent = Intent(this@RunningCompleteActivity, VideoListActivity::class.java)
                    intent.putExtra("track_uuid", trackUuid)
                    intent.putExtra("step_type", stepType)
                    intent.putExtra("media_type", "/warm_end/")
                } else {
                    intent = Intent(this@RunningCompleteActivity, RunRecordInfoActivity::class.java)
                    intent.putExtra("track_uuid", trackUuid)
                    intent.putExtra("step_type", stepType)
                    intent.putExtra("to_main", true)
                }
                if (getIntent().hasExtra("red_extra") && getIntent().hasExtra("red_code")) {
                    intent.putExtra("red_extra", getIntent().getStringExtra("red_extra"))
                    intent.putExtra("red_code", getIntent().getStringExtra("red_code"))
                }
                startActivity(intent)
                finish()
            }
        })
        StatusBarUtil.setLightStatusBarMode(this)
        // showRunResult queries the track and registers the camera listener; playVoiceReport does
        // not depend on it.
        showRunResult()
        playVoiceReport()
    }

    /**
     * Shows the notice only when shoe_money parses to a positive number, using shoe_money_tip as
     * its title; e.g. 0.00 shows nothing and 3.5 shows the notice.
     */
    private fun showShoeMoneyDialog() {
        if (intent.hasExtra("shoe_money")) {
            val money = intent.getStringExtra("shoe_money")
            val title = intent.getStringExtra("shoe_money_tip")
            if (money != null && money.toDouble() > 0) {
                showShoeMoneyNotice(title, money)
            }
        }
    }

    /**
     * Pager of competition score pages inside a dialog that neither back nor an outside touch can
     * cancel; the close icon is the only exit and leads on to showMedalsDialog.
     */
    private fun showCompetitionDialog() {

        // With a null or empty list no dialog appears, and showMedalsDialog is then not reached
        // through this path.
        if (competitions != null && !competitions!!.isEmpty()) {
            val dialogBuilder = AlertDialog.Builder(this, R.style.dialogNoBg)
            val dialogView = View.inflate(this, R.layout.dialog_event_score, null)
            val dialogEventScoreViewPager: ViewPager = dialogView.findViewById(R.id.dialog_event_score_viewpager) as ViewPager

            val txtShare: TextView = dialogView.findViewById(R.id.dialog_event_score_share) as TextView
            val txtClose: ImageView = dialogView.findViewById(R.id.dialog_event_score_close) as ImageView
            val adapter = MedalPagerAdapter(this)
            adapter.setCompetitions(competitions!!)
            dialogEventScoreViewPager.adapter = adapter
            dialogBuilder.setView(dialogView)
            val alertDialog = dialogBuilder.create()
            alertDialog.setCancelable(false)
            alertDialog.setCanceledOnTouchOutside(false)
            alertDialog.show()
            // Called after show so the width applies to the dialog's created window, stretching it
            // to the screen width while the height wraps its content.
            alertDialog.window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

            // To close
            txtClose.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    alertDialog.dismiss()
                    showMedalsDialog()
                }
            })

            // 分享比赛结果
            txtShare.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // The share targets the page now visible in the pager, using that
                    // competition's activityId. Only a code 1 response with a non-empty img opens
                    // the share sheet; other codes go to handleApiError and transport failures
                    // show the API error toast.
                    api.activitiesService.getEventResult(competitions!![dialogEventScoreViewPager.currentItem].activityId).enqueue(object : Callback<Resp<FinishCompetationImg>> {
                        override fun onResponse(call: Call<Resp<FinishCompetationImg>>?, response: Response<Resp<FinishCompetationImg>>?) {
                            if (response == null || !response.isSuccessful || response.body() == null) {
                                showMessageToast(getString(R.string.txt_api_error))
                                return
                            }

                            if (response.body()!!.code == 1 && response.body()!!.data != null) {
                                if (response.body()!!.data!!.img != null && !TextUtils.isEmpty(response.body()!!.data!!.img)) {
                                    showShareDialog(response.body()!!.data!!.img!!)
                                }
                            } else {
                                handleApiError(response.body())
                            }
                        }

                        override fun onFailure(call: Call<Resp<FinishCompetationImg>>?, t: Throwable?) {
                            showMessageToast(getString(R.string.txt_api_error))
                        }
                    })
                }
            })

        }
    }

    /**
     * Bottom sheet with four targets for an image URL. Each button uses the local copy named after
     * the last path segment of img when isImageCached finds it, otherwise it hands the URL to
     * downloadAndShare with scene 1 to 4, which finishes the same share after the download.
     */
    private fun showShareDialog(img: String) {
        val dialog = Dialog(this, R.style.BottomDialog)
        val contentView = LayoutInflater.from(this).inflate(R.layout.dialog_event_share, null)
        dialog.setContentView(contentView)
        val dialogWindow = dialog.window
        val m = windowManager
        val d = m.defaultDisplay  // 获取屏幕宽、高度
        val p = dialogWindow!!.attributes // 获取对话框当前的参数值
        // e.g. a display 1080 px wide gives 1080 * 0.92 = 993.6, truncated to 993 px.
        p.width = (d.width * 0.92).toInt()    // 宽度设置为屏幕的0.92
        dialogWindow.attributes = p
        // 分享到微信
        contentView.findViewById<View>(R.id.share_wechat).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
                // e.g. an img ending in /share/result.png is read from
                // Constant.BASE_DIR/result.png.
                if (isImageCached(img)) {
                    val imgs: List<String> = img.split("/")
                    var bitmap: Bitmap? = BitmapFactory.decodeFile(File(Constant.BASE_DIR, imgs.get(imgs.size - 1)).absolutePath)
                    // The same decoded bitmap is compressed twice: the result for 20 becomes the
                    // WeChat thumbnail and the result for 1024 the shared image; scene 0 picks the
                    // chat session.
                    shareToWeChat(BitmapUtil.compressToSize(bitmap, 20), BitmapUtil.compressToSize(bitmap, 1024), 0)

                } else {
                    downloadAndShare(img, false, true, 1)
                }

            }
        })

        // 分享到朋友圈
        contentView.findViewById<View>(R.id.share_moment).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
                if (isImageCached(img)) {
                    val imgs: List<String> = img.split("/")
                    var bitmap: Bitmap? = BitmapFactory.decodeFile(File(Constant.BASE_DIR, imgs.get(imgs.size - 1)).absolutePath)
                    // Scene 1 sends the same pair to the moments timeline instead of a chat.
                    shareToWeChat(BitmapUtil.compressToSize(bitmap, 20), BitmapUtil.compressToSize(bitmap, 1024), 1)
                } else {
                    downloadAndShare(img, false, true, 2)
                }

            }
        })

        // 分享到QQ
        contentView.findViewById<View>(R.id.share_qq).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
                if (isImageCached(img)) {
                    val imgs: List<String> = img.split("/")
                    val filePath: String = File(Constant.BASE_DIR, imgs.get(imgs.size - 1)).absolutePath
                    // QQ takes the absolute file path rather than a decoded bitmap.
                    shareToQq(filePath)
                } else {
                    downloadAndShare(img, false, true, 3)
                }

            }
        })

        contentView.findViewById<View>(R.id.share_sina).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dialog.dismiss()
                // A fresh Weibo handler is created and registered on every tap; this is the
                // handler onNewIntent later passes results to.
                mWbShareHandler = WbShareHandler(this@RunningCompleteActivity)
                mWbShareHandler.registerApp()
                if (isImageCached(img)) {
                    val imgs: List<String> = img.split("/")
                    var bitmap: Bitmap? = BitmapFactory.decodeFile(File(Constant.BASE_DIR, imgs.get(imgs.size - 1)).absolutePath)
                    shareImageToWeibo(bitmap!!)
                } else {
                    downloadAndShare(img, false, true, 4)
                }
            }
        })

        // Anchors the sheet to the bottom of the screen; touching outside it dismisses it.
        dialog.window.setGravity(Gravity.BOTTOM)
        dialog.setCanceledOnTouchOutside(true)
        // 设置弹出动画
        dialog.window.setWindowAnimations(R.style.BottomDialog_Animation)
        dialog.show()

    }

    /**
     * Decodes the medals JSON. A non-empty list opens RunningMedalsActivity with the list
     * re-encoded plus track_uuid and event_extra, while an empty list with a non-zero eventExtra
     * shows the vote notice instead. Without the medals extra nothing happens.
     */
    private fun showMedalsDialog() {
        if (intent.hasExtra("medals")) {
            val medalsString = intent.getStringExtra("medals")
            val medals: ArrayList<RunRecords.Medal> = Gson().fromJson(medalsString, object : TypeToken<ArrayList<RunRecords.Medal>>() {}.type)
            if (!medals.isEmpty()) {
                val intent = Intent(this, RunningMedalsActivity::class.java)
                        .putExtra("medals", Gson().toJson(medals))
                        .putExtra("track_uuid", trackUuid)
                        .putExtra("event_extra", eventExtra)
                startActivity(intent)

            } else if (medals.isEmpty() && eventExtra != 0) {
                val dialog = NoticeDialog(this)
                dialog.showNotice("您已经完成了今天的5公里跑步，恭喜您已经获得$eventExtra" + "次投票机会", {})
            }
        }
    }

    /**
     * Runs only when syncIntegral is non-empty and the voice setting is not 0. The queue is built
     * first, then values above 999.9 or exactly 0 return without playback; e.g. 1200 and 0 stay
     * silent while 12.5 is spoken.
     */
    private fun playVoiceReport() {
        if (!TextUtils.isEmpty(syncIntegral)) {
            val userSetting = PreferenceManager.getUserSetting()
            if (userSetting.voice != 0) {
                buildVoiceQueue(syncIntegral, userSetting.voice_type)
                // In buildVoiceQueue the leading digit is voiced only below 10, and it reaches 10
                // once the value is 1000, which is why larger values are not played.
                if (syncIntegral.toFloat() > 999.9) {
                    return
                }
                if (syncIntegral.toFloat() == 0f) {
                    return
                }
                if (voiceQueue.isNotEmpty()) {
                    playVoiceQueue(voiceQueue)
                }
            }
        }
    }

    /**
     * Forwards QQ share results to the Tencent SDK only for the listed request and result codes;
     * the SDK then reports through onComplete, onCancel or onError.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10100 && (resultCode == 10103 || resultCode == 10104 || resultCode == 11103)) {
            Tencent.onActivityResultData(requestCode, resultCode, data, this)
            Tencent.handleResultData(data, this)
        }
    }

    /**
     * Map pause and destroy are both forwarded here. The player is stopped if it is playing, then
     * released and set to null.
     */
    override fun onDestroy() {
        super.onDestroy()
        mapView.onPause() // 暂停地图
        // 释放
        mapView.onDestroy()
        if (mediaPlayer != null) {
            if (mediaPlayer!!.isPlaying) mediaPlayer!!.stop()
            mediaPlayer!!.release()
            mediaPlayer = null
        }

    }


    override fun onResume() {
        super.onResume()
        mapView.onResume() // 重新绘制

    }


    /**
     * Assigned in onCreate before any other use; as lateinit, every lifecycle method touching it
     * relies on onCreate having run first.
     */
    lateinit var mapView: MapView
    lateinit var mMap: AMap
    /**
     * Initial zoom applied in onCreate; when the track has more than one point, the bounds fit in
     * showRunResult replaces it.
     */
    private val zoomLevel = 18f // 用于存储设置的所需要的地图缩放级别

    /**
     * Fills the five result fields from the intent values, then loads the track points ordered by
     * time. When there are at least two points it builds the route segments, fits the camera and
     * waits for the camera to settle before drawing.
     */
    private fun showRunResult() {
        // 卡路里
        (findViewById(R.id.txt_running_complete_calorie) as TextView?)?.let {
            it.text = syncKcal.toString()
        }
        // 里程
        (findViewById(R.id.txt_running_complete_distance) as TextView?)?.let {

            // The integer division by 10 happens before the float division: e.g. 5236 becomes 523
            // and then 5.23, so the last digit is dropped rather than rounded.
            val distance = syncDistance / 10 / 100.0f
            it.text = DecimalFormat("0.00").format(distance).toString()
        }
        // 按摩币
        (findViewById(R.id.txt_running_complete_integral) as TextView?)?.let {
            it.text = syncIntegral
        }
        // 配速
        (findViewById(R.id.txt_running_complete_pace) as TextView?)?.let {
            // A zero or negative syncPace leaves 0 for formatPace; otherwise the shown value is
            // 1000 divided by it, e.g. 4 becomes 250.
            var paceKm = 0f
            if (syncPace > 0) {
                val distanceKm = 1000f / syncPace
                paceKm = distanceKm
            }
            it.text = CommonUtils.formatPace(paceKm)
        }
        // 用时
        (findViewById(R.id.txt_running_complete_total_time) as TextView?)?.let {

            // The stored duration is multiplied by 1000 before CommonUtils.formatDuration receives
            // it.
            it.text = CommonUtils.formatDuration(syncDuration * 1000)
        }

        // 开始显示路线
        var pointColumns = arrayOf("_id",
                "track_id",
                "latitude",
                "longitude",
                "time",
                "speed",
                "bearing",
                "accuracy",
                "altitude",
                "not_dot",
                "type",
                "distance")
        var whereArgs = arrayOf(syncTrackId.toString())
        // The track id appears both in the URI and as the selection argument. Rows are sorted by
        // time, and both the segment split and the path drawing depend on that order.
        var cursor = contentResolver.query(ContentUris.appendId(TracksProvider.track_point_uri.buildUpon(), syncTrackId).build(), pointColumns, "track_id = ?", whereArgs, "time")
        val points = ArrayList<RunRecords.PointNew>()
        // An empty cursor leaves points empty, so neither the path nor the map route is drawn.
        if (cursor.moveToFirst()) {
            do {
                val pn = RunRecords.PointNew(
                        cursor.getDouble(cursor.getColumnIndex("latitude")),
                        cursor.getDouble(cursor.getColumnIndex("longitude")),
                        cursor.getLong(cursor.getColumnIndex("time")),
                        cursor.getFloat(cursor.getColumnIndex("speed")),
                        cursor.getFloat(cursor.getColumnIndex("bearing")),
                        cursor.getFloat(cursor.getColumnIndex("accuracy")),
                        cursor.getDouble(cursor.getColumnIndex("altitude")),
                        cursor.getInt(cursor.getColumnIndex("not_dot")) != 0,
                        cursor.getInt(cursor.getColumnIndex("type")),
                        cursor.getInt(cursor.getColumnIndex("distance"))
                )
                points.add(pn)
            } while (cursor.moveToNext())
        }
        cursor.close()

        // Fewer than two points cannot form a line, so the bounds fit, segments and drawing are
        // all skipped.
        if (points.size > 1) {
            val builder = LatLngBounds.Builder()

            // 添加
            var currentSegment = LinkedList<LatLng>()
            points.forEach {
                val point = LatLng(it.lat, it.lon)

                builder.include(point)

                // A point of type 0 without notDot continues the current segment; any other point
                // is added and then closes it. e.g. types 0,0,1,0 with notDot false give
                // [p0,p1,p2] and [p3].
                if (it.type == 0 && !it.notDot) {
                    currentSegment.add(point)
                } else {
                    currentSegment.add(point)
                    routeSegments.add(currentSegment)
                    currentSegment = LinkedList<LatLng>()
                }
            }

            // The last segment is always added, even when a closing point just left it empty; an
            // empty segment then takes a zero-length color slice in addRouteMarkers.
            routeSegments.add(currentSegment)
            val bounds = builder.build()
            // Fits the bounds with padding of a third of the screen width, then scrolls vertically
            // by an eighth of it; on a 1080 px display that is 360 px and 135 px.
            mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, windowManager.defaultDisplay.width / 3))
            mMap.moveCamera(CameraUpdateFactory.scrollBy(0f, (windowManager.defaultDisplay.width / 8).toFloat()))

            mMap.setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
                override fun onCameraChange(position: CameraPosition?) {

                }

                // Runs after each programmatic camera move and projects the points to screen
                // pixels for the current camera. pointColors is cleared first so that repeated
                // calls do not append a second set.
                override fun onCameraChangeFinish(position: CameraPosition?) {
                    val screenPath = ArrayList<Point>()
                    val track = RouteTrack()
                    val syncTrackablePoints = points.size - 1

                    pointColors.clear()
                    // Loops over all points except the last; the last point gets its color after
                    // the loop, so pointColors ends with exactly one entry per point.
                    for (i in 0..syncTrackablePoints - 1) {
                        val point = LatLng(points[i].lat, points[i].lon)
                        screenPath.add(mMap.projection.toScreenLocation(point))
                        pointColors.add(UiUtils.getHeatColor(points[i].speed))

                        // Each segment joins point i-1 to point i. Both ends get color 0 when the
                        // earlier point is type 0 with notDot, or type 1 without notDot; otherwise
                        // they get the heat colors of the two speeds.
                        if (i != 0) {
                            if (points[i - 1].type == 0 && points[i - 1].notDot) {
                                track.addSegment(screenPath[i - 1], screenPath[i], 0, 0)
                            } else if (points[i - 1].type == 1 && !points[i - 1].notDot) {
                                track.addSegment(screenPath[i - 1], screenPath[i], 0, 0)
                            } else {
                                track.addSegment(screenPath[i - 1],
                                        screenPath[i],
                                        UiUtils.getHeatColor(points[i - 1].speed),
                                        UiUtils.getHeatColor(points[i].speed))
                            }
                        }
                    }
                    // RecordPathView animates the screen path, and only when that animation ends
                    // are the markers and polylines added to the map.
                    pointColors.add(UiUtils.getHeatColor(points.last().speed))
                    (findViewById(R.id.record_path) as RecordPathView).setPath(track)
                    (findViewById(R.id.record_path) as RecordPathView).setOnAnimEnd(object : RecordPathView.OnAnimEndListener {
                        override fun onAnimEnd() {
                            var bounds = builder.build()
                            // The markers use the first and last queried points, which are the
                            // earliest and latest by time.
                            addRouteMarkers(bounds, points.first(), points.last())
                        }

                    })
                }
            })

        }
    }

    override fun onPause() {
        super.onPause()
        if (trackRecorder != null) {
            trackRecorder!!.release()
        }
    }

    /**
     * Forwards saved state to the MapView alongside the activity's own.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mapView.onSaveInstanceState(outState)
    }

    /**
     * Sends an image message when WeChat is installed; scene 0 targets a chat session and any
     * other value the timeline. The thumbnail becomes bytes for thumbData, and both bitmaps are
     * recycled at the end on either branch, so callers must not use them afterwards.
     */
    private fun shareToWeChat(bitmapThumb: Bitmap?, bitmap: Bitmap?, scene: Int) {
        val APP_ID = "YOUR_WECHAT_APP_ID"
        var msgApi: IWXAPI = WXAPIFactory.createWXAPI(this, APP_ID)
        if (!msgApi.isWXAppInstalled()) {
            showToast("你还没有安装微信！")
        } else {
            val imgobj = WXImageObject(bitmap)
            val msg: WXMediaMessage = WXMediaMessage()
            msg.mediaObject = imgobj;

            msg.thumbData = FileUtils.bitmapToBytes(bitmapThumb!!)

            val req: SendMessageToWX.Req = SendMessageToWX.Req();

            // The current time in milliseconds serves as the transaction id of the request.
            req.transaction = System.currentTimeMillis().toString() + "";
            req.message = msg;
            if (scene == 0) {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            } else {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            }
            msgApi.sendReq(req);
        }

        recycleBitmap(bitmapThumb)
        recycleBitmap(bitmap)

    }

    /**
     * IUiListener callbacks for QQ shares; each only shows a toast.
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
     * WbShareCallback callbacks, reached through the handler in onNewIntent; each only shows a
     * toast.
     */
    override fun onWbShareFail() {
        showToast("分享失败")
    }

    override fun onWbShareCancel() {
        showToast("取消分享")
    }

    override fun onWbShareSuccess() {
        showToast("分享成功")
    }

    /**
     * Assigned only by the Weibo button in showShareDialog. Both onNewIntent and shareImageToWeibo
     * call into it, so it must have been assigned before either runs.
     */
    lateinit var mWbShareHandler: WbShareHandler
    /**
     * Weibo returns its share result as a new intent to this activity; the handler decodes it and
     * calls the onWbShare methods here.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        mWbShareHandler.doResultIntent(intent, this)
    }

    /**
     * Shares one image with a fixed description through mWbShareHandler, passing false as the
     * second argument of shareMessage; without the Weibo app only a toast is shown.
     */
    private fun shareImageToWeibo(bitmap: Bitmap) {
        if (isWeiboInstalled(this)) {
            var multiMessage = WeiboMultiMessage();
            val imageObject = ImageObject()
            imageObject.description = "跑友跑友，健康加码!"
            imageObject.setImageObject(bitmap)
            multiMessage.mediaObject = imageObject
            mWbShareHandler.shareMessage(multiMessage, false)
        } else {
            showToast("您还没有安装微博哦~")
        }

    }

    /**
     * Scans the installed packages for the Weibo package name. The loop stops at the first match,
     * so any match gives true, and a null list or no match gives false.
     */
    private fun isWeiboInstalled(context: Context): Boolean {
        var install = false
        val pinfo = context.getPackageManager()
                .getInstalledPackages(0) as List<PackageInfo>?

        if (pinfo != null) {
            val pWeibo = pinfo.filter { it.packageName.equals("com.sina.weibo") }

            for (p: PackageInfo in pWeibo) {
                install = true
                break
            }
        }
        return install
    }

    /**
     * Skips null and already recycled bitmaps; System.gc only requests a collection.
     */
    private fun recycleBitmap(bmp: Bitmap?) {
        if (bmp != null && !bmp.isRecycled) {
            bmp.recycle()
            System.gc()
        }
    }

    /**
     * Builds the bundle the QQ SDK reads for an image share from a local path, with this activity
     * as the IUiListener; results return through onActivityResult.
     */
    private fun shareToQq(imgPath: String) {
        val tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this)
        val params = Bundle()
        params.putString("imageLocalUrl", imgPath)
        params.putString("appName", "跑友")
        params.putInt("req_type", 5)
        params.putString("title", " ")
        params.putString("summary", "跑友跑友，健康加码!")
        params.putString("targetUrl", "http://app.example/res/download/index.html")
        tencent.shareToQQ(this, params, this);
    }

    /**
     * Copies the image behind path into Constant.BASE_DIR on a new thread, naming it by its last
     * path segment. On the UI thread it then notifies the media scanner and, when isShare is set,
     * finishes the share for scene 1 WeChat chat, 2 moments, 3 QQ or 4 Weibo; isForce only adds a
     * completion toast. An empty path does nothing.
     */
    private fun downloadAndShare(path: String, isForce: Boolean, isShare: Boolean, scene: Int) {
        if (TextUtils.isEmpty(path)) {
            return
        }

        Thread(object : Runnable {
            override fun run() {
                var fis: FileInputStream? = null
                var fos: FileOutputStream? = null
                var imgs: List<String> = path.split("/")
                try {

                    val root = File(Constant.BASE_DIR)
                    if (!root.exists()) {
                        // mkdir creates only the last directory level, so the parent of BASE_DIR
                        // must already exist.
                        root.mkdir()
                    }

                    var imgFile = File(root, imgs.get(imgs.size - 1))
                    if (!imgFile.exists()) {
                        // The target file exists but stays empty until the copy finishes;
                        // isImageCached treats a zero-length file as not cached.
                        imgFile.createNewFile()
                    }


                    //获取glide缓存文件
                    if (isFinishing) return
                    // The download is skipped if the activity is finishing, and that early return
                    // still runs the finally block. Int.MIN_VALUE for both sizes is Glide's
                    // original-size value; get() blocks until the file is in Glide's cache, which
                    // is why this runs off the main thread.
                    val file = Glide.with(this@RunningCompleteActivity).load(path)
                            .downloadOnly(Int.MIN_VALUE, Int.MIN_VALUE).get()
                    fis = FileInputStream(file)
                    val b = ByteArray(1024)

                    fos = FileOutputStream(imgFile)

                    // Copies in 1024-byte chunks until read returns -1.
                    var len = fis.read(b)
                    while (len != -1) {
                        fos!!.write(b, 0, len)
                        len = fis.read(b)
                    }
                    fos!!.flush()


                    runOnUiThread(object : Runnable {
                        override fun run() {
                            // Checked again because the activity may have started finishing during
                            // the download.
                            if (isFinishing) return
                            // Asks the media scanner to index the saved copy so it shows up in the
                            // device gallery.
                            sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                                    .setData(Uri.fromFile(File(imgFile.absolutePath))))
                            if (isForce)
                                showToast("下载完成")
                            if (isShare) {
                                when (scene) {
                                    1 -> {
                                        var bitmap: Bitmap? = BitmapFactory.decodeFile(File(Constant.BASE_DIR, imgs.get(imgs.size - 1)).absolutePath)
                                        var thumbBitmap = BitmapUtil.compressToSize(bitmap, 20)
                                        var bigBitmap = BitmapUtil.compressToSize(bitmap, 1024)
                                        shareToWeChat(thumbBitmap, bigBitmap, 0)
                                    }

                                    2 -> {
                                        var bitmap: Bitmap? = BitmapFactory.decodeFile(File(Constant.BASE_DIR, imgs.get(imgs.size - 1)).absolutePath)

                                        var thumbBitmap = BitmapUtil.compressToSize(bitmap, 20)
                                        var bigBitmap = BitmapUtil.compressToSize(bitmap, 1024)

                                        shareToWeChat(thumbBitmap, bigBitmap, 1)
                                    }

                                    3 -> {
                                        val filePath: String = File(Constant.BASE_DIR, imgs.get(imgs.size - 1)).absolutePath
                                        shareToQq(filePath)
                                    }

                                    4 -> {
                                        var bitmap: Bitmap? = BitmapFactory.decodeFile(File(Constant.BASE_DIR, imgs.get(imgs.size - 1)).absolutePath)
                                        shareImageToWeibo(bitmap!!)
                                    }

                                }


                            }


                        }
                    })
                } catch (e: Exception) {
                    // Any failure, including one thrown by the blocking Glide call, deletes the
                    // partial file so that a later tap downloads again, and shows the API error
                    // toast if the screen is still open.
                    File(Constant.BASE_DIR, imgs.get(imgs.size - 1)).delete()
                    runOnUiThread { if (!isFinishing) showMessageToast(getString(R.string.txt_api_error)) }
                } finally {
                    // Streams are closed whether the copy succeeded, failed or returned early;
                    // both stay null when the early return happens.
                    fos?.flush()
                    fis?.close()
                    fos?.close()
                }
            }
        }).start()

    }

    /**
     * True only when BASE_DIR exists and holds a non-empty file named after the last segment of
     * url; e.g. a URL ending in /x/result.png checks BASE_DIR/result.png.
     */
    private fun isImageCached(url: String): Boolean {
        val root: File? = File(Constant.BASE_DIR)
        if (!root!!.exists()) {
            return false
        } else {
            var imgs: List<String> = url.split("/")
            var imgFile: File? = File(root, imgs.get(imgs.size - 1))
            if (!imgFile!!.exists() || imgFile.length() == 0L) {
                return false
            }
        }
        return true
    }

    /**
     * Places start and end markers anchored at their bottom center, then draws one gradient
     * polyline per route segment, taking that segment's colors from pointColors at a running
     * offset.
     */
    private fun addRouteMarkers(bounds: LatLngBounds, start: RunRecords.PointNew, end: RunRecords.PointNew) {
        val startMarkerOptions = MarkerOptions().anchor(0.5f, 1f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.mark_run_start_in))
        val endMarkerOptions = MarkerOptions().anchor(0.5f, 1f)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.mark_run_end))

        // 地图上添加起点, 终点
        mMap.addMarker(startMarkerOptions.position(LatLng(start.lat, start.lon)))
        mMap.addMarker(endMarkerOptions.position(LatLng(end.lat, end.lon)))
        // 绘制轨迹 Path
        var colorOffset = 0
        for (trackPointSegment in routeSegments) {
            val polylineOptions = PolylineOptions()
            polylineOptions.addAll(trackPointSegment)
            polylineOptions.zIndex(3.0f)
            polylineOptions.width(15.0f)
            // The offset advances by each segment's size, e.g. segments of 3 and 1 points take
            // colors 0..2 and then 3; this lines up because routeSegments and pointColors both
            // hold every point once in the same order.
            polylineOptions.colorValues(ArrayList(pointColors.subList(colorOffset, colorOffset + trackPointSegment.size)))
            colorOffset += trackPointSegment.size
            polylineOptions.useGradient(true)
            val polyline = mMap.addPolyline(polylineOptions)
            polylines.add(polyline)
        }
    }


    override fun onStop() {
        super.onStop()
    }

    // 有 success, error 回调
    private fun playVoiceQueue(playQueue: ArrayList<Uri>) {
        mediaPlayer!!.reset()
        mediaPlayer!!.setDataSource(this, playQueue.get(audioIndex))
        mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
        mediaPlayer!!.prepareAsync()
        //开始曲目播放
        mediaPlayer!!.setOnPreparedListener(MediaPlayer.OnPreparedListener { mp -> mp.start() })
        //一组完成后开始下一组返回监听
        mediaPlayer!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(mp: MediaPlayer?) {
                audioIndex++

                if (audioIndex < playQueue.size) {
                    try {
                        mediaPlayer!!.reset()
                        mediaPlayer!!.setDataSource(this@RunningCompleteActivity, playQueue.get(audioIndex))
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }

                    mediaPlayer!!.setAudioStreamType(AudioManager.STREAM_MUSIC)
                    mediaPlayer!!.prepareAsync()
                } else {
                    // 初始化 播放默认初始队列
                    audioIndex = 0
                }
            }


        })
        // Returning false reports the error as unhandled, so MediaPlayer then calls the completion
        // listener and a failing clip moves the queue on to the next one.
        mediaPlayer!!.setOnErrorListener(MediaPlayer.OnErrorListener { _, _, _ -> false })
    }

    /**
     * Multiplies the score by 10 and splits the integer into four digits: thousand is the hundreds
     * of the score, hundred its tens, tens its ones and units its first decimal. A non-zero
     * sound_type picks male clips, 0 female. e.g. 105.5 gives 1055: got, 1, hundred, 0, 5, point,
     * 5, score; 12.5 gives 125: got, tens clip 1, 2, point, 5, score.
     */
    private fun buildVoiceQueue(socre: String, sound_type: Int) {
        voiceQueue.clear()
        val integralValue = (socre.toDouble() * 10).toInt()
        val thousand = integralValue / 1000
        val hundred = (integralValue % 1000) / 100
        val tens = (integralValue % 100) / 10
        val units = integralValue % 10


        // 获得
        if (sound_type != 0) {
            voiceQueue.add(Uri.parse("android.resource://$packageName/${R.raw.wm_male_got}"))
        } else {
            voiceQueue.add(Uri.parse("android.resource://$packageName/${R.raw.wm_female_got}"))

        }
        // The leading digit is followed by the hundred clip; a 0 or a value of 10 and above adds
        // neither.
        if (thousand < 10 && thousand != 0) {
            if (sound_type != 0) {
                voiceQueue.add(Uri.parse("android.resource://$packageName/${maleVoiceIds[thousand]}"))
            } else {
                voiceQueue.add(Uri.parse("android.resource://$packageName/${femaleVoiceIds[thousand]}"))

            }
            if (sound_type != 0) {
                voiceQueue.add(Uri.parse("android.resource://$packageName/${R.raw.wm_male_hundred}"))
            } else {
                voiceQueue.add(Uri.parse("android.resource://$packageName/${R.raw.wm_female_hundred}"))
            }
        }

        // 十位
        if (hundred < 10 && hundred != 0) {
            // The tens digit uses the tens list, so 2 here plays the clip at index 2 of that list
            // rather than the digit clip.
            if (sound_type != 0) {
                voiceQueue.add(Uri.parse("android.resource://$packageName/${maleTensIds[hundred]}"))
            } else {
                voiceQueue.add(Uri.parse("android.resource://$packageName/${femaleTensIds[hundred]}"))
            }
        }
        // A zero tens digit after a non-zero leading digit is spoken as zero, e.g. 105 reads as
        // one hundred, zero, five.
        if (!(thousand == 0) && hundred == 0) {
            if (sound_type != 0) {
                voiceQueue.add(Uri.parse("android.resource://$packageName/${R.raw.wm_male_0}"))
            } else {
                voiceQueue.add(Uri.parse("android.resource://$packageName/${R.raw.wm_female_0}"))
            }
        }

        // 个位
        if (tens < 10 && tens != 0) {
            // A non-zero ones digit takes the digit clip; a 0 adds nothing here.
            if (sound_type != 0) {
                voiceQueue.add(Uri.parse("android.resource://$packageName/${maleVoiceIds[tens]}"))
            } else {
                voiceQueue.add(Uri.parse("android.resource://$packageName/${femaleVoiceIds[tens]}"))
            }
        }
        // When all three integer digits are 0, a zero is spoken, so 0.5 reads as zero, point,
        // five.
        if (thousand == 0 && hundred == 0 && tens == 0) {
            if (sound_type != 0) {
                voiceQueue.add(Uri.parse("android.resource://$packageName/${maleVoiceIds[0]}"))
            } else {
                voiceQueue.add(Uri.parse("android.resource://$packageName/${femaleVoiceIds[0]}"))
            }
        }
        // 点
        if (units < 10 && units != 0) {
            // The decimal part is spoken only when non-zero, e.g. 12.0 ends without the point
            // clip.
            if (sound_type != 0) {
                voiceQueue.add(Uri.parse("android.resource://$packageName/${R.raw.wm_male_point}"))
            } else {
                voiceQueue.add(Uri.parse("android.resource://$packageName/${R.raw.wm_female_point}"))
            }
            if (sound_type != 0) {
                voiceQueue.add(Uri.parse("android.resource://$packageName/${maleVoiceIds[units]}"))
            } else {
                voiceQueue.add(Uri.parse("android.resource://$packageName/${femaleVoiceIds[units]}"))
            }
        }

        // Every queue starts with the got clip and ends with the score clip, so even a zero value
        // yields a non-empty queue.
        if (sound_type != 0) {
            voiceQueue.add(Uri.parse("android.resource://$packageName/${R.raw.wm_male_score}"))
        } else {
            voiceQueue.add(Uri.parse("android.resource://$packageName/${R.raw.wm_female_score}"))
        }

    }

    /**
     * The dialog is created and shown only inside onResourceReady, so nothing appears if the image
     * fails to load. Tapping the image dismisses the dialog and runs handleRunPreAction with 5;
     * the close icon only dismisses.
     */
    private fun showPreAdDialog(runPre: RunPre) {
        val builder = AlertDialog.Builder(this@RunningCompleteActivity, R.style.dialogNoBg)
        val view = View.inflate(this@RunningCompleteActivity, R.layout.dialog_pre_ad, null)
        var imgClose = view.findViewById(R.id.dialog_main_ad_close) as ImageView
        var imgBg = view.findViewById(R.id.dialog_main_ad_bg) as ImageView

        Glide.with(this@RunningCompleteActivity)
                .load(runPre.image)
                .placeholder(R.drawable.preview_image_default_color)
                .into(object : SimpleTarget<GlideDrawable>() {
                    override fun onResourceReady(resource: GlideDrawable?, glideAnimation: GlideAnimation<in GlideDrawable>?) {
                        imgBg.setImageDrawable(resource)

                        builder.setView(view)
                        val alertDialog = builder.create()
                        alertDialog.show()

                        alertDialog.window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        imgBg.setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                if (alertDialog.isShowing) {
                                    alertDialog.dismiss()
                                    handleRunPreAction(runPre, 5)
                                }
                            }
                        })
                        imgClose
                                .setOnClickListener(View.OnClickListener { alertDialog.dismiss() })
                    }

                    override fun onLoadStarted(placeholder: Drawable?) {
                        super.onLoadStarted(placeholder)
                    }

                    override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                        super.onLoadFailed(e, errorDrawable)
                    }
                })

    }

    /**
     * Reports a promotion tap without waiting for the outcome; both callbacks ignore the result.
     */
    private fun reportRunPreAction(msgType: Int, preId: Int, preName: String) {
        api.runToolsService.advertiseReport(msgType, preId, preName)
                .enqueue(object : Callback<Resp<Resp.TeamNoticeID>> {
                    override fun onResponse(call: Call<Resp<Resp.TeamNoticeID>>?, response: Response<Resp<Resp.TeamNoticeID>>?) {
                    }

                    override fun onFailure(call: Call<Resp<Resp.TeamNoticeID>>?, t: Throwable?) {
                    }
                })
    }

    /**
     * Reports the tap, then routes by runPre.type: 1 opens a web page with the user token, 2 an
     * index tab or MainIndexActivity, 3 a web page whose URL handling depends on redirect_type,
     * and 4 broadcasts the index tab and finishes. Other types only report.
     */
    private fun handleRunPreAction(runPre: RunPre, type: Int) {
        reportRunPreAction(type, runPre.id, runPre.title)
        when (runPre.type) {
            1 -> {


                var intent: Intent
                // The token joins with ? when the URL has no query yet and with & otherwise, e.g.
                // /page becomes /page?token=T and /page?a=1 becomes /page?a=1&token=T.
                if (runPre.url.indexOf("?") == -1) {
                    intent = Intent(this, WebViewActivity::class.java).putExtra("url_data", runPre.url + "?token=" + PreferenceManager.getUserToken())
                } else {
                    intent = Intent(this, WebViewActivity::class.java).putExtra("url_data", runPre.url + "&token=" + PreferenceManager.getUserToken())
                }
                val webTitle: String = runPre.title
                startActivity(intent.putExtra("web_title", webTitle)
                        .putExtra("share_title", runPre.share_title)
                        .putExtra("abstract_content", runPre.share_content)
                        .putExtra("cover_item", runPre.share_image)
                        .putExtra("is_share", runPre.is_share == 1)
                        .putExtra("official_event_id", runPre.id.toString()))


            }

            2 -> {
                // An empty url broadcasts index_action with index_postion 3; otherwise
                // MainIndexActivity opens with the url as web_extra.
                if (TextUtils.isEmpty(runPre.url)) {
                    val intent = Intent()
                    intent.setAction("index_action")
                    intent.putExtra("index_postion", 3)
                    sendBroadcast(intent)
                } else {
                    val intent = Intent(this, MainIndexActivity::class.java)
                    intent.putExtra("web_extra", runPre.url)
                    startActivity(intent)
                }

            }

            3 -> {
                // oauth fetches an auth code first and opens the page only if the response carries
                // data, joining it with the same ? or & rule. token appends the user token as type
                // 1 does, and any other value opens the url unchanged.
                if (runPre.redirect_type == "oauth") {
                    api.activitiesService.getAuthCode()
                            .enqueue(object : Callback<Resp<Resp.AuthCode>> {
                                override fun onFailure(call: Call<Resp<Resp.AuthCode>>?, t: Throwable?) {
                                    CommonUtils.logError(t, TAG)
                                    showMessageToast(getString(R.string.txt_api_error))
                                }

                                override fun onResponse(call: Call<Resp<Resp.AuthCode>>?, response: Response<Resp<Resp.AuthCode>>?) {
                                    if (response != null && response.isSuccessful && response.body() != null) {
                                        val authCode = response.body()!!.data
                                        if (authCode == null) {
                                            showMessageToast(getString(R.string.txt_api_error))
                                            return
                                        }
                                        var intent: Intent
                                        if (runPre.url.indexOf("?") == -1) {
                                            intent = Intent(this@RunningCompleteActivity, WebViewActivity::class.java).putExtra("url_data", runPre.url + "?auth_code=" + authCode!!.auth_code)
                                        } else {
                                            intent = Intent(this@RunningCompleteActivity, WebViewActivity::class.java).putExtra("url_data", runPre.url + "&auth_code=" + authCode!!.auth_code)
                                        }
                                        val webTitle: String = runPre.title
                                        startActivity(intent.putExtra("web_title", webTitle)
                                                .putExtra("share_title", runPre.share_title)
                                                .putExtra("abstract_content", runPre.share_content)
                                                .putExtra("cover_item", runPre.share_image)
                                                .putExtra("is_share", runPre.is_share == 1)
                                                .putExtra("official_event_id", runPre.id.toString()))
                                    }
                                }

                            })
                } else if (runPre.redirect_type == "token") {
                    var intent: Intent
                    if (runPre.url.indexOf("?") == -1) {
                        intent = Intent(this, WebViewActivity::class.java).putExtra("url_data", runPre.url + "?token=" + PreferenceManager.getUserToken())
                    } else {
                        intent = Intent(this, WebViewActivity::class.java).putExtra("url_data", runPre.url + "&token=" + PreferenceManager.getUserToken())
                    }
                    val webTitle: String = runPre.title
                    startActivity(intent.putExtra("web_title", webTitle)
                            .putExtra("share_title", runPre.share_title)
                            .putExtra("abstract_content", runPre.share_content)
                            .putExtra("cover_item", runPre.share_image)
                            .putExtra("is_share", runPre.is_share == 1)
                            .putExtra("official_event_id", runPre.id.toString()))
                } else {
                    val webTitle: String = runPre.title
                    startActivity(Intent(this, WebViewActivity::class.java).putExtra("url_data", runPre.url)
                            .putExtra("web_title", webTitle)
                            .putExtra("share_title", runPre.share_title)
                            .putExtra("abstract_content", runPre.share_content)
                            .putExtra("cover_item", runPre.share_image)
                            .putExtra("is_share", runPre.is_share == 1)
                            .putExtra("official_event_id", runPre.id.toString()))
                }
            }
            4 -> { // 跳转到首页发现

                // Sends the same broadcast as type 2 with an empty url, but this branch also
                // closes the screen.
                val intent = Intent()
                intent.setAction("index_action")
                intent.putExtra("index_postion", 3)
                sendBroadcast(intent)
                finish()

            }
        }


    }

    /**
     * Builds a dialog from event_notice_iot_layout that an outside touch cannot cancel, showing
     * the title followed by a colon and the money followed by 元. Its share button opens
     * showMoneyShareDialog with the four shoe_money_share extras, and its bottom area opens
     * IotMoneyMakingActivity.
     */
    private fun showShoeMoneyNotice(title: String, money: String) {
        val shareTitle = intent.getStringExtra("shoe_money_share_title")
        val shareContent = intent.getStringExtra("shoe_money_share_content")
        val shareIcon = intent.getStringExtra("shoe_money_share_icon")
        val shareUrl = intent.getStringExtra("shoe_money_share_url")
        DialogBuilder
                .init()
                .setLayoutId(R.layout.event_notice_iot_layout)
                .setConvertListener(object : ViewAction() {
                    override fun performAction(viewHolder: ViewHolder?, dialog: CommonDialog?) {
                        viewHolder!!.getView<TextView>(R.id.event_notice_team).text = "$title:"
                        viewHolder.getView<TextView>(R.id.event_notice_money).text = "$money" + "元"
                        viewHolder.getView<ImageView>(R.id.iv_close).setOnClickListener(View.OnClickListener { dialog?.dismiss() })
                        viewHolder.getView<TextView>(R.id.tv_to_share).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                showMoneyShareDialog(shareUrl, shareTitle, shareContent, shareIcon)
                            }
                        })
                        viewHolder.getView<View>(R.id.money_bottom).setOnClickListener(object : View.OnClickListener {
                            override fun onClick(view: View?) {
                                startActivity(Intent(this@RunningCompleteActivity, IotMoneyMakingActivity::class.java))
                            }
                        })
                    }
                }).setOutCancel(false).show(supportFragmentManager)


    }

    /**
     * Link share sheet: each button shares url, title and content through ShareHelper, loading
     * icon as a bitmap first for WeChat and Weibo. The sheet is dismissed right after the tap,
     * while the Glide loads finish later.
     */
    private fun showMoneyShareDialog(url: String, title: String, content: String, icon: String) {
        val dialog = Dialog(this, R.style.BottomDialog)
        val contentView = LayoutInflater.from(this).inflate(R.layout.dialog_event_share, null)
        dialog.setContentView(contentView)
        val dialogWindow = dialog.window
        val m = windowManager
        val d = m.defaultDisplay  // 获取屏幕宽、高度
        val p = dialogWindow!!.attributes // 获取对话框当前的参数值
        p.width = (d.width * 0.92).toInt()    // 宽度设置为屏幕的0.92
        dialogWindow.attributes = p
        // 分享到微信
        contentView.findViewById<View>(R.id.share_wechat).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Glide.with(this@RunningCompleteActivity)
                        .load(icon)
                        .asBitmap()
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                                val shareHelper = ShareHelper(applicationContext, null)
                                // The chat button passes 1 to shareByScene and records scene 0 in
                                // WXEntryActivity.state; the moments button below does the
                                // reverse.
                                shareHelper.shareByScene(1, url, title, content, resource!!)
                                WXEntryActivity.state.setScene(0)
                            }
                        })

                dialog.dismiss()
            }
        })

        // 分享到朋友圈
        contentView.findViewById<View>(R.id.share_moment).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Glide.with(this@RunningCompleteActivity)
                        .load(icon)
                        .asBitmap()
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                                val shareHelper = ShareHelper(applicationContext, null)
                                shareHelper.shareByScene(0, url, title, content, resource!!)
                                WXEntryActivity.state.setScene(1)
                            }
                        })

                dialog.dismiss()
            }
        })

        // 分享到QQ
        contentView.findViewById<View>(R.id.share_qq).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // QQ receives the icon URL directly, with this activity as the result listener.
                val shareHelper = ShareHelper(this@RunningCompleteActivity, this@RunningCompleteActivity)
                shareHelper.shareToQQ(url, title, content, icon)
                dialog.dismiss()
            }
        })

        // 分享到新浪微博
        contentView.findViewById<View>(R.id.share_sina).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // A new Weibo handler is kept in shareHandler, and the icon is loaded at 100 by
                // 100 before ShareHelper shares it.
                shareHandler = WbShareHandler(this@RunningCompleteActivity)
                shareHandler!!.registerApp()
                Glide.with(this@RunningCompleteActivity)
                        .load(icon)
                        .asBitmap()
                        .override(100, 100)
                        .into(object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                                val shareHelper = ShareHelper(this@RunningCompleteActivity, null)
                                shareHelper.shareToWeibo(shareHandler!!, url, title, content, resource!!, title)
                            }
                        })
                dialog.dismiss()
            }
        })

        // Unlike the image share sheet, this one has a cancel row that only dismisses it.
        contentView.findViewById<View>(R.id.tv_dialog_event_share_cancel)
                .setOnClickListener(View.OnClickListener { dialog.dismiss() })

        dialog.window.setGravity(Gravity.BOTTOM)
        dialog.setCanceledOnTouchOutside(true)
        // 设置弹出动画
        dialog.window.setWindowAnimations(R.style.BottomDialog_Animation)
        dialog.show()
    }

}
