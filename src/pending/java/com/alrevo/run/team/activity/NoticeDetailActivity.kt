package com.alrevo.run.team.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.view.View
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.model.TeamNotice
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_team_base.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * One team notice ("notice_detail", of the team "detail"), loaded fresh from the server. Captain and
 * admins (role 1 or 5) may edit it (PublishNoticeActivity) or delete it; either ends with RESULT_OK.
 */
class NoticeDetailActivity : BaseActivity() {
    private lateinit var detail: Team.Details
    private lateinit var notice: TeamNotice

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_base)
        detail = intent.getSerializableExtra("detail") as Team.Details
        notice = intent.getSerializableExtra("notice_detail") as TeamNotice
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        toolbar.navigationIcon = ResourcesCompat.getDrawable(resources, R.drawable.navbar_return, theme)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        StatusBarUtil.setLightStatusBarMode(this)
        tv_option.visibility = if (detail.role == 1 || detail.role == 5) View.VISIBLE else View.GONE
        tv_option.setOnClickListener {
            showConfirmDialog("编辑或删除该公告", "修改", "删除", View.OnClickListener {
                alertDialog?.dismiss()
                startActivityForResult(Intent(this, PublishNoticeActivity::class.java).putExtra("is_update", true)
                        .putExtra("notice_detail", notice).putExtra("detail", detail), 906)
            }, View.OnClickListener {
                alertDialog?.dismiss()
                deleteNotice()
            })
        }
        showNotice()
        loadNotice()
    }

    private fun showNotice() {
        tv_title.text = "${notice.nick_name ?: ""} ${notice.role ?: ""} ${notice.updated_at ?: ""}"
        tv_text.text = notice.content
    }

    private fun loadNotice() {
        api.photoService.getNoticeDetail(notice.team_notice_id).enqueue(object : Callback<Resp<TeamNotice>> {
            override fun onFailure(call: Call<Resp<TeamNotice>>?, t: Throwable?) {
                showToast(getString(R.string.txt_api_error))
            }

            override fun onResponse(call: Call<Resp<TeamNotice>>?, response: Response<Resp<TeamNotice>>?) {
                if (isFinishing || response?.body()?.data == null) return
                notice = response.body()!!.data!!
                showNotice()
            }
        })
    }

    private fun deleteNotice() {
        api.photoService.delNotice(notice.team_notice_id).enqueue(object : Callback<Resp<Resp.TeamNoticeID>> {
            override fun onFailure(call: Call<Resp<Resp.TeamNoticeID>>?, t: Throwable?) {
                showToast(getString(R.string.txt_api_error))
            }

            override fun onResponse(call: Call<Resp<Resp.TeamNoticeID>>?, response: Response<Resp<Resp.TeamNoticeID>>?) {
                if (response?.body()?.code == 1) {
                    setResult(Activity.RESULT_OK)
                    finish()
                } else {
                    handleApiError(response?.body())
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 906 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            loadNotice()
        }
    }
}
