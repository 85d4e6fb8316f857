/*
 * Creates or edits a group event. An optional ChatEvent passed in the intent decides the mode, and
 * in edit mode it fills in the title, the description and a day count. The day count is taken from
 * the event's start and end times. Picking a new count in ManageDialog2 sets dayCount and calls
 * updateEndDate, which shows the start date held in calendar plus dayCount days. On the done
 * button, input is checked and then either updateEvent runs or createEvent runs followed by
 * joinEvent. The loading indicator is turned on once and turned off by whichever callback finishes
 * the chain.
 */
package com.alrevo.run.im

import android.os.Bundle
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.util.LogUtil
import com.alrevo.run.util.ToolbarHelper
import com.alrevo.run.model.ChatEvent
import com.alrevo.run.model.EventResult
import com.alrevo.run.model.Resp
import com.alrevo.run.widget.ManageDialog2
import kotlinx.android.synthetic.main.activity_group_event_edit.*
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class GroupEventEditActivity : BaseActivity() {
    private val tag = javaClass.simpleName
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    private val dateTimeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE)
    private var calendar: Calendar = Calendar.getInstance()
    private var dayCount = 1
    lateinit var manageDialog: ManageDialog2
    /**
     * Milliseconds in one day, 86,400,000, used to turn the edited event's span into whole days.
     */
    private val millisPerDay = (3600 * 24 * 1000);
    private var event:ChatEvent?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null extra means new-event mode. The done button checks the same field again later, so
        // it decides both setup and submission.
        event = intent.getSerializableExtra("event_item") as ChatEvent?
        setContentView(R.layout.activity_group_event_edit)
        setupToolbar()
        ToolbarHelper.bind(null, this, toolbar)

        // The dialog hands back the chosen day count. Counts 1, 3 and 7 get fixed labels and any
        // other count uses the day_format string.
        manageDialog = ManageDialog2(this) {
            dayCount = it
            txt_event_day.text = when (dayCount) {
                1 -> "一天"
                3 -> "三天"
                7 -> "一周"
                else -> getString(R.string.day_format, dayCount)
            }

            updateEndDate()
        }

        if (event != null) {
            //edit
            txt_event_title.setText(event!!.title)
            txt_event_title.setSelection(event!!.title.length)
            txt_event_dsc.setText(event!!.description)

            calendar = Calendar.getInstance()
            // The start is taken from created_at. SimpleDateFormat.parse throws ParseException if
            // the text does not match yyyy-MM-dd HH:mm:ss.
            calendar.time = dateTimeFormat.parse(event!!.created_at)
            //计算持续了多少天
            val longSpan = dateTimeFormat.parse(event!!.end_date).time - dateTimeFormat.parse(event!!.created_at).time
            // A partial day rounds up. A 36-hour span leaves a remainder of 43,200,000, so it
            // gives 1 + 1 = 2 days, while exactly 72 hours gives 3.
            dayCount = if (longSpan % millisPerDay > 0) {
                (longSpan / millisPerDay + 1).toInt()
            } else {
                (longSpan / millisPerDay).toInt()
            }
            txt_event_day.text = when (dayCount) {
                1 -> "一天"
                3 -> "三天"
                7 -> "一周"
                else -> getString(R.string.day_format, dayCount)
            }

            updateEndDate()

            setTitleText("修改队内活动")
            btn_done.text = "确认修改"
        } else {
            //new
            calendar = Calendar.getInstance()
            dayCount = 1
            txt_event_day.text = "一天"

            updateEndDate()

            setTitleText("新建队内活动")
            btn_done.text = "确认新建"
        }

        layout_event_day.setOnClickListener {
            manageDialog.show()
        }

        edit_cancel.setOnClickListener {
            txt_event_dsc.setText("")
        }

        btn_done.setOnClickListener {
            val title = txt_event_title.text.toString().trim()
            val content = txt_event_dsc.text.toString().trim()

            // In edit mode only the description must be non-empty, and the trimmed title is sent
            // as it is.
            if (event != null) {
                if (content.isEmpty()) {
                    showToast("请输入队内活动描述");
                    return@setOnClickListener
                }
                updateEvent(event!!.id.toInt(), title, content)
            } else {
                if (title.isEmpty()) {
                    showToast("请输入队内活动标题");
                    return@setOnClickListener
                }
                if (content.isEmpty()) {
                    showToast("请输入队内活动描述");
                    return@setOnClickListener
                }
                createEvent(title, content)
            }
        }
    }

    /**
     * Works on a copy of calendar, so the stored start never moves. roll on DAY_OF_YEAR never
     * changes the year, so a span that passes year end is moved into the next year by hand.
     */
    fun updateEndDate() {
        var instance = Calendar.getInstance()
        instance.time = calendar.time

        val originDayOfYear = instance.get(Calendar.DAY_OF_YEAR)
        // The number of days in the start's year, 365 or 366.
        val currYearMaxDay = Calendar.getInstance().apply {
            set(Calendar.YEAR, instance.get(Calendar.YEAR))
        }.getActualMaximum(Calendar.DAY_OF_YEAR)
        // Example: start on Dec 30 (day 364 of a 365-day year) with dayCount 3 gives 367 > 365.
        // The date moves to Jan 1 of the next year and rolls 3 - (365 - 364) - 1 = 1 day, ending
        // on Jan 2. Day 100 plus 7 stays in the branch above and becomes day 107.
        if (dayCount + originDayOfYear <= currYearMaxDay) {
            instance.roll(Calendar.DAY_OF_YEAR, dayCount)
        } else {
            instance.set(Calendar.YEAR, instance.get(Calendar.YEAR) + 1)
            instance.set(Calendar.MONTH, Calendar.JANUARY)
            instance.set(Calendar.DAY_OF_MONTH, 1)
            // days left over after the end of the current year, counted from January 1
            instance.roll(Calendar.DAY_OF_YEAR, dayCount - (currYearMaxDay - originDayOfYear) - 1);
        }

        txt_event_end_day.text = dateFormat.format(instance.time)
    }

    fun updateEvent(id: Int?, title: String?, content: String?){
        showLoading(true)
        // id!! throws if id is null. Null title or content is sent as an empty string, and
        // dayCount is sent as the duration.
        apiProvider().chatService().chatEventUpdate(id!!, title ?: "", content ?: "", dayCount).enqueue(object : Callback<Resp<JSONObject>>{
            override fun onFailure(call: Call<Resp<JSONObject>>?, t: Throwable?) {
                showLoading(false)
                showToast(getString(R.string.txt_api_error))
                LogUtil.log(t, tag)
            }

            override fun onResponse(call: Call<Resp<JSONObject>>?, response: Response<Resp<JSONObject>>?) {
                showLoading(false)
                // Both a non-2xx status and a body code other than 1 go to showError.
                if (response?.isSuccessful != true || response.body()!!.code != 1) {
                    showError(response?.body())
                } else {
                    // Shows the server's message and leaves the screen through onBackPressed once
                    // the message is dismissed.
                    showMessage(response.body()!!.msg) {
                        onBackPressed()
                    }
                }
            }
        })
    }

    fun createEvent(title: String?, content: String?) {
        showLoading(true)
        apiProvider().chatService().chatEventCreate(title ?: "", content ?: "", dayCount).enqueue(object : Callback<Resp<EventResult>> {
            override fun onFailure(call: Call<Resp<EventResult>>?, t: Throwable?) {
                showLoading(false)
                LogUtil.log(t, tag);
                showToast(getString(R.string.txt_api_error))
            }

            override fun onResponse(call: Call<Resp<EventResult>>?, response: Response<Resp<EventResult>>?) {
                // On success the loading indicator stays on, so joinEvent's callbacks are the ones
                // that hide it.
                LogUtil.log("new event added ", tag)
                if (response?.isSuccessful != true || response.body()!!.code != 1) {
                    showLoading(false)
                    showError(response?.body())
                } else {
                    // relay_event from the create response is the id used to join the new event.
                    joinEvent(response.body()!!.data!!.relay_event)
                }
            }

        })
    }

    fun joinEvent(id: Int) {
        LogUtil.log("join > $id", tag)

        apiProvider().chatService().chatEventJoin(id).enqueue(object : Callback<Resp<JSONObject>> {
            override fun onFailure(call: Call<Resp<JSONObject>>?, t: Throwable?) {
                showLoading(false)
                LogUtil.log(t, tag)
                showToast(getString(R.string.txt_api_error))
            }

            override fun onResponse(call: Call<Resp<JSONObject>>?, response: Response<Resp<JSONObject>>?) {
                showLoading(false)
                // Success here needs both a successful HTTP status and a body code of 1.
                if (response?.isSuccessful != true || response.body()?.code != 1) {
                    // A failure with a body shows the server's msg as a toast, and one without a
                    // body falls back to showError with null.
                    if (response?.body() != null)
                        showToast(response.body()!!.msg)
                    else
                        showError(response?.body())
                } else {
                    showMessage("发布成功") {
                        onBackPressed()
                    }
                }
            }
        })
    }

}
