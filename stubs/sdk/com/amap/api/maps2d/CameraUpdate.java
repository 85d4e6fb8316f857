// Stand-in for the Amap 2D map SDK: a camera move, worked out against the current camera and view size
// (Web Mercator, as in the 3D stand-in).
package com.amap.api.maps2d;

import com.amap.api.maps.Projection;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final Float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    void applyTo(AMap map, int width, int height) {
        if (bounds != null) {
            LatLng sw = bounds.southwest, ne = bounds.northeast;
            map.target = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
            if (width > 2 * padding && height > 2 * padding) {
                map.zoom = Projection.fitZoom(sw.latitude, sw.longitude, ne.latitude, ne.longitude,
                        width - 2 * padding, height - 2 * padding, 3f, 19f);
            }
            return;
        }
        if (target != null) map.target = target;
        if (zoom != null) map.zoom = Math.max(3f, Math.min(19f, zoom));
    }
}
