// Stand-in for the Amap 3D map SDK: a camera move, worked out against the current camera and view size.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
    static final float MIN_ZOOM = 3f, MAX_ZOOM = 20f;

    private final LatLng target;
    private final Float zoom;
    private final LatLngBounds bounds;
    private final int padding;
    private final float scrollX, scrollY;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int padding, float scrollX, float scrollY) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
        this.scrollX = scrollX;
        this.scrollY = scrollY;
    }

    CameraPosition apply(CameraPosition current, int width, int height) {
        if (bounds != null) {
            LatLng sw = bounds.southwest, ne = bounds.northeast;
            LatLng center = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
            if (width <= 2 * padding || height <= 2 * padding) {
                return new CameraPosition(center, current.zoom);
            }
            return new CameraPosition(center, Projection.fitZoom(sw.latitude, sw.longitude, ne.latitude,
                    ne.longitude, width - 2 * padding, height - 2 * padding, MIN_ZOOM, MAX_ZOOM));
        }
        if (scrollX != 0 || scrollY != 0) {
            float z = current.zoom;
            double x = Projection.worldX(current.target.longitude, z) + scrollX;
            double y = Projection.worldY(current.target.latitude, z) + scrollY;
            return new CameraPosition(new LatLng(Projection.latitude(y, z), Projection.longitude(x, z)), z);
        }
        // The zoom is clamped to a fixed 3 to 20 here, while Amap clamps it to the map's own
        // minimum and maximum zoom levels, which the app can set.
        float z = zoom == null ? current.zoom : Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
        return new CameraPosition(target == null ? current.target : target, z);
    }
}
