/*
 * Backs the run home screen. On creation it shows cached run info and the step count, starts
 * location and weather updates, and may ask for location permission. Its load methods fetch user
 * info, home content, nearby teams, nearby actions and the nearest plan, and pass the results to
 * mView. Location callbacks set gpsReady, which checkGpsState reads. Home content and user info
 * are cached in PreferenceManager, so the screen can fall back to the cached copy when a request
 * fails.
 */
package com.alrevo.run.presenter

import android.content.Context
import android.location.LocationManager
import android.os.Bundle
import com.amap.api.location.AMapLocation
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.base.app.BaseApplication
import com.alrevo.run.callback.RunHomeContract
import com.alrevo.run.find.model.bean.NearbyActionEntity
import com.alrevo.run.model.EventMsg
import com.alrevo.run.model.NearByTeamBean
import com.alrevo.run.model.Resp
import com.alrevo.run.model.RunHome
import com.alrevo.run.model.UserRunInfo
import com.alrevo.run.sportplan.model.bean.RunSportsPlan
import com.alrevo.run.util.LocationWeatherManager
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StickyEventBus
import java.util.ArrayList
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class RunHomePresenter(private val mView: RunHomeContract.Presenter, private val api: ServiceGenerator) : RunHomeContract.View2 {
    private lateinit var weatherGpsHelper: LocationWeatherManager
    private lateinit var runningInfo: UserRunInfo
    private lateinit var locationManager: LocationManager
    private var eventMsg: EventMsg? = null


    private var helperStarted = false

    /**
     * Set only by onLocation, where it is true just for what == 1; checkGpsState reads it to
     * choose between 110 and 111.
     */
    private var gpsReady = false

    /**
     * The order matters. The listener is set before startLocation() starts location, so no early fix
     * is missed. eventMsg is read before updateStepCount(), which needs a non-null sticky EventMsg.
     */
    init {

        mView.setView(this)

        // The run info cached by the last successful loadUserRunInfo is shown before any request
        // is made.
        runningInfo = PreferenceManager.getRunInfoBefore()
        mView.showUserInfo(runningInfo)
        weatherGpsHelper = LocationWeatherManager()
        weatherGpsHelper.bindApi(api)
        weatherGpsHelper.setOnLocationWeatherListener((object : LocationWeatherManager.OnLocationWeatherListener {
            override fun onLocation(what: Int, aMapLocation: AMapLocation?) {
                // Only what == 1 marks GPS ready, -1 and 0 clear it, and any other value keeps the
                // previous state, while the location is passed on to mView in every case.
                when (what) {
                    1 -> gpsReady = true
                    -1 -> gpsReady = false
                    0 -> gpsReady = false
                    else -> {
                    }
                }
                mView.showLocation(what, aMapLocation!!)
            }

            override fun onWeather(what: Int, weatherType: Resp.WeatherType?) {
                // Weather results go to mView unchanged, together with their what code.
                mView.showWeather(what, weatherType)
            }

        }))

        locationManager = BaseApplication.appContext!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // With no sticky event, an EventMsg built from zeros is used, so the step count starts at
        // 0.
        eventMsg = StickyEventBus.getInstance().event as EventMsg? ?: EventMsg(0, 0, 0, 0, 0)
        updateStepCount()
        startLocation()
        checkLocationEnabled()
    }


    /**
     * The Bundle is ignored, since all setup happens in init.
     */
    override fun accept(t: Bundle) {}

    override fun openWarmUpVideos() {
        mView.openWarmUpVideos()
    }

    override fun checkGpsState() {
        // mView gets one of three states: 110 when the GPS provider is on and gpsReady is true,
        // 111 when the provider is on but gpsReady is false, and 112 when the provider is off.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (gpsReady) {
                mView.showGpsState(110)
            } else {
                mView.showGpsState(111)
            }
        } else {
            mView.showGpsState(112)
        }
    }

    override fun loadUserRunInfo() {
        api.runRecordsService.queryUserRunInfo().enqueue(object : Callback<Resp<UserRunInfo>> {
            override fun onFailure(call: Call<Resp<UserRunInfo>>?, t: Throwable?) {
                // A network failure reports code 1 with null, while an unusable response reports
                // code 0.
                mView.showResponse(1, null)
            }

            override fun onResponse(call: Call<Resp<UserRunInfo>>?, response: Response<Resp<UserRunInfo>>?) {
                // Only a successful response with code 1 and non-null data replaces runningInfo
                // and the cached copy; anything else falls through to code 0 with the body.
                if (response != null && response.isSuccessful && response.body() != null) {
                    val body = response.body()
                    if (body?.code == 1&&body.data!=null) {
                        runningInfo = body.data!!
                        PreferenceManager.setRunInfoBefore(body.data!!)
                        mView.showUserInfo(runningInfo)
                        return
                    }

                }
                mView.showResponse(0, response!!.body())


            }
        })

    }

    override fun loadRunHome() {
        api.runToolsService.getRunHome().enqueue(object : Callback<Resp<RunHome>> {
            override fun onFailure(call: Call<Resp<RunHome>>?, t: Throwable?) {
                // On failure the home falls back to the copy saved by the last successful load.
                mView.showHome(PreferenceManager.getRunHome())
            }

            override fun onResponse(call: Call<Resp<RunHome>>?, response: Response<Resp<RunHome>>?) {
                if (response != null && response.isSuccessful && response.body() != null) {
                    val body = response.body()
                    if (body?.code == 1&&body.data!=null) {
                        // Fresh data is shown first and then cached for later failures.
                        mView.showHome(body.data!!)
                        PreferenceManager.setRunHome(body.data!!)
                        return

                    }

                }
                // Any unusable response also shows the cached home.
                mView.showHome(PreferenceManager.getRunHome())
            }
        })
    }

    override fun loadNearbyTeams() {
        // The stored longitude and latitude are sent as strings; a failure or an unusable response
        // leaves the teams unchanged.
        api.nearbyService.getNearByTeams(1, 6, 0, PreferenceManager.getLon().toString(), PreferenceManager.getLat().toString()).enqueue(object : Callback<Resp<List<NearByTeamBean>>> {
            override fun onResponse(call: Call<Resp<List<NearByTeamBean>>>?, response: Response<Resp<List<NearByTeamBean>>>?) {
                if (response != null && response.isSuccessful && response.body() != null) {
                    val body = response.body()
                    if (body?.code == 1 && body.data != null) {
                        mView.showTeams(body.data!! as ArrayList<NearByTeamBean>)
                    }
                }

            }

            override fun onFailure(call: Call<Resp<List<NearByTeamBean>>>?, t: Throwable?) {}

        })
    }

    override fun loadNearbyActions() {
        // Only the code is checked here, so showNearbyActions can receive null data.
        api.activitiesService.getNearAction(PreferenceManager.getCityId().toInt()).enqueue(object : Callback<Resp<ArrayList<NearbyActionEntity>>> {
            override fun onFailure(call: Call<Resp<ArrayList<NearbyActionEntity>>>?, t: Throwable?) {
                // A failure reports code 0 with an empty Resp, but an unusable response reports
                // nothing.
                mView.showResponse(0, Resp<Any>())
            }

            override fun onResponse(call: Call<Resp<ArrayList<NearbyActionEntity>>>?, response: Response<Resp<ArrayList<NearbyActionEntity>>>?) {
                if (response != null && response.isSuccessful && response.body() != null) {
                    val body = response.body()
                    if (body?.code == 1) {
                        mView.showNearbyActions(body.data)
                    }
                }
            }
        })
    }

    override fun loadPlan() {
        api.runRecordsService.getNearPlan().enqueue(object : Callback<Resp<RunSportsPlan>> {
            override fun onFailure(call: Call<Resp<RunSportsPlan>>?, t: Throwable?) {
                mView.hideLoading()
            }

            override fun onResponse(call: Call<Resp<RunSportsPlan>>?, response: Response<Resp<RunSportsPlan>>?) {
                // Loading is hidden only on a failed call or an unsuccessful response; with code
                // other than 1 or null data, nothing is called.
                if (response != null && response.isSuccessful && response.body() != null) {
                    val body = response.body()
                    if (body?.code == 1) {
                        if (response.body()!!.data != null) {
                            mView.showPlan(response.body()!!.data!!)
                        }
                    }
                } else {
                    mView.hideLoading()
                }
            }
        })
    }

    /**
     * The total is current, shoe and sever steps added together. For example, 1000 + 200 + 50
     * passes 1250 to showStepCount.
     */
    override fun updateStepCount() {
        val step = eventMsg!!.currentStep + eventMsg!!.shoeStep
        mView.showStepCount(step + eventMsg!!.severStep)
    }

    /**
     * helperStarted stops location from being started twice. Only stopLocation clears it, so the next
     * startLocation starts location again.
     */
    override fun startLocation() {
        if (!helperStarted) {
            weatherGpsHelper.startLocation()
        }
        helperStarted = true
    }

    override fun stopLocation() {
        weatherGpsHelper.stopLocation()
        helperStarted = false
    }

    override fun destroyLocation() {
        // destroy does not clear helperStarted, so a startLocation after destroyLocation does
        // nothing unless stopLocation ran first.
        weatherGpsHelper.destroy()
    }

    /**
     * showPermissionDialog runs only while PreferenceManager.isSetting() is false.
     */
    fun checkLocationEnabled() {
        if (!PreferenceManager.isSetting()) {
            mView.showPermissionDialog()
        }
    }

    // The report result is not used.
    private class TeamNoticeCallback : retrofit2.Callback<Resp<Resp.TeamNoticeID>> {
        override fun onFailure(call: Call<Resp<Resp.TeamNoticeID>>?, t: Throwable?) {

        }

        override fun onResponse(call: Call<Resp<Resp.TeamNoticeID>>?, response: Response<Resp<Resp.TeamNoticeID>>?) {

        }
    }

    override fun reportAd(real_id: Int, report_user_id: Int, title: String) {
        api.runToolsService.advertiseReport(real_id, report_user_id, title)
                .enqueue(TeamNoticeCallback())
    }
}
