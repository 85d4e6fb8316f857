/*
 * Drives a team-uniform claim screen through three steps (fill in details, pay postage or submit
 * to the captain, success) by switching which of five panels is visible and recoloring the step
 * indicator. The TYPE extra picks the starting panel in onCreate; types 2 to 4 also fill the
 * shared fields from a UnionApplayInfo in the intent. The form submits through ApplyPresenter,
 * whose callbacks (the View2 methods) move the screen forward. For a personal claim, the flow then
 * creates a WeChat Pay order, launches payment, and reads the outcome in onResume from the static
 * WXPayEntryActivity.state. The string fields hold what the current panel shows and are
 * overwritten by whichever source filled them last: the profile, the address picker, the server
 * reply or the intent.
 */
package com.alrevo.run.mine.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.alrevo.run.MainIndexActivity
import com.alrevo.run.R
import com.alrevo.run.WebViewActivity
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.mine.activity.component.MineClothMessageActivityComponentImpl
import com.alrevo.run.mine.activity.factory.SaveApplyModule
import com.alrevo.run.mine.contract.SaveApplyContract
import com.alrevo.run.mine.model.event.InviteUnionSuccessEvent
import com.alrevo.run.mine.presenter.ApplyPresenter
import com.alrevo.run.mine.view.adapter.UnionRewardAdapter
import com.alrevo.run.model.Resp
import com.alrevo.run.model.RespWxOrder
import com.alrevo.run.model.SaveApplayInfo
import com.alrevo.run.model.SaveApplayInfoSucc
import com.alrevo.run.model.UnionApplayInfo
import com.alrevo.run.more.HelpActivity
import com.alrevo.run.team.AddressManageActivity
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.widget.SizePickerDialog
import com.alrevo.run.widget.SizeTipsDialog
import com.alrevo.run.wxapi.WXPayEntryActivity
import kotlinx.android.synthetic.main.activity_cloth_messge.*
import org.greenrobot.eventbus.EventBus

/**
 * Acts as the View2 side of SaveApplyContract: the presenter calls the show* overrides below, and
 * each one either updates the current panel or moves to the next.
 */
class MineClothMessageActivity : BaseActivity(), SaveApplyContract.View2 {

    private val tag = "MineClothMessageActivity"

    /**
     * Read in onResume and in the click handlers, so setPresenter has to assign it before any of
     * those run; reading a lateinit property before assignment throws.
     */
    lateinit var mPresenter: ApplyPresenter


    /**
     * Written only by the SizePickerDialog callback; while it is empty, both submit branches stop
     * at the size check.
     */
    private var chosenSize: String = ""
    /**
     * Size returned by the server or the intent, shown only in the captain-proceed panel; it is
     * kept apart from chosenSize, which holds the picker's choice.
     */
    private var size: String = ""
    /**
     * Set from the picked address or from the intent in type 4; while it is empty, a personal
     * (type 1) submit is refused.
     */
    private var address: String = ""// 地址
    /**
     * Profile values seed userName and userPhone in showPersonalStep; the address picker,
     * showSaveApplySuccess or the intent can overwrite them before a panel shows them.
     */
    private var userName: String = ""
    private var userPhone: String = ""
    private var applyTime: String = ""
    private var message: String = ""
    private var teamName: String = ""

    /**
     * Filled only for type 4; showPersonalSuccess shows a shipping-in-progress label while
     * expressNo is empty.
     */
    private var expressCompany: String = ""
    private var expressNo: String = ""

    /**
     * Assigned only for types 2 to 4; otherwise it stays empty when Glide loads it, and the
     * system_head error image appears.
     */
    private var avatarUrl: String = ""

    // 0、1=填写申领信息(1=个人申领, 需支付邮费) 2=已提交至队长 3=队长详情-申领成功 4=个人详情-申领成功
    private var type: Int = 0

    /**
     * Checks a payment result that another activity left in shared static state: 0 shows a failure
     * toast, and 1 posts the success event, switches to the personal success panel and asks the
     * presenter for rewards.
     */
    override fun onResume() {
        super.onResume()
        when (WXPayEntryActivity.state.payResult) {
            0 -> {
                showMessageToast("支付失败!")
            }
            1 -> {
                showMessageToast("支付成功!")
                EventBus.getDefault().post(InviteUnionSuccessEvent(true))
                showPersonalSuccess()
                mPresenter.loadReward()
            }
        }
        // Reset to a value that matches neither branch, so a later resume (for example, after
        // returning from the address picker) does not repeat the toast or the event.
        WXPayEntryActivity.state.payResult = 10086
    }

    override fun showRequestFailed() {
        val msg = resources.getString(R.string.txt_api_error)
        showMessageToast(msg)
    }

    /**
     * Copies the saved values from the server reply into the shared fields; a personal claim (type
     * 1) goes on to the postage payment step, and any other type tells listeners and shows the
     * submitted-to-captain panel.
     */
    override fun showSaveApplySuccess(data: SaveApplayInfoSucc) {
        userName = data.apply_name
        userPhone = data.apply_phone
        applyTime = data.apply_time
        size = data.size
        message = data.msg
        if (type == 1) {
            showPayStep(data)
        } else {
            EventBus.getDefault().post(InviteUnionSuccessEvent(true))
            showCaptainProceed()
        }
    }

    override fun showErrorDialog(resp: Resp<*>) {
        handleApiError(resp)
    }

    /**
     * After a cancel succeeds, opens MineClothActivity and finishes, so this screen is not left on
     * the back stack.
     */
    override fun showApplyCancelled(data: Resp.TeamActionUserId) {
        startActivity(Intent(this, MineClothActivity::class.java))
        finish()
    }

    /**
     * Skipped while finishing; otherwise it clears the progress dialog, re-enables the pay button
     * and hands the order to WeChat.
     */
    override fun showWxOrder(order: RespWxOrder?) {
        if (!isFinishing) {
            showProgress(false)
            layout_cloth_personal_pay_button.isClickable = true
            startWxPay(order)
        }
    }

    /**
     * The cast throws ClassCastException if a presenter of another class is passed in.
     */
    override fun setPresenter(presenter: SaveApplyContract.Presenter) {
        this.mPresenter = presenter as ApplyPresenter
    }

    /**
     * Handles the address picker started with request code 0 from showPersonalStep; results for
     * any other code or a non-OK result are ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker returns its AddressBean under the first_value key.
                if (data?.hasExtra("first_value")!!) {
                    val addr = data!!.getParcelableExtra<com.alrevo.run.model.AddressBean>("first_value")
                    userName = addr.userName
                    userPhone = addr.phoneNumber
                    // Parts are joined with no separator, for example "P" + "C" + "D" + "Road 1"
                    // gives "PCDRoad 1"; this string goes to the server unchanged.
                    address = addr.province + addr.city + addr.district + addr.addressPost
                    layout_cloth_msg_address_personal_name.text = userName
                    layout_cloth_msg_address_personal_phone.text = userPhone

                    layout_cloth_msg_address_personal_address.text = address

                }
            }
        }
    }

    /**
     * Restores the pay button and shows the generic API error, so the user can try creating the
     * order again.
     */
    override fun showWxOrderFailed() {
        if (!isFinishing) {
            showProgress(false)
            val msg = resources.getString(R.string.txt_api_error)
            showMessageToast(msg)
            layout_cloth_personal_pay_button.isClickable = true
        }
    }

    /**
     * Builds and shows a reward dialog only when the list has entries; an empty list shows
     * nothing.
     */
    override fun showApplyRewards(list: ArrayList<UnionApplayInfo.UnionApplayInfoReward>?, tips: String?) {
        if (!isFinishing){
            if (!list!!.isEmpty()){

                val builder = AlertDialog.Builder(this, R.style.dialogNoBg)
                val dialogView = View.inflate(this, R.layout.dialog_cloth_succ, null)

                val recyclerView = dialogView.findViewById<RecyclerView>(R.id.dialog_cloth_concessions)
                val cloth_know = dialogView.findViewById<TextView>(R.id.dialog_cloth_known)
                var tv_tips = dialogView.findViewById<TextView>(R.id.dialog_cloth_tips)

                // The tips text from the server replaces the layout's default text only when it is
                // non-empty.
                if (tips != null && tips.isNotEmpty()) {
                    tv_tips.text = tips
                }

                builder.setView(dialogView)
                // The dialog is created before the adapter so that the item-click lambda can
                // dismiss it.
                val dialog = builder.create()

                val manager = LinearLayoutManager(this)
                manager.orientation = LinearLayout.VERTICAL
                recyclerView.layoutManager = manager
                // Handles reward clicks by type: 1 and 3 return to the main screen, 7 opens a web
                // page, and any other type does nothing.
                val mAdapter = UnionRewardAdapter(this, { reward ->

                    when (reward!!.type) {
                        1 -> {
                            if (dialog.isShowing){
                                dialog.dismiss()
                            }

                            // CLEAR_TOP removes any activities stacked above an existing
                            // MainIndexActivity instead of adding a second copy.
                            val intent = Intent(this, MainIndexActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                            startActivity(intent)

                            // Broadcasts index_action with index_postion 3; whatever receives it
                            // must read the same action and extra key, spelled exactly as here.
                            val indexBroadcast = Intent()
                            indexBroadcast.action = "index_action"
                            indexBroadcast.putExtra("index_postion", 3)
                            sendBroadcast(indexBroadcast)
                            finish()
                        }
                        3 -> {
                            if (dialog.isShowing){
                                dialog.dismiss()
                            }
                            val intent = Intent(this, MainIndexActivity::class.java)

                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                            startActivity(intent)

                            val indexBroadcast = Intent()
                            indexBroadcast.action = "index_action"
                            indexBroadcast.putExtra("index_postion", 3)
                            sendBroadcast(indexBroadcast)
                            finish()
                        }
                        7 -> {
                            // Appends the user token as a query parameter, using "?" when the link
                            // has none and "&" otherwise, for example "/p" becomes "/p?token=T"
                            // and "/p?a=1" becomes "/p?a=1&token=T".
                            if (!reward.skip_link.isNullOrEmpty()) {
                                val skip_link = reward.skip_link!!

                                var urlStr: String
                                if (skip_link.indexOf("?") == -1) {
                                    urlStr = reward.skip_link + "?token=" + PreferenceManager.userToken
                                } else {
                                    urlStr = reward.skip_link + "&token=" + PreferenceManager.userToken
                                }


                                // Opens the page in WebViewActivity with sharing turned off and
                                // the reward's title as the page title.
                                val intent = Intent(this, WebViewActivity::class.java)
                                intent.putExtra("url_data", urlStr)
                                intent.putExtra("web_title", reward.skip_title)
                                intent.putExtra("is_share", false)
                                startActivity(intent)
                            }
                        }
                    }
                })
                // The adapter is attached before replaceData so that the rows bind as soon as the
                // dialog is shown.
                recyclerView.adapter = mAdapter
                mAdapter.replaceData(list)
                dialog.show()

                // The acknowledge button only dismisses the dialog; nothing else happens.
                cloth_know?.setOnClickListener {
                    if (dialog.isShowing){
                        dialog?.dismiss()
                    }
                }
                // Sets the window to full width with height fitted to the content, after show,
                // once the dialog window exists.
                dialog.window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }

        }
    }

    /**
     * Undoes what the pay click set up (the progress dialog and the disabled button) and reports
     * the server error.
     */
    override fun showSaveApplyFailure(resp: Resp<*>) {
        if (!isFinishing) {
            showProgress(false)
            handleApiError(resp)
            layout_cloth_personal_pay_button.isClickable = true
        }
    }

    /**
     * Order matters here: the layout and toolbar come first, TYPE is read before injection, and
     * the panel is chosen last, because the show methods use both the views and the presenter.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cloth_messge)
        setupToolbar()
        StatusBarUtil.setTranslucentWithPadding(null, this, toolbar)
        StatusBarUtil.setLightStatusBarMode(this)


        // A missing TYPE extra leaves type at 0, which opens the captain-claim form.
        if (intent.hasExtra("TYPE")) {
            type = intent.getIntExtra("TYPE", 0)
        }

        // Builds the injection component with a module that wraps this activity, which is where
        // the presenter comes from.
        MineClothMessageActivityComponentImpl.builder()
                .setModule(SaveApplyModule(this))
                .build()
                .inject(this)

        // The toolbar's right-hand text opens the claim rules in HelpActivity.
        tv_option.setTextColor(resources.getColor(R.color.color_six))
        tv_option.text = "申领规则"

        tv_option.setOnClickListener {
            val intent = Intent(this, HelpActivity::class.java)
            intent.putExtra("type", 6)
            intent.putExtra("url", "http://app.example/rules/uniform.html")
            startActivity(intent)
        }


        // Chooses the first panel from type. For types 2 to 4 without UNION_DETAIL, no show method
        // runs and the layout stays as inflated.
        when (type) {
            0 -> {
                showPersonalStep()
            }
            1 -> {
                showPersonalStep()
            }
            2 -> {
                if (intent.hasExtra("UNION_DETAIL")) {
                    // Type 2 is the applicant's own pending view, built from the apply_* fields
                    // and the server message.
                    var captainData = intent.getSerializableExtra("UNION_DETAIL") as UnionApplayInfo
                    size = captainData.size
                    userName = captainData.apply_name
                    userPhone = captainData.apply_phone
                    applyTime = captainData.apply_time
                    message = captainData.msg

                    avatarUrl = captainData.avatar

                    showCaptainProceed()
                }


            }

            3 -> {
                if (intent.hasExtra("UNION_DETAIL")) {
                    var captainData = intent.getSerializableExtra("UNION_DETAIL") as UnionApplayInfo

                    // Type 3 shows the captain's contact details and team instead of the
                    // applicant's.
                    userName = captainData.captain_name
                    userPhone = captainData.captain_phone
                    applyTime = captainData.apply_time
                    teamName = captainData.team_name

                    avatarUrl = captainData.captain_avatar

                    // When is_old_version is true, showCaptainSuccess hides the detail block.
                    showCaptainSuccess(captainData.is_old_version)
                }

            }

            4 -> {
                if (intent.hasExtra("UNION_DETAIL")) {
                    var captainData = intent.getSerializableExtra("UNION_DETAIL") as UnionApplayInfo
                    // Type 4 also carries the shipping address and courier details for the
                    // personal success panel.
                    userName = captainData.apply_name
                    userPhone = captainData.apply_phone
                    address = captainData.address
                    applyTime = captainData.apply_time
                    expressNo = captainData.logistic_no
                    expressCompany = captainData.logistic_company

                    avatarUrl = captainData.avatar

                    showPersonalSuccess()
                }
            }

        }
    }

    /**
     * Highlights step one, shows either the personal address row (type 1) or the editable captain
     * form, and binds every form listener. The name and phone are prefilled from the stored user
     * profile, and the default gender follows the profile's sex.
     */
    private fun showPersonalStep() {

        activity_cloth_messge_personal.setImageResource(R.drawable.manage_icon_apply1_select)
        activity_cloth_messge_personal_txt.setTextColor(resources.getColor(R.color.color_7EC903))
        activity_cloth_messge_pay.setImageResource(R.drawable.manage_icon_apply2)
        activity_cloth_messge_pay_txt.setTextColor(resources.getColor(R.color.color_nine_gray))

        // 个人申领: 选择收货地址并支付邮费
        if (type == 1) {
            activity_cloth_messge_pay_txt.text = "支付邮费"
            layout_cloth_msg_address_personal.visibility = View.VISIBLE
            layout_cloth_msg_address_captain.visibility = View.GONE

            // Request code 0 here must match the check in onActivityResult; REBACK_FLAG asks the
            // picker to return the chosen address.
            layout_cloth_msg_address_personal.setOnClickListener {
                startActivityForResult(Intent(this, AddressManageActivity::class.java).putExtra(AddressManageActivity.REBACK_FLAG, true), 0)
            }
        }
        else {
            activity_cloth_messge_pay_txt.text = "已提交至队长"
            layout_cloth_msg_address_captain.visibility = View.VISIBLE
            layout_cloth_msg_address_personal.visibility = View.GONE

        }
        activity_cloth_messge_succ.setImageResource(R.drawable.manage_icon_apply3)
        activity_cloth_messge_succ_txt.setTextColor(resources.getColor(R.color.color_nine_gray))

        layout_cloth_msg_container.visibility = View.VISIBLE
        layout_cloth_personal_pay_container.visibility = View.GONE
        layout_cloth_personal_succ_container.visibility = View.GONE
        layout_cloth_captain_proceed_contaienr.visibility = View.GONE
        layout_cloth_captain_succ_container.visibility = View.GONE

        //尺码提示
        layout_cloth_msg_size_tips.setOnClickListener {
            // The tips dialog is created on the first tap and reused after that.
            if (loadingDialog == null) {
                loadingDialog = SizeTipsDialog(this)
                loadingDialog?.show()
            } else {
                loadingDialog?.show()
            }
        }

        //选择性别
        layout_cloth_msg_man.setOnClickListener {
            selectMan()
        }


        //选择性别
        layout_cloth_msg_woman.setOnClickListener {
            selectWoman()
        }


        //选择尺码
        layout_cloth_msg_size.setOnClickListener {

            // The picker is created once; its callback updates both the label and chosenSize. Each
            // time it opens, the previous choice is preselected when there is one.
            if (sizeDialog == null) {
                sizeDialog = SizePickerDialog(this, { value ->
                    layout_cloth_msg_size.text = value
                    chosenSize = value
                })
                if (!TextUtils.isEmpty(chosenSize)) {
                    sizeDialog?.setSelectedSize(chosenSize)
                    sizeDialog?.show()
                } else {
                    sizeDialog?.show()
                }
            } else {
                if (!TextUtils.isEmpty(chosenSize)) {
                    sizeDialog?.setSelectedSize(chosenSize)
                    sizeDialog?.show()
                } else {
                    sizeDialog?.show()
                }
            }
        }


        layout_cloth_msg_address_personal_name.text = "收货信息"
        // The captain form's phone field is prefilled from the profile, while userName and
        // userPhone default to the profile's nickname and phone, which type 1 submits unless an
        // address pick replaces them.
        layout_cloth_msg_address_captain_phone.setText(PreferenceManager.getUser().phone)
        userName = PreferenceManager.getUser().nick_name
        userPhone = PreferenceManager.getUser().phone

        // 根据用户性别默认选中
        if (PreferenceManager.getUser().sex == 0) {
            selectMan()
        } else {
            selectWoman()
        }

        //提交信息
        layout_cloth_msg_button.setOnClickListener {

            // Personal claims check the name, phone, address and size in that order and stop at
            // the first failure with a toast.
            if (type == 1) {

                if (TextUtils.isEmpty(userName)) {
                    showMessageToast("请检查您的昵称")
                    return@setOnClickListener
                }

                if (TextUtils.isEmpty(userPhone)) {
                    showMessageToast("请检查您的手机号码")
                    return@setOnClickListener
                }

                // A phone number must be at least 11 characters and start with "1": "12345678901"
                // passes, while "22345678901" and "1234567" fail.
                if (userPhone.length < 11 || userPhone.startsWith("1") == false) {
                    showMessageToast("请检查您的手机号码")
                    return@setOnClickListener
                }

                if (TextUtils.isEmpty(address)) {
                    showMessageToast("请检查您的地址信息")
                    return@setOnClickListener
                }

                if (TextUtils.isEmpty(chosenSize)) {
                    showMessageToast("请检查您的队服尺码")
                    return@setOnClickListener
                }

                // In this branch the first argument is 1 and the last is 0; the captain branch
                // passes 2 and the team id.
                mPresenter.saveApplyInfo(
                        SaveApplayInfo(1,
                                userName,
                                userPhone,
                                sex,
                                chosenSize,
                                address,
                                0))
            }
            else {

                // Captain claims read the editable fields directly and trim them, so a name made
                // only of spaces counts as empty.
                val captainName = layout_cloth_msg_address_captain_name.text

                if (TextUtils.isEmpty(captainName.trim())) {
                    showMessageToast("请输入昵称")
                    return@setOnClickListener
                }

                val phone = layout_cloth_msg_address_captain_phone.text


                if (TextUtils.isEmpty(phone.trim())) {
                    showMessageToast("请输入您的手机号码")
                    return@setOnClickListener
                }

                // The same length and leading "1" rule is applied to the trimmed phone text.
                if (layout_cloth_msg_address_captain_phone.text.trim().length < 11 || layout_cloth_msg_address_captain_phone.text.trim().startsWith("1") == false) {
                    showMessageToast("请输入正确的手机号码")
                    return@setOnClickListener
                }

                if (TextUtils.isEmpty(chosenSize)) {
                    showMessageToast("请选择您的队服尺码")
                    return@setOnClickListener
                }
                // The team id comes from the stored profile's team_info and is converted to Int
                // before sending.
                mPresenter.saveApplyInfo(
                        SaveApplayInfo(2,
                                layout_cloth_msg_address_captain_name.text.trim().toString(),
                                layout_cloth_msg_address_captain_phone.text.trim().toString(),
                                sex,
                                chosenSize,
                                "",
                                PreferenceManager.getUser().team_info.id.toInt()))
            }

        }
    }


    /**
     * Both dialogs are created lazily in showPersonalStep's listeners and kept for reuse.
     */
    private var loadingDialog: SizeTipsDialog? = null
    private var sizeDialog: SizePickerDialog? = null
    /**
     * Set only by selectMan and selectWoman, and sent with every SaveApplayInfo.
     */
    private var sex: Int = 0// 0=男   1=女

    /**
     * Styles the man option as selected and the woman option as unselected, then records sex 0;
     * selectWoman mirrors this with sex 1.
     */
    private fun selectMan() {
        layout_cloth_msg_man.setBackgroundResource(R.drawable.bg_login_by_wechat)
        layout_cloth_msg_man_img.setImageResource(R.drawable.login_man_active)
        layout_cloth_msg_man_txt.setTextColor(resources.getColor(R.color.bg_main_v2))
        layout_cloth_msg_woman.setBackgroundResource(R.drawable.bg_mine_cloth_sex_unselect)
        layout_cloth_msg_woman_img.setImageResource(R.drawable.login_girl)
        layout_cloth_msg_woman_txt.setTextColor(resources.getColor(R.color.color_FF6300))

        sex = 0
    }

    private fun selectWoman() {
        layout_cloth_msg_man.setBackgroundResource(R.drawable.bg_mine_cloth_sex_unselect)
        layout_cloth_msg_man_img.setImageResource(R.drawable.login_man)
        layout_cloth_msg_man_txt.setTextColor(resources.getColor(R.color.color_7EC903))
        layout_cloth_msg_woman.setBackgroundResource(R.drawable.bg_login_or_register)
        layout_cloth_msg_woman_img.setImageResource(R.drawable.login_girl_active)
        layout_cloth_msg_woman_txt.setTextColor(resources.getColor(R.color.bg_main_v2))

        sex = 1
    }

    // 个人申领-支付邮费
    private fun showPayStep(data: SaveApplayInfoSucc) {

        // Hides the submit button, highlights step two and shows only the pay panel. With a
        // data.price of 10, the labels read "支付10元邮费" and "微信支付10元".
        layout_cloth_msg_button.visibility = View.GONE

        activity_cloth_messge_personal.setImageResource(R.drawable.manage_icon_apply1)
        activity_cloth_messge_personal_txt.setTextColor(resources.getColor(R.color.color_nine_gray))
        activity_cloth_messge_pay.setImageResource(R.drawable.manage_icon_apply2_select)
        activity_cloth_messge_pay_txt.setTextColor(resources.getColor(R.color.color_7EC903))
        activity_cloth_messge_succ.setImageResource(R.drawable.manage_icon_apply3)
        activity_cloth_messge_succ_txt.setTextColor(resources.getColor(R.color.color_nine_gray))

        layout_cloth_msg_container.visibility = View.GONE
        layout_cloth_personal_pay_container.visibility = View.VISIBLE
        layout_cloth_personal_succ_container.visibility = View.GONE
        layout_cloth_captain_proceed_contaienr.visibility = View.GONE
        layout_cloth_captain_succ_container.visibility = View.GONE

        layout_cloth_personal_pay_tips.text = data.pay_msg
        layout_cloth_personal_pay_price.text = "支付" + data.price + "元邮费"
        layout_cloth_personal_pay_button.text = "微信支付" + data.price + "元"

        layout_cloth_personal_pay_button.setOnClickListener {
            // The progress dialog stays up until showWxOrder, showWxOrderFailed or
            // showSaveApplyFailure clears it.
            showProgress(true, false)
            val order_no = data.order_no
            mPresenter.createWxOrder(order_no)
            // Blocks a second createWxOrder while one is in flight. showWxOrder, showWxOrderFailed
            // and showSaveApplyFailure make the button clickable again.
            layout_cloth_personal_pay_button.isClickable = false
        }
    }

    /**
     * Highlights step three and fills the personal success panel from the shared fields. It is
     * reached from type 4 and after a successful payment; in the payment path the avatar and
     * courier fields are still empty, so the placeholders show.
     */
    private fun showPersonalSuccess() {

        layout_cloth_msg_button.visibility = View.GONE

        activity_cloth_messge_personal.setImageResource(R.drawable.manage_icon_apply1)
        activity_cloth_messge_personal_txt.setTextColor(resources.getColor(R.color.color_nine_gray))
        activity_cloth_messge_pay.setImageResource(R.drawable.manage_icon_apply2)
        activity_cloth_messge_pay_txt.setTextColor(resources.getColor(R.color.color_nine_gray))
        activity_cloth_messge_succ.setImageResource(R.drawable.manage_icon_apply3_select)
        activity_cloth_messge_succ_txt.setTextColor(resources.getColor(R.color.color_7EC903))

        layout_cloth_msg_container.visibility = View.GONE
        layout_cloth_personal_pay_container.visibility = View.GONE
        layout_cloth_personal_succ_container.visibility = View.VISIBLE
        layout_cloth_captain_proceed_contaienr.visibility = View.GONE
        layout_cloth_captain_succ_container.visibility = View.GONE

        // Glide is not started once the activity is finishing.
        if (!isFinishing) {
            //载入头像
            Glide.with(this)
                    .load(avatarUrl)
                    .placeholder(R.drawable.system_head)
                    .error(R.drawable.system_head)
                    .into(layout_cloth_personal_succ_avatar)
        }

        layout_cloth_personal_succ_name.text = userName
        layout_cloth_personal_succ_phone.text = userPhone

        layout_cloth_personal_succ_address.text = address
        layout_cloth_personal_succ_time.text = applyTime

        //快递公司
        if (!TextUtils.isEmpty(expressCompany)) {
            layout_cloth_personal_succ_express_cpmpany.text = expressCompany
        }

        //快递单号
        if (TextUtils.isEmpty(expressNo)) {
            layout_cloth_personal_succ_express.text = "发货中"
        } else {
            layout_cloth_personal_succ_express.text = expressNo
        }


    }

    // 已提交至队长
    private fun showCaptainProceed() {

        // Highlights step two with the submitted-to-captain label and fills the pending panel from
        // the shared fields; its cancel button asks for confirmation before calling cancelApply.
        layout_cloth_msg_button.visibility = View.GONE

        activity_cloth_messge_personal.setImageResource(R.drawable.manage_icon_apply1)
        activity_cloth_messge_personal_txt.setTextColor(resources.getColor(R.color.color_nine_gray))
        activity_cloth_messge_pay.setImageResource(R.drawable.manage_icon_apply2_select)
        activity_cloth_messge_pay_txt.setTextColor(resources.getColor(R.color.color_7EC903))
        activity_cloth_messge_pay_txt.text = "已提交至队长"
        activity_cloth_messge_succ.setImageResource(R.drawable.manage_icon_apply3)
        activity_cloth_messge_succ_txt.setTextColor(resources.getColor(R.color.color_nine_gray))

        layout_cloth_msg_container.visibility = View.GONE
        layout_cloth_personal_pay_container.visibility = View.GONE
        layout_cloth_personal_succ_container.visibility = View.GONE
        layout_cloth_captain_proceed_contaienr.visibility = View.VISIBLE
        layout_cloth_captain_succ_container.visibility = View.GONE

        layout_cloth_captain_proceed_tips.text = message

        layout_cloth_captain_proceed_name.text = userName
        layout_cloth_captain_proceed_phone.text = userPhone
        layout_cloth_captain_proceed_size.text = size
        layout_cloth_captain_proceed_time.text = applyTime

        layout_cloth_captain_proceed_cancle.setOnClickListener {
            // "否" only closes the dialog. "是" closes it and then calls cancelApply.
            showConfirmDialog("是否取消队服申领?", "否", "是", View.OnClickListener {
                alertDialog?.dismiss()
            }, View.OnClickListener {
                alertDialog?.dismiss()
                mPresenter.cancelApply()
            }
            )
        }
    }

    // 队长-审核成功
    private fun showCaptainSuccess(isOldVersion: Boolean) {

        // Highlights step three and shows the captain success panel.
        layout_cloth_msg_button.visibility = View.GONE

        activity_cloth_messge_personal.setImageResource(R.drawable.manage_icon_apply1)
        activity_cloth_messge_personal_txt.setTextColor(resources.getColor(R.color.color_nine_gray))
        activity_cloth_messge_pay.setImageResource(R.drawable.manage_icon_apply2)
        activity_cloth_messge_pay_txt.setTextColor(resources.getColor(R.color.color_nine_gray))
        activity_cloth_messge_pay_txt.text = "已提交至队长"
        activity_cloth_messge_succ.setImageResource(R.drawable.manage_icon_apply3_select)
        activity_cloth_messge_succ_txt.setTextColor(resources.getColor(R.color.color_7EC903))

        layout_cloth_msg_container.visibility = View.GONE
        layout_cloth_personal_pay_container.visibility = View.GONE
        layout_cloth_personal_succ_container.visibility = View.GONE
        layout_cloth_captain_proceed_contaienr.visibility = View.GONE
        layout_cloth_captain_succ_container.visibility = View.VISIBLE

        // For old-version records, the detail block is hidden and no call listener is bound.
        if (isOldVersion) {
            layout_cloth_captain_succ_msg.visibility = View.GONE
        } else {
            if (!isFinishing) {
                //载入头像
                Glide.with(this)
                        .load(avatarUrl)
                        .placeholder(R.drawable.system_head)
                        .error(R.drawable.system_head)
                        .into(layout_cloth_captain_succ_avatar)
            }
            layout_cloth_captain_succ_name.text = userName
            layout_cloth_captain_succ_phone.text = userPhone

            layout_cloth_captain_succ_team.text = teamName
            layout_cloth_captain_succ_time.text = applyTime

            // ACTION_DIAL opens the dialer with the captain's number filled in, without placing
            // the call.
            layout_cloth_captain_succ_call.setOnClickListener {
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + userPhone))
                startActivity(intent)
            }
        }


    }

    //微信支付
    private fun startWxPay(order: RespWxOrder?) {
        // Stops with a toast when WeChat is not installed. The same app id string is used both to
        // create the API and in the request, and the payment outcome comes back through
        // WXPayEntryActivity.state, which onResume reads.
        val msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID")
        if (!msgApi.isWXAppInstalled) {
            showMessageToast("你还没有安装微信")
            return
        }

        // Copies the order's signed fields into a PayReq and sends it on a new thread; a null
        // order leaves every field null.
        Thread(Runnable {
            val req = PayReq()
            req.appId = "YOUR_WECHAT_APP_ID"

            req.partnerId = order?.partnerid
            req.prepayId = order?.prepayid
            req.packageValue = order?.packages
            req.nonceStr = order?.nonceStr
            req.timeStamp = order?.timeStamp
            req.sign = order?.paySign
            msgApi!!.sendReq(req)

        }).start()


    }
}
