// Stand-in for the Amap 2D map SDK: a line the map keeps in memory (nothing is drawn).
package com.amap.api.maps2d.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Object> overlays;
    public final List<LatLng> points;

    public Polyline(List<Object> overlays, PolylineOptions options) {
        this.overlays = overlays;
        this.points = new ArrayList<>(options.points);
    }

    public void remove() {
        overlays.remove(this);
    }
}
