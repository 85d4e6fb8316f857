// Stand-in for the Amap location SDK: the location client hands on to Android's LocationManager
// (GPS_PROVIDER, at the option's interval; a once-location stops after the first fix) and passes
// each fix to its listeners as an AMapLocation, on the main looper. A once-location that needs an
// address gets it, as Amap's service would give it, from the map web API's reverse geocode (base URL:
// system property map.api.base.url, as the app's ApiClientHolder), looked up off the main looper; a
// stream of fixes (a run) carries none. Without the location permission or a GPS provider it reports
// a failed fix (error code 12 or 13).
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.MapWebApi;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class AMapLocationClient {
    private final LocationManager locationManager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AMapLocationListener> listeners = new ArrayList<>();
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final LocationListener gps = new LocationListener() {
        @Override
        public void onLocationChanged(final Location location) {
            if (option.isOnceLocation()) stopLocation();
            if (!option.isOnceLocation() || !option.isNeedAddress()) {
                deliver(new AMapLocation(location));
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final AMapLocation withAddress = lookUpAddress(location);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            deliver(withAddress);
                        }
                    });
                }
            }).start();
        }
    };

    /** The fix with the map web API's address for it, or without one when the lookup fails. */
    private static AMapLocation lookUpAddress(Location fix) {
        JSONObject regeocode = MapWebApi.regeocode(fix.getLongitude(), fix.getLatitude());
        return regeocode == null ? new AMapLocation(fix) : new AMapLocation(fix, regeocode);
    }

    public AMapLocationClient(Context context) {
        locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        listeners.remove(listener);
    }

    public void startLocation() {
        if (started) {
            locationManager.removeUpdates(gps);
        }
        started = true;
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    option.isOnceLocation() ? 0 : option.getInterval(), 0, gps, Looper.getMainLooper());
        } catch (SecurityException e) {
            started = false;
            fail(12, "no location permission: " + e.getMessage());
        } catch (RuntimeException e) {
            started = false;
            fail(13, "no GPS provider: " + e.getMessage());
        }
    }

    public void stopLocation() {
        if (started) {
            started = false;
            locationManager.removeUpdates(gps);
        }
    }

    public void onDestroy() {
        stopLocation();
        listeners.clear();
    }

    private void fail(int code, String info) {
        final AMapLocation failed = new AMapLocation(code, info);
        main.post(new Runnable() {
            @Override
            public void run() {
                deliver(failed);
            }
        });
    }

    private void deliver(AMapLocation location) {
        for (AMapLocationListener l : new ArrayList<>(listeners)) {
            l.onLocationChanged(location);
        }
    }
}
