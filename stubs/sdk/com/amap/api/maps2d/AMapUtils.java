// Stand-in for the Amap 2D map SDK: great-circle distance between two points (haversine, metres).
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLng;

public final class AMapUtils {
    public static float calculateLineDistance(LatLng a, LatLng b) {
        return (float) com.amap.api.maps.AMapUtils.distance(a.latitude, a.longitude, b.latitude, b.longitude);
    }
}
