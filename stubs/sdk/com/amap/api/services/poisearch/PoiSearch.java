// Stand-in for the Amap search SDK: a search around a point (a bound) finds, off the main looper, the
// place at that point as the map web API's reverse geocode (MapWebApi) names it: its street, in its
// district. A keyword search needs Amap's POI server, which isn't here, so it, and a bound search whose
// lookup fails, report no result (network error code). The listener hears on the main looper.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.MapWebApi;
import com.amap.api.services.core.PoiItem;

import org.json.JSONObject;

import java.util.ArrayList;

public class PoiSearch {
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public SearchBound getBound() {
        return bound;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject found = bound == null ? null : MapWebApi.regeocode(bound.center.getLongitude(), bound.center.getLatitude());
                JSONObject part = found == null ? null : found.optJSONObject("addressComponent");
                final ArrayList<PoiItem> places = new ArrayList<>();
                if (part != null) {
                    // Named by its street; its address is the district (no house number is known).
                    places.add(new PoiItem(bound.center, part.optJSONObject("streetNumber").optString("street"), "",
                            part.optString("province"), part.optString("city"), part.optString("district")));
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            if (places.isEmpty()) listener.onPoiSearched(null, AMapException.CODE_AMAP_CLIENT_NETWORK_EXCEPTION);
                            else listener.onPoiSearched(new PoiResult(query, places), AMapException.CODE_AMAP_SUCCESS);
                        }
                    }
                });
            }
        }).start();
    }

    public static class Query {
        public final String keyword, category, city;
        private int pageSize = 20, pageNum;

        public Query(String keyword, String category, String city) {
            this.keyword = keyword;
            this.category = category;
            this.city = city;
        }

        public int getPageSize() {
            return pageSize;
        }

        public String getQueryString() {
            return keyword;
        }

        public void setPageSize(int size) {
            pageSize = size;
        }

        public int getPageNum() {
            return pageNum;
        }

        public void setPageNum(int num) {
            pageNum = num;
        }
    }

    public static class SearchBound {
        public final LatLonPoint center;
        public final int radius;
        public final boolean distanceSort;

        public SearchBound(LatLonPoint center, int radius, boolean distanceSort) {
            this.center = center;
            this.radius = radius;
            this.distanceSort = distanceSort;
        }
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int errorCode);

        void onPoiItemSearched(PoiItem item, int errorCode);
    }
}
