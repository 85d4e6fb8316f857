/*
 * Map click listener whose handler ignores every tap it receives.
 */
package com.alrevo.run.team.view.action

import com.amap.api.maps.AMap
import com.amap.api.maps.model.LatLng

internal object MapClickIgnorer : AMap.OnMapClickListener {
    override fun onMapClick(point: LatLng?) {
    }
}
