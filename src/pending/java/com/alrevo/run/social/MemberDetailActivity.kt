/*
 * Shows another runner's profile, loaded by the member id passed in the launching intent, and lets
 * the viewer request or end a friendship with them. onCreate reads the id and calls
 * fetchMemberInfo, whose successful response goes to bindMember, which fills the views and wires
 * the team, timeline and friend buttons. The add and delete buttons act as a small state machine:
 * status "false" shows an enabled add button, "pending" a disabled gray one, "true" the delete
 * button. addFriend and removeFriend move between these states once the server answers. Every
 * network call is an asynchronous Retrofit callback that hides the loading indicator before
 * handling the result.
 */
package com.alrevo.run.social

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.base.dialog.CommonAlertDialog
import com.alrevo.run.model.Member
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.team.activity.TeamDetailsActivity
import com.alrevo.run.team.activity.TeamInfoActivity
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_member_detail.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.DecimalFormat

class MemberDetailActivity : BaseActivity() {
    private val TAG = javaClass.simpleName
    /**
     * Set once in onCreate from the "id" extra and reused by every request in this class, so all
     * calls target the same member.
     */
    private var memberId = ""
    /**
     * Two decimals for mileage up to 999.9, for example 12.5 is shown as 12.50.
     */
    private val mileageFormat = DecimalFormat("0.00")
    /**
     * No decimals for larger mileage, for example 1500.4 is shown as 1500.
     */
    private val integerFormat = DecimalFormat("0")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getStringExtra can return null, so both null and empty ids leave the screen; the return
        // happens before setContentView, so no layout is inflated and no request is sent.
        intent.getStringExtra("id").let {
            if (it.isNullOrEmpty()) {
                onBackPressed()
                return
            } else {
                memberId = it
            }
        }

        setContentView(R.layout.activity_member_detail)
        findViewById<ImageView>(R.id.btn_back).setOnClickListener { onBackPressed() }
        StatusBarUtil.setTranslucentWithPadding(ll_top, this, null)

        fetchMemberInfo()
    }

    /**
     * Called from the fetch callback on the main thread; it assumes the layout is already set,
     * which onCreate guarantees before fetching.
     */
    fun bindMember(info: Member) {
        hideStatusLayout()

        // Glide ties each request to this activity's lifecycle, so image loads are skipped once
        // the activity is finishing.
        if (!isFinishing) {
            Glide.with(this).load(info.avatar).into(img_personal_avatar)
            Glide.with(this).load(info.team_avatar).into(img_team_logo)
        }

        // Only 0 picks the male icon; any other value, including unexpected ones, picks the female
        // icon.
        if (info.sex == 0) {
            img_personal_sex?.setImageResource(R.drawable.ic_male)
        } else {
            img_personal_sex?.setImageResource(R.drawable.ic_famale)
        }
        txt_personal_name?.text = info.nick_name
        txt_personal_birthday?.text = info.birthday
        txt_personal_sign?.text = if (info.dec.isNullOrBlank()) {
            getString(R.string.txt_default_member_desc)
        } else {
            info.dec
        }
        txt_personal_integral?.text = info.integral_str
        txt_personal_social?.text = info.social_str
        // The threshold switches to whole kilometres so long totals stay short, for example 999.95
        // becomes 1000KM and 512.3 becomes 512.30KM.
        if (info.total_mileage > 999.9) {
            txt_personal_run_mile?.text = integerFormat.format(info.total_mileage) + "KM"
        } else {
            txt_personal_run_mile?.text = mileageFormat.format(info.total_mileage) + "KM"
        }

        if (info.team_name.isNullOrBlank()) {
            txt_team_name?.setValue("暂无跑队")
        } else {
            txt_team_name?.setValue(info.team_name)
        }

        layout_team?.setOnClickListener {
            val team_id = PreferenceManager.getUser().team_info.id
            if (team_id.isNotEmpty()) {
                if (team_id == info.team_id) {

                }
            }

            // Own team opens the team details, any other team its public info
            if (info.team_id.equals(team_id)) {
                // No team id is passed here; the own-team screen is opened without extras.
                startActivity(Intent(this@MemberDetailActivity, TeamDetailsActivity::class.java))
            } else {
                startActivity(Intent(this@MemberDetailActivity, TeamInfoActivity::class.java).putExtra("team_id", info.team_id))
            }
        }

        // The timeline receives the member's id as "uuid" together with the nickname shown in its
        // header.
        layout_moment?.setOnClickListener {
            startActivity(
                    Intent(this@MemberDetailActivity, TimelineActivity::class.java)
                            .putExtra("uuid", info.id)
                            .putExtra("nickname", info.nick_name))
        }

        // The member detail section appears only when the signed-in user has role 1 and belongs to
        // the same team as this member; otherwise both sections stay hidden.
        if (user?.role == 1 && user!!.team_info.id == info.team_id) {
            layout_space?.visibility = View.GONE
            layout_member_detail?.visibility = View.VISIBLE
        } else {
            layout_member_detail?.visibility = View.GONE
            layout_space?.visibility = View.GONE
        }

        // Status is compared as a string; a value other than the three handled ones leaves both
        // buttons as the layout defines them.
        if (info.status == "false") {
            btn_del_friend?.visibility = View.GONE
            btn_add_friend?.visibility = View.VISIBLE
            btn_add_friend?.text = getString(R.string.txt_add_friend)
            btn_add_friend?.setTextColor(ResourcesCompat.getColor(resources, R.color.white_text_color, theme))
            btn_add_friend?.setBackgroundResource(R.drawable.btn_bright_green_pressed)
            btn_add_friend?.isEnabled = true
            btn_add_friend?.setOnClickListener { addFriend() }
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
            // Deleting always goes through the confirmation dialog, never straight to
            // removeFriend.
            btn_del_friend?.setOnClickListener { showDeleteDialog() }

            // The assistant account cannot be removed from the friend list
            if (this.memberId == "59db8cf1130447bfb6928665ababf8e0") {
                btn_del_friend.visibility = View.GONE
                CommonUtils.logMessage("小助手", TAG)
            }
        }
    }

    /**
     * Each failure path offers a retry that calls this method again, so a user can repeat the
     * fetch any number of times.
     */
    fun fetchMemberInfo() {
        showLoading(true)
        api.userService.friendInfo(memberId).enqueue(object : Callback<Resp<Member>> {
            override fun onFailure(call: Call<Resp<Member>>, t: Throwable) {
                showLoading(false)
                showStatusLayout(getString(R.string.txt_api_error)) {
                    fetchMemberInfo()
                }
            }

            override fun onResponse(call: Call<Resp<Member>>, response: Response<Resp<Member>>?) {
                showLoading(false)
                if (response != null && response.isSuccessful) {
                    // With data present the profile is bound; otherwise an empty msg falls back to
                    // showStatus with the whole body, and a non-empty msg is shown directly in the
                    // status layout.
                    if (response.body()!!.data != null) {
                        bindMember(response.body()!!.data!!)
                    } else if (response.body()!!.msg.isNullOrEmpty()){
                        showStatus(response.body()) {
                            fetchMemberInfo()
                        }
                    } else {
                        showStatusLayout(response.body()!!.msg) {
                            fetchMemberInfo()
                        }
                    }
                } else {
                    // Reached for HTTP errors or a null response, so the body passed on may be
                    // null.
                    showStatus(response?.body()) {
                        fetchMemberInfo()
                    }
                }
            }
        })
    }

    /**
     * Only code 1 counts as success; any other code just shows the server message and leaves the
     * buttons unchanged.
     */
    fun removeFriend() {
        showLoading(true)
        api.friendService.remove(memberId)!!.enqueue(object : Callback<Resp<Team.Evict>> {
            override fun onFailure(call: Call<Resp<Team.Evict>>, t: Throwable) {
                showLoading(false)
                showToast(getString(R.string.txt_api_error))
            }

            override fun onResponse(call: Call<Resp<Team.Evict>>, response: Response<Resp<Team.Evict>>?) {
                showLoading(false)
                if (response != null && response.isSuccessful) {
                    if (response.body()!!.code == 1) {
                        //取消好友关系
                        btn_del_friend?.visibility = View.GONE

                        // Restores the same enabled green add button that bindMember shows for
                        // status "false", so the user can send a new request right away.
                        btn_add_friend?.visibility = View.VISIBLE
                        btn_add_friend?.text = getString(R.string.txt_add_friend)
                        btn_add_friend?.setTextColor(ResourcesCompat.getColor(resources, R.color.white_text_color, theme))
                        btn_add_friend?.setBackgroundResource(R.drawable.btn_bright_green_pressed)
                        btn_add_friend?.isEnabled = true
                        btn_add_friend?.setOnClickListener { addFriend() }
                        showToast(response.body()!!.msg)
                    } else {
                        showToast(response.body()!!.msg)
                    }
                } else {
                    handleApiError(response?.body())
                }
            }
        })

    }

    /**
     * The first button only closes the dialog; only the second one triggers removeFriend.
     */
    private fun showDeleteDialog() {
        CommonAlertDialog(this).setContentText("确认删除好友?").setPositiveButton("取消") {

        }.setSecondButton("确定") {
            removeFriend()
        }.show()
    }

    /**
     * On success the button moves to the pending state that bindMember shows for "pending"; the
     * delete button is not touched here because this path starts from the add state.
     */
    fun addFriend() {
        showLoading(true)
        api.friendService.add(memberId)!!.enqueue(object : Callback<Resp<Team.Evict>> {
            override fun onFailure(call: Call<Resp<Team.Evict>>, t: Throwable) {
                showLoading(false)
                showToast(getString(R.string.txt_api_error))
            }

            override fun onResponse(call: Call<Resp<Team.Evict>>, response: Response<Resp<Team.Evict>>?) {
                showLoading(false)
                if (response != null && response.isSuccessful) {

                    if (response.body()!!.code == 1) {
                        //status改为pending
                        btn_add_friend?.visibility = View.VISIBLE
                        btn_add_friend?.text = getString(R.string.txt_pend_friend)
                        btn_add_friend?.setTextColor(ResourcesCompat.getColor(resources, R.color.white_text_color, theme))
                        btn_add_friend?.setBackgroundResource(R.drawable.btn_bright_gray_pressed)
                        btn_add_friend?.isEnabled = false
                        btn_add_friend?.setOnClickListener(null)
                    }

                    // The server message is shown whether or not the request succeeded.
                    showToast(response.body()!!.msg)
                } else {
                    handleApiError(response?.body())
                }
            }
        })
    }
}
