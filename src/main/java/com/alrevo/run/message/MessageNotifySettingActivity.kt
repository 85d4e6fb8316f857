/*
 * Shows three notification switches (follow, community and system) set from the locally stored
 * user setting, and records each toggle into an in-memory copy. That copy is written back to local
 * preferences on every stop. On destroy, if any switch was toggled, the three flags are posted to
 * the server as JSON. The save reads the flags back from preferences rather than from the
 * in-memory copy, so it relies on onStop having run before onDestroy. A reply with code 1 and
 * non-null data replaces the stored setting with the server's version.
 */
package com.alrevo.run.message

import android.os.Bundle
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.Resp
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_messgae_setting.*
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MessageNotifySettingActivity : BaseActivity() {
    /**
     * Loaded in bindSettings and mutated by the listeners, so bindSettings must run before
     * setupListeners and before onStop reads it.
     */
    private lateinit var preferenc: Resp.UserSetting
    /**
     * Set by any toggle, even one that returns a switch to its original value, so a save can be
     * sent with unchanged flags.
     */
    private var settingChanged: Boolean = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_messgae_setting)
        StatusBarUtil.setLightStatusBarMode(this)
        setupToolbar()
        bindSettings()
        setupListeners()
    }

    private fun setupListeners() {

        // Maps the checked state to a 1/0 flag. bindSettings sets isChecked before this listener
        // is attached, so the initial binding does not mark the setting as changed.
        sb_follow_notify.setOnCheckedChangeListener { _, checkedId ->
            settingChanged = true
            if (checkedId == true) {
                preferenc.msg_attent = 1
            } else {
                preferenc.msg_attent = 0
            }
        }


        sb_community_notify.setOnCheckedChangeListener { _, checkedId ->
            settingChanged = true
            if (checkedId == true) {
                preferenc.msg_community = 1
            } else {
                preferenc.msg_community = 0
            }
        }

        sb_system_notify.setOnCheckedChangeListener { _, checkedId ->
            settingChanged = true
            if (checkedId == true) {
                preferenc.msg_system = 1
            } else {
                preferenc.msg_system = 0
            }
        }
    }

    private fun bindSettings() {
        preferenc = PreferenceManager.getUserSetting()

        // Only exactly 1 counts as on. Any other stored value, such as 0 or 2, shows the switch
        // off.
        if (preferenc.msg_attent == 1) {
            sb_follow_notify.isChecked = true
        } else {
            sb_follow_notify.isChecked = false
        }

        if (preferenc.msg_community == 1) {
            sb_community_notify.isChecked = true
        } else {
            sb_community_notify.isChecked = false
        }
        if (preferenc.msg_system == 1) {
            sb_system_notify.isChecked = true
        } else {
            sb_system_notify.isChecked = false
        }
    }

    override fun onStop() {
        PreferenceManager.setUserSetting(preferenc)
        super.onStop()
    }

    override fun onDestroy() {
        if (settingChanged)
            // The request is enqueued while the activity is being destroyed. The static callback
            // class holds no reference to the activity.
            saveSettings()
        super.onDestroy()
    }

    private fun saveSettings() {
        // Reads from preferences, which onStop has already updated with the edited copy.
        val setting = PreferenceManager.getUserSetting()
        val publishBody = JSONObject()
        publishBody.put("msg_attent", setting.msg_attent)
        publishBody.put("msg_community", setting.msg_community)
        publishBody.put("msg_system", setting.msg_system)
        val requestBody = RequestBody.create(MediaType.parse("application/json"), publishBody.toString())

        getApi().userService().saveUserSet(requestBody).enqueue(SettingSaveCallback())
    }

    class SettingSaveCallback : Callback<Resp<Resp.UserSetting>> {
        override fun onFailure(call: Call<Resp<Resp.UserSetting>>?, t: Throwable?) {

        }

        override fun onResponse(call: Call<Resp<Resp.UserSetting>>?, response: Response<Resp<Resp.UserSetting>>?) {
            // Failures and unsuccessful or empty responses are ignored, leaving the locally stored
            // setting as onStop wrote it.
            if (response == null || !response.isSuccessful || response.body() == null)
                return
            if (response.body()!!.code == 1) {
                if (response.body()?.data != null)
                    PreferenceManager.setUserSetting(response.body()!!.data!!)
            }
        }

    }
}
