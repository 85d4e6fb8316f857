/*
 * Shows another user's profile: onCreate reads the "id" extra into memberId, sets the layout and
 * calls isLoggedIn, which fetches that member through userService().friendInfo and passes the
 * result to bindMember to fill the views. bindMember also attaches click handlers for the team
 * row, the timeline row and the delete button; the delete button goes through showDeleteDialog to
 * deleteFriend. Failed or empty fetches show a status layout whose retry action calls isLoggedIn
 * again with the same memberId.
 */
package com.alrevo.run.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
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
import com.alrevo.run.widget.CircleImageView
import com.alrevo.run.widget.EmojiTextVew
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.DecimalFormat

class MemberDetailActivity : BaseActivity() {
    /**
     * Set once in onCreate and read by every isLoggedIn call, including retries.
     */
    private var memberId = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val id = intent.getStringExtra("id")
        // A null or empty extra leaves the screen before the layout is set, and the return keeps
        // the view lookups and the network request from running.
        if (id.isNullOrEmpty()) {
            onBackPressed()
            return
        } else {
            memberId = id
        }
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_friend_detail)

        // For this one hard-coded member id the delete button is removed. The match is an exact
        // string comparison.
        if (memberId == "59db8cf1130447bfb6928665ababf8e0") {
            val btnDel = findViewById<Button>(R.id.btn_del_friend)
            btnDel.visibility = View.GONE
        }

        findViewById<ImageView>(R.id.btn_back).setOnClickListener { onBackPressed() }

        // Starts the member fetch. It runs after setContentView, so the views bindMember looks up
        // already exist.
        isLoggedIn()
        StatusBarUtil.setTranslucentWithPadding(
            findViewById<FrameLayout>(R.id.ll_top),
            this,
            null
        )
    }

    /**
     * Always shows two decimals, for example 12.5 becomes "12.50".
     */
    private val mileFormat = DecimalFormat("0.00")
    /**
     * Drops the decimals, for example 1234.4 becomes "1234".
     */
    private val integerFormat = DecimalFormat("0")
    fun bindMember(info: Member) {
        hideStatusLayout()
        // Only the avatar and team logo loads are skipped while the activity is finishing. The
        // text fields below are still set.
        if (!isFinishing) {
            Glide.with(this).load(info.avatar).into(findViewById<CircleImageView>(R.id.img_personal_avatar))
            Glide.with(this).load(info.team_avatar).into(findViewById<CircleImageView>(R.id.img_team_logo))
        }
        // A sex value of 0 shows the male icon. Any other value shows the other drawable.
        if (info.sex == 0) {
            findViewById<ImageView>(R.id.img_personal_sex)?.setImageResource(R.drawable.ic_male)
        } else {
            findViewById<ImageView>(R.id.img_personal_sex)?.setImageResource(R.drawable.ic_famale)
        }
        findViewById<TextView>(R.id.txt_personal_name)?.text = info.nick_name
        findViewById<TextView>(R.id.txt_personal_birthday)?.text = info.birthday
        // A null or blank description falls back to a default string resource.
        findViewById<TextView>(R.id.txt_personal_sign)?.text = if (info.dec.isNullOrBlank()) {
            getString(R.string.txt_default_member_desc)
        } else {
            info.dec
        }
        findViewById<TextView>(R.id.txt_personal_integral)?.text = info.integral_str
        findViewById<TextView>(R.id.txt_personal_social)?.text = info.social_str
        // Mileage above 999.99 is shown without decimals. For example, 1234.4 gives "1234KM",
        // while 12.5 gives "12.50KM".
        if (info.total_mileage > 999.99) {
            findViewById<TextView>(R.id.txt_personal_run_mile)?.text = (integerFormat.format(info.total_mileage) + "KM")
        } else {
            findViewById<TextView>(R.id.txt_personal_run_mile)?.text = (mileFormat.format(info.total_mileage) + "KM")
        }
        // The team row gets a click listener only when a team name is present. Otherwise a fixed
        // placeholder name is shown and the row does nothing.
        if (!info.team_name.isNullOrBlank()) {
            findViewById<EmojiTextVew>(R.id.txt_team_name)?.value = (info.team_name)
            findViewById<LinearLayout>(R.id.layout_team)?.setOnClickListener {
                // Own team opens the team details, any other team its public info page
                if (info.team_id.equals(PreferenceManager.getUser().team_info.id)) {
                    startActivity(Intent(this, TeamDetailsActivity::class.java))
                } else {
                    startActivity(Intent(this, TeamInfoActivity::class.java).putExtra("team_id", info.team_id))
                }
            }
        } else {
            findViewById<EmojiTextVew>(R.id.txt_team_name)?.value = ("暂无跑队")
        }
        // Member details are only shown to a team leader of the member's team
        if (user != null && user!!.role == 1 && user!!.team_info.id == info.team_id) {
            findViewById<View>(R.id.layout_space)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout_member_detail)?.visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.layout_member_detail)?.visibility = View.GONE
            findViewById<View>(R.id.layout_space)?.visibility = View.VISIBLE
        }
        // Opens the member's timeline, passing the member id as "uuid" together with the nickname.
        findViewById<LinearLayout>(R.id.layout_moment)?.setOnClickListener {
            startActivity(
                Intent(
                    this,
                    TimelineActivity::class.java
                ).putExtra("uuid", info.id)
                    .putExtra("nickname", info.nick_name)
            )
        }


        // The listener is attached on every bind, even when onCreate has hidden the button.
        findViewById<Button>(R.id.btn_del_friend)?.setOnClickListener {
            showDeleteDialog(info.id)
        }

    }

    fun deleteFriend(id: String) {
        setLoading(true)
        // Shows the loading state until either callback clears it.
        api.friendService.remove(id)!!.enqueue(object : Callback<Resp<Team.Evict>> {
            override fun onFailure(call: Call<Resp<Team.Evict>>, t: Throwable) {
                setLoading(false)
                showMessage(getString(R.string.txt_api_error))
            }

            override fun onResponse(call: Call<Resp<Team.Evict>>, response: Response<Resp<Team.Evict>>?) {
                setLoading(false)
                // Only code 1 counts as a deletion. Its message is shown with onBackPressed as the
                // callback, so the screen leaves afterwards. Other codes only show the message. An
                // unsuccessful response goes to handleApiError with the body, which may be null.
                if ((response != null && response.isSuccessful)) {
                    response.body()!!.let {
                        if (it.code == 1) {
                            showMessage(it.msg) {
                                onBackPressed()
                            }
                        } else {
                            showMessage(it.msg)
                        }
                    }
                } else {
                    handleApiError(response?.body())
                }
            }
        })
    }

    private fun showDeleteDialog(id: String) {
        // The positive button's handler is empty. Only the second button calls deleteFriend with
        // the member's id.
        CommonAlertDialog(this)
            .setContentText("确认删除好友?")
            .setPositiveButton("取消") {
            }
            .setSecondButton("确定") {
                deleteFriend(id)
            }
            .show()
    }


    fun isLoggedIn() {
        setLoading(true)
        api.userService().friendInfo(memberId).enqueue(object : Callback<Resp<Member>> {
            override fun onFailure(call: Call<Resp<Member>>, t: Throwable) {
                setLoading(false)
                val msg = this@MemberDetailActivity.getString(R.string.txt_api_error)
                // The retry action repeats the whole fetch with the same memberId.
                showStatusLayout(msg) { isLoggedIn() }
            }

            override fun onResponse(call: Call<Resp<Member>>, response: Response<Resp<Member>>?) {
                setLoading(false)
                if (response != null && response.isSuccessful) {
                    // A body without data shows resp.msg when it is non-empty, and otherwise lets
                    // showStatus decide what to display from the whole response. Both paths offer
                    // a retry.
                    response.body()!!.let { resp ->
                        resp.data?.let { bindMember(it) }
                            ?: run {
                                if (resp.msg.isNullOrEmpty()) {
                                    showStatus(resp) { isLoggedIn() }
                                } else {
                                    showStatusLayout(resp.msg) { isLoggedIn() }
                                }
                            }
                    }
                } else {
                    showStatus(response?.body()) { isLoggedIn() }
                }
            }
        })
    }
}
