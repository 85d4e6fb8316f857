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

/**
 * Unlike the other contracts here, this View2 consumes a Bundle, not an Intent.
 */
interface RunHomeContract {

    /**
     * 接口
     */
    interface Presenter : BaseView<View2> {

        fun updateRange(i: Int)
        fun removeItem(position: Int) = updateRange(position)

        fun updateCount(count: Int)

        /**
         * Teams and actions arrive as separate lists, and action entries may be null.
         */
        fun showActions(data: ArrayList<NearByTeamBean>)
        fun showTeams(data: ArrayList<NearByTeamBean>) = showActions(data)

        fun showNearbyActions(data: ArrayList<NearbyActionEntity>?)

        fun showHome(data: RunHome?)
        fun showUserInfo(it: UserRunInfo)

        /**
         * Weather and location each arrive with their own numeric code.
         */
        fun showWeather(code: Int, it: Resp.WeatherType?)
        fun showLocation(code: Int, it: AMapLocation)

        fun refreshAll()

        /**
         * Presenter and view both declare hideLoading; they are separate methods on separate
         * interfaces.
         */
        fun hideLoading()

        fun showPlan(it: RunSportsPlan)

        fun reload()
    }

    /**
     * View层接口
     */
    interface View2 : Consumer<Bundle> {

        fun showList()

        fun showError()

        fun showRetry()

        fun showLoading()

        fun showDetail()

        fun showSettings()

        fun showMap()

        /**
         * Takes two int codes followed by a result string.
         */
        fun handleResult(
                requestCode: Int,
                requestCode1: Int,
                result: String
        )

        /**
         * init is called with no arguments.
         */
        fun init()

        fun hideLoading()

        fun showEmpty()

        fun showShare()
    }
}
