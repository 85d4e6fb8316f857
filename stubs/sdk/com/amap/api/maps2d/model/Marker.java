// Stand-in for the Amap 2D map SDK: a marker the map keeps in memory (nothing is drawn).
package com.amap.api.maps2d.model;

public final class Marker {
    public final LatLng position;
    public final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        this.position = options.position;
        this.icon = options.icon;
    }
}
