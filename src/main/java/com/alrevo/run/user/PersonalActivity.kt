/*
 * Shows the signed-in user's profile page and sends taps on its parts to the matching screens.
 * onCreate gives each tappable view a listener that starts one activity. It also hides the IoT
 * entry when AppCache.router.android_device_open is 0 and hands layout_personal to the status-bar
 * helper. Each onResume calls fetchProfile, and its callback fills the views from AppCache.user,
 * so the page is refilled every time it comes back to the front.
 */
package com.alrevo.run.user

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.iot.IotMineShoesListActivity
import com.alrevo.run.mine.activity.MineClothActivity
import com.alrevo.run.model.User
import com.alrevo.run.running.RunRecordsActivity
import com.alrevo.run.social.TimelineActivity
import com.alrevo.run.util.AppCache
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.util.CommonUtils.runOnMainDelayed
import kotlinx.android.synthetic.main.activity_personal.*
import java.text.DecimalFormat

class PersonalActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal)
        // The avatar and the whole profile block open the same editor screen.
        img_personal_avatar.setOnClickListener {
            startActivity(Intent(this, PersonalEditorActivity::class.java))
        }

        layout_personal.setOnClickListener {
            startActivity(Intent(this, PersonalEditorActivity::class.java))
        }

        layout_personal_score.setOnClickListener {
            startActivity(Intent(this, UserScoreActivity::class.java))
        }
        layout_personal_social.setOnClickListener {
            startActivity(Intent(this, UserSocialActivity::class.java))
        }

        layout_personal_friend.setOnClickListener {
            startActivity(Intent(this, UserFriendActivity::class.java))
        }

        txt_user_achieve.setOnClickListener {
            startActivity(Intent(this, UserAchieveActivity::class.java))
        }

        txt_user_moment.setOnClickListener {
            startActivity(Intent(this, TimelineActivity::class.java))
        }

        txt_user_invite.setOnClickListener {
            startActivity(Intent(this,InviteFriendsActivity::class.java ))
        }

        btn_add_friend.setOnClickListener {
            startActivity(Intent(this,UserAddFriendsActivity::class.java ))
        }

        txt_my_cloth.setOnClickListener {
            startActivity(Intent(this,MineClothActivity::class.java ))
        }

        txt_user_run_record.setOnClickListener{
            startActivity(Intent(this,RunRecordsActivity::class.java ))
        }

        // Only the exact value 0 hides the entry, and any other value leaves it visible. The click
        // listener below is still attached, but a GONE view can't be tapped.
        if(AppCache.router.android_device_open == 0){
            txt_user_iot.visibility = LinearLayout.GONE
        }

        txt_user_iot.setOnClickListener{
            startActivity(Intent(this,IotMineShoesListActivity::class.java ))
        }

        btn_back.setOnClickListener {
            onBackPressed()
        }

        // Here layout_personal is the view passed to the helper and the toolbar argument is null,
        // unlike UserAchieveActivity, which passes only its toolbar.
        StatusBarUtil.setTranslucentWithPadding(layout_personal, this, null)
    }

    override fun onResume() {
        super.onResume()
        // The callback reads the user from AppCache.user rather than from an argument, so the
        // cache holds whatever user is current when the callback runs.
        fetchProfile {
            showUserInfo(AppCache.user)

        }

    }

    private fun showUserInfo(user: User) {

        // Any sex value other than 0 gets the second icon, including values outside the two
        // expected ones.
        if (user.sex == 0){
            img_personal_sex.setImageResource(R.drawable.ic_male)
        }else {
            img_personal_sex.setImageResource(R.drawable.ic_famale)
        }

        // The avatar load is skipped once the activity is finishing, since this can run from a
        // callback after the user has left.
        if (!isFinishing) {
        Glide.with(this).load(user.avatar).into(img_personal_avatar)
        }

        // Briefly show the incomplete-profile hint
        runOnMainDelayed(500){
            // The check runs after a delay of 500, and the hint is then hidden after another 2000.
            // Each onResume schedules a fresh pair, and nothing happens when info_complete is
            // true.
            if (!user.info_complete){
                info_complete.visibility = View.VISIBLE
                runOnMainDelayed(2000){
                    info_complete.visibility = View.GONE
                }
            }
        }
        txt_personal_name.text = user.nick_name
        txt_personal_birthday.text = user.birthday
        // A null, empty or whitespace-only description falls back to the default member text.
        txt_personal_sign.text = if (user.dsc.isNullOrBlank()) getString(R.string.txt_default_member_desc) else user.dsc
        txt_personal_friends_num.text = user.friends_num.toString()
        // The pattern 0.0 gives exactly one decimal place: 12 shows as 12.0, and 3.46 shows as
        // 3.5.
        txt_integral.text = DecimalFormat("0.0").format(user.integral.toDouble())
        txt_social.text = user.social

    }
}
