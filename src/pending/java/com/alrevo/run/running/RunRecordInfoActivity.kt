package com.alrevo.run.running

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.alrevo.run.MainIndexActivity
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.Resp
import com.alrevo.run.model.RunRecordInfo
import com.alrevo.run.util.CommonUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.DecimalFormat

/**
 * One run record (R/wmapp/runRecord/getRunRecordInfo by "track_uuid"): distance, time, pace,
 * calories, points and start time. With "to_main" (after a finished run) back returns to the
 * main screen.
 */
class RunRecordInfoActivity : BaseActivity() {
    private val tag = javaClass.simpleName
    private var toMain = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_run_record_info)
        setupToolbar()
        toMain = intent.getBooleanExtra("to_main", false)
        loadRecord(intent.getStringExtra("track_uuid") ?: "")
    }

    private fun loadRecord(uuid: String) {
        api.recordService().getRunRecordInfo(uuid).enqueue(object : Callback<Resp<RunRecordInfo>> {
            override fun onFailure(call: Call<Resp<RunRecordInfo>>?, t: Throwable?) {
                CommonUtils.logError(t, tag)
                if (!isFinishing) showToast(getString(R.string.txt_api_error))
            }

            override fun onResponse(call: Call<Resp<RunRecordInfo>>?, response: Response<Resp<RunRecordInfo>>?) {
                if (isFinishing) return
                val resp = response?.body()
                if (resp != null && resp.code == 1 && resp.data != null) showRecord(resp.data!!)
                else if (resp != null) handleApiError(resp)
                else showToast(getString(R.string.txt_api_error))
            }
        })
    }

    private fun showRecord(info: RunRecordInfo) {
        findViewById<TextView>(R.id.tv_record_distance).text = DecimalFormat("0.00").format(info.distance)
        findViewById<TextView>(R.id.tv_record_duration).text = CommonUtils.formatDuration(info.duration * 1000L)
        findViewById<TextView>(R.id.tv_record_pace).text = CommonUtils.formatPaceInt(info.pace)
        findViewById<TextView>(R.id.tv_record_kcal).text = info.kcal.toString()
        findViewById<TextView>(R.id.tv_record_integral).text = info.integral ?: "0"
        findViewById<TextView>(R.id.tv_record_start).text = info.start_timeStr ?: info.start_time ?: ""
        // A run flagged as overspeed counts for no points; the layout's notice says so.
        findViewById<View>(R.id.tv_record_overspeed).visibility = if (info.is_overspeed == 1) View.VISIBLE else View.GONE
    }

    override fun onBackPressed() {
        if (toMain) {
            val intent = Intent(this, MainIndexActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
            finish()
        } else {
            super.onBackPressed()
        }
    }
}
