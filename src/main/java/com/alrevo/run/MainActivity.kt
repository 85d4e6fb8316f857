/*
 * Drives the app's home screen: it wires each tile to the screen it opens, fills the header from
 * cached and then fetched home data, and runs a banner of official events. Daily steps come from a
 * sticky EventMsg read in onCreate and from later ones passed to onResult, and the shown total is
 * current plus shoe plus server steps. A minute-tick receiver and the todayDate string save that
 * count and zero it when the day changes. onResume also reads stored run state and offers to
 * resume or submit an interrupted run, and two animator sets flip the header every eight seconds
 * until onDestroy stops the cycle.
 */
package com.alrevo.run

import android.Manifest
import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.base.dialog.CommonAlertDialog
import com.alrevo.run.share.BannerImageLoader
import com.alrevo.run.iot.model.IotBleSaveData
import com.alrevo.run.message.FriendRequestActivity
import com.alrevo.run.message.MessageCenterActivity
import com.alrevo.run.model.EventMsg
import com.alrevo.run.model.OfficialEventData
import com.alrevo.run.model.Resp
import com.alrevo.run.model.User
import com.alrevo.run.model.UserCompleteInfo
import com.alrevo.run.model.theme.IndexConfigBean
import com.alrevo.run.running.CountStepActivity
import com.alrevo.run.running.RunRecordsActivity
import com.alrevo.run.running.RunningActivity
import com.alrevo.run.social.MomentDetailActivity
import com.alrevo.run.social.MomentsActivity
import com.alrevo.run.team.JoinTeamActivity
import com.alrevo.run.team.activity.TeamDetailsActivity
import com.alrevo.run.user.CompleteUserInfoActivity
import com.alrevo.run.user.PersonalActivity
import com.alrevo.run.user.UserScoreActivity
import com.alrevo.run.user.UserSocialActivity
import com.alrevo.run.util.ObjectCallback
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.EventBus
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.NetworkUtils
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.util.UpdateManager
import com.alrevo.run.util.ThemeLoader
import com.alrevo.run.util.CalendarUtils
import com.alrevo.run.widget.AutoResizeTextView
import com.alrevo.run.widget.BadgeView
import com.alrevo.run.widget.CircleImageView
import com.alrevo.run.widget.WaveView
import com.alrevo.run.widget.WeatherView
import com.youth.banner.Banner
import jp.wasabeef.glide.transformations.BlurTransformation
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Implements ObjectCallback so step updates arrive through onResult. The dialogs and animators are
 * built in onCreate and used later by onResume and the flip cycle, so onCreate must run first.
 */
class MainActivity : BaseActivity(), ObjectCallback {

    /**
     * Bound to the header card; applyHomeData passes it 100 while the user's info is incomplete
     * and -1 otherwise.
     */
    private lateinit var headerBadge: BadgeView
    /**
     * Follows the same 100 / -1 convention as headerBadge, driven by has_new_moments in
     * applyHomeData.
     */
    private lateinit var momentBadge: BadgeView
    /**
     * Set to 0 in onCreate; nothing else in this class changes it.
     */
    private lateinit var chatBadge: BadgeView
    private lateinit var auto_commit_dialog: CommonAlertDialog
    private lateinit var resume_dialog: CommonAlertDialog
    /**
     * Inflated in onCreate. Both flip methods retarget these same two sets, so each flip swaps
     * which view turns out and which turns in.
     */
    private var animOut: AnimatorSet? = null
    private var animIn: AnimatorSet? = null
    /**
     * Set true by startIdleAnimation and false by startActiveAnimation. It is read only in
     * onCreate, where it is still false, so the cycle always starts with startIdleAnimation.
     */
    private var isHeaderFlipped = false
    /**
     * Set in onDestroy; the 8-second callbacks check it so that no further flip is scheduled after
     * destruction.
     */
    private var isFlipCycleStopped = false
    private lateinit var mThemeHelper: ThemeLoader
    /**
     * Latest step snapshot. It must be non-null from onCreate on, because onCreate, onResult and
     * the time receiver read it with !!.
     */
    private var eventMsg: EventMsg? = null
    /**
     * Read from the launch intent in onCreate and in handleTeamIntent.
     */
    private var joinNewTeam: Boolean = false
    private var createNewTeam: Boolean = false
    /**
     * Request code for READ_PHONE_STATE; onRequestPermissionsResult matches on it before running
     * the version check.
     */
    private val phoneStatePermissionRequestCode = 0x1001
    private val tag = "MainActivity"
    /**
     * Parallel lists: index i of bannerImages and of bannerTitles come from the same
     * OfficialEventData.
     */
    private val bannerImages: MutableList<String> = ArrayList()
    private val bannerTitles: MutableList<String> =
        ArrayList()
    /**
     * Matched in onActivityResult; an OK result re-runs checkForUpdate.
     */
    private val settingsRequestCode = 0x0385
    /**
     * Date string of the last saveTodayStep call, in CalendarUtils.getTheCurrentDate form.
     * resetStepsIfNewDay compares it with today.
     */
    private var todayDate: String = ""
    /**
     * ACTION_TIME_TICK arrives once a minute and ACTION_TIME_CHANGED when the clock is set. The
     * receiver saves the step total near hour boundaries and detects the day change, for as long
     * as it is registered (from the end of onCreate until onDestroy).
     */
    private val timeReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (Intent.ACTION_TIME_TICK == intent.action || Intent.ACTION_TIME_CHANGED == intent.action) {
                val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
//                获取当前时间
                val date = Date(System.currentTimeMillis())
                date.setTime(System.currentTimeMillis())
                val format = simpleDateFormat.format(date)
                // The match runs on the formatted clock text, so it passes only when the seconds
                // read 00. 14:00:00 matches :00:00 and saves, 13:59:00 matches :59:00 and saves,
                // 00:00:00 is excluded by the first test, and 14:01:00 matches nothing. The saved
                // total is currentStep plus severStep with type 1; shoeStep is left out.
                if (!format.contains(" 00:00:00") && (format.contains("23:59:00") || format.contains("23:58:00") || format.contains(":00:00") || (format.contains(":59:00") && !format.contains("00:00:00")))) {
                    saveTodayStep(eventMsg!!.currentStep + eventMsg!!.severStep, 1)
                }
                // Runs after the save. saveTodayStep moves todayDate to now, and the 00:00:00 tick
                // never saves, so on that tick the reset still sees the old date and fires.
                resetStepsIfNewDay()
            }
        }
    }
    private var statusText: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)


        headerBadge =
            BadgeView().bindTarget(findViewById<LinearLayout>(R.id.cardView))
//          朋友圈
        momentBadge = BadgeView().bindTarget(findViewById<ImageView>(R.id.img_main_moment))
            .setBadgeBackground(R.drawable.bg_badge_moment)

        chatBadge = BadgeView().bindTarget(findViewById<ImageView>(R.id.img_main_chat))
            .setBadgeColor(Color.parseColor("#ff6e11"))
            .setBadgeTextSize(13.0f)
            .setBadgeBackground(R.drawable.bg_badge_num)

        mThemeHelper = ThemeLoader.getInstance()

        // With a loaded theme, both header images are hidden and applyIndexConfig runs. Without
        // one they stay visible, and applyHomeData later loads the blurred avatar.
        if (mThemeHelper.isLoaded()) {
            applyIndexConfig()
            findViewById<ImageView>(R.id.iv_header).visibility = View.GONE
            findViewById<View>(R.id.iv_blur_header).visibility = View.GONE
        } else {
            findViewById<ImageView>(R.id.iv_header).visibility = View.VISIBLE
            findViewById<View>(R.id.iv_blur_header).visibility =
                View.VISIBLE
        }

        chatBadge.setBadgeNumber(0)

        // Must be inflated before the first flip below, since the flip methods use animOut and
        // animIn with !!.
        animOut =
            AnimatorInflater.loadAnimator(this, R.anim.anim_out) as AnimatorSet
        animIn = AnimatorInflater.loadAnimator(this, R.anim.anim_in) as AnimatorSet

        // Set before the first flip; startActiveAnimation applies it again on every active flip.
        applyCameraDistance()

        // Handles the team extras of the launch intent; onNewIntent does the same for later
        // intents.
        handleTeamIntent(intent)

        if (!isHeaderFlipped) {
            startIdleAnimation()
        } else {
            startActiveAnimation()
        }

        findViewById<Banner>(R.id.banner).setOnBannerListener { }
//        框图
        findViewById<Banner>(R.id.banner).setOnClickListener { _ ->

        }

//        群聊图标
        findViewById<FrameLayout>(R.id.layout_main_chat).setOnClickListener {
            // NetworkUtils types 0 and 1 both stop here with a toast, before any team check.
            if (NetworkUtils.getNetworkType(this) == 0 || NetworkUtils.getNetworkType(this) == 1) {
                showToast("网络连接异常")
                return@setOnClickListener
            }

            // currentUser()?.team_info!! throws if the user or its team_info is null. Without a
            // team id the join-team dialog shows; with one, this listener does nothing more.
            if (currentUser()?.team_info!!.id.isNullOrBlank()) {
                showJoinTeamDialog()
            }

        }
//         佳客
        findViewById<FrameLayout>(R.id.layout_main_moments).setOnClickListener {
            startActivity(Intent(baseContext, MomentsActivity::class.java))
        }
//缩放点头像  点击头像
        findViewById<CircleImageView>(R.id.img_personal_avatar).setOnClickListener {
            startActivity(Intent(baseContext, PersonalActivity::class.java))
        }
//           点击背面运动数略
        findViewById<CircleImageView>(R.id.layout_main_sum).setOnClickListener {
            // The profile screen opens only when need_complete is set and no height is cached
            // locally. A cached nonzero height is uploaded by onResume instead, so the run screen
            // opens.
            if (currentUser()?.need_complete!! && PreferenceManager.getUserCompleteInfo().height == 0.toShort()) {
                startActivity(Intent(baseContext, CompleteUserInfoActivity::class.java))
            } else {
                startActivity(Intent(baseContext, RunningActivity::class.java))
            }

        }

//        更多跳转
        findViewById<FrameLayout>(R.id.layout_main_more).setOnClickListener {
            startActivity(Intent(baseContext, MainIndexActivity::class.java))
        }
        joinNewTeam = intent.getBooleanExtra("join_new_team", false)
        createNewTeam = intent.getBooleanExtra("create_new_team", false)

//点击历史运动跳转运动记录
        findViewById<LinearLayout>(R.id.linearLayout_time).setOnClickListener {
            startActivity(Intent(baseContext, RunRecordsActivity::class.java))
        }
//     点击历史里程跳转运动记录
        findViewById<LinearLayout>(R.id.linearLayout_kilometer).setOnClickListener {
            startActivity(Intent(baseContext, RunRecordsActivity::class.java))
        }
//    点击我的积分跳转积分
        findViewById<LinearLayout>(R.id.linearLayout_integral).setOnClickListener {
            startActivity(Intent(baseContext, UserScoreActivity::class.java))
        }
//       点击佳客跳转社交
        findViewById<LinearLayout>(R.id.linearLayout_social).setOnClickListener {
            startActivity(Intent(baseContext, UserSocialActivity::class.java))
        }
        // Routes the launch intent's to_act extra once all listeners are in place.
        handleIntentAction(intent)

        // First banner load; onResume reloads it whenever a token exists.
        loadOfficialEvents()

        // Both run-recovery dialogs are built once and reused, and onResume shows them only when
        // not already showing. This one passes auto_commit = true to RunningActivity, while
        // resume_dialog opens it without that extra.
        auto_commit_dialog = CommonAlertDialog(this)
        auto_commit_dialog.setContentText("系统检测到存在非正常结束跑步\n由于间隔时间较长，已为你结算上次跑步数据，点击确定前往上传")
        auto_commit_dialog.setPositiveButton(
            "确定"
        ) {
            startActivity(
                Intent(
                    baseContext,
                    RunningActivity::class.java
                ).putExtra("auto_commit", true)
            )
            auto_commit_dialog.dismiss()
        }
        auto_commit_dialog.setDismissible(false)
        resume_dialog = CommonAlertDialog(this)
        resume_dialog.setContentText("系统检测到存在非正常结束跑步，将为您恢复到上次跑步状态")
        resume_dialog.setPositiveButton("确定") {
            startActivity(Intent(baseContext, RunningActivity::class.java))
            resume_dialog.dismiss()
        }
        resume_dialog.setDismissible(false)

        // Only the changed key is logged, the stored values may hold the user token
        PreferenceManager.registerListener(SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            CommonUtils.logMessage("$key changed", tag)
        })

        // Removes itself on the first layout pass so it runs once. It then copies the measured
        // mall tile width onto the chat tile; the width is 0 before layout, so it has to wait for
        // this callback.
        findViewById<FrameLayout>(R.id.layout_main_mall).viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                findViewById<FrameLayout>(R.id.layout_main_mall).viewTreeObserver.removeOnGlobalLayoutListener(
                    this
                )
                findViewById<FrameLayout>(R.id.layout_main_chat).layoutParams.width =
                    findViewById<FrameLayout>(R.id.layout_main_mall).width
            }

        })
//点击跑圈
        findViewById<FrameLayout>(R.id.layout_main_team).setOnClickListener {
            if (currentUser()?.team_info!!.id.isNullOrBlank()) {
                showJoinTeamDialog()
            } else {
                startActivity(Intent(baseContext, TeamDetailsActivity::class.java))
            }
        }

        // Needs READ_PHONE_STATE. If the permission is missing, the version check waits for
        // onRequestPermissionsResult.
        checkForUpdate()

        findViewById<FrameLayout>(R.id.layout_main_mall).setOnClickListener {
            val intent = Intent(baseContext, WebViewActivity::class.java)
                .putExtra("mall", "new_mall")
            startActivity(
                intent
            )
        }

        StatusBarUtil.setTranslucentWithPadding(
            findViewById<RelativeLayout>(R.id.ll_top),
            this,
            null
        )

        /*-------------------------------新式计步-----------------------*/
        //粘性事件
        EventBus.getDefault().register(this)//注册粘性事件
        // Takes the sticky EventMsg posted before this activity existed; the !! reads below
        // require that one was posted.
        eventMsg = EventBus.getDefault().getStickyEvent() as EventMsg?
        findViewById<TextView>(R.id.txt_running_current_step).text =
            (eventMsg!!.currentStep + eventMsg!!.shoeStep + eventMsg!!.severStep).toString()

        // Seeds todayDate so resetStepsIfNewDay has a date to compare even before the first
        // saveTodayStep.
        todayDate = CalendarUtils.getTheCurrentDate(Date(System.currentTimeMillis()))

        // With no local counts, asks the server for today's values; the type 0 path of
        // uploadAppStep stores and posts them.
        if (eventMsg!!.currentStep == 0 && eventMsg!!.shoeStep == 0) {
            uploadAppStep(0, 0)
        }
        // Cached shoe steps are posted again only if they were saved today; otherwise they are
        // replaced by 0 stamped with today's date. The server step cache below follows the same
        // rule.
        if ((CalendarUtils.isToday(PreferenceManager.getIotBleSaveData().date))) {
            EventBus.getDefault().postShoeStep(PreferenceManager.getIotBleSaveData().step)
        } else {
            saveIotStep(0)
        }
        if (CalendarUtils.isToday(PreferenceManager.getTodayStepServer().time)) {
            EventBus.getDefault().postAppStep(PreferenceManager.getTodayStepServer().app_step)
        } else {
            saveTodayStep(0, 0)
        }

//步数布局点击跳转步数历史
        findViewById<LinearLayout>(R.id.layout_running_current_step).setOnClickListener() {
            startActivity(
                Intent(
                    this,
                    CountStepActivity::class.java
                )
            )
        }

        registerTimeReceiver()
    }

    /**
     * Ignores anything that is not an EventMsg. The day check runs before the snapshot is
     * replaced, and the text is set through runOnUiThread, so it updates whatever thread calls
     * this.
     */
    override fun onResult(`object`: Any?) {
        if (`object` !is EventMsg) return
        resetStepsIfNewDay()
        eventMsg = `object`
        runOnUiThread {
            findViewById<TextView>(R.id.txt_running_current_step).text =
                (eventMsg!!.currentStep + eventMsg!!.shoeStep + eventMsg!!.severStep).toString()
        }

    }

    /**
     * Zeroes both saved caches and posts 0 for shoe and app steps once todayDate is no longer
     * today. saveTodayStep(0, 0) also moves todayDate to today, so this fires once per day change.
     */
    private fun resetStepsIfNewDay() {
        if (!CalendarUtils.isToday(todayDate)) {
            saveTodayStep(0, 0)
            saveIotStep(0)
            EventBus.getDefault().postShoeStep(0)
            EventBus.getDefault().postAppStep(0)
        }
    }

    /**
     * Public so onActivityResult can run it again. Without the permission it only makes the
     * request; onRequestPermissionsResult then runs checkVersion with true if the permission was
     * granted and false if not.
     */
    fun checkForUpdate() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.READ_PHONE_STATE),
                phoneStatePermissionRequestCode
            )
        } else {
            UpdateManager.getApiManager().checkVersion(this, true)
        }
    }

    private fun registerTimeReceiver() {
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_TIME_TICK)
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED)
        registerReceiver(timeReceiver, intentFilter)
    }

//翻牌动画距离
    private fun applyCameraDistance() {
        // Scales with screen density. For example, density 3 gives 3 × 8000 × 2 = 48000 px, which
        // limits perspective distortion while the views rotate.
        val distance = resources.displayMetrics.density * 8000 * 2
        findViewById<CircleImageView>(R.id.layout_main_sum).cameraDistance = distance
        findViewById<CircleImageView>(R.id.img_back).cameraDistance = distance
    }

//获取banner数据
    private fun loadOfficialEvents() {
        // Only a successful HTTP response with code 1 and non-null data rebuilds the banner. Any
        // other code, or null data, goes to handleApiError. An unsuccessful HTTP response or a
        // network failure leaves the current banner as it is.
        api()
            .activitiesService
            .officialEventsHome()
            .enqueue(object : Callback<Resp<Array<OfficialEventData>>> {
                override fun onFailure(call: Call<Resp<Array<OfficialEventData>>>?, t: Throwable?) {
                    CommonUtils.logError(t, tag)
                }

                override fun onResponse(
                    call: Call<Resp<Array<OfficialEventData>>>?,
                    response: Response<Resp<Array<OfficialEventData>>>?
                ) {
                    if (response != null && response.isSuccessful && response.body() != null) {
                        if (response.body()?.code == 1 && response.body()?.data != null) {

                            // Cleared first because this runs from onCreate and from every
                            // onResume that has a token; without it, entries would repeat.
                            bannerImages.clear()
                            bannerTitles.clear()
                            response.body()
                                ?.data!!.forEach {
                                bannerImages += it.cover_origin
                                bannerTitles += it.title
                            }
                            // Images and titles go in at matching indices, with 5000 ms between
                            // pages.
                            findViewById<Banner>(R.id.banner)
                                .setImages(bannerImages)
                                .setBannerTitles(bannerTitles)
                                .setBannerStyle(3)
                                .setDelayTime(5000)
                                .setImageLoader(BannerImageLoader())
                                .start()
                            return
                        }
                        handleApiError(response.body())
                    }
                }

            })
    }

//翻牌动画
    private fun startActiveAnimation() {
        // Turns layout_main_sum out and img_back in, showing the back face, then runs the wave
        // view until the 3-second stop below.
        applyCameraDistance()
//      将目标设置为
        animOut!!.setTarget(findViewById<CircleImageView>(R.id.layout_main_sum))
        animIn!!.setTarget(findViewById<CircleImageView>(R.id.img_back))
        animOut!!.start()
        animIn!!.start()
        findViewById<WaveView>(R.id.mWaveView).setDuration(5000)
        findViewById<WaveView>(R.id.mWaveView).setStyle(Paint.Style.STROKE)
        findViewById<WaveView>(R.id.mWaveView).setSpeed(400)
        findViewById<WaveView>(R.id.mWaveView).setInterpolator(AccelerateInterpolator(1.8f))
//          开始动画。
        findViewById<WaveView>(R.id.mWaveView).start()

        CommonUtils.runDelayed(3000) {
//            停止动画
            findViewById<WaveView>(R.id.mWaveView).stop()
        }

        // 两种翻牌动画每 8 秒交替一次
        CommonUtils.runDelayed(8000) {
            // After onDestroy the flag is true, so the chain of alternating calls ends at the next
            // pending callback.
            if (!isFlipCycleStopped) startIdleAnimation()
        }

        // Records which flip ran last; the flag is read only in onCreate.
        isHeaderFlipped = false

    }

    /**
     * Mirror of startActiveAnimation with the targets swapped, so layout_main_sum turns back in.
     * It does not call applyCameraDistance itself; it uses the distance already set in onCreate or
     * by the last active flip.
     */
    private fun startIdleAnimation() {
//      目标view
        animOut!!.setTarget(findViewById<CircleImageView>(R.id.img_back))
        animIn!!.setTarget(findViewById<CircleImageView>(R.id.layout_main_sum))
//        开始动画
        animOut!!.start()
        animIn!!.start()
        findViewById<WaveView>(R.id.mWaveView).setDuration(5000)
        findViewById<WaveView>(R.id.mWaveView).setStyle(Paint.Style.STROKE)
        findViewById<WaveView>(R.id.mWaveView).setSpeed(400)
        findViewById<WaveView>(R.id.mWaveView).setInterpolator(AccelerateInterpolator(1.8f))
        findViewById<WaveView>(R.id.mWaveView).start()

        CommonUtils.runDelayed(3000) {
            findViewById<WaveView>(R.id.mWaveView).stop()
        }

        CommonUtils.runDelayed(8000) {
            if (!isFlipCycleStopped) startActiveAnimation()
        }

        isHeaderFlipped = true


    }

    /**
     * Routes the to_act extra; null, empty or unknown values do nothing. "moment" needs a
     * non-empty moment_id, which is passed on under the key momentid.
     */
    private fun handleIntentAction(intent: Intent) {
        val toAct = intent.getStringExtra("to_act")
        if (toAct.isNullOrEmpty()) return


        when (toAct) {
            "friends" -> startActivity(Intent(this, FriendRequestActivity::class.java))
            "message" -> startActivity(Intent(baseContext, MessageCenterActivity::class.java))
            "moment" -> {
                val momentId = intent.getStringExtra("moment_id")
                if (!momentId.isNullOrEmpty()) {
                    val momentIntent = Intent(this, MomentDetailActivity::class.java)
                    momentIntent.putExtra("momentid", momentId)
                    startActivity(momentIntent)
                }
            }

            "web" -> {
                CommonUtils.logMessage("push web > ${intent.extras}", tag)
                val url = intent.getStringExtra("url")
                val title = intent.getStringExtra("title")
                val abstractContent = intent.getStringExtra("abstract_content")
                val coverItem = intent.getStringExtra("cover_item")
                val messageType = intent.getStringExtra("message_type")?.toIntOrNull()
                val id = intent.getStringExtra("id")
                // Only URLs that start with http, in any case, open the web view. message_type 2
                // adds official_event_id with type 3, and 3 adds official_news_id with type 4; for
                // example, message_type "3" with id "7" sends official_news_id "7" and type 4. A
                // non-numeric message_type becomes null and is not passed on.
                if (!url.isNullOrEmpty() && url.startsWith("http", true)) {
                    val intent = Intent(this, WebViewActivity::class.java)
                    intent.putExtra("web_title", title)
                    intent.putExtra("url_data", url)
                    intent.putExtra("abstract_content", abstractContent)
                    if (messageType != null) intent.putExtra("message_type", messageType)
                    intent.putExtra("cover_item", coverItem)
                    if (messageType == 2) {
                        intent.putExtra("official_event_id", id)
                        intent.putExtra("type", 3)
                    }
                    if (messageType == 3) {
                        intent.putExtra("official_news_id", id)
                        intent.putExtra("type", 4)
                    }

                    intent.putExtra("title", "#")
                    startActivity(intent)
                }
            }

            "sport" -> {
                // need_complete!! requires a non-null user and flag. Unlike the sum tile, this
                // path does not look at the locally cached height.
                if (currentUser()?.need_complete!!) {
                    startActivity(
                        Intent(
                            baseContext,
                            CompleteUserInfoActivity::class.java
                        )
                    )
                } else {
                    startActivity(Intent(baseContext, RunningActivity::class.java))
                }
            }
        }
    }


    /**
     * intent!! requires a non-null intent. The steps run in order: route to_act, log, call
     * onBackPressed when clear is set, run checkUserState when check_user is set, then handle the
     * team extras.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntentAction(intent!!)
        CommonUtils.logMessage("onNewIntent $intent", tag)

        if (intent.getBooleanExtra("clear", false)) {
            onBackPressed()
        }
        if (intent.getBooleanExtra("check_user", false)) {
            checkUserState()
        }
        handleTeamIntent(intent)
    }

    /**
     * Reads both team flags and clears each one right away. create_new_team opens
     * TeamDetailsActivity with id "-1".
     */
    private fun handleTeamIntent(intent: Intent) {
        joinNewTeam = intent.getBooleanExtra("join_new_team", false)
        if (joinNewTeam) {
            joinNewTeam = false
        }
        createNewTeam = intent.getBooleanExtra("create_new_team", false)
        if (createNewTeam) {
            createNewTeam = false
            startActivity(Intent(baseContext, TeamDetailsActivity::class.java).putExtra("id", "-1"))
        }
    }

    /**
     * Banner autoplay follows visibility: it starts here and stops in onStop.
     */
    override fun onStart() {
        super.onStart()
        findViewById<Banner>(R.id.banner).startAutoPlay()
    }


    override fun onStop() {
        super.onStop()
        findViewById<Banner>(R.id.banner).stopAutoPlay()
    }

    /**
     * Builds a new dialog on each call; confirming dismisses it and opens JoinTeamActivity with
     * can_back_to_main true.
     */
    private fun showJoinTeamDialog() {
        val dialog = CommonAlertDialog(this)
        dialog.setContentText("请先加入跑队")
        dialog.setPositiveButton("确定") {
            dialog.dismiss()
            startActivity(
                Intent(this, JoinTeamActivity::class.java)
                    .putExtra("can_back_to_main", true)
            )
        }
        dialog.setDismissible(false)
        dialog.show()
    }


    /**
     * On every return to the screen this refreshes the profile, weather and user. With a non-empty
     * token it also reloads home data and the banner, then checks for an interrupted run.
     */
    override fun onResume() {
        super.onResume()


        fetchProfile {  }
        // A nonzero cached height is sent to the server. On success, uploadProfile replaces the
        // cache with a new UserCompleteInfo.
        if (PreferenceManager.getUserCompleteInfo().height != 0.toShort()) {
            uploadProfile(
                PreferenceManager.getUserCompleteInfo().height,
                PreferenceManager.getUserCompleteInfo().weight
            )
        }

        findViewById<WeatherView>(R.id.weather_view).setApi(api())
        findViewById<WeatherView>(R.id.weather_view).refresh()

        setUser(PreferenceManager.getUser())

        if (PreferenceManager.getUserToken().isNotEmpty()) {
            fetchHomeData()
            loadOfficialEvents()
        }





        // Any status other than running or pause means no run was cut short, so only the location
        // check runs.
        if (!PreferenceManager.getStatusText().contentEquals("running") && !PreferenceManager.getStatusText().contentEquals("pause")) {
            startCheckDataServiceIfNeeded()
            return
        }
        // Time since the last saved moment, minus the run timer. Example: a last moment 2 h ago
        // and a 30 min timer give 1.5 h, which is under the 24 h limit below, so the resume dialog
        // shows.
        val stopDurationMs = System.currentTimeMillis() - PreferenceManager.getLastMoment() -
                PreferenceManager.getRunTimer()

        // 86400000 ms is 24 hours. Below it the run is resumed. At or above it, a run distance
        // over 20 gets the auto-commit dialog; otherwise the stored status, timer, distance and
        // track id are cleared.
        if (java.lang.Long.parseLong("86400000") > stopDurationMs) {
            if (!resume_dialog.isShowing) {
                resume_dialog.show()
            }
        } else {
            if (PreferenceManager.getRunDistance() > 20) {
                if (!auto_commit_dialog.isShowing) {
                    auto_commit_dialog.show()
                }
            } else {
                PreferenceManager.setRunStatus("")
                PreferenceManager.setRunTimer(-1)
                PreferenceManager.setRunDistance(0f)
                PreferenceManager.setTrackId(-1)
            }
        }

        startCheckDataServiceIfNeeded()
    }

    override fun onDestroy() {
        super.onDestroy()
        findViewById<WeatherView>(R.id.weather_view).release()
        EventBus.getDefault().unregister(this)//反注册粘性事件

        unregisterReceiver(timeReceiver)
        // Set last; pending flip callbacks read it and stop scheduling more flips.
        isFlipCycleStopped = true

    }

//    首页调取接口入口
    private fun fetchHomeData() {
        // Applies the cached home first so the screen fills at once, then requests fresh data for
        // the stored lat and lon. Code 1 applies the result and shows the kicked dialog if
        // is_kicked is set and the activity is not finishing. Any other code goes to
        // handleApiError, and an HTTP or network failure shows the delay toast.
        syncLocalData()
        api()
            .authorizedService
            .home(PreferenceManager.getLat(), PreferenceManager.getLon())
            .enqueue(object : Callback<Resp<Resp.Home>> {
                override fun onResponse(
                    call: Call<Resp<Resp.Home>>?,
                    response: Response<Resp<Resp.Home>>?
                ) {
                    if (response != null && response.isSuccessful) {
                        if (response.body() != null && response.body()?.code == 1) {
                            // data!! requires the body to carry data whenever code is 1.
                            val home = response.body()?.data!!

                            if (home.is_kicked && !isFinishing) {
                                showKickedDialog()
                            }

                            applyHomeData(home)
                        } else {
                            handleApiError(response.body())
                        }
                    } else {
                        showToast("网络连接错误，数据可能存在延迟。")
                    }
                }

                override fun onFailure(call: Call<Resp<Resp.Home>>?, t: Throwable?) {
                    CommonUtils.logError(t, tag)
                    showToast("网络连接错误，数据可能存在延迟。")
                }
            })

    }


    private fun syncLocalData() {
        // applyHomeData also writes its argument back to preferences, so this stores the same
        // cached home again.
        applyHomeData(PreferenceManager.getHome())
    }

    /**
     * Stores the home first, then fills every header field. Empty strings show as "0" or "0.00"; a
     * non-empty social_str or integral_str must parse as a float, since toFloat throws otherwise.
     */
    private fun applyHomeData(home: Resp.Home) {
//       用户信息
        PreferenceManager.setHome(home)
//        消息
        PreferenceManager.setHasUnreadMessages(home.new_messages_num > 0)

        momentBadge.setBadgeNumber(if (home.has_new_moments) 100 else -1)


//        姓名
        findViewById<TextView>(R.id.txt_main_name)?.let {
            it.text = currentUser()?.nick_name
        }

        // Glide is skipped once the activity is finishing.
        if (!isFinishing) {
            Glide.with(this@MainActivity)
                .load(currentUser()!!.avatar)
                .into(findViewById<CircleImageView>(R.id.img_personal_avatar))

        }
//        跑队总人数
        findViewById<TextView>(R.id.txt_main_team_member)?.let {
            it.text = home.member_num.toString()
        }

//        历史跑步次数
        if (TextUtils.isEmpty(home.total_run_times)) {
            findViewById<AutoResizeTextView>(R.id.txt_total_run_times)?.text = "0"
        } else {
            findViewById<AutoResizeTextView>(R.id.txt_total_run_times)?.text =
                home.total_run_times

        }
//        历史公里数
        findViewById<AutoResizeTextView>(R.id.txt_total_mileage)?.text =
            CommonUtils.formatDecimal(home.total_mileage)
//        佳客
        if (TextUtils.isEmpty(home.social_str)) {
            findViewById<AutoResizeTextView>(R.id.txt_main_social)?.text = "0.00"
        } else {
            findViewById<AutoResizeTextView>(R.id.txt_main_social)?.text =
                CommonUtils.formatDecimal(home.social_str.toFloat())
        }
//        积分
        if (TextUtils.isEmpty(home.integral_str)) {
            findViewById<AutoResizeTextView>(R.id.txt_main_integral)?.text = "0.00"
        } else {
            findViewById<AutoResizeTextView>(R.id.txt_main_integral)?.text =
                CommonUtils.formatDecimal(home.integral_str.toFloat())
        }

        // The blurred avatar is loaded only when no theme is loaded, matching the header images
        // made visible in onCreate.
        if (!mThemeHelper.isLoaded()) {
            loadBlurHeader()
        }

//        只差一项
        headerBadge.setBadgeNumber(if (!currentUser()!!.info_complete) 100 else -1)


    }



    /**
     * Replaces team_info with a placeholder TeamInfo and stores the user, then opens
     * JoinTeamActivity with FLAG_ACTIVITY_CLEAR_TOP and can_back_to_main true.
     */
    fun showKickedDialog() {
        CommonAlertDialog(this)
            .setContentText("你已被踢出跑队")
            .setPositiveButton("好") {
                val user = PreferenceManager.getUser()
                user.team_info = User.TeamInfo("", "", "-1.0", "-1.0", "", "", "", -1)
                PreferenceManager.setUser(user)

                val intent = Intent(this, JoinTeamActivity::class.java)
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra("can_back_to_main", true)
                startActivity(intent)
                showProgress(false)
            }
            .setDismissible(false)
            .show()
    }



    /**
     * Starts CheckDataService when either stored coordinate is exactly 0.0; these are the same
     * values fetchHomeData sends in the home request.
     */
    private fun startCheckDataServiceIfNeeded() {
        if (PreferenceManager.getLon() == 0.0 || PreferenceManager.getLat() == 0.0) {
            startService(Intent(this, CheckDataService::class.java))
        }
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        CommonUtils.logMessage("requestCode >$requestCode resultCode >$resultCode", tag)
        if (requestCode == settingsRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                checkForUpdate()
            }
        }

        super.onActivityResult(requestCode, resultCode, intent)
    }

    /**
     * grantResults can be empty when the request is interrupted, so emptiness is checked before
     * reading index 0. checkVersion runs either way, with true only when the permission was
     * granted.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>,
        grantResults: IntArray
    ) {

        if (requestCode == phoneStatePermissionRequestCode) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) { // Permission Granted
                UpdateManager.getApiManager().checkVersion(this, true)
            } else { // Permission Denied
                UpdateManager.getApiManager().checkVersion(this, false)
            }
        }
    }

    /**
     * Sends height, weight and is_accept_protocol, all as strings. On code 1 with data, the
     * returned user is stored and the cached complete-info is reset. Any other response, or a
     * failure, goes to applyProfileLocally.
     */
    private fun uploadProfile(height: Short, weight: Short) {
        val map = hashMapOf(
            "height" to height.toString(),
            "weight" to weight.toString(),
            "is_accept_protocol" to true.toString()
        )
        api()
            .user()
            .updateProfile(map)
            .enqueue(object : Callback<Resp<User>> {
                override fun onResponse(
                    call: Call<Resp<User>>?,
                    response: Response<Resp<User>>?
                ) {
                    // response!! requires a non-null response.
                    if (response!!.isSuccessful && response.body() != null && response.body()!!.code == 1 && response.body()!!.data != null) {
                        PreferenceManager.setUser(response.body()?.data!!)
                        PreferenceManager.setUserCompleteInfo(UserCompleteInfo())
                    } else {
                        applyProfileLocally(height, weight)
                    }
                }

                override fun onFailure(call: Call<Resp<User>>?, t: Throwable?) {
                    applyProfileLocally(height, weight)
                    CommonUtils.logError(t, tag)
                }
            })
    }

    /**
     * Changes only the object returned by currentUser(); no preference write happens here.
     */
    private fun applyProfileLocally(height: Short, weight: Short) {
        currentUser()?.need_complete = false
        currentUser()?.weight = weight.toInt()
        currentUser()?.height = height.toInt()
    }

    /**
     * Back moves the task to the background instead of finishing, so this activity, its receiver
     * and the flip cycle keep running.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(false)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    private fun applyIndexConfig(indexConfig: IndexConfigBean) {

    }

    /**
     * Called from onCreate when the theme is loaded; passes the theme's indexConfig on.
     */
    fun applyIndexConfig() {
        applyIndexConfig(mThemeHelper.getThemeData().indexConfig)
    }

    /**
     * Blurs the avatar with radius 20; applyHomeData calls this only when no theme is loaded.
     */
    private fun loadBlurHeader() {
        Glide.with(this@MainActivity)
            .load(currentUser()!!.avatar)
            .bitmapTransform(BlurTransformation(this, 20))
            .into(findViewById<ImageView>(R.id.iv_blur))
    }

    /**
     * momentId goes to setAppStep, and only type 0 uses the reply. That path saves app_step
     * through saveTodayStep with shoe_Step as the second argument, saves shoe_Step as today's shoe
     * data, and posts both. Failures are ignored, and a missing app_step or shoe_Step throws.
     */
    private fun uploadAppStep(momentId: Int, type: Int) {
        api()
            .stepService
            .setAppStep(momentId)
            .enqueue(object : Callback<Resp<Resp.Step>> {
                override fun onFailure(call: Call<Resp<Resp.Step>>?, t: Throwable?) {
                }

                override fun onResponse(
                    call: Call<Resp<Resp.Step>>?,
                    response: Response<Resp<Resp.Step>>?
                ) {
                    if (response != null && response.isSuccessful && response.body() != null && response.body()?.code == 1) {
                        if (response.body()?.data != null) {
                            if (type == 0) {
                                saveTodayStep(
                                    response.body()?.data?.app_step
                                        ?: throw NullPointerException(),
                                    response.body()?.data?.shoe_Step
                                        ?: throw NullPointerException()
                                )
                                saveIotStep(response.body()?.data?.shoe_Step
                                    ?: throw NullPointerException())
                                EventBus.getDefault().postAppStep(response.body()?.data?.app_step
                                    ?: throw NullPointerException())
                                EventBus.getDefault().postShoeStep(response.body()?.data?.shoe_Step
                                    ?: throw NullPointerException())
                            }
                        }
                    }
                }
            })
    }

    /**
     * Stamps the step with today's date so that onCreate's isToday check can tell whether the
     * cache is current.
     */
    private fun saveIotStep(step: Int) {
        val iotBleSaveData = IotBleSaveData()
        iotBleSaveData.date= CalendarUtils.getTheCurrentDate(Date(System.currentTimeMillis()))
        iotBleSaveData.step=step
        PreferenceManager.setIotBleSaveData(iotBleSaveData)
    }

    /**
     * Also moves todayDate to now, which keeps resetStepsIfNewDay to one reset per day. The type
     * is stored as given: 0 from resets, 1 from the time receiver, and shoe_Step from
     * uploadAppStep.
     */
    private fun saveTodayStep(step: Int, type: Int) {
        todayDate = CalendarUtils.getTheCurrentDate(Date(System.currentTimeMillis()))
        PreferenceManager.setTodayStepServer(Resp.TodayStep(step, type, todayDate))
    }


}
