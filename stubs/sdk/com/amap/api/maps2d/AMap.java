// Stand-in for the Amap 2D map SDK: the map controller. It draws nothing: markers, lines and circles
// are kept in memory and camera moves are worked out against the view size.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.CircleOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    /** Markers, polylines and circles on the map. */
    public final List<Object> overlays = new ArrayList<>();
    LatLng target = new LatLng(39.90923, 116.397428);
    float zoom = 10f;
    private int mapType = MAP_TYPE_NORMAL;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void moveCamera(CameraUpdate update) {
        update.applyTo(this, view.getWidth(), view.getHeight());
    }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(options);
        overlays.add(m);
        return m;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline p = new Polyline(overlays, options);
        overlays.add(p);
        return p;
    }

    public Circle addCircle(CircleOptions options) {
        Circle c = new Circle(options);
        overlays.add(c);
        return c;
    }
}
