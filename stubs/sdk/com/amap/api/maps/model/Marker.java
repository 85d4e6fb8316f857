// Stand-in for the Amap 3D map SDK: a marker the map keeps in memory (nothing is drawn).
package com.amap.api.maps.model;

import java.util.List;

public final class Marker {
    private final List<Object> overlays;
    private LatLng position;
    private float rotateAngle;
    public final BitmapDescriptor icon;

    public Marker(List<Object> overlays, MarkerOptions options) {
        this.overlays = overlays;
        this.position = options.position;
        this.icon = options.icon;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public void remove() {
        overlays.remove(this);
    }
}
