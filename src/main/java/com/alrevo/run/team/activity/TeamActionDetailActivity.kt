/*
 * Shows one team activity's details. It reads the team and activity id from the launching intent
 * and hides the status button unless the current user belongs to that team. It then fetches the
 * activity from the team API and fills in the title, address, up to three cover thumbnails and the
 * description. The fetched detail is kept in actionDetail and isApplied, which the status button
 * and the overflow popup read. Editing returns through request code 905, which reloads the detail
 * and makes back navigation report RESULT_OK to the caller.
 */
package com.alrevo.run.team.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.model.TeamActionDetail
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.widget.MessageDialog

import kotlinx.android.synthetic.main.activity_team_action_detail.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeamActionDetailActivity : BaseActivity(), View.OnClickListener {
    private val tag = javaClass.simpleName
    private var toolbar: Toolbar? = null
    private lateinit var teamDetail: Team.Details
    private var actionId: Int = 0
    private lateinit var actionDetail: TeamActionDetail
    private var actionType = 2
    private var isApplied = false
    private var moreMenu: PopupWindow? = null
    private var dialogBuilder: MessageDialog.Builder? = null
    private var dialog: MessageDialog? = null
    private var actionUpdated = false
    private var actionDeleted = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_action_detail)
        // A missing or wrongly typed-absent extra yields null here and takes the early return
        // below, so teamDetail is never read uninitialized after this point.
        val detail = intent.getSerializableExtra("detail") as Team.Details?
        if (detail == null || detail.id.isNullOrEmpty()) {
            showToast("跑队信息错误") { setResult(Activity.RESULT_CANCELED);onBackPressed() }
            return
        }
        // -1 is the default when the "action_detail" extra is absent; the toast callback then sets
        // RESULT_CANCELED and goes back.
        val passedActionId = intent.getIntExtra("action_detail", -1)
        if (passedActionId == -1) {
            showToast("跑队活动信息错误") { setResult(Activity.RESULT_CANCELED);onBackPressed() }
        }
        teamDetail = detail!!
        actionId = passedActionId
        // When absent this defaults to 2. In this class, 1 enables the sign-up button and any
        // other value shows the closed state; 2 also hides the edit entry in the popup.
        actionType = intent.getIntExtra("action_type", 2)
        val user = PreferenceManager.user
        // The status button stays visible only for a member of this very team: for example, a user
        // whose team_info.id is "a" viewing team "b" hits the branch below and the button is
        // hidden too.
        if (user.need_team == true || user.team_info == null || TextUtils.isEmpty(user.team_info!!.id)) {
            activity_team_action_status.visibility = View.GONE
        } else {
            val id = user.team_info!!.id
            if (id != teamDetail.id) {
                activity_team_action_status.visibility = View.GONE
            }
        }
        initToolbar()
        loadActionDetail()

    }

    /**
     * Called only from loadActionDetail with non-null data, so the safe calls here never actually
     * see null.
     */
    private fun renderDetail(detail: TeamActionDetail?) {
        fragment_publish_action_name.text = detail?.title
        fragment_publish_action_position.text = detail?.address

        val teamPhotos = detail?.team_photos
        if (teamPhotos != null && teamPhotos.isNotEmpty()) {
            val max = teamPhotos.size
            // Only indices 0 to 2 have a case, so with five photos the first three are shown and
            // the rest ignored; cover views without a photo are not touched.
            for (i in 0 until max) {
                when (i) {
                    0 -> {
                        // The response can arrive after the user leaves, so loading is skipped
                        // once the activity is finishing.
                        if (!this.isFinishing) {
                            fragment_publish_action_cover1.visibility = View.VISIBLE
                            Glide.with(this)
                                    .load(teamPhotos[i].thumbnail)
                                    .into(fragment_publish_action_cover1)
                        }
                    }
                    1 -> {
                        if (!this.isFinishing) {
                            fragment_publish_action_cover2.visibility = View.VISIBLE
                            Glide.with(this)
                                    .load(teamPhotos[i].thumbnail)
                                    .into(fragment_publish_action_cover2)
                        }
                    }
                    2 -> {
                        if (!this.isFinishing) {
                            fragment_publish_action_cover3.visibility = View.VISIBLE
                            Glide.with(this)
                                    .load(teamPhotos[i].thumbnail)
                                    .into(fragment_publish_action_cover3)
                        }
                    }
                }
            }
        }

        fragment_publish_action_content.text = detail?.des
        // The click listener is only attached for type 1, so in the closed state tapping the
        // button does nothing.
        if (actionType == 1) {
            // Throws if is_apply is null; the same value is also forced non-null into isApplied
            // after rendering.
            if (detail!!.is_apply!!) {
                activity_team_action_status.text = "取消报名"
                activity_team_action_status.setBackgroundColor(Color.parseColor("#F5A623"))
                activity_team_action_status.setOnClickListener(this)
            } else {
                activity_team_action_status.text = "立即参加活动"
                activity_team_action_status.setBackgroundResource(R.drawable.bg_notice_edit)
                activity_team_action_status.setOnClickListener(this)
            }
        } else {
            activity_team_action_status.text = "活动已截止"
            activity_team_action_status.setBackgroundColor(Color.parseColor("#494949"))
        }
    }


    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.activity_team_action_status -> {
                // isApplied is set from the loaded detail, so it decides between cancelling and
                // joining.
                if (isApplied) {
                    cancelSignUp()
                } else {
                    signUp()
                }
            }
        }
    }

    private fun initToolbar() {
        // The base setup runs first; the lines below then restyle its title and toolbar.
        super.setupToolbar()
        val textTitle = findViewById<TextView>(R.id.toolbar_title)
        textTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        val paint = textTitle.getPaint()
        paint.setFakeBoldText(false)
        toolbar = findViewById(R.id.toolbar)
        toolbar!!.setBackgroundColor(resources.getColor(R.color.bg_main_v2))
        toolbar!!.setNavigationIcon(R.drawable.navbar_return)
        StatusBarUtil.setTranslucentWithPadding(null, this, toolbar)
        StatusBarUtil.setLightStatusBarMode(this)
        setTitleText("跑队活动")
    }

    override fun onStart() {
        super.onStart()
    }


    override fun onStop() {
        super.onStop()
    }

    /**
     * Either flag turns the result into RESULT_OK so the caller can refresh; otherwise the result
     * stays whatever was set earlier.
     */
    override fun onBackPressed() {
        if (actionUpdated) {
            setResult(Activity.RESULT_OK)
        }
        if (actionDeleted) {
            setResult(Activity.RESULT_OK)
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.hasmore, menu)
        // Posting defers the lookup until the inflated menu item view exists; the long-click
        // listener returns false, so the long click is not consumed.
        Handler().post {
            this@TeamActionDetailActivity.findViewById<View>(R.id.has_more)
                    ?.setOnLongClickListener { false }
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return if (item.itemId == R.id.has_more) {
            showMoreMenu()
            true
        } else {
            super.onOptionsItemSelected(item)
        }

    }

    /**
     * The popup is built once and reused, so the role and actionType checks below apply only on
     * first build; both are fixed after onCreate.
     */
    private fun showMoreMenu() {
        if (moreMenu != null) {
            moreMenu?.showAsDropDown(this@TeamActionDetailActivity.findViewById<View>(R.id.has_more))
            return
        }
        val moreMenuView = View.inflate(this@TeamActionDetailActivity, R.layout.dialog_team_action_details_menu, null)
        // Passing true makes the popup focusable, so it takes key events and can be dismissed with
        // back.
        moreMenu = PopupWindow(moreMenuView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        moreMenu!!.isFocusable = true
        moreMenu!!.setBackgroundDrawable(BitmapDrawable())//如果为空表示可以在popwindow以外的地方进行点击
        moreMenu!!.isOutsideTouchable = true


        moreMenu!!.showAsDropDown(this@TeamActionDetailActivity.findViewById<View>(R.id.has_more))
        moreMenuView.findViewById<View>(R.id.dialog_team_action_details_people).setOnClickListener {
            val intent = Intent(this, TeamEventMembersActivity::class.java)
            // actionDetail is assigned only after a successful load. Tapping before then does
            // nothing.
            if (!::actionDetail.isInitialized) return@setOnClickListener
            intent.putExtra("team_id", actionDetail.team_id)
            intent.putExtra("team_action_id", actionDetail.team_activity_id)
            intent.putExtra("detail", teamDetail)
            startActivity(intent)
            moreMenu?.dismiss()
        }
        // Only roles 1 and 5 keep the edit and delete entries with their dividers; every other
        // role loses all four.
        if (teamDetail.role != 1 && teamDetail.role != 5) {
            moreMenuView.findViewById<View>(R.id.dialog_team_action_details_divider1).visibility = View.GONE
            moreMenuView.findViewById<View>(R.id.dialog_team_action_details_divider2).visibility = View.GONE
            moreMenuView.findViewById<View>(R.id.dialog_team_action_details_edit).visibility = View.GONE
            moreMenuView.findViewById<View>(R.id.dialog_team_action_details_delete).visibility = View.GONE
        }
        // Even for roles 1 and 5, type 2 hides editing but keeps delete.
        if (actionType == 2) {
            moreMenuView.findViewById<View>(R.id.dialog_team_action_details_edit).visibility = View.GONE
            moreMenuView.findViewById<View>(R.id.dialog_team_action_details_divider2).visibility = View.GONE
        }
        moreMenuView.findViewById<View>(R.id.dialog_team_action_details_edit).setOnClickListener {
            if (!::actionDetail.isInitialized) return@setOnClickListener
            val intent = Intent(this@TeamActionDetailActivity, EditTeamActionActivity::class.java)
            intent.putExtra("detail", teamDetail)
            intent.putExtra("action_detail", actionDetail)
            // 905 is matched in onActivityResult, which reloads the detail when editing succeeds.
            startActivityForResult(intent, 905)

            moreMenu?.dismiss()
        }
        moreMenuView.findViewById<View>(R.id.dialog_team_action_details_delete).setOnClickListener {
            moreMenu?.dismiss()
            // The "取消" label goes in the positive slot with a plain dismiss, and "确定删除" in the
            // negative slot, which deletes and then dismisses.
            showTwoButtonDialog("您是否确定删除该活动内容？", "取消",
                    "确定删除", View.OnClickListener { v -> dialog!!.dismiss() }, View.OnClickListener { v ->
                deleteAction()
                dialog!!.dismiss()
            })
        }
    }

    /**
     * Each call builds a new builder and dialog and overwrites both fields; the button listeners
     * read the dialog field, so they dismiss the latest dialog.
     */
    private fun showTwoButtonDialog(message: String, positiveButton: String, negativeButton: String, okListener: View.OnClickListener, cancelListener: View.OnClickListener) {
        dialogBuilder = MessageDialog.Builder(this)
        dialog = dialogBuilder!!.setMessage(message).setPositiveButton(positiveButton,
                okListener).setNegativeButton(negativeButton, cancelListener).buildTwoButtonDialog()
        // Back and outside touches are disabled, so only the two buttons close it.
        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.setCancelable(false)
        dialog!!.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and non-OK results are ignored, leaving the shown detail as it was.
        if (requestCode == 905) {
            if (resultCode == Activity.RESULT_OK) {
                actionUpdated = true
                loadActionDetail()
            }
        }
    }

    private fun loadActionDetail() {
        // Retrofit on Android delivers these callbacks on the main thread, so views are updated
        // directly.
        api.teamApi().getActionDetail(actionId).enqueue(object : Callback<Resp<TeamActionDetail>> {
            override fun onFailure(call: Call<Resp<TeamActionDetail>>?, t: Throwable?) {
                // On network failure the activity closes once the toast's callback runs.
                showToast(getString(R.string.txt_api_error)) { finish() }
            }

            override fun onResponse(call: Call<Resp<TeamActionDetail>>?, response: Response<Resp<TeamActionDetail>>?) {
                if (response != null && response.isSuccessful && response.body() != null) {
                    // Success needs both code 1 and non-null data; any other code falls to the
                    // error branch.
                    if (response.body()!!.code == 1 && response.body()!!.data != null) {
                        // If the activity is finishing, the data is dropped and actionDetail stays
                        // uninitialized, which the popup listeners check for.
                        if (!this@TeamActionDetailActivity.isFinishing) {
                            renderDetail(response.body()?.data)
                            // Rendering comes first and storing second; after an edit, the reload
                            // replaces both actionDetail and isApplied.
                            actionDetail = response.body()?.data!!
                            isApplied = actionDetail.is_apply!!
                        }
                    } else {
                        // Closing is delayed by one second so the feedback from handleApiError can
                        // be seen before the screen goes.
                        Handler().postDelayed({
                            if (!this@TeamActionDetailActivity.isFinishing) {
                                finish()
                            }
                        }, 1000)
                        handleApiError(response.body())
                    }
                } else {
                    // A non-2xx status, a null response or an empty body all end here and close
                    // the screen.
                    showToast(getString(R.string.txt_api_error)) { finish() }
                }
            }
        })
    }

    private fun deleteAction() {

    }

    private fun signUp() {

    }

    private fun cancelSignUp() {

    }
}
