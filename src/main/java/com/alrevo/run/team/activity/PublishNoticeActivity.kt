/*
 * Lets the user write a team notice and either create it or edit an existing one, depending on the
 * is_update extra. onCreate reads the team details and, in edit mode, the existing notice, which
 * prefills the text field. The options menu labels its single done item to match the mode. Tapping
 * that item calls publishNotice or updateNotice, which build a JSON body from the text and the
 * team id and send the request. Only a response with code 1 and non-null data sets RESULT_OK and
 * finishes; any other outcome keeps the screen open and shows a toast or calls handleApiError.
 */
package com.alrevo.run.team.activity

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.support.v4.content.res.ResourcesCompat
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.model.TeamNotice
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_publish_notice.*
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class PublishNoticeActivity : BaseActivity() {
    /**
     * Used as the log tag when the returned notice id is logged.
     */
    private val TAG = javaClass.simpleName
    /**
     * Set in onCreate before the menu is built; it picks the menu title and which request the done
     * item sends.
     */
    private var isUpdate = false
    /**
     * The intent must carry this extra: the !! throws if it is missing. Only its id is sent with
     * the request.
     */
    private lateinit var detail: Team.Details
    /**
     * Assigned only in edit mode. updateNotice, which reads it, is reached only when isUpdate is
     * true, so it is set before it is read.
     */
    private lateinit var mTeamNotice: TeamNotice
    private lateinit var hintView: TextView
    private lateinit var toast: Toast

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isUpdate = intent.getBooleanExtra("is_update", false)
        setContentView(R.layout.activity_publish_notice)
        detail = (intent.getSerializableExtra("detail") as Team.Details?)!!
        initToolbar()
        StatusBarUtil.setLightStatusBarMode(this)
        limitNoticeLength()
        toast = Toast(this)
        hintView = TextView(this)
        if (isUpdate) {
            mTeamNotice = intent.getSerializableExtra("notice_detail") as TeamNotice
            activity_publish_notice.setText(mTeamNotice.content)
            // Puts the cursor after the prefilled text rather than at position 0.
            activity_publish_notice.setSelection(mTeamNotice.content.length)
        }
    }
    /**
     * Caps the field at 500 characters. For example, pasting text that would make 510 characters
     * keeps the first 500, moves the cursor to 500 and shows a toast. The setText call runs this
     * watcher again, but the length is then 500, so it does not cut the text again.
     */
    private fun limitNoticeLength(){
        activity_publish_notice.addTextChangedListener(object : TextWatcher{
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                s?.let {
                    if(it.length > 500){
                        activity_publish_notice?.setText(it.subSequence(0,500).toString())
                        activity_publish_notice?.setSelection(500)
                        showToast("您输入的内容字数已经达到500字上限~")
                    }
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
            }
        })
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        // Replaces the default up arrow, and the click routes through onBackPressed so back
        // handling stays in one place.
        toolbar.navigationIcon = ResourcesCompat.getDrawable(resources,R.drawable.navbar_return,theme)
        toolbar.setNavigationOnClickListener {
            onBackPressed()
        }
        toolbar.setBackgroundColor(resources.getColor(R.color.bg_main_v2))
        StatusBarUtil.setTranslucentWithPadding(null,this,toolbar)
        txt_title.setValue("跑队公告")
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.done, menu)
        if (isUpdate) {
            // The layout's done item is relabelled for edit mode here and for create mode below;
            // index 0 assumes the done menu's first item is that button.
            menu.getItem(0).title = "修改"
        } else {
            menu.getItem(0).title = "发布"
        }
        // Posted so that it runs after the menu views exist; during inflation findViewById would
        // return null, and the ?. skips the call if the view is still absent.
        Handler().post({
            findViewById<View>(R.id.menu_done)?.setOnLongClickListener { false }
        })

        return true
    }

    /**
     * Sends a create request for a new notice in this team.
     */
    private fun publishNotice() {
        val changeContent = activity_publish_notice.text
        // The check trims the text, so text that is only whitespace is rejected, but the text is
        // sent untrimmed.
        if (TextUtils.isEmpty(changeContent.trim())) {
            showToast("公告内容不能为空")
            return
        }
        val json = JSONObject()
        json.put("content", activity_publish_notice.text.toString())
        json.put("team_id", detail.id)

        val body = RequestBody.create(MediaType.parse("application/json"), json.toString())

        api.photoService.addNotice(
                body

        ).enqueue(object : Callback<Resp<Resp.TeamNoticeID>>{
            override fun onFailure(call: Call<Resp<Resp.TeamNoticeID>>?, t: Throwable?) {
                showToast(getString(R.string.txt_api_error))
            }

            override fun onResponse(call: Call<Resp<Resp.TeamNoticeID>>?, response: Response<Resp<Resp.TeamNoticeID>>?) {
                if (response != null && response.isSuccessful && response.body() != null) {
                    // Transport success is not enough: the server's own code must be 1 and data
                    // must be present before the caller is told the notice changed.
                    if (response.body()!!.code == 1 && response.body()!!.data != null) {
                        CommonUtils.logMessage(response.body()?.data?.team_notice_id.toString(), TAG)

                        // RESULT_OK lets the launching screen know it should refresh its notices.
                        setResult(Activity.RESULT_OK)
                        finish()
                    }else{
                        handleApiError(response.body())
                    }
                } else {
                    // Covers a null response, a non-2xx status and an empty body alike.
                    showToast(getString(R.string.txt_api_error))
                }
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returning true marks the done item as handled; any other item falls through to the
        // default handling.
        return if (item.itemId == R.id.menu_done) {
            if (isUpdate) {
                updateNotice()
            } else {
                publishNotice()
            }
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * Same flow as publishNotice, but it calls the update endpoint and adds team_notice_id so the
     * server knows which notice to overwrite.
     */
    private fun updateNotice() {
        val changeContent = activity_publish_notice.text
        if (TextUtils.isEmpty(changeContent.trim())) {
            showToast("公告内容不能为空")
            return
        }
        val json = JSONObject()
        json.put("content", activity_publish_notice.text.toString())
        json.put("team_id", detail.id)

        json.put("team_notice_id", mTeamNotice.team_notice_id)

        val body = RequestBody.create(MediaType.parse("application/json"), json.toString())

        api.photoService.updateNotice(
                body

        ).enqueue(object : Callback<Resp<Resp.TeamNoticeID>>{
            override fun onFailure(call: Call<Resp<Resp.TeamNoticeID>>?, t: Throwable?) {
                showToast(getString(R.string.txt_api_error))
            }

            override fun onResponse(call: Call<Resp<Resp.TeamNoticeID>>?, response: Response<Resp<Resp.TeamNoticeID>>?) {
                if (response != null && response.isSuccessful && response.body() != null) {
                    if (response.body()!!.code == 1 && response.body()!!.data != null) {
                        CommonUtils.logMessage(response.body()?.data?.team_notice_id.toString(), TAG)

                        setResult(Activity.RESULT_OK)
                        finish()
                    }else{
                        handleApiError(response.body())
                    }
                } else {
                    showToast(getString(R.string.txt_api_error))
                }
            }
        })
    }
}
