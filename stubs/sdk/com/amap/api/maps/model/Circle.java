// Stand-in for the Amap 3D map SDK: a circle the map keeps in memory (nothing is drawn).
package com.amap.api.maps.model;

import java.util.List;

public final class Circle {
    private final List<Object> overlays;
    public final LatLng center;
    public final double radius;

    public Circle(List<Object> overlays, CircleOptions options) {
        this.overlays = overlays;
        this.center = options.center;
        this.radius = options.radius;
    }

    public void remove() {
        overlays.remove(this);
    }
}
