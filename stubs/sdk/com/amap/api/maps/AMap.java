// Stand-in for the Amap 3D map SDK: the map controller. It draws nothing: markers, lines and circles
// are kept in memory, camera moves are worked out (Web Mercator) and reported to the camera listener
// on the main looper (a drag on the map view as it goes, finishing when the finger lifts), and the
// my-location layer takes fixes from the app's LocationSource.
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final MapView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    /** Markers, polylines and circles on the map. */
    public final List<Object> overlays = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(39.90923, 116.397428), 10f);
    private int mapType = MAP_TYPE_NORMAL;
    private String customStylePath;
    private boolean customStyle, myLocationEnabled;
    private Location myLocation;
    private LocationSource locationSource;
    private OnCameraChangeListener cameraListener;
    private OnMapClickListener clickListener;
    private OnMapLongClickListener longClickListener;
    private OnMapLoadedListener loadedListener;
    private boolean loadPosted, dragged;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight());
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.apply(camera, view.getWidth(), view.getHeight());
        final CameraPosition moved = camera;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (cameraListener != null) {
                    cameraListener.onCameraChange(moved);
                    cameraListener.onCameraChangeFinish(moved);
                }
            }
        });
    }

    /** Nothing is drawn, so there is no animation: the camera moves at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker m = new Marker(overlays, options);
        overlays.add(m);
        return m;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline p = new Polyline(overlays, options);
        overlays.add(p);
        return p;
    }

    public Circle addCircle(CircleOptions options) {
        Circle c = new Circle(overlays, options);
        overlays.add(c);
        return c;
    }

    public void clear() {
        overlays.clear();
    }

    public void setCustomMapStylePath(String path) {
        customStylePath = path;
    }

    public void setMapCustomEnable(boolean enable) {
        customStyle = enable;
    }

    /** Nothing is drawn, so there is nothing to reload. */
    public void reloadMap() {
    }

    public void setLocationSource(LocationSource source) {
        locationSource = source;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** Turning the layer on activates the LocationSource; its fixes become the my-location point. */
    public void setMyLocationEnabled(boolean enabled) {
        if (locationSource != null && enabled != myLocationEnabled) {
            if (enabled) {
                locationSource.activate(new LocationSource.OnLocationChangedListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        myLocation = location;
                    }
                });
            } else {
                locationSource.deactivate();
            }
        }
        myLocationEnabled = enabled;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        longClickListener = listener;
    }

    /** The map has nothing to load: it counts as loaded once, on the main looper after the first listener is set. */
    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        loadedListener = listener;
        if (loadPosted) return;
        loadPosted = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (loadedListener != null) loadedListener.onMapLoaded();
            }
        });
    }

    /** A drag on the map view by dx, dy pixels: the camera follows (unless gestures are off); the move finishes at dragEnd. */
    void drag(float dx, float dy) {
        if (!uiSettings.isAllGesturesEnabled()) return;
        camera = CameraUpdateFactory.scrollBy(dx, dy).apply(camera, view.getWidth(), view.getHeight());
        dragged = true;
        if (cameraListener != null) cameraListener.onCameraChange(camera);
    }

    /** The finger lifted: a drag's camera move finishes. */
    void dragEnd() {
        if (dragged && cameraListener != null) cameraListener.onCameraChangeFinish(camera);
        dragged = false;
    }

    /** A tap (long: true for a long press) on the map view at pixel x, y, reported as a coordinate. */
    void onTap(float x, float y, boolean longPress) {
        float z = camera.zoom;
        double wx = Projection.worldX(camera.target.longitude, z) + x - view.getWidth() / 2.0;
        double wy = Projection.worldY(camera.target.latitude, z) + y - view.getHeight() / 2.0;
        LatLng p = new LatLng(Projection.latitude(wy, z), Projection.longitude(wx, z));
        if (longPress && longClickListener != null) longClickListener.onMapLongClick(p);
        if (!longPress && clickListener != null) clickListener.onMapClick(p);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }
}
