/*
 * Drives the home screen by registering itself with the view, then on construction asking the view
 * to check for updates, deciding whether an interrupted run is resumed or cleared, starting a
 * location check when no coordinates are stored, fetching user settings and applying the loaded
 * theme. A time broadcast receiver, registered through the view, uploads the summed step count
 * once per hour measured from startTime and zeroes the stored step counts when the date rolls
 * over. The same receiver also switches tabs. Step counts and dates are shared with other code
 * through PreferenceManager and the StickyEventBus.
 */
package com.alrevo.run.presenter

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.base.app.BaseApplication
import com.alrevo.run.callback.HomeContract
import com.alrevo.run.iot.model.IotBleSaveData
import com.alrevo.run.model.EventMsg
import com.alrevo.run.model.Resp
import com.alrevo.run.util.DateUtils
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StickyEventBus
import com.alrevo.run.util.ThemeLoader
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class IndexPresenter(private val view: HomeContract.Presenter,
                     private val api: ServiceGenerator): HomeContract.View2 {


    /**
     * Coordinates last sent by syncPosition; both start at 0.0, so the first call with stored
     * nonzero coordinates passes the "moved" check.
     */
    private var lastLatitude: Double = 0.0
    private var lastLongitude: Double = 0.0
    /**
     * Day the step counts belong to; resetDaily compares it with today, and recordTodayStep moves
     * it forward so the reset happens once per day.
     */
    private var currentDate: String = ""

    /**
     * Handles time ticks and time changes for step upload and daily reset, and "index_action"
     * broadcasts for tab selection.
     */
    private val timeReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (Intent.ACTION_TIME_TICK == intent.action
                    || Intent.ACTION_TIME_CHANGED == intent.action) {
                // Example: 7,150 s since startTime gives 7150 % 3600 = 3550 and 3550 / 60 = 59, so
                // the upload runs; at 7,100 s the minute is 58 and it does not.
                val now = System.currentTimeMillis()
                // Only in the last minute of each hour counted from startTime
                if ((now / 1000 - BaseApplication.startTime / 1000) % 3600 / 60 >= 59) {
                    val date = SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
                            Locale.CHINA).format(Date())
                    // The formatted text holds the full date and time, so only ticks at exactly
                    // midnight or 23:59:00 are excluded.
                    if (!date.contains("00:00:00") && !date.contains("23:59:00")) {
                        // The sticky event must be an EventMsg or the cast throws; passing
                        // shoeStep 1 means uploadStep never stores the reply, because it stores
                        // only when shoeStep is 0.
                        val eventMsg = StickyEventBus.getInstance().getStickyEvent() as EventMsg
                        uploadStep(eventMsg.currentStep + eventMsg.severStep, 1)
                    }
                }
                // Runs on every tick or time change, not only in the upload minute, so a date
                // change is noticed within about a minute.
                resetDaily()
            } else if ("index_action" == intent.action) {
                // With page 0 the discovery sub-position is also read; any other page always sends
                // discoveryPage 0.
                val page = intent.getIntExtra("index_postion", 0)
                var discoveryPage = 0
                if (page == 0) {
                    discoveryPage = intent.getIntExtra("index_discovery_position", 0)
                }
                view.selectTab(page, discoveryPage)
            }
        }
    }


    private lateinit var themeHelper:ThemeLoader

    /**
     * themeHelper is assigned before applyTheme, which reads it; calling applyTheme earlier would
     * throw for the uninitialized lateinit field.
     */
    init {
        view.setPresenter(this)
        checkForUpdate()
        checkUnfinishedRun()
        checkLocation()
        fetchUserSettings()
        currentDate = DateUtils.formatDate(Date(System.currentTimeMillis()))
        themeHelper =  ThemeLoader.getTheme()
        applyTheme()
    }

    /**
     * Zeroes the stored server record, the saved shoe steps and both counts on the event bus;
     * recordTodayStep also updates currentDate so later ticks skip this.
     */
    private fun resetDaily(){
        if (!DateUtils.isToday(currentDate)) {
            recordTodayStep(0,0)
            saveStepData(0)
            StickyEventBus.getInstance().updateShoeStep(0)
            StickyEventBus.getInstance().updateSeverStep(0)
        }
    }

    /**
     * Saves the shoe step count stamped with today's date into preferences.
     */
    private fun saveStepData(shoeStep:Int){
        val iotBleSaveData = IotBleSaveData()
        iotBleSaveData.date = DateUtils.formatDate(Date(System.currentTimeMillis()))
        iotBleSaveData.step = shoeStep
        PreferenceManager.iotBleSaveData = iotBleSaveData
    }


    /**
     * Stores both counts under today's date and makes today the current date.
     */
    private fun recordTodayStep(appstep:Int, shoeStep:Int){
        currentDate = DateUtils.formatDate(Date(System.currentTimeMillis()))
        PreferenceManager.setTodayStepServer(Resp.TodayStep(appstep,shoeStep,currentDate))
    }

    fun applyTheme(){
        if(themeHelper.isLoaded()){
            view.showConfig(themeHelper.getThemeData().indexConfig,themeHelper)
        }
    }

    fun checkForUpdate() {
        view.checkForUpdate()
    }

    /**
     * Only a stored status of "running" or "pause" is checked; any other status leaves everything
     * as it is.
     */
    override fun checkUnfinishedRun() {
        if(PreferenceManager.getRunStatus().contentEquals("running") || PreferenceManager.getRunStatus().contentEquals(
                "pause")){
            // Example: system time 1,000,000, run timer 600,000 and now 1,700,000 give 100,000 ms,
            // below 86,400,000 ms (24 hours), so the run resumes.
            val timer = System.currentTimeMillis() - PreferenceManager.getSystemTime() - PreferenceManager.getRunTimer()
            if("86400000".toLong() > timer){
                view.resumeRun()
            } else {
                // Past 24 hours, a distance above 20 offers to commit the run; otherwise status,
                // timer, distance and track id are reset, with -1 for timer and track id.
                if (PreferenceManager.getRunDistance() > 20) {
                    view.showAutoCommitDialog()
                } else {
                    PreferenceManager.setRunStatus("")
                    PreferenceManager.setRunTimer((-1).toLong())
                    PreferenceManager.setRunDistance(0f)
                    PreferenceManager.setTrackId((-1).toLong())
                }
            }
        }
    }

    override fun accept(t: Intent) {

    }

    /**
     * A coordinate of exactly 0.0 counts as no stored location.
     */
    fun checkLocation() {
        if (PreferenceManager.getLon() == 0.0 || PreferenceManager.getLat() == 0.0) {
            view.startCheckDataService()
        }
    }

    /**
     * Registration and unregistration are paired through startTimeReceiver and stopTimeReceiver. A second
     * register without stopTimeReceiver is left to the view.
     */
    override fun startTimeReceiver() {
        view.registerTimeReceiver(timeReceiver)
    }

    override fun stopTimeReceiver() {
        view.unregisterTimeReceiver(timeReceiver)
    }

    /**
     * Sends the app step count; only a reply with code 1 and data is used, and failures are
     * ignored.
     */
    private fun uploadStep(appStep: Int, shoeStep: Int) {
        api.walkService.setAppStep(appStep).enqueue(object : Callback<Resp<Resp.Step>> {
            override fun onResponse(call: Call<Resp<Resp.Step>>, response: Response<Resp<Resp.Step>>) {
                if (response.isSuccessful && response.body() != null) {
                    val body: Resp<Resp.Step>? = response.body()
                    if (body != null) {
                        if (1 == body.code && body.data != null) {
                            // Stores the server's app and shoe counts in preferences and on the
                            // event bus only when shoeStep is 0.
                            if (shoeStep == 0) {
                                recordTodayStep(body.data!!.app_step, body.data!!.shoe_Step)
                                saveStepData(body.data!!.shoe_Step)
                                StickyEventBus.getInstance().updateSeverStep(body.data!!.app_step)
                                StickyEventBus.getInstance().updateShoeStep(body.data!!.shoe_Step)
                            }
                        }
                    }
                }
            }

            override fun onFailure(call: Call<Resp<Resp.Step>>, t: Throwable) {

            }
        })
    }


    /**
     * Syncs only when a stored coordinate differs from the last sent pair and more than 600,000 ms
     * (10 minutes) have passed since the stored sync time.
     */
    override fun syncPosition() {
        if ((PreferenceManager.getLat() != lastLatitude
                        || PreferenceManager.getLon() != lastLongitude)
                && System.currentTimeMillis() - PreferenceManager.getSyncPositionTime() > 10 * 60 * 1000) {
            lastLongitude = PreferenceManager.getLon()
            lastLatitude = PreferenceManager.getLat()
            // The sync time and last coordinates are updated before the request, so a failed or
            // null call still blocks another try for ten minutes.
            PreferenceManager.setSyncPositionTime(System.currentTimeMillis())
            api.nearbyService.syncPosition(PreferenceManager.getLon().toString(),
                    PreferenceManager.getLat().toString(),
                    PreferenceManager.getAdCode())?.enqueue(SyncPositionCallback())
        }
    }

    /**
     * UserSettingCallback stores the result in preferences.
     */
    fun fetchUserSettings() {
        api.userService.getUserSet().enqueue(UserSettingCallback())
    }
}
