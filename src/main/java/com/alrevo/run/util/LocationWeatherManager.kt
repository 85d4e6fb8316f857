/*
 * Runs a continuous AMap location client and turns its fixes into weather requests, reporting both
 * to one OnLocationWeatherListener. A fix with error code 0 is forwarded, its adcode is saved
 * once, and weather is fetched for its coordinates; bindApi may also fetch once from saved
 * coordinates. Results pass through dispatchWeather, which caches successes in PreferenceManager
 * and falls back to that cache on failure. bindApi and the listener must be set before fixes
 * arrive, and destroy releases the client and any pending request.
 */
package com.alrevo.run.util

import android.text.TextUtils
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.base.app.BaseApplication
import com.alrevo.run.model.Resp
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LocationWeatherManager {

    private var weatherCall: Call<Resp<Resp.WeatherType>>? = null
    private var api: ServiceGenerator? = null

    /**
     * locationSaved becomes true only once a weather response arrives for a live fix. Until then
     * every fix starts another request, and weatherCall keeps only the latest one.
     */
    private var locationSaved = false
    private var adcodeSaved = false

    interface OnLocationWeatherListener {
        fun onWeather(status: Int, weather: Resp.WeatherType?)

        fun onLocation(status: Int, location: AMapLocation?)
    }

    private lateinit var listener: OnLocationWeatherListener
    private var locationClient: AMapLocationClient? = null

    private val locationListener = AMapLocationListener {
        if (it == null)
            return@AMapLocationListener
        if (it.errorCode == 0) {
            // The GPS accuracy status is passed as the location status; failed fixes report -1
            // instead.
            dispatchLocation(it.gpsAccuracyStatus, it)
            if (!adcodeSaved && !it.adCode.isNullOrEmpty()) {
                PreferenceManager.adcode = it.adCode
                println("PreferenceManager.adcode " + it.adCode)
                adcodeSaved = true
            }
            if (!locationSaved) fetchWeather(it.latitude, it.longitude, 2)
        } else {
            dispatchLocation(-1, it)
            dispatchWeather(1, null)
        }
    }

    init {
        initClient()
    }

    fun bindApi(api: ServiceGenerator) {
        this.api = api
        // Saved coordinates of 0.0 mean none have been stored, so no weather is fetched in that
        // case.
        if (PreferenceManager.lat != 0.0 && PreferenceManager.lon != 0.0) {
            // 绑定的时候获取一次天气
            fetchWeather(PreferenceManager.lat, PreferenceManager.lon, 1)
        }
    }

    private fun initClient() {
        locationClient = AMapLocationClient(BaseApplication.appContext)
        locationClient!!.setLocationListener(locationListener)
        // Fixes are requested every 3 s without stopping, GPS first, with address lookup so that
        // adCode is filled in.
        AMapLocationClientOption().apply {
            locationMode = AMapLocationClientOption.AMapLocationMode.Device_Sensors
            isNeedAddress = true
            isOnceLocation = false
            isOnceLocationLatest = false
            isMockEnable = false
            isLocationCacheEnable = false
            httpTimeOut = 15_000
            interval = 3_000
            isGpsFirst = true
            locationClient!!.setLocationOption(this)
        }
    }

    fun startLocation() {
        locationClient!!.startLocation()
    }

    fun stopLocation() {
        locationClient!!.stopLocation()
    }

    fun destroy() {
        weatherCall?.cancel()
        locationClient?.onDestroy()
    }

    /**
     * requestType 1 uses the saved coordinates from bindApi and 2 a live fix. Only type 2 stores
     * its coordinates, and it does so on any HTTP response but not on a network failure.
     */
    private fun fetchWeather(lat: Double, lon: Double, requestType: Int) {
        weatherCall =
            api!!.generalService.weather(lat = lat, lng = lon)
        weatherCall!!.enqueue(object : Callback<Resp<Resp.WeatherType>> {
            override fun onResponse(
                call: Call<Resp<Resp.WeatherType>>,
                response: Response<Resp<Resp.WeatherType>>
            ) {
                if (requestType == 2) {
                    println("PreferenceManager.lon  PreferenceManager.lat  PreferenceManager.adcode")
                    locationSaved = true
                    PreferenceManager.lon = lon
                    PreferenceManager.lat = lat
                }
                if (response.isSuccessful && response.body() != null) {
                    val body = response.body()!!
                    // Only a successful HTTP reply whose body has code 1 and non-null data counts
                    // as success; every other path reports status 1.
                    if (body.code == 1) {
                        val weather = body.data
                        if (body.data == null) {
                            dispatchWeather(1, null)
                            return
                        }
                        dispatchWeather(0, weather)
                        return
                    }
                }
                dispatchWeather(1, null)
            }

            override fun onFailure(call: Call<Resp<Resp.WeatherType>>, t: Throwable) {
                dispatchWeather(1, null)
            }
        })
    }

    private fun dispatchWeather(status: Int, weather: Resp.WeatherType?) {
        var stat = status
        var weath = weather
        // On failure the cached weather is sent instead, raised to status 0 when its skycon and
        // aqi are both non-empty. On success the new data replaces the cache.
        if (status == 1) {
            weath = PreferenceManager.weatherCache
            if (!TextUtils.isEmpty(weath.skycon) && !TextUtils.isEmpty(weath.aqi))
                stat = 0
        } else {
            PreferenceManager.weatherCache = weath!!
        }
        // setOnLocationWeatherListener must have run first, since reading an unset lateinit
        // property throws.
        if (listener != null) {
            listener.onWeather(stat, weath)
        }
    }

    private fun dispatchLocation(status: Int, location: AMapLocation?) {
        if (listener != null) {
            listener.onLocation(status, location)
        }
    }

    fun setOnLocationWeatherListener(listener: OnLocationWeatherListener) {
        this.listener = listener
    }
}
