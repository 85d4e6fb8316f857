/*
 * setApi destroys any earlier manager and builds a LocationWeatherManager whose listener writes
 * temperature, skycon and aqi into this TextView, then stops locating after the first good result.
 * refresh starts locating. Location callbacks are ignored, and a non-zero status or null weather
 * leaves the text unchanged.
 */
package com.alrevo.run.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import com.amap.api.location.AMapLocation
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.model.Resp
import com.alrevo.run.util.LocationWeatherManager

/**
 * Shows the temperature, sky and air quality at the current position, fetched through a
 * LocationWeatherManager. setApi must come before refresh.
 */
class WeatherView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    private var manager: LocationWeatherManager? = null

    fun setApi(api: ServiceGenerator) {
        release()
        manager = LocationWeatherManager().apply {
            setOnLocationWeatherListener(object : LocationWeatherManager.OnLocationWeatherListener {
                override fun onWeather(status: Int, weather: Resp.WeatherType?) {
                    if (status == 0 && weather != null) {
                        // toInt truncates, so 23.7 shows as 23°.
                        text = "${weather.termp.toInt()}° ${weather.skycon} ${weather.aqi}"
                        stopLocation()
                    }
                }

                override fun onLocation(status: Int, location: AMapLocation?) {
                }
            })
            bindApi(api)
        }
    }

    fun refresh() {
        manager?.startLocation()
    }

    fun release() {
        manager?.destroy()
        manager = null
    }
}
