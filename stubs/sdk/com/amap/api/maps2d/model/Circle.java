// Stand-in for the Amap 2D map SDK: a circle the map keeps in memory (nothing is drawn).
package com.amap.api.maps2d.model;

public final class Circle {
    public final LatLng center;
    public final double radius;

    public Circle(CircleOptions options) {
        this.center = options.center;
        this.radius = options.radius;
    }
}
