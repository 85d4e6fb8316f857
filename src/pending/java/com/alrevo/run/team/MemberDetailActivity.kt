/*
 * Shows one member's profile and lets the signed-in user send a friend request or drop an existing
 * friendship. onCreate takes the member id from the intent and stores it in memberId, which every
 * request here reuses, then calls isLoggedIn to fetch the member. bindMember fills the views from
 * the response and chooses the friend button state from the member's status string. The add button
 * calls adjustFontScale; the delete button opens a dialog whose confirm calls markTeamRequired.
 * After a response with code 1, those two calls switch the buttons in place without refetching.
 */
package com.alrevo.run.team

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.view.View
import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.base.dialog.CommonAlertDialog
import com.alrevo.run.model.Member
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.social.TimelineActivity
import com.alrevo.run.team.activity.TeamDetailsActivity
import com.alrevo.run.team.activity.TeamInfoActivity
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StatusBarUtil
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.activity_member_detail.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MemberDetailActivity : BaseActivity() {

    /**
     * Used for mileage up to 999.9, always with two decimals, e.g. 12.3 becomes "12.30".
     */
    private val decimalFormat = DecimalFormat("0.00")
    /**
     * Used for mileage above 999.9, with no decimals, e.g. 1234.56 becomes "1235".
     */
    private val integerFormat = DecimalFormat("0")

    /**
     * Set only in onCreate, and only when the extra is non-empty, so the requests never run with
     * an empty id.
     */
    private var memberId = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val id = intent.getStringExtra("id")

        // Leaves before setContentView, so no layout is inflated and no request is sent without an
        // id.
        if (id.isNullOrEmpty()) {
            onBackPressed()
            return
        } else {
            memberId = id
        }

        setContentView(R.layout.activity_member_detail)

        btn_back.setOnClickListener { onBackPressed() }

        StatusBarUtil.setTranslucentWithPadding(ll_top, this, null)

        isLoggedIn()
    }

    /**
     * The first button, labelled cancel, only closes the dialog; the second, labelled confirm,
     * sends the removal.
     */
    private fun showDeleteDialog() {
        CommonAlertDialog(this)
                .setContentText("确认删除好友?")
                .setPositiveButton("取消", {
                })
                .setSecondButton("确定", {
                    markTeamRequired()
                }).show()
    }

    /**
     * Called only after a successful fetch; it clears the status layout first so the profile is
     * visible.
     */
    fun bindMember(info: Member) {
        hideStatusLayout()
        // Skips the Glide loads when the response arrives after the activity has started
        // finishing.
        if (!isFinishing) {
            Glide.with(this).load(info.avatar).into(img_personal_avatar)
            Glide.with(this).load(info.team_avatar).into(img_team_logo)
        }

        // A sex of 0 picks the male icon; any other value picks the female one.
        if (info.sex == 0) {
            img_personal_sex?.setImageResource(R.drawable.ic_male)
        } else {
            img_personal_sex?.setImageResource(R.drawable.ic_famale)
        }

        txt_personal_name?.text = info.nick_name
        txt_personal_birthday?.text = info.birthday

        txt_personal_sign?.also {
            it.text = if (info.dec.isNullOrBlank())
                getString(R.string.txt_default_member_desc) else info.dec
        }

        txt_personal_integral?.text = info.integral_str
        txt_personal_social?.text = info.social_str

        // The boundary is exclusive: 999.9 shows "999.90KM", while 999.95 passes the test and
        // shows "1000KM".
        if (info.total_mileage > 999.9) {
            txt_personal_run_mile?.text = "${integerFormat.format(info.total_mileage)}KM"
        } else {
            txt_personal_run_mile?.text = "${decimalFormat.format(info.total_mileage)}KM"
        }

        if (!info.team_name.isNullOrBlank()) {
            txt_team_name?.setValue(info.team_name)
        } else {
            txt_team_name?.setValue("暂无跑队")
        }

        // Opens TeamDetailsActivity with no extras when the member is in the signed-in user's own
        // team, which is read from PreferenceManager; any other team opens TeamInfoActivity with
        // its team_id.
        layout_team?.setOnClickListener {
            val uid = PreferenceManager.user.team_info.id
            if (info.team_id.equals(uid)) {
                startActivity(Intent(this, TeamDetailsActivity::class.java))
            } else {
                startActivity(Intent(this, TeamInfoActivity::class.java).putExtra("team_id", info.team_id))
            }
        }

        layout_moment?.setOnClickListener {
            startActivity(Intent(this, TimelineActivity::class.java).putExtra("uuid", info.id).putExtra("nickname", info.nick_name))
        }

        // The detail layout replaces the spacer only when user is present, has role 1 and shares
        // the member's team; a missing user gets the spacer too.
        user?.let {
            if (it.role == 1 && it.team_info.id == info.team_id) {
                layout_space?.visibility = View.GONE
                layout_member_detail?.visibility = View.VISIBLE
            } else {
                layout_member_detail?.visibility = View.GONE
                layout_space?.visibility = View.VISIBLE
            }
        } ?: run {
            layout_member_detail?.visibility = View.GONE
            layout_space?.visibility = View.VISIBLE
        }
        // Only "false", "pending" and "true" change the buttons; any other status leaves them as
        // the layout defines them.
        if (info.status == "false") {
            btn_del_friend?.visibility = View.GONE
            btn_add_friend?.visibility = View.VISIBLE
            btn_add_friend?.text = getString(R.string.txt_add_friend)
            btn_add_friend?.setTextColor(ResourcesCompat.getColor(resources, R.color.white_text_color, theme))
            btn_add_friend?.setBackgroundResource(R.drawable.btn_bright_green_pressed)
            btn_add_friend?.isEnabled = true
            btn_add_friend?.setOnClickListener {
                adjustFontScale()
            }
        } else if (info.status == "pending") {
            btn_del_friend?.visibility = View.GONE
            btn_add_friend?.visibility = View.VISIBLE
            btn_add_friend?.text = getString(R.string.txt_pend_friend)
            btn_add_friend?.setTextColor(ResourcesCompat.getColor(resources, R.color.white_text_color, theme))
            btn_add_friend?.setBackgroundResource(R.drawable.btn_bright_gray_pressed)
            btn_add_friend?.isEnabled = false
            btn_add_friend?.setOnClickListener(null)
        } else if (info.status == "true") {
            btn_add_friend?.visibility = View.GONE
            btn_del_friend?.visibility = View.VISIBLE
            btn_del_friend?.setOnClickListener { showDeleteDialog() }
        }
        // This account can never be removed from the friend list
        if (memberId == "59db8cf1130447bfb6928665ababf8e0"){
            btn_del_friend.visibility = View.GONE
        }
    }

    fun isLoggedIn() {
        showLoading(true)
        // Hides the loader on every path, then shows a status view with a reference to this method
        // so the fetch can be run again.
        api.member().memberInfo(memberId).enqueue(object : Callback<Resp<Member>> {
            override fun onResponse(call: Call<Resp<Member>>?, response: Response<Resp<Member>>?) {
                showLoading(false)
                if (response == null || !response.isSuccessful) {
                    showStatus(response?.body(), ::isLoggedIn)
                    return
                }
                checkAccountRole(response, {})
                // A successful HTTP response with null data is an error: the server msg is shown
                // if it has one, otherwise the generic status.
                if (response.body()!!.data != null) {
                    bindMember(response.body()!!.data!!)
                } else {
                    if (!response.body()!!.msg.isNullOrEmpty()) {
                        showStatusLayout(response.body()!!.msg, ::isLoggedIn)
                    } else {
                        showStatus(response.body(), ::isLoggedIn)
                    }
                }
            }

            // Network or parse failures show a fixed API error text, again with this method passed
            // in.
            override fun onFailure(call: Call<Resp<Member>>?, t: Throwable?) {
                showLoading(false)
                val msg = getString(R.string.txt_api_error)
                showStatusLayout(msg, ::isLoggedIn)
            }
        })
    }

    /**
     * Sends the friend request for memberId.
     */
    fun adjustFontScale() {
        showLoading(true)
        api.friendService().add(memberId).enqueue(object : Callback<Resp<Team.Evict>> {
            override fun onResponse(call: Call<Resp<Team.Evict>>?, response: Response<Resp<Team.Evict>>?) {
                showLoading(false)
                if (response == null || !response.isSuccessful) {
                    handleApiError(response?.body())
                    return
                }
                // Code 1 puts the add button into the same pending state that bindMember uses; the
                // server msg is shown whatever the code.
                if (response.body()!!.code == 1) {
                    btn_add_friend?.visibility = View.VISIBLE
                    btn_add_friend?.text = getString(R.string.txt_pend_friend)
                    btn_add_friend?.setTextColor(ResourcesCompat.getColor(resources, R.color.white_text_color, theme))
                    btn_add_friend?.setBackgroundResource(R.drawable.btn_bright_gray_pressed)
                    btn_add_friend?.isEnabled = false
                    btn_add_friend?.setOnClickListener(null)
                }
                showMessage(response.body()!!.msg)
            }

            override fun onFailure(call: Call<Resp<Team.Evict>>?, t: Throwable?) {
                showLoading(false)
                showMessage(getString(R.string.txt_api_error))
            }
        })
    }

    /**
     * Removes memberId from the friend list; it is reached only through the delete dialog's
     * confirm button.
     */
    fun markTeamRequired() {
        showLoading(true)
        api.friendService().remove(memberId).enqueue(object : Callback<Resp<Team.Evict>> {
            override fun onResponse(call: Call<Resp<Team.Evict>>?, response: Response<Resp<Team.Evict>>?) {
                showLoading(false)
                // Unlike the fetch, a failed HTTP response here shows only a toast-style message
                // and leaves the buttons unchanged.
                if (response == null || !response.isSuccessful) {
                    showMessage(getString(R.string.txt_api_error))
                    return
                }
                // On code 1 the buttons go back to the "false" state from bindMember, with the add
                // button enabled and wired to adjustFontScale again, so the user can re-request
                // without reloading.
                if (response.body()!!.code == 1) {
                    btn_del_friend?.visibility = View.GONE
                    btn_add_friend?.visibility = View.VISIBLE
                    btn_add_friend?.text = getString(R.string.txt_add_friend)
                    btn_add_friend?.setTextColor(ResourcesCompat.getColor(resources, R.color.white_text_color, theme))
                    btn_add_friend?.setBackgroundResource(R.drawable.btn_bright_green_pressed)
                    btn_add_friend?.isEnabled = true
                    btn_add_friend?.setOnClickListener {
                        adjustFontScale()
                    }
                    showMessage(response.body()!!.msg)
                } else {
                    showMessage(response.body()!!.msg)
                }
            }

            override fun onFailure(call: Call<Resp<Team.Evict>>?, t: Throwable?) {
                showLoading(false)
                showMessage(getString(R.string.txt_api_error))
            }
        })
    }
}
