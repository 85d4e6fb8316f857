/*
 * Lets a user enter an eight-character invite code, binds it through the friend service, and then
 * moves on to a team screen. onCreate wires the buttons and a text watcher that enables the
 * confirm button only at exactly eight characters. It also reads the stored user's invite_info
 * and, when no invite prompt is needed, leaves at once for TeamInfoActivity or JoinTeamActivity.
 * bindInviteCode's callback picks between TeamInfoActivity, JoinTeamActivity directly, or a dialog
 * that leads to JoinTeamActivity; each of these navigation paths finishes this activity.
 */
package com.alrevo.run.user

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.base.dialog.CommonAlertDialog
import com.alrevo.run.model.Resp
import com.alrevo.run.team.JoinTeamActivity
import com.alrevo.run.team.activity.TeamInfoActivity
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StatusBarUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserInviteCodeActivity : BaseActivity() {
    /**
     * Does nothing on click; it is put on the confirm button while the code is invalid, replacing
     * the bind listener attached while it was valid.
     */
    private object EmptyClickListener : View.OnClickListener {
        override fun onClick(view: View) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_invite_code)
        setJoinTeamCheck(false)
        setAutoRedirect(false)
        setSignInRequired(false)

        // Skipping the code goes straight to JoinTeamActivity without any bind request.
        findViewById<Button>(R.id.btn_no_invite_code).setOnClickListener {
            openJoinTeam()
        }
        // Routes through the overridden onBackPressed below, so the session is cleared before
        // leaving.
        findViewById<ImageButton>(R.id.btn_back).setOnClickListener { onBackPressed() }
        findViewById<EditText>(R.id.et_invite_code).addTextChangedListener(
            object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                }

                // Reads the field's whole text rather than the s argument, and on each edit sets
                // enabled state, click listener and background together: 7 characters leave the
                // button disabled on bg_invite_normal, 8 make it enabled and orange with
                // bindInviteCode attached, and a 9th disables it again.
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    if (!isValidCode(findViewById<EditText>(R.id.et_invite_code).text.toString())) {
                        findViewById<Button>(R.id.btn_yes_invite_code).isEnabled = false
                        findViewById<Button>(R.id.btn_yes_invite_code).setOnClickListener(
                            EmptyClickListener
                        )
                        findViewById<Button>(R.id.btn_yes_invite_code)
                            .setBackgroundResource(R.drawable.bg_invite_normal)
                    } else {
                        findViewById<Button>(R.id.btn_yes_invite_code).isEnabled = true
                        findViewById<Button>(R.id.btn_yes_invite_code)
                            .setOnClickListener { bindInviteCode() }
                        findViewById<Button>(R.id.btn_yes_invite_code)
                            .setBackgroundResource(R.drawable.btn_bright_orange)
                    }
                }

                override fun afterTextChanged(s: Editable?) {
                }
            }
        )

        // When the stored user needs no invite prompt, this screen is skipped: need_join_team
        // opens TeamInfoActivity for the stored team_id with go_main set, otherwise
        // JoinTeamActivity opens; both call finish, yet onCreate still runs to the status bar
        // setup.
        if (!PreferenceManager.getUser().invite_info.need_show_invite) {
            if (PreferenceManager.getUser().invite_info.need_join_team) {
                // 需要 need_join_team 且 不需要show_invite
                val intent = Intent(this, TeamInfoActivity::class.java).apply {
                    putExtra("team_id", PreferenceManager.getUser().invite_info.team_id)
                    putExtra("go_main", true)
                }
                startActivity(intent)
                finish()
            } else {
                openJoinTeam()
            }
        }
        // Reached even when the branch above has already started another screen and finished this
        // one.
        StatusBarUtil.setTranslucentWithPadding(findViewById<FrameLayout>(R.id.bg_top), this, null)
    }

    /**
     * Sends the field's current text as the code; this is only wired to the button while that text
     * is eight characters long.
     */
    fun bindInviteCode() {
        api.friendService().inviteBind(findViewById<EditText>(R.id.et_invite_code).text.toString()).enqueue(
            object : Callback<Resp<Resp.InviteBind>> {
                override fun onFailure(call: Call<Resp<Resp.InviteBind>>, t: Throwable) {
                    showProgress(false)
                    showToast(getString(R.string.txt_api_error))
                }

                override fun onResponse(call: Call<Resp<Resp.InviteBind>>, response: Response<Resp<Resp.InviteBind>>) {
                    if (response.isSuccessful && response.body()?.code == 1) {
                        val bind = response.body()!!.data!!
                        // The response's need_join_team decides first, and its team_id, not the
                        // stored one, is passed to TeamInfoActivity.
                        if (bind.need_join_team) {
                            val intent = Intent(this@UserInviteCodeActivity, TeamInfoActivity::class.java).apply {
                                putExtra("team_id", bind.team_id)
                                putExtra("go_main", true)
                            }
                            this@UserInviteCodeActivity.startActivity(intent)
                            this@UserInviteCodeActivity.finish()
                        } else {
                            // Otherwise the team_id stored in preferences decides: non-blank goes
                            // straight to JoinTeamActivity, blank shows a dialog with the server
                            // msg, or txt_invite_people_enough when msg is null or empty, and
                            // moves on only when its button is pressed.
                            if (PreferenceManager.getUser().invite_info.team_id.isNotBlank()) {
                                openJoinTeam()
                            } else {
                                CommonAlertDialog(this@UserInviteCodeActivity)
                                    .setContentText(
                                        if (response.body()!!.msg.isNullOrEmpty())
                                            getString(R.string.txt_invite_people_enough)
                                        else
                                            response.body()!!.msg
                                    )
                                    .setPositiveButton("确定") {
                                        openJoinTeam()
                                    }
                                    .show()
                            }
                        }
                    } else if (response.isSuccessful) {
                        // A successful HTTP reply with a code other than 1 goes to handleApiError;
                        // an HTTP failure hides progress first and passes the body, which Retrofit
                        // leaves null for error responses.
                        handleApiError(response.body())
                    } else {
                        showProgress(false)
                        handleApiError(response.body())
                    }
                }
            }
        )
    }

    fun openJoinTeam() {
        val intent = Intent(this, JoinTeamActivity::class.java)
        // With CLEAR_TOP, an existing JoinTeamActivity in the task has the activities above it
        // closed instead of a second copy being stacked.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        startActivity(intent)
        showProgress(false)
        finish()
    }

    private fun isValidCode(code: String): Boolean {
        // Only the length is checked, so any eight characters such as "abcd1234" pass; whether the
        // code is real is left to the server.
        return code.length == 8
    }

    override fun onBackPressed() {
        // Back clears the user session and goes to JoinTeamActivity instead of the default back
        // behaviour.
        clearUserSession()
        openJoinTeam()
    }

}
