/*
 * Shows the user's invite points, invite code and invited-member count, filled in once by an
 * asynchronous inviteProfile request sent from onCreate. Until that response arrives, the views
 * keep their layout values. The copy button puts the currently displayed code on the clipboard,
 * and the state row opens an explanation page in WebViewActivity.
 */
package com.alrevo.run.user

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.WebViewActivity
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.Resp
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.StatusBarUtil
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class InviteFriendsActivity : BaseActivity() {


    /**
     * Fetched in onCreate and only read by the copy button listener.
     */
    var clipboard:ClipboardManager? = null

    private val tag = javaClass.simpleName


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_friends)
        setupToolbar()
        setTitleText(getString(R.string.txt_invite_friends))
        clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?

        api.friendService.inviteProfile()!!.enqueue(object : Callback<Resp<Resp.Inviter>> {
            // On a network or parsing failure the error is logged and a toast shown. The views
            // stay unchanged.
            override fun onFailure(call: Call<Resp<Resp.Inviter>>, t: Throwable) {
                CommonUtils.logError(t,tag)
                showToast(getString(R.string.txt_api_error))
            }

            override fun onResponse(call: Call<Resp<Resp.Inviter>>, response: Response<Resp<Resp.Inviter>>) {
                if (response != null && response.isSuccessful) {
                    // Only a body with code 1 and non-null data updates the views. Other codes,
                    // error statuses and empty bodies are ignored without a message.
                    if (response.body() != null && response.body()!!.code == 1) {

                        if (response.body()!!.data != null) {
                            response.body()?.data.let { data ->

                                findViewById<TextView>(R.id.txt_grade).text = data!!.invite_point.toString()
                                findViewById<TextView>(R.id.txt_invite_code).text = data.invite_code
                                findViewById<TextView>(R.id.txt_number).text = data.total_invite_member_count.toString()

                            }
                        }

                    }
                }
            }

        })

        findViewById<Button>(R.id.btn_invite_code_copy).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Copies whatever txt_invite_code shows, so a press before the response arrives
                // copies the layout's initial text.
                clipboard!!.text = findViewById<TextView>(R.id.txt_invite_code).text
                showToast("已复制邀请码")
            }
        })

        findViewById<LinearLayout>(R.id.layout_inviter_state).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The page address goes in "url_data" for WebViewActivity, together with a
                // message_type extra.
                startActivity(Intent(this@InviteFriendsActivity,WebViewActivity::class.java).putExtra("url_data","https://www.run-app.example/explain/invite.html").putExtra("message_type",1))
            }

        })

        // Applied last, after the toolbar is set up, to pad it under a translucent status bar.
        StatusBarUtil.setTranslucentWithPadding(null,this,findViewById<Toolbar>(R.id.toolbar))
    }
}
