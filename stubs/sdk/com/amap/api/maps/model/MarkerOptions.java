// Stand-in for the Amap 3D map SDK: the settings of a marker to add to the map.
package com.amap.api.maps.model;

public final class MarkerOptions {
    LatLng position;
    float anchorU = 0.5f, anchorV = 1f;
    BitmapDescriptor icon;
    boolean draggable;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }
}
