/*
 * Runs the daily sign-in screen. It shows a horizontal strip of this month's sign-in days, a
 * seven-column grid of past results, up to three gift bags and up to eight participant avatars,
 * over a background chosen by hour and screen shape. The presenter fetches data and calls back
 * into the view methods here. Signing in, or a GotGiftEvent from EventBus, makes it reload the
 * home data, and a sign-in reload also floats the earned points above that day's item. The share
 * button opens a full-screen popup whose card view is rendered to a bitmap and sent to WeChat,
 * Weibo or QQ, or saved to external storage. The share and sign buttons stay disabled while a
 * request is outstanding; error callbacks, the popup's dismissal or the next home reload enable
 * them again.
 */
package com.alrevo.run.find.activity

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.SystemClock
import android.support.v7.widget.CardView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DecodeFormat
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
import com.alrevo.run.WebViewActivity
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.find.contract.RegistrationContract
import com.alrevo.run.find.model.bean.GotGiftEvent
import com.alrevo.run.find.model.bean.RegistrationHistory
import com.alrevo.run.find.model.bean.RegistrationHome
import com.alrevo.run.find.model.bean.RegistrationShare
import com.alrevo.run.find.presenter.RegistrationPresenter
import com.alrevo.run.find.activity.component.RegistrationComponentImpl
import com.alrevo.run.find.activity.factory.RegistrationModule
import com.alrevo.run.find.ui.adapter.FinishedRegistrationAdapter
import com.alrevo.run.find.ui.adapter.ProceedRegistrationAdapter
import com.alrevo.run.model.Resp
import com.alrevo.run.more.HelpActivity
import com.alrevo.run.util.BitmapUtil
import com.alrevo.run.util.BlurUtils
import com.alrevo.run.util.CircleCropTransformation
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.FileUtils
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.util.UiUtils
import kotlinx.android.synthetic.main.activity_registration.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class RegistrationActivity : BaseActivity(), WbShareCallback, IUiListener, RegistrationContract.RegistrationView {

    private val TAG = "RegistrationActivity"
    /**
     * Kotlin lateinit, so any presenter call made before it is assigned throws; setPresenter
     * stores the contract presenter here after casting it to the concrete type.
     */
    lateinit var mPresenter: RegistrationPresenter

    /**
     * False while the gift bag panel is shown, true while the grid of finished sign-ins replaces
     * it; only the history button's handler flips it.
     */
    private var historyExpanded: Boolean = false
    private var processingAdapter: ProceedRegistrationAdapter? = null
    private var finishedAdapter: FinishedRegistrationAdapter? = null
    /**
     * Kept in a field so showRegistrationHome can ask which strip positions are fully visible and
     * can scroll to a position with an offset.
     */
    private var processingLayoutManager: LinearLayoutManager? = null
    /**
     * Passed as the scene by the first WeChat button; with its value of 0, shareToWeChat picks the
     * chat session scene.
     */
    private var pendingPosition: Int = 0
    /**
     * Scene for the second WeChat button; any nonzero value, such as this 1, makes shareToWeChat
     * post to the timeline instead.
     */
    private val defaultScene = 1
    /**
     * Created only in shareToWeibo and read again in onNewIntent to deliver the Weibo result back
     * to this activity's WbShareCallback methods.
     */
    private var weiboShareHandler: WbShareHandler? = null

    /**
     * Sets up the toolbar, background, click handlers and both lists, then requests the home and
     * history data and registers for EventBus events, which onDestroy unregisters.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_registration)

        // The action bar's own title is hidden and the activity title goes into the custom
        // txt_title view instead; the back arrow just calls onBackPressed.
        if (toolbar != null) {
            setSupportActionBar(toolbar)
            supportActionBar?.setDisplayShowTitleEnabled(false)
            txt_title?.text = title
            txt_title.setTextColor(resources.getColor(R.color.bg_main_v2))
            toolbar.setNavigationIcon(R.drawable.navbar_return_white)
            toolbar.setNavigationOnClickListener { onBackPressed() }
        }

        // The injection has to run before any click handler below or the loads at the end of
        // onCreate use mPresenter.
        RegistrationComponentImpl
                .builder()
                .module(RegistrationModule(this))
                .build()
                .inject(this)

        StatusBarUtil.addStatusBarHeight(this, toolbar)
        StatusBarUtil.setTranslucentWithPadding(null, this, toolbar)

        // The hour comes from a calendar in the GMT+8 zone, not the device zone, so the day or
        // night choice follows that zone's clock wherever the phone is.
        val calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"))
        calendar.time = Date()
        val localHour = calendar.get(Calendar.HOUR_OF_DAY)

        // Day background from 6:00 to 17:59, night background otherwise; tall screens get the long variant
        if (6 <= localHour && 17 >= localHour) {
            // Aspect ratio check: a 1080x2340 screen gives 2.17, above 1.8, so it gets the long
            // drawable, while 1080x1920 gives 1.78 and gets the normal one. This local image is
            // replaced later if the server background loads.
            val heightPixels = resources.displayMetrics.heightPixels.toFloat()
            val widthPixels = resources.displayMetrics.widthPixels.toFloat()
            if (heightPixels / widthPixels > 1.8) {
                activity_registration_bg.setImageResource(R.drawable.checkin_bg_day_l)
            } else {
                activity_registration_bg.setImageResource(R.drawable.checkin_bg_day)
            }
        } else {
            val heightPixels = resources.displayMetrics.heightPixels.toFloat()
            val widthPixels = resources.displayMetrics.widthPixels.toFloat()
            if (heightPixels / widthPixels > 1.8) {
                activity_registration_bg.setImageResource(R.drawable.checkin_bg_night_l)
            } else {
                activity_registration_bg.setImageResource(R.drawable.checkin_bg_night)
            }
        }

        // The button disables itself until the share flow ends: the popup's dismiss listener or a
        // load error callback makes it clickable again, so repeated taps cannot start parallel
        // share requests.
        tv_share.setOnClickListener {
            mPresenter.loadRegistrationShare()
            tv_share.isClickable = false
        }

        activity_registration_rule.setOnClickListener {
            // Opens HelpActivity with a numeric type extra and the rules page address as the url
            // extra.
            val intent = Intent(this, HelpActivity::class.java)
            intent.putExtra("type", 8)
            intent.putExtra("url", "http://app.example/rules/signin.html")
            startActivity(intent)
        }

        // Toggles between the gift bag panel and the finished-days grid and swaps the calendar
        // start or stop icon shown left of the label; each branch flips historyExpanded first.
        activity_registration_history.setOnClickListener {
            if (historyExpanded) {
                historyExpanded = !historyExpanded
                activity_registration_has_finished.visibility = View.GONE
                activity_registration_gift_container.visibility = View.VISIBLE
                val drawableTop = resources.getDrawable(R.drawable.checkin_calendar_start)
                activity_registration_history.setCompoundDrawablesWithIntrinsicBounds(drawableTop, null, null, null)
                // compoundDrawablePadding takes raw pixels, so this 4 is not scaled by screen
                // density.
                activity_registration_history.compoundDrawablePadding = 4
            } else {
                historyExpanded = !historyExpanded
                activity_registration_has_finished.visibility = View.VISIBLE
                activity_registration_gift_container.visibility = View.GONE
                val drawableTop = resources.getDrawable(R.drawable.checkin_calendar_stop)
                activity_registration_history.setCompoundDrawablesWithIntrinsicBounds(drawableTop, null, null, null)
                activity_registration_history.compoundDrawablePadding = 4
            }
        }

        // The horizontal strip of this month's day items; its layout manager is also kept in
        // processingLayoutManager for the visibility queries.
        processingLayoutManager = LinearLayoutManager(this)
        processingLayoutManager?.orientation = LinearLayoutManager.HORIZONTAL
        activity_registration_processing.layoutManager = processingLayoutManager
        processingAdapter = ProceedRegistrationAdapter(this)
        activity_registration_processing.adapter = processingAdapter

        // The history grid puts seven items in each row.
        val gridLayoutManager = GridLayoutManager(this, 7)
        activity_registration_has_finished.layoutManager = gridLayoutManager
        finishedAdapter = FinishedRegistrationAdapter(this)
        activity_registration_has_finished.adapter = finishedAdapter

        // The progress indicator is hidden again by showRegistrationHome or by the load error
        // callbacks. A clickPosition of -1 with an empty integral string marks a plain load with
        // no floating points.
        showProgress(true)
        mPresenter.loadRegistrationHome(true, -1, "", resources.displayMetrics.heightPixels, resources.displayMetrics.widthPixels)
        mPresenter.loadRegistrationHistory()
        EventBus.getDefault().register(this)

    }

    /**
     * Applies one home response. clickPosition -1 means a plain load, and any other value is the
     * day just signed, whose item gets the floating getIntegral text. isShare is force-unwrapped
     * while the first three avatars are placed, so it must be non-null whenever the avatar list is
     * non-empty.
     */
    override fun showRegistrationHome(data: RegistrationHome, isShare: Boolean?, clickPosition: Int, getIntegral: String) {
        // Each view callback returns early once the activity is finishing, so a late presenter
        // answer does not touch a closing screen.
        if (isFinishing) {
            return
        }

        showProgress(false)
        // If the user has already signed today, the label is greyed and not clickable. Otherwise
        // the tap handler disables the button before calling signIn, and showSignApiError or
        // showErrorDialog enables it again.
        if (data.is_signin) {
            activity_registration_sign.setTextColor(resources.getColor(R.color.color_main_index))
            activity_registration_sign.text = "今日已签"
            activity_registration_sign.isClickable = false
        } else {
            activity_registration_sign.setTextColor(resources.getColor(R.color.color_FF6300))
            activity_registration_sign.text = "点击签到"
            activity_registration_sign.isClickable = true
            activity_registration_sign.setOnClickListener {
                activity_registration_sign.isClickable = false
                mPresenter.signIn()
            }
        }

        activity_registration_day.text = "本月已连续签到" + data.continuous_cur + "天"
        activity_registration_integral.text = "本月签到已获得" + data.month_integral + "积分，再签到" + data.bag_day + "天可抽取神秘礼物"
        // The strip adapter gets the full sign-in log; the scrolling below only positions it.
        processingAdapter?.setData(data.signin_log)

        // Plain load: count the entries whose state is nonzero and scroll to the last of that
        // count. With states 1,1,1,0,0 the count is 3, so position 2 is brought into view and then
        // placed 96dp from the strip's start edge.
        if (clickPosition == -1) {
            var index = 0
            data.signin_log.forEach { if (it.state != 0) index++ }
            if (index != 0) {
                if (index <= data.signin_log.size) {
                    activity_registration_processing.scrollToPosition(index - 1)
                }
            }
            processingLayoutManager?.scrollToPositionWithOffset(index - 1, UiUtils.dpToPx(96F))
        } else {
            // Sign-in reload: the floating text is anchored to item clickPosition - 1. If that
            // item is fully visible, the text appears now; otherwise the strip scrolls first.
            if (processingLayoutManager!!.findFirstCompletelyVisibleItemPosition() <= clickPosition - 1 && clickPosition - 1 <= processingLayoutManager!!.findLastCompletelyVisibleItemPosition()) {
                showFloatingIntegral(clickPosition - 1, getIntegral)
            } else {
                // The smooth scroll targets clickPosition, one past the anchored item. The
                // listener removes itself at the first idle state, so it fires once and shows the
                // text only after the motion has stopped.
                activity_registration_processing.smoothScrollToPosition(clickPosition)
                activity_registration_processing.addOnScrollListener(object : RecyclerView.OnScrollListener() {

                    override fun onScrollStateChanged(recyclerView: RecyclerView?, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            activity_registration_processing.removeOnScrollListener(this)
                            showFloatingIntegral(clickPosition - 1, getIntegral)
                        }
                    }
                })
            }
        }

        (1..data.giftbags.size).forEach {
            // The first three gift bags go into the three fixed slots in order. Bags past the
            // third are ignored, and an empty list leaves the slots untouched.
            when (it) {
                1 -> {
                    setupGiftBag(activity_registration_gift_state1, activity_registration_gift_tips1, activity_registration_gift_bg1, activity_registration_gift_container1, data.giftbags[0], data.card_image)
                }
                2 -> {
                    setupGiftBag(activity_registration_gift_state2, activity_registration_gift_tips2, activity_registration_gift_bg2, activity_registration_gift_container2, data.giftbags[1], data.card_image)
                }
                3 -> {
                    setupGiftBag(activity_registration_gift_state3, activity_registration_gift_tips3, activity_registration_gift_bg3, activity_registration_gift_container3, data.giftbags[2], data.card_image)
                }
            }
        }

        // The sign-in count shows signin_num, which is separate from how many avatars are sent.
        activity_registration_persons.text = data.signin_num.toString()
        (1..data.avatars.size).forEach {
            // Up to eight avatars fill fixed slots from container 8 down to container 1. The first
            // three are also loaded into avatars 11, 10 and 9, the copies that animateAvatars
            // slides into slots 8, 7 and 6. In share mode those three slots are not made visible
            // here but at the end of each slide.
            when (it) {
                1 -> {
                    if (!isShare!!) {
                        activity_registration_avatar_container8.visibility = View.VISIBLE
                    }
                    Glide.with(this)
                            .load(data.avatars[0])
                            .transform(CircleCropTransformation(this))
                            .placeholder(R.drawable.system_head)
                            .error(R.drawable.system_head)
                            .into(activity_registration_avatar8)
                    Glide.with(this)
                            .load(data.avatars[0])
                            .transform(CircleCropTransformation(this))
                            .placeholder(R.drawable.system_head)
                            .error(R.drawable.system_head)
                            .into(activity_registration_avatar11)
                }
                2 -> {
                    if (!isShare!!) {
                        activity_registration_avatar_container7.visibility = View.VISIBLE
                    }
                    Glide.with(this)
                            .load(data.avatars[1])
                            .transform(CircleCropTransformation(this))
                            .placeholder(R.drawable.system_head)
                            .error(R.drawable.system_head)
                            .into(activity_registration_avatar7)
                    Glide.with(this)
                            .load(data.avatars[1])
                            .transform(CircleCropTransformation(this))
                            .placeholder(R.drawable.system_head)
                            .error(R.drawable.system_head)
                            .into(activity_registration_avatar10)
                }
                3 -> {
                    if (!isShare!!) {
                        activity_registration_avatar_container6.visibility = View.VISIBLE
                    }

                    Glide.with(this)
                            .load(data.avatars[2])
                            .transform(CircleCropTransformation(this))
                            .placeholder(R.drawable.system_head)
                            .error(R.drawable.system_head)
                            .into(activity_registration_avatar6)

                    Glide.with(this)
                            .load(data.avatars[2])
                            .transform(CircleCropTransformation(this))
                            .placeholder(R.drawable.system_head)
                            .error(R.drawable.system_head)
                            .into(activity_registration_avatar9)
                }
                // From the fourth avatar on there is no animated copy, so the slot is shown
                // directly whatever isShare is.
                4 -> {
                    activity_registration_avatar_container5.visibility = View.VISIBLE
                    Glide.with(this)
                            .load(data.avatars[3])
                            .transform(CircleCropTransformation(this))
                            .placeholder(R.drawable.system_head)
                            .error(R.drawable.system_head)
                            .into(activity_registration_avatar5)
                }
                5 -> {
                    activity_registration_avatar_container4.visibility = View.VISIBLE
                    Glide.with(this)
                            .load(data.avatars[4])
                            .transform(CircleCropTransformation(this))
                            .placeholder(R.drawable.system_head)
                            .error(R.drawable.system_head)
                            .into(activity_registration_avatar4)
                }
                6 -> {
                    activity_registration_avatar_container3.visibility = View.VISIBLE
                    Glide.with(this)
                            .load(data.avatars[5])
                            .transform(CircleCropTransformation(this))
                            .placeholder(R.drawable.system_head)
                            .error(R.drawable.system_head)
                            .into(activity_registration_avatar3)
                }
                7 -> {
                    activity_registration_avatar_container2.visibility = View.VISIBLE
                    Glide.with(this)
                            .load(data.avatars[6])
                            .transform(CircleCropTransformation(this))
                            .placeholder(R.drawable.system_head)
                            .error(R.drawable.system_head)
                            .into(activity_registration_avatar2)
                }
                8 -> {
                    activity_registration_avatar_container1.visibility = View.VISIBLE
                    Glide.with(this)
                            .load(data.avatars[7])
                            .transform(CircleCropTransformation(this))
                            .placeholder(R.drawable.system_head)
                            .error(R.drawable.system_head)
                            .into(activity_registration_avatar1)
                }
            }
        }
        // In share mode this slides one copy per avatar, at most three. The let only checks the
        // list for null, so an empty list calls animateAvatars with 0, which returns at once.
        data.avatars?.let { if (isShare!!) animateAvatars(data.avatars.size) }

        // Once decoded, the server background replaces the local day or night image. If the load
        // fails, the day drawable is used whatever the hour.
        Glide.with(this)
                .load(data.backgrounds)
                .asBitmap()
                .format(DecodeFormat.PREFER_ARGB_8888)
                .into(object : SimpleTarget<Bitmap>() {

                    override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
                        activity_registration_bg.setImageBitmap(resource)
                    }

                    override fun onLoadFailed(e: Exception?, errorDrawable: Drawable?) {
                        super.onLoadFailed(e, errorDrawable)
                        activity_registration_bg.setImageResource(R.drawable.checkin_bg_day)
                    }
                })
    }

    /**
     * Reloads the home data with the signed day as clickPosition and the earned points prefixed
     * with a plus sign. For example, time_day 5 and integral 10 float +10 over the item at index
     * 4. The history grid is reloaded after that.
     */
    override fun showSignResult(data: Resp.SignResult) {
        if (isFinishing) {
            return
        }

        mPresenter.loadRegistrationHome(false, data.time_day, "+" + data.integral, resources.displayMetrics.heightPixels, resources.displayMetrics.widthPixels)
        mPresenter.loadRegistrationHistory()
    }

    override fun showShare(data: RegistrationShare) {
        if (isFinishing) {
            return
        }

        showShareDialog(data)
    }

    /**
     * An empty list returns before the adapter call, so the grid keeps whatever it showed before
     * instead of being cleared.
     */
    override fun showHistory(data: ArrayList<RegistrationHistory>) {
        if (isFinishing) {
            return
        }

        if (data.isEmpty()) return
        finishedAdapter?.setData(data)
    }

    /**
     * Casts to the concrete presenter class, so any other implementation of the contract throws
     * ClassCastException here.
     */
    override fun setPresenter(presenter: RegistrationContract.RegistrationPresenter) {
        this.mPresenter = presenter as RegistrationPresenter
    }

    /**
     * General load failure: the share button is enabled again, progress is hidden and a generic
     * toast is shown. The sign button is left as it is.
     */
    override fun showApiError() {
        if (isFinishing) {
            return
        }

        tv_share.isClickable = true
        showProgress(false)
        showMessageToast(getString(R.string.txt_api_error))
    }

    /**
     * The sign request failed, so only the sign button is enabled again; the share button and the
     * progress indicator are not touched.
     */
    override fun showSignApiError() {
        if (isFinishing) {
            return
        }

        showMessageToast(getString(R.string.txt_api_error))
        activity_registration_sign.isClickable = true
    }

    /**
     * Server-reported sign error: handleApiError deals with the response, then the sign button is
     * enabled again for another try.
     */
    override fun showErrorDialog(resp: Resp<*>?) {
        if (isFinishing) {
            return
        }

        handleApiError(resp)
        activity_registration_sign.isClickable = true
    }

    /**
     * Server-reported load error: the same recovery as showApiError, except that handleApiError
     * produces the message from the response.
     */
    override fun showLoadError(resp: Resp<*>?) {
        if (isFinishing) {
            return
        }
        tv_share.isClickable = true
        showProgress(false)
        handleApiError(resp)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread. An event with isGotGift true reloads the home data without floating
     * text, so the gift slots show their new states.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(gotGiftEvent: GotGiftEvent) {
        if (gotGiftEvent.isGotGift) {
            mPresenter.loadRegistrationHome(false, -1, "", resources.displayMetrics.heightPixels, resources.displayMetrics.widthPixels)
        }
    }

    /**
     * Fills one gift slot from its bag, and the bag image is loaded in every state. State 0 shows
     * only the name. State 1 makes the slot open RegistrationGiftActivity with the bag id and the
     * card image. State 2 marks it as received and leaves prize_type to decide what a tap does.
     * Any other state changes only the image.
     */
    private fun setupGiftBag(state: TextView, tips: TextView, bg: ImageView, container: RelativeLayout, data: RegistrationHome.GiftBags, image: String) {
        Glide.with(this).load(data.image).placeholder(R.drawable.checkin_gift_integral_receive).error(R.drawable.checkin_gift_integral_receive).into(bg)
        when (data.state) {
            0 -> tips.text = data.name.toString()
            1 -> {
                state.text = "点击领取"
                state.setTextColor(resources.getColor(R.color.bg_main_v2))
                state.setBackgroundResource(R.drawable.bg_login_by_wechat)

                container.setOnClickListener {
                    val intent = Intent(this, RegistrationGiftActivity::class.java)
                    intent.putExtra("ID", data.id)
                    intent.putExtra("CARD_BACKGROUND", image)
                    startActivity(intent)
                }
            }
            2 -> {
                tips.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F)
                tips.setTextColor(resources.getColor(R.color.color_FF6300))
                tips.text = data.name.toString()
                state.text = "已领取"
                state.setTextColor(resources.getColor(R.color.color_nine_gray))
                state.setBackgroundResource(R.drawable.bg_registration_gift_state)

                // prize_type 1 broadcasts index_action with index_postion 3 and closes this
                // screen. Types 4 and 5 open the bag's url in WebViewActivity when it is
                // non-empty. Type 0 and any other value make the slot unclickable.
                when (data.prize_type) {
                    0 -> container.isClickable = false
                    1 -> {
                        container.isClickable = true
                        container.setOnClickListener {
                            val intent = Intent()
                            intent.action = "index_action"
                            intent.putExtra("index_postion", 3)
                            sendBroadcast(intent)
                            finish()
                        }
                    }
                    4, 5 -> {
                        if (TextUtils.isEmpty(data.url)) {
                            container.isClickable = false
                        } else {
                            container.isClickable = true
                            container.setOnClickListener {
                                // Adds the user token as the first or a further query parameter:
                                // a/b becomes a/b?token=T, and a/b?x=1 becomes a/b?x=1&token=T.
                                val tempUrl = if (data.url.indexOf("?") == -1) {
                                    "?token="
                                } else {
                                    "&token="
                                }
                                val url = data.url + tempUrl + PreferenceManager.getUserToken()
                                startActivity(Intent(this@RegistrationActivity, WebViewActivity::class.java)
                                        .putExtra("web_title", data.title)
                                        .putExtra("url_data", url)
                                        .putExtra("is_share", false))
                            }
                        }
                    }
                    else -> container.isClickable = false
                }

            }
        }
    }

    /**
     * Needs the item at index to be attached to the strip, which is why callers show it only when
     * the item is fully visible or after scrolling stops. The 28dp label uses the integral view's
     * screen x and y as its left and top margins inside the container.
     */
    private fun showFloatingIntegral(index: Int, integral: String) {
        var review = activity_registration_processing.layoutManager.findViewByPosition(index)
        review = review.findViewById<TextView>(R.id.item_registration_integral)
        val location = IntArray(2)
        review.getLocationOnScreen(location)
        val x = location[0]
        val y = location[1]

        var textView = TextView(this)
        val layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams(UiUtils.dpToPx(28F), UiUtils.dpToPx(28F)))
        layoutParams.setMargins(x, y, 0, 0)
        textView.layoutParams = layoutParams
        textView.setTextColor(resources.getColor(R.color.bg_main_v2))
        textView.text = integral
        textView.gravity = Gravity.CENTER
        activity_registration_processing_container.addView(textView)

        // The label rises 26dp. The six alpha values are evenly spaced keyframes, so it stays
        // opaque for the first four steps and fades out only in the fifth, all within the 1500ms
        // set.
        val translate = ObjectAnimator.ofFloat(textView, "translationY", 0F, -UiUtils.dpToPx(26F).toFloat())
        val animatorAlpha = ObjectAnimator.ofFloat(textView, "alpha", 1F, 1F, 1F, 1F, 1F, 0F)
        translate.interpolator = AccelerateDecelerateInterpolator()

        val animatorSet = AnimatorSet()
        animatorSet.playTogether(translate, animatorAlpha)
        animatorSet.duration = 1500
        animatorSet.start()

    }

    /**
     * Slides the first size avatar copies, at most three, sideways toward their slots, returning
     * after the count is reached. Each shift is the target slot's screen x plus 24dp. Durations of
     * 1400, 1200 and 1000ms start together, so the third copy lands first. At the end of each
     * slide the copy is hidden and the real slot is shown.
     */
    private fun animateAvatars(size: Int) {
        if (size == 0) return

        val location0 = IntArray(2)
        activity_registration_avatar_container8.getLocationOnScreen(location0)
        val x0 = location0[0]
        val translateFirst = ObjectAnimator.ofFloat(activity_registration_avatar_container11, "translationX", 0F, x0 + UiUtils.dpToPx(24F).toFloat())
        translateFirst.duration = 1400
        translateFirst.interpolator = AccelerateDecelerateInterpolator()
        translateFirst.start()
        translateFirst.addListener(object : AnimatorListenerAdapter() {

            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                activity_registration_avatar_container11.visibility = View.GONE
                activity_registration_avatar_container8.visibility = View.VISIBLE
            }
        })
        if (size == 1) return

        val location1 = IntArray(2)
        activity_registration_avatar_container7.getLocationOnScreen(location1)
        val x1 = location1[0]
        val translateSecond = ObjectAnimator.ofFloat(activity_registration_avatar_container10, "translationX", 0F, x1 + UiUtils.dpToPx(24F).toFloat())
        translateSecond.duration = 1200
        translateSecond.interpolator = AccelerateDecelerateInterpolator()
        translateSecond.start()
        translateSecond.addListener(object : AnimatorListenerAdapter() {

            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                activity_registration_avatar_container10.visibility = View.GONE
                activity_registration_avatar_container7.visibility = View.VISIBLE
            }
        })
        if (size == 2) return

        val location2 = IntArray(2)
        activity_registration_avatar_container6.getLocationOnScreen(location2)
        val x2 = location2[0]
        val translateThird = ObjectAnimator.ofFloat(activity_registration_avatar_container9, "translationX", 0F, x2 + UiUtils.dpToPx(24F).toFloat())
        translateThird.duration = 1000
        translateThird.interpolator = AccelerateDecelerateInterpolator()
        translateThird.start()
        translateThird.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                activity_registration_avatar_container9.visibility = View.GONE
                activity_registration_avatar_container6.visibility = View.VISIBLE
            }
        })
    }

    /**
     * Builds the share popup: a blurred screenshot as backdrop, the share card filled from the
     * response and the stored user, and one button per target. Each target button dismisses the
     * popup first and then renders the card view; a null card makes the tap stop after dismissing.
     */
    private fun showShareDialog(registrationShare: RegistrationShare) {
        val view = View.inflate(this, R.layout.dialog_registration_share, null)

        val shareRegistrationCard = view.findViewById<CardView>(R.id.dialog_registration_share_container)
        val shareRegistrationBg = view.findViewById<ImageView>(R.id.dialog_registration_share_bg)
        // The screenshot is JPEG-compressed at quality 10 into a byte array, and Glide decodes
        // those bytes and blurs them into the backdrop image.
        val bitmap = BlurUtils.captureScreen(this)
        val byteArrayOutputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 10, byteArrayOutputStream)
        val bytes = byteArrayOutputStream.toByteArray()
        Glide.with(this)
                .load(bytes)
                .transform(jp.wasabeef.glide.transformations.BlurTransformation(this, 5, 5))
                .into(shareRegistrationBg)
        // -1 for width and height is MATCH_PARENT, so the popup covers the window, and true makes
        // it focusable so it takes key events.
        val popupWindow = PopupWindow(view, -1, -1, true)
        // The card fields come from the share response, from PreferenceManager's stored user for
        // avatar and nickname, and from the current time for the date.
        Glide.with(this).load(registrationShare.share_image).asBitmap().placeholder(R.drawable.checkin_bg_day).error(R.drawable.checkin_bg_day).format(DecodeFormat.PREFER_ARGB_8888).into(view.findViewById<View>(R.id.dialog_registration_share_image) as ImageView)
        Glide.with(this).load(PreferenceManager.getUser().avatar).asBitmap().placeholder(R.drawable.system_head).error(R.drawable.system_head).transform(CircleCropTransformation(this)).into(view.findViewById<View>(R.id.dialog_registration_share_avatar) as ImageView)
        (view.findViewById<View>(R.id.dialog_registration_share_name) as TextView).setText(PreferenceManager.getUser().nick_name)
        (view.findViewById<View>(R.id.dialog_registration_share_day) as TextView).setText(CommonUtils.formatDate(System.currentTimeMillis()))
        (view.findViewById<View>(R.id.dialog_registration_share_continue) as TextView).setText(registrationShare.continuous_cur.toString() + "天")
        (view.findViewById<View>(R.id.dialog_registration_share_distance) as TextView).setText(CommonUtils.formatDistance(registrationShare.total_mileage) + "km")
        (view.findViewById<View>(R.id.dialog_registration_share_tips) as TextView).setText(registrationShare.statements)
        popupWindow.setOutsideTouchable(false)
        popupWindow.setFocusable(true)
        view.setFocusableInTouchMode(true)
        view.setFocusable(true)
        // 17 is Gravity.CENTER, placed against the activity's decor view.
        popupWindow.showAtLocation(this.getWindow().getDecorView(), 17, 0, 0)
        // This button passes pendingPosition, which is 0, so shareToWeChat sends to a chat
        // session.
        view.findViewById<View>(R.id.dialog_registration_share_wx).setOnClickListener {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss()
            }
            shareToWeChat(this.pendingPosition, shareRegistrationCard ?: return@setOnClickListener)
        }
        // This button passes defaultScene, which is 1, so shareToWeChat sends to the timeline.
        view.findViewById<View>(R.id.dialog_registration_share_session).setOnClickListener {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss()
            }
            shareToWeChat(this@RegistrationActivity.defaultScene, shareRegistrationCard ?: return@setOnClickListener)
        }
        view.findViewById<View>(R.id.dialog_registration_share_wb).setOnClickListener {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss()
            }
            shareToWeibo(shareRegistrationCard ?: return@setOnClickListener)
        }
        view.findViewById<View>(R.id.dialog_registration_share_qq).setOnClickListener {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow!!.dismiss()
            }
            shareToQQ(shareRegistrationCard ?: return@setOnClickListener)
        }
        // Saves the card as a JPEG at the root of external storage and shows a toast on success.
        // The file is named by the formatted current date and time, or, if that is empty, by the
        // current thread's CPU time in milliseconds.
        view.findViewById<View>(R.id.dialog_registration_share_download).setOnClickListener {
            if (popupWindow != null && popupWindow!!.isShowing()) {
                popupWindow!!.dismiss()
            }
            var imgName = CommonUtils.formatDateTime(System.currentTimeMillis())
            if (TextUtils.isEmpty(imgName)) {
                imgName = SystemClock.currentThreadTimeMillis().toString()
            }
            val externalStorageDirectory = Environment.getExternalStorageDirectory()
            saveViewAsImage(externalStorageDirectory.getAbsolutePath() + "/" + imgName + ".jpg", true, shareRegistrationCard ?: return@setOnClickListener)
        }
        // The close button and the blurred backdrop both dismiss the popup.
        view.findViewById<View>(R.id.dialog_registration_share_close).setOnClickListener(DismissPopupOnClickListener(popupWindow))
        view.findViewById<View>(R.id.dialog_registration_share_bg).setOnClickListener(DismissPopupBgOnClickListener(popupWindow))
        view.findViewById<View>(R.id.dialog_registration_share_card).setOnClickListener(EmptyOnClickListener())
        // Every way of dismissing the popup, share buttons included, makes the share button
        // clickable again.
        popupWindow!!.setOnDismissListener {
                tv_share.setClickable(true)
            }
    }

    /**
     * Copies the view's drawing cache into a new bitmap before turning the cache off, so the copy
     * is kept after the cache is released. An existing file at the path is deleted first. The
     * bitmap is recycled on each return path, including a failure to open the stream.
     */
    private fun saveViewAsImage(to: String, isShowLog: Boolean, view: CardView?) {
        view?.setDrawingCacheEnabled(true)
        val bitmap = Bitmap.createBitmap(view?.getDrawingCache())
        view?.setDrawingCacheEnabled(false)
        val file = File(to)
        if (file.exists()) {
            file.delete()
        }
        val out = try {
            FileOutputStream(file)
        } catch (e: IOException) {
            recycleBitmap(bitmap)
            return
        }
        out.use {
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
                try {
                    out.flush()
                    out.close()
                } catch (e: IOException) {
                    recycleBitmap(bitmap)
                    return
                }
                if (isShowLog) showMessageToast("保存至本地成功")
                // The media scanner broadcast lets gallery apps list the new file.
                val intent = Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE")
                val uri = Uri.fromFile(file)
                intent.data = uri
                sendBroadcast(intent)
            }
        }
        recycleBitmap(bitmap)
    }

    /**
     * Null or already recycled bitmaps are skipped, so calling this twice on the same bitmap does
     * nothing the second time; System.gc() is only a request to the runtime.
     */
    private fun recycleBitmap(bitmap: Bitmap?) {
        if (bitmap != null && !bitmap!!.isRecycled()) {
            bitmap!!.recycle()
            System.gc()
        }
    }

    /**
     * Renders the card, shrinks a copy with BitmapUtil.compressToSize(bitmap, 20) as the thumbnail
     * and sends the full bitmap as an image message. Scene 0 selects a chat session and any other
     * value the timeline. The transaction is the current time in milliseconds, used to match the
     * SDK's response to this request. Both bitmaps are recycled after the request is sent, and
     * also when WeChat is not installed.
     */
    private fun shareToWeChat(scene: Int, view: CardView?) {
        view?.setDrawingCacheEnabled(true)
        var bitmap = Bitmap.createBitmap(view?.getDrawingCache())
        view?.setDrawingCacheEnabled(false)
        val thumbBitmap = BitmapUtil.compressToSize(bitmap, 20)
        val wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        if (!wxapi.isWXAppInstalled()) {
            showMessageToast("你还没有安装微信！")
        } else {
            val imageObject = WXImageObject(bitmap)
            val msg = WXMediaMessage()
            msg.mediaObject = imageObject
            msg.thumbData = FileUtils.bitmapToBytes(thumbBitmap)
            val req = SendMessageToWX.Req()
            req.transaction = System.currentTimeMillis().toString()
            req.message = msg
            if (scene == 0) {
                req.scene = SendMessageToWX.Req.WXSceneSession
            } else {
                req.scene = SendMessageToWX.Req.WXSceneTimeline
            }

            wxapi.sendReq(req)
        }
        recycleBitmap(thumbBitmap)
        recycleBitmap(bitmap)
    }

    /**
     * Weibo hands its share result back through a new intent to this activity. The handler must
     * already exist from shareToWeibo, since it is force-unwrapped.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        this.weiboShareHandler!!.doResultIntent(intent, this)
    }

    /**
     * Creates and registers a new handler on every share and keeps it in weiboShareHandler for
     * onNewIntent.
     */
    private fun shareToWeibo(view: CardView?) {
        if (!isWeiboInstalled(this)) {
            showMessageToast("你还没有安装微博！")
        } else {
            view?.setDrawingCacheEnabled(true)
            val bitmap = Bitmap.createBitmap(view?.getDrawingCache())
            view?.setDrawingCacheEnabled(false)
            weiboShareHandler = WbShareHandler(this)
            weiboShareHandler!!.registerApp()
            val multiMessage = WeiboMultiMessage()
            val imageObject = ImageObject()
            imageObject.description = "趣跑趣跑，健康加码!"
            // Scale the image down to at most 2 MB of pixel data
            val shareBitmap = if (bitmap.getByteCount() > 2097152) {
                // Dividing both sides by the square root of the byte ratio divides the byte count
                // by that ratio. For example, a 1080x2400 ARGB_8888 card holds 10,368,000 bytes, a
                // ratio of about 4.94, so size is about 2.22 and the result is 485x1079, about
                // 2,093,000 bytes.
                val size = Math.sqrt(1.0 * bitmap.getByteCount() / 2097152)
                Bitmap.createScaledBitmap(bitmap, (bitmap.getWidth() / size).toInt(), (bitmap.getHeight() / size).toInt(), true)
            } else {
                bitmap
            }
            imageObject.setImageObject(shareBitmap)
            multiMessage.mediaObject = imageObject
            weiboShareHandler?.shareMessage(multiMessage, false)
            // When no scaling happened, shareBitmap is the same object, so the second recycle call
            // finds it already recycled and does nothing.
            recycleBitmap(bitmap)
            recycleBitmap(shareBitmap)
        }
    }

    /**
     * Scans every installed package and returns true as soon as the filtered list holds one with
     * the Weibo package name; a null package list gives false.
     */
    private fun isWeiboInstalled(context: Context): Boolean {
        val packInfo = context.getPackageManager().getInstalledPackages(0)
        if (packInfo != null) {
            val packInfos = ArrayList<PackageInfo>()
            for (i in packInfo) {
                val sn = i.packageName
                if (sn == "com.sina.weibo") {
                    packInfos.add(i)
                }
            }
            for (i in packInfos) {
                return true
            }
        }
        return false
    }

    /**
     * Saves the card without a toast to external storage, then gives that same file path to the QQ
     * SDK as the local image. The outcome comes back through this activity's IUiListener methods.
     */
    private fun shareToQQ(view: CardView?) {
        var imgName = CommonUtils.formatDateTime(System.currentTimeMillis())
        if (TextUtils.isEmpty(imgName)) {
            imgName = SystemClock.currentThreadTimeMillis().toString() + ".jpg"
        }
        val externalStorageDirectory = Environment.getExternalStorageDirectory()
        saveViewAsImage(externalStorageDirectory.getAbsolutePath() + "/" + imgName + ".jpg", false, view)
        val tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this)
        val params = Bundle()
        var file = Environment.getExternalStorageDirectory()
        params.putString("imageLocalUrl", file.getAbsolutePath() + "/" + imgName + ".jpg")
        params.putString("appName", "趣跑")
        params.putInt("req_type", 5)
        params.putString("title", " ")
        params.putString("summary", "趣跑趣跑，健康加码!")
        params.putString("targetUrl", "http://app.example/res/download/index.html")
        tencent.shareToQQ(this, params, this)
    }

    /**
     * Toast for a QQ share that succeeded; onError and onCancel below handle its other outcomes,
     * and the onWbShare methods show matching toasts for Weibo.
     */
    override fun onComplete(o: Any?) {
        showMessageToast("分享成功")
    }

    override fun onError(uiError: UiError?) {
        showMessageToast("分享失败")
    }

    override fun onWbShareCancel() {
        showMessageToast("取消分享")
    }

    override fun onWbShareFail() {
        showMessageToast("分享失败")
    }

    override fun onWbShareSuccess() {
        showMessageToast("分享成功")
    }

    override fun onCancel() {
        showMessageToast("取消分享")
    }

    /**
     * Every result is forwarded to the Tencent SDK with this activity as listener, and for the
     * three listed request codes the data also goes to handleResultData.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Tencent.onActivityResultData(requestCode, resultCode, data, this)
        if (requestCode == 10103 || requestCode == 10104 || requestCode == 11103) {
            Tencent.handleResultData(data, this)
        }
    }
}
