// Stand-in for the Amap search SDK: one place found by a POI search.
package com.amap.api.services.core;

public class PoiItem {
    private final LatLonPoint latLonPoint;
    private final String title, snippet, provinceName, cityName, adName;

    /**
     * Amap's PoiItem constructor takes an id, point, title and snippet, and sets the province,
     * city and district names through setters.
     */
    public PoiItem(LatLonPoint latLonPoint, String title, String snippet, String provinceName, String cityName, String adName) {
        this.latLonPoint = latLonPoint;
        this.title = title;
        this.snippet = snippet;
        this.provinceName = provinceName;
        this.cityName = cityName;
        this.adName = adName;
    }

    public LatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getAdName() {
        return adName;
    }
}
