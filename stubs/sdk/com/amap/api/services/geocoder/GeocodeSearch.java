// Stand-in for the Amap search SDK: a reverse geocode is answered, off the main looper, from the map web
// API's reverse geocode (MapWebApi) and reported to the listener on the main looper; when that lookup
// fails it reports no result (network error code).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.MapWebApi;

import org.json.JSONObject;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";

    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject found = MapWebApi.regeocode(query.point.getLongitude(), query.point.getLatitude());
                JSONObject part = found == null ? null : found.optJSONObject("addressComponent");
                final RegeocodeResult result = part == null ? null : new RegeocodeResult(new RegeocodeAddress(
                        found.optString("formatted_address"), part.optString("citycode"), part.optString("township")));
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onRegeocodeSearched(result, result == null ? AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION : AMapException.CODE_AMAP_SUCCESS);
                        }
                    }
                });
            }
        }).start();
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int errorCode);

        void onGeocodeSearched(GeocodeResult result, int errorCode);
    }
}
