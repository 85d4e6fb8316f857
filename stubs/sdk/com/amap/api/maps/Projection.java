// Stand-in for the Amap 3D map SDK: turns coordinates into screen pixels of the (undrawn) map view,
// with the Web Mercator formulas on 256-pixel tiles.
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class Projection {
    private final CameraPosition camera;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    public Point toScreenLocation(LatLng p) {
        double dx = worldX(p.longitude, camera.zoom) - worldX(camera.target.longitude, camera.zoom);
        double dy = worldY(p.latitude, camera.zoom) - worldY(camera.target.latitude, camera.zoom);
        return new Point((int) Math.round(width / 2.0 + dx), (int) Math.round(height / 2.0 + dy));
    }

    public static double worldX(double longitude, double zoom) {
        return (longitude + 180) / 360 * 256 * Math.pow(2, zoom);
    }

    public static double worldY(double latitude, double zoom) {
        double sin = Math.sin(Math.toRadians(latitude));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * 256 * Math.pow(2, zoom);
    }

    public static double longitude(double worldX, double zoom) {
        return worldX / (256 * Math.pow(2, zoom)) * 360 - 180;
    }

    public static double latitude(double worldY, double zoom) {
        double n = Math.PI * (1 - 2 * worldY / (256 * Math.pow(2, zoom)));
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }

    /** The highest zoom (within min..max) at which the box fits into width x height pixels. */
    public static float fitZoom(double south, double west, double north, double east,
                                int width, int height, float min, float max) {
        double w0 = worldX(east, 0) - worldX(west, 0);
        double h0 = worldY(south, 0) - worldY(north, 0);
        double z = max;
        if (w0 > 0) z = Math.min(z, Math.log(width / w0) / Math.log(2));
        if (h0 > 0) z = Math.min(z, Math.log(height / h0) / Math.log(2));
        return (float) Math.max(min, z);
    }
}
