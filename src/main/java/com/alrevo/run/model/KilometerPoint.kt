/*
 * Pairs an integer distance with an AMap LatLng map coordinate.
 */
package com.alrevo.run.model

import com.amap.api.maps.model.LatLng

data class KilometerPoint(
var distance: Int, var point: LatLng)
