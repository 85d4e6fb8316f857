/*
 * Shows one running team's profile (name, city, description, score, member count, rank, average
 * mileage, up to three member avatars) and marks its position on a non-interactive AMap view. The
 * screen fetches either the signed-in user's own team, when the "id" extra is "-1", or a team by
 * id, and fills the same views through applyMemberDetails or applyTeamDetails. The "need" extra
 * changes which join button is used and whether reporting and editing are offered. A join request
 * saves the returned chat id, refreshes the profile and restarts MainActivity. Returning from
 * TeamEditActivity with RESULT_OK reloads the team.
 */
package com.alrevo.run.team

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.CardView
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.amap.api.maps2d.AMap
import com.amap.api.maps2d.CameraUpdateFactory
import com.amap.api.maps2d.MapView
import com.amap.api.maps2d.model.BitmapDescriptorFactory
import com.amap.api.maps2d.model.CircleOptions
import com.amap.api.maps2d.model.LatLng
import com.amap.api.maps2d.model.MarkerOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.alrevo.run.MainActivity
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.base.dialog.AlertDialogBuilder
import com.alrevo.run.util.CircleTransform
import com.alrevo.run.util.Logger
import com.alrevo.run.util.UserSession
import com.alrevo.run.manager.ReportActivity
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.widget.CircleImageView
import com.alrevo.run.widget.EmojiTextVew
import java.text.DecimalFormat
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeamDetailsActivity : BaseActivity() {

    /**
     * Taken from the "need" extra, defaulting to true; when false the report entry is disabled,
     * editing is never offered and the large join button is used instead of the header one.
     */
    private var needFlag = false
    private val tag: String = javaClass.simpleName
    /**
     * Either "-1", which selects the current user's own team, or a team id; it stays empty if the
     * extra is missing.
     */
    private var teamId = ""
    /**
     * Formats the average mileage with exactly two decimals, e.g. 3.456 becomes "3.46" and 5.0
     * becomes "5.00".
     */
    private val mileageFormat = DecimalFormat("0.00") //保留两位小数点

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        needFlag = intent.getBooleanExtra("need", true)
        val id = intent.getStringExtra("id")
        // An empty id still lets setup continue after the error is shown, so teamId stays empty
        // and loadTeamById is called with it.
        if (id.isNullOrEmpty()) {
            showError("队伍信息错误") { onBackPressed() }
        } else {
            teamId = id
        }
        setContentView(R.layout.activity_team_details)
        initViews()
        findViewById<LinearLayout>(R.id.layout_report).setOnClickListener {
            startActivity(Intent(this, ReportActivity::class.java))
        }

        findViewById<ImageButton>(R.id.btn_back).setOnClickListener { onBackPressed() }

        // The report click is replaced by an empty listener so taps on the report row do nothing.
        if (!needFlag) {
            setJoinTeamCheck(false)
            setAutoRedirect(false)
            findViewById<ImageView>(R.id.report_tag).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout_report).setOnClickListener {

            }
        }

        // "-1" asks the user service for the caller's own team; any other value asks the team
        // service for that id.
        if (teamId == "-1")
            loadTeamDetails()
        else
            loadTeamById()

        findViewById<Button>(R.id.btn_team_details_join).setOnClickListener { showJoinDialog() }
        findViewById<ImageButton>(R.id.btn_add_team).setOnClickListener { showJoinDialog() }

        // MapView must receive the activity's lifecycle calls, starting here with the saved state
        // and then in onResume, onPause and onDestroy. The load above only enqueues its request,
        // so the map is created before a response reaches showMapLocation.
        findViewById<MapView>(R.id.map_team_details).onCreate(savedInstanceState)
        findViewById<MapView>(R.id.map_team_details).map.uiSettings.setZoomControlsEnabled(false)
        findViewById<MapView>(R.id.map_team_details).map.uiSettings.setScaleControlsEnabled(false)
        findViewById<MapView>(R.id.map_team_details).map.uiSettings.setZoomControlsEnabled(false)
        findViewById<MapView>(R.id.map_team_details).map.uiSettings.setMyLocationButtonEnabled(false)
        // With all gestures off the map is a static picture centred by showMapLocation.
        findViewById<MapView>(R.id.map_team_details).map.uiSettings.setAllGesturesEnabled(false)
    }

    override fun onPause() {
        super.onPause()
        findViewById<MapView>(R.id.map_team_details).onPause()
    }


    override fun onDestroy() {
        super.onDestroy()
        findViewById<MapView>(R.id.map_team_details).onDestroy()
    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.map_team_details).onResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 7 matches startActivityForResult in onSettingClicked; only a RESULT_OK from
        // the edit screen triggers a reload, using the same branch as onCreate.
        if (requestCode == 7) {
            if (resultCode == Activity.RESULT_OK) {
                if (teamId == "-1")
                    loadTeamDetails()
                else
                    loadTeamById()
            }
        }
    }

    /**
     * 队伍-- 我的队伍详情
     */
    private fun loadTeamDetails() {

        // The progress indicator is cleared on every path: failure, a successful response and an
        // unsuccessful one.
        showProgress(true)

        apiClient.userService().team().enqueue(object : Callback<Resp<Team.Details>> {
            override fun onFailure(call: Call<Resp<Team.Details>>, t: Throwable) {
                showProgress(false)
                showMessage(getString(R.string.txt_api_error))
                Logger.error(t, tag)
            }

            override fun onResponse(call: Call<Resp<Team.Details>>, response: Response<Resp<Team.Details>>) {
                if (response.isSuccessful) {
                    // Both the body and its data are asserted non-null, so a successful response
                    // without data throws here.
                    val team = response.body()!!.data!!
                    applyMemberDetails(team)
                    showProgress(false)
                } else {
                    showProgress(false)
                    showError(response)
                }
            }
        })
    }

    /**
     * Fills the screen for the user's own team: search is shown, both join buttons are hidden, and
     * the members row opens MembersActivity for this team.
     */
    private fun applyMemberDetails(team: Team.Details) {

        findViewById<LinearLayout>(R.id.layout_team_details_members).visibility = View.VISIBLE

        showMapLocation(team.lon,team.lat,team.avatar)

        val user = currentUser()

        // 权限不低于 1 且属于该队伍的用户才能编辑队伍
        val canEditTeam: Boolean = user != null &&
                user.role >= 1 &&
                !user.team_info.id.isNullOrEmpty() && user.team_info.id == team.id
        val viewMode: Int = if (canEditTeam) View.VISIBLE else View.GONE
        findViewById<ImageButton>(R.id.btn_setting_team).visibility = viewMode
        findViewById<ImageButton>(R.id.btn_setting_team).setOnClickListener { onSettingClicked(team) }
        findViewById<ImageButton>(R.id.btn_search_team).visibility = View.VISIBLE
        findViewById<ImageButton>(R.id.btn_search_team).setOnClickListener {
            startActivity(Intent(baseContext, SearchTeamActivity::class.java))
        }
        findViewById<Button>(R.id.btn_team_details_join).visibility = View.GONE
        findViewById<ImageButton>(R.id.btn_add_team).visibility = View.GONE

        val memberAvatarImgs = arrayOf(
                findViewById<CircleImageView>(R.id.img_team_details_member_avatar1),
                findViewById<CircleImageView>(R.id.img_team_details_member_avatar2),
                findViewById<CircleImageView>(R.id.img_team_details_member_avatar3)
        )

        val memberAvatarLayouts = arrayOf(
                findViewById<CardView>(R.id.layout_team_details_member_avatar1),
                findViewById<CardView>(R.id.layout_team_details_member_avatar2),
                findViewById<CardView>(R.id.layout_team_details_member_avatar3)
        )

        // Glide loads are skipped once the activity is finishing.
        if (!isFinishing) {
            Glide.with(this)
                    .load(team.avatar)
                    .into(findViewById<CircleImageView>(R.id.img_team_details_logo))
        }
        findViewById<EmojiTextVew>(R.id.txt_team_details_name).setValue(team.name)
        findViewById<TextView>(R.id.txt_team_details_city).text = "${team.city}${team.district}"
        findViewById<TextView>(R.id.txt_team_details_desc).text = team.dsc
        findViewById<TextView>(R.id.txt_team_details_synthetical_value).text = team.synthetical_value.toString()
        findViewById<TextView>(R.id.txt_team_details_member_num).text = team.member_num.toString()
        // A rank of 0 is shown as "暂无" rather than as the number.
        val team_rank: String = if (team.rank == 0)
            "暂无"
        else
            team.rank.toString()
        findViewById<TextView>(R.id.txt_team_details_rank).text = team_rank

        val avg_mileage: String = mileageFormat.format(team.avg_mileage)
        findViewById<TextView>(R.id.txt_team_details_total_mileage).text = avg_mileage

        // Member avatars fill the three fixed slots in order, so member_avatars must hold at most
        // three entries; slots beyond its size keep their layout visibility.
        for (i in 0 until team.member_avatars.size) {
            memberAvatarImgs[i].visibility = View.VISIBLE
            memberAvatarLayouts[i].visibility = View.VISIBLE
            if (!isFinishing) Glide.with(this)
                    .load(team.member_avatars[i])
                    .into(memberAvatarImgs[i])
        }

        findViewById<LinearLayout>(R.id.layout_team_details_members).setOnClickListener { view ->
            startActivity(Intent(baseContext, MembersActivity::class.java)
                    .putExtra("id", team.id))
        }

    }

    private fun loadTeamById(){
        showProgress(true)
        // Same handling as loadTeamDetails, but the result goes to applyTeamDetails, which also
        // decides join and report visibility.
        apiClient.teamService().id(teamId)
                .enqueue(object : Callback<Resp<Team.Details>> {
                    override fun onFailure(call: Call<Resp<Team.Details>>?, t: Throwable) {
                        showProgress(false)
                        Logger.error(t,tag)
                        showMessage(getString(R.string.txt_api_error))
                    }

                    override fun onResponse(call: Call<Resp<Team.Details>>?, response: Response<Resp<Team.Details>>) {
                        if (response.isSuccessful){
                            val team = response.body()!!.data!!
                            applyTeamDetails(team)
                            showProgress(false)
                        } else {
                            showProgress(false)
                            showError(response)
                        }
                    }

                })
    }
    /**
     * The whole Details object is passed to the edit screen as a Serializable extra under
     * "detail"; the result comes back through onActivityResult with code 7.
     */
    fun onSettingClicked(team: Team.Details) {

        val intent = Intent(this, TeamEditActivity::class.java)
        val bundle = Bundle()
        bundle.putSerializable("detail", team)
        intent.putExtras(bundle)
        // Request code 7 must match the check in onActivityResult or the reload after editing will
        // not happen.
        startActivityForResult(intent, 7)
    }

    private fun showJoinDialog() {
        // Only the positive button starts the request; the negative button does nothing.
        AlertDialogBuilder(this)
                .setMessage("确认加入到跑队?")
                .setNegativeButton("取消", {})
                .setPositiveButton("确定", { joinTeam() })
                .show()
    }

    //加入队伍
    private fun joinTeam() {
        showProgress(true)
        // The team id is read again from the intent extra rather than from teamId.
        apiClient.teamService().join(intent.getStringExtra("id"))
                .enqueue(object : Callback<Team.Join> {
                    override fun onFailure(call: Call<Team.Join>, t: Throwable) {
                        showProgress(false)
                        Logger.error(t, tag)
                    }

                    override fun onResponse(call: Call<Team.Join>, response: Response<Team.Join>) {
                        // Progress is hidden before the response is inspected; a failure only logs
                        // and shows no message.
                        showProgress(false)
                        if (response.isSuccessful) {
                            // The chat id is required in a successful body; it is saved before the
                            // profile is fetched so the new team's chat is known when MainActivity
                            // starts.
                            val chatId = response.body()!!.chat_id!!
                            UserSession.keys.saveChatId(chatId)
                            // MainActivity is started with "join_new_team" only after fetchProfile
                            // completes, and this screen then finishes.
                            fetchProfile {
                                startActivity(Intent(baseContext, MainActivity::class.java)
                                        .putExtra("join_new_team", true))
                                finish()
                            }
                        } else {
                            showError(response)
                        }
                    }
                })
    }


    /**
     * Fills the screen for a team opened by id; it needs a signed-in user because currentUser() is
     * asserted non-null.
     */
    private fun applyTeamDetails(team: Team.Details) {

        findViewById<ImageButton>(R.id.btn_search_team).visibility = View.GONE
        findViewById<LinearLayout>(R.id.layout_team_details_members).visibility = View.VISIBLE

        Logger.info("show team details > user:${currentUser()!!.team_info.id} team:$teamId",tag)

        // Reporting is only offered for the user's own team; for any other team the report tag is
        // hidden and the row ignores taps.
        if (currentUser()!!.team_info.id != teamId){
            findViewById<ImageView>(R.id.report_tag).visibility = View.GONE
            findViewById<LinearLayout>(R.id.layout_report).setOnClickListener {

            }
        }

        showMapLocation(team.lon,team.lat,team.avatar)

        val user = currentUser()
        // 权限不低于 1 且属于该队伍的用户才能编辑队伍
        val can_edit_team: Boolean = needFlag && user != null && user.role >= 1 &&
                !user.team_info.id.isNullOrEmpty() && user.team_info.id == teamId
        val view_mode: Int = if (can_edit_team) View.VISIBLE else View.GONE
        findViewById<ImageButton>(R.id.btn_setting_team).visibility = view_mode
        findViewById<ImageButton>(R.id.btn_setting_team).setOnClickListener { onSettingClicked(team) }

        // True when teamId is non-empty and equals the user's non-empty team id.
        val is_mine_team: Boolean = (!teamId.isEmpty() && user != null &&
                !user.team_info.id.isNullOrEmpty() && user.team_info.id == teamId)


        // Joining is offered only to a user who is not in this team and whose role is below 1; a
        // null user is offered it.
        val join_mode = if (is_mine_team || (user != null && user.role >= 1)) View.GONE else View.VISIBLE

        // needFlag picks the control: false shows the large join button, true shows the header add
        // button; the other keeps its layout visibility.
        if (!needFlag) {

            findViewById<Button>(R.id.btn_team_details_join).visibility = join_mode

        } else {

            findViewById<ImageButton>(R.id.btn_add_team).visibility = join_mode

        }

        // The tap hint is always hidden here.
        findViewById<ImageView>(R.id.iv_team_detail_click_tag).visibility = View.GONE

        // 该队伍不显示加入按钮
        if (team.team_uuid.isNotEmpty() && team.team_uuid == "0309d2b8ef3d4e98a152b7bdc9741b1d") {

            findViewById<Button>(R.id.btn_team_details_join).visibility = View.GONE
            findViewById<ImageButton>(R.id.btn_add_team).visibility = View.GONE

        }

        val memberAvatarImgs = arrayOf(
                findViewById<CircleImageView>(R.id.img_team_details_member_avatar1),
                findViewById<CircleImageView>(R.id.img_team_details_member_avatar2),
                findViewById<CircleImageView>(R.id.img_team_details_member_avatar3)
        )

        val memberAvatarLayouts = arrayOf(
                findViewById<CardView>(R.id.layout_team_details_member_avatar1),
                findViewById<CardView>(R.id.layout_team_details_member_avatar2),
                findViewById<CardView>(R.id.layout_team_details_member_avatar3)
        )
        if (!isFinishing) {
            Glide.with(this)
                    .load(team.avatar)
                    .into(findViewById<CircleImageView>(R.id.img_team_details_logo))
        }
        findViewById<TextView>(R.id.txt_team_details_city).text = "${team.city}${team.district}"
        findViewById<EmojiTextVew>(R.id.txt_team_details_name).setValue(team.name)

        val avg_mileage: String = mileageFormat.format(team.avg_mileage)
        findViewById<TextView>(R.id.txt_team_details_total_mileage).text = avg_mileage
        findViewById<TextView>(R.id.txt_team_details_desc).text = team.dsc
        findViewById<TextView>(R.id.txt_team_details_synthetical_value).text = team.synthetical_value.toString()
        findViewById<TextView>(R.id.txt_team_details_member_num).text = team.member_num.toString()
        val team_rank = if (team.rank == 0)
            "暂无"
        else
            team.rank.toString()
        findViewById<TextView>(R.id.txt_team_details_rank).text = team_rank

        // As in applyMemberDetails, avatars fill at most three slots; no click listener is set on
        // the members row here.
        for (i in 0 until team.member_avatars.size) {
            memberAvatarImgs[i].visibility = View.VISIBLE
            memberAvatarLayouts[i].visibility = View.VISIBLE
            if (!isFinishing) Glide.with(this)
                    .load(team.member_avatars[i])
                    .into(memberAvatarImgs[i])
        }

    }

    /**
     * Takes longitude before latitude, while LatLng takes latitude first, so the arguments are
     * swapped when building the point.
     */
    private fun showMapLocation(cur_logitude: Double, cur_latitude: Double, path: String) {
        val aMap = findViewById<MapView>(R.id.map_team_details).map
        val cur_Latlng = LatLng(cur_latitude, cur_logitude)
        // Clearing first removes the previous circle and marker, so a reload after editing draws
        // only the current position.
        aMap.clear()
        aMap.addCircle(CircleOptions()
                .radius(circleRadius)
                .fillColor(Color.parseColor("#99f7e71b"))
                .strokeColor(Color.parseColor("#99f7e71b"))
                .center(cur_Latlng)
                .strokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics)))
        // The logo is fetched asynchronously as a 50 by 50 circular bitmap; the marker is added
        // only when it arrives, while the circle and camera move happen right away.
        if (!isFinishing) Glide.with(this)
                .load(path)
                .asBitmap()
                .override(50,50)
                .transform(CircleTransform(this))
                .into(MapBitmapTarget(aMap, cur_Latlng))
        // Zoom 16.55 keeps the circle and its surroundings in view since the user cannot zoom.
        aMap.moveCamera(CameraUpdateFactory
                .newLatLngZoom(cur_Latlng, 16.55f))
    }

    /**
     * Glide target that turns the loaded bitmap into a map marker at the given point.
     */
    private class MapBitmapTarget(
            private val map: AMap,
            private val latLng: LatLng) : SimpleTarget<Bitmap>() {

        override fun onResourceReady(resource: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>?) {
            // Anchor 0.5, 0.5 centres the icon on the point, so it sits in the middle of the
            // circle.
            map.addMarker(MarkerOptions()
                    .position(latLng)
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory
                            .fromBitmap(resource)))
        }
    }
}
