/*
 * Pairs the two sides of the run home screen. View2 starts, stops and destroys location, checks
 * GPS, loads home data, nearby teams and actions, the plan and user run info, updates steps and
 * reports ads. Presenter receives each result through a matching show method, and also hides
 * loading and shows the permission dialog. Unlike the other screens, View2 consumes a Bundle
 * rather than an Intent.
 */
package com.alrevo.run.callback

import android.os.Bundle
import com.amap.api.location.AMapLocation
import com.alrevo.run.find.model.bean.NearbyActionEntity
import com.alrevo.run.model.NearByTeamBean
import com.alrevo.run.model.Resp
import com.alrevo.run.model.RunHome
import com.alrevo.run.model.UserRunInfo
import com.alrevo.run.presenter.Consumer
import com.alrevo.run.sportplan.model.bean.RunSportsPlan

interface RunHomeContract {

    /**
     * 接口
     */
    interface Presenter : BaseView<View2> {

        fun showStepCount(steps: Int)

        /**
         * 110 means GPS is on and located, 111 that it is on but not yet located, 112 that it is
         * off.
         */
        fun showGpsState(state: Int)

        fun showTeams(data: ArrayList<NearByTeamBean>)

        fun showNearbyActions(data: ArrayList<NearbyActionEntity>?)

        /**
         * The home data may be null, as it may for nearby actions.
         */
        fun showHome(data: RunHome?)
        fun showUserInfo(it: UserRunInfo)

        /**
         * showWeather and showLocation take a code first and the value second; only the weather
         * value may be null.
         */
        fun showWeather(code: Int, it: Resp.WeatherType?)
        fun showLocation(code: Int, it: AMapLocation)

        fun showPermissionDialog()

        fun hideLoading()

        fun showPlan(it: RunSportsPlan)

        fun openWarmUpVideos()
    }

    /**
     * View层接口
     */
    interface View2 : Consumer<Bundle> {

        fun loadRunHome()

        fun startLocation()

        fun stopLocation()

        fun checkGpsState()

        fun loadNearbyTeams()

        fun loadPlan()

        /**
         * A separate call from stopLocation.
         */
        fun destroyLocation()

        /**
         * Takes the page of the ad, its id and its title.
         */
        fun reportAd(
                page: Int,
                id: Int,
                title: String
        )

        fun openWarmUpVideos()

        fun loadUserRunInfo()

        fun updateStepCount()

        fun loadNearbyActions()
    }
}
