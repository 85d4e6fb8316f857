/*
 * Lets the user view, set and clear one chat do-not-disturb period, defined by a start and end
 * time of day. The four hour/minute fields hold the period on screen. The picker dialog,
 * resetDefaultTime and applyCurfew write those fields, while every label refresh and calcDuration
 * read them. onResume calls loadCurfew, whose result passes through applyCurfew into
 * updateManageButton; that sets isManaging and points the single button at saveCurfew or
 * deleteCurfew. While isManaging is true the time labels ignore taps, so a stored period can only
 * be edited after it has been deleted.
 */
package com.alrevo.run.im

import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.util.ToolbarHelper
import com.alrevo.run.model.Curfew
import com.alrevo.run.model.Resp
import com.alrevo.run.widget.TimeRangeDialog
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlinx.android.synthetic.main.activity_chat_manage.*
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChatManageActivity : BaseActivity() {
    /**
     * Start and end of the period in 24-hour time; an end earlier than the start means the period
     * runs past midnight.
     */
    private var mStartHour = 22
    private var mEndHour = 9
    private var mStartMinute = 0
    private var mEndMinute = 0
    /**
     * Id of the period read from the server list, sent by deleteCurfew.
     */
    private var curfewId: Int = 0

    /**
     * True while a stored period is active; only updateManageButton sets it, and the time label
     * click handlers check it.
     */
    private var isManaging = false
    /**
     * Shared by both time labels; the type passed to setTime tells the callback which pair of
     * fields to write.
     */
    private lateinit var selDialog: TimeRangeDialog
    /**
     * Pads numbers to two digits for display, so 9 becomes "09".
     */
    private var twoDigitFormat = DecimalFormat("00")


    /**
     * Reads server times such as "22:30" in applyCurfew.
     */
    private var hourMinuteFormat = SimpleDateFormat("HH:mm", Locale.CHINA)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_manage)

        setupToolbar()
        ToolbarHelper.setupDefaultToolbar(null, this, toolbar)

        // type 为 0 时修改开始时间，否则修改结束时间
        selDialog = TimeRangeDialog(this) { hour: Int, minute: Int, type: Int ->
            if (type == 0) {
                // Either end changes the duration, so the duration label is recomputed after each
                // pick.
                mStartHour = hour
                mStartMinute = minute
                txt_start_date.text = getString(R.string.manage_time_format, twoDigitFormat.format(mStartHour), twoDigitFormat.format(mStartMinute))
                txt_manage_time.text = getString(R.string.manage_hour_format, (calcDuration() / 60).toString(), (calcDuration() % 60).toString())
            } else {
                mEndHour = hour
                mEndMinute = minute
                txt_end_date.text = getString(R.string.manage_time_format, twoDigitFormat.format(mEndHour), twoDigitFormat.format(mEndMinute))
                txt_manage_time.text = getString(R.string.manage_hour_format, (calcDuration() / 60).toString(), (calcDuration() % 60).toString())
            }
        }
        // At this point the labels show the field defaults, 22:00 to 09:00. resetDefaultTime below
        // changes the fields without touching the labels, so the labels catch up only when a
        // loadCurfew callback redraws them.
        txt_manage_time.text = getString(R.string.manage_hour_format, (calcDuration() / 60).toString(), (calcDuration() % 60).toString())
        txt_start_date.text = getString(R.string.manage_time_format, twoDigitFormat.format(mStartHour), twoDigitFormat.format(mStartMinute))
        txt_start_date.setOnClickListener {
            if (!isManaging) {
                selDialog.setTime(mStartHour, mStartMinute, 0)
                selDialog.show()
            }
        }
        txt_end_date.text = getString(R.string.manage_time_format, twoDigitFormat.format(mEndHour), twoDigitFormat.format(mEndMinute))
        txt_end_date.setOnClickListener {
            if (!isManaging) {
                selDialog.setTime(mEndHour, mEndMinute, 1)
                selDialog.show()
            }
        }
        resetDefaultTime()
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so the screen reflects the server state each time it comes back
        // to the front.
        loadCurfew()
    }

    // 重置默认开始和结束时间：当前时间到两小时后
    fun resetDefaultTime() {
        val instance = Calendar.getInstance()
        mStartHour = instance.get(Calendar.HOUR_OF_DAY)
        mStartMinute = instance.get(Calendar.MINUTE)
        // Adds two hours with wraparound and keeps the minute, e.g. 23:15 gives an end of 01:15.
        mEndHour = if (mStartHour + 2 > 23) (mStartHour + 2 - 24) else (mStartHour + 2)
        mEndMinute = mStartMinute
    }

    // 获取免打扰时段
    fun loadCurfew() {
        showLoading(true)
        val call = apiManager.chatService().curfewsList()
        call.enqueue(object : Callback<Resp<List<Curfew>>> {
            override fun onResponse(call: Call<Resp<List<Curfew>>>, response: Response<Resp<List<Curfew>>>?) {
                showLoading(false)
                // Only a successful HTTP response with code 1 and non-null data counts here, and
                // only the first entry of the list is used.
                if (response != null && response.isSuccessful && response.body()!!.code == 1 && response.body()!!.data != null) {
                    val infos = response.body()!!.data!!
                    if (infos.isNotEmpty()) {
                        val curfew = infos[0]
                        applyCurfew(curfew)
                    } else {
                        // An empty list goes through applyCurfew with a default Curfew, so the
                        // button and labels follow that object's times.
                        applyCurfew(Curfew())
                    }
                } else {
                    // Every other outcome leaves the fields unchanged, shows the save button and
                    // redraws the labels from the fields.
                    handleError(response?.body())
                    updateManageButton(false)
                    txt_manage_time?.text = getString(R.string.manage_hour_format, (calcDuration() / 60).toString(), (calcDuration() % 60).toString())
                    txt_end_date?.text = getString(R.string.manage_time_format, twoDigitFormat.format(mEndHour), twoDigitFormat.format(mEndMinute))
                    txt_start_date?.text = getString(R.string.manage_time_format, twoDigitFormat.format(mStartHour), twoDigitFormat.format(mStartMinute))
                }
            }

            // A network failure takes the same fallback, but shows the generic error text.
            override fun onFailure(call: Call<Resp<List<Curfew>>>, t: Throwable) {
                showLoading(false)
                showMessage(getString(R.string.txt_api_error))
                updateManageButton(false)
                txt_manage_time?.text = getString(R.string.manage_hour_format, (calcDuration() / 60).toString(), (calcDuration() % 60).toString())
                txt_end_date?.text = getString(R.string.manage_time_format, twoDigitFormat.format(mEndHour), twoDigitFormat.format(mEndMinute))
                txt_start_date?.text = getString(R.string.manage_time_format, twoDigitFormat.format(mStartHour), twoDigitFormat.format(mStartMinute))
            }
        })
    }


    // 设置免打扰时段
    fun saveCurfew() {
        showLoading(true)
        // Values are sent without zero-padding, e.g. hour 9 and minute 5 give "9:5".
        val start_time = "${mStartHour}:${mStartMinute}"
        val end_time = "${mEndHour}:${mEndMinute}"
        val call = apiManager.chatService().curfews(start_time, end_time)
        call.enqueue(object : Callback<Resp<JSONObject>> {
            override fun onResponse(call: Call<Resp<JSONObject>>, response: Response<Resp<org.json.JSONObject>>?) {
                showLoading(false)
                if (response != null && response.isSuccessful) {
                    // Code 1 means the period was stored, so the button switches to delete mode
                    // and the screen closes once the message is dismissed.
                    if (response.body()!!.code == 1) {
                        updateManageButton(true)
                        showMessage(response.body()!!.msg) {
                            finish()
                        }
                    } else {
                        // A rejected save keeps save mode, so the times stay editable.
                        updateManageButton(false)
                        showMessage(response.body()!!.msg)
                    }
                } else {
                    handleError(response?.body())
                    updateManageButton(false)
                }
            }

            override fun onFailure(call: Call<Resp<org.json.JSONObject>>, t: Throwable) {
                showLoading(false)
                showMessage(getString(R.string.txt_api_error))
                updateManageButton(false)
            }
        })
    }


    // 删除免打扰时段
    private fun deleteCurfew() {
        showLoading(true)
        // Uses the id recorded by the last applyCurfew.
        val call = apiManager.chatService().curfewsDelete(curfewId)
        call.enqueue(object : Callback<Resp<JSONObject>> {
            override fun onFailure(call: Call<Resp<JSONObject>>, t: Throwable) {
                showLoading(false)
                showMessage(getString(R.string.txt_api_error))
                updateManageButton(true)
            }

            override fun onResponse(call: Call<Resp<org.json.JSONObject>>, response: Response<Resp<org.json.JSONObject>>?) {
                showLoading(false)
                if (response != null && response.isSuccessful && response.body()!!.code == 1) {
                    // Save mode is restored only when the message's callback runs, just before
                    // leaving the screen.
                    showMessage(response.body()!!.msg) {
                        updateManageButton(false)
                        onBackPressed()
                    }
                } else {
                    // Shows the server's text when the body carries one, otherwise the generic
                    // error.
                    val msg = if (response != null) {
                        if (!response.body()?.message.isNullOrEmpty()) response.body()!!.msg else getString(R.string.txt_api_error)
                    } else {
                        getString(R.string.txt_api_error)
                    }
                    showMessage(msg)
                    // On failure the button stays in delete mode, so the period still counts as
                    // active and the times stay locked.
                    updateManageButton(true)
                }
            }

        })
    }

    /**
     * Switches the one button between two modes: managing (red, deletes on click) and not managing
     * (white, saves on click). The listener is replaced on every call, so only one action is ever
     * attached.
     */
    private fun updateManageButton(isManage: Boolean) {
        isManaging = isManage
        if (isManage) {
            btn_manage?.setBackgroundResource(R.drawable.red_btn_normal)
            btn_manage?.setText(R.string.txt_curfews_pause)
            btn_manage.setTextColor(ResourcesCompat.getColor(this.resources, R.color.white_text_color, this.theme))
            btn_manage?.setOnClickListener {
                deleteCurfew()
            }
        } else {
            btn_manage?.setBackgroundResource(R.drawable.white_btn_normal)
            btn_manage.setTextColor(ResourcesCompat.getColor(this.resources, R.color.normal_text_color, this.theme))
            btn_manage?.setText(R.string.txt_curfews_setting)
            btn_manage?.setOnClickListener {
                saveCurfew()
            }
        }
    }

    /**
     * Copies a server period into the fields when both times are present and switches to delete
     * mode. Otherwise it keeps the current fields and switches to save mode. In both branches the
     * three labels are redrawn.
     */
    private fun applyCurfew(curfew: Curfew) {
        curfewId = curfew.id
        if (curfew.start_time.isNotEmpty() && curfew.end_time.isNotEmpty()) {
            val startDate = hourMinuteFormat.parse(curfew.start_time)
            val endDate = hourMinuteFormat.parse(curfew.end_time)
            // Only the hour and minute of the parsed Date are read.
            mStartHour = startDate.hours
            mStartMinute = startDate.minutes
            mEndHour = endDate.hours
            mEndMinute = endDate.minutes
            updateManageButton(true)
            txt_manage_time?.text = getString(R.string.manage_hour_format, (calcDuration() / 60).toString(), (calcDuration() % 60).toString())
            txt_end_date?.text = getString(R.string.manage_time_format, twoDigitFormat.format(mEndHour), twoDigitFormat.format(mEndMinute))
            txt_start_date?.text = getString(R.string.manage_time_format, twoDigitFormat.format(mStartHour), twoDigitFormat.format(mStartMinute))
        } else {
            updateManageButton(false)
            txt_manage_time?.text = getString(R.string.manage_hour_format, (calcDuration() / 60).toString(), (calcDuration() % 60).toString())
            txt_end_date?.text = getString(R.string.manage_time_format, twoDigitFormat.format(mEndHour), twoDigitFormat.format(mEndMinute))
            txt_start_date?.text = getString(R.string.manage_time_format, twoDigitFormat.format(mStartHour), twoDigitFormat.format(mStartMinute))
        }
    }

    /**
     * Returns the minutes from start to end, going forward past midnight when the end is earlier.
     * The result lies in 0..1439, and callers split it into hours (/60) and minutes (%60).
     */
    private fun calcDuration(): Int {
        var i = 0
        // Crossing midnight adds three parts: the minutes left in the start hour, the whole hours
        // up to midnight, and the end time. For example, 22:00 to 09:00 gives (23-22)*60 + 60 +
        // 540 + 0 = 660, shown as 11 hours 0 minutes.
        if (mStartHour > mEndHour) {
            i += (23 - mStartHour) * 60
            i += 60 - mStartMinute
            i += mEndHour * 60
            i += mEndMinute
        } else if (mStartHour == mEndHour) {
            // Within the same hour, a later end minute gives the difference and equal times give
            // 0. An earlier end minute wraps a whole day, e.g. 10:50 to 10:10 gives 1440 - 50 + 10
            // = 1400.
            if (mStartMinute < mEndMinute) {
                i += (mEndMinute - mStartMinute)
            } else if (mStartMinute == mEndMinute) {
                i += 0
            } else {
                // 跨天
                i += (24 * 60 - mStartMinute + mEndMinute)
            }
        } else {
            // Same day with a later end hour, e.g. 09:45 to 11:15 gives 120 + 15 - 45 = 90.
            i += (mEndHour - mStartHour) * 60
            i += mEndMinute
            i -= mStartMinute
        }
        return i
    }
}
