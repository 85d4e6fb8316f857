// Stand-in for the Amap 2D map SDK: the map's control and gesture switches; the setters only store values.
package com.amap.api.maps2d;

public final class UiSettings {
    private boolean zoomControls = true, scrollGestures = true, zoomGestures = true, myLocationButton, scaleControls, compass;

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        zoomGestures = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        scaleControls = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }
}
