/*
 * Shows the user's cloth claim status and controls whether the invite button can start a claim.
 * onCreate sets up the layout, toolbar and views, then asks for home running stats; HomeCallback
 * stores them in SessionHolder, not in this activity. Each onResume locks the button and fetches
 * the cloth info. A reply with data and code 1 sets hasInvited before bindInfo reads it. bindInfo
 * then either shows size and sex with the button locked, or attaches a listener that reads team
 * and home stats from SessionHolder when tapped.
 */
package com.alrevo.run.user

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.util.LogUtil
import com.alrevo.run.util.SessionHolder
import com.alrevo.run.util.ToolbarHelper
import com.alrevo.run.model.ApplyMessageInfo
import com.alrevo.run.model.Resp
import kotlinx.android.synthetic.main.activity_mine_cloth.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MineClothActivity : BaseActivity() {
    private var inviteButton: Button? = null
    private var clothLayout: LinearLayout? = null
    private var sizeText: TextView? = null
    private var genderText: TextView? = null
    /**
     * Stays false until the first successful cloth info reply; bindInfo uses it to pick between
     * the invited display and the claim listener.
     */
    private var hasInvited: Boolean = false
    private val tag = "MineClothActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_cloth)
        setupToolbar10()
        bindViews()
        // The home request runs once per creation, while the cloth info request runs on every
        // resume. The two run independently, so either reply may arrive first.
        loadHome()
    }

    fun loadHome() {
        // User id and access token come from SessionHolder. The result goes back into
        // SessionHolder, which is why HomeCallback needs no reference to this activity.
        apiManager().authorizedService().home(SessionHolder.getUserId(), SessionHolder.getAccessToken())
                .enqueue(HomeCallback())
    }

    /**
     * The home data is stored only when HTTP succeeds, the body is present and code is 1.
     * Otherwise, and on failure, SessionHolder keeps whatever home data it already held.
     */
    class HomeCallback : Callback<Resp<Resp.Home>> {

        override fun onResponse(call: Call<Resp<Resp.Home>>?, response: Response<Resp<Resp.Home>>?) {
            if (response != null && response.isSuccessful) {
                if (response.body() != null) {
                    if (response.body()?.code == 1) {
                        val data = response.body()?.data

                        // With code 1 a null data throws here.
                        SessionHolder.setHome(data!!)
                    }
                }
            }
        }

        override fun onFailure(call: Call<Resp<Resp.Home>>?, t: Throwable?) {

        }
    }

    private fun setupToolbar10() {
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayShowTitleEnabled(false)
        if (txt_title != null) {
            // The toolbar's own title is hidden above, so the activity title is shown through this
            // text view instead.
            txt_title!!.text = title
        }
        txt_title.setTextColor(Color.parseColor("#3a3a3a"))
        toolbar.setNavigationIcon(R.drawable.navbar_return)
        // The back arrow behaves like the system back action.
        toolbar.setNavigationOnClickListener { view -> onBackPressed() }
        toolbar.setBackgroundColor(resources.getColor(R.color.bg_main_v2))
        ToolbarHelper.bindToolbar(null, this, toolbar)
        ToolbarHelper.setStatusBar(this)
    }


    private fun bindViews() {
        // This must run before onResume, which dereferences inviteButton with !!. Calling it from
        // onCreate ensures that order in the normal lifecycle.
        inviteButton = findViewById(R.id.invite_cloth_button) as Button
        clothLayout = findViewById(R.id.mine_cloth_message) as LinearLayout
        sizeText = findViewById(R.id.mine_cloth_message_size) as TextView
        genderText = findViewById(R.id.mine_cloth_message_sex) as TextView
    }

    override fun onResume() {
        super.onResume()
        // The button stays unclickable until a response with data and code 1 reaches bindInfo, and
        // only the not-invited branch enables it again.
        inviteButton!!.isClickable = false
        // Refetching on every resume updates the screen after returning from
        // MineClothMessageActivity.
        apiManager().clothService().getClothInfo().enqueue(object : Callback<Resp<ApplyMessageInfo>> {
            override fun onResponse(call: Call<Resp<ApplyMessageInfo>>, response: Response<Resp<ApplyMessageInfo>>) {
                if (response.isSuccessful) {
                    val resp = response.body()
                    if (resp != null && resp.data != null && resp.code==1) {
                        // Any state other than -1 counts as already invited.
                        hasInvited = resp.data!!.state != -1
                        bindInfo(resp.data!!)
                    }else {
                        // Covers a missing body, missing data or a code other than 1. The body,
                        // possibly null, is passed on, and the button stays unclickable.
                        handleRespError(response.body())

                    }
                } else {
                    // A non-2xx HTTP status gets the same generic message as a network failure.
                    showError(getString(R.string.txt_api_error))
                }
            }

            override fun onFailure(call: Call<Resp<ApplyMessageInfo>>, t: Throwable) {
                showError(getString(R.string.txt_api_error))
                LogUtil.logError(t,tag)
            }
        })
    }

    private fun bindInfo(info: ApplyMessageInfo) {
        if (hasInvited) {
            inviteButton?.isClickable = false
            inviteButton ?.setBackgroundResource(R.drawable.bg_has_invited)
            clothLayout?.visibility = View.VISIBLE
            val user = SessionHolder.getUser()
            // Sex 0 shows the first label and any other value the second.
            if (info.sex.toInt() == 0) {
               genderText?.text="男"
            } else {
                genderText?.text="女"

            }
            // A size of 38 shows as "38码".
            sizeText?.text=info.size.toString() + "码"
        } else {
            // The listener reads SessionHolder when tapped, so home data that arrives after this
            // binding still counts.
            inviteButton?.setOnClickListener {
                val data=SessionHolder.getHome()
                // Claiming needs a team, at least 3 runs and 15 km in total
                if (SessionHolder.getUser().need_team || TextUtils.isEmpty(SessionHolder.getUser().team_info.id)){
                    showError("您需要先加入跑队!")
                    return@setOnClickListener
                }else if (data == null || TextUtils.isEmpty(data.total_run_times) || data.total_run_times.toInt() < 3 || data.total_mileage < 15) {
                    showError("您需要跑3次微马,并且总里程超过15公里才能申领!")
                }
                else if (!TextUtils.isEmpty(data.total_run_times) && data.total_run_times.toInt() >= 3 && data.total_mileage >= 15) {
                    val intent = Intent(this@MineClothActivity, MineClothMessageActivity::class.java)
                    startActivity(intent)
                }
            }
            // The click is re-enabled only after the listener is attached, so a tap can never land
            // before the checks exist.
            inviteButton?.isClickable = true


        }

    }
}
