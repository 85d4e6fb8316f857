/*
 * Shows the signed-in user's profile page and lets them share a personal card. onAttach injects a
 * UserInfoPresenter, and onActivityCreated wires the views and click handlers. Each onResume asks
 * the presenter for user and union info, and the results come back through showUserInfo,
 * showUnionInfo and showUnionShare. The share button opens a full-screen popup built from the
 * share data, and its buttons render the popup's container view to a bitmap. That bitmap goes to
 * WeChat, Weibo or QQ, or is saved as a JPEG on external storage. Confirmed shares are reported
 * with mPresenter.shareContent, and WeChat results are read in onResume from WXEntryActivity.state
 * and BaseApplication.isSharePending.
 */
package com.alrevo.run.mine.view.dynamicdetail

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.os.Bundle
import android.os.Environment
import android.os.SystemClock
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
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
import com.alrevo.run.base.AvatarPickFragment
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.base.showToast
import com.alrevo.run.base.app.BaseApplication
import com.alrevo.run.mine.activity.IntegralActivity
import com.alrevo.run.mine.activity.MineCardActivity
import com.alrevo.run.mine.activity.MineClothActivity
import com.alrevo.run.mine.activity.MineClothMessageActivity
import com.alrevo.run.mine.activity.MineDynamicActivity
import com.alrevo.run.mine.activity.MineInviteActivity
import com.alrevo.run.mine.activity.PersonalEventsActivity
import com.alrevo.run.mine.activity.PersonalHonourActivity
import com.alrevo.run.mine.activity.PersonalWalletActivity
import com.alrevo.run.mine.activity.SettingsActivity
import com.alrevo.run.mine.activity.UserInfoActivity
import com.alrevo.run.mine.activity.component.PersonalFragmentComponentImpl
import com.alrevo.run.mine.activity.factory.UnionInfoModule
import com.alrevo.run.mine.contract.UnionInfoContract
import com.alrevo.run.mine.model.http.UserInfoEntity
import com.alrevo.run.mine.model.http.UserShareEntity
import com.alrevo.run.mine.presenter.UserInfoPresenter
import com.alrevo.run.mine.view.adapter.UserTagAdapter
import com.alrevo.run.model.Resp
import com.alrevo.run.model.UnionApplayInfo
import com.alrevo.run.more.HelpActivity
import com.alrevo.run.running.RunRecordsActivity
import com.alrevo.run.team.activity.TeamActionHasSignActivity
import com.alrevo.run.ui.activity.CharmValueActivity
import com.alrevo.run.ui.activity.EquipmentIndexActivity
import com.alrevo.run.ui.activity.FansActivity
import com.alrevo.run.ui.activity.FollowActivity
import com.alrevo.run.iot.IotMineShoesListActivity
import com.alrevo.run.util.BlurUtils
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.FileUtils
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.wxapi.WXEntryActivity
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.Serializable
import javax.inject.Inject

/**
 * Serves as the presenter's view and also as the QQ (IUiListener) and Weibo (WbShareCallback)
 * share listener, so both SDKs report share results to this same instance.
 */
class PersonalFragment : AvatarPickFragment(), UnionInfoContract.View2, IUiListener, WbShareCallback {

    private lateinit var mRootView: View

    /**
     * Filled by the component built in onAttach; setPresenter can replace it later with another
     * UserInfoPresenter.
     */
    @Inject
    lateinit var mPresenter: UserInfoPresenter


    /**
     * The card container inside the popup layout; initGallery, shareToWeibo and saveImageToFile
     * render it to a bitmap. It stays null until the first buildSharePopup, and while it is null
     * the share buttons do nothing.
     */
    private var mShareView: View? = null

    /**
     * Built once by buildSharePopup; later calls only show this same window again.
     */
    private var sharePop: PopupWindow? = null

    /**
     * Latest payload from showUnionShare, null until share info has arrived; the share button and
     * every popup button check it.
     */
    private var shareEntity: UserShareEntity? = null

    private lateinit var mTagAdapter: UserTagAdapter

    /**
     * Created anew for each Weibo share, and handleWeiboResult passes result intents to the most
     * recent one.
     */
    private var mWbShareHandler: WbShareHandler? = null
    /**
     * Scene 0 sends to a WeChat chat session and scene 1 to the moments timeline; onResume
     * compares these same values with WXEntryActivity.state.scene to pick the channel name.
     */
    private var WECHAT_FIREND_SCENE = 0
    private val WECHAT_MOMENT_SCENE = 1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        CommonUtils.log("onCreateView", TAG)
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mRootView = LayoutInflater.from(context).inflate(R.layout.fragment_personal, container, false)
        return mRootView
    }


    /**
     * initView and initListener both reach widgets through view!!, which is set only after
     * onCreateView has returned.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        CommonUtils.log("onActivityCreated", TAG)
        super.onActivityCreated(savedInstanceState)
        initView()
        initListener()
    }


    /**
     * Injecting here sets mPresenter before onResume calls it; UnionInfoModule receives this
     * fragment as the contract view.
     */
    override fun onAttach(context: Context?) {
        super.onAttach(context)
        PersonalFragmentComponentImpl
            .builder()
            .setModule(UnionInfoModule(this))
            .build()
            .inject(this)
    }

    /**
     * User and union info reload on every resume, so pages opened from here show fresh data on
     * return. WeChat gives no callback to this fragment, so its share result is read here. For
     * example, after the moments button: buildSharePopup set the pending flag and initGallery sent
     * scene 1; if state reports success with scene 1, "weixin" is reported.
     */
    override fun onResume() {
        super.onResume()
        mPresenter.loadUserInfo()
        mPresenter.loadUnionInfo()
        if(WXEntryActivity.state.isShareSuccess && BaseApplication.isSharePending) {
            //分享成功
            when(WXEntryActivity.state.scene) {
                // A scene other than 0 or 1 reports nothing, but both flags are still cleared
                // below.
                WECHAT_FIREND_SCENE -> mPresenter.shareContent("weixin-friend")
                WECHAT_MOMENT_SCENE -> mPresenter.shareContent("weixin")

            }
            // Cleared so the same success is not reported again on the next resume.
            WXEntryActivity.state.isShareSuccess = false
            // BaseApplication.isSharePending is reset on every resume, whichever branch runs.
            // buildSharePopup sets it to true.
            BaseApplication.isSharePending = false
        } else {
            BaseApplication.isSharePending = false
        }
    }

    override fun setPresenter(presenter: UnionInfoContract.Presenter) {
        CommonUtils.log("setPresenter", TAG)
        // The cast throws ClassCastException for any presenter that is not a UserInfoPresenter.
        this.mPresenter = presenter as UserInfoPresenter
    }

    private fun initView() {
        CommonUtils.log("initView", TAG)
        //适配全面屏
        StatusBarUtil.addStatusBarHeight(activity, view!!.findViewById(R.id.root_view))
        StatusBarUtil.setTranslucentWithPadding(view!!.findViewById(R.id.root_view), activity,null)
        // 适配深色字体
        StatusBarUtil.setLightStatusBarMode(activity)
        //加粗字体
        view!!.findViewById<TextView>(R.id.fragment_mine_name).paint.isFakeBoldText = true
        //加载标签
        val linearLayoutManager = LinearLayoutManager(context)
        // Tags scroll horizontally; mTagAdapter must exist before showUserInfo calls setTags, and
        // the load that leads there starts in onResume, which runs after onActivityCreated.
        linearLayoutManager.orientation = LinearLayoutManager.HORIZONTAL
        view!!.findViewById<RecyclerView>(R.id.fragment_mine_tag_recyclerview).layoutManager = linearLayoutManager
        mTagAdapter = UserTagAdapter(context)
        view!!.findViewById<RecyclerView>(R.id.fragment_mine_tag_recyclerview).adapter = mTagAdapter


    }

    /**
     * Each handler opens its page with a plain intent, except where extras are added below.
     */
    private fun initListener() {
        CommonUtils.log("initListener", TAG)

        view!!.findViewById<LinearLayout>(R.id.ll_fans).setOnClickListener {
            startActivity(Intent(context, FansActivity::class.java))
        }

        view!!.findViewById<LinearLayout>(R.id.ll_follow).setOnClickListener {
            startActivity(Intent(context, FollowActivity::class.java))
        }

        view!!.findViewById<ImageView>(R.id.fragment_mine_toolbar_setting).setOnClickListener {
            startActivity(Intent(activity, SettingsActivity::class.java))
        }

        view!!.findViewById<RelativeLayout>(R.id.fragment_personal_set).setOnClickListener {
            startActivity(Intent(activity, SettingsActivity::class.java))
        }

        view!!.findViewById<RelativeLayout>(R.id.item_run_record).setOnClickListener {
            startActivity(Intent(activity, RunRecordsActivity::class.java))
        }
        view!!.findViewById<LinearLayout>(R.id.fragment_mine_wallet).setOnClickListener {
            startActivity(Intent(activity, PersonalWalletActivity::class.java))

        }

        view!!.findViewById<ImageView>(R.id.fragment_mine_avatar).setOnClickListener {
            // Opens the profile page for the stored user's own id.
            startActivity(Intent(activity, UserInfoActivity::class.java).putExtra("user_id", PreferenceManager.getUser().user_id))
        }

        view!!.findViewById<RelativeLayout>(R.id.fragment_mine_dynamic).setOnClickListener {
            startActivity(Intent(activity, MineDynamicActivity::class.java))
        }
        view!!.findViewById<LinearLayout>(R.id.fragment_mine_medals).setOnClickListener {
            startActivity(Intent(activity, PersonalHonourActivity::class.java))
        }
        view!!.findViewById<LinearLayout>(R.id.ll_charm_value).setOnClickListener {
            startActivity(Intent(context, CharmValueActivity::class.java))
        }
        view!!.findViewById<RelativeLayout>(R.id.item_run_record).setOnClickListener {
            startActivity(Intent(activity, RunRecordsActivity::class.java))
        }

        view!!.findViewById<LinearLayout>(R.id.fragment_mine_integral).setOnClickListener {
            startActivity(Intent(activity, IntegralActivity::class.java))
        }

        //我的鞋子
        view!!.findViewById<RelativeLayout>(R.id.fragment_mine_shoes).setOnClickListener {
            startActivity(Intent(context, IotMineShoesListActivity::class.java))
        }


        //根据情况管理鞋子入口
        if (PreferenceManager.getRouter().getAndroid_device_open() == 0) {
            view!!.findViewById<RelativeLayout>(R.id.fragment_mine_shoes).visibility = View.INVISIBLE
        } else {
            view!!.findViewById<RelativeLayout>(R.id.fragment_mine_shoes).visibility = View.VISIBLE
        }


        view!!.findViewById<LinearLayout>(R.id.fragment_mine_events).setOnClickListener {
            startActivity(Intent(activity, PersonalEventsActivity::class.java))
        }

        view!!.findViewById<RelativeLayout>(R.id.fragment_mine_invite).setOnClickListener {
            startActivity(Intent(activity, MineInviteActivity::class.java))
        }
        view!!.findViewById<RelativeLayout>(R.id.fragment_mine_equipment).setOnClickListener {
            startActivity(Intent(activity, EquipmentIndexActivity::class.java))
        }
        view!!.findViewById<RelativeLayout>(R.id.fragment_mine_cover).setOnClickListener {
            startActivity(Intent(activity, TeamActionHasSignActivity::class.java))
        }

        view!!.findViewById<ImageView>(R.id.fragment_mine_coustomer).setOnClickListener {
            // The stored user token is appended as a query parameter; HelpActivity gets the url
            // and a type of 10 as extras.
            val url = "https://appv2.example/robot/index.html?token=" + PreferenceManager.getUserToken()

            startActivity(
                Intent(activity, HelpActivity::class.java)
                    .putExtra("url", url)
                    .putExtra("type", 10)
            )
        }
        //分享
        view!!.findViewById<ImageView>(R.id.fragment_mine_share).setOnClickListener {
            // The popup opens only once share data with a non-empty invite icon has arrived.
            // Otherwise the click only asks the presenter for share info.
            if (shareEntity != null && shareEntity!!.user_invite_share_icon != null && !shareEntity!!.user_invite_share_icon!!.isEmpty()) {
                buildSharePopup()
            } else {
                mPresenter.loadShareInfo()
            }
        }
        view!!.findViewById<RelativeLayout>(R.id.fragment_mine_card).setOnClickListener {
            startActivity(Intent(context, MineCardActivity::class.java))
        }

    }

    /**
     * Returns early when the activity is gone or finishing, or when the view is missing. Each call
     * installs a new click listener, so a click uses the latest response.
     */
    override fun showUnionInfo(response: UnionApplayInfo) {
        if (activity == null || activity!!.isFinishing) return

        //申请列表
        val viewById = view?.findViewById<RelativeLayout>(R.id.fragment_mine_cloth) ?: return
        viewById.setOnClickListener {
            // Both 0 and 1 open MineClothActivity. 2 opens the message page with TYPE 2. 3 opens
            // it with TYPE 4 when type is 1 and TYPE 3 otherwise. Any other state makes the click
            // do nothing.
            when (response.apply_state) {
                0 -> {
                    startActivity(Intent(activity, MineClothActivity::class.java))
                }
                1 -> {
                    startActivity(Intent(activity, MineClothActivity::class.java))
                }
                2 -> {
                    val intent = Intent(activity, MineClothMessageActivity::class.java)
                    intent.putExtra("TYPE", 2)
                    // The response is passed whole as a Serializable extra; the cast throws if
                    // UnionApplayInfo is not Serializable.
                    intent.putExtra("UNION_DETAIL", response as Serializable)
                    startActivity(intent)
                }
                3 -> {
                    if (response.type == 1) {
                        val intent = Intent(activity, MineClothMessageActivity::class.java)
                        intent.putExtra("TYPE", 4)
                        intent.putExtra("UNION_DETAIL", response as Serializable)
                        startActivity(intent)
                    } else {

                        val intent = Intent(activity, MineClothMessageActivity::class.java)
                        intent.putExtra("TYPE", 3)
                        intent.putExtra("UNION_DETAIL", response as Serializable)
                        startActivity(intent)
                    }
                }
            }
        }
    }


    /**
     * A null data payload leaves the page as it was.
     */
    override fun showUserInfo(resp: Resp<UserInfoEntity>) {
        CommonUtils.log("showData", TAG)

        if (activity == null || activity!!.isFinishing) return
        val response = resp.data ?: return
        // The placeholder is the avatar's current drawable, so a refresh keeps the old picture
        // until the new one loads; a failed load shows system_head.
        Glide.with(this)
            .load(response.uinfo.avatar)
            .asBitmap()
            .placeholder(view!!.findViewById<ImageView>(R.id.fragment_mine_avatar).drawable)
            .error(R.drawable.system_head)
            .into(view!!.findViewById<ImageView>(R.id.fragment_mine_avatar))

        view!!.findViewById<TextView>(R.id.fragment_mine_name).text = response.uinfo.nick_name
        view!!.findViewById<TextView>(R.id.fragment_mine_dsc).text =
                if (response.uinfo.dsc.isNullOrEmpty()) getString(R.string.txt_default_signature) else response.uinfo.dsc
        //标签
        if (response.label != null) {
            val tag = response.label
            val tagArray = ArrayList<String>()
            // At most five tags are shown: 7 labels give indices 0..4, and 3 labels give all
            // three.
            if (tag.size > 5) {
                for (i in 0..4) {
                    tagArray.add(tag[i])
                }
            } else {
                for (i in 0 until tag.size) {
                    tagArray.add(tag[i])
                }
            }
            mTagAdapter.setTags(tagArray)
        }
        // The gender icon follows the stored user, not this response. 0 selects the male icon and
        // any other value the female one.
        if (PreferenceManager.getUser().sex == 0) {
            val drawable = resources.getDrawable(R.drawable.icon_sex_man)
            // setCompoundDrawables draws nothing for a drawable without bounds, so bounds are set
            // to its minimum size first.
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            view!!.findViewById<TextView>(R.id.fragment_mine_name).setCompoundDrawables(null, null, drawable, null)
        } else {
            val drawable = resources.getDrawable(R.drawable.icon_sex_girl)
            drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
            view!!.findViewById<TextView>(R.id.fragment_mine_name).setCompoundDrawables(null, null, drawable, null)
        }

        view!!.findViewById<TextView>(R.id.fragment_mine_moment_count).text = response.moment_count.toString() + "条"
        view!!.findViewById<TextView>(R.id.fragment_mine_focus).text = response.attention.attention.toString()
        view!!.findViewById<TextView>(R.id.fragment_mine_fans).text = response.attention.fan.toString()
        view!!.findViewById<TextView>(R.id.fragment_mine_charm_value).text = response.uinfo.charm.toString()
        // Run figures change only when response.run is present; otherwise the previous texts stay.
        response.run?.let {
            view!!.findViewById<TextView>(R.id.fragment_personal_run_times).text = it.run_times.toString() + "次跑步"
            // total_time is formatted by CommonUtils.formatDuration and labelled as hours.
            view!!.findViewById<TextView>(R.id.fragment_mine_run_miles).text = "累计" + it.total_mileage + "公里  运动" + CommonUtils.formatDuration(it.total_time.toLong()) + "小时"
        }

    }

    override fun showUnionShare(response: Resp<UserShareEntity>) {

        // Every arrival of share data with a non-empty icon opens the popup. A null payload leaves
        // shareEntity null, and the share button then falls back to loadShareInfo.
        shareEntity = response.data
        if (shareEntity == null) {
            return
        } else if (shareEntity!!.user_invite_share_icon.length > 0) {
            buildSharePopup()
        }

    }

    /**
     * Errors are passed to the host activity's handleApiError, which requires the host to be a
     * BaseActivity.
     */
    override fun showUnionError(resp: Resp<*>?) {
        CommonUtils.log("showError", TAG)

        (activity as BaseActivity).handleApiError(resp)
    }



    /** QQ分享监听 */
    override fun onComplete(response: Any?) {
        // QQ reports success, and the share is recorded under the "qq" channel.
        mPresenter.shareContent("qq")
    }

    override fun onCancel() {
        showToast("取消分享")
    }

    override fun onError(error: UiError?) {
        showToast("分享失败")
    }



    /**
     * 分享到微博
     */
    override fun onWbShareSuccess() {
        // Only a successful Weibo share is reported; cancel and failure are ignored.
        mPresenter.shareContent("weibo")
    }

    override fun onWbShareCancel() {
    }

    override fun onWbShareFail() {
    }



    /**
     * Later calls skip building: they reset the WeChat flags and show the existing window, whose
     * card keeps the content from the first shareEntity.
     */
    private fun buildSharePopup() {
        if (sharePop != null) {
            // Clears any earlier WeChat success so onResume counts only a share made from this
            // popup.
            WXEntryActivity.state.isShareSuccess = false
            BaseApplication.isSharePending = true
            sharePop?.showAtLocation(activity!!.window.decorView, Gravity.CENTER, 0, 0)
            return
        }
        //设置分享状态为false
        WXEntryActivity.state.isShareSuccess = false
        // Marks a share as started from this popup; onResume reports a WeChat success only while
        // this flag is true.
        BaseApplication.isSharePending = true
        val shareBuilder = View.inflate(activity, R.layout.dialog_team_sqcode, null)
        mShareView = shareBuilder.findViewById(R.id.dialog_team_sqcode_container)
        val blurImageView = shareBuilder.findViewById<ImageView>(R.id.dialog_team_sqcode_background)
        // The screen is captured before the popup is shown, so the blurred background is the
        // profile page behind it.
        val bitmapBytes = captureBitmapBytes()
        Glide.with(this)
            .load(bitmapBytes)
            .bitmapTransform(jp.wasabeef.glide.transformations.BlurTransformation(activity, 10, 10))
            .into(blurImageView)


        Glide.with(this)
            .load(shareEntity?.avatar)
            .asBitmap().placeholder(R.drawable.icon_ranks_head)
            .error(R.drawable.icon_ranks_head)
            .into(shareBuilder.findViewById<ImageView>(R.id.dialog_team_sqcode_avater))

        shareBuilder.findViewById<TextView>(R.id.dialog_team_sqcode_name).text = shareEntity?.nick_name.toString()
        shareBuilder.findViewById<TextView>(R.id.dialog_team_sqcode_dsc).text = shareEntity?.dsc.toString()
        shareBuilder.findViewById<TextView>(R.id.dialog_share_dsc).text = "扫描上面二维码，免费领取队服"
        // Gender here comes from the share data. 0 gives the male icon, and any other value, null
        // included, gives the female icon.
        shareBuilder.findViewById<ImageView>(R.id.dialog_sqcode_sex).setImageResource(if (shareEntity?.sex == 0) R.drawable.icon_sex_man else R.drawable.icon_sex_girl)
        val codeView = shareBuilder.findViewById<ImageView>(R.id.dialog_team_sqcode_code)
        val builder = com.d.a.a.a.f.a_2(activity)
            .c(0)
            .a(resources.getColor(R.color.colorPrimary))

        codeView.setImageBitmap(
            builder.a(shareEntity?.url)
                .a(null as Bitmap?)
                .o().a())
        // Full-screen and focusable, and outside touches do not dismiss it, so the close and share
        // buttons are the ways out.
        sharePop = PopupWindow(shareBuilder, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        sharePop?.isOutsideTouchable = false
        sharePop?.isFocusable = true
        shareBuilder.isFocusableInTouchMode = true
        shareBuilder.isFocusable = true
        sharePop?.showAtLocation(activity!!.window.decorView, Gravity.CENTER, 0, 0)

        // Clearing the pending flag keeps a later WeChat success from being reported for this
        // popup.
        shareBuilder.findViewById<ImageView>(R.id.dialog_team_sqcode_close).setOnClickListener {
            if (sharePop != null && sharePop!!.isShowing) {
                sharePop?.dismiss()
            }
            BaseApplication.isSharePending = false
        }
        // Every share button follows the same order: dismiss the popup, stop with a toast if the
        // share url is empty, then act only when mShareView exists.
        shareBuilder.findViewById<ImageView>(R.id.dialog_team_sqcode_wechat_friend).setOnClickListener {
            if (sharePop != null && sharePop!!.isShowing) {
                sharePop?.dismiss()
            }


            if (TextUtils.isEmpty(shareEntity?.url)) {
                showToast("生成二维码失败,请进入页面后重试")
                return@setOnClickListener
            }

            when {
                mShareView != null -> initGallery(WECHAT_FIREND_SCENE)
                else -> {
                }
            }
        }

        shareBuilder.findViewById<ImageView>(R.id.dialog_team_sqcode_wechat_moment).setOnClickListener {
            if (sharePop != null && sharePop!!.isShowing) {
                sharePop?.dismiss()
            }
            if (TextUtils.isEmpty(shareEntity?.url)) {
                showToast("生成二维码失败,请进入页面后重试")
                return@setOnClickListener
            }

            when {
                mShareView != null -> initGallery(WECHAT_MOMENT_SCENE)
                else -> {
                }
            }
        }

        shareBuilder.findViewById<ImageView>(R.id.dialog_team_sqcode_webo).setOnClickListener {
            if (sharePop != null && sharePop!!.isShowing) {
                sharePop?.dismiss()
            }
            if (TextUtils.isEmpty(shareEntity?.url)) {
                showToast("生成二维码失败,请进入页面后重试")
                return@setOnClickListener
            }

            when {
                mShareView != null -> shareToWeibo()
                else -> {
                }
            }
        }

        shareBuilder.findViewById<ImageView>(R.id.dialog_team_sqcode_qq).setOnClickListener {
            if (sharePop != null && sharePop!!.isShowing) {
                sharePop?.dismiss()
            }

            if (TextUtils.isEmpty(shareEntity?.url)) {
                showToast("生成二维码失败,请进入页面后重试")
                return@setOnClickListener
            }

            when {
                mShareView != null -> shareToQQ()
                else -> {
                }
            }
        }

        // Saves the card under the external storage root and shows a success toast. The url check
        // comes after the name is built, and an empty url stops the save with a toast.
        shareBuilder.findViewById<RelativeLayout>(R.id.dialog_team_sqcode_download).setOnClickListener {
            if (sharePop != null && sharePop!!.isShowing) {
                sharePop?.dismiss()
            }

            if (mShareView == null) return@setOnClickListener

            // The name joins the share nickname, the stored nickname and the stored user id; if
            // that is empty, the current thread time is used instead.
            var fileName = shareEntity?.nick_name + PreferenceManager.getUser().nick_name + PreferenceManager.getUser().id
            if (TextUtils.isEmpty(fileName)) {
                fileName = SystemClock.currentThreadTimeMillis()
                    .toString() + ".jpg"
            }

            if (TextUtils.isEmpty(shareEntity?.url)) {
                showToast("保存至本地失败,请进入页面后重试")
                return@setOnClickListener
            }
            val filePath = Environment.getExternalStorageDirectory().absolutePath
            saveImageToFile(filePath + "/" + fileName + ".jpg", true)
        }

    }

    /**
     * The JPEG quality of 10 costs little here, because these bytes only feed the blurred popup
     * background.
     */
    private fun captureBitmapBytes(): ByteArray {
        val bitmap = BlurUtils.captureScreen(activity)
        val baos = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 10, baos)
        val bytes = baos.toByteArray()
        try {
            baos.close()
        } catch (e: Exception) {
        } finally {
            baos.close()
        }

        return bytes
    }

    /* *******************************
 *  微信分享
 * ********************************/
    private fun initGallery(scene: Int) {

        mShareView?.isDrawingCacheEnabled = true
        var bitmap = Bitmap.createBitmap(mShareView?.drawingCache)
        mShareView?.isDrawingCacheEnabled = false
        // The thumbnail keeps a 3:4 shape: a size of 200 gives 150 by 200 pixels, sent as
        // thumbData next to the full image.
        var thumbSize = 200
        val thumbbmp = Bitmap.createScaledBitmap(bitmap, (thumbSize * 3f / 4).toInt(), thumbSize, true)

        val appId = "YOUR_WECHAT_APP_ID"
        val wxAPI = WXAPIFactory.createWXAPI(activity, appId)
        if (!wxAPI.isWXAppInstalled) {
            showToast("你还没有安装微信！")
        } else {
            val imageObject = WXImageObject(bitmap)
            val msg = WXMediaMessage()
            msg.mediaObject = imageObject
            msg.thumbData = FileUtils.bitmapToBytes(thumbbmp)

            val req = SendMessageToWX.Req()
            // The current time in milliseconds serves as the request's transaction string.
            req.transaction = "" + System.currentTimeMillis()
            req.message = msg
            // Scene 0 maps to WXSceneSession; any other value maps to WXSceneTimeline.
            req.scene = if (scene == WECHAT_FIREND_SCENE) SendMessageToWX.Req.WXSceneSession else SendMessageToWX.Req.WXSceneTimeline

            wxAPI.sendReq(req)
        }

        // Both bitmaps are recycled after the request, and also when WeChat is not installed.
        saveBitmapToFile(thumbbmp)
        saveBitmapToFile(bitmap)
    }


    /**
     * Recycles the bitmap unless it is null or already recycled, then asks for garbage collection;
     * nothing is written to disk. When the same bitmap is passed twice, the second call sees
     * isRecycled and does nothing.
     */
    private fun saveBitmapToFile(bmp: Bitmap?) {
        if (bmp != null && !bmp.isRecycled) {
            bmp.recycle()
            System.gc()
        }
    }

    /* *******************************
*  微博分享
* ********************************/


    private fun shareToWeibo() {
        // The check runs before any rendering, so a missing Weibo app costs only a toast.
        val hasWb = isWeiboInstalled(activity!!)
        if (!hasWb) {
            showToast("你还没有安装微博！")
            return
        }

        mShareView?.isDrawingCacheEnabled = true
        val contentBitmap = Bitmap.createBitmap(mShareView?.drawingCache)
        mShareView?.isDrawingCacheEnabled = false

        // registerApp runs on the new handler before shareMessage, and handleWeiboResult later
        // uses this same handler.
        mWbShareHandler = WbShareHandler(activity)
        mWbShareHandler?.registerApp()

        val weiboMultiMessage = WeiboMultiMessage()
        val imageObject = ImageObject()
        imageObject.description = "星跑星跑，健康加码!"
        val imageObjectBitmap: Bitmap

        val byteCount = contentBitmap.byteCount
        // Bitmaps over 2 MiB shrink on each side by the square root of the size ratio, which
        // brings the area close to 2 MiB. At 4 bytes per pixel, 1080x1920 is 8,294,400 bytes, a
        // ratio of about 3.955 and a factor of about 1.989, giving 543x965, or 2,095,980 bytes.
        if (byteCount > 2 * 1024 * 1024) {
            val times = Math.sqrt(1.0 * byteCount / (2 * 1024 * 1024))
            imageObjectBitmap = Bitmap.createScaledBitmap(contentBitmap, (contentBitmap.width / times).toInt(), (contentBitmap.height / times).toInt(), true)
        } else {
            imageObjectBitmap = contentBitmap
        }

        imageObject.setImageObject(imageObjectBitmap)
        weiboMultiMessage.mediaObject = imageObject

        mWbShareHandler?.shareMessage(weiboMultiMessage, false)

        // Without scaling both arguments are the same bitmap; the second recycle call finds it
        // already recycled and returns.
        saveBitmapToFile(contentBitmap)
        saveBitmapToFile(imageObjectBitmap)

    }

    /**
     * 判断是否安装客户端
     * @param context
     * @return
     */
    private fun isWeiboInstalled(context: Context): Boolean {
        // 获取应用程序管理类
        val packageManager = context.packageManager
        // 获取所有已安装程序信息，返回PackageInfo类描述package信息的检索级新
        val packageInfoList = packageManager.getInstalledPackages(0)
        if (packageInfoList != null) {
            // 循环遍历
            for (i in packageInfoList.indices) {
                // 获取单个PackageInfo信息
                val packageInfo = packageInfoList[i]
                // An exact package-name match; the first match ends the scan, and no match or a
                // null list gives false.
                if (packageInfo.packageName == "com.sina.weibo") {
                    return true
                }
            }
        }
        return false
    }



    private fun shareToQQ() {
        // The name joins the stored nickname and invite code, with a time-based fallback; the same
        // path is built again below for imageLocalUrl, so the two must stay in step.
        var fileName = PreferenceManager.getUser().nick_name + PreferenceManager.getUser().invite_code
        if (TextUtils.isEmpty(fileName)) {
            fileName = SystemClock.currentThreadTimeMillis()
                .toString() + ".jpg"
        }

        val filePath = Environment.getExternalStorageDirectory().absolutePath
        // QQ receives a local file path rather than a bitmap, so the card is written to disk
        // first, without a toast.
        saveImageToFile(filePath + "/" + fileName + ".jpg", false)

        val tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity)

        val params = Bundle()
        params.putString("imageLocalUrl", Environment.getExternalStorageDirectory().absolutePath + "/" + fileName + ".jpg")
        params.putString("appName", "星跑")
        params.putInt("req_type", 5)
        params.putString("title", " ")
        params.putString("summary", "星跑星跑，健康加码!")
        params.putString("targetUrl", "http://appv2.example/res/download/index.html")
        // Results reach onComplete, onCancel or onError only when the host passes the returned
        // intent to handleQQResult.
        tencent.shareToQQ(activity, params, this)
    }

    private fun saveImageToFile(filePathAndName: String, isShowToast: Boolean) {

        mShareView?.isDrawingCacheEnabled = true
        val bitmap = Bitmap.createBitmap(mShareView?.drawingCache)
        mShareView?.isDrawingCacheEnabled = false

        val file = File(filePathAndName)
        // Any existing file at the path is deleted first, so a share or save of the same name
        // replaces the old image.
        if (file.exists()) {
            file.delete()
        }

        // use closes the stream even if compress fails; an IOException from opening or writing the
        // file propagates to the caller's click handler.
        FileOutputStream(file).use { fileOut ->
            if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOut)
                fileOut.flush()
                fileOut.close()

                if (isShowToast) {
                    showToast("保存至本地成功")
                }
                // The media scan makes the new JPEG visible to gallery apps; the toast appears
                // only for a save from the download button.
                MediaScannerConnection.scanFile(activity, arrayOf(filePathAndName), null, null)
            }
        }

        // The rendered bitmap is recycled once the file is written.
        saveBitmapToFile(bitmap)
    }


    fun handleQQResult(intent: Intent?) {
        // Tencent.handleResultData routes the returned intent to this fragment's IUiListener
        // methods.
        Tencent.handleResultData(intent, this)
    }


    fun handleWeiboResult(intent: Intent) {
        // Does nothing until shareToWeibo has created a handler; results then arrive at the
        // onWbShare methods.
        mWbShareHandler?.doResultIntent(intent, this)
    }

}
