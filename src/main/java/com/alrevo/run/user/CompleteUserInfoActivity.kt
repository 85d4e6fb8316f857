/*
 * Collects height, weight, sex and birthday over three swipeable pages and sends them as a profile
 * update. onCreate inflates the pages and wires their click, ruler and date-dialog listeners, each
 * writing into the activity's fields and labels. submitProfile reads those fields, posts them, and
 * on success refreshes the profile before moving to the last page. Skip buttons and the final
 * page's button open MainIndexActivity and finish, leaving any unsent values behind. Back press
 * asks for confirmation before finishing.
 */
package com.alrevo.run.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.alrevo.run.MainIndexActivity
import com.alrevo.run.R
import com.alrevo.run.base.PhotoPickerActivity
import com.alrevo.run.find.ui.adapter.ViewListPagerAdapter
import com.alrevo.run.mine.view.widget.HorizontalScaleRulerView
import com.alrevo.run.model.Resp
import com.alrevo.run.model.User
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.util.UiUtils
import com.alrevo.run.widget.DateWheelDialog
import com.alrevo.run.widget.MessageDialog
import kotlinx.android.synthetic.main.activity_complete_user_info.*
import kotlinx.android.synthetic.main.item_complete_user_info_third.*
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap
import java.util.Locale
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CompleteUserInfoActivity : PhotoPickerActivity() {
    /**
     * Ruler values are kept as floats but submitted truncated, so 172.8 is sent as "172".
     */
    private var height: Float = 170f
    private var weight: Float = 60f
    /**
     * The three birth parts feed the page labels while birthday is what gets submitted; only the
     * date dialog callback updates them, and all four together, so the defaults must agree as they
     * do here.
     */
    private var birthYear: Int = 1990
    private var birthMonth: Int = 1
    private var birthDay: Int = 1
    private var birthday:String="1990/01/01"
    private var sex: Int = 0  //性别 0男 1女
    /**
     * Held in fields because the back-press button listeners dismiss through dialog!!;
     * showTwoButtonDialog assigns them before show, so a click always finds them set.
     */
    private var dialogBuilder: MessageDialog.Builder? = null
    private var dialog: MessageDialog? = null

    /**
     * Gives zero-padded output such as 1995/03/07; a fixed locale keeps the digits the same
     * whatever the device locale.
     */
    private val dateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.CHINA)
    /**
     * While false, labels show the truncated value, so 60.9 reads "60".
     */
    private val useDecimal = false


    /**
     * Assigned at the end of onCreate; showBirthdayDialog runs only from a click handler, after
     * onCreate has finished.
     */
    private lateinit var birthdayDialog: DateWheelDialog

    private var tag = this::class.java.simpleName
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_complete_user_info)
        StatusBarUtil.setTranslucentWithPadding(activity_complete_user_info_container, this, null)
        StatusBarUtil.setLightStatusBarMode(this)
        val viewList = ArrayList<View>()
        val thirdPage = View.inflate(this, R.layout.item_complete_user_info_third, null)
        val forth = View.inflate(this, R.layout.item_complete_user_info_forth, null)
        val fifthPage = View.inflate(this, R.layout.item_complete_user_info_fifth, null)
        // Index 1 is the height/weight page, because viewList is filled in the order third, forth,
        // fifth.
        thirdPage.findViewById<TextView>(R.id.item_complete_user_info_third_next).setOnClickListener {
            activity_complete_user_info_container.currentItem = 1
        }
        thirdPage.findViewById<LinearLayout>(R.id.item_complete_user_info_third_birth).setOnClickListener {
            showBirthdayDialog()
        }


        thirdPage.findViewById<TextView>(R.id.item_complete_user_info_third_jump).setOnClickListener {
            startActivity(Intent(this, MainIndexActivity::class.java))
            finish()
        }
        // Each sex handler restyles both options, so only the tapped one looks active, and it sets
        // the shared container's background identically.
        thirdPage.findViewById<LinearLayout>(R.id.item_complete_user_info_third_man_conatiner).setOnClickListener {
            item_complete_user_info_third_man_container.setBackgroundResource(R.drawable.bg_login_by_wechat)
            item_complete_user_info_third_man_img.setImageResource(R.drawable.login_man_active)
            item_complete_user_info_third_man_text.setTextColor(resources.getColor(R.color.bg_main_v2))

            item_complete_user_info_third_woman_conatiner.setBackgroundColor(resources.getColor(R.color.transparent))
            item_complete_user_info_third_woman_img.setImageResource(R.drawable.login_girl)
            item_complete_user_info_third_woman_text.setTextColor(resources.getColor(R.color.color_FF6300))

            item_complete_user_info_third_sex_container.setBackgroundResource(R.drawable.bg_condition_bg)

            sex = 0
        }


        thirdPage.findViewById<LinearLayout>(R.id.item_complete_user_info_third_woman_conatiner).setOnClickListener {
            item_complete_user_info_third_man_container.setBackgroundColor(resources.getColor(R.color.transparent))
            item_complete_user_info_third_man_img.setImageResource(R.drawable.login_man)
            item_complete_user_info_third_man_text.setTextColor(resources.getColor(R.color.color_7EC903))

            item_complete_user_info_third_woman_conatiner.setBackgroundResource(R.drawable.bg_login_or_register)
            item_complete_user_info_third_woman_img.setImageResource(R.drawable.login_girl_active)
            item_complete_user_info_third_woman_text.setTextColor(resources.getColor(R.color.bg_main_v2))

            item_complete_user_info_third_sex_container.setBackgroundResource(R.drawable.bg_condition_bg)

            sex = 1
        }


        //第四个图
        forth.findViewById<TextView>(R.id.item_complete_user_info_forth_jump).setOnClickListener {
            startActivity(Intent(this, MainIndexActivity::class.java))
            finish()
        }
        forth.findViewById<TextView>(R.id.item_complete_user_info_forth_next).setOnClickListener {
            this.submitProfile()
        }
        // The ruler starts at the field's current value (170) within 50..220, so the label and
        // field begin in step with the default.
        val heightRule = forth.findViewById<HorizontalScaleRulerView>(R.id.item_complete_user_info_forth_height_rule)
        heightRule.setScaleStyle(UiUtils.dpToPx(10f), UiUtils.dpToPx(32f), UiUtils.dpToPx(24f),
                UiUtils.dpToPx(14f), UiUtils.dpToPx(9f), UiUtils.dpToPx(12f))
        heightRule.setValues(height, 50f, 220f, 10)
        // Keeps the field and its label in step on every ruler move; submitProfile later reads
        // only the field.
        heightRule.setValueChangeListener(object : HorizontalScaleRulerView.OnValueChangeListener {
            override fun onValueChanged(value: Float) {
                height = value
                val heightStr = if (useDecimal) value.toString() else value.toInt().toString()
                forth.findViewById<TextView>(R.id.item_complete_user_info_forth_height).text = heightStr
            }
        })

        val weightRule = forth.findViewById<HorizontalScaleRulerView>(R.id.item_complete_user_info_forth_weight_rule)
        weightRule.setScaleStyle(UiUtils.dpToPx(10f), UiUtils.dpToPx(32f), UiUtils.dpToPx(24f),
                UiUtils.dpToPx(14f), UiUtils.dpToPx(9f), UiUtils.dpToPx(12f))
        // Starts at the default 60, within a 20..220 range.
        weightRule.setValues(weight, 20f, 220f, 10)
        weightRule.setValueChangeListener(object : HorizontalScaleRulerView.OnValueChangeListener {
            override fun onValueChanged(value: Float) {
                weight = value
                val weightStr = if (useDecimal) value.toString() else value.toInt().toString()
                forth.findViewById<TextView>(R.id.item_complete_user_info_forth_weight).text = weightStr
            }
        })
        // The fifth page is where a successful submitProfile moves to; its button leaves the flow.
        fifthPage.findViewById<RelativeLayout>(R.id.item_complete_user_info_fifth_next).setOnClickListener {
            startActivity(Intent(this, MainIndexActivity::class.java))
            finish()
        }
        viewList.add(thirdPage)
        viewList.add(forth)
        viewList.add(fifthPage)
        val viewPagerAdapter = ViewListPagerAdapter()
        viewPagerAdapter.setData(viewList)
        activity_complete_user_info_container.adapter = viewPagerAdapter
        // A limit of 5 exceeds the three pages, so none is destroyed and the views the listeners
        // restyle stay in the hierarchy.
        activity_complete_user_info_container.offscreenPageLimit = 5

       // Calendar.MONTH is zero-based, hence the +1: picking March gives 2, stored and shown as 3,
       // while dateFormat writes it as 03.
       birthdayDialog = DateWheelDialog(this) { calendar: Calendar ->
                birthYear = calendar.get(Calendar.YEAR)
                birthMonth = calendar.get(Calendar.MONTH) + 1
                birthDay = calendar.get(Calendar.DAY_OF_MONTH)
                birthday = dateFormat.format(calendar.time)
                item_complete_user_info_third_year.text = birthYear.toString()
                item_complete_user_info_third_month.text = birthMonth.toString()
                item_complete_user_info_third_day.text = birthDay.toString()
        }

    }
    private fun showBirthdayDialog() {
        birthdayDialog.show()
    }

    /**
     * The left button dismisses the dialog and leaves the activity; the right one only dismisses
     * it and stays.
     */
    override fun onBackPressed() {
        showTwoButtonDialog("完善信息,将有助于您的健康数据分析哟!您确定要放弃填写吗?", "取消填写", "继续填写",
                View.OnClickListener { dialog!!.dismiss();finish() }, View.OnClickListener { dialog!!.dismiss() })
    }

    /**
     * All values go as strings: height and weight truncated to ints, sex as 0 or 1, birthday in
     * yyyy/MM/dd form.
     */
    private fun submitProfile() {
        val params = HashMap<String, String>()
        params.put("height", "${height.toInt()}")
        params.put("weight", "${weight.toInt()}")
        params.put("sex", "$sex")
        params.put("birthday", birthday)

        // The call is asynchronous; the callbacks below decide whether the pager advances.
        api.userApi().updateProfile(params).enqueue(object : Callback<Resp<User>> {
            override fun onResponse(call: Call<Resp<User>>?, response: Response<Resp<User>>?) {
                // Only an HTTP success whose body code is 1 counts; any other code, a null body or
                // an HTTP error falls through to handleApiError.
                if (response?.isSuccessful!!) {
                    val resp = response.body()
                    if (resp?.code == 1) {
                        // The pager moves to index 2 only after fetchProfile calls back; return
                        // keeps the error handler from also running.
                        this@CompleteUserInfoActivity.fetchProfile { this@CompleteUserInfoActivity.activity_complete_user_info_container.setCurrentItem(2) }
                        return
                    }
                }
                handleApiError(response?.body())
            }

            // Network or parsing failure: clears the loading state and shows the generic API error
            // toast; the user stays on the form.
            override fun onFailure(call: Call<Resp<User>>?, t: Throwable?) {
                setLoadingState(false)
                showToast(getString(R.string.txt_api_error))
            }
        })
    }

    /**
     * Builds a fresh dialog on each call and overwrites the fields, so the listeners dismiss
     * whichever dialog was shown last.
     */
    private fun showTwoButtonDialog(message: String, leftBtnText: String, rightBtnText: String, listenerLeft: View.OnClickListener, listenerRight: View.OnClickListener) {
        dialogBuilder = MessageDialog.Builder(this)
        dialog = dialogBuilder!!.setMessage(message).setPositiveButton(leftBtnText, listenerLeft).setNegativeButton(rightBtnText, listenerRight).buildTwoButtonDialog()
        dialog!!.show()
    }

}
