/*
 * Shows one member's profile, identified by the "id" extra, and lets the viewer act on that
 * member: send or remove a friend request, open their team or timeline, and, for team managers,
 * mute or unmute their chat. onCreate stores the id and builds the duration dialog, then
 * loadMemberInfo fetches the profile and bindMember fills the views and wires each button from the
 * response. The gag and friend calls all reuse the stored memberId. On a response with code 1 they
 * reset the affected button's text, colour, background and listener to the same states bindMember
 * sets, so the screen stays consistent without a reload. Each request shows the loading indicator
 * first and hides it again in both of its callbacks.
 */
package com.alrevo.run.im

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.text.TextUtils
import android.view.View
import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.base.dialog.ConfirmDialog
import com.alrevo.run.util.SessionHolder
import com.alrevo.run.util.ToolbarHelper
import com.alrevo.run.model.Member
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.social.TimelineActivity
import com.alrevo.run.team.activity.TeamDetailsActivity
import com.alrevo.run.team.activity.TeamInfoActivity
import com.alrevo.run.widget.GagDurationDialog
import kotlinx.android.synthetic.main.activity_member_detail.*
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.DecimalFormat

class MemberDetailActivity : BaseActivity() {
    /**
     * Created in onCreate before any button that opens it is wired; its callback receives the
     * chosen duration and passes it straight to addGag.
     */
    private lateinit var gagDurationDialog: GagDurationDialog
    /**
     * Target of every request on this screen; assigned once in onCreate and left empty only when
     * the screen is already going back.
     */
    private var memberId: String = ""

    /**
     * Two decimal places for totals up to 999.9, e.g. 12.3 is shown as "12.30".
     */
    private val mileageFormat = DecimalFormat("0.00")
    /**
     * No decimals for larger totals, e.g. 1234.567 is shown as "1235" under DecimalFormat's
     * default half-even rounding.
     */
    private val wholeFormat = DecimalFormat("0")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This local shadows the field; every other method reads the field assigned in the else
        // branch.
        val memberId = intent.getStringExtra("id")
        // A missing or empty "id" extra triggers the back action. The field keeps its empty
        // default, and onCreate returns without loading anything.
        if (memberId.isNullOrEmpty()) {
            onBackPressed()
            return
        } else {
            this.memberId = memberId
        }

        // Built before the layout is set and before loading starts, so the lateinit field is
        // initialised by the time bindMember attaches a listener that shows it.
        gagDurationDialog = GagDurationDialog(this) {
            addGag(it)
        }

        // The synthetic view references used from here on resolve only after the layout is set, so
        // this must come before the listener and toolbar setup.
        setContentView(R.layout.activity_member_detail)

        btn_back.setOnClickListener { onBackPressed() }

        ToolbarHelper.find(ll_top, this, null)

        loadMemberInfo()
    }

    /**
     * Called only after a successful load with non-null data. It renders every profile field, then
     * picks the visibility and click handlers of the team, timeline, manage-chat and friend
     * controls from the member's data and the signed-in user's role and team.
     */
    fun bindMember(info: Member) {
        hideErrorView()

        // Glide loads are skipped once the activity is finishing, because the requests are bound
        // to this activity.
        if (!isFinishing) {
            info.avatar.let { img ->
                Glide.with(this)
                    .load(img)
                    .placeholder(R.mipmap.ic_weima_launcher)
                    .error(R.mipmap.ic_weima_launcher)
                    .into(img_personal_avatar)
            }
            Glide.with(this).load(info.team_avatar).into(img_team_logo)
        }

        // Only sex 0 gets the male icon; every other value, including unexpected ones, gets the
        // female icon.
        if (info.sex == 0) {
            img_personal_sex?.setImageResource(R.drawable.ic_male)
        } else {
            img_personal_sex?.setImageResource(R.drawable.ic_famale)
        }

        txt_personal_name?.text = info.nick_name

        txt_personal_birthday?.text = info.birthday

        // A null, empty or whitespace-only description falls back to the default text.
        txt_personal_sign?.text = if (info.dec.isNullOrBlank()) {
            getString(R.string.txt_default_member_desc)
        } else {
            info.dec
        }

        txt_personal_integral?.text = info.integral_str
        txt_personal_social?.text = info.social_str

        // The cut-off is strict: 999.9 gives "999.90KM", while 999.95 is above it and gives
        // "1000KM".
        if (info.total_mileage > 999.9) {
            txt_personal_run_mile?.text = wholeFormat.format(info.total_mileage) + "KM"
        } else {
            txt_personal_run_mile?.text = mileageFormat.format(info.total_mileage) + "KM"
        }

        // Without a team name the row shows a fixed label and gets no click listener, so tapping
        // it does nothing.
        if (!TextUtils.isEmpty(info.team_name)) {
            txt_team_name?.value = info.team_name

            layout_team?.setOnClickListener {
                // The member's team is compared with the session user's team: the same team opens
                // TeamDetailsActivity with no extras, and any other team opens TeamInfoActivity
                // with the team_id extra.
                if (info.team_id.equals(SessionHolder.currentUser().team_info.id)) {
                    startActivity(Intent(this, TeamDetailsActivity::class.java))
                } else {
                    startActivity(
                        Intent(this, TeamInfoActivity::class.java)
                            .putExtra("team_id", info.team_id)
                    )
                }
            }
        } else {
            txt_team_name?.value = "暂无跑队"
        }

        // The timeline screen receives the member's id as "uuid" together with the nickname.
        layout_moment?.setOnClickListener {
            startActivity(
                Intent(baseContext, TimelineActivity::class.java)
                    .putExtra("uuid", info.id)
                    .putExtra("nickname", info.nick_name)
            )
        }

        // Only a viewer with role exactly 1 in the member's team sees the detail block; everyone
        // else gets the spacer. A viewer with role 2 in the same team sees the spacer but still
        // passes the next check.
        if (currentUser() != null && currentUser()!!.role == 1 && currentUser()!!.team_info.id == info.team_id) {
            layout_space?.visibility = View.GONE
            layout_member_detail?.visibility = View.VISIBLE
        } else {
            layout_member_detail?.visibility = View.GONE
            layout_space?.visibility = View.VISIBLE
        }

        // Any role of 1 or more in the same team shows the manage button. A muted member gets the
        // cancel label that calls removeGag; an unmuted one gets the manage label that opens the
        // duration dialog, which leads to addGag.
        if (currentUser() != null && currentUser()!!.role >= 1 && currentUser()!!.team_info.id == info.team_id) {
            btn_manage_chat?.visibility = View.VISIBLE

            if (info.is_gag) {
                btn_manage_chat?.visibility = View.VISIBLE
                btn_manage_chat?.text = getString(R.string.txt_cancel_chat)
                btn_manage_chat?.setTextColor(
                    ResourcesCompat.getColor(
                        resources,
                        R.color.white_text_color,
                        theme
                    )
                )
                btn_manage_chat?.setBackgroundResource(R.drawable.btn_bright_orange)
                btn_manage_chat?.setOnClickListener {
                    removeGag()
                }
            } else {
                btn_manage_chat?.visibility = View.VISIBLE
                btn_manage_chat?.text = getString(R.string.txt_manage_chat)
                btn_manage_chat?.setTextColor(
                    ResourcesCompat.getColor(
                        resources,
                        R.color.white_text_color,
                        theme
                    )
                )
                btn_manage_chat?.setBackgroundResource(R.drawable.btn_bright_orange)
                btn_manage_chat?.setOnClickListener {
                    gagDurationDialog.show()
                }
            }
        } else {
            btn_manage_chat?.visibility = View.GONE
        }

        // The status string has three handled values: "false" shows an enabled add button,
        // "pending" a disabled gray one, and "true" the delete button behind a confirmation
        // dialog. Any other value leaves both buttons as the layout defines them.
        when (info.status) {
            "false" -> {
                btn_del_friend?.visibility = View.GONE
                btn_add_friend?.visibility = View.VISIBLE
                btn_add_friend?.text = getString(R.string.txt_add_friend)
                btn_add_friend?.setTextColor(
                    ResourcesCompat.getColor(
                        resources,
                        R.color.white_text_color,
                        theme
                    )
                )
                btn_add_friend?.setBackgroundResource(R.drawable.btn_bright_green_pressed)
                btn_add_friend?.isEnabled = true
                btn_add_friend?.setOnClickListener { addFriend() }
            }
            "pending" -> {
                btn_del_friend?.visibility = View.GONE
                btn_add_friend?.visibility = View.VISIBLE
                btn_add_friend?.text = getString(R.string.txt_pend_friend)
                btn_add_friend?.setTextColor(
                    ResourcesCompat.getColor(
                        resources,
                        R.color.white_text_color,
                        theme
                    )
                )
                btn_add_friend?.setBackgroundResource(R.drawable.btn_bright_gray_pressed)
                btn_add_friend?.isEnabled = false
                // The listener is cleared as well as the button disabled, so no tap can send a
                // second request while one is pending.
                btn_add_friend?.setOnClickListener(null)
            }
            "true" -> {
                btn_add_friend?.visibility = View.GONE
                btn_del_friend?.visibility = View.VISIBLE
                btn_del_friend?.setOnClickListener {
                    showDeleteFriendDialog()
                }
            }
        }

        // This account can never be removed from the friend list
        if (memberId == "59db8cf1130447bfb6928665ababf8e0") {
            btn_del_friend.visibility = View.GONE
        }
    }

    /**
     * Each retry handler below calls this method again, so a retry repeats the whole request with
     * the loading indicator.
     */
    fun loadMemberInfo() {
        showLoading(true)
        api().member().memberInfo(memberId).enqueue(object : Callback<Resp<Member>> {

            override fun onResponse(call: Call<Resp<Member>>?, response: Response<Resp<Member>>?) {
                showLoading(false)
                // A successful response with data is bound. Without data, the body's msg is shown
                // with a retry if present, otherwise the generic response error with a retry. A
                // null response only hides the loading indicator.
                if (response != null && response.isSuccessful) {
                    handleResponse(response) {}
                    if (response.body()!!.data != null) {
                        bindMember(response.body()!!.data!!)
                    } else if (!response.body()!!.msg.isNullOrEmpty()) {
                        showError(response.body()!!.msg) {
                            loadMemberInfo()
                        }
                    } else {
                        showResponseError(this@MemberDetailActivity, response.body()) {
                            loadMemberInfo()
                        }
                    }
                } else if (response != null) {
                    onErrorResponse(response.body())
                }
            }

            // Network or conversion failures show the generic API error text, again with a retry.
            override fun onFailure(call: Call<Resp<Member>>?, t: Throwable?) {
                showLoading(false)
                showError(getString(R.string.txt_api_error)) {
                    loadMemberInfo()
                }
            }
        })
    }

    /**
     * Unmutes the member. Code 1 switches the button back to the manage state; the server's msg is
     * shown whatever the code.
     */
    fun removeGag() {
        showLoading(true)
        api().gag().gag_remove(memberId).enqueue(object : Callback<Resp<JSONObject>> {

            override fun onResponse(
                call: Call<Resp<JSONObject>>?,
                response: Response<Resp<JSONObject>>?
            ) {
                showLoading(false)
                if (response != null && response.isSuccessful) {
                    // Any other code leaves the button in its cancel state, so the user can try
                    // again.
                    if (response.body()!!.code == 1) {
                        btn_manage_chat?.visibility = View.VISIBLE
                        btn_manage_chat?.text = getString(R.string.txt_manage_chat)
                        btn_manage_chat?.setTextColor(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.white_text_color,
                                theme
                            )
                        )
                        btn_manage_chat?.setBackgroundResource(R.drawable.btn_bright_orange)
                        btn_manage_chat?.setOnClickListener {
                            gagDurationDialog.show()
                        }
                    }
                    showMessage(response.body()!!.msg)
                } else {
                    onErrorResponse(response?.body())
                }
            }

            override fun onFailure(call: Call<Resp<JSONObject>>?, t: Throwable?) {
                showLoading(false)
                showMessage(getString(R.string.txt_api_error))
            }
        })
    }

    /**
     * The duration comes unchanged from the dialog; code 1 switches the button to the cancel state
     * that calls removeGag.
     */
    fun addGag(duration: Int) {
        showLoading(true)
        api().gag().gag_add(memberId, duration).enqueue(object : Callback<Resp<JSONObject>> {

            override fun onResponse(
                call: Call<Resp<JSONObject>>?,
                response: Response<Resp<JSONObject>>?
            ) {
                showLoading(false)
                if (response != null && response.isSuccessful) {
                    // Mirrors the is_gag branch of bindMember, so the button then calls removeGag.
                    if (response.body()!!.code == 1) {
                        btn_manage_chat?.visibility = View.VISIBLE
                        btn_manage_chat?.text = getString(R.string.txt_cancel_chat)
                        btn_manage_chat?.setTextColor(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.white_text_color,
                                theme
                            )
                        )
                        btn_manage_chat?.setBackgroundResource(R.drawable.btn_bright_orange)
                        btn_manage_chat?.setOnClickListener {
                            removeGag()
                        }
                    }
                    showMessage(response.body()!!.msg)
                } else {
                    onErrorResponse(response?.body())
                }
            }

            override fun onFailure(call: Call<Resp<JSONObject>>?, t: Throwable?) {
                showLoading(false)
                showMessage(getString(R.string.txt_api_error))
            }
        })
    }

    /**
     * Sends a friend request; code 1 puts the add button into the same disabled pending state that
     * bindMember uses for "pending".
     */
    fun addFriend() {
        showLoading(true)
        api().friendService().add(memberId).enqueue(object : Callback<Resp<Team.Evict>> {

            override fun onResponse(
                call: Call<Resp<Team.Evict>>?,
                response: Response<Resp<Team.Evict>>?
            ) {
                showLoading(false)
                if (response != null && response.isSuccessful) {
                    // With any other code the add button keeps its enabled state and listener, and
                    // only the message is shown.
                    if (response.body()!!.code == 1) {
                        btn_add_friend?.visibility = View.VISIBLE
                        btn_add_friend?.text = getString(R.string.txt_pend_friend)
                        btn_add_friend?.setTextColor(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.white_text_color,
                                theme
                            )
                        )
                        btn_add_friend?.setBackgroundResource(R.drawable.btn_bright_gray_pressed)
                        btn_add_friend?.isEnabled = false
                        btn_add_friend?.setOnClickListener(null)
                    }
                    showMessage(response.body()!!.msg)
                } else {
                    onErrorResponse(response?.body())
                }
            }

            override fun onFailure(call: Call<Resp<Team.Evict>>?, t: Throwable?) {
                showLoading(false)
                showMessage(getString(R.string.txt_api_error))
            }
        })
    }

    /**
     * Reached only through the confirmation dialog. Code 1 hides the delete button and restores
     * the enabled add button, so the member can be asked again without reloading.
     */
    fun deleteFriend() {
        showLoading(true)
        api().friendService().remove(memberId).enqueue(object : Callback<Resp<Team.Evict>> {

            override fun onResponse(
                call: Call<Resp<Team.Evict>>?,
                response: Response<Resp<Team.Evict>>?
            ) {
                showLoading(false)
                if (response != null && response.isSuccessful) {
                    // Both branches show the server's msg; only code 1 changes the buttons.
                    if (response.body()!!.code == 1) {
                        btn_del_friend?.visibility = View.GONE
                        btn_add_friend?.visibility = View.VISIBLE
                        btn_add_friend?.text = getString(R.string.txt_add_friend)
                        btn_add_friend?.setTextColor(
                            ResourcesCompat.getColor(
                                resources,
                                R.color.white_text_color,
                                theme
                            )
                        )
                        btn_add_friend?.setBackgroundResource(R.drawable.btn_bright_green_pressed)
                        btn_add_friend?.isEnabled = true
                        btn_add_friend?.setOnClickListener { addFriend() }
                        showMessage(response.body()!!.msg)
                    } else {
                        showMessage(response.body()!!.msg)
                    }
                } else {
                    onErrorResponse(response?.body())
                }
            }

            override fun onFailure(call: Call<Resp<Team.Evict>>?, t: Throwable?) {
                showLoading(false)
                showMessage(getString(R.string.txt_api_error))
            }
        })
    }

    /**
     * The negative button's handler is empty, and only the positive button calls deleteFriend.
     */
    private fun showDeleteFriendDialog() {
        ConfirmDialog(this)
            .setMessage("确认删除好友?")
            .setNegativeButton(
                "取消", {}
            )
            .setPositiveButton("确定") { deleteFriend() }
            .show()
    }
}
