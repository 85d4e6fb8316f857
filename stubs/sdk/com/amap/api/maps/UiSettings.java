// Stand-in for the Amap 3D map SDK: the map's control and gesture switches; the setters only store values (a drag on
// the map view reads the gestures switch).
package com.amap.api.maps;

public final class UiSettings {
    private boolean scaleControls, zoomControls = true, myLocationButton, allGestures = true;
    private int zoomPosition, logoBottomMargin;

    public boolean isScaleControlsEnabled() {
        return scaleControls;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControls = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControls;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButton;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public boolean isAllGesturesEnabled() {
        return allGestures;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGestures = enabled;
    }

    public int getZoomPosition() {
        return zoomPosition;
    }

    public void setZoomPosition(int position) {
        zoomPosition = position;
    }

    public void setLogoBottomMargin(int margin) {
        logoBottomMargin = margin;
    }
}
