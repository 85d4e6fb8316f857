/*
 * Lets the user look up another member by a typed keyword and shows one result card. The search
 * field's editor action stores the trimmed text in searchKeyword and calls searchFriend, which
 * sends it through the user API asynchronously. A successful response with a non-empty id goes to
 * showFriendInfo, which reveals and fills the card; any other response hides the card and passes
 * the body to handleApiError. Tapping the card opens the member detail screen, or the personal
 * screen when the result is the signed-in user.
 */
package com.alrevo.run.user

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.AddFriends
import com.alrevo.run.model.Resp
import com.alrevo.run.im.MemberDetailActivity
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.widget.RoundImageView
import kotlinx.android.synthetic.main.activity_add_friends.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.DecimalFormat

class UserAddFriendsActivity : BaseActivity() {
    /**
     * Last submitted query; searchFriend reads it, so it must be set before each call.
     */
    private var searchKeyword = ""
    /**
     * Always two decimals, e.g. 12.5 becomes "12.50".
     */
    private val mileageFormat = DecimalFormat("0.00")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_friends)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        toolbar.setNavigationIcon(ResourcesCompat.getDrawable(resources, R.drawable.ic_arrow_left, theme))
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        // Every editor action, whatever its id, starts a search; returning true consumes the
        // event.
        input_search_member.setOnEditorActionListener { v, i, event ->
            CommonUtils.logMessage("action id $i event > $event")
            searchKeyword = v?.text.toString().trim()
            searchFriend()
            true
        }

        StatusBarUtil.setTranslucentWithPadding(null, this, toolbar)
    }

    fun searchFriend() {
         api.userApi().addFriends(searchKeyword).enqueue(object : Callback<Resp<AddFriends>> {
                override fun onResponse(call: Call<Resp<AddFriends>>?, response: Response<Resp<AddFriends>>?) {
                    // Conditions run left to right, so the body and id are read only after
                    // isSuccessful holds.
                    if (response != null && response.isSuccessful && response.body()!!.data != null && response.body()!!.data!!.id.isNotEmpty()){
                        showFriendInfo(response.body()!!.data!!)
                    }else{
                        val layout = findViewById<LinearLayout>(R.id.item_add_friends)
                        // Hides a card left from an earlier search so an empty or error result
                        // shows no stale member.
                        layout.visibility =   View.GONE
                        handleApiError(response?.body())
                    }
                }

                override fun onFailure(call: Call<Resp<AddFriends>>?, t: Throwable?) {
                    // On a network failure only a toast appears; the card keeps whatever it showed
                    // before.
                    showToast(getString(R.string.txt_api_error))
                }
            })
    }

    private fun showFriendInfo(data: AddFriends) {
        if ( data.id.isNotEmpty()){
            val layout = findViewById<LinearLayout>(R.id.item_add_friends)
            layout.visibility =   View.VISIBLE
        }

        // The listener is set again on each result, so a tap always uses the latest data.
        findViewById<LinearLayout>(R.id.item_add_friends).setOnClickListener {
            // Opens the detail screen unless a user is signed in and the result's id equals
            // theirs.
            if ( !(data.id.isNotEmpty() &&  user!=null && data.id == user!!.id) ) {
                startActivity(
                        Intent(
                                this,
                                MemberDetailActivity::class.java
                        ).putExtra("id", data.id)
                )
            } else {
                startActivity(
                        Intent(
                                this,
                                PersonalActivity::class.java
                        )
                )
            }
        }

        //头像
        Glide.with(this)
                .load(data.avatar)
                .into(findViewById<RoundImageView>(R.id.img_team_member_avatar))
        //名字
        val txtTeamMemberName = findViewById<TextView>(R.id.txt_team_member_name)
        txtTeamMemberName.text = data.nick_name
        //公里
        val txtTeamMemberMile = findViewById<TextView>(R.id.txt_team_member_mile)
        // For example, 3.456 shows as "3.46 km".
        txtTeamMemberMile.text = "${mileageFormat.format(data.total_mileage)} km"

        val txtTeamMemberCreatedDate =
                findViewById<TextView>(R.id.txt_team_member_created_date)
        // Shown exactly as received, without formatting.
        txtTeamMemberCreatedDate.text = data.created_at

    }

}
